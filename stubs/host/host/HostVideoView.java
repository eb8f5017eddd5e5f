package host;

import android.net.Uri;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

/** VideoView on the host: its duration is what ffprobe reads from the real file. */
@Implements(VideoView.class)
public class HostVideoView extends ShadowVideoView {

    private void register(String path) {
        Host.Facts facts = path == null ? null : Host.probe(path);
        setDuration(facts == null ? 0 : facts.durationMs);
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
