/*
 * View of the sources screen: errors, connect failures per source, listed sources, and the start
 * and end of discovery.
 */
package unnamed;

public interface SourcesView {

    void showError(CacheException error);

    void showConnectionFailure(CacheException error, String sourceId);

    void addSource(String name, int icon, String id);

    void openSource(String id);

    void showDiscoveryStarted();

    void showDiscoveryCompleted();
}
