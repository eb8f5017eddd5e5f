/*
 * Lets the user mark a range on a video timeline and cuts that range into equal-length pieces by
 * running an ffmpeg process, then media-scans the pieces and finishes. onCreate reads the video
 * path from the "song" intent extra, sets up the trimmer view, reads the video and logo sizes, and
 * writes the logo to a temporary PNG. The done button starts SplitWatermarkTask, which burns that
 * PNG into the bottom-right corner of the video. The create dialog's rewarded-ad path starts
 * SplitVideoTask, which copies the streams without an overlay. Both tasks build ffmpegCommand from
 * the shared startSec, durationSec, formatChoice and outputPath fields, read ffmpeg's stderr to
 * drive the progress dialog, and set RESULT_OK unless splitFailed was raised.
 */
package com.dorlavia.moviemaker.videoeditor.activity;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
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
import com.dorlavia.moviemaker.videoeditor.vidtrim.K4LVideoTrimmer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.RewardItem;
import unnamed.RewardedVideoAd;
import unnamed.RewardedVideoAdListener;
import unnamed.ProcessUtils;
import unnamed.AdBannerLoader;
import unnamed.CompletionListener;
import unnamed.TrimVideoListener;
import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;
import unnamed.RewardedVideoAdFactory;

/**
 * setupTrimmer registers the activity with the trimmer as both its trim listener and its video
 * listener, and onClick handles the back and done buttons.
 */
@SuppressLint({"WrongConstant", "ResourceType"})
public class VideoSplitterActivity extends AppCompatActivity implements View.OnClickListener, CompletionListener, TrimVideoListener {

    // Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
    // older instance being destroyed cannot clear a newer one. onClick uses it as the Toast
    // context.
    public static VideoSplitterActivity instance = null;
    // Becomes true after the logo PNG has been written, and nothing in this class resets it.
    public static Boolean imageSaved = false;

    private LinearLayout doneButton;
    private LinearLayout backButton;
    private Dialog formatDialog;
    private Dialog createDialog;
    private TextView progressText;
    // Filled by readFrameSize from a decoded frame; both stay 0 if that read fails.
    private int frameWidth;
    private int frameHeight;
    public int activeSplitCount = 0;
    public int pendingIndex = 0;
    public int startOffset;
    // The trimmer's left and right positions, read at click time. The code treats them as seconds:
    // it compares their difference with segmentSeconds and passes the values to ffmpeg's -ss and
    // -t.
    private long startSec;
    private long endSec;
    // Doubles as the divisor for progress percentages in parseProgress and updateProgress.
    private long durationSec;
    // Holds the ffmpeg output pattern containing "%2d". It is built by whichever split task runs,
    // read by segmentPaths, then replaced with defaultOutputPath once the scan list has been
    // taken.
    private String outputPath;
    private String defaultOutputPath;
    private Button formatButton;
    private RoundedHorizontalProgressBar progressBar;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedAd;
    private K4LVideoTrimmer trimmer;
    private FirebaseAnalytics analytics;
    // Built by a split task's background step and run by runFfmpeg. ffmpegProcess is destroyed in
    // runFfmpeg's finally block.
    private String[] ffmpegCommand;
    private Process ffmpegProcess;
    private String videoPath;
    private Bitmap logoBitmap;
    // The video size and the logo size together give the overlay position. For example, a 1280x720
    // video with a 192x192 logo gives overlay=1088:528.
    private int videoWidth;
    private int videoHeight;
    private int logoWidth;
    private int logoHeight;
    boolean adsEnabled = true;
    // Set by the rewarded-ad listener. rewardEarned makes closing the ad start SplitVideoTask, and
    // rewardFailed makes the save button start it without showing an ad.
    private boolean rewardEarned;
    private boolean rewardFailed;
    boolean isRunning = false;
    // Raised on an IOException from ffmpeg or when there is no overlay file. It stops finishSplit
    // from setting RESULT_OK.
    private boolean splitFailed = false;
    // Matches "time=" followed by two-digit hours, minutes and seconds plus two more characters,
    // which is how ffmpeg prints elapsed time on its progress lines.
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    String overlayPath = null;
    // parseProgress returns this for stderr lines that carry no time, so the percentage does not
    // fall back to 0 between progress lines.
    private int lastProgress = 0;
    private Bitmap snapshotBitmap = null;
    // These two change together: choice n sets segmentSeconds to n * 10. For example, the mkv
    // button gives choice 4 and 40 seconds, and choice 4 selects "-segment_time 40". The defaults,
    // 1 and 10, match the avi button.
    private int formatChoice = 1;
    private int segmentSeconds = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.videosplitteractivity);
            VideoSplitterActivity.instance = this;
            analytics = FirebaseAnalytics.getInstance(this);
            initAds();
            initViews();
            readVideoPath();
            setupTrimmer();
            readFrameSize();

            // If the width or height metadata is missing, Integer.valueOf throws a
            // NumberFormatException, and the IOException catch below does not handle it.
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            r.setDataSource(videoPath);
            videoWidth = Integer.valueOf(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.valueOf(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            r.release();

            // The logo is decoded again after initViews did so. saveLogoToFile deletes and
            // rewrites tmp.png, so overlayPath points at the file written from this decode.
            logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
            logoWidth = logoBitmap.getWidth();
            logoHeight = logoBitmap.getHeight();
            snapshotBitmap = logoBitmap;
            saveLogoToFile();
            setupCreateDialog();
            // The button's current label is passed to the dialog so it can highlight the matching
            // choice. Each choice in the dialog writes its own label back onto this button.
            formatButton = findViewById(R.id.dialogitem);
            formatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFormatDialog(formatButton.getText().toString());
                }
            });
        } catch (IOException e) {
            // IOException can come from setupTrimmer. The throw keyword only satisfies the
            // compiler, because sneakyThrow never returns.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure removes the cast to T at run time, so the original checked exception
        // propagates as it is. The RuntimeException return type lets callers write "throw
        // sneakyThrow(e)" so the compiler sees that the path ends.
        throw (T) thrown;
    }

    // Lists the files the segment muxer wrote for a "%2d" output pattern.
    private static String[] segmentPaths(String pattern) {
        // If the pattern has no "%2d", at is -1, the loop never runs and the result is an empty
        // array.
        int at = pattern.lastIndexOf("%2d");
        List<String> paths = new ArrayList<>();
        for (int n = 0; at >= 0; n++) {
            // Pads the index to two digits. For "/x/SplitterVid_clippart%2d.mp4", n = 0 gives
            // "/x/SplitterVid_clippart00.mp4", n = 7 gives "...07.mp4" and n = 12 gives
            // "...12.mp4".
            File seg = new File(pattern.substring(0, at) + (n < 10 ? "0" : "") + n + pattern.substring(at + 3));
            // The list stops at the first index with no file, so a gap hides any later pieces.
            if (!seg.exists()) break;
            paths.add(seg.getAbsolutePath());
        }
        return paths.toArray(new String[0]);
    }

    // ── Init helpers ───────────────────────────────────────────────────────

    private void initAds() {
        // initRewardedAd loads its ad itself at its end, while the interstitial ad is created
        // first and loaded in a separate step.
        initRewardedAd(this);
        initInterstitialAd(this);
        loadInterstitialAd();
    }

    // Any failure, such as a null videoPath or getFrameAtTime returning null, is swallowed, and
    // frameWidth and frameHeight keep their previous values. release has its own catch, so a
    // failure there does not escape either.
    private void readFrameSize() {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(videoPath);
            Bitmap b = r.getFrameAtTime();
            frameHeight = b.getHeight();
            frameWidth = b.getWidth();
        } catch (Exception e) {
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    // The watermark listener uses createDialog, which onCreate builds only later in
    // setupCreateDialog. It is safe because the listener runs on a tap after onCreate has
    // finished.
    public void initViews() {
        backButton = findViewById(R.id.btn_back);
        doneButton = findViewById(R.id.donesplit);
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        trimmer = findViewById(R.id.timeLine);
        trimmer.setClickWatermarkListener(new K4LVideoTrimmer.WatermarkClickListener() {
            @Override
            public void onWatermarkClick() {
                // Stores the same range fields that the done button stores. SplitVideoTask,
                // started later through the ad path, depends on these values having been set here.
                if (videoPath != null) {
                    startSec = trimmer.getLeftPos();
                    endSec = trimmer.getRightPos();
                    durationSec = endSec - startSec;
                    // A zero difference between the handles means no range is selected, so the
                    // create dialog is not offered.
                    if (trimmer.getDiffrence() == 0) {
                        Toast.makeText(VideoSplitterActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                    } else {
                        createDialog.show();
                    }
                } else {
                    Toast.makeText(VideoSplitterActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        logoWidth = logoBitmap.getWidth();
        logoHeight = logoBitmap.getHeight();
        snapshotBitmap = logoBitmap;
        saveLogoToFile();
    }

    // ── Video trimmer ──────────────────────────────────────────────────────

    private void setupTrimmer() throws IOException {
        // Nothing is set up when the trimmer view is missing. The duration limits are passed
        // exactly as written: 3600 for the maximum and 1 * 1000 for the minimum.
        if (trimmer != null) {
            trimmer.setMaxDuration(3600);
            trimmer.setMinDuration(1 * 1000);
            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnK4LVideoListener(this);
            // videoPath is null here when the intent had no "song" extra.
            trimmer.setVideoPath(videoPath);
            trimmer.setOnProgressCallback(new EmptyProgressCallback());
            trimmer.setOnCompleteCallback(new EmptyCompleteCallback());

            // Reads the same width and height that onCreate reads again afterwards. setupTrimmer
            // declares IOException, and onCreate rethrows it through sneakyThrow.
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            r.setDataSource(videoPath);
            videoWidth = Integer.valueOf(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.valueOf(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            r.release();
        }
    }

    // videoPath is assigned only when the extra is present. Otherwise it stays null, and both the
    // done button and the watermark listener refuse to start a split.
    public void readVideoPath() {
        if (getIntent().getStringExtra("song") != null) {
            videoPath = getIntent().getStringExtra("song");
        }
    }

    // ── Helper: save logo bitmap to temp file ──────────────────────────────

    private void saveLogoToFile() {
        // Writes under external storage in "VideoEditor/TMPIMG/". The old tmp.png is deleted
        // first, so if the write fails or snapshotBitmap is null, overlayPath keeps its previous
        // value, which is null on the first call. SplitWatermarkTask treats a null overlayPath as
        // a failure.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/";
        File f = new File(dir);
        if (!f.exists()) f.mkdirs();
        File img = new File(f, "tmp.png");
        if (img.exists()) img.delete();
        try {
            if (snapshotBitmap != null) {
                Log.e("print", "store: " + snapshotBitmap);
                FileOutputStream fOut = new FileOutputStream(img);
                snapshotBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                fOut.flush();
                fOut.close();
                imageSaved = true;
                overlayPath = img.getAbsolutePath();
                Log.e("print", "store: " + overlayPath);
            }
        } catch (Exception e) {
        }
    }

    // ── Format dialog ──────────────────────────────────────────────────────

    private void showFormatDialog(String selected) {
        formatDialog = new Dialog(this);
        formatDialog.setContentView(R.layout.radiobutton_split);
        // MATCH_PARENT for both dimensions. The block after show() then narrows the height
        // to WRAP_CONTENT.
        formatDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Button avi = formatDialog.findViewById(R.id.avi);
        Button flv = formatDialog.findViewById(R.id.flv);
        Button mp4 = formatDialog.findViewById(R.id.mp4);
        Button mkv = formatDialog.findViewById(R.id.mkv);
        Button gif = formatDialog.findViewById(R.id.gif);
        Button mov = formatDialog.findViewById(R.id.mov);

        avi.setBackground(getResources().getDrawable(R.drawable.bg_light));
        flv.setBackground(getResources().getDrawable(R.drawable.bg_light));
        mp4.setBackground(getResources().getDrawable(R.drawable.bg_light));
        mkv.setBackground(getResources().getDrawable(R.drawable.bg_light));
        gif.setBackground(getResources().getDrawable(R.drawable.bg_light));
        mov.setBackground(getResources().getDrawable(R.drawable.bg_light));

        if (avi.getText().equals(selected)) {
            avi.setBackground(getResources().getDrawable(R.drawable.bg_sea));
        } else if (flv.getText().equals(selected)) {
            flv.setBackground(getResources().getDrawable(R.drawable.bg_org));
        } else if (mp4.getText().equals(selected)) {
            mp4.setBackground(getResources().getDrawable(R.drawable.bg_blue));
        } else if (mkv.getText().equals(selected)) {
            mkv.setBackground(getResources().getDrawable(R.drawable.bg_pink));
        } else if (gif.getText().equals(selected)) {
            gif.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
        } else if (mov.getText().equals(selected)) {
            mov.setBackground(getResources().getDrawable(R.drawable.bg_purple));
        }

        // formatChoice only chooses the -segment_time value in the split tasks; each output piece
        // still takes its extension from the input file.
        avi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatChoice = 1;
                segmentSeconds = 1 * 10;
                formatButton.setText(avi.getText().toString());
                formatDialog.dismiss();
            }
        });
        flv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatChoice = 2;
                segmentSeconds = 2 * 10;
                formatButton.setText(flv.getText().toString());
                formatDialog.dismiss();
            }
        });
        mp4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatChoice = 3;
                segmentSeconds = 3 * 10;
                formatButton.setText(mp4.getText().toString());
                formatDialog.dismiss();
            }
        });
        mkv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatChoice = 4;
                segmentSeconds = 4 * 10;
                formatButton.setText(mkv.getText().toString());
                formatDialog.dismiss();
            }
        });
        gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatChoice = 5;
                segmentSeconds = 5 * 10;
                formatButton.setText(gif.getText().toString());
                formatDialog.dismiss();
            }
        });
        mov.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatChoice = 6;
                segmentSeconds = 6 * 10;
                formatButton.setText(mov.getText().toString());
                formatDialog.dismiss();
            }
        });

        formatDialog.show();
        // The attributes are read after show(), so the window already has its real values and only
        // width and height are overwritten here.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window w = formatDialog.getWindow();
        lp.copyFrom(w.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Clears instance only when it still refers to this activity, so a newer instance stays
        // registered.
        activeSplitCount = 0;
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag records that the pause came from the activity, so onResume restarts playback
        // only in that case.
        trimmer.pauseVideo();
        trimmer.pausedByActivity = true;
    }

    @Override
    public void onClick(View v) {
        // A done tap with no videoPath does nothing. Otherwise the selected range must be at least
        // one piece long: a 25-second range with the 30-second choice shows the "Short" toast, and
        // the same range with the 20-second choice starts the watermarking split.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.donesplit:
                if (videoPath != null) {
                    startSec = trimmer.getLeftPos();
                    endSec = trimmer.getRightPos();
                    durationSec = endSec - startSec;
                    if (durationSec >= segmentSeconds) {
                        new SplitWatermarkTask().execute(new Void[0]);
                        Log.e("print", "onClick: " + durationSec);
                        Log.e("print", "onClick: " + segmentSeconds);
                    } else {
                        Toast.makeText(VideoSplitterActivity.instance, "Your Video is Short", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                break;
        }
    }

    // ── FFmpeg ─────────────────────────────────────────────────────────────

    private void runFfmpeg() {
        // Runs on the task's background thread and blocks until ffmpeg ends. readLine waits until
        // stderr closes, so the inner loop usually ends when the process exits, and the outer loop
        // then sees the process finished.
        try {
            for (String token : ffmpegCommand) {
                Log.e("print", "showProgress: " + token);
            }
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);
            while (!ProcessUtils.isFinished(ffmpegProcess)) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(ffmpegProcess.getErrorStream()));
                while (true) {
                    String line = br.readLine();
                    if (line == null) break;
                    Log.e("process", line);
                    // Maps a 0–100 value onto 25–100 only for the log; for example, 40 becomes 40
                    // * 75 / 100 + 25 = 55. The on-screen progress comes from the updateProgress
                    // call inside parseProgress.
                    int p = (int) ((parseProgress(line) * 75.0f) / 100.0f + 25.0f);
                    Log.e("per", "" + p);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failure to start or read the process sets splitFailed, and finishSplit then leaves
            // the result unset.
            splitFailed = true;
        } finally {
            ProcessUtils.destroy(ffmpegProcess);
        }
    }

    // If a line holds several time stamps, each one updates the UI and the last one decides the
    // returned value. For example, 65.5 seconds into a 131-second range gives 50.
    private int parseProgress(String line) {
        int progress = 0;
        Matcher m = Pattern.compile(timePattern).matcher(line);
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            Log.e("time", "not contain time " + line);
            return lastProgress;
        }
        while (m.find()) {
            String timeMatch = m.group();
            // This keeps the text after "time=". For
            // "time=00:01:05.50", tokens are "00", "01", "05.50", and sec = 0 * 3600 + 1 * 60 +
            // 5.5 = 65.5.
            String timeValue = timeMatch.substring(timeMatch.lastIndexOf('=') + 1);
            String[] tokens = timeValue.split(":");
            float sec = Float.valueOf(tokens[0]) * 60 * 60
                    + Float.valueOf(tokens[1]) * 60
                    + Float.valueOf(tokens[2]);
            // This divides by durationSec, which is the trimmer's right position minus its left.
            // From the done button, durationSec is at least segmentSeconds, so the divisor is not
            // zero on that path.
            progress = (int) (100.0f * sec / durationSec);
            updateProgress(sec);
        }
        lastProgress = progress;
        return progress;
    }

    private void updateProgress(float secs) {
        // Computed on the ffmpeg thread before posting. For example, secs 15 of durationSec 60
        // gives 25. The Handler already runs the Runnable on the main thread, so the inner
        // runOnUiThread runs at once.
        double percent = (secs * 100.0) / durationSec;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // progressText and progressBar are bound in a task's onPreExecute, which
                        // runs before the background step that calls this.
                        progressText.setText("" + (int) percent);
                        progressBar.animateProgress((int) secs, 0, (int) percent);
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes only after a pause made in onPause, and the flag is cleared every time.
        if (trimmer.pausedByActivity) trimmer.resumeVideo(true);
        trimmer.pausedByActivity = false;
    }

    @Override
    public void onComplete() {
    }

    // Copies the audio and video streams without an overlay. It starts only from the rewarded-ad
    // path: when the ad closes with a reward, or when the save button is tapped after the ad
    // failed to load.
    class SplitVideoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Reuses the formatDialog field for the progress dialog. The dialog cannot be
            // cancelled, so it stays up until finishSplit dismisses it.
            formatDialog = new Dialog(VideoSplitterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            formatDialog.setContentView(R.layout.dialog_process);
            formatDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            formatDialog.setCancelable(false);
            progressText = formatDialog.findViewById(R.id.txtper);
            progressBar = formatDialog.findViewById(R.id.progress_bar);
            FrameLayout adContainer = formatDialog.findViewById(R.id.native_ad);
            formatDialog.show();
            AdBannerLoader.loadLargeBannerAd(VideoSplitterActivity.this, adContainer);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return splitVideo(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishSplit(result);
        }

        /**
         * A file name without a dot makes lastIndexOf return -1 and the substring call throw.
         */
        protected Void splitVideo(Void... params) {
            String base = String.valueOf(Environment.getExternalStorageDirectory().getAbsoluteFile());
            String folder = getResources().getString(R.string.folder_name);
            File f = new File(base + "/" + folder);
            if (!f.exists()) f.mkdirs();

            String fileName = new File(videoPath).getName();
            String root = String.valueOf(Environment.getExternalStorageDirectory().getAbsoluteFile());
            String outFolder = getResources().getString(R.string.folder_name);
            String namePart = fileName.substring(0, fileName.lastIndexOf("."));
            String ext = videoPath.substring(videoPath.lastIndexOf("."));
            // For videoPath "/sdcard/DCIM/clip.mp4" and folder name F, the pattern becomes
            // "<storage>/F/SplitterVid_clippart%2d.mp4".
            outputPath = root + "/" + outFolder + "/" + "SplitterVid_" + namePart + "part%2d" + ext;

            // formatChoice only takes the values 1 to 6 in this class, so one branch always
            // assigns ffmpegCommand before runFfmpeg reads it.
            if (formatChoice == 1) {
                // -ss and -t placed before -i limit reading to the chosen range. The segment muxer
                // cuts the output into pieces of the given number of seconds, -reset_timestamps
                // makes each piece start at zero, and -map 0 takes every stream of the input.
                ffmpegCommand = new String[]{
                        ProcessUtils.FFMPEG_PATH,
                        "-y", "-ss", "" + startSec, "-t", "" + durationSec, "-i", videoPath,
                        "-acodec", "copy", "-f", "segment", "-segment_time", "10",
                        "-vcodec", "copy", "-reset_timestamps", "1", "-map", "0",
                        "-preset", "ultrafast", outputPath
                };
            } else if (formatChoice == 2) {
                ffmpegCommand = new String[]{
                        ProcessUtils.FFMPEG_PATH,
                        "-y", "-ss", "" + startSec, "-t", "" + durationSec, "-i", videoPath,
                        "-acodec", "copy", "-f", "segment", "-segment_time", "20",
                        "-vcodec", "copy", "-reset_timestamps", "1", "-map", "0",
                        "-preset", "ultrafast", outputPath
                };
            } else if (formatChoice == 3) {
                ffmpegCommand = new String[]{
                        ProcessUtils.FFMPEG_PATH,
                        "-y", "-ss", "" + startSec, "-t", "" + durationSec, "-i", videoPath,
                        "-acodec", "copy", "-f", "segment", "-segment_time", "30",
                        "-vcodec", "copy", "-reset_timestamps", "1", "-map", "0",
                        "-preset", "ultrafast", outputPath
                };
            } else if (formatChoice == 4) {
                ffmpegCommand = new String[]{
                        ProcessUtils.FFMPEG_PATH,
                        "-y", "-ss", "" + startSec, "-t", "" + durationSec, "-i", videoPath,
                        "-acodec", "copy", "-f", "segment", "-segment_time", "40",
                        "-vcodec", "copy", "-reset_timestamps", "1", "-map", "0",
                        "-preset", "ultrafast", outputPath
                };
            } else if (formatChoice == 5) {
                ffmpegCommand = new String[]{
                        ProcessUtils.FFMPEG_PATH,
                        "-y", "-ss", "" + startSec, "-t", "" + durationSec, "-i", videoPath,
                        "-acodec", "copy", "-f", "segment", "-segment_time", "50",
                        "-vcodec", "copy", "-reset_timestamps", "1", "-map", "0",
                        "-preset", "ultrafast", outputPath
                };
            } else if (formatChoice == 6) {
                ffmpegCommand = new String[]{
                        ProcessUtils.FFMPEG_PATH,
                        "-y", "-ss", "" + startSec, "-t", "" + durationSec, "-i", videoPath,
                        "-acodec", "copy", "-f", "segment", "-segment_time", "60",
                        "-vcodec", "copy", "-reset_timestamps", "1", "-map", "0",
                        "-preset", "ultrafast", outputPath
                };
            }

            runFfmpeg();
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            return null;
        }

        /**
         * segmentPaths(outputPath) is evaluated before outputPath is reset below, so the scan
         * covers this run's pieces. Each scanned file's callback calls finish again, and an empty
         * list produces no callbacks.
         */
        protected void finishSplit(Void result) {
            MediaScannerConnection.scanFile(
                    getApplicationContext(),
                    segmentPaths(outputPath),
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            VideoSplitterActivity.this.finish();
                        }
                    });
            boolean dialogExists = formatDialog != null;
            if (formatDialog.isShowing() & dialogExists) formatDialog.dismiss();
            outputPath = defaultOutputPath;
            // RESULT_OK must be set before finish for the caller to receive it.
            if (!splitFailed) VideoSplitterActivity.this.setResult(RESULT_OK);
            VideoSplitterActivity.this.finish();
            // Runs after finish, and shows the interstitial ad only when one is already loaded.
            showInterstitialAd();
        }
    }

    // Same progress UI and finishing steps as SplitVideoTask, but ffmpeg is given the logo PNG as
    // a second input and an overlay filter. The done button starts this task.
    @SuppressLint({"HandlerLeak"})
    class SplitWatermarkTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            formatDialog = new Dialog(VideoSplitterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            formatDialog.setContentView(R.layout.dialog_process);
            formatDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            formatDialog.setCancelable(false);
            progressText = formatDialog.findViewById(R.id.txtper);
            progressBar = formatDialog.findViewById(R.id.progress_bar);
            FrameLayout adContainer = formatDialog.findViewById(R.id.native_ad);
            formatDialog.show();
            AdBannerLoader.loadLargeBannerAd(VideoSplitterActivity.this, adContainer);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return splitVideoWithOverlay(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishSplit(result);
        }

        protected Void splitVideoWithOverlay(Void... params) {
            String base = String.valueOf(Environment.getExternalStorageDirectory().getAbsoluteFile());
            String folder = getResources().getString(R.string.folder_name);
            File f = new File(base + "/" + folder);
            if (!f.exists()) f.mkdirs();

            String fileName = new File(videoPath).getName();
            String root = String.valueOf(Environment.getExternalStorageDirectory().getAbsoluteFile());
            String outFolder = getResources().getString(R.string.folder_name);
            String namePart = fileName.substring(0, fileName.lastIndexOf("."));
            String ext = videoPath.substring(videoPath.lastIndexOf("."));
            outputPath = root + "/" + outFolder + "/" + "SplitterVid_" + namePart + "part%2d" + ext;

            // The logo's top-left corner is placed at the video size minus the logo size, so its
            // bottom-right corner meets the bottom-right corner of the frame.
            String wStr = "" + (videoWidth - logoWidth);
            String hStr = "" + (videoHeight - logoHeight);
            // With no overlay file, ffmpeg is never run. finishSplit still scans any existing
            // files that match the pattern and finishes without RESULT_OK.
            if (overlayPath == null) {
                splitFailed = true;
                return null;
            }

            if (formatChoice == 1) {
                // Only the audio is copied here, because the overlay filter needs the video frames
                // decoded and encoded again.
                ffmpegCommand = new String[]{
                        ProcessUtils.FFMPEG_PATH,
                        "-y", "-ss", "" + startSec, "-t", "" + durationSec, "-i", videoPath,
                        "-i", overlayPath, "-filter_complex", "overlay=" + wStr + ":" + hStr,
                        "-acodec", "copy", "-f", "segment", "-segment_time", "10",
                        "-reset_timestamps", "1", "-map", "0",
                        "-preset", "ultrafast", outputPath
                };
            } else if (formatChoice == 2) {
                ffmpegCommand = new String[]{
                        ProcessUtils.FFMPEG_PATH,
                        "-y", "-ss", "" + startSec, "-t", "" + durationSec, "-i", videoPath,
                        "-i", overlayPath, "-filter_complex", "overlay=" + wStr + ":" + hStr,
                        "-acodec", "copy", "-f", "segment", "-segment_time", "20",
                        "-reset_timestamps", "1", "-map", "0",
                        "-preset", "ultrafast", outputPath
                };
            } else if (formatChoice == 3) {
                ffmpegCommand = new String[]{
                        ProcessUtils.FFMPEG_PATH,
                        "-y", "-ss", "" + startSec, "-t", "" + durationSec, "-i", videoPath,
                        "-i", overlayPath, "-filter_complex", "overlay=" + wStr + ":" + hStr,
                        "-acodec", "copy", "-f", "segment", "-segment_time", "30",
                        "-reset_timestamps", "1", "-map", "0",
                        "-preset", "ultrafast", outputPath
                };
            } else if (formatChoice == 4) {
                ffmpegCommand = new String[]{
                        ProcessUtils.FFMPEG_PATH,
                        "-y", "-ss", "" + startSec, "-t", "" + durationSec, "-i", videoPath,
                        "-i", overlayPath, "-filter_complex", "overlay=" + wStr + ":" + hStr,
                        "-acodec", "copy", "-f", "segment", "-segment_time", "40",
                        "-reset_timestamps", "1", "-map", "0",
                        "-preset", "ultrafast", outputPath
                };
            } else if (formatChoice == 5) {
                ffmpegCommand = new String[]{
                        ProcessUtils.FFMPEG_PATH,
                        "-y", "-ss", "" + startSec, "-t", "" + durationSec, "-i", videoPath,
                        "-i", overlayPath, "-filter_complex", "overlay=" + wStr + ":" + hStr,
                        "-acodec", "copy", "-f", "segment", "-segment_time", "50",
                        "-reset_timestamps", "1", "-map", "0",
                        "-preset", "ultrafast", outputPath
                };
            } else if (formatChoice == 6) {
                ffmpegCommand = new String[]{
                        ProcessUtils.FFMPEG_PATH,
                        "-y", "-ss", "" + startSec, "-t", "" + durationSec, "-i", videoPath,
                        "-i", overlayPath, "-filter_complex", "overlay=" + wStr + ":" + hStr,
                        "-acodec", "copy", "-f", "segment", "-segment_time", "60",
                        "-reset_timestamps", "1", "-map", "0",
                        "-preset", "ultrafast", outputPath
                };
            }

            runFfmpeg();
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            return null;
        }

        // The scan list is taken from this run's outputPath before the field is reset. Both the
        // scan callbacks and the direct call below finish the activity.
        protected void finishSplit(Void result) {
            MediaScannerConnection.scanFile(
                    getApplicationContext(),
                    segmentPaths(outputPath),
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            VideoSplitterActivity.this.finish();
                        }
                    });
            boolean dialogExists = formatDialog != null;
            if (formatDialog.isShowing() & dialogExists) formatDialog.dismiss();
            outputPath = defaultOutputPath;
            if (!splitFailed) VideoSplitterActivity.this.setResult(RESULT_OK);
            VideoSplitterActivity.this.finish();
            showInterstitialAd();
        }
    }

    // ── Create Dialog ──────────────────────────────────────────────────────

    private void setupCreateDialog() {
        // Shown by the watermark click listener. Its save button goes through showRewardedAd, and
        // the boolean that call returns is ignored, so a tap does nothing while the ad is neither
        // loaded nor failed.
        createDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        createDialog.setContentView(R.layout.dailog_create);
        createDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        createDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the release of the back key returns false and
                // reaches the dialog's default handling; every other key is consumed.
                return !(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP);
            }
        });
        ((ImageView) createDialog.findViewById(R.id.closedialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog.dismiss();
            }
        });
        ((LinearLayout) createDialog.findViewById(R.id.save_ad)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardedAd();
            }
        });
    }

    // ── Rewarded ad ────────────────────────────────────────────────────────

    public void initRewardedAd(Context ctx) {
        // Reads the ad unit from Splash_Activity.config, so that static field must be set before
        // this activity is created.
        rewardedAd = RewardedVideoAdFactory.getInstance(ctx);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Bundle b = new Bundle();
                b.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
                analytics.logEvent("AdMobVideoLoaded", b);
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // rewardEarned is never reset in this class, so once a reward has been earned, any
                // later close of the ad also starts a split.
                if (rewardEarned) {
                    new SplitVideoTask().execute(new Void[0]);
                } else {
                    loadRewardedAd();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Completion only closes the create dialog. The split itself starts when the ad is
                // closed.
                createDialog.dismiss();
            }

            @Override
            public void onRewarded(RewardItem item) {
                // An item counts only when it is non-null and getAmount() is positive.
                if (item != null && item.getAmount() > 0) {
                    rewardEarned = true;
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int error) {
                // rewardFailed stays set, so from then on, while no ad is loaded, the save button
                // starts SplitVideoTask directly.
                rewardFailed = true;
                Log.e("print", "onRewardedVideoAdFailedToLoad: " + error);
            }
        });
        loadRewardedAd();
    }

    public void loadRewardedAd() {
        // The load request is skipped while isLoaded() reports true. showRewardedAd uses the same check
        // to decide whether to show.
        if (rewardedAd != null && !rewardedAd.isLoaded()) {
            Bundle b = new Bundle();
            b.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
            analytics.logEvent("AdMobVideoLoading", b);
            rewardedAd.loadAd(Splash_Activity.config.getAdmobVideo(), new AdRequest.Builder().build());
        }
    }

    // Returns true when it either showed the ad or started the split without one, and false when
    // neither was possible.
    public boolean showRewardedAd() {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            Bundle b = new Bundle();
            b.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
            analytics.logEvent("AdMobVideoShow", b);
            rewardedAd.show();
            return true;
        }
        if (rewardFailed) {
            new SplitVideoTask().execute(new Void[0]);
            return true;
        }
        return false;
    }

    // ── Interstitial ad ────────────────────────────────────────────────────

    private void initInterstitialAd(Context ctx) {
        // Uses the interstitial unit from Splash_Activity.config. Closing the ad triggers a
        // reload, so a later finishSplit can show another one.
        interstitialAd = new InterstitialAd(ctx);
        interstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Bundle b = new Bundle();
                b.putString("adid", "" + Splash_Activity.config.getAdmobInter());
                analytics.logEvent("AdMobInterLoaded", b);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
            }

            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
    }

    // No request is made while an ad is already loaded, which avoids replacing an ad that is ready
    // to show.
    private void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            Bundle b = new Bundle();
            b.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterLoading", b);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void showInterstitialAd() {
        // Nothing is shown unless isLoaded() reports true. The activity has already called finish by the
        // time finishSplit reaches this.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Bundle b = new Bundle();
            b.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterShow", b);
            interstitialAd.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 99 with RESULT_OK is passed back to this activity's caller, and the
        // activity then finishes.
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);
            finish();
        }
    }

    // These empty types carry no members. setupTrimmer passes one instance of each class to the
    // trimmer's progress and completion setters.
    public class EmptyCompleteCallback implements CompleteCallback {
    }

    public interface CompleteCallback {
    }

    public class EmptyProgressCallback implements ProgressCallback {
    }

    public interface ProgressCallback {
    }
}
