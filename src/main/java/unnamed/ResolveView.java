/*
 * View callbacks for a resolve step that either finishes or is cancelled.
 */
package unnamed;

public interface ResolveView {
    void notifyFinished();

    void onResolveCancelled();
}
