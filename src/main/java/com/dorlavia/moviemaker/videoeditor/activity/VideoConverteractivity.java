/*
 * Lets the user pick a range of a video on a trimmer timeline and an output format, then runs an
 * ffmpeg process in the background to cut and re-encode that range into a new file. The save
 * button converts with the app logo overlaid in the bottom-right corner. The trimmer's watermark
 * control opens a dialog in which an earned rewarded ad, or a failed ad load, converts without the
 * logo. onCreate reads the video size and writes the logo to a PNG before any conversion, because
 * the overlay filter needs both. ConvertTask builds the command from selectedFormat and
 * withWatermark, runFfmpeg runs it and turns its stderr into progress updates, and onPostExecute
 * opens a successful result and shows an interstitial.
 */
package com.dorlavia.moviemaker.videoeditor.activity;

import android.annotation.SuppressLint;
import lombok.SneakyThrows;
import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.dorlavia.moviemaker.videoeditor.tovideo.VideoPlayer;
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
import unnamed.TrimSegment;
import unnamed.TrimVideoListener;

/**
 * The activity trims a video and converts the chosen range with an ffmpeg process, optionally
 * overlaying a logo.
 */
public class VideoConverteractivity extends AppCompatActivity implements View.OnClickListener, CompletionListener, TrimVideoListener {
    /**
     * Path of the source video, read from the "song" extra in onCreate. It is static, so every
     * instance shares it, and ConvertTask passes it to ffmpeg as the -i input.
     */
    public static String videoPath;
    /**
     * Set to true once saveWatermarkImage has written the logo PNG to either location. It is
     * static, so the value outlives this instance.
     */
    public static Boolean watermarkSaved = false;
    Button formatButton;
    private LinearLayout backButton;
    private Dialog createDialog;
    /**
     * Argument vector for Runtime.exec. ConvertTask.doInBackground rebuilds it before each
     * runFfmpeg call.
     */
    private String[] ffmpegCommand;
    /**
     * startPos and endPos are the trimmer positions captured on a save or watermark click. They
     * reach ffmpeg as -ss and, through selectedDuration, as -t.
     */
    private long startPos;
    private long endPos;
    private String outputPath;
    /**
     * Target file of the conversion in progress. It is copied to outputPath only when ffmpeg exits
     * with code 0, so after a failed run outputPath still holds the previous result.
     */
    private String pendingOutputPath;
    private Process ffmpegProcess;
    /**
     * Written by runFfmpeg on the background thread and read in onPostExecute to choose between
     * the failure toast and opening the result.
     */
    private boolean convertSucceeded;
    private RewardedVideoAd rewardedAd;
    /**
     * Set by onRewarded when the reward amount is positive, and consumed and reset by
     * onRewardedVideoAdClosed.
     */
    private boolean rewardEarned;
    /**
     * Set when the rewarded ad fails to load. showRewardedAd then converts without the logo
     * instead of doing nothing.
     */
    private boolean rewardFailed;
    private InterstitialAd interstitialAd;
    /**
     * True on the save-button path, which adds the overlay filter. False on both rewarded paths,
     * which leave the logo out.
     */
    private boolean withWatermark;
    /**
     * Pixel sizes of the logo and the video. The overlay position is the video size minus the logo
     * size on each axis.
     */
    private int logoWidth, logoHeight, videoWidth, videoHeight;
    private TextView progressText;
    private RoundedHorizontalProgressBar progressBar;
    /**
     * endPos minus startPos, in the trimmer's units. It is the ffmpeg -t value and the denominator
     * of every progress percentage.
     */
    private long selectedDuration;
    private LinearLayout saveButton;
    private K4LVideoTrimmer trimmer;
    /**
     * Shared by the format picker and the conversion progress dialog, so it refers to whichever
     * was created last.
     */
    private Dialog progressDialog;
    public TrimSegment trimSegment = new TrimSegment();
    private FirebaseAnalytics analytics;
    private Bitmap watermarkBitmap;
    /**
     * Last percentage computed by parseProgress. It is returned for stderr lines without a time
     * value, so the reported progress does not fall back to zero between updates.
     */
    private int lastProgress;
    Handler mainHandler = new Handler();
    int unusedCounterA = 0;
    int unusedCounterB = 0;
    /**
     * Matches "time=" followed by two digits each for hours, minutes and seconds plus two fraction
     * digits, for example "time=00:01:30.50". The unescaped dot accepts any character as the
     * separator.
     */
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    String watermarkPath = null;
    private Bitmap watermarkImage = null;
    /**
     * Format code from 1 to 8, set by showFormatDialog: avi, flv, mp4, mkv, gif, mov, wmv and 3gp,
     * in that order. It is 1 until the user picks a format.
     */
    private int selectedFormat = 1;

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    @SneakyThrows
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: ads are initialised first so they can load while the user
        // trims, and the logo file and sizes are prepared before the save button can start a
        // conversion.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoconverteractivity);
        analytics = FirebaseAnalytics.getInstance(this);
        initAds();
        // The source path comes from the "song" extra. VideoPlayer receives its result under the
        // same key.
        videoPath = getIntent().getExtras().getString("song");
        saveButton = (LinearLayout) findViewById(R.id.save_con);
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The trimmer gets its duration limits, both listener roles of this activity, the source
        // path and the two callback objects before onLayoutDone is called.
        this.trimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        if (this.trimmer != null) {
            this.trimmer.setMaxDuration(3600);
            this.trimmer.setMinDuration(1000);
            this.trimmer.setOnTrimVideoListener(this);
            this.trimmer.setOnK4LVideoListener(this);
            this.trimmer.setVideoPath(videoPath);
            this.trimmer.setOnProgressCallback(new ProgressListener());
            this.trimmer.setOnCompleteCallback(new CompleteListener());
            this.trimmer.onLayoutDone();
        }
        this.trimmer.setClickWatermarkListener(new K4LVideoTrimmer.WatermarkClickListener() {
            @Override
            public void onWatermarkClick() {
                // Runs the same range checks as the save button, but opens the rewarded-ad dialog
                // instead of converting. The rewarded path converts without the logo.
                if (VideoConverteractivity.videoPath != null) {
                    VideoConverteractivity.this.startPos = VideoConverteractivity.this.trimmer.getLeftPos();
                    VideoConverteractivity.this.endPos = VideoConverteractivity.this.trimmer.getRightPos();
                    VideoConverteractivity.this.selectedDuration = VideoConverteractivity.this.endPos - VideoConverteractivity.this.startPos;
                    // A getDiffrence() of 0 is treated as no selected range and only shows a
                    // toast.
                    if (VideoConverteractivity.this.trimmer.getDiffrence() == 0) {
                        Toast.makeText(VideoConverteractivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The dialog's save_ad button calls showRewardedAd, and its close icon
                        // only dismisses the dialog.
                        VideoConverteractivity.this.createDialog.show();
                        return;
                    }
                }
                Toast.makeText(VideoConverteractivity.this, "Select video..", Toast.LENGTH_SHORT).show();
            }
        });
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(videoPath);
        // Integer.valueOf throws if either is missing or not numeric, which aborts onCreate. These
        // sizes are used only to position the watermark overlay.
        this.videoWidth = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)).intValue();
        this.videoHeight = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)).intValue();
        mediaMetadataRetriever.release();
        saveButton.setOnClickListener(this);
        // The logo is decoded once. Its size sets the overlay offset, and saveWatermarkImage
        // writes the same bitmap to disk for the ffmpeg movie filter to load.
        this.watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        this.logoWidth = this.watermarkBitmap.getWidth();
        this.logoHeight = this.watermarkBitmap.getHeight();
        this.watermarkImage = this.watermarkBitmap;
        // This must run before any conversion with the logo, because the ffmpeg command embeds
        // watermarkPath.
        saveWatermarkImage();
        setupCreateDialog();
        this.formatButton = (Button) findViewById(R.id.dialogitem);
        this.formatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current label is passed in so the picker can highlight the matching
                // format.
                VideoConverteractivity.this.showFormatDialog(VideoConverteractivity.this.formatButton.getText().toString());
            }
        });
    }

    /**
     * Creates both ad objects. The interstitial starts loading here; the rewarded ad starts
     * loading inside initRewardedAd.
     */
    private void initAds() {
        initRewardedAd(this);
        initInterstitialAd(this);
        loadInterstitialAd();
    }

    /**
     * Writes the logo to VideoEditor/TMPIMG/tmp.png on external storage, replacing any earlier
     * copy. If that fails, the logo is written to the app cache instead; if both fail,
     * watermarkSaved stays false and watermarkPath null.
     */
    private void saveWatermarkImage() {
        // The directory is created on demand and any earlier tmp.png is removed, so each launch
        // writes a fresh copy.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/";
        File dirPath = new File(filePath);
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        File tmpWaterFile = new File(dirPath, "tmp.png");
        if (tmpWaterFile.exists()) {
            tmpWaterFile.delete();
        }
        try {
            // With no bitmap nothing is written, and watermarkPath and watermarkSaved keep their
            // current values.
            if (this.watermarkImage != null) {
                FileOutputStream out = new FileOutputStream(tmpWaterFile);
                try {
                    this.watermarkImage.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
                // Both fields are set only after the stream has been closed, so a write or close
                // error skips them and falls through to the cache attempt.
                watermarkSaved = true;
                this.watermarkPath = tmpWaterFile.getAbsolutePath();
            }
        } catch (Exception e) {
            // The app cache needs no storage permission.
            File cacheFile = new File(getCacheDir(), "tmp.png");
            try {
                FileOutputStream out = new FileOutputStream(cacheFile);
                try {
                    this.watermarkImage.compress(Bitmap.CompressFormat.PNG, 90, out);
                } finally {
                    out.close();
                }
                watermarkSaved = true;
                this.watermarkPath = cacheFile.getAbsolutePath();
            } catch (IOException e2) {
            }
        }
    }

    /**
     * Builds a new picker dialog on each call. Each of the eight buttons writes its code to
     * selectedFormat and copies its label to formatButton, and the next call uses that label to
     * decide which button to highlight.
     */
    private void showFormatDialog(String cFormat) {
        this.progressDialog = new Dialog(this);
        this.progressDialog.setContentView(R.layout.radiobutton_dialog);
        this.progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        final Button avi = (Button) this.progressDialog.findViewById(R.id.avi);
        final Button flv = (Button) this.progressDialog.findViewById(R.id.flv);
        final Button mp4 = (Button) this.progressDialog.findViewById(R.id.mp4);
        final Button mkv = (Button) this.progressDialog.findViewById(R.id.mkv);
        final Button gif = (Button) this.progressDialog.findViewById(R.id.gif);
        final Button mov = (Button) this.progressDialog.findViewById(R.id.mov);
        final Button wmv = (Button) this.progressDialog.findViewById(R.id.wmv);
        final Button gp3 = (Button) this.progressDialog.findViewById(R.id.gp3);
        // Every button is reset to the light background first, so at most one stays highlighted.
        avi.setBackground(getResources().getDrawable(R.drawable.bg_light));
        flv.setBackground(getResources().getDrawable(R.drawable.bg_light));
        mp4.setBackground(getResources().getDrawable(R.drawable.bg_light));
        mkv.setBackground(getResources().getDrawable(R.drawable.bg_light));
        gif.setBackground(getResources().getDrawable(R.drawable.bg_light));
        mov.setBackground(getResources().getDrawable(R.drawable.bg_light));
        wmv.setBackground(getResources().getDrawable(R.drawable.bg_light));
        gp3.setBackground(getResources().getDrawable(R.drawable.bg_light));
        // The current label is compared with each button's text, and only the first match gets its
        // colour. If no label matches, every button stays light.
        if (avi.getText().equals(cFormat)) {
            avi.setBackground(getResources().getDrawable(R.drawable.bg_sea));
        } else if (flv.getText().equals(cFormat)) {
            flv.setBackground(getResources().getDrawable(R.drawable.bg_org));
        } else if (mp4.getText().equals(cFormat)) {
            mp4.setBackground(getResources().getDrawable(R.drawable.bg_blue));
        } else if (mkv.getText().equals(cFormat)) {
            mkv.setBackground(getResources().getDrawable(R.drawable.bg_purple));
        } else if (gif.getText().equals(cFormat)) {
            gif.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
        } else if (mov.getText().equals(cFormat)) {
            mov.setBackground(getResources().getDrawable(R.drawable.bg_sea));
        } else if (wmv.getText().equals(cFormat)) {
            wmv.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
        } else if (gp3.getText().equals(cFormat)) {
            gp3.setBackground(getResources().getDrawable(R.drawable.bg_pink));
        }
        avi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These codes must match the branches in ConvertTask.doInBackground. For example,
                // code 5 produces a .gif file at 320x240 and 10 frames per second.
                VideoConverteractivity.this.selectedFormat = 1;
                VideoConverteractivity.this.formatButton.setText(avi.getText().toString());
                VideoConverteractivity.this.progressDialog.dismiss();
            }
        });
        flv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoConverteractivity.this.selectedFormat = 2;
                VideoConverteractivity.this.formatButton.setText(flv.getText().toString());
                VideoConverteractivity.this.progressDialog.dismiss();
            }
        });
        mp4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoConverteractivity.this.selectedFormat = 3;
                VideoConverteractivity.this.formatButton.setText(mp4.getText().toString());
                VideoConverteractivity.this.progressDialog.dismiss();
            }
        });
        mkv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoConverteractivity.this.selectedFormat = 4;
                VideoConverteractivity.this.formatButton.setText(mkv.getText().toString());
                VideoConverteractivity.this.progressDialog.dismiss();
            }
        });
        gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoConverteractivity.this.selectedFormat = 5;
                VideoConverteractivity.this.formatButton.setText(gif.getText().toString());
                VideoConverteractivity.this.progressDialog.dismiss();
            }
        });
        mov.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoConverteractivity.this.selectedFormat = 6;
                VideoConverteractivity.this.formatButton.setText(mov.getText().toString());
                VideoConverteractivity.this.progressDialog.dismiss();
            }
        });
        wmv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoConverteractivity.this.selectedFormat = 7;
                VideoConverteractivity.this.formatButton.setText(wmv.getText().toString());
                VideoConverteractivity.this.progressDialog.dismiss();
            }
        });
        gp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoConverteractivity.this.selectedFormat = 8;
                VideoConverteractivity.this.formatButton.setText(gp3.getText().toString());
                VideoConverteractivity.this.progressDialog.dismiss();
            }
        });
        this.progressDialog.show();
        // Overrides the earlier setLayout(MATCH_PARENT, MATCH_PARENT) to full width and
        // wrap-content height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = this.progressDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // In this file only saveButton registers the activity as its click listener. The back
        // layout has its own listener set in onCreate.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                return;
            case R.id.save_con:
                if (videoPath != null) {
                    // The range is read from the trimmer at click time and stored in fields, which
                    // ConvertTask reads when it builds the command.
                    this.startPos = this.trimmer.getLeftPos();
                    this.endPos = this.trimmer.getRightPos();
                    this.selectedDuration = this.endPos - this.startPos;
                    if (this.trimmer.getDiffrence() == 0) {
                        Toast.makeText(this, "Select Video..", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The save path always keeps the logo. Only the rewarded paths clear
                        // withWatermark.
                        this.withWatermark = true;
                        new ConvertTask().execute(new Void[0]);
                        return;
                    }
                }
                Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }

    // Runs ffmpeg and logs its stderr output, mapping progress into the 25-100 range.
    private void runFfmpeg() {
        // Reset first, so a success from an earlier run cannot carry over if exec throws.
        this.convertSucceeded = false;
        try {
            for (String str : this.ffmpegCommand) {
                Log.e("print", "showProgress: " + str);
            }
            this.ffmpegProcess = null;
            // Runtime.exec with a String array starts the program without a shell, so each element
            // reaches ffmpeg as one argument, including filter strings that contain spaces and
            // semicolons.
            this.ffmpegProcess = Runtime.getRuntime().exec(this.ffmpegCommand);
            // The outer loop repeats until ProcessUtils reports that the process has finished. The
            // inner loop drains stderr line by line, because ffmpeg writes its progress there.
            while (!ProcessUtils.isProcessDone(this.ffmpegProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(this.ffmpegProcess.getErrorStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    Log.e("process", line);
                    // Worked example: a parsed 50 percent is logged as 50*75/100+25 = 62.5, which
                    // is truncated to 62.
                    Log.e("per", "" + (int) (parseProgress(line) * 75.0f / 100.0f + 25.0f));
                }
            }
            // Success means exit code 0. An IOException skips this line and leaves
            // convertSucceeded false.
            this.convertSucceeded = this.ffmpegProcess.exitValue() == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The process is passed to ProcessUtils for closing even when exec threw, in which
            // case ffmpegProcess is still the null assigned above.
            ProcessUtils.closeProcess(this.ffmpegProcess);
        }
    }

    // Reads the "time=hh:mm:ss.xx" values ffmpeg reports and turns them into a percentage.
    private int parseProgress(String line) {
        Matcher match = Pattern.compile(this.timePattern).matcher(line);
        // Lines without "time=" return the previous percentage unchanged.
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            Log.e("time", "not contain time " + line);
            return this.lastProgress;
        }
        int progress = 0;
        // If one line holds several matches, each match updates the UI and the last one sets the
        // return value.
        while (match.find()) {
            String value = match.group();
            // timestamp is the hh:mm:ss.xx part after "time=".
            String timestamp = value.substring(value.lastIndexOf('=') + 1);
            String[] atoms = timestamp.split(":");
            // Example: "time=00:01:30.50" splits into 00, 01 and 30.50, giving 0*3600 + 1*60 +
            // 30.5 = 90.5 seconds. With selectedDuration 181, progress is (int)(9050/181) = 50.
            float totalSecond = Float.valueOf(atoms[0]).floatValue() * 3600 + Float.valueOf(atoms[1]).floatValue() * 60 + Float.valueOf(atoms[2]).floatValue();
            Log.e("time", "totalSecond:" + totalSecond);
            progress = (int) ((100.0f * totalSecond) / selectedDuration);
            Log.e("time", "endPos:" + selectedDuration);
            // The UI is driven with the raw seconds, and updateProgress repeats the percentage
            // calculation on its own.
            updateProgress(totalSecond);
        }
        this.lastProgress = progress;
        return progress;
    }

    private void updateProgress(final float progress) {
        // Example: 90.5 seconds with selectedDuration 181 gives 50.0, displayed as "50".
        final double per = (((double) progress) * 100.0d) / ((double) selectedDuration);
        // parseProgress runs on the AsyncTask worker thread, so the view update is posted to the
        // main looper. The nested runOnUiThread then runs at once, because it is already on the UI
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.e("timeToatal", "progress __" + per);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // progressText and progressBar are the views found in
                        // ConvertTask.onPreExecute, so updates depend on that dialog having been
                        // built first.
                        progressText.setText("" + ((int) per));
                        progressBar.animateProgress((int) progress, 0, (int) per);
                    }
                });
            }
        });
    }

    /**
     * Passed to trimmer.setOnProgressCallback. ProgressCallback declares no methods, so this
     * object adds no behaviour.
     */
    public class ProgressListener implements ProgressCallback {
        public ProgressListener() {
        }
    }

    /**
     * Passed to trimmer.setOnCompleteCallback. CompleteCallback declares no methods, so this
     * object adds no behaviour.
     */
    public class CompleteListener implements CompleteCallback {
        public CompleteListener() {
        }
    }

    /**
     * Handles one conversion per execute. onPreExecute shows the progress dialog on the UI thread,
     * doInBackground builds the command and blocks in runFfmpeg, and onPostExecute opens the
     * result or reports the failure.
     */
    class ConvertTask extends AsyncTask<Void, Void, Void> {
        private ConvertTask() {
        }

        @Override
        protected void onPreExecute() {
            // The full-screen translucent theme and setCancelable(false) stop the user from
            // dismissing the dialog with back while ffmpeg runs.
            VideoConverteractivity.this.progressDialog = new Dialog(VideoConverteractivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            VideoConverteractivity.this.progressDialog.setContentView(R.layout.dialog_process);
            VideoConverteractivity.this.progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            VideoConverteractivity.this.progressDialog.setCancelable(false);
            FrameLayout nativeAd = (FrameLayout) VideoConverteractivity.this.progressDialog.findViewById(R.id.native_ad);
            // The progress views are looked up here and stored in fields for updateProgress to use
            // from the worker's posts.
            VideoConverteractivity.this.progressText = (TextView) VideoConverteractivity.this.progressDialog.findViewById(R.id.txtper);
            VideoConverteractivity.this.progressBar = (RoundedHorizontalProgressBar) VideoConverteractivity.this.progressDialog.findViewById(R.id.progress_bar);
            VideoConverteractivity.this.progressDialog.show();
            AdBannerLoader.loadLargeBannerAd(VideoConverteractivity.this, nativeAd);
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // This first holds only the output folder path. The branches below overwrite it with a
            // timestamped file name inside that folder.
            VideoConverteractivity.this.pendingOutputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + VideoConverteractivity.this.getResources().getString(R.string.folder_name);
            File folder = new File(VideoConverteractivity.this.pendingOutputPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // Each format has two variants. With the logo, the movie filter loads watermarkPath
            // and overlays it at (videoWidth - logoWidth, videoHeight - logoHeight), the
            // bottom-right corner. For example, a 1920x1080 video and a 200x100 logo give
            // overlay=1720:980.
            if (VideoConverteractivity.this.withWatermark) {
                if (VideoConverteractivity.this.selectedFormat == 1) {
                    VideoConverteractivity.this.pendingOutputPath = folder.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".avi";
                    // In this avi variant, -ss and -t follow -i, so ffmpeg treats them as output
                    // options: it decodes from the start and discards frames before startPos.
                    // Every other branch places them before -i as input options.
                    VideoConverteractivity.this.ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", VideoConverteractivity.videoPath, "-acodec", "copy", "-vf", "movie=" + VideoConverteractivity.this.watermarkPath + " [watermark]; [in][watermark] overlay=" + (VideoConverteractivity.this.videoWidth - VideoConverteractivity.this.logoWidth) + ":" + (VideoConverteractivity.this.videoHeight - VideoConverteractivity.this.logoHeight) + " [out]", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.selectedDuration, VideoConverteractivity.this.pendingOutputPath};
                } else if (VideoConverteractivity.this.selectedFormat == 2) {
                    VideoConverteractivity.this.pendingOutputPath = folder.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".flv";
                    VideoConverteractivity.this.ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.selectedDuration, "-i", VideoConverteractivity.videoPath, "-acodec", "copy", "-vf", "movie=" + VideoConverteractivity.this.watermarkPath + " [watermark]; [in][watermark] overlay=" + (VideoConverteractivity.this.videoWidth - VideoConverteractivity.this.logoWidth) + ":" + (VideoConverteractivity.this.videoHeight - VideoConverteractivity.this.logoHeight) + " [out]", VideoConverteractivity.this.pendingOutputPath};
                } else if (VideoConverteractivity.this.selectedFormat == 3) {
                    VideoConverteractivity.this.pendingOutputPath = folder.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".mp4";
                    VideoConverteractivity.this.ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.selectedDuration, "-i", VideoConverteractivity.videoPath, "-acodec", "copy", "-vf", "movie=" + VideoConverteractivity.this.watermarkPath + " [watermark]; [in][watermark] overlay=" + (VideoConverteractivity.this.videoWidth - VideoConverteractivity.this.logoWidth) + ":" + (VideoConverteractivity.this.videoHeight - VideoConverteractivity.this.logoHeight) + " [out]", VideoConverteractivity.this.pendingOutputPath};
                } else if (VideoConverteractivity.this.selectedFormat == 4) {
                    VideoConverteractivity.this.pendingOutputPath = folder.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".mkv";
                    VideoConverteractivity.this.ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.selectedDuration, "-i", VideoConverteractivity.videoPath, "-acodec", "copy", "-vf", "movie=" + VideoConverteractivity.this.watermarkPath + " [watermark]; [in][watermark] overlay=" + (VideoConverteractivity.this.videoWidth - VideoConverteractivity.this.logoWidth) + ":" + (VideoConverteractivity.this.videoHeight - VideoConverteractivity.this.logoHeight) + " [out]", VideoConverteractivity.this.pendingOutputPath};
                } else if (VideoConverteractivity.this.selectedFormat == 5) {
                    VideoConverteractivity.this.pendingOutputPath = folder.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".gif";
                    // The gif variant sets no audio options and outputs rgb24 pixels at 320x240
                    // and 10 frames per second.
                    VideoConverteractivity.this.ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.selectedDuration, "-i", VideoConverteractivity.videoPath, "-vf", "movie=" + VideoConverteractivity.this.watermarkPath + " [watermark]; [in][watermark] overlay=" + (VideoConverteractivity.this.videoWidth - VideoConverteractivity.this.logoWidth) + ":" + (VideoConverteractivity.this.videoHeight - VideoConverteractivity.this.logoHeight) + " [out]", "-pix_fmt", "rgb24", "-r", "10", "-s", "320x240", VideoConverteractivity.this.pendingOutputPath};
                } else if (VideoConverteractivity.this.selectedFormat == 6) {
                    VideoConverteractivity.this.pendingOutputPath = folder.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".mov";
                    VideoConverteractivity.this.ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.selectedDuration, "-i", VideoConverteractivity.videoPath, "-acodec", "copy", "-vf", "movie=" + VideoConverteractivity.this.watermarkPath + " [watermark]; [in][watermark] overlay=" + (VideoConverteractivity.this.videoWidth - VideoConverteractivity.this.logoWidth) + ":" + (VideoConverteractivity.this.videoHeight - VideoConverteractivity.this.logoHeight) + " [out]", VideoConverteractivity.this.pendingOutputPath};
                } else if (VideoConverteractivity.this.selectedFormat == 7) {
                    VideoConverteractivity.this.pendingOutputPath = folder.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".wmv";
                    VideoConverteractivity.this.ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.selectedDuration, "-i", VideoConverteractivity.videoPath, "-vf", "movie=" + VideoConverteractivity.this.watermarkPath + " [watermark]; [in][watermark] overlay=" + (VideoConverteractivity.this.videoWidth - VideoConverteractivity.this.logoWidth) + ":" + (VideoConverteractivity.this.videoHeight - VideoConverteractivity.this.logoHeight) + " [out]", VideoConverteractivity.this.pendingOutputPath};
                } else if (VideoConverteractivity.this.selectedFormat == 8) {
                    VideoConverteractivity.this.pendingOutputPath = folder.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".3gp";
                    // 3gp output is 352x288 at 20 frames per second with a 400k video bitrate, and
                    // mono AAC audio at 8000 Hz and 24k. "-strict experimental" is passed along
                    // with the aac encoder.
                    VideoConverteractivity.this.ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.selectedDuration, "-i", VideoConverteractivity.videoPath, "-vf", "movie=" + VideoConverteractivity.this.watermarkPath + " [watermark]; [in][watermark] overlay=" + (VideoConverteractivity.this.videoWidth - VideoConverteractivity.this.logoWidth) + ":" + (VideoConverteractivity.this.videoHeight - VideoConverteractivity.this.logoHeight) + " [out]", "-r", "20", "-s", "352x288", "-b", "400k", "-acodec", "aac", "-strict", "experimental", "-ac", "1", "-ar", "8000", "-ab", "24k", VideoConverteractivity.this.pendingOutputPath};
                }
            } else if (VideoConverteractivity.this.selectedFormat == 1) {
                VideoConverteractivity.this.pendingOutputPath = folder.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".avi";
                VideoConverteractivity.this.ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.selectedDuration, "-i", VideoConverteractivity.videoPath, "-acodec", "copy", VideoConverteractivity.this.pendingOutputPath};
            } else if (VideoConverteractivity.this.selectedFormat == 2) {
                VideoConverteractivity.this.pendingOutputPath = folder.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".flv";
                VideoConverteractivity.this.ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.selectedDuration, "-i", VideoConverteractivity.videoPath, "-acodec", "copy", "-vcodec", "copy", "-f", "flv", VideoConverteractivity.this.pendingOutputPath};
            } else if (VideoConverteractivity.this.selectedFormat == 3) {
                VideoConverteractivity.this.pendingOutputPath = folder.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".mp4";
                VideoConverteractivity.this.ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.selectedDuration, "-i", VideoConverteractivity.videoPath, "-acodec", "copy", "-vcodec", "copy", VideoConverteractivity.this.pendingOutputPath};
            } else if (VideoConverteractivity.this.selectedFormat == 4) {
                VideoConverteractivity.this.pendingOutputPath = folder.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".mkv";
                VideoConverteractivity.this.ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.selectedDuration, "-i", VideoConverteractivity.videoPath, "-vcodec", "ffv1", "-acodec", "pcm_s16le", VideoConverteractivity.this.pendingOutputPath};
            } else if (VideoConverteractivity.this.selectedFormat == 5) {
                VideoConverteractivity.this.pendingOutputPath = folder.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".gif";
                VideoConverteractivity.this.ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.selectedDuration, "-i", VideoConverteractivity.videoPath, "-pix_fmt", "rgb24", "-r", "10", "-s", "320x240", VideoConverteractivity.this.pendingOutputPath};
            } else if (VideoConverteractivity.this.selectedFormat == 6) {
                VideoConverteractivity.this.pendingOutputPath = folder.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".mov";
                VideoConverteractivity.this.ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.selectedDuration, "-i", VideoConverteractivity.videoPath, "-acodec", "copy", "-vcodec", "copy", "-f", "mov", VideoConverteractivity.this.pendingOutputPath};
            } else if (VideoConverteractivity.this.selectedFormat == 7) {
                VideoConverteractivity.this.pendingOutputPath = folder.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".wmv";
                // scale=-1:360 sets the height to 360 and lets ffmpeg derive the width from the
                // aspect ratio.
                VideoConverteractivity.this.ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.selectedDuration, "-sameq", "-i", VideoConverteractivity.videoPath, "-vf", "scale=-1:360", VideoConverteractivity.this.pendingOutputPath};
            } else if (VideoConverteractivity.this.selectedFormat == 8) {
                VideoConverteractivity.this.pendingOutputPath = folder.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".3gp";
                VideoConverteractivity.this.ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.selectedDuration, "-i", VideoConverteractivity.videoPath, "-r", "20", "-s", "352x288", "-b", "400k", "-acodec", "aac", "-strict", "experimental", "-ac", "1", "-ar", "8000", "-ab", "24k", VideoConverteractivity.this.pendingOutputPath};
            }
            // Blocks this worker thread until ffmpeg exits.
            VideoConverteractivity.this.runFfmpeg();
            System.out.println("input = " + TextUtils.join(" ", VideoConverteractivity.this.ffmpegCommand));
            System.out.println("output = " + VideoConverteractivity.this.outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // The progress dialog is closed before either outcome is reported.
            boolean hasProgressDialog = VideoConverteractivity.this.progressDialog != null;
            if (VideoConverteractivity.this.progressDialog.isShowing() & hasProgressDialog) {
                VideoConverteractivity.this.progressDialog.dismiss();
            }
            // On failure, outputPath is not updated, the new file is not scanned and no screen is
            // opened.
            if (!VideoConverteractivity.this.convertSucceeded) {
                Toast.makeText(VideoConverteractivity.this, "Conversion failed", Toast.LENGTH_SHORT).show();
                return;
            }
            VideoConverteractivity.this.outputPath = VideoConverteractivity.this.pendingOutputPath;
            // The new file is registered with the media scanner.
            MediaScannerConnection.scanFile(VideoConverteractivity.this.getApplicationContext(), new String[]{VideoConverteractivity.this.outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            // A gif result goes to GIFPreview1Activity under the "videourl" extra. Any other
            // result goes to VideoPlayer under "song".
            if (VideoConverteractivity.this.outputPath.endsWith(".gif")) {
                Intent intent = new Intent(VideoConverteractivity.this.getApplicationContext(), GIFPreview1Activity.class);
                // Request code 99 is the one checked in onActivityResult.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("videourl", VideoConverteractivity.this.outputPath);
                VideoConverteractivity.this.startActivityForResult(intent, 99);
                // The interstitial appears right after the preview starts, and only if it has
                // already loaded.
                VideoConverteractivity.this.showInterstitialAd();
                return;
            }
            Intent intent = new Intent(VideoConverteractivity.this.getApplicationContext(), VideoPlayer.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("song", VideoConverteractivity.this.outputPath);
            VideoConverteractivity.this.startActivityForResult(intent, 99);
            VideoConverteractivity.this.showInterstitialAd();
        }
    }

    /**
     * Empty callback: nothing happens here when it fires.
     */
    @Override
    public void onComplete() {
    }

    @Override
    public void onPause() {
        // pausedByActivity records that this activity stopped playback, so onResume restarts only
        // video it paused itself.
        super.onPause();
        this.trimmer.pauseVideo();
        this.trimmer.pausedByActivity = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after the check in either case.
        if (this.trimmer.pausedByActivity) {
            this.trimmer.resumeVideo(true);
        }
        this.trimmer.pausedByActivity = false;
    }

    /**
     * Builds the dialog opened from the watermark control. Its save_ad button calls
     * showRewardedAd, which does nothing when no ad is loaded and no load has failed.
     */
    private void setupCreateDialog() {
        this.createDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.createDialog.setContentView(R.layout.dailog_create);
        this.createDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Swallows every key event except the release of the back key.
        this.createDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false for the back key's release lets the dialog handle back and close.
                return keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP;
            }
        });
        ((ImageView) this.createDialog.findViewById(R.id.closedialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog.dismiss();
            }
        });
        ((LinearLayout) this.createDialog.findViewById(R.id.save_ad)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardedAd();
            }
        });
    }

    public void initRewardedAd(Context context) {
        // The listener below drives the no-logo path: a reward sets rewardEarned, and closing the
        // ad turns that flag into a conversion.
        this.rewardedAd = RewardedVideoAdFactory.getInstance(context);
        this.rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Bundle bundle = new Bundle();
                bundle.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
                analytics.logEvent("AdMobVideoLoaded", bundle);
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            // Closing after an earned reward starts one conversion without the logo and resets the
            // flag, so the next close needs a new reward. Otherwise the user is warned and
            // loadRewardedAd requests another ad.
            @Override
            public void onRewardedVideoAdClosed() {
                if (rewardEarned) {
                    rewardEarned = false;
                    withWatermark = false;
                    new ConvertTask().execute(new Void[0]);
                    return;
                }
                Toast.makeText(VideoConverteractivity.this,
                        "Make sure you watch full video or try again.", Toast.LENGTH_SHORT).show();
                loadRewardedAd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // A null item or a non-positive amount leaves rewardEarned unchanged.
                if (rewardItem != null && rewardItem.getAmount() > 0) {
                    rewardEarned = true;
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Toast.makeText(VideoConverteractivity.this, "failed", Toast.LENGTH_SHORT).show();
                // rewardFailed is only ever set to true in this file. From then on, a tap while no
                // ad is loaded converts without the logo.
                rewardFailed = true;
                Log.e("print", "onRewardedVideoAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onRewardedVideoAdCompleted() {
                // Only the dialog is closed when the video completes. The conversion waits for
                // onRewardedVideoAdClosed.
                createDialog.dismiss();
            }
        });
        loadRewardedAd();
    }

    /**
     * Skips the request when an ad is already loaded. Each load attempt logs an analytics event
     * carrying the configured ad unit id.
     */
    public void loadRewardedAd() {
        if (this.rewardedAd != null && !this.rewardedAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
            analytics.logEvent("AdMobVideoLoading", bundle);
            this.rewardedAd.loadAd(Splash_Activity.config.getAdmobVideo(),
                    new AdRequest.Builder().build());
        }
    }

    /**
     * Returns true when an ad is shown or the fallback conversion starts, and false when nothing
     * happened. The caller in setupCreateDialog ignores the result.
     */
    public boolean showRewardedAd() {
        if (this.rewardedAd != null && this.rewardedAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
            analytics.logEvent("AdMobVideoShow", bundle);
            this.rewardedAd.show();
            return true;
        } else if (this.rewardFailed) {
            this.withWatermark = false;
            new ConvertTask().execute(new Void[0]);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the interstitial unit id from Splash_Activity.config. onAdClosed requests the next ad,
     * so a later showInterstitialAd can find one loaded.
     */
    private void initInterstitialAd(Context context) {
        this.interstitialAd = new InterstitialAd(context);
        this.interstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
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
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Uses the same guard as loadRewardedAd: no new request while an ad is loaded. Each request is
     * logged to analytics.
     */
    private void loadInterstitialAd() {
        if (this.interstitialAd != null && !this.interstitialAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterLoading", bundle);
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * When no ad is loaded, nothing is shown and nothing is queued for later.
     */
    private void showInterstitialAd() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterShow", bundle);
            this.interstitialAd.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A preview that returns OK finishes this screen and passes OK on to its caller.
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Empty interfaces whose only use in this file is as the types of ProgressListener and
     * CompleteListener.
     */
    public interface CompleteCallback {
    }

    public interface ProgressCallback {
    }
}
