package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The range bar as a display of how far playback has come inside the chosen range: it takes no
 * touches, only the selected min and max the screen sets.
 */
public class PlaybackRangeSeekBar<T extends Number> extends RangeSeekBar<T> {

    public PlaybackRangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(absoluteMin, absoluteMax, context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
