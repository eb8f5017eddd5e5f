package unnamed;

/**
 * Registered with the application by the slideshow screen while it is resumed.
 */
public interface AppCallback {
}
