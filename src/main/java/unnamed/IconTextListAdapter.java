/*
 * Backs a list whose rows are built from three parallel lists of labels, icon drawables and
 * background drawables, so row n shows icon n on background n with label n. The lists are held by
 * reference and never changed here.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavia.moviemaker.videoeditor.R;

import java.util.ArrayList;

public class IconTextListAdapter extends BaseAdapter {

    public class IconTextItemHolder {
        TextView label;
        ImageView icon;
    }

    ArrayList<String> labels;
    Context context;
    ArrayList<Integer> icons;
    ArrayList<Integer> backgrounds;

    private LayoutInflater inflater;

    public IconTextListAdapter(Activity act, ArrayList<String> labels, ArrayList<Integer> icons,
            ArrayList<Integer> backgrounds) {
        this.labels = labels;
        context = act;
        this.icons = icons;
        this.backgrounds = backgrounds;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count is taken from icons only, so labels and backgrounds must hold at least as many
        // entries, or getView throws IndexOutOfBoundsException.
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than any list entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        IconTextItemHolder itemholder = new IconTextItemHolder();
        // Every call inflates a fresh row and ignores convertView. With a null parent, the layout
        // root's layout_ attributes are not applied.
        View item = inflater.inflate(R.layout.list_firstitem, null);
        itemholder.label = (TextView) item.findViewById(R.id.textView1);
        itemholder.icon = (ImageView) item.findViewById(R.id.imageView1);
        itemholder.icon.setImageResource(icons.get(index).intValue());
        itemholder.icon.setBackgroundResource(backgrounds.get(index).intValue());
        itemholder.label.setText(labels.get(index));
        return item;
    }
}
