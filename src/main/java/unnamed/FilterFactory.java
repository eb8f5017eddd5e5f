package unnamed;

import android.content.Context;

/**
 * The image filters of the slideshow frames, for FilterRenderer.
 */
public class FilterFactory {

    /** The filters the renderer can apply. None is offered yet. */
    public enum ImageFilter {
    }

    /** The filter for the renderer to apply. */
    public static ImageFilter createFilter(Context context, ImageFilter filter) {
        return filter;
    }
}
