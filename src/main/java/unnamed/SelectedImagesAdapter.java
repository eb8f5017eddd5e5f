/*
 * Shows the application's selected images, read live on every call, each with a thumbnail and a
 * remove icon. A remove tap deletes that position from the selection. When the activity was opened
 * from the preview, it also lowers firstChangedIndex. It then notifies the optional listener,
 * warns if the preview minimum has been reached and redraws everything. Positions at or past the
 * end of the selection are typed as add slots and drawn invisible. moveItem reorders the selection
 * by swapping two entries.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.phototovideo.ImageSelectionActivity;
import com.dorlavia.moviemaker.videoeditor.phototovideo.model.MyApplication;

import java.util.ArrayList;
import java.util.Collections;

public class SelectedImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private MyApplication app;
    private LayoutInflater inflater;
    private ItemClickListener<Object> listener;
    private RequestManager imageLoader;
    ImageSelectionActivity activity;

    /**
     * View types. typeAdd marks positions at or past the end of the selected list, and those rows
     * are made invisible.
     */
    final int typeAdd=1,typeItem=0;

    public SelectedImagesAdapter(ImageSelectionActivity activity) {
        this.activity = activity;
        app = MyApplication.getInstance();
        inflater = LayoutInflater.from(activity);
        imageLoader = Glide.with(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((SelectedImageViewHolder) holder, position);
    }

    public void setOnItemClickListener(ItemClickListener<Object> listener) {
        this.listener = listener;
    }

    /**
     * The count is read from the application's list on each call, so outside changes show after a
     * notify.
     */
    @Override
    public int getItemCount() {
        ArrayList<ImageItem> allItems = app.getSelectedItems();
        if(expanded)
            return allItems.size();
        else
            return allItems.size();
    }

    /**
     * When true, every position is typed as an item and none as an add slot.
     */
    public boolean expanded = false;

    /**
     * With four selected images and expanded false, position 4 gives typeAdd and positions 0 to 3
     * give typeItem.
     */
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        if(expanded){
            return  typeItem;
        }
        if(position>=app.getSelectedItems().size())
            return typeAdd;
        return typeItem;
    }

    /**
     * True only when opened from the preview with three or fewer images. For example, three images
     * give true and four give false.
     */
    private boolean isBelowMinimum() {
        return app.getSelectedItems().size() <= 3 && activity.fromPreview;
    }

    /**
     * A position past the end returns a new empty ImageItem instead of throwing.
     */
    public ImageItem getImage(int position) {
        ArrayList<ImageItem> allItems = app.getSelectedItems();
        if(allItems.size()<=position)
        {
            return new ImageItem();
        }
        return allItems.get(position);
    }

    public void bindImage(final SelectedImageViewHolder holder, final int position) {
        // Add slots return before any image load or listener is attached.
        if(getItemViewType(position)==typeAdd){
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        // Makes the row visible again, because a recycled holder may have been hidden as an add
        // slot.
        holder.itemView.setVisibility(View.VISIBLE);
        final ImageItem item = getImage(position);

        imageLoader.load(item.imagePath).into(holder.thumb);

        // Below the preview minimum the remove icon is hidden, so no more images can be removed
        // from this screen.
        if (isBelowMinimum()) {
            holder.removeIcon.setVisibility(View.GONE);
        } else {
            holder.removeIcon.setVisibility(View.VISIBLE);
        }
        // The listener captures the bind-time position. The full redraw after each removal rebinds
        // every row with its current position.
        holder.removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.getSelectedItems().indexOf(item);
                if(activity.fromPreview)
                {
                    // From the preview, firstChangedIndex can only be lowered, to at most max(0,
                    // position - 1). For example, removing position 5 with firstChangedIndex 10
                    // gives 4. Removing position 0 or 1 gives 0.
                    MyApplication.firstChangedIndex = Math.min(MyApplication.firstChangedIndex,Math.max(0,position-1));
                }
                    // Removes by position, so the item shown must still be at that index when the
                    // tap happens.
                    app.removeSelectedItem(position);
                if (listener != null) {
                    listener.onItemClick(view, item);
                }

                // Checked after the removal. Removing one of four images from the preview leaves
                // three, which shows the toast, and the redraw then hides every remove icon.
                if (isBelowMinimum()) {
                    Toast.makeText(activity , "At least 3 images require \nif you want to remove this images than add more images.", Toast.LENGTH_LONG).show();
                }

                notifyDataSetChanged();

            }
        });
    }

    /**
     * Inflates grid_selected_item against the parent without attaching it.
     */
    public SelectedImageViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.grid_selected_item, parent, false);
        SelectedImageViewHolder holder=new SelectedImageViewHolder(view);
        if(getItemViewType(viewType)==typeAdd){
            view.setVisibility(View.INVISIBLE);
        }else{
            view.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    public class SelectedImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        private ImageView removeIcon;
        View itemView;

        public SelectedImageViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            thumb = (ImageView) itemView.findViewById(R.id.ivThumb);
            removeIcon = (ImageView) itemView.findViewById(R.id.ivRemove);
        }
    }
    /**
     * Swaps the two entries instead of shifting those between them, so [A,B,C] moved from 0 to 1
     * becomes [B,A,C]. Synchronized on the adapter, so only one moveItem call runs at a time.
     */
    public synchronized void moveItem(int fromPosition, int toPosition){
        Collections.swap( app.getSelectedItems(),fromPosition,toPosition);
        notifyItemMoved(fromPosition, toPosition);

    }

}
