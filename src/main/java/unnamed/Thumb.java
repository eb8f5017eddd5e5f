package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorlavia.moviemaker.videoeditor.R;

import java.util.List;
import java.util.Vector;

/**
 * One of the two thumbs of the trimmer's range bar: bitmap, pixel size, touch position, pixel
 * offset (startOffset) and value in percent (endOffset).
 */
public class Thumb {
    private int index;
    private Bitmap bitmap;
    private int width;
    private int height;

    private float position;
    private float startOffset = 0f;
    private float endOffset = 0f;

    private Thumb() {
    }

    /**
     * Index 0 is the left thumb and index 1 the right one. Both bitmaps are scaled to the trim
     * thumb height, keeping their aspect ratio.
     */
    public static List<Thumb> createThumbs(Context context, Resources res) {
        List<Thumb> thumbs = new Vector<Thumb>();

        final int thumbHeight = res.getDimensionPixelOffset(R.dimen.trim_thumb_height);

        for (int i = 0; i < 2; i++) {
            Thumb thumb = new Thumb();
            thumb.index = i;

            int resId = i == 0 ? R.drawable.ic_line_left_arrow1 : R.drawable.ic_line_right_arrow1;
            Bitmap original = BitmapFactory.decodeResource(res, resId);
            Bitmap scaled = Bitmap.createScaledBitmap(original,
                    (int) (original.getWidth() / ((float) original.getHeight() / (float) thumbHeight)),
                    thumbHeight, false);
            thumb.setBitmap(scaled);

            thumbs.add(thumb);
        }
        return thumbs;
    }

    public static int getThumbWidth(List<Thumb> thumbs) {
        return thumbs.get(0).getWidth();
    }

    public static int getThumbHeight(List<Thumb> thumbs) {
        return thumbs.get(0).height;
    }

    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getIndex() {
        return index;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public float getPosition() {
        return position;
    }

    public void setStartOffset(float startOffset) {
        this.startOffset = startOffset;
    }

    public float getStartOffset() {
        return startOffset;
    }

    public void setEndOffset(float endOffset) {
        this.endOffset = endOffset;
    }

    public float getEndOffset() {
        return endOffset;
    }
}
