/*
 * Plays a chosen video, lets the user lay text and image stickers over it, and exports the result
 * by running an ffmpeg executable at ProcessUtils.FFMPEG_PATH through Runtime.exec. The sticker
 * FrameLayout is drawn into a PNG scaled to the video's pixel size, and a first ffmpeg pass
 * overlays that PNG at 0:0. When useStickers is set, a second pass burns a logo PNG into the
 * bottom-right corner before ShareActivity opens. Progress comes from parsing time= stamps in
 * ffmpeg's stderr and is posted to a dialog on the main thread. Export starts from the done button
 * directly, or from the create dialog after a rewarded ad.
 */
package com.dorlavia.moviemaker.videoeditor.videowatermark;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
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
import com.dorlavia.moviemaker.videoeditor.activity.ShareActivity;
import com.dorlavia.moviemaker.videoeditor.phototovideo.model.MyApplication;
import com.dorlavia.moviemaker.videoeditor.splash.Splash_Activity;
import com.dorlavia.moviemaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import com.zcw.togglebutton.ToggleButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.RewardItem;
import unnamed.RewardedVideoAd;
import unnamed.RewardedVideoAdListener;
import unnamed.ProcessUtils;
import unnamed.FontAdapter;
import unnamed.ColorAdapter;
import unnamed.EditStateListener;
import unnamed.BitmapScaler;
import unnamed.StoragePaths;
import unnamed.StickerLayer;
import unnamed.TextStickerView;
import unnamed.ImageStickerView;
import unnamed.AdBannerLoader;
import unnamed.StickerSelection;
import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;
import unnamed.RewardedVideoAdFactory;

/**
 * Holds all editor state in fields shared between the UI thread and the export tasks' background
 * threads: doInBackground writes ffmpegArgs, outputFolderPath and ffmpegProcess, the post methods
 * read videoDuration and phase, and onPostExecute reads the paths back on the main thread.
 */
public class WatermarkActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy only when it still points at this activity, so
     * teardown of an older instance does not clear a newer one.
     */
    public static WatermarkActivity instance;
    /**
     * Mirrors inputPath as read from the "song" extra; bindViews and each onResume rewrite it.
     */
    public static String videoPath;
    /**
     * Becomes true once saveLogoToFile has written the logo PNG successfully.
     */
    public static Boolean watermarkSaved = false;
    private final Handler handler = new Handler();
    LinearLayout doneButton;
    ImageView watermarkImage;
    LinearLayout backButton;
    public ImageView playButton;
    public ToggleButton bgToggle;
    public TextStickerView activeTextSticker;
    public int textColor;
    /**
     * Drives the progressUpdater chain; the play button, the watermark tap and the done button
     * remove its callbacks when they pause, so polling stops with playback.
     */
    Handler progressHandler = new Handler();
    public boolean playerReady = true;
    public int playbackOffset = 0;
    public int pendingSeek = 0;
    private RoundedHorizontalProgressBar progressBar;
    private TextView percentText;
    /**
     * Replaced in bindViews by the shorter screen side divided by 100, e.g. 1080 / 100 = 10 on a
     * 1080x2340 display.
     */
    int scaleDivisor = 4;
    boolean isVisible = true;
    boolean isEditing = false;
    private VideoView videoView;
    private SeekBar seekBar;
    private TextView durationText;
    private TextView elapsedText;
    private RewardedVideoAd rewardedAd;
    private InterstitialAd interstitialAd;
    /**
     * rewardEarned is set by onRewarded and consumed in onRewardedVideoAdClosed; rewardFailed lets
     * showRewardedAd export without an ad after a load failure; useStickers picks the two-pass
     * export and is set only by the done button.
     */
    private boolean rewardEarned, rewardFailed, useStickers;
    private Dialog processDialog;
    private Dialog textDialog;
    private FrameLayout stickerLayer;
    private InputMethodManager inputMethodManager;
    private Button addTextButton, stickerButton;
    private TextView previewText;
    private ImageView changeTextButton, fontButton, colorButton, alignButton, circleButton;
    private TextView enteredText, opacityText;
    private LinearLayout colorLayout, doneTextButton, cancelTextButton;
    private EditText textInput;
    private String[] fontNames;
    private RecyclerView textRecycler;
    private FirebaseAnalytics analytics;
    private String currentFontPath;
    private ColorAdapter colorAdapter;
    /**
     * videoWidth and videoHeight start as the source video's pixel size and are overwritten with
     * the first pass's output size before the logo pass; logoWidth and logoHeight are the decoded
     * logo bitmap's size and place the logo at the bottom-right.
     */
    private int videoWidth;
    private int videoHeight;
    private int logoWidth;
    private int logoHeight;
    private RelativeLayout videoLayout;
    private RelativeLayout videoContainer;
    /**
     * Source width divided by height, read from MediaPlayer and used by the layout listener to fit
     * the video box.
     */
    private float aspectRatio;
    private MediaPlayer mediaPlayer;
    /**
     * Source duration in milliseconds; every progress percentage divides by it.
     */
    private long videoDuration;
    private Bitmap deleteLogo;
    private Bitmap displayLogo = null;
    private Bitmap logoBitmap;
    private Bitmap currentLogo = null;
    private MyApplication app;
    private ImageStickerView activeImageSticker;
    private int stickerResId;
    private String inputPath;
    private String outputFolderPath;
    private String outputPath;
    private Uri outputUri;
    /**
     * The running ffmpeg child; each run replaces it and destroys it in its finally block.
     */
    private Process ffmpegProcess;
    private String stickerImagePath;
    /**
     * One StickerLayer record per image sticker, added by addImageSticker.
     */
    private ArrayList<StickerLayer> stickerLayers = new ArrayList<>();

    @SuppressLint("NewApi")
    public static String formatTime(long millis) {
        String output = "00:00";

        long minutes;
        long seconds;
        minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                .toMinutes(millis));
        output = String.format("%02d:%02d", minutes, seconds);

        return output;
    }

    /**
     * Order matters: analytics must exist before setupAds because the ad load calls log through it
     * at once, bindViews reads the intent and wires the views before the logo is written, and
     * setupCreateDialog builds the dialog that the watermark tap and the reward callbacks use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermark);
        app = MyApplication.getInstance();
        // Assigned before setupAds because loadInterstitialAd and loadRewardedAd log events
        // through it straight away.
        analytics = FirebaseAnalytics.getInstance(this);
        setupAds();
        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        isEditing = false;
        isVisible = true;
        bindViews();
        instance = this;

        // BitmapFactory.decodeResource scales the logo for screen density, and that decoded size
        // becomes logoWidth and logoHeight, which WatermarkOverlayTask subtracts from the video
        // size to place the logo at the bottom-right.
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        logoWidth = logoBitmap.getWidth();
        logoHeight = logoBitmap.getHeight();

        currentLogo = logoBitmap;
        // Writes currentLogo to disk now so tempImagePath is ready for the movie= filter of the
        // logo pass.
        saveLogoToFile();
        setupCreateDialog();
    }

    private void setupAds() {
        setupRewardedAd();
        setupInterstitialAd(this);
        loadInterstitialAd();
    }

    /**
     * Replaces VideoEditor/TMPIMG/tmp.png under external storage with currentLogo as a PNG (the
     * quality argument has no effect on PNG) and records its absolute path in tempImagePath. If
     * currentLogo is null or writing throws, tempImagePath keeps its earlier value and
     * watermarkSaved is not set.
     */
    private void saveLogoToFile() {
        File newFolder = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/VideoEditor/TMPIMG/");
        if (!newFolder.exists()) {
            newFolder.mkdirs();
        }
        File mediaFile = new File(newFolder, "tmp.png");
        if (mediaFile.exists()) {
            mediaFile.delete();
        }

        try {
            if (currentLogo != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(mediaFile);
                currentLogo.compress(Bitmap.CompressFormat.PNG, 90,
                        fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                watermarkSaved = true;
                tempImagePath = mediaFile.getAbsolutePath();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Re-reads the "song" extra each time the activity comes to the front and pauses playback that
     * is still running, putting the play icon back.
     */
    @Override
    public void onResume() {
        super.onResume();
        playerReady = true;
        isEditing = false;

        inputPath = getIntent().getStringExtra("song");
        videoPath = inputPath;
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackground(getResources().getDrawable(
                    R.drawable.ivplay));
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();

    }

    /**
     * Reads the "song" extra, wires the player and the editing controls, measures the source with
     * MediaPlayer and MediaMetadataRetriever, and leaves sizing of the video box to the first
     * layout pass. The extra must name a readable video: width, height, duration and aspect ratio
     * all come from it, and Integer.valueOf throws when a metadata key is missing.
     */
    public void bindViews() {
        playerReady = true;
        scaleDivisor = getMinScreenSide() / 100;
        playbackOffset = 0;
        inputPath = getIntent().getStringExtra("song");
        videoPath = inputPath;
        videoView = (VideoView) findViewById(R.id.addcutsvideoview);
        playButton = (ImageView) findViewById(R.id.videoplaybtn);

        backButton = (LinearLayout) findViewById(R.id.backButton);
        doneButton = (LinearLayout) findViewById(R.id.compress_done);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        elapsedText = (TextView) findViewById(R.id.txtDurationleft);
        addTextButton = (Button) findViewById(R.id.addtext);
        stickerButton = (Button) findViewById(R.id.sticker);
        stickerLayer = (FrameLayout) findViewById(R.id.frmSticker);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);


        Uri uri = Uri.parse(videoPath);
        videoView.setVideoPath(videoPath);
        // Seeking to 100 ms puts a frame on screen before playback starts.
        videoView.seekTo(100);

        // Returning true marks the error as handled, so VideoView shows only this toast and the
        // completion listener is not called for it.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                Toast.makeText(WatermarkActivity.this, "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The seek bar's range is the duration in milliseconds, so its progress is always
                // a playback position in milliseconds, e.g. a 95000 ms video gives max 95000.
                durationMs = videoView.getDuration();
                seekBar.setMax(durationMs);

                elapsedText.setText("00:00");
                try {
                    durationText.setText(formatTime(durationMs));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // Rewinds player, bar and label, stops polling, and flips isPlaying, which the play button
        // set to true when playback began, back to false.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                videoView.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.ivplay);
                videoView.seekTo(0);
                seekBar.setProgress(0);
                elapsedText.setText("00:00");
                progressHandler.removeCallbacks(progressUpdater);
                isPlaying = !isPlaying;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; setProgress calls from progressUpdater and the
                // completion listener arrive with fromUser false and must not move playback.
                if (fromUser) {
                    videoView.seekTo(progress);

                    try {
                        elapsedText.setText(formatTime(progress));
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

                // Chooses by the activity's own isPlaying flag rather than videoView.isPlaying();
                // the flag flips after either branch, even when its body threw.
                if (isPlaying) {
                    try {
                        videoView.pause();

                        progressHandler.removeCallbacks(progressUpdater); // Stop updating progress
                        playButton.setBackgroundResource(R.drawable.ivplay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Start playing the video
                        videoView.seekTo(seekBar.getProgress());
                        videoView.start();
                        progressHandler.postDelayed(progressUpdater, 200); // Start updating progress

                        videoView.setVisibility(View.VISIBLE);
                        playButton.setBackgroundResource(R.drawable.ivpause);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                isPlaying = !isPlaying; // Toggle the state
            }
        });

        // This MediaPlayer is created only to read the duration and the width-to-height ratio and
        // is released as soon as aspectRatio is computed, leaving playback to the VideoView.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), uri);

        videoDuration = mediaPlayer.getDuration();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);

        // The file's own pixel width and height size the sticker PNG and the logo offset,
        // independent of how large the preview is on screen.
        videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A 1920x1080 source gives 1.777..., a 1080x1920 source gives 0.5625; values of 1 or more
        // take the landscape branch below.
        aspectRatio = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
        mediaPlayer.release();

        // Runs once after the first layout so videoLayout has measured dimensions; the listener
        // removes itself first, using the older method name before Jelly Bean.
        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Remove the listener to avoid multiple calls
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            videoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        int layoutWidth = videoLayout.getMeasuredWidth();
                        int layoutHeight = videoLayout.getMeasuredHeight();
                        // The area's own width-to-height ratio, e.g. 1080x1500 gives 0.72,
                        // compared against the video's ratio to choose which side to pin.
                        float layoutAspectRatio = (float) layoutWidth / (float) layoutHeight;

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();


                        // Fits the video inside videoLayout without cropping: when the video is
                        // relatively wider than the area the width is pinned and the height
                        // derived, otherwise the height is pinned. A 16:9 video in 1080x1500 gets
                        // 1080 x (int)(1080 / 1.777) = 607; a 4:3 video (1.333) in 2000x1000 (2.0)
                        // gets 1333 x 1000.
                        if (aspectRatio >= 1) {
                            // Width is greater than or equal to height

                            if (aspectRatio > layoutAspectRatio) {
                                params.width = layoutWidth;
                                params.height = (int) ((float) params.width / aspectRatio);
                            } else {
                                params.width = (int) ((float) layoutHeight * aspectRatio);
                                params.height = layoutHeight;
                            }
                        } else {
                            // Height is greater than width

                            if (aspectRatio > layoutAspectRatio) {
                                // Portrait video wider than the area: width fills the area and
                                // height = width / ratio. A 4:5 video (0.8) in 1080x1500 gives
                                // 1080x1350.
                                params.width = layoutWidth;
                                params.height = (int) ((float) params.width / aspectRatio);
                            } else {
                                // A 9:16 video (0.5625) in 1080x1500 (0.72) is narrower than the
                                // area, so height stays 1500 and width becomes (int)(1500 *
                                // 0.5625) = 843.
                                params.width = (int) ((float) layoutHeight * aspectRatio);
                                params.height = layoutHeight;
                            }
                        }

                        // The ic_dellogo image is only the tappable preview control; the logo
                        // burned into the video is the ic_edit_logo PNG written by saveLogoToFile.
                        deleteLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dellogo);
                        displayLogo = deleteLogo;
                        watermarkImage = (ImageView) findViewById(R.id.bitmap);
                        watermarkImage.setImageBitmap(displayLogo);
                        watermarkImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (videoView.isPlaying()) {
                                    playButton.setBackground(getResources().getDrawable(
                                            R.drawable.ivplay));
                                    videoView.pause();
                                    progressHandler.removeCallbacks(progressUpdater);
                                    isPlaying = false;

                                }
                                // Every sticker leaves edit mode before the layer is drawn into
                                // the overlay bitmap. With no sticker children,
                                // setStickerOverlayPath("") clears the recorded overlay path.
                                editListener.clearEditState();
                                if (stickerLayer.getChildCount() > 0) {
                                    app.hasStickers = true;
                                    saveStickerOverlay();
                                } else {
                                    app.setStickerOverlayPath("");
                                }
                                // The dialog's save area goes through showRewardedAd, so export
                                // starts only after a reward or, when the ad failed to load,
                                // straight away.
                                createDialog.show();


                            }
                        });

                        // Setting the fitted params inside the listener triggers the relayout that
                        // gives videoContainer its final size.
                        videoContainer.setLayoutParams(params);
                        videoLayout.requestLayout();
                    }
                }
        );


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });


        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the text-style state for a fresh dialog: no background, solid-colour
                // background type, full text and background opacity, shadow style 2.
                bgColor = 0;
                textBgEnabled = false;
                bgType = 0;
                colorMode = 1;
                bgOpacity = 100;
                textOpacity = 100;
                accentColor = R.color.colorAccent;
                shadowStyle = 2;
                // A new Dialog is built on each tap, so every view field below is rebound to the
                // new dialog's views and the old dialog's listeners are left behind with it.
                textDialog = new Dialog(WatermarkActivity.this, android.R.style.Theme_Translucent);
                textDialog.getWindow();
                textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                textDialog.setContentView((R.layout.dialog_text));

                textRecycler = textDialog.findViewById(R.id.rvtext);
                colorLayout = textDialog.findViewById(R.id.llColor);
                previewText = textDialog.findViewById(R.id.afltext);
                textInput = textDialog.findViewById(R.id.edtext);
                changeTextButton = textDialog.findViewById(R.id.ivchangetext);
                fontButton = textDialog.findViewById(R.id.ivchangefont);
                colorButton = textDialog.findViewById(R.id.ivchangecolor);
                alignButton = textDialog.findViewById(R.id.ivalign);
                circleButton = textDialog.findViewById(R.id.ivcircle);
                enteredText = textDialog.findViewById(R.id.txtEnteredText);
                doneTextButton = textDialog.findViewById(R.id.ivDone);
                cancelTextButton = textDialog.findViewById(R.id.ivCross);
                bgToggle = textDialog.findViewById(R.id.toggleButton);
                opacityText = textDialog.findViewById(R.id.txtOpacity);

                // Forces the soft keyboard up as the dialog opens.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                changeTextButton.setColorFilter(getResources().getColor((R.color.colorAccent)));

                changeTextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetToolColors();
                        changeTextButton.setColorFilter(getResources().getColor((R.color.colorAccent)));
                        textRecycler.setVisibility(View.GONE);
                        colorLayout.setVisibility(View.GONE);
                        textInput.setVisibility(View.VISIBLE);
                        textInput.requestFocus();

                        InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });


                // font.ttf from assets is only the starting typeface; applyTextStyle near the end
                // of this handler replaces it with ProcessUtils.defaultFont.
                textInput.setTypeface(Typeface.createFromAsset(getAssets(), "font.ttf"));

                textInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        previewText.setText(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


                // Hides the keyboard, shows the font list in a vertical RecyclerView, and lists
                // the asset fonts again on each tap.
                fontButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        resetToolColors();
                        fontButton.setColorFilter(getResources().getColor((R.color.colorAccent)));
                        textRecycler.setVisibility(View.VISIBLE);
                        colorLayout.setVisibility(View.GONE);

                        hideKeyboard();

                        textRecycler.setLayoutManager(new LinearLayoutManager(WatermarkActivity.this, LinearLayoutManager.VERTICAL, false));

                        loadFontList();
                    }
                });


                colorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        resetToolColors();
                        colorButton.setColorFilter(getResources().getColor((R.color.colorAccent)));

                        hideKeyboard();
                        textRecycler.setVisibility(View.GONE);
                        colorLayout.setVisibility(View.VISIBLE);


                    }
                });

                alignButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        resetToolColors();
                        alignButton.setColorFilter(getResources().getColor((R.color.colorAccent)));
                        cycleTextAlign();
                    }
                });

                circleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        resetToolColors();
                        circleButton.setColorFilter(getResources().getColor((R.color.colorAccent)));
                        toggleTextShadow();
                    }
                });

                cancelTextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textDialog.dismiss();
                    }
                });


                doneTextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // matches("") is true only for the empty string, so text made of spaces
                        // passes this check and becomes a sticker.
                        if (textInput.getText().toString().matches("")) {
                            Toast.makeText(WatermarkActivity.this, "Please enter text First", Toast.LENGTH_SHORT).show();
                            return;
                        } else {

                            String textIn = textInput.getText().toString();
                            if (textIn.isEmpty()) {
                                Toast.makeText(WatermarkActivity.this, "text empty", Toast.LENGTH_SHORT).show();
                            } else {

                                enteredText.setText(textIn);

                                enteredText.setTypeface(textInput.getTypeface());

                                enteredText.setTextColor(textColor);

                                enteredText.setGravity(previewText.getGravity());

                                // The background is applied only while the toggle is on: bgType 0
                                // uses bgColor as a colour, other types treat it as a drawable
                                // resource id and tile it. Alpha is bgOpacity scaled to 0–255,
                                // e.g. 60 gives Math.round(0.6 * 255) = 153.
                                if (textBgEnabled) {
                                    if (bgType == 0) {


                                        enteredText.setBackgroundColor(bgColor);
                                        enteredText.getBackground().setAlpha(Math.round(((float) bgOpacity / 100) * 255));


                                    } else {


                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(
                                                BitmapFactory.decodeResource(getResources(), bgColor));

                                        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                                        enteredText.setBackgroundDrawable(bitmapDrawable);
                                        enteredText.getBackground().setAlpha(Math.round(((float) bgOpacity / 100) * 255));


                                    }

                                } else {
                                    enteredText.setBackgroundColor(Color.TRANSPARENT);
                                }


                                // Tag 0 means no shadow and tag 1 the black shadow with radius 1.6
                                // offset 4,4, the same encoding toggleTextShadow writes.
                                if (circleButton.getTag().equals(0)) {

                                    enteredText.setShadowLayer(0, 0.0f, 0.0f, Color.TRANSPARENT);

                                } else if (circleButton.getTag().equals(1)) {

                                    enteredText.setShadowLayer(1.6f, 4, 4, Color.BLACK);
                                }


                                // The 15 px padding on each side widens the area captured around
                                // the glyphs and any background.
                                enteredText.setPadding(15, 15, 15, 15);


                                // The text is captured in steps: enteredText is drawn into a
                                // bitmap, shown in an ImageView, that ImageView is captured by
                                // MyApplication.captureView, and trimTransparent then crops the
                                // result. captureTextBitmap needs enteredText laid out with
                                // non-zero size, because Bitmap.createBitmap rejects a zero width
                                // or height.
                                ImageView imageView = new ImageView(WatermarkActivity.this);

                                imageView.setImageBitmap(captureTextBitmap(enteredText));

                                MyApplication.textBitmap = MyApplication.captureView(imageView);

                                MyApplication.textBitmap = MyApplication.trimTransparent(MyApplication.textBitmap);


                                // The next text dialog rebinds enteredText with findViewById
                                // before using it.
                                enteredText = null;


                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);

                            }
                        }


                        // Each confirmed text becomes its own TextStickerView showing
                        // MyApplication.textBitmap, is recorded in stickerViews, and becomes the
                        // active sticker in edit mode.
                        TextStickerView textStickerView = new TextStickerView(WatermarkActivity.this, new TextStickerView.Callback() {
                            @Override
                            public void onTextReady() {
                            }
                        });
                        textStickerView.setBitmap(MyApplication.textBitmap);
                        // The sticker view fills stickerLayer.
                        stickerLayer.addView(textStickerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

                        stickerViews.add(textStickerView);
                        // Drops edit mode on the previous active stickers before
                        // setActiveTextSticker puts the new one into it.
                        editListener.clearEditState();
                        setActiveTextSticker(textStickerView);
                        textStickerView.setOperationListener(new TextStickerView.OperationListener() {
                            @Override
                            public void onDeleteClick() {
                                // Removing the view from stickerLayer keeps it out of the next
                                // capture by saveStickerOverlay.
                                stickerViews.remove(textStickerView);
                                stickerLayer.removeView(textStickerView);
                            }

                            @Override
                            public void onSelect(TextStickerView touchedSticker) {
                                // Makes the sticker this listener was created for the active one;
                                // activeTextSticker is non-null here because adding the sticker
                                // already set it.
                                editListener.clearEditState();
                                activeTextSticker.setInEdit(false);
                                activeTextSticker = textStickerView;
                                activeTextSticker.setInEdit(true);
                            }

                            @Override
                            public void onMoveToFront(TextStickerView touchedSticker) {
                                // Reorders only the stickerViews list; the order of children in
                                // stickerLayer is not touched here.
                                int index = stickerViews.indexOf(textStickerView);
                                if (index != stickerViews.size() - 1) {
                                    // Move the sticker to the end of the list
                                    TextStickerView sticker = (TextStickerView) stickerViews.remove(index);
                                    stickerViews.add(stickerViews.size(), sticker);
                                }
                            }
                        });
                        textDialog.dismiss();
                    }
                });

                // The toggle starts off for each dialog, matching textBgEnabled = false set at the
                // start of this handler.
                bgToggle.toggleOff();
                bgToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

                    @Override
                    public void onToggle(boolean isOn) {
                        // Shows the chosen background live on textInput using the same colour or
                        // tiled-drawable rule and alpha formula the done handler applies to
                        // enteredText.
                        textBgEnabled = isOn;
                        if (textBgEnabled) {
                            if (bgType == 0) {
                                textInput.setBackgroundColor(bgColor);
                                textInput.getBackground().setAlpha(Math.round(((float) bgOpacity / 100) * 255));
                            } else {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(
                                        BitmapFactory.decodeResource(getResources(), bgColor));

                                bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                                textInput.setBackgroundDrawable(bitmapDrawable);
                                textInput.getBackground().setAlpha(Math.round(((float) bgOpacity / 100) * 255));
                            }
                        } else {
                            textInput.setBackgroundColor(Color.TRANSPARENT);
                            textInput.getBackground().setAlpha(Math.round(((float) bgOpacity / 100) * 255));
                        }

                    }
                });


                SeekBar textOpacitySeekbar = (SeekBar) textDialog.findViewById(R.id.textOpacitySeekbar);
                textOpacitySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        opacityText.setText(String.valueOf(progress));
                        textOpacity = progress;
                        // withAlpha replaces only the alpha of the current colours, e.g. progress = 40
                        // gives Math.round(0.4 * 255) = 102.
                        textInput.setTextColor(textInput.getTextColors().withAlpha(Math.round(((float) progress / 100) * 255)));
                        textInput.setHintTextColor(textInput.getTextColors().withAlpha(Math.round(((float) progress / 100) * 255)));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                final TextView bgOpacityText = textDialog.findViewById(R.id.bgOpacity);
                SeekBar textBgOpacitySeekbar = (SeekBar) textDialog.findViewById(R.id.textOpacityBGSeekbar);

                textBgOpacitySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // bgOpacity is kept for the done handler; the live alpha goes onto
                        // whatever background drawable textInput has now.
                        bgOpacity = progress;

                        bgOpacityText.setText(String.valueOf(progress));

                        textInput.getBackground().setAlpha(Math.round(((float) progress / 100) * 255));

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });


                colorAdapter = new ColorAdapter(WatermarkActivity.this, getColorPalette(), 1);
                Gallery colorGallery = (Gallery) textDialog.findViewById(R.id.recyclerViewTxtColor);
                colorGallery.setAdapter(colorAdapter);
                colorGallery.setSelection(0);
                colorGallery.setSpacing(1);
                colorGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // colorMode 0 records that a palette colour was picked; textColor keeps
                        // the opaque colour, and textOpacity is applied only to textInput, e.g.
                        // 100 gives alpha 255.
                        colorMode = 0;

                        Log.e("print", "onItemSelected: " + String.valueOf(getColorPalette().get(position)));
                        textColor = getColorPalette().get(position);
                        textInput.setTextColor(getColorPalette().get(position));
                        textInput.setTextColor(textInput.getTextColors().withAlpha(Math.round(((float) textOpacity / 100) * 255)));


                        textInput.setHintTextColor(getColorPalette().get(position));
                        textInput.setHintTextColor(textInput.getTextColors().withAlpha(Math.round(((float) textOpacity / 100) * 255)));
                        ((ColorAdapter) adapterView.getAdapter()).setSelectedPosition(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });


                // colorAdapter now refers to this second adapter; the text-colour listener above
                // reaches its own adapter through adapterView, while the background listener below
                // uses the field.
                colorAdapter = new ColorAdapter(WatermarkActivity.this, getColorPalette(), 1);
                Gallery bgColorGallery = (Gallery) textDialog.findViewById(R.id.recyclerViewTxtBGColor);
                bgColorGallery.setAdapter(colorAdapter);
                bgColorGallery.setSelection(2);
                bgColorGallery.setSpacing(1);
                bgColorGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        bgType = 0;
                        // Picking a background colour switches bgType to solid colour; it shows on
                        // textInput only while the toggle is on, otherwise it is kept for when the
                        // toggle turns on.
                        bgColor = WatermarkActivity.getColorPalette().get(position);
                        if (textBgEnabled) {
                            textInput.setBackgroundColor(bgColor);
                            textInput.getBackground().setAlpha(Math.round(((float) bgOpacity / 100) * 255));
                        }
                        colorAdapter.setSelectedPosition(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Once shown, the window's attributes are copied and both dimensions widened to
                // MATCH_PARENT so the dialog fills the screen.
                textDialog.show();
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = textDialog.getWindow();
                params.copyFrom(window.getAttributes());
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                window.setAttributes(params);
                textInput.requestFocus();
                // Resets the new dialog's controls: empty text, transparent input background,
                // centre alignment (tag 1) and no shadow (tag 0).
                previewText.setText("");
                textInput.setText("");
                textInput.setBackgroundColor(Color.TRANSPARENT);
                alignButton.setTag(1);
                alignButton.setImageResource(R.drawable.iccentertextalignment);
                circleButton.setTag(0);
                circleButton.setImageResource(R.drawable.iccircle);
                previewText.setShadowLayer(0, 0.0f, 0.0f, Color.WHITE);

                applyTextStyle("#ffffff", ProcessUtils.defaultFont, "");


                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                // Toggling from tag 0 turns the shadow on, so a new text dialog opens with the
                // shadow active.
                toggleTextShadow();


            }
        });

        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 brings the picked sticker back through onActivityResult.
                startActivityForResult(new Intent(WatermarkActivity.this, NewStickerActivity.class), 101);
            }
        });


        // Runs for touches that reach stickerLayer itself; it drops edit mode on the active
        // stickers and returns false, leaving the event unconsumed.
        stickerLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editListener.clearEditState();
                return false;
            }
        });


        // Same preparation as the watermark tap, then export without an ad; useStickers = true
        // selects the two-pass path, sticker overlay into a temporary file and then the logo
        // overlay into the final file.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (videoView.isPlaying()) {
                    playButton.setBackground(getResources().getDrawable(
                            R.drawable.ivplay));
                    videoView.pause();
                    progressHandler.removeCallbacks(progressUpdater);
                    isPlaying = false;

                }
                editListener.clearEditState();
                if (stickerLayer.getChildCount() > 0) {
                    app.hasStickers = true;
                    saveStickerOverlay();
                } else {
                    app.setStickerOverlayPath("");
                }
                useStickers = true;
                new ExportVideoTask().execute();

            }
        });

    }

    private int stickerCount;

    /**
     * Draws stickerLayer as it is now into stickerBitmap and writes it out; both callers clear
     * edit mode first so no sticker is drawn in its edit state.
     */
    private void saveStickerOverlay() {
        stickerBitmap = captureViewAsBitmap(stickerLayer);
        saveStickerPng(stickerBitmap);
    }

    private Bitmap stickerBitmap;

    /**
     * Renders the view into a new ARGB_8888 bitmap of the view's size, leaving untouched pixels
     * transparent so only the stickers cover the video; the view must be laid out with non-zero
     * size because Bitmap.createBitmap rejects zero dimensions.
     */
    private Bitmap captureViewAsBitmap(View view) {
        Bitmap screenshotBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshotBitmap);
        view.draw(canvas);
        return screenshotBitmap;
    }

    /**
     * Writes the overlay to stickerFolder/stickerimage.png, replacing any earlier copy. It is
     * scaled to videoWidth x videoHeight when the size differs, so it maps 1:1 onto frames for
     * overlay=0:0; e.g. a 1080x607 layer over a 1920x1080 video is scaled up.
     * setStickerOverlayPath runs only after a successful write, so on an exception the previous
     * value stays.
     */
    private void saveStickerPng(Bitmap previewBitmap) {

        Environment.getExternalStorageDirectory();
        if (!StoragePaths.stickerFolder.exists()) {
            StoragePaths.stickerFolder.mkdirs();
        }

        File photo = null;
        String title = "stickerimage";
        String fileName = title + ".png";
        if (new File(StoragePaths.stickerFolder, fileName).exists()) {
            new File(StoragePaths.stickerFolder, fileName).delete();
        }
        FileOutputStream fileOutputStream;
        photo = new File(StoragePaths.stickerFolder, fileName);
        photo.renameTo(photo);
        // stickerImagePath is set before the write, so it names the file even when the write then
        // fails.
        stickerImagePath = StoragePaths.stickerFolder.getAbsolutePath() + "/" + fileName;

        Bitmap finalBitmap = null;

        if (previewBitmap.getWidth() != videoWidth || previewBitmap.getHeight() != videoHeight) {
            finalBitmap = BitmapScaler.scaleBitmap(previewBitmap, videoWidth, videoHeight);
        } else {
            finalBitmap = previewBitmap;
        }

        try {

            fileOutputStream = new FileOutputStream(photo);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            MediaScannerConnection.scanFile(this, new String[]{stickerImagePath}, new String[]{"image/*"}, null);
            app.setStickerOverlayPath(stickerImagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves edit mode from the previous text sticker, if any, to the given one; activeTextSticker
     * is non-null afterwards.
     */
    private void setActiveTextSticker(TextStickerView textStickerView) {
        TextStickerView previousSticker = activeTextSticker;
        if (previousSticker != null) {
            previousSticker.setInEdit(false);
        }
        activeTextSticker = textStickerView;
        activeTextSticker.setInEdit(true);
    }


    /**
     * Paints all five tool icons white so the caller can tint just the selected one with the
     * accent colour.
     */
    private void resetToolColors() {
        circleButton.setColorFilter(getResources().getColor((R.color.white)));
        alignButton.setColorFilter(getResources().getColor((R.color.white)));
        colorButton.setColorFilter(getResources().getColor((R.color.white)));
        fontButton.setColorFilter(getResources().getColor((R.color.white)));
        changeTextButton.setColorFilter(getResources().getColor((R.color.white)));
    }

    /**
     * Builds a fresh list of 217 parsed colours on each call, in a fixed order with white at index
     * 0 and black at index 1. The galleries index into it by position, so reordering entries
     * changes what each position picks.
     */
    public static ArrayList<Integer> getColorPalette() {
        ArrayList<Integer> colors = new ArrayList<>();

        colors.add(Color.parseColor("#ffffff"));
        colors.add(Color.parseColor("#000000"));
        colors.add(Color.parseColor("#ffebee"));
        colors.add(Color.parseColor("#ffcdd2"));
        colors.add(Color.parseColor("#ef9a9a"));
        colors.add(Color.parseColor("#e57373"));
        colors.add(Color.parseColor("#ef5350"));
        colors.add(Color.parseColor("#f44336"));
        colors.add(Color.parseColor("#e53935"));
        colors.add(Color.parseColor("#d32f2f"));
        colors.add(Color.parseColor("#c62828"));
        colors.add(Color.parseColor("#b71c1c"));
        colors.add(Color.parseColor("#ff8a80"));
        colors.add(Color.parseColor("#ff5252"));
        colors.add(Color.parseColor("#ff1744"));
        colors.add(Color.parseColor("#d50000"));
        colors.add(Color.parseColor("#fce4ec"));
        colors.add(Color.parseColor("#f8bbd0"));
        colors.add(Color.parseColor("#f48fb1"));
        colors.add(Color.parseColor("#f06292"));
        colors.add(Color.parseColor("#ec407a"));
        colors.add(Color.parseColor("#e91e63"));
        colors.add(Color.parseColor("#d81b60"));
        colors.add(Color.parseColor("#c2185b"));
        colors.add(Color.parseColor("#ad1457"));
        colors.add(Color.parseColor("#880e4f"));
        colors.add(Color.parseColor("#ff80ab"));
        colors.add(Color.parseColor("#ff4081"));
        colors.add(Color.parseColor("#f50057"));
        colors.add(Color.parseColor("#c51162"));
        colors.add(Color.parseColor("#f3e5f5"));
        colors.add(Color.parseColor("#e1bee7"));
        colors.add(Color.parseColor("#ce93d8"));
        colors.add(Color.parseColor("#ba68c8"));
        colors.add(Color.parseColor("#ab47bc"));
        colors.add(Color.parseColor("#9c27b0"));
        colors.add(Color.parseColor("#8e24aa"));
        colors.add(Color.parseColor("#7b1fa2"));
        colors.add(Color.parseColor("#6a1b9a"));
        colors.add(Color.parseColor("#4a148c"));
        colors.add(Color.parseColor("#ea80fc"));
        colors.add(Color.parseColor("#e040fb"));
        colors.add(Color.parseColor("#d500f9"));
        colors.add(Color.parseColor("#aa00ff"));
        colors.add(Color.parseColor("#ede7f6"));
        colors.add(Color.parseColor("#d1c4e9"));
        colors.add(Color.parseColor("#b39ddb"));
        colors.add(Color.parseColor("#9575cd"));
        colors.add(Color.parseColor("#7e57c2"));
        colors.add(Color.parseColor("#673ab7"));
        colors.add(Color.parseColor("#5e35b1"));
        colors.add(Color.parseColor("#512da8"));
        colors.add(Color.parseColor("#4527a0"));
        colors.add(Color.parseColor("#311b92"));
        colors.add(Color.parseColor("#b388ff"));
        colors.add(Color.parseColor("#7c4dff"));
        colors.add(Color.parseColor("#651fff"));
        colors.add(Color.parseColor("#6200ea"));
        colors.add(Color.parseColor("#e8eaf6"));
        colors.add(Color.parseColor("#c5cae9"));
        colors.add(Color.parseColor("#9fa8da"));
        colors.add(Color.parseColor("#7986cb"));
        colors.add(Color.parseColor("#5c6bc0"));
        colors.add(Color.parseColor("#3f51b5"));
        colors.add(Color.parseColor("#3949ab"));
        colors.add(Color.parseColor("#303f9f"));
        colors.add(Color.parseColor("#283593"));
        colors.add(Color.parseColor("#1a237e"));
        colors.add(Color.parseColor("#8c9eff"));
        colors.add(Color.parseColor("#536dfe"));
        colors.add(Color.parseColor("#3d5afe"));
        colors.add(Color.parseColor("#304ffe"));
        colors.add(Color.parseColor("#e3f2fd"));
        colors.add(Color.parseColor("#bbdefb"));
        colors.add(Color.parseColor("#90caf9"));
        colors.add(Color.parseColor("#64b5f6"));
        colors.add(Color.parseColor("#42a5f5"));
        colors.add(Color.parseColor("#2196f3"));
        colors.add(Color.parseColor("#1e88e5"));
        colors.add(Color.parseColor("#1976d2"));
        colors.add(Color.parseColor("#1565c0"));
        colors.add(Color.parseColor("#0d47a1"));
        colors.add(Color.parseColor("#82b1ff"));
        colors.add(Color.parseColor("#448aff"));
        colors.add(Color.parseColor("#2979ff"));
        colors.add(Color.parseColor("#2962ff"));
        colors.add(Color.parseColor("#e1f5fe"));
        colors.add(Color.parseColor("#b3e5fc"));
        colors.add(Color.parseColor("#81d4fa"));
        colors.add(Color.parseColor("#4fc3f7"));
        colors.add(Color.parseColor("#29b6f6"));
        colors.add(Color.parseColor("#03a9f4"));
        colors.add(Color.parseColor("#039be5"));
        colors.add(Color.parseColor("#0288d1"));
        colors.add(Color.parseColor("#0277bd"));
        colors.add(Color.parseColor("#01579b"));
        colors.add(Color.parseColor("#80d8ff"));
        colors.add(Color.parseColor("#40c4ff"));
        colors.add(Color.parseColor("#00b0ff"));
        colors.add(Color.parseColor("#26a69a"));
        colors.add(Color.parseColor("#009688"));
        colors.add(Color.parseColor("#00897b"));
        colors.add(Color.parseColor("#00796b"));
        colors.add(Color.parseColor("#00695c"));
        colors.add(Color.parseColor("#dcedc8"));
        colors.add(Color.parseColor("#c5e1a5"));
        colors.add(Color.parseColor("#aed581"));
        colors.add(Color.parseColor("#9ccc65"));
        colors.add(Color.parseColor("#8bc34a"));
        colors.add(Color.parseColor("#7cb342"));
        colors.add(Color.parseColor("#689f38"));
        colors.add(Color.parseColor("#558b2f"));
        colors.add(Color.parseColor("#33691e"));
        colors.add(Color.parseColor("#ccff90"));
        colors.add(Color.parseColor("#b2ff59"));
        colors.add(Color.parseColor("#76ff03"));
        colors.add(Color.parseColor("#64dd17"));
        colors.add(Color.parseColor("#f9fbe7"));
        colors.add(Color.parseColor("#f0f4c3"));
        colors.add(Color.parseColor("#e6ee9c"));
        colors.add(Color.parseColor("#dce775"));
        colors.add(Color.parseColor("#d4e157"));
        colors.add(Color.parseColor("#cddc39"));
        colors.add(Color.parseColor("#c0ca33"));
        colors.add(Color.parseColor("#afb42b"));
        colors.add(Color.parseColor("#9e9d24"));
        colors.add(Color.parseColor("#827717"));
        colors.add(Color.parseColor("#f4ff81"));
        colors.add(Color.parseColor("#eeff41"));
        colors.add(Color.parseColor("#c6ff00"));
        colors.add(Color.parseColor("#aeea00"));
        colors.add(Color.parseColor("#fffde7"));
        colors.add(Color.parseColor("#fff9c4"));
        colors.add(Color.parseColor("#fff59d"));
        colors.add(Color.parseColor("#fff176"));
        colors.add(Color.parseColor("#ffee58"));
        colors.add(Color.parseColor("#ffeb3b"));
        colors.add(Color.parseColor("#fdd835"));
        colors.add(Color.parseColor("#fbc02d"));
        colors.add(Color.parseColor("#f9a825"));
        colors.add(Color.parseColor("#f57f17"));
        colors.add(Color.parseColor("#ffff8d"));
        colors.add(Color.parseColor("#ffff00"));
        colors.add(Color.parseColor("#ffea00"));
        colors.add(Color.parseColor("#ffd600"));
        colors.add(Color.parseColor("#fff8e1"));
        colors.add(Color.parseColor("#ffecb3"));
        colors.add(Color.parseColor("#ffe082"));
        colors.add(Color.parseColor("#ffd54f"));
        colors.add(Color.parseColor("#ffca28"));
        colors.add(Color.parseColor("#ffc107"));
        colors.add(Color.parseColor("#ffb300"));
        colors.add(Color.parseColor("#ffa000"));
        colors.add(Color.parseColor("#ff8f00"));
        colors.add(Color.parseColor("#ff6f00"));
        colors.add(Color.parseColor("#ffe57f"));
        colors.add(Color.parseColor("#ffd740"));
        colors.add(Color.parseColor("#ffc400"));
        colors.add(Color.parseColor("#ffab00"));
        colors.add(Color.parseColor("#fff3e0"));
        colors.add(Color.parseColor("#ffe0b2"));
        colors.add(Color.parseColor("#ffcc80"));
        colors.add(Color.parseColor("#ffb74d"));
        colors.add(Color.parseColor("#ffa726"));
        colors.add(Color.parseColor("#ff9800"));
        colors.add(Color.parseColor("#fb8c00"));
        colors.add(Color.parseColor("#f57c00"));
        colors.add(Color.parseColor("#ef6c00"));
        colors.add(Color.parseColor("#e65100"));
        colors.add(Color.parseColor("#ffd180"));
        colors.add(Color.parseColor("#ffab40"));
        colors.add(Color.parseColor("#ff9100"));
        colors.add(Color.parseColor("#ff6d00"));
        colors.add(Color.parseColor("#fbe9e7"));
        colors.add(Color.parseColor("#ffccbc"));
        colors.add(Color.parseColor("#ffab91"));
        colors.add(Color.parseColor("#ff8a65"));
        colors.add(Color.parseColor("#ff7043"));
        colors.add(Color.parseColor("#ff5722"));
        colors.add(Color.parseColor("#f4511e"));
        colors.add(Color.parseColor("#e64a19"));
        colors.add(Color.parseColor("#d84315"));
        colors.add(Color.parseColor("#bf360c"));
        colors.add(Color.parseColor("#ff9e80"));
        colors.add(Color.parseColor("#ff6e40"));
        colors.add(Color.parseColor("#ff3d00"));
        colors.add(Color.parseColor("#dd2c00"));
        colors.add(Color.parseColor("#efebe9"));
        colors.add(Color.parseColor("#d7ccc8"));
        colors.add(Color.parseColor("#bcaaa4"));
        colors.add(Color.parseColor("#a1887f"));
        colors.add(Color.parseColor("#8d6e63"));
        colors.add(Color.parseColor("#795548"));
        colors.add(Color.parseColor("#6d4c41"));
        colors.add(Color.parseColor("#5d4037"));
        colors.add(Color.parseColor("#4e342e"));
        colors.add(Color.parseColor("#3e2723"));
        colors.add(Color.parseColor("#fafafa"));
        colors.add(Color.parseColor("#f5f5f5"));
        colors.add(Color.parseColor("#eeeeee"));
        colors.add(Color.parseColor("#e0e0e0"));
        colors.add(Color.parseColor("#bdbdbd"));
        colors.add(Color.parseColor("#9e9e9e"));
        colors.add(Color.parseColor("#757575"));
        colors.add(Color.parseColor("#616161"));
        colors.add(Color.parseColor("#424242"));
        colors.add(Color.parseColor("#212121"));
        colors.add(Color.parseColor("#eceff1"));
        colors.add(Color.parseColor("#cfd8dc"));
        colors.add(Color.parseColor("#b0bec5"));
        colors.add(Color.parseColor("#90a4ae"));
        colors.add(Color.parseColor("#78909c"));
        colors.add(Color.parseColor("#607d8b"));
        colors.add(Color.parseColor("#546e7a"));
        colors.add(Color.parseColor("#455a64"));
        colors.add(Color.parseColor("#37474f"));
        colors.add(Color.parseColor("#263238"));
        return colors;
    }

    /**
     * Same rendering as captureViewAsBitmap, used for the styled enteredText; the same non-zero
     * size rule applies.
     */
    private Bitmap captureTextBitmap(View view) {
        Bitmap screenshotBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshotBitmap);
        view.draw(canvas);
        return screenshotBitmap;
    }

    /**
     * Hides the keyboard for whichever view holds focus; with no focused view it does nothing.
     */
    private void hideKeyboard() {


        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Cycles previewText's gravity by alignButton's tag: 1 (centre) goes to left with tag 2, 2 to
     * right with tag 3, 3 back to centre with tag 1. Any other tag changes nothing. The done
     * handler copies previewText's gravity into enteredText.
     */
    private void cycleTextAlign() {

        if (alignButton.getTag().equals(1)) {

            previewText.setGravity(Gravity.LEFT);
            alignButton.setImageResource(R.drawable.icalignleft);
            alignButton.setTag(2);
        } else if (alignButton.getTag().equals(2)) {
            previewText.setGravity(Gravity.RIGHT);
            alignButton.setImageResource(R.drawable.icalignright);
            alignButton.setTag(3);
        } else if (alignButton.getTag().equals(3)) {
            previewText.setGravity(Gravity.CENTER);
            alignButton.setImageResource(R.drawable.iccentertextalignment);
            alignButton.setTag(1);
        }

    }

    /**
     * Flips circleButton's tag between 0 and 1 and sets the shadow on previewText and textInput to
     * match; the done handler reads the same tag for enteredText.
     */
    private void toggleTextShadow() {

        if (circleButton.getTag().equals(0)) {
            circleButton.setImageResource(R.drawable.iccirclepressed);
            circleButton.setTag(1);
            previewText.setShadowLayer(1.6f, 4, 4, Color.BLACK);
            textInput.setShadowLayer(1.6f, 4, 4, Color.BLACK);
        } else if (circleButton.getTag().equals(1)) {
            circleButton.setTag(0);
            circleButton.setImageResource(R.drawable.iccircle);
            previewText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
            textInput.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
        }

    }

    /**
     * Lists the assets/fonts folder and prefixes each name with "fonts/" so it can go straight to
     * Typeface.createFromAsset; a click changes only the font. If listing fails and fontNames is
     * still null, no adapter is set.
     */
    private void loadFontList() {
        try {
            fontNames = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fontNames != null) {

            for (int i = 0; i < fontNames.length; i++) {
                fontNames[i] = "fonts/" + fontNames[i];

            }

            final FontAdapter adapter = new FontAdapter(fontNames, this);

            textRecycler.setAdapter(adapter);
            adapter.setOnFontClickListener(new FontAdapter.OnFontClickListener() {
                @Override
                public void onItemClick(View itemView, final String path) {
                    applyTextStyle("", path, "");
                }
            });
        }
    }

    /**
     * An empty string skips that part, which lets loadFontList change the font without touching
     * the colour. Color.parseColor throws IllegalArgumentException on a malformed colour string,
     * and the parsed colour also lands in the textColor field used when the sticker is rendered.
     */
    private void applyTextStyle(String textColor, String fontPath, String bgColor) {

        if (!textColor.equals("")) {


            previewText.setTextColor(Color.parseColor(textColor));
            textInput.setTextColor(Color.parseColor(textColor));
            this.textColor = Color.parseColor(textColor);
        }

        if (!fontPath.equals("")) {


            previewText.setTypeface(Typeface.createFromAsset(getAssets(), fontPath));
            textInput.setTypeface(Typeface.createFromAsset(getAssets(), fontPath));
            currentFontPath = fontPath;
        }


    }


    /**
     * Only RESULT_OK is handled: 101 is the sticker picker, whose selected sticker is added when
     * NewStickerActivity.reloadRequired is set; 99 is ShareActivity, whose OK result is passed on
     * to this activity's caller before finishing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 101:
                    if (NewStickerActivity.reloadRequired) {
                        addImageSticker(StickerSelection.selectedStickerResId);
                    }
                    break;
                case 99:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }


        }
    }

    /**
     * resId is passed straight to setImageResource as a drawable resource id.
     */
    public void addImageSticker(int resId) {


        // Drops edit mode on the current stickers so only the new one ends up in edit mode.
        editListener.clearEditState();

        ImageStickerView imageStickerView = new ImageStickerView(this);
        stickerResId = resId;
        imageStickerView.setImageResource(stickerResId);
        imageStickerView.setOperationListener(new ImageStickerView.OperationListener() {
            @Override
            public void onDeleteClick() {

                stickerViews.remove(imageStickerView);
                stickerLayer.removeView(imageStickerView);
                stickerLayers.remove(imageStickerView);
            }

            @Override
            public void onSelect(ImageStickerView touchedSticker) {
                // Unlike the text-sticker listener, this one activates the touched sticker passed
                // in by the callback.
                editListener.clearEditState();
                activeImageSticker.setInEdit(false);
                activeImageSticker = touchedSticker;
                activeImageSticker.setInEdit(true);
            }

            @Override
            public void onMoveToFront(ImageStickerView touchedSticker) {
                int index = stickerViews.indexOf(touchedSticker);
                if (index != stickerViews.size() - 1) {
                    ImageStickerView sticker = (ImageStickerView) stickerViews.remove(index);
                    stickerViews.add(stickerViews.size(), sticker);
                }
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        imageStickerView.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));


        stickerLayer.addView(imageStickerView, layoutParams);

        stickerLayers.add(new StickerLayer(imageStickerView, stickerCount - 1, true, true));

        stickerViews.add(imageStickerView);
        setActiveImageSticker(imageStickerView);

    }


    /**
     * Moves edit mode from the previous image sticker, if any, to the given one;
     * activeImageSticker is non-null afterwards.
     */
    private void setActiveImageSticker(ImageStickerView imageStickerView) {
        ImageStickerView previousSticker = activeImageSticker;
        if (previousSticker != null) {
            previousSticker.setInEdit(false);
        }
        activeImageSticker = imageStickerView;
        activeImageSticker.setInEdit(true);
    }

    @Override
    public void onStop() {
        super.onStop();


    }

    /**
     * Clears the static instance only if it still refers to this activity.
     */
    @Override
    public void onDestroy() {
        playbackOffset = 0;
        if (instance == this) instance = null;
        super.onDestroy();

    }

    /**
     * Returns the shorter of the display's width and height in pixels, e.g. 1080 for 1080x2340 in
     * either orientation.
     */
    private int getMinScreenSide() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int h = metrics.heightPixels;
        int w = metrics.widthPixels;
        return h > w ? w : h;
    }

    /**
     * Shared by taps, sticker callbacks and the export paths to take the active stickers out of
     * edit mode; it touches only the two active references, not each sticker in the layer.
     */
    public EditStateListener editListener = new EditStateListener() {
        @Override
        public void clearEditState() {
            if (activeImageSticker != null) {
                activeImageSticker.setInEdit(false);
            }
            if (activeTextSticker != null) {
                activeTextSticker.setInEdit(false);
            }
        }
    };
    /**
     * Text-dialog style state, reset when each dialog opens: bgColor is a colour when bgType is 0
     * and a drawable resource id otherwise, and both opacities are percentages from 0 to 100.
     */
    public int bgColor = 0;
    public boolean textBgEnabled = false;
    public int bgType = 0;
    public int colorMode = 1;
    public int bgOpacity = 100;
    public int textOpacity = 100;
    public int accentColor = R.color.colorAccent;
    public int shadowStyle = 2;
    /**
     * Sticker views in the order added or moved to front, kept in step with stickerLayer's
     * children by the add and delete callbacks.
     */
    public ArrayList<View> stickerViews = new ArrayList<View>();


    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Pauses running playback so it does not continue behind another screen; an exception from the
     * player marks playerReady false.
     */
    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;

        try {

            if (videoView.isPlaying()) {
                playButton.setBackground(getResources().getDrawable(
                        R.drawable.ivplay));
                videoView.pause();
                isPlaying = false;

            }

        } catch (Exception e) {

            playerReady = false;

        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Runs ffmpegArgs as a child process and reads its stderr line by line until the stream ends,
     * repeating while ProcessUtils.isProcessCompleted reports it unfinished. Progress reaches the
     * dialog through parseProgressPercent and postProgress; the logged value maps the parsed
     * percent into 25–100, e.g. 40 gives 40 * 75 / 100 + 25 = 55. The process is destroyed in
     * finally, also after an IOException.
     */
    private void runFfmpegWithPercent() {
        try {
            for (String s : ffmpegArgs) {
                Log.e("print", "showProgress: " + s);
            }
            ffmpegProcess = null;
            // exec with a String[] passes each element as one argument without a shell, so paths
            // with spaces need no quoting.
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegArgs);


            while (!ProcessUtils.isProcessCompleted(ffmpegProcess)) {


                // ffmpeg writes its log and progress lines to stderr, which is why stderr rather
                // than stdout is read.
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));

                String line;
                while ((line = reader.readLine()) != null) {
                    Log.e("process", line);
                    Log.e("per", "" + (int) (parseProgressPercent(line) * 75.0f / 100.0f + 25.0f));
                }


            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(ffmpegProcess);
        }
    }

    // Matches the "time=hh:mm:ss.xx" progress output of ffmpeg
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Last percent from a line that contained time=; lines without it return this value, so header
     * and log lines do not reset the progress.
     */
    private int lastPercent;
    /**
     * Absolute path of the logo PNG from saveLogoToFile, fed to the movie= filter of the logo
     * pass.
     */
    String tempImagePath = null;
    /**
     * 0 during the first ffmpeg pass and 1 after it: ExportVideoTask.onPreExecute sets 0 and
     * runFfmpegCommand's finally sets 1.
     */
    private int phase = 0;

    /**
     * Turns each time=hh:mm:ss.xx match into seconds, e.g. time=00:01:30.50 gives 0 * 3600 + 1 *
     * 60 + 30.5 = 90.5, and posts it through postProgress. If a line has time= but no full stamp,
     * such as time=N/A, percent stays 0 and that 0 is stored in lastPercent.
     */
    private int parseProgressPercent(String line) {
        Pattern pattern = Pattern.compile(timePattern);
        Matcher matcher = pattern.matcher(line);
        int percent = 0;

        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            while (matcher.find()) {

                String timeStr = matcher.group();
                timeStr = timeStr.substring(timeStr.lastIndexOf('=') + 1);
                String[] timeParts = timeStr.split(":");

                float time = Float.valueOf(timeParts[0]) * 3600 + Float.valueOf(timeParts[1]) * 60 + Float.valueOf(timeParts[2]);
                Log.e("time", "totalSecond:" + time);
                percent = (int) ((time * 100) / videoDuration);
                postProgress(time);


            }
            lastPercent = percent;
            return percent;
        }

        Log.e("time", "not contain time " + line);
        return lastPercent;
    }

    /**
     * Computes the percent from seconds against videoDuration in milliseconds, e.g. 90.5 s of a
     * 181000 ms video gives 90.5 * 1000 * 100 / 181000 = 50, then hands the UI update to the main
     * looper because this runs on the export task's background thread. Inside the posted Runnable,
     * runOnUiThread runs its body at once since it is already on the main thread.
     */
    private void postProgress(final float time) {
        Handler handler = new Handler(Looper.getMainLooper());

        final double percent = (double) time * 1000 * 100.0 / videoDuration;

        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("timeToatal", "progress __" + percent);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        percentText.setText("" + (int) percent);

                        progressBar.animateProgress((int) time, 0, (int) percent);
                    }
                });
            }
        });
    }

    private String[] ffmpegArgs;

    /**
     * Same process handling as runFfmpegWithPercent, but each stderr line feeds the dialog through
     * parseHalfProgress. phase becomes 1 in finally whether ffmpeg finished or threw, so the
     * export's later pass reports in 50–100.
     */
    private void runFfmpegCommand() {
        try {
            for (String s : ffmpegArgs) {
                Log.e("print", "showProgress: " + s);
            }
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegArgs);

            while (!ProcessUtils.isProcessCompleted(ffmpegProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));

                String line;
                while ((line = reader.readLine()) != null) {
                    parseHalfProgress(line);
                }


            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            ProcessUtils.destroyProcess(ffmpegProcess);
            phase = 1;
        }
    }

    /**
     * Same parsing as parseProgressPercent without the logging, but reports through
     * postHalfProgress so the dialog shows one half of the range.
     */
    private int parseHalfProgress(String line) {
        Pattern pattern = Pattern.compile(timePattern);
        Matcher matcher = pattern.matcher(line);
        int percent = 0;

        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            while (matcher.find()) {

                String timeStr = matcher.group();
                timeStr = timeStr.substring(timeStr.lastIndexOf('=') + 1);
                String[] timeParts = timeStr.split(":");

                float time = Float.valueOf(timeParts[0]) * 3600 + Float.valueOf(timeParts[1]) * 60 + Float.valueOf(timeParts[2]);
                percent = (int) ((time * 100) / videoDuration);
                postHalfProgress(time);


            }
            lastPercent = percent;
            return percent;
        }

        return lastPercent;
    }

    /**
     * percent covers 0–50 over one run: time (seconds) * 1000 * 50 / videoDuration (milliseconds).
     * Phase 0 shows it directly and
     * later phases add 50, so the two export passes together fill 0–100.
     */
    private void postHalfProgress(final float time) {
        Handler handler = new Handler(Looper.getMainLooper());

        // e.g. 90.5 s of a 181000 ms video gives 90.5 * 1000 * 50 / 181000 = 25, shown as 25 in
        // phase 0 and 75 in phase 1.
        final double percent = (double) time * 1000 * 50.0 / videoDuration;

        handler.post(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // The second ffmpeg pass fills the upper half of the progress
                        if (phase == 0) {
                            percentText.setText("" + (int) percent);
                            progressBar.animateProgress((int) time, 0, (int) percent);
                        } else {
                            percentText.setText("" + (int) (percent + 50));
                            progressBar.animateProgress((int) time, 0, (int) (percent + 50));
                        }


                    }
                });
            }
        });
    }

    /**
     * Builds the full-screen create dialog once per activity; its close icon only dismisses it,
     * and its save area asks showRewardedAd to start the ad-gated export.
     */
    private void setupCreateDialog() {
        createDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        createDialog.setContentView(R.layout.dailog_create);
        createDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Consumes every key event except the release of the back key, which is left to the
        // dialog's own handling.
        createDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return false;
                    }
                }
                return true;
            }
        });
        LinearLayout save_ad = (LinearLayout) createDialog.findViewById(R.id.save_ad);
        ImageView closedialog = (ImageView) createDialog.findViewById(R.id.closedialog);
        closedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog.dismiss();
            }
        });
        save_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The return value is not used: when no ad is loaded and no load has failed, the
                // tap does nothing visible.
                showRewardedAd();

            }
        });
    }

    // Keeps the seek bar and elapsed time in step with playback
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int progress = videoView.getCurrentPosition();
                seekBar.setProgress(progress);

                try {
                    elapsedText.setText(formatTime(progress));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Stops when the position equals durationMs exactly; otherwise it reschedules
                // itself every 200 ms.
                if (progress == durationMs) {
                    seekBar.setProgress(0);
                    elapsedText.setText("00:00");
                    progressHandler.removeCallbacks(progressUpdater);
                } else {
                    progressHandler.postDelayed(progressUpdater, 200);
                }
            } else {
                // A tick that finds playback stopped parks the bar and label at the full duration
                // and ends the chain.
                seekBar.setProgress(durationMs);

                try {
                    elapsedText.setText(formatTime(durationMs));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                progressHandler.removeCallbacks(progressUpdater);
            }
        }

    };
    /**
     * The activity's own play state, set by the play button and cleared by the completion listener
     * and the pause paths.
     */
    boolean isPlaying = false;
    /**
     * Set from the VideoView in onPrepared; the seek bar's maximum and the end-of-video check both
     * use it.
     */
    int durationMs = 0;


    private Dialog createDialog;

    /**
     * Second export pass: burns the logo PNG into the bottom-right of the first pass's output,
     * writes the final MP4 into the app folder, then opens ShareActivity and empties the
     * ProcessUtils temp folder. It relies on ExportVideoTask.onPostExecute having set inputPath to
     * that output and reread videoWidth and videoHeight, and on phase already being 1 so progress
     * shows in 50–100.
     */
    class WatermarkOverlayTask extends AsyncTask<Void, Integer, Void> {

        private WatermarkOverlayTask() {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // outputFolderPath holds the full path of the final video file at this point, not a
            // folder.
            outputPath = outputFolderPath;

            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {


                }
            });


            boolean hasDialog = (processDialog == null ? false : true);

            if (processDialog.isShowing() & hasDialog) {
                processDialog.dismiss();
            }

            outputUri = Uri.parse(outputPath);

            // Request code 99 makes ShareActivity's OK result finish this activity through
            // onActivityResult.
            startActivityForResult(new Intent(WatermarkActivity.this, ShareActivity.class)
                            .setData(outputUri),
                    99);

            showInterstitialAd();
            // Each entry is passed to File.delete, which removes files and only empty subfolders;
            // the folder itself stays.
            File dir = new File(ProcessUtils.rootPath + ProcessUtils.appFolder + ProcessUtils.tempFolder);
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }

            }
        }

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected Void doInBackground(Void... params) {
            // The output folder is named by the folder_name string resource under external storage
            // and is created when missing.
            outputFolderPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);

            File file = new File(outputFolderPath);
            if (!file.exists()) {

                file.mkdirs();
            }


            outputFolderPath = file.getAbsolutePath() + "//WatermarkVid_" + System.currentTimeMillis() + ".mp4";

            // movie= loads the logo PNG as a second source labelled [watermark], and overlay puts
            // its top-left at (videoWidth - logoWidth, videoHeight - logoHeight), so its
            // bottom-right meets the frame's, e.g. a 1920x1080 video with a 200x80 logo gives
            // overlay=1720:1000.
            ffmpegArgs = new String[]{
                    ProcessUtils.FFMPEG_PATH,
                    "-y",
                    "-i", inputPath,
                    "-vf", "movie=" + tempImagePath + " [watermark]; [in][watermark] overlay=" + (videoWidth - logoWidth) + ":" + (videoHeight - logoHeight) + " [out]",

                    outputFolderPath

            };
            // phase is already 1 from the first pass, so postHalfProgress shows this pass as
            // 50–100.
            runFfmpegCommand();
            System.out.println("input = " + TextUtils.join(" ", ffmpegArgs));
            System.out.println("output = " + outputPath);

            return null;
        }
    }


    /**
     * First export pass. Builds an ffmpeg command that overlays the saved sticker PNG at 0:0 and
     * re-encodes to 30 fps H.264, or only re-encodes when no overlay path is recorded. With
     * useStickers the result goes to the temp subfolder and onPostExecute chains
     * WatermarkOverlayTask; otherwise it is the final file and is shared directly.
     */
    class ExportVideoTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            outputFolderPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            // Makes the temp subfolder inside the output folder that receives the intermediate
            // file of the two-pass export.
            if (!(new File(outputFolderPath + "/" + ProcessUtils.tempFolder)).exists()) {
                (new File(outputFolderPath + "/" + ProcessUtils.tempFolder)).mkdirs();
            }

            File file = new File(outputFolderPath);
            if (!file.exists()) {

                file.mkdirs();
            }


            if (useStickers) {
                outputFolderPath = file.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "//WatermarkVid_" + System.currentTimeMillis() + ".mp4";


                // -y overwrites an existing output instead of stopping to ask on stdin. The second
                // input is the path last given to app.setStickerOverlayPath. overlay=0:0 pins its
                // top-left corner to the frame's, which lines up because saveStickerPng scaled that
                // PNG to videoWidth x videoHeight. -r 30 forces 30 fps output, and yuv420p keeps
                // the H.264 stream playable on common players.
                ffmpegArgs = new String[]{
                        ProcessUtils.FFMPEG_PATH,
                        "-y",
                        "-i", inputPath,
                        "-i", app.getStickerOverlayPath(),
                        "-filter_complex", "overlay= 0:0",
                        "-r", "30",
                        "-c:v", "libx264",
                        "-preset", "ultrafast",
                        "-pix_fmt", "yuv420p",
                        outputFolderPath

                };
            } else {
                // Both branches build the same arguments and differ only in where the output file
                // goes.
                outputFolderPath = file.getAbsolutePath() + "//WatermarkVid_" + System.currentTimeMillis() + ".mp4";


                ffmpegArgs = new String[]{
                        ProcessUtils.FFMPEG_PATH,
                        "-y",
                        "-i", inputPath,
                        "-i", app.getStickerOverlayPath(),
                        "-filter_complex", "overlay= 0:0",
                        "-r", "30",
                        "-c:v", "libx264",
                        "-preset", "ultrafast",
                        "-pix_fmt", "yuv420p",
                        outputFolderPath

                };
            }
            // An empty recorded overlay path, as the watermark tap and the done button set when
            // stickerLayer has no children, drops the second input and the filter so the video is
            // only re-encoded; the output path chosen above is kept.
            if (TextUtils.isEmpty(app.getStickerOverlayPath())) {
                ffmpegArgs = new String[]{
                        ProcessUtils.FFMPEG_PATH,
                        "-y",
                        "-i", inputPath,
                        "-r", "30",
                        "-c:v", "libx264",
                        "-preset", "ultrafast",
                        "-pix_fmt", "yuv420p",
                        outputFolderPath
                };
            }
            // A single pass reports 0–100 through postProgress; the first of two passes reports
            // 0–50 through postHalfProgress.
            if (!useStickers) {
                runFfmpegWithPercent();
            } else {
                runFfmpegCommand();
            }

            System.out.println("input = " + TextUtils.join(" ", ffmpegArgs));
            System.out.println("output = " + outputPath);

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets phase before the first pass so its progress uses the lower half.
            phase = 0;
            // A new progress dialog per export; percentText and progressBar are rebound to it
            // because the post methods update those fields, and a large banner ad loads into its
            // native_ad frame.
            processDialog = new Dialog(WatermarkActivity.this);


            processDialog.setContentView(R.layout.dialog_process);
            processDialog.getWindow().setBackgroundDrawableResource(
                    (
                            android.R.color.transparent
                    ));

            processDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            percentText = (TextView) processDialog.findViewById(R.id.txtper);
            progressBar = (RoundedHorizontalProgressBar) processDialog.findViewById(R.id.progress_bar);
            FrameLayout frameLayout = (FrameLayout) processDialog.findViewById(R.id.native_ad);
            processDialog.show();

            AdBannerLoader.loadLargeBannerAd(WatermarkActivity.this, frameLayout);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            outputPath = outputFolderPath;

            // For the two-pass export the progress dialog stays open: the intermediate file's real
            // width and height replace the source values so the logo lands in its bottom-right
            // corner, and the file becomes inputPath for WatermarkOverlayTask.
            if (useStickers) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(outputPath);

                videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                inputPath = outputPath;
                new WatermarkOverlayTask().execute();
                return;
            }
            // Single-pass finish: registers the file with the media store, closes the progress
            // dialog, opens ShareActivity with the file's Uri and tries an interstitial.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {


                }
            });
            boolean hasDialog = (processDialog == null ? false : true);

            if (processDialog.isShowing() & hasDialog) {
                processDialog.dismiss();
            }
            outputUri = Uri.parse(outputPath);

            startActivityForResult(new Intent(WatermarkActivity.this, ShareActivity.class)
                            .setData(outputUri),
                    99);

            showInterstitialAd();

        }

    }

    /**
     * Installs the rewarded-ad callbacks and requests the first ad. Export follows only from
     * onRewardedVideoAdClosed after onRewarded saw a positive amount; a load failure sets
     * rewardFailed so the next save tap exports without an ad.
     */
    public void setupRewardedAd() {
        rewardedAd = RewardedVideoAdFactory.getInstance(this);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Bundle bundle = new Bundle();
                // Each analytics event carries the ad unit id from Splash_Activity.config under
                // the key adid.
                bundle.putString("adid", Splash_Activity.config.getAdmobVideo() + "");
                analytics.logEvent("AdMobVideoLoaded", bundle);
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

                // Export runs only if onRewarded recorded a reward with getAmount() > 0. Otherwise the user is
                // asked to watch to the end and another ad is requested.
                if (rewardEarned) {
                    rewardEarned = false;
                    new ExportVideoTask().execute();
                    loadRewardedAd();
                } else {
                    Toast.makeText(WatermarkActivity.this, "Make sure you watch full video or try again.", Toast.LENGTH_SHORT).show();
                    loadRewardedAd();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoCompleted() {
                // A fully watched ad closes the create dialog; the export itself waits for the
                // close callback.
                createDialog.dismiss();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // A null item or one with getAmount() <= 0 leaves rewardEarned unchanged.
                if ((rewardItem != null) && (rewardItem.getAmount() > 0)) {
                    rewardEarned = true;
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Toast.makeText(WatermarkActivity.this,
                        "failed", Toast.LENGTH_SHORT).show();
                rewardFailed = true;
                Log.e("print", "onRewardedVideoAdFailedToLoad: " + errorCode);
            }
        });

        loadRewardedAd();
    }

    /**
     * Requests an ad only while rewardedAd.isLoaded() returns false. showRewardedAd shows one only when
     * it returns true.
     */
    public void loadRewardedAd() {
        if (rewardedAd != null) {
            if (!rewardedAd.isLoaded()) {
                Bundle bundle = new Bundle();
                bundle.putString("adid", Splash_Activity.config.getAdmobVideo() + "");
                analytics.logEvent("AdMobVideoLoading", bundle);
                rewardedAd.loadAd(Splash_Activity.config.getAdmobVideo(),
                        new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Returns true when it either called rewardedAd.show() or started an export, and false when
     * neither happened.
     */
    public boolean showRewardedAd() {
        if (rewardedAd != null) {
            if (rewardedAd.isLoaded()) {
                Bundle bundle = new Bundle();
                bundle.putString("adid", Splash_Activity.config.getAdmobVideo() + "");
                analytics.logEvent("AdMobVideoShow", bundle);
                rewardedAd.show();
                return true;
            }
        }
        // Reached when no ad is ready; after a load failure the export starts without one.
        if (rewardFailed) {
            new ExportVideoTask().execute();
            return true;
        }
        return false;
    }

    /**
     * Creates the interstitial shown after each export and requests a new one whenever one is
     * closed.
     */
    private void setupInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Bundle bundle = new Bundle();
                bundle.putString("adid", Splash_Activity.config.getAdmobInter() + "");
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

    /**
     * Requests only while interstitialAd.isLoaded() returns false, which avoids stacking requests.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null) {
            if (!interstitialAd.isLoaded()) {
                Bundle bundle = new Bundle();
                bundle.putString("adid", Splash_Activity.config.getAdmobInter() + "");
                analytics.logEvent("AdMobInterLoading", bundle);
                interstitialAd.loadAd(
                        new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Shows nothing unless interstitialAd.isLoaded() returns true; export results never wait on it.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                Bundle bundle = new Bundle();
                bundle.putString("adid", Splash_Activity.config.getAdmobInter() + "");
                analytics.logEvent("AdMobInterShow", bundle);
                interstitialAd.show();
            }
        }
    }
}
