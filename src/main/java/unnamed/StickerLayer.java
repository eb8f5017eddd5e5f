package unnamed;

/**
 * Record of an image sticker placed over the video: the view, its place in the order of
 * stickers added, and two flags set when it is placed.
 */
public class StickerLayer {
    private ImageStickerView sticker;
    private int index;
    private boolean visible;
    private boolean editable;

    public StickerLayer(ImageStickerView sticker, int index, boolean visible, boolean editable) {
        this.sticker = sticker;
        this.index = index;
        this.visible = visible;
        this.editable = editable;
    }
}
