/*
 * Plain holder for a media item's name, format, path and size, all kept as strings. The fields are
 * public, and only the name has a getter.
 */
package unnamed;

public class MediaFields {

    public String name, format, path, size;

    public String getName() {
        return name;
    }

    public void setName(String videoName) {
        this.name = videoName;
    }

    public void setFormat(String videoFormat) {
        this.format = videoFormat;
    }

    public void setPath(String videoPath) {
        this.path = videoPath;
    }

    public void setSize(String videoSize) {
        this.size = videoSize;
    }

}
