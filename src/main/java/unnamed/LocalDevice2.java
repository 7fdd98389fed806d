/*
 * Represents the local device, taking identity, connection state and supported media types from
 * the injected Device2. The device is treated as always ready: no authentication, never busy, no
 * stream info, and the lifecycle calls do nothing. Registering a listener or setting a password
 * reports the connection to the registry at once.
 */
package unnamed;

import android.support.annotation.Nullable;

import java.util.Set;

import javax.inject.Inject;

public class LocalDevice2 implements Device {
    private final Device2 connection;

    @Inject
    public LocalDevice2(final Device2 connection) {
        this.connection = connection;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void release() {
    }

    @Override
    public void reloadDevice() {
    }

    @Override
    public Device2 getDeviceInfo() {
        return connection;
    }

    @Override
    public boolean isConnected() {
        // A missing Device2 reads as disconnected rather than throwing.
        return connection != null && connection.isConnected();
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public void setConnectListener(ConnectionRegistry registry) {
        // The listener is told of the connection immediately, even when connection is null.
        registry.onConnected(connection);
    }

    @Override
    public void setPassword(String oldId, ConnectionRegistry registry) {
        // The password argument is ignored; the registry is simply told of the connection.
        registry.onConnected(connection);
    }

    @Nullable
    @Override
    public String getDeviceId() {
        return connection != null ? connection.getDeviceId() : null;
    }

    @Nullable
    @Override
    public String getDeviceName() {
        return "Local";
    }

    @Nullable
    @Override
    public DeviceType getStreamInfo() {
        return null;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Nullable
    @Override
    public Set<MediaType2> getSupportedMediaTypes() {
        return connection != null ? connection.getMediaTypes() : null;
    }
}
