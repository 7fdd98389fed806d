/*
 * Lets package code call DeviceManager2 through one static instance. get() returns the bridge
 * installed by setBridge, and callers then pass a DeviceManager2 to each abstract method, so one
 * bridge serves every manager.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * Reaches DeviceManager2's package-private methods. DeviceManager2 installs the implementation
 * when its class is initialised, so get() loads that class first.
 */
public abstract class DeviceBridge {

    /**
     * Null until setBridge runs. get() relies on DeviceManager2's class setup to fill it.
     */
    private static DeviceBridge bridge;

    /**
     * Package-private, so only code in this package can install a bridge. A later call replaces
     * the earlier bridge.
     */
    static void setBridge(DeviceBridge deviceBridge) {
        bridge = deviceBridge;
    }

    static DeviceBridge get() {
        if (bridge == null) {
            try {
                // forName initialises the class and runs its static initialisers. If they do not
                // call setBridge, get returns null.
                Class.forName("unnamed.DeviceManager2");
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return bridge;
    }

    protected abstract DeviceManager2 createDeviceManager(DeviceDiscoveryListener2 deviceListener, MediaServerListener mediaListener,
                                                          Context context, Map<DeviceType, Boolean> serviceEnabled);

    protected abstract void initialize(DeviceManager2 manager) throws CacheException;

    protected abstract void resetDeviceType(DeviceManager2 manager, DeviceType deviceType) throws CacheException;

    protected abstract void addListener(DeviceManager2 manager, DeviceDiscoveryListener2 listener);

    protected abstract void addMediaServerListener(DeviceManager2 manager, MediaServerListener listener);

    protected abstract void removeChromecastDevice(DeviceManager2 manager, String castAppId);

    protected abstract void restartDiscovery(DeviceManager2 manager);

    protected abstract void removeListener(DeviceManager2 manager, DeviceDiscoveryListener2 listener);

    protected abstract void removeMediaServerListener(DeviceManager2 manager, MediaServerListener listener);
}
