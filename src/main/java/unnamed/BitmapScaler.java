package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Decoding and scaling of the photos that become slideshow frames. Frames are width x height
 * bitmaps; a photo is fitted inside a frame whole, keeping its aspect ratio, over a background
 * that fills the rest.
 */
public class BitmapScaler {

    /** Photos are decoded down to about this many pixels on their longer side. */
    private static final int MAX_DECODE_SIZE = 1024;

    /** Decodes an image file, sampled down by powers of two while it stays above the decode size. */
    public static Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_DECODE_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The bitmap stretched to exactly width x height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A blurred, darkened copy of the photo that covers the whole width x height frame (cropped
     * to the frame's shape), to fill the space around the fitted photo.
     */
    public static Bitmap createBackground(Bitmap source, int width, int height) {
        Bitmap small = Bitmap.createBitmap(Math.max(1, width / 16), Math.max(1, height / 16), Bitmap.Config.ARGB_8888);
        Canvas smallCanvas = new Canvas(small);
        drawScaled(smallCanvas, source, small.getWidth(), small.getHeight(), true);
        // Scaling the small copy back up with filtering blurs it.
        Bitmap background = Bitmap.createScaledBitmap(small, width, height, true);
        small.recycle();
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        background.recycle();
        new Canvas(result).drawARGB(96, 0, 0, 0);
        return result;
    }

    /** The background drawn over the frame and the photo fitted inside it, centred. */
    public static Bitmap composeFrame(Bitmap source, Bitmap background, int width, int height, Context context) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawBitmap(background, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        drawScaled(canvas, source, width, height, false);
        return frame;
    }

    /**
     * Like composeFrame, for a background of any size: it is cropped to cover the frame, then the
     * photo is fitted inside, centred.
     */
    public static Bitmap fitToFrame(Bitmap source, Bitmap background, int width, int height, Context context) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        drawScaled(canvas, background, width, height, true);
        drawScaled(canvas, source, width, height, false);
        return frame;
    }

    /**
     * Draws the bitmap centred on the canvas, scaled to fit inside width x height, or with cover
     * set, to cover it (the overflow is cut off).
     */
    private static void drawScaled(Canvas canvas, Bitmap bitmap, int width, int height, boolean cover) {
        float scaleX = (float) width / bitmap.getWidth();
        float scaleY = (float) height / bitmap.getHeight();
        float scale = cover ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        int w = Math.round(bitmap.getWidth() * scale);
        int h = Math.round(bitmap.getHeight() * scale);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h), new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
