/*
 * Walks a folder tree depth first and keeps every file whose lower-cased name ends with one of the
 * given extensions. It then sorts them newest first by modification time and returns their
 * absolute paths. The three public getters differ only in the extension list they pass. Folders
 * are filtered during the walk, so nothing under a skipped folder is ever seen.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists what the tools wrote, for the Creations tabs. The tools write their results into the app
 * folder and some of its subfolders; the intermediate folders (ProcessUtils.tempFolder,
 * ProcessUtils.outputFolder) and hidden working folders are skipped. Newest files come first.
 */
public class MediaFileUtils {

    /**
     * Both parts are read from ProcessUtils once, when this class is loaded.
     */
    public static String appFolderPath = ProcessUtils.storageRoot + ProcessUtils.appFolder;
    /** The subfolder Video to Images writes into. */
    public static String imageFolderName = ProcessUtils.imageFolder;

    private static final String[] VIDEO_TYPES = {".mp4", ".avi", ".flv", ".mkv", ".mov", ".wmv", ".3gp"};
    private static final String[] AUDIO_TYPES = {".mp3", ".aac", ".m4a", ".wav"};
    private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png"};

    public static ArrayList<String> getVideoFiles(String path) {
        return listFiles(path, VIDEO_TYPES);
    }

    public static ArrayList<String> getAudioFiles(String path) {
        return listFiles(path, AUDIO_TYPES);
    }

    public static ArrayList<String> getImageFiles(String path) {
        return listFiles(path, IMAGE_TYPES);
    }

    private static ArrayList<String> listFiles(String path, String[] types) {
        ArrayList<File> found = new ArrayList<>();
        collect(new File(path), types, found);
        File[] files = found.toArray(new File[0]);
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.lastModified() != b.lastModified()) {
                    // Comparing the longs, not subtracting them, keeps the int result free of
                    // overflow.
                    return a.lastModified() > b.lastModified() ? -1 : 1;
                }
                // Equal timestamps fall back to name order, so the result is the same on every
                // call; two files saved in the same second come out alphabetically.
                return a.getName().compareTo(b.getName());
            }
        });
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private static void collect(File dir, String[] types, ArrayList<File> found) {
        File[] children = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder, so an absent path yields an
        // empty list.
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (child.isDirectory()) {
                // Names are matched exactly and at every depth, so a nested folder with one of
                // these names is skipped too.
                if (!name.startsWith(".") && !name.equals(ProcessUtils.tempFolder) && !name.equals(ProcessUtils.outputFolder)) {
                    collect(child, types, found);
                }
            } else {
                // Matching the lower-cased name accepts .MP4 as well as .mp4; the break adds each
                // file once even if it matches more than one extension.
                String lower = name.toLowerCase();
                for (String type : types) {
                    if (lower.endsWith(type)) {
                        found.add(child);
                        break;
                    }
                }
            }
        }
    }
}
