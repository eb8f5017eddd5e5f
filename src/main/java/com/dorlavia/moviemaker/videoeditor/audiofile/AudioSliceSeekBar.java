/*
 * Draws a horizontal track, a highlighted span between two draggable thumbs and, when one is set,
 * a vertical playback marker. Every value passes between progress units and pixels through
 * progressToX and xToProgress. A touch picks a thumb on press, moves it on drag within 0..maxValue
 * and the minimum gap, and lets it go on lift or cancel. Each drag step, setLeftProgress and
 * setRightProgress redraw the view and report both values to the listener; setMaxValue and the
 * playback methods only redraw.
 */
package com.dorlavia.moviemaker.videoeditor.audiofile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a slice of an audio track with two thumbs, in the track's own unit (milliseconds from
 * 0 to maxValue). While the track plays, a marker shows the playback position.
 */
public class AudioSliceSeekBar extends View {

    /**
     * Receives both thumb values after each drag step and after setLeftProgress or
     * setRightProgress, but not after setMaxValue or when a thumb is released.
     */
    public interface SeekBarChangeListener {
        void onSeekBarValueChanged(int leftProgress, int rightProgress);
    }

    /**
     * Values of selectedThumb; getSelectedThumb returns them as plain ints, so callers compare
     * against 0, 1 and 2.
     */
    private static final int NO_THUMB = 0;
    private static final int LEFT_THUMB = 1;
    private static final int RIGHT_THUMB = 2;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint playbackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Both are scaled by screen density once, at construction: a 10 dp thumb radius and a 4 dp
     * track thickness. The radius also insets the track at both ends, so thumbs at 0 and maxValue
     * are drawn whole.
     */
    private final float thumbRadius;
    private final float lineHeight;

    private SeekBarChangeListener listener;
    /**
     * By default the range is 0..100 with all of it selected; setMaxValue leaves the thumb values
     * as they are, so callers set the progress values after it.
     */
    private int maxValue = 100;
    private int leftProgress = 0;
    private int rightProgress = 100;
    private int progressMinDiff = 0;
    private int selectedThumb = NO_THUMB;
    /**
     * Any negative value hides the marker; onDraw draws it only for 0 or more.
     */
    private int playbackProgress = -1;
    /**
     * Read only by onTouchEvent; the setters still move the thumbs while it is set.
     */
    private boolean sliceBlocked = false;

    public AudioSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        lineHeight = 4 * density;

        trackPaint.setColor(Color.GRAY);
        slicePaint.setColor(Color.parseColor("#FFC107"));
        thumbPaint.setColor(Color.WHITE);
        playbackPaint.setColor(Color.RED);
        playbackPaint.setStrokeWidth(2 * density);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Only the scale changes: the thumbs keep their values, and their pixel positions move to
     * match.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /**
     * The value is stored as given, without the clamping that dragging applies, and is reported at
     * once.
     */
    public void setLeftProgress(int progress) {
        leftProgress = progress;
        invalidate();
        notifyListener();
    }

    public void setRightProgress(int progress) {
        rightProgress = progress;
        invalidate();
        notifyListener();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    /**
     * The smallest slice, in the same unit as the progress values, that dragging leaves.
     */
    public void setProgressMinDiff(int progressMinDiff) {
        // Applied only while dragging; the setters do not enforce it.
        this.progressMinDiff = progressMinDiff;
    }

    /**
     * 1 while the left thumb is dragged, 2 while the right one is, 0 otherwise.
     */
    public int getSelectedThumb() {
        return selectedThumb;
    }

    /**
     * Moves the playback marker to position, in the progress unit.
     */
    public void updatePlaybackPosition(int position) {
        playbackProgress = position;
        invalidate();
    }

    public void clearPlaybackThumb() {
        playbackProgress = -1;
        invalidate();
    }

    /**
     * While blocked, touches do not move the thumbs.
     */
    public void setSliceBlocked(boolean blocked) {
        sliceBlocked = blocked;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onSeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    /**
     * The track begins one thumb radius in from the left padding, so a thumb centred at progress 0
     * fits inside the view.
     */
    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    /**
     * View width minus both paddings and one thumb radius at each end; this is zero or negative
     * before layout.
     */
    private float trackWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
    }

    /**
     * Linear map. With a 300 px width, no padding and a 10 px radius, the track runs from 10 to
     * 290 (width 280). Progress 25000 of 100000 then gives 10 + 280 * 25000 / 100000 = 80. A
     * maxValue of zero or less returns the track start instead of dividing by it.
     */
    private float progressToX(int progress) {
        if (maxValue <= 0) {
            return trackStart();
        }
        return trackStart() + trackWidth() * progress / maxValue;
    }

    /**
     * Inverse of progressToX, clamped so touches past either end give 0 or maxValue. In the
     * example above, x = 80 gives a fraction of 0.25 and 25000. With no usable width the result is
     * 0.
     */
    private int xToProgress(float x) {
        float width = trackWidth();
        if (width <= 0) {
            return 0;
        }
        float fraction = (x - trackStart()) / width;
        fraction = Math.max(0f, Math.min(1f, fraction));
        return Math.round(fraction * maxValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Tall enough for one thumb diameter plus vertical padding; the width is whatever the
        // parent allows, or else the suggested minimum.
        int height = resolveSize((int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float centerY = getHeight() / 2f;
        float left = progressToX(leftProgress);
        float right = progressToX(rightProgress);

        // Drawn in layers: the grey track, then the selected span over it, then the marker, then
        // the thumbs on top.
        canvas.drawRect(trackStart(), centerY - lineHeight / 2, trackStart() + trackWidth(),
                centerY + lineHeight / 2, trackPaint);
        canvas.drawRect(left, centerY - lineHeight / 2, right, centerY + lineHeight / 2, slicePaint);

        if (playbackProgress >= 0) {
            float x = progressToX(playbackProgress);
            canvas.drawLine(x, centerY - thumbRadius, x, centerY + thumbRadius, playbackPaint);
        }

        canvas.drawCircle(left, centerY, thumbRadius, thumbPaint);
        canvas.drawCircle(right, centerY, thumbRadius, thumbPaint);
    }

    /**
     * A press picks the nearer thumb if it lies within two thumb radii. Dragging keeps the left
     * thumb at least progressMinDiff below the right one and both inside 0..maxValue.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            return false;
        }
        float x = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - progressToX(leftProgress));
                float toRight = Math.abs(x - progressToX(rightProgress));
                // A press more than two radii from both thumbs is refused; returning false on
                // ACTION_DOWN means this view gets none of the gesture's later events.
                if (Math.min(toLeft, toRight) > 2 * thumbRadius) {
                    selectedThumb = NO_THUMB;
                    return false;
                }
                // A tie goes to the left thumb, for example when both thumbs sit at the same spot.
                selectedThumb = toLeft <= toRight ? LEFT_THUMB : RIGHT_THUMB;
                // Stops a scrolling parent from taking over the gesture while a thumb is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int progress = xToProgress(x);
                if (selectedThumb == LEFT_THUMB) {
                    // The gap is clamped first and 0 last. With right at 40000, a gap of 5000 and
                    // the finger at 42000, left becomes 35000. If right is below the gap, left
                    // ends at 0 and the gap is smaller.
                    leftProgress = Math.min(progress, rightProgress - progressMinDiff);
                    leftProgress = Math.max(0, leftProgress);
                } else if (selectedThumb == RIGHT_THUMB) {
                    // Mirrors the left case: with left at 10000, a gap of 5000 and the finger at
                    // 12000, right becomes 15000. maxValue is the last bound applied.
                    rightProgress = Math.max(progress, leftProgress + progressMinDiff);
                    rightProgress = Math.min(maxValue, rightProgress);
                } else {
                    return false;
                }
                invalidate();
                notifyListener();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release clears the selection and redraws without calling the listener, since
                // each move already reported its values.
                selectedThumb = NO_THUMB;
                invalidate();
                return true;
            default:
                // Other actions are consumed so that the gesture keeps coming to this view.
                return true;
        }
    }
}
