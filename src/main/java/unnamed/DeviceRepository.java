/*
 * Contract for using devices by id. It covers starting and stopping discovery, connecting with or
 * without a password through a ConnectionRegistry, disconnecting, and name and status queries. The
 * connect methods throw DeviceDisconnectedException.
 */
package unnamed;

public interface DeviceRepository {

    void startDiscovery(DeviceDiscoveryListener deviceListener) throws WifiRequirement, CacheException;

    void stopDiscovery();

    void connectDevice(String deviceId, ConnectionRegistry connectionRegistry) throws DeviceDisconnectedException;

    void connectDeviceWithPassword(String deviceId, String password, ConnectionRegistry connectionRegistry)
            throws DeviceDisconnectedException;

    void disconnectDevice(String deviceId);

    String getDeviceName(String deviceId);

    boolean isDeviceConnected(String deviceId);

    boolean isDeviceReady(String deviceId);

    boolean isPasswordEntered(String deviceId);

    void removeListener(ConnectionRegistry connectionRegistry);

    String getDeviceId();
}
