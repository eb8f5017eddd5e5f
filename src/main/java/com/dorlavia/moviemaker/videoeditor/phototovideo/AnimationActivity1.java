package com.dorlavia.moviemaker.videoeditor.phototovideo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.activity.ShareActivity;
import com.dorlavia.moviemaker.videoeditor.phototovideo.model.MyApplication;
import com.dorlavia.moviemaker.videoeditor.phototovideo.service.ImageCreatorService;
import com.dorlavia.moviemaker.videoeditor.phototovideo.service.SelectAudio;
import com.dorlavia.moviemaker.videoeditor.splash.Splash_Activity;
import com.dorlavia.moviemaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import com.zcw.togglebutton.ToggleButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AdBannerLoader;
import unnamed.AdRequest;
import unnamed.AppCallback;
import unnamed.AudioSource;
import unnamed.BitmapScaler;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.ColorAdapter;
import unnamed.ColorPaletteAdapter;
import com.bumptech.glide.request.animation.GlideAnimation;
import androidx.recyclerview.widget.DefaultItemAnimator;
import unnamed.DurationAdapter;
import unnamed.EditStateListener;
import unnamed.FilterFactory;
import unnamed.FontAdapter;
import unnamed.GifAdapter;
import unnamed.GifItem;
import unnamed.FilterRenderer;
import unnamed.ImageItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.MediaStoreSignature;
import unnamed.ImageStickerView;
import unnamed.InterstitialAd;
import unnamed.InterstitialAdListener;
import unnamed.ProcessUtils;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import unnamed.RewardItem;
import unnamed.RewardedVideoAd;
import unnamed.RewardedVideoAdFactory;
import unnamed.RewardedVideoAdListener;
import unnamed.StickerAdapter;
import unnamed.StickerLayer;
import unnamed.StoragePaths;
import unnamed.TextStickerView;
import unnamed.ThemeAdapter;
import unnamed.ThemeType;

public class AnimationActivity1 extends AppCompatActivity implements View.OnClickListener, OnSeekBarChangeListener, GifAdapter.OnGifClickListener {

    /**
     * Assigned only by appendToVideoList, to workDir/video.txt. buildCommand passes its path to
     * every ffmpeg command, so at least one line must have been appended before a command is
     * built.
     */
    private static File videoListFile;
    private static PendingIntent pendingIntent = null;
    /**
     * When true, preview frames go through FilterRenderer with imageFilter, and the logo and
     * done buttons re-render all frames before export.
     */
    public static Boolean filterApplied = false;
    /**
     * Filter handed to FilterFactory.createFilter for each preview frame while filterApplied is
     * true.
     */
    public static FilterFactory.ImageFilter imageFilter;
    /**
     * Set to true once saveBackgroundTempImage has written the watermark PNG; nothing in this
     * class sets it back to false.
     */
    public static Boolean tempImageSaved = false;

    private LinearLayout backButton;
    private LinearLayout doneButton;
    private MyApplication app;
    private RequestManager imageLoader;
    private RewardedVideoAd rewardedAd;
    /**
     * Set by onRewarded when the reward amount is above zero. onAdClosed starts the export only
     * when it is true.
     */
    private boolean rewardEarned;
    /**
     * Set when the rewarded video fails to load; showRewardedVideo then starts the export without
     * showing an ad.
     */
    private boolean rewardFailed;
    private File audioFile;
    private File audioListFile;
    /**
     * Output length in seconds, computed at the start of buildCommand. The audio loop, the -t
     * options and both progress scales use it, so it only holds a meaningful value once
     * buildCommand has begun.
     */
    private float videoDuration;
    private String frameImagePath;
    private TextView progressText;
    private Dialog progressDialog;
    /**
     * True for the two-pass export started by startVideoCreation: compose first, then the
     * watermark pass in SaveVideoTask. False, its default, gives one pass whose file lands in the
     * ProcessUtils.folderName subfolder and goes straight to ShareActivity.
     */
    private boolean shouldPreview;
    /**
     * Starts at 0 and runFfmpegWithProgress sets it to 1 when its run ends. updateProgressUi reads
     * it to pick the lower or upper half of the bar.
     */
    private int processStage;
    private Button frameButton;
    private Button animationButton;
    private Button effectButton;
    private Button musicButton;
    private Button durationButton;
    private Button stickerButton;
    private Button textButton;
    private RecyclerView frameList;
    private GifAdapter frameAdapter;
    private RecyclerView animationList;
    private ThemeAdapter animationAdapter;
    private RecyclerView colorList;
    private TextView songName;
    private LinearLayout musicPanel;
    private ImageView deleteMusicButton;
    private View playPauseButton;
    private MediaPlayer audioPlayer;
    private AppCallback appListener;
    /**
     * Path of the file the current export writes: the composed video in the first pass, later read
     * back for its size and fed to SaveVideoTask.
     */
    private String videoOutputPath;
    private int stickerResId;
    private InterstitialAd interstitialAd;
    private ImageStickerView activeSticker;
    private ArrayList<StickerLayer> stickerInfos;
    private int stickerIndex;
    private Bitmap stickerBitmap;
    private String stickerFilePath;
    private String outputPath;
    private String finalVideoPath;
    private Uri shareUri;
    /**
     * Process of the ffmpeg pass now running. Each runner replaces it and hands it to
     * ProcessUtils.release in its finally block.
     */
    private Process ffmpegProcess;
    /**
     * Percentage from the last stderr line that held a time= token; lines without one return it
     * unchanged.
     */
    private int lastProgress;
    private Bitmap editLogoBitmap;
    private Bitmap deleteLogoBitmap;
    private Bitmap previewBitmap;
    /**
     * Size of the first-pass video, read in onVideoCreated. SaveVideoTask subtracts the logo size
     * from it to place the watermark.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Size of scaledLogoBitmap, so 125 and 50 after onCreate scales the logo to 125×50.
     */
    private int logoWidth;
    private int logoHeight;
    LayoutInflater inflater;
    private Dialog createDialog;
    private RecyclerView durationList;
    private DurationAdapter durationAdapter;
    private RecyclerView stickerList;
    private StickerAdapter stickerAdapter;
    private LinearLayout textPanel;
    private InputMethodManager inputMethodManager;
    private Dialog textDialog;
    private EditText textInput;
    private ImageView circleToggle;
    private RecyclerView fontList;
    private TextView textPreview;
    private ImageView changeTextButton;
    private ImageView changeFontButton;
    private ImageView changeColorButton;
    private ImageView alignButton;
    private LinearLayout colorPanel;
    private String[] fontFiles;
    private LinearLayout doneTextButton;
    private LinearLayout cancelTextButton;
    private TextView opacityLabel;
    private ColorAdapter colorGalleryAdapter;
    private String fontPath;
    private TextView enteredTextView;
    private RoundedHorizontalProgressBar progressBar;
    /**
     * The 125×50 copy of the edit logo that becomes watermarkBitmap and, through tmp.png, the
     * watermark input.
     */
    private Bitmap scaledLogoBitmap;
    private FirebaseAnalytics analytics;
    /**
     * Current selection from app.getSelectedItems(); its size sets the seek bar maximum and the
     * end-time label.
     */
    public ArrayList<ImageItem> photos;
    /**
     * Snapshot that isChanged compares with the current selection, index by index.
     */
    ArrayList<ImageItem> savedPhotos;
    ImageView previewImage;
    public ImageView previewImageView;
    public ImageView frameImage;
    /**
     * Progress counts preview frames, 30 per photo transition. Secondary progress is the number of
     * cached frames, which caps how far playback and dragging go.
     */
    public SeekBar playSeekBar;
    public TextView endTimeText;
    /**
     * While it is visible, playAudio will not start the player; showNextFrame hides it once
     * currentFrame is above 0 and starts the audio itself.
     */
    public View loaderView;
    public TextView timeText;
    public FrameLayout stickerContainer;
    /**
     * Image and text stickers in the order they were added or moved to front; the move-to-front
     * callbacks place a sticker at the end of this list.
     */
    public ArrayList<View> stickerViews;
    public TextStickerView activeText;
    boolean isSeeking;
    /**
     * Matches ffmpeg's stderr progress token, for example time=00:01:02.50, which both progress
     * parsers turn into seconds.
     */
    String timeRegex;
    /**
     * Text dialog style state. The toggle, galleries and seek bars write these, and the done
     * button reads the background flag, type, color and opacity plus textColor when it renders the
     * sticker.
     */
    public int textBackgroundColor;
    public boolean textBgEnabled;
    public int textBgType;
    public int textColorType;
    /**
     * Percent from 0 to 100 per its seek bar. Alpha is round(value/100·255), so 100 gives 255 and
     * 40 gives 102.
     */
    public int textBgOpacity;
    public int textOpacity;
    public int defaultTextColor;
    public int textShadowMode;
    /**
     * Path of the watermark PNG written by saveBackgroundTempImage. It stays null when that write
     * did not happen, and SaveVideoTask puts it into the movie filter.
     */
    String tempImagePath;
    /**
     * Argument array for the pass about to run. buildCommand and SaveVideoTask assign it, and the
     * two runners execute and log it.
     */
    String[] ffmpegCommand;
    public ToggleButton textToggle;
    public int textColor;
    public ArrayList<GifItem> frameItems;
    private Float[] speedOptions;
    /**
     * Handler created with the activity, bound to the thread that builds it. PlaybackController
     * posts its ticks here, and the export paths remove them.
     */
    private Handler handler;
    /**
     * Index of the next preview frame, from 0 up to the seek bar maximum; showNextFrame wraps it
     * by the cached-frame count before loading.
     */
    public int currentFrame;
    public PlaybackController playbackController;
    /**
     * Seconds per photo in the preview. initPreview overwrites it with app.getSecondsPerPhoto().
     */
    public float secondsPerPhoto;
    /**
     * Shared by every sticker listener, the container touch and both export paths to take the
     * active image and text stickers out of edit mode.
     */
    public EditStateListener deselectListener;
    private Bitmap watermarkBitmap;

    /**
     * Field defaults only; views, app and the players are set up in onCreate. textColorType 1 and
     * the opacities of 100 match what the text panel resets to each time it opens.
     */
    public AnimationActivity1() {
        currentFrame = 0;
        playbackController = new PlaybackController();
        secondsPerPhoto = 2.0f;
        stickerViews = new ArrayList();
        isSeeking = false;
        savedPhotos = new ArrayList();
        timeRegex = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
        tempImagePath = null;
        speedOptions = new Float[]{Float.valueOf(1.0f), Float.valueOf(1.5f), Float.valueOf(2.0f), Float.valueOf(2.5f), Float.valueOf(3.0f), Float.valueOf(3.5f), Float.valueOf(4.0f)};
        handler = new Handler();
        // The null checks cover the time before any sticker of that kind has been added.
        deselectListener = new EditStateListener() {
            @Override
            public void clearEditState() {
                if (AnimationActivity1.this.activeSticker != null) {
                    AnimationActivity1.this.activeSticker.setInEdit(false);
                }
                if (AnimationActivity1.this.activeText != null) {
                    AnimationActivity1.this.activeText.setInEdit(false);
                }
            }
        };
        stickerInfos = new ArrayList();
        stickerIndex = 0;
        watermarkBitmap = null;
        previewBitmap = null;
        textColor = 0;
        textBackgroundColor = 0;
        textBgEnabled = false;
        textBgType = 0;
        textColorType = 1;
        textBgOpacity = 100;
        textOpacity = 100;
        defaultTextColor = R.color.colorAccent;
        textShadowMode = 2;
        processStage = 0;
    }

    /**
     * Appends one line to workDir/video.txt, the concat list of frames, creating the folder and
     * file when missing and pointing videoListFile at the file. The writer opens in append mode,
     * so buildCommand deletes the file before writing a new list. I/O errors are printed and
     * swallowed.
     */
    public static void appendToVideoList(String s) {
        if (!StoragePaths.workDir.exists()) {
            StoragePaths.workDir.mkdirs();
        }
        videoListFile = new File(StoragePaths.workDir, "video.txt");
        if (!videoListFile.exists()) {
            try {
                videoListFile.createNewFile();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        try {
            // The true flag opens the writer in append mode; each call opens, writes one line with
            // its line break and closes.
            BufferedWriter bufferedwriter = new BufferedWriter(new FileWriter(videoListFile, true));
            bufferedwriter.append(s);
            bufferedwriter.newLine();
            bufferedwriter.close();
        } catch (IOException ioexception1) {
            ioexception1.printStackTrace();
        }
    }

    /**
     * Same append pattern for workDir/audio.txt, the concat list mergeAudio hands to ffmpeg.
     * Unlike the video list it leaves videoListFile alone and logs each appended line.
     */
    public static void appendToAudioList(String s) {
        if (!StoragePaths.workDir.exists()) {
            StoragePaths.workDir.mkdirs();
        }
        File file = new File(StoragePaths.workDir, "audio.txt");
        Log.d("FFMPEG", (new StringBuilder()).append("File append audio ").append(s).toString());
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        try {
            BufferedWriter bufferedwriter = new BufferedWriter(new FileWriter(file, true));
            bufferedwriter.append(s);
            bufferedwriter.newLine();
            bufferedwriter.close();
        } catch (IOException ioexception1) {
            ioexception1.printStackTrace();
        }
    }

    /**
     * The new sticker becomes the active one and is added on top of the container.
     */
    public void addSticker(int stickerResId) {
        // Runs first so any sticker still in edit mode leaves it before the new one becomes
        // active.
        deselectListener.clearEditState();
        final ImageStickerView sticker = new ImageStickerView(this);
        this.stickerResId = stickerResId;
        sticker.setImageResource(this.stickerResId);
        // The callbacks capture the final local sticker, so delete removes this exact view from
        // the list and from the container.
        sticker.setOperationListener(new ImageStickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                stickerViews.remove(sticker);
                stickerContainer.removeView(sticker);
                stickerInfos.remove(sticker);
            }

            @Override
            public void onSelect(ImageStickerView imagestickerview) {
                // activeSticker is not null here, because setActiveSticker ran when this sticker
                // was added.
                deselectListener.clearEditState();
                activeSticker.setInEdit(false);
                activeSticker = imagestickerview;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onMoveToFront(ImageStickerView imagestickerview) {
                // Moves the view to the end of stickerViews unless it is already last. Example:
                // with three stickers, moving index 0 leaves the list order 1, 2, 0.
                int index = stickerViews.indexOf(imagestickerview);
                if (index == stickerViews.size() - 1) {
                    return;
                } else {
                    ImageStickerView movedSticker = (ImageStickerView) stickerViews.remove(index);
                    stickerViews.add(stickerViews.size(), movedSticker);
                    return;
                }
            }
        });
        // These params are the ones addView applies, replacing the 200×200 set on the next line.
        android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        sticker.setLayoutParams(new android.widget.FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
        stickerContainer.addView(sticker, layoutparams);
        // Records the sticker with stickerIndex − 1 and both flags true.
        stickerInfos.add(new StickerLayer(sticker, stickerIndex - 1, true, true));
        stickerViews.add(sticker);
        setActiveSticker(sticker);
    }


    /**
     * Shows a frame drawable over the preview; onItemClick passes resource id 0 for the None
     * entry.
     */
    public void setFrameResource(int frameResId) {
        frameImage.setImageResource(frameResId);
    }


    /**
     * Keeps a single image sticker in edit mode: the previous one, if any, is switched off before
     * the new one is switched on.
     */
    private void setActiveSticker(ImageStickerView imagestickerview) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = imagestickerview;
        imagestickerview.setInEdit(true);
    }

    /**
     * Pauses only; the frame position and the player position stay where they are.
     */
    public void pausePreview() {
        playbackController.pausePlayback();
    }


    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {

        return super.onCreateView(parent, name, context, attrs);
    }


    public View onCreateView(String name, Context context, AttributeSet attrs) {

        return super.onCreateView(name, context, attrs);
    }


    /**
     * Rebuilds the preview player from app.getCurrentAudio(). With no current audio it leaves the
     * existing player untouched; otherwise the old player is released before the new one is made.
     */
    public void prepareAudioPlayer() {
        AudioSource audioitem = app.getCurrentAudio();
        if (audioitem != null) {
            if (audioPlayer != null) {
                audioPlayer.release();
            }
            // MediaPlayer.create returns null when the source can't be opened; audioPlayer is then
            // null, and playAudio, pauseAudio and seekToCurrentFrame skip it.
            audioPlayer = MediaPlayer.create(this, Uri.parse(audioitem.path));
            if (audioPlayer == null) {
                return;
            }
            // Looping lets the track wrap under a longer preview, and seekToCurrentFrame takes its
            // position modulo the track length to match.
            audioPlayer.setLooping(true);
            try {
                audioPlayer.prepare();
            } catch (IllegalStateException illegalstateexception) {
                illegalstateexception.printStackTrace();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
    }

    /**
     * Called by startPlayback; starts only a player that exists and is not already playing.
     */
    private void playAudio() {
        // Audio waits while the loader shows, so it does not run ahead of frames that are not
        // rendered yet.
        if (loaderView.getVisibility() != View.VISIBLE && audioPlayer != null && !audioPlayer.isPlaying()) {
            audioPlayer.start();
        }
    }

    /**
     * Called by pausePlayback; a missing or idle player is left alone.
     */
    private void pauseAudio() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
    }

    /**
     * Sets up the editor. The order matters: services and analytics first, then the app instance,
     * the image service, the views, the preview and finally the watermark file and rewarded
     * dialog.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_animation1);
        // analytics has to exist before initServices, which logs ad-loading events through it
        // straight away.
        analytics = FirebaseAnalytics.getInstance(this);
        initServices();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // app is needed from here on: initPreview reads the seconds per photo and the selection
        // from it.
        app = MyApplication.getInstance();
        // The shared frame cache is emptied before ImageCreatorService starts, so the preview
        // begins from an empty frame list.
        MyApplication.cachedPaths.clear();
        MyApplication.pending = false;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        app.loadCoupleIds();
        // The service gets the saved theme as the selected_theme extra; every restart in this
        // class passes the same extra.
        Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
        intent.putExtra("selected_theme", app.getSavedTheme(getApplicationContext()));
        startService(intent);
        // The screen stays on during preview and export.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // bindViews comes before initPreview, because initPreview and the playback it starts use
        // the seek bar, time labels, preview image, loader and play/pause views.
        bindViews();
        initPreview();
        setClickListeners();

        // The tappable logo over the preview shows the delete-logo image; tapping it opens the
        // rewarded export dialog set up below.
        previewImage = (ImageView) findViewById(R.id.bitmap);
        deleteLogoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dellogo);
        previewBitmap = deleteLogoBitmap;
        previewImage.setImageBitmap(previewBitmap);

        editLogoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        // The edit logo is scaled to 125×50 without filtering. This copy is the watermark, and its
        // size fixes logoWidth at 125 and logoHeight at 50.
        scaledLogoBitmap = Bitmap.createScaledBitmap(editLogoBitmap, 125, 50, false);
        logoWidth = scaledLogoBitmap.getWidth();
        logoHeight = scaledLogoBitmap.getHeight();


        Log.e("print", (new StringBuilder()).append("onCreate: '").append(logoWidth).toString());
        // saveBackgroundTempImage writes watermarkBitmap, so it has to follow this assignment or
        // no watermark file is written.
        watermarkBitmap = scaledLogoBitmap;

        saveBackgroundTempImage();

        // The dialog is built before the logo listener below, which shows it.
        setupCreateDialog();
        previewImage.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The tap mirrors the done button up to the point where the export would start;
                // here it stops preview audio and ticks and shows the rewarded dialog instead.
                if(filterApplied)
                    app.applyFilter = true;
                else
                    app.applyFilter = false;
                deselectListener.clearEditState();

                // Stickers are flattened into one PNG whose path becomes stickerOverlayPath. With
                // no stickers the path is emptied, so the ffmpeg commands leave out the sticker
                // input.
                if (stickerContainer.getChildCount() > 0) {
                    app.stickersCaptured = true;
                    captureSticker();
                } else {
                    app.setStickerOverlayPath("");
                }
                // With a filter applied the frames are rendered again from scratch. The service
                // is stopped, the cache cleared and the service started over.
                if (app.applyFilter) {
                    stopService(new Intent(AnimationActivity1.this, ImageCreatorService.class));
                    MyApplication.pending = false;
                    MyApplication.cachedPaths.clear();
                    MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                    Intent intent1 = new Intent(AnimationActivity1.this, ImageCreatorService.class);
                    intent1.putExtra("selected_theme", app.getSavedTheme(AnimationActivity1.this));
                    startService(intent1);
                }

                // stop() rather than pause(), so the preview player has to be prepared again
                // before preview audio can play.
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                handler.removeCallbacks(playbackController);
                createDialog.show();
            }
        });
    }

    /**
     * Creates and starts loading the rewarded video and the interstitial; each load logs an event
     * through analytics.
     */
    private void initServices() {
        loadRewardedAd();
        setupInterstitialAd(this);
        loadInterstitial();
    }

    /**
     * Writes watermarkBitmap as a PNG to VideoEditor/TMPIMG/tmp.png on external storage, deleting
     * any old file first. On success it sets tempImageSaved and tempImagePath. With no bitmap, or
     * on any exception, which is swallowed, tempImagePath stays unset.
     */
    private void saveBackgroundTempImage() {
        String pathstr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/";
        File mediaStorageDir = new File(pathstr);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();

        }
        File mediaFile = new File(mediaStorageDir, "tmp.png");
        if (mediaFile.exists()) {
            mediaFile.delete();
        }
        try {
            if (watermarkBitmap != null) {
                Log.e("print", "store: ".concat(String.valueOf(watermarkBitmap)));
                FileOutputStream fileOutputStream = new FileOutputStream(mediaFile);
                // PNG is lossless, so Bitmap.compress ignores the quality value 90.
                watermarkBitmap.compress(CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                tempImageSaved = true;
                tempImagePath = mediaFile.getAbsolutePath();
                Log.e("print", "store: ".concat(String.valueOf(tempImagePath)));
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Finds every view, sets up the horizontal panels and their adapters, and wires the tab
     * buttons. Each tab button hides all panels, highlights itself and shows its own panel, so one
     * panel shows after each tab press; the frames panel starts visible.
     */
    private void bindViews() {
        backButton = findViewById(R.id.icBack);
        doneButton = findViewById(R.id.icDone);
        textPanel = findViewById(R.id.ivAddText);
        loaderView =  findViewById(R.id.flLoader);
        previewImageView = findViewById(R.id.previewImageView1);
        frameImage = findViewById(R.id.ivFrame);
        stickerContainer = findViewById(R.id.frmSticker);
        playSeekBar = findViewById(R.id.sbPlayTime);
        endTimeText = ((TextView) findViewById(R.id.tvEndTime));
        timeText = ((TextView) findViewById(R.id.tvTime));
        playPauseButton = findViewById(R.id.ivPlayPause);
        frameButton = (Button) findViewById(R.id.btnframe);
        animationButton = (Button) findViewById(R.id.btnanimation);
        effectButton = (Button) findViewById(R.id.btneffect);
        musicButton = (Button) findViewById(R.id.btnmusic);
        durationButton = (Button) findViewById(R.id.btnduration);
        stickerButton = (Button) findViewById(R.id.btnsticker);
        textButton = (Button) findViewById(R.id.btntext);
        frameList =  findViewById(R.id.rvTheme);
        // Each panel scrolls sideways.
        frameList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        frameList.setItemAnimator(new DefaultItemAnimator());
        // frameItems must be filled before GifAdapter receives the list.
        populateFrameItems();
        // The activity is both the adapter's context and its click listener; picks arrive in
        // onItemClick.
        frameAdapter = new GifAdapter(this, frameItems, this);
        frameList.setAdapter(frameAdapter);

        colorList = (RecyclerView) findViewById(R.id.colors);
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The activity is passed twice, as context and as the listener the palette adapter calls.
        colorList.setAdapter(new ColorPaletteAdapter(this, this));
        animationList = (RecyclerView) findViewById(R.id.rvAnimation);
        animationList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        animationList.setItemAnimator(new DefaultItemAnimator());
        animationAdapter = new ThemeAdapter(this);
        animationList.setAdapter(animationAdapter);

        musicPanel = (LinearLayout) findViewById(R.id.llAddMusic);
        songName = (TextView) findViewById(R.id.txtSongName);
        deleteMusicButton = (ImageView) findViewById(R.id.ivDelete);

        durationList = (RecyclerView) findViewById(R.id.rvDuration);
        // One row, horizontal, so the grid scrolls sideways like the other panels.
        durationList.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false));
        durationList.setItemAnimator(new DefaultItemAnimator());
        durationAdapter = new DurationAdapter(this);
        durationList.setAdapter(durationAdapter);

        stickerList = (RecyclerView) findViewById(R.id.rvSticker);
        stickerList.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false));
        stickerList.setItemAnimator(new DefaultItemAnimator());
        stickerAdapter = new StickerAdapter(this);
        stickerList.setAdapter(stickerAdapter);

        // Start state: everything hidden, then the frames tab highlighted and its list shown.
        hideAllPanels();
        frameList.setVisibility(View.VISIBLE);
        frameButton.setBackground(getResources().getDrawable(R.drawable.bg_sea));
        frameButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                hideAllPanels();
                frameButton.setBackground(getResources().getDrawable(R.drawable.bg_sea));
                frameList.startAnimation(AnimationUtils.loadAnimation(AnimationActivity1.this, R.anim.fade_out));
                frameList.setVisibility(View.VISIBLE);
            }
        });
        animationButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                hideAllPanels();
                animationButton.setBackground(getResources().getDrawable(R.drawable.bg_purple));
                animationList.startAnimation(AnimationUtils.loadAnimation(AnimationActivity1.this, R.anim.fade_out));
                animationList.setVisibility(View.VISIBLE);
            }
        });
        effectButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                hideAllPanels();
                effectButton.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
                colorList.startAnimation(AnimationUtils.loadAnimation(AnimationActivity1.this, R.anim.fade_out));
                colorList.setVisibility(View.VISIBLE);
            }
        });
        musicButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                hideAllPanels();
                musicButton.setBackground(getResources().getDrawable(R.drawable.bg_pink));
                musicPanel.startAnimation(AnimationUtils.loadAnimation(AnimationActivity1.this, R.anim.fade_out));
                musicPanel.setVisibility(View.VISIBLE);
            }
        });
        durationButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                hideAllPanels();
                durationButton.setBackground(getResources().getDrawable(R.drawable.bg_blue));
                durationList.startAnimation(AnimationUtils.loadAnimation(AnimationActivity1.this, R.anim.fade_out));
                durationList.setVisibility(View.VISIBLE);
            }
        });
        stickerButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                hideAllPanels();
                stickerButton.setBackground(getResources().getDrawable(R.drawable.bg_org));
                stickerList.startAnimation(AnimationUtils.loadAnimation(AnimationActivity1.this, R.anim.fade_out));
                stickerList.setVisibility(View.VISIBLE);
            }
        });
        // The text tab shows the add-text panel; the dialog itself opens only when that panel is
        // tapped.
        textButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                hideAllPanels();
                textButton.setBackground(getResources().getDrawable(R.drawable.bg_sea));
                textPanel.startAnimation(AnimationUtils.loadAnimation(AnimationActivity1.this, R.anim.fade_out));
                textPanel.setVisibility(View.VISIBLE);
                // This listener is set again on every text tab press, replacing the previous one,
                // and each tap on the panel builds a fresh text dialog.
                textPanel.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        // Style state goes back to its defaults for every new dialog, the same
                        // values the constructor sets.
                        textBackgroundColor = 0;
                        textBgEnabled = false;
                        textBgType = 0;
                        textColorType = 1;
                        textBgOpacity = 100;
                        textOpacity = 100;
                        defaultTextColor = R.color.colorAccent;
                        textShadowMode = 2;
                        textDialog = new Dialog(AnimationActivity1.this, android.R.style.Theme_Translucent);
                        textDialog.getWindow();
                        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        textDialog.setContentView(R.layout.dialog_text);
                        fontList = (RecyclerView) textDialog.findViewById(R.id.rvtext);
                        colorPanel = (LinearLayout) textDialog.findViewById(R.id.llColor);
                        textPreview = (TextView) textDialog.findViewById(R.id.afltext);
                        textInput = (EditText) textDialog.findViewById(R.id.edtext);
                        changeTextButton = (ImageView) textDialog.findViewById(R.id.ivchangetext);
                        changeFontButton = (ImageView) textDialog.findViewById(R.id.ivchangefont);
                        changeColorButton = (ImageView) textDialog.findViewById(R.id.ivchangecolor);
                        alignButton = (ImageView) textDialog.findViewById(R.id.ivalign);
                        circleToggle = (ImageView) textDialog.findViewById(R.id.ivcircle);
                        enteredTextView = (TextView) textDialog.findViewById(R.id.txtEnteredText);
                        doneTextButton = (LinearLayout) textDialog.findViewById(R.id.ivDone);
                        cancelTextButton = (LinearLayout) textDialog.findViewById(R.id.ivCross);
                        textToggle = (ToggleButton) textDialog.findViewById(R.id.toggleButton);
                        opacityLabel = (TextView) textDialog.findViewById(R.id.txtOpacity);
                        // The keyboard opens with the dialog.
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        // The text icon starts tinted, since the dialog opens on the text tab.
                        changeTextButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                        changeTextButton.setOnClickListener(new OnClickListener() {
                            public void onClick(View view) {
                                clearTextIconTints();
                                changeTextButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                                // Only the text field shows on this tab.
                                fontList.setVisibility(View.GONE);
                                colorPanel.setVisibility(View.GONE);
                                textInput.setVisibility(View.VISIBLE);
                                textInput.requestFocus();
                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                        // The typing field starts with the font.ttf asset; setFontAndColor near
                        // the end of this setup then applies ProcessUtils.defaultFont.
                        textInput.setTypeface(Typeface.createFromAsset(getAssets(), "font.ttf"));
                        // Only onTextChanged does anything: it mirrors each edit into textPreview.
                        textInput.addTextChangedListener(new TextWatcher() {
                            public void afterTextChanged(Editable editable) {
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                textPreview.setText(s.toString());
                            }
                        });
                        // Each press lists the font assets again and builds a new adapter for the
                        // vertical font list.
                        changeFontButton.setOnClickListener(new OnClickListener() {

                            public void onClick(View view) {
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                clearTextIconTints();
                                changeFontButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                                fontList.setVisibility(View.VISIBLE);
                                colorPanel.setVisibility(View.GONE);
                                hideKeyboard();
                                // The font list scrolls up and down.
                                fontList.setLayoutManager(new LinearLayoutManager(AnimationActivity1.this, LinearLayoutManager.VERTICAL, false));
                                loadFontList();
                            }
                        });
                        // Shows the color panel with the two galleries and the opacity seek bars,
                        // and hides the font list.
                        changeColorButton.setOnClickListener(new OnClickListener() {

                            public void onClick(View view) {
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                clearTextIconTints();
                                changeColorButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                                hideKeyboard();
                                fontList.setVisibility(View.GONE);
                                colorPanel.setVisibility(View.VISIBLE);
                            }
                        });
                        // Each press moves the preview to the next alignment; see
                        // cycleTextAlignment.
                        alignButton.setOnClickListener(new OnClickListener() {

                            public void onClick(View view) {
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                clearTextIconTints();
                                alignButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                                cycleTextAlignment();
                            }
                        });
                        // Each press flips the shadow on or off through toggleTextShadow.
                        circleToggle.setOnClickListener(new OnClickListener() {

                            public void onClick(View view) {
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                clearTextIconTints();
                                circleToggle.setColorFilter(getResources().getColor(R.color.colorAccent));
                                toggleTextShadow();
                            }
                        });
                        // Dismiss drops whatever was typed; no sticker is made.
                        cancelTextButton.setOnClickListener(new OnClickListener() {

                            public void onClick(View view) {
                                textDialog.dismiss();
                            }
                        });
                        // Turns the typed text into a text sticker: style enteredTextView, render
                        // it to a bitmap, then add a TextStickerView with that bitmap on top of
                        // the container.
                        doneTextButton.setOnClickListener(new OnClickListener() {

                            public void onClick(View doneView) {
                                inputMethodManager.hideSoftInputFromWindow(doneView.getWindowToken(), 0);
                                // matches("") is true only for an empty string, so an empty field
                                // shows a toast and returns before any sticker is made.
                                if (textInput.getText().toString().matches("")) {
                                    Toast.makeText(AnimationActivity1.this, "Please enter text First", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String s = textInput.getText().toString();
                                if (s.isEmpty()) {
                                    Toast.makeText(AnimationActivity1.this, "text empty", Toast.LENGTH_SHORT).show();
                                } else {
                                    enteredTextView.setText(s);
                                    enteredTextView.setTypeface(textInput.getTypeface());
                                    enteredTextView.setTextColor(textColor);
                                    enteredTextView.setGravity(textInput.getGravity());
                                    // Background alpha is round(textBgOpacity/100·255); example:
                                    // 60 gives 153.
                                    if (textBgEnabled) {
                                        if (textBgType == 0) {
                                            enteredTextView.setBackgroundColor(textBackgroundColor);
                                            enteredTextView.getBackground().setAlpha(Math.round((float) textBgOpacity / 100f * 255f));
                                        } else {
                                            // When textBgType is not 0, textBackgroundColor is
                                            // read as a drawable resource id and tiled in both
                                            // directions.
                                            BitmapDrawable bitmapdrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), textBackgroundColor));
                                            bitmapdrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
                                            enteredTextView.setBackgroundDrawable(bitmapdrawable);
                                            enteredTextView.getBackground().setAlpha(Math.round((float) textBgOpacity / 100f * 255f));
                                        }
                                    } else {
                                        enteredTextView.setBackgroundColor(Color.TRANSPARENT);
                                    }
                                    // The circle button's tag holds the shadow state: 0 none, 1
                                    // shadow.
                                    if (circleToggle.getTag().equals(0)) {
                                        enteredTextView.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
                                    } else if (circleToggle.getTag().equals(1)) {
                                        enteredTextView.setShadowLayer(1.6f, 4f, 4f, Color.BLACK);
                                    }
                                    // The 15 px padding on each side is part of the view drawn
                                    // into the bitmap.
                                    enteredTextView.setPadding(15, 15, 15, 15);
                                    ImageView imageView = new ImageView(AnimationActivity1.this);
                                    // renderViewToBitmap draws enteredTextView at its current
                                    // laid-out size.
                                    imageView.setImageBitmap(renderViewToBitmap(enteredTextView));
                                    // The rendered image goes through MyApplication.captureView
                                    // and trimTransparent, and the result kept in
                                    // MyApplication.previewBitmap becomes the sticker's image.
                                    MyApplication.previewBitmap = MyApplication.captureView(imageView);
                                    MyApplication.previewBitmap = MyApplication.trimTransparent(MyApplication.previewBitmap);
                                    // The field is cleared here; the next dialog looks the view up
                                    // again.
                                    enteredTextView = null;
                                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                                }
                                // Built after the if/else, from whatever
                                // MyApplication.previewBitmap holds at that point.
                                final TextStickerView sticker = new TextStickerView(AnimationActivity1.this, new TextStickerView.Callback() {
                                    @Override
                                    public void onTextReady() {
                                    }
                                });
                                sticker.setBitmap(MyApplication.previewBitmap);
                                // Same full-size centered layout as image stickers; the new view
                                // goes on top of the container.
                                stickerContainer.addView(sticker, new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                                stickerViews.add(sticker);
                                // Edit state is cleared before the new sticker is made active, so
                                // only it is in edit mode.
                                deselectListener.clearEditState();
                                setActiveText(sticker);
                                sticker.setOperationListener(new TextStickerView.OperationListener() {
                                    @Override
                                    public void onDeleteClick() {
                                        stickerViews.remove(sticker);
                                        stickerContainer.removeView(sticker);
                                    }

                                    @Override
                                    public void onSelect(TextStickerView textStickerView) {
                                        deselectListener.clearEditState();
                                        // activeText is not null here, because setActiveText ran
                                        // when this sticker was added.
                                        activeText.setInEdit(false);
                                        activeText = sticker;
                                        activeText.setInEdit(true);
                                    }

                                    @Override
                                    public void onMoveToFront(TextStickerView textStickerView) {
                                        // Moves this sticker to the end of stickerViews unless it
                                        // is already last.
                                        int i = stickerViews.indexOf(sticker);
                                        if (i != stickerViews.size() - 1) {
                                            TextStickerView movedSticker = (TextStickerView) stickerViews.remove(i);
                                            stickerViews.add(stickerViews.size(), movedSticker);
                                        }
                                    }
                                });
                                textDialog.dismiss();
                            }
                        });
                        // The background toggle starts off, matching textBgEnabled reset to false
                        // above.
                        textToggle.toggleOff();
                        textToggle.setOnToggleChanged(new com.zcw.togglebutton.ToggleButton.OnToggleChanged() {
                            public void onToggle(boolean on) {
                                // The toggle sets whether the text field shows a background. Off
                                // clears it to transparent. On uses a color or a tiled drawable,
                                // depending on textBgType.
                                textBgEnabled = on;
                                if (!textBgEnabled) {
                                    textInput.setBackgroundColor(Color.TRANSPARENT);
                                    textInput.getBackground().setAlpha(Math.round((float) textBgOpacity / 100f * 255f));
                                } else if (textBgType == 0) {
                                    textInput.setBackgroundColor(textBackgroundColor);
                                    textInput.getBackground().setAlpha(Math.round((float) textBgOpacity / 100f * 255f));
                                } else {
                                    BitmapDrawable bitmapdrawable1 = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), textBackgroundColor));
                                    bitmapdrawable1.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
                                    textInput.setBackgroundDrawable(bitmapdrawable1);
                                    textInput.getBackground().setAlpha(Math.round((float) textBgOpacity / 100f * 255f));
                                }
                            }
                        });
                        ((SeekBar) textDialog.findViewById(R.id.textOpacitySeekbar)).setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                                ((TextView) textDialog.findViewById(R.id.txtOpacity)).setText(String.valueOf(progress));
                                // textOpacity is kept so a later color pick re-applies the same
                                // alpha; example: progress 50 gives round(127.5) = 128.
                                textOpacity = progress;
                                // Text and hint take the same alpha, round(progress/100·255).
                                textInput.setTextColor(textInput.getTextColors().withAlpha(Math.round((float) progress / 100f * 255f)));
                                textInput.setHintTextColor(textInput.getTextColors().withAlpha(Math.round((float) progress / 100f * 255f)));
                            }

                            public void onStartTrackingTouch(SeekBar seekbar) {
                            }

                            public void onStopTrackingTouch(SeekBar seekbar) {
                            }
                        });
                        // opacityLabel is repointed from the text-opacity label to the
                        // background-opacity label used by the listener below.
                        opacityLabel = (TextView) textDialog.findViewById(R.id.bgOpacity);
                        ((SeekBar) textDialog.findViewById(R.id.textOpacityBGSeekbar)).setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                                // Only the field's background alpha changes live; the sticker gets
                                // textBgOpacity when the done button renders it.
                                textBgOpacity = progress;
                                opacityLabel.setText(String.valueOf(progress));
                                textInput.getBackground().setAlpha(Math.round((float) progress / 100f * 255f));
                            }

                            public void onStartTrackingTouch(SeekBar seekbar) {
                            }

                            public void onStopTrackingTouch(SeekBar seekbar) {
                            }
                        });
                        // Text color gallery, starting at position 0 of the palette.
                        colorGalleryAdapter = new ColorAdapter(AnimationActivity1.this, getColorPalette(), 1);
                        Gallery gallery = (Gallery) textDialog.findViewById(R.id.recyclerViewTxtColor);
                        gallery.setAdapter(colorGalleryAdapter);
                        gallery.setSelection(0);
                        gallery.setSpacing(1);
                        gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                                // The selection highlight goes through parent.getAdapter(), not
                                // colorGalleryAdapter, because that field is reassigned to the
                                // background gallery's adapter a few lines below.
                                textColorType = 0;
                                // textColor keeps the opaque palette color for the sticker, while
                                // the paired setTextColor calls give the field the color and then
                                // the same color at textOpacity alpha. getColorPalette builds a
                                // new list per call in a fixed order, so position picks the same
                                // color each time.
                                textColor = getColorPalette().get(position).intValue();
                                textInput.setTextColor(getColorPalette().get(position).intValue());
                                textInput.setTextColor(textInput.getTextColors().withAlpha(Math.round((float) textOpacity / 100f * 255f)));
                                textInput.setHintTextColor(getColorPalette().get(position).intValue());
                                textInput.setHintTextColor(textInput.getTextColors().withAlpha(Math.round((float) textOpacity / 100f * 255f)));
                                ((ColorAdapter) parent.getAdapter()).setSelectedPosition(position);
                            }

                            public void onNothingSelected(AdapterView<?> adapterview) {
                            }
                        });
                        // From here on colorGalleryAdapter is the background gallery's adapter,
                        // which the listener below highlights.
                        colorGalleryAdapter = new ColorAdapter(AnimationActivity1.this, getColorPalette(), 1);
                        Gallery gallery1 = (Gallery) textDialog.findViewById(R.id.recyclerViewTxtBGColor);
                        gallery1.setAdapter(colorGalleryAdapter);
                        // The background gallery starts at position 2 of the palette.
                        gallery1.setSelection(2);
                        gallery1.setSpacing(1);
                        gallery1.setOnItemSelectedListener(new OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                                textBgType = 0;
                                textBackgroundColor = getColorPalette().get(position).intValue();
                                // The color is stored even while the background is off, and the
                                // toggle applies it when switched on.
                                if (textBgEnabled) {
                                    textInput.setBackgroundColor(textBackgroundColor);
                                    textInput.getBackground().setAlpha(Math.round((float) textBgOpacity / 100f * 255f));
                                }
                                colorGalleryAdapter.setSelectedPosition(position);
                            }

                            public void onNothingSelected(AdapterView<?> adapterview) {
                            }
                        });
                        // The dialog is shown before the window attributes are set; see the
                        // comment below.
                        textDialog.show();
                        // Applied after show() so the dialog's window exists.
                        android.view.WindowManager.LayoutParams layoutparams = new android.view.WindowManager.LayoutParams();
                        Window window = textDialog.getWindow();
                        layoutparams.copyFrom(window.getAttributes());
                        layoutparams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutparams.height = WindowManager.LayoutParams.MATCH_PARENT;
                        window.setAttributes(layoutparams);
                        // Resets the field and icons for the new dialog: empty text, transparent
                        // background, center alignment as tag 1 and no shadow as tag 0.
                        textInput.requestFocus();
                        textPreview.setText("");
                        textInput.setText("");
                        textInput.setBackgroundColor(Color.TRANSPARENT);
                        alignButton.setTag(Integer.valueOf(1));
                        alignButton.setImageResource(R.drawable.iccentertextalignment);
                        circleToggle.setTag(Integer.valueOf(0));
                        circleToggle.setImageResource(R.drawable.iccircle);
                        textPreview.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
                        // Black text and the default font for the preview and the field.
                        setFontAndColor("#000000", ProcessUtils.defaultFont, "");
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                        // toggleTextShadow flips tag 0 to 1, so each new dialog opens with the
                        // shadow on and the pressed circle icon.
                        toggleTextShadow();
                    }
                });
            }
        });
        // Opens the audio picker; the result comes back to onActivityResult as request 101.
        musicPanel.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
                hideAllPanels();
                startActivityForResult(new Intent(AnimationActivity1.this, SelectAudio.class), 101);
            }
        });
        // Replaces the chosen track with the theme's own audio. The thread copies the theme's raw
        // resource to tempAudioDir/temp.mp3, measures it, stores it as the current audio with id
        // temp, then rebuilds the player on the UI thread. Playback stays paused afterwards.
        deleteMusicButton.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
                pausePreview();
                // The second setText wins, so the label ends up showing the tap_to_music string.
                songName.setText("Tap to Add Music");
                songName.setText(getResources().getString(R.string.tap_to_music));
                Thread thread = new Thread() {

                    public void run() {
                        ThemeType animationmode = app.transitionMode;
                        try {
                            StoragePaths.tempAudioDir.mkdirs();
                            final File file = new File(StoragePaths.tempAudioDir, "temp.mp3");
                            if (file.exists()) {
                                StoragePaths.deleteFile(file);
                            }
                            // The theme's getRawResId picks which bundled audio is copied.
                            InputStream inputstream = getResources().openRawResource(animationmode.getRawResId());
                            final FileOutputStream out = new FileOutputStream(file);
                            // Copies in 1024-byte chunks until read returns −1 at the end of the
                            // stream.
                            byte[] buffer = new byte[1024];
                            do {
                                int len = inputstream.read(buffer);
                                if (len <= 0) {
                                    break;
                                }
                                out.write(buffer, 0, len);
                            } while (true);
                            inputstream.close();
                            out.close();
                            MediaPlayer mediaplayer = new MediaPlayer();
                            mediaplayer.setDataSource(file.getAbsolutePath());
                            mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            // prepare() is synchronous, so getDuration on the following lines
                            // already returns the track length in milliseconds.
                            mediaplayer.prepare();
                            final AudioSource audioItem = new AudioSource();
                            audioItem.path = file.getAbsolutePath();
                            audioItem.duration = mediaplayer.getDuration();
                            mediaplayer.setOnPreparedListener(new OnPreparedListener() {
                                public void onPrepared(MediaPlayer mediaplayer1) {
                                    audioItem.duration = mediaplayer1.getDuration();
                                    mediaplayer1.stop();
                                }
                            });
                            // The probe player is released; only the path and duration live on in
                            // audioItem.
                            mediaplayer.release();
                            audioItem.id = "temp";
                            app.setCurrentAudio(audioItem);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            app.setCurrentAudio(null);
                        }
                        // Runs even when the copy failed, with no audio item then.
                        runOnUiThread(new Runnable() {

                            public void run() {
                                prepareAudioPlayer();
                            }
                        });
                    }

                };
                thread.start();
            }

        });
        // Any touch on the sticker area clears edit state; returning false leaves the event
        // unconsumed.
        stickerContainer.setOnTouchListener(new android.view.View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionevent) {
                deselectListener.clearEditState();
                return false;
            }
        });
    }

    /**
     * clearAnimation stops a fade a tab may have started, and every tab button goes back to the
     * plain background.
     */
    private void hideAllPanels() {
        // Every panel is hidden before a tab shows its own, which keeps one panel visible at a
        // time.
        colorList.setVisibility(View.GONE);
        animationList.setVisibility(View.GONE);
        frameList.setVisibility(View.GONE);
        musicPanel.setVisibility(View.GONE);
        durationList.setVisibility(View.GONE);
        stickerList.setVisibility(View.GONE);
        textPanel.setVisibility(View.GONE);
        colorList.clearAnimation();
        animationList.clearAnimation();
        frameList.clearAnimation();
        musicPanel.clearAnimation();
        durationList.clearAnimation();
        stickerList.clearAnimation();
        textPanel.clearAnimation();
        animationButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        textButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        musicButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        stickerButton.setBackground(getResources().getDrawable(R.drawable.bg_light));

        frameButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        durationButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        effectButton.setBackground(getResources().getDrawable(R.drawable.bg_light));

    }

    /**
     * Reads seconds per photo and the selection, sizes the seek bar and end label, shows the first
     * photo and starts playback. The selection must hold at least one item, because get(0) is
     * loaded without a check.
     */
    private void initPreview() {
        secondsPerPhoto = app.getSecondsPerPhoto();
        inflater = LayoutInflater.from(this);
        imageLoader = Glide.with(this);
        app = MyApplication.getInstance();
        photos = app.getSelectedItems();
        for (int i = 0; i < photos.size(); i++) {
            Log.i("print", "init: " + photos.get(i).getName());
        }
        // 30 preview frames per transition between photos; example: 5 photos give a maximum of
        // 120. A single photo gives 0, and showNextFrame then rewinds at once.
        playSeekBar.setMax((photos.size() - 1) * 30);
        // Total length is (photos − 1) · secondsPerPhoto, truncated. Example: 5 photos at 2.0 s
        // give 8 s, shown as "00:08".
        int totalSeconds = (int) ((float) (photos.size() - 1) * secondsPerPhoto);
        endTimeText.setText(String.format("%02d:%02d", Integer.valueOf(totalSeconds / 60), Integer.valueOf(totalSeconds % 60)));
        // The first selected photo shows until cached frames arrive.
        imageLoader.load(app.getSelectedItems().get(0).imagePath).into(previewImageView);
        prepareBackgroundMusic();
        // startPlayback also runs here, right away; prepareBackgroundMusic may start it again
        // later, and each call removes pending ticks first, so a single loop runs.
        playbackController.startPlayback();
    }

    /**
     * Builds the frame list in display order. Position 0 is the None entry, and onItemClick maps
     * any other position to that item's frame resource; every entry passes the same drawable for
     * both ids.
     */
    private void populateFrameItems() {
        frameItems = new ArrayList();
        frameItems.add(new GifItem(1, R.drawable.frame_none_selected, R.drawable.frame_none_selected, "None"));
        frameItems.add(new GifItem(1, R.drawable.canvas_1, R.drawable.canvas_1, "Balloon"));
        frameItems.add(new GifItem(1, R.drawable.canvas_2, R.drawable.canvas_2, "Box"));
        frameItems.add(new GifItem(1, R.drawable.canvas_3, R.drawable.canvas_3, "Box"));
        frameItems.add(new GifItem(1, R.drawable.canvas_4, R.drawable.canvas_4, "Box"));
        frameItems.add(new GifItem(1, R.drawable.canvas_5, R.drawable.canvas_5, "Deer"));
        frameItems.add(new GifItem(1, R.drawable.canvas_6, R.drawable.canvas_6, "Deer"));
        frameItems.add(new GifItem(1, R.drawable.canvas_7, R.drawable.canvas_7, "Box"));
        frameItems.add(new GifItem(1, R.drawable.canvas_8, R.drawable.canvas_8, "Balloon"));
        frameItems.add(new GifItem(1, R.drawable.canvas_9, R.drawable.canvas_9, "Box"));
        frameItems.add(new GifItem(1, R.drawable.canvas_10, R.drawable.canvas_10, "Deer"));
        frameItems.add(new GifItem(1, R.drawable.canvas_11, R.drawable.canvas_11, "Stamp"));
        frameItems.add(new GifItem(1, R.drawable.canvas_12, R.drawable.canvas_12, "Stamp"));
        frameItems.add(new GifItem(1, R.drawable.canvas_13, R.drawable.canvas_13, "Box"));
        frameItems.add(new GifItem(1, R.drawable.canvas_14, R.drawable.canvas_14, "Stamp"));
        frameItems.add(new GifItem(1, R.drawable.canvas_15, R.drawable.canvas_15, "Box"));
        frameItems.add(new GifItem(1, R.drawable.canvas_16, R.drawable.canvas_16, "Deer"));
        frameItems.add(new GifItem(1, R.drawable.canvas_17, R.drawable.canvas_17, "Pink"));
        frameItems.add(new GifItem(1, R.drawable.canvas_18, R.drawable.canvas_18, "Ribbon"));
        frameItems.add(new GifItem(1, R.drawable.canvas_19, R.drawable.canvas_19, "Pink"));
        frameItems.add(new GifItem(1, R.drawable.canvas_20, R.drawable.canvas_20, "Ribbon"));
        frameItems.add(new GifItem(1, R.drawable.canvas_21, R.drawable.canvas_21, "Box"));
        frameItems.add(new GifItem(1, R.drawable.canvas_22, R.drawable.canvas_22, "Deer"));
        frameItems.add(new GifItem(1, R.drawable.canvas_23, R.drawable.canvas_23, "Pink"));
    }

    /**
     * Back, done and the video area go to onClick, and the seek bar reports to this activity's
     * seek methods.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        findViewById(R.id.video_clicker).setOnClickListener(this);
        playSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Draws one preview tick. Below the seek bar maximum it shows the cached frame at currentFrame
     * modulo the cache size, but only while the progress is below the cached count, then advances
     * currentFrame and updates the labels. At the maximum it rewinds through restartPlayback,
     * which pauses, so run stops reposting. Any exception recreates the Glide request manager and
     * drops the tick.
     */
    private synchronized void showNextFrame() {
        try {
            if (currentFrame < playSeekBar.getMax()) {
                // The loader goes away once currentFrame is above 0, and audio starts with it,
                // since playAudio would not start the player while the loader showed.
                if (currentFrame > 0 && loaderView.getVisibility() == View.VISIBLE) {
                    loaderView.setVisibility(View.GONE);
                    if (audioPlayer != null && !audioPlayer.isPlaying()) {
                        audioPlayer.start();
                    }
                }
                // With nothing cached the secondary progress is 0, the progress cannot be below
                // it, and the tick shows nothing.
                playSeekBar.setSecondaryProgress(MyApplication.cachedPaths.size());
                if (playSeekBar.getProgress() < playSeekBar.getSecondaryProgress()) {
                    // Wraps into the cached range; example: 50 cached frames and currentFrame 53
                    // show frame 3.
                    currentFrame = currentFrame % MyApplication.cachedPaths.size();
                    // The filter path decodes and filters on this thread; the other path loads
                    // through Glide and sets the bitmap when it is ready.
                    if (filterApplied) {
                        FilterRenderer imagefilterrenderer = new FilterRenderer(this);
                        imagefilterrenderer.setFilter(FilterFactory.createFilter(this, imageFilter));
                        imagefilterrenderer.setImage(BitmapFactory.decodeFile(MyApplication.cachedPaths.get(currentFrame)));
                        previewImageView.setImageBitmap(imagefilterrenderer.getFilteredBitmap());
                    } else {
                        // A signature with the current time gives every load a new cache key, so a
                        // frame file rewritten under the same path is read again.
                        imageLoader.load(MyApplication.cachedPaths.get(currentFrame)).asBitmap().signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                previewImageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                    // Incremented after the frame is requested, so currentFrame names the next
                    // frame and matches the seek bar progress.
                    currentFrame++;
                    // While the user drags, the seek bar keeps the user's position.
                    if (!isSeeking) {
                        playSeekBar.setProgress(currentFrame);
                    }
                    // Displayed time is currentFrame/30 photos times secondsPerPhoto, truncated to
                    // whole seconds. Example: frame 45 at 2.0 s per photo gives 3 s, shown as
                    // "00:03".
                    int elapsedSeconds = (int) ((float) currentFrame / 30f * secondsPerPhoto);
                    int minutes = elapsedSeconds / 60;
                    int seconds = elapsedSeconds % 60;
                    timeText.setText(String.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds)));
                    // The end label is rewritten each tick from the current photos and
                    // secondsPerPhoto.
                    int totalSeconds = (int) ((float) (photos.size() - 1) * secondsPerPhoto);
                    endTimeText.setText(String.format("%02d:%02d", Integer.valueOf(totalSeconds / 60), Integer.valueOf(totalSeconds % 60)));
                }

            } else {
                // End of the range: rewind and pause; a tap on the video area starts playback
                // again.
                currentFrame = 0;
                playbackController.restartPlayback();
            }
        } catch (Exception exception) {
            // Only the request manager is rebuilt; currentFrame is not advanced, so the next tick
            // tries the same frame.
            imageLoader = Glide.with(this);
        }
    }

    /**
     * Handles back, done and taps on the video area.
     */
    @SuppressLint({"WrongConstant"})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icBack:
                finish();
                break;
            case R.id.icDone:
                // applyFilter mirrors filterApplied into the app instance before the service
                // restart below.
                if(filterApplied)
                    app.applyFilter = true;
                else
                    app.applyFilter = false;

                // Edit state is cleared before the capture, so no sticker is in edit mode when the
                // container is drawn.
                deselectListener.clearEditState();
                // Either one PNG of all stickers or an empty overlay path; buildCommand picks
                // commands with or without the sticker input from this.
                if (stickerContainer.getChildCount() > 0) {
                    app.stickersCaptured = true;
                    captureSticker();
                } else {
                    app.setStickerOverlayPath("");
                }
                // With a filter the image service restarts from an empty cache; buildCommand later
                // waits for the service before it lists the frames.
                if (app.applyFilter) {
                    stopService(new Intent(this, ImageCreatorService.class));
                    MyApplication.pending = false;
                    MyApplication.cachedPaths.clear();
                    MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                    Intent intent = new Intent(this, ImageCreatorService.class);
                    intent.putExtra("selected_theme", app.getSavedTheme(AnimationActivity1.this));
                    startService(intent);
                }
                // The done button exports through startVideoCreation, which sets shouldPreview to
                // true for the two-pass export.
                startVideoCreation();
                break;

            case R.id.video_clicker:
                // Toggles preview playback; the state is read from the controller, not from the
                // player.
                if (playbackController.isPaused()) {
                    playbackController.startPlayback();
                } else {
                    playbackController.pausePlayback();
                }
                break;

        }
    }

    /**
     * Keeps a single text sticker in edit mode: the previous one, if any, is switched off before
     * the new one is switched on.
     */
    private void setActiveText(TextStickerView textstickerview) {
        if (activeText != null) {
            activeText.setInEdit(false);
        }
        activeText = textstickerview;
        textstickerview.setInEdit(true);
    }

    /**
     * White on all five dialog icons; each handler then tints its own icon with colorAccent.
     */
    private void clearTextIconTints() {
        circleToggle.setColorFilter(getResources().getColor(R.color.white));
        alignButton.setColorFilter(getResources().getColor(R.color.white));
        changeColorButton.setColorFilter(getResources().getColor(R.color.white));
        changeFontButton.setColorFilter(getResources().getColor(R.color.white));
        changeTextButton.setColorFilter(getResources().getColor(R.color.white));
    }

    /**
     * Returns a new list on every call, in a fixed order, so a gallery position maps to the same
     * color each time; the text and background galleries use it.
     */
    public static ArrayList<Integer> getColorPalette() {
        ArrayList<Integer> arraylist = new ArrayList();
        arraylist.add(Integer.valueOf(Color.parseColor("#ffffff")));
        arraylist.add(Integer.valueOf(Color.parseColor("#000000")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffebee")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffcdd2")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ef9a9a")));
        arraylist.add(Integer.valueOf(Color.parseColor("#e57373")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ef5350")));
        arraylist.add(Integer.valueOf(Color.parseColor("#f44336")));
        arraylist.add(Integer.valueOf(Color.parseColor("#e53935")));
        arraylist.add(Integer.valueOf(Color.parseColor("#d32f2f")));
        arraylist.add(Integer.valueOf(Color.parseColor("#c62828")));
        arraylist.add(Integer.valueOf(Color.parseColor("#b71c1c")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ff8a80")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ff5252")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ff1744")));
        arraylist.add(Integer.valueOf(Color.parseColor("#d50000")));
        arraylist.add(Integer.valueOf(Color.parseColor("#fce4ec")));
        arraylist.add(Integer.valueOf(Color.parseColor("#f8bbd0")));
        arraylist.add(Integer.valueOf(Color.parseColor("#f48fb1")));
        arraylist.add(Integer.valueOf(Color.parseColor("#f06292")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ec407a")));
        arraylist.add(Integer.valueOf(Color.parseColor("#e91e63")));
        arraylist.add(Integer.valueOf(Color.parseColor("#d81b60")));
        arraylist.add(Integer.valueOf(Color.parseColor("#c2185b")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ad1457")));
        arraylist.add(Integer.valueOf(Color.parseColor("#880e4f")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ff80ab")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ff4081")));
        arraylist.add(Integer.valueOf(Color.parseColor("#f50057")));
        arraylist.add(Integer.valueOf(Color.parseColor("#c51162")));
        arraylist.add(Integer.valueOf(Color.parseColor("#f3e5f5")));
        arraylist.add(Integer.valueOf(Color.parseColor("#e1bee7")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ce93d8")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ba68c8")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ab47bc")));
        arraylist.add(Integer.valueOf(Color.parseColor("#9c27b0")));
        arraylist.add(Integer.valueOf(Color.parseColor("#8e24aa")));
        arraylist.add(Integer.valueOf(Color.parseColor("#7b1fa2")));
        arraylist.add(Integer.valueOf(Color.parseColor("#6a1b9a")));
        arraylist.add(Integer.valueOf(Color.parseColor("#4a148c")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ea80fc")));
        arraylist.add(Integer.valueOf(Color.parseColor("#e040fb")));
        arraylist.add(Integer.valueOf(Color.parseColor("#d500f9")));
        arraylist.add(Integer.valueOf(Color.parseColor("#aa00ff")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ede7f6")));
        arraylist.add(Integer.valueOf(Color.parseColor("#d1c4e9")));
        arraylist.add(Integer.valueOf(Color.parseColor("#b39ddb")));
        arraylist.add(Integer.valueOf(Color.parseColor("#9575cd")));
        arraylist.add(Integer.valueOf(Color.parseColor("#7e57c2")));
        arraylist.add(Integer.valueOf(Color.parseColor("#673ab7")));
        arraylist.add(Integer.valueOf(Color.parseColor("#5e35b1")));
        arraylist.add(Integer.valueOf(Color.parseColor("#512da8")));
        arraylist.add(Integer.valueOf(Color.parseColor("#4527a0")));
        arraylist.add(Integer.valueOf(Color.parseColor("#311b92")));
        arraylist.add(Integer.valueOf(Color.parseColor("#b388ff")));
        arraylist.add(Integer.valueOf(Color.parseColor("#7c4dff")));
        arraylist.add(Integer.valueOf(Color.parseColor("#651fff")));
        arraylist.add(Integer.valueOf(Color.parseColor("#6200ea")));
        arraylist.add(Integer.valueOf(Color.parseColor("#e8eaf6")));
        arraylist.add(Integer.valueOf(Color.parseColor("#c5cae9")));
        arraylist.add(Integer.valueOf(Color.parseColor("#9fa8da")));
        arraylist.add(Integer.valueOf(Color.parseColor("#7986cb")));
        arraylist.add(Integer.valueOf(Color.parseColor("#5c6bc0")));
        arraylist.add(Integer.valueOf(Color.parseColor("#3f51b5")));
        arraylist.add(Integer.valueOf(Color.parseColor("#3949ab")));
        arraylist.add(Integer.valueOf(Color.parseColor("#303f9f")));
        arraylist.add(Integer.valueOf(Color.parseColor("#283593")));
        arraylist.add(Integer.valueOf(Color.parseColor("#1a237e")));
        arraylist.add(Integer.valueOf(Color.parseColor("#8c9eff")));
        arraylist.add(Integer.valueOf(Color.parseColor("#536dfe")));
        arraylist.add(Integer.valueOf(Color.parseColor("#3d5afe")));
        arraylist.add(Integer.valueOf(Color.parseColor("#304ffe")));
        arraylist.add(Integer.valueOf(Color.parseColor("#e3f2fd")));
        arraylist.add(Integer.valueOf(Color.parseColor("#bbdefb")));
        arraylist.add(Integer.valueOf(Color.parseColor("#90caf9")));
        arraylist.add(Integer.valueOf(Color.parseColor("#64b5f6")));
        arraylist.add(Integer.valueOf(Color.parseColor("#42a5f5")));
        arraylist.add(Integer.valueOf(Color.parseColor("#2196f3")));
        arraylist.add(Integer.valueOf(Color.parseColor("#1e88e5")));
        arraylist.add(Integer.valueOf(Color.parseColor("#1976d2")));
        arraylist.add(Integer.valueOf(Color.parseColor("#1565c0")));
        arraylist.add(Integer.valueOf(Color.parseColor("#0d47a1")));
        arraylist.add(Integer.valueOf(Color.parseColor("#82b1ff")));
        arraylist.add(Integer.valueOf(Color.parseColor("#448aff")));
        arraylist.add(Integer.valueOf(Color.parseColor("#2979ff")));
        arraylist.add(Integer.valueOf(Color.parseColor("#2962ff")));
        arraylist.add(Integer.valueOf(Color.parseColor("#e1f5fe")));
        arraylist.add(Integer.valueOf(Color.parseColor("#b3e5fc")));
        arraylist.add(Integer.valueOf(Color.parseColor("#81d4fa")));
        arraylist.add(Integer.valueOf(Color.parseColor("#4fc3f7")));
        arraylist.add(Integer.valueOf(Color.parseColor("#29b6f6")));
        arraylist.add(Integer.valueOf(Color.parseColor("#03a9f4")));
        arraylist.add(Integer.valueOf(Color.parseColor("#039be5")));
        arraylist.add(Integer.valueOf(Color.parseColor("#0288d1")));
        arraylist.add(Integer.valueOf(Color.parseColor("#0277bd")));
        arraylist.add(Integer.valueOf(Color.parseColor("#01579b")));
        arraylist.add(Integer.valueOf(Color.parseColor("#80d8ff")));
        arraylist.add(Integer.valueOf(Color.parseColor("#40c4ff")));
        arraylist.add(Integer.valueOf(Color.parseColor("#00b0ff")));
        arraylist.add(Integer.valueOf(Color.parseColor("#0091ea")));
        arraylist.add(Integer.valueOf(Color.parseColor("#e0f7fa")));
        arraylist.add(Integer.valueOf(Color.parseColor("#b2ebf2")));
        arraylist.add(Integer.valueOf(Color.parseColor("#80deea")));
        arraylist.add(Integer.valueOf(Color.parseColor("#4dd0e1")));
        arraylist.add(Integer.valueOf(Color.parseColor("#26c6da")));
        arraylist.add(Integer.valueOf(Color.parseColor("#00bcd4")));
        arraylist.add(Integer.valueOf(Color.parseColor("#00acc1")));
        arraylist.add(Integer.valueOf(Color.parseColor("#0097a7")));
        arraylist.add(Integer.valueOf(Color.parseColor("#00838f")));
        arraylist.add(Integer.valueOf(Color.parseColor("#006064")));
        arraylist.add(Integer.valueOf(Color.parseColor("#84ffff")));
        arraylist.add(Integer.valueOf(Color.parseColor("#18ffff")));
        arraylist.add(Integer.valueOf(Color.parseColor("#00e5ff")));
        arraylist.add(Integer.valueOf(Color.parseColor("#00b8d4")));
        arraylist.add(Integer.valueOf(Color.parseColor("#e0f2f1")));
        arraylist.add(Integer.valueOf(Color.parseColor("#b2dfdb")));
        arraylist.add(Integer.valueOf(Color.parseColor("#80cbc4")));
        arraylist.add(Integer.valueOf(Color.parseColor("#4db6ac")));
        arraylist.add(Integer.valueOf(Color.parseColor("#26a69a")));
        arraylist.add(Integer.valueOf(Color.parseColor("#009688")));
        arraylist.add(Integer.valueOf(Color.parseColor("#00897b")));
        arraylist.add(Integer.valueOf(Color.parseColor("#00796b")));
        arraylist.add(Integer.valueOf(Color.parseColor("#00695c")));
        arraylist.add(Integer.valueOf(Color.parseColor("#004d40")));
        arraylist.add(Integer.valueOf(Color.parseColor("#a7ffeb")));
        arraylist.add(Integer.valueOf(Color.parseColor("#64ffda")));
        arraylist.add(Integer.valueOf(Color.parseColor("#1de9b6")));
        arraylist.add(Integer.valueOf(Color.parseColor("#00bfa5")));
        arraylist.add(Integer.valueOf(Color.parseColor("#e8f5e9")));
        arraylist.add(Integer.valueOf(Color.parseColor("#c8e6c9")));
        arraylist.add(Integer.valueOf(Color.parseColor("#a5d6a7")));
        arraylist.add(Integer.valueOf(Color.parseColor("#81c784")));
        arraylist.add(Integer.valueOf(Color.parseColor("#66bb6a")));
        arraylist.add(Integer.valueOf(Color.parseColor("#4caf50")));
        arraylist.add(Integer.valueOf(Color.parseColor("#43a047")));
        arraylist.add(Integer.valueOf(Color.parseColor("#388e3c")));
        arraylist.add(Integer.valueOf(Color.parseColor("#2e7d32")));
        arraylist.add(Integer.valueOf(Color.parseColor("#1b5e20")));
        arraylist.add(Integer.valueOf(Color.parseColor("#b9f6ca")));
        arraylist.add(Integer.valueOf(Color.parseColor("#69f0ae")));
        arraylist.add(Integer.valueOf(Color.parseColor("#00e676")));
        arraylist.add(Integer.valueOf(Color.parseColor("#00c853")));
        arraylist.add(Integer.valueOf(Color.parseColor("#f1f8e9")));
        arraylist.add(Integer.valueOf(Color.parseColor("#dcedc8")));
        arraylist.add(Integer.valueOf(Color.parseColor("#c5e1a5")));
        arraylist.add(Integer.valueOf(Color.parseColor("#aed581")));
        arraylist.add(Integer.valueOf(Color.parseColor("#9ccc65")));
        arraylist.add(Integer.valueOf(Color.parseColor("#8bc34a")));
        arraylist.add(Integer.valueOf(Color.parseColor("#7cb342")));
        arraylist.add(Integer.valueOf(Color.parseColor("#689f38")));
        arraylist.add(Integer.valueOf(Color.parseColor("#558b2f")));
        arraylist.add(Integer.valueOf(Color.parseColor("#33691e")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ccff90")));
        arraylist.add(Integer.valueOf(Color.parseColor("#b2ff59")));
        arraylist.add(Integer.valueOf(Color.parseColor("#76ff03")));
        arraylist.add(Integer.valueOf(Color.parseColor("#64dd17")));
        arraylist.add(Integer.valueOf(Color.parseColor("#f9fbe7")));
        arraylist.add(Integer.valueOf(Color.parseColor("#f0f4c3")));
        arraylist.add(Integer.valueOf(Color.parseColor("#e6ee9c")));
        arraylist.add(Integer.valueOf(Color.parseColor("#dce775")));
        arraylist.add(Integer.valueOf(Color.parseColor("#d4e157")));
        arraylist.add(Integer.valueOf(Color.parseColor("#cddc39")));
        arraylist.add(Integer.valueOf(Color.parseColor("#c0ca33")));
        arraylist.add(Integer.valueOf(Color.parseColor("#afb42b")));
        arraylist.add(Integer.valueOf(Color.parseColor("#9e9d24")));
        arraylist.add(Integer.valueOf(Color.parseColor("#827717")));
        arraylist.add(Integer.valueOf(Color.parseColor("#f4ff81")));
        arraylist.add(Integer.valueOf(Color.parseColor("#eeff41")));
        arraylist.add(Integer.valueOf(Color.parseColor("#c6ff00")));
        arraylist.add(Integer.valueOf(Color.parseColor("#aeea00")));
        arraylist.add(Integer.valueOf(Color.parseColor("#fffde7")));
        arraylist.add(Integer.valueOf(Color.parseColor("#fff9c4")));
        arraylist.add(Integer.valueOf(Color.parseColor("#fff59d")));
        arraylist.add(Integer.valueOf(Color.parseColor("#fff176")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffee58")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffeb3b")));
        arraylist.add(Integer.valueOf(Color.parseColor("#fdd835")));
        arraylist.add(Integer.valueOf(Color.parseColor("#fbc02d")));
        arraylist.add(Integer.valueOf(Color.parseColor("#f9a825")));
        arraylist.add(Integer.valueOf(Color.parseColor("#f57f17")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffff8d")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffff00")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffea00")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffd600")));
        arraylist.add(Integer.valueOf(Color.parseColor("#fff8e1")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffecb3")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffe082")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffd54f")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffca28")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffc107")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffb300")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffa000")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ff8f00")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ff6f00")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffe57f")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffd740")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffc400")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffab00")));
        arraylist.add(Integer.valueOf(Color.parseColor("#fff3e0")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffe0b2")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffcc80")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffb74d")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffa726")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ff9800")));
        arraylist.add(Integer.valueOf(Color.parseColor("#fb8c00")));
        arraylist.add(Integer.valueOf(Color.parseColor("#f57c00")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ef6c00")));
        arraylist.add(Integer.valueOf(Color.parseColor("#e65100")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffd180")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffab40")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ff9100")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ff6d00")));
        arraylist.add(Integer.valueOf(Color.parseColor("#fbe9e7")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffccbc")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ffab91")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ff8a65")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ff7043")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ff5722")));
        arraylist.add(Integer.valueOf(Color.parseColor("#f4511e")));
        arraylist.add(Integer.valueOf(Color.parseColor("#e64a19")));
        arraylist.add(Integer.valueOf(Color.parseColor("#d84315")));
        arraylist.add(Integer.valueOf(Color.parseColor("#bf360c")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ff9e80")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ff6e40")));
        arraylist.add(Integer.valueOf(Color.parseColor("#ff3d00")));
        arraylist.add(Integer.valueOf(Color.parseColor("#dd2c00")));
        arraylist.add(Integer.valueOf(Color.parseColor("#efebe9")));
        arraylist.add(Integer.valueOf(Color.parseColor("#d7ccc8")));
        arraylist.add(Integer.valueOf(Color.parseColor("#bcaaa4")));
        arraylist.add(Integer.valueOf(Color.parseColor("#a1887f")));
        arraylist.add(Integer.valueOf(Color.parseColor("#8d6e63")));
        arraylist.add(Integer.valueOf(Color.parseColor("#795548")));
        arraylist.add(Integer.valueOf(Color.parseColor("#6d4c41")));
        arraylist.add(Integer.valueOf(Color.parseColor("#5d4037")));
        arraylist.add(Integer.valueOf(Color.parseColor("#4e342e")));
        arraylist.add(Integer.valueOf(Color.parseColor("#3e2723")));
        arraylist.add(Integer.valueOf(Color.parseColor("#fafafa")));
        arraylist.add(Integer.valueOf(Color.parseColor("#f5f5f5")));
        arraylist.add(Integer.valueOf(Color.parseColor("#eeeeee")));
        arraylist.add(Integer.valueOf(Color.parseColor("#e0e0e0")));
        arraylist.add(Integer.valueOf(Color.parseColor("#bdbdbd")));
        arraylist.add(Integer.valueOf(Color.parseColor("#9e9e9e")));
        arraylist.add(Integer.valueOf(Color.parseColor("#757575")));
        arraylist.add(Integer.valueOf(Color.parseColor("#616161")));
        arraylist.add(Integer.valueOf(Color.parseColor("#424242")));
        arraylist.add(Integer.valueOf(Color.parseColor("#212121")));
        arraylist.add(Integer.valueOf(Color.parseColor("#eceff1")));
        arraylist.add(Integer.valueOf(Color.parseColor("#cfd8dc")));
        arraylist.add(Integer.valueOf(Color.parseColor("#b0bec5")));
        arraylist.add(Integer.valueOf(Color.parseColor("#90a4ae")));
        arraylist.add(Integer.valueOf(Color.parseColor("#78909c")));
        arraylist.add(Integer.valueOf(Color.parseColor("#607d8b")));
        arraylist.add(Integer.valueOf(Color.parseColor("#546e7a")));
        arraylist.add(Integer.valueOf(Color.parseColor("#455a64")));
        arraylist.add(Integer.valueOf(Color.parseColor("#37474f")));
        arraylist.add(Integer.valueOf(Color.parseColor("#263238")));
        return arraylist;
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap at its current laid-out size; a width or height of
     * 0 makes Bitmap.createBitmap throw IllegalArgumentException.
     */
    private Bitmap renderViewToBitmap(View view) {
        Bitmap mBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        view.draw(canvas);
        return mBitmap;
    }

    /**
     * Hides the keyboard for whichever view has focus; with no focused view it does nothing.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Any tag other than 1, 2 or 3 leaves everything as it is.
     */
    private void cycleTextAlignment() {
        // Tag 1 means center, 2 left and 3 right; each tap moves to the next state and sets
        // textPreview's gravity and the matching icon.
        if (alignButton.getTag().equals(1)) {
            textPreview.setGravity(Gravity.LEFT);
            alignButton.setImageResource(R.drawable.icalignleft);
            alignButton.setTag(2);
        } else if (alignButton.getTag().equals(2)) {
            textPreview.setGravity(Gravity.RIGHT);
            alignButton.setImageResource(R.drawable.icalignright);
            alignButton.setTag(3);
        } else if (alignButton.getTag().equals(3)) {
            textPreview.setGravity(Gravity.CENTER);
            alignButton.setImageResource(R.drawable.iccentertextalignment);
            alignButton.setTag(1);
        }
    }

    /**
     * Flips the circle tag between 0, no shadow, and 1, a black shadow of radius 1.6 offset 4,4,
     * on both the preview and the field. The done button reads the same tag when it renders the
     * sticker.
     */
    private void toggleTextShadow() {
        if (circleToggle.getTag().equals(0)) {
            circleToggle.setImageResource(R.drawable.iccirclepressed);
            circleToggle.setTag(1);
            textPreview.setShadowLayer(1.6F, 4F, 4F, Color.BLACK);
            textInput.setShadowLayer(1.6F, 4F, 4F, Color.BLACK);
        } else if (circleToggle.getTag().equals(1)) {
            circleToggle.setTag(0);
            circleToggle.setImageResource(R.drawable.iccircle);
            textPreview.setShadowLayer(0.0F, 0.0F, 0.0F, Color.TRANSPARENT);
            textInput.setShadowLayer(0.0F, 0.0F, 0.0F, Color.TRANSPARENT);
        }
    }

    /**
     * Lists the fonts asset folder and prefixes each name with fonts/ so the adapter and
     * setFontAndColor get full asset paths; example: a.ttf becomes fonts/a.ttf. A listing failure
     * is printed, and a null array leaves the list without an adapter.
     */
    private void loadFontList() {
        try {
            fontFiles = getAssets().list("fonts");
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        if (fontFiles != null) {
            int i = 0;
            while (i < fontFiles.length) {
                fontFiles[i] = (new StringBuilder()).append("fonts/").append(fontFiles[i]).toString();
                i++;
            }
            FontAdapter fontadapter = new FontAdapter(fontFiles, this);
            fontList.setAdapter(fontadapter);
            fontadapter.setOnFontClickListener(new FontAdapter.OnFontClickListener() {
                @Override
                public void onItemClick(View view, String text) {
                    // The clicked path is applied as the font only; an empty hex leaves the color
                    // alone.
                    setFontAndColor("", text, "");
                }
            });
        }
    }

    /**
     * An empty hex leaves the color and an empty font leaves the typeface as they are. Otherwise
     * both preview and field change, and textColor or fontPath records the choice.
     */
    private void setFontAndColor(String hex, String font, String s) {
        if (!hex.equals("")) {
            textPreview.setTextColor(Color.parseColor(hex));
            textInput.setTextColor(Color.parseColor(hex));
            textColor = Color.parseColor(hex);
        }
        if (!font.equals("")) {
            textPreview.setTypeface(Typeface.createFromAsset(getAssets(), font));
            textInput.setTypeface(Typeface.createFromAsset(getAssets(), font));
            fontPath = font;
        }
    }

    /**
     * Scans running services for one whose class name matches; buildCommand polls it while waiting
     * for ImageCreatorService.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds audio.txt for ffmpeg's concat demuxer by repeating the current track until the copies
     * cover the video, then joins them into audio.mp3 with stream copy.
     * Without MyApplication.currentAudio it returns after the deletes. Otherwise its duration
     * must be positive whenever videoDuration is, or the loop below never reaches its exit check.
     */
    private void mergeAudio() {
        audioListFile = new File(StoragePaths.workDir, "audio.txt");
        audioFile = new File(StoragePaths.workDir, "audio.mp3");
        // The old list and output are deleted first, because appendToAudioList only appends.
        audioFile.delete();
        audioListFile.delete();
        if (audioFile.exists()) {
            audioFile.delete();
        }
        if (MyApplication.currentAudio == null) {
            return;
        }
        // i counts copies already compared, and the list holds i + 1 copies when the check passes.
        // Example: a 9 s video and a 4000 ms track fail at i = 0, 1 and 2 (0, 4000 and 8000 below
        // 9000); at i = 3 the four listed copies cover 12000 ms.
        int i = 0;
        while (true) {
            // A single quote in the path is written as '\'' so the quoted entry stays valid;
            // example: it's.mp3 becomes file 'it'\''s.mp3'.
            appendToAudioList(String.format("file '%s'", MyApplication.currentAudio.path.replace("'", "'\\''")));
            if (videoDuration * 1000f <= (float) (i * MyApplication.currentAudio.duration)) {
                Process process = null;
                try {
                    // Concat demuxer with -safe 0, which accepts the absolute paths in the list,
                    // and stream copy into audio.mp3.
                    process = Runtime.getRuntime().exec(new String[]{
                            ProcessUtils.FFMPEG_PATH, "-f", "concat", "-safe", "0",
                            "-i", audioListFile.getAbsolutePath(), "-c", "copy",
                            "-preset", "ultrafast", "-ac", "2", audioFile.getAbsolutePath()
                    });
                    // stderr is read to its end on each pass, so ffmpeg does not stall on a full
                    // pipe; the lines only go to the log.
                    while (!ProcessUtils.isFinished(process)) {
                        BufferedReader inputReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                        String logLine = "";
                        while ((logLine = inputReader.readLine()) != null) {
                            Log.i("audio", logLine);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    ProcessUtils.release(process);
                }
                // Returns after the single ffmpeg run; an IOException is printed and the method
                // still returns normally.
                return;
            }
            i++;
        }
    }


    /**
     * Runs ffmpegCommand and feeds each stderr line to parseFrameProgress until ProcessUtils
     * reports the process finished. The two-pass export uses it for both passes: the first runs
     * with processStage 0, the finally block sets 1, so SaveVideoTask's pass reports on the upper
     * half of the bar.
     */
    private void runFfmpegWithProgress() {
        try {
            for (String s : ffmpegCommand) {
                Log.e("print", "showProgress: ".concat(String.valueOf(s)));
            }
            // Reset before exec, so a failed exec leaves null, not the previous pass's process,
            // for release in finally.
            this.ffmpegProcess = null;
            this.ffmpegProcess = Runtime.getRuntime().exec(this.ffmpegCommand);
            while (!ProcessUtils.isFinished(this.ffmpegProcess)) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.ffmpegProcess.getErrorStream()));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    parseFrameProgress(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.release(this.ffmpegProcess);
            this.processStage = 1;
        }
    }

    /**
     * Converts each time= token in the line to seconds and scales it to a percent of
     * videoDuration, posting a UI update per token. Example: time=00:00:04.50 is 0·3600 + 0·60 +
     * 4.5 = 4.5 s, which with videoDuration 9 gives 50.
     */
    private int parseFrameProgress(String line) {
        Matcher matcher = Pattern.compile(timeRegex).matcher(line);
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            int progress = 0;
            while (matcher.find()) {
                String group = matcher.group();
                String[] split = group.substring(group.lastIndexOf('=') + 1).split(":");
                float seconds = (Float.valueOf(split[0]).floatValue() * 3600.0f) + (Float.valueOf(split[1]).floatValue() * 60.0f) + Float.valueOf(split[2]).floatValue();
                progress = (int) ((seconds * 100.0f) / this.videoDuration);
                updateProgressUi(seconds);
            }
            // A line with time= stores the percent of its last token; other lines leave
            // lastProgress as it was.
            this.lastProgress = progress;
        }
        return this.lastProgress;
    }

    /**
     * Posts to the main looper, and runOnUiThread from there runs at once because it is already on
     * the main thread.
     */
    private void updateProgressUi(final float seconds) {
        // the watermark pass fills the first half of the bar, the second pass the other half
        final double percent = (double) seconds * 50.0d / (double) this.videoDuration;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // processStage 0 shows percent and 1 shows percent + 50. Example:
                        // videoDuration 9 and 4.5 s encoded give 25 in stage 0 and 75 in stage 1.
                        if (AnimationActivity1.this.processStage == 0) {
                            AnimationActivity1.this.progressText.setText("" + ((int) percent));
                            AnimationActivity1.this.progressBar.animateProgress((int) seconds, 0, (int) percent);
                            return;
                        }
                        AnimationActivity1.this.progressText.setText("" + ((int) (percent + 50.0d)));
                        AnimationActivity1.this.progressBar.animateProgress((int) seconds, 0, (int) (percent + 50.0d));
                    }
                });
            }
        });
    }


    /**
     * Single-pass runner: the same read loop, but each line is logged and passed to
     * parseEncodeProgress, and processStage is left as it is.
     */
    private void runFfmpegLogged() {
        try {
            for (String s : ffmpegCommand) {
                Log.e("print", "showProgress: ".concat(String.valueOf(s)));
            }
            this.ffmpegProcess = null;
            this.ffmpegProcess = Runtime.getRuntime().exec(this.ffmpegCommand);
            while (!ProcessUtils.isFinished(this.ffmpegProcess)) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.ffmpegProcess.getErrorStream()));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    Log.e("process", line);
                    int progress = parseEncodeProgress(line);
                    // Maps progress onto 25–100 for the log only: progress 40 logs 40·75/100 + 25
                    // = 55. The bar itself is set by updateEncodeUi.
                    Log.e("per", "" + (int) (((float) progress) * 75.0f / 100.0f + 25.0f));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.release(this.ffmpegProcess);
        }
    }

    /**
     * Same parsing as parseFrameProgress, but scaled by videoDuration + 2 s. Example:
     * videoDuration 9 and time=00:00:05.50 give 5.5·100/11 = 50.
     */
    private int parseEncodeProgress(String line) {
        Matcher matcher = Pattern.compile(timeRegex).matcher(line);
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            int progress = 0;
            while (matcher.find()) {
                String group = matcher.group();
                String[] split = group.substring(group.lastIndexOf('=') + 1).split(":");
                float seconds = (Float.valueOf(split[0]).floatValue() * 3600.0f) + (Float.valueOf(split[1]).floatValue() * 60.0f) + Float.valueOf(split[2]).floatValue();
                progress = (int) ((seconds * 100.0f) / (this.videoDuration + 2.0f));
                updateEncodeUi(seconds);
            }
            this.lastProgress = progress;
        }
        return this.lastProgress;
    }

    /**
     * Full 0–100 scale on videoDuration + 2 with no stage split; example: 5.5 s of 11 gives 50.
     */
    private void updateEncodeUi(final float seconds) {
        final double percent = (double) seconds * 100.0d / (double) (this.videoDuration + 2.0f);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        AnimationActivity1.this.progressText.setText("" + ((int) percent));
                        AnimationActivity1.this.progressBar.animateProgress((int) seconds, 0, (int) percent);
                    }
                });
            }
        });
    }


    /**
     * Deletes the .temp_image and .temp folders under StoragePaths.rootDir once an export has
     * reached ShareActivity.
     */
    private void clearTempFolders() {
        File file = new File(StoragePaths.rootDir + "/.temp_image");
        File file2 = new File(StoragePaths.rootDir + "/.temp");
        deleteRecursively(file);
        deleteRecursively(file2);
    }

    /**
     * Deletes a directory tree depth first, children before their parent; a path that is not a
     * directory is left alone.
     */
    private void deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] list = file.list();
            for (int i = 0; i < list.length; i++) {
                File file2 = new File(file, list[i]);
                if (file2.isDirectory()) {
                    deleteRecursively(file2);
                    file2.delete();
                } else {
                    file2.delete();
                }
            }
            file.delete();
        }
    }

    /**
     * Pausing stops the tick loop after the current tick and pauses the audio; onResume does not
     * restart it, a tap on the video does.
     */
    public void onPause() {
        super.onPause();
        playbackController.pausePlayback();
    }

    /**
     * The player is released and cleared so no later call touches a released player from this
     * activity.
     */
    public void onDestroy() {
        super.onDestroy();
        app.setCallback(null);
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Stops preview audio and pending ticks, marks the export as two-pass and starts
     * CreateVideoTask.
     */
    private void startVideoCreation() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        handler.removeCallbacks(playbackController);
        shouldPreview = true;
        new CreateVideoTask().execute(new String[0]);
    }

    /**
     * Second pass of the two-pass export: overlays the watermark PNG at the bottom-right of the
     * first-pass file, writes ImagVid_ plus the current millis .mp4 in the app folder, then opens
     * ShareActivity.
     */
    class SaveVideoTask extends AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void> {
        protected java.lang.Void prepareOutput(java.lang.Void... voidArr) {
            // App folder under external storage, named by the folder_name string; created when
            // missing.
            outputPath = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsoluteFile())).append("/").append(AnimationActivity1.this.getResources().getString(R.string.folder_name)).toString();
            File file = new File(outputPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // currentTimeMillis in the name gives each export a new file.
            AnimationActivity1.this.outputPath = file.getAbsolutePath() + "//ImagVid_" + System.currentTimeMillis() + ".mp4";
            // overlay=x:y puts the logo at videoWidth − logoWidth by videoHeight − logoHeight, its
            // bottom-right corner; example: a 720×1280 video and the 125×50 logo give
            // overlay=595:1230. -t cuts the output to videoDuration seconds.
            ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", videoOutputPath, "-vf", "movie=" + tempImagePath + " [watermark]; [in][watermark] overlay=" + (videoWidth - logoWidth) + ":" + (videoHeight - logoHeight) + " [out]", "-t", "" + videoDuration, outputPath};
            // processStage is already 1 from the first pass, so this pass drives the bar from 50
            // towards 100.
            runFfmpegWithProgress();
            Log.e("print", "onCreate: " + (videoWidth - logoWidth));
            Log.e("print", "onCreate: " + (videoHeight - logoHeight));
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + finalVideoPath);
            return null;
        }

        protected void onPreExecute() {
        }

        protected java.lang.Void doInBackground(java.lang.Void... voidArr) {
            return prepareOutput(voidArr);
        }

        /**
         * Registers the file with the media scanner, closes the progress dialog, opens
         * ShareActivity with request 99, shows the interstitial if one is loaded and clears the
         * working folders.
         */
        protected void onVideoSaved(java.lang.Void result) {
            MediaScannerConnection.scanFile(AnimationActivity1.this.getApplicationContext(), new String[]{outputPath}, null, new OnScanCompletedListener() {
                public void onScanCompleted(String str, Uri uri) {
                }
            });
            boolean hasProgressDialog = true;
            if (progressDialog == null) {
                hasProgressDialog = false;
            }
            if (progressDialog.isShowing() & hasProgressDialog) {
                progressDialog.dismiss();
            }
            finalVideoPath = outputPath;
            shareUri = Uri.parse(finalVideoPath);
            startActivityForResult(new Intent(AnimationActivity1.this, ShareActivity.class).setData(shareUri), 99);
            showInterstitial();
            // Deletes each entry directly inside this folder; File.delete removes only empty
            // directories, so subfolders with content stay.
            File file = new File(ProcessUtils.storageRoot + ProcessUtils.pathSeparator + ProcessUtils.folderName);
            if (file.isDirectory()) {
                String[] list = file.list();
                for (int i = 0; i < list.length; i++) {
                    new File(file, list[i]).delete();
                }
            }
            clearTempFolders();
        }

        protected void onPostExecute(java.lang.Void result) {
            onVideoSaved(result);
        }

        private SaveVideoTask() {
        }
    }

    /**
     * Hands appListener to the app while visible; onStop and onDestroy clear it again.
     */
    public void onResume() {
        super.onResume();
        app.setCallback(appListener);
    }


    public void onStop() {
        super.onStop();
        app.setCallback(null);
    }

    /**
     * Only RESULT_OK results are handled, and flagW is cleared for every result. 101 music
     * picked, 99 share closed, 102/103/105 selection edited, 112 finish.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        app.flagW = false;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A picked track becomes the preview audio: hasSelection tells
                // prepareBackgroundMusic not to load the theme audio again, and the frame counter
                // rewinds.
                case 101:
                    musicPanel.setVisibility(View.VISIBLE);
                    MyApplication.hasSelection = true;
                    currentFrame = 0;
                    songName.setText(app.getCurrentAudio().name);
                    songName.setTextColor(getResources().getColor(R.color.textcolor1));
                    prepareAudioPlayer();
                    break;
                case 99:
                    // Returning OK from the share screen closes this editor with OK as well.
                    setResult(RESULT_OK);
                    finish();
                    break;

                // The image service restarts from an empty cache only when it has stopped or is
                // not running; either way the seek bar and end time are sized for the new
                // selection. Example: 6 photos at 2.0 s give a maximum of 150 and an end time of
                // 00:10.
                case 105:
                    playbackController.restartPlayback();
                    if (ImageCreatorService.stopped || !MyApplication.isServiceRunning(getApplicationContext(), ImageCreatorService.class)) {
                        MyApplication.pending = false;
                        MyApplication.cachedPaths.clear();
                        MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                        Intent serviceIntent = new Intent(getApplicationContext(), ImageCreatorService.class);
                        serviceIntent.putExtra("selected_theme", app.getSavedTheme(getApplicationContext()));
                        startService(serviceIntent);
                    }
                    currentFrame = 0;
                    playSeekBar.setProgress(currentFrame);
                    photos = app.getSelectedItems();
                    int selectionSeconds = (int) ((float) (photos.size() - 1) * secondsPerPhoto);
                    playSeekBar.setMax((app.getSelectedItems().size() - 1) * 30);
                    endTimeText.setText(String.format("%02d:%02d", Integer.valueOf(selectionSeconds / 60), Integer.valueOf(selectionSeconds % 60)));
                    break;

                // isChanged decides. A change stops the service, rewinds, and starts it again 1000
                // ms later from an empty cache; without a change the service restarts only if it
                // has stopped.
                case 102:
                    if (isChanged()) {
                        stopService(new Intent(getApplicationContext(), ImageCreatorService.class));
                        playbackController.restartPlayback();


                        playSeekBar.postDelayed(new Runnable() {
                            public void run() {
                                MyApplication.pending = false;
                                MyApplication.cachedPaths.clear();
                                MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                                Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
                                intent.putExtra("selected_theme", app.getSavedTheme(getApplicationContext()));
                                startService(intent);
                            }

                        }, 1000L);
                        int totalSeconds = (int) ((float) (photos.size() - 1) * secondsPerPhoto);
                        photos = app.getSelectedItems();
                        playSeekBar.setMax((app.getSelectedItems().size() - 1) * 30);
                        endTimeText.setText(String.format("%02d:%02d", Integer.valueOf(totalSeconds / 60), Integer.valueOf(totalSeconds % 60)));
                    } else {
                        if (ImageCreatorService.stopped) {
                            MyApplication.pending = false;
                            MyApplication.cachedPaths.clear();
                            MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                            Intent serviceIntent = new Intent(getApplicationContext(), ImageCreatorService.class);
                            serviceIntent.putExtra("selected_theme", app.getSavedTheme(getApplicationContext()));
                            startService(serviceIntent);
                            currentFrame = 0;
                            playSeekBar.setProgress(0);
                        }

                        int totalSeconds = (int) ((float) (photos.size() - 1) * secondsPerPhoto);
                        photos = app.getSelectedItems();
                        playSeekBar.setMax((app.getSelectedItems().size() - 1) * 30);
                        endTimeText.setText(String.format("%02d:%02d", Integer.valueOf(totalSeconds / 60), Integer.valueOf(totalSeconds % 60)));
                    }
                    break;
                default:
                    // Same handling as request 105, with the app instance as the context for the
                    // service check.
                    if (requestCode == 103) {
                        playbackController.restartPlayback();
                        if (ImageCreatorService.stopped || !MyApplication.isServiceRunning(app, ImageCreatorService.class)) {
                            MyApplication.pending = false;
                            MyApplication.cachedPaths.clear();
                            MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                            Intent serviceIntent = new Intent(getApplicationContext(), ImageCreatorService.class);
                            serviceIntent.putExtra("selected_theme", app.getSavedTheme(getApplicationContext()));
                            startService(serviceIntent);
                        }
                        currentFrame = 0;
                        playSeekBar.setProgress(currentFrame);

                        photos = app.getSelectedItems();
                        int totalSeconds = (int) ((float) (photos.size() - 1) * secondsPerPhoto);

                        playSeekBar.setMax((app.getSelectedItems().size() - 1) * 30);
                        endTimeText.setText(String.format("%02d:%02d", Integer.valueOf(totalSeconds / 60), Integer.valueOf(totalSeconds % 60)));
                    } else if (requestCode == 112) {
                        // Request 112 closes this editor with OK.
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * Changed when the snapshot is longer than the current selection or any index they share has a
     * different image path; both cases also set MyApplication.pending. A longer current selection
     * with the same prefix, or an empty snapshot, counts as unchanged.
     */
    private boolean isChanged() {
        if (savedPhotos.size() > app.getSelectedItems().size()) {
            MyApplication.pending = true;
            return true;
        }

        for (int i = 0; i < savedPhotos.size(); i++) {
            if (!savedPhotos.get(i).imagePath.equals(app.getSelectedItems().get(i).imagePath)) {
                MyApplication.pending = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Every progress change, including those showNextFrame sets, moves currentFrame to the thumb.
     * During a drag the thumb is held at or below the cached count, example: 40 cached and a drag
     * to 70 give 40, then the frame is drawn and the audio seeks to match.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        currentFrame = progress;
        if (isSeeking) {
            seekBar.setProgress(Math.min(progress, seekBar.getSecondaryProgress()));
            showNextFrame();
            seekToCurrentFrame();
        }
    }

    /**
     * Keeps the audio in step with a drag; does nothing without a player.
     */
    private void seekToCurrentFrame() {
        if (audioPlayer != null) {
            try {
                // Audio position in ms is frame/30 · secondsPerPhoto · 1000, wrapped by the track
                // length because the player loops. Example: frame 90 at 2.0 s is 6000 ms, which
                // becomes 2000 ms on a 4000 ms track. A duration of 0 throws ArithmeticException,
                // which this catch does not cover.
                audioPlayer.seekTo((int) ((float) currentFrame / 30f * secondsPerPhoto * 1000f) % audioPlayer.getDuration());
            } catch (IllegalStateException illegalstateexception) {
                illegalstateexception.printStackTrace();
            }
        }
    }

    /**
     * isSeeking is true only between touch start and stop; meanwhile showNextFrame leaves the seek
     * bar position alone.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
    }

    /**
     * Rewinds the preview and empties the frame cache, Glide's memory cache, its disk cache on a
     * background thread as Glide requires, and StoragePaths' cache; then shows the loader and sets
     * up audio, which restarts playback.
     */
    public void resetPreview() {
        MyApplication.pending = false;
        MyApplication.cachedPaths.clear();
        handler.removeCallbacks(playbackController);
        playbackController.restartPlayback();
        Glide.get(this).clearMemory();
        Thread thread = new Thread() {
            public void run() {
                Glide.get(getApplicationContext()).clearDiskCache();
            }

        };
        thread.start();
        StoragePaths.clearCache();
        imageLoader = Glide.with(this);
        loaderView.setVisibility(View.VISIBLE);
        prepareBackgroundMusic();
    }

    /**
     * With a picked track playback starts at once. Otherwise a thread copies the theme's raw audio
     * to tempAudioDir/temp.mp3, measures it and stores it as the current audio, then on the UI
     * thread rebuilds the player and starts playback.
     */
    public void prepareBackgroundMusic() {
        if (MyApplication.hasSelection) {
            playbackController.startPlayback();
        } else {
            Thread thread = new Thread() {
                public void run() {
                    ThemeType animationmode = app.transitionMode;
                    try {
                        StoragePaths.tempAudioDir.mkdirs();
                        final File file = new File(StoragePaths.tempAudioDir, "temp.mp3");
                        if (file.exists()) {
                            StoragePaths.deleteFile(file);
                        }
                        InputStream inputstream = getResources().openRawResource(animationmode.getRawResId());
                        final FileOutputStream out = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        do {
                            int len = inputstream.read(buffer);
                            if (len <= 0) {
                                break;
                            }
                            out.write(buffer, 0, len);
                        } while (true);
                        inputstream.close();
                        out.close();
                        MediaPlayer mediaplayer = new MediaPlayer();
                        mediaplayer.setDataSource(file.getAbsolutePath());
                        mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaplayer.prepare();
                        final AudioSource audioItem = new AudioSource();
                        audioItem.path = file.getAbsolutePath();
                        audioItem.duration = mediaplayer.getDuration();
                        mediaplayer.setOnPreparedListener(new OnPreparedListener() {
                            public void onPrepared(MediaPlayer mediaplayer1) {
                                audioItem.duration = mediaplayer1.getDuration();
                                mediaplayer1.stop();
                            }
                        });
                        mediaplayer.release();
                        audioItem.id = "temp";
                        // On failure the current audio is null, so mergeAudio writes no list and
                        // buildCommand uses the commands without audio.
                        app.setCurrentAudio(audioItem);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        app.setCurrentAudio(null);
                    }
                    // Player set-up and playback start run on the UI thread after the copy,
                    // whether it succeeded or not.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            prepareAudioPlayer();
                            playbackController.startPlayback();
                        }
                    });
                }
            };
            thread.start();
        }
    }

    /**
     * Draws the whole sticker container into one bitmap and saves it as the overlay PNG.
     */
    private void captureSticker() {
        stickerBitmap = renderStickerBitmap(stickerContainer);
        saveStickerBitmap(stickerBitmap);
    }

    /**
     * Same as renderViewToBitmap: ARGB_8888 at the view's laid-out size, which keeps alpha for the
     * overlay.
     */
    private Bitmap renderStickerBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Always writes workDir/stickerimage.png, replacing the previous one, scaled to the thumb size
     * the frames use. On failure stickerOverlayPath keeps its old value.
     */
    private void saveStickerBitmap(Bitmap bitmap) {
        Environment.getExternalStorageDirectory();
        if (!StoragePaths.workDir.exists()) {
            StoragePaths.workDir.mkdirs();
        }
        String fileName = (new StringBuilder("stickerimage")).append(".png").toString();
        // Any old sticker PNG is deleted before the new one is written.
        if ((new File(StoragePaths.workDir, fileName)).exists()) {
            (new File(StoragePaths.workDir, fileName)).delete();
        }
        File file = new File(StoragePaths.workDir, fileName);
        file.renameTo(file);
        String path = "file://" + StoragePaths.workDir.getAbsolutePath() + "/" + fileName;
        String fullpath = StoragePaths.workDir.getAbsolutePath() + "/" + fileName;
        stickerFilePath =  null;
        stickerFilePath = fullpath;
        Bitmap scalebitmap = bitmap;

        // Resized only when the size differs: width is compared with MyApplication.thumbHeight and
        // height with MyApplication.thumbWidth, the same order the frame overlay in buildCommand
        // uses.
        if (scalebitmap.getWidth() != MyApplication.thumbHeight || scalebitmap.getHeight() != MyApplication.thumbWidth) {
            scalebitmap = BitmapScaler.scaleBitmap(scalebitmap, MyApplication.thumbHeight, MyApplication.thumbWidth);
        }
        try {
            OutputStream fileoutputstream = new FileOutputStream(file);
            scalebitmap.compress(Bitmap.CompressFormat.PNG, 100, fileoutputstream);
            fileoutputstream.flush();
            fileoutputstream.close();
            // The media scanner is told about the new PNG with an image type.
            MediaScannerConnection.scanFile(this, new String[]{
                    stickerFilePath
            }, new String[]{
                    "image/*"
            }, null);
            // A non-empty stickerOverlayPath is what adds the sticker overlay input to the ffmpeg
            // command.
            app.setStickerOverlayPath(stickerFilePath);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Full-screen dialog that offers a rewarded video before export.
     */
    private void setupCreateDialog() {
        // Built once in onCreate and reused; the logo tap shows it.
        createDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        createDialog.setContentView(R.layout.dailog_create);
        createDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Only a back-key release is passed on to the dialog's default handling; every other key
        // event is consumed here.
        createDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                } else {
                    return true;
                }
            }
        });
        // The save_ad row starts the rewarded flow; the close icon only dismisses the dialog.
        LinearLayout linearlayout = createDialog.findViewById(R.id.save_ad);
        ((ImageView) createDialog.findViewById(R.id.closedialog)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                createDialog.dismiss();
            }
        });
        linearlayout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showRewardedVideo();
            }
        });
    }


    /**
     * Creates the rewarded video, wires its listener and starts loading. The export begins only
     * from onAdClosed with the reward earned; closing early shows a toast and loads again.
     */
    public void loadRewardedAd(){
        rewardedAd = RewardedVideoAdFactory.create(AnimationActivity1.this);
        rewardedAd.setListener(new RewardedVideoAdListener() {
            @Override
            public void onAdLoaded() {
                Bundle bundle = new Bundle();
                // Each ad event logs the ad unit id from Splash_Activity.config under its own
                // event name.
                bundle.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
                analytics.logEvent("AdMobVideoLoaded", bundle);
            }

            @Override
            public void onAdOpened() {
            }


            @Override
            public void onRewardedVideoStarted() {
            }


            @Override
            public void onAdClosed() {
                if (AnimationActivity1.this.rewardEarned) {
                    // Starts the export without touching shouldPreview, so it keeps the value it
                    // has: false unless the done button ran before.
                    new CreateVideoTask().execute(new String[]{});
                } else {
                    Toast.makeText(AnimationActivity1.this, "Make sure you watch full video or try again.", Toast.LENGTH_SHORT).show();
                    AnimationActivity1.this.loadRewardedVideo();
                }

            }


            @Override
            public void onRewarded(RewardItem rewardItem) {
                // A null item or an amount of 0 does not count as a reward.
                if (rewardItem != null && rewardItem.getAmount() > 0) {
                    AnimationActivity1.this.rewardEarned = true;
                }
            }


            @Override
            public void onRewardedVideoCompleted() {
                // Completion closes the offer dialog; the export itself waits for onAdClosed.
                createDialog.dismiss();
            }


            @Override
            public void onAdLeftApplication() {
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
                Toast.makeText(AnimationActivity1.this, "failed", Toast.LENGTH_SHORT).show();
                // rewardFailed lets the next offer tap export without an ad.
                AnimationActivity1.this.rewardFailed = true;
                Log.e("print", "onRewardedVideoAdFailedToLoad: ".concat(String.valueOf(errorCode)));
            }


        });
        loadRewardedVideo();

    }

    /**
     * Loads only when an ad object exists and nothing is loaded yet, logging a loading event
     * first.
     */
    public void loadRewardedVideo() {
        if (this.rewardedAd != null && !this.rewardedAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
            this.analytics.logEvent("AdMobVideoLoading", bundle);
            this.rewardedAd.loadAd(Splash_Activity.config.getAdmobVideo(), new AdRequest.Builder().build());
        }
    }

    /**
     * Returns true when it shows the ad or, after a load failure, starts the export directly. With
     * no loaded ad and no failure it does nothing and returns false.
     */
    public boolean showRewardedVideo() {
        if (this.rewardedAd == null || this.rewardedAd != null && !this.rewardedAd.isLoaded()) {
            if (this.rewardFailed) {
                new CreateVideoTask().execute(new String[]{});
                return true;
            }
        }  else {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobVideo());
            this.analytics.logEvent("AdMobVideoShow", bundle);
            this.rewardedAd.show();
            return true;
        }
        return false;
    }


    /**
     * Frame panel pick: position 0, the None entry, passes resource id 0 and others the item's
     * frame id; notifyDataSetChanged redraws the list.
     */
    @Override
    public void onItemClick(int position) {
        if (position == 0) {
            setFrameResource(0);
        } else {
            setFrameResource(frameItems.get(position).getFrameResId());
        }
        frameAdapter.notifyDataSetChanged();
    }

    /**
     * Closing the interstitial loads the next one, so a fresh ad is ready for the following
     * export.
     */
    private void setupInterstitialAd(final Context context) {
        this.interstitialAd = new InterstitialAd(context);
        this.interstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                Bundle bundle = new Bundle();
                bundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
                AnimationActivity1.this.analytics.logEvent("AdMobInterLoaded", bundle);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });
    }

    /**
     * Loads only when an ad object exists and nothing is loaded yet, logging a loading event
     * first.
     */
    private void loadInterstitial() {
        if (this.interstitialAd != null && !this.interstitialAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            this.analytics.logEvent("AdMobInterLoading", bundle);
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shown only when already loaded; otherwise the export goes on to ShareActivity without it.
     */
    private void showInterstitial() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            this.analytics.logEvent("AdMobInterShow", bundle);
            this.interstitialAd.show();
        }
    }


    /**
     * Export task: onPreExecute shows the progress dialog with a banner, doInBackground builds and
     * runs the ffmpeg command, and onPostExecute either opens ShareActivity or starts
     * SaveVideoTask for the watermark pass.
     */
    class CreateVideoTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            // Full-screen and not cancelable, so the export cannot be dismissed while ffmpeg runs.
            progressDialog = new Dialog(AnimationActivity1.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.dialog_process);

            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            progressDialog.setCancelable(false);
            progressText = (TextView) progressDialog.findViewById(R.id.txtper);
            progressBar = progressDialog.findViewById(R.id.progress_bar);
            FrameLayout bannerPlaceHolder = (FrameLayout) progressDialog.findViewById(R.id.native_ad);
            progressDialog.show();
            // The banner is requested after show(), into the dialog's native_ad placeholder.
            AdBannerLoader.loadLargeBannerAd(AnimationActivity1.this, bannerPlaceHolder);
        }

        protected String doInBackground(String... strArr) {
            return buildCommand(strArr);
        }

        protected void onPostExecute(String str) {
            onVideoCreated(str);
        }

        protected String buildCommand(String... strArr) {
            System.currentTimeMillis();
            // Length of the output in seconds, reused for -t, the audio loop and both progress
            // scales. Example: secondsPerPhoto 2.0 with 5 photos gives 2·5 − 1 = 9 s.
            videoDuration = (MyApplication.secondsPerPhoto * ((float) app.getSelectedItems().size())) - 1.0f;
            // mergeAudio compares against videoDuration, so the duration has to be set before it
            // runs.
            mergeAudio();
            // wait until the image service has rendered every frame
            while (!ImageCreatorService.stopped && AnimationActivity1.this.isServiceRunning(ImageCreatorService.class)) {

            }
            Log.e("isImageComplate", "createVideo: " + ImageCreatorService.stopped);
            // video.txt is deleted and rebuilt from the sorted cache, because appendToVideoList
            // only appends. Sorting compares paths as strings, so frame file names must sort in
            // playback order.
            new File(StoragePaths.workDir, "video.txt").delete();
            Collections.sort(MyApplication.cachedPaths);
            for (int i = 0; i < MyApplication.cachedPaths.size(); i++) {
                // Each line is a concat entry of the form file '<path>'.
                AnimationActivity1.appendToVideoList(String.format("file '%s'", MyApplication.cachedPaths.get(i)));
            }
            // videoOutputPath first names the output folder, then the first pass's .mp4 in it. The
            // single pass (no preview) names its own file in the ProcessUtils.folderName subfolder.
            videoOutputPath = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsoluteFile())).append("/").append(getResources().getString(R.string.folder_name)).toString();
            // The folderName subfolder is created up front; only the single pass writes into it.
            if (!new File(videoOutputPath + "/" + ProcessUtils.folderName).exists()) {
                new File(videoOutputPath + "/" + ProcessUtils.folderName).mkdirs();
            }
            File file = new File(videoOutputPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            videoOutputPath = file.getAbsolutePath() + "/ImgVid_" + System.currentTimeMillis() + ".mp4";

            // Four inputs choose the command: shouldPreview picks the output folder and runner,
            // then currentAudio, the selected frame and the sticker overlay pick the arguments.
            // Without audio there is no frame overlay and no -t, so the length follows the frame
            // count.
            if (!shouldPreview) {
                videoOutputPath = file.getAbsolutePath() + "/" + ProcessUtils.folderName + "/ImgVid_" + System.currentTimeMillis() + ".mp4";
                if (MyApplication.currentAudio == null) {
                    if (app.getStickerOverlayPath() != null && !app.getStickerOverlayPath().equals("")) {
                        // "-r" before "-i" sets the input rate of the listed images to
                        // 30/secondsPerPhoto, and "-r 30" after sets the output rate. Example:
                        // secondsPerPhoto 2.0 writes "15.0" as the input rate. String concatenation
                        // of a float always adds ".0" for whole values.
                        ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-r", "" + (30.0f / MyApplication.secondsPerPhoto), "-f", "concat", "-safe", "0", "-i", videoListFile.getAbsolutePath(), "-i", app.getStickerOverlayPath(), "-filter_complex", "overlay= 0:0", "-r", "30", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", videoOutputPath};
                    } else {
                        ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-r", "" + (30.0f / MyApplication.secondsPerPhoto), "-f", "concat", "-safe", "0", "-i", videoListFile.getAbsolutePath(), "-r", "30", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", videoOutputPath};
                    }
                } else if (app.getSelectedFrameResId() != -1) {
                    // The frame PNG is rewritten at StoragePaths.tempImageFile for every export
                    // that uses a frame.
                    frameImagePath = StoragePaths.tempImageFile.getAbsolutePath();
                    if (new File(frameImagePath).exists()) {
                        new File(frameImagePath).delete();
                    }
                    try {
                        Bitmap frameBitmap = BitmapFactory.decodeResource(getResources(), app.getSelectedFrameResId());
                        if (frameBitmap.getWidth() != MyApplication.thumbHeight || frameBitmap.getHeight() != MyApplication.thumbWidth) {
                            frameBitmap = BitmapScaler.scaleBitmap(frameBitmap, MyApplication.thumbHeight, MyApplication.thumbWidth);
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(StoragePaths.tempImageFile);
                        frameBitmap.compress(CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        // The bitmap is recycled once written, since ffmpeg reads the file, not
                        // the bitmap.
                        frameBitmap.recycle();
                        System.gc();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (app.getStickerOverlayPath() != null && !app.getStickerOverlayPath().equals("")) {
                        // Three video inputs, frames, frame PNG and stickers, chained as two
                        // overlays at 0:0; the merged audio is input 3 and -t trims to
                        // videoDuration.
                        ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-r", "" + (30.0f / MyApplication.secondsPerPhoto), "-f", "concat", "-safe", "0", "-i", videoListFile.getAbsolutePath(), "-i", StoragePaths.tempImageFile.getAbsolutePath(), "-i", app.getStickerOverlayPath(), "-filter_complex", "[0:v][1:v]overlay=0:0 [tmp];[tmp][2:v]overlay=0:0", "-i", audioFile.getAbsolutePath(), "-strict", "experimental", "-r", "30", "-t", "" + videoDuration, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", videoOutputPath};
                    } else {
                        // Frames with the frame PNG overlaid at 0:0, plus the audio input, trimmed
                        // to videoDuration.
                        ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-r", "" + (30.0f / MyApplication.secondsPerPhoto), "-f", "concat", "-safe", "0", "-i", videoListFile.getAbsolutePath(), "-i", StoragePaths.tempImageFile.getAbsolutePath(), "-i", audioFile.getAbsolutePath(), "-filter_complex", "overlay= 0:0", "-strict", "experimental", "-r", "30", "-t", "" + videoDuration, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", videoOutputPath};
                    }
                } else if (app.getStickerOverlayPath() != null && !app.getStickerOverlayPath().equals("")) {
                    // Sticker PNG over the frames plus the audio input, trimmed to videoDuration.
                    ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-r", "" + (30.0f / MyApplication.secondsPerPhoto), "-f", "concat", "-safe", "0", "-i", videoListFile.getAbsolutePath(), "-i", app.getStickerOverlayPath(), "-i", audioFile.getAbsolutePath(), "-filter_complex", "overlay= 0:0", "-strict", "experimental", "-r", "30", "-t", "" + videoDuration, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", videoOutputPath};
                } else {
                    // Frames and audio only, trimmed to videoDuration.
                    ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-r", "" + (30.0f / MyApplication.secondsPerPhoto), "-f", "concat", "-safe", "0", "-i", videoListFile.getAbsolutePath(), "-i", audioFile.getAbsolutePath(), "-strict", "experimental", "-r", "30", "-t", "" + videoDuration, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", videoOutputPath};
                }
            } else if (MyApplication.currentAudio == null) {

                if (app.getStickerOverlayPath() != null && !app.getStickerOverlayPath().equals("")) {
                    // No audio: sticker PNG over the frames, length set by the frame count.
                    ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-r", "" + (30.0f / MyApplication.secondsPerPhoto), "-f", "concat", "-safe", "0", "-i", videoListFile.getAbsolutePath(), "-i", app.getStickerOverlayPath(), "-filter_complex", "overlay= 0:0", "-r", "30", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", videoOutputPath};
                } else {
                    // No audio and no sticker: the frames alone.
                    ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-r", "" + (30.0f / MyApplication.secondsPerPhoto), "-f", "concat", "-safe", "0", "-i", videoListFile.getAbsolutePath(), "-r", "30", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", videoOutputPath};
                }
            } else if (app.getSelectedFrameResId() != -1) {
                frameImagePath = StoragePaths.tempImageFile.getAbsolutePath();
                if (new File(frameImagePath).exists()) {
                    new File(frameImagePath).delete();
                }
                try {
                    Bitmap frameBitmap = BitmapFactory.decodeResource(getResources(), app.getSelectedFrameResId());
                    if (frameBitmap.getWidth() != MyApplication.thumbHeight || frameBitmap.getHeight() != MyApplication.thumbWidth) {
                        frameBitmap = BitmapScaler.scaleBitmap(frameBitmap, MyApplication.thumbHeight, MyApplication.thumbWidth);
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(StoragePaths.tempImageFile);
                    frameBitmap.compress(CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    frameBitmap.recycle();
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (app.getStickerOverlayPath() != null && !app.getStickerOverlayPath().equals("")) {
                    ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-r", "" + (30.0f / MyApplication.secondsPerPhoto), "-f", "concat", "-safe", "0", "-i", videoListFile.getAbsolutePath(), "-i", StoragePaths.tempImageFile.getAbsolutePath(), "-i", app.getStickerOverlayPath(), "-filter_complex", "[0:v][1:v]overlay=0:0 [tmp];[tmp][2:v]overlay=0:0", "-i", audioFile.getAbsolutePath(), "-strict", "experimental", "-r", "30", "-t", "" + videoDuration, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", videoOutputPath};
                } else {
                    ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-r", "" + (30.0f / MyApplication.secondsPerPhoto), "-f", "concat", "-safe", "0", "-i", videoListFile.getAbsolutePath(), "-i", StoragePaths.tempImageFile.getAbsolutePath(), "-i", audioFile.getAbsolutePath(), "-filter_complex", "overlay= 0:0", "-strict", "experimental", "-r", "30", "-t", "" + videoDuration, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", videoOutputPath};
                }
            } else {

                if (app.getStickerOverlayPath() != null && !app.getStickerOverlayPath().equals("")) {
                    ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-r", "" + (30.0f / MyApplication.secondsPerPhoto), "-f", "concat", "-safe", "0", "-i", videoListFile.getAbsolutePath(), "-i", app.getStickerOverlayPath(), "-i", audioFile.getAbsolutePath(), "-filter_complex", "overlay= 0:0", "-strict", "experimental", "-r", "30", "-t", "" + videoDuration, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", videoOutputPath};
                } else {
                    ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-r", "" + (30.0f / MyApplication.secondsPerPhoto), "-f", "concat", "-safe", "0", "-i", videoListFile.getAbsolutePath(), "-i", audioFile.getAbsolutePath(), "-strict", "experimental", "-r", "30", "-t", "" + videoDuration, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", videoOutputPath};
                }
            }

            // The single pass reports on the full 0–100 scale; the two-pass first pass uses the
            // half-bar scale.
            if (!shouldPreview) {
                runFfmpegLogged();
            } else {

                runFfmpegWithProgress();
            }

            // Printed for debugging; finalVideoPath still holds the previous export's path at this
            // point.
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + finalVideoPath);
            return null;
        }

        /**
         * Scans the new file and records it as finalVideoPath. Single pass: closes the dialog and
         * opens ShareActivity right away. Two-pass: reads the video size for the watermark
         * position and starts SaveVideoTask, leaving the dialog open.
         */
        protected void onVideoCreated(String str) {
            try {
                super.onPostExecute(str);
                MediaScannerConnection.scanFile(AnimationActivity1.this.getApplicationContext(), new String[]{videoOutputPath}, null, new OnScanCompletedListener() {
                    public void onScanCompleted(String str, Uri uri) {
                    }
                });
                finalVideoPath = videoOutputPath;
                if (!shouldPreview) {
                    boolean hasProgressDialog = progressDialog == null ? false : true;
                    if (progressDialog.isShowing() & hasProgressDialog) {
                        progressDialog.dismiss();
                    }
                    shareUri = Uri.parse(finalVideoPath);
                    startActivityForResult(new Intent(AnimationActivity1.this, ShareActivity.class).setData(shareUri), 99);
                    showInterstitial();
                    clearTempFolders();
                    return;
                }
                videoOutputPath = finalVideoPath;
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(videoOutputPath);
                // The video width and height place the watermark at the bottom-right corner in
                // SaveVideoTask. A file without readable size makes Integer.valueOf throw, and the
                // catch rethrows it unchanged.
                videoWidth = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)).intValue();
                videoHeight = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)).intValue();
                mediaMetadataRetriever.release();
                new SaveVideoTask().execute(new Void[0]);
            } catch (Throwable throwable) {
                // Any failure here is rethrown unchecked from onPostExecute on the main thread.
                throw sneakyThrow(throwable);
            }
        }

        /**
         * The unchecked cast to T lets a checked Throwable leave a method whose callers declare
         * nothing; the RuntimeException return type only lets callers write throw.
         */
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }


    /**
     * Drives preview playback as a Runnable that reposts itself on handler. startPlayback starts
     * playback and fades the play/pause icon out, while pausePlayback pauses and fades it in.
     */
    public class PlaybackController implements Runnable {
        ArrayList<ImageItem> frames = new ArrayList<>();
        /**
         * True from pausePlayback until startPlayback; run checks it after each tick.
         */
        boolean paused = false;

        /**
         * One tick: draw the frame, then schedule the next unless paused.
         */
        public void run() {
            showNextFrame();
            if (!paused) {
                // Delay between ticks is secondsPerPhoto · 50 ms, so 2.0 gives 100 ms. It reposts
                // only while not paused, so pausePlayback ends the loop after the current tick.
                handler.postDelayed(playbackController, Math.round(secondsPerPhoto * 50.0F));

            }
        }

        /**
         * The video-area tap reads this to choose between start and pause.
         */
        public boolean isPaused() {
            return paused;
        }

        /**
         * Every call removes pending ticks before posting one, so only one loop runs. Callers such as
         * startVideoCreation and the logo tap remove the callbacks first when they need the loop
         * stopped.
         */
        public void startPlayback() {
            paused = false;
            handler.removeCallbacks(playbackController);
            playAudio();
            handler.postDelayed(playbackController, Math.round(secondsPerPhoto * 50.0F));
            // The play/pause icon fades from full to zero over 500 ms and is set invisible when
            // the fade ends.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
            alphaAnimation.setDuration(500L);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    playPauseButton.setVisibility(View.VISIBLE);
                }

                public void onAnimationEnd(Animation animation) {
                    playPauseButton.setVisibility(View.INVISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {

                }
            });
            playPauseButton.startAnimation(alphaAnimation);
        }

        /**
         * Sets paused, so the next tick does not repost, pauses the audio and fades the icon in
         * over 500 ms. Pending ticks are not removed here, so one already posted still draws a
         * frame.
         */
        public void pausePlayback() {
            paused = true;
            pauseAudio();
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(500L);
            alphaAnimation.setFillAfter(true);
            playPauseButton.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    playPauseButton.setVisibility(View.VISIBLE);
                }

                public void onAnimationEnd(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        /**
         * Pauses, rewinds to frame 0, stops the player, builds a new one from the current audio
         * and moves the seek bar to 0. Playback stays paused until startPlayback runs.
         */
        public void restartPlayback() 
        {
            pausePlayback();
            currentFrame = 0;
            if(audioPlayer!=null)
            {
                // A stopped MediaPlayer needs preparing again before it can start, so
                // prepareAudioPlayer replaces it right after.
                audioPlayer.stop();
            }
            prepareAudioPlayer();
            playSeekBar.setProgress(currentFrame);
        }
    }


}
