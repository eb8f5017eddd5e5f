package unnamed;

/**
 * A gallery folder and how many images it holds.
 */
public class FolderInfo {

    private String name;
    private int imageCount;

    public FolderInfo(String name, int imageCount) {
        this.name = name;
        this.imageCount = imageCount;
    }

    public int getImageCount() {
        return imageCount;
    }
}
