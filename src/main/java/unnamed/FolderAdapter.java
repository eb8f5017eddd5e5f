/*
 * Shows one tile per image bucket taken from the application's images-by-bucket map, in
 * case-insensitive alphabetical order. Each tile shows the folder name from the bucket's first
 * image, the bucket's image count and that image as a Glide thumbnail. Building the adapter makes
 * the alphabetically first bucket current. Tapping a tile makes its bucket current through
 * setBucketId, passes the bucket's first image to the optional listener and redraws. Each tile is
 * one third of the screen width.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.phototovideo.model.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private MyApplication app = MyApplication.getInstance();
    /**
     * A new map filled with the bucket mappings present at construction, so buckets added later
     * are not listed.
     */
    private HashMap<String, ArrayList<ImageItem>> folders = new HashMap<>();
    /**
     * Rebuilt from the map keys in the constructor and then sorted. This list alone sets the tile
     * order and count.
     */
    private ArrayList<String> folderNames = new ArrayList<>();
    private ArrayList<FolderInfo> folderItems = new ArrayList<>();
    private Activity activity;
    private LayoutInflater inflater;
    private ItemClickListener<Object> listener;
    RequestManager imageLoader;

    public FolderAdapter(Activity activity) {
        app = MyApplication.getInstance();
        folders.putAll(MyApplication.imagesByBucket);
        folderNames = new ArrayList<String>(folders.keySet());
        this.activity = activity;
        imageLoader = Glide.with(activity);

        // Case-insensitive order puts "apple" before "Banana". Names that differ only in case
        // compare equal, and the stable sort keeps their key-set order.
        Collections.sort(folderNames, new Comparator<String>() {
            @Override
            public int compare(String o, String o2) {
                return compareNames(o, o2);
            }

            public int compareNames(String o, String o2) {
                return o.compareToIgnoreCase(o2);
            }
        });

        for (int i = 0; i < folderNames.size(); i++) {
            folderItems.add(new FolderInfo(folderNames.get(i), app.getImagesForBucket(folderNames.get(i)).size()));
        }

        Collections.sort(folderItems, new Comparator<FolderInfo>() {
            @Override
            public int compare(FolderInfo o, FolderInfo o2) {
                return compareFolders(o, o2);
            }

            public int compareFolders(FolderInfo o, FolderInfo o2) {
                return o.getImageCount() - o2.getImageCount();
            }
        });

        // The alphabetically first bucket becomes current. With no buckets, the current one is
        // kept.
        if (!folderNames.isEmpty()) {
            app.setBucketId(folderNames.get(0));
        }
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Optional. A null listener only skips the callback, and the bucket still changes on a tap.
     */
    public void setOnItemClickListener(ItemClickListener<Object> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return folderNames.size();
    }

    public String getFolderName(int position) {
        return folderNames.get(position);
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every tile uses the same items layout, and the tile width is fixed in the holder.
        return new FolderViewHolder(inflater.inflate(R.layout.items, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FolderViewHolder viewHolder = (FolderViewHolder) holder;

        final String folderName = getFolderName(position);
        // Each bucket must hold at least one image, or get(0) throws an IndexOutOfBoundsException.
        final ImageItem firstItem = app.getImagesForBucket(folderName).get(0);

        // Marks the title selected, which a TextView needs before a marquee ellipsize set in the
        // layout will scroll.
        viewHolder.title.setSelected(true);
        // The title is read from the first image's folderName field, not from the bucket key used
        // for lookups.
        viewHolder.title.setText(firstItem.folderName);
        // The count is looked up again by bucket name at each bind, so it reflects the bucket's
        // current size.
        viewHolder.count.setText("" + app.getImagesForBucket(folderNames.get(position)).size());

        imageLoader.load(firstItem.imagePath).into(viewHolder.thumbnail);

        viewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bucket is set before the listener runs, so the listener already sees the new
                // current bucket.
                app.setBucketId(folderName);
                if (listener != null) {
                    listener.onItemClick(view, firstItem);
                }

                // Redraws every tile after the bucket change.
                notifyDataSetChanged();
            }
        });

    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {

        TextView title, count;
        FrameLayout clickArea;
        ImageView thumbnail;
        LinearLayout card;
        View rootView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            thumbnail = (ImageView) itemView.findViewById(R.id.imageView1);
            title = (TextView) itemView.findViewById(R.id.textView1);
            count = (TextView) itemView.findViewById(R.id.textCount);
            clickArea = (FrameLayout) itemView.findViewById(R.id.clickableView);
            card = (LinearLayout) itemView.findViewById(R.id.card1);

            // Fixes each tile at one third of the screen width, so a 1080-pixel-wide screen gives
            // 360-pixel tiles with wrapped height.
            rootView.setLayoutParams(new RecyclerView.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels / 3, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
