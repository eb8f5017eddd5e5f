/*
 * Previews a chosen video, lets the user pick a playback speed and an audio mode (keep, mute or
 * replace with a picked track), and exports the result by running an ffmpeg binary as a child
 * process from background AsyncTasks. The speed seek bar snaps to steps of 5 and maps to either a
 * multiplier or a negative slow-down code, which the export tasks turn into setpts and atempo
 * filter strings. Exports start from two clicks: the toolbar runs SpeedProcessTask followed by a
 * watermark pass (WatermarkTask or WatermarkAudioTask), while the preview image opens a
 * rewarded-ad dialog that leads to ExportSpeedTask, followed by MergeAudioTask in replace-audio
 * mode. Chained tasks hand work to each other through instance fields such as currentVideoPath,
 * outputPath, ffmpegCommand and progressPhase, with each onPostExecute launching the next step.
 * Progress is parsed from ffmpeg's "time=" stderr lines onto one shared dialog, and the last pass
 * scans its file into the media store and opens ShareActivity.
 */
package com.dorlavia.moviemaker.videoeditor.activity;

import android.annotation.SuppressLint;
import lombok.SneakyThrows;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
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

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.audiofile.AudioSliceSeekBar;
import com.dorlavia.moviemaker.videoeditor.audiofile.SelectAudio;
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
import unnamed.AudioSelection;
import unnamed.ProcessUtils;
import unnamed.RangeSeekBar;
import unnamed.PlaybackRangeSeekBar;
import unnamed.AdBannerLoader;
import unnamed.TrimSegment;
import unnamed.InterstitialAdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;
import unnamed.RewardedVideoAdFactory;

/**
 * Keeps the whole editing session in instance fields. Each export task assigns outputPath,
 * ffmpegCommand and progressDialog, and the next task in a chain reads what the previous one left
 * there, so the order in which the tasks run decides which files they see.
 */
public class SlowSpeedActivity extends AppCompatActivity {
    public int videoDuration;
    /**
     * Set by saveWatermarkImage once the logo PNG has been written. It is static, so every
     * instance of this activity sees the same value.
     */
    public static Boolean isWatermarkReady=false;
    MediaPlayer videoPlayer;
    ImageView playButton;
    SeekBar speedSeekBar;
    VideoView videoView;
    MediaPlayer audioPlayer;
    ImageView previewImage;
    PlaybackRangeSeekBar<Integer> playbackRangeBar;
    RangeSeekBar<Integer> videoRangeBar;
    private RoundedHorizontalProgressBar progressBar;
    TextView progressText, startAudioText, endAudioText, audioNameText, speedText;
    Dialog adDialog, progressDialog;
    /**
     * Speed code chosen on the seek bar. Values of 1 or more are plain multipliers, so 2.0 plays
     * twice as fast. Values below 1 are negative slow-down factors, so -2 means half speed; the
     * export code flips the sign before building the filters.
     */
    float speedFactor = 1;
    /**
     * Preview rate given to MediaPlayer while speedFactor is negative, because setSpeed needs a
     * positive rate. The pairs are fixed by the seek bar handler, for example -2 with 0.8, so the
     * preview speed is close to but not equal to the exported speed.
     */
    float slowPlaybackSpeed;
    private double videoDurationDouble;
    private AudioSliceSeekBar audioSeekBar;
    private LinearLayout backLayout, toolbarLayout, audioSelectLayout;
    private RelativeLayout videoLayout, videoContainer;
    float videoAspectRatio;
    Uri videoUri, originalUri;
    /**
     * Start of the trim range in milliseconds, together with rangeEnd. onPrepared restores both
     * after the first load, and the range listener keeps at least 1000 ms between them.
     */
    int rangeStart;
    int rangeEnd;
    long rangeStartMs, rangeEndMs;
    /**
     * True until the first onPrepared call, which then selects the full duration instead of
     * restoring rangeStart and rangeEnd.
     */
    boolean initialLoad = false;
    Button addAudioButton, audioButton,  muteButton;
    ImageView closeButton;
    /**
     * Matches ffmpeg stderr progress such as "time=00:01:05.40". The unescaped dot matches any
     * character between the seconds and the hundredths.
     */
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    FirebaseAnalytics analytics;
    private RewardedVideoAd rewardedAd;
    private InterstitialAd interstitialAd;
    private boolean rewardEarned;
    private boolean adLoadFailed;
    int screenWidth, screenHeight;
    private String finalOutputPath;
    private int durationSeconds;
    private Process ffmpegProcess;
    /**
     * Argument vector for the next ffmpeg run. Each processVideo assigns it and then calls a
     * runner, so it has to be set before runFfmpegWithProgress or runFfmpegTracked is called.
     */
    private String[] ffmpegCommand;
    /**
     * Static setpts multiplier text. Each export rebuilds it, together with tempoString, before it
     * assembles the command.
     */
    private static String speedFactorString = null;
    private static String tempoString = null;
    private String outputPath;
    /**
     * Stays 0 while the first ffmpeg pass of a two-pass export runs and becomes 1 once
     * runFfmpegTracked finishes. updateProgressWithPhase shows phase 0 as 0–50 on the bar and
     * phase 1 as 50–100.
     */
    private int progressPhase = 0;
    /**
     * Returned for stderr lines that carry no time= field, so the parsed percent does not fall
     * back to zero between progress lines.
     */
    private int lastPercent = 0;
    private long totalDuration;
    private long clipStart = 0;
    private String currentVideoPath;
    private String lastSpeedValue = "0";
    /**
     * A single handler instance drives the 50 ms preview refresh loop.
     */
    private PlaybackHandler playbackHandler = new PlaybackHandler();
    private TrimSegment mediaHelper = new TrimSegment();
    private boolean isMuteOutput;
    /**
     * Set to false at the start of each runner and set to true only on exit code 0. An IOException
     * or a non-zero exit both read as failure in stopIfFfmpegFailed.
     */
    private boolean ffmpegSucceeded;
    /**
     * Stores the atempo chain in the static tempoString and returns it, so the export code builds
     * the filter fragment in one call.
     */
    static String setTempo(String value) { tempoString = value; return tempoString;}
    /**
     * Builds an atempo value for the given ratio, chaining steps so each stays within 0.5 to 2.0.
     */
    private static String tempoChain(double tempo) {
        // With tempo 4.0 the first loop appends one 2.0 step and leaves 2.0, giving
        // "2.0,atempo=2.0". With 0.25 the second loop gives "0.5,atempo=0.5". Values already
        // inside the range, such as 1.5 or exactly 2.0, come back as a single number.
        StringBuilder chain = new StringBuilder();
        while (tempo > 2.0) {
            chain.append("2.0,atempo=");
            tempo /= 2.0;
        }
        while (tempo < 0.5) {
            chain.append("0.5,atempo=");
            tempo /= 0.5;
        }
        return chain.append(tempo).toString();
    }
    private int selectedSeconds;
    private int adjustedSeconds;
    /**
     * 0 keeps the clip's own audio and adjusts it with atempo, 1 drops the audio, and 2 drops it
     * and later muxes in the track picked through SelectAudio. The three audio buttons set this
     * value.
     */
    private int speedMode = 0;
    private Bitmap logoBitmap = null;
    /**
     * Expected length of the sped-up clip in milliseconds. It is computed on the export click and
     * becomes durationSeconds, the -t limit of every ffmpeg pass.
     */
    private long outputDuration;
    String watermarkPath = null;
    /**
     * Frame size of the sped-up intermediate file, read with MediaMetadataRetriever, plus the logo
     * bitmap size. The watermark tasks subtract one from the other to put the logo in the
     * bottom-right corner.
     */
    private int videoWidth, videoHeight, watermarkWidth, watermarkHeight;
    private Bitmap images, displayedImage = null;
    private Bitmap editLogo;

    @SuppressLint("NewApi")
    public static String formatDuration(long duration, boolean includeHours) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slowspeed);
        analytics = FirebaseAnalytics.getInstance(this);

        // Starts loading both ad types at once, so an ad may already be loaded by the time the
        // user saves.
        initAds();
        lastSpeedValue = "0";
        speedMode = 0;

        Display displays = getWindowManager().getDefaultDisplay();
        screenWidth = displays.getWidth();
        screenHeight = displays.getHeight();
        // The video comes from the launching intent's data URI. originalUri keeps it because
        // currentVideoPath is later pointed at intermediate files.
        videoUri = getIntent().getData();
        originalUri = videoUri;
        videoView = (VideoView) findViewById(R.id.video_view);
        playButton = (ImageView) findViewById(R.id.videoplays);
        backLayout = (LinearLayout) findViewById(R.id.btn_back);
        muteButton = (Button) findViewById(R.id.radio_with_mute);
        audioButton = (Button) findViewById(R.id.radio_with_audio);
        closeButton = (ImageView) findViewById(R.id.imgbtn_close);
        previewImage = findViewById(R.id.bitmap);
        addAudioButton = (Button) findViewById(R.id.imgbtn_add);
        audioSeekBar = (AudioSliceSeekBar) findViewById(R.id.audioSeekBar);
        audioSelectLayout = (LinearLayout) findViewById(R.id.lnr_audio_select);
        startAudioText = (TextView) findViewById(R.id.tvStartAudio);
        endAudioText = (TextView) findViewById(R.id.tvEndAudio);
        audioNameText = (TextView) findViewById(R.id.audio_name);
        speedText = (TextView) findViewById(R.id.seekvalue);
        currentVideoPath = "" + originalUri;
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        Uri uri = Uri.parse(currentVideoPath);
        // A throwaway MediaPlayer is used only to read the frame size for the aspect ratio and is
        // then released; VideoView creates its own player later. For example, 1920×1080 gives
        // 1.78.
        videoPlayer = MediaPlayer.create(getApplicationContext(), uri);
        videoAspectRatio = (float) videoPlayer.getVideoWidth() / (float) videoPlayer.getVideoHeight();
        videoPlayer.release();
        videoPlayer = null;
        // The container size can only be worked out once videoLayout has been measured. This
        // listener therefore waits for the first layout pass and removes itself, so it runs only
        // once.
        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // removeGlobalOnLayoutListener is the pre-Jelly Bean name of the same removal
                // call.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    videoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int layoutWidth = videoLayout.getMeasuredWidth();
                int layoutHeight = videoLayout.getMeasuredHeight();
                float layoutAspectRatio = (float) layoutWidth / (float) layoutHeight;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
                // Letterboxes the video inside the layout. If the video's ratio is wider than the
                // layout's, it takes the full width; otherwise it takes the full height. Example:
                // a 1920×1080 clip in a 1080×1200 layout (ratio 0.9) becomes 1080 wide and 1080 /
                // 1.78 ≈ 607 high.
                if (videoAspectRatio >= 1) {
                    // Horizontal
                    if (videoAspectRatio > layoutAspectRatio) {
                        // fit in layout width
                        layoutParams.width = layoutWidth;
                        layoutParams.height = (int) ((float) layoutWidth / videoAspectRatio);
                    } else {
                        // fit in layout height
                        layoutParams.width = (int) (videoAspectRatio * layoutHeight);
                        layoutParams.height = layoutHeight;
                    }
                } else {
                    // Vertical
                    if (videoAspectRatio > layoutAspectRatio) {
                        // Portrait clips use the same test. A 0.5625 clip in the same 0.9 layout
                        // fails it and takes the full height instead, 0.5625 × 1200 = 675 wide.
                        layoutParams.width = layoutWidth;
                        layoutParams.height = (int) (layoutWidth / videoAspectRatio);
                    } else {
                        // fit in layout height
                        layoutParams.width=(int) (videoAspectRatio * layoutHeight);
                        layoutParams.height = layoutHeight;
                    }
                }
                /*********** Code For Logo Image overlay****************/
                images = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dellogo);
                // The overlay logo is decoded and shown over the preview inside this callback, so
                // it appears together with the resized container.
                displayedImage = images;
                previewImage.setImageBitmap(displayedImage);
                videoContainer.setLayoutParams(layoutParams);
                videoLayout.requestLayout();
            }
        });

        /********* Code For Logo Overlay *********/
        editLogo =BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        // The edit logo's size is kept to place the ffmpeg overlay. The bitmap is written to
        // storage by saveWatermarkImage, whose file the watermark passes read as their movie=
        // input.
        watermarkWidth = editLogo.getWidth();
        watermarkHeight = editLogo.getHeight();
        logoBitmap = editLogo;
        saveWatermarkImage();

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Closing the added-audio panel discards the picked track and then goes back to
        // keep-original-audio mode through audioButton's handler, which also resets speedMode to
        // 0.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current left slice position is saved in the static audioLeftProgress. The
                // slice listener uses it as the restart point for the playback thumb.
                audioLeftProgress = audioSeekBar.getLeftProgress();
                audioSelectLayout.setVisibility(View.GONE);
                // Clearing the shared selection makes later steps treat the audio as not chosen.
                // The player is stopped if it is playing and then released.
                AudioSelection.selectionState = 0;
                AudioSelection.audioPath = "";
                if (audioPlayer != null) {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.stop();
                    }
                    audioPlayer.release();
                    audioPlayer = null;
                }
                audioButton.performClick();
            }
        });
        addAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the picker selects mode 2 first. onActivityResult for request 102
                // switches back to mode 0 when no track is chosen.
                audioLeftProgress = audioSeekBar.getLeftProgress();
                speedMode = 2;
                addAudioButton.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
                muteButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
                audioButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
                startActivityForResult(new Intent(SlowSpeedActivity.this, SelectAudio.class), 102);
            }
        });
        // Preview speed changes use setPlaybackParams, which exists from API 23 (M). Older devices
        // therefore get no play button, and no preview playback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioSelectLayout.setVisibility(View.GONE);
                audioButton.setBackground(getResources().getDrawable(R.drawable.bg_sea));
                muteButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
                addAudioButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
                speedMode = 0;
                if (videoPlayer != null) {
                    videoPlayer.setVolume(1, 1);
                }
            }
        });
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioSelectLayout.setVisibility(View.GONE);
                muteButton.setBackground(getResources().getDrawable(R.drawable.bg_org));
                audioButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
                addAudioButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
                speedMode = 1;
                if (videoPlayer != null) {
                    // Muting only changes the preview player's volume; the exported audio depends
                    // on speedMode alone.
                    videoPlayer.setVolume(0, 0);
                }
            }
        });
        initialLoad = true;
        setupVideoPlayer();
        speedSeekBar = (SeekBar) findViewById(R.id.speed_seek);
        toolbarLayout = (LinearLayout) findViewById(R.id.toolbar_create);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Below M the preview never plays, so there is nothing to pause. Both branches
                // pause a playing preview before the speed changes.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
                if (speedFactor >= 1) {
                    if (videoView.isPlaying()) {
                        togglePlayback();
                    }
                } else {
                    if (videoView.isPlaying()) {
                        togglePlayback();
                    }
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();

                // Snaps the thumb to the nearest multiple of 5, rounding remainders of 3 or more
                // upward: 27 becomes 25 and 28 becomes 30.
                int middle = progress % 5;
                if (middle >= 3) {
                    speedSeekBar.setProgress(seekBar.getProgress() - middle + 5);
                } else {
                    speedSeekBar.setProgress(seekBar.getProgress() - middle);
                }
                // From 25 up, the factor is progress × 0.04, so 50 gives about 2.0 and 75 about
                // 3.0. Below 25, each band of 5 picks a fixed slow-down code and preview rate; 0–4
                // gives -4, quarter speed, with a 0.5 preview rate.
                if (seekBar.getProgress() >= 25) {
                    speedFactor = ((float) seekBar.getProgress() * 0.04f);
                }
                if (seekBar.getProgress() < 25 && seekBar.getProgress() >= 20) {
                    speedFactor = -1.5f;
                    slowPlaybackSpeed = 0.9f;
                }

                if (seekBar.getProgress() < 20 && seekBar.getProgress() >= 15) {
                    speedFactor = -2;
                    slowPlaybackSpeed = 0.8f;
                }
                if (seekBar.getProgress() < 15 && seekBar.getProgress() >= 10) {
                    speedFactor = -2.5f;
                    slowPlaybackSpeed = 0.7f;
                }
                if (seekBar.getProgress() < 10 && seekBar.getProgress() >= 5) {
                    speedFactor = -3f;
                    slowPlaybackSpeed = 0.6f;
                }
                if (seekBar.getProgress() < 5 && seekBar.getProgress() >= 0) {
                    speedFactor = -4f;
                    slowPlaybackSpeed = 0.5f;
                }
                speedText.setText("Speed : x" + speedFactor);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        // Applies the new speed to the running preview player. Any exception from
                        // setPlaybackParams is logged, and the player keeps its previous speed.
                        if (videoPlayer != null) {
                            if (speedFactor >= 1) {
                                videoPlayer.setPlaybackParams(videoPlayer.getPlaybackParams().setSpeed(speedFactor));
                            } else {
                                videoPlayer.setPlaybackParams(videoPlayer.getPlaybackParams().setSpeed(slowPlaybackSpeed));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        toolbarLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (currentVideoPath != null) {

                    // The media start and length are converted from milliseconds to whole seconds.
                    int mediaStart = mediaHelper.getStart() / 1000;
                    int mediaLength = mediaHelper.getLength() / 1000;
                    if (audioSeekBar != null) {
                        // Converts the slice bounds from milliseconds to whole seconds and
                        // publishes them in ProcessUtils, where the audio tasks read them as -ss
                        // and -t. Example: left 5000 and right 20000 give start 5 and length 15.
                        int left = audioSeekBar.getLeftProgress();
                        int right = audioSeekBar.getRightProgress();
                        selectedSeconds = (right - left) / 1000;
                        int left_seconds = left / 1000;
                        ProcessUtils.videoStartSeconds = mediaStart;
                        ProcessUtils.videoLengthSeconds = mediaLength;
                        ProcessUtils.audioStartSeconds = left_seconds;
                        ProcessUtils.audioLengthSeconds = selectedSeconds;
                    }
                    // A factor of exactly 1 means the speed has not changed, so the info dialog is
                    // shown instead of an export starting.
                    if (speedFactor != 1) {
                        // Fast speeds divide the clip length and slow codes multiply it by their
                        // size. A 30000 ms clip gives 15000 at 2.0 and 60000 at -2, which later
                        // become a durationSeconds of 15 or 60.
                        long clipLength = totalDuration - clipStart;
                        if (speedFactor > 1) {
                            outputDuration = (long) (clipLength / speedFactor);
                        } else if (speedFactor < 1) {
                            outputDuration = (long) (clipLength * (speedFactor * -1));
                        } else {
                            outputDuration = clipLength;
                        }
                        playButton.setBackgroundResource(R.drawable.ivplay);
                        videoView.pause();
                        if (AudioSelection.selectionState == 0 && audioSeekBar == null) {
                            Toast.makeText(SlowSpeedActivity.this, "Select options ...!!!", Toast.LENGTH_SHORT).show();
                        } else {
                            // The task builds its progress dialog in onPreExecute, so progressBar
                            // and progressText exist before any ffmpeg output reaches the update
                            // methods.
                            new SpeedProcessTask().execute();
                        }
                    } else {
                        showNoSpeedDialog();
                    }
                } else {
                    Toast.makeText(SlowSpeedActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Builds the ad dialog once; the preview-image click below only shows it.
        setupSpeedDialog();

        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same checks and duration math as the toolbar, but the export only
                // starts after the rewarded-ad flow in adDialog.
                if (currentVideoPath != null) {
                    int mediaStart = mediaHelper.getStart() / 1000;
                    int mediaLength = mediaHelper.getLength() / 1000;
                    if (audioSeekBar != null) {
                        int left = audioSeekBar.getLeftProgress();
                        int right = audioSeekBar.getRightProgress();
                        selectedSeconds = (right - left) / 1000;
                        int left_seconds = left / 1000;
                        ProcessUtils.videoStartSeconds = mediaStart;
                        ProcessUtils.videoLengthSeconds = mediaLength;
                        ProcessUtils.audioStartSeconds = left_seconds;
                        ProcessUtils.audioLengthSeconds = selectedSeconds;
                    }
                    if (speedFactor != 1) {
                        long clipLength = totalDuration - clipStart;
                        if (speedFactor > 1) {
                            outputDuration = (long) (clipLength / speedFactor);
                        } else if (speedFactor < 1) {
                            outputDuration = (long) (clipLength * (speedFactor * -1));
                        } else {
                            outputDuration = clipLength;
                        }
                        playButton.setBackgroundResource(R.drawable.ivplay);
                        videoView.pause();
                        if (AudioSelection.selectionState == 0 && audioSeekBar == null) {
                            Toast.makeText(SlowSpeedActivity.this, "Select options ...!!!", Toast.LENGTH_SHORT).show();
                        } else {
                            adDialog.show();
                        }
                    } else {
                        showNoSpeedDialog();
                    }
                } else {
                    Toast.makeText(SlowSpeedActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /*********** Code For Logo Overlay*****************/
    private void saveWatermarkImage() {
        // Writes logoBitmap as a PNG to a fixed file under external storage, replacing any earlier
        // copy, and stores its absolute path in watermarkPath for the ffmpeg movie= filter. Any
        // exception is swallowed, and isWatermarkReady and watermarkPath then keep their earlier
        // values.
        String pathWatermark = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/VideoEditor/TMPIMG/").toString();
        File dir = new File(pathWatermark);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File tmpfile = new File(dir, "tmp.png");
        if (tmpfile.exists()) {
            tmpfile.delete();
        }
        try {
            if (logoBitmap != null) {
                FileOutputStream out = new FileOutputStream(tmpfile);
                // PNG is lossless, so the quality argument of 90 does not change the written file.
                logoBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                isWatermarkReady = true;
                watermarkPath = tmpfile.getAbsolutePath();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes the progress dialog and tells the user when the last ffmpeg run failed.
     */
    private boolean stopIfFfmpegFailed() {
        // Every finishProcessing calls this first, so a failed pass ends the chain here instead of
        // starting the next task or opening ShareActivity.
        if (ffmpegSucceeded) {
            return false;
        }
        progressDialog.dismiss();
        Toast.makeText(this, "Processing failed", Toast.LENGTH_SHORT).show();
        return true;
    }

    private void initAds() {
        // The interstitial has to be created before loadInterstitialAd runs, because that method
        // does nothing while interstitialAd is null.
        loadRewardedAd();
        initInterstitialAd(this);
        loadInterstitialAd();
    }
    private void togglePlayback() {
        // Does nothing until setupRangeBars has run in onPrepared. Starting always begins at the
        // trim start and arms the refresh loop, and pausing also rewinds to the trim start.
        if (videoRangeBar == null) {
            return;
        }
        if (videoView.isPlaying()) {
            videoView.pause();
            videoView.seekTo(videoRangeBar.getSelectedMinValue());
            playButton.setBackgroundResource(R.drawable.ivplay);
            playbackRangeBar.setVisibility(View.INVISIBLE);
        } else {
            videoView.seekTo(videoRangeBar.getSelectedMinValue());
            videoView.start();
            playbackRangeBar.setSelectedMaxValue(videoView.getCurrentPosition());
            playbackHandler.scheduleUpdate();
            playButton.setBackgroundResource(R.drawable.ivpause);
            playbackRangeBar.setVisibility(View.VISIBLE);
        }
    }

    public void setupVideoPlayer() {
        // Points VideoView at currentVideoPath and registers its callbacks. The range and speed
        // setup waits for onPrepared, because only then are the duration and the MediaPlayer
        // available.
        videoView.setVideoPath(currentVideoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // VideoView's internal player is kept so that the seek bar and the mute buttons
                // can change its speed and volume later.
                videoPlayer = mp;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (videoPlayer != null) {
                        if (speedFactor >= 1) {

                            videoPlayer.setPlaybackParams(
                                    videoPlayer.getPlaybackParams().setSpeed(speedFactor));
                        } else {
                            videoPlayer.setPlaybackParams(
                                    videoPlayer.getPlaybackParams().setSpeed(slowPlaybackSpeed));
                        }
                    }
                }
                if (initialLoad) {
                    rangeStart = 0;
                    initialLoad = false;
                    rangeEnd = mp.getDuration();
                    // The first load selects the whole clip, and totalDuration becomes the base
                    // for the output-length math in the export clicks.
                    videoDuration = mp.getDuration();
                    rangeEndMs = videoDuration;
                    rangeStartMs = 0;
                    totalDuration = videoDuration;
                    // Starting, pausing and seeking to 600 ms makes the view draw a frame from the
                    // clip instead of staying blank.
                    videoView.start();
                    videoView.pause();
                    videoView.seekTo(600);
                    videoDurationDouble = videoDuration;
                    setupRangeBars(0, videoDuration);


                } else {

                    // Later prepares restore the saved trim range and show its first frame.
                    setupRangeBars(rangeStart, rangeEnd);
                    videoView.start();
                    videoView.pause();
                    videoView.seekTo(rangeStart);

                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves error handling to VideoView, which then reports the error
                // to the user itself.
                return false;
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                togglePlayback();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setBackgroundResource(R.drawable.ivplay);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only the added-audio player is released here; the preview player belongs to VideoView.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void showNoSpeedDialog() {
        // Non-cancelable info dialog shown when an export is requested at factor 1; only the Ok
        // button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Info");
        builder.setMessage("You have not apply Speed.");
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {      // positive button
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // create alert dialog
        AlertDialog alertDialog = builder.create();

        // show it
        alertDialog.show();
    }

    public void setupRangeBars(int selectedMin, int selectedMax) {
        // Builds fresh bars that cover 0 to videoDuration and selects the given range.
        // videoRangeBar is the editable trim range. playbackRangeBar is disabled, and during
        // preview its max follows the play position.
        videoRangeBar = new RangeSeekBar<>(0, videoDuration, this);
        playbackRangeBar = new PlaybackRangeSeekBar<>(0, videoDuration, this);
        videoRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue, boolean fromUser) {

                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setBackgroundResource(R.drawable.ivplay);
                }

                // Works out which thumb moved by comparing with the last saved range: an unchanged
                // max means the min moved, and an unchanged min means the max moved. The moved end
                // is pushed back to keep 1000 ms between them; with max 5000 and min dragged to
                // 4500, min becomes 4000 and the preview seeks there.
                if (rangeEnd == maxValue) {
                    if ((maxValue - minValue) <= 1000) {
                        minValue = maxValue - 1000;
                    }
                    videoView.seekTo(minValue);
                } else if (rangeStart == minValue) {
                    if ((maxValue - minValue) <= 1000) {
                        maxValue = minValue + 1000;
                    }
                    videoView.seekTo(maxValue);
                }

                // The corrected values go back into both bars and the saved range, so the next
                // event compares against them.
                videoRangeBar.setSelectedMaxValue(maxValue);
                videoRangeBar.setSelectedMinValue(minValue);
                playbackRangeBar.setSelectedMinValue(minValue);
                playbackRangeBar.setSelectedMaxValue(maxValue);

                rangeStart = minValue;
                rangeEnd = maxValue;
                rangeStartMs = rangeStart;
                rangeEndMs = rangeEnd;
            }
        });
        videoRangeBar.setSelectedMinValue(selectedMin);
        videoRangeBar.setSelectedMaxValue(selectedMax);
        playbackRangeBar.setSelectedMinValue(selectedMin);
        playbackRangeBar.setSelectedMaxValue(selectedMax);
        playbackRangeBar.setEnabled(false);
        playbackRangeBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that comes back without setting selectionState to 1, including a cancel, puts
        // the buttons back in keep-original-audio mode.
        if (requestCode == 102 && AudioSelection.selectionState != 1) {
            audioButton.performClick();
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Codes 99 and 10 close this screen with RESULT_OK when the launched screen
                // succeeded. 99 is the ShareActivity request sent after the watermark passes.
                case 99:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 10:
                    setResult(RESULT_OK);
                    finish();
                    break;

                case 102:
                    // The picker reports a chosen track by setting AudioSelection.selectionState to 1.
                    // Any other value leaves the audio UI unchanged.
                    if (AudioSelection.selectionState == 1) {
                        // Replaces any earlier audio player with one bound to the newly picked
                        // path, and shows the slice panel.
                        audioSeekBar.clearPlaybackThumb();
                        toolbarLayout.setVisibility(View.VISIBLE);
                        if (audioPlayer != null) {
                            audioPlayer.release();
                        }
                        audioPlayer = new MediaPlayer();
                        audioSelectLayout.setVisibility(View.VISIBLE);
                        try {
                            audioNameText.setText(AudioSelection.audioName);
                            audioPlayer.setDataSource(AudioSelection.audioPath);
                            // prepare() runs synchronously here. Its exceptions are only logged,
                            // and the panel stays visible either way.
                            audioPlayer.prepare();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // When this listener runs, it sizes the slice bar to the track length,
                        // selects the whole track, and connects slice changes to audio seeks and
                        // to restarting the preview refresh loop.
                        audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                audioSeekBar.setSeekBarChangeListener(new AudioSliceSeekBar.SeekBarChangeListener() {
                                    @Override
                                    public void onSeekBarValueChanged(int left, int right) {
                                        // The audio seeks to the left slice edge only when the bar
                                        // reports thumb 1 as the one being dragged.
                                        if (audioSeekBar.getSelectedThumb() == 1) {
                                            audioPlayer.seekTo(audioSeekBar.getLeftProgress());
                                        }
                                        startAudioText.setText(formatDuration(left, true));
                                        endAudioText.setText(formatDuration(right, true));
                                        // While the preview plays, moving the slice also moves the
                                        // video to the new left edge and restarts the refresh
                                        // loop.
                                        if (videoView != null && videoView.isPlaying()) {
                                            videoView.seekTo(audioSeekBar.getLeftProgress());
                                            audioSeekBar.updatePlaybackPosition(audioLeftProgress);
                                            playbackHandler.scheduleUpdate();
                                            return;
                                        }
                                    }
                                });
                                audioSeekBar.setMaxValue(mediaPlayer.getDuration());
                                audioSeekBar.setLeftProgress(0);
                                audioSeekBar.setRightProgress(mediaPlayer.getDuration());
                                audioSeekBar.setProgressMinDiff(0);
                                startAudioText.setText("00:00");
                                try {
                                    endAudioText.setText(formatDuration((long) mediaPlayer.getDuration()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    }
            }
        }
    }

    @SuppressLint("NewApi")
    public static String formatDuration(long duration) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }
    /**
     * Static, so the value outlives this activity instance. The close and add buttons write it,
     * and the slice listener reads it.
     */
    private static int audioLeftProgress = 0;
    private void runFfmpegWithProgress() {
        // Runs ffmpegCommand as a child process and reads its stderr, where ffmpeg writes
        // progress, passing each line to parseProgress so that one pass fills the bar from 0 to
        // 100. The outer loop rereads stderr until ProcessUtils reports the process complete, and
        // the finally block destroys the process in every case.
        ffmpegSucceeded = false;
        try {
            for (String a : ffmpegCommand) {
                Log.e("print", "showProgress: " + a);
            }
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);
            while (!ProcessUtils.isProcessCompleted(ffmpegProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    Log.e("process", line);
                    // This figure maps the parsed percent into 25–100 and goes only to the log,
                    // not to the UI.
                    Log.e("per", "" + ((int) (25.0f + (((float) parseProgress(line)) * 75.0f / 100.0f))));
                }
            }
            // exitValue is read only after the completion loop, so the process has ended by this
            // point.
            ffmpegSucceeded = ffmpegProcess.exitValue() == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(ffmpegProcess);
        }
    }

    private int parseProgress(String line) {
        // Converts each time= match to seconds and then to a percent of durationSeconds + 2, which
        // keeps the divisor above zero when durationSeconds is 0. Example: "time=00:00:31.00" with
        // durationSeconds 60 gives 31 s and 100 × 31 / 62 = 50.
        Matcher matcher = Pattern.compile(timePattern).matcher(line);
        int progressPercent = 0;
        // Lines without progress return the last percent instead of 0.
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            return lastPercent;
        }

        while (matcher.find()) {
            String timeText = matcher.group();
            // Takes the text after the last '=' and splits it into hours, minutes and fractional
            // seconds; Float.valueOf reads the ".xx" part of the third field.
            String[] parts = timeText.substring(timeText.lastIndexOf('=') + 1).split(":");
            float seconds = Float.valueOf(parts[0]) * 3600
                    + Float.valueOf(parts[1]) * 60
                    + Float.valueOf(parts[2]);

            progressPercent =
                    (int) (100 * seconds / (durationSeconds + 2));

            // Each match also pushes its seconds to the UI. When a line holds several matches, the
            // returned percent comes from the last one.
            updateProgress(seconds);
        }

        lastPercent = progressPercent;
        return progressPercent;
    }

    private void updateProgress(final float seconds) {

        // This runs on the ffmpeg reading thread, so the view updates are posted to the main
        // looper. The percent uses the same durationSeconds + 2 base as parseProgress.
        final double percent=(double) seconds*100/(durationSeconds+2);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {


                // runOnUiThread called from the main thread runs its runnable at once, so the
                // nesting adds no further delay.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progressBar.animateProgress((int) seconds, 0, (int) percent);

                        progressText.setText("" + (int) percent);
                    }
                });

            }
        };
        mainHandler.post(myRunnable);
    }
    private void runFfmpegTracked() {
        // Handles the process the same way as runFfmpegWithProgress, but sends lines through the
        // phase-aware parser. It sets progressPhase to 1 when the run ends, so the second pass of
        // a chain fills the upper half of the bar.
        ffmpegSucceeded = false;
        try {
            for (String a : ffmpegCommand) {
                Log.e("print", "showProgress: " + a);
            }
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);
            while (!ProcessUtils.isProcessCompleted(ffmpegProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    parseProgressAndTrack(line);
                }
            }
            ffmpegSucceeded = ffmpegProcess.exitValue() == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(ffmpegProcess);
            // This is in the finally block, so a failed first pass also moves on to phase 1;
            // stopIfFfmpegFailed then ends the chain before a second pass starts.
            progressPhase = 1;
        }
    }

    private int parseProgressAndTrack(String line) {
        // Same parsing as parseProgress, but it divides by durationSeconds without the +2 margin.
        // Example: 31 s of 60 returns 51.
        Matcher matcher = Pattern.compile(timePattern).matcher(line);
        int progressPercent = 0;
        if (TextUtils.isEmpty(line) || !line.contains("time=") ) {
            return lastPercent;
        }
        while (matcher.find()) {
            String timeText = matcher.group();
            String[] parts = timeText.substring(timeText.lastIndexOf('=') + 1).split(":");
            float seconds = Float.valueOf(parts[0]) * 3600
                    + Float.valueOf(parts[1]) * 60
                    + Float.valueOf(parts[2]);
            progressPercent =
                    (int) (100 * seconds / durationSeconds);
            updateProgressWithPhase(seconds);
        }
        lastPercent = progressPercent;
        return progressPercent;
    }

    private void updateProgressWithPhase(final float seconds) {
        // Each pass provides half of the bar: 31 × 50 / 60 ≈ 25.8, shown as 25 in phase 0 and as
        // 75 in phase 1.
        final double percent=(double) seconds*50/durationSeconds;

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressPhase == 0) {
                            progressText.setText("" + (int) (percent));
                            progressBar.animateProgress((int) seconds, 0, (int) (percent));
                        } else {
                            progressText.setText(""  + (int) (percent  + 50));
                            progressBar.animateProgress((int) seconds, 0, (int) (percent  + 50));
                        }
                    }
                });
            }
        };
        mainHandler.post(myRunnable);
    }

    private void setupSpeedDialog(){
        // Fullscreen translucent dialog that offers a rewarded ad before export. Its save button
        // only calls showRewardedAd, so the export starts from the ad callbacks, or at once if the
        // last ad load failed.
        adDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        adDialog.setContentView(R.layout.dailog_create);
        adDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        adDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The listener consumes every key except the release of BACK, which it leaves to
                // the dialog's own handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                return true;
            }
        });
        ImageView btnClose = (ImageView) adDialog.findViewById(R.id.closedialog);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adDialog.dismiss();
            }
        });
        LinearLayout saveVideo = (LinearLayout) adDialog.findViewById(R.id.save_ad);
        saveVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRewardedAd();
            }
        });
    }
    public void loadRewardedAd() {
        // Registers the listener that drives the ad-gated export, then requests the first ad. The
        // reward is stored in onRewarded and acted on only in onRewardedVideoAdClosed. Closing the
        // ad without a positive reward therefore shows a retry message instead of exporting.
        rewardedAd = RewardedVideoAdFactory.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Bundle params = new Bundle();
                params.putString("adid", Splash_Activity.config.getAdmobVideo()+"");
                analytics.logEvent("AdMobVideoLoaded", params);
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewarded(RewardItem item) {
                // A null item or a zero amount grants nothing.
                if (item != null) {
                    if (item.getAmount() > 0) {
                        rewardEarned = true;
                    }
                }
            }


            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Toast.makeText(SlowSpeedActivity.this,"failed",Toast.LENGTH_SHORT).show();
                // From here on, showRewardedAd exports without an ad whenever none is loaded.
                adLoadFailed = true;
                Log.e("print", "onRewardedVideoAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (rewardEarned) {
                    // Cleared before the export starts, so the next close needs a new reward.
                    rewardEarned = false;
                    new ExportSpeedTask().execute();
                } else {
                    Toast.makeText(SlowSpeedActivity.this, "Make sure you watch full video or try again.", Toast.LENGTH_SHORT).show();
                    requestRewardedAd();
                }
                // Asks for the next ad after every close; requestRewardedAd skips the load while
                // an ad is still loaded.
                requestRewardedAd();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoCompleted() {
                // The offer dialog closes once the ad video has played to the end, before the
                // close callback starts the export.
                adDialog.dismiss();
            }
        });
        requestRewardedAd();
    }

    public void requestRewardedAd() {
        // Logs an analytics event and loads an ad only when none is loaded yet. The unit id comes
        // from Splash_Activity.config.
        if (rewardedAd != null) {
            if (!rewardedAd.isLoaded()) {
                Bundle params = new Bundle();
                params.putString("adid", Splash_Activity.config.getAdmobVideo()+"");
                analytics.logEvent("AdMobVideoLoading", params);
                rewardedAd.loadAd(Splash_Activity.config.getAdmobVideo(), new AdRequest.Builder().build());
            }
        }
    }

    public boolean showRewardedAd() {
        // Has three outcomes: show a loaded ad, with the export following in the close callback;
        // export at once if the last load failed; or return false with nothing started.
        if (rewardedAd != null) {
            if (rewardedAd.isLoaded()) {
                Bundle params = new Bundle();
                params.putString("adid", Splash_Activity.config.getAdmobVideo()+"");
                analytics.logEvent("AdMobVideoShow", params);
                rewardedAd.show();
                return true;
            }
        }
        if (adLoadFailed) {
            new ExportSpeedTask().execute();
            return true;
        }
        return false;
    }

    private void initInterstitialAd(Context context) {
        // Builds the interstitial that is shown after an export reaches ShareActivity; closing it
        // requests the next one.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                Bundle params = new Bundle();
                params.putString("adid", Splash_Activity.config.getAdmobInter()+"");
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

    private void loadInterstitialAd() {
        if (interstitialAd != null) {
            if (!interstitialAd.isLoaded()) {
                Bundle params = new Bundle();
                params.putString("adid", Splash_Activity.config.getAdmobInter()+"");
                analytics.logEvent("AdMobInterLoading", params);
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    private void showInterstitialAd() {
        // Shows the ad only if one is already loaded and otherwise does nothing, so an export
        // never waits for it.
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                Bundle params = new Bundle();
                params.putString("adid", Splash_Activity.config.getAdmobInter()+"");
                analytics.logEvent("AdMobInterShow", params);
                interstitialAd.show();
            }
        }
    }

    /**
     * Refreshes the preview position while the video plays. isScheduled keeps at most one message
     * pending. handleMessage clears the flag and, while playback is inside the trim range,
     * schedules itself again every 50 ms through updateRunnable.
     */
    public class PlaybackHandler extends Handler {

        private Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                scheduleUpdate();
            }
        };
        private boolean isScheduled = false;

        private void scheduleUpdate() {
            if (!isScheduled) {
                isScheduled = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message m) {
            isScheduled = false;
            // The disabled playback bar's max is moved to the current position on every tick.
            playbackRangeBar.setSelectedMaxValue(videoView.getCurrentPosition());

            if (videoView.isPlaying()
                    && videoView.getCurrentPosition() < videoRangeBar.getSelectedMaxValue()) {
                if ((audioPlayer != null) && (audioPlayer.isPlaying())) {
                    audioSeekBar.updatePlaybackPosition(audioPlayer.getCurrentPosition());
                }
                playbackRangeBar.setVisibility(View.VISIBLE);
                postDelayed(updateRunnable, 50);
                return;
            }
            // Reaching the trim end pauses the preview and rewinds both the video and the playback
            // bar to the trim start.
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setBackgroundResource(R.drawable.ivplay);
                videoView.seekTo(videoRangeBar.getSelectedMinValue());
                playbackRangeBar.setSelectedMinValue(videoRangeBar.getSelectedMinValue());
                playbackRangeBar.setVisibility(View.INVISIBLE);
            }
            // A playing audio track is paused and its slice unblocked, and the loop stops here.
            if ((audioPlayer != null) && (audioPlayer.isPlaying())) {
                audioPlayer.pause();
                audioSeekBar.setSliceBlocked(false);
                audioSeekBar.clearPlaybackThumb();
                return;
            }
            if (!videoView.isPlaying()) {
                playButton.setBackgroundResource(R.drawable.ivplay);
                playbackRangeBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Second pass after SpeedProcessTask in modes 0 and 1. It burns the logo into the sped-up
     * file, writes the final file into the app's output folder, then opens ShareActivity with
     * request 99.
     */
    class WatermarkTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
        }

        protected Void doInBackground(Void... params) {
            return processVideo(params);
        }

        protected void onPostExecute(Void result) {
            finishProcessing(result);
        }

        protected Void processVideo(Void... params) {
            // Public output folder named by R.string.folder_name. File names carry the current
            // time in milliseconds, so each export gets a new name.
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"+ getResources().getString(R.string.folder_name);
            File outputDir = new File(outputPath);
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            outputPath = outputDir.getAbsolutePath()+"/SlowVid_"+System.currentTimeMillis()+".mp4";
            // The movie source loads the logo PNG, and overlay puts its top-left corner at
            // (videoWidth − watermarkWidth, videoHeight − watermarkHeight), flush with the
            // bottom-right corner. Example: a 1280×720 clip and a 200×80 logo give
            // overlay=1080:640. -t caps the output at durationSeconds.
            ffmpegCommand = new String[]{
                    ProcessUtils.FFMPEG_PATH,
                    "-y",
                    "-i",
                    currentVideoPath,
                    "-vf",
                    "movie=" + watermarkPath + " [watermark]; [in][watermark] overlay=" +   (videoWidth - watermarkWidth) + ":" + (videoHeight - watermarkHeight) + " [out]",
                    "-t", "" + durationSeconds,
                    outputPath};
            // progressPhase is already 1 after SpeedProcessTask's pass, so this run fills 50–100.
            runFfmpegTracked();
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + finalOutputPath);
            return null;

        }

        protected void finishProcessing(Void result) {
            if (stopIfFfmpegFailed()) {
                return;
            }
            // Registers the new file with the media scanner so gallery apps list it.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener(){
                public void onScanCompleted(String path, Uri uri){
                }
            });
            boolean hasPreviousDialog = progressDialog != null;
            if (progressDialog.isShowing() &  hasPreviousDialog){
                progressDialog.dismiss();
            }
            finalOutputPath = outputPath;
            videoUri = Uri.parse(finalOutputPath);
            // Request 99 lets onActivityResult close this screen when ShareActivity returns
            // RESULT_OK.
            startActivityForResult(new Intent(SlowSpeedActivity.this, ShareActivity.class).setData(videoUri), 99);
            showInterstitialAd();
            // Once the final file exists, each entry in the temp folder named by ProcessUtils is
            // deleted.
            File videoTrim = new File(ProcessUtils.basePath + ProcessUtils.appFolder + ProcessUtils.tempFolder);
            if (videoTrim.isDirectory()) {
                String[] children = videoTrim.list();
                for (int i = 0; i < children.length; i++) {
                    new File(videoTrim, children[i]).delete();
                }
            }
        }
    }

    /**
     * Second pass of SpeedProcessTask in mode 2. It watermarks the muted sped-up clip and muxes in
     * the slice of the picked track.
     */
    class WatermarkAudioTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
        }

        protected Void doInBackground(Void... params) {
            return processVideo(params);
        }

        protected void onPostExecute(Void result) {
            finishProcessing(result);
        }

        protected Void processVideo(Void... params) {
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"+ getResources().getString(R.string.folder_name);
            File outputDir = new File(outputPath);
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            outputPath = outputDir.getAbsolutePath()+"/SlowVid_"+System.currentTimeMillis()+".mp4";
            // -ss and -t come before the second -i, so they cut the audio input to the slice
            // stored in ProcessUtils. The maps take video from input 0 and audio from input 1. The
            // video is re-encoded with libx264 because the overlay filter changes the frames, the
            // audio becomes AAC under "-strict -2", and the last -t cuts the result to
            // durationSeconds.
            ffmpegCommand = new String[]{
                    ProcessUtils.FFMPEG_PATH,
                    "-y",
                    "-i",
                    currentVideoPath,
                    "-ss",
                    ""+ ProcessUtils.audioStartSeconds,
                    "-t",
                    "" + ProcessUtils.audioLengthSeconds,
                    "-i",
                    AudioSelection.audioPath,
                    "-vf",
                    " movie=" + watermarkPath + " [watermark]; [in][watermark] overlay=" +   (videoWidth - watermarkWidth) + ":" + (videoHeight - watermarkHeight) + " [out]",
                    "-c:v",
                    "libx264",
                    "-c:a",
                    "aac",
                    "-strict",
                    "-2",
                    "-map",
                    "0:v:0",
                    "-map",
                    "1:a:0",
                    "-t", "" + durationSeconds,
                    outputPath};
            runFfmpegTracked();
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + finalOutputPath);
            return null;
        }

        protected void finishProcessing(Void result) {
            if (stopIfFfmpegFailed()) {
                return;
            }
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener(){
                public void onScanCompleted(String path, Uri uri){
                }
            });
            boolean hasPreviousDialog = progressDialog != null;
            if (progressDialog.isShowing() &  hasPreviousDialog){
                progressDialog.dismiss();
            }
            finalOutputPath = outputPath;
            videoUri = Uri.parse(finalOutputPath);
            // Request 99 brings the ShareActivity result back to onActivityResult, as in
            // WatermarkTask.
            startActivityForResult(new Intent(SlowSpeedActivity.this, ShareActivity.class).setData(videoUri), 99);
            showInterstitialAd();
            File videoTrim = new File(ProcessUtils.basePath + ProcessUtils.appFolder + ProcessUtils.tempFolder);
            if (videoTrim.isDirectory()) {
                String[] children = videoTrim.list();
                for (int i = 0; i < children.length; i++) {
                    new File(videoTrim, children[i]).delete();
                }
            }
        }
    }

    /**
     * Second pass of ExportSpeedTask in mode 2. It adds the picked audio slice to the muted
     * sped-up clip without a watermark.
     */
    class MergeAudioTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {

        }

        protected Void doInBackground(Void... params) {
            return processVideo(params);
        }

        protected void onPostExecute(Void result) {
            finishProcessing(result);
        }

        protected Void processVideo(Void... params) {
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"+ getResources().getString(R.string.folder_name);
            File outputDir = new File(outputPath);
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            outputPath = outputDir.getAbsolutePath()+"/SlowVid_"+System.currentTimeMillis()+".mp4";
            // "-c:v copy" passes the video stream through unchanged, since no filter is applied.
            // Only the audio slice is encoded to AAC, and the maps and -t work as in
            // WatermarkAudioTask.
            ffmpegCommand = new String[]{
                    ProcessUtils.FFMPEG_PATH,
                    "-y",
                    "-i",
                    currentVideoPath,
                    "-ss",
                    ""+ ProcessUtils.audioStartSeconds,
                    "-t",
                    "" + ProcessUtils.audioLengthSeconds,
                    "-i",
                    AudioSelection.audioPath,
                    "-c:v",
                    "copy",
                    "-c:a",
                    "aac",
                    "-strict",
                    "-2",
                    "-map",
                    "0:v:0",
                    "-map",
                    "1:a:0",
                    "-t", "" + durationSeconds,
                    outputPath};
            runFfmpegTracked();
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + finalOutputPath);
            return null;
        }

        protected void finishProcessing(Void result) {
            if (stopIfFfmpegFailed()) {
                return;
            }
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener(){
                public void onScanCompleted(String path, Uri uri){
                }
            });
            boolean hasPreviousDialog = progressDialog != null;
            if (progressDialog.isShowing() &  hasPreviousDialog){
                progressDialog.dismiss();
            }
            finalOutputPath = outputPath;
            videoUri = Uri.parse(finalOutputPath);
            // Opened with plain startActivity, so no result from ShareActivity comes back to this
            // screen.
            startActivity(new Intent(SlowSpeedActivity.this, ShareActivity.class).setData(videoUri));
            showInterstitialAd();
            File videoTrim = new File(ProcessUtils.basePath + ProcessUtils.appFolder + ProcessUtils.tempFolder);
            if (videoTrim.isDirectory()) {
                String[] children = videoTrim.list();
                for (int i = 0; i < children.length; i++) {
                    new File(videoTrim, children[i]).delete(); }
            }
        }
    }

    /**
     * Export reached through the rewarded ad, with no watermark pass. Modes 0 and 1 finish in a
     * single ffmpeg run into the output folder. Mode 2 writes a muted temp file and then hands it
     * to MergeAudioTask.
     */
    class ExportSpeedTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            // The dialog is stored in the shared progressDialog field so stopIfFfmpegFailed and
            // the last finishProcessing of the chain can dismiss it.
            progressDialog = new Dialog(SlowSpeedActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.dialog_process);
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            progressDialog.setCancelable(false);
            progressText = (TextView) progressDialog.findViewById(R.id.txtper);
            FrameLayout frameLayout = (FrameLayout) progressDialog.findViewById(R.id.native_ad);
            progressBar = (RoundedHorizontalProgressBar) progressDialog.findViewById(R.id.progress_bar);
            progressDialog.show();

            AdBannerLoader.loadLargeBannerAd(SlowSpeedActivity.this,frameLayout);




        }

        protected Void doInBackground(Void... params) {
            return processVideo(params);
        }

        protected void onPostExecute(Void result) {
            finishProcessing(result);
        }

        protected Void processVideo(Void... params) {
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"+ getResources().getString(R.string.folder_name);
            File outputDir = new File(outputPath);
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            // Passing the float through its string form gives the short decimal as a double: a
            // float printed as 1.2 parses to 1.2 rather than the float's longer exact value, so
            // the filter text stays short.
            String a = "" + speedFactor;
            String b = "" + speedFactor;
            double sd = Double.parseDouble(a);
            double sb = Double.parseDouble(b);
            isMuteOutput = false;
            progressPhase = 0;
            // Resets the input to the original video, because an earlier export may have left
            // currentVideoPath on an intermediate file.
            currentVideoPath = "" + originalUri;
            if (sd > 1) {
                // At 2.0 the setpts multiplier is 0.5, which halves the timestamps, and atempo is
                // 2.0. At -2 the next branch gives 2.0*PTS and tempoChain(0.5), which is 0.5. At
                // -4 it gives 4.0*PTS and "0.5,atempo=0.5".
                speedFactorString = "" + 1.0 / sb;
                setTempo(tempoChain(sb));
                adjustedSeconds = (int) ((rangeEndMs - rangeStartMs) / 1000l);

                adjustedSeconds = (int) ((-speedFactor * adjustedSeconds) + 2.0f);

            } else if (sd < 1) {
                speedFactorString = "" + (sb * -1);
                setTempo(tempoChain(-1.0 / sb));
                adjustedSeconds = (int) (adjustedSeconds / speedFactor);
            }
            // Integer division drops the fraction, so 15900 ms gives a 15-second limit.
            durationSeconds = (int) (outputDuration / 1000l);
            if (speedMode == 0) {
                outputPath = outputDir.getAbsolutePath() + "/SlowVid_"+System.currentTimeMillis()+".mp4";
                // In mode 0, filter_complex applies setpts to the video and atempo to the audio so
                // both streams change speed together. -shortest and -t end the output at the
                // shorter stream or at durationSeconds.
                ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", currentVideoPath, "-filter_complex", "setpts=" + speedFactorString + "*PTS;atempo=" + tempoString, "-strict", "experimental", "-q:v", "4", "-shortest", "-y", "-t", "" + durationSeconds, outputPath};
            } else if (speedMode == 1) {
                outputPath = outputDir.getAbsolutePath() + "/SlowVid_"+System.currentTimeMillis()+".mp4";
                // In mode 1, -an drops the audio. Only setpts is applied, and the video is
                // re-encoded as MPEG-4 at 60 fps with a 2097k bitrate.
                ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", currentVideoPath, "-an", "-filter:v", "setpts=" + speedFactorString + "*PTS", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", "-t", "" + durationSeconds, outputPath};
            } else if (speedMode == 2) {
                // isMuteOutput is cleared at the start of each export, so only mode 2 takes the
                // merge path.
                isMuteOutput = true;
                new File(outputDir.getAbsolutePath() + "/" + ProcessUtils.tempFolder).mkdirs();
                // In mode 2 the muted clip goes into the temp subfolder, and finishProcessing
                // passes it to MergeAudioTask through currentVideoPath.
                outputPath = outputDir.getAbsolutePath() + "/"+ProcessUtils.tempFolder+"//Slowmute"+System.currentTimeMillis()+".mp4";
                ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", currentVideoPath, "-an", "-filter:v", "setpts=" + speedFactorString + "*PTS", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", "-t", "" + durationSeconds, outputPath};
            } else {
                Toast.makeText(SlowSpeedActivity.this, "select options", Toast.LENGTH_SHORT).show();
            }
            // Single-pass exports use the full 0–100 bar. Mode 2 uses the tracked runner, so this
            // pass fills the lower half and MergeAudioTask the upper half.
            if (!isMuteOutput) {
                runFfmpegWithProgress();
            } else {
                runFfmpegTracked();
            }
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + finalOutputPath);
            return null;
        }

        protected void finishProcessing(Void result) {
            if (stopIfFfmpegFailed()) {
                return;
            }
            if (!isMuteOutput) {
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener(){
                    public void onScanCompleted(String path, Uri uri){
                    }
                });
                boolean hasPreviousDialog = progressDialog == null ? false : true;
                if (progressDialog.isShowing() & hasPreviousDialog) {
                    progressDialog.dismiss();
                }
                finalOutputPath = outputPath;
                videoUri = Uri.parse(finalOutputPath);
                startActivity(new Intent(SlowSpeedActivity.this, ShareActivity.class).setData(videoUri));
                showInterstitialAd();
                File videoTrim = new File(ProcessUtils.basePath + ProcessUtils.appFolder + ProcessUtils.tempFolder);
                if (videoTrim.isDirectory()) {
                    String[] children = videoTrim.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(videoTrim, children[i]).delete();
                    }
                }
            } else {
                // The muted clip becomes MergeAudioTask's video input. progressPhase is already 1
                // from runFfmpegTracked.
                currentVideoPath = outputPath;
                new MergeAudioTask().execute();
            }
        }
    }

    /**
     * Toolbar export. It writes the sped-up clip into the temp subfolder in every mode, then hands
     * it to a watermark pass. Both passes use runFfmpegTracked, so the bar runs 0–50 here and
     * 50–100 in the watermark task.
     */
    class SpeedProcessTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            progressDialog = new Dialog(SlowSpeedActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.dialog_process);
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            progressDialog.setCancelable(false);
            progressText = (TextView) progressDialog.findViewById(R.id.txtper);
            FrameLayout frameLayout = (FrameLayout) progressDialog.findViewById(R.id.native_ad);
            progressBar = (RoundedHorizontalProgressBar) progressDialog.findViewById(R.id.progress_bar);
            progressDialog.show();
            AdBannerLoader.loadLargeBannerAd(SlowSpeedActivity.this,frameLayout);
        }

        protected Void doInBackground(Void... params) {
            return processVideo(params);
        }

        protected void onPostExecute(Void result) {
            finishProcessing(result);
        }

        protected Void processVideo(Void... params) {
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"+ getResources().getString(R.string.folder_name);
            // Creates the temp subfolder, and the output folder with it, because every mode below
            // writes into it.
            if (!new File(outputPath + "/" + ProcessUtils.tempFolder).exists()) {
                new File(outputPath + "/" + ProcessUtils.tempFolder).mkdirs();
            }
            File outputDir = new File(outputPath);
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            String a = "" + speedFactor;
            String b = "" + speedFactor;
            double sd = Double.parseDouble(a);
            double sb = Double.parseDouble(b);
            isMuteOutput = false;
            progressPhase = 0;
            currentVideoPath = "" + originalUri;
            if (sd > 1) {
                speedFactorString = "" + 1.0 / sb;
                setTempo(tempoChain(sb));
                adjustedSeconds = (int) ((rangeEndMs - rangeStartMs) / 1000l);

                adjustedSeconds = (int) ((-speedFactor * adjustedSeconds) + 2.0f);

            } else if (sd < 1) {
                speedFactorString = "" + (sb * -1);
                setTempo(tempoChain(-1.0 / sb));
                adjustedSeconds = (int) (adjustedSeconds / speedFactor);
            }
            durationSeconds = (int) (outputDuration / 1000l);
            if (speedMode == 0) {
                outputPath = outputDir.getAbsolutePath() + "/"+ProcessUtils.tempFolder+"/SlowVid_"+System.currentTimeMillis()+".mp4";
                // Mode 0 keeps the audio. atempo matches the speed change, chained when it is
                // outside the 0.5 to 2.0 range.
                ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", currentVideoPath, "-filter_complex", "setpts=" + speedFactorString + "*PTS;atempo=" + tempoString, "-strict", "experimental", "-q:v", "4", "-shortest", "-y", "-t", "" + durationSeconds, outputPath};
            } else if (speedMode == 1) {
                // The mode 1 and mode 2 commands are the same; isMuteOutput alone decides which
                // watermark task runs next.
                outputPath = outputDir.getAbsolutePath() + "/"+ProcessUtils.tempFolder+"/SlowVid_"+System.currentTimeMillis()+".mp4";
                ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", currentVideoPath, "-an", "-filter:v", "setpts=" + speedFactorString + "*PTS", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", "-t", "" + durationSeconds, outputPath};
            } else if (speedMode == 2) {
                // isMuteOutput is cleared at the start of each export and set to true only for
                // mode 2, here and in ExportSpeedTask.
                isMuteOutput = true;
                outputPath = outputDir.getAbsolutePath() + "/"+ProcessUtils.tempFolder+"//Slowmute"+System.currentTimeMillis()+".mp4";
                ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", currentVideoPath, "-an", "-filter:v", "setpts=" + speedFactorString + "*PTS", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", "-t", "" + durationSeconds, outputPath};
            } else {
                Toast.makeText(SlowSpeedActivity.this, "select options", Toast.LENGTH_SHORT).show();
            }
            // Always uses the tracked runner, so the watermark pass that follows continues from
            // the middle of the bar.
            runFfmpegTracked();
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + finalOutputPath);
            return null;
        }

        @SneakyThrows
        protected void finishProcessing(Void result) {
            if (stopIfFfmpegFailed()) {
                return;
            }
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{finalOutputPath}, null, new MediaScannerConnection.OnScanCompletedListener(){
                public void onScanCompleted(String path, Uri uri){
                }
            });


            if (!isMuteOutput) {

                // The sped-up file becomes the input of the watermark pass.
                currentVideoPath = outputPath;

                // Reads the intermediate file's frame size so the watermark pass can place the
                // logo. extractMetadata returns strings, which Integer.valueOf parses.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(currentVideoPath);
                videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                retriever.release();
               new WatermarkTask().execute();

            }
            else  {
                currentVideoPath = outputPath;

                // Mode 2 reads the same frame size, then hands the muted intermediate to
                // WatermarkAudioTask, which adds the picked audio.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(currentVideoPath);
                videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                retriever.release();
               new WatermarkAudioTask().execute();

            }

        }
    }

}
