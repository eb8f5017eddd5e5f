package host;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/**
 * VideoView on the host: its duration is what ffprobe reads from the real file, and once the file
 * is set it reports itself prepared, as a device's does, with a player on that file.
 */
@Implements(VideoView.class)
public class HostVideoView extends ShadowVideoView {

    private void register(final String path) {
        Host.Facts facts = path == null ? null : Host.probe(path);
        setDuration(facts == null ? 0 : facts.durationMs);
        if (facts != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                MediaPlayer.OnPreparedListener listener = getOnPreparedListener();
                if (listener != null) {
                    listener.onPrepared(MediaPlayer.create(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(path))));
                }
            });
        }
    }

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        register(path);
        super.setVideoPath(path);
    }

    @Implementation
    @Override
    protected void setVideoURI(Uri uri) {
        register(Host.pathOf(RuntimeEnvironment.getApplication(), uri));
        super.setVideoURI(uri);
    }
}
