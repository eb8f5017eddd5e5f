/*
 * Shows one row per FilterFactory.ImageFilter constant, labelled with its name. The choice is not
 * kept in the adapter but in two static fields of AnimationActivity1, so the highlight follows
 * whatever filter the activity holds. A tap writes both fields and rebinds every row, so the old
 * highlight clears and the new one appears.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.phototovideo.AnimationActivity1;

/**
 * The slideshow's effect list, one row per image filter. Picking one makes the preview and the
 * export run the frames through that filter (AnimationActivity1.imageFilter with
 * filterApplied set).
 */
public class ColorPaletteAdapter extends RecyclerView.Adapter<ColorPaletteAdapter.PaletteViewHolder> {
    private AnimationActivity1 activity;
    private LayoutInflater inflater;
    private FilterFactory.ImageFilter[] filters;

    public ColorPaletteAdapter(Context context, AnimationActivity1 activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        // values() fixes the row count and order to the enum's declaration order, so a new
        // constant becomes a new row with no other change here.
        this.filters = FilterFactory.ImageFilter.values();
    }

    @Override
    public PaletteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PaletteViewHolder(inflater.inflate(R.layout.item_color_palette, parent, false));
    }

    @Override
    public void onBindViewHolder(PaletteViewHolder holder, final int position) {
        final FilterFactory.ImageFilter filter = filters[position];
        // The raw constant name is the label, for example Grayscale.
        holder.nameText.setText(filter.name());

        // The filter in use gets the highlighted border, every other row the plain one.
        if (AnimationActivity1.filterApplied && filter == AnimationActivity1.imageFilter) {
            holder.clickArea.setBackground(activity.getResources().getDrawable(R.drawable.border_2));
        } else {
            holder.clickArea.setBackground(activity.getResources().getDrawable(R.drawable.border_1));
        }

        // filter is captured at each bind, so a recycled holder gets a new listener for the row it
        // now shows.
        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationActivity1.imageFilter = filter;
                AnimationActivity1.filterApplied = true;
                // A full rebind, because the row that was highlighted before is not tracked and
                // must be redrawn with the plain border.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.length;
    }

    public static class PaletteViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout clickArea;
        private TextView nameText;

        public PaletteViewHolder(View itemView) {
            super(itemView);
            // The casts require paletteItem to be a LinearLayout and paletteName a TextView in
            // item_color_palette; any other view type throws ClassCastException when the holder is
            // built.
            clickArea = (LinearLayout) itemView.findViewById(R.id.paletteItem);
            nameText = (TextView) itemView.findViewById(R.id.paletteName);
        }
    }
}
