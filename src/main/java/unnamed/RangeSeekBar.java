/*
 * Keeps the selection as two fractions of the absolute range and converts only at the edges:
 * valueToNormalized takes values in, normalizedToValue gives them out, and normalizedToX and
 * xToNormalized map to screen x on a track inset by one thumb radius at each end. onDraw paints
 * the track, the selected span and both thumbs from the fractions alone. Touch grabs a thumb on
 * ACTION_DOWN and moves it on ACTION_MOVE, keeping min at or below max.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb range bar over absoluteMin..absoluteMax. The thumbs' values are of the bounds' own
 * number type; dragging reports them to the listener, the setters do not.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * fromUser is true for the reports sent while dragging; the setters never call the listener.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue, boolean fromUser);
    }

    /**
     * Which thumb the current gesture holds; set on ACTION_DOWN and cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    private static final int NO_THUMB = 0;
    private static final int MIN_THUMB = 1;
    private static final int MAX_THUMB = 2;

    private final T absoluteMin;
    private final T absoluteMax;
    /**
     * The bounds as doubles, taken once so every conversion works in double whatever T is.
     */
    private final double absoluteMinValue;
    private final double absoluteMaxValue;

    /**
     * The selection as fractions 0..1 of the absolute range.
     */
    private double normalizedMin = 0d;
    /**
     * With normalizedMin at 0, a new bar selects the whole range.
     */
    private double normalizedMax = 1d;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;

    private int pressedThumb = NO_THUMB;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        absoluteMinValue = absoluteMin.doubleValue();
        absoluteMaxValue = absoluteMax.doubleValue();

        float density = getResources().getDisplayMetrics().density;
        // 10dp and 4dp in pixels; the thumb radius also sets the measured height and the inset of
        // the track.
        thumbRadius = 10 * density;
        lineHeight = 4 * density;
        linePaint.setColor(Color.GRAY);
        rangePaint.setColor(Color.parseColor("#FFC107"));
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMax);
    }

    /**
     * A value outside the absolute range is clamped to it; the min never passes the max.
     */
    public void setSelectedMinValue(T value) {
        // Because each bound is clamped against the other, call order matters: on a 0..100 bar
        // with 0..10 selected, setting min 20 before max 30 leaves min at 10, while setting max
        // first gives 20..30.
        normalizedMin = Math.min(valueToNormalized(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(valueToNormalized(value), normalizedMin);
        invalidate();
    }

    private double valueToNormalized(T value) {
        // Equal bounds would divide by zero, so every value then maps to 0.
        if (absoluteMaxValue == absoluteMinValue) {
            return 0d;
        }
        double normalized = (value.doubleValue() - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue);
        // Example: on 0..200 the value 50 gives 0.25, and 250 is clamped to 1.
        return Math.max(0d, Math.min(1d, normalized));
    }

    /**
     * Gives the value back in the type of the bounds, rounded for whole-number types.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Example: Integer bounds 0 and 10 with fraction 0.26 give 2.6, returned as Integer 3.
        double value = absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue);
        if (absoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMin instanceof Float) {
            return (T) Float.valueOf((float) value);
        } else if (absoluteMin instanceof Short) {
            return (T) Short.valueOf((short) Math.round(value));
        } else if (absoluteMin instanceof Byte) {
            return (T) Byte.valueOf((byte) Math.round(value));
        }
        // Any bound type not matched above comes back as a Double.
        return (T) Double.valueOf(value);
    }

    private float normalizedToX(double normalized) {
        // Example: width 300 and radius 20 give a track from 20 to 280, so fraction 0.5 lands at
        // 150 and a thumb at 0 or 1 stays fully inside the view.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double xToNormalized(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // Before layout, or when the view is narrower than one thumb, the track width is zero or
        // less and every x maps to 0.
        if (width <= 0) {
            return 0d;
        }
        // Touches past either end of the track clamp to 0 or 1.
        return Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize returns the parent's size when it is exact and otherwise no more than the
        // suggested minimum, so a wrap_content width gets only that minimum; the height defaults
        // to one thumb diameter.
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize((int) (2 * thumbRadius), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float minX = normalizedToX(normalizedMin);
        float maxX = normalizedToX(normalizedMax);

        // Grey track first, then the selected span over it, then the thumbs on top.
        canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, linePaint);
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, rangePaint);
        canvas.drawCircle(minX, centerY, thumbRadius, thumbPaint);
        canvas.drawCircle(maxX, centerY, thumbRadius, thumbPaint);
    }

    /**
     * A press grabs the nearer thumb within two radii; each move reports the new selection with
     * fromUser true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - normalizedToX(normalizedMin));
                float toMax = Math.abs(x - normalizedToX(normalizedMax));
                // Example: with radius 20, a press 35px from the nearer thumb grabs it, while 45px
                // returns false and the bar gets none of the rest of that gesture.
                if (Math.min(toMin, toMax) > 2 * thumbRadius) {
                    pressedThumb = NO_THUMB;
                    return false;
                }
                // Ties go to the min thumb.
                pressedThumb = toMin <= toMax ? MIN_THUMB : MAX_THUMB;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == MIN_THUMB) {
                    // Each thumb is clamped against the other, so dragging one past the other
                    // stops both at the same value.
                    normalizedMin = Math.min(xToNormalized(x), normalizedMax);
                } else if (pressedThumb == MAX_THUMB) {
                    normalizedMax = Math.max(xToNormalized(x), normalizedMin);
                } else {
                    return false;
                }
                invalidate();
                // Reported on every move, not only on release, so the listener sees each
                // intermediate range.
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = NO_THUMB;
                return true;
            default:
                return true;
        }
    }
}
