/*
 * Lets the user pick a range of a video on a trimmer and turns it into a series of JPEG stills by
 * running an ffmpeg binary as a child process, with ads and analytics around the flow. The video
 * path comes from the launching intent. The trimmer's left and right positions plus a typed
 * interval in seconds feed command arrays that FfmpegTask builds on a background thread. When
 * watermarkMode is set, a first pass overlays a bundled logo onto the trimmed section as an MP4,
 * and SeriesTask then pulls frames from that MP4. Progress is parsed from the time= lines ffmpeg
 * writes to stderr and posted to a dialog on the main thread. Both result paths end by setting
 * RESULT_OK, finishing and showing an interstitial if one is loaded.
 */
package com.dorlavia.moviemaker.videoeditor.activity;

import android.app.Dialog;
import lombok.SneakyThrows;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.splash.Splash_Activity;
import com.dorlavia.moviemaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import com.dorlavia.moviemaker.videoeditor.vidtrim.K4LVideoTrimmer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AdBannerLoader;
import unnamed.AdRequest;
import unnamed.CompletionListener;
import unnamed.InterstitialAd;
import unnamed.InterstitialAdListener;
import unnamed.ProcessUtils;
import unnamed.RewardItem;
import unnamed.RewardedVideoAd;
import unnamed.RewardedVideoAdFactory;
import unnamed.RewardedVideoAdListener;
import unnamed.TrimVideoListener;

public class VideotoImagesActivity extends AppCompatActivity implements View.OnClickListener, CompletionListener, TrimVideoListener {
    /**
     * Static, so it outlives the activity; saveImage sets it true once the logo PNG has been
     * written.
     */
    public static Boolean watermarkSaved = false;
    /**
     * Matches ffmpeg progress stamps such as time=00:01:05.20, with two digits per field; the dot
     * before the hundredths is unescaped, so any one character matches there.
     */
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    private K4LVideoTrimmer k4LVideoTrimmer;
    LinearLayout back;
    private Bitmap bitmap = null;
    private LinearLayout btnDone;
    String watermarkPath = null;
    private InterstitialAd mInterstitialAd;
    private FirebaseAnalytics mFirebaseAnalytics;
    private EditText edtSecond;
    /**
     * ffmpeg argument array, rebuilt by each background pass before runFfmpeg or
     * runFfmpegHalfProgress executes it.
     */
    private String[] complexCommand;
    private boolean isTrimmerCutout;
    private String mOutputPath;
    private Dialog progress_dialog;
    private TextView text_percentage;
    private RoundedHorizontalProgressBar progressBar_trimmer;
    /**
     * Percentage from the last stderr line that held time=; the parsers return it unchanged for
     * lines without one.
     */
    private int lastPercent;
    /**
     * endPos minus startPos, captured from the trimmer on Done or on the watermark click; used as
     * ffmpeg's -t value and as the divisor for every progress percentage.
     */
    private long duration;
    private long endPos;
    private long startPos;
    /**
     * Child process of the current pass; the finally block of the runner that started it destroys
     * it.
     */
    private Process ffmpegProcess;
    private String lastOutputPath;
    private Dialog adDialog;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Set by onRewarded and read by onRewardedVideoAdClosed to decide whether the extraction runs.
     */
    private boolean videoWatched;
    private boolean videoFailed;
    /**
     * Video pixel size read from metadata in setupTrimmer; combined with the logo size to place
     * the overlay in the bottom-right corner.
     */
    private int assetWidth;
    private int assetHeight;
    private Bitmap watermarkImage;
    private int watermarkWidth;
    private int watermarkHeight;
    /**
     * Raw text of the seconds field, read on Done and spliced unparsed into ffmpeg's fps=1/...
     * filter.
     */
    private String intervalText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageser);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // setupAds must come after mFirebaseAnalytics is assigned, because loadRewardedAd and
        // loadAd log an analytics event at once. The rewarded listener it installs uses adDialog,
        // which only setupAdDialog creates; the listener reads it only in later callbacks, so the
        // order holds.
        setupAds();
        findViews();
        setupAdDialog();
        // loadSongPath has to run before setupTrimmer and setVideoFrameSize, which both read
        // videoPath; findViews runs before them to supply the trimmer view.
        loadSongPath();
        setupTrimmer();
        setVideoFrameSize();

        edtSecond = findViewById(R.id.edtSecond);

        // The logo's size is kept for the overlay position in FfmpegTask. bitmap points to the
        // same Bitmap, so saveImage writes the logo.
        watermarkImage = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        watermarkWidth = watermarkImage.getWidth();
        watermarkHeight = watermarkImage.getHeight();
        bitmap = watermarkImage;


        // Writes the logo to disk now, so watermarkPath is ready before any ffmpeg pass builds its
        // movie= filter.
        saveImage();

    }

    /**
     * The dialog the watermark control opens. Its ad button shows the rewarded ad once one has
     * loaded; an ad watched in full makes its close handler extract the images without the logo.
     */
    private void setupAdDialog() {
        adDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        adDialog.setContentView(R.layout.dailog_create);
        adDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adDialog.findViewById(R.id.closedialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adDialog.dismiss();
            }
        });
        adDialog.findViewById(R.id.save_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the rewarded ad has loaded do nothing. Loading starts in setupReward
                // and starts again after an unrewarded close.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }
            }
        });
    }

    /**
     * Starts loading both ad types at creation, so they may be ready when the user reaches the ad
     * dialog or the end of a run.
     */
    private void setupAds() {
        setupReward();
        setupAd(this);
        loadAd();
    }

    /**
     * Writes the bitmap field as VideoEditor/TMPIMG/tmp.png on external storage, deleting any
     * earlier copy first. PNG is lossless, so Bitmap.compress ignores the 90 quality. On a null
     * bitmap or any exception, watermarkSaved and watermarkPath keep their earlier values.
     */
    private void saveImage() {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, "tmp.png");
        if (file.exists()) {
            file.delete();
        }
        try {
            if (bitmap != null) {
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                watermarkSaved = true;
                watermarkPath = file.getAbsolutePath();
            }
        } catch (Exception e) {
        }
    }

    private int height, width;

    /**
     * Reads one frame of videoPath with MediaMetadataRetriever and stores its pixel size in height
     * and width. Any failure, including a null frame, is swallowed and leaves both at 0; the
     * retriever is released either way.
     */
    private void setVideoFrameSize() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();

            height = frame.getHeight();
            width = frame.getWidth();
        } catch (Exception e) {

        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    public void findViews() {

        back = findViewById(R.id.back);
        btnDone = findViewById(R.id.btnDone);


        btnDone.setOnClickListener(this);
        back.setOnClickListener(this);
        k4LVideoTrimmer = findViewById(R.id.timeLine);

        // Captures the trim range before opening the ad dialog, because the rewarded-ad close
        // handler starts FfmpegTask without reading the trimmer again. A getDiffrence of 0 means
        // no range is selected.
        k4LVideoTrimmer.setClickWatermarkListener(new K4LVideoTrimmer.WatermarkClickListener() {
            @Override
            public void onWatermarkClick() {
                if (videoPath != null) {
                    startPos = k4LVideoTrimmer.getLeftPos();
                    endPos = k4LVideoTrimmer.getRightPos();
                    duration = endPos - startPos;
                    if (k4LVideoTrimmer.getDiffrence() == 0) {
                        Toast.makeText(VideotoImagesActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();

                    } else {
                        adDialog.show();
                    }
                } else
                    Toast.makeText(VideotoImagesActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Reads the cutout flag from the intent. Only when both the trimmer view and videoPath exist
     * does it wire this activity and the two callback objects into the trimmer and read the
     * video's width and height from metadata. Integer.valueOf throws NumberFormatException if
     * either metadata value is missing, and the catch rethrows it out of onCreate.
     */
    @SneakyThrows
    private void setupTrimmer() {
        try {
            Intent data = getIntent();
            if (data != null) {
                data.getStringExtra("EXTRA_VIDEO_PATH");
                isTrimmerCutout = data.getBooleanExtra("EXTRA_TRIMMER_CUTOUT", false);
            } else {
                isTrimmerCutout = false;
            }
            if (k4LVideoTrimmer != null && videoPath != null) {
                k4LVideoTrimmer.setMaxDuration(3600);
                k4LVideoTrimmer.setMinDuration(1000);
                k4LVideoTrimmer.setOnTrimVideoListener(this);
                k4LVideoTrimmer.setOnK4LVideoListener(this);
                k4LVideoTrimmer.setVideoPath(videoPath);
                k4LVideoTrimmer.setOnProgressCallback(new ProgressCallback());
                k4LVideoTrimmer.setOnCompleteCallback(new CompleteCallback());
                k4LVideoTrimmer.onLayoutDone();
                MediaMetadataRetriever metaDataSrc = new MediaMetadataRetriever();
                metaDataSrc.setDataSource(videoPath);
                // video dimensions
                assetWidth = Integer.valueOf(metaDataSrc.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                assetHeight = Integer.valueOf(metaDataSrc.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                metaDataSrc.release();

            }
        } catch (Throwable t) {
            throw t;
        }
    }

    private String videoPath;

    /**
     * Leaves videoPath null when the intent has no song extra; the Done handler, the watermark
     * click and setupTrimmer all check for that null.
     */
    public void loadSongPath() {
        if (getIntent().getStringExtra("song") != null) {
            videoPath = getIntent().getStringExtra("song");
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Captures the trim range and interval; an empty seconds field stops here with a
            // toast. Otherwise watermarkMode is set, so FfmpegTask runs the logo overlay pass and
            // then SeriesTask.
            case R.id.btnDone:
                if (videoPath != null) {
                    startPos = k4LVideoTrimmer.getLeftPos();
                    endPos = k4LVideoTrimmer.getRightPos();
                    duration = endPos - startPos;
                    intervalText = edtSecond.getText().toString();
                    if (edtSecond.getText().length() == 0) {
                        Toast.makeText(getApplicationContext(), "Enter second..", Toast.LENGTH_LONG).show();
                    } else {
                        watermarkMode = true;
                        new FfmpegTask().execute();
                    }
                } else
                    Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();

                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * Runs complexCommand and drains the process's stderr, where ffmpeg writes its progress,
     * passing each line to parseProgressLine. The inner loop reads to end of stream, which
     * normally comes when the process exits; the outer loop rechecks ProcessUtils.isFinished and
     * opens a new reader if it has not. per maps a percentage into 25 to 100, so 40 becomes 55,
     * but it is only logged.
     */
    private void runFfmpeg() {
        try {
            for (String arg : complexCommand) {
                Log.e("print", "showProgress: " + arg);
            }
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(complexCommand);
            while (!ProcessUtils.isFinished(ffmpegProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    Log.e("process", line);
                    int per = (int) (parseProgressLine(line) * 75f / 100f + 25f);
                    Log.e("per", per + "");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroy(ffmpegProcess);
        }
    }

    /**
     * Turns one stderr line into a percentage of duration. For time=00:01:30.50, the text after
     * '=' splits on ':' into 00, 01 and 30.50, giving 0*3600 + 1*60 + 30.5 = 90.5 seconds; with a
     * duration of 181 that is 50. Each match also calls updateProgress. The division is in float,
     * so a zero duration yields Infinity or NaN rather than an exception, and the int cast turns
     * those into Integer.MAX_VALUE or 0.
     */
    private int parseProgressLine(String line) {
        Matcher timeMatcher = Pattern.compile(timePattern).matcher(line);
        int lastPercentage = 0;
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            Log.e("time", "not contain time " + line);
            return lastPercent;
        }
        while (timeMatcher.find()) {
            String timeCode = timeMatcher.group();
            String[] finalTime = timeCode.substring(timeCode.lastIndexOf('=') + 1).split(":");
            float totalSecond = Float.valueOf(finalTime[0]) * 60 * 60 + Float.valueOf(finalTime[1]) * 60 + Float.valueOf(finalTime[2]);
            Log.e("time", "totalSecond:" + totalSecond);
            lastPercentage = (int) (((totalSecond * 100) / duration));

            Log.e("time", "endPos:" + duration);
            updateProgress(totalSecond);
        }
        // A line that contains time= but has no full match, such as time=N/A, leaves
        // lastPercentage at 0, so lastPercent is reset to 0.
        lastPercent = lastPercentage;
        return lastPercentage;
    }

    /**
     * Computes percent in double and posts the view update to the main looper, since the caller
     * runs on the ffmpeg reader thread; the inner runOnUiThread then runs at once, already being
     * on the main thread. 90.5 seconds of a 181 duration shows 50. text_percentage and
     * progressBar_trimmer must already be set by FfmpegTask.onPreExecute.
     */
    private void updateProgress(float totalSecond) {
        final double percent = ((double) totalSecond * 100) / duration;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.e("timeToatal", "progress __" + percent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        text_percentage.setText((int) percent + "");
                        progressBar_trimmer.animateProgress((int) totalSecond, 0, (int) percent);

                    }
                });
            }
        });
    }

    /**
     * 0 during the first watermark-mode pass and set to 1 in the finally block of
     * runFfmpegHalfProgress; once 1, updateWatermarkProgress adds 50 to the shown value, and it
     * stays 1 afterwards.
     */
    private int phase = 0;

    /**
     * Same loop as runFfmpeg, but it routes lines to parseWatermarkLine and sets phase to 1 in
     * finally, whether the pass ended normally or by IOException. The overlay pass and SeriesTask
     * both use it, so the second pass already sees phase 1.
     */
    private void runFfmpegHalfProgress() {
        try {
            for (String arg : complexCommand) {
                Log.e("print", "showProgress: " + arg);
            }
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(complexCommand);
            while (!ProcessUtils.isFinished(ffmpegProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    parseWatermarkLine(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroy(ffmpegProcess);
            phase = 1;

        }
    }

    /**
     * Same parsing as parseProgressLine, without logging, feeding updateWatermarkProgress. The
     * returned value is on the full 0 to 100 scale, while the shown value is scaled to half.
     */
    private int parseWatermarkLine(String line) {
        Matcher timeMatcher = Pattern.compile(timePattern).matcher(line);
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            return lastPercent;
        }
        int lastPercentage = 0;
        while (timeMatcher.find()) {
            String timeCode = timeMatcher.group();
            String[] finalTime = timeCode.substring(timeCode.lastIndexOf('=') + 1).split(":");
            float totalSecond = Float.valueOf(finalTime[0]) * 60 * 60 + Float.valueOf(finalTime[1]) * 60 + Float.valueOf(finalTime[2]);
            lastPercentage = (int) (((totalSecond * 100) / duration));
            updateWatermarkProgress(totalSecond);
        }
        lastPercent = lastPercentage;
        return lastPercentage;
    }

    /**
     * Scales to 0 to 50: 90.5 seconds of a 181 duration gives 25, shown as 25 in phase 0 and 75 in
     * phase 1. Posts to the main thread in the same way as updateProgress.
     */
    private void updateWatermarkProgress(float totalSecond) {
        final double percent = ((double) totalSecond * 50) / duration;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // each of the two passes fills half of the progress bar
                        if (phase == 0) {
                            text_percentage.setText((int) percent + "");
                            progressBar_trimmer.animateProgress((int) totalSecond, 0, (int) percent);
                        } else {
                            text_percentage.setText((int) (percent + 50) + "");
                            progressBar_trimmer.animateProgress((int) totalSecond, 0, (int) (percent + 50));

                        }
                    }
                });

            }
        });
    }

    /**
     * Reports RESULT_OK on every back press and finishes without calling the superclass, so the
     * caller gets the same result code as after a finished extraction.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relays an OK result for request code 99 to this activity's own caller and closes.
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * CompletionListener callback; it takes no action.
     */
    @Override
    public void onComplete() {
    }

    /**
     * Resumes playback only if onPause paused it, then clears the flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (k4LVideoTrimmer.pausedByActivity) {
            k4LVideoTrimmer.resumeVideo(true);
        }
        k4LVideoTrimmer.pausedByActivity = false;
    }

    /**
     * Pauses playback and records that the activity did so, for onResume to read.
     */
    @Override
    public void onPause() {
        super.onPause();
        k4LVideoTrimmer.pauseVideo();
        k4LVideoTrimmer.pausedByActivity = true;
    }

    /**
     * Creates the interstitial with the unit id from Splash_Activity.config. Its load is logged to
     * analytics, and a closed ad triggers loadAd so the next one is fetched.
     */
    private void setupAd(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());

        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                Bundle bundle = new Bundle();
                bundle.putString("adid", Splash_Activity.config.getAdmobInter() + "");
                mFirebaseAnalytics.logEvent("AdMobInterLoaded", bundle);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    /**
     * Requests an interstitial only when none is loaded, so repeated calls do not replace a ready
     * ad.
     */
    private void loadAd() {
        if (mInterstitialAd != null && !mInterstitialAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", Splash_Activity.config.getAdmobInter() + "");
            mFirebaseAnalytics.logEvent("AdMobInterLoading", bundle);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows the interstitial only if it has loaded. Both result paths call this after finish, so
     * with no loaded ad the activity just closes.
     */
    private void showAd() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", Splash_Activity.config.getAdmobInter() + "");
            mFirebaseAnalytics.logEvent("AdMobInterShow", bundle);
            mInterstitialAd.show();
        }
    }


    /**
     * Creates the rewarded ad, installs its listener and starts the first load. The post-ad
     * extraction runs only from onRewardedVideoAdClosed, and only after onRewarded has reported an
     * amount above 0.
     */
    public void setupReward() {
        mRewardedVideoAd = RewardedVideoAdFactory.create(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Bundle bundle = new Bundle();
                bundle.putString("adid", Splash_Activity.config.getAdmobVideo() + "");
                mFirebaseAnalytics.logEvent("AdMobVideoLoaded", bundle);
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {
                // Closes the choice dialog once playback begins, so it is not left open behind the
                // ad.
                adDialog.dismiss();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // A rewarded close starts FfmpegTask with the range captured by the watermark
                // click. An unrewarded one shows a hint and loads a new ad for the next try.
                if (videoWatched) {
                    if (k4LVideoTrimmer.getDiffrence() == 0) {
                        Toast.makeText(VideotoImagesActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                    } else {
                        new FfmpegTask().execute();
                    }
                } else {
                    Toast.makeText(VideotoImagesActivity.this, "Make sure you watch full video or try again.", Toast.LENGTH_SHORT).show();
                    loadRewardedAd();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // A null item or an amount of 0 does not count as watched. Nothing here sets
                // videoWatched back to false.
                if (rewardItem != null && rewardItem.getAmount() > 0) {
                    videoWatched = true;
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // Only reports and records the failure; the dialog's ad button does nothing while
                // no ad is loaded.
                Toast.makeText(VideotoImagesActivity.this, "failed", Toast.LENGTH_SHORT).show();
                videoFailed = true;
                Log.e("print", "onRewardedVideoAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        loadRewardedAd();
    }

    public void loadRewardedAd() {
        // Loads only when no rewarded ad is loaded, logging the attempt with the video unit id.
        if (mRewardedVideoAd != null && !mRewardedVideoAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", Splash_Activity.config.getAdmobVideo() + "");
            mFirebaseAnalytics.logEvent("AdMobVideoLoading", bundle);
            mRewardedVideoAd.loadAd(Splash_Activity.config.getAdmobVideo(), new AdRequest.Builder().build());
        }
    }


    /**
     * Chooses FfmpegTask's work: false extracts frames straight from the source, while true
     * overlays the logo first and chains SeriesTask. Only the Done button sets it, and it stays
     * true afterwards.
     */
    private boolean watermarkMode = false;

    /**
     * Runs one ffmpeg pass off the main thread; AsyncTask calls onPreExecute and onPostExecute on
     * the main thread around doInBackground.
     */
    class FfmpegTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog and its two views must exist before doInBackground starts, since progress
            // updates posted from the reader thread write to text_percentage and
            // progressBar_trimmer. It cannot be cancelled, so it stays up until a post-execute
            // step dismisses it.
            progress_dialog = new Dialog(VideotoImagesActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progress_dialog.setContentView(R.layout.dialog_process);
            progress_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            progress_dialog.setCancelable(false);
            text_percentage = (TextView) progress_dialog.findViewById(R.id.txtper);
            progressBar_trimmer = (RoundedHorizontalProgressBar) progress_dialog.findViewById(R.id.progress_bar);
            FrameLayout frameLayout = progress_dialog.findViewById(R.id.native_ad);
            progress_dialog.show();
            AdBannerLoader.loadLargeBannerAd(VideotoImagesActivity.this, frameLayout);
        }

        @Override
        protected String doInBackground(String... params) {

            String outputFolder = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            // Creating a subfolder with mkdirs also creates outputFolder, so the dir check below
            // normally finds it already there.
            if (!new File(outputFolder + "/" + ProcessUtils.videoFolder).exists()) {
                new File(outputFolder + "/" + ProcessUtils.videoFolder).mkdirs();
            }
            if (!new File(outputFolder + "/" + ProcessUtils.imageFolder).exists()) {
                new File(outputFolder + "/" + ProcessUtils.imageFolder).mkdirs();
            }
            File dir = new File(outputFolder);
            if (!dir.exists()) dir.mkdirs();

            if (!watermarkMode) {
                // ffmpeg replaces %d with a running frame number, so one run writes
                // ImageSeries_1_..., ImageSeries_2_... and so on, and the timestamp keeps separate
                // runs apart. "fps=1/" + intervalText keeps one frame per intervalText seconds, so "2" gives
                // fps=1/2, one image every two seconds.
                mOutputPath = dir.getAbsolutePath() + "/" + ProcessUtils.imageFolder + "/ImageSeries_%d_" + System.currentTimeMillis() + ".jpg";
                complexCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss", startPos + "", "-t", duration + "", "-i", videoPath, "-vf", "fps=1/" + intervalText, mOutputPath};
            } else {
                // Here the output is an MP4 in the video folder rather than images. overlay=x:y
                // puts the logo's top-left corner at video size minus logo size, flush with the
                // bottom-right corner: a 1920x1080 video and a 200x100 logo give overlay=1720:980.
                // With -ss after -i, ffmpeg seeks on the output side, decoding from the start and
                // discarding frames before startPos.
                mOutputPath = dir.getAbsolutePath() + "/" + ProcessUtils.videoFolder + "/ImagVid_" + System.currentTimeMillis() + ".mp4";
                complexCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", videoPath, "-vf", "movie=" + watermarkPath + " [watermark]; [in][watermark] overlay=" + (assetWidth - watermarkWidth) + ":" + (assetHeight - watermarkHeight) + " [out]", "-ss", startPos + "", "-t", duration + "", mOutputPath};
            }

            // Both runners block this background thread until the ffmpeg process ends.
            if (!watermarkMode) {
                runFfmpeg();
            } else {
                runFfmpegHalfProgress();
            }
            System.out.println("input = " + TextUtils.join(" ", complexCommand));
            System.out.println("output = " + lastOutputPath);
            return null;

        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            lastOutputPath = mOutputPath;
            // Registers the output with the media scanner so other apps can find it.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{lastOutputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            // Pointing videoPath at the new output lets SeriesTask read the watermarked MP4
            // instead of the source.
            videoPath = lastOutputPath;
            if (!watermarkMode) {
                boolean dialogExists = progress_dialog == null ? false : true;
                if (progress_dialog.isShowing() & dialogExists) {
                    progress_dialog.dismiss();
                }

                setResult(RESULT_OK);
                finish();
                showAd();
            } else {
                // Starts the frame pass from the main thread after the overlay pass;
                // progress_dialog stays open until SeriesTask finishes.
                new SeriesTask().execute();
            }


        }

        /**
         * Second watermark-mode pass. It pulls frames from the watermarked MP4 now in videoPath
         * into the image folder, then ends the activity the same way as the single-pass path.
         */
        class SeriesTask extends AsyncTask<Void, Void, Void> {

            private SeriesTask() {
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... voids) {
                mOutputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
                File file = new File(mOutputPath);
                if (!file.exists()) file.mkdirs();
                mOutputPath = file.getAbsolutePath() + "/" + ProcessUtils.imageFolder + "/ImageSeries_%d_" + System.currentTimeMillis() + ".jpg";
                // Starts at 0 because the overlay pass wrote only the section from startPos for
                // duration, so the MP4 already begins at the trimmed start.
                complexCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss", "0", "-t", duration + "", "-i", videoPath, "-vf", "fps=1/" + intervalText, mOutputPath};
                // Uses runFfmpegHalfProgress so this pass runs with phase 1 and its progress is
                // drawn from 50 upward.
                runFfmpegHalfProgress();
                System.out.println("input = " + TextUtils.join(" ", complexCommand));
                System.out.println("output = " + lastOutputPath);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after the frames are written: it closes the progress
                // dialog, reports RESULT_OK, finishes and tries the interstitial.
                lastOutputPath = mOutputPath;
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{lastOutputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                boolean dialogExists = progress_dialog == null ? false : true;
                if (progress_dialog.isShowing() & dialogExists) {
                    progress_dialog.dismiss();
                }

                setResult(RESULT_OK);
                finish();
                showAd();
            }
        }

    }

    /**
     * Marker type with no methods; setupTrimmer hands a ProgressCallback to the trimmer.
     */
    public interface ProgressListener {

    }

    /**
     * Empty implementation, passed to setOnProgressCallback in setupTrimmer.
     */
    public class ProgressCallback implements ProgressListener {

    }

    /**
     * Marker type with no methods; setupTrimmer hands a CompleteCallback to the trimmer.
     */
    public interface CompleteListener {

    }

    /**
     * Empty implementation, passed to setOnCompleteCallback in setupTrimmer.
     */
    public class CompleteCallback implements CompleteListener {

    }
}
