package unnamed;

import android.support.annotation.Nullable;

import java.util.Set;

import javax.inject.Inject;

/**
 * Stands for this phone itself. It is never syncing or paired, has no remote info, and start and
 * stop do nothing.
 */
public class LocalDevice2 implements Device {
    private final Device2 connection;

    @Inject
    public LocalDevice2(final Device2 connection) {
        this.connection = connection;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public Device2 getConnection() {
        return connection;
    }

    @Override
    public boolean isConnected() {
        // A missing connection counts as disconnected. getDeviceId and getSupportedTypes then
        // return null.
        return connection != null && connection.isConnected();
    }

    @Override
    public boolean isSyncing() {
        return false;
    }

    @Override
    public void attachTo(ConnectionRegistry registry) {
        registry.register(connection);
    }

    /**
     * The old id is ignored. The same connection is registered as in the other overload.
     */
    @Override
    public void attachTo(String oldId, ConnectionRegistry registry) {
        registry.register(connection);
    }

    @Nullable
    @Override
    public String getDeviceId() {
        return connection != null ? connection.getId() : null;
    }

    @Nullable
    @Override
    public String getDeviceName() {
        return "Local";
    }

    @Nullable
    @Override
    public DeviceType getRemoteInfo() {
        return null;
    }

    @Override
    public boolean isPaired() {
        return false;
    }

    @Nullable
    @Override
    public Set<MediaType2> getSupportedTypes() {
        return connection != null ? connection.getMediaTypes() : null;
    }
}
