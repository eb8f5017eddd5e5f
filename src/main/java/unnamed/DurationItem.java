/*
 * An icon resource id and a label, both set once in the constructor and only read afterwards.
 */
package unnamed;

/**
 * One entry of the seconds-per-photo list.
 */
public class DurationItem {

    private int iconResId;
    private String name;

    public DurationItem(int iconResId, String name) {
        this.iconResId = iconResId;
        this.name = name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getName() {
        return name;
    }
}
