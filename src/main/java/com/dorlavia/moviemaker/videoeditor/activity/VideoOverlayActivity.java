/*
 * Lets the user lay a semi-transparent picture over a video or choose a colour effect, preview it,
 * and render it with an external ffmpeg binary started through Runtime.exec. Tapping a gallery
 * item sets overlayDrawable or selectedFilter. ProcessVideoTask then builds an ffmpeg argument
 * list into the shared ffmpegArgs and command fields and runs it on a background thread, turning
 * ffmpeg's time= stderr lines into a progress dialog. On export a second pass, SaveVideoTask,
 * stamps the logo PNG into the bottom-right corner, so the bar covers 0–50 for the first pass and
 * 50–100 for the second. Finished files open in ShareActivity under request code 99, and a
 * RESULT_OK from it also closes this screen. Rewarded and interstitial ads gate or follow some
 * renders.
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
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.splash.Splash_Activity;
import com.dorlavia.moviemaker.videoeditor.tovideo.RoundedHorizontalProgressBar;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AdBannerLoader;
import unnamed.AdRequest;
import androidx.recyclerview.widget.DefaultItemAnimator;
import unnamed.InterstitialAd;
import unnamed.InterstitialAdListener;
import unnamed.ProcessUtils;
import unnamed.RewardItem;
import unnamed.RewardedVideoAd;
import unnamed.RewardedVideoAdFactory;
import unnamed.RewardedVideoAdListener;

/**
 * Acts as its own MediaPlayer.OnPreparedListener, installed only when the error handler reloads a
 * source, and as the click listener for the effects, overlay and done buttons.
 */
public class VideoOverlayActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, View.OnClickListener {

    private FirebaseAnalytics analytics;
    /**
     * Formats milliseconds as MM:SS without wrapping minutes at an hour: 125000 ms gives "02:05"
     * and 3725000 ms gives "62:05".
     */
    @SuppressLint("NewApi")
    public static String formatTime(long time) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(time),
                TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
        );
    }

    public static Boolean imageSaved = false;

    /**
     * Clip length in whole seconds. It is the divisor of the export progress and the -t value of
     * the watermark pass, so a clip shorter than one second yields 0 here and the progress
     * division becomes infinite or NaN.
     */
    int durationSeconds;
    public Context context;
    public String videoPath;
    /**
     * Label beside the opacity slider; selectOverlay resets it to 50.
     */
    TextView proText;
    String imagePath;
    ImageView thumbnailView, bitmapView;
    VideoView videoView;
    Dialog progressDialog;
    /**
     * Pixel size of an early decoded frame. saveComposite renders the overlay PNG at this size,
     * and buildOverlayCommand scales the video to it, so the two inputs line up pixel for pixel.
     */
    int frameWidth, frameHeight;
    private Bitmap thumbnail;
    FrameLayout overlayLayout;
    Drawable overlayDrawable;
    private String outputPath;
    /**
     * Array form of ffmpegArgs that Runtime.exec runs; each runCommandList rebuilds it just before
     * its pass.
     */
    private String[] command;
    private Process ffmpegProcess;
    private InterstitialAd interstitialAd;
    /**
     * Shared argument list that every build*Command method replaces, including buildFrameCommand
     * through extractFrame. A command must therefore be built after extractFrame and copied into
     * command before another builder runs.
     */
    private List<String> ffmpegArgs;
    private Uri outputUri;
    private String finalPath;
    TextView txtDurationLeft, txtDuration;
    private SeekBar seekVideo;
    SeekBar opacitySeek;
    private MediaPlayer mediaPlayer;
    private Bitmap logoBitmap;
    private RelativeLayout videoLayout;
    /**
     * Source width divided by height, for example 1920 x 1080 gives 1.777; read once by the layout
     * listener to fit the preview box.
     */
    private float aspectRatio;
    private RelativeLayout videoContainer;
    private LinearLayout backButton;
    private RoundedHorizontalProgressBar progressBar;
    private TextView percentText;
    private String[] inputFiles;
    MediaMetadataRetriever retriever;
    private Bitmap savedBitmap = null;
    private Bitmap editLogo;
    String overlayImagePath = null;
    /**
     * Size of the ic_edit_logo bitmap, which is also the watermark PNG; subtracted from the video
     * size to put the watermark in the bottom-right corner.
     */
    private int logoWidth, logoHeight;
    /**
     * Size of the first-pass export file, read in ProcessVideoTask.onPostExecute just before the
     * watermark pass.
     */
    private int videoWidth, videoHeight;
    /**
     * True from the done button until finishSaving. It selects the export branch of
     * doInBackground, the phase-splitting runner and the watermark follow-up.
     */
    private boolean exportMode = false;
    /**
     * 0 while the first export pass runs and 1 afterwards; showConversionProgress adds 50 in phase
     * 1. runCommand sets it to 1 after each run and the done button sets it back to 0.
     */
    private int processPhase = 0;
    /**
     * Set when the error handler reloads the source and cleared by onPrepared, so a second error
     * with no successful prepare in between shows a toast instead of another reload.
     */
    private boolean errorReloaded = false;
    /**
     * Keeps the user's clip while videoPath points at the first-pass export file; finishSaving
     * copies it back.
     */
    private String sourceVideoPath;
    /**
     * Length of the current preview pass in seconds, set by ProcessVideoTask.runCommandList;
     * preview progress divides by this plus 2.
     */
    private int progressSeconds;
    /**
     * Name from effectNames of the last tapped effect, null until one is tapped; while null,
     * doInBackground in mode 2 returns the source path without rendering.
     */
    String selectedFilter;
    TextView sampleVidText;
    LinearLayout doneButton;
    Button overlayButton, effectsButton;
    ImageView playButton;
    /**
     * Created without a looper argument, so it posts to the thread that constructs the activity;
     * progressUpdater is scheduled on it.
     */
    Handler handler = new Handler();
    RelativeLayout seekRelative;
    RecyclerView gallery;
    private LinearLayout seekLayout;
    /**
     * Player duration in milliseconds from onPrepared; also the seek bar maximum and the end test
     * in progressUpdater.
     */
    int durationMs = 0;
    private Bitmap overlayBitmap = null;
    /**
     * Play/pause toggle, flipped by the play button and by the completion listener;
     * progressUpdater keeps polling while it is set.
     */
    boolean playing = false;
    private RewardedVideoAd rewardedAd;
    /**
     * rewardLoaded is set when a reward is earned and consumed when the ad closes. rewardFailed is
     * set when a load fails and nothing in this class clears it, so later ad-button taps with no
     * loaded ad start the render directly.
     */
    private boolean rewardLoaded, rewardFailed;
    /**
     * Polls the player every 200 ms to move the seek bar and the elapsed-time label. Polling stops
     * when the position equals durationMs, or when playback is neither running nor requested.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                // The position is in milliseconds, matching the seek bar range set from
                // durationMs.
                int pos = videoView.getCurrentPosition();
                seekVideo.setProgress(pos);
                try {
                    txtDurationLeft.setText(formatTime(pos));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // This needs an exact match with durationMs; playback that ends between ticks is
                // handled by the completion listener.
                if (pos == durationMs) {
                    seekVideo.setProgress(0);
                    txtDurationLeft.setText("00:00");
                    handler.removeCallbacks(progressUpdater);

                } else {
                    handler.postDelayed(progressUpdater, 200);
                }
            } else if (playing) {
                // Playback was requested but the source is still preparing, so check again.
                handler.postDelayed(progressUpdater, 200);
            } else {
                seekVideo.setProgress(durationMs);
                try {
                    txtDurationLeft.setText(formatTime(durationMs));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(progressUpdater);
            }
        }
    };
    /**
     * Root for renders and the temp PNG folder; paths under it are built by plain concatenation,
     * so the trailing slash is part of every file name built here.
     */
    String baseDir = Environment.getExternalStorageDirectory() + "/VideoEditor/";
    public String outputVideoPath = null;
    /**
     * Folder for the 3-second preview renders; finishSaving empties a temp folder after an export.
     */
    String tempDir = Environment.getExternalStorageDirectory() + "/VideoEditor//TempVideoEditor/";
    /**
     * File that the preview effect pass writes and that the play button plays while
     * usingTempOverlay is set. Each preview picks a new name from the current second.
     */
    public String overlayTempPath = null;
    /**
     * Screen mode: 1 is overlay picking (the starting mode), 2 is effect picking, and 0 follows
     * showResult. doInBackground switches on it, and in mode 0 the done and save buttons hand the
     * source clip to ShareActivity instead of rendering.
     */
    int mode = 0;
    /**
     * Gallery labels for overlays. They must keep the same length and order as overlayIcons and
     * overlayPics, because one adapter position indexes all three arrays.
     */
    String[] overlayNames = {"Blue", "Orange", "Multi", "Skywhite", "Bluepink", "Nature", "Butterfly", "Heart",
            "Night", "Natural", "Pinkheart", "Smallballs", "Bigballs", "Pinkballs", "Colorful", "Redstar"};
    /**
     * Effect keys, shown as labels and passed to buildFilterCommand, which has a case for each.
     * effectIcons must be the same length because the adapter counts icons but indexes names.
     */
    String[] effectNames = {"original", "blacknwhite", "colorswing", "blur", "negative", "noise", "unsharp", "sharp", "vignette", "oldfilm", "sepia", "redboost", "blue", "contrast", "bright"};
    int[] effectIcons = {
            R.drawable.effect_thumb,
            R.drawable.effect2,
            R.drawable.effect32,
            R.drawable.effect17,
            R.drawable.effect8,
            R.drawable.effect10,
            R.drawable.effect3,
            R.drawable.effect5,
            R.drawable.effect14,
            R.drawable.effect31,
            R.drawable.effect2,
            R.drawable.effect19,
            R.drawable.effect20,
            R.drawable.effect1,
            R.drawable.effect15,
    };
    int[] overlayPics = {R.drawable.overlay_pic1,
            R.drawable.overlay_pic2,
            R.drawable.overlay_pic4,
            R.drawable.overlay_pic5,
            R.drawable.overlay_pic6,
            R.drawable.overlay_pic7,
            R.drawable.overlay_pic8,
            R.drawable.overlay_pic10,
            R.drawable.overlay_pic11,
            R.drawable.overlay_pic12,
            R.drawable.overlay_pic13,
            R.drawable.overlay_pic14,
            R.drawable.overlay_pic17,
            R.drawable.overlay_pic18,
            R.drawable.overlay_pic19,
            R.drawable.overlay_pic21
    };
    /**
     * Makes the error handler reload outputVideoPath instead of videoPath; set once a full-length
     * effect render has been shown.
     */
    public boolean useFilteredPath = false;
    /**
     * Opacity slider value from 0 to 100, used directly as a 0–255 alpha. The default 50 draws the
     * overlay at about 20 percent opacity, and the maximum 100 at about 39 percent.
     */
    int overlayAlpha = 50;
    /**
     * Set once a preview effect render exists, so the play button plays overlayTempPath. It is
     * cleared by the overlay button, by choosing the original effect and by showResult.
     */
    boolean usingTempOverlay = false;
    boolean filterApplied = false;
    /**
     * Set by the save button outside mode 0 and by the done button. In mode 2 it switches
     * doInBackground from the 3-second preview to a full-length render and makes onPostExecute
     * open the result.
     */
    boolean exportPending = false;
    boolean effectMode = false;
    int[] overlayIcons = {R.drawable.overlay_pic1,
            R.drawable.overlay_pic2,
            R.drawable.overlay_pic4,
            R.drawable.overlay_pic5,
            R.drawable.overlay_pic6,
            R.drawable.overlay_pic7,
            R.drawable.overlay_pic8,
            R.drawable.overlay_pic10,
            R.drawable.overlay_pic11,
            R.drawable.overlay_pic12,
            R.drawable.overlay_pic13,
            R.drawable.overlay_pic14,
            R.drawable.overlay_pic17,
            R.drawable.overlay_pic18,
            R.drawable.overlay_pic19,
            R.drawable.overlay_pic21
    };
    private Dialog createDialog;
    /**
     * Render length in seconds. It is filled from durationSeconds on the first render and then
     * kept, and it feeds -t of the overlay and filter commands.
     */
    int totalSeconds;
    /**
     * Last computed percentage, returned for stderr lines that carry no time stamp.
     */
    int lastProgress = 0;
    /**
     * Matches ffmpeg status text such as time=00:01:05.50; the unescaped dot accepts any character
     * before the hundredths.
     */
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    /**
     * Export runner used by both passes, so its progress lands on the split bar. It starts ffmpeg
     * from the command array and feeds each stderr line to parseProgress until the process ends.
     */
    private void runCommand() {
        try {
            for (String arg : ffmpegArgs) {
                Log.e("print", "showProgress: " + arg);
            }
            // Clears the previous pass's process first, so if exec throws, the finally block hands
            // null to destroyProcess.
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(command);
            // The inner loop blocks on each stderr line until the stream closes. The outer loop
            // opens a fresh reader until ProcessUtils.isFinished reports the process done, so this
            // background thread is busy for the whole pass.
            while (!ProcessUtils.isFinished(ffmpegProcess)) {
                BufferedReader br = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                String line = null;
                while ((line = br.readLine()) != null) {
                    Log.e("process", line);
                    parseProgress(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(ffmpegProcess);
            // Runs in the finally block even after an IOException. Only the first pass of an
            // export uses the 0–50 half of the progress bar; its watermark pass draws on 50–100.
            processPhase = 1;
        }
    }

    /**
     * Turns each time= stamp into seconds, derives a percentage of durationSeconds and forwards
     * the seconds to the bar. For time=00:01:05.50 in a 131-second clip: 0*3600 + 1*60 + 5.5 =
     * 65.5 seconds, and 100*65.5/131 = 50. Lines with no stamp return the previous value.
     */
    private int parseProgress(String progress) {
        Pattern pattern = Pattern.compile(timePattern);
        Matcher matcher = pattern.matcher(progress);
        if (!TextUtils.isEmpty(progress) && progress.contains("time=")) {
            int percentage = 0;
            while (matcher.find()) {
                String timeStr = matcher.group();
                timeStr = timeStr.substring(timeStr.lastIndexOf('=') + 1);
                String[] times = timeStr.split(":");
                float totalSecond = Float.valueOf(times[0]) * 60 * 60 +
                        Float.valueOf(times[1]) * 60 +
                        Float.valueOf(times[2]);
                percentage = (int) (100 * totalSecond / durationSeconds);
                showConversionProgress(totalSecond);
            }
            // With several stamps in one line, the last one decides the stored value.
            lastProgress = percentage;
            return percentage;
        } else {
            return lastProgress;
        }
    }

    /**
     * Maps elapsed seconds onto half the bar: phase 0 shows 50*s/durationSeconds and phase 1 adds
     * 50. The 65.5-second example shows 25 in phase 0 and 75 in phase 1. processPhase is read when
     * the posted runnable runs on the main thread, not when it is queued.
     */
    private void showConversionProgress(final float seconds) {
        final double percent = 50.0 * seconds / Double.valueOf(durationSeconds);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The main-looper post already runs on the UI thread, so runOnUiThread executes
                // this block at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (processPhase == 0) {
                            percentText.setText("" + (int) percent);
                            progressBar.animateProgress((int) seconds, 0, (int) percent);
                        } else {
                            percentText.setText("" + (int) ((percent) + 50));
                            progressBar.animateProgress((int) seconds, 0, (int) (percent + 50));
                        }
                    }
                });
            }
        });
    }

    /**
     * Preview-path runner. Progress goes through parseExportProgress, which is measured against
     * the pass's length + 2. The 75/25 rescaling below is only logged, never shown. The local
     * ffmpegProcess hides the field, so the field is left untouched.
     */
    private void runProcessWithProgress() {
        Process ffmpegProcess = null;
        try {
            for (String arg : ffmpegArgs) {
                Log.e("print", "showProgress: " + arg);
            }
            ffmpegProcess = Runtime.getRuntime().exec(command);
            while (!ProcessUtils.isFinished(ffmpegProcess)) {
                BufferedReader br = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                String line = null;
                while ((line = br.readLine()) != null) {
                    Log.e("process", line);
                    int temp = parseExportProgress(line);
                    temp = (temp * 75 / 100);
                    Log.e("per", "" + (temp + 25));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(ffmpegProcess);
        }
    }

    /**
     * Switches the preview overlay to the tapped picture and resets its opacity to 50 in the
     * drawable, the slider and the label. setProgress fires the slider listener when the value
     * changes, which also sets overlayAlpha; mutate keeps the alpha change off other drawables
     * loaded from the same resource.
     */
    public void selectOverlay(int position) {
        overlayDrawable = getResources().getDrawable(overlayPics[position]);
        overlayDrawable.mutate().setAlpha(50);
        opacitySeek.setProgress(50);
        proText.setText("50");
        overlayLayout.setBackground(overlayDrawable);
    }

    /**
     * Effect gallery tap: records the effect, stops playback and starts ProcessVideoTask. Outside
     * export this renders a 3-second preview unless the save path has set exportPending.
     * doInBackground replaces the outputVideoPath chosen here.
     */
    private void applyFilter(int position) {
        selectedFilter = effectNames[position];
        videoView.stopPlayback();
        playButton.setVisibility(View.VISIBLE);
        outputVideoPath = baseDir + "FilterVid_" + System.currentTimeMillis() + ".mp4";
        new ProcessVideoTask().execute();
    }

    @Override
    @SneakyThrows
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay);

        analytics = FirebaseAnalytics.getInstance(this);
        initAds();

        AdBannerLoader.loadBannerAd(this, (FrameLayout) findViewById(R.id.adMobView));

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        context = this;
        sampleVidText = (TextView) findViewById(R.id.samplevidtext);
        proText = (TextView) findViewById(R.id.protext);
        seekRelative = (RelativeLayout) findViewById(R.id.layoutseek);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The same string is parsed as a URI for MediaPlayer and passed as a file path to the
        // retriever, the thumbnail helper and ffmpeg.
        videoPath = getIntent().getStringExtra("song");
        videoLayout = findViewById(R.id.videoLayout);
        txtDurationLeft = findViewById(R.id.txtDurationleft);
        txtDuration = findViewById(R.id.txtDuration);
        seekVideo = findViewById(R.id.seekVideo);
        videoContainer = findViewById(R.id.videoContainer);
        overlayLayout = (FrameLayout) findViewById(R.id.overlaylayout);

        Uri myUri = Uri.parse(videoPath);
        mediaPlayer = MediaPlayer.create(getApplicationContext(), myUri); // initialize it here

        aspectRatio = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();

        // Runs once after the first layout pass, since it unregisters itself, to size the video
        // box to the measured area while keeping the clip's aspect.
        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            videoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        int w = videoLayout.getMeasuredWidth();
                        int h = videoLayout.getMeasuredHeight();

                        float canvasRatio = (float) w / h;

                        RelativeLayout.LayoutParams lp =
                                (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();

                        // Fits the clip inside w x h: width-limited when the clip is wider than
                        // the area, height-limited otherwise. For a 1080 x 800 area (ratio 1.35)
                        // and a 16:9 clip (1.777) the box is 1080 x 607.
                        if (aspectRatio >= 1.0f) {
                            if (aspectRatio > canvasRatio) {
                                lp.width = w;
                                lp.height = (int) ((float) w / aspectRatio);
                            } else {

                                lp.width = (int) ((float) h * aspectRatio);
                                lp.height = h;
                            }
                        } else {

                            // Portrait clips take the full canvas height unless they are wider
                            // than the canvas. With h=1200 and aspect 0.5625, the width is 675.
                            if (aspectRatio > canvasRatio) {
                                lp.width = w;
                                lp.height = (int) ((float) w / aspectRatio);

                            } else {

                                lp.width = (int) ((float) h * aspectRatio);
                                lp.height = h;
                            }
                        }
                        // The overlay and thumbnail views take the box size, so they sit exactly
                        // over the video.
                        overlayLayout.getLayoutParams().width = lp.width;
                        overlayLayout.getLayoutParams().height = lp.height;

                        thumbnailView.getLayoutParams().width = lp.width;
                        thumbnailView.getLayoutParams().height = lp.height;

                        // The save button shows ic_dellogo, and its click handler is installed
                        // here because bitmapView is first looked up inside this listener.
                        logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dellogo);
                        overlayBitmap = logoBitmap;
                        bitmapView = (ImageView) findViewById(R.id.bitmap);

                        bitmapView.setImageBitmap(overlayBitmap);
                        bitmapView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                seekLayout.setVisibility(View.INVISIBLE);
                                videoView.setVisibility(View.INVISIBLE);
                                thumbnailView.setVisibility(View.VISIBLE);
                                // In mode 0 a render has already been shown, so the source clip
                                // goes to ShareActivity without a request code. In the other modes
                                // the save dialog offers a rewarded ad before rendering.
                                if (mode == 0) {
                                    filterApplied = false;
                                    overlayLayout.setVisibility(View.INVISIBLE);
                                    BitmapDrawable drawable = new BitmapDrawable(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND));
                                    Intent intent = new Intent(VideoOverlayActivity.this, ShareActivity.class);
                                    ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                                    videoView.setBackground(drawable);
                                    videoView.setVideoPath(videoPath);
                                    intent.putExtra("filepath", videoPath);
                                    playButton.setVisibility(View.VISIBLE);
                                    startActivity(intent);
                                } else {
                                    exportPending = true;
                                    createDialog.show();
                                }
                            }
                        });
                        videoContainer.setLayoutParams(lp);
                        videoLayout.requestLayout();
                    }
                });

        // Creates baseDir before anything is written under it.
        File baseFile = new File(baseDir);
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }

        outputVideoPath = baseDir;

        outputVideoPath = "FilterVid_" + outputVideoPath + (System.currentTimeMillis() / 1000) + ".mp4";

        File dir = new File(tempDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Initial preview file name; each preview render picks a new one.
        overlayTempPath = tempDir + "videooverlaytemp" + (System.currentTimeMillis() / 1000) + ".mp4";
        gallery = (RecyclerView) findViewById(R.id.gallery);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        gallery.setLayoutManager(layoutManager);
        gallery.setItemAnimator(new DefaultItemAnimator());

        // The default overlay is the first gallery picture at alpha 50, matching the slider's
        // starting value.
        overlayDrawable = getResources().getDrawable(R.drawable.overlay_pic1);
        overlayDrawable.mutate().setAlpha(50);
        overlayLayout = (FrameLayout) findViewById(R.id.overlaylayout);

        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            // If this probe throws, frameWidth and frameHeight fall back to the player's video
            // size, which saveComposite then uses as the composite size.
            Bitmap bmp = retriever.getFrameAtTime(1500 * 1); //unit in microsecond
            frameWidth = bmp.getWidth();
            frameHeight = bmp.getHeight();
        } catch (Exception e) {
            frameWidth = mediaPlayer.getVideoWidth();
            frameHeight = mediaPlayer.getVideoHeight();
        }
        // retriever is reused for the duration below, and mediaPlayer was only needed for the
        // aspect and size.
        retriever.release();
        mediaPlayer.release();

        thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        thumbnailView = findViewById(R.id.thumbmnailview);
        thumbnailView.setVisibility(View.INVISIBLE);
        thumbnailView.setImageBitmap(thumbnail);

        videoView = findViewById(R.id.videoplay);
        try {
            videoView.setBackground(new BitmapDrawable(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND)));
            videoView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        try {
            // Metadata duration is in milliseconds, and integer division drops the fraction: 12900
            // ms gives 12. Unreadable metadata falls back to 10 seconds.
            durationSeconds = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        } catch (Exception e) {
            durationSeconds = 10;
        }
        retriever.release();


        playButton = findViewById(R.id.play);
        // The play button's own handler, set further down, replaces this listener.
        playButton.setOnClickListener(this);

        effectsButton = findViewById(R.id.effects);
        effectsButton.setOnClickListener(this);

        overlayButton = findViewById(R.id.ovarlay);
        overlayButton.setOnClickListener(this);

        doneButton = findViewById(R.id.done);
        seekLayout = (LinearLayout) findViewById(R.id.seekLayout);
        seekLayout.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(this);

        gallery.setVisibility(View.VISIBLE);
        seekRelative.setVisibility(View.VISIBLE);
        overlayLayout.setVisibility(View.VISIBLE);
        sampleVidText.setVisibility(View.INVISIBLE);
        // Starts in overlay mode, matching the overlay gallery and slider made visible above.
        mode = 1;
        videoView.seekTo(100);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // A source that fails again right after a reload is not reloaded once more.
                if (errorReloaded) {
                    Toast.makeText(VideoOverlayActivity.this, "Error while playing video...", Toast.LENGTH_SHORT).show();
                    return true;
                }
                errorReloaded = true;
                // After a full-length effect render has been shown, that file is the reload
                // target. The reload's listener is the activity itself, whose onPrepared starts
                // playback at once.
                if (useFilteredPath) {
                    videoView.setVideoPath(outputVideoPath);
                    videoView.setOnPreparedListener(VideoOverlayActivity.this);
                } else {
                    videoView.setVideoPath(videoPath);
                    videoView.setOnPreparedListener(VideoOverlayActivity.this);
                }
                return true;
            }
        });
        // Fills the duration label and the seek bar range when the source is ready. Once the error
        // handler installs the activity as listener, these are no longer refreshed on prepare.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                durationMs = videoView.getDuration();
                seekVideo.setMax(durationMs);
                txtDurationLeft.setText("00:00");
                try {
                    txtDuration.setText(formatTime(durationMs));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        // At the end of playback this rewinds, shows the play icon and thumbnail, and flips
        // playing back to false.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.ivplay);
                videoView.seekTo(0);
                seekVideo.setProgress(0);
                txtDurationLeft.setText("00:00");
                handler.removeCallbacks(progressUpdater);
                thumbnailView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playing = !playing;
            }
        });


        // Only user drags seek the player. progressUpdater's updates arrive with fromUser false;
        // without this check, every tick would seek the player back to the position it already
        // reported.
        seekVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoView.seekTo(progress);
                    try {
                        txtDurationLeft.setText(formatTime(progress));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Replaces the listener set earlier. Each tap points the player at the preview render
        // while usingTempOverlay is set, otherwise at the source. It then pauses, or resumes from
        // the seek bar's position, depending on playing.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.setBackground(null);
                videoView.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.ivpause);
                thumbnailView.setVisibility(View.INVISIBLE);
                if (!usingTempOverlay) {
                    videoView.setVideoPath(videoPath);
                } else if (usingTempOverlay) {
                    videoView.setVideoPath(overlayTempPath);
                }
                if (playing) {
                    try {
                        videoView.pause();
                        handler.removeCallbacks(progressUpdater);
                        playButton.setBackgroundResource(R.drawable.ivplay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        videoView.seekTo(seekVideo.getProgress());
                        videoView.start();
                        handler.postDelayed(progressUpdater, 200);
                        videoView.setVisibility(View.VISIBLE);
                        playButton.setBackgroundResource(R.drawable.ivpause);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                playing = !playing;
            }
        });

        // The slider's 0–100 value feeds setAlpha directly; see overlayAlpha for what it means in
        // opacity.
        opacitySeek = findViewById(R.id.volumeseek);
        opacitySeek.setProgress(50);
        opacitySeek.setMax(100);
        opacitySeek.setVisibility(View.VISIBLE);
        opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    overlayDrawable.mutate().setAlpha(progress);
                    overlayAlpha = progress;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        overlayLayout.setBackground(overlayDrawable);
                    } else {
                        overlayLayout.setBackgroundDrawable(overlayDrawable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        OverlayAdapter adapter = new OverlayAdapter(this, overlayIcons, overlayNames);
        gallery.setAdapter(adapter);
        gallery.setVisibility(View.VISIBLE);


        // Keeps the logo size for placing the watermark, and writes the logo to a PNG now so the
        // watermark pass can read it through overlayImagePath.
        editLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        logoWidth = editLogo.getWidth();
        logoHeight = editLogo.getHeight();
        savedBitmap = editLogo;
        saveOverlayImage();

        // The save dialog has to exist before the save button, wired in the layout listener, can
        // show it.
        initCreateDialog();
    }

    /**
     * Loads the rewarded and interstitial ads ahead of use. Both read their ad unit ids from
     * Splash_Activity.config, which must already hold a value.
     */
    private void initAds() {
        initRewardedAd();
        initInterstitialAd(this);
        loadInterstitialAd();
    }

    /**
     * Writes savedBitmap to VideoEditor/TMPIMG/tmp.png, deleting any older copy first, and records
     * the path in overlayImagePath for buildWatermarkCommand. When savedBitmap is null nothing is
     * written, and a write error only closes the stream; in both cases overlayImagePath keeps its
     * previous value.
     */
    private void saveOverlayImage() {
        String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/";
        File dir = new File(file_path);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir, "tmp" + ".png");
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fOut = null;
        try {
            if (savedBitmap != null) {
                Log.e("print", "store: " + savedBitmap);
                fOut = new FileOutputStream(file);
                // The quality argument has no effect for PNG, which is lossless.
                savedBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                fOut.flush();
                fOut.close();
                imageSaved = true;
                overlayImagePath = file.getAbsolutePath();
                Log.e("print", "store: " + overlayImagePath);

            }
        } catch (final Exception e) {
            Log.e("print", "store: ", e);
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Installed only by the error handler's reload: a successful prepare clears errorReloaded and
     * starts playback straight away.
     */
    public void onPrepared(MediaPlayer mp) {
        errorReloaded = false;
        mp.start();
    }

    @Override
    public void onDestroy() {
        // progressUpdater reposts itself while playing is set, so no tick outlives the screen.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    /**
     * Handles the effects, overlay and done buttons; the play button has its own listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Effects mode hides the overlay preview and the opacity slider and shows the effect
            // gallery; nothing renders until an effect is tapped.
            case R.id.effects:
                filterApplied = false;
                gallery.setVisibility(View.VISIBLE);
                seekRelative.setVisibility(View.VISIBLE);
                mode = 2;
                opacitySeek.setVisibility(View.INVISIBLE);
                sampleVidText.setVisibility(View.VISIBLE);
                seekLayout.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.INVISIBLE);
                EffectAdapter adapter = new EffectAdapter(this, effectIcons, effectNames);
                gallery.setAdapter(adapter);
                effectMode = true;
                gallery.setVisibility(View.VISIBLE);
                break;
            // Overlay mode returns playback to the source clip and brings back the overlay gallery
            // and opacity slider.
            case R.id.ovarlay:
                usingTempOverlay = false;
                effectMode = false;
                filterApplied = false;
                gallery.setVisibility(View.VISIBLE);
                seekRelative.setVisibility(View.VISIBLE);
                seekLayout.setVisibility(View.VISIBLE);
                overlayLayout.setVisibility(View.VISIBLE);
                sampleVidText.setVisibility(View.INVISIBLE);
                mode = 1;
                opacitySeek.setVisibility(View.VISIBLE);
                OverlayAdapter overlayAdapter = new OverlayAdapter(this, overlayIcons, overlayNames);
                gallery.setAdapter(overlayAdapter);
                gallery.setVisibility(View.VISIBLE);
                break;

            // Done either shares the source clip (mode 0) or starts the two-pass export:
            // ProcessVideoTask renders the overlay or effect, then SaveVideoTask adds the
            // watermark.
            case R.id.done:
                seekLayout.setVisibility(View.INVISIBLE);
                seekRelative.setVisibility(View.INVISIBLE);
                videoView.setVisibility(View.INVISIBLE);
                thumbnailView.setVisibility(View.VISIBLE);
                if (mode == 0) {
                    filterApplied = false;
                    overlayLayout.setVisibility(View.INVISIBLE);
                    BitmapDrawable drawable = new BitmapDrawable(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND));
                    Intent intent = new Intent(VideoOverlayActivity.this, ShareActivity.class);
                    ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    videoView.setBackground(drawable);
                    videoView.setVideoPath(videoPath);
                    intent.putExtra("filepath", videoPath);
                    playButton.setVisibility(View.VISIBLE);
                    // Request code 99 lets onActivityResult close this screen when ShareActivity
                    // returns RESULT_OK.
                    startActivityForResult(intent, 99);
                } else {
                    // All three flags must be set before execute. exportMode picks the export
                    // branch, exportPending turns a mode-2 run into a full render, and
                    // processPhase 0 puts the first pass on the left half of the bar.
                    exportPending = true;
                    exportMode = true;
                    processPhase = 0;
                    new ProcessVideoTask().execute();
                }
                break;
        }
    }

    /**
     * Renders the current overlay or effect on a background thread. Outside export it makes a
     * 3-second preview or, with exportPending, a full-length file for ShareActivity. During export
     * it renders the first pass and passes the file on to SaveVideoTask.
     */
    class ProcessVideoTask extends AsyncTask {
        private ProcessVideoTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog's percentText and progressBar must exist before any progress is posted,
            // so they are set up here. SaveVideoTask keeps using this dialog, and finishSaving
            // dismisses it.
            progressDialog = new Dialog(VideoOverlayActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); // Create custom dialog object
            progressDialog.setContentView(R.layout.dialog_process);
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            percentText = (TextView) progressDialog.findViewById(R.id.txtper);
            FrameLayout nativeAdContainer = (FrameLayout) progressDialog.findViewById(R.id.native_ad);
            progressBar = progressDialog.findViewById(R.id.progress_bar);
            progressDialog.setCancelable(false);
            progressDialog.show();
            AdBannerLoader.loadLargeBannerAd(VideoOverlayActivity.this, nativeAdContainer);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // Both branches run the frame probe first, since extractFrame overwrites ffmpegArgs.
            // Its result is put in front of the filter chain when it is not empty.
            if (!exportMode) {
                String preFilter = extractFrame(videoPath, Build.VERSION.SDK_INT);
                outputVideoPath = baseDir + "FilterVid_" + System.currentTimeMillis() + ".mp4";
                // Mode 1 lays the PNG from saveComposite over the video, and mode 2 runs the
                // chosen effect. Any other mode renders nothing and returns the path set just
                // above.
                switch (mode) {
                    case 1:
                        // saveComposite must run first, because it sets imagePath, the second
                        // ffmpeg input.
                        saveComposite();
                        outputVideoPath = baseDir + "FilterVid_" + (System.currentTimeMillis() / 1000) + ".mp4";
                        // totalSeconds is filled only while it is 0, so the first render fixes the
                        // length for later runs.
                        if (totalSeconds == 0) {
                            totalSeconds = durationSeconds;
                        }
                        ffmpegArgs = buildOverlayCommand(context, videoPath, frameWidth, frameHeight, preFilter, imagePath, outputVideoPath, totalSeconds);
                        // Cleared before the run, so the next mode-2 effect tap renders a preview
                        // again.
                        exportPending = false;
                        runCommandList(ffmpegArgs, totalSeconds);
                        break;
                    case 2:
                        if (selectedFilter != null) {
                            if (totalSeconds == 0) {
                                totalSeconds = durationSeconds;
                            }
                            if (!exportPending) {
                                // Without exportPending only the first 3 seconds go into a fresh
                                // temp file for a quick preview. Choosing original plays the
                                // source instead.
                                if (selectedFilter != "original") {
                                    usingTempOverlay = true;
                                    overlayTempPath = tempDir + "videooverlaytemp" + (System.currentTimeMillis() / 1000) + ".mp4";
                                    runCommandList(buildFilterCommand(videoPath, selectedFilter, 3, preFilter, overlayTempPath), 3);
                                } else {
                                    filterApplied = false;
                                    usingTempOverlay = false;
                                    outputVideoPath = videoPath;
                                }
                            } else if (exportPending) {
                                // With exportPending the full totalSeconds are rendered to
                                // outputVideoPath, while original returns the source path without
                                // rendering.
                                if (selectedFilter != "original") {
                                    ffmpegArgs = buildFilterCommand(videoPath, selectedFilter, totalSeconds, preFilter, outputVideoPath);
                                    runCommandList(ffmpegArgs, totalSeconds);
                                } else {
                                    filterApplied = true;
                                    outputVideoPath = videoPath;
                                }
                            }
                        } else {
                            outputVideoPath = videoPath;
                        }
                        break;
                }
            } else {
                String preFilter = extractFrame(videoPath, Build.VERSION.SDK_INT);
                // Export output goes into the sub-folder under baseDir, created if missing. This
                // path, not outputPath, is what the overlay and filter commands write to and what
                // this method returns.
                new File(baseDir, ProcessUtils.subFolder).mkdirs();
                // The first export pass writes a new millisecond-stamped file under the
                // sub-folder.
                outputVideoPath = baseDir + "/" + ProcessUtils.subFolder + "/" + "FilterVid_" + System.currentTimeMillis() + ".mp4";
                switch (mode) {
                    case 1:
                        saveComposite();
                        outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile()
                                + "/" + getResources().getString(R.string.folder_name);
                        if (!new File(outputPath + "/" + ProcessUtils.subFolder).exists()) {
                            new File(outputPath + "/" + ProcessUtils.subFolder).mkdirs();
                        }
                        File outputDir = new File(outputPath);
                        if (!outputDir.exists()) {
                            outputDir.mkdirs();
                        }
                        outputPath = outputDir.getAbsolutePath() + "/FilterVid_" + System.currentTimeMillis() + ".mp4";
                        if (totalSeconds == 0) {
                            totalSeconds = durationSeconds;
                        }
                        ffmpegArgs = buildOverlayCommand(context, videoPath, frameWidth, frameHeight, preFilter, imagePath, outputVideoPath, totalSeconds);
                        exportPending = false;
                        runCommandList(ffmpegArgs, totalSeconds);

                        break;
                    case 2:
                        if (selectedFilter != null) {
                            if (totalSeconds == 0) {
                                totalSeconds = durationSeconds;
                            }
                            if (!exportPending) {
                                if (selectedFilter != "original") {
                                    usingTempOverlay = true;
                                    overlayTempPath = tempDir + "videooverlaytemp" + (System.currentTimeMillis() / 1000) + ".mp4";
                                    runCommandList(buildFilterCommand(videoPath, selectedFilter, 3, preFilter, overlayTempPath), 3);
                                } else {
                                    filterApplied = false;
                                    usingTempOverlay = false;
                                    outputVideoPath = videoPath;
                                }
                            } else if (exportPending) {
                                if (selectedFilter != "original") {
                                    ffmpegArgs = buildFilterCommand(videoPath, selectedFilter, totalSeconds, preFilter, outputVideoPath);
                                    runCommandList(ffmpegArgs, totalSeconds);
                                } else {
                                    filterApplied = true;
                                    outputVideoPath = videoPath;
                                }
                            }
                        } else {
                            outputVideoPath = videoPath;
                        }
                        break;
                }
            }
            // onPostExecute receives this path; during export it becomes the watermark pass's
            // input.
            return outputVideoPath;
        }

        @Override
        @SneakyThrows
        public void onPostExecute(Object o) {
            try {
                super.onPostExecute(o);
                if (!exportMode) {
                    if (progressDialog != null & progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String path = (String) o;
                    if (path == null) {
                        Toast.makeText(getApplicationContext(), "Error while processing video...", Toast.LENGTH_SHORT).show();
                    } else if (mode == 1) {
                        showResult(path);
                    } else if (mode == 2 && exportPending) {
                        useFilteredPath = true;
                        showResult(path);
                    }
                } else {
                    // On export, the rendered file is the input of the watermark pass run by
                    // SaveVideoTask, and its width and height place the watermark; finishSaving
                    // restores the source.
                    sourceVideoPath = videoPath;
                    videoPath = (String) o;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoPath);
                    videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    retriever.release();

                    new SaveVideoTask().execute(new Void[0]);
                }
            } catch (Throwable ex) {
                throw ex;
            }
        }

        /**
         * Copies the list into the command array and records the pass length for preview progress.
         * It then runs the pass on this background thread: the preview runner outside export, the
         * phase-splitting runner during export.
         */
        public void runCommandList(List<String> ffmpegArgs, int totalSeconds) {
            command = new String[ffmpegArgs.size()];
            int i = 0;
            for (String s : ffmpegArgs) {
                command[i] = s.toString();
                i++;
            }
            progressSeconds = totalSeconds;
            if (!exportMode)
                runProcessWithProgress();
            else
                runCommand();
        }

    }

    /**
     * Runs the frame command to write the first frame to the hidden file .videoFrame.png at the
     * storage root. Every path returns preFilter as initialised here, so the command builders see
     * a zero-length prefix.
     */
    public String extractFrame(String videoPath, int sdk) {
        String outputFile = "";
        String preFilter = "";
        outputFile = Environment.getExternalStorageDirectory() + "/.videoFrame.png";
        int exitCode = 1;

        try {
            ProcessBuilder pb = new ProcessBuilder();
            pb.command(buildFrameCommand(videoPath, outputFile));
            Process p = pb.start();
            // waitFor blocks until ffmpeg exits and yields its exit code. A failure to start or to
            // wait is swallowed and leaves exitCode at 1.
            exitCode = p.waitFor();
        } catch (Exception e) {
        }

        Bitmap bmp = null;
        int vWidth = 0, vHeight = 0;
        // The frame file is decoded only after a zero exit code.
        if (exitCode == 0) {
            try {
                bmp = BitmapFactory.decodeFile(outputFile);
                vWidth = bmp.getWidth();
                try {
                    vHeight = bmp.getHeight();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (vWidth >= 0) {

                    } else {

                        if (sdk < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                            bmpFactoryOptions.inJustDecodeBounds = true;

                            bmp = BitmapFactory.decodeFile(outputFile, bmpFactoryOptions);

                            vWidth = bmpFactoryOptions.outWidth;
                            vHeight = bmpFactoryOptions.outHeight;
                            File file = new File(outputFile);
                            file.delete();
                        } else {
                            String rotation = readRotation(videoPath);
                            if (Integer.parseInt(rotation) == 90 &&
                                    Integer.parseInt(rotation) == 180) {
                                int tempWidth = vWidth;
                                vWidth = vHeight;
                                vHeight = tempWidth;
                            }
                        }
                    }
                    String rotation = readRotation(videoPath);
                    if (Integer.parseInt(rotation) == 90 &&
                            Integer.parseInt(rotation) == 180) {
                        int tempWidth = vWidth;
                        vWidth = vHeight;
                        vHeight = tempWidth;
                    }
                    return preFilter;
                }
            } catch (Exception e) {
                e.printStackTrace();
                String rotation = readRotation(videoPath);
                if (Integer.parseInt(rotation) == 90 &&
                        Integer.parseInt(rotation) == 180) {
                    int tempWidth = vWidth;
                    vWidth = vHeight;
                    vHeight = tempWidth;
                }
                return preFilter;
            }
        }

        // the height is compared with itself, so this block never runs
        if (vHeight > vHeight) {

            if (sdk < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                bmpFactoryOptions.inJustDecodeBounds = true;

                bmp = BitmapFactory.decodeFile(outputFile, bmpFactoryOptions);

                vWidth = bmpFactoryOptions.outWidth;
                vHeight = bmpFactoryOptions.outHeight;
                File file = new File(outputFile);
                file.delete();
            } else {
                String rotation = readRotation(videoPath);
                if (Integer.parseInt(rotation) == 90 &&
                        Integer.parseInt(rotation) == 180) {
                    int tempWidth = vWidth;
                    vWidth = vHeight;
                    vHeight = tempWidth;
                }
            }
        }
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            if (vHeight > vHeight) {
                String rotation = readRotation(videoPath);
                if (Integer.parseInt(rotation) == 90 &&
                        Integer.parseInt(rotation) == 180) {
                    int tempWidth = vWidth;
                    vWidth = vHeight;
                    vHeight = tempWidth;
                }
            }
        }
        return preFilter;
    }

    /**
     * Returns the rotation tag as a string, such as 90. extractMetadata gives null when the file
     * has no such tag.
     */
    private String readRotation(String videoPath) {
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        m.setDataSource(videoPath);
        String rotation = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        Log.i("video roatation", rotation + "");
        try {
            m.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Encodes only the first video frame as MJPEG and writes it as raw bytes to outputFile,
     * overwriting it (-y). Audio is dropped (-an).
     */
    public List<String> buildFrameCommand(String videoPath, String outputFile) {
        // Assigning the shared field means a probe replaces whatever command list was built before
        // it.
        ffmpegArgs = new LinkedList<String>();
        ffmpegArgs.add(ProcessUtils.FFMPEG_PATH);
        ffmpegArgs.add("-y");
        ffmpegArgs.add("-i");
        ffmpegArgs.add(videoPath);
        ffmpegArgs.add("-vcodec");
        ffmpegArgs.add("mjpeg");
        ffmpegArgs.add("-vframes");
        ffmpegArgs.add("1");
        ffmpegArgs.add("-an");
        ffmpegArgs.add("-f");
        ffmpegArgs.add("rawvideo");
        ffmpegArgs.add(outputFile);
        return ffmpegArgs;
    }

    /**
     * Resets editing to mode 0 with the gallery and overlay hidden. It then opens ShareActivity
     * with the rendered file as data under request code 99 and tries the interstitial.
     */
    public void showResult(String output) {
        usingTempOverlay = false;
        filterApplied = false;
        mode = 0;
        exportPending = false;
        overlayLayout.setVisibility(View.INVISIBLE);
        gallery.setVisibility(View.INVISIBLE);
        outputUri = Uri.parse(output);
        startActivityForResult(new Intent(this, ShareActivity.class).setData(outputUri), 99);
        // The interstitial appears only if one has finished loading.
        showInterstitialAd();
    }


    /**
     * Builds the overlay input for ffmpeg. The selected picture is stretched to the frame size,
     * drawn at the slider's alpha onto a transparent ARGB canvas and saved as a PNG through
     * saveBitmap, which sets imagePath.
     */
    public void saveComposite() {

        // overlayDrawable must be a BitmapDrawable, or this cast throws. If the frame probe in
        // onCreate failed, frameWidth and frameHeight hold the player's video size here.
        Bitmap scaledOverlay = scaleBitmap(((BitmapDrawable) overlayDrawable).getBitmap(), frameWidth, frameHeight);

        // Pixels outside the drawn picture stay transparent, so ffmpeg's overlay lets the video
        // show through them.
        Bitmap result = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint();

        paint.setAlpha(overlayAlpha);

        mCanvas.drawBitmap(scaledOverlay, 0, 0, paint);
        // The name is built from time-of-day fields followed by date fields and ends with .mp4;
        // saveBitmap then appends .png.
        String dateFormatted = new SimpleDateFormat("HH_mm_ss_yyyy_MM_dd").format(new Date());
        saveBitmap("/" + dateFormatted + ".mp4", 100, result);
    }

    /**
     * Stretches bm to exactly newWidth x newHeight with separate x and y factors, so the aspect is
     * not kept: 800 x 600 to 1280 x 720 uses 1.6 and 1.2. Filtering is off, so pixels are sampled
     * without smoothing.
     */
    public Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Writes bm as a PNG under baseDir/temp and sets imagePath to that file. It returns false
     * when the write failed. PNG is lossless, so quality is ignored.
     */
    public boolean saveBitmap(String name, int quality, Bitmap bm) {
        String Extension = ".png";
        File dir = new File(baseDir + "temp/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        BufferedOutputStream outputStream = null;
        try {

            BitmapFactory.Options optns = new BitmapFactory.Options();
            optns.inSampleSize = 5;
            imagePath = baseDir + "temp/" + name + Extension;

            outputStream = new BufferedOutputStream(new FileOutputStream(
                    imagePath
            ));
            bm.compress(Bitmap.CompressFormat.PNG, quality
                    , outputStream);
            outputStream.flush();
            outputStream.close();
            // Registers the PNG with the media scanner; the completion callback does nothing.
            MediaScannerConnection.scanFile(this,
                    new String[]{imagePath.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
            return false;
        }
        return true;
    }

    /**
     * Builds an ffmpeg command that scales the video to videoWidth x videoHeight and lays the PNG
     * over it at the top-left. Output is cut to durationSec and encoded with libx264 ultrafast
     * plus 128k stereo audio at 44.1 kHz. In the unlabelled graph, scale takes the first input and
     * overlay takes its second pad from the next free input, the PNG.
     */
    public List<String> buildOverlayCommand(Context context, String videoPath, int videoWidth, int videoHeight, String preFilter, String overlay, String outPath, int durationSec) {
        ffmpegArgs = new LinkedList<String>();
        ffmpegArgs.add(ProcessUtils.FFMPEG_PATH);
        ffmpegArgs.add("-y");
        ffmpegArgs.add("-i");
        ffmpegArgs.add(videoPath);
        ffmpegArgs.add("-i");
        ffmpegArgs.add(overlay);
        // A non-empty preFilter is chained in front of the scale.
        if (preFilter.length() != 0) {
            ffmpegArgs.add("-filter_complex");
            ffmpegArgs.add(preFilter + "," + "scale=" + videoWidth + "x" + videoHeight + "," +
                    "overlay");
        } else {
            ffmpegArgs.add("-filter_complex");
            ffmpegArgs.add("scale=" + videoWidth + "x" + videoHeight + "," +
                    "overlay");
        }
        ffmpegArgs.add("-t");
        // formatSeconds turns 75 into 00:01:15.
        ffmpegArgs.add(formatSeconds(durationSec));
        ffmpegArgs.add("-c:v");
        ffmpegArgs.add("libx264");
        ffmpegArgs.add("-preset");
        ffmpegArgs.add("ultrafast");
        ffmpegArgs.add("-ar");
        ffmpegArgs.add("44100");
        ffmpegArgs.add("-ac");
        ffmpegArgs.add("2");
        ffmpegArgs.add("-ab");
        ffmpegArgs.add("128k");
        ffmpegArgs.add("-strict");
        // -strict -2 lets older ffmpeg builds use their experimental encoders.
        ffmpegArgs.add("-2");
        ffmpegArgs.add(outPath);
        return ffmpegArgs;
    }

    /**
     * Splits seconds into HH:MM:SS for -t: 3725 gives 01:02:05. Hours are not capped, so 360000
     * gives 100:00:00.
     */
    private String formatSeconds(int duration) {
        int hours = duration / 3600;
        int minutes = (duration % 3600) / 60;
        int seconds = duration % 60;
        return (twoDigits(hours)) + ":" + (twoDigits(minutes)) + ":" + (twoDigits(seconds));
    }

    /**
     * Pads a single digit with a zero: 0 gives 00 and 7 gives 07, while 42, like any value of two
     * or more digits, is returned unchanged.
     */
    private String twoDigits(int n) {
        return (n == 0 ? "00" : n / 10 != 0 ? n + "" : "0" + n);
    }


    /**
     * Builds an ffmpeg command that cuts the input to durationInSec and applies one -vf chain
     * chosen by effect name, with a non-empty preFilter in front. Every entry of effectNames has a
     * case. The output's rotate tag is set to 0, and it is encoded with libx264 ultrafast plus AAC
     * audio at 44.1 kHz and 128k.
     */
    public List<String> buildFilterCommand(String videoPath, String selected, int durationInSec, String preFilter, String outputVideo) {
        ffmpegArgs = new LinkedList<String>();
        ffmpegArgs.add(ProcessUtils.FFMPEG_PATH);
        ffmpegArgs.add("-y");
        ffmpegArgs.add("-i");
        ffmpegArgs.add(videoPath);
        // -t after the input limits the output length: 3 for previews and totalSeconds for full
        // renders.
        ffmpegArgs.add("-t");
        ffmpegArgs.add(formatSeconds(durationInSec));
        ffmpegArgs.add("-vf");

        String preText = "";
        if (preFilter.length() != 0) {
            preText = preFilter + ",";
        }
        switch (selected) {
            case "original":
                ffmpegArgs.add(preText + "hue=h=0:s=2.5");
                break;
            case "blacknwhite":
                ffmpegArgs.add(preText + "hue=h=0:s=0");
                break;
            case "colorswing":
                ffmpegArgs.add(preText + "hue=H=2*PI*t: s=sin(2*PI*t)+1");
                break;
            case "blur":
                ffmpegArgs.add(preText + "boxblur=2:1:cr=0.5:ar=0.5");
                break;
            case "negative":
                ffmpegArgs.add(preText + "lutyuv=y=negval");
                break;
            case "noise":
                ffmpegArgs.add(preText + "noise=alls=20:allf=t+u");
                break;
            case "unsharp":
                ffmpegArgs.add(preText + "unsharp=7:7:-2:7:7:-2");
                break;
            case "sharp":
                ffmpegArgs.add(preText + "unsharp=luma_msize_x=7:luma_msize_y=7:luma_amount=2.5");
                break;
            case "vignette":
                ffmpegArgs.add(preText + "vignette='PI/4+random(1)*PI/50':eval=frame");
                break;
            case "oldfilm":
                ffmpegArgs.add(preText + "hue=h=0:s=-0.4");
                break;
            case "sepia":
                ffmpegArgs.add(preText + "hue=h=0.35:s=0.25");
                break;
            case "redboost":
                ffmpegArgs.add(preText + "hue=h=-0.05:s=0.20");
                break;
            case "blue":
                ffmpegArgs.add(preText + "hue=h=2.15:s=0.25");
                break;
            case "contrast":
                ffmpegArgs.add(preText + "colorlevels=rimin=0.039:gimin=0.039:bimin=0.039:rimax=0.96:" +
                        "gimax=0.96:" +
                        "bimax=0.96");
                // Contrast and bright also force yuv420p output pixels.
                ffmpegArgs.add("-pix_fmt");
                ffmpegArgs.add("yuv420p");
                break;
            case "bright":
                ffmpegArgs.add(preText + "colorlevels=romin=0.5:gomin=0.5:bomin=0.5");
                ffmpegArgs.add("-pix_fmt");
                ffmpegArgs.add("yuv420p");
        }
        ffmpegArgs.add("-metadata:s:v");
        ffmpegArgs.add("rotate=0");
        ffmpegArgs.add("-c:v");
        ffmpegArgs.add("libx264");
        ffmpegArgs.add("-preset");
        ffmpegArgs.add("ultrafast");
        ffmpegArgs.add("-ar");
        ffmpegArgs.add("44100");
        ffmpegArgs.add("-c:a");
        ffmpegArgs.add("aac");
        ffmpegArgs.add("-ab");
        ffmpegArgs.add("128k");
        ffmpegArgs.add("-strict");
        ffmpegArgs.add("-2");
        ffmpegArgs.add(outputVideo);
        return ffmpegArgs;
    }

    /**
     * Builds the second export pass. ffmpeg's movie source loads the logo PNG from
     * overlayImagePath, and overlay places it at the bottom-right corner: a 1280 x 720 video with
     * a 200 x 100 logo gives 1080:620. The input is the field videoPath, which onPostExecute has
     * pointed at the first-pass file. The -t value is durationSeconds as plain seconds.
     */
    public List<String> buildWatermarkCommand(String videoPath, int durationInSec, String outputVideo) {
        ffmpegArgs = new LinkedList<String>();
        ffmpegArgs.add(ProcessUtils.FFMPEG_PATH);
        ffmpegArgs.add("-y");
        ffmpegArgs.add("-i");
        ffmpegArgs.add(this.videoPath);
        ffmpegArgs.add("-vf");
        ffmpegArgs.add("movie=" + overlayImagePath + " [watermark]; [in][watermark] overlay="+(videoWidth - logoWidth)+":"+ (videoHeight - logoHeight)+" [out]");
        ffmpegArgs.add("-t");
        ffmpegArgs.add("" + durationSeconds);
        ffmpegArgs.add(outputVideo);
        return ffmpegArgs;
    }

    /**
     * Preview counterpart of parseProgress. It parses the stamps the same way but measures them
     * against progressSeconds + 2, sends the seconds to showExportProgress and returns the last
     * value for lines without a stamp.
     */
    public int parseExportProgress(String progress) {
        Pattern pattern = Pattern.compile(timePattern);
        Matcher matcher = pattern.matcher(progress);
        if (!TextUtils.isEmpty(progress) && progress.contains("time=")) {
            int percentage = 0;
            while (matcher.find()) {
                String timeStr = matcher.group();
                timeStr = timeStr.substring(timeStr.lastIndexOf('=') + 1);
                String[] times = timeStr.split(":");
                float totalSecond = Float.valueOf(times[0]) * 60 * 60 +
                        Float.valueOf(times[1]) * 60 +
                        Float.valueOf(times[2]);
                Log.e("time", "totalSecond:" + totalSecond);
                // The divisor is progressSeconds + 2, so a pass seldom reads exactly 100. For the
                // 3-second preview clip, time=2.5 gives 100 * 2.5 / 5 = 50.
                percentage = (int) (100 * totalSecond / (progressSeconds + 2));
                Log.e("time", "endPos:" + totalSeconds);
                showExportProgress(totalSecond);
            }
            lastProgress = percentage;
            return percentage;
        } else {
            Log.e("time", "not contain time " + progress);
            return lastProgress;
        }
    }

    private void showExportProgress(final float seconds) {
        // Same scale as parseExportProgress, over the full bar with no phase split. seconds 2.5
        // with progressSeconds 3 gives 50.
        final double percent = 100.0 * seconds / (progressSeconds + 2.0);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("timeToatal", "progress __" + percent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        percentText.setText("" + (int) percent);
                        progressBar.animateProgress((int) seconds, 0, (int) percent);
                    }
                });
            }
        });
    }

    /**
     * Second export pass, started from ProcessVideoTask.onPostExecute. It renders the watermark
     * into a new file under the folder_name directory, then scans it, closes the progress dialog,
     * restores the source path and opens ShareActivity. It has no dialog of its own and relies on
     * the one ProcessVideoTask left showing.
     */
    class SaveVideoTask extends AsyncTask {
        private SaveVideoTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute is given an empty Void array, so the raw Object[] received here is that same
            // array and the cast to Void[] holds.
            return exportInBackground((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            finishSaving((Void) o);
        }

        /**
         * Picks the final name under the folder_name directory, builds the watermark command from
         * the first-pass file and runs it through runCommand. Its progress fills 50–100, since the
         * first pass left processPhase at 1. Always returns null.
         */
        protected Void exportInBackground(Void... param) {
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File outputDir = new File(outputPath);
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            outputPath = outputDir.getAbsolutePath() + "/FilterVid_" + System.currentTimeMillis() + ".mp4";
            ffmpegArgs = buildWatermarkCommand(videoPath, totalSeconds, outputPath);
            exportPending = false;
            runCommandList(ffmpegArgs, totalSeconds);
            System.out.println("input = " + inputFiles);
            System.out.println("output = " + finalPath);
            return null;
        }

        /**
         * Unlike ProcessVideoTask's version, this leaves progressSeconds as it is and always uses
         * the export runner.
         */
        public void runCommandList(List<String> ffmpegArgs, int totalSeconds) {
            command = new String[ffmpegArgs.size()];
            int i = 0;
            for (String s : ffmpegArgs) {
                command[i] = s.toString();
                i++;
            }
            runCommand();
        }

        /**
         * Runs on the main thread once the watermark pass has finished.
         */
        protected void finishSaving(Void result) {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            // The dialog that ProcessVideoTask opened closes only now, after both passes.
            if (progressDialog != null & progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            finalPath = outputPath;
            // Leaving export mode and restoring videoPath makes the next render start from the
            // user's clip rather than the first-pass file.
            exportMode = false;
            videoPath = sourceVideoPath;
            outputUri = Uri.parse(finalPath);
            startActivityForResult(new Intent(VideoOverlayActivity.this, ShareActivity.class).setData(outputUri), 99);
            // Empties the temp folder by deleting each entry directly inside it; the folder itself
            // is kept.
            File intermediateDir = new File(ProcessUtils.storageRoot + ProcessUtils.appFolder + "TempVideoEditor");
            if (intermediateDir.isDirectory()) {
                String[] children = intermediateDir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(intermediateDir, children[i]).delete();
                }
            }
        }
    }

    /**
     * Lists effect thumbnails with labels; tapping one calls applyFilter with its position, which
     * indexes effectNames.
     */
    public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder> {
        private LayoutInflater inflater;
        private Context context;
        int[] effectIcons;
        String[] effectNames;

        public EffectAdapter(Context context, int[] effectIcons, String[] effectNames) {
            this.context = context;
            this.effectIcons = effectIcons;
            this.effectNames = effectNames;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EffectHolder(inflater.inflate(R.layout.gallery_item, parent, false));
        }

        @Override
        public void onBindViewHolder(EffectHolder viewHolder, int position) {
            viewHolder.iconView.setBackgroundResource(effectIcons[position]);
            viewHolder.nameView.setText(effectNames[position]);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are drawable resource ids, so the two entries that share effect2 get the
            // same id.
            return Integer.valueOf(effectIcons[position]);
        }

        @Override
        public int getItemCount() {
            // The count comes from the icons, so effectNames must be at least as long.
            return effectIcons.length;
        }

        public class EffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView iconView;
            private LinearLayout cardLayout;
            private TextView nameView;

            EffectHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.iv_gallery_item);
                cardLayout = (LinearLayout) itemView.findViewById(R.id.card1);
                nameView = (TextView) itemView.findViewById(R.id.tvName);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                applyFilter(getAdapterPosition());
            }
        }
    }

    /**
     * Lists overlay thumbnails with labels; tapping one calls selectOverlay, which indexes
     * overlayPics by the same position.
     */
    public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayHolder> {
        private LayoutInflater inflater;
        private Context context;
        int[] overlayIcons;
        String[] overlayNames;

        public OverlayAdapter(Context context, int[] overlayIcons, String[] overlayNames) {
            this.context = context;
            this.overlayIcons = overlayIcons;
            this.overlayNames = overlayNames;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public OverlayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OverlayHolder(inflater.inflate(R.layout.gallery_item, parent, false));
        }

        @Override
        public void onBindViewHolder(OverlayHolder viewHolder, int position) {
            viewHolder.iconView.setBackgroundResource(overlayIcons[position]);
            viewHolder.nameView.setText(overlayNames[position]);
        }

        @Override
        public long getItemId(int position) {
            return Integer.valueOf(overlayIcons[position]);
        }

        @Override
        public int getItemCount() {
            return overlayIcons.length;
        }

        public class OverlayHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView iconView;
            private LinearLayout cardLayout;
            TextView nameView;

            OverlayHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.iv_gallery_item);
                cardLayout = (LinearLayout) itemView.findViewById(R.id.card1);
                nameView = (TextView) itemView.findViewById(R.id.tvName);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                selectOverlay(getAdapterPosition());
            }
        }
    }

    /**
     * Builds the full-screen save dialog shown by the save button outside mode 0. Its ad button
     * calls showRewardedAd. The render then starts from the rewarded listener once the ad closes
     * with a reward, or at once if ads failed to load.
     */
    private void initCreateDialog() {
        createDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        createDialog.setContentView(R.layout.dailog_create);
        createDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        createDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Every key except the back key's release is consumed; that release is left to the
                // dialog's default handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        });
        ImageView close = (ImageView) createDialog.findViewById(R.id.closedialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDialog.dismiss();
            }
        });
        LinearLayout watchAdButton = (LinearLayout) createDialog.findViewById(R.id.save_ad);
        watchAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRewardedAd();
            }
        });
    }

    /**
     * Creates the rewarded ad, installs the listener that turns an earned reward into a render,
     * and starts the first load. Each step is logged to analytics with the ad unit id.
     */
    public void initRewardedAd() {
        rewardedAd = RewardedVideoAdFactory.getInstance(this);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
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
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // rewardLoaded, set in onRewarded, decides whether the render runs. Either way a
                // new ad is requested for the next save.
                if (rewardLoaded) {
                    rewardLoaded = false;
                    new ProcessVideoTask().execute();
                    loadRewardedAd();
                } else {
                    Toast.makeText(VideoOverlayActivity.this, "Make sure you watch full video or try again.", Toast.LENGTH_SHORT).show();
                    loadRewardedAd();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Only a positive reward amount counts as earned.
                if (rewardItem != null && rewardItem.getAmount() > 0) {
                    rewardLoaded = true;
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Toast.makeText(VideoOverlayActivity.this, "failed", Toast.LENGTH_SHORT).show();
                rewardFailed = true;
                Log.e("print", "onRewardedVideoAdFailedToLoad: " + i);
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Closes the save dialog when the ad plays to the end; the render waits for the
                // close callback.
                createDialog.dismiss();
            }
        });
        loadRewardedAd();
    }

    /**
     * Skips the request when an ad is already loaded.
     */
    public void loadRewardedAd() {
        if (rewardedAd != null && !rewardedAd.isLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
            analytics.logEvent("AdMobVideoLoading", params);
            rewardedAd.loadAd(Splash_Activity.config.getAdmobVideo(), new AdRequest.Builder().build());
        }
    }

    /**
     * Shows a loaded ad and returns true. With no ad but an earlier load failure, it starts the
     * render right away. Otherwise it does nothing and returns false, which its caller ignores.
     */
    public boolean showRewardedAd() {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
            analytics.logEvent("AdMobVideoShow", params);
            rewardedAd.show();
            return true;
        }

        if (rewardFailed) {
            new ProcessVideoTask().execute();
            return true;
        }
        return false;
    }

    /**
     * Sets up the interstitial shown after showResult; each close requests the next one so it can
     * be ready for the following result.
     */
    private void initInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                Bundle params = new Bundle();
                params.putString("adid", "" + Splash_Activity.config.getAdmobInter());
                analytics.logEvent("AdMobInterLoaded", params);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
    }

    /**
     * Requests an interstitial only when none is loaded.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterLoading", params);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows the interstitial only if it has loaded; otherwise nothing happens.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterShow", params);
            interstitialAd.show();
        }
    }

    /**
     * ShareActivity is opened with request code 99 from several places. When it returns RESULT_OK,
     * this screen also reports RESULT_OK and finishes; other results leave the editor open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 99) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
