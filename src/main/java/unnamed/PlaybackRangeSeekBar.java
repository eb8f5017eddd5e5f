package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Shows how far playback has come inside the chosen range: a bar over absoluteMin..absoluteMax
 * filled from the selected min to the selected max. It only displays; it takes no touches.
 */
public class PlaybackRangeSeekBar<T extends Number> extends View {

    private final double absoluteMinValue;
    private final double absoluteMaxValue;
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;

    public PlaybackRangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        absoluteMinValue = absoluteMin.doubleValue();
        absoluteMaxValue = absoluteMax.doubleValue();
        lineHeight = 4 * getResources().getDisplayMetrics().density;
        progressPaint.setColor(Color.WHITE);
    }

    public void setSelectedMinValue(T value) {
        normalizedMin = Math.min(valueToNormalized(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(valueToNormalized(value), normalizedMin);
        invalidate();
    }

    private double valueToNormalized(T value) {
        if (absoluteMaxValue == absoluteMinValue) {
            return 0d;
        }
        double normalized = (value.doubleValue() - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue);
        return Math.max(0d, Math.min(1d, normalized));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize((int) lineHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float startX = (float) (normalizedMin * getWidth());
        float endX = (float) (normalizedMax * getWidth());
        canvas.drawRect(startX, centerY - lineHeight / 2, endX, centerY + lineHeight / 2, progressPaint);
    }
}
