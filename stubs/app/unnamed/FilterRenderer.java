package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

// Stand-in for the GPU image-filter renderer (GPU rendering can't run under Robolectric): it
// hands back the bitmap it was given, unfiltered. The filter's type is whatever
// FilterFactory.createFilter returns, which no caller names, so it is taken as an Object and
// ignored.
public class FilterRenderer {

    private Bitmap image;

    public FilterRenderer(Context context) {
    }

    public void setFilter(Object filter) {
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getFilteredBitmap() {
        return image;
    }
}
