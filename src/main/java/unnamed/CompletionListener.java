/*
 * Callback with no arguments, invoked when some piece of work completes.
 */
package unnamed;

public interface CompletionListener {
    void onComplete();
}
