/*
 * Concrete DeviceBridge that DeviceManager2's static initializer installs; each override forwards
 * directly to the matching package-level method of the DeviceManager2 it is given, so callers
 * holding the bridge can create, start, reset and manage listeners.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

final class DeviceManagerBridge extends DeviceBridge {

    @Override
    protected DeviceManager2 createDeviceManager(DeviceDiscoveryListener2 deviceListener, MediaServerListener mediaListener,
                                                Context context, Map<DeviceType, Boolean> serviceEnabled) {
        // Returns the existing singleton when one exists; in that case the arguments have no
        // effect.
        return DeviceManager2.create(deviceListener, mediaListener, context, serviceEnabled);
    }

    @Override
    protected void initialize(DeviceManager2 manager) throws CacheException {
        // startAll clears known devices and then restarts each constructed back end, so it can
        // throw CacheException from the UPnP starts.
        manager.startAll();
    }

    @Override
    protected void resetDeviceType(DeviceManager2 manager, DeviceType deviceType) throws CacheException {
        // A null type makes the manager throw IllegalArgumentException.
        manager.resetDeviceType(deviceType) ;
    }

    @Override
    protected void addListener(DeviceManager2 manager, DeviceDiscoveryListener2 listener) {
        manager.addListener(listener);
    }

    @Override
    protected void addMediaServerListener(DeviceManager2 manager, MediaServerListener listener) {
        manager.addMediaServerListener(listener);
    }

    @Override
    protected void removeChromecastDevice(DeviceManager2 manager, String castAppId) {
        manager.removeChromecastDevice(castAppId);
    }

    @Override
    protected void restartDiscovery(DeviceManager2 manager) {
        manager.restartDiscovery();
    }

    @Override
    protected void removeListener(DeviceManager2 manager, DeviceDiscoveryListener2 listener) {
        manager.removeListener(listener);
    }

    @Override
    protected void removeMediaServerListener(DeviceManager2 manager, MediaServerListener listener) {
        manager.removeMediaServerListener(listener);
    }
}
