/*
 * Top-level JSON model whose collageframes array becomes the list of frames.
 */
package unnamed;

import com.bluelinelabs.logansquare.annotation.JsonField;

import java.util.List;

public class CollageFramesResponse {
    @JsonField(name = "collageframes")
    public List<CollageFrame> frames;
}
