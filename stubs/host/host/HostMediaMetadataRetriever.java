/*
 * Every metadata value here comes from ffprobe and is registered for the data source just before
 * Robolectric's own setDataSource runs, so a file that ffprobe cannot read, or a Uri with no file
 * behind it, gets no metadata at all, whereas Android extracts it from the file's contents.
 */
package host;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.util.Map;

/**
 * MediaMetadataRetriever on the host: before a data source (a path, a Uri or the descriptor of an
 * open file) is set, registers what ffprobe reads from the real file; gives the video's frame at
 * a time, decoded from the real file with ffmpeg.
 */
@Implements(MediaMetadataRetriever.class)
public class HostMediaMetadataRetriever extends ShadowMediaMetadataRetriever {

    private String path;

    private void register(DataSource source, String path) {
        this.path = path;
        Host.Facts facts = path == null ? null : Host.probe(path);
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
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        register(DataSource.toDataSource(fd, offset, length), Host.pathOf(fd));
        super.setDataSource(fd, offset, length);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap frame = super.getFrameAtTime(timeUs, option);
        // The ffmpeg fallback never sees the option, so every option gives a frame at the given
        // time, whereas Android uses it to choose a sync frame or the closest frame.
        return frame == null && path != null ? Host.frame(path, timeUs) : frame;
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }
}
