/*
 * Hears that a discovery started, each device found or updated, and the end of the discovery.
 */
package unnamed;

public interface SourceDiscoveryListener {

    void onDiscoveryStarted();

    void onSourceDiscovered(Device2 device);

    void onSourceUpdated(Device2 device);

    void onDiscoveryCompleted();
}
