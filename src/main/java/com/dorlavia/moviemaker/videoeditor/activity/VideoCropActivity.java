/*
 * Lets the user draw a crop rectangle over a video preview, then runs an external ffmpeg process
 * to cut that rectangle out of the video and opens a share screen with the result. onCreate reads
 * the video's metadata. After the first layout pass it sizes a blank CropImageView to the video's
 * displayed shape, and the ratio buttons lock or free the crop window. Saving follows one of two
 * routes chosen by saveMode: a watermark route, where CropTask crops into a temporary folder and
 * WatermarkTask then overlays a logo at the bottom-right corner, or a rewarded-ad route, where
 * CropTask writes the crop straight to the output folder with no logo. The tasks and run methods
 * share ffmpegCommand, outputPath, durationSeconds and ffmpegSucceeded, so each task sets them
 * before the matching run method reads them. Progress comes from parsing ffmpeg's time= lines on
 * stderr and posting percentages to the dialog on the main thread.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

import com.edmodo.cropper.CropImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.splash.Splash_Activity;
import com.dorlavia.moviemaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import com.edmodo.cropper.cropwindow.edge.Edge;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.RewardItem;
import unnamed.RewardedVideoAd;
import unnamed.RewardedVideoAdListener;
import unnamed.ProcessUtils;
import unnamed.AdBannerLoader;
import unnamed.TrimSegment;
import unnamed.InterstitialAdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;
import unnamed.RewardedVideoAdFactory;

/**
 * The activity is its own click listener for the save and back layouts; every other view gets an
 * anonymous listener.
 */
@SuppressLint({"WrongConstant"})
public class VideoCropActivity extends AppCompatActivity implements View.OnClickListener {

    // Argument vector for the next ffmpeg run; each task's doInBackground builds it and
    // runFfmpegCrop or runFfmpegWatermark executes it, so it must be set before either run method
    // is called.
    private String[] ffmpegCommand;
    // Reused in two steps: first it holds the output folder, then the full .mp4 path of the
    // current run, which the post-execute steps read as the file just written.
    private String outputPath;
    private Uri outputUri;
    // Copy of outputPath taken after a successful run; it feeds the share intent and, on the
    // watermark route, becomes the input of the second pass.
    private String finalOutputPath;

    // Source string handed to the metadata retriever, the VideoView and ffmpeg; onCreate sets it
    // from the intent URI, and the watermark route later replaces it with the cropped temp file.
    String videoPath;

    // Bound to the looper of the thread that constructs the activity; progressRunnable is posted
    // to it and removed from it.
    Handler handler;

    // Whole seconds of the video, set in each task's doInBackground by integer division of the
    // VideoView duration, and the divisor of every progress percentage. For example, 65432 ms
    // gives 65.
    private int durationSeconds;
    String durationSecString;
    String currentPosSecString;

    // Keeps the playback position across onPause and onResume; setupPlaybackState decides which
    // instance is used.
    TrimSegment playbackState;

    // Pixel size of the cropped temp file, read in CropTask.onPostExecute and used by
    // WatermarkTask to place the logo.
    private int outputHeight, outputWidth;
    CropImageView cropView;

    // Created fresh by each CropTask and dismissed either by stopIfFfmpegFailed or by the final
    // post-execute step of the route.
    private Dialog progressDialog;
    private Process ffmpegProcess;

    // rotation is the video's rotation metadata in degrees, videoWidth and videoHeight are the
    // stored frame size before rotation, and viewWidth is the measured width of the video layout.
    int rotation, videoWidth, videoHeight, viewWidth;
    ImageView logoView;

    private LinearLayout saveButtonLayout, backButtonLayout;

    private Uri sourceUri;
    Bitmap thumbnail;
    View playButton;
    VideoView videoView;

    private TextView durationText, leftDurationText;
    private SeekBar seekBar;
    private TextView percentText;
    private RoundedHorizontalProgressBar progressBar;
    // Last percentage from a parsed time= line; both parsers return it for stderr lines that carry
    // no time.
    private int lastPercent;
    // Matches tokens such as time=00:01:05.40, meaning two-digit hours, minutes and seconds
    // followed by a two-digit fraction.
    String timePattern;
    String formattedDuration;

    // Nine ratio buttons; after setupButtons or any ratio listener runs, exactly one of them has a
    // highlight background.
    Button customButton, wideButton, ratio54Button, portraitButton, squareButton, ratio32Button, ratio23Button,
            ratio53Button,
            ratio43Button;

    // Set once saveTempWatermark has written the temporary logo PNG.
    public static Boolean imageSaved = false;

    //-------------------------ad-------------------------
    private FirebaseAnalytics analytics;
    private RewardedVideoAd rewardedAd;
    // Set when the rewarded ad fails to load; showRewardedAd then exports without the logo instead
    // of showing an ad.
    private boolean rewardAdFailed;
    // Set by onRewarded and cleared when the ad closes; it decides whether closing the ad starts
    // the logo-free export.
    private boolean rewardEarned;

    private InterstitialAd interstitialAd;
    // Full-screen dialog opened by tapping the preview logo; its button starts the rewarded ad
    // that leads to the logo-free export.
    private Dialog adDialog;
    //-------------------------ad-------------------------

    private boolean saveMode;
    // 0 at the start of each export and 1 once a watermark-route ffmpeg run ends. Drives which
    // half of the bar is shown.
    private int processFinished;
    // Outcome of the last ffmpeg run; it is true only when the process exit value is 0, cleared
    // before each run and checked by stopIfFfmpegFailed.
    private boolean ffmpegSucceeded;

    // Absolute path of the temporary PNG logo that the ffmpeg movie filter loads; it stays null if
    // writing the PNG failed.
    String watermarkPath;

    // tmpBitmap is the image written out as the watermark PNG; logoBitmap is the image shown over
    // the preview.
    private Bitmap tmpBitmap, logoBitmap;
    private Bitmap editLogoBitmap;
    private Bitmap dellogoBitmap;
    // Pixel size of the edit logo, subtracted from the output size so the overlay lands at the
    // bottom-right corner.
    private int logoHeight, logoWidth;

    // Crop rectangle in stored video pixels, computed in CropTask.doInBackground and written into
    // the ffmpeg crop filter.
    private int cropWidth;
    private int cropHeight;
    int cropX;
    int cropY;
    // Crop window edges scaled from view coordinates to the displayed video frame.
    int cropOffsetTop;
    int cropOffsetLeft;
    int cropOffsetRight;
    int cropOffsetBottom;
    // Displayed frame size in pixels, with width and height swapped for 90 and 270 degree
    // rotation.
    float cropSourceWidth;
    float cropSourceHeight;
    // Crop view size in pixels, the divisor used when scaling edges to the frame.
    float viewWidthScaled;
    float viewHeightScaled;
    // videoLayout is the measured parent, and containerLayout is resized to the video's displayed
    // shape.
    private RelativeLayout videoLayout, containerLayout;
    private MediaPlayer probePlayer;
    // Width over height, read from a short-lived MediaPlayer and used for the first container
    // sizing.
    private float videoAspectRatio;
    int rightEdgeX;
    int cropEndX;
    int bottomEdgeY;
    int endY;
    int secondaryEndX;
    int secondaryEndY;
    // Duration in milliseconds from the prepared VideoView; it is the seek bar maximum and the end
    // test in progressRunnable.
    int duration = 0;
    // Mirrors whether the play button shows pause; it flips on each tap and at completion.
    boolean playing = false;

    // Sets starting values: a fresh playback state, a zero last percentage, the time= pattern, and
    // a null watermark path until saveTempWatermark fills it.
    public VideoCropActivity() {
        playbackState = new TrimSegment();
        lastPercent = 0;
        timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
        saveMode = false;
        processFinished = 0;
        handler = new Handler();
        tmpBitmap = null;
        logoBitmap = null;
        watermarkPath = null;
    }

    // The steps run in a fixed order. Ads are set up first. The source is probed next, and the
    // activity backs out if no data source can be set. The container is sized only after the
    // global layout pass, when measured sizes exist. setupPlayer runs last because it uses the
    // seek bar, labels and layouts found here.
    @Override
    @SneakyThrows
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_crop1);

        analytics = FirebaseAnalytics.getInstance(this);
        setupInitialState();

        saveButtonLayout = (LinearLayout) findViewById(R.id.crop_save);
        backButtonLayout = (LinearLayout) findViewById(R.id.backButton);

        // The intent's data URI is the video to crop; outputUri starts equal to it and later
        // points at the exported file.
        sourceUri = getIntent().getData();
        outputUri = sourceUri;
        videoPath = "" + sourceUri;
        if (videoPath != null) {
            thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        }

        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        leftDurationText = (TextView) findViewById(R.id.txtDurationleft);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // If opening the source fails, it is retried with an empty header map, and if that also
        // fails the activity backs out before any view depends on the video. A
        // NumberFormatException is caught on its own and ignored, so only other runtime exceptions
        // trigger the retry.
        try {
            retriever.setDataSource(String.valueOf(videoPath));
        } catch (NumberFormatException e) {

        } catch (RuntimeException e) {
            try {
                retriever.setDataSource(String.valueOf(videoPath), new HashMap());
            } catch (RuntimeException e2) {
                retriever.release();
                onBackPressed();
                return;
            }
        }
        retriever.release();

        videoLayout = (RelativeLayout) findViewById(R.id.VideoLayout);
        containerLayout = (RelativeLayout) findViewById(R.id.rl_container);
        cropView = (CropImageView) findViewById(R.id.cropperView);

        Uri uri = Uri.parse(videoPath);
        probePlayer = MediaPlayer.create(getApplicationContext(), uri);
        // Takes the aspect ratio from a throwaway player and releases it at once; for example,
        // 1920x1080 gives about 1.78.
        videoAspectRatio = (float) probePlayer.getVideoWidth() / probePlayer.getVideoHeight();
        probePlayer.release();
        // Sizing waits for the first global layout so the measured sizes hold real values, and the
        // listener removes itself so the sizing runs once.
        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Older platforms only have the deprecated remove method.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    videoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                viewWidth = videoLayout.getMeasuredWidth();
                int measuredWidth = videoLayout.getMeasuredWidth();
                int measuredHeight = videoLayout.getMeasuredHeight();
                // Fits the container inside the layout: a video wider than the view fills the
                // width, otherwise it fills the height. For example, ratio 1.78 in a 1080x1500
                // view (0.72) gives 1080x607.
                float viewRatio = (float) measuredWidth / measuredHeight;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
                if (videoAspectRatio >= 1.0f) {
                    if (videoAspectRatio > viewRatio) {
                        layoutParams.width = measuredWidth;
                        layoutParams.height = (int) (measuredWidth / videoAspectRatio);
                    } else {
                        layoutParams.width = (int) (measuredHeight * videoAspectRatio);
                        layoutParams.height = measuredHeight;
                    }
                } else if (videoAspectRatio > viewRatio) {
                    layoutParams.width = measuredWidth;
                    layoutParams.height = (int) (measuredWidth / videoAspectRatio);
                } else {
                    layoutParams.width = (int) (measuredHeight * videoAspectRatio);
                    layoutParams.height = measuredHeight;
                }

                // Reads the stored frame size and rotation again; CropTask needs them later to map
                // the crop window to video pixels.
                MediaMetadataRetriever sizeRetriever = new MediaMetadataRetriever();
                sizeRetriever.setDataSource(videoPath);
                videoWidth = Integer.valueOf(sizeRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                videoHeight = Integer.valueOf(sizeRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                // Rotation metadata is read only on API 17 and later; older devices are treated as
                // unrotated.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    rotation = Integer.valueOf(sizeRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                } else {
                    rotation = 0;
                }
                try {
                    sizeRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Fit the crop area to the view width, taking the video rotation into account
                if (rotation != 90 && rotation != 270) {
                    // Unrotated landscape: the width becomes the view width and the height keeps
                    // the ratio. For example, 1920x1080 with viewWidth 1080 gives 1080x607.
                    if (videoWidth >= videoHeight) {
                        if (videoWidth >= viewWidth) {
                            layoutParams.width = viewWidth;
                            layoutParams.height = (int) (viewWidth / ((float) videoWidth / videoHeight));
                        } else {
                            layoutParams.width = viewWidth;
                            layoutParams.height = (int) (videoHeight * ((float) viewWidth / videoWidth));
                        }
                    } else if (videoHeight >= viewWidth) {
                        // Unrotated portrait: the height becomes viewWidth and the width is scaled
                        // down. For example, 1080x1920 with viewWidth 1080 gives 607x1080.
                        layoutParams.width = (int) (viewWidth / ((float) videoHeight / videoWidth));
                        layoutParams.height = viewWidth;
                    } else {
                        layoutParams.width = (int) (videoWidth * ((float) viewWidth / videoHeight));
                        layoutParams.height = viewWidth;
                    }
                } else if (videoWidth >= videoHeight) {
                    // With 90 or 270 degree rotation a stored landscape frame shows as portrait,
                    // so the sides swap. For example, stored 1920x1080 with viewWidth 1080 gives
                    // width 607 and height 1080.
                    if (videoWidth >= viewWidth) {
                        layoutParams.height = viewWidth;
                        layoutParams.width = (int) (viewWidth / ((float) videoWidth / videoHeight));
                    } else {
                        layoutParams.width = viewWidth;
                        layoutParams.height = (int) (videoHeight * ((float) viewWidth / videoWidth));
                    }
                } else if (videoHeight >= viewWidth) {
                    // Stored portrait with rotation: the width becomes viewWidth and the height is
                    // scaled. For example, stored 1080x1920 gives 1080x607.
                    layoutParams.width = viewWidth;
                    layoutParams.height = (int) (viewWidth / ((float) videoHeight / videoWidth));
                } else {
                    layoutParams.width = (int) (videoWidth * ((float) viewWidth / videoHeight));
                    layoutParams.height = viewWidth;
                }

                // A blank bitmap exactly the container's size gives the crop view a canvas
                // matching the displayed video, so CropTask can scale the crop edges to video
                // pixels with plain ratios.
                cropView.setImageBitmap(Bitmap.createBitmap(layoutParams.width, layoutParams.height,
                        Bitmap.Config.ARGB_8888));
                // Tapping the logo opens the dialog built in setupCropDialog, which already exists
                // because setupPlayer ran synchronously at the end of onCreate.
                dellogoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dellogo);
                logoBitmap = dellogoBitmap;
                logoView = (ImageView) findViewById(R.id.bitmap);
                logoView.setImageBitmap(logoBitmap);
                logoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (videoPath != null) {
                            adDialog.show();
                        } else {
                            Toast.makeText(VideoCropActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Applies the new size and requests another layout pass so the container takes it.
                containerLayout.setLayoutParams(layoutParams);
                videoLayout.requestLayout();
            }
        });

        setupPlayer();
    }

    // Creates both ad objects and starts loading them, so an ad may already be ready when the user
    // saves.
    private void setupInitialState() {
        initRewardedAd(this);
        initInterstitialAd(this);
        loadInterstitialAd();
        // ----------------------ads init
    }

    // setupVideoView and setupPlaybackState find the VideoView and play button that the listeners
    // below use, so they must run first.
    private void setupPlayer() {
        setupVideoView();
        setupPlaybackState();

        setupButtons();
        saveButtonLayout.setOnClickListener(this);
        backButtonLayout.setOnClickListener(this);

        videoView.setVideoPath(this.videoPath);
        // Seeking to 100 ms makes the view show a frame near the start before playback begins.
        videoView.seekTo(100);
        // Returning true marks the error as handled, so the player does not also call the
        // completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Toast.makeText(VideoCropActivity.this, "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The duration is valid only once the player is prepared; as the seek bar maximum
                // it makes every progress value a position in milliseconds.
                duration = videoView.getDuration();
                seekBar.setMax(duration);
                leftDurationText.setText("00:00");
                try {
                    durationText.setText(formatMillis(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // At the end of playback this rewinds to 0, resets the bar and label, stops polling and
        // flips playing back to false.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.ivplay);
                videoView.seekTo(0);
                seekBar.setProgress(0);
                leftDurationText.setText("00:00");
                handler.removeCallbacks(progressRunnable);
                playing = !playing;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the video; progress set by progressRunnable is ignored here
                // so it does not seek into itself.
                if (fromUser) {
                    videoView.seekTo(progress);
                    try {
                        leftDurationText.setText(formatMillis(progress));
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

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming first seeks to the bar position, so a drag made while paused takes
                // effect, and then starts polling every 200 ms.
                if (playing) {
                    try {
                        videoView.pause();
                        handler.removeCallbacks(progressRunnable);
                        playButton.setBackgroundResource(R.drawable.ivplay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        videoView.seekTo(seekBar.getProgress());
                        videoView.start();
                        handler.postDelayed(progressRunnable, 200);
                        videoView.setVisibility(View.VISIBLE);
                        playButton.setBackgroundResource(R.drawable.ivpause);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                playing = !playing;

            }
        });

        // The edit logo is written to a temp PNG now, so WatermarkTask has its path and size
        // ready.
        this.editLogoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        this.logoWidth = this.editLogoBitmap.getWidth();
        this.logoHeight = this.editLogoBitmap.getHeight();
        this.tmpBitmap = this.editLogoBitmap;
        saveTempWatermark();
        setupCropDialog();

        // These labels are set again in onPrepared once the real duration is known.
        durationText.setText("" + ProcessUtils.formatDuration(videoView.getDuration()));
        leftDurationText.setText("" + ProcessUtils.formatDuration(videoView.getCurrentPosition()));
    }

    // Finds the nine ratio buttons and gives each its listener; every button must be found before
    // resetButtonBackgrounds runs, and the custom button starts highlighted.
    private void setupButtons() {
        customButton = (Button) findViewById(R.id.imbtn_custom);
        customButton.setOnClickListener(customRatioListener());
        ratio53Button = (Button) findViewById(R.id.imgbtn_eight);
        ratio53Button.setOnClickListener(ratio53Listener());
        ratio43Button = (Button) findViewById(R.id.imgbtn_seven);
        ratio43Button.setOnClickListener(ratio43Listener());
        ratio23Button = (Button) findViewById(R.id.imgbtn_five);
        ratio23Button.setOnClickListener(ratio23Listener());
        ratio32Button = (Button) findViewById(R.id.imgbtn_three);
        ratio32Button.setOnClickListener(ratio32Listener());
        squareButton = (Button) findViewById(R.id.imgbtn_square);
        squareButton.setOnClickListener(squareRatioListener());
        portraitButton = (Button) findViewById(R.id.imgbtn_port);
        portraitButton.setOnClickListener(portraitRatioListener());
        wideButton = (Button) findViewById(R.id.imgbtn_cland);
        wideButton.setOnClickListener(wideRatioListener());
        ratio54Button = (Button) findViewById(R.id.imgbtn_45);
        ratio54Button.setOnClickListener(ratio54Listener());

        resetButtonBackgrounds();
        customButton.setBackground(getResources().getDrawable(R.drawable.bg_sea));
    }

    // Writes tmpBitmap as a PNG to VideoEditor/TMPIMG/tmp.png on external storage, replacing any
    // earlier file, and records its path in watermarkPath. Any exception is swallowed, which
    // leaves watermarkPath and imageSaved unchanged.
    private void saveTempWatermark() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File tmpFile = new File(dir, "tmp.png");
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        try {
            if (tmpBitmap != null) {
                FileOutputStream saveOutput = new FileOutputStream(tmpFile);
                // PNG is lossless, so the quality value 90 has no effect.
                tmpBitmap.compress(Bitmap.CompressFormat.PNG, 90, saveOutput);
                saveOutput.flush();
                saveOutput.close();

                imageSaved = true;

                watermarkPath = tmpFile.getAbsolutePath();
            }
        } catch (Exception e) {

        }
    }

    // Frees the crop window so any rectangle can be drawn.
    public View.OnClickListener customRatioListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setFixedAspectRatio(false);
                resetButtonBackgrounds();
                customButton.setBackground(getResources().getDrawable(R.drawable.bg_sea));
            }
        };
    }

    // Each ratio listener locks the window to its ratio and clears all highlights before setting
    // its own, so only one button stays highlighted; 10:10 is square.
    public View.OnClickListener squareRatioListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(10, 10);
                resetButtonBackgrounds();
                squareButton.setBackground(getResources().getDrawable(R.drawable.bg_pink));
            }
        };
    }

    // 8:16 gives a 1:2 portrait window.
    public View.OnClickListener portraitRatioListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(8, 16);
                resetButtonBackgrounds();
                portraitButton.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
            }
        };
    }

    // 16:8 gives a 2:1 landscape window.
    public View.OnClickListener wideRatioListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(16, 8);
                resetButtonBackgrounds();
                wideButton.setBackground(getResources().getDrawable(R.drawable.bg_blue));
            }
        };
    }

    public View.OnClickListener ratio32Listener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(3, 2);
                resetButtonBackgrounds();
                ratio32Button.setBackground(getResources().getDrawable(R.drawable.bg_org));
            }
        };
    }

    public View.OnClickListener ratio23Listener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(2, 3);
                resetButtonBackgrounds();
                ratio23Button.setBackground(getResources().getDrawable(R.drawable.bg_sea));
            }
        };
    }

    public View.OnClickListener ratio43Listener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(4, 3);
                resetButtonBackgrounds();
                ratio43Button.setBackground(getResources().getDrawable(R.drawable.bg_pink));
            }
        };
    }

    public View.OnClickListener ratio53Listener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(5, 3);
                resetButtonBackgrounds();
                ratio53Button.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
            }
        };
    }

    public View.OnClickListener ratio54Listener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(5, 4);
                resetButtonBackgrounds();
                ratio54Button.setBackground(getResources().getDrawable(R.drawable.bg_blue));
            }
        };
    }

    // Gives every ratio button the plain background; each caller then highlights one.
    public void resetButtonBackgrounds() {
        customButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        wideButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        ratio53Button.setBackground(getResources().getDrawable(R.drawable.bg_light));
        ratio23Button.setBackground(getResources().getDrawable(R.drawable.bg_light));
        ratio54Button.setBackground(getResources().getDrawable(R.drawable.bg_light));
        portraitButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        squareButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        ratio32Button.setBackground(getResources().getDrawable(R.drawable.bg_light));
        ratio43Button.setBackground(getResources().getDrawable(R.drawable.bg_light));
    }

    // Save sets saveMode to true, which selects the watermark route: crop to temp, then overlay.
    // The logo-free route, with saveMode false, is started only from the rewarded-ad paths.
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.backButton:
                onBackPressed();
                break;

            case R.id.crop_save:
                if (videoPath != null) {
                    saveMode = true;
                    new CropTask().execute();
                } else {
                    Toast.makeText(VideoCropActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    // Polls the player every 200 ms while it plays, moving the bar and the elapsed label. It stops
    // rescheduling when the position equals duration, or when the player has stopped, in which
    // case the bar is pinned to the end.
    Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int current = videoView.getCurrentPosition();
                seekBar.setProgress(current);
                try {
                    leftDurationText.setText(formatMillis(current));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Exact equality with duration is the end test here; the completion listener also
                // resets the bar.
                if (current == duration) {
                    seekBar.setProgress(0);
                    leftDurationText.setText("00:00");
                    handler.removeCallbacks(progressRunnable);
                } else {
                    handler.postDelayed(progressRunnable, 200);
                }
            } else {
                seekBar.setProgress(duration);
                try {
                    leftDurationText.setText(formatMillis(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(progressRunnable);
            }
        }
    };

    // Returns to the position saved in onPause.
    @Override
    public void onResume() {
        super.onResume();
        videoView.seekTo(playbackState.getPosition());
    }

    @Override
    public void onPause() {
        super.onPause();
        playbackState.setPosition(videoView.getCurrentPosition());
    }

    // Finds the play button and chooses the playback state: a retained non-configuration object if
    // the platform returns one, otherwise the fresh state labelled with the video path.
    private void setupPlaybackState() {
        this.playButton = findViewById(R.id.buttonply);
        Object retainedState = getLastNonConfigurationInstance();
        if (retainedState != null) {
            playbackState = (TrimSegment) retainedState;
        } else {
            playbackState.setLabel(this.videoPath);
        }
    }

    // Sets the path on the VideoView; formattedDuration is read right after, before the player
    // reports prepared.
    @SuppressLint("NewApi")
    private void setupVideoView() {
        this.videoView = (VideoView) findViewById(R.id.videoview);
        this.videoView.setVideoPath(this.videoPath);
        this.formattedDuration = formatTime(this.videoView.getDuration(), true);
    }

    // Formats milliseconds as m:ss. The minute padding depends on the total minute count, but the
    // printed minutes wrap at 60: 125000 ms gives 02:05, and 3725000 ms (62 minutes, so no pad)
    // gives 2:05.
    public static String formatTime(int totalMilliSeconds, boolean paddingRequired) {
        int countOfMin = totalMilliSeconds / (1000 * 60);
        int sec = (totalMilliSeconds - countOfMin * 60 * 1000) / 1000;
        String result = "";
        if (paddingRequired && countOfMin < 10) {
            result = result + "0";
        }
        int min = countOfMin % 60;
        result = result + min + ":";
        if (sec < 10) {
            result = result + "0" + sec;
        } else {
            result = result + sec;
        }
        new StringBuilder().append("Display Result").append(result);
        return result;
    }

    // Runs the logo-free crop command synchronously on the task's worker thread and reads stderr
    // line by line; each line is parsed, which publishes progress. Success is taken from the exit
    // value; an IOException leaves ffmpegSucceeded false, and the process is closed either way.
    private void runFfmpegCrop() {
        BufferedReader reader = null;
        for (String arg : ffmpegCommand)
            Log.e("crop", "showProgress: " + arg);
        ffmpegSucceeded = false;
        try {
            this.ffmpegProcess = null;
            this.ffmpegProcess = Runtime.getRuntime().exec(this.ffmpegCommand);
            // readLine returns null once stderr closes; the outer loop checks again until
            // ProcessUtils reports the process finished.
            while (!ProcessUtils.isProcessFinished(ffmpegProcess)) {
                reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                String str = "";
                while ((str = reader.readLine()) != null) {
                    Log.e("process", str);
                    int percentage = (int) (parseCropProgress(str) * 75.0f / 100.0f + 25.0f);
                    Log.e("per", "" + percentage);
                }
            }
            // exitValue is read only after the loop reports the process finished.
            ffmpegSucceeded = ffmpegProcess.exitValue() == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.closeProcess(ffmpegProcess);
        }
    }

    // Returns the last seen percentage for lines without time=. For each match it converts
    // hh:mm:ss.xx to seconds, divides by durationSeconds and publishes. For example,
    // time=00:00:32.50 with durationSeconds 65 gives 32.5 s and 50 percent.
    private int parseCropProgress(String line) {
        Pattern p = Pattern.compile(this.timePattern);
        Matcher m = p.matcher(line);
        int percent = 0;
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            Log.e("time", "not contain time " + line);
            return this.lastPercent;
        }
        while (m.find()) {
            String timeTag = m.group();
            // The text after the '=' is split into hours, minutes and seconds.
            String[] timeStr = timeTag.substring(timeTag.lastIndexOf('=') + 1).split(":");
            float secondProcessed = Float.valueOf(timeStr[0]) * 3600f + Float.valueOf(timeStr[1]) * 60f + Float.valueOf(timeStr[2]);//convert string to second
            Log.e("time", "totalSecond:" + secondProcessed);
            percent = (int) ((100f * secondProcessed) / ((float) this.durationSeconds));//calculate progress
            Log.e("time", "endPos:" + this.durationSeconds);
            publishCropProgress(secondProcessed);//publish progress
        }
        this.lastPercent = percent;
        return percent;
    }

    // Called on the worker thread, so the dialog views are changed only inside a runnable posted
    // to the main looper. The percentage is on a 0 to 100 scale; for example, 32.5 s of 65 gives
    // 50.
    private void publishCropProgress(float processedSeconds) {
        double percent = (processedSeconds * 100.0d) / durationSeconds;
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                percentText.setText("" + (int) percent);
                                progressBar.animateProgress((int) processedSeconds, 0, (int) percent);
                            }
                        });
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Uses the same process loop as runFfmpegCrop and serves both passes of the watermark route.
    // The finally block sets processFinished to 1 after each run, so the first pass (crop into
    // temp) fills 0 to 50 and the second pass (overlay) fills 50 to 100.
    private void runFfmpegWatermark() {
        for (String arg : ffmpegCommand)
            Log.e("print", "showProgress: " + arg);
        ffmpegSucceeded = false;
        try {
            ffmpegProcess = null;
            this.ffmpegProcess = Runtime.getRuntime().exec(this.ffmpegCommand);

            while (!ProcessUtils.isProcessFinished(this.ffmpegProcess)) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                String str = "";
                while ((str = reader.readLine()) != null) {
                    int per = parseWatermarkProgress(str);
                }
            }
            ffmpegSucceeded = ffmpegProcess.exitValue() == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.closeProcess(this.ffmpegProcess);
            this.processFinished = 1;
        }
    }

    // Parses exactly as parseCropProgress does; only the scale of the published progress differs.
    private int parseWatermarkProgress(String line) {
        Pattern p = Pattern.compile(this.timePattern);
        Matcher m = p.matcher(line);
        int percent = 0;
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            return this.lastPercent;
        }
        while (m.find()) {
            String timeTag = m.group();
            String[] timeStr = timeTag.substring(timeTag.lastIndexOf('=') + 1).split(":");
            float secondProcessed = Float.valueOf(timeStr[0]) * 3600f + Float.valueOf(timeStr[1]) * 60f + Float.valueOf(timeStr[2]);//convert string to second
            percent = (int) ((100f * secondProcessed) / ((float) this.durationSeconds));//calculate progress
            publishWatermarkProgress(secondProcessed);
        }
        lastPercent = percent;
        return percent;
    }

    // Maps each pass onto half the bar. For example, 32.5 s of 65 shows 25 during the first pass
    // and 75 during the second.
    private void publishWatermarkProgress(float processedSeconds) {
        double percent = (processedSeconds * 50.0d) / this.durationSeconds;
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (processFinished == 0) {
                                    percentText.setText("" + (int) percent);
                                    progressBar.animateProgress((int) processedSeconds, 0, (int) percent);
                                } else {
                                    percentText.setText("" + (int) (percent + 50.0d));
                                    progressBar.animateProgress((int) processedSeconds, 0, (int) (percent + 50.0d));
                                }
                            }
                        });
                    }
                });
    }


    // Closes the progress dialog and tells the user when the last ffmpeg run failed.
    private boolean stopIfFfmpegFailed() {
        // Callers return at once on true, so nothing later in the route runs after a failed run.
        if (ffmpegSucceeded) {
            return false;
        }
        progressDialog.dismiss();
        Toast.makeText(this, "Processing failed", Toast.LENGTH_SHORT).show();
        return true;
    }

    // Builds the full-screen watermark-removal dialog once; its close icon dismisses it and its
    // save_ad button calls showRewardedAd. That call's return value is ignored, so when no ad is
    // loaded and none has failed, a tap does nothing visible.
    private void setupCropDialog() {
        this.adDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.adDialog.setContentView(R.layout.dailog_create);
        this.adDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.adDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Every key event but Back key-up is consumed. Returning false only for Back
                // key-up lets the dialog's default handling close it.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });
        ((ImageView) this.adDialog.findViewById(R.id.closedialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoCropActivity.this.adDialog.dismiss();
            }
        });
        ((LinearLayout) this.adDialog.findViewById(R.id.save_ad)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoCropActivity.this.showRewardedAd();
            }
        });
    }

    // First stage of both export routes. onPreExecute opens the progress dialog on the main
    // thread. doInBackground maps the crop window to video pixels, builds the ffmpeg command and
    // runs it. onPostExecute either hands off to WatermarkTask or opens the share screen.
    class CropTask extends AsyncTask<Void, Void, Void> {
        private CropTask() {
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits for the run; percentText and
            // progressBar found here are the views the publish methods update. processFinished is
            // reset so the first watermark pass fills the lower half.
            progressDialog = new Dialog(VideoCropActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.dialog_process);
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            progressDialog.setCancelable(false);
            processFinished = 0;
            percentText = (TextView) progressDialog.findViewById(R.id.txtper);
            progressBar = (RoundedHorizontalProgressBar) progressDialog.findViewById(R.id.progress_bar);
            FrameLayout frameLayout = (FrameLayout) progressDialog.findViewById(R.id.native_ad);
            progressDialog.show();
            AdBannerLoader.loadLargeBannerAd(VideoCropActivity.this, frameLayout);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Map the crop rectangle from view coordinates to video pixels
            if (rotation == 90 || rotation == 270) {
                // At 90 or 270 degrees the displayed frame is the stored frame turned, so its
                // width is the stored height, and each edge is scaled by the frame-to-view ratio.
                cropSourceWidth = (float) videoHeight;
                cropSourceHeight = (float) videoWidth;
                viewWidthScaled = (float) cropView.getWidth();
                viewHeightScaled = (float) cropView.getHeight();
                cropOffsetLeft = (int) ((Edge.LEFT.getCoordinate() * cropSourceWidth) / viewWidthScaled);
                cropOffsetRight = (int) ((Edge.RIGHT.getCoordinate() * cropSourceWidth) / viewWidthScaled);
                cropOffsetTop = (int) ((Edge.TOP.getCoordinate() * cropSourceHeight) / viewHeightScaled);

                cropOffsetBottom = (int) ((Edge.BOTTOM.getCoordinate() * cropSourceHeight) / viewHeightScaled);
            } else {
                // Unrotated example: video 1920x1080, crop view 1080x607, left edge at 270 and
                // right edge at 810 give offsets 480 and 1440.
                cropSourceWidth = (float) videoWidth;
                cropSourceHeight = (float) videoHeight;
                viewWidthScaled = (float) cropView.getWidth();
                viewHeightScaled = (float) cropView.getHeight();
                cropOffsetLeft = (int) ((Edge.LEFT.getCoordinate() * cropSourceWidth) / viewWidthScaled);
                cropOffsetRight = (int) ((Edge.RIGHT.getCoordinate() * cropSourceWidth) / viewWidthScaled);
                cropOffsetTop = (int) ((Edge.TOP.getCoordinate() * cropSourceHeight) / viewHeightScaled);
                cropOffsetBottom = (int) ((Edge.BOTTOM.getCoordinate() * cropSourceHeight) / viewHeightScaled);
            }
            // At 90 degrees the displayed top and bottom run along the stored x axis and the
            // displayed left and right along stored y, and cropY is mirrored from the stored
            // height.
            if (rotation == 90) {

                try {
                    cropX = cropOffsetTop;
                    int y = cropOffsetLeft;
                    rightEdgeX = cropOffsetTop;
                    bottomEdgeY = cropOffsetRight;
                    cropEndX = cropOffsetBottom;
                    endY = cropOffsetLeft;
                    secondaryEndX = cropOffsetBottom;
                    secondaryEndY = cropOffsetRight;

                    // Example: offsets top 200, bottom 800, left 100 and right 500 on a stored
                    // 1920x1080 frame give x 200, width 600, height 400 and y = 1080 - (400 + 100)
                    // = 580.
                    cropWidth = cropEndX - cropX;
                    cropHeight = bottomEdgeY - y;

                    cropY = videoHeight - (cropHeight + y);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (rotation == 270) {

                // At 270 degrees x is mirrored instead, cropX = videoWidth - (width + top), and
                // cropY is the left offset. The same offsets give x = 1920 - (600 + 200) = 1120
                // and y = 100.
                try {
                    int x = cropOffsetTop;
                    int y = cropOffsetLeft;
                    rightEdgeX = cropOffsetTop;
                    bottomEdgeY = cropOffsetRight;
                    cropEndX = cropOffsetBottom;
                    endY = cropOffsetLeft;
                    secondaryEndX = cropOffsetBottom;
                    secondaryEndY = cropOffsetRight;
                    cropWidth = cropEndX - x;

                    cropHeight = bottomEdgeY - y;
                    cropX = videoWidth - (cropWidth + x);

                    cropY = y;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                try {

                    // Unrotated: the scaled offsets are already stored pixels.
                    cropX = cropOffsetLeft;
                    cropY = cropOffsetTop;
                    rightEdgeX = cropOffsetRight;
                    bottomEdgeY = cropOffsetTop;
                    cropEndX = cropOffsetLeft;
                    endY = cropOffsetBottom;
                    secondaryEndX = cropOffsetRight;
                    secondaryEndY = cropOffsetBottom;

                    // In the unrotated example this gives width 1440 - 480 = 960.
                    cropWidth = rightEdgeX - cropX;
                    cropHeight = endY - cropY;

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // durationSeconds is the divisor for progress parsing, and durationSecString becomes
            // the -t value, so the export covers the whole video from 0.
            durationSeconds = videoView.getDuration() / 1000;
            currentPosSecString = String.valueOf(videoView.getCurrentPosition() / 1000);
            durationSecString = String.valueOf(videoView.getDuration() / 1000);

            // The temp subfolder is created up front because the watermark route writes its first
            // pass there.
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"
                    + VideoCropActivity.this.getResources().getString(R.string.folder_name);
            if (!new File(outputPath + "/" + ProcessUtils.tempFolder).exists()) {
                new File(outputPath + "/" + ProcessUtils.tempFolder).mkdirs();
            }
            File outputDir = new File(outputPath);
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }

            // The logo-free route writes straight to the output folder. Both commands crop,
            // re-encode video as mpeg4 at 15 fps and 2500k, copy the audio and cover 0 to
            // durationSecString seconds; only the output path differs.
            if (!saveMode) {
                outputPath = outputDir.getAbsolutePath() + "//CropVid_" + System.currentTimeMillis() + ".mp4";
                ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y",
                        "-i", videoPath,
                        "-filter:v", "crop=w=" + cropWidth + ":h=" + cropHeight + ":x=" + cropX + ":y=" +
                        cropY,
                        "-r", "15",
                        "-ab", "128k",
                        "-vcodec", "mpeg4",
                        "-acodec", "copy", "-b:v",
                        "2500k",
                        "-sample_fmt", "s16",
                        "-ss", "0",
                        "-t", "" + durationSecString, outputPath};
            } else {
                // Watermark route: the crop goes into the temp subfolder because WatermarkTask
                // produces the final file.
                outputPath = outputDir.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "//CropVid_" + System.currentTimeMillis() + ".mp4";
                ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y",
                        "-i", videoPath,
                        "-filter:v", "crop=w=" + cropWidth + ":h=" + cropHeight + ":x=" + cropX + ":y=" +
                        cropY,
                        "-r", "15",
                        "-ab", "128k",
                        "-vcodec", "mpeg4",
                        "-acodec", "copy", "-b:v",
                        "2500k",
                        "-sample_fmt", "s16",
                        "-ss", "0",
                        "-t", "" + durationSecString, outputPath};
            }
            Log.e("print", "doInBackground: " + durationSecString);
            // Either run method blocks this worker thread until ffmpeg exits.
            if (!saveMode) {
                runFfmpegCrop();
            } else {
                runFfmpegWatermark();
            }

            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + finalOutputPath);
            return null;
        }

        @Override
        @SneakyThrows
        protected void onPostExecute(Void myResult) {
            // Runs on the main thread; a failed run closes the dialog and stops here.
            if (stopIfFfmpegFailed()) {
                return;
            }
            if (saveMode) {
                // Reads the real size of the cropped file so WatermarkTask can place the logo at
                // its bottom-right corner, then makes that file the second pass's input; videoPath
                // keeps pointing at it afterwards.
                finalOutputPath = outputPath;

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(finalOutputPath);
                outputWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                outputHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                retriever.release();
                videoPath = finalOutputPath;
                // The progress dialog stays open; WatermarkTask's completion step closes it.
                new WatermarkTask().execute();

            } else {
                if (!(progressDialog == null) & progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finalOutputPath = outputPath;
                // The media scan makes the new file visible to other apps, and the share screen
                // opens with request code 99, which onActivityResult uses to finish this activity.
                outputUri = Uri.parse(finalOutputPath);
                MediaScannerConnection.scanFile(VideoCropActivity.this.getApplicationContext(), new String[]{finalOutputPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String videoPath, Uri uri) {
                            }
                        });

                startActivityForResult(
                        new Intent(VideoCropActivity.this, ShareActivity.class)
                                .setData(VideoCropActivity.this.outputUri), 99);

                showInterstitialAd();
            }
        }
    }

    //////////////////////ad code

    public void initRewardedAd(Context context) {
        rewardedAd = RewardedVideoAdFactory.getInstance(context);
        // Registers the listener before the first load so every callback reaches it.
        rewardedAd.setListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Only a non-null item with a positive amount counts as earned.
                if (rewardItem != null) {
                    if (rewardItem.getAmount() > 0) {
                        rewardEarned = true;
                    }
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                // The removal dialog closes when the video finishes; the export itself waits until
                // the ad is closed.
                adDialog.dismiss();
            }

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

            // Closing after a reward clears the flag and starts the logo-free export once; closing
            // without a reward asks the user to watch fully and loads a fresh ad.
            @Override
            public void onRewardedVideoAdClosed() {
                if (rewardEarned) {
                    rewardEarned = false;
                    if (videoPath != null) {
                        saveMode = false;
                        new CropTask().execute();
                    } else {
                        Toast.makeText(VideoCropActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(VideoCropActivity.this, "Make sure you watch full video or try again.", Toast.LENGTH_SHORT).show();
                    loadRewardedAd();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Toast.makeText(VideoCropActivity.this, "failed", Toast.LENGTH_SHORT).show();
                // With this flag set, the next tap on the dialog button exports without the logo
                // instead of waiting for an ad.
                rewardAdFailed = true;
                Log.e("print", "onRewardedVideoAdFailedToLoad: " + errorCode);
            }

        });
        loadRewardedAd();
    }

    // Loads only when nothing is loaded yet, and logs an analytics event carrying the configured
    // ad unit id.
    public void loadRewardedAd() {
        if (rewardedAd != null) {
            if (!rewardedAd.isLoaded()) {
                Bundle bundle = new Bundle();
                bundle.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
                analytics.logEvent("AdMobVideoLoading", bundle);
                rewardedAd.loadAd(Splash_Activity.config.getAdmobVideo(), new AdRequest.Builder().build());
            }
        }
    }

    // Shows a loaded ad and returns true. If loading failed, it starts the logo-free export
    // directly and also returns true. Otherwise it returns false and does nothing.
    public boolean showRewardedAd() {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
            analytics.logEvent("AdMobVideoShow", bundle);
            rewardedAd.show();
            return true;
        } else if (rewardAdFailed) {
            if (videoPath != null) {
                saveMode = false;
                new CropTask().execute();
            } else {
                Toast.makeText(VideoCropActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else {

            return false;
        }
    }

    // Formats as mm:ss using total minutes, not wrapped at 60: 125000 ms gives 02:05 and 3725000
    // ms gives 62:05.
    @SuppressLint("NewApi")
    public static String formatMillis(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 99 is the share screen; when it reports OK, this activity passes OK on to its
        // caller and closes.
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);
            finish();
        }
    }

    // Creates the interstitial with the configured unit id; closing it triggers a reload so one
    // may be ready for the next export.
    private void initInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());
        interstitialAd.setAdListener(new InterstitialAdListener() {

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

            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
    }

    // Loads only when nothing is loaded yet, and logs the unit id first.
    private void loadInterstitialAd() {
        if (interstitialAd != null) {
            if (!interstitialAd.isLoaded()) {
                Bundle bundle = new Bundle();
                bundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
                analytics.logEvent("AdMobInterLoading", bundle);
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    // Shown after the share screen opens, and only if already loaded; otherwise it is skipped with
    // no retry here.
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                Bundle bundle = new Bundle();
                bundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
                analytics.logEvent("AdMobInterShow", bundle);
                interstitialAd.show();
            }
        }
    }

    // Second pass of the watermark route, started from CropTask.onPostExecute after videoPath has
    // been set to the cropped temp file and outputWidth and outputHeight have been filled in.
    class WatermarkTask extends AsyncTask<Void, Void, Void> {
        private WatermarkTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The duration again comes from the VideoView, which still holds the source video, so
            // it matches the length the crop pass used.
            durationSeconds = videoView.getDuration() / 1000;
            outputPath =
                    Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            final File outputDir = new File(outputPath);
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            outputPath = outputDir.getAbsolutePath() + "//CropVid_" + System.currentTimeMillis() + ".mp4";
            // The movie filter loads the logo PNG, and overlay puts its top-left at (outputWidth -
            // logoWidth, outputHeight - logoHeight). For example, a 960x540 output and a 200x80
            // logo give overlay=760:460.
            ffmpegCommand = new String[]{
                    ProcessUtils.FFMPEG_PATH,
                    "-y",
                    "-i",
                    videoPath,
                    "-vf",
                    "movie=" + watermarkPath + " [watermark]; [in][watermark] overlay=" + (outputWidth - logoWidth) + ":" + (outputHeight - logoHeight) + " [out]",
                    "-ss", "0", "-t",
                    "" + durationSeconds,
                    outputPath};
            // processFinished is already 1 from the first pass, so this run's progress fills the
            // upper half of the bar.
            runFfmpegWatermark();
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + finalOutputPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void myResult) {
            shareAndFinish(myResult);
        }

        /**
         * On success it scans the final file, closes the dialog, opens the share screen with
         * request 99, shows an interstitial if one is loaded, and then empties the temp folder.
         */
        protected void shareAndFinish(Void myResult) {
            if (stopIfFfmpegFailed()) {
                return;
            }
            MediaScannerConnection.scanFile(VideoCropActivity.this.getApplicationContext(), new String[]{outputPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String videoPath, Uri uri) {
                        }
                    });
            if (progressDialog != null & progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            finalOutputPath = outputPath;
            outputUri = Uri.parse(finalOutputPath);

            startActivityForResult(
                    new Intent(VideoCropActivity.this, ShareActivity.class)
                            .setData(VideoCropActivity.this.outputUri), 99);

            showInterstitialAd();

            // Clear the intermediate cropped files
            final File folder = new File(ProcessUtils.storageRoot + ProcessUtils.appFolder + ProcessUtils.tempFolder);
            // Deletes only the entries listed directly inside the folder, from a listing taken
            // once.
            if (folder.isDirectory()) {
                String[] tmp = folder.list();
                for (int i = 0; i < tmp.length; i++) {
                    File tmpFile = new File(folder, tmp[i]);

                    tmpFile.delete();
                }
            }
        }
    }

}
