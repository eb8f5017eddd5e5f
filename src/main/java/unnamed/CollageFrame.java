/*
 * JSON model for one collage frame: its row count, type and list of row values.
 */
package unnamed;

import com.bluelinelabs.logansquare.annotation.JsonField;

import java.util.List;

public class CollageFrame {
    @JsonField(name = "noofrc")
    public int rowCount;

    @JsonField(name = "type")
    public String type;

    @JsonField(name = "values")
    public List<CollageFrameValue> values;
}
