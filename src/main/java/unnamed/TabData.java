/*
 * Sticker category holding a folder name and path, file paths and resource ids; it is Serializable
 * so a list of them can travel in fragment arguments.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class TabData implements Serializable {
    public String folderName;
    public String tabPath;
   ArrayList<String> stickerPaths;

    /**
     * The text covers the folder name, path and file paths but leaves out stickerIds.
     */
    public String toString() {
        return "TabData{" +
                "foldername='" + folderName + '\'' +
                ", tabpath='" + tabPath + '\'' +
               ", stickerpath=" + stickerPaths +
                '}';
    }

    public void setFolderName(String folderName) {
        this.folderName=folderName;
    }

    public void setTabPath(String path) {
        this.tabPath=path;
    }

    public void setStickerPaths(ArrayList<String> arrayList) {
         this.stickerPaths=arrayList;
    }

    /**
     * Null until setStickerIds is called; StickerFragment turns null into an empty list.
     */
    ArrayList<Integer> stickerIds;

    public void setStickerIds(ArrayList<Integer> arrayList) {
        this.stickerIds=arrayList;
    }
    public ArrayList<Integer> getStickerIds() {
        return stickerIds;
    }
}
