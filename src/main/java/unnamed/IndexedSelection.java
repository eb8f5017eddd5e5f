/*
 * Pairs a position index with a selected flag; both fields are public and mutable.
 */
package unnamed;

public class IndexedSelection {
    public boolean selected;
    public int index;

    public IndexedSelection(int index, boolean selected) {
        this.index = index;
        this.selected = selected;
    }
}
