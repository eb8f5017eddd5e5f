package com.dorlavia.moviemaker.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.splash.Splash_Activity;
import com.dorlavia.moviemaker.videoeditor.tovideo.RoundedHorizontalProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.RewardItem;
import unnamed.RewardedVideoAd;
import unnamed.RewardedVideoAdListener;
import unnamed.ProcessUtils;
import unnamed.AdBannerLoader;
import unnamed.MediaUtils;
import unnamed.FeatureFlags;
import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;
import unnamed.RewardedVideoAdFactory;

/**
 * Acts as its own SeekBar listener, so dragging the preview bar can stop and restart the
 * seekTicker updates through the handler.
 */
public class CompressActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Static handle to the live screen, set in onCreate. onDestroy clears it only while it still
     * points at this instance, so a newer screen is not cleared by an older one. The dialogs use
     * it as their context.
     */
    public static CompressActivity instance = null;
    /**
     * Video bitrate for level 9, worked out in CompressTask.doInBackground from targetSizeMb and
     * the clip length.
     */
    static long videoBitrate = 0;
    /**
     * Target size in megabytes, kept as text. It stays "0" until CustomSizeDialog accepts a value.
     * Because it is static, the value carries over to later instances of this screen.
     */
    static String targetSizeMb = "0";
    /**
     * Set from the "song" extra in both initViews and onResume. onCreate reads it right after
     * initViews has run.
     */
    public static String sourcePath;
    public static Boolean watermarkReady = false;
    /**
     * Clip bounds in milliseconds, filled when the video is prepared. elapsedSeconds(trimStart,
     * videoDuration) turns them into the whole-second length used for estimates and the level 9
     * bitrate.
     */
    int trimStart;
    int videoDuration;
    public int durationMs;
    public boolean isReady = false;
    public ProgressDialog progressDialog;
    /**
     * One hundredth of the shorter screen side in pixels, set in initViews.
     */
    int pixelUnit = 4;
    /**
     * True until onPause. The prepared listener uses it to choose between first-time setup and
     * only seeking back to trimStart.
     */
    boolean isVisible = true;
    public boolean isActive = true;
    boolean wasPaused = false;
    public int selectedMode = 0;
    LinearLayout doneButton;
    ImageView overlayView;
    TextView percentText;
    private Dialog createDialog;
    private InterstitialAd interstitialAd;
    /**
     * Chooses the export flow: false runs a single ffmpeg pass, true runs the compress pass and
     * then the logo overlay pass. The done button sets it to true.
     */
    private boolean watermarkEnabled;
    private Bitmap editLogo;
    private RewardedVideoAd rewardedAd;
    /**
     * Set by onRewarded when the reward amount is positive, and checked and cleared when the ad
     * closes.
     */
    private boolean rewardEarned;
    /**
     * Once a rewarded load fails, showRewardedAd starts the export without showing an ad.
     */
    private boolean rewardLoadFailed;
    LinearLayout backButton;
    private RoundedHorizontalProgressBar progressBar;
    private TextView progressPercentText;
    private FirebaseAnalytics analytics;
    /**
     * The running ffmpeg process. Each run replaces it and destroys it in its finally block.
     */
    private Process ffmpegProcess;
    private String videoWidth;
    private String scaleFilter;
    private Bitmap watermarkBitmap;
    private RelativeLayout videoLayout;
    private RelativeLayout videoContainer;
    private float aspectRatio;
    private MediaPlayer videoPlayer;
    private Dialog processDialog;
    /**
     * Argument array for Runtime.exec. The tasks fill it and the run methods read it, so it must
     * be set before either run method is called.
     */
    private String[] ffmpegCommand;
    Button customButton;
    private Uri finalUri;
    /**
     * Output path of the pass in progress. finalPath copies it in onPostExecute, once the pass has
     * finished.
     */
    private String outputPath;
    private String finalPath;
    /**
     * Input for the next ffmpeg pass. It starts as the "song" extra and is replaced by the
     * intermediate file before the overlay pass.
     */
    private String songPath;
    TextView formatText;
    TextView sizeText;
    TextView compressSizeText;
    private TextView remainingText;
    public ImageView playButton;
    private VideoView videoView;
    Button lowButton;
    Button mediumButton;
    Button highButton;
    private SeekBar seekBar;
    private TextView durationText;
    /**
     * Quality code read by CompressTask: 6 encodes at 320x240, 7 at 640x480, 8 at 720x480, and 9
     * uses a bitrate derived from targetSizeMb.
     */
    public int qualityLevel = 6;
    private ProgressUpdateHandler progressUpdater = new ProgressUpdateHandler();
    /**
     * Created while the activity is constructed on the main thread, so seekTicker posts run there.
     */
    private final Handler handler = new Handler();
    /**
     * Clip length in whole seconds, used as the denominator of every progress percentage.
     * CompressTask recomputes it from the VideoView before each export.
     */
    private int durationSeconds;
    /**
     * 0 during the first pass of the two-pass export and 1 after it. reportHalfProgress uses it to
     * choose which half of the bar to fill.
     */
    private int passIndex = 0;
    /**
     * Matches "time=" followed by three two-digit fields and a two-digit fraction. The dot before
     * the fraction is unescaped, so it matches any single character.
     */
    String timeRegex = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Last percentage parsed. It is returned for log lines that carry no "time=" value.
     */
    private int lastPercent;
    private Bitmap savedLogo = null;
    String watermarkPath = null;
    private Bitmap overlayBitmap = null;
    int stopPosition = 0;
    /**
     * Size of the edit logo bitmap. The overlay pass subtracts it from the output size to place
     * the logo in the corner.
     */
    private int logoWidth;
    private int logoHeight;
    /**
     * Width and height of the first-pass output, read in CompressTask.onPostExecute before the
     * overlay pass begins.
     */
    private int outputWidth;
    private int outputHeight;

    Runnable playbackTicker = new Runnable() {
        public void run() {
            if (videoView.isPlaying()) {
                int currentPosition = videoView.getCurrentPosition();
                seekBar.setProgress(currentPosition);
                try {
                    remainingText.setText(formatDuration(currentPosition));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (currentPosition == stopPosition) {
                    seekBar.setProgress(0);
                    remainingText.setText("00:00");
                    handler.removeCallbacks(playbackTicker);
                    return;
                }
                handler.postDelayed(playbackTicker, 200L);
                return;
            }
            seekBar.setProgress(stopPosition);
            try {
                remainingText.setText(formatDuration(stopPosition));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            handler.removeCallbacks(playbackTicker);
        }
    };

    /**
     * Splits milliseconds into whole minutes and the seconds left over: 125000 ms gives 2 minutes
     * and 125 - 120 = 5 seconds, so "02:05". Minutes are not capped at 59.
     */
    @SuppressLint("NewApi")
    public static String formatDuration(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Stops the 100 ms position updates while the user drags, so they don't move the thumb under
     * the finger.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(seekTicker);
    }

    /**
     * Seeks the preview to the place where the thumb was released, then restarts the periodic
     * updates.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(seekTicker);
        videoView.seekTo(seekBar.getProgress());
        startSeekUpdates();
    }

    private void startSeekUpdates() {
        handler.postDelayed(seekTicker, 100);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_compress);
        // The analytics instance must exist before initAds, because the ad callbacks log events
        // through it.
        analytics = FirebaseAnalytics.getInstance(this);
        initAds();
        wasPaused = false;
        isVisible = true;
        // initViews must run before the MediaPlayer below and before readVideoWidth, because it
        // reads the "song" extra into sourcePath and songPath.
        initViews();
        instance = this;
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        // A throwaway player is created only to read the video's width and height for the aspect
        // ratio, and is released right after.
        videoPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(sourcePath));
        aspectRatio = ((float) videoPlayer.getVideoWidth()) / ((float) videoPlayer.getVideoHeight());
        videoPlayer.release();
        // Sizing waits for the first layout pass, because measured sizes are zero before then. The
        // listener removes itself first, so it runs once.
        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The older method name is used on API levels below 16, which lack
                // removeOnGlobalLayoutListener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    videoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                int videoLayoutWidth = videoLayout.getMeasuredWidth();
                int videoLayoutHeight = videoLayout.getMeasuredHeight();
                float videoLayoutAspectRatio = ((float) videoLayoutWidth) / ((float) videoLayoutHeight);
                RelativeLayout.LayoutParams videoContainerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
                // For landscape video the box fits the width or the height, whichever is tighter.
                // A 1920x1080 video (1.778) in a 1080x900 area (1.2) gets width 1080 and height
                // 1080 / 1.778 = 607.
                if (aspectRatio >= 1.0f) {
                    if (aspectRatio > videoLayoutAspectRatio) {
                        videoContainerParams.width = videoLayoutWidth;
                        videoContainerParams.height = (int) (((float) videoLayoutWidth) / aspectRatio);
                    } else {
                        videoContainerParams.width = (int) (aspectRatio * ((float) videoLayoutHeight));
                        videoContainerParams.height = videoLayoutHeight;
                    }
                } else if (aspectRatio > videoLayoutAspectRatio) {
                    videoContainerParams.width = (int) (aspectRatio * ((float) videoLayoutHeight));
                    videoContainerParams.height = videoLayoutHeight;
                } else {
                    videoContainerParams.width = (int) (aspectRatio * ((float) videoLayoutHeight));
                    videoContainerParams.height = videoLayoutHeight;
                }
                watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dellogo);
                overlayBitmap = watermarkBitmap;
                overlayView = (ImageView) findViewById(R.id.bitmap);
                overlayView.setImageBitmap(overlayBitmap);
                // Tapping the logo preview pauses playback and opens the full-screen create
                // dialog. initCreateDialog has already run by then, because onCreate returns
                // before the first layout pass.
                overlayView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (videoView.isPlaying()) {
                            playButton.setBackground(getResources().getDrawable(R.drawable.ivpause));
                            videoView.pause();
                        }
                        createDialog.show();
                    }
                });
                videoContainer.setLayoutParams(videoContainerParams);
                videoLayout.requestLayout();
            }
        });
        // Reads the width through songPath, which initViews has just set. The width is built into
        // the level 9 scale filter.
        videoWidth = readVideoWidth();
        scaleFilter = buildScaleFilter(videoWidth);
        // The edit logo's size is kept for the overlay position, and the same bitmap is the one
        // saveWatermarkImage writes to disk.
        editLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        logoWidth = editLogo.getWidth();
        logoHeight = editLogo.getHeight();
        savedLogo = editLogo;
        saveWatermarkImage();
        initCreateDialog();
    }

    /**
     * Both ad units read their ids from Splash_Activity.config, which must already be set when
     * this screen is created.
     */
    private void initAds() {
        initRewardedAd();
        setupInterstitial(this);
        loadInterstitialAd();
    }

    /**
     * Returns the width as the metadata string, or null when the key is absent, and releases the
     * retriever before returning.
     */
    public String readVideoWidth() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(songPath);
        String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        releaseRetriever(retriever);
        if (FeatureFlags.enabled) {
        }
        return videoWidth;
    }

    /**
     * Wraps release so that an exception thrown while freeing the retriever is only printed and
     * never reaches the caller.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes savedLogo as tmp.png in the VideoEditor/TMPIMG folder on external storage, so ffmpeg
     * can read the logo as a file. On success it sets watermarkReady and watermarkPath.
     */
    private void saveWatermarkImage() {
        String tmpImageDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/";
        File directory = new File(tmpImageDirPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, "tmp.png");
        // Any previous tmp.png is deleted first, so a new FileOutputStream never writes into an
        // old file.
        if (file.exists()) {
            file.delete();
        }
        try {
            if (this.savedLogo != null) {
                Log.e("print", "store: " + this.savedLogo);
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    // PNG is lossless, so Android ignores the quality value of 90 here.
                    this.savedLogo.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                    outputStream.flush();
                } finally {
                    // Closing in finally frees the stream even when compress or flush throws. That
                    // exception then lands in the empty catch and leaves watermarkPath null.
                    outputStream.close();
                }
                watermarkReady = true;
                this.watermarkPath = file.getAbsolutePath();
                Log.e("print", "store: " + this.watermarkPath);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds an ffmpeg scale filter that sets the width and lets ffmpeg compute the height from
     * the aspect ratio: "1920" gives "scale=1920:-1".
     */
    public String buildScaleFilter(String videoWidth) {
        return "scale=" + videoWidth + ":-1";
    }

    /**
     * The "song" extra is read again here, which restores songPath after an export has pointed it
     * at an intermediate file.
     */
    public void onResume() {
        super.onResume();
        isActive = true;
        wasPaused = false;
        songPath = getIntent().getStringExtra("song");
        sourcePath = songPath;
        // Playback that is still running on return is paused, and the play icon is shown again.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Binds the views, sizes the preview box, shows the size and extension of the source file,
     * prepares the VideoView and installs every click handler. It also sets songPath and
     * sourcePath, which the rest of onCreate depends on.
     */
    public void initViews() {
        isActive = true;
        // On a 1080x2340 screen the shorter side is 1080, which gives a pixelUnit of 10.
        pixelUnit = getMinScreenSize() / 100;
        selectedMode = 0;
        songPath = getIntent().getStringExtra("song");
        sourcePath = songPath;
        videoView = (VideoView) findViewById(R.id.addcutsvideoview);
        playButton = (ImageView) findViewById(R.id.videoplaybtn);
        doneButton = (LinearLayout) findViewById(R.id.compress_done);
        backButton = (LinearLayout) findViewById(R.id.backButton);
        lowButton = (Button) findViewById(R.id.btnlow);
        mediumButton = (Button) findViewById(R.id.btnmedium);
        highButton = (Button) findViewById(R.id.btnhigh);
        customButton = (Button) findViewById(R.id.btncustom);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        remainingText = (TextView) findViewById(R.id.txtDurationleft);
        formatText = (TextView) findViewById(R.id.textformatValue);
        sizeText = (TextView) findViewById(R.id.textsizeValue);
        percentText = (TextView) findViewById(R.id.textCompressPercentage);
        compressSizeText = (TextView) findViewById(R.id.textcompressSize);
        RelativeLayout previewContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        seekBar.setOnSeekBarChangeListener(this);
        Display display = getWindowManager().getDefaultDisplay();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
        // The preview is as wide as the display and 100 dp shorter than that. At density 2.75 on a
        // 1080 px display, the height is 1080 - 275 = 805.
        params.height = display.getWidth() - dpToPx(100);
        params.width = display.getWidth();
        previewContainer.setLayoutParams(params);
        showFileInfo(sourcePath);
        if (qualityLevel == 0) {
            applyQuality(7);
        }
        setupVideoPlayer();
        previewContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                togglePlayback();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Pauses playback, makes sure the logo file exists and then starts the two-pass export
        // with the current qualityLevel.
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    playButton.setBackground(getResources().getDrawable(R.drawable.ivpause));
                    videoView.pause();
                }
                // The logo is saved a second time only when the first save in onCreate left no
                // path.
                if (watermarkPath == null) {
                    saveWatermarkImage();
                }
                if (watermarkPath == null) {
                    Toast.makeText(CompressActivity.this, "Could not save the logo image.", Toast.LENGTH_SHORT).show();
                    return;
                }
                watermarkEnabled = true;
                new CompressTask().execute(new String[0]);
            }
        });
        // The low button picks level 8, which CompressTask encodes at 720x480.
        lowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetButtonBackgrounds();
                lowButton.setBackground(getResources().getDrawable(R.drawable.bg_sea));
                applyQuality(8);
            }
        });
        // The medium button picks level 7 (640x480).
        mediumButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetButtonBackgrounds();
                mediumButton.setBackground(getResources().getDrawable(R.drawable.bg_pink));
                applyQuality(7);
            }
        });
        // The high button picks level 6 (320x240).
        highButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetButtonBackgrounds();
                highButton.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
                applyQuality(6);
            }
        });
        // The custom button marks level 9 at once, and the dialog then sets targetSizeMb. Closing
        // the dialog with cancel switches back to level 7.
        customButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetButtonBackgrounds();
                customButton.setBackground(getResources().getDrawable(R.drawable.bg_purple));
                qualityLevel = 9;
                new CustomSizeDialog(CompressActivity.instance).show();
            }
        });
    }

    /**
     * Stores the level and shows the results of MediaUtils.estimateSize and
     * estimateReductionPercent for the clip length. The percentage is shown with a leading minus
     * sign.
     */
    private void applyQuality(int level) {
        qualityLevel = level;
        compressSizeText.setText("" + MediaUtils.estimateSize(sourcePath, elapsedSeconds(trimStart, videoDuration), qualityLevel));
        percentText.setText("-" + MediaUtils.estimateReductionPercent(sourcePath, elapsedSeconds(trimStart, videoDuration), qualityLevel) + "%");
    }

    private void showFileInfo(String path) {
        sizeText.setText(" " + MediaUtils.formatFileSize(path));
        formatText.setText(" " + MediaUtils.getFileExtension(path));
    }

    /**
     * Integer division drops the fraction: from 0 to 90500 ms gives 90 seconds.
     */
    public int elapsedSeconds(int startMillis, int endMillis) {
        return (endMillis - startMillis) / 1000;
    }

    /**
     * Loads the source into the VideoView and sets the prepare, error and play-button handlers.
     */
    public void setupVideoPlayer() {
        videoView.setVideoURI(Uri.parse(sourcePath));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // On the first prepare the clip bounds and durationSeconds are recorded. The start
                // and pause calls draw a frame, and seekTo(300) moves it to the frame at 300 ms.
                if (isVisible) {
                    trimStart = 0;
                    videoDuration = mp.getDuration();
                    durationMs = mp.getDuration();
                    videoView.start();
                    videoView.pause();
                    playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                    videoView.seekTo(300);
                    durationSeconds = durationMs / 1000;
                    return;
                }
                // A prepare after onPause only redraws the frame at trimStart and keeps the
                // recorded bounds.
                videoView.start();
                videoView.pause();
                videoView.seekTo(trimStart);
            }
        });
        // The progress dialog is dismissed, and returning false leaves the error to the
        // VideoView's default handling.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                return false;
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                togglePlayback();
            }
        });
    }

    /**
     * Pauses when playing. Otherwise it starts playback, starts the ProgressUpdateHandler loop and
     * begins the 100 ms seek bar updates.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
            return;
        }
        videoView.start();
        progressUpdater.tick();
        playButton.setBackground(getResources().getDrawable(R.drawable.ivpause));
        startPlaybackUpdates();
    }

    private void startPlaybackUpdates() {
        videoView.start();
        startSeekUpdates();
    }

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel: 100 dp at density 2.75 is 275.5,
     * which becomes 275.
     */
    private int dpToPx(int dp) {
        return (int) ((((float) dp) * getResources().getDisplayMetrics().density) + 0.5f);
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Drops every pending ticker post and handler message, so no runnable touches views after the
     * screen is gone.
     */
    public void onDestroy() {
        selectedMode = 0;
        handler.removeCallbacksAndMessages(null);
        progressUpdater.removeCallbacksAndMessages(null);
        if (instance == this) instance = null;
        super.onDestroy();
    }

    /**
     * Returns the shorter side of the display in pixels, whatever the orientation.
     */
    private int getMinScreenSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        return width > height ? height : width;
    }

    public void onStart() {
        super.onStart();
    }

    public void onPause() {
        super.onPause();
        // Clearing isVisible makes the next prepare seek back to trimStart instead of setting up
        // again. If pausing throws, isActive is cleared.
        isVisible = false;
        try {
            if (videoView.isPlaying()) {
                playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                videoView.pause();
            }
        } catch (Exception e) {
            isActive = false;
        }
    }

    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Posts itself every 100 ms until removed. Each run copies the position and duration into the
     * seek bar and both time labels, and the duration is read again each time, so the bar's
     * maximum stays current.
     */
    private Runnable seekTicker = new Runnable() {
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100L);
            durationText.setText("" + ProcessUtils.formatTime(videoView.getDuration()));
            remainingText.setText("" + ProcessUtils.formatTime(videoView.getCurrentPosition()));
        }
    };

    /**
     * Compares the request with the source's size estimated from its bitrate. A bitrate of 4194304
     * gives 4096 after dividing by 1024, and over 60 seconds that is 245760 / 8192 = 30, so any
     * request above 30 exceeds it. A non-numeric bitrate throws NumberFormatException.
     */
    public boolean exceedsTargetSize(long requestedSizeMb, int durationSeconds) {
        return requestedSizeMb > (((long) durationSeconds) * (Long.parseLong(MediaUtils.getBitrate(sourcePath)) / 1024)) / 8192;
    }

    // True when the level 9 bitrate formula would give zero or less for this size and duration.
    private boolean belowMinimumSize(long requestedSizeMb, int durationSeconds) {
        // 1 MB over 60 s gives 8192 / 60 = 136, which passes. Over 70 s it gives 117, which is
        // rejected. A duration of zero returns false and skips the division.
        return durationSeconds > 0 && requestedSizeMb * 8192 / durationSeconds <= 128;
    }

    /**
     * Puts all four quality buttons back to the light background before one of them is
     * highlighted.
     */
    public void resetButtonBackgrounds() {
        customButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        highButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        lowButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        mediumButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
    }

    /**
     * Runs the single-pass command. Each stderr line goes through parseCompressProgress, which
     * updates the dialog on the main thread. The finally block destroys the process even after an
     * IOException.
     */
    private void runCompressProcess() {
        try {
            String[] strArr = ffmpegCommand;
            int length = strArr.length;
            for (int i = 0; i < length; i++) {
                Log.e("print", "showProgress: " + strArr[i]);
            }
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);
            // ffmpeg writes its progress log to stderr. The inner loop reads until end of stream,
            // which drains the pipe, and the outer loop keeps reading until the process is
            // reported complete.
            while (!ProcessUtils.isProcessCompleted(ffmpegProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    Log.e("process", line);
                    // Only logged: the percent is mapped onto 25 to 100, so 75 becomes 75 × 75 /
                    // 100 + 25 = 81.
                    Log.e("per", "" + ((int) ((Float.valueOf((float) parseCompressProgress(line)).floatValue() * 75.0f) / 100.0f + 25.0f)));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(ffmpegProcess);
        }
    }

    // Reads the "time=hh:mm:ss.xx" value from an ffmpeg log line and turns it into a percentage of the clip length.
    private int parseCompressProgress(String logLine) {
        // When a line holds several time values, the loop below keeps the last one.
        Matcher matcher = Pattern.compile(timeRegex).matcher(logLine);
        if (TextUtils.isEmpty(logLine) || !logLine.contains("time=")) {
            Log.e("time", "not contain time " + logLine);
            return lastPercent;
        }
        int percentage = 0;
        while (matcher.find()) {
            String timeValue = matcher.group();
            // Taking everything after the last '=' turns
            // "time=00:01:30.50" into "00:01:30.50", which is 0 × 3600 + 1 × 60 + 30.5 = 90.5 s.
            // With durationSeconds at 120 that is 75%.
            String[] arr = timeValue.substring(timeValue.lastIndexOf('=') + 1).split(":");
            int endPos = durationSeconds;
            // The three fields are parsed as floats, so the fraction in the seconds field is kept.
            float totalSecond = (((Float.valueOf(arr[0]).floatValue() * 3600.0f) + (Float.valueOf(arr[1]).floatValue() * 60.0f)) + Float.valueOf(arr[2]).floatValue()) * 1.0f;
            Log.e("time", "totalSecond:" + totalSecond);
            percentage = (int) ((((float) 100) * totalSecond) / ((float) endPos));
            Log.e("time", "endPos:" + endPos);
            reportCompressProgress(totalSecond);
        }
        this.lastPercent = percentage;
        return percentage;
    }

    private void reportCompressProgress(float totalSecond) {
        final double percent = (100.0d * ((double) totalSecond)) / ((double) durationSeconds);
        // The update is posted to the main looper, because this runs on the AsyncTask's worker
        // thread, and the progress views may only be changed there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Log.e("timeToatal", "progress __" + percent);
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressPercentText.setText("" + ((int) percent));
                        progressBar.animateProgress((int) totalSecond, 0, (int) percent);
                    }
                });
            }
        });
    }

    /**
     * Runs one pass of the two-pass export. Progress goes through parseEncodeProgressLine, so each
     * pass fills half of the bar.
     */
    private void runEncodeProcess() {
        try {
            String[] strArr = ffmpegCommand;
            int length = strArr.length;
            for (int i = 0; i < length; i++) {
                Log.e("print", "showProgress: " + strArr[i]);
            }
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);
            // Reads stderr the same way as runCompressProcess until the process is reported
            // complete.
            while (!ProcessUtils.isProcessCompleted(ffmpegProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    parseEncodeProgressLine(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(ffmpegProcess);
            // Set in finally, so the second pass reports in the upper half even when the first
            // pass ended with an IOException.
            this.passIndex = 1;
        }
    }

    private int parseEncodeProgressLine(String line) {
        Matcher matcher = Pattern.compile(this.timeRegex).matcher(line);
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            return this.lastPercent;
        }
        int percentage = 0;
        while (matcher.find()) {
            String[] split = matcher.group().substring(matcher.group().lastIndexOf('=') + 1).split(":");
            float totalSecond = (((Float.valueOf(split[0]).floatValue() * 3600.0f) + (Float.valueOf(split[1]).floatValue() * 60.0f)) + Float.valueOf(split[2]).floatValue()) * 1.0f;
            // The same time-to-percentage step as parseCompressProgress. The value is stored in
            // lastPercent and returned, but the bar gets the halved value from reportHalfProgress.
            percentage = (int) ((100.0f * totalSecond) / ((float) durationSeconds));
            reportHalfProgress(totalSecond);
        }
        this.lastPercent = percentage;
        return percentage;
    }

    // Each pass covers half of the progress bar; the second pass starts at 50.
    private void reportHalfProgress(float totalSecond) {
        // The two-pass export splits the bar in half. At 90.5 s of 120 the first pass shows 37 and
        // the second pass shows 87. Which half is used depends on passIndex, which
        // runEncodeProcess sets to 1 when a pass finishes.
        final double percent = (50.0d * ((double) totalSecond)) / ((double) durationSeconds);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (passIndex == 0) {
                            progressPercentText.setText("" + ((int) percent));
                            progressBar.animateProgress((int) totalSecond, 0, (int) percent);
                            return;
                        }
                        progressPercentText.setText("" + ((int) (percent + 50.0d)));
                        progressBar.animateProgress((int) totalSecond, 0, (int) (percent + 50.0d));
                    }
                });
            }
        });
    }

    /**
     * Builds the full-screen create dialog once. The logo preview opens it, and its save button
     * tries the rewarded ad.
     */
    private void initCreateDialog() {
        this.createDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.createDialog.setContentView(R.layout.dailog_create);
        this.createDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.createDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Consumes every key event except the release of the back key.
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false for the back key's release lets the dialog's own back handling
                // close it.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });
        LinearLayout saveAdButton = (LinearLayout) this.createDialog.findViewById(R.id.save_ad);
        ImageView closeButton = (ImageView) this.createDialog.findViewById(R.id.closedialog);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                createDialog.dismiss();
            }
        });
        // The boolean returned by showRewardedAd is ignored, so while the ad is still loading a
        // tap does nothing.
        saveAdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showRewardedAd();
            }
        });
    }

    /**
     * Gets the shared rewarded ad, attaches the listener and starts the first load.
     */
    public void initRewardedAd() {
        rewardedAd = RewardedVideoAdFactory.getInstance(this);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // The export starts only when onRewarded set the flag before the ad closed. In
                // both cases the next ad is requested at once.
                if (rewardEarned) {
                    rewardEarned = false;
                    new CompressTask().execute(new String[0]);
                    loadRewardedAd();
                } else {
                    Toast.makeText(CompressActivity.this, "Make sure you watch full video or try again.", Toast.LENGTH_SHORT).show();
                    loadRewardedAd();
                }
            }

            public void onRewardedVideoAdOpened() {
            }

            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewarded(RewardItem item) {
                // A null item or a zero amount earns no reward.
                if (item != null && item.getAmount() > 0) {
                    rewardEarned = true;
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                rewardLoadFailed = true;
                Log.e("print", "onRewardedVideoAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                Bundle params = new Bundle();
                params.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
                analytics.logEvent("AdMobVideoLoaded", params);
            }

            // Closes the create dialog when the ad's video has played to the end.
            public void onRewardedVideoCompleted() {
                createDialog.dismiss();
            }
        });
        loadRewardedAd();
    }

    /**
     * Skips the request when an ad is already loaded, so a ready ad is not replaced.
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
     * Returns true when an ad is shown or when the export starts in place of an ad. It returns
     * false only while a load is pending and has not failed.
     */
    public boolean showRewardedAd() {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
            analytics.logEvent("AdMobVideoShow", params);
            rewardedAd.show();
            return true;
        } else if (!rewardLoadFailed) {
            return false;
        } else {
            new CompressTask().execute(new String[0]);
            return true;
        }
    }

    /**
     * Creates the interstitial with the unit id from Splash_Activity.config. Closing an ad
     * requests the next one, so one is ready for the next export.
     */
    private void setupInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Bundle params = new Bundle();
                params.putString("adid", "" + Splash_Activity.config.getAdmobInter());
                analytics.logEvent("AdMobInterLoaded", params);
            }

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
     * Requests an ad only when none is loaded, with the same guard as loadRewardedAd.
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
     * Shows the interstitial only when one has loaded. Otherwise nothing happens and the share
     * screen opens on its own.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterShow", params);
            interstitialAd.show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 is the request code used for ShareActivity. An OK from the share
        // screen closes this screen too and passes OK upward.
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * First export pass. It shows the progress dialog, builds and runs the ffmpeg command off the
     * main thread, and then opens the share screen or hands over to WatermarkExportTask.
     */
    class CompressTask extends AsyncTask<String, Void, String> {
        CompressTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Resetting passIndex makes the first pass fill the lower half of the bar again, even
            // after an earlier export left it at 1.
            passIndex = 0;
            processDialog = new Dialog(CompressActivity.this);
            processDialog.setContentView(R.layout.dialog_process);
            processDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            processDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // progressBar and progressPercentText must be bound here, before doInBackground runs,
            // because the progress callbacks write to them.
            progressBar = (RoundedHorizontalProgressBar) processDialog.findViewById(R.id.progress_bar);
            processDialog.setCancelable(false);
            progressPercentText = (TextView) processDialog.findViewById(R.id.txtper);
            FrameLayout adLayout = (FrameLayout) processDialog.findViewById(R.id.native_ad);
            processDialog.show();
            AdBannerLoader.loadLargeBannerAd(CompressActivity.this, adLayout);
        }

        protected String doInBackground(String... params) {
            // The export folder is named by the folder_name string resource under the external
            // storage root and is created when missing.
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + CompressActivity.this.getResources().getString(R.string.folder_name);
            File outputDirectory = new File(outputPath);
            if (!outputDirectory.exists()) {
                outputDirectory.mkdirs();
            }
            // Refreshes the denominator for every progress percentage from the VideoView's
            // duration.
            durationSeconds = videoView.getDuration() / 1000;
            if (watermarkEnabled) {
                // In the two-pass flow the intermediate file goes into the temp folder that
                // WatermarkExportTask empties afterwards; it is created if missing.
                new File(outputDirectory, ProcessUtils.tempFolder).mkdirs();
                outputPath = outputDirectory.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "//CompressVid_" + System.currentTimeMillis() + ".mp4";
                // Level 6 is the only level in this branch whose command also takes the logo file
                // as a second input.
                if (qualityLevel == 6) {
                    ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", songPath, "-i", watermarkPath, "-s", "320x240", "-vcodec", "mpeg4", "-acodec", "aac", "-strict", "-2", "-ac", "1", "-ar", "16000", "-r", "20", "-ab", "32000", "-t", "" + durationSeconds, outputPath};
                } else if (qualityLevel == 7) {
                    ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", songPath, "-s", "640x480", "-vcodec", "mpeg4", "-acodec", "aac", "-strict", "-2", "-ac", "1", "-ar", "16000", "-r", "20", "-ab", "32000", "-t", "" + durationSeconds, outputPath};
                } else if (qualityLevel == 8) {
                    ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", songPath, "-s", "720x480", "-vcodec", "mpeg4", "-acodec", "aac", "-strict", "-2", "-ac", "1", "-ar", "16000", "-r", "20", "-ab", "32000", "-t", "" + durationSeconds, outputPath};
                } else if (qualityLevel == 9) {
                    // A 10 MB target over 60 s gives 10 × 8192 / 60 = 1365. After subtracting 128
                    // that is 1237, and multiplying by 1024 gives 1266688. That one value is
                    // passed as the target, minimum and maximum rate.
                    videoBitrate = Long.parseLong(targetSizeMb) * 8192 / ((long) elapsedSeconds(trimStart, videoDuration));
                    videoBitrate -= 128;
                    videoBitrate *= 1024;
                    ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", songPath, "-b:v", "" + videoBitrate, "-minrate", "" + videoBitrate, "-maxrate", "" + videoBitrate, "-vf", scaleFilter, "-strict", "-2", "-t", "" + durationSeconds, outputPath};
                }
            } else {
                outputPath = outputDirectory.getAbsolutePath() + "//CompressVid_" + System.currentTimeMillis() + ".mp4";
                if (qualityLevel == 6) {
                    ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", songPath, "-s", "320x240", "-vcodec", "mpeg4", "-acodec", "aac", "-strict", "-2", "-ac", "1", "-ar", "16000", "-r", "20", "-ab", "32000", "-t", "" + durationSeconds, outputPath};
                } else if (qualityLevel == 7) {
                    ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", songPath, "-s", "640x480", "-vcodec", "mpeg4", "-acodec", "aac", "-strict", "-2", "-ac", "1", "-ar", "16000", "-r", "20", "-ab", "32000", "-t", "" + durationSeconds, outputPath};
                } else if (qualityLevel == 8) {
                    ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", songPath, "-s", "720x480", "-vcodec", "mpeg4", "-acodec", "aac", "-strict", "-2", "-ac", "1", "-ar", "16000", "-r", "20", "-ab", "32000", "-t", "" + durationSeconds, outputPath};
                } else if (qualityLevel == 9) {
                    videoBitrate = Long.parseLong(targetSizeMb) * 8192 / ((long) elapsedSeconds(trimStart, videoDuration));
                    videoBitrate -= 128;
                    videoBitrate *= 1024;
                    ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", songPath, "-b:v", "" + videoBitrate, "-minrate", "" + videoBitrate, "-maxrate", "" + videoBitrate, "-vf", scaleFilter, "-strict", "-2", "-t", "" + durationSeconds, outputPath};
                }
            }
            // The choice of run method sets how progress is shown: the full bar for one pass, half
            // of it for each of the two passes.
            if (!watermarkEnabled) {
                runCompressProcess();
            } else {
                runEncodeProcess();
            }
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + finalPath);
            return null;
        }

        /**
         * Runs on the main thread once the pass has finished. It records the output as finalPath
         * and asks the media scanner to index it.
         */
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            finalPath = outputPath;
            MediaScannerConnection.scanFile(CompressActivity.this.getApplicationContext(), new String[]{finalPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            // One-pass flow: closes the dialog, opens ShareActivity with request code 99 and shows
            // an interstitial if one has loaded.
            if (!watermarkEnabled) {
                boolean hasDialog = processDialog != null;
                if (processDialog.isShowing() & hasDialog) {
                    processDialog.dismiss();
                }
                finalUri = Uri.parse(finalPath);
                startActivityForResult(new Intent(CompressActivity.this, ShareActivity.class).setData(finalUri), 99);
                showInterstitialAd();
                return;
            } else {
                // Second pass: overlay the logo on the compressed video.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(finalPath);
                // The intermediate file's size is read from its metadata here, and
                // WatermarkExportTask subtracts the logo size from it.
                outputWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)).intValue();
                outputHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)).intValue();
                releaseRetriever(retriever);
                // Pointing songPath at the intermediate file makes the overlay pass read the
                // compressed video. onResume later restores it from the intent.
                songPath = finalPath;
                new WatermarkExportTask().execute(new Void[0]);
                return;
            }
        }
    }

    /**
     * Second pass of the watermarked export. It overlays the logo file on the first-pass output,
     * writes the final file, then opens the share screen and empties the temp folder.
     */
    class WatermarkExportTask extends AsyncTask<Void, Void, Void> {
        WatermarkExportTask() {
        }

        protected void onPreExecute() {
        }

        protected Void doInBackground(Void... params) {
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + CompressActivity.this.getResources().getString(R.string.folder_name);
            File outputDirectory = new File(outputPath);
            if (!outputDirectory.exists()) {
                outputDirectory.mkdirs();
            }
            // The final file goes into the export folder itself, not into the temp subfolder.
            outputPath = outputDirectory.getAbsolutePath() + "//CompressVid_" + System.currentTimeMillis() + ".mp4";
            // The movie filter loads the logo file, and overlay puts its top-left corner at the
            // output size minus the logo size. For a 640x480 output and a 120x60 logo that is
            // overlay=520:420, so the logo ends at the bottom-right corner.
            ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", songPath, "-vf", "movie=" + watermarkPath + " [watermark]; [in][watermark] overlay=" + (outputWidth - logoWidth) + ":" + (outputHeight - logoHeight) + " [out]", "-t", "" + durationSeconds, outputPath};
            runEncodeProcess();
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + finalPath);
            return null;
        }

        protected void onPostExecute(Void result) {
            finalPath = outputPath;
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{finalPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            boolean hasDialog = processDialog != null;
            if (processDialog.isShowing() & hasDialog) {
                processDialog.dismiss();
            }
            finalUri = Uri.parse(finalPath);
            startActivityForResult(new Intent(CompressActivity.this, ShareActivity.class).setData(finalUri), 99);
            showInterstitialAd();
            // Deletes each file in the temp folder, including the intermediate video, once the
            // final file exists and the share screen has been started.
            File dir = new File(ProcessUtils.storageRoot + ProcessUtils.appFolder + ProcessUtils.tempFolder);
            if (dir.isDirectory()) {
                for (String file : dir.list()) {
                    new File(dir, file).delete();
                }
            }
        }
    }

    /**
     * Message dialog shown when the custom size is not below the source estimate. Its button only
     * dismisses it, and touches outside are ignored.
     */
    public static class GotItDialog extends Dialog implements View.OnClickListener {
        public Context context;
        public TextView gotItButton;

        public GotItDialog(Context context) {
            super(context);
            this.context = context;
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_gotit);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.gotItButton = (TextView) findViewById(R.id.gotit);
            this.gotItButton.setOnClickListener(this);
            setCanceledOnTouchOutside(false);
        }

        public void onClick(View v) {
            dismiss();
        }
    }

    /**
     * Asks for a target size in megabytes for level 9. Accepted values go into targetSizeMb and
     * show their size and percentage. Rejected values clear the field and set an "Invalid Value"
     * hint.
     */
    public class CustomSizeDialog extends Dialog implements View.OnClickListener {
        public Context context;
        public TextView okButton;
        public TextView cancelButton;
        public Dialog loadingDialog;

        public CustomSizeDialog(Context context) {
            super(context);
            this.context = context;
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.loadingDialog = new Dialog(instance, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            setContentView(R.layout.dialog_custom);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.okButton = (TextView) findViewById(R.id.ok_button);
            this.cancelButton = (TextView) findViewById(R.id.cancel_button);
            this.okButton.setOnClickListener(this);
            this.cancelButton.setOnClickListener(this);
            setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window window = this.loadingDialog.getWindow();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        public void onClick(View v) {
            EditText userInput = (EditText) findViewById(R.id.editTextDialogUserInput);
            int id = v.getId();
            if (id == R.id.ok_button) {
                try {
                    // An empty entry closes the dialog while the stored size still gives a positive
                    // bitrate. qualityLevel stays 9 and targetSizeMb keeps its previous value,
                    // which starts as "0".
                    if (userInput.getText().toString().isEmpty()) {
                        // With targetSizeMb still "0" and a clip of positive length, 0 × 8192 / d
                        // is 0, which is at most 128. So an empty entry is rejected until some
                        // value has been accepted.
                        if (belowMinimumSize(Long.parseLong(targetSizeMb), elapsedSeconds(trimStart, videoDuration))) {
                            userInput.setHint("Invalid Value");
                            return;
                        }
                        dismiss();
                        return;
                    } else if (Integer.valueOf(userInput.getText().toString()).intValue() == 0) {
                        userInput.setText(null);
                        userInput.setHint("Invalid Value");
                        return;
                    } else if (exceedsTargetSize(Long.parseLong(userInput.getText().toString()), elapsedSeconds(trimStart, videoDuration))) {
                        new GotItDialog(instance).show();
                        return;
                    } else if (belowMinimumSize(Long.parseLong(userInput.getText().toString()), elapsedSeconds(trimStart, videoDuration))) {
                        userInput.setText(null);
                        userInput.setHint("Invalid Value");
                        return;
                    } else {
                        targetSizeMb = userInput.getText().toString();
                        compressSizeText.setText(targetSizeMb + " MB");
                        // The text has already passed Integer.valueOf, so this parseInt does not
                        // throw.
                        percentText.setText("-" + MediaUtils.getReductionPercent(sourcePath, Integer.parseInt(targetSizeMb)) + "%");
                        dismiss();
                        return;
                    }
                } catch (NumberFormatException e) {
                    userInput.setText(null);
                    userInput.setHint("Invalid Value");
                    return;
                }
            } else if (id == R.id.cancel_button) {
                // Cancel falls back to level 7 and its estimate before closing.
                applyQuality(7);
                dismiss();
                return;
            }
            dismiss();
        }
    }

    /**
     * Self-rescheduling tick loop on the main looper. Once started by togglePlayback, it posts a
     * tick about every 50 ms until onDestroy removes its callbacks and messages.
     */
    public class ProgressUpdateHandler extends Handler {
        private Runnable tickTask = new Runnable() {
            public void run() {
                tick();
            }
        };
        private boolean scheduled = false;

        /**
         * The scheduled flag keeps at most one message in the queue, so repeated calls while one
         * is pending add nothing.
         */
        private void tick() {
            if (!scheduled) {
                scheduled = true;
                sendEmptyMessage(0);
            }
        }

        /**
         * Clears the flag before posting the next tick, so the tick that follows 50 ms later can
         * send a new message.
         */
        public void handleMessage(Message msg) {
            scheduled = false;
            postDelayed(tickTask, 50);
        }
    }
}
