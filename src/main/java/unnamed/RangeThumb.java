package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorlavia.moviemaker.videoeditor.R;

import java.util.List;
import java.util.Vector;

/**
 * One of the two thumbs of a range seek bar: bitmap, pixel size, position, pixel and value.
 */
public class RangeThumb {
    private int index;
    private Bitmap bitmap;
    private int width;
    private int height;

    private float position;
    /**
     * Pixel and value both stay 0 unless set.
     */
    private float pixel =0f;
    private float value =0f;

    //private constructor
    private RangeThumb(){}

    //static method to create array of RangeThumbs
    public static List<RangeThumb> createThumbs(Context context, Resources res){

        //array of thumb instances
        List<RangeThumb> thumbs = new Vector<RangeThumb>();

        //load bitmaps from resources
        //need 2 bitmaps

        //use same height as Trim Thumbs use
        final int thumbHeight = res.getDimensionPixelOffset(R.dimen.trim_thumb_height);

        // Index 0 is the left thumb and index 1 the right; list order matches the index.
        for(int i=0; i<2; i++){
            RangeThumb thumb = new RangeThumb();
            thumb.setIndex(i);

            // Both bitmaps are scaled to thumbHeight keeping aspect ratio, with the width
            // truncated. A 40x120 image with thumbHeight 60 becomes 20x60. Filtering is off.
            if(i == 0){
                Bitmap original = BitmapFactory.decodeResource(res, R.drawable.ic_line_left_arrow1);

                //create new instance of Bitmap from orignal
                Bitmap currentThumb = Bitmap.createScaledBitmap(original,
                        (int)(original.getWidth() / ((float)original.getHeight() /
                                (float)thumbHeight)),
                        thumbHeight, false);

                thumb.setBitmap(currentThumb);

            }else {

                Bitmap original = BitmapFactory.decodeResource(res, R.drawable.ic_line_right_arrow1);

                //create new instance of Bitmap from orignal
                Bitmap currentThumb = Bitmap.createScaledBitmap(original,
                        (int)(original.getWidth() / ((float)original.getHeight() /
                                (float)thumbHeight)),
                        thumbHeight, false);

                thumb.setBitmap(currentThumb);
            }

            thumbs.add(thumb);
        }


        return thumbs;

    }

    //static method to get the height of the first thumb
    public static int getThumbHeight(List<RangeThumb> thumbs){
        // Reads thumb 0 only; both thumbs share thumbHeight. The list must not be empty.
        return thumbs.get(0).getHeight();
    }

    //static method to get the width of the first thumb
    public static int getThumbWidth(List<RangeThumb> thumbs){
        // Reads thumb 0 only; the right thumb's width can differ if its image has another aspect
        // ratio.
        return thumbs.get(0).getWidth();
    }

    //setter method for index
    private void setIndex(int index) {
        this.index = index;
    }

    //setter method for bitmap
    private void setBitmap(Bitmap bitmap) {
        // Width and height are cached from the scaled bitmap when it is set.
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    //getter method for bitmap
    public Bitmap getBitmap() {
        return bitmap;
    }

    //getter method for width of thumb
    public int getWidth() {
        return width;
    }

    //getter method for height of thumb
    private int getHeight() {
        return height;
    }

    //setter method for position
    public void setPosition(float position) {
        this.position = position;
    }

    //getter method for position
    public float getPosition() {
        return position;
    }

    //setter for pixel
    public void setPixel(float pixel) {
        this.pixel = pixel;
    }

    //getter for pixel
    public float getPixel() {
        return pixel;
    }

    //setter for value
    public void setValue(float value) {
        this.value = value;
    }

    //getter for value
    public float getValue() {
        return value;
    }

    //getter for index
    public int getIndex() {
        return index;
    }
}
