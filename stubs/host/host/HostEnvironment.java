package host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The device's external storage is one fixed, mounted folder of this machine (Host.storage()). */
@Implements(Environment.class)
public class HostEnvironment extends ShadowEnvironment {

    @Implementation
    protected static File getExternalStorageDirectory() {
        return Host.storage();
    }

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
