/*
 * One media entry: a content URI, an id and a selection position, where a negative value means
 * unselected.
 */
package unnamed;

import android.net.Uri;

public class MediaItem {

    public MediaItem(Uri uri, Integer id,int position) {
        this.uri = uri;
        this.mediaId = id;
        this.position = position;
    }
    public Integer mediaId;
    public Uri uri;
    public int position=-1;
}
