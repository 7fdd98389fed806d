/*
 * Callbacks for devices found, updated or removed, and for discovery starting and completing.
 */
package unnamed;

public interface DeviceDiscoveryListener {

    void onDeviceDiscovered(Device2 device);

    void onDeviceUpdated(Device2 device);

    void onDeviceRemoved(Device2 device);

    void onDiscoveryStarted();

    void onDiscoveryCompleted();
}
