package unnamed;

/**
 * Reports progress as step out of totalSteps, with a float code.
 */
public interface ProgressListener {
    void onProgress(int step, int totalSteps, float stepErrorCode);
}
