/*
 * Feeds a grid with one cell per drawable resource id, so the item count is the array length. The
 * constructor casts the context to SelectCollageFragment to read the display width, so it needs a
 * context of that type. getView later casts the same context to Activity. New cells are inflated
 * from row_frame_select and sized to a third of the display width. Recycled cells only get their
 * image swapped. getItem returns null and getItemId returns 0 for every position.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.videocollage.SelectCollageFragment;

public class CollageFrameAdapter extends BaseAdapter {
    /**
     * Display width in pixels, taken at construction; getView reads the width again rather than
     * using this value.
     */
    int screenWidth;
    private Context context;
    private final int[] frameResIds;

    public CollageFrameAdapter(Context activity, int[] resIds) {
        this.context = activity;
        frameResIds = resIds;
        DisplayMetrics dm = new DisplayMetrics();
        ((SelectCollageFragment) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    /**
     * The grid asks only for positions below this count, so every frameResIds index in getView is
     * in range.
     */
    public int getCount() {
        return this.frameResIds.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is reused and given the image for this position.
        if (view != null) {
            ((ImageView) view.findViewById(R.id.grid_image)).setImageResource(this.frameResIds[position]);
            return view;
        }
        view = new View(this.context);
        View gridView = inflater.inflate(R.layout.row_frame_select, null);


        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int w = displayMetrics.widthPixels / 3;
        int h = displayMetrics.heightPixels ;

        int itemPadding = w/10;

        // Each cell is a third of the display width, with a wrap-content height.
        // Example: a 1080 px display gives 360 px cells.
        gridView.setLayoutParams(new AbsListView.LayoutParams(context.getResources().getDisplayMetrics().widthPixels / 3, ViewGroup.LayoutParams.WRAP_CONTENT));

        ((ImageView) gridView.findViewById(R.id.grid_image)).setImageResource(this.frameResIds[position]);

        return gridView;
    }

}
