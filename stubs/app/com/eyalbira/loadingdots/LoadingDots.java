/*
 * Each draw raises the next dot and schedules another draw 200 ms later, so the animation steps
 * only while the view keeps being drawn.
 */
package com.eyalbira.loadingdots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// Stand-in for the loading-dots view library: three dots, one of them raised in turn while the
// animation runs; stopAnimation leaves them level.
public class LoadingDots extends View {

    private static final int DOTS = 3;
    private static final long STEP_MS = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean animating = true;
    private int raised;

    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF9E9E9E);
    }

    public void stopAnimation() {
        animating = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) DOTS;
        float radius = Math.min(slot, getHeight()) / 4f;
        for (int i = 0; i < DOTS; i++) {
            float y = getHeight() / 2f - (animating && i == raised ? radius : 0);
            canvas.drawCircle(slot * i + slot / 2f, y, radius, paint);
        }
        if (animating) {
            raised = (raised + 1) % DOTS;
            postInvalidateDelayed(STEP_MS);
        }
    }
}
