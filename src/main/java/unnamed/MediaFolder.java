/*
 * Plain record of a media folder: a name, its items and a separate count field.
 */
package unnamed;

import java.util.ArrayList;

public class MediaFolder {

    public String name;
    public  ArrayList<MediaItem> items;

    public int count;

}
