/*
 * Shows one tile per ThemeType value in declaration order, each with a Glide thumbnail and a
 * display name taken by position. The tile equal to the application's transition mode gets the
 * highlighted border. Tapping a different theme starts deleting the old theme's frames on a
 * background thread, clears the cached paths, then sets and saves the new mode. It then resets the
 * preview in AnimationActivity1, starts ImageCreatorService with the saved theme and redraws.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.phototovideo.AnimationActivity1;
import com.dorlavia.moviemaker.videoeditor.phototovideo.model.MyApplication;
import com.dorlavia.moviemaker.videoeditor.phototovideo.service.ImageCreatorService;

import java.util.ArrayList;
import java.util.Arrays;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private MyApplication app = MyApplication.getInstance();
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<ThemeType> themes;

    /**
     * Display names matched to ThemeType.values() by index. There are 14 names, so the enum's
     * declaration order must match them, and an enum with more than 14 values throws an
     * ArrayIndexOutOfBoundsException on bind.
     */
    private String[] themeNames;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTheme((ThemeViewHolder) holder, position);
    }

    public ThemeAdapter(Activity activity) {
        this.activity = activity;
        // values() returns the constants in declaration order, and that fixes each theme's
        // position.
        themes = new ArrayList<>(Arrays.asList(ThemeType.values()));
        themeNames = new String[]{"Shuffle", "X Fade", "Push", "Slide", "Cross in", "Four triangle", "Eclipse in", "Pin Wheel",
                "Square In", "Circle In", "Dynamic", "Open Door", "Horizontal Rect", "Fence"};
        inflater = LayoutInflater.from(activity);
        app = MyApplication.getInstance();
    }

    public ThemeViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(inflater.inflate(R.layout.movie_theme_items, parent, false));
    }


    /**
     * The position is captured by the listener. Every change triggers a full rebind, so each
     * captured position stays current.
     */
    public void bindTheme(final ThemeViewHolder holder, final int position) {
        final ThemeType theme = themes.get(position);

        Glide.with(activity).load(theme.getThumbResId()).into(holder.thumb);

        holder.nameText.setText(themeNames[position]);

        // Enum constants are singletons, so an identity comparison is enough here.
        if (theme == app.transitionMode) {
            holder.clickArea.setBackground(activity.getResources().getDrawable(R.drawable.border_2));
        } else {
            holder.clickArea.setBackground(activity.getResources().getDrawable(R.drawable.border_1));
        }

        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the theme that is already current does nothing.
                if (themes.get(position) != app.transitionMode) {
                    // The old theme name is read before transitionMode is replaced, so the
                    // background thread deletes the old theme's frames.
                    clearThemeFramesAsync(app.transitionMode.toString());
                    MyApplication.cachedPaths.clear();
                    app.transitionMode = themes.get(position);
                    // The mode is saved and then read back through getSavedTheme for the service
                    // extra, so the service receives the persisted value.
                    app.saveTheme(activity, app.transitionMode.toString());
                    ((AnimationActivity1) activity).resetPreview();

                    Intent serviceIntent = new Intent(activity, ImageCreatorService.class);
                    serviceIntent.putExtra("selected_theme", app.getSavedTheme(activity));
                    activity.startService(serviceIntent);

                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Each call starts a new plain thread to run StoragePaths.clearTheme off the UI thread. The
     * tap does not wait for it, so the deletion may still be running when the service starts.
     */
    private void clearThemeFramesAsync(final String oldTheme) {
        new Thread() {
            @Override
            public void run() {
                StoragePaths.clearTheme(oldTheme);
            }
        }.start();
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private TextView nameText;
        private LinearLayout clickArea;
        private View itemView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.ivThumb);
            nameText = (TextView) itemView.findViewById(R.id.tvThemeName);
            clickArea = (LinearLayout) itemView.findViewById(R.id.clickableView);
            this.itemView = itemView;
        }
    }
}
