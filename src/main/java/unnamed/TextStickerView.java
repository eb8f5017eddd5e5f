package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Text laid over the video, given as a bitmap of the rendered text. It moves, scales and rotates
 * like an image sticker and reports to its own listener.
 */
public class TextStickerView extends ImageStickerView {

    public interface Callback {
        void onTextReady();
    }

    public interface OperationListener {
        void onDeleteClick();

        void onSelect(TextStickerView textStickerView);

        void onMoveToFront(TextStickerView textStickerView);
    }

    private final Callback callback;
    private OperationListener operationListener;

    public TextStickerView(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * Tells the callback once the text bitmap is in place.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        if (callback != null) {
            callback.onTextReady();
        }
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void dispatchDeleteClick() {
        if (operationListener != null) {
            operationListener.onDeleteClick();
        }
    }

    @Override
    protected void dispatchSelect() {
        if (operationListener != null) {
            operationListener.onSelect(this);
            operationListener.onMoveToFront(this);
        }
    }
}
