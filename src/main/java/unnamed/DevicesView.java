/*
 * Calls to the devices screen. They add device entries, report discovery errors and a Wi-Fi reset,
 * mark streaming started or stopped by id, reset or refresh pages, and report a connected device
 * with its icon and media.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public interface DevicesView {

    void addDevice(String name, int icon, String serviceId, boolean connected);

    void onDiscoveryError(CacheException exception);

    void resetToWifiSettings(WifiRequirement requirement);

    void onStreamingStarted(String id);

    void onStreamingStopped(String id);

    void resetDevicePages();

    void onDevicesChanged();

    void onRefreshRequested2();

    void onDeviceConnected(String serviceId, String deviceId, int icon, MediaInfo mediaInfo);
}
