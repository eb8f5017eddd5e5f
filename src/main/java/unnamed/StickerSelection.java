package unnamed;

import android.graphics.Bitmap;

/**
 * Static hand-off of the chosen sticker; selectedIndex holds the sticker's id, not its list
 * position.
 */
public class StickerSelection {
    public static int selectedIndex=0;
    public static Bitmap selectedBitmap;

    public static String fontPath = "fonts/Comfortaa-Bold.ttf";
}
