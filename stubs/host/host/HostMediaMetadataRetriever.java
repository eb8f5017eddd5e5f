package host;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

/**
 * MediaMetadataRetriever on the host: before a data source is set, registers what ffprobe reads
 * from the real file; gives a frame of the video's size at any time.
 */
@Implements(MediaMetadataRetriever.class)
public class HostMediaMetadataRetriever extends ShadowMediaMetadataRetriever {

    private Host.Facts facts;

    private void register(DataSource source, String path) {
        facts = path == null ? null : Host.probe(path);
        if (facts == null) {
            return;
        }
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(facts.durationMs));
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(facts.bitRate));
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, facts.hasAudio ? "yes" : null);
        if (facts.hasVideo) {
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(facts.width));
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(facts.height));
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(facts.rotation));
        }
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
        register(DataSource.toDataSource(path), path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(String path, Map<String, String> headers) {
        register(DataSource.toDataSource(path, headers), path);
        super.setDataSource(path, headers);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        register(DataSource.toDataSource(context, uri), Host.pathOf(context, uri));
        super.setDataSource(context, uri);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap frame = super.getFrameAtTime(timeUs, option);
        if (frame == null && facts != null && facts.hasVideo) {
            frame = Bitmap.createBitmap(Math.max(1, facts.width), Math.max(1, facts.height), Bitmap.Config.ARGB_8888);
        }
        return frame;
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }
}
