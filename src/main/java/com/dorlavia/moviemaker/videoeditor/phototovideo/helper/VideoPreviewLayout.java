/*
 * A card view that sizes itself to a fixed width:height ratio taken from the ScaleCardLayout
 * styled attributes, with MyApplication thumbnail sizes as fallbacks. The constructor reads the
 * ratio once, and onMeasure then fits the largest box of that ratio into the space the parent
 * offers.
 */
package com.dorlavia.moviemaker.videoeditor.phototovideo.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.dorlavia.moviemaker.videoeditor.phototovideo.model.MyApplication;

import com.dorlavia.moviemaker.videoeditor.R;

public class VideoPreviewLayout extends CardView {
    /**
     * These 640:360 values are replaced in the constructor, either by the attributes or by the
     * MyApplication fallbacks.
     */
    public int heightRatio = 360;
    public int widthRatio = 640;

    public VideoPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyledAttributes(context, attrs);
    }

    private void readStyledAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ScaleCardLayout);
        widthRatio = attributes.getInt(R.styleable.ScaleCardLayout_widthRatio, MyApplication.thumbHeight);
        heightRatio = attributes.getInt(R.styleable.ScaleCardLayout_heightRatio, MyApplication.thumbWidth);
        // recycle hands the TypedArray back to the system, so it must not be read after this.
        attributes.recycle();
    }

    // Fits the card into the available space while keeping widthRatio:heightRatio
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With equal ratios the card is first measured using the width spec for both sides, and
        // the code below still runs and measures again.
        if (heightRatio == widthRatio) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // For 640:360 in a 1080x800 space, newHeight is 360*1080/640 = 607, which fits, so the
        // card is 1080x607. In a 1080x500 space, 607 > 500, so the width becomes 640*500/360 = 888
        // and the card is 888x500.
        int newHeight = (int) ((((float) (heightRatio * width)) / ((float) widthRatio)));
        if (newHeight > height) {
            width = (int) ((((float) (widthRatio * height)) / ((float) heightRatio)));
        } else {
            height = newHeight;
        }
        // The card takes exactly the computed width and height.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
