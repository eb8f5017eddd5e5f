package unnamed;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The image filters of the slideshow frames, for FilterRenderer.
 */
public class FilterFactory {

    /** The filters the renderer can apply, as the effect list names them. */
    public enum ImageFilter {
        Sepia, Grayscale, Invert, Sketch, Vignette
    }

    /** The GPUImage filter for the renderer to apply. */
    public static GPUImageFilter createFilter(Context context, ImageFilter filter) {
        switch (filter) {
            case Sepia:
                return new GPUImageSepiaToneFilter();
            case Grayscale:
                return new GPUImageGrayscaleFilter();
            case Invert:
                return new GPUImageColorInvertFilter();
            case Sketch:
                return new GPUImageSketchFilter();
            default:
                return new GPUImageVignetteFilter();
        }
    }
}
