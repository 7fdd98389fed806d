/*
 * Lets code outside DeviceManager reach its package-private operations. Each abstract method takes
 * the DeviceManager to act on as its first argument. One static instance serves every caller.
 * Callers go through get(), which returns the installed bridge. If none is installed yet, get()
 * first initialises DeviceManager so that its static setup can call install.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * Reaches DeviceManager's package-private methods. DeviceManager installs the implementation when
 * its class is initialised, so get() loads that class first.
 */
public abstract class ManagerBridge {

    /**
     * One instance for the whole process; a later install replaces it.
     */
    private static ManagerBridge bridge;

    /**
     * Package-private, so only classes in this package can install a bridge.
     */
    static void install(ManagerBridge managerBridge) {
        bridge = managerBridge;
    }

    static ManagerBridge get() {
        if (bridge == null) {
            try {
                // Class.forName with one argument also initialises the class, which runs
                // DeviceManager's static initialisers. The string must match the class's package
                // and name; otherwise get fails with IllegalStateException.
                Class.forName("unnamed.DeviceManager");
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Still null if DeviceManager's initialisation installed nothing.
        return bridge;
    }

    /**
     * Builds a DeviceManager; the map says, for each DeviceType, whether that type is supported.
     */
    protected abstract DeviceManager create(ConnectionListener deviceListener, DeviceDescriptor mediaServerListener,
                                            Context context, Map<DeviceType, Boolean> supportedDevices);

    protected abstract Map<String, RemoteDevice> getConnectedDevices(DeviceManager deviceManager);

    /**
     * Connecting can fail with CacheException, which callers must handle.
     */
    protected abstract void connectDevice(DeviceManager deviceManager, RemoteDevice info) throws CacheException;

    protected abstract void disconnectDevice(DeviceManager deviceManager, RemoteDevice info, int forceTransportMode);

    protected abstract void addDeviceListener(DeviceManager deviceManager, ConnectionListener deviceListener);

    protected abstract void addMediaServerListener(DeviceManager deviceManager, DeviceDescriptor mediaListener);

    protected abstract void startAllConnectSession(DeviceManager deviceManager, String codeVal);

    protected abstract Map<String, RemoteDevice> getConnectedMediaServers(DeviceManager deviceManager);

    protected abstract void connectMediaServer(DeviceManager deviceManager, RemoteDevice mediaServer) throws CacheException;

    protected abstract void disconnectMediaServer(DeviceManager deviceManager, RemoteDevice mediaServer, int forceTransportmode);

    protected abstract void removeDeviceListener(DeviceManager deviceManager, ConnectionListener deviceListener);

    protected abstract void removeMediaServerListener(DeviceManager deviceManager, DeviceDescriptor mediaListener);

    protected abstract void startAllConnectDiscovery(DeviceManager deviceManager, String clientID);

    protected abstract void setChromecastAppId(DeviceManager deviceManager, String appId);

    protected abstract void stopAllConnectSession(DeviceManager deviceManager, String codeVal);
}
