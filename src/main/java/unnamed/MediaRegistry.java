/*
 * Static lists shared across the process: folders, all paths, selected paths and untyped pending
 * objects, each created at class load.
 */
package unnamed;

import java.util.ArrayList;

public class MediaRegistry {
    public static ArrayList<MediaFolder> folders;
    public static ArrayList<String> selectedPaths;
    public static ArrayList<String> allPaths;
    public static ArrayList<Object> pending = new ArrayList<Object>();
    static {
        allPaths = new ArrayList<String>();
        folders = new ArrayList<MediaFolder>();
        selectedPaths = new ArrayList<String>();
    }
}
