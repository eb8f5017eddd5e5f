/*
 * Shows the per-photo duration choices from the application's duration list, each as an icon and a
 * name. The row whose position plus one equals the stored seconds-per-photo value gets the
 * highlighted border. A tap on an icon changes that value, pauses the preview and redraws every
 * row, so the highlight moves to the tapped row. The hosting activity must be an
 * AnimationActivity1.
 */
package unnamed;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.phototovideo.AnimationActivity1;
import com.dorlavia.moviemaker.videoeditor.phototovideo.model.MyApplication;

import java.util.ArrayList;

public class DurationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private MyApplication app;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Fetched once in the constructor. Row count and binding both read it by position.
     */
    private ArrayList<DurationItem> durations;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDuration((DurationViewHolder) holder, position);
    }

    /**
     * The application singleton and the duration list are both obtained here, so they must be
     * ready before the adapter is built.
     */
    public DurationAdapter(Activity activity) {
        this.activity = activity;
        app = MyApplication.getInstance();
        durations = app.loadDurations();
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Inflates against the parent without attaching, so the RecyclerView gets the layout params
     * and attaches the row itself.
     */
    public DurationViewHolder createHolder(ViewGroup parent, int viewType) {
        return new DurationViewHolder(inflater.inflate(R.layout.item_duration, parent, false));
    }

    /**
     * The click listener captures the position at bind time. Each click triggers a full rebind, so
     * every listener is refreshed with its current position.
     */
    public void bindDuration(DurationViewHolder holder, final int position) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Icon and name come straight from the item at this position.
        holder.icon.setImageResource(durations.get(position).getIconResId());
        holder.nameText.setText(durations.get(position).getName());

        // Clicking row p sets the activity's secondsPerPhoto to p + 1, so position 0 gives 1 and
        // position 2 gives 3. The value is stored with setSecondsPerPhoto, the preview is paused,
        // and all rows are redrawn. The activity must be an AnimationActivity1 or the cast throws.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("print", "onClick: "+position );
                ((AnimationActivity1) activity).secondsPerPhoto = position+ 1;
                app.setSecondsPerPhoto(((AnimationActivity1) activity).secondsPerPhoto);
                ((AnimationActivity1) activity).pausePreview();
                notifyDataSetChanged();
            }
        });

        // The row is highlighted when app.getSecondsPerPhoto() equals p + 1. Other rows get the
        // plain border, which also resets reused views.
        if (position+1 == app.getSecondsPerPhoto()){
            holder.card.setBackground(activity.getResources().getDrawable(R.drawable.border_2));
        }else {
            holder.card.setBackground(activity.getResources().getDrawable(R.drawable.border_1));
        }
    }

    @Override
    public int getItemCount() {
        return durations.size();
    }

    /**
     * Caches the icon, name and card views that bindDuration fills.
     */
    public class DurationViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView nameText;
        private LinearLayout card;

        public DurationViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.ivTime);
            card = (LinearLayout) itemView.findViewById(R.id.card1);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}
