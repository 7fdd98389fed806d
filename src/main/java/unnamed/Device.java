/*
 * Contract for a connectable device. It covers id, name, type and media-type queries, password and
 * connection-listener setup, and calls to disconnect, reload and release. getDeviceInfo returns a
 * Device2.
 */
package unnamed;

import java.util.Set;

/**
 * The device a DeviceActivity shows and connects to.
 */
public interface Device {

    void setConnectListener(ConnectionRegistry connectionRegistry);

    void setPassword(String password, ConnectionRegistry connectionRegistry);

    String getDeviceId();

    String getDeviceName();

    DeviceType getStreamInfo();

    boolean isAuthenticationRequired();

    Set<MediaType2> getSupportedMediaTypes();

    void release();

    void disconnect();

    void reloadDevice();

    Device2 getDeviceInfo();

    boolean isConnected();

    boolean isBusy();
}
