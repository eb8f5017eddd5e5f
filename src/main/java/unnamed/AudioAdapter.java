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

import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.phototovideo.service.SelectAudio;

import java.util.ArrayList;

/**
 * ListView adapter for audio rows. Clicks are forwarded to the context, which must be a
 * SelectAudio or the cast throws ClassCastException.
 */
public final class AudioAdapter extends BaseAdapter {
    ArrayList<AudioItem> items;
    hbk imageLoader = null;
    Context mycontext;
    LayoutInflater layoutinflater;

    public class AudioViewHolder {
        TextView duration;
        TextView size;
        ImageView thumbnail;
        TextView title;
    }

    public AudioAdapter(Context context, ArrayList<AudioItem> arr, hbk imageLoader) {
        this.mycontext = context;
        this.imageLoader = imageLoader;
        // Copies the incoming list, so later changes to arr do not change the rows.
        this.items = new ArrayList();
        this.items.addAll(arr);
        this.layoutinflater = LayoutInflater.from(this.mycontext);
    }

    public int getCount() {
        return this.items.size();
    }

    public AudioItem getAudio(int i) {
        this.items.get(i);
        return null;
    }

    public Object getItem(int i) {
        return getAudio(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(final int i, View cnvtView, ViewGroup viewGroup) {
        View view;
        final AudioViewHolder holderaudio;
        // A new row is inflated only when there is no view to reuse. The holder is kept in the
        // view's tag so findViewById runs once per row view.
        if (cnvtView == null) {
            holderaudio = new AudioViewHolder();
            view = this.layoutinflater.inflate(R.layout.row_audio, null);
            holderaudio.title = (TextView) view.findViewById(R.id.tv_videoName);
            holderaudio.thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
            holderaudio.duration = (TextView) view.findViewById(R.id.fileduration);
            holderaudio.size = (TextView) view.findViewById(R.id.filesize);
            view.setTag(holderaudio);
        } else {
            view = cnvtView;
            holderaudio = (AudioViewHolder) cnvtView.getTag();
        }
        holderaudio.title.setText(((AudioItem) this.items.get(i)).getTitle());
        holderaudio.duration.setText("Time : " + ((AudioItem) this.items.get(i)).getDuration());
        holderaudio.size.setText("Size : " + ((AudioItem) this.items.get(i)).getSize());
        Uri parse = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), ((AudioItem) this.items.get(i)).getMediaId());
        if (parse != null) {
            // Clears a reused row's old artwork so it doesn't show while the new image loads.
            holderaudio.thumbnail.setImageResource(0);
            imageLoader.a(parse.toString(), holderaudio.thumbnail, new hbj.a().b((int) R.color.trans).b(true).a(true).a().b().a(hbt.IN_SAMPLE_POWER_OF_2).a(Bitmap.Config.ARGB_8888).d(100).a(new hch(2)).a(new hcr() {

                public Bitmap a(Bitmap bitmap) {
                    // Every loaded artwork is scaled to 150 by 150 px, ignoring aspect ratio.
                    return Bitmap.createScaledBitmap(bitmap, 150, 150, false);
                }
            }).c());
        }
        Log.e("", "Position :" + i + " Value" + ((AudioItem) this.items.get(i)).getValue());
        // The listener is replaced on every bind so a reused view reports its current position i.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               ((SelectAudio) AudioAdapter.this.mycontext).onAudioSelected(i);
            }
        });
        return view;
    }
}
