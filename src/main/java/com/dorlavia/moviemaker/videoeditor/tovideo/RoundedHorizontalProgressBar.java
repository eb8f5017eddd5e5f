/*
 * A horizontal ProgressBar whose look comes from the progress1 layer drawable, recolored from XML
 * attributes. The constructor reads rhpb_backgroundColor and rhpb_progressColor, installs the
 * drawable, and then calls setColors. setColors fills the background layer with one color and
 * tints the progress layer with the other. animateProgress moves the bar between two values over a
 * given time.
 */
package com.dorlavia.moviemaker.videoeditor.tovideo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.res.ResourcesCompat;

import com.dorlavia.moviemaker.videoeditor.R;

import unnamed.ProgressAnimation;

public class RoundedHorizontalProgressBar extends ProgressBar {

    /**
     * readAttributes always replaces these resource colors in the constructor, falling back to
     * Color.GRAY and Color.BLUE when an attribute is missing.
     */
    private int trackColor = getResources().getColor(R.color.textblue1);
    private int progressColor = getResources().getColor(R.color.colorAccent);


    public RoundedHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context,attrs);
    }


    private  void initAttributes(Context context, AttributeSet attributeSet) {
        readAttributes(context,attributeSet);

        LayerDrawable layerDrawable = (LayerDrawable) ResourcesCompat.getDrawable(getResources(),R.drawable.progress1,null);
        setProgressDrawable(layerDrawable);
        setColors(trackColor, progressColor);
    }

    private void readAttributes(Context context, AttributeSet attributeSet){
        // The colors must be read before recycle, which hands the TypedArray back for reuse.
        final TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RoundedHorizontalProgressBar);

        trackColor = typedArray.getColor(R.styleable.RoundedHorizontalProgressBar_rhpb_backgroundColor, Color.GRAY);
        progressColor = typedArray.getColor(R.styleable.RoundedHorizontalProgressBar_rhpb_progressColor, Color.BLUE);
        typedArray.recycle();
    }

    /**
     * The current progress drawable must be a LayerDrawable whose background layer is a
     * GradientDrawable and whose progress layer is a ClipDrawable, or the casts throw
     * ClassCastException.
     */
    public void setColors(int backgroundColor, int filterColor) {
        LayerDrawable layerDrawable = (LayerDrawable) getProgressDrawable();

        GradientDrawable backgroundLayerDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(android.R.id.background);
        backgroundLayerDrawable.setColor(backgroundColor);

        ClipDrawable progressLayerDrawable = (ClipDrawable) layerDrawable.findDrawableByLayerId(android.R.id.progress);
        // MULTIPLY scales each channel of the layer's own color by filterColor, so a white layer
        // shows exactly filterColor.
        progressLayerDrawable.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);

        // Set again so the bar uses the recolored layers.
        setProgressDrawable(layerDrawable);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * msDuration is in milliseconds, and fromProgress and toProgress go to ProgressAnimation
     * together with this bar.
     */
    public void animateProgress(int msDuration, int fromProgress, int toProgress) {
        ProgressAnimation progressAnimation = new ProgressAnimation(this, fromProgress, toProgress);
        progressAnimation.setDuration(msDuration);
        startAnimation(progressAnimation);
    }
}
