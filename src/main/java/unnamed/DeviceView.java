/*
 * Calls a presenter makes on the change-device screen. They add device entries and report
 * selection, connecting, password, URL-parsing and Wi-Fi states, and openDevice opens a device by
 * id. Devices are named by string id, and errors arrive as StreamException, CacheException or
 * WifiRequirement.
 */
package unnamed;

/**
 * The change-device screen as its presenter drives it.
 */
public interface DeviceView {

    void addDevice(String deviceName, int iconId, String deviceId, boolean isProtected);

    void onChangeDeviceFailed();

    void onDeviceError(StreamException ex);

    void onDeviceSelected(String deviceId);

    void onDevicesLoaded();

    void onPasswordInvalid(String deviceId);

    void onSavePassword(String deviceId, String receivedPassword);

    void onShowConnecting(String deviceId, String deviceName);

    void onUrlParsingFinished(String deviceId, String deviceName);

    void onWifiError(CacheException ce);

    void onWifiPrompt();

    void onWifiSettingsRequired(WifiRequirement wifiRequirement);

    void openDevice(String deviceId);

    void resetAndShowWifi(WifiRequirement wifiRequirement);
}
