/*
 * Lets the user pick a time range of the video passed in the "song" intent extra and save that
 * range with its audio removed, by running an ffmpeg process inside a background AsyncTask. The
 * save button starts EncodeMuteTask, which re-encodes the range and overlays the app logo (written
 * earlier to a temp PNG) at the bottom-right corner. The trimmer's watermark button instead opens
 * a dialog whose rewarded ad, once earned or if it failed to load, starts TrimCopyTask, which
 * copies the video stream without the logo. Both tasks share the fields for the range, command,
 * output path and success flag, and runFfmpeg turns ffmpeg's stderr "time=" lines into progress on
 * the process dialog. On success the file is media-scanned and ShareActivity opens with request
 * code 99, whose OK result closes this activity too.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AdBannerLoader;
import unnamed.CompletionListener;
import unnamed.InterstitialAd;
import unnamed.InterstitialAdListener;
import unnamed.ProcessUtils;
import unnamed.RewardItem;
import unnamed.RewardedVideoAd;
import unnamed.RewardedVideoAdFactory;
import unnamed.RewardedVideoAdListener;
import unnamed.AdRequest;
import unnamed.TrimVideoListener;

public class MuteVideoActivity extends AppCompatActivity implements View.OnClickListener, CompletionListener, TrimVideoListener {
    /**
     * Static, so once any instance writes the watermark PNG it stays true for later instances in
     * the same process; only saveWatermarkImage sets it.
     */
    public static Boolean imageSaved = false;
    /**
     * Matches a "time=" token followed by two-digit hours, minutes and seconds plus two more
     * digits, as in time=00:01:05.50 on ffmpeg's stderr.
     */
    String timeRegex = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    LinearLayout backButton;
    private K4LVideoTrimmer videoTrimmer;
    private String videoPath;
    private Uri outputUri;
    private boolean rewardAdFailed;
    private boolean rewardEarned;
    private Dialog adDialog;
    private LinearLayout saveButton;
    private String outputPath;
    private String finalOutputPath;
    /**
     * These are captured from the trimmer when a save or watermark click passes its checks;
     * trimDuration is right minus left and is both the ffmpeg -t value and the divisor for every
     * progress percentage.
     */
    private long leftPosition;
    private long rightPosition;
    private long trimDuration;
    private Dialog processDialog;
    /**
     * Written by whichever export task runs, then read by runFfmpeg on that task's worker thread.
     */
    private String[] ffmpegCommand;
    private FirebaseAnalytics analytics;
    /**
     * Last percentage computed from a line holding "time=", returned for lines without it so the
     * value holds between stat lines.
     */
    private int lastProgress;
    private Process ffmpegProcess;
    /**
     * Written by runFfmpeg on the AsyncTask worker thread and read in onPostExecute on the UI
     * thread; volatile makes the write visible across the two.
     */
    private volatile boolean ffmpegSucceeded;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedAd;
    private int frameHeight;
    private int frameWidth;
    private RoundedHorizontalProgressBar progressBar;
    //for watermark
    private int videoWidth;
    private int videoHeight;
    /**
     * Logo size in pixels, subtracted from the video size to place the overlay.
     */
    private int logoWidth;
    private int logoHeight;
    private Bitmap logoBitmap;
    String watermarkPath = null;
    private Bitmap watermarkBitmap = null;
    private TextView progressText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mute);
        analytics = FirebaseAnalytics.getInstance(this);
        initAds();
        AdBannerLoader.loadBannerAd(this, (FrameLayout) findViewById(R.id.adMobView));

        // readVideoPath must run before setupTrimmer and readVideoFrameSize, which both open
        // videoPath. initViews writes the watermark PNG and registers a listener that reads
        // videoPath only when clicked. adDialog is created last; the watermark listener and the
        // rewarded-ad callbacks read it only when they fire.
        initViews();
        readVideoPath();
        setupTrimmer();
        readVideoFrameSize();
        setupAdDialog();
    }

    /**
     * The rewarded ad's first load starts inside initRewardedAd; the interstitial is loaded here
     * so it may be ready when an export finishes.
     */
    private void initAds() {
        initRewardedAd(this);
        initInterstitialAd(this);
        loadInterstitialAd();
    }

    /**
     * Decodes a frame to learn its pixel size. Any failure, including a null frame or a null path,
     * is swallowed and leaves frameHeight and frameWidth at 0.
     */
    private void readVideoFrameSize() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap bitmap = retriever.getFrameAtTime();
            frameHeight = bitmap.getHeight();
            frameWidth = bitmap.getWidth();
        } catch (Exception e) {
        } finally {
            // release can itself throw; that exception is ignored as well.
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    public void initViews() {
        backButton = (LinearLayout) findViewById(R.id.back);
        saveButton = (LinearLayout) findViewById(R.id.mute_save);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        videoTrimmer = findViewById(R.id.timeLine);
        // The trimmer's watermark button leads to the rewarded-ad path instead of the direct save,
        // after the same path and range checks the save button makes.
        videoTrimmer.setClickWatermarkListener(new K4LVideoTrimmer.WatermarkClickListener() {
            @Override
            public void onWatermarkClick() {
                if (videoPath != null) {
                    leftPosition = videoTrimmer.getLeftPos();
                    rightPosition = videoTrimmer.getRightPos();
                    trimDuration = rightPosition - leftPosition;
                    // A zero difference means no range is selected, so nothing is offered.
                    if (videoTrimmer.getDiffrence() == 0) {
                        Toast.makeText(MuteVideoActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                    } else {
                        adDialog.show();
                    }
                } else {
                    Toast.makeText(MuteVideoActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The decoded logo serves both as the overlay image and as the source of logoWidth and
        // logoHeight. saveWatermarkImage writes it to disk because the ffmpeg movie filter takes a
        // file path, not a bitmap.
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        logoWidth = logoBitmap.getWidth();
        logoHeight = logoBitmap.getHeight();

        watermarkBitmap = logoBitmap;
        saveWatermarkImage();
    }

    /**
     * SneakyThrows lets checked exceptions from the metadata calls leave the method undeclared. A
     * missing width or height makes Integer.valueOf(null) throw NumberFormatException, which
     * propagates out of onCreate.
     */
    @SneakyThrows
    private void setupTrimmer() {
        if (videoTrimmer != null) {
            videoTrimmer.setMaxDuration(3600);
            videoTrimmer.setMinDuration(1000);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);
            videoTrimmer.setVideoPath(videoPath);
            videoTrimmer.setOnProgressCallback(new ProgressListener());
            videoTrimmer.setOnCompleteCallback(new CompleteListener());
            videoTrimmer.onLayoutDone();

            // Stored video width and height are used only for the overlay offset in
            // EncodeMuteTask.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                String sw = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                videoWidth = Integer.valueOf(sw);
                String sh = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                videoHeight = Integer.valueOf(sh);
            } finally {
                retriever.release();
            }
        }
    }

    /**
     * Writes the logo to VideoEditor/TMPIMG/tmp.png on external storage, replacing any earlier
     * copy, and stores the absolute path in watermarkPath for the movie= filter. If writing fails,
     * the exception is dropped and watermarkPath keeps its prior value, which is null on a fresh
     * instance.
     */
    private void saveWatermarkImage() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/";
        // Saving Bitmap
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "tmp.png");
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fOut;
        try {
            if (watermarkBitmap != null) {
                Log.e("print", "store: " + watermarkBitmap);
                fOut = new FileOutputStream(file);
                // PNG is lossless, so Bitmap.compress ignores the quality argument 90 here.
                watermarkBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                fOut.flush();
                fOut.close();
                imageSaved = true;
                watermarkPath = file.getAbsolutePath();
                Log.e("print", "store: " + watermarkPath);
            }

        } catch (Exception e) {
        }
    }

    /**
     * A missing "song" extra leaves videoPath null; both click handlers then show a toast instead
     * of exporting.
     */
    public void readVideoPath() {
        if (getIntent().getStringExtra("song") != null) {
            this.videoPath = getIntent().getStringExtra("song");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                return;
            case R.id.mute_save:
                if (videoPath != null) {
                    leftPosition = videoTrimmer.getLeftPos();
                    rightPosition = videoTrimmer.getRightPos();
                    trimDuration = rightPosition - leftPosition;
                    if (videoTrimmer.getDiffrence() == 0) {
                        Toast.makeText(this, "Select Video..", Toast.LENGTH_SHORT).show();
                    } else {
                        // The direct path re-encodes with the logo overlay and involves no ad.
                        new EncodeMuteTask().execute();
                    }

                } else {
                    Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                return;
        }
    }

    /**
     * Runs ffmpegCommand synchronously, so it must be called off the UI thread; both tasks call it
     * from doInBackground. It reads stderr line by line until end of stream, passing each line to
     * parseProgress, and repeats while ProcessUtils reports the process unfinished. Success means
     * exit code 0. If exec or reading throws IOException, the flag stays false from its reset, and
     * the process goes to ProcessUtils.destroy either way.
     */
    private void runFfmpeg() {
        try {
            for (String str : ffmpegCommand) {
                Log.e("print", "showProgress: " + str);
            }
            // Reset before each run so an earlier success cannot carry over into this one.
            ffmpegSucceeded = false;
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);
            while (!ProcessUtils.isFinished(ffmpegProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    Log.e("process", line);
                    // ffmpeg progress mapped into the 25..100 range
                    int mappedPercent = (int) ((parseProgress(line) * 75.0f) / 100.0f + 25.0f);
                    // For a progress of 50: 50*75/100+25 = 62.5, truncated to 62. A progress of 0
                    // maps to 25 and 100 maps to 100. The value is only written to the log.
                    Log.e("per", mappedPercent + "");
                }
            }
            ffmpegSucceeded = ffmpegProcess.exitValue() == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroy(ffmpegProcess);
        }
    }

    /**
     * Returns the percentage of trimDuration that the last time= match on the line represents, and
     * pushes each match to the UI through updateProgress. Example: time=00:01:05.50 gives 0*3600 +
     * 1*60 + 5.5 = 65.5 seconds; with trimDuration 131, p = 100*65.5/131 = 50. Lines without
     * "time=" return lastProgress unchanged.
     */
    private int parseProgress(String line) {
        float totalSecond;
        Matcher matcher = Pattern.compile(timeRegex).matcher(line);
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            int p = 0;
            while (matcher.find()) {
                String timeStr = matcher.group();
                String[] timeArr = timeStr.substring(timeStr.lastIndexOf('=') + 1).split(":");
                totalSecond = (Float.valueOf(timeArr[0]).floatValue() * 3600) + (Float.valueOf(timeArr[1]).floatValue() * 60) + Float.valueOf(timeArr[2]).floatValue();
                Log.e("time", "totalSecond:" + totalSecond);
                p = (int) ((100.0f * totalSecond) / ((float) trimDuration));
                Log.e("time", "endPos:" + trimDuration);
                updateProgress(totalSecond);
            }
            // If "time=" appears but the regex finds no full match, p stays 0 and overwrites
            // lastProgress.
            this.lastProgress = p;
            return p;
        }
        Log.e("time", "not contain time " + line);
        return this.lastProgress;
    }

    /**
     * Computes the same percentage as parseProgress but as a double. It posts the bar and text
     * update to the main looper because it is called from the ffmpeg reading thread, and views may
     * only be changed on the UI thread.
     */
    private void updateProgress(final float currentTotalSecond) {
        double finalProgress = (((double) currentTotalSecond) * 100.0d) / ((double) this.trimDuration);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.e("timeToatal", "progress __" + finalProgress);
                MuteVideoActivity.this.progressBar.animateProgress((int)currentTotalSecond, 0, (int) finalProgress);
                // This already runs on the UI thread, so runOnUiThread executes the text update
                // immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shown as a whole number, so 65.5 seconds of 131 shows "50".
                        progressText.setText((int) finalProgress + "");
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Backing out still reports success to the caller.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 is the request code both tasks use to open ShareActivity. When it returns OK, this
        // screen also finishes with OK; any other result keeps it open for another export.
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // pausedByActivity marks a pause made by onPause. Playback resumes only in that case, and
        // the flag is then cleared so the resume is not repeated.
        if (videoTrimmer.pausedByActivity) {
            videoTrimmer.resumeVideo(true);
        }
        videoTrimmer.pausedByActivity = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        videoTrimmer.pauseVideo();
        videoTrimmer.pausedByActivity = true;
    }

    private void setupAdDialog() {
        // Full-screen dialog offering the rewarded ad. The trimmer's watermark button shows it,
        // and its close icon or a completed ad video dismisses it.
        adDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        adDialog.setContentView(R.layout.dailog_create);
        // MATCH_PARENT in both directions, so the dialog fills the screen.
        adDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // only the release of the back key is passed on
                return keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP;
            }
        });
        ((ImageView) adDialog.findViewById(R.id.closedialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adDialog.dismiss();
            }
        });
        ((LinearLayout) adDialog.findViewById(R.id.save_ad)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showRewardedAd returns false when an ad is still loading and no failure is
                // recorded; that result is ignored, so the tap then does nothing visible.
                showRewardedAd();
            }
        });
    }

    /**
     * Watermarked export. onPreExecute shows a non-cancelable progress dialog and binds the
     * progressBar and progressText that updateProgress writes. doInBackground builds and runs the
     * command, and onPostExecute handles the result on the UI thread.
     */
    class EncodeMuteTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return encodeMutedWithLogo(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            onEncodeFinished(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            processDialog = new Dialog(MuteVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            processDialog.setContentView(R.layout.dialog_process);
            processDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            processDialog.setCancelable(false);
            progressBar = processDialog.findViewById(R.id.progress_bar);
            progressText = processDialog.findViewById(R.id.txtper);
            FrameLayout nativeAdContainer = processDialog.findViewById(R.id.native_ad);
            processDialog.show();
            AdBannerLoader.loadLargeBannerAd(MuteVideoActivity.this, nativeAdContainer);
        }

        protected String encodeMutedWithLogo(String... strArr) {
            // outputPath first holds the folder, then the file path <external
            // storage>/<folder_name>/MuteVid_<current millis>.mp4, so repeated exports don't
            // overwrite each other unless started in the same millisecond.
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File resultDir = new File(outputPath);
            if (!resultDir.exists()) {
                resultDir.mkdirs();
            }
            StringBuilder sb = new StringBuilder();
            sb.append(resultDir.getAbsolutePath());
            sb.append("//MuteVid_");
            sb.append(System.currentTimeMillis());
            sb.append(".mp4");
            outputPath = sb.toString();
            // -an drops the audio. The movie filter loads the PNG, and overlay puts its top-left
            // corner at (videoWidth-logoWidth, videoHeight-logoHeight), flush with the
            // bottom-right corner; a 1920x1080 video and a 192x192 logo give overlay=1728:888.
            // Because -ss and -t come after -i, they apply to the output, so ffmpeg decodes from
            // the start and discards frames until leftPosition.
            ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH,
                    "-y",
                    "-i", videoPath,
                    "-an",
                    "-vf","movie="+watermarkPath+" [watermark]; [in][watermark] overlay="+ (videoWidth - logoWidth)+":"+(videoHeight - logoHeight)+" [out]",
                    "-ss", "" + leftPosition,
                    "-t", "" + trimDuration,
                    outputPath};
            runFfmpeg();
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + finalOutputPath);
            // The returned string is never read; the outcome travels in ffmpegSucceeded.
            return null;
        }

        protected void onEncodeFinished(String str) {
            super.onPostExecute(str);
            // The dialog is dismissed before the result check so the failure path also closes it.
            boolean dialogShowing = (processDialog != null) && processDialog.isShowing();
            if (dialogShowing) {
                processDialog.dismiss();
            }
            if (!ffmpegSucceeded) {
                Toast.makeText(MuteVideoActivity.this, "Video could not be saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // Registers the new file with the media store so gallery apps can list it; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            finalOutputPath = outputPath;
            outputUri = Uri.parse(finalOutputPath);
            // finalOutputPath is assigned only after a success. ShareActivity receives the file
            // path as the intent data, and its result returns through onActivityResult with code
            // 99.
            startActivityForResult(new Intent(MuteVideoActivity.this, ShareActivity.class).setData(outputUri), 99);
            showInterstitialAd();
        }
    }

    /**
     * Export used after a rewarded ad, or directly when the ad failed to load. It uses the same
     * dialog and result handling as EncodeMuteTask but adds no watermark.
     */
    class TrimCopyTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return copyMutedRange(strings);
        }

        @Override
        protected void onPostExecute(String str) {
            onTrimCopyFinished(str);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            processDialog = new Dialog(MuteVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            processDialog.setContentView(R.layout.dialog_process);
            processDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            processDialog.setCancelable(false);
            progressText = processDialog.findViewById(R.id.txtper);
            FrameLayout nativeAdContainer = processDialog.findViewById(R.id.native_ad);
            progressBar = processDialog.findViewById(R.id.progress_bar);
            processDialog.show();
            AdBannerLoader.loadLargeBannerAd(MuteVideoActivity.this, nativeAdContainer);
        }

        protected String copyMutedRange(String... strArr) {
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + MuteVideoActivity.this.getResources().getString(R.string.folder_name);
            File file = new File(outputPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            outputPath = file.getAbsolutePath() + "//MuteVid_" + System.currentTimeMillis() + ".mp4";
            // -ss and -t before -i seek in the input, and -vcodec copy copies the video stream
            // without re-encoding, so no logo is added and the run is fast; -an still drops the
            // audio. With stream copy, the actual cut point follows the input's keyframes.
            ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y","-ss", "" + leftPosition, "-t", "" + trimDuration,  "-i", videoPath, "-an", "-vcodec", "copy", outputPath};
            runFfmpeg();
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + finalOutputPath);
            return null;
        }

        protected void onTrimCopyFinished(String str) {
            super.onPostExecute(str);
            boolean dialogShowing = (processDialog != null) && processDialog.isShowing();
            if (dialogShowing) {
                processDialog.dismiss();
            }
            if (!ffmpegSucceeded) {
                Toast.makeText(MuteVideoActivity.this, "Video could not be saved", Toast.LENGTH_SHORT).show();
                return;
            }
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            finalOutputPath = outputPath;
            outputUri = Uri.parse(finalOutputPath);
            startActivityForResult(new Intent(MuteVideoActivity.this, ShareActivity.class).setData(outputUri), 99);
            showInterstitialAd();
        }
    }

    @Override
    public void onComplete() {
    }

    public interface CompleteCallback {
    }

    public interface ProgressCallback {
    }

    public class ProgressListener implements ProgressCallback {
    }

    public class CompleteListener implements CompleteCallback {
    }

    /**
     * Gets the rewarded ad from RewardedVideoAdFactory, attaches the listener that drives the
     * ad-gated export, then starts the first load. Each Firebase Analytics event carries the
     * ad-unit id from Splash_Activity.config.
     */
    public void initRewardedAd(Context context) {
        rewardedAd = RewardedVideoAdFactory.getInstance(context);
        rewardedAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onVideoStarted() {
            }

            @Override
            public void onAdLoaded() {
                Bundle bundle = new Bundle();
                bundle.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
                analytics.logEvent("AdMobVideoLoaded", bundle);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Toast.makeText(MuteVideoActivity.this, "failed", Toast.LENGTH_SHORT).show();
                // Recorded so showRewardedAd falls back to starting TrimCopyTask without an ad;
                // nothing in this class sets it back to false.
                rewardAdFailed = true;
                Log.e("print", "onRewardedVideoAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // A null item, or an amount of 0 or less, does not count as earned.
                if (rewardItem != null && rewardItem.getAmount() > 0) {
                    rewardEarned = true;
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // The flag is cleared before the export, so each export needs a fresh reward. Both
                // branches reload so the next tap has an ad to show.
                if (rewardEarned) {
                    rewardEarned = false;
                    new TrimCopyTask().execute();
                    loadRewardedAd();
                } else {
                    Toast.makeText(MuteVideoActivity.this, "Make sure you watch full video or try again.", Toast.LENGTH_SHORT).show();
                    loadRewardedAd();
                }
            }

            @Override
            public void onVideoCompleted() {
                // Closes the offer dialog once the ad video has played to the end, so it is gone
                // when the ad closes.
                adDialog.dismiss();
            }
        });
        loadRewardedAd();
    }

    /**
     * Skips the request when an ad is already loaded, and logs a loading event before each
     * request.
     */
    public void loadRewardedAd() {
        if (rewardedAd != null && !rewardedAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
            analytics.logEvent("AdMobVideoLoading", bundle);
            rewardedAd.loadAd(Splash_Activity.config.getAdmobVideo(), new AdRequest.Builder().build());
        }
    }

    /**
     * Returns true when an ad is shown, or when TrimCopyTask starts instead after a recorded load
     * failure. Returns false, taking no action, while an ad is still loading.
     */
    public boolean showRewardedAd() {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
            analytics.logEvent("AdMobVideoShow", bundle);
            rewardedAd.show();
            return true;
        } else if (!rewardAdFailed) {
            return false;
        } else {
            new TrimCopyTask().execute();
            return true;
        }
    }

    /**
     * onAdClosed reloads so a later export can show another interstitial; the failure callback
     * only defers to the base listener.
     */
    private void initInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }

            @Override
            public void onAdLoaded() {
                Bundle bundle = new Bundle();
                bundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
                analytics.logEvent("AdMobInterLoaded", bundle);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    private void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterLoading", bundle);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Called after each successful export. If no interstitial is loaded yet, it does nothing, and
     * nothing waits for one.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterShow", bundle);
            interstitialAd.show();
        }
    }
}
