/*
 * Lists audio items in a list view, one row per entry of a private copy of the list given at
 * construction. Each row shows the title, a "Time :" duration and a "Size :" size, and gets album
 * art from the shared Universal Image Loader using the media store album-art URI for the item's
 * media id. Rows are recycled: the child views are found once and cached in an AudioViewHolder
 * stored as the row's tag. Tapping a row passes its position to onAudioSelected on the context, so
 * the context must be a SelectAudio.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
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
import com.dorlavia.moviemaker.videoeditor.phototovideo.service.SelectAudio;

import java.util.ArrayList;

public final class AudioAdapter extends BaseAdapter {
    /**
     * A separate list filled from the constructor argument, so later changes to the caller's list
     * do not reach this adapter.
     */
    ArrayList<AudioItem> items;
    ImageLoader imageLoader = null;
    Context mycontext;
    LayoutInflater layoutinflater;

    public class AudioViewHolder {
        TextView duration;
        TextView size;
        ImageView thumbnail;
        TextView title;
    }

    /**
     * arr must not be null, because addAll on null throws. The image loader is stored as given and
     * used on every getView, so it must not be null either.
     */
    public AudioAdapter(Context context, ArrayList<AudioItem> arr, ImageLoader imageLoader) {
        this.mycontext = context;
        this.imageLoader = imageLoader;
        this.items = new ArrayList();
        this.items.addAll(arr);
        this.layoutinflater = LayoutInflater.from(this.mycontext);
    }

    public int getCount() {
        return this.items.size();
    }

    public AudioItem getAudio(int position) {
        this.items.get(position);
        return null;
    }

    public Object getItem(int position) {
        return getAudio(position);
    }

    /**
     * The id is just the position, so ids shift whenever the list order changes.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * With no convertView, row_audio is inflated and its four child views are cached in a new
     * holder set as the tag. A reused convertView must come from this method, or the tag cast
     * fails.
     */
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View view;
        final AudioViewHolder holderaudio;
        if (convertView == null) {
            holderaudio = new AudioViewHolder();
            // Inflating with a null parent means the layout_ attributes on the root of row_audio
            // are not applied against any parent.
            view = this.layoutinflater.inflate(R.layout.row_audio, null);
            holderaudio.title = (TextView) view.findViewById(R.id.tv_videoName);
            holderaudio.thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
            holderaudio.duration = (TextView) view.findViewById(R.id.fileduration);
            holderaudio.size = (TextView) view.findViewById(R.id.filesize);
            view.setTag(holderaudio);
        } else {
            view = convertView;
            holderaudio = (AudioViewHolder) convertView.getTag();
        }
        holderaudio.title.setText(this.items.get(position).getTitle());
        holderaudio.duration.setText("Time : " + this.items.get(position).getDuration());
        holderaudio.size.setText("Size : " + this.items.get(position).getSize());
        Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), this.items.get(position).getMediaId());
        if (albumArtUri != null) {
            // Clears the image first so a recycled row does not show the previous item's art while
            // the new image loads.
            holderaudio.thumbnail.setImageResource(0);
            // Options: a transparent color while loading, memory and disk caching, a view reset
            // before loading, EXIF orientation, power-of-two subsampling, ARGB_8888 decoding, a
            // 100 ms delay and corners rounded with radius 2.
            imageLoader.displayImage(albumArtUri.toString(), holderaudio.thumbnail, new DisplayImageOptions.Builder().showImageOnLoading(R.color.trans).cacheOnDisk(true).cacheInMemory(true).resetViewBeforeLoading().considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100).displayer(new RoundedBitmapDisplayer(2)).preProcessor(new BitmapProcessor() {

                // Every decoded bitmap is scaled to exactly 150 by 150 pixels without filtering
                // before it is displayed, so the aspect ratio is not kept.
                public Bitmap process(Bitmap bitmap) {
                    return Bitmap.createScaledBitmap(bitmap, 150, 150, false);
                }
            }).build());
        }
        Log.e("", "Position :" + position + " Value" + this.items.get(position).getIndex());
        // The listener is replaced on every bind so a reused view reports its current position.
        view.setOnClickListener(new View.OnClickListener() {
            // Reports the row position, not the item, so the receiver must index the same list
            // order.
            public void onClick(View view) {
               ((SelectAudio) AudioAdapter.this.mycontext).onAudioSelected(position);
            }
        });
        return view;
    }
}
