/*
 * A device was added, removed with a transport mode, or removed with a CacheException.
 */
package unnamed;

/**
 * Connection events of the devices.
 */
public interface ConnectionListener {

    void deviceAdded(Device2 device);

    void deviceRemoved(Device2 device, int forceTransportMode);

    void deviceRemovedWithError(Device2 device, CacheException error);
}
