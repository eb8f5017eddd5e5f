/*
 * Adapter over a list of drawable resource ids, where position indexes stickerIds both when
 * loading and when handling a click. onCreateViewHolder and onBindViewHolder delegate to
 * createHolder and bindHolder. These inflate grid_item_sticker and load the id into the cell's
 * image with Glide. The click handler checks the stored activity each time, so the same adapter
 * serves both hosts.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.phototovideo.AnimationActivity1;
import com.dorlavia.moviemaker.videoeditor.videowatermark.NewStickerActivity;

import java.util.ArrayList;

/**
 * Sticker drawable ids as grid cells. In NewStickerActivity a tap loads the sticker as a bitmap,
 * stores it in StickerSelection and finishes the activity with RESULT_OK; in the slideshow
 * (AnimationActivity1) a tap places the sticker with addSticker.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
ArrayList<TabData> tabs;
    String tabId;
Activity activity;
    /**
     * Each entry is a drawable resource id; the given list is kept as passed, and the
     * AnimationActivity1 constructor fills it in place.
     */
    ArrayList<Integer> stickerIds;
    public static class StickerViewHolder extends RecyclerView.ViewHolder {

        public StickerViewHolder(View view) {
            super(view);
            stickerImage = ((ImageView) view.findViewById(R.id.ivSticker));
            cardView=((CardView)view.findViewById(R.id.lout_main));
        }

        ImageView stickerImage;
        CardView cardView;

    }


    /**
     * activity must be a NewStickerActivity, because the click handler casts it to one when it is
     * not the slideshow.
     */
    public StickerAdapter(Activity activity, ArrayList<Integer> stickerIds, String id, ArrayList<TabData> tabs) {
        this.activity = activity;
        this.stickerIds = stickerIds;
        this.tabs = tabs;
        tabId = id;
    }

    /**
     * The slideshow's sticker panel: every built-in sticker of NewStickerActivity.
     */
    public StickerAdapter(AnimationActivity1 activity) {
        // Chains with an empty list and null tabs, then fills that same list from each category
        // added by loadStickers; each category needs a non-null id list, because addAll rejects
        // null.
        this(activity, new ArrayList<Integer>(), null, null);
        ArrayList<TabData> categories = new ArrayList<>();
        NewStickerActivity.loadStickers(categories);
        for (TabData category : categories) {
            stickerIds.addAll(category.getStickerIds());
        }
    }

    @Override
    public StickerAdapter.StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(StickerAdapter.StickerViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public StickerAdapter.StickerViewHolder createHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_sticker, parent, false));
    }

    public void bindHolder(StickerViewHolder holder, int position) {

        // DiskCacheStrategy.ALL keeps both the source and the resized result on disk for each
        // sticker shown in the grid.
        Glide.with(activity).load(stickerIds.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.stickerImage);

        // The listener captures the position from this bind; when a cell is rebound to another
        // position, a new listener replaces this one.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slideshow check runs first and returns early, so the NewStickerActivity cast
                // below is reached only for other hosts.
                if (activity instanceof AnimationActivity1) {
                    ((AnimationActivity1) activity).addSticker(stickerIds.get(position));
                    return;
                }
                // This load bypasses both the disk and the memory cache, so a newly decoded bitmap
                // is handed to StickerSelection.
                Glide.with(activity)
                        .load(stickerIds.get(position))
                        .asBitmap()
                        .diskCacheStrategy( DiskCacheStrategy.NONE )
                        .skipMemoryCache( true )
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap resource,GlideAnimation<? super Bitmap> dataSource) {
                                // StickerSelection and the reload flag are written before
                                // setResult and finish, so the previous screen finds them already
                                // set when the result arrives.
                                StickerSelection.selectedStickerResId=stickerIds.get(position);
                                StickerSelection.selectedBitmap=resource;
                                NewStickerActivity.reloadRequired=true;
                                activity.setResult(activity.RESULT_OK);
                                ((NewStickerActivity)activity).finish();
                            }
                        });

            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes straight from stickerIds, so an empty list gives an empty grid.
        return this.stickerIds.size();
    }

}
