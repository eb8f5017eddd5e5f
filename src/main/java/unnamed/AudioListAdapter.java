/*
 * Feeds a ListView of audio tracks. Each row shows a track's title, duration and size, loads the
 * track's album art asynchronously through Universal Image Loader, and on tap passes the row
 * position to the hosting SelectAudio activity. Rows are recycled through an AudioRowHolder kept
 * in each view's tag, so findViewById runs only when a new row is inflated. The adapter works on
 * its own copy of the track list, taken once in the constructor.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.audiofile.SelectAudio;

import java.util.ArrayList;

public final class AudioListAdapter extends BaseAdapter {
    
    /**
     * Caches a row's four child views so a recycled row can be refilled without searching the view
     * tree again.
     */
    public class AudioRowHolder {
        TextView durationView;
        TextView sizeView;
        ImageView thumbnailView;
        TextView titleView;
    }

    Context context;
    ArrayList<AudioItem> items;
    LayoutInflater inflater;
    ImageLoader imageLoader = null;

    public AudioListAdapter(Context ctx, ArrayList<AudioItem> audios, ImageLoader imageLoader) {
        context = ctx;
        this.imageLoader = imageLoader;
        // Copies the caller's tracks into a new list, so later adds or removals on the caller's
        // list do not change what this adapter shows; the AudioItem objects themselves are shared.
        items = new ArrayList<AudioItem>();
        items.addAll(audios);
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getAudioAt(i);
    }

    public AudioItem getAudioAt(int position) {
        items.get(position);
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AudioRowHolder holder;
        View view;
        // A null convertView means there is no row to recycle: inflate one, look up its children
        // once and store them in the tag for later reuse.
        if (convertView == null) {
            holder = new AudioRowHolder();
            view = inflater.inflate(R.layout.row_audio, null);
            holder.titleView = (TextView) view.findViewById(R.id.tv_videoName);
            holder.thumbnailView = (ImageView) view.findViewById(R.id.img_thumbnail);
            holder.durationView = (TextView) view.findViewById(R.id.fileduration);
            holder.sizeView = (TextView) view.findViewById(R.id.filesize);
            view.setTag(holder);
        } else {
            view = convertView;
            // Recycled rows were built by the branch above, so the tag always holds an
            // AudioRowHolder.
            holder = (AudioRowHolder) view.getTag();
        }
        holder.titleView.setText(items.get(position).getTitle());
        holder.durationView.setText("Time : " + items.get(position).getDuration());
        holder.sizeView.setText("Size : " + items.get(position).getSize());

        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                items.get(position).getMediaId());
        // The options are rebuilt on every bind. A transparent colour shows while loading, and
        // resetViewBeforeLoading clears art left from the row's previous track. Results are cached
        // in memory and on disk, decoding subsamples by powers of two, loading starts after a 100
        // ms delay, and the bitmap is drawn with rounded corners of radius 2.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.color.trans)
                                .cacheOnDisk(true)
                                .cacheInMemory(true)
                                .resetViewBeforeLoading().considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                .bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100)
                                .displayer(new RoundedBitmapDisplayer(2))
                                .preProcessor(new BitmapProcessor() {

                                    @Override
                                    public Bitmap process(Bitmap bitmap) {
                                        // Scales every decoded bitmap to exactly 150 by 150
                                        // pixels, ignoring the source's aspect ratio; the false
                                        // flag skips filtering.
                                        return Bitmap.createScaledBitmap(bitmap, 150, 150, false);
                                    }
                                }).build();

        imageLoader.displayImage(uri.toString(), holder.thumbnailView, options);

        // The listener is replaced on every bind, so a recycled row always reports its current
        // position. The context must be a SelectAudio activity, or the cast throws
        // ClassCastException.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((SelectAudio) context).selectAudioAt(position);
            }
        });
        return view;
    }
}
