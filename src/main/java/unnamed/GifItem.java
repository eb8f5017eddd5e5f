package unnamed;

/**
 * One GIF choice: drawable resource id, frame drawable id and display name. The name cannot change
 * after construction.
 */
public class GifItem {
    private int resId;
    private int frameResId;
    private final String name;
    int id;

    public GifItem(int id, int resId, int frameResId, String name) {
        this.resId = resId;
        this.frameResId = frameResId;
        this.id = id;
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public int getFrameResId() {
        return frameResId;
    }

    public String getName() {
        return name;
    }
}
