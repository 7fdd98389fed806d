/*
 * Callbacks for devices added, updated or removed, with no start or end events.
 */
package unnamed;

public interface DeviceDiscoveryListener2 {

    void onDeviceAdded(Device2 device);

    void onDeviceUpdated(Device2 device);

    void onDeviceRemoved(Device2 device);
}
