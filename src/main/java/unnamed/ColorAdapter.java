/*
 * Builds one swatch view per colour int in the list and keeps a single selected index that decides
 * which swatch's row background is white instead of transparent. setSelectedPosition stores the
 * index and redraws every visible row, so the frame moves at once.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorlavia.moviemaker.videoeditor.R;

import java.util.ArrayList;

/**
 * Colour swatches for a Gallery, one per entry of colors. The selected swatch gets a white frame.
 */
public class ColorAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Integer> colors;
    /**
     * Kind of swatch asked for; the callers only ask for 1, plain swatches.
     */
    private int type;
    /**
     * Starts at 0, so the first swatch is framed before any choice; an index outside the list
     * frames no swatch.
     */
    private int selectedPosition = 0;

    public ColorAdapter(Context context, ArrayList<Integer> colors, int type) {
        this.context = context;
        this.colors = colors;
        this.type = type;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only a missing one is inflated; both paths then
        // get their colour and frame set again, so nothing from the row's last position carries
        // over.
        View item = convertView;
        if (item == null) {
            item = LayoutInflater.from(context).inflate(R.layout.item_color, parent, false);
        }
        item.findViewById(R.id.colorSwatch).setBackgroundColor(colors.get(position));
        item.setBackgroundColor(position == selectedPosition ? Color.WHITE : Color.TRANSPARENT);
        return item;
    }
}
