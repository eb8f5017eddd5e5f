/*
 * Binds each GifItem to a thumbnail loaded with Glide plus a name, and draws a highlighted border
 * on every row whose frame id equals the stored selected frame id. Tapping a row whose frame id
 * differs from the stored one stores a new id, calls the listener with the position and redraws
 * all rows. Tapping a row that is already selected does nothing.
 */
package unnamed;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.phototovideo.model.MyApplication;

import java.util.ArrayList;

/**
 * Horizontal list of GIF choices. Selection is compared by each item's frame id, not by its list
 * position.
 */
public class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The caller's list is used directly, so changes to it need a notify call on this adapter.
     */
    private ArrayList<GifItem> items;
    private OnGifClickListener listener;
    private Activity activity;
    private LayoutInflater inflater;
    private MyApplication app;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GifViewHolder) holder, position);
    }

    public interface OnGifClickListener {
        void onItemClick(int position);
    }

    /**
     * The listener is called without a null check, so it must not be null.
     */
    public GifAdapter(Activity activity, ArrayList<GifItem> items, OnGifClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        inflater = LayoutInflater.from(activity);
        app = new MyApplication();
    }

    public GifViewHolder createHolder(ViewGroup parent, int viewType) {
        return new GifViewHolder(inflater.inflate(R.layout.gif_item, parent, false));
    }

    public void bindItem(final GifViewHolder holder, final int position) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The thumbnail shows the item's resource id, not its frame id.
        Glide.with(activity).load(items.get(position).getResId()).into(holder.thumb);

        holder.nameText.setText(items.get(position).getName());

        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares frame ids, so two items that share a frame id count as selected
                // together.
                if (app.getSelectedFrameResId() != items.get(position).getFrameResId()){
                    // Position 0 stores -1 whatever its own frame id is. Item 0 is therefore
                    // highlighted only if its frame id is -1.
                    if (position == 0){
                        app.setSelectedFrameResId(-1);
                    }else {
                        app.setSelectedFrameResId(items.get(position).getFrameResId());
                    }
                    // The listener receives the position, not the stored frame id.
                    listener.onItemClick(position);
                    notifyDataSetChanged();
                }
            }
        });

        // border_2 marks the selected row. The else branch resets recycled rows to border_1.
        if (app.getSelectedFrameResId() == items.get(position).getFrameResId()){
            holder.card.setBackground(activity.getResources().getDrawable(R.drawable.border_2));
        }else {
            holder.card.setBackground(activity.getResources().getDrawable(R.drawable.border_1));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class GifViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private TextView nameText;
        private LinearLayout card;

        public GifViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.ivThumb1);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            card = (LinearLayout) itemView.findViewById(R.id.card1);
        }
    }
}
