/*
 * Starts and stops a source search whose findings go to a SourceDiscoveryListener.
 */
package unnamed;

public interface SourceDiscovery {

    void startDiscovery(SourceDiscoveryListener listener) throws CacheException;

    void stopDiscovery();
}
