/*
 * Contract for discovering devices, finding one by id, tracking a selected device id, and adding
 * or removing a connection listener.
 */
package unnamed;

public interface DeviceDiscovery {

    void startDiscovery(DeviceDiscoveryListener deviceListener) throws WifiRequirement, CacheException;

    void stopDiscovery();

    Device2 findDevice(String deviceId);

    void setDeviceId(String deviceId);

    Device2 getSelectedDevice();

    void setConnectListener(ConnectionRegistry connectionRegistry);

    void removeListener(ConnectionRegistry connectionRegistry);
}
