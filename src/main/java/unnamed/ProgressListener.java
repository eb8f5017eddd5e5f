package unnamed;

/**
 * Reports playback progress: the current position and the duration in milliseconds, and the
 * percentage played.
 */
public interface ProgressListener {
    void onProgress(int currentMs, int durationMs, float percent);
}
