package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * The check the application makes at start: the device's images can be read only once the storage
 * permission is granted.
 */
public class StartupChecker {

    private Context context;

    public StartupChecker(Context context) {
        this.context = context;
    }

    /** True while reading external storage is not permitted yet. */
    public boolean needsPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }
}
