/*
 * Lets the user replace a video's soundtrack with a slice of a chosen audio file, then exports the
 * result by running an external ffmpeg process. onCreate plays the video in a VideoView sized to
 * keep its aspect ratio. The audio picked in SelectAudio comes back through onActivityResult,
 * where an AudioSliceSeekBar sets the slice bounds. The trim and slice values are copied into
 * static fields of ProcessUtils, and the two AsyncTasks read them when they build their command
 * lines. The Save button re-encodes the video with a logo overlay; the plain stream-copy mix runs
 * only after a rewarded ad is earned or fails to load. Progress is parsed from ffmpeg's stderr and
 * shown in a dialog, and the finished file is handed to ShareActivity.
 */
package com.dorlavia.moviemaker.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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

import lombok.SneakyThrows;
import unnamed.RewardItem;
import unnamed.RewardedVideoAd;
import unnamed.RewardedVideoAdListener;
import unnamed.AudioSelection;
import unnamed.ProcessUtils;
import unnamed.AdBannerLoader;
import unnamed.TrimSegment;
import unnamed.InterstitialAdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;
import unnamed.RewardedVideoAdFactory;

/**
 * Keeps all player, slice, ad and export state in instance fields. The AsyncTasks, handlers and
 * listeners are inner classes that read and write these fields directly instead of receiving
 * parameters.
 */
public class AudioVideoMixerActivity extends Activity {

    private String videoPath;
    MediaPlayer audioPlayer;
    VideoView videoView;
    Button addAudioButton;
    Context activityContext;
    TextView currentTimeText, totalDurationText, audioStartText, audioEndText, audioNameText;
    ImageView playButton, closeButton;
    LinearLayout addButtonLayout, audioSelectLayout, saveLayout, backLayout;

    AudioSliceSeekBar audioSliceSeekBar;

    Boolean videoPlaying = false;
    boolean isActive = true;
    Handler handler = new Handler();
    /**
     * Regex for ffmpeg progress lines. It matches "time=" followed by two-digit hours, minutes and
     * seconds and two more digits, for example time=00:01:30.50. The dot is unescaped, so any
     * character may sit between the seconds and the hundredths.
     */
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    private RewardedVideoAd rewardedAd;
    private InterstitialAd interstitialAd;

    /**
     * Set once a rewarded ad fails to load and not cleared anywhere in this class. While it is
     * true, the ad button in the save dialog starts the plain mix directly.
     */
    private boolean adLoadFailed;
    /**
     * Set by onRewarded for a positive amount. onRewardedVideoAdClosed consumes it and resets it
     * before starting the mix.
     */
    private boolean rewardEarned;

    private FirebaseAnalytics analytics;

    private int videoDurationSec;
    private RelativeLayout videoContainer;
    private RelativeLayout videoLayout;
    /**
     * Pixel size of the source video, read from its metadata when Save is tapped. Together with
     * logoWidth and logoHeight it fixes the overlay position.
     */
    private int videoWidth, videoHeight;
    private float videoAspectRatio;
    private String watermarkPath;
    private Bitmap watermarkBitmap;
    private ImageView previewImage;
    private int logoWidth, logoHeight;
    private Bitmap logoBitmap;

    private String outputPath;
    /**
     * Argument vector built by either AsyncTask and executed by runFfmpeg. Its first element is
     * the executable path taken from ProcessUtils.
     */
    private String[] ffmpegCommand;

    private Uri videoUri;
    private Uri outputUri;
    private String lastOutputPath;

    private Dialog saveDialog;
    private SeekBar videoSeekBar;
    /**
     * videoLengthSec is the video's length in whole seconds, truncated, and is set at the start of
     * each export. It bounds the output with -t, and videoLengthSec + 2 is the divisor for
     * progress percentages.
     */
    private int videoLengthSec, audioLengthSec;
    private FrameLayout adContainer;
    private int audioEndMs;
    private static int pendingCount = 0;
    private AudioSyncHandler audioSyncHandler = new AudioSyncHandler();

    /**
     * Its start and length are in milliseconds and are divided by 1000 before they become the
     * video trim values passed to ProcessUtils. A retained instance may replace it in onCreate.
     */
    private TrimSegment sliceRange = new TrimSegment();

    private Dialog progressDialog;
    private Process ffmpegProcess;
    private TextView percentText;
    private RoundedHorizontalProgressBar progressBar;
    /**
     * Last percentage parsed from a time= line. It is returned again for stderr lines that carry
     * no time, so the value does not drop back to zero between updates.
     */
    private int lastPercent = 0;
    private Bitmap tmpBitmap = null;
    /**
     * Public static flag set to true once the logo PNG has been written. Nothing in this class
     * resets it.
     */
    public static Boolean tmpImageSaved = false;

    @SuppressLint("NewApi")
    public static String formatDuration(long milliseconds) {
        // Splits milliseconds into whole minutes and leftover seconds. 125000 ms gives 2 minutes
        // and 125 - 120 = 5 seconds, so "02:05". Minutes are not folded into hours, so 3725000 ms
        // prints "62:05".
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds), TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    @SuppressLint("NewApi")
    public static String formatDurationWithFlag(long milliseconds, boolean flag) {
        // Produces the same mm:ss text as formatDuration; the boolean argument does not change the
        // result.
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds), TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    @SuppressLint("NewApi")
    public static String formatDurationAlt(long milliseconds) {
        // Same mm:ss formatting again; the audio end label uses it once the audio is prepared.
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds), TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    Handler progressHandler = new Handler();
    /**
     * Set when the video is prepared. It serves as the seek bar's maximum and as the end test in
     * progressUpdater.
     */
    int durationMs = 0;
    /**
     * Tracks play or pause for the play button. It flips on every tap and again on completion, so
     * a finished video leaves it false and the next tap plays.
     */
    boolean videoRunning = false;
    /**
     * Polls playback to move the video seek bar and the elapsed-time label. The play button starts
     * it, and it is removed on pause, on completion or when the view is found not playing.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int currentPosition = videoView.getCurrentPosition();
                videoSeekBar.setProgress(currentPosition);
                try {
                    currentTimeText.setText(formatDuration(currentPosition));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Polling stops only when the position equals the duration exactly; otherwise it
                // repeats every 200 ms. Once the video stops, the bar keeps the current position.
                if (currentPosition == durationMs) {
                    videoSeekBar.setProgress(0);
                    currentTimeText.setText("00:00");
                    progressHandler.removeCallbacks(progressUpdater);
                } else {
                    progressHandler.postDelayed(progressUpdater, 200);
                }
            } else {
                // Playback is paused or stopped: the position is recorded one last time and the
                // polling loop ends.
                videoSeekBar.setProgress(videoView.getCurrentPosition());
                try {
                    currentTimeText.setText(formatDuration(videoView.getCurrentPosition()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                progressHandler.removeCallbacks(progressUpdater);
            }
        }
    };
    private Bitmap previewBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audiovideomix);
        // Starts loading the rewarded and interstitial ads. Their callbacks later use saveDialog,
        // which is created only at the end of onCreate.
        analytics = FirebaseAnalytics.getInstance(this);
        initAdvertising();

        this.saveLayout = (LinearLayout) findViewById(R.id.Mixer_save);
        this.backLayout = (LinearLayout) findViewById(R.id.btn_back);
        this.adContainer = (FrameLayout) findViewById(R.id.adMobView);

        // Clears the shared audio selection left from an earlier screen, so the save checks below
        // start from "no audio chosen".
        AudioSelection.selectionState = 0;
        AudioSelection.audioPath = "";
        videoPlaying = false;
        activityContext = AudioVideoMixerActivity.this;

        addButtonLayout = (LinearLayout) findViewById(R.id.lnr_imgbtnadd);
        audioSelectLayout = (LinearLayout) findViewById(R.id.lnr_audio_select);
        addAudioButton = (Button) findViewById(R.id.imgbtn_add);

        bindViews();

        AdBannerLoader.loadBannerAd(this, adContainer);

        // Computed from the fresh TrimSegment, before any retained instance is restored below.
        videoDurationSec = sliceRange.getLength() / 1000;

        outputUri = getIntent().getData();
        videoUri = outputUri;

        // String form of the intent's Uri. If the intent carries no data, this becomes the text
        // "null".
        videoPath = videoUri + "";

        // A retained TrimSegment replaces the new one; otherwise the new segment is labelled with
        // the video path.
        Object restored = getLastNonConfigurationInstance();
        if (restored != null) {
            sliceRange = (TrimSegment) restored;
        } else {
            sliceRange.setLabel(videoPath);
        }

        videoView = (VideoView) findViewById(R.id.videoView1);
        videoView.setVideoPath(videoPath);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        previewImage = (ImageView) findViewById(R.id.bitmap);
        Uri uri = Uri.parse(videoPath);
        // This second player on the same Uri is created only to read the video's size. It stays in
        // audioPlayer until an audio file is chosen, and that step releases it.
        audioPlayer = MediaPlayer.create(getApplicationContext(), uri);
        // Width over height, so 1920x1080 gives 1.78 and a portrait 1080x1920 gives 0.5625.
        videoAspectRatio = (float) audioPlayer.getVideoWidth() / (float) audioPlayer.getVideoHeight();

        // resize video layout to preserve aspect ratio
        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass, so the resize runs once.
                // The removal method was renamed at Jelly Bean, hence the version check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    videoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // resize video layout so that video aspect ratio is preserved
                int videoLayoutWidth = videoLayout.getMeasuredWidth();
                int videoLayoutHeight = videoLayout.getMeasuredHeight();
                float videoLayoutAspectRatio = (float) videoLayoutWidth / (float) videoLayoutHeight;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
                // Fits the video inside the layout. A 16:9 clip (1.78) in a 1080x1200 layout (0.9)
                // gets 1080x607. In the portrait branch a 0.5625 clip in the same layout gets
                // 675x1200.
                if (videoAspectRatio >= 1.0f) {
                    if (videoAspectRatio > videoLayoutAspectRatio) {
                        layoutParams.width = videoLayoutWidth;
                        layoutParams.height = (int) ((float) videoLayoutWidth / videoAspectRatio);
                    } else {
                        layoutParams.width = (int) ((float) videoLayoutHeight * videoAspectRatio);
                        layoutParams.height = videoLayoutHeight;
                    }
                } else {
                    if (videoAspectRatio > videoLayoutAspectRatio) {
                        layoutParams.width = videoLayoutWidth;
                        layoutParams.height = (int) ((float) videoLayoutWidth / videoAspectRatio);
                    } else {
                        layoutParams.width = (int) ((float) videoLayoutHeight * videoAspectRatio);
                        layoutParams.height = videoLayoutHeight;
                    }
                }

                // The preview image shows a logo bitmap over the resized video. Tapping it opens
                // the save dialog.
                watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dellogo);
                previewBitmap = watermarkBitmap;
                previewImage.setImageBitmap(previewBitmap);

                // apply layout to video layout
                videoContainer.setLayoutParams(layoutParams);
                // apply layout changes
                videoLayout.requestLayout();
            }
        });
        addAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AudioVideoMixerActivity.this, SelectAudio.class);
                // Request code 102 routes the picked audio back to onActivityResult.
                startActivityForResult(intent, 102);
            }
        });

        // Moves the initial position to 100 ms before anything is played.
        videoView.seekTo(100);

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true marks the error as handled, so VideoView does not go on to call
                // its completion listener.
                Toast.makeText(AudioVideoMixerActivity.this, "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Runs when the video is first prepared. The seek bar works in milliseconds, so
                // its progress can be passed straight to seekTo.
                durationMs = videoView.getDuration();
                videoSeekBar.setMax(durationMs);
                currentTimeText.setText("00:00");
                try {
                    totalDurationText.setText(formatDuration(durationMs));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinds the bar, the label and the video to the start and stops polling.
                // Flipping videoRunning here makes the next tap on play start playback again.
                videoView.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.ivplay);
                videoView.seekTo(0);
                videoSeekBar.setProgress(0);
                currentTimeText.setText("00:00");
                progressHandler.removeCallbacks(progressUpdater);
                videoRunning = !videoRunning;
            }
        });
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the video. Progress set by progressUpdater also
                // fires this callback, and seeking on those calls would jump playback back.
                if(fromUser) {
                    videoView.seekTo(progress);
                    try {
                        currentTimeText.setText(formatDuration(progress));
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
                // Resuming seeks to the seek bar's position first, so a drag made while paused
                // decides where playback continues. Polling begins 200 ms after start.
                if (videoRunning) {
                    try {
                        videoView.pause();
                        progressHandler.removeCallbacks(progressUpdater);
                        playButton.setBackgroundResource(R.drawable.ivplay);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        videoView.seekTo(videoSeekBar.getProgress());
                        videoView.start();
                        progressHandler.postDelayed(progressUpdater, 200);
                        videoView.setVisibility(View.VISIBLE);
                        playButton.setBackgroundResource(R.drawable.ivpause);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                videoRunning = !videoRunning;
            }
        });
        closeButton = (ImageView) findViewById(R.id.imgbtn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the chosen audio: the add button comes back, the slice controls and Save
                // are hidden, and the shared selection is cleared. The player is stopped and
                // released only if it is playing at that moment.
                addButtonLayout.setVisibility(View.VISIBLE);
                audioSelectLayout.setVisibility(View.GONE);
                AudioSelection.selectionState = 0;
                saveLayout.setVisibility(View.GONE);
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                    videoPlaying = false;
                }
                AudioSelection.audioPath = "";

                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                    audioPlayer.release();
                    audioPlayer = null;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                }
            }
        });
        saveLayout.setVisibility(View.GONE);
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                }
                if (audioPlayer != null) {
                    audioPlayer.pause();
                }
                // Copies the trim and slice into ProcessUtils' static fields, which MixAudioTask
                // reads when the reward flow ends. A slice from 15000 to 45500 ms gives
                // audioStartSec 15 and audioLengthSec 30500 / 1000 = 30; every value is truncated
                // to whole seconds.
                int trimStartSec = sliceRange.getStart() / 1000;
                int trimLengthSec = sliceRange.getLength() / 1000;
                if (audioSliceSeekBar != null) {
                    int audioStartMs = audioSliceSeekBar.getLeftProgress();
                    audioEndMs = audioSliceSeekBar.getRightProgress();
                    audioLengthSec = (audioEndMs - audioStartMs) / 1000;
                    int audioStartSec = audioStartMs / 1000;
                    ProcessUtils.trimStartSec = trimStartSec;
                    ProcessUtils.trimLengthSec = trimLengthSec;
                    ProcessUtils.audioStartSec = audioStartSec;
                    ProcessUtils.audioLengthSec = audioLengthSec;
                }

                if (AudioSelection.selectionState == 0 && audioSliceSeekBar == null) {
                    Toast.makeText(AudioVideoMixerActivity.this, "Select options ...!!!", Toast.LENGTH_SHORT).show();
                } else {
                   // The dialog offers the rewarded ad. The plain mix starts only from the ad
                   // callbacks or from showRewardedAd.
                   saveDialog.show();
                }
            }
        });
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SneakyThrows
            public void onClick(View v) {
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                }
                if (audioPlayer != null) {
                    audioPlayer.pause();
                }
                // Same slice copy as the preview tap. The video's pixel size is then read so
                // MixWatermarkTask can place the logo at the bottom-right corner.
                int trimStartSec = sliceRange.getStart() / 1000;
                int trimLengthSec = sliceRange.getLength() / 1000;

                if (AudioSelection.audioPath != null) {
                    if (audioSliceSeekBar != null) {
                        int audioStartMs = audioSliceSeekBar.getLeftProgress();
                        audioEndMs = audioSliceSeekBar.getRightProgress();
                        audioLengthSec = (audioEndMs - audioStartMs) / 1000;
                        int audioStartSec = audioStartMs / 1000;
                        ProcessUtils.trimStartSec = trimStartSec;
                        ProcessUtils.trimLengthSec = trimLengthSec;
                        ProcessUtils.audioStartSec = audioStartSec;
                        ProcessUtils.audioLengthSec = audioLengthSec;
                    }
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(videoPath);
                    // Integer.valueOf throws NumberFormatException when the metadata key is absent
                    // (null) or not numeric.
                    videoWidth = Integer.valueOf(mediaMetadataRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    videoHeight = Integer.valueOf(mediaMetadataRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    mediaMetadataRetriever.release();

                    if (AudioSelection.selectionState == 0 && audioSliceSeekBar == null) {
                        Toast.makeText(AudioVideoMixerActivity.this, "Select options ...!!!", Toast.LENGTH_SHORT).show();
                    } else {
                        new MixWatermarkTask().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Select Audio First", Toast.LENGTH_SHORT).show();
                }
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back from the header clears the shared selection before finishing, so the
                // next visit starts without audio.
                AudioSelection.selectionState = 0;
                AudioSelection.audioPath = "";
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                    audioPlayer.release();
                    audioPlayer = null;
                    Log.e("", "back  button working...");
                }
                finish();
            }
        });
        // The logo's pixel size, as decoded on this device, sets the overlay offset.
        // saveWatermarkImage writes the same bitmap to disk for ffmpeg's movie source.
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        logoWidth = logoBitmap.getWidth();
        logoHeight = logoBitmap.getHeight();
        tmpBitmap = logoBitmap;
        saveWatermarkImage();
        initSaveDialog();
    }


    /**
     * Creates the rewarded ad and requests its first load, then does the same for the
     * interstitial.
     */
    private void initAdvertising() {
        initRewardedAd();
        initInterstitialAd(this);
        requestInterstitialAd();
    }

    /**
     * Writes the logo bitmap to a fixed tmp.png under external storage and stores its absolute
     * path in watermarkPath, which the watermark filter loads. Any existing file is deleted first,
     * so each launch rewrites it. PNG is lossless, so the quality argument of 90 has no effect. On
     * any exception nothing is reported and watermarkPath keeps its previous value.
     */
    private void saveWatermarkImage() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + "VideoEditor" + "/" + "TMPIMG" + "/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "tmp.png");
        if (file.exists()) {
            file.delete();
        }
        try {
            if (tmpBitmap != null) {
                Log.e("print", "store: " + tmpBitmap);
                FileOutputStream out = new FileOutputStream(file);
                tmpBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                tmpImageSaved = true;
                watermarkPath = file.getAbsolutePath();
                Log.e("print", "store: " + watermarkPath);

            }
        } catch (Exception e) {

        }
    }

    /**
     * Looks up the player, slice bar and time-label views. It must run before the listeners in
     * onCreate reference them.
     */
    private void bindViews() {
        currentTimeText = (TextView) findViewById(R.id.txtDurationleft);
        totalDurationText = (TextView) findViewById(R.id.txtDuration);
        videoSeekBar = (SeekBar) findViewById(R.id.seekVideo);
        audioSliceSeekBar = (AudioSliceSeekBar) findViewById(R.id.audioSeekBar);
        videoView = (VideoView) findViewById(R.id.videoView1);
        playButton = (ImageView) findViewById(R.id.btnPlaya);
        audioStartText = (TextView) findViewById(R.id.tvStartAudio);
        audioEndText = (TextView) findViewById(R.id.tvEndAudio);
        audioNameText = (TextView) findViewById(R.id.audio_name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leaves the video paused when the screen returns, so playback resumes only from the play
        // button.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback and shows the play icon. Any exception raised while doing so is ignored.
        isActive = false;
        try {
            if(videoView.isPlaying()) {
                playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                videoView.pause();
            }
        } catch (Exception ex) {}
    }

    @Override
    public void onBackPressed() {
        // The base call finishes the activity. The shared selection is then cleared and a playing
        // audio player is released.
        super.onBackPressed();
        AudioSelection.selectionState = 0;
        AudioSelection.audioPath = "";
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Code 99 comes back from ShareActivity and closes this screen
        // with RESULT_OK; code 102 comes from SelectAudio.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 99:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 102:
                    // selectionState 1 means SelectAudio set audioPath and audioName. The previous
                    // player, possibly still the one created to read the video's size, is
                    // released. A new player is then prepared synchronously on the chosen file,
                    // and failures are only logged.
                    if (AudioSelection.selectionState == 1) {
                        saveLayout.setVisibility(View.VISIBLE);
                        if (audioPlayer != null) {
                            audioPlayer.release();
                        }
                        audioPlayer = new MediaPlayer();
                        playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                        videoPlaying = false;
                        addButtonLayout.setVisibility(View.INVISIBLE);
                        audioSelectLayout.setVisibility(View.VISIBLE);

                        try {
                            audioNameText.setText(AudioSelection.audioName);
                            audioPlayer.setDataSource(AudioSelection.audioPath);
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

                        // Sets up the slice bar from the audio's duration, with the full range
                        // selected and a minimum gap of zero. Moving the left thumb (thumb 1)
                        // seeks the audio to the new start.
                        audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                audioSliceSeekBar.setSeekBarChangeListener(new AudioSliceSeekBar.SeekBarChangeListener() {
                                    @Override
                                    public void onSeekBarValueChanged(int startProgress, int endProgress) {
                                        if (audioSliceSeekBar.getSelectedThumb() == 1) {
                                            audioPlayer.seekTo(audioSliceSeekBar.getLeftProgress());
                                        }
                                        audioStartText.setText(formatDurationWithFlag(startProgress, true));
                                        audioEndText.setText(formatDurationWithFlag(endProgress, true));
                                        // While the video plays, dragging the slice re-seeks the
                                        // video to its seek-bar position and restarts the sync
                                        // loop.
                                        if (videoView != null && videoView.isPlaying()) {
                                            videoView.seekTo(videoSeekBar.getProgress());
                                            audioSyncHandler.scheduleUpdate();
                                        }
                                    }
                                });
                                audioSliceSeekBar.setMaxValue(mediaPlayer.getDuration());
                                audioSliceSeekBar.setLeftProgress(0);
                                audioSliceSeekBar.setRightProgress(mediaPlayer.getDuration());
                                audioSliceSeekBar.setProgressMinDiff(0);
                                audioStartText.setText("00:00");
                                try {
                                    audioEndText.setText(formatDurationAlt(mediaPlayer.getDuration()));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                        // Replaces the first prepared listener, so later preparations of the video
                        // mute it instead of resetting the seek bar's maximum.
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.setVolume(0, 0);
                            }
                        });

                        audioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                // Audio errors are marked handled and produce no message.
                                return true;
                            }
                        });

                        // Triggers one sync pass. Because the video is not playing, handleMessage
                        // updates the slice bar once and does not reschedule.
                        if (videoView != null && !videoView.isPlaying()) {
                            audioSyncHandler.scheduleUpdate();
                        }
                        break;
                    } else {
                        // Any other selection state resets the screen to its no-audio layout.
                        playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                        videoPlaying = false;
                        AudioSelection.selectionState = 0;
                        AudioSelection.audioPath = "";
                        saveLayout.setVisibility(View.GONE);
                        addButtonLayout.setVisibility(View.VISIBLE);
                        audioSelectLayout.setVisibility(View.GONE);
                    }
            }
        }
    }

    /**
     * Runs ffmpegCommand as a child process and blocks the calling background thread until it
     * ends. The inner loop reads stderr line by line until the stream closes and feeds each line
     * to parseProgress. The outer loop repeats while ProcessUtils reports the process unfinished.
     * The process is destroyed in finally, which also runs after an IOException.
     */
    private void runFfmpeg() {
        try {
            for (String str : ffmpegCommand) {
                Log.e("print", "showProgress: " + str);
            }
            this.ffmpegProcess = null;
            this.ffmpegProcess = Runtime.getRuntime().exec(this.ffmpegCommand);

            while (!ProcessUtils.isProcessCompleted(this.ffmpegProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));

                String line;
                while ((line = reader.readLine()) != null) {
                    Log.e("process", line);
                    int percent = parseProgress(line);
                    // Maps the parsed 0 to 100 range onto 25 to 100; for example 50 becomes 50 *
                    // 75 / 100 + 25 = 62. This value goes only to the log, while the dialog is
                    // updated from parseProgress through updateProgress.
                    percent = (int) (percent * 75f / 100 + 25);
                    Log.e("per", percent + "");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(ffmpegProcess);
        }
    }

    /**
     * Lines containing time= are scanned for every match; each match is converted to seconds and
     * pushed to the dialog, and the last one gives the result. For time=00:00:16.00 on a 30 s
     * video: 16 * 100 / (30 + 2) = 50. A line holding time= in a form the regex does not match
     * yields 0 and sets lastPercent to 0. Lines without time= return lastPercent unchanged.
     */
    private int parseProgress(String line) {
        Pattern timePatternCompiled = Pattern.compile(timePattern);
        Matcher m = timePatternCompiled.matcher(line);
        int percent;
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            percent = 0;
            while (m.find()) {
                String timeStr = m.group();
                String val = timeStr.substring(timeStr.lastIndexOf('=') + 1);
                String[] arr = val.split(":");
                // Hours, minutes and seconds are summed, and the seconds keep their fraction:
                // 00:01:30.50 gives 0 + 60 + 30.5 = 90.5.
                float time = Float.valueOf(arr[0]) * 60 * 60 + Float.valueOf(arr[1]) * 60 + Float.valueOf(arr[2]);
                percent = (int) (time * 100 / (videoLengthSec + 2));
                updateProgress(time);
            }
            lastPercent = percent;
        } else {
            return lastPercent;
        }
        return percent;
    }

    /**
     * Called from the worker thread, so the UI change is posted to the main looper. The inner
     * runOnUiThread then runs at once because it is already on the main thread. The percentage
     * uses the same videoLengthSec + 2 divisor as parseProgress and is truncated to int for both
     * the label and the bar.
     */
    private void updateProgress(final float seconds) {
        final double percent = (double) seconds * 100.0 / (videoLengthSec + 2);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        percentText.setText((int) percent + "");
                        progressBar.animateProgress((int) seconds, 0, (int) percent);
                    }
                });
            }
        });
    }


    // Copies the video stream unchanged and replaces its audio track
    class MixAudioTask extends AsyncTask<Void, Void, Void> {
        /**
         * Builds the output folder under external storage, creating it if needed. The file is
         * named with the current time in milliseconds so that successive exports get distinct
         * names.
         */
        protected Void doInBackground(Void... params) {
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources()
                    .getString(R.string.folder_name);
            File file = new File(outputPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            videoLengthSec = videoView.getDuration() / 1000;
            outputPath = file.getAbsolutePath() + "//AudioMix_" +
                    System.currentTimeMillis() + ".mp4";

            // The -ss and -t placed before the second -i seek the audio input to the slice start
            // and limit it to the slice length. The video stream is copied without re-encoding,
            // and audio is encoded as AAC. The -map options take video from input 0 and audio from
            // input 1, and the final -t cuts the output to the video's whole seconds.
            ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", videoPath, "-ss",
                    "" + ProcessUtils.audioStartSec, "-t", "" + ProcessUtils.audioLengthSec, "-i", AudioSelection.audioPath, "-c:v", "copy", "-c:a",
                    "aac", "-strict", "-2", "-map", "0:v:0", "-map", "1:a:0", "-t", "" + videoLengthSec, outputPath};

            runFfmpeg();
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            // lastOutputPath is assigned only in onPostExecute, so this prints the previous
            // export's path, or null on the first run.
            System.out.println("output = " + lastOutputPath);

            return null;
        }
        protected void onPostExecute(Void result) {
            // Runs on the main thread after ffmpeg exits. It registers the file with the media
            // scanner, closes the progress dialog, opens ShareActivity with request code 99 and
            // then tries the interstitial.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            boolean dialogExists = progressDialog != null;
            if (progressDialog.isShowing() & dialogExists) {
                progressDialog.dismiss();
            }
            lastOutputPath = outputPath;
            outputUri = Uri.parse(lastOutputPath);
            startActivityForResult(new Intent(AudioVideoMixerActivity.this, ShareActivity.class)
                    .setData(outputUri), 99);
            showInterstitialAd();
        }
        /**
         * Runs on the main thread before doInBackground. It creates the progress dialog and
         * assigns percentText and progressBar, which updateProgress writes to, so both exist
         * before ffmpeg output arrives.
         */
        protected void onPreExecute() {
            progressDialog = new Dialog(activityContext);
            progressDialog.setContentView(R.layout.dialog_process);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The progress dialog covers the whole window.
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            percentText = (TextView) progressDialog.findViewById(R.id.txtper);
            progressBar = (RoundedHorizontalProgressBar) progressDialog.findViewById(R.id.progress_bar);
            FrameLayout adContainer = (FrameLayout) progressDialog.findViewById(R.id.native_ad);
            progressDialog.show();
            AdBannerLoader.loadLargeBannerAd(AudioVideoMixerActivity.this, adContainer);
        }
    }

    // Re-encodes the video with the logo overlaid at the bottom-right corner and replaces its audio track
    class MixWatermarkTask extends AsyncTask<Void, Void, Void> {
        /**
         * Same output folder, file naming and duration setup as MixAudioTask.
         */
        protected Void doInBackground(Void... params) {
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources()
                    .getString(R.string.folder_name);
            File file = new File(outputPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            videoLengthSec = videoView.getDuration() / 1000;
            outputPath = file.getAbsolutePath() + "//AudioMix_" +
                    System.currentTimeMillis() + ".mp4";

            // The -vf graph loads the logo PNG at watermarkPath as a source labelled watermark and
            // overlays it with its top-left corner at (videoWidth - logoWidth, videoHeight -
            // logoHeight). That puts the logo in the frame's bottom-right corner: a 1280x720 video
            // and a 200x80 logo give overlay=1080:640. Filtering works on decoded frames, so the
            // video is encoded with libx264 instead of being copied.
            ffmpegCommand = new String[] {
                    ProcessUtils.FFMPEG_PATH, "-y",
                    "-i", videoPath, "-ss", "" + ProcessUtils.audioStartSec, "-t", "" + ProcessUtils.audioLengthSec,
                    "-i", AudioSelection.audioPath, "-vf", " movie="
                    + watermarkPath + " [watermark]; [in][watermark] overlay="
                    + (videoWidth - logoWidth) + ":" + (videoHeight - logoHeight) + " [out]",
                    "-c:v", "libx264", "-c:a", "aac", "-strict", "-2",
                    "-map", "0:v:0", "-map", "1:a:0", "-t", "" + videoLengthSec, outputPath
            };
            runFfmpeg();
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + lastOutputPath);
            return null;
        }
        /**
         * Follows the same steps as MixAudioTask's onPostExecute: media scan, dialog dismissal,
         * ShareActivity with request code 99, then the interstitial.
         */
        protected void onPostExecute(Void result) {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            boolean dialogExists = progressDialog != null;
            if (progressDialog.isShowing() & dialogExists) {
                progressDialog.dismiss();
            }
            lastOutputPath = outputPath;
            outputUri = Uri.parse(lastOutputPath);
            startActivityForResult(new Intent(AudioVideoMixerActivity.this, ShareActivity.class)
                    .setData(outputUri), 99);
            showInterstitialAd();
        }
        protected void onPreExecute() {
            progressDialog = new Dialog(activityContext);
            progressDialog.setContentView(R.layout.dialog_process);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            percentText = (TextView) progressDialog.findViewById(R.id.txtper);
            // Unlike MixAudioTask's dialog, this one cannot be cancelled with the back key.
            progressDialog.setCancelable(false);
            progressBar = (RoundedHorizontalProgressBar) progressDialog.findViewById(R.id.progress_bar);
            FrameLayout adContainer = (FrameLayout) progressDialog.findViewById(R.id.native_ad);
            progressDialog.show();
            AdBannerLoader.loadLargeBannerAd(AudioVideoMixerActivity.this, adContainer);
        }
    }

    /**
     * Builds the full-screen dialog once, and each tap on the preview reuses it. Its close icon
     * only dismisses it. Its ad button calls showRewardedAd and ignores the returned value.
     */
    private void initSaveDialog() {
        saveDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        saveDialog.setContentView(R.layout.dailog_create);
        saveDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        saveDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the release of the back key is passed on to the dialog's default handling.
                // Every other key event, including the back key's press, is consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                return true;
            }
        });
        LinearLayout btnDialogAd = (LinearLayout) saveDialog.findViewById(R.id.save_ad);
        ImageView ivCloseDialog = (ImageView) saveDialog.findViewById(R.id.closedialog);
        ivCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDialog.dismiss();
            }
        });
        btnDialogAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRewardedAd();
            }
        });
    }

    /**
     * Gets the rewarded ad instance, wires its callbacks and requests the first load. The
     * callbacks tie ads to export: a positive reward sets rewardEarned, closing the ad then starts
     * MixAudioTask, and a load failure sets adLoadFailed for showRewardedAd.
     */
    public void initRewardedAd() {
        rewardedAd = RewardedVideoAdFactory.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                if (rewardItem != null && rewardItem.getAmount() > 0) {
                    rewardEarned = true;
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                adLoadFailed = true;
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Finishing the ad video closes the save dialog; onRewardedVideoAdClosed later
                // decides whether to mix.
                saveDialog.dismiss();
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                Bundle bundle = new Bundle();
                // Each ad step logs an analytics event whose adid entry is the unit id from
                // Splash_Activity.config.
                bundle.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
                AudioVideoMixerActivity.this.analytics.logEvent("AdMobVideoLoaded", bundle);
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // The plain mix starts only after a reward was earned. In either case a new ad
                // is requested for the next try.
                if (rewardEarned) {
                    rewardEarned = false;
                    requestRewardedAd();
                    if (AudioSelection.audioPath != null) {
                        new MixAudioTask().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.toast_first_select_audio, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AudioVideoMixerActivity.this, "Make sure you watch full video or try again.", Toast.LENGTH_SHORT).show();
                    requestRewardedAd();
                }
            }

            @Override
            public void onRewardedVideoStarted() {

            }
        });
        requestRewardedAd();
    }

    public void requestRewardedAd() {
        // Loads only when no ad is ready, so the calls made after each close start a new request
        // only when needed.
        if (rewardedAd != null && !rewardedAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
            analytics.logEvent("AdMobVideoLoading", bundle);
            rewardedAd.loadAd(Splash_Activity.config.getAdmobVideo(), new AdRequest.Builder().build());
        }
    }

    /**
     * Returns true if the loaded ad was shown, or, after a load failure, if the plain mix started
     * or the select-audio toast appeared. Returns false, with no message to the user, while an ad
     * is still loading.
     */
    public boolean showRewardedAd() {
        if ((rewardedAd != null) && rewardedAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
            analytics.logEvent("AdMobVideoShow", bundle);
            rewardedAd.show();
            return true;
        } else if (adLoadFailed) {
            if (AudioSelection.audioPath != null) {
                new MixAudioTask().execute();
            } else {
                Toast.makeText(getApplicationContext(), R.string.toast_first_select_audio, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whatever player audioPlayer still holds: the player created to read the video's
        // size, or the chosen audio.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Creates the interstitial with the unit id from Splash_Activity.config. Closing one requests
     * the next, so a later export can show it.
     */
    private void initInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdClosed() {
                AudioVideoMixerActivity.this.requestInterstitialAd();
            }

            @Override
            public void onAdLoaded() {
                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
                AudioVideoMixerActivity.this.analytics.logEvent("AdMobInterLoaded", analyticsBundle);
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
     * Loads only when no interstitial is ready, and logs the request.
     */
    private void requestInterstitialAd() {
        if ((interstitialAd != null) && !interstitialAd.isLoaded()) {
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterLoading", analyticsBundle);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows the interstitial only if one has loaded; otherwise the export ends without an ad.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterShow", analyticsBundle);
            interstitialAd.show();
        }
    }

    // Keeps the audio slice seek bar in step with playback while the video plays
    public class AudioSyncHandler extends Handler {
        /**
         * True while a sync message is queued. scheduleUpdate ignores calls until handleMessage
         * clears it, so several triggers collapse into one message.
         */
        private boolean pending = false;
        /**
         * Posted every 50 ms while the video plays. It goes back through scheduleUpdate, so the
         * pending check still applies.
         */
        private Runnable scheduledUpdate = new Runnable() {
            @Override
            public void run() {
                scheduleUpdate();
            }
        };

        private void scheduleUpdate() {
            if (!pending) {
                pending = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            pending = false;
            audioSliceSeekBar.updatePlaybackPosition(videoView.getCurrentPosition());

            if (audioPlayer != null && audioPlayer.isPlaying()) {
                audioSliceSeekBar.updatePlaybackPosition(audioPlayer.getCurrentPosition());
            }

            if (!videoView.isPlaying()) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                    videoPlaying = false;
                }
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                }
            } else {
                postDelayed(scheduledUpdate, 50);
            }
        }
    }
}
