package unnamed;

/**
 * One GIF choice: drawable resource id, selection index and display name. The name cannot change
 * after construction.
 */
public class GifItem {
    private int resId;
    private int index;
    private final String name;
    int id;

    public GifItem(int id, int resId, int index, String name) {
        this.resId = resId;
        this.index = index;
        this.id = id;
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
