package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the photo-to-video maker and the watermark tool. Everything here sits in hidden
 * folders under the app folder (VideoEditor on the external storage), so the Creations tabs, which
 * skip hidden folders, never list these working files.
 */
public class StoragePaths {

    /** The app folder, <external storage>/VideoEditor. */
    public static File rootDir = new File(Environment.getExternalStorageDirectory(), "VideoEditor");
    public static File appDirectory = rootDir;
    /** Concat lists, the merged audio, the flattened sticker and the frame image of an export. */
    public static File workDir = new File(rootDir, ".temp");
    public static File tempImageFile = new File(workDir, "tempimage.png");
    /** Rendered transition frames, one folder per theme and photo pair. */
    public static File tempDir = new File(rootDir, ".temp_image");
    /** The theme's bundled track, copied out of the raw resources. */
    public static File tempAudioDir = new File(rootDir, ".temp_audio");
    public static File stickerFolder = new File(rootDir, ".sticker");

    /**
     * The folder for the frames of pair index under the given theme, created if missing. The index
     * is zero-padded so the frame paths sort in play order (the export sorts them as strings).
     */
    public static File getFrameDirectory(String theme, int index) {
        File dir = new File(new File(tempDir, theme), String.format("%04d", index));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Deletes the frames rendered for one theme. */
    public static void clearTheme(String theme) {
        deleteFile(new File(tempDir, theme));
    }

    /** Deletes the frames of every theme. */
    public static void clearCache() {
        deleteFile(tempDir);
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }
}
