/*
 * Lets the user choose a time range of a video, reverse it by running the ffmpeg binary as a child
 * process, and save the result, with the clip's own sound reversed, kept, removed or replaced by a
 * chosen audio clip. The save button runs ReverseTask, which writes the reversed clip to a
 * temporary folder, then hands off to WatermarkTask or WatermarkAudioTask, which overlay the logo
 * PNG written during onCreate and write the final file. The rewarded-ad path runs
 * ReverseOptionsTask instead, with no logo pass, followed by MuxAudioTask when a chosen audio must
 * be added. The stages pass data through fields (ffmpegArgs, outputPath, reversedPath,
 * trimDuration, editMode, ffmpegFailed), not task arguments, and each stage starts the next from
 * its onPostExecute. Finished files open in ShareActivity under request code 99, and an OK result
 * from it also finishes this screen.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.audiofile.AudioSliceSeekBar;
import com.dorlavia.moviemaker.videoeditor.audiofile.SelectAudio;
import com.dorlavia.moviemaker.videoeditor.splash.Splash_Activity;
import com.dorlavia.moviemaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import com.dorlavia.moviemaker.videoeditor.vidtrim.K4LVideoTrimmer;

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
import unnamed.AdBannerLoader;
import unnamed.TrimSegment;
import unnamed.CompletionListener;
import unnamed.TrimVideoListener;
import unnamed.InterstitialAdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;
import unnamed.RewardedVideoAdFactory;

/**
 * Also serves as the completion and trim listener for the trimmer view, through the two interfaces
 * it implements.
 */
public class ReverseVideoActivity extends AppCompatActivity implements CompletionListener, TrimVideoListener {
    Button withAudioButton, muteButton, withoutAudioButton, addAudioButton;
    LinearLayout optionsLayout;
    private ImageView closeImage;
    MediaPlayer mediaPlayer;
    LinearLayout backButton, saveButton;
    /**
     * Set to true once the logo PNG has been written to disk by saveWatermarkImage, and never
     * reset in this class.
     */
    public static Boolean imageStored = false;

    private Dialog progressDialog;
    public TextView progressText;
    private RoundedHorizontalProgressBar progressBar;
    public boolean enabled = true;
    public int count = 0;
    public int index = 0;
    int retryLimit = 4;
    boolean autoPlay = true;
    /**
     * Matches ffmpeg's progress field such as "time=00:01:05.50": two digits each for hours,
     * minutes and seconds, then two more digits after one separating character.
     */
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    /**
     * Both hold the "song" intent extra; videoPath is the input for every first ffmpeg pass.
     */
    private String videoPath, songPath;
    String watermarkPath = null;

    /**
     * Receives the audio slice start and end in milliseconds from the audio seek bar listener; the
     * click handlers divide them by 1000 before storing them in ProcessUtils.
     */
    private TrimSegment timeRange = new TrimSegment();
    private K4LVideoTrimmer videoTrimmer;
    /**
     * Rebuilt by each task's doInBackground just before runFfmpeg or runFfmpegWithProgress
     * executes it, so only one export pipeline may be running at a time.
     */
    private String[] ffmpegArgs;
    private long startTime;
    private long endTime;
    private long trimDuration;
    private String outputPath;
    private Uri outputUri;

    /**
     * rightProgress is the audio seek bar's right thumb; selectedSeconds is the whole-second
     * length of the chosen audio slice.
     */
    private int rightProgress, selectedSeconds;
    private FirebaseAnalytics analytics;
    private boolean rewardEarned;
    private boolean rewardFailed;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedAd;

    /**
     * Set only when a finished file is handed to ShareActivity, so the "output =" log in
     * doInBackground shows the previous export's file, or null on the first run.
     */
    private String lastOutputPath;
    /**
     * Output of the first, reversing pass; the second pass reads it as input.
     */
    private String reversedPath;

    /**
     * Static reference to the live screen, cleared in onDestroy only when it still points at this
     * instance.
     */
    public static ReverseVideoActivity activeInstance;
    /**
     * Both end up pointing at the same decoded logo bitmap; logoBitmap is what saveWatermarkImage
     * compresses.
     */
    private Bitmap watermarkBitmap, logoBitmap = null;
    private int watermarkWidth, watermarkHeight;
    private int metaWidth, metaHeight;
    private Dialog optionsDialog;
    /**
     * The running ffmpeg process, handed to ProcessUtils.destroyProcess when a run ends, whether
     * it succeeded or not.
     */
    private Process ffmpegProcess;
    /**
     * Last percentage computed from a "time=" line, returned for stderr lines that carry none.
     */
    private int lastPercent = 0;
    /**
     * 0 while the first ffmpeg run of an export is going and 1 after it, which moves
     * updateHalfProgress into the 50–100 band.
     */
    private int secondPassDone = 0;
    /**
     * Reset at the start of each reversing task and set by any failing run; every onPostExecute
     * checks it through stopIfFfmpegFailed before continuing.
     */
    private boolean ffmpegFailed;

    private AudioSliceSeekBar audioSeekBar;
    private TextView audioStartText, audioEndText, audioNameText;
    private LinearLayout audioSelectLayout;
    /**
     * Export mode chosen by the four option buttons: 0 keeps the sound reversed (areverse), 1
     * leaves ffmpeg's default audio handling with only video reversed, 2 drops the sound and adds
     * a chosen audio in a second pass, 3 drops the sound.
     */
    private int editMode;
    private int videoWidth, videoHeight;
    /**
     * True only for mode 2, which routes the first pass's output to the audio-adding second pass
     * instead of the plain one.
     */
    private boolean muteAudio;

    /**
     * Formats milliseconds as zero-padded "MM:SS" by subtracting the whole minutes from the total
     * seconds; 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, so "02:05". Minutes are not
     * wrapped at an hour, so 3725000 ms gives "62:05". The boolean argument does not affect the
     * result.
     */
    @SuppressLint("NewApi")
    public static String formatTime(long durationInMillis, boolean varifyForAd) {
        String TIME_FORMAT = "%02d:%02d";
        return String.format(TIME_FORMAT,
                TimeUnit.MILLISECONDS.toMinutes(durationInMillis),
                TimeUnit.MILLISECONDS.toSeconds(durationInMillis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationInMillis))
        );
    }

    @  Override
    @SneakyThrows
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reverse);
        analytics = FirebaseAnalytics.getInstance(this);
        initAds();
        editMode = 0;

        Bundle extras = getIntent().getExtras();
        // The same "song" extra is the trim segment's label and the video path, and onCreate reads
        // it with no null check.
        timeRange.setLabel( extras.getString("song"));
        songPath = getIntent().getStringExtra("song");
        videoPath = songPath;

        saveButton = findViewById(R.id.CompressButton);
        backButton = findViewById(R.id.backButton);
        optionsLayout = findViewById(R.id.lll);
        withAudioButton = findViewById(R.id.btnwith);
        muteButton = findViewById(R.id.btnmute);
        withoutAudioButton = findViewById(R.id.btnwithout);
        addAudioButton = findViewById(R.id.btnadd);
        closeImage = findViewById(R.id.imgbtn_close);
        audioSeekBar = findViewById(R.id.audioSeekBar);
        audioSelectLayout = findViewById(R.id.lnr_audio_select);
        audioStartText = findViewById(R.id.tvStartAudio);

        audioEndText = findViewById(R.id.tvEndAudio);
        audioNameText = findViewById(R.id.audio_name);
        setupClickListeners();

        videoTrimmer = findViewById(R.id.timeLine);
        // Runs the same checks as the save button, but on success opens the options dialog with
        // its watch-ad button instead of exporting straight away.
        videoTrimmer.setClickWatermarkListener(new K4LVideoTrimmer.WatermarkClickListener() {
            @Override
            public void onWatermarkClick() {
                if (videoPath != null) {
                    startTime = videoTrimmer.getLeftPos();
                    endTime = videoTrimmer.getRightPos();
                    trimDuration = endTime - startTime;
                    // Trim segment start and length in milliseconds become whole seconds by
                    // integer division, for example 12500 becomes 12.
                    int start = timeRange.getStart() / 1000;
                    int length = timeRange.getLength() / 1000;
                    int leftProgress;
                    if (audioSeekBar != null) {
                        leftProgress = audioSeekBar.getLeftProgress();
                    } else {
                        leftProgress = 0;
                    }
                    rightProgress = audioSeekBar.getRightProgress();

                    // Whole seconds between the audio thumbs; with thumbs at 12500 and 42300 ms
                    // this gives 29800 / 1000 = 29, and the audio start becomes 12.
                    selectedSeconds = (rightProgress - leftProgress) / 1000;
                    int audioStart = leftProgress / 1000;
                    ProcessUtils.rangeStart = start;
                    ProcessUtils.rangeLength = length;
                    ProcessUtils.audioStart = audioStart;
                    ProcessUtils.audioDuration = selectedSeconds;
                    // Checks run in order: a zero-length selection on the trimmer first, then the
                    // audio-selection state, and only then the dialog is shown.
                    if (videoTrimmer.getDiffrence() == 0) {
                        Toast.makeText(ReverseVideoActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                    } else if (AudioSelection.selectionState == 0 && audioSeekBar == null) {
                        Toast.makeText(ReverseVideoActivity.this, "Select options ...!!!", Toast.LENGTH_SHORT).show();
                    } else {
                        optionsDialog.show();
                    }
                } else {
                    Toast.makeText(ReverseVideoActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Get video width and height
        readVideoDimensions();
        setupTrimmer();
        activeInstance = this;

        // Reads the container's declared frame size, unlike readVideoDimensions which measures a
        // decoded frame; the overlay position in the logo passes uses these metadata values.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);

        // Integer.valueOf throws if the key is missing and extractMetadata returns null, which
        // would end onCreate here.
        metaWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        metaHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        retriever.release();
        // Get logo data as bitmap
        watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        // Get logo image width and height
        watermarkWidth = watermarkBitmap.getWidth();
        watermarkHeight = watermarkBitmap.getHeight();
        // The logo is written to disk once here so that the ffmpeg "movie=" filter in the logo
        // passes can load it by file path.
        logoBitmap = watermarkBitmap;
        saveWatermarkImage();
        // Built last, so the dialog's watch-ad button and the rewarded ad listener are wired
        // before the user can reach them.
        createOptionsDialog();
    }

    /**
     * Both ad objects are created before the first interstitial load is requested, so
     * loadInterstitialAd's null check passes.
     */
    private void initAds()
    {
        initRewardedAd(this);
        initInterstitialAd(this);
        loadInterstitialAd();
    }

    /**
     * Replaces any earlier tmp.png in the VideoEditor/TMPIMG folder on external storage with the
     * logo as PNG. watermarkPath stays null if nothing is written, and the save button then
     * refuses to export.
     */
    private void saveWatermarkImage() {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Deleting the old file first means a failed write cannot leave an older image at that
        // path for this run.
        File file = new File(folder, "tmp.png");
        if (file.exists()) {
            file.delete();
        }
        // Any exception during the write is swallowed; the failure only shows as watermarkPath
        // staying null.
        try {
            if (logoBitmap != null) {
                Log.e("print", "store: " + logoBitmap);
                FileOutputStream out = new FileOutputStream(file);
                logoBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                imageStored = true;
                watermarkPath = file.getAbsolutePath();
                Log.e("print", "store: " + watermarkPath);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Measures the first decodable frame as a bitmap. Any failure, including a null frame, is
     * swallowed and leaves videoWidth and videoHeight at their previous values (0 on first use).
     */
    private void readVideoDimensions() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap bitmap = retriever.getFrameAtTime();
            videoHeight = bitmap.getHeight();
            videoWidth = bitmap.getWidth();
        } catch (Exception e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Configures the trimmer with this activity as both listeners and the video path, then calls
     * onLayoutDone, which comes after all the setters.
     */
    private void setupTrimmer() {
        if (videoTrimmer != null) {
            videoTrimmer.setMaxDuration(3600);
            videoTrimmer.setMinDuration(1000);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);
            videoTrimmer.setVideoPath(videoPath);
            videoTrimmer.setOnProgressCallback(new DefaultProgressCallback());
            videoTrimmer.setOnCompleteCallback(new DefaultCompleteCallback());
            videoTrimmer.onLayoutDone();
        }
    }

    /**
     * Empty implementations of the nested callback interfaces declared at the bottom of this
     * class, passed to the trimmer's setters.
     */
    public class DefaultProgressCallback implements OnProgressCallback {}

    public class DefaultCompleteCallback implements OnCompleteCallback {}

    /**
     * Playback resumes only if onPause was what paused it; the flag is cleared either way so a
     * later resume does not restart a video the user paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoTrimmer.pausedByActivity) {
            videoTrimmer.resumeVideo(true);
        }
        videoTrimmer.pausedByActivity = false;
    }

    /**
     * super.onBackPressed already finishes the activity, and the extra finish call has no further
     * effect.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Wires the back, save, four option buttons and the audio close button; all views it touches
     * must already be bound by onCreate.
     */
    public void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Save path: validates the selection, publishes the trim and audio ranges to ProcessUtils
        // statics for the later tasks, and starts the watermarked export.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startTime, endTime and trimDuration are captured here on the UI thread;
                // ReverseTask and the second passes read these fields later from their background
                // threads.
                if (videoPath != null) {
                    startTime = videoTrimmer.getLeftPos();
                    endTime = videoTrimmer.getRightPos();
                    trimDuration = endTime - startTime;
                    int start = timeRange.getStart() / 1000;
                    int length = timeRange.getLength() / 1000;
                    int leftProgress;
                    if (audioSeekBar != null) {
                        leftProgress = audioSeekBar.getLeftProgress();
                    } else {
                        leftProgress = 0;
                    }
                    rightProgress = audioSeekBar.getRightProgress();

                    // Same computation as in the watermark click handler; for example, thumbs at
                    // 5000 and 20999 ms give (20999 − 5000) / 1000 = 15 seconds.
                    selectedSeconds = (rightProgress - leftProgress) / 1000;
                    int audioStart = leftProgress / 1000;
                    ProcessUtils.rangeStart = start;
                    ProcessUtils.rangeLength = length;
                    ProcessUtils.audioStart = audioStart;
                    ProcessUtils.audioDuration = selectedSeconds;
                    if (videoTrimmer.getDiffrence() == 0) {
                        Toast.makeText(ReverseVideoActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                    } else if (AudioSelection.selectionState == 0 && audioSeekBar == null) {
                        Toast.makeText(ReverseVideoActivity.this, "Select options ...!!!", Toast.LENGTH_SHORT).show();
                    } else if (watermarkPath == null) {
                        Toast.makeText(ReverseVideoActivity.this, "Logo could not be saved", Toast.LENGTH_SHORT).show();
                    } else {
                        new ReverseTask().execute();
                    }
                } else {
                    Toast.makeText(ReverseVideoActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each option button sets editMode, hides the audio picker row and resets every button's
        // background before highlighting itself.
        withAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = 0;
                audioSelectLayout.setVisibility(View.GONE);
                resetOptionBackgrounds();
                withAudioButton.setBackground(getResources().getDrawable(R.drawable.bg_sea));
            }
        });

        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = 3;
                audioSelectLayout.setVisibility(View.GONE);
                resetOptionBackgrounds();
                muteButton.setBackground(getResources().getDrawable(R.drawable.bg_pink));
            }
        });

        withoutAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = 1;
                resetOptionBackgrounds();
                audioSelectLayout.setVisibility(View.GONE);
                withoutAudioButton.setBackground(getResources().getDrawable(R.drawable.bg_purple));
            }
        });

        // Mode 2 opens SelectAudio under request code 102; onActivityResult reads the chosen file
        // from AudioSelection statics, not from the returned intent.
        addAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = 2;
                resetOptionBackgrounds();
                addAudioButton.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
                startActivityForResult(new Intent(ReverseVideoActivity.this, SelectAudio.class), 102);
            }
        });

        // Clears the audio choice and shows the mode buttons again, on the original sound. The
        // player is stopped if it is still playing, then released.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioSelectLayout.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.VISIBLE);
                AudioSelection.selectionState = 0;
                AudioSelection.audioPath = "";
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                withAudioButton.performClick();
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The static instance is cleared only if it still refers to this activity, so a newer instance
     * created before this one is destroyed keeps its reference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activeInstance == this) {
            activeInstance = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Marks that the activity, not the user, paused playback, which onResume checks.
     */
    @Override
    public void onPause() {
        super.onPause();
        videoTrimmer.pauseVideo();
        videoTrimmer.pausedByActivity = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Returns all four option buttons to the neutral background so that only the one selected next
     * is highlighted.
     */
    public void resetOptionBackgrounds() {
        muteButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        withAudioButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        withoutAudioButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        addAudioButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
    }

    /**
     * Request 102 is the audio picker and 99 the share screen. The audio branch relies on
     * AudioSelection.selectionState, which the picker sets, and not on the returned intent data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No audio chosen: the option row is shown again and a click on the with-audio button
        // resets editMode to 0, whatever resultCode was.
        if (requestCode == 102 && AudioSelection.selectionState != 1) {
            optionsLayout.setVisibility(View.VISIBLE);
            withAudioButton.performClick();
            return;
        }
        if (resultCode == RESULT_OK) {
            // An OK from the share screen is passed up to this activity's caller and closes this
            // screen.
            if (requestCode == 99) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 102) {
                optionsLayout.setVisibility(View.GONE);
                // Always true here because the first check already returned for any other state;
                // the branch prepares playback of the chosen audio.
                if (AudioSelection.selectionState == 1) {
                    audioSeekBar.clearPlaybackThumb();
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    // Any earlier player is released and replaced so that only one player holds
                    // the audio file.
                    mediaPlayer = new MediaPlayer();

                    audioSelectLayout.setVisibility(View.VISIBLE);
                    try {
                        audioNameText.setText(AudioSelection.audioName);
                        mediaPlayer.setDataSource(AudioSelection.audioPath);
                        mediaPlayer.prepare();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The listener is set after the synchronous prepare call above, so whether
                    // onPrepared fires for this player depends on MediaPlayer's behaviour, not on
                    // this code.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            audioSeekBar.setSeekBarChangeListener(new AudioSliceSeekBar.SeekBarChangeListener() {
                                @Override
                                public void onSeekBarValueChanged(int start, int end) {
                                    // Only dragging thumb 1 seeks the player to the new left edge,
                                    // so moving the right thumb does not restart playback.
                                    if (audioSeekBar.getSelectedThumb() == 1) {
                                        mediaPlayer.seekTo(audioSeekBar.getLeftProgress());

                                    }

                                    audioStartText.setText(formatTime(start, true));
                                    audioEndText.setText(formatTime(end, true));
                                    // The slice in milliseconds goes into timeRange, from which
                                    // the click handlers take start and length for ProcessUtils.
                                    timeRange.setStart(start);
                                    timeRange.setEnd(end);


                                }
                            });
                            // The seek bar spans the whole audio duration in milliseconds, both
                            // thumbs start at the ends, and a minimum gap of zero is allowed.
                            audioSeekBar.setMaxValue(mp.getDuration());
                            audioSeekBar.setLeftProgress(0);
                            audioSeekBar.setRightProgress(mp.getDuration());
                            audioSeekBar.setProgressMinDiff(0);
                            audioStartText.setText("00:00");

                        }
                    });

                }
            }

        }
    }

    /**
     * First stage of the watermarked export: builds the reversing ffmpeg command for editMode,
     * runs it off the UI thread, then starts the logo pass.
     */
    class ReverseTask extends AsyncTask<Void, Void, Void> {

        /**
         * Full-screen dialog that cannot be cancelled, so back cannot dismiss it while ffmpeg
         * runs. The progress views are assigned here, before
         * the background work that writes to them starts.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new Dialog(ReverseVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.dialog_process);
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            progressDialog.setCancelable(false);
            progressText = progressDialog.findViewById(R.id.txtper);
            progressBar = progressDialog.findViewById(R.id.progress_bar);
            FrameLayout native_ad = progressDialog.findViewById(R.id.native_ad);
            progressDialog.show();
            AdBannerLoader.loadLargeBannerAd(ReverseVideoActivity.this, native_ad);

        }

        /**
         * Every first-pass output goes into the temp subfolder of the app folder and is read by
         * the second pass through reversedPath.
         */
        @Override
        protected Void doInBackground(Void... params) {

            // mkdirs creates any missing parents, so creating the temp subfolder also creates the
            // app folder; the second check then finds it present.
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File file = new File(outputPath + "/" + ProcessUtils.tempFolder);
            if (!file.exists()) {
                file = new File(outputPath + "/" + ProcessUtils.tempFolder);
                file.mkdirs();
            }
            File outputFolder = new File(outputPath);
            if (!outputFolder.exists()) {
                outputFolder.mkdirs();
            }
            // Per-run flags are reset before the command is built so that progress and failure
            // state from a previous export cannot leak into this one.
            muteAudio = false;
            secondPassDone = 0;
            ffmpegFailed = false;
            // -ss and -t come before -i, so they are input options: ffmpeg reads only startTime to
            // startTime + trimDuration of the source before reversing it.
            if (editMode == 0) {
                outputPath = outputFolder.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "/ReverseVid_" + System.currentTimeMillis() + ".mp4";
                ffmpegArgs = new String[]{ProcessUtils.FFMPEG_PATH, "-y",
                        "-ss", "" + startTime,
                        "-t", "" + trimDuration,
                        "-i", videoPath,
                        "-vf", "reverse",
                        "-af", "areverse",
                        outputPath};
            } else if (editMode == 1) {
                outputPath = outputFolder.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "/ReverseVid_" + System.currentTimeMillis() + ".mp4";
                ffmpegArgs = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss",
                        "" + startTime,"-t", "" + trimDuration,"-i", videoPath,"-vf", "reverse",outputPath};
            } else if (editMode == 2) {
                // Only mode 2 sets muteAudio, sending the reversed silent clip to
                // WatermarkAudioTask to receive the chosen audio.
                muteAudio = true;
                outputPath = outputFolder.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "/reversemute_" + System.currentTimeMillis() + ".mp4";
                ffmpegArgs = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss",
                        "" + startTime,"-t", "" + trimDuration,"-i", videoPath,"-an", "-vf", "reverse",outputPath};
            } else if (editMode == 3) {
                outputPath = outputFolder.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "/ReverseVid_" + System.currentTimeMillis() + ".mp4";
                ffmpegArgs = new String[]{ProcessUtils.FFMPEG_PATH, "-y",
                        "-ss", "" + startTime,
                        "-t", "" + trimDuration,
                        "-i", videoPath,
                        "-an",
                        "-vf", "reverse",
                        outputPath};
            } else {
                // With an unknown editMode no command is built here, and ffmpegArgs keeps whatever
                // the previous export left in it.
                Toast.makeText(ReverseVideoActivity.this, "select options", Toast.LENGTH_SHORT).show();
            }

            // Runs on this background thread and blocks until ffmpeg exits; it also moves
            // secondPassDone to 1 so the next pass reports 50–100%.
            runFfmpeg();
            System.out.println("input = " + TextUtils.join(" ", ffmpegArgs));
            System.out.println("output = " + lastOutputPath);
            return null;
        }

        /**
         * Stops the pipeline if the reverse pass failed; otherwise records its output as the next
         * pass's input before outputPath is overwritten.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (stopIfFfmpegFailed()) {
                return;
            }
            reversedPath = outputPath;
            if (!muteAudio) {
                new WatermarkTask().execute(new Void[0]);
            } else {
                new WatermarkAudioTask().execute(new Void[0]);
            }
        }
    }

    /**
     * Second stage when the clip keeps its own sound (or none): overlays the logo on the reversed
     * clip and writes the final file to the app folder.
     */
    class WatermarkTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File outputFolder = new File(outputPath);
            if (!outputFolder.exists()) {
                outputFolder.mkdirs();
            }
            // The timestamp in milliseconds keeps successive exports from overwriting each other.
            outputPath = outputFolder.getAbsolutePath() + "/ReverseVid_" + System.currentTimeMillis() + ".mp4";

            // The overlay x:y is the logo's top-left corner; for a 1920×1080 video and a 200×200
            // logo it is 1720:880, putting the logo flush with the bottom-right corner. The output
            // -t caps the result at trimDuration.
            ffmpegArgs = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i",
                    reversedPath,  "-vf", "movie=" + watermarkPath
                    + " [watermark]; [in][watermark] overlay=" + ((metaWidth - watermarkWidth)) + ":" + ((metaHeight - watermarkHeight)) + " [out]","-t", "" + trimDuration,
                    outputPath};
            runFfmpeg();
            System.out.println("input = " + TextUtils.join(" ", ffmpegArgs));
            System.out.println("output = " + lastOutputPath);
            return null;
        }

        /**
         * On success: registers the file with the media scanner, closes the progress dialog, opens
         * the share screen, shows an interstitial and empties the temp folder.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (stopIfFfmpegFailed()) {
                return;
            }
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });

            // Both sides of the single & are evaluated, so isShowing is called before the null
            // result in dialogExists is considered.
            boolean dialogExists = progressDialog != null;
            if (progressDialog.isShowing() & dialogExists) {
                progressDialog.dismiss();
            }
            // The share screen receives the plain file path parsed as a Uri, under request code
            // 99.
            lastOutputPath = outputPath;
            outputUri = Uri.parse(lastOutputPath);
            startActivityForResult(new Intent(ReverseVideoActivity.this, ShareActivity.class).
                    setData(outputUri), 99);
            showInterstitialAd();
            // The folder path is assembled from ProcessUtils fields; only its direct entries are
            // deleted, and File.delete fails on any subfolder that is not empty.
            File file = new File(ProcessUtils.storageRoot + ProcessUtils.appFolder + ProcessUtils.tempFolder);
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    new File(file, children[i]).delete();
                }

            }
        }
    }

    /**
     * Second stage for mode 2: overlays the logo on the reversed silent clip and adds the chosen
     * audio slice as the only audio track.
     */
    class WatermarkAudioTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File outputFolder = new File(outputPath);
            if (!outputFolder.exists()) {
                outputFolder.mkdirs();
            }
            outputPath = outputFolder.getAbsolutePath() + "/ReverseVid_" + System.currentTimeMillis() + ".mp4";
            // -ss audioStart and -t audioDuration sit before the second -i, so they trim the audio
            // file. -map 0:v:0 and -map 1:a:0 take video from the reversed clip and audio from
            // that file, libx264 re-encodes the filtered video and -t trimDuration caps the
            // length.
            ffmpegArgs = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i",
                    reversedPath,"-ss", "" + ProcessUtils.audioStart, "-t", "" + ProcessUtils.audioDuration, "-i", AudioSelection.audioPath,  "-vf", " movie=" + watermarkPath
                    + " [watermark]; [in][watermark] overlay=" + ((metaWidth - watermarkWidth)) + ":" + ((metaHeight - watermarkHeight)) + " [out]","-c:v",
                    "libx264", "-c:a", "aac" ,"-strict", "-2", "-map", "0:v:0", "-map", "1:a:0", "-t", "" + trimDuration, outputPath};
            runFfmpeg();
            System.out.println("input = " + TextUtils.join(" ", ffmpegArgs));
            System.out.println("output = " + lastOutputPath);
            return null;
        }

        /**
         * Same completion steps as WatermarkTask: scan, close the dialog, share, interstitial,
         * temp cleanup.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (stopIfFfmpegFailed()) {
                return;
            }
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });

            boolean dialogExists = progressDialog != null;
            if (progressDialog.isShowing() & dialogExists) {
                progressDialog.dismiss();
            }
            lastOutputPath = outputPath;
            outputUri = Uri.parse(lastOutputPath);
            startActivityForResult(new Intent(ReverseVideoActivity.this, ShareActivity.class).
                    setData(outputUri), 99);
            showInterstitialAd();
            File file = new File(ProcessUtils.storageRoot + ProcessUtils.appFolder + ProcessUtils.tempFolder);
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    new File(file, children[i]).delete();
                }

            }
        }
    }

    /**
     * Used only by the ad-unlocked export's single pass. Each stderr line is parsed with
     * parseProgress, which updates the UI on the full 0–100 scale; the logged figure maps it into
     * 25–100, so 40% logs 25 + 75 × 40 / 100 = 55.
     */
    private void runFfmpegWithProgress() {
        try {
            for (String arg : ffmpegArgs) {
                Log.e("print", "showProgress: " + arg);
            }
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegArgs);
            // The inner loop reads stderr to end of stream; the outer loop opens a new reader
            // whenever the process is not yet reported complete. Draining stderr keeps ffmpeg from
            // blocking on a full pipe.
            while (!ProcessUtils.isProcessCompleted(ffmpegProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    Log.e("process", line);
                    Log.e("per", "" + (int) ((float) 25 + ((float) 75 * (float) parseProgress(line)) / 100));
                }
            }
            // exitValue is read without waitFor and relies on the loop above having seen the
            // process finish; a non-zero code marks the export as failed.
            if (ffmpegProcess.exitValue() != 0) {
                ffmpegFailed = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            ffmpegFailed = true;
        } finally {
            ProcessUtils.destroyProcess(ffmpegProcess);
        }

    }

    /**
     * Returns the percentage for the last "time=" match on the line, with the time converted to
     * seconds and divided by trimDuration, and pushes each match to the UI through updateProgress.
     */
    private int parseProgress(String line) {
        int progress = 0;
        Pattern p = Pattern.compile(timePattern);
        Matcher m = p.matcher(line);
        // Lines without "time=" return lastPercent, so log output with no progress leaves the
        // reported value unchanged.
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            while (m.find()) {
                String timeStr = m.group();
                timeStr = timeStr.substring(timeStr.lastIndexOf('=') + 1);
                String[] s = timeStr.split(":");
                // Hours, minutes and seconds are summed into seconds: "00:01:05.50" gives 0 × 3600
                // + 1 × 60 + 5.5 = 65.5.
                float seconds = Float.valueOf(s[0]) * 3600 + Float.valueOf(s[1]) * 60 + Float.valueOf(s[2]);
                // With a trimDuration of 131, 65.5 × 100 / 131 is 50.0 and truncates to 50; a zero
                // trimDuration would make the float division infinite.
                progress = (int) (seconds * 100 / trimDuration);
                updateProgress(seconds);
            }
            lastPercent = progress;
            return progress;

        } else {
            return lastPercent;
        }
    }

    /**
     * Computes the percentage on the full scale and hands it to the main thread, because the
     * progress views belong to the dialog built in onPreExecute.
     */
    private void updateProgress(float seconds) {
        double percent;
        percent = (double) seconds * 100 / trimDuration;
        // Posting to the main looper already runs on the UI thread, so the nested runOnUiThread
        // executes its runnable at once.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressText.setText("" + (int) percent);
                        progressBar.animateProgress((int) seconds, 0, (int) percent);
                    }
                });
            }
        });
    }

    /**
     * Runs the current ffmpegArgs to completion on the calling thread, reporting progress on a
     * half scale. Failure is recorded in ffmpegFailed and is never thrown, so callers check it in
     * onPostExecute.
     */
    private void runFfmpeg() {
        try {
            for (String arg : ffmpegArgs) {
                Log.e("print", "showProgress: " + arg);
            }
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegArgs);
            // Stderr is drained in the same way as in runFfmpegWithProgress, so ffmpeg cannot
            // stall on a full pipe while its progress is parsed.
            while (!ProcessUtils.isProcessCompleted(ffmpegProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    Log.e("process", line);
                    parseHalfProgress(line);
                }
            }
            try {
                // waitFor blocks until ffmpeg exits and returns its exit code; a non-zero code or
                // an interrupt marks the export as failed.
                if (ffmpegProcess.waitFor() != 0) {
                    ffmpegFailed = true;
                }
            } catch (InterruptedException e) {
                ffmpegFailed = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            ffmpegFailed = true;
        } finally {
            // Runs both on success and after an IOException, so every later call in the same
            // export reports progress in the upper half of the bar.
            ProcessUtils.destroyProcess(ffmpegProcess);
            secondPassDone = 1;
        }

    }

    /**
     * Same parsing as parseProgress, but each match is reported through updateHalfProgress so the
     * first and later passes share one bar.
     */
    private int parseHalfProgress(String line) {
        int progress = 0;
        Pattern p = Pattern.compile(timePattern);
        Matcher m = p.matcher(line);
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            while (m.find()) {
                String timeStr = m.group();
                timeStr = timeStr.substring(timeStr.lastIndexOf('=') + 1);
                String[] s = timeStr.split(":");
                float seconds = Float.valueOf(s[0]) * 3600 + Float.valueOf(s[1]) * 60 + Float.valueOf(s[2]);
                progress = (int) (seconds * 100 / trimDuration);
                updateHalfProgress(seconds);
            }
            lastPercent = progress;
            return progress;

        } else {
            return lastPercent;
        }
    }

    /**
     * Maps a pass onto half the bar: 65.5 seconds of a 131-second clip gives 65.5 × 50 / 131 = 25,
     * shown as 25 in the first pass and 75 after it.
     */
    private void updateHalfProgress(float seconds) {
        double percent;

            percent = (double) seconds * 50 / trimDuration;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // secondPassDone is read when the posted runnable runs, not when the time
                        // was parsed.
                        if (secondPassDone == 0) {
                            progressText.setText("" + (int) percent);

                            progressBar.animateProgress((int) seconds, 0, (int) percent);
                        } else {
                            progressText.setText("" + (int) (percent + 50));

                            progressBar.animateProgress((int) seconds, 0, (int) (percent + 50));
                        }

                    }
                });
            }
        });
    }

    /**
     * When the last ffmpeg run did not succeed, closes the progress dialog, tells the user and
     * returns true.
     */
    private boolean stopIfFfmpegFailed() {
        if (!ffmpegFailed) {
            return false;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, "Export failed", Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Builds the full-screen dialog that the trimmer's watermark click opens; its close button
     * only dismisses it, and its watch-ad button starts the rewarded-ad flow.
     */
    private void createOptionsDialog() {
        optionsDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        optionsDialog.setContentView(R.layout.dailog_create);
        optionsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        optionsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes every key event except the release of the back key, which is the only
                // one passed on to the dialog's own handling.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });
        ImageView closeDialogButton = optionsDialog.findViewById(R.id.closedialog);
        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
            }
        });
        LinearLayout watchAdButton = optionsDialog.findViewById(R.id.save_ad);
        watchAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardedAd();
            }
        });
    }

    /**
     * Creates the rewarded ad, wires its listener and requests the first load. Closing the ad
     * starts the export without a logo only if onRewarded saw a positive amount first; either way
     * a new ad is requested.
     */
    public void initRewardedAd(Context context) {
        rewardedAd = RewardedVideoAdFactory.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoStarted() {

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
            public void onRewardedVideoAdClosed() {
                // The flag is cleared before the export starts so that the next ad view has to
                // earn its own reward.
                if (rewardEarned) {
                    rewardEarned = false;
                    new ReverseOptionsTask().execute();
                    loadRewardedAd();
                } else {
                    Toast.makeText(ReverseVideoActivity.this, "Make sure you watch full video or try again.", Toast.LENGTH_SHORT).show();
                    loadRewardedAd();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            // A null reward item or a zero amount leaves rewardEarned false, so closing the ad
            // then only shows the retry message.
            @Override
            public void onRewarded(RewardItem rewardItem) {
                if (rewardItem != null && rewardItem.getAmount() > 0) {
                    rewardEarned = true;
                }
            }

            // Remembers the failed load so that showRewardedAd can run the export without an ad.
            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Toast.makeText(ReverseVideoActivity.this, "failed", Toast.LENGTH_SHORT).show();
                rewardFailed = true;
                Log.e("print", "onRewardedVideoAdFailedToLoad: " + errorCode);
            }

            // Finishing the ad closes the options dialog; the export itself waits for
            // onRewardedVideoAdClosed.
            @Override
            public void onRewardedVideoCompleted() {
                optionsDialog.dismiss();
            }
        });
        loadRewardedAd();
    }

    /**
     * Requests a new ad only when none is loaded, logging an analytics event with the configured
     * ad unit before the load.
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
     * Returns true when it either shows a loaded ad or, after a failed load, starts the export
     * directly; with an ad still loading it returns false and nothing happens.
     */
    public boolean showRewardedAd() {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
            analytics.logEvent("AdMobVideoShow", bundle);
            rewardedAd.show();
            return true;
        } else if (rewardFailed) {
            new ReverseOptionsTask().execute();
            return true;
        }
        return false;
    }

    /**
     * Export unlocked by the rewarded ad: reverses the clip with no logo pass, writing modes 0, 1
     * and 3 straight to the app folder and mode 2 to the temp folder for MuxAudioTask.
     */
    class ReverseOptionsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressDialog = new Dialog(ReverseVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.dialog_process);
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            progressDialog.setCancelable(false);
            progressText = progressDialog.findViewById(R.id.txtper);
            progressBar = progressDialog.findViewById(R.id.progress_bar);
            FrameLayout native_ad = progressDialog.findViewById(R.id.native_ad);
            progressDialog.show();
            AdBannerLoader.loadLargeBannerAd(ReverseVideoActivity.this, native_ad);

        }

        /**
         * Same folder setup and flag resets as ReverseTask. Only the mode 2 command writes to the
         * temp folder, because only that mode has a second pass.
         */
        @Override
        protected Void doInBackground(Void... params) {

            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File file = new File(outputPath + "/" + ProcessUtils.tempFolder);
            if (!file.exists()) {
                file = new File(outputPath + "/" + ProcessUtils.tempFolder);
                file.mkdirs();
            }
            File outputFolder = new File(outputPath);
            if (!outputFolder.exists()) {
                outputFolder.mkdirs();
            }
            muteAudio = false;
            secondPassDone = 0;
            ffmpegFailed = false;
            if (editMode == 0) {
                outputPath = outputFolder.getAbsolutePath() + "/ReverseVid_" + System.currentTimeMillis() + ".mp4";
                ffmpegArgs = new String[]{ProcessUtils.FFMPEG_PATH, "-y",
                        "-ss", "" + startTime,
                        "-t", "" + trimDuration,
                        "-i", videoPath,
                        "-vf", "reverse",
                        "-af", "areverse",
                        outputPath};
            } else if (editMode == 1) {
                outputPath = outputFolder.getAbsolutePath() + "/ReverseVid_" + System.currentTimeMillis() + ".mp4";
                ffmpegArgs = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss",
                        "" + (startTime), "-t", "" + (trimDuration), "-i", videoPath,"-vf", "reverse", outputPath};
            } else if (editMode == 2) {
                muteAudio = true;
                outputPath = outputFolder.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "/reversemute_" + System.currentTimeMillis() + ".mp4";
                ffmpegArgs = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss",
                        "" + (startTime), "-t", "" + (trimDuration), "-i", videoPath,"-an", "-vf", "reverse", outputPath};
            } else if (editMode == 3) {
                outputPath = outputFolder.getAbsolutePath() + "/ReverseVid_" + System.currentTimeMillis() + ".mp4";
                ffmpegArgs = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-ss",
                        "" + startTime, "-t", "" + trimDuration, "-i", videoPath,"-an", "-vf", "reverse", outputPath};
            } else {
                Toast.makeText(ReverseVideoActivity.this, "select options", Toast.LENGTH_SHORT).show();
            }
            // A single-pass export uses the full-scale progress of runFfmpegWithProgress; mode 2
            // uses the half-scale runFfmpeg, since MuxAudioTask fills the second half.
            if (!muteAudio) {
                runFfmpegWithProgress();
            } else {
                runFfmpeg();
            }
            System.out.println("input = " + TextUtils.join(" ", ffmpegArgs));
            System.out.println("output = " + lastOutputPath);
            return null;
        }

        /**
         * Single-pass modes finish here with no temp cleanup, as they write nothing to the temp
         * folder; mode 2 passes its silent reversed clip on through reversedPath.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (stopIfFfmpegFailed()) {
                return;
            }
            if (!muteAudio) {
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                boolean dialogExists = progressDialog != null;
                if (progressDialog.isShowing() & dialogExists) {
                    progressDialog.dismiss();
                }
                lastOutputPath = outputPath;
                outputUri = Uri.parse(lastOutputPath);
                startActivityForResult(new Intent(ReverseVideoActivity.this, ShareActivity.class).
                        setData(outputUri), 99);
                showInterstitialAd();
            } else {
                reversedPath = outputPath;
                new MuxAudioTask().execute(new Void[0]);
            }
        }
    }

    /**
     * Second pass for the ad-unlocked mode 2: adds the chosen audio slice to the reversed silent
     * clip without a logo and without re-encoding the video.
     */
    class MuxAudioTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File outputFolder = new File(outputPath);
            if (!outputFolder.exists()) {
                outputFolder.mkdirs();
            }
            outputPath = outputFolder.getAbsolutePath() + "/ReverseVid_" + System.currentTimeMillis() + ".mp4";
            // -c:v copy keeps the reversed video stream as is and only the audio is encoded to
            // AAC. The two -map options take video from the clip and audio from the chosen file,
            // and -t trimDuration caps the result.
            ffmpegArgs = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i",
                    reversedPath, "-ss", "" + ProcessUtils.audioStart, "-t", "" + ProcessUtils.audioDuration, "-i", AudioSelection.audioPath, "-c:v",
                    "copy", "-c:a", "aac" ,"-strict", "-2", "-map", "0:v:0", "-map", "1:a:0", "-t", "" + trimDuration, outputPath};
            runFfmpeg();
            System.out.println("input = " + TextUtils.join(" ", ffmpegArgs));
            System.out.println("output = " + lastOutputPath);
            return null;
        }

        /**
         * Same completion steps as the logo passes, including emptying the temp folder that held
         * the reversed silent clip.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (stopIfFfmpegFailed()) {
                return;
            }
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });

            boolean dialogExists = progressDialog != null;
            if (progressDialog.isShowing() & dialogExists) {
                progressDialog.dismiss();
            }
            lastOutputPath = outputPath;
            outputUri = Uri.parse(lastOutputPath);
            startActivityForResult(new Intent(ReverseVideoActivity.this, ShareActivity.class).
                    setData(outputUri), 99);
            showInterstitialAd();
            File file = new File(ProcessUtils.storageRoot + ProcessUtils.appFolder + ProcessUtils.tempFolder);
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    new File(file, children[i]).delete();
                }

            }
        }
    }

    /**
     * The interstitial reloads itself whenever it is closed, so one is ready for the next export;
     * loaded events are logged to analytics.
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

    /**
     * Skips the request when an ad is already loaded, so repeated calls do not replace a ready
     * interstitial.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterLoading", bundle);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shown right after the share screen is started; when no ad is loaded yet, nothing is shown
     * and nothing is retried.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterShow", bundle);
            interstitialAd.show();
        }
    }

    @Override
    public void onComplete() {
    }

    /**
     * Empty marker interfaces implemented by DefaultCompleteCallback and DefaultProgressCallback
     * for the trimmer's callback setters.
     */
    public interface OnCompleteCallback {}

    public interface OnProgressCallback {}

}
