package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

// Stand-in for the GPU image-filter renderer (GPU rendering can't run under Robolectric): it
// hands back the bitmap it was given, unfiltered. The filter (from FilterFactory.createFilter) is
// ignored.
public class FilterRenderer {

    private Bitmap image;

    public FilterRenderer(Context context) {
    }

    public void setFilter(FilterFactory.ImageFilter filter) {
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getFilteredBitmap() {
        return image;
    }
}
