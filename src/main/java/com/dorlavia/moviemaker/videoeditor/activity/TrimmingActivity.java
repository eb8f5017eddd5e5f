/*
 * Lets the user choose a range of a video, given as the "song" intent extra, and cuts it out by
 * running an external ffmpeg process as a blocking child process. The create button produces a
 * copy with the app logo overlaid in the corner. The watermark control opens a dialog whose
 * rewarded ad, once earned or after failing to load, produces a plain stream copy instead. Both
 * paths share state: the range fields set on the UI thread, and the argument array and output path
 * written by an AsyncTask. While ffmpeg runs, its "time=" status lines drive a progress bar on the
 * main thread. The finished file is media-scanned and handed to ShareActivity under request code
 * 99.
 */
package com.dorlavia.moviemaker.videoeditor.activity;

import android.app.Dialog;
import lombok.SneakyThrows;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.RewardItem;
import unnamed.RewardedVideoAd;
import unnamed.RewardedVideoAdListener;
import unnamed.ProcessUtils;
import unnamed.AdBannerLoader;
import unnamed.CompletionListener;
import unnamed.TrimVideoListener;
import unnamed.InterstitialAdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;
import unnamed.RewardedVideoAdFactory;

/**
 * Registers itself with the trimmer in setupTrimmer as both its trim listener and its K4L video
 * listener; onComplete is an empty implementation.
 */
public class TrimmingActivity extends AppCompatActivity implements View.OnClickListener, CompletionListener, TrimVideoListener {
    /**
     * Set to true once saveWatermarkImage has written the PNG; being static, it keeps that value
     * for later instances in the same process.
     */
    public static Boolean imageSaved = false;
    /**
     * Matches status fragments such as "time=00:01:23.45"; parseProgress strips everything up to
     * the '=' and splits the rest on ':'.
     */
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    LinearLayout backButton;
    ArrayList<Integer> percentList = new ArrayList();
    /**
     * Null until saveWatermarkImage succeeds; it feeds the movie= source of the overlay filter in
     * WatermarkTrimTask.
     */
    String watermarkPath = null;
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd interstitialAd;
    private K4LVideoTrimmer videoTrimmer;
    /**
     * Returned again by parseProgress for lines without a time value, so those lines repeat the
     * last percentage instead of reporting zero.
     */
    private int lastPercent = 0;

    private LinearLayout createButton;
    /**
     * leftPos, rightPos and selectedDuration are copied from the trimmer on the UI thread before a
     * task starts, and are then read by its background thread.
     */
    private long leftPos;
    private long rightPos;
    /**
     * Written by updateProgress on the ffmpeg reading thread and read by the runnable it posts to
     * the main thread.
     */
    private double progressPercent;
    private long selectedDuration;
    private String outputPath;
    private Uri outputUri;
    /**
     * Rebuilt in each task's doInBackground and copied into outputPath only in onTrimFinished.
     */
    private String tempOutputPath;
    /**
     * The full argv for Runtime.exec, with the binary path first; each task overwrites it before
     * calling runFfmpeg.
     */
    private String[] ffmpegArgs;
    private FirebaseAnalytics analytics;
    /**
     * Set by onRewarded and consumed and reset in onRewardedVideoAdClosed, so each earned reward
     * allows one plain trim.
     */
    private boolean rewardEarned;
    /**
     * Set when the rewarded ad fails to load and never cleared here, so from then on the save
     * option trims straight away.
     */
    private boolean rewardFailed;
    private Dialog createDialog;
    private Dialog processDialog;
    private Process ffmpegProcess;
    private String videoPath;
    private Bitmap watermarkBitmap = null;
    private Bitmap logoBitmap;
    /**
     * metaWidth and metaHeight come from container metadata, frameWidth and frameHeight from a
     * decoded frame; a failed read leaves the latter at 0.
     */
    private int metaWidth, metaHeight;
    private int logoWidth, logoHeight;
    private int frameWidth, frameHeight;
    private TextView percentText;
    private RoundedHorizontalProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // analytics must exist before initAds, because loading the rewarded ad already logs an
        // event through it. readVideoPath must run before setupTrimmer and readFrameSize, which
        // both read videoPath.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimvideo);
        analytics=FirebaseAnalytics.getInstance(this);
        initAds();
        AdBannerLoader.loadBannerAd(this, (FrameLayout) findViewById(R.id.adMobView));
        initViews();
        readVideoPath();
        setupTrimmer();
        readFrameSize();
        setupDialogs();

    }

    private void initAds() {
        initRewardedAd(this);
        initInterstitialAd(this);
        loadInterstitialAd();
    }

    /**
     * Takes the size of a representative frame returned by getFrameAtTime(). A null path or null
     * bitmap throws inside the try, the exception is swallowed, and the frame fields stay 0. The
     * finally block releases the retriever on every path.
     */
    private void readFrameSize() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap bitmap = retriever.getFrameAtTime();
            frameHeight = bitmap.getHeight();
            frameWidth = bitmap.getWidth();
        } catch (Exception ex) {
            ;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Binds the toolbar buttons, attaches the watermark handler to the trimmer, and writes the
     * logo to disk so ffmpeg can read it as an overlay input.
     */
    public void initViews() {

        backButton = (LinearLayout) findViewById(R.id.btn_back);
        createButton = (LinearLayout) findViewById(R.id.toolbar_create);

        createButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        videoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);

        videoTrimmer.setClickWatermarkListener(new K4LVideoTrimmer.WatermarkClickListener() {
            @Override
            public void onWatermarkClick() {

                if (videoPath != null) {
                    // Snapshots the range here as well, because the plain trim that runs after the
                    // rewarded ad reads these fields and never re-reads them.
                    leftPos = videoTrimmer.getLeftPos();
                    rightPos = videoTrimmer.getRightPos();
                    selectedDuration = rightPos - leftPos;

                    if (videoTrimmer.getDiffrence() != 0) {
                        createDialog.show();
                    } else {
                        Toast.makeText(TrimmingActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(TrimmingActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The logo size sets the overlay offset. For example, a 1280x720 video with a 200x100 logo
        // gives overlay=1080:620, which places the logo flush with the bottom-right corner.
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        logoWidth = logoBitmap.getWidth();
        logoHeight = logoBitmap.getHeight();
        watermarkBitmap = logoBitmap;
        saveWatermarkImage();

    }

    /**
     * Writes the watermark to VideoEditor/TMPIMG/tmp.png under external storage. Any old copy is
     * deleted first, so every launch rewrites the file. Any exception is swallowed and leaves
     * watermarkPath null.
     */
    private void saveWatermarkImage() {

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor" + "/TMPIMG/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, "tmp.png");
        if (file.exists()) {
            file.delete();
        }

        try {
            if (watermarkBitmap != null) {
                Log.e("print", "store: " + watermarkBitmap);
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality argument of 90 has no effect on the output.
                watermarkBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                imageSaved = true;

                watermarkPath = file.getAbsolutePath();
                Log.e("print", "store: " + watermarkPath);
            }
        } catch (Exception e) {
        }
    }

    @SneakyThrows
    private void setupTrimmer() {

        if (videoTrimmer != null) {
            // Limits are handed to the trimmer as given; their units are decided by
            // K4LVideoTrimmer.
            videoTrimmer.setMaxDuration(3600);
            videoTrimmer.setMinDuration(1000);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);
            videoTrimmer.setVideoPath(videoPath);
            videoTrimmer.setOnProgressCallback(new ProgressCallback());
            videoTrimmer.setOnCompleteCallback(new CompleteCallback());

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            retriever.release();
            // Both metadata keys must be present, because Integer.valueOf throws
            // NumberFormatException on null, and that escapes from onCreate.
            metaWidth = Integer.valueOf(width);
            metaHeight = Integer.valueOf(height);
        }
    }

    /**
     * Leaves videoPath null when the extra is absent; both click paths check for null before
     * trimming.
     */
    public void readVideoPath() {
        if (getIntent().getStringExtra("song") != null) {
            videoPath = getIntent().getStringExtra("song");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            // The create button always takes the watermarked path; the plain trim is reachable
            // only through the rewarded-ad dialog.
            case R.id.toolbar_create:
                if (videoPath != null) {
                    leftPos = videoTrimmer.getLeftPos();
                    rightPos = videoTrimmer.getRightPos();
                    selectedDuration = rightPos - leftPos;

                    if (videoTrimmer.getDiffrence() != 0) {
                        new WatermarkTrimTask().execute();
                    } else {
                        Toast.makeText(TrimmingActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(TrimmingActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {


        setResult(RESULT_OK);
        finish();
    }

    /**
     * pausedByActivity makes onResume restart only playback that onPause stopped; it is cleared on every
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoTrimmer.pausedByActivity) {
            videoTrimmer.resumeVideo(true);
        }
        videoTrimmer.pausedByActivity = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        videoTrimmer.pauseVideo();
        // The flag is set after pausing so that the next onResume restarts playback.
        videoTrimmer.pausedByActivity = true;
    }


    /**
     * Blocks until ffmpeg exits, so it is called only from doInBackground. ffmpeg writes its
     * status lines to stderr, which is read line by line; each line goes through parseProgress,
     * which also pushes UI updates. The per value is only logged: a parsed 40 gives 25 + 75 * 0.4
     * = 55. The finally block destroys the process even after an IOException. The exit status is
     * never checked, so callers detect failure only by the absence of the output file.
     */
    private void runFfmpeg() {
        try {
            for (String s : ffmpegArgs) {
                Log.e("print", "showProgress: " + s);
            }
            String line;
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegArgs);
            while (!ProcessUtils.isProcessFinished(ffmpegProcess)) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                while ((line = reader.readLine()) != null) {
                    Log.e("process", line);
                    int per = (int) (25 + 75 * parseProgress(line) / 100F);
                    Log.e("per", per + "");
                }
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(ffmpegProcess);
        }

    }

    // Reads the "time=hh:mm:ss.xx" value from an ffmpeg status line and turns it into a percentage of the selected range
    private int parseProgress(String line) {
        Pattern pattern = Pattern.compile(timePattern);
        Matcher matcher = pattern.matcher(line);
        // The matcher is built before this check, but it is used only for lines that contain
        // "time=".
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            Log.e("time", "not contain time " + line);
            return lastPercent;
        }
        int percent = 0;
        // A line holding several matches updates the UI once per match, and the last match sets
        // the returned percent.
        while (matcher.find()) {
            String group = matcher.group();
            group = group.substring(group.lastIndexOf('=') + 1);
            String[] splits = group.split(":");
            // For example, "00:01:23.45" splits into 00, 01 and 23.45, giving 0 * 3600 + 1 * 60 +
            // 23.45 = 83.45.
            float time = Float.valueOf(splits[0]) * 3600 + Float.valueOf(splits[1]) * 60 + Float.valueOf(splits[2]);
            Log.e("time", "totalSecond:" + time);

            // The time is compared with the raw selectedDuration number; with 167 this gives
            // (int)(8345 / 167) = 49.
            percent = (int) (100 * time / selectedDuration);
            Log.e("time", "endPos:" + selectedDuration);

            updateProgress(time);
        }
        lastPercent = percent;
        return percent;
    }

    /**
     * Computes the percentage on the calling thread, then posts the widget updates to the main
     * looper. The inner runOnUiThread then runs at once, because it is already on the UI thread.
     */
    private void updateProgress(final float seconds) {
        progressPercent = (seconds * 100.0 / selectedDuration);

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // progressBar and percentText are whatever the most recent task's onPreExecute
                // bound from its dialog.
                progressBar.animateProgress((int) seconds, 0, (int) progressPercent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        percentText.setText((int) progressPercent + "");
                    }
                });
            }
        });


    }

    private void setupDialogs() {

        // The create dialog is built once and reused; tasks and ad callbacks dismiss it when they
        // finish or when the ad completes.
        createDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        createDialog.setContentView(R.layout.dailog_create);
        createDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        createDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns false only for the back key's up event, so only that event reaches the
                // dialog's default handling; every other key event is consumed.
                return !(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP);
            }
        });

        LinearLayout save_ad = (LinearLayout) createDialog.findViewById(R.id.save_ad);
        save_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the ad is neither loaded nor failed, showRewardedAd returns false and the
                // click has no visible effect.
                showRewardedAd();
            }
        });

        ImageView dialogCancel = (ImageView) createDialog.findViewById(R.id.closedialog);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog.dismiss();
            }
        });

    }

    /**
     * Builds the rewarded ad and its listener: onRewarded records a positive reward, and
     * completion dismisses the create dialog. Closing then either runs the plain trim or shows a
     * toast, and in both cases requests a new ad so one is ready for the next attempt.
     */
    public void initRewardedAd(Context context) {
        rewardedVideoAd = RewardedVideoAdFactory.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorType) {
                rewardFailed = true;
                Log.e("print", "onRewardedVideoAdFailedToLoad: " + errorType);
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdLoaded() {
                Bundle params = new Bundle();
                params.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
                analytics.logEvent("AdMobVideoLoaded", params);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (rewardEarned) {
                    rewardEarned = false;
                    loadRewardedAd();
                    // Checks the trimmer's current selection at close time, while the positions
                    // used for the trim are those captured at the watermark click.
                    if (videoTrimmer.getDiffrence() != 0) {
                        new PlainTrimTask().execute();
                    } else {
                        Toast.makeText(TrimmingActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(TrimmingActivity.this, "Make sure you watch full video or try again.", Toast.LENGTH_SHORT).show();
                    loadRewardedAd();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewarded(RewardItem reward) {
                if (reward != null && reward.getAmount() > 0) {
                    rewardEarned = true;
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                createDialog.dismiss();
            }
        });
        loadRewardedAd();
    }

    /**
     * Skips loading when an ad is already loaded, so repeated calls after a close never start a
     * second load. The ad unit id is read from Splash_Activity.config.
     */
    public void loadRewardedAd() {
        if (rewardedVideoAd != null && !rewardedVideoAd.isLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
            analytics.logEvent("AdMobVideoLoading", params);
            rewardedVideoAd.loadAd(Splash_Activity.config.getAdmobVideo(), new AdRequest.Builder().build());
        }
    }

    /**
     * Returns true when it either shows the ad or falls back to the plain trim, and false when the
     * ad is still loading.
     */
    public boolean showRewardedAd() {
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
            analytics.logEvent("AdMobVideoShow", params);
            rewardedVideoAd.show();
            return true;
        } else if (rewardFailed) {
            // The ad could not be loaded, so the plain trim runs without it
            if (videoTrimmer.getDiffrence() != 0) {
                new PlainTrimTask().execute();
            } else {
                Toast.makeText(TrimmingActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    /**
     * Reloads after every close, so an interstitial can be ready for the next finished trim.
     */
    private void initInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.e("print", "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                Bundle params = new Bundle();
                params.putString("adid", "" + Splash_Activity.config.getAdmobInter());
                analytics.logEvent("AdMobInterLoaded", params);
            }
        });
    }

    private void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterLoading", params);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Does nothing when no ad is loaded; it is called right after ShareActivity is started.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterShow", params);
            interstitialAd.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 99 is the request code used for ShareActivity; an OK result there also closes this
        // screen with OK.
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onComplete() {

    }

    /**
     * Re-encodes the video with the logo overlaid. onPreExecute runs on the UI thread and builds a
     * new, non-cancelable progress dialog for each run. It also rebinds percentText and
     * progressBar, which updateProgress writes during doInBackground.
     */
    class WatermarkTrimTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            processDialog = new Dialog(TrimmingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            processDialog.setContentView(R.layout.dialog_process);
            processDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            percentText = processDialog.findViewById(R.id.txtper);
            FrameLayout native_ad = processDialog.findViewById(R.id.native_ad);
            progressBar = processDialog.findViewById(R.id.progress_bar);
            processDialog.setCancelable(false);
            processDialog.show();
            AdBannerLoader.loadLargeBannerAd(TrimmingActivity.this, native_ad);
        }

        @Override
        protected Void doInBackground(Void... params) {
            tempOutputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File folder = new File(tempOutputPath);
            if (!folder.exists()) folder.mkdirs();
            // The millisecond timestamp gives each run a new file name, and "-y" lets ffmpeg
            // overwrite without prompting.
            tempOutputPath = folder.getAbsolutePath() + "//TrimVid_" + System.currentTimeMillis() + ".mp4";

            // The logo is overlaid at the bottom-right corner of the video
            ffmpegArgs = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", videoPath,
                    "-acodec", "copy", "-vf", "movie=" + watermarkPath + " [watermark]; [in][watermark] overlay=" + (metaWidth - logoWidth) + ":" + (metaHeight - logoHeight) + " [out]",
                    "-ss", "" + leftPos, "-t", "" + selectedDuration, tempOutputPath};

            runFfmpeg();
            // Runs after ffmpeg has exited; outputPath still holds the previous run's value at
            // this point, because it is set in onTrimFinished.
            System.out.println("input = " + TextUtils.join(" ", ffmpegArgs));
            System.out.println("output = " + outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onTrimFinished(result);
        }

        /**
         * Runs on the UI thread after the background step. It scans the file into the media store,
         * closes both dialogs, and treats a missing output file as failure. Uri.parse on a bare
         * path gives a Uri with no scheme, which is what ShareActivity receives as its data.
         */
        protected void onTrimFinished(Void result) {
            outputPath = tempOutputPath;
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });

            if (processDialog != null & processDialog.isShowing()) {
                processDialog.dismiss();
            }

            if (createDialog != null & createDialog.isShowing()) {
                createDialog.dismiss();
            }

            if (!new File(outputPath).exists()) {
                Toast.makeText(TrimmingActivity.this, "Could not trim video.", Toast.LENGTH_SHORT).show();
                return;
            }
            outputUri = Uri.parse(outputPath);
            startActivityForResult(new Intent(TrimmingActivity.this, ShareActivity.class).setData(outputUri), 99);
            showInterstitialAd();
        }
    }

    /**
     * Same flow as WatermarkTrimTask, except that ffmpeg copies both streams without re-encoding,
     * so no logo is added.
     */
    class PlainTrimTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            processDialog = new Dialog(TrimmingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            processDialog.setContentView(R.layout.dialog_process);
            processDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            percentText = processDialog.findViewById(R.id.txtper);
            FrameLayout native_ad = processDialog.findViewById(R.id.native_ad);
            progressBar = processDialog.findViewById(R.id.progress_bar);
            processDialog.setCancelable(false);
            processDialog.show();
            AdBannerLoader.loadLargeBannerAd(TrimmingActivity.this, native_ad);
        }

        @Override
        protected Void doInBackground(Void... params) {
            tempOutputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File folder = new File(tempOutputPath);
            if (!folder.exists()) folder.mkdirs();
            tempOutputPath = folder.getAbsolutePath() + "//TrimVid_" + System.currentTimeMillis() + ".mp4";

            // Unlike the watermarked argument list, there is no -vf filter here; "-vcodec copy"
            // keeps the video stream as is.
            ffmpegArgs = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", videoPath,
                    "-vcodec", "copy", "-acodec", "copy", "-ss", "" + leftPos, "-t", "" + selectedDuration, tempOutputPath};

            runFfmpeg();
            System.out.println("input = " + TextUtils.join(" ", ffmpegArgs));
            System.out.println("output = " + outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onTrimFinished(result);
        }

        /**
         * Mirrors the watermarked task's finish step: scan, dismiss both dialogs, check the file,
         * then open ShareActivity and the interstitial.
         */
        protected void onTrimFinished(Void result) {
            outputPath = tempOutputPath;
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });

            if (processDialog != null & processDialog.isShowing()) {
                processDialog.dismiss();
            }

            if (createDialog != null & createDialog.isShowing()) {
                createDialog.dismiss();
            }

            if (!new File(outputPath).exists()) {
                Toast.makeText(TrimmingActivity.this, "Could not trim video.", Toast.LENGTH_SHORT).show();
                return;
            }
            outputUri = Uri.parse(outputPath);
            startActivityForResult(new Intent(TrimmingActivity.this, ShareActivity.class).setData(outputUri), 99);
            showInterstitialAd();
        }
    }

    /**
     * A ProgressCallback instance is handed to the trimmer in setupTrimmer; neither this class nor
     * ProgressListener declares a method.
     */
    public class ProgressCallback implements ProgressListener {


    }

    public interface ProgressListener {

    }

    /**
     * Passed to the trimmer in setupTrimmer like ProgressCallback, and likewise declares no
     * method.
     */
    public class CompleteCallback implements CompleteListener {

    }

    public interface CompleteListener {

    }

}
