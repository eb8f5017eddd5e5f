package unnamed;

/**
 * The music of the photo-to-video slideshow: the song picked by the user or the theme's own track.
 */
public class AudioSource {

    public String id;
    public String name;
    public String path;
    /** Length in milliseconds. */
    public int duration;
}
