/*
 * Only the duration and the video size are taken from the real file.
 */
package host;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

/** MediaPlayer on the host: plays for the duration and has the video size ffprobe reads from the real file. */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

    private Host.Facts facts;

    private void register(DataSource source, String path) {
        facts = path == null ? null : Host.probe(path);
        if (facts != null) {
            // The second MediaInfo value is a preparation delay of zero, so preparing completes at
            // once; a device's player takes time to prepare.
            addMediaInfo(source, new MediaInfo(facts.durationMs, 0));
        }
    }

    @Implementation
    @Override
    protected int getVideoWidth() {
        return facts == null ? 0 : facts.width;
    }

    @Implementation
    @Override
    protected int getVideoHeight() {
        return facts == null ? 0 : facts.height;
    }

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        register(DataSource.toDataSource(path), path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) throws IOException {
        register(DataSource.toDataSource(context, uri), Host.pathOf(context, uri));
        super.setDataSource(context, uri);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        register(DataSource.toDataSource(context, uri, headers), Host.pathOf(context, uri));
        super.setDataSource(context, uri, headers);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies) throws IOException {
        register(DataSource.toDataSource(context, uri, headers, cookies), Host.pathOf(context, uri));
        super.setDataSource(context, uri, headers, cookies);
    }

    /** A device's player answers its playback parameters (speed 1); Robolectric's answers null. */
    @Implementation
    protected PlaybackParams getPlaybackParams() {
        // A fresh object is returned on every call, so setPlaybackParams never changes what this
        // reports, unlike Android, which reports the parameters last set.
        return new PlaybackParams().setSpeed(1f);
    }
}
