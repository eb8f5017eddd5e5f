/*
 * Returns the display width in pixels from the system resources, so it needs no context.
 */
package unnamed;

import android.content.res.Resources;

public class ScreenUtils {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
