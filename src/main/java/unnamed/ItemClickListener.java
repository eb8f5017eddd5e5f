/*
 * A callback for a tap on a list item, given the tapped view and the item bound to it.
 */
package unnamed;

import android.view.View;

public interface ItemClickListener<T> {

    void onItemClick(View view, T item);
}
