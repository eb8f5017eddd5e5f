/*
 * Lets the user trim a video to a range picked on a timeline, then crop it to a fixed aspect
 * ratio, and returns the cropped file's path to the caller. Both steps run an ffmpeg executable as
 * a child process. onCreate reads the path, frame index and ratio from the intent extras, sizes
 * the crop view from the video's metadata, and wires up playback. The trim button runs
 * TrimVideoTask, which writes a stream-copied clip, switches the layout to crop mode and makes
 * that clip the new videoPath. The crop button runs CropVideoTask, which maps the crop window from
 * view pixels to video pixels, stores the crop in the SessionState.settingsList entry at framePos,
 * encodes, and finishes with RESULT_OK. Both tasks share ffmpegCommand, outputPath, ffmpegFailed
 * and the dialog's progress views through runFfmpeg, which parses ffmpeg's stderr to move the
 * progress bar.
 */
package com.dorlavia.moviemaker.videoeditor.videocollage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.edmodo.cropper.CropImageView;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import com.dorlavia.moviemaker.videoeditor.vidtrim.K4LVideoTrimmer1;
import com.edmodo.cropper.cropwindow.edge.Edge;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ProcessUtils;
import unnamed.ScreenUtils;
import unnamed.TrimSegment;
import lombok.SneakyThrows;
import unnamed.SessionState;
import unnamed.CompletionListener;
import unnamed.TrimVideoListener;

/**
 * The activity handles its own buttons and SeekBar, and setupTrimmer registers it with the
 * timeline trimmer as both the trim listener and the K4L listener.
 */
public class CollagecropActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompletionListener, TrimVideoListener {

    VideoView videoView;
    /**
     * Stored pixel size read from metadata, not swapped for rotation; rotation is the metadata
     * rotation in degrees, or 0 on API levels without that key.
     */
    int videoWidth,videoHeight;
    int rotation;
    private String currentSecondsText;
    private String durationSecondsText;
    private int durationSeconds;
    private String videoPath;
    private String finalPath;
    LinearLayout backButton, backButtonAlt;
    private SeekBar seekBar;
    CropImageView cropperView;
    private LinearLayout trimCropButton,cropButton;
    private TextView durationText,currentText;
    int screenWidth;
    private ImageView playButton;
    /**
     * cropLeft..cropBottom are the crop window's edges scaled to video pixels; cropX, cropY,
     * cropWidth and cropHeight become the ffmpeg crop filter values; the rest hold the corners
     * used to derive them.
     */
    int cropLeft, cropTop, cropRight, cropBottom,cropX,cropY,limitX,limitY, fromX, fromY, toX, toY;
    private int cropWidth, cropHeight;
    private LinearLayout trimLayout, cropLayout;
    String formattedDuration;
    private K4LVideoTrimmer1 videoTrimmer;

    private String outputPath;
    private Process ffmpegProcess;
    /**
     * Argument vector built by whichever task is running and executed by runFfmpeg.
     */
    private String[] ffmpegCommand;
    /**
     * Set to true at the start of each run and becomes false only when the process exits with code
     * 0, so an IOException from exec also counts as a failure.
     */
    private boolean ffmpegFailed;

    /**
     * Matches ffmpeg progress tokens of the form time=HH:MM:SS.xx, e.g. "time=00:01:05.40".
     */
    String timeRegex = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    private Dialog progressDialog;
    /**
     * Returned by parseProgress for stderr lines that carry no time token, so the reported percent
     * holds steady between updates.
     */
    private int lastPercent = 0;
    /**
     * Read from the trimmer's left and right handles and passed unchanged to ffmpeg's -ss and -t,
     * which treat plain numbers as seconds.
     */
    private long startPos, endPos;
    /**
     * Divisor for every progress percentage; onPrepared sets it to the clip length in seconds and
     * the trim button overwrites it with endPos - startPos.
     */
    private long selectedSeconds;

    private RoundedHorizontalProgressBar progressBar;

    private TextView percentText;
    private double progressPercent;
    /**
     * Supplies the resume position for togglePlayback; it may be replaced by an instance retained
     * across a configuration change in initPlayButton.
     */
    TrimSegment trimSegment = new TrimSegment();
    /**
     * Created while the activity is constructed on the main thread, so its posted runnables run on
     * the UI thread.
     */
    private final Handler uiHandler = new Handler();
    int ratioX,ratioY;
    private int frameWidth,frameHeight;
    /**
     * Index of the collage slot being edited in SessionState.settingsList; it is also returned to
     * the caller in the result intent.
     */
    private int framePos;
    float sourceWidth,sourceHeight,viewWidth,viewHeight;

    /**
     * The order of the setup calls matters: findViews must run before setupTrimmer, which needs
     * videoTrimmer, and screenWidth and cropperView must be set before setupVideoView resizes the
     * crop view to fit the screen width.
     */
    @SneakyThrows
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collagecrop);
        findViews();
        Bundle bundle = getIntent().getExtras();
        videoPath = bundle.getString("videopath");
        trimSegment.setLabel(videoPath);

        framePos = bundle.getInt("frmpos");
        ratioX = bundle.getInt("ratio_x");
        ratioY = bundle.getInt("ratio_y");

        videoPath.split("/");
        // An empty path leaves the shared slot's label untouched.
        if (!videoPath.equals("")) {

            SessionState.settingsList.get(framePos).setLabel(videoPath);
            Log.e("print", "onCreate: " + SessionState.settingsList.get(framePos).getStart());

        }

        setupTrimmer();
        loadFrameSize();
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        // Probes the source before any views are sized. A RuntimeException triggers a retry with
        // an empty header map, and if that also fails the activity leaves through onBackPressed
        // with RESULT_CANCELED. NumberFormatException is a RuntimeException subclass, so listing
        // it first sends it to the empty handler instead of the retry.
        try {

            retr.setDataSource(String.valueOf(videoPath));
        }
        catch (NumberFormatException ex) {

        }
        catch(RuntimeException ex) {
            try {
                retr.setDataSource(String.valueOf(videoPath), new HashMap<String, String>());
            }
            catch(RuntimeException ex1) {
                retr.release();
                onBackPressed();
                return;
            }
        }
        retr.release();
        trimLayout = (LinearLayout) findViewById(R.id.layouttrim);
        cropLayout = (LinearLayout) findViewById(R.id.croplayout);
        cropLayout.setVisibility(View.GONE);

        // Forces the preview container to a square of screenWidth × screenWidth, the bound that
        // setupVideoView fits the crop view into.
        final RelativeLayout rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_container.getLayoutParams();
        screenWidth = ScreenUtils.getScreenWidth();
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth;

        rl_container.setLayoutParams(layoutParams);

        cropperView = (CropImageView) findViewById(R.id.cropperView);

        initPlayButton();
        setupVideoView();

        seekBar = (SeekBar) this.findViewById(R.id.seekVideo);
        durationText = this.findViewById(R.id.txtDuration);
        currentText = this.findViewById(R.id.txtDurationleft);
        seekBar.setOnSeekBarChangeListener(this);
        videoView.setVideoURI(Uri.parse(videoPath));
        setupVideoListeners();

        durationText.setText(""+ProcessUtils.formatDuration(videoView.getDuration()));
        currentText.setText(""+ProcessUtils.formatDuration(videoView.getCurrentPosition()));

        // Locks the crop window to the caller's ratio so the cropped clip matches the collage
        // slot's shape.
        cropperView.setFixedAspectRatio(true);
        cropperView.setAspectRatio(ratioX, ratioY);
    }

    private void initPlayButton() {
        playButton = (ImageView) findViewById(R.id.buttonply);

        // The icon is chosen from the state before toggling: a playing video shows the play icon
        // because togglePlayback is about to pause it.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != videoView && (videoView.isPlaying())) {
                    playButton.setBackgroundResource(R.drawable.ivplay);
                } else {
                    playButton.setBackgroundResource(R.drawable.ivpause);
                }
                togglePlayback();
            }
        });

        // A non-null object retained across a configuration change becomes the segment; otherwise
        // the existing segment is relabeled with the current path.
        Object data = getLastNonConfigurationInstance();



        if (data != null) {
            trimSegment = (TrimSegment) data;
        } else {
            trimSegment.setLabel(videoPath);
        }
    }

    /**
     * Resumes from the segment's stored position rather than from wherever the player last
     * stopped.
     */
    public void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            int position = trimSegment.getPosition();
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @SuppressLint("NewApi")
    private void setupVideoView() {
        videoView = (VideoView) findViewById(R.id.videoview);
        videoView.setVideoPath(videoPath);

        formattedDuration = formatTime(videoView.getDuration(), true);


        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);

        videoWidth = Integer.valueOf(retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoHeight = Integer.valueOf(retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        // METADATA_KEY_VIDEO_ROTATION requires API 17, one level above JELLY_BEAN, so older
        // devices assume no rotation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            rotation = Integer.valueOf(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } else {
            rotation = 0;
        }
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        RelativeLayout.LayoutParams videoViewLayoutParams = (RelativeLayout.LayoutParams) cropperView
                .getLayoutParams();

        // Fit the crop view into the square container, keeping the video's aspect ratio
        if (rotation == 90 || rotation == 270) {
            // For 90° or 270° rotation the picture is shown transposed. Example: a stored
            // 1920x1080 frame on a 1080-pixel screen gives height 1080 and width 1080/(1920/1080)
            // = 607, a portrait box.
            if (videoWidth >= videoHeight) {
                if (videoWidth >= screenWidth) {
                    videoViewLayoutParams.height = screenWidth;
                    videoViewLayoutParams.width = (int) (screenWidth / ((float) videoWidth / videoHeight));
                } else {
                    // Gives the same size as the branch above, since h * (screenWidth / w) equals
                    // screenWidth / (w / h); the comparison with screenWidth does not change the
                    // result.
                    videoViewLayoutParams.width = (int) ((float) videoHeight * ((float) screenWidth / (float) videoWidth));
                    videoViewLayoutParams.height = screenWidth;
                }
            } else {
                // A stored portrait frame shown rotated becomes landscape: 720x1280 on a
                // 1080-pixel screen gives width 1080 and height 1080*720/1280 = 607.
                if (videoHeight >= screenWidth) {
                    videoViewLayoutParams.width = screenWidth;
                    videoViewLayoutParams.height = (int) (screenWidth / ((float) videoHeight / videoWidth));
                } else {
                    videoViewLayoutParams.width = screenWidth;
                    videoViewLayoutParams.height = (int) ((float) videoWidth * ((float) screenWidth / (float) videoHeight));
                }
            }
        } else {
            // Unrotated landscape fills the width: 1280x720 on a 1080-pixel screen gives 1080x607
            // in either inner branch.
            if (videoWidth >= videoHeight) {
                if (videoWidth >= screenWidth) {
                    videoViewLayoutParams.width = screenWidth;
                    videoViewLayoutParams.height = (int) (screenWidth / ((float) videoWidth / videoHeight));
                } else {
                    videoViewLayoutParams.width = screenWidth;
                    videoViewLayoutParams.height = (int) ((float) videoHeight * ((float) screenWidth / (float) videoWidth));
                }
            } else {
                // Unrotated portrait fills the height: 720x1280 on a 1080-pixel screen gives
                // 607x1080.
                if (videoHeight >= screenWidth) {
                    videoViewLayoutParams.width = (int) (screenWidth / ((float) videoHeight / videoWidth));
                    videoViewLayoutParams.height = screenWidth;
                } else {
                    videoViewLayoutParams.width = (int) ((float) videoWidth * ((float) screenWidth / (float) videoHeight));
                    videoViewLayoutParams.height = screenWidth;
                }
            }
        }

        cropperView.setLayoutParams(videoViewLayoutParams);

        // A freshly created ARGB_8888 bitmap is fully transparent; giving it the fitted size makes
        // the cropper's coordinate space match the box the video was fitted to, which
        // CropVideoTask relies on when scaling.
        Bitmap bitmap = Bitmap.createBitmap(videoViewLayoutParams.width, videoViewLayoutParams.height,
                Bitmap.Config.ARGB_8888);

        cropperView.setImageBitmap(bitmap);

        // Any failure in the media-store lookup is swallowed so it cannot stop setup.
        try {
            queryVideoId(getApplicationContext(), videoPath, videoViewLayoutParams.width, videoViewLayoutParams.height);
        } catch (Exception e) {

        }
    }


    /**
     * Turns milliseconds into m:ss, padding minutes below 10 when asked. Example: 125000 with
     * padding gives mins 2 and secs 5, so "02:05"; 3725000 gives mins 62 and prints "2:05" because
     * of mins % 60; -1 gives "00:00" through integer truncation.
     */
    public static String formatTime(int duration, boolean padMinutes) {
        int mins = duration / 60000;
        int secs = (duration - mins * 60 * 1000) / 1000;
        String minsStr = (padMinutes && mins < 10) ? "0" : "";
        minsStr += (mins % 60) + ":";
        String secStr = (secs < 10) ? "0" + secs : "" + secs;

        String result = minsStr + secStr;
        new StringBuilder().append("Display Result").append(result);
        return result;
    }


    /**
     * The LIKE pattern wraps the path in % wildcards, so any row whose DATA column contains it
     * matches, newest _id first; only the count is logged.
     */
    public void queryVideoId(Context context, String videoFilePath, int videoViewWidth, int videoViewHeight) {
        final String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};

        Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, // Which columns to
                // return
                MediaStore.Video.Media.DATA + "  like ?", // Which rows to return
                new String[]{"%" + videoFilePath + "%"}, // Selection arguments
                " _id DESC" // Ordering
        );
        int cnt = cursor.getCount();
        Log.e("", "count" + cnt);
        if (cnt > 0) {
            cursor.moveToFirst();
            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            cursor.moveToNext();
        }

    }

    /**
     * Takes a representative frame to record its size; any failure, including a null frame, is
     * swallowed and leaves frameWidth and frameHeight at 0. The retriever is released on every
     * path.
     */
    private void loadFrameSize() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bmap;
        try {
            retriever.setDataSource(videoPath);
            bmap = retriever.getFrameAtTime();
            frameHeight = bmap.getHeight();
            frameWidth = bmap.getWidth();
        } catch (Exception ex) {
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Must run before setupTrimmer, which skips configuration while videoTrimmer is null.
     */
    public void findViews() {
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        backButtonAlt = (LinearLayout) findViewById(R.id.btn_back1);
        trimCropButton = (LinearLayout) findViewById(R.id.coltrimcrop);
        cropButton = (LinearLayout) findViewById(R.id.colcrop);


        cropButton.setOnClickListener(this);
        trimCropButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backButtonAlt.setOnClickListener(this);
        videoTrimmer = (K4LVideoTrimmer1) findViewById(R.id.timeLine);

    }

    /**
     * Skipped entirely when the layout has no timeLine view; the activity registers itself for
     * both trim and K4L events before handing over the video path.
     */
    private void setupTrimmer() {

        if (videoTrimmer != null) {
            videoTrimmer.setMaxDuration(60 * 60);
            videoTrimmer.setMinDuration(1000);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);
            videoTrimmer.setVideoPath(videoPath);
            videoTrimmer.setOnProgressCallback(new CollageProgressListener());
            videoTrimmer.setOnCompleteCallback(new CollageTrimCompleteListener());
        }
    }

    public void setupVideoListeners() {
        // Fires on every prepare, including after TrimVideoTask loads the trimmed clip, and each
        // time it posts a new labelRunnable one second later.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                selectedSeconds = mediaPlayer.getDuration() / 1000;
                durationSeconds = mediaPlayer.getDuration() / 1000;


                seekBar.postDelayed(labelRunnable, 1000);

            }
        });
        // Returning false marks the error as unhandled, so VideoView's default error handling
        // proceeds.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                return false;
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                togglePlayPause();
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_back1:
                onBackPressed();
                break;
            // Pauses first so the timeline values and the file are stable, then takes the range
            // from the trimmer handles; e.g. handles at 5 and 20 give startPos 5 and
            // selectedSeconds 15.
            case R.id.coltrimcrop:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                }
                if (videoPath != null) {

                    startPos = videoTrimmer.getLeftPos();
                    endPos = videoTrimmer.getRightPos();
                    selectedSeconds = endPos - startPos;
                    new TrimVideoTask().execute();
                } else {
                    Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.colcrop:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                }
                if (videoPath != null) {
                    new CropVideoTask().execute();
                } else {
                    Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Unlike togglePlayback, this resumes from the current position; it also starts the
     * ThrottleHandler cycle and the 100 ms progress updates.
     */
    private void togglePlayPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));


        } else {
            throttleHandler.scheduleMessage();

            playButton.setBackground(getResources().getDrawable(R.drawable.ivpause));

            startPlayback();
        }
    }

    private void startPlayback() {
        videoView.start();
        scheduleProgressUpdate();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Stops the updater so it does not pull the thumb back while the user drags.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        uiHandler.removeCallbacks(progressRunnable);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        uiHandler.removeCallbacks(progressRunnable);
        // The SeekBar's max is the duration in milliseconds, so its progress is a position the
        // player can seek to directly.
        videoView.seekTo(this.seekBar.getProgress());
        scheduleProgressUpdate();
    }

    private void scheduleProgressUpdate() {
        uiHandler.postDelayed(progressRunnable, 100);
    }

    private ThrottleHandler throttleHandler = new ThrottleHandler();
    /**
     * Keeps the SeekBar and labels in step with playback, in milliseconds for the bar and whole
     * seconds for the text fields that CropVideoTask also writes.
     */
    private Runnable progressRunnable = new Runnable() {
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            // Reposts itself every 100 ms until removed by a touch on the SeekBar or by onPause.
            uiHandler.postDelayed(this, 100);
            durationText.setText("" + ProcessUtils.formatDuration(videoView.getDuration()));
            currentText.setText("" + ProcessUtils.formatDuration(videoView.getCurrentPosition()));

            currentSecondsText = String.valueOf(videoView.getCurrentPosition()/1000);
            durationSecondsText = String.valueOf(videoView.getDuration()/1000);
            durationSeconds = videoView.getDuration()/1000;

        }
    };
    /**
     * Refreshes both time labels once a second. Both branches repost, so the chain keeps running
     * after playback stops; when paused it re-seeks to the current position.
     */
    private Runnable labelRunnable = new Runnable() {

        @SuppressLint("SetTextI18n")
        @Override
        public void run() {

            if (seekBar != null) {

                currentText.setText(formatTime(
                        videoView.getCurrentPosition(), true));
                durationText.setText(formatTime(videoView.getDuration(),true));
            }
            if (videoView.isPlaying()) {

                seekBar.postDelayed(labelRunnable, 1000);
            } else {
                videoView.seekTo(videoView.getCurrentPosition());
                seekBar.postDelayed(labelRunnable, 1000);

            }

        }
    };

    @Override
    public void onComplete() {
    }

    /**
     * Reloads the trimmer only if onPause flagged it, then clears the flag; the progress updater
     * restarts only if the video is still playing.
     */
    public void onResume() {
        super.onResume();
        if (videoTrimmer.loading) {
            videoTrimmer.loadVideo(true);
        }
        videoTrimmer.loading = false;
        if (videoView != null && videoView.isPlaying()) {
            scheduleProgressUpdate();
        }
    }

    /**
     * Releases the trimmer's player and flags it for reload in onResume; the progress updater is
     * removed so it stops touching the views while the activity is paused.
     */
    public void onPause() {
        super.onPause();
        videoTrimmer.releasePlayer();
        videoTrimmer.loading = true;
        uiHandler.removeCallbacks(progressRunnable);
    }


    /**
     * Runs on a task's background thread. ffmpegFailed is set before exec, so an IOException
     * leaves the run marked as failed, and the process is destroyed in finally on every path.
     */
    private void runFfmpeg() {
        try {
            for(String command : ffmpegCommand){
                Log.e("print", "showProgress: " + command);
            }
            ffmpegFailed = true;
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);
            // ffmpeg reports its progress on stderr
            while (!ProcessUtils.isProcessCompleted(ffmpegProcess)) {
                // Reads stderr to end of stream, feeding each line to parseProgress; draining the
                // pipe also keeps the child from blocking on a full buffer.
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    Log.e("process", line);
                    int percent = parseProgress(line);
                    // Logs the percent mapped onto 25–100, e.g. 40 becomes 40*0.75 + 25 = 55.
                    Log.e("per", "" + (int)((percent * 75f / 100) + 25));
                }
            }
            ffmpegFailed = ffmpegProcess.exitValue() != 0;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(ffmpegProcess);
        }
    }

    /**
     * Returns a 0–100 percentage of selectedSeconds, taken from the last time token on the line,
     * and pushes each parsed time to the dialog.
     */
    private int parseProgress(String line) {

        Pattern p = Pattern.compile(timeRegex);
        Matcher m = p.matcher(line);


        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            Log.e("time", "not contain time " + line);
            return lastPercent;
        }
        int percent = 0;
        while (m.find()) {
            String temp = m.group();
            temp = temp.substring(temp.lastIndexOf('=') + 1);
            String arr[] = temp.split(":");
            // Example: "time=00:01:05.40" becomes 0*3600 + 1*60 + 5.40 = 65.4 seconds; with
            // selectedSeconds 130 that is 50 percent.
            float totalSecond = (Float.valueOf(arr[0]) * 3600) + (Float.valueOf(arr[1]) * 60) + Float.valueOf(arr[2]);
            Log.e("time", "totalSecond:" + totalSecond);
            percent = (int) ((totalSecond * 100) / selectedSeconds);
            Log.e("time", "endPos:" + selectedSeconds);
            updateProgress(totalSecond);
        }
        lastPercent = percent;
        return lastPercent;
    }

    /**
     * Called on the ffmpeg thread, so the work is posted to the main looper. progressPercent is a
     * shared field read when the runnable runs, so a later update may overwrite it first.
     */
    private void updateProgress(float seconds) {


        progressPercent = (double) seconds * 100.0 / selectedSeconds;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                Log.e("timeToatal", "progress __" + progressPercent);


                progressBar.animateProgress((int)seconds, 0,(int) progressPercent);

                // Already on the main thread here, so runOnUiThread runs this immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        percentText.setText(""+(int)progressPercent);
                    }
                });

            }
        });
    }


    /**
     * Cuts the selected range without re-encoding and then switches the screen to crop mode on the
     * new clip.
     */
    class TrimVideoTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            // A full-screen, non-cancelable dialog; rebinding percentText and progressBar here
            // points updateProgress at this dialog.
            progressDialog = new Dialog(CollagecropActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.dialog_process);
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            percentText = (TextView)progressDialog.findViewById(R.id.txtper);
            progressBar = (RoundedHorizontalProgressBar)progressDialog.findViewById(R.id.progress_bar);
            progressDialog.setCancelable(false);

            progressDialog.show();


        }

        protected Void doInBackground(Void... params) {

            // Output goes to a folder on external storage named by the folder_name string, created
            // with its parents if missing; the timestamp keeps file names distinct.
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile()
                    + "/" + getResources().getString(R.string.folder_name);


            File folder = new File(outputPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            outputPath = folder.getAbsolutePath() + "//TrimVid_" + System.currentTimeMillis() + ".mp4";

            // Stream copy, no re-encode. Because -ss comes after -i, ffmpeg reads from the start
            // and drops output before startPos, then keeps selectedSeconds of it.
            ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i",
                    videoPath, "-vcodec", "copy", "-acodec", "copy",
                    "-ss", "" + startPos, "-t", "" + selectedSeconds, outputPath};
            runFfmpeg();
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + finalPath);
            return null;


        }

        /**
         * The scan is requested before the failure check. On success the trimmed file becomes
         * videoPath, so the next crop works on the clip, and reloading the VideoView triggers
         * onPrepared again.
         */
        protected void onPostExecute(Void result) {

            finalPath = outputPath;

            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{finalPath},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });


            boolean exist = (progressDialog != null);
            if (progressDialog.isShowing() & exist) {
                progressDialog.dismiss();
            }

            if (ffmpegFailed) {
                Toast.makeText(CollagecropActivity.this, "Video processing failed", Toast.LENGTH_SHORT).show();
                return;
            }

            cropLayout.setVisibility(View.VISIBLE);
            trimLayout.setVisibility(View.GONE);

            videoPath = finalPath;


            videoView.setVideoPath(finalPath);
        }
    }

    /**
     * Scales the crop window to video pixels, records the crop for the collage slot, re-encodes
     * the cropped clip, and returns its path.
     */
    class CropVideoTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {

            progressDialog = new Dialog(CollagecropActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.dialog_process);
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            progressDialog.setCancelable(false);
            percentText = (TextView)progressDialog.findViewById(R.id.txtper);
            progressBar = (RoundedHorizontalProgressBar)progressDialog.findViewById(R.id.progress_bar);

            progressDialog.show();
        }

        /**
         * The cropper's Edge coordinates are in crop-view pixels. Each is scaled by source size
         * over view size: with a 1280x720 video in a 1080x607 view, a left edge at 108 becomes
         * 108*1280/1080 = 128. For 90° and 270° the source sizes are swapped, because the view's
         * horizontal axis then runs along the stored height.
         */
        protected Void doInBackground(Void... params) {

            // Scale the crop rectangle from view coordinates to video coordinates
            if (rotation == 90 || rotation == 270) {

                sourceWidth = videoHeight;
                sourceHeight = videoWidth;
                viewWidth =  cropperView.getWidth();
                viewHeight = cropperView.getHeight();
                cropLeft = (int) ((Edge.LEFT.getCoordinate() * sourceWidth) / viewWidth);
                cropRight = (int) ((Edge.RIGHT.getCoordinate() * sourceWidth) / viewWidth);
                cropTop = (int) ((Edge.TOP.getCoordinate() * sourceHeight) / viewHeight);
                cropBottom = (int) ((Edge.BOTTOM.getCoordinate() * sourceHeight) / viewHeight);

            } else {
            sourceWidth = videoWidth;
            sourceHeight = videoHeight;
            viewWidth =  cropperView.getWidth();
            viewHeight = cropperView.getHeight();
                cropLeft = (int) ((Edge.LEFT.getCoordinate() * sourceWidth) / viewWidth);
                cropRight = (int) ((Edge.RIGHT.getCoordinate() * sourceWidth) / viewWidth);
                cropTop = (int) ((Edge.TOP.getCoordinate() * sourceHeight) / viewHeight);
                cropBottom = (int) ((Edge.BOTTOM.getCoordinate() * sourceHeight) / viewHeight);
            }


            // For 90° the view's vertical span becomes the stored x range and the horizontal span
            // the stored y range, mirrored. Example: stored 1920x1080 with a view range of 100–700
            // after scaling gives cropHeight 600 and cropY = 1080 - (600 + 100) = 380.
            if (rotation == 90) {
                try {

                    cropX = cropTop;
                    cropY = cropLeft;
                    limitX = cropTop;
                    limitY = cropRight;
                    fromX = cropBottom;
                    fromY = cropLeft;
                    toX = cropBottom;
                    toY = cropRight;

                    cropWidth = (fromX - cropX);
                    cropHeight = (limitY - cropY);

                    cropY = videoHeight - (cropHeight+cropY);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (rotation == 270) {
                try {

                    cropX = cropTop;
                    cropY = cropLeft;
                    limitX = cropTop;
                    limitY = cropRight;
                    fromX = cropBottom;
                    fromY = cropLeft;
                    toX = cropBottom;
                    toY = cropRight;

                    cropWidth = (fromX - cropX);
                    cropHeight = (limitY - cropY);
                    cropX = videoWidth - (cropWidth + cropX);
                    cropY = (int) (cropY);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without rotation the view axes map straight onto the stored frame: x and y come
                // from the left and top edges, and the size from right - left and bottom - top.
                try {

                    cropX = cropLeft;
                    cropY = cropTop;
                    limitX = cropRight;
                    limitY = cropTop;
                    fromX = cropLeft;
                    fromY = cropBottom;
                    toX = cropRight;
                    toY = cropBottom;

                    cropWidth = (limitX - cropX);
                    cropHeight = (fromY - cropY);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


            // Whole seconds from the player, used below as -ss and -t; e.g. paused at 12.5 s of a
            // 40 s clip gives -ss 12 -t 40.
            currentSecondsText = String.valueOf(videoView.getCurrentPosition()/1000);
            durationSecondsText = String.valueOf(videoView.getDuration()/1000);

            // The shared slot receives the current-position seconds through setEndText, the
            // duration seconds through setStart, and the four crop values, all before encoding, so
            // they are stored even if ffmpeg later fails.
            SessionState.settingsList.get(framePos).setEndText(currentSecondsText);
            SessionState.settingsList.get(framePos).setStart(durationSeconds);
            SessionState.settingsList.get(framePos).setCropX(cropX);
            SessionState.settingsList.get(framePos).setCropY(cropY);
            SessionState.settingsList.get(framePos).setCropWidth(cropWidth);
            SessionState.settingsList.get(framePos).setCropHeight(cropHeight);
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"
                    + CollagecropActivity.this.getResources().getString(R.string.folder_name);

            // mkdirs also creates missing parents, so this call creates the base folder together
            // with the output subfolder.
            if (!(new File(outputPath + "/" + ProcessUtils.OUTPUT_FOLDER).exists())) {
                (new File(outputPath + "/" + ProcessUtils.OUTPUT_FOLDER)).mkdirs();
            }
            File folder = new File(outputPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            outputPath = folder.getAbsolutePath() + "/" + ProcessUtils.OUTPUT_FOLDER + "/CropVid_" + System.currentTimeMillis() + ".mp4";

            // Re-encodes video to mpeg4 at 2500k and 15 fps through the crop=w:h:x:y filter while
            // copying the audio stream.
            ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i",
                    videoPath, "-filter:v", "crop=w=" + cropWidth + ":h=" + cropHeight + ":x=" + cropX + ":y=" + cropY, "-r", "15", "-ab", "128k", "-vcodec", "mpeg4", "-acodec",
                    "copy","-b:v", "2500k", "-sample_fmt", "s16", "-ss", ""+currentSecondsText, "-t", ""+durationSecondsText, outputPath};
            Log.e("print", "onPostExecute: " + cropX);
            Log.e("print", "onPostExecute: " + cropY);
            Log.e("print", "onPostExecute: " + cropWidth);
            Log.e("print", "onPostExecute: " + cropHeight);
            runFfmpeg();

            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + finalPath);
            return null;
        }

        /**
         * On failure the dialog closes, a toast is shown and the activity stays open. On success
         * it returns the path, the frame index, and the ratio under "kkk" and "jjj" with
         * RESULT_OK, then finishes.
         */
        protected void onPostExecute(Void result) {

            finalPath = outputPath;

            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{finalPath},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

            boolean exist = (progressDialog != null);

            if (progressDialog.isShowing() & exist) {
                progressDialog.dismiss();
            }

            if (ffmpegFailed) {
                Toast.makeText(CollagecropActivity.this, "Video processing failed", Toast.LENGTH_SHORT).show();
                return;
            }

                Intent intent = new Intent();

                intent.putExtra("videopath", finalPath);
                intent.putExtra("frmpos", framePos);
                intent.putExtra("kkk", ratioX);
                intent.putExtra("jjj", ratioY);

                setResult(RESULT_OK, intent);

            finish();

            Log.e("print", "onPostExecute: " + finalPath);


        }
    }


    /**
     * Also reached from onCreate when the source cannot be opened; the caller always sees
     * RESULT_CANCELED from this path.
     */
    public void onBackPressed() {
        if(videoView!=null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * These two classes and their interfaces declare no members; instances are only passed to the
     * trimmer's callback setters in setupTrimmer.
     */
    public class CollageProgressListener implements CollagecropActivity.CollageProgressCallback {
    }

    public interface CollageProgressCallback {
    }


    public class CollageTrimCompleteListener implements CollageTrimCompleteCallback {
    }

    public interface CollageTrimCompleteCallback {
    }


    /**
     * Created on the main thread, so its messages run on the UI thread. scheduleMessage sends a
     * message only while none is marked pending; handleMessage clears the mark and, 50 ms later,
     * pendingRunnable calls scheduleMessage again, so one call from togglePlayPause starts a
     * repeating cycle that does no other work.
     */
    public class ThrottleHandler extends Handler {

        private boolean scheduled = false;

        private Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {
                scheduleMessage();
            }
        };

        private void scheduleMessage() {
            if (!scheduled) {
                scheduled = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            scheduled = false;
            postDelayed(pendingRunnable, 50);
        }
    }

}
