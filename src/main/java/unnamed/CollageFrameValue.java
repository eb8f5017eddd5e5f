/*
 * JSON model holding one collage row value, read from the key row.
 */
package unnamed;

import com.bluelinelabs.logansquare.annotation.JsonField;

public class CollageFrameValue {
    @JsonField(name = "row")
    public int row;
}
