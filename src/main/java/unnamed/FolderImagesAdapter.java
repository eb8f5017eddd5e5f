/*
 * Shows a grid of the images in the current bucket. The bucket is looked up through the
 * application on every count and item request. Tapping a thumbnail that has a drawable adds the
 * image to the application's selection, shows the check mark at once, rebinds that cell and passes
 * the image to the optional listener. A thumbnail with no drawable shows a toast and selects
 * nothing.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.phototovideo.model.MyApplication;

public class FolderImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private MyApplication app;
    private LayoutInflater inflater;
    private ItemClickListener<Object> listener;
    private RequestManager imageLoader;
    private final  String  folderKey;
    public FolderImagesAdapter(Activity activity) {
        this.activity = activity;
        app = MyApplication.getInstance();
        inflater = LayoutInflater.from(activity);
        imageLoader = Glide.with(activity);
        folderKey = MyApplication.bucketId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder, position);
    }

    public void setOnItemClickListener(ItemClickListener<Object> listener) {
        this.listener = listener;
    }

    /**
     * Recomputed on each call from the current bucket id, so changing the bucket and then
     * notifying the adapter shows the new folder.
     */
    @Override
    public int getItemCount() {
        return app.getImagesForBucket(app.getBucketId()).size();
    }

    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.items_by_folder, parent, false));
    }

    /**
     * Uses the same live bucket lookup as getItemCount, so positions stay consistent only while
     * the bucket does not change between the two calls.
     */
    public ImageItem getImage(int position) {
        return app.getImagesForBucket(app.getBucketId()).get(position);
    }


    /**
     * The check mark depends only on selectionCount, which is zero for unselected and any other
     * value for selected. This state is set again on every bind, so recycled cells do not keep a
     * stale mark.
     */
    public void bindImage(final ImageViewHolder holder, final int position) {
        final ImageItem image = getImage(position);

        // selectionCount 0 shows the transparent icon. Any other value shows the check mark.
        if(image.selectionCount == 0){
            holder.selectedIcon.setImageResource(R.drawable.trans);
        }
        else{
            holder.selectedIcon.setImageResource(R.drawable.iv_true);
            holder.selectedIcon.setBackgroundResource(R.drawable.bg_trans);
        }

        // Glide loads the image file path into the thumbnail asynchronously.
        imageLoader.load(image.imagePath).into(holder.thumb);

        if(image.selectionCount == 0){
            holder.selectedIcon.setImageResource(R.drawable.trans);
        }
        else{
            holder.selectedIcon.setImageResource(R.drawable.iv_true);
            holder.selectedIcon.setBackgroundResource(R.drawable.bg_trans);
        }

        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A thumbnail without a drawable cannot be selected. The user gets a long toast
                // and the method returns before anything changes.
                if (holder.thumb.getDrawable() == null){
                    Toast.makeText(app, "Image currpted or not support.", Toast.LENGTH_LONG).show();
                    return;
                }

                // The check mark is set here directly so it appears before the rebind that
                // notifyItemChanged schedules.
                app.addSelectedItem(image);
                holder.selectedIcon.setImageResource(R.drawable.iv_true);
                holder.selectedIcon.setBackgroundResource(R.drawable.bg_trans);
                notifyItemChanged(position);
                if (listener != null) {
                    listener.onItemClick(view, image);
                }

            }
        });
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb, selectedIcon;
        View itemView, clickArea;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            thumb = (ImageView) itemView.findViewById(R.id.imageView1);
            selectedIcon = (ImageView) itemView.findViewById(R.id.ivsel);
            clickArea = itemView.findViewById(R.id.clickableView);
            // Each cell is one third of the screen width with wrapped height, so cells fit three
            // per row.
            this.itemView.setLayoutParams(new RecyclerView.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels / 3, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
    }
}
