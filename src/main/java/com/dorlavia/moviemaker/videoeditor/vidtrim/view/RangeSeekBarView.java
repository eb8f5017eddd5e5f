/*
 * Draws and drives a two-thumb range selector whose values run in percent from 0 to 100. init
 * creates the thumbs and paints. The first onMeasure derives usableWidth, puts thumb 0 at pixel 0
 * and thumb 1 at usableWidth, and reports thumb 0's value. Touches pick a thumb on ACTION_DOWN,
 * drag it on ACTION_MOVE while keeping the thumbs from overlapping and pulling the other thumb
 * along whenever the gap would exceed maxThumbGap, and report on ACTION_UP. Each move converts
 * pixel to value and notifies listeners; onDraw shades the excluded bands, then draws the thumb
 * bitmaps over them.
 */
package com.dorlavia.moviemaker.videoeditor.vidtrim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorlavia.moviemaker.videoeditor.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorResolver;
import unnamed.RangeSeekBarListener;
import unnamed.RangeThumb;

/**
 * A double slider view.
 */
public class RangeSeekBarView extends View {
    private static final String TAG = "RangeSeekBarView";

    private final Paint shadowPaint = new Paint();
    private final Paint linePaint = new Paint();

    /**
     * True from init until the first onMeasure, which seeds the thumb positions once. Later
     * measures update usableWidth but leave the thumb pixels as they were.
     */
    private boolean needsInit;

    private int viewWidth;
    /**
     * Pixel size from the trim_thumb_height dimension. It sets the vertical offset of the thumbs
     * and the shaded band, and adds to the measured height.
     */
    private int thumbHeight;

    /**
     * Holds the thumb index chosen on ACTION_DOWN, or -1 after a touch that missed every thumb. It
     * starts at 0, so the first onMeasure reports thumb 0.
     */
    private int activeThumb = 0;
    private List<RangeThumb> thumbs;
    private List<RangeSeekBarListener> listeners;

    private float thumbBitmapHeight;
    private float thumbWidth;

    /**
     * Largest pixel distance between the two thumbs that clampThumbs allows. It is 0 until
     * refreshValues sets it from the current positions.
     */
    private float maxThumbGap;
    /**
     * Upper end of the value scale, 100; the first onMeasure gives thumb i the value maxRange
     * times i.
     */
    private float maxRange;
    /**
     * Left limit for thumb 0's pixel, reset to 0 on every measure.
     */
    private float minPosition;
    /**
     * viewWidth minus thumbWidth, recomputed on every measure.
     */
    private float usableWidth;

    /**
     * When true, drawRange paints a single shaded rectangle instead of the two side bands.
     */
    private boolean cutoutMode = false;
    private boolean locked = false;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from the constructor, so thumbs, sizes and paints exist before the first measure or
     * draw.
     */
    private void init() {

        this.thumbs = RangeThumb.createThumbs(getContext(), getResources());
        // thumbWidth takes the value of RangeThumb.getThumbWidth and is the horizontal size used by
        // hit testing and value mapping; thumbBitmapHeight takes RangeThumb.getThumbHeight and
        // only feeds the measured height.
        this.thumbWidth = RangeThumb.getThumbWidth(thumbs);
        this.thumbBitmapHeight = RangeThumb.getThumbHeight(thumbs);
        this.maxRange = 100;

        this.thumbHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.trim_thumb_height);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // Defers thumb placement to onMeasure, where the view width is first known.
        needsInit = true;

        int shadowColor = ColorResolver.getColor(getContext(), R.color.shadow_color);
        int lineColor = ColorResolver.getColor(getContext(), R.color.line_color);

        this.shadowPaint.setAntiAlias(true);
        this.shadowPaint.setColor(shadowColor);
        // setAlpha comes after setColor because setColor also replaces the alpha with the color's
        // own; in the reverse order, these alphas of 150 and 200 would be lost.
        this.shadowPaint.setAlpha(150);

        this.linePaint.setAntiAlias(true);
        this.linePaint.setColor(lineColor);
        this.linePaint.setAlpha(200);
    }

    /**
     * Returns the thumb's own getIndex, not its list position, or -1 when no thumb covers x. The
     * hit span is the thumb's pixel to pixel plus thumbWidth, both ends inclusive, with no
     * padding applied.
     */
    private int findThumbAt(float xInset) {
        if (this.thumbs.isEmpty()) return -1;

        // The last thumb under the touch point wins
        int index = -1;
        for (int i = 0; i < this.thumbs.size(); i++) {
            float thumbEnd = this.thumbs.get(i).getPixel() + this.thumbWidth;

            if ((xInset >= this.thumbs.get(i).getPixel()) && (xInset <= thumbEnd)) {
                index = this.thumbs.get(i).getIndex();
            }
        }
        return index;
    }

    private void drawLockState(Canvas canvas) {
    }

    /**
     * Shades the band from paddingTop+thumbHeight to paddingTop+2*thumbHeight. Normally it shades
     * left of the start thumb and right of the end thumb; in cutout mode it draws one rectangle
     * from thumbWidth to the start thumb.
     */
    private void drawRange(Canvas canvas) {
        if (!thumbs.isEmpty()) {

            if (this.cutoutMode) {

                // Stays 0, giving a zero-width rectangle, unless thumb 0 sits past minPosition.
                float cutoutStartPoint = 0f;

                for (RangeThumb thumb : thumbs) {
                    if (thumb.getIndex() == 0) {
                        float cutoutStart = thumb.getPixel() + getPaddingLeft();

                        if (cutoutStart > this.minPosition) {
                            cutoutStartPoint = cutoutStart;
                        }
                    } else {
                        // Loop order matters. With thumbs listed as 0 then 1, an end thumb whose
                        // pixel minus right padding lies left of usableWidth resets the point to
                        // 0, so cutout shading shows only while the end thumb is at the right end.
                        float cutoutEnd = thumb.getPixel() - getPaddingRight();

                        if (cutoutEnd < this.usableWidth) {
                            cutoutStartPoint = 0f;
                        }
                    }
                }

                // Example: with thumbWidth 40, no padding, thumb 0 at pixel 200 and the end thumb
                // at usableWidth, the rectangle covers x 40 to 240.
                Rect rect = new Rect((int) (0f + this.thumbWidth), getPaddingTop() + this.thumbHeight,
                        (int) (cutoutStartPoint + this.thumbWidth), getPaddingTop() + this.thumbHeight * 2);

                canvas.drawRect(rect, this.shadowPaint);
            } else {
                for (RangeThumb thumb : thumbs) {
                    if (thumb.getIndex() == 0) {
                        float cutoutStart = thumb.getPixel() + getPaddingLeft();

                        if (cutoutStart > this.minPosition) {
                            // Left band from thumbWidth to the start thumb's drawn x plus
                            // thumbWidth; nothing is drawn while thumb 0 is at minPosition.
                            Rect rect = new Rect((int) (this.thumbWidth), getPaddingTop() + this.thumbHeight,
                                    (int) (cutoutStart + this.thumbWidth), getPaddingTop() + this.thumbHeight * 2);

                            canvas.drawRect(rect, this.shadowPaint);
                        }
                    } else {
                        float cutoutEnd = thumb.getPixel() - getPaddingRight();

                        // Right band from the end thumb's drawn x to viewWidth minus thumbWidth;
                        // with no right padding it is skipped while the thumb sits at usableWidth.
                        if (cutoutEnd < this.usableWidth) {
                            Rect rect = new Rect((int) (cutoutEnd), getPaddingTop() + this.thumbHeight,
                                    (int) (viewWidth - this.thumbWidth), getPaddingTop() + this.thumbHeight * 2);

                            canvas.drawRect(rect, this.shadowPaint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws each bitmap at the thumb's pixel, shifted right by the left padding for thumb 0 and
     * left by the right padding for any other thumb, with its top at paddingTop plus thumbHeight.
     */
    private void drawThumbs(Canvas canvas) {

        if (!thumbs.isEmpty()) {
            for (RangeThumb thumb : thumbs) {

                if (thumb.getIndex() == 0) {
                    canvas.drawBitmap(thumb.getBitmap(), thumb.getPixel() + getPaddingLeft(),
                            getPaddingTop() + this.thumbHeight, null);
                } else {
                    canvas.drawBitmap(thumb.getBitmap(), thumb.getPixel() - getPaddingRight(),
                            getPaddingTop() + this.thumbHeight, null);
                }
            }
        }
    }

    /**
     * Returns the thumb's value in percent; its pixel holds the pixel position.
     */
    public float getThumbValue(int index) {
        return this.thumbs.get(index).getValue();
    }

    /**
     * Returns the view's own list, not a copy, so callers that change a thumb change what is drawn
     * and measured.
     */
    public List<RangeThumb> getThumbs() {
        return this.thumbs;
    }

    /**
     * The first thumb argument is always thumb 0, the second thumb 1. While thumb 0 moves left or
     * thumb 1 moves right, the other thumb follows so the gap stays exactly maxThumbGap. Example:
     * gap 200, thumb 0 at 100 moving by -10, thumb 1 at 320: the space of 230 exceeds 200, so
     * thumb 1 moves to 290.
     */
    private void clampThumbs(RangeThumb currentThumb, RangeThumb movementThumb, float pixels, boolean left) {
        // Thumb 0 pulls thumb 1 only while moving left; a rightward move only narrows the gap.
        if (left) {
            if (pixels >= 0)
                return;

            float space = movementThumb.getPixel() - (pixels + currentThumb.getPixel());

            if (space > this.maxThumbGap) {
                movementThumb.setPixel((currentThumb.getPixel() + pixels) + this.maxThumbGap);

                // setThumbValue takes a pixel here and recomputes the value, which also fires
                // onThumbMoved for the pulled thumb.
                setThumbValue(1, movementThumb.getPixel());
            }
        } else {
            // Thumb 1 pulls thumb 0 only while moving right.
            if (pixels > 0) {
                float space = (pixels + movementThumb.getPixel()) - currentThumb.getPixel();

                if (space > this.maxThumbGap) {
                    currentThumb.setPixel(movementThumb.getPixel() + pixels - this.maxThumbGap);

                    setThumbValue(0, currentThumb.getPixel());
                }
            }
        }
    }

    /**
     * Recomputes a thumb's percent value from its pixel and reports it through onThumbMoved; an
     * index at or above the list size is ignored.
     */
    private void updateValueFromPixel(int index) {
        if (index < this.thumbs.size() && !this.thumbs.isEmpty()) {
            RangeThumb thumb = this.thumbs.get(index);

            float value = this.pixelToValue(index, thumb.getPixel());

            thumb.setValue(value);

            dispatchValueChanging(this, index, thumb.getValue());
        }
    }

    /**
     * Works the other way: derives the pixel from the stored value without notifying listeners.
     */
    private void updatePixelFromValue(int index) {
        if (index < this.thumbs.size() && !this.thumbs.isEmpty()) {
            RangeThumb thumb = this.thumbs.get(index);

            float offset = this.valueToPixel(index, thumb.getValue());

            thumb.setPixel(offset);
        }
    }

    /**
     * Thumb 0 spans 0 to usableWidth minus thumbWidth, thumb 1 spans thumbWidth to usableWidth.
     * With usableWidth 1000 and thumbWidth 40, value 50 gives 480 for thumb 0 and 520 for thumb
     * 1; value 100 gives 960 and 1000.
     */
    private float valueToPixel(int index, float value) {
        float pixel = (this.usableWidth * value) / 100;

        if (index == 0) {
            return pixel - this.thumbWidth * value / 100;
        } else {
            return pixel + this.thumbWidth * (100 - value) / 100;
        }
    }

    /**
     * Scales the pixel to a percent of usableWidth, then adds a thumbWidth correction. Thumb 0's
     * result is multiplied by 1 plus thumbWidth over usableWidth; thumb 1's is reduced by
     * thumbWidth times the remaining percent over usableWidth. With usableWidth 1000 and
     * thumbWidth 40, pixel 480 on thumb 0 gives 48 times 1.04, or 49.92; pixel 1000 on thumb 1
     * gives exactly 100.
     */
    private float pixelToValue(int index, float pixel) {
        float value;
        value = (100f * pixel) / usableWidth;

        if (index == 0) {
            return (((thumbWidth * value) / 100f) * 100f) / usableWidth + value;
        } else {
            return value - ((thumbWidth * (100f - value)) / 100f * 100f) / usableWidth;
        }
    }

    /**
     * Forwards each pixel-driven value update to onThumbMoved on every listener, in the order they
     * were added. Before any listener is added the list is null and nothing happens.
     */
    private void dispatchValueChanging(RangeSeekBarView rangeSeekBarView, int index, float value) {
        if (this.listeners != null) {
            for (RangeSeekBarListener listener : this.listeners) {
                listener.onThumbMoved(rangeSeekBarView, index, value);
            }
        }
    }

    /**
     * Fired on ACTION_DOWN; forwards to onThumbReleased.
     */
    private void dispatchPressed(RangeSeekBarView view, int index, float value) {
        if (this.listeners != null) {
            for (RangeSeekBarListener listener : this.listeners) {
                listener.onThumbReleased(view, index, value);
            }
        }
    }

    /**
     * Fired on ACTION_UP and by refreshValues; forwards to onRangeChanged.
     */
    private void dispatchReleased(RangeSeekBarView view, int index, float value) {
        if (this.listeners != null) {
            for (RangeSeekBarListener listener : this.listeners) {
                listener.onRangeChanged(view, index, value);
            }
        }
    }

    /**
     * Fired once from the first onMeasure; forwards to onThumbPressed.
     */
    private void dispatchInitialValue(RangeSeekBarView view, int index, float value) {
        if (this.listeners != null) {
            for (RangeSeekBarListener listener : this.listeners) {
                listener.onThumbPressed(view, index, value);
            }
        }
    }

    /**
     * Needs at least two thumbs. Fixes maxThumbGap to the current pixel distance, then reports
     * both values through onRangeChanged.
     */
    public void refreshValues() {
        // Example: thumbs at 120 and 620 give a gap of 500, after which dragging either thumb
        // outward beyond 500 from the other pulls the other along.
        this.maxThumbGap = this.thumbs.get(1).getPixel() - this.thumbs.get(0).getPixel();

        this.dispatchReleased(this, 0, this.thumbs.get(0).getValue());
        this.dispatchReleased(this, 1, this.thumbs.get(1).getValue());
    }

    /**
     * The argument is stored as the pixel. The percent value is recomputed, listeners get
     * onThumbMoved, and the view is redrawn.
     */
    public void setThumbValue(int index, float value) {
        this.thumbs.get(index).setPixel(value);
        this.updateValueFromPixel(index);
        this.invalidate();
    }

    /**
     * The argument is stored as the percent value and the pixel is derived from it; no listener is
     * notified.
     */
    public void setThumbPixel(int index, float value) {
        this.thumbs.get(index).setValue(value);
        this.updatePixelFromValue(index);
        this.invalidate();
    }

    /**
     * Creates the list on first use; a listener added twice receives every event twice.
     */
    public void addOnRangeSeekBarListener(RangeSeekBarListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }

        this.listeners.add(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Shading goes first so the thumb bitmaps are painted over it.
        this.drawRange(canvas);
        this.drawThumbs(canvas);
        this.drawLockState(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A state of 1 lies outside MEASURED_STATE_MASK, which resolveSizeAndState applies to it,
        // so it adds no state bits.
        final int childMeasuredState = 1;

        // The wanted width is only padding plus the suggested minimum; the parent's spec settles
        // the actual width.
        this.viewWidth = resolveSizeAndState(getPaddingLeft()
                        + getPaddingRight() + getSuggestedMinimumWidth(),
                widthMeasureSpec, childMeasuredState);

        // Room for the thumb bitmap plus one thumbHeight, because thumbs are drawn starting
        // thumbHeight below the top padding.
        int height = (int) this.thumbBitmapHeight + this.thumbHeight;

        int viewHeight = resolveSizeAndState(getPaddingBottom()
                        + getPaddingTop() + height,
                heightMeasureSpec, childMeasuredState);

        setMeasuredDimension(this.viewWidth, viewHeight);
        this.minPosition = 0;

        // With viewWidth 1040 and thumbWidth 40, usableWidth is 1000, the rightmost pixel thumb 1
        // can take.
        this.usableWidth = this.viewWidth - this.thumbWidth;

        if (this.needsInit) {
            for (int i = 0; i < thumbs.size(); i++) {
                // Thumb i gets value 100 times i at pixel usableWidth times i, so thumb 0 starts
                // at value 0 on the left and thumb 1 at value 100 on the right end.
                this.thumbs.get(i).setValue(this.maxRange * i);
                this.thumbs.get(i).setPixel(this.usableWidth * i);
            }

            this.dispatchInitialValue(this, this.activeThumb, this.getThumbValue(this.activeThumb));

            this.needsInit = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RangeThumb currentThumb, movementThumb;

        float x = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The index from findThumbAt is then used as a list position, so thumb indices and
                // list order must match.
                this.activeThumb = this.findThumbAt(x);

                if (this.activeThumb == -1) {
                    // Returning false on ACTION_DOWN declines the gesture, so this view gets no
                    // further MOVE or UP for it; ACTION_MOVE below has no -1 check.
                    return false;
                }

                currentThumb = this.thumbs.get(this.activeThumb);
                // Records the touch x; moves measure their offset from this point.
                currentThumb.setPosition(x);

                this.dispatchPressed(this, this.activeThumb, currentThumb.getValue());

                break;
            case MotionEvent.ACTION_UP:
                if (this.activeThumb == -1) {
                    return false;
                }
                currentThumb = this.thumbs.get(this.activeThumb);

                this.dispatchReleased(this, this.activeThumb, currentThumb.getValue());

                break;
            case MotionEvent.ACTION_MOVE:

                currentThumb = this.thumbs.get(this.activeThumb);
                movementThumb = this.thumbs.get(this.activeThumb == 0 ? 1 : 0);

                // The position only advances in the free-move branches, so while a thumb is pinned
                // the offset keeps growing from the last unpinned touch point.
                float pos = currentThumb.getPosition();
                float offset = x - pos;
                final float pixel = currentThumb.getPixel() + offset;

                if (this.activeThumb == 0) {
                    // Thumb 0 may not overlap thumb 1: once its right edge would reach thumb 1, it
                    // is pinned one thumb width to the left of it.
                    if (pixel + currentThumb.getWidth() >= movementThumb.getPixel()) {
                        currentThumb.setPixel(movementThumb.getPixel() - currentThumb.getWidth());
                    } else if (pixel <= this.minPosition) {
                        currentThumb.setPixel(this.minPosition);
                    } else {
                        // Called before the move is applied, so the gap check uses the offset that
                        // is about to be added.
                        this.clampThumbs(currentThumb, movementThumb, offset, true);

                        currentThumb.setPixel(currentThumb.getPixel() + offset);
                        currentThumb.setPosition(x);
                    }
                } else {
                    // Mirror rule: thumb 1 is pinned at thumb 0's pixel plus its own width, and at
                    // usableWidth on the right.
                    if (pixel <= movementThumb.getPixel() + movementThumb.getWidth()) {
                        currentThumb.setPixel(movementThumb.getPixel() + currentThumb.getWidth());
                    } else if (pixel >= this.usableWidth) {
                        currentThumb.setPixel(this.usableWidth);
                    } else {
                        this.clampThumbs(movementThumb, currentThumb, offset, false);

                        currentThumb.setPixel(currentThumb.getPixel() + offset);
                        currentThumb.setPosition(x);
                    }
                }

                // Converts the final pixel to a value and sends onThumbMoved, whichever branch
                // ran.
                this.setThumbValue(this.activeThumb, currentThumb.getPixel());

                this.invalidate();

                break;
            default:
                // Other actions, including ACTION_CANCEL, are not handled and send no release
                // event.
                return false;
        }
        return true;
    }

    /**
     * Read only in drawRange, so it takes effect on the next redraw; no invalidate is issued here.
     */
    public void setCutoutMode(boolean cutoutMode) {
        this.cutoutMode = cutoutMode;
    }

    public void setLock(boolean locked) {
        this.locked = locked;
    }
}
