package host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

/**
 * The media scanner on the host: records each scan as Robolectric's does and, as a device does,
 * answers the scan of an existing file on its callback with the file's content URI in the
 * MediaStore (MediaStoreProvider); a null path, or one that names no file, gets no answer.
 */
@Implements(MediaScannerConnection.class)
public class HostMediaScannerConnection extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        for (String path : paths) {
            if (path != null && callback != null && new File(path).isFile()) {
                new Handler(Looper.getMainLooper()).post(
                        () -> callback.onScanCompleted(path, MediaStoreProvider.uriOf(new File(path))));
            }
        }
    }
}
