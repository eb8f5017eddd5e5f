/*
 * Binds three parallel lists of labels, icon drawables and background drawables into RecyclerView
 * rows, so position n shows icon n on background n with label n. Row taps are forwarded to the
 * FirstItemListener with the adapter position, and the adapter never changes its lists.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlavia.moviemaker.videoeditor.R;

import java.util.ArrayList;

public class FirstItemRecyclerAdapter extends RecyclerView.Adapter {

    public class FirstItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView labelView;
        ImageView iconView;

        FirstItemViewHolder(View convertView) {
            super(convertView);
            labelView = (TextView) convertView.findViewById(R.id.textView1);
            iconView = (ImageView) convertView.findViewById(R.id.imageView1);
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is resolved at click time; it is RecyclerView.NO_POSITION (-1) if the
            // row is being removed.
            listener.onItemClick(getAdapterPosition());
        }
    }

    ArrayList<String> labels;
    ArrayList<Integer> icons;
    ArrayList<Integer> backgrounds;

    Context context;
    private LayoutInflater inflater;
    private FirstItemListener listener;

    public interface FirstItemListener {
        public void onItemClick(int position);
    }

    public FirstItemRecyclerAdapter(Activity act, ArrayList<String> labels, ArrayList<Integer> icons,
            ArrayList<Integer> backgrounds, FirstItemListener listener) {
        // The lists are kept by reference, so after changing them the caller must call a notify
        // method for the RecyclerView to redraw.
        this.labels = labels;
        context = act;
        this.icons = icons;
        this.backgrounds = backgrounds;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // The count comes from icons alone, so labels and backgrounds need at least as many
        // entries, or binding throws IndexOutOfBoundsException.
        return icons.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public FirstItemViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row take layout parameters from the
        // RecyclerView without adding the view yet; RecyclerView attaches it itself.
        View item = inflater.inflate(R.layout.list_firstitem, parent, false);
        return new FirstItemViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItemHolder((FirstItemViewHolder) viewHolder, position);
    }

    public void bindItemHolder(FirstItemViewHolder holder, int itemPosition) {
        // Icon and background are resource ids unboxed from the Integer lists, so a null entry
        // throws NullPointerException.
        holder.iconView.setImageResource(icons.get(itemPosition).intValue());
        holder.iconView.setBackgroundResource(backgrounds.get(itemPosition).intValue());
        holder.labelView.setText(labels.get(itemPosition));
    }
}
