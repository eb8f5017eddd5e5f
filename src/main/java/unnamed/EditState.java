package unnamed;

/**
 * The editing state kept by the application.
 */
public class EditState {

    public enum Mode {
        NONE
    }
}
