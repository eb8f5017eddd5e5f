/*
 * Callbacks for a RangeSeekBarView's thumbs, each receiving the view, the thumb index and a value,
 * named for press, move, release and range change.
 */
package unnamed;

import com.dorlavia.moviemaker.videoeditor.vidtrim.view.RangeSeekBarView;

public interface RangeSeekBarListener {

	public void onThumbPressed(RangeSeekBarView seekBarView, int thumbIndex, float pressedValue);
	
	public void onThumbMoved(RangeSeekBarView seekBarView, int thumbIndex, float pressedValue);
	
	public void onThumbReleased(RangeSeekBarView seekBarView, int thumbIndex, float pressedValue);
	
	public void onRangeChanged(RangeSeekBarView seekBarView, int thumbIndex, float pressedValue);

}
