package unnamed;

/**
 * Takes every sticker out of edit mode, so only the next one selected shows its handles.
 */
public interface EditStateListener {

    void clearEditState();
}
