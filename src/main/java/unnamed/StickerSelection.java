package unnamed;

import android.graphics.Bitmap;

/**
 * Static hand-off of the chosen sticker.
 */
public class StickerSelection {
    public static int selectedStickerResId=0;
    public static Bitmap selectedBitmap;

    public static String fontPath = "fonts/Comfortaa-Bold.ttf";
}
