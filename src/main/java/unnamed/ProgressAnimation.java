/*
 * Animates a ProgressBar by linearly interpolating its progress between a start value and an end
 * value while the animation runs.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressAnimation  extends Animation {

    private ProgressBar progressBar;
    private float startValue;
    private float endValue;

    public ProgressAnimation(ProgressBar progressBar, float startValue, float endValue) {
        this.progressBar = progressBar;
        this.startValue = startValue;
        this.endValue = endValue;
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // interpolatedTime is the interpolated fraction, normally from 0 to 1. Example: from 20 to
        // 80 at 0.5 gives 50, and the int cast then truncates, so 49.9 shows as 49.
        float value = startValue + (endValue - startValue) * interpolatedTime;
        progressBar.setProgress((int)value);
    }
}
