/*
 * Fills a grid with video thumbnails, one cell per MediaFields entry. Each cell is a third of the
 * screen width wide, and Glide loads its image.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorlavia.moviemaker.videoeditor.R;

import java.util.ArrayList;
import java.util.List;

public class VideoGridAdapter extends BaseAdapter {

    public Activity activity;
    public List<MediaFields> videos;
    LayoutInflater inflater;

    public VideoGridAdapter(Activity activity, ArrayList<MediaFields> list) {
        this.activity = activity;
        videos = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new cell on every call; convertView is not reused.
        View gridView = inflater.inflate(R.layout.list_video, null);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        // Width is a third of the display width in pixels, truncated, so both a 1080 px and a 1081
        // px screen give 360 px cells; height follows the content.
        gridView.setLayoutParams(new AbsListView.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels / 3,
                AbsListView.LayoutParams.WRAP_CONTENT));
        
        ImageView videoThumbnail = (ImageView) gridView.findViewById(R.id.ImageView);

        // The entry's name field is the source Glide loads from, and the request is bound to the
        // activity's lifecycle.
        Glide.with(activity).load(videos.get(position).name).into(videoThumbnail);
        return gridView;
    }
}
