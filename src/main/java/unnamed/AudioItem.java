/*
 * Holds one audio track for the audio picker list: display text for title, duration and size, the
 * file path, a list index, a selection flag and a media-store id. All fields are private and only
 * have getters, so an item cannot change after construction.
 */
package unnamed;

public class AudioItem {

    private String title;
    private String path;
    private String duration;
    private String size;
    /**
     * The false default is always overwritten by the constructor argument.
     */
    private boolean selected = false;
    private int index;
    /**
     * Boxed, so it can hold null; AudioListAdapter unboxes it when building the album-art URI, and
     * a null id then throws NullPointerException.
     */
    private Long mediaId;

    public AudioItem(String title, String path, String duration, String size, int index, boolean selected,
            Long mediaId) {
        this.title = title;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.index = index;
        this.selected = selected;
        this.mediaId = mediaId;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }

    public String getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public Long getMediaId() {
        return mediaId;
    }

    public int getIndex() {
        return index;
    }
}
