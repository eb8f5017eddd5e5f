/*
 * A video trimming view that plays a file through a MediaPlayer into a TextureView and lets the
 * user pick a time range with a two-thumb RangeSeekBarView, while a single SeekBar serves as the
 * playhead. Setting a path starts loadVideo, which builds the player after 500 ms. Once the player
 * is prepared, it sizes the video box, loads the timeline, notifies the completion listener and
 * places the thumbs through initRange. Thumb drags go through applyThumbPosition, which converts
 * percentages into leftPos and rightPos in milliseconds, updates the labels and seeks. During
 * playback, a Handler loop on message code 2 runs every 15 ms and moves the playhead through
 * PlaybackProgressListener; in normal mode it stops at rightPos, and in cutout mode it jumps over
 * the marked cut.
 */
package com.dorlavia.moviemaker.videoeditor.vidtrim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.activity.CompressTrimActivity;
import com.dorlavia.moviemaker.videoeditor.activity.GifVideoActivity;
import com.dorlavia.moviemaker.videoeditor.activity.MirrorVideoActivity;
import com.dorlavia.moviemaker.videoeditor.activity.MuteVideoActivity;
import com.dorlavia.moviemaker.videoeditor.activity.ReverseVideoActivity;
import com.dorlavia.moviemaker.videoeditor.activity.TrimmingActivity;
import com.dorlavia.moviemaker.videoeditor.activity.VideoConverteractivity;
import com.dorlavia.moviemaker.videoeditor.activity.VideoSplitterActivity;
import com.dorlavia.moviemaker.videoeditor.activity.VideotoImagesActivity;
import com.dorlavia.moviemaker.videoeditor.activity.VideotoMp3Activity;
import com.dorlavia.moviemaker.videoeditor.videojoiner.VideoJoinerActivity;
import com.dorlavia.moviemaker.videoeditor.vidtrim.view.RangeSeekBarView;
import com.dorlavia.moviemaker.videoeditor.vidtrim.view.TimeLineView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import unnamed.CompletionListener;
import unnamed.ProgressListener;
import unnamed.RangeSeekBarListener;
import unnamed.TrimClickListener;
import unnamed.TrimVideoListener;

public class K4LVideoTrimmer extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * Log tag, used when the default destination path is chosen.
     */
    private static final String TAG = "K4LVideoTrimmer";
    private ImageView playButton;
    private TrimVideoListener trimVideoListener;
    private TrimClickListener trimClickListener;

    /**
     * Set in fitVideoLayout to the decoded logo and shown in watermarkView.
     */
    private Bitmap watermarkBitmap = null;

    /**
     * Fired when the watermark image is tapped; registered with setClickWatermarkListener.
     */
    public interface WatermarkClickListener {
        void onWatermarkClick();
    }

    private String destinationPath;
    /**
     * Receivers of playhead updates, built in setupListeners with PlaybackProgressListener at
     * index 0. The first-listener path of dispatchProgress therefore still drives
     * onPlaybackProgress.
     */
    private List<ProgressListener> progressListeners;

    /**
     * One field per hosting screen type, each stored by one of the overloaded
     * setOnCompleteCallback or setOnProgressCallback setters further down.
     */
    private TrimmingActivity.CompleteListener trimCompleteListener;
    private TrimmingActivity.ProgressListener trimProgressListener;

    private VideoConverteractivity.CompleteCallback converterCompleteListener;
    private VideoConverteractivity.ProgressCallback converterProgressCallback;

    private MuteVideoActivity.CompleteCallback muteCompleteListener;
    private MuteVideoActivity.ProgressCallback muteProgressListener;

    private VideoJoinerActivity.ProgressCallback joinerProgressCallback;

    private ReverseVideoActivity.OnProgressCallback reverseProgressCallback;
    private ReverseVideoActivity.OnCompleteCallback reverseCompleteListener;

    private VideotoImagesActivity.ProgressListener imagesProgressListener;
    private VideotoImagesActivity.CompleteListener imagesCompleteListener;

    private GifVideoActivity.CompleteListener gifCompleteListener;
    private GifVideoActivity.ProgressListener gifProgressListener;

    private VideoSplitterActivity.ProgressCallback splitterProgressCallback;
    private VideoSplitterActivity.CompleteCallback splitterCompleteCallback;

    private MirrorVideoActivity.ProgressListener mirrorProgressListener;
    private MirrorVideoActivity.CompleteListener mirrorCompleteListener;

    private VideotoMp3Activity.ProgressCallback mp3ProgressCallback;

    private CompressTrimActivity.CompressProgressCallback compressProgressCallback;

    /**
     * Called from notifyReady once the player has been prepared and its duration is known.
     */
    private CompletionListener completionListener;
    private TimeLineView timeLineView;
    private RangeSeekBarView rangeSeekBar;
    private SeekBar trimHandleSeekBar;
    /**
     * Render target; its SurfaceTexture is handed to the player when it is prepared, and again by
     * the surface callbacks.
     */
    public TextureView textureView;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Fixed window length in seconds that adjustWindow keeps between the thumbs; 0 or less turns
     * that behaviour off.
     */
    private float offsetSeconds = 0f;
    /**
     * Smallest gap in milliseconds between the thumbs outside cutout mode, checked against
     * rightPos - leftPos in applyThumbPosition.
     */
    private int minDuration = 1;
    /**
     * Set from seconds by setMaxDuration. initRange compares it to the video length, so it should
     * be set before the video is prepared; left at 0, the centring branch still runs and puts both
     * ends on the midpoint.
     */
    private int maxDurationMs;
    /**
     * When true, the range marks the part to remove: playback skips over it, and selectedDuration
     * counts what remains.
     */
    private boolean cutoutMode = false;
    /**
     * Video length in milliseconds from the player; it stays 0 until prepared, and
     * dispatchProgress and setProgressBarPosition return early on 0 so they never divide by it.
     */
    private int durationMs = 0;
    /**
     * Length in milliseconds of what the current selection keeps, updated in initRange and
     * applyThumbPosition.
     */
    private int selectedDuration = 0;
    /**
     * Range ends in milliseconds from the start of the video; the public getters expose them as
     * whole seconds.
     */
    private int leftPos = 0;
    private int rightPos = 0;
    /**
     * Last position asked for through seekTo or read when a thumb is released; RangeListener seeks
     * back to it after a range change.
     */
    private int playbackPosition = 0;
    protected String videoPath;

    private Boolean clicked;


    protected MediaPlayer mediaPlayer;
    /**
     * Own play flag; isPlaying needs both this and the player's state to be true.
     */
    protected boolean playing = false;
    public boolean loading = false;
    public RelativeLayout videoLayout;
    protected RelativeLayout videoContainer;
    /**
     * The single loop handler; message code 2 is the progress tick that playback posts and pausing
     * removes.
     */
    private final ProgressHandler messageHandler = new ProgressHandler(this);
    /**
     * Cutout mode only: set when a jump to rightPos has been issued, so ticks that still report a
     * position inside the cut do not seek again until playback passes rightPos.
     */
    private boolean wrapping = false;

    ImageView watermarkView;

    /**
     * Only stores the flag and logs it.
     */
    public void setClick(Boolean clicked) {
        this.clicked = clicked;
        Log.e("print", "r1111: " + clicked);
    }

    private Bitmap logoBitmap;

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setVisibilityWatermark(int visibility) {
        watermarkView.setVisibility(visibility);
    }

    WatermarkClickListener watermarkClickListener;

    /**
     * Set the watermark click listener.
     *
     * @param listener The listener to be notified when the watermark is clicked.
     */
    public void setClickWatermarkListener(WatermarkClickListener listener) {
        this.watermarkClickListener = listener;
    }

    /**
     * Holds the view only through a WeakReference, so delayed messages still queued do not keep it
     * alive. Each message pushes the current position to every listener, and while playing it
     * queues the next tick 15 ms later.
     */
    static class ProgressHandler extends Handler {

        private final WeakReference<K4LVideoTrimmer> trimmerRef;

        ProgressHandler(K4LVideoTrimmer trimmer) {
            trimmerRef = new WeakReference<>(trimmer);
        }

        @Override
        public void handleMessage(Message msg) {
            // The view may already be gone; the tick then ends without re-posting, which stops the
            // loop.
            K4LVideoTrimmer trimmer = trimmerRef.get();
            if (trimmer != null && trimmer.textureView != null) {
                trimmer.dispatchProgress(true);
                if (trimmer.isPlaying()) {
                    // Re-posts under the same code that pausing removes, so a quick resume does
                    // not leave a second loop running.
                    sendEmptyMessageDelayed(2, 15);
                }
            }
        }
    }

    /**
     * Constructor used for XML inflation; it passes a default style of 0 on to the full
     * constructor.
     */
    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Turns milliseconds into text with hundredths, adding an hour field only when one is needed.
     * For example, 3723450 gives 3723 s and 45 hundredths, so h=1, m=2, s=3 and the result is
     * "1:02:03.45"; 65430 gives "01:05.43".
     */
    public static String formatTime(int millis) {
        int seconds = millis / 1000;
        int fracMs = millis % 1000;
        int hundredths = fracMs / 10;

        int s = seconds % 60;
        int m = (seconds / 60) % 60;
        int h = seconds / 3600;

        // A fresh Formatter for each call, so calls do not share buffered text.
        Formatter formatter = new Formatter();
        if (h > 0) {
            return formatter.format("%d:%02d:%02d.%02d", h, m, s, hundredths).toString();
        } else {
            return formatter.format("%02d:%02d.%02d", m, s, hundredths).toString();
        }
    }

    /**
     * Inflates the layout with attachToRoot set to true, so the found views are children of this
     * view. All the lookups must come after the inflate.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_time_line, this, true);

        trimHandleSeekBar = findViewById(R.id.trimHandlerTop);
        rangeSeekBar = findViewById(R.id.timeLineBar);
        textureView = findViewById(R.id.video_loader);
        playButton = findViewById(R.id.icon_video_play);
        timeLineView = findViewById(R.id.timeLineView);
        startTimeText = findViewById(R.id.textTimeTrimStart);
        endTimeText = findViewById(R.id.textTimeTrimEnd);
        watermarkView = findViewById(R.id.bitmap);
        videoLayout = findViewById(R.id.videoLayout);
        videoContainer = findViewById(R.id.videoContainer);

        // Listeners are wired before the margins are aligned; both rely on the views looked up
        // above.
        setupListeners();
        alignSeekBars();
    }

    /**
     * trimHandleSeekBar is used without a null check here, so the layout must contain it.
     */
    private void setupListeners() {
        progressListeners = new ArrayList<>();
        // Added first so it sits at index 0, which dispatchProgress uses when it notifies only one
        // listener.
        progressListeners.add(new PlaybackProgressListener());
        if (videoContainer != null) {
            videoContainer.setClickable(true);
            videoContainer.setOnClickListener(new ContainerClickListener());
        }
        if (playButton != null) {
            playButton.setOnClickListener(new PlayClickListener());
        }
        if (rangeSeekBar != null) {
            rangeSeekBar.addOnRangeSeekBarListener(new RangeListener());
        }
        trimHandleSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
    }

    /**
     * Lines up the playhead bar and the thumbnail strip with the inner edges of the range bar's
     * thumbs. For example, with a 30 px range thumb and a 20 px playhead thumb, the playhead bar
     * gets 10 px side margins and the timeline gets 30 px side margins.
     */
    private void alignSeekBars() {
        int thumbOffset = 0;
        if (rangeSeekBar != null) {
            thumbOffset = rangeSeekBar.getThumbs().get(0).getWidth();
        }
        int seekWidth = trimHandleSeekBar.getThumb().getMinimumWidth();
        // The cast requires the playhead bar's parent to be a RelativeLayout.
        ViewGroup.MarginLayoutParams lp = (RelativeLayout.LayoutParams) trimHandleSeekBar.getLayoutParams();
        lp.setMargins(thumbOffset - seekWidth, 0, thumbOffset - seekWidth, 15);
        trimHandleSeekBar.setLayoutParams(lp);

        ViewGroup.MarginLayoutParams tlp = (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();
        tlp.setMargins(thumbOffset, 0, thumbOffset, 0);
        timeLineView.setLayoutParams(tlp);
    }

    /**
     * Places the thumbs after the player is prepared. For example, a 60000 ms video with a 20000
     * ms maximum gets leftPos 20000 and rightPos 40000, and integer percentages of 33 and 66.
     */
    private void initRange() {
        if (durationMs >= maxDurationMs) {
            leftPos = durationMs / 2 - maxDurationMs / 2;
            rightPos = durationMs / 2 + maxDurationMs / 2;

            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(0, (100L * leftPos) / durationMs);
                rangeSeekBar.setThumbValue(1, (100L * rightPos) / durationMs);
            }
        } else if (rightPos <= 0) {
            // Falls back to the whole video when no right end has been set; loadVideo already sets
            // rightPos to the duration before this runs.
            rightPos = durationMs;
        }

        // Cutout mode starts with the middle half marked, from 25% to 75%, and the playhead at 0.
        if (cutoutMode) {
            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(0, 25f);
                rangeSeekBar.setThumbValue(1, 75f);
            }
            applyThumbPosition(0, 25f);
            applyThumbPosition(1, 75f);
            setProgressBarPosition(0);
            seekTo(0);
        } else {
            setProgressBarPosition(leftPos);
            seekTo(leftPos);
        }

        // Set to the full length here, whatever window was chosen above; the next thumb move
        // recomputes it.
        selectedDuration = durationMs;
        if (rangeSeekBar != null) {
            rangeSeekBar.refreshValues();
        }
    }

    protected void seekTo(int msec) {
        seekTo(msec, null);
    }

    /**
     * The listener is attached after the seek call; each listener in this class clears itself on
     * completion. playbackPosition is recorded even when there is no player yet.
     */
    protected void seekTo(int msec, MediaPlayer.OnSeekCompleteListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
            if (listener != null) {
                mediaPlayer.setOnSeekCompleteListener(listener);
            }
        }
        playbackPosition = msec;
    }

    /**
     * Converts a thumb percentage into milliseconds and keeps the range rules. For example, 25% of
     * 60000 ms gives leftPos 15000. If rightPos is 15500 with a 1000 ms minimum, the gap of 500 is
     * too small, so the left thumb on the bar is moved back to 100*14500/60000 = 24%, while
     * leftPos keeps the dragged value.
     */
    private void applyThumbPosition(int thumb, float valuePercent) {
        switch (thumb) {
            case 0:
                leftPos = (int) ((durationMs * valuePercent) / 100L);
                if (!cutoutMode) {
                    if (rightPos - leftPos < minDuration) {
                        long pct = ((100L * (rightPos - minDuration)) / durationMs);
                        if (rangeSeekBar != null) rangeSeekBar.setThumbValue(0, pct);
                    }
                } else {
                    seekTo(0);
                    // In cutout mode the cut may not start within the first 500 ms;
                    // 50000/durationMs is 500 ms as a whole percentage, so 5% for a 10000 ms
                    // video.
                    if (leftPos < 500) {
                        long pct = 50000L / durationMs;
                        if (rangeSeekBar != null) rangeSeekBar.setThumbValue(0, (float) pct);
                    }
                }
                seekTo(leftPos);
                adjustWindow(0);
                break;

            case 1:
                // Same conversion for the right end. Outside cutout mode, the right thumb is
                // pushed to leftPos plus the minimum when the gap is too small.
                rightPos = (int) ((durationMs * valuePercent) / 100L);
                if (!cutoutMode) {
                    if (rightPos - leftPos < minDuration) {
                        long pct = ((100L * (leftPos + minDuration)) / durationMs);
                        if (rangeSeekBar != null) rangeSeekBar.setThumbValue(1, pct);
                    }
                } else {
                    // Keeps at least 500 ms after the cut; for a 10000 ms video, the thumb moves
                    // to 100*9500/10000 = 95%.
                    if (durationMs - rightPos < 500) {
                        long pct = ((100L * (durationMs - 500)) / durationMs);
                        if (rangeSeekBar != null) rangeSeekBar.setThumbValue(1, pct);
                    }
                }
                seekTo(rightPos);
                adjustWindow(1);
                break;
            default:
                break;
        }
        // Moves the playhead back to the start of the playable part after every thumb move.
        if (cutoutMode) {
            setProgressBarPosition(0);
        } else {
            setProgressBarPosition(leftPos);
        }
        updateTimeLabels();

        // In cutout mode the kept length is the part outside the cut: 60000 - (45000 - 15000) =
        // 30000 ms.
        if (cutoutMode) {
            selectedDuration = durationMs - (rightPos - leftPos);
        } else {
            selectedDuration = rightPos - leftPos;
        }
    }

    /**
     * Keeps a window of exactly offsetMs between the thumbs, moving the opposite thumb to follow
     * the dragged one. It returns at once when offsetSeconds is 0 or less.
     */
    private void adjustWindow(int movingThumb) {
        if (offsetSeconds <= 0f) return;

        int offsetMs = (int) (offsetSeconds * 1000f);
        int dur = durationMs;

        // A window as long as or longer than the video selects the whole video.
        if (offsetMs >= dur) {
            leftPos = 0;
            rightPos = dur;
            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(0, (leftPos * 100) / dur);
                rangeSeekBar.setThumbValue(1, (rightPos * 100) / durationMs);
            }
            return;
        }

        // Pins the window to the end when it would overrun. For example, with dur 10000, a 3000 ms
        // window and leftPos 8000, the result is rightPos 10000 and leftPos 7000.
        if (leftPos + offsetMs > dur) {
            rightPos = dur;
            leftPos = rightPos - offsetMs;

            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(0, (leftPos * 100) / dur);
                rangeSeekBar.setThumbValue(1, (rightPos * 100) / durationMs);
            }
            return;
        }

        // Dragging the left thumb carries the right one along; dragging the right thumb carries
        // the left one, clamped at 0.
        if (movingThumb == 0) {
            rightPos = leftPos + offsetMs;
            if (rangeSeekBar != null) rangeSeekBar.setThumbValue(1, (rightPos * 100) / dur);
        } else {
            leftPos = rightPos - offsetMs;
            if (leftPos < 0) {
                leftPos = 0;
                rightPos = offsetMs;
                if (rangeSeekBar != null) rangeSeekBar.setThumbValue(1, (rightPos * 100) / dur);
            }
            if (rangeSeekBar != null) rangeSeekBar.setThumbValue(0, (leftPos * 100) / durationMs);
        }
    }

    /**
     * Removes the loop message before pausing, so a tick already queued cannot move the handle
     * while it is being dragged. It then reports the position to the first listener only.
     */
    private void onSeekStarted() {
        messageHandler.removeMessages(2);
        pause();
        playButton.setImageResource(R.drawable.ivplay);
        playButton.setVisibility(VISIBLE);
        dispatchProgress(false);
    }

    /**
     * Turns the playhead's 0..1000 scale into milliseconds. It ignores changes that the code sets
     * itself, so setProgressBarPosition does not feed back into seeks.
     */
    private void onSeekProgress(int progress, boolean user) {
        if (!user) return;
        // The long cast avoids overflow. A one-hour video at progress 1000 gives 3600000 * 1000,
        // which is more than an int can hold.
        int target = (int) ((durationMs * (long) progress) / 1000L);
        // Normal mode clamps the target into [leftPos, rightPos]; cutout mode moves a target
        // inside the cut to rightPos. For example, 250 of 1000 on a 60000 ms video is 15000 ms,
        // and if leftPos is 20000 it becomes 20000.
        if (cutoutMode) {
            if (target > leftPos && target < rightPos) {
                target = rightPos;
                setProgressBarPosition(rightPos);
            }
        } else {
            if (target < leftPos) {
                target = leftPos;
                setProgressBarPosition(leftPos);
            } else if (target > rightPos) {
                target = rightPos;
                setProgressBarPosition(rightPos);
            }
        }
        seekTo(target);
    }

    /**
     * After stopping playback, it seeks to the bar's final progress and reports the new position
     * only once the seek has completed.
     */
    private void onSeekStopped(SeekBar seekBar) {
        messageHandler.removeMessages(2);
        pause();
        playButton.setImageResource(R.drawable.ivplay);
        playButton.setVisibility(VISIBLE);
        int target = (int) ((durationMs * (long) seekBar.getProgress()) / 1000L);
        seekTo(target, new ProgressOnSeekComplete(this));
    }

    /**
     * Runs on each loop tick. It moves the playhead and enforces the range on the position the
     * player reports.
     */
    private void onPlaybackProgress(int millis) {
        if (textureView == null) return;

        if (cutoutMode) {
            // Playback that enters the cut jumps once to its right end; wrapping is cleared again
            // after the playhead passes rightPos.
            if (millis > leftPos && millis < rightPos && !wrapping) {
                wrapping = true;
                seekTo(rightPos);
            }
            if (wrapping && millis > rightPos) {
                wrapping = false;
            }
        } else {
            // Normal mode stops at the right end and shows the play button, without moving the
            // playhead past it.
            if (millis >= rightPos) {
                messageHandler.removeMessages(2);
                pause();
                playButton.setImageResource(R.drawable.ivplay);
                playButton.setVisibility(VISIBLE);
                return;
            }
        }

        if (trimHandleSeekBar != null) {
            setProgressBarPosition(millis);
        }
    }

    /**
     * Loop ticks notify every listener. Other callers notify only the first listener.
     */
    private void dispatchProgress(boolean fromHandler) {
        // Nothing to report before the player is prepared or after it is released.
        if (durationMs == 0 || mediaPlayer == null) return;

        int current = mediaPlayer.getCurrentPosition();
        // The percentage comes from integer division, so it is a whole number; for example, 15000
        // of 60000 gives 25.0.
        float progressPercent = (current * 100) / durationMs;

        // Loop ticks reach every listener; other callers reach only the first one.
        if (fromHandler) {
            for (ProgressListener l : progressListeners) {
                l.onProgress(current, durationMs, progressPercent);
            }
        } else {
            if (!progressListeners.isEmpty()) {
                progressListeners.get(0).onProgress(current, durationMs, progressPercent);
            }
        }
    }

    /**
     * Chooses the start point before playing, and starts from the seek-complete callback so
     * playback begins at the new position. Cutout mode restarts from 0 past 99% of the video and
     * skips out of the cut. Normal mode goes back to leftPos when the position is before it or at
     * 99% of rightPos or beyond; for rightPos 40000, that threshold is 39600.
     */
    protected void play() {
        if (textureView == null || mediaPlayer == null) return;

        int pos = mediaPlayer.getCurrentPosition();

        if (cutoutMode) {
            if (pos > durationMs * 0.99) {
                seekTo(0, new SeekToStartThenPlay(this));
            } else if (pos > leftPos && pos < rightPos) {
                seekTo(rightPos, new SeekToRightThenPlay(this));
            } else {
                startPlayback();
            }
        } else {
            if (pos < leftPos) {
                seekTo(leftPos, new SeekToLeftThenPlay(this));
            } else if (pos >= rightPos * 0.99) {
                seekTo(leftPos, new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        mediaPlayer.setOnSeekCompleteListener(null);
                        startPlayback();
                    }
                });
            } else {
                startPlayback();
            }
        }
    }

    /**
     * Shared by the video container tap and the play button.
     */
    private void togglePlayback() {
        if (isPlaying()) pause();
        else play();
    }

    // --- Small utility listener classes ---

    class ContainerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            togglePlayback();
        }
    }

    /**
     * Sends the playhead bar's three events to onSeekProgress, onSeekStarted and onSeekStopped.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            onSeekProgress(progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            onSeekStarted();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onSeekStopped(seekBar);
        }
    }

    /**
     * Bridges the progress listener callback to onPlaybackProgress, ignoring the total and the
     * percentage.
     */
    class PlaybackProgressListener implements ProgressListener {
        @Override
        public void onProgress(int current, int total, float percent) {
            onPlaybackProgress(current);
        }
    }


    /**
     * False when there is no player, so it is safe to call before loading or after release.
     */
    public boolean isPlaying() {
        return mediaPlayer != null && playing && mediaPlayer.isPlaying();
    }

    /**
     * Stops the player if it is running, detaches its outputs, then resets and releases it.
     * Nulling the field makes later player calls in this class return early.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.setSurface(null);
            mediaPlayer.setDisplay(null);
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        mediaPlayer = null;
        playing = false;
    }

    /**
     * Switches the button to the pause image and makes it invisible.
     */
    @SuppressLint("WrongConstant")
    protected void hidePlayIcon() {
        if (playButton != null) {
            AlphaAnimation fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(500);
            playButton.setImageResource(R.drawable.ivpause);
            playButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Switches the button back to the play image and makes it visible.
     */
    @SuppressLint("WrongConstant")
    protected void showPlayIcon() {
        if (playButton != null) {
            playButton.setImageResource(R.drawable.ivplay);
            playButton.setVisibility(VISIBLE);
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(500);
        }
    }

    /**
     * Expects a non-null player and textureView; play() checks both before any path that reaches
     * here.
     */
    @SuppressLint("WrongConstant")
    protected void startPlayback() {
        Log.i("PlaybackSpeed", "Play");

        if (playButton != null) {
            playButton.setImageResource(R.drawable.ivpause);
            playButton.setVisibility(GONE);
        }

        textureView.setVisibility(VISIBLE);
        textureView.setBackground(null);
        mediaPlayer.start();

        hidePlayIcon();

        if (trimHandleSeekBar != null) {
            // Starts the tick loop at once; ProgressHandler keeps it going while isPlaying stays
            // true.
            messageHandler.sendEmptyMessage(2);
        }

        // Set after start, so the first tick, which is handled later on the looper, sees the
        // player as playing.
        playing = true;
    }

    /**
     * Queued ticks are removed only when the player was actually playing, but the icon is shown
     * and the flag cleared in every case.
     */
    protected void pause() {
        if (textureView == null || mediaPlayer == null) return;

        Log.i("PlaybackSpeed", "Pause");

        if (isPlaying()) {
            mediaPlayer.pause();
            messageHandler.removeMessages(2);
        }

        showPlayIcon();
        playing = false;
    }

    /**
     * Refreshes the start and end labels, then tells the completion listener that the video is
     * ready.
     */
    protected void notifyReady() {
        updateTimeLabels();
        if (completionListener != null) {
            completionListener.onComplete();
        }
    }

    /**
     * Fits the container to the video aspect inside videoLayout. This needs measured sizes, so it
     * runs after layout. For example, a 1920x1080 video in a 1080x1920 area has a ratio of 1.78,
     * which is wider than 0.5625, so the result is 1080 wide and 607 high. Portrait videos take
     * the full height unless the area is narrower than the video.
     */
    protected void fitVideoLayout() {
        if (textureView == null || mediaPlayer == null) return;

        int containerWidth = videoLayout.getMeasuredWidth();
        int containerHeight = videoLayout.getMeasuredHeight();
        float containerRatio = (float) containerWidth / containerHeight;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();

        float videoRatio = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();

        if (videoRatio >= 1f) {
            if (videoRatio > containerRatio) {
                lp.width = containerWidth;
                lp.height = (int) (containerWidth / videoRatio);
            } else {
                lp.width = (int) (containerHeight * videoRatio);
                lp.height = containerHeight;
            }
        } else {
            if (videoRatio > containerRatio) {
                lp.width = containerWidth;
                lp.height = (int) (containerWidth / videoRatio);
            } else {
                lp.width = (int) (containerHeight * videoRatio);
                lp.height = containerHeight;
            }
        }

        // Decodes the logo again on each fit and routes taps on it to watermarkClickListener, if
        // one is set.
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dellogo);
        watermarkBitmap = logoBitmap;
        watermarkView.setImageBitmap(watermarkBitmap);
        watermarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watermarkClickListener != null) {
                    watermarkClickListener.onWatermarkClick();
                }
            }
        });

        // The new size only takes effect once the parent is laid out again, hence the
        // requestLayout.
        videoContainer.setLayoutParams(lp);
        videoLayout.requestLayout();
    }

    /**
     * Shows leftPos and rightPos in the formatTime format.
     */
    private void updateTimeLabels() {
        startTimeText.setText(formatTime(leftPos));
        endTimeText.setText(formatTime(rightPos));
    }

    /**
     * Hands the player a Surface wrapping the texture once it exists; the texture listener is only
     * registered after prepare.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(surface));
        }
    }

    /**
     * Releases the player together with the surface. Returning true lets the TextureView release
     * the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releasePlayer();
        playing = false;
        return true;
    }

    /**
     * Runs on each new frame and each time gives the player a new Surface for the same texture.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(surface));
        }
    }

    /**
     * Takes seconds; for example, 30 becomes 30000 ms.
     */
    public void setMaxDuration(int seconds) {
        maxDurationMs = seconds * 1000;
    }

    /**
     * Takes milliseconds, unlike setMaxDuration.
     */
    public void setMinDuration(int minDurationMs) {
        minDuration = minDurationMs;
    }

    /**
     * Overloads that differ only in the screen-specific callback type; each stores its argument in
     * the matching field.
     */
    public void setOnCompleteCallback(TrimmingActivity.CompleteCallback callback) {
        trimCompleteListener = callback;
    }

    public void setOnCompleteCallback(VideoConverteractivity.CompleteListener callback) {
        converterCompleteListener = callback;
    }

    public void setOnCompleteCallback(MuteVideoActivity.CompleteListener callback) {
        muteCompleteListener = callback;
    }

    /**
     * Starts playback once the seek to leftPos is done, and clears itself first so later seeks,
     * such as scrubbing, do not restart playback.
     */
    class SeekToLeftThenPlay implements MediaPlayer.OnSeekCompleteListener {
        final K4LVideoTrimmer outer;

        SeekToLeftThenPlay(K4LVideoTrimmer trimmer) {
            outer = trimmer;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mp.setOnSeekCompleteListener(null);
            outer.startPlayback();
        }
    }

    /**
     * Loads the timeline once, after the next layout. It removes itself first so later layout
     * passes do not load it again.
     */
    private class ShowTimelineOnLayout implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            timeLineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            timeLineView.setVideo(Uri.parse(videoPath));
        }
    }

    /**
     * Fits the video box once, after the next layout, when measured sizes are available.
     */
    private class ShowVideoOnLayout implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            fitVideoLayout();
        }
    }

    public void setOnTrimClick(TrimClickListener trimclicklistener) {
        trimClickListener = trimclicklistener;
    }

    /**
     * The parameter tells whether the views are already laid out: true fits the video and timeline
     * immediately, and false waits for the next layout pass. The old player is released first, and
     * the new one is created 500 ms later.
     */
    public void loadVideo(boolean laidOut) {

        // Does nothing when either view is missing from the layout.
        if (textureView != null && videoLayout != null) {

            this.loading = false;
            // The old player is released before the delay, so no stale player stays bound while
            // the new one is created.
            releasePlayer();
            playing = false;

            int delayMillis = 500;

            // The runnable runs on the looper of the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("print", "run: handler called");

                    Uri uri = Uri.parse(videoPath);
                    // MediaPlayer.create returns null when the file cannot be opened; in that case
                    // nothing more happens and the view stays without a player.
                    mediaPlayer = MediaPlayer.create(getContext(), uri);
                    if (mediaPlayer != null) {
                        mediaPlayer.setOnPreparedListener(new PreparedListener());
                    }
                }

                // Order matters here: the duration and rightPos are set first, because
                // fitVideoLayout, notifyReady and initRange all read them.
                class PreparedListener implements MediaPlayer.OnPreparedListener {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Clears itself so that only one preparation runs this setup.
                        mediaPlayer.setOnPreparedListener(null);
                        durationMs = mediaPlayer.getDuration();
                        // A positive rightPos stops initRange's fallback branch from applying.
                        rightPos = durationMs;
                        // With layout already done, the box is fitted and the timeline loaded at
                        // once; otherwise both wait for a one-shot layout listener.
                        if (laidOut) {
                            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                            if (surfaceTexture != null) {
                                mediaPlayer.setSurface(new Surface(surfaceTexture));
                            }
                            fitVideoLayout();
                            if (timeLineView != null) {
                                timeLineView.setVideo(Uri.parse(videoPath));
                            }
                        } else {
                            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                            if (surfaceTexture != null) {
                                mediaPlayer.setSurface(new Surface(surfaceTexture));
                            }
                            videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ShowVideoOnLayout());
                            videoLayout.requestLayout();

                            if (timeLineView != null) {
                                timeLineView.getViewTreeObserver().addOnGlobalLayoutListener(new ShowTimelineOnLayout());
                                timeLineView.requestLayout();
                            }
                        }
                        // Ready is signalled before the thumbs are placed, so the labels show the
                        // positions as they were before initRange.
                        notifyReady();
                        initRange();
                        playing = false;
                        // Registers this view for surface events only if no listener is set, so a
                        // reload does not replace an existing one.
                        if (textureView.getSurfaceTextureListener() == null) {
                            textureView.setSurfaceTextureListener(K4LVideoTrimmer.this);
                        }
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * Starts playback after the seek back to 0 in cutout mode, clearing itself first.
     */
    class SeekToStartThenPlay implements MediaPlayer.OnSeekCompleteListener {
        final K4LVideoTrimmer outer;

        SeekToStartThenPlay(K4LVideoTrimmer trimmer) {
            outer = trimmer;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mp.setOnSeekCompleteListener(null);
            outer.startPlayback();
        }
    }

    /**
     * Starts playback after the jump past the cut in cutout mode, clearing itself first.
     */
    class SeekToRightThenPlay implements MediaPlayer.OnSeekCompleteListener {
        final K4LVideoTrimmer outer;

        SeekToRightThenPlay(K4LVideoTrimmer trimmer) {
            outer = trimmer;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mp.setOnSeekCompleteListener(null);
            outer.startPlayback();
        }
    }

    /**
     * Truncates to whole seconds; for example, 15999 ms returns 15.
     */
    public int getLeftPos() {
        return leftPos / 1000;
    }

    public int getRightPos() {
        return rightPos / 1000;
    }

    /**
     * Works on truncated seconds. For example, leftPos 1900 and rightPos 4100 give 4 - 1 = 3,
     * although the span is 2.2 s.
     */
    public int getDiffrence() {
        return getRightPos() - getLeftPos();
    }

    public void cleanUp() {}

    /**
     * Set by the hosting screen when it pauses the video on leaving, so that it resumes it on
     * return.
     */
    public boolean pausedByActivity = false;

    public void onLayoutDone() {

    }

    /**
     * Same as the pause performed by the play button.
     */
    public void pauseVideo() {
        pause();
    }

    /**
     * true starts playback again from where it stands, the same way the play button does.
     */
    public void resumeVideo(boolean play) {
        // false leaves the video as it is.
        if (play) {
            play();
        }
    }

    /**
     * Falls back to the app cache directory with a trailing separator on first use, then keeps
     * returning the same string.
     */
    private String getDestinationPath() {
        if (destinationPath == null) {
            destinationPath = getContext().getCacheDir().getPath() + File.separator;
            Log.d(TAG, "Using default path " + destinationPath);
        }
        return destinationPath;
    }

    /**
     * Every new path reloads through the not-yet-laid-out branch of loadVideo.
     */
    public void setVideoPath(String path) {
        videoPath = path;
        loadVideo(false);
    }

    public void setOnTrimVideoListener(TrimVideoListener listener) {
        trimVideoListener = listener;
    }

    /**
     * The listener fires from notifyReady once the player is prepared.
     */
    public void setOnK4LVideoListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setOnProgressCallback(TrimmingActivity.ProgressCallback callback) {
        trimProgressListener = callback;
    }

    public void setOnProgressCallback(VideoConverteractivity.ProgressListener callback) {
        converterProgressCallback = callback;
    }

    public void setOnProgressCallback(MuteVideoActivity.ProgressListener callback) {
        muteProgressListener = callback;
    }
    public void setOnProgressCallback(VideoJoinerActivity.DefaultProgressCallback callback) {
        joinerProgressCallback = callback;
    }

    public void setOnCompleteCallback(ReverseVideoActivity.DefaultCompleteCallback callback) {
        reverseCompleteListener = callback;
    }

    public void setOnCompleteCallback(VideotoImagesActivity.CompleteCallback callback) {
        imagesCompleteListener = callback;
    }

    public void setOnProgressCallback(ReverseVideoActivity.DefaultProgressCallback callback) {
        reverseProgressCallback = callback;
    }

    public void setOnProgressCallback(VideotoImagesActivity.ProgressCallback callback) {
        imagesProgressListener = callback;
    }

    public void setOnCompleteCallback(GifVideoActivity.CompleteCallback callback) {
        gifCompleteListener = callback;
    }

    public void setOnProgressCallback(GifVideoActivity.ProgressCallback callback) {
        gifProgressListener = callback;
    }

    public void setOnCompleteCallback(VideoSplitterActivity.EmptyCompleteCallback callback) {
        splitterCompleteCallback = callback;
    }

    public void setOnProgressCallback(VideoSplitterActivity.EmptyProgressCallback callback) {
        splitterProgressCallback = callback;
    }

    public void setOnProgressCallback(CompressTrimActivity.CompressProgressListener callback) {
        compressProgressCallback = callback;
    }

    public void setOnProgressCallback(MirrorVideoActivity.ProgressCallback callback) {
        mirrorProgressListener = callback;
    }

    public void setOnCompleteCallback(MirrorVideoActivity.CompleteCallback callback) {
        mirrorCompleteListener = callback;
    }

    public void setOnProgressCallback(VideotoMp3Activity.ProgressCallbackImpl callback) {
        mp3ProgressCallback = callback;
    }


    /**
     * Reports the position only after a seek has settled, so the listener sees the new position
     * rather than the old one.
     */
    class ProgressOnSeekComplete implements MediaPlayer.OnSeekCompleteListener {
        final K4LVideoTrimmer outer;

        ProgressOnSeekComplete(K4LVideoTrimmer trimmer) {
            outer = trimmer;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mp.setOnSeekCompleteListener(null);
            outer.dispatchProgress(false);
        }
    }

    /**
     * Handles range bar events: thumb moves are applied, and releases record the player's
     * position.
     */
    class RangeListener implements RangeSeekBarListener {
        @Override
        public void onRangeChanged(RangeSeekBarView seekBarView, int thumb, float valuePercent) {
            // A range change always stops playback first.
            resetPlayUi();
            if (cutoutMode) {
                // In cutout mode, it returns to the remembered position only when that position
                // lies outside the cut. For example, with the cut at 15000 to 45000, a position of
                // 50000 is restored.
                if (playbackPosition < leftPos || playbackPosition > rightPos) {
                    seekTo(playbackPosition);
                    dispatchProgress(false);
                }
            } else if (playbackPosition >= leftPos && playbackPosition <= rightPos) {
                // In normal mode, it returns to the remembered position only when that position
                // lies inside the kept range.
                seekTo(playbackPosition);
                dispatchProgress(false);
            }
        }

        @Override
        public void onThumbMoved(RangeSeekBarView seekBarView, int thumb, float valuePercent) {
            applyThumbPosition(thumb, valuePercent);
        }


        @Override
        public void onThumbReleased(RangeSeekBarView rangeBar, int thumb, float percentLeft) {
            if (mediaPlayer != null) {
                // Remembers where the player stands, so onRangeChanged can return there.
                playbackPosition = mediaPlayer.getCurrentPosition();
            }

        }

        @Override
        public void onThumbPressed(RangeSeekBarView rangeBar, int thumb, float percentLeft) {
        }
    }

    class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            togglePlayback();
        }
    }

    /**
     * Stops the loop, pauses, and shows the play image.
     */
    private void resetPlayUi() {
        messageHandler.removeMessages(2);
        pause();
        playButton.setImageResource(R.drawable.ivplay);
        playButton.setVisibility(VISIBLE);
    }

    private void setProgressBarPosition(int position) {
        if (durationMs > 0) {
            // Scales milliseconds to the playhead's 0..1000 range; for example, 15000 of 60000
            // becomes 250. The update goes through runOnUiThread, so the context must be an
            // Activity.
            final long scaledPos = (1000L * position) / durationMs;

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                public void run() {

                    trimHandleSeekBar.setProgress((int) scaledPos);
                }
            });
        }
    }

}
