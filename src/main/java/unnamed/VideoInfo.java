/*
 * Plain holder for a video's path, title, URI and pixel dimensions.
 */
package unnamed;

import android.net.Uri;

public class VideoInfo {
    public String path;
    public String title;
    public Uri uri;

    public int width;
    public int height;
}
