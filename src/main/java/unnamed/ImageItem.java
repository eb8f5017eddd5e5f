package unnamed;

import java.io.File;

/**
 * One image of the device's gallery, as loaded from the media store by MyApplication.
 */
public class ImageItem {

    public String imagePath;
    /** Name of the folder (media store bucket) the image is in. */
    public String folderName;
    /** How many times the image is in the selected list. */
    public int selectionCount;

    /** The image's file name. */
    public String getName() {
        return new File(imagePath).getName();
    }
}
