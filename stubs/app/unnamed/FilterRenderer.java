package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

// Stand-in for the GPU image-filter renderer (GPU rendering can't run under Robolectric): it
// takes the GPUImage filter (from FilterFactory.createFilter) and hands back the bitmap it was
// given, unfiltered.
public class FilterRenderer {

    private Bitmap image;

    public FilterRenderer(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getFilteredBitmap() {
        return image;
    }
}
