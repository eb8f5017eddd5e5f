/*
 * Shows a video in a TextureView driven by a MediaPlayer, with a two-thumb range bar for choosing
 * a start and end, a 0–1000 progress seek bar and a thumbnail timeline. setVideoPath stores the
 * path and calls loadVideo, which creates the player after a 500 ms delay; once the player is
 * prepared, the code reads the duration, attaches the surface, sizes the video container, loads
 * the timeline, notifies the completion listener and resets the range. Thumb drags pass through
 * applyRangePercent into the shared millisecond fields startMs, endMs, durationMs and
 * lastPositionMs, and the time labels follow. During playback, PlaybackHandler polls every 15 ms
 * and feeds progressListeners, and the first of these stops playback at endMs. Callers read the
 * chosen range back in whole seconds.
 */
package com.dorlavia.moviemaker.videoeditor.vidtrim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.activity.AudioTrimActivity;
import com.dorlavia.moviemaker.videoeditor.activity.CompressTrimActivity;
import com.dorlavia.moviemaker.videoeditor.activity.CropTrimActivity;
import com.dorlavia.moviemaker.videoeditor.activity.SlowTrimActivity;
import com.dorlavia.moviemaker.videoeditor.activity.VideotoMp3Activity;
import com.dorlavia.moviemaker.videoeditor.videocollage.CollagecropActivity;
import com.dorlavia.moviemaker.videoeditor.videojoiner.VideoJoinerActivity;
import com.dorlavia.moviemaker.videoeditor.vidtrim.view.RangeSeekBarView;
import com.dorlavia.moviemaker.videoeditor.vidtrim.view.TimeLineView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import unnamed.TrimClickListener;
import unnamed.TrimVideoListener;
import unnamed.CompletionListener;
import unnamed.ProgressListener;
import unnamed.RangeSeekBarListener;

/**
 * Implements SurfaceTextureListener so that, once a video is prepared, it can register itself on
 * textureView and rebind the player whenever the surface appears, changes size or is destroyed.
 */
public class K4LVideoTrimmer1 extends FrameLayout implements TextureView.SurfaceTextureListener
{
    private static final String TAG = K4LVideoTrimmer1.class.getSimpleName();
    /**
     * The handler reaches this view through a weak reference, so queued message 2 does not hold
     * the view reachable on its own; it is created while the view is constructed and uses that
     * thread's Looper.
     */
    private final PlaybackHandler playbackHandler = new PlaybackHandler(this);
    public TextureView textureView;
    public RelativeLayout videoLayout;
    private SeekBar progressSeekBar;
    private RangeSeekBarView rangeSeekBar;
    private TimeLineView timeLineView;
    private ImageView playIcon;
    ImageView thumbnailView;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Created in setupListeners with a PositionListener as element 0; notifyProgress(false) calls
     * only that first element, so it must stay first.
     */
    private List<ProgressListener> progressListeners;
    private CompletionListener completionListener;
    private TrimVideoListener trimVideoListener;
    private TrimClickListener trimClickListener;
    private String videoPath;
    private String destinationPath;
    protected MediaPlayer mediaPlayer;
    /**
     * Both are kept so releasePlayer can cancel a load that is still waiting out its 500 ms delay.
     */
    private Handler loadHandler;
    private Runnable pendingLoad;
    protected RelativeLayout videoContainer;
    /**
     * Milliseconds, set from seconds by setMaxDuration. If it is still 0 when resetRange runs, the
     * first branch there is taken for any duration, and start and end both become durationMs / 2.
     */
    private int maxDurationMs;
    /**
     * Smallest gap in milliseconds that applyRangePercent lets the thumbs keep in free-range mode.
     */
    private int minDurationMs = 1;
    private float fixedDurationSeconds = 0f;   // 0 = free range, >0 = range held to this length
    private boolean fixedDurationMode = false;
    /**
     * Zero until the player is prepared; notifyProgress and setProgressBarPosition do nothing
     * while it is zero.
     */
    private int durationMs = 0;
    /**
     * Length in milliseconds of the part being kept: the inside of the range in free mode, and the
     * rest of the video in fixed mode.
     */
    private int selectedLengthMs = 0;
    private int startMs = 0;
    private int endMs = 0;
    /**
     * Last seek target, or the player position when a thumb is released; onRangeChanged seeks back
     * here when it still lies in the playable part.
     */
    private int lastPositionMs = 0;

    protected boolean playing = false;
    public boolean loading = false;

    private VideotoMp3Activity.ProgressCallback videotoMp3ProgressCallback;
    private VideotoMp3Activity.CompleteCallback videotoMp3CompleteCallback;
    private VideoJoinerActivity.ProgressCallback videoJoinerProgressCallback;
    private VideoJoinerActivity.CompleteCallback videoJoinerCompleteCallback;
    private CompressTrimActivity.CompressProgressCallback compressProgressCallback;
    private CompressTrimActivity.CompressCompleteCallback compressCompleteCallback;
    private SlowTrimActivity.ProgressCallback slowTrimProgressCallback;
    private SlowTrimActivity.CompleteCallback slowTrimCompleteCallback;
    private AudioTrimActivity.AudioProgressCallback audioTrimProgressCallback;
    private AudioTrimActivity.AudioCompleteCallback audioTrimCompleteCallback;
    private CropTrimActivity.ProgressCallback cropTrimProgressCallback;
    private CropTrimActivity.CompleteCallback cropTrimCompleteCallback;
    private CollagecropActivity.CollageProgressCallback collageProgressCallback;
    private CollagecropActivity.CollageTrimCompleteCallback collageTrimCompleteCallback;

    public K4LVideoTrimmer1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public K4LVideoTrimmer1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Produces minutes, seconds and hundredths, with an hours field in front once the value
     * reaches an hour. For example, 65430 gives "01:05.43", and 3723456 gives 1 hour, 2 minutes, 3
     * seconds and 45 hundredths, "1:02:03.45".
     */
    public static String formatTime(int milliseconds)
    {
        int seconds = milliseconds / 1000;
        int minutes = (seconds / 60) % 60;
        int hours = seconds / 3600;
        seconds = seconds % 60;
        milliseconds /= 10;
        milliseconds %= 100;
        Formatter formatter = new Formatter();
        return hours > 0
                ? formatter.format("%d:%02d:%02d.%02d", hours, minutes, seconds, milliseconds).toString()
                : formatter.format("%02d:%02d.%02d", minutes, seconds, milliseconds).toString();
    }

    /**
     * Converts a thumb position, a percent of the whole video from 0 to 100, into startMs
     * (thumbType 0) or endMs (thumbType 1). With durationMs 20000, pct 25 on the left thumb gives
     * startMs 5000. If the gap gets smaller than minDurationMs, only the thumb is pushed back:
     * with endMs 6000 and minDurationMs 1000 it is set to (5000 * 100 / 20000) = 25 %, while
     * startMs keeps the value just computed.
     */
    private void applyRangePercent(int thumbType, float pct) {
        switch (thumbType) {
            case 0:
                startMs = (int) (durationMs * pct / 100L);
                if (fixedDurationMode) {
                    seekTo(0);
                    if (startMs < 500) {
                        float minPct = (50000L / durationMs);
                        if (rangeSeekBar != null) {
                            rangeSeekBar.setThumbValue(0, minPct);
                        }
                    }
                } else if (endMs - startMs < minDurationMs) {
                    float minPct = ((endMs - minDurationMs) * 100L / durationMs);
                    if (rangeSeekBar != null) {
                        rangeSeekBar.setThumbValue(0, minPct);
                    }
                }
                // Seeks so the frame at the new start shows, then lets adjustRangeForFixedDuration
                // move the opposite end if a fixed length is set.
                seekTo(startMs);
                adjustRangeForFixedDuration(0);
                break;
            case 1:
                endMs = (int) (durationMs * pct / 100L);
                if (fixedDurationMode) {
                    if (durationMs - endMs < 500) {
                        float maxPct = ((durationMs - 500) * 100L / durationMs);
                        if (rangeSeekBar != null) {
                            rangeSeekBar.setThumbValue(1, maxPct);
                        }
                    }
                } else if (endMs - startMs < minDurationMs) {
                    float maxPct = ((startMs + minDurationMs) * 100L / durationMs);
                    if (rangeSeekBar != null) {
                        rangeSeekBar.setThumbValue(1, maxPct);
                    }
                }
                // Shows the frame at the new end; when a fixed length is set,
                // adjustRangeForFixedDuration then derives startMs from endMs.
                seekTo(endMs);
                adjustRangeForFixedDuration(1);
                break;
        }
        // In fixed mode the kept part begins at 0, so the progress bar goes to the start of the
        // video; otherwise it goes to the range start.
        if (fixedDurationMode) {
            setProgressBarPosition(0);
        } else {
            setProgressBarPosition(startMs);
        }
        updateTimeLabels();
        // In fixed mode the range itself is cut out, so a 20000 ms video with range 5000–15000
        // keeps 10000 ms; in free mode the same range also gives 10000 ms, as endMs - startMs.
        if (fixedDurationMode) {
            selectedLengthMs = durationMs - (endMs - startMs);
        } else {
            selectedLengthMs = endMs - startMs;
        }
    }

    /**
     * Acts only on user drags, so the programmatic setProgress calls from setProgressBarPosition
     * do not seek again. Progress uses the 0–1000 scale that setProgressBarPosition writes:
     * progress 250 of a 20000 ms video is 5000 ms. In free mode the position is clamped to
     * [startMs, endMs]. In fixed mode a position inside the cut-out range jumps to endMs.
     */
    private void onSeekBarProgress(int progress, boolean fromUser) {
        if (fromUser) {
            int posMs = (int) (durationMs * (long) progress / 1000L);
            if (fixedDurationMode) {
                if (posMs > startMs && posMs < endMs) {
                    posMs = endMs;
                    setProgressBarPosition(posMs);
                }
            } else if (posMs < startMs) {
                posMs = startMs;
                setProgressBarPosition(startMs);
            } else if (posMs > endMs) {
                posMs = endMs;
                setProgressBarPosition(endMs);
            }
            seekTo(posMs);
        }
    }

    /**
     * Every id looked up here must exist in view_time_line. setupListeners runs before
     * updateThumbMargins and needs progressSeekBar to be present, since it is used there without a
     * null check.
     */
    private void initViews(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.view_time_line, this, true);
        progressSeekBar = findViewById(R.id.trimHandlerTop);
        rangeSeekBar = findViewById(R.id.timeLineBar);
        textureView = findViewById(R.id.video_loader);
        playIcon = findViewById(R.id.icon_video_play);
        timeLineView = findViewById(R.id.timeLineView);
        startTimeText = findViewById(R.id.textTimeTrimStart);
        endTimeText = findViewById(R.id.textTimeTrimEnd);
        thumbnailView = findViewById(R.id.bitmap);
        videoLayout = findViewById(R.id.videoLayout);
        videoContainer = findViewById(R.id.videoContainer);
        setupListeners();
        updateThumbMargins();
    }

    /**
     * On first use, defaults to the app cache directory with a trailing separator and keeps that
     * value for later calls.
     */
    private String getDestinationPath() {
        if (destinationPath == null) {
            destinationPath = getContext().getCacheDir().getPath() + File.separator;
            Log.d(TAG, "Using default path " + destinationPath);
        }
        return destinationPath;
    }

    /**
     * Clears the old state and releases any previous player, which also cancels a load still
     * pending, before scheduling a new load. With downScaled true, the video is sized at once from
     * the current measurements; with false, sizing and timeline loading wait for the next layout
     * pass.
     */
    public void loadVideo(final boolean downScaled)
    {
        if (textureView != null && videoLayout != null)
        {
            loading = false;
            releasePlayer();
            playing = false;

            // new Handler() binds to the Looper of the calling thread, so this must be called from
            // a thread that has one, normally the UI thread.
            loadHandler = new Handler();
            pendingLoad = new Runnable()
            {
                @Override
                public void run()
                {
                    Log.e("print", "run: handler called");
                    Uri videoUri = Uri.parse(videoPath);

                    // MediaPlayer.create returns null when no player can be made for the URI; then
                    // no prepared listener is set and this load goes no further.
                    mediaPlayer = MediaPlayer.create(getContext(), videoUri);

                    if(mediaPlayer != null)
                    {
                        mediaPlayer.setOnPreparedListener(new PreparedListener());
                    }
                }

                class PreparedListener implements MediaPlayer.OnPreparedListener
                {
                    @Override
                    public void onPrepared(MediaPlayer mp)
                    {
                        // Clears itself first so this setup runs once for each player.
                        mediaPlayer.setOnPreparedListener(null);
                        // From here durationMs is nonzero, which enables progress updates and
                        // positioning of the seek bar; the end starts at the full length.
                        durationMs = mediaPlayer.getDuration();
                        endMs = durationMs;

                        if (downScaled)
                        {
                            // attach the existing surface texture and size the video right away
                            SurfaceTexture surface = textureView.getSurfaceTexture();
                            if (surface != null) {
                                mediaPlayer.setSurface(new Surface(surface));
                            }

                            // Relies on videoLayout already having measured sizes, because it runs
                            // without waiting for layout.
                            updateVideoLayout();

                            if (timeLineView != null) {
                                timeLineView.setVideo(Uri.parse(videoPath));
                            }
                        } else {
                            // wait for layout so the measured sizes are known before sizing the video
                            // and loading the timeline
                            SurfaceTexture surface = textureView.getSurfaceTexture();
                            if (surface != null) {
                                mediaPlayer.setSurface(new Surface(surface));
                            }
                            // Each layout listener removes itself on its first callback, so the
                            // sizing and the timeline load each happen once for this player.
                            videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new VideoLayoutListener(this));
                            videoLayout.requestLayout();

                            if (timeLineView != null) {
                                timeLineView.getViewTreeObserver().addOnGlobalLayoutListener(new ProgressLayoutListener(this));
                                timeLineView.requestLayout();
                            }
                        }

                        // The completion listener runs before resetRange, so at that moment endMs
                        // is the full duration and the range has not yet been centred.
                        notifyReady();
                        resetRange();
                        playing = false;

                        // Registers this view as the surface listener on the first successful
                        // load; later loads keep the same registration.
                        if (textureView.getSurfaceTextureListener() == null) {
                            textureView.setSurfaceTextureListener(K4LVideoTrimmer1.this);
                        }
                    }

                    /**
                     * Sizes the video container once the enclosing layout has been measured.
                     */
                    class VideoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
                    {
                        final PreparedListener preparedListener;
                        VideoLayoutListener(PreparedListener listener) {
                            preparedListener = listener;
                        }

                        @Override public void onGlobalLayout()
                        {
                            videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            updateVideoLayout();
                        }
                    }

                    /**
                     * Hands the video to the timeline once the timeline has its own size, so
                     * thumbnails are laid out to its width.
                     */
                    class ProgressLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
                        final PreparedListener preparedListener;
                        ProgressLayoutListener(PreparedListener listener) { preparedListener = listener; }
                        @Override public void onGlobalLayout()
                        {
                            timeLineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            timeLineView.setVideo(Uri.parse(videoPath));
                        }
                    }
                }
            };
            // The delay can be cancelled by releasePlayer through the saved handler and runnable.
            loadHandler.postDelayed(pendingLoad, 500);
        }
    }

    /**
     * Centres a range of maxDurationMs when the video is at least that long. For example, a 60000
     * ms video with a 15000 ms maximum gives startMs 22500 and endMs 37500, with thumbs at 22500 *
     * 100 / 60000 = 37 % and 62 % after integer division. Shorter videos keep the endMs that
     * onPrepared set, so the whole video stays selected.
     */
    private void resetRange()
    {
        if (durationMs >= maxDurationMs) {
            startMs = durationMs / 2 - maxDurationMs / 2;
            endMs = durationMs / 2 + maxDurationMs / 2;
            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(0, startMs * 100 / durationMs);
                rangeSeekBar.setThumbValue(1, endMs * 100 / durationMs);
            }
        } else if (endMs <= 0) {
            endMs = durationMs;
        }
        // In fixed mode the range starts at 25–75 % and is pushed through applyRangePercent, so
        // startMs, endMs, the labels and any fixed length are applied the same way as for a drag.
        if (fixedDurationMode) {
            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(0, 25f);
                rangeSeekBar.setThumbValue(1, 75f);
            }
            applyRangePercent(0, 25f);
            applyRangePercent(1, 75f);
            setProgressBarPosition(0);
            seekTo(0);
        } else {
            setProgressBarPosition(startMs);
            seekTo(startMs);
        }
        // Resets to the full duration whichever range was chosen above; the next thumb move
        // recomputes it.
        selectedLengthMs = durationMs;
        if (rangeSeekBar != null) {
            rangeSeekBar.refreshValues();
        }
    }

    /**
     * Records lastPositionMs even when there is no player. The listener is set right after the
     * seek request; each listener in this class clears itself in onSeekComplete, so it reacts to
     * one seek only.
     */
    protected void seekTo(int msec, MediaPlayer.OnSeekCompleteListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
            if (listener != null) {
                mediaPlayer.setOnSeekCompleteListener(listener);
            }
        }
        lastPositionMs = msec;
    }

    protected void seekTo(int msec) {
        seekTo(msec, null);
    }

    /**
     * Runs on each poll through PositionListener. In free mode, reaching endMs stops the polling,
     * pauses playback and shows the play icon, and it returns before the bar moves. In fixed mode,
     * entering the cut-out range jumps once to endMs, and wrappedToStart is cleared again once the
     * position passes endMs.
     */
    private void onPlaybackPositionChanged(int currentPositionMs) {
        if (textureView != null) {
            if (fixedDurationMode) {
                if (currentPositionMs > startMs && currentPositionMs < endMs && !wrappedToStart) {
                    wrappedToStart = true;
                    seekTo(endMs);
                }
                if (wrappedToStart && currentPositionMs > endMs) {
                    wrappedToStart = false;
                }
            } else if (currentPositionMs >= endMs) {
                playbackHandler.removeMessages(2);
                pausePlayback();
                playIcon.setImageResource(R.drawable.ivplay);
                playIcon.setVisibility(View.VISIBLE);
                return;
            }
            if (progressSeekBar != null) {
                setProgressBarPosition(currentPositionMs);
            }
        }
    }

    /**
     * Fires once the TextureView has created its surface, which can be after the player was
     * prepared.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        if(mediaPlayer != null)
        {
            // surface is now ready — apply the newly available surface to the media player.
            // the surface needs to be passed to the media player for video rendering.
            mediaPlayer.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
        if(mediaPlayer != null)
        {
            mediaPlayer.setSurface(new Surface(surface));
        }
    }

    /**
     * Chooses where playback starts. In free mode, a position before startMs seeks there first,
     * and a position at or past 99 % of endMs restarts from startMs: with endMs 10000 the limit is
     * 9900, so 9950 restarts. In fixed mode, a position near the end of the video loops to 0, and
     * a position inside the cut-out range seeks to endMs before starting.
     */
    protected void play()
    {
        if (textureView == null || mediaPlayer == null) {
            return;
        }
        int currentMs = mediaPlayer.getCurrentPosition();
        if (fixedDurationMode) {
            if (currentMs > durationMs * 0.99) {
                seekTo(0, new LoopSeekListener(this));
            } else if (currentMs <= startMs || currentMs >= endMs) {
                startPlayback();
            } else {
                seekTo(endMs, new FixedRangeSeekListener(this));
            }
        } else if (currentMs < startMs) {
            seekTo(startMs, new SeekThenPlayListener(this));
        } else if (currentMs >= endMs * 0.99) {
            seekTo(startMs, new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mp.setOnSeekCompleteListener(null);
                    startPlayback();
                }
            });
        } else {
            startPlayback();
        }
    }

    /**
     * Callers must have a player; play checks this, and the seek listeners run from the player
     * itself. Clearing the background lets the frames show. The polling loop starts only when the
     * progress bar exists.
     */
    @SuppressLint("WrongConstant")
    protected void startPlayback() {
        Log.i("PlaybackSpeed", "Play");
        if (playIcon != null) {
            playIcon.setImageResource(R.drawable.ivpause);
            // hidePlayIcon runs right after this and sets INVISIBLE, so the icon ends invisible
            // but keeps its space.
            playIcon.setVisibility(View.GONE);
        }
        textureView.setVisibility(VISIBLE);
        textureView.setBackground(null);
        mediaPlayer.start();
        hidePlayIcon();
        if (progressSeekBar != null) {
            playbackHandler.sendEmptyMessage(2);
        }
        playing = true;
    }

    /**
     * Pauses the player and stops polling only when isPlaying is true, but shows the play icon and
     * clears playing whenever both the view and the player exist.
     */
    protected void pausePlayback()
    {
        if (textureView != null && mediaPlayer != null) {
            Log.i("PlaybackSpeed", "Pause");
            if (isPlaying()) {
                mediaPlayer.pause();
                playbackHandler.removeMessages(2);
            }
            showPlayIcon();
            playing = false;
        }
    }

    private void togglePlayback()
    {
        if (isPlaying()) {
            pausePlayback();
        } else {
            play();
        }
    }

    /**
     * Needs this view's own flag as well as the player's state; once the player stops by itself at
     * the end of the file, this turns false and the next toggle calls play.
     */
    public boolean isPlaying()
    {
        return (mediaPlayer != null) && playing && mediaPlayer.isPlaying();
    }

    /**
     * Cancels a pending load first, so a delayed runnable cannot create a player after the
     * release. The player is detached from its surface, reset and released, then set to null, so
     * later calls here only clear the flags.
     */
    public void releasePlayer()
    {
        if (loadHandler != null && pendingLoad != null) {
            loadHandler.removeCallbacks(pendingLoad);
        }
        if(mediaPlayer != null)
        {
            if(mediaPlayer.isPlaying()) {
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

    @SuppressLint("WrongConstant")
    protected void hidePlayIcon()
    {
        if(playIcon != null)
        {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500);
            playIcon.setImageResource(R.drawable.ivpause);
            playIcon.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("WrongConstant")
    protected void showPlayIcon()
    {
        if(playIcon != null)
        {
            playIcon.setImageResource(R.drawable.ivplay);
            playIcon.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(500);
        }
    }

    /**
     * Runs from onPrepared and refreshes the labels before the completion listener runs.
     */
    protected void notifyReady()
    {
        updateTimeLabels();
        if(completionListener != null)
            completionListener.onComplete();
    }

    /**
     * Takes seconds and stores milliseconds, so 15 becomes 15000; resetRange reads it when the
     * video is prepared, so it has to be set before then.
     */
    public void setMaxDuration(int maxDuration)
    {
        this.maxDurationMs = maxDuration * 1000;
    }

    /**
     * Stored as given, in milliseconds: every caller passes 1000.
     */
    public void setMinDuration(int minDuration)
    {
        this.minDurationMs = minDuration;
    }

    /**
     * Each overload stores the callback of one calling screen in its own field; Java picks the
     * overload from the argument's static type.
     */
    public void setOnProgressCallback(VideotoMp3Activity.ProgressCallbackImpl callback)
    {
        this.videotoMp3ProgressCallback = callback;
    }

    public void setOnCompleteCallback(VideotoMp3Activity.CompleteCallbackImpl callback)
    {
        this.videotoMp3CompleteCallback = callback;
    }

    public void setOnProgressCallback(VideoJoinerActivity.DefaultProgressCallback callback)
    {
        this.videoJoinerProgressCallback = callback;
    }

    public void setOnCompleteCallback(VideoJoinerActivity.DefaultCompleteCallback callback)
    {
        this.videoJoinerCompleteCallback = callback;
    }

    public void setOnProgressCallback(CompressTrimActivity.CompressProgressListener callback)
    {
        this.compressProgressCallback = callback;
    }

    public void setOnCompleteCallback(CompressTrimActivity.CompressCompleteListener callback)
    {
        this.compressCompleteCallback = callback;
    }

    public void setOnProgressCallback(SlowTrimActivity.ProgressHandler callback)
    {
        this.slowTrimProgressCallback = callback;
    }
    public void setOnCompleteCallback(SlowTrimActivity.CompleteHandler callback)
    {
        this.slowTrimCompleteCallback = callback;
    }

    public void setOnProgressCallback(AudioTrimActivity.AudioProgressListener callback)
    {
        this.audioTrimProgressCallback = callback;
    }

    public void setOnCompleteCallback(AudioTrimActivity.AudioCompleteListener callback)
    {
        this.audioTrimCompleteCallback = callback;
    }

    public void setOnProgressCallback(CropTrimActivity.ProgressHandler callback)
    {
        this.cropTrimProgressCallback = callback;
    }
    public void setOnCompleteCallback(CropTrimActivity.CompleteHandler callback)
    {
        this.cropTrimCompleteCallback = callback;
    }

    public void setOnProgressCallback(CollagecropActivity.CollageProgressListener callback)
    {
        this.collageProgressCallback = callback;
    }
    public void setOnCompleteCallback(CollagecropActivity.CollageTrimCompleteListener callback)
    {
        this.collageTrimCompleteCallback = callback;
    }
    
    /**
     * The listener is called from notifyReady once for each player that gets prepared.
     */
    public void setOnK4LVideoListener(CompletionListener completionListener)
    {
        this.completionListener = completionListener;
    }

    public void setOnTrimVideoListener(TrimVideoListener trimVideoListener)
    {
        this.trimVideoListener = trimVideoListener;
    }
    public void setOnTrimClick(TrimClickListener trimClickListener){this.trimClickListener = trimClickListener;}

    /**
     * Loading starts immediately with layout-based sizing. A new video starts on its whole
     * range, its thumbs at both ends.
     */
    public void setVideoPath(String videoPath)
    {
        this.videoPath = videoPath;
        startMs = 0;
        if (rangeSeekBar != null) {
            rangeSeekBar.setThumbPixel(0, 0f);
            rangeSeekBar.setThumbPixel(1, 100f);
        }
        loadVideo(false);
    }

    /**
     * Fits the video inside the measured videoLayout while keeping its aspect ratio. For example,
     * a 1920x1080 video (ratio 1.78) in a 1080x1920 layout (ratio 0.5625) gets width 1080 and
     * height 1080 / 1.78 = 607. A 720x1280 video (0.5625) in a 1080x600 layout (1.8) gets height
     * 600 and width 600 * 0.5625 = 337.
     */
    protected void updateVideoLayout()
    {
        if(textureView != null && mediaPlayer != null)
        {
            int containerWidth = videoLayout.getMeasuredWidth();
            int containerHeight = videoLayout.getMeasuredHeight();
            float containerRatio = (float) containerWidth / containerHeight;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();

            float mediaRatio = (float)mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();

            if(mediaRatio >= 1)
            {
                if (mediaRatio > containerRatio)
                {
                    params.width = containerWidth;
                    params.height = (int)((float)containerWidth / mediaRatio);
                }
                else
                {
                    params.width = (int)(containerHeight * mediaRatio);
                    params.height = containerHeight;
                }
            }
            else
            {
                if (mediaRatio > containerRatio)
                {
                    params.width = containerWidth;
                    params.height = (int) (containerWidth / mediaRatio);
                }
                else
                {
                    params.width = (int)(containerHeight * mediaRatio);
                    params.height = containerHeight;
                }
            }

            videoContainer.setLayoutParams(params);
            videoLayout.requestLayout();
        }
    }

    /**
     * Toggles playback when the play icon is tapped.
     */
    private class PlayButtonListener implements OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            togglePlayback();
        }
    }

    /**
     * Toggles playback when the video area itself is tapped.
     */
    private class PlayClickListener implements OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            togglePlayback();
        }
    }

    // set while playback jumps over the cut-out range in fixedDurationMode
    private boolean wrappedToStart = false;

    /**
     * Keeps the range exactly fixedDurationSeconds long and does nothing while that length is 0 or
     * less. With a 20000 ms video and a 5 s length, a left thumb at 17000 would overrun the end,
     * so the range becomes 15000–20000. A right thumb at 3000 gives a start of -2000, so the range
     * becomes 0–5000. A length of at least the whole video selects all of it.
     */
    private void adjustRangeForFixedDuration(int changed) {
        if (fixedDurationSeconds <= 0) {
            return;
        }
        int dur = (int)(fixedDurationSeconds * 1000);
        if (dur >= durationMs) {
            startMs = 0;
            endMs = durationMs;
            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(0, (startMs * 100) / durationMs);
                rangeSeekBar.setThumbValue(1, (endMs * 100) / durationMs);
            }
            return;
        }
        if (startMs + dur > durationMs) {
            endMs = durationMs;
            startMs = endMs - dur;
            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(0, (startMs * 100) / durationMs);
                rangeSeekBar.setThumbValue(1, (endMs * 100) / durationMs);
            }
            return;
        }
        if (changed == 0) {
            endMs = startMs + dur;
            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(1, (endMs * 100) / durationMs);
            }
        } else {
            startMs = endMs - dur;
            if (startMs < 0) {
                startMs = 0;
                endMs = dur;
                if (rangeSeekBar != null) {
                    rangeSeekBar.setThumbValue(1, (endMs * 100) / durationMs);
                }
            }
            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(0, (startMs * 100) / durationMs);
            }
        }
    }

    /**
     * Does nothing before the video is prepared or without a player. The percent is computed in
     * integers and then widened, so 7500 of 20000 gives 37.0. While playing, every listener is
     * told; otherwise only the first one, the PositionListener.
     */
    private void notifyProgress(boolean isPlaying) {
        if (durationMs == 0) {
            return;
        }
        MediaPlayer mp = mediaPlayer;
        if (mp == null) {
            return;
        }
        int currentMs = mp.getCurrentPosition();
        float pct = (currentMs * 100) / durationMs;
        if (isPlaying) {
            for (ProgressListener listener : progressListeners) {
                listener.onProgress(currentMs, durationMs, pct);
            }
        } else if (progressListeners.size() > 0) {
            ProgressListener listener = progressListeners.get(0);
            listener.onProgress(currentMs, durationMs, pct);
        }
    }

    /**
     * Updates the labels only from the fields, so callers must change startMs and endMs first.
     */
    private void updateTimeLabels() {
        startTimeText.setText(formatTime(startMs));
        endTimeText.setText(formatTime(endMs));
    }

    /**
     * Links the polling loop to the range checks in onPlaybackPositionChanged.
     */
    private class PositionListener implements ProgressListener {
        @Override
        public void onProgress(int currentMs, int durationMs, float pct) {
            onPlaybackPositionChanged(currentMs);
        }
    }

    /**
     * Builds the listener list before any progress can be reported, and wires the tap, range and
     * seek bar handlers to this view.
     */
    private void setupListeners() {
        progressListeners = new ArrayList<>();
        progressListeners.add(new PositionListener());

        if (videoContainer != null) {
            videoContainer.setClickable(true);
            videoContainer.setOnClickListener(new PlayClickListener());
        }
        if (playIcon != null) {
            playIcon.setOnClickListener(new PlayButtonListener());
        }
        if (rangeSeekBar != null) {
            rangeSeekBar.addOnRangeSeekBarListener(new RangeSeekListener());
        }
        progressSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
    }

    public void onLayoutDone() {

    }

    /**
     * Whole seconds, truncated: 1500 ms gives 1.
     */
    public int getLeftPos() {
        return startMs / 1000;
    }

    public int getRightPos() {
        return endMs / 1000;
    }

    /**
     * Subtracts the truncated seconds rather than truncating the gap: a range of 1500–4900 ms
     * gives 4 - 1 = 3.
     */
    public int getDiffrence() {
        return (endMs / 1000) - (startMs / 1000);
    }

    /**
     * Drives the 15 ms polling loop on message 2. Each message reports progress and posts the next
     * one only while the player is playing, and removeMessages(2) ends the loop.
     */
    static class PlaybackHandler extends Handler {
        private final WeakReference<K4LVideoTrimmer1> trimmerRef;

        PlaybackHandler(K4LVideoTrimmer1 host) {
            trimmerRef = new WeakReference<>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            K4LVideoTrimmer1 trimmer = trimmerRef.get();
            if (trimmer != null && trimmer.textureView != null) {
                trimmer.notifyProgress(true);
                if (trimmer.isPlaying()) {
                    sendEmptyMessageDelayed(2, 15L);
                }
            }
        }
    }

    /**
     * Touch down pauses, dragging seeks through onSeekBarProgress, and release pauses again and
     * seeks to the bar's final value.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            onSeekBarProgress(progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            pauseForSeek();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onSeekBarStopped(seekBar);
        }
    }

    /**
     * Stops the polling, pauses and reports the current position to the first progress listener
     * before the drag begins.
     */
    @SuppressLint("WrongConstant")
    private void pauseForSeek() {
        playbackHandler.removeMessages(2);
        pausePlayback();
        playIcon.setImageResource(R.drawable.ivplay);
        playIcon.setVisibility(View.VISIBLE);
        notifyProgress(false);
    }

    /**
     * Converts the bar value back to milliseconds, so 250 of a 20000 ms video seeks to 5000, and
     * reports the position once the seek is done.
     */
    @SuppressLint("WrongConstant")
    private void onSeekBarStopped(SeekBar seekBar) {
        playbackHandler.removeMessages(2);
        pausePlayback();
        playIcon.setImageResource(R.drawable.ivplay);
        playIcon.setVisibility(View.VISIBLE);
        int seekTarget = (int)(durationMs * (long) seekBar.getProgress() / 1000L);
        seekTo(seekTarget, new ResumeSeekListener(this));
    }

    /**
     * Maps milliseconds onto the 0–1000 bar: 5000 of 20000 gives 250. The long arithmetic keeps
     * positionMs * 1000 from overflowing an int. The cast needs the view's context to be an
     * Activity, and nothing happens before the duration is known.
     */
    private void setProgressBarPosition(int positionMs) {
        if (durationMs > 0) {
            final long secProgress = positionMs * 1000L / durationMs;
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressSeekBar.setProgress((int) secProgress);
                }
            });
        }
    }

    /**
     * Clears itself and reports the new position to the first progress listener; playback stays
     * paused.
     */
    class ResumeSeekListener implements MediaPlayer.OnSeekCompleteListener {
        final K4LVideoTrimmer1 trimmer;

        ResumeSeekListener(K4LVideoTrimmer1 trimmer1) {
            trimmer = trimmer1;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mp.setOnSeekCompleteListener(null);
            trimmer.notifyProgress(false);
        }
    }

    /**
     * Handles the range bar's events: pauses on any range change, sends each thumb move to
     * applyRangePercent and records the player position when a thumb is released.
     */
    private class RangeSeekListener implements RangeSeekBarListener {
        @Override
        public void onRangeChanged(RangeSeekBarView rangeSeekBarView, int thumbType, float pct) {
            // Seeks back to lastPositionMs only if it still lies in the playable part: inside the
            // range in free mode, outside it in fixed mode.
            resetPlayIcon();
            if (fixedDurationMode) {
                if (lastPositionMs < startMs || lastPositionMs > endMs) {
                    seekTo(lastPositionMs);
                    notifyProgress(false);
                }
            } else if (lastPositionMs >= startMs && lastPositionMs <= endMs) {
                seekTo(lastPositionMs);
                notifyProgress(false);
            }
        }

        @Override
        public void onThumbPressed(RangeSeekBarView range, int thumbType, float pct) {

        }

        @Override
        public void onThumbMoved(RangeSeekBarView rangeSeekBarView, int thumbType, float pct) {
            applyRangePercent(thumbType, pct);
        }

        @Override
        public void onThumbReleased(RangeSeekBarView rangeSeekBarView, int thumbType, float pct) {
            if (mediaPlayer != null) {
                lastPositionMs = mediaPlayer.getCurrentPosition();
            }
        }
    }

    /**
     * Starts playback once the jump past the cut-out range in fixed mode has finished.
     */
    class FixedRangeSeekListener implements MediaPlayer.OnSeekCompleteListener {
        final K4LVideoTrimmer1 trimmer;
        FixedRangeSeekListener(K4LVideoTrimmer1 trimmer1) { trimmer = trimmer1; }
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mp.setOnSeekCompleteListener(null);
            trimmer.startPlayback();
        }
    }

    /**
     * Starts playback once the loop back to 0 in fixed mode has finished.
     */
    class LoopSeekListener implements MediaPlayer.OnSeekCompleteListener {
        final K4LVideoTrimmer1 trimmer;
        LoopSeekListener(K4LVideoTrimmer1 trimmer1) { trimmer = trimmer1; }
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mp.setOnSeekCompleteListener(null);
            trimmer.startPlayback();
        }
    }

    /**
     * Starts playback once the seek to startMs has finished.
     */
    class SeekThenPlayListener implements MediaPlayer.OnSeekCompleteListener {
        final K4LVideoTrimmer1 trimmer;
        SeekThenPlayListener(K4LVideoTrimmer1 trimmer1) { trimmer = trimmer1; }
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mp.setOnSeekCompleteListener(null);
            trimmer.startPlayback();
        }
    }

    /**
     * Releases the player along with the surface, so the video has to be loaded again to play;
     * returning true lets the TextureView release the SurfaceTexture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releasePlayer();
        playing = false;
        return true;
    }

    /**
     * Runs for each new frame on the texture, and each time wraps the texture in a new Surface and
     * passes it to the player.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        MediaPlayer mp = mediaPlayer;
        if (mp != null) {
            mp.setSurface(new Surface(surface));
        }
    }

    @SuppressLint("WrongConstant")
    private void resetPlayIcon() {
        playbackHandler.removeMessages(2);
        pausePlayback();
        playIcon.setImageResource(R.drawable.ivplay);
        playIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Lines the timeline up with the range bar thumbs by insetting it one thumb width on each
     * side. It insets the progress bar by the thumb width minus the progress thumb's minimum width
     * and adds a 15 px bottom margin. It runs during construction, so it uses whatever thumb
     * widths exist then.
     */
    private void updateThumbMargins() {
        int thumbWidth = 0;
        if (rangeSeekBar != null) {
            thumbWidth = rangeSeekBar.getThumbs().get(0).getWidth();
        }
        int seekBarWidth = progressSeekBar.getThumb().getMinimumWidth();
        RelativeLayout.LayoutParams seekParams = (RelativeLayout.LayoutParams) progressSeekBar.getLayoutParams();
        int seekMargin = thumbWidth - seekBarWidth;
        seekParams.setMargins(seekMargin, 0, seekMargin, 15);
        progressSeekBar.setLayoutParams(seekParams);
        RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();
        timeParams.setMargins(thumbWidth, 0, thumbWidth, 0);
        timeLineView.setLayoutParams(timeParams);
    }
}
