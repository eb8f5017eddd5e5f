/*
 * Resolves the app folder on external storage and its hidden temp and temp-video subfolders. When
 * the class first loads, it creates both, along with any missing parent folders.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

public class AppStorage {

    public static File externalStorage = Environment.getExternalStorageDirectory();
    public static int counter = 0;
    public static File appDir = new File(externalStorage, "Video Editor");
    public static final File tempDir = new File(appDir, ".temp");
    public static final File tempVideoDir = new File(tempDir, ".temp_vid");

    static {
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        if (!tempVideoDir.exists()) {
            tempVideoDir.mkdirs();
        }
    }
}
