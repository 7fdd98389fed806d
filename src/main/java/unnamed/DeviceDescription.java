/*
 * Holds one device's parsed description: UDN, friendly name, base URL, and a DeviceInfo with
 * manufacturer and model, built in the constructor. No field changes after construction.
 */
package unnamed;

import java.net.URL;

/**
 * What a device description says about one device. getUdn gives the name the device shows to
 * people (friendlyName), falling back to the UDN.
 */
public class DeviceDescription {

    private final String udn;
    private final String friendlyName;
    private final URL baseUrl;
    private final DeviceInfo deviceInfo;

    public DeviceDescription(String udn, String friendlyName, URL baseUrl, String manufacturer, String modelName) {
        this.udn = udn;
        this.friendlyName = friendlyName;
        this.baseUrl = baseUrl;
        this.deviceInfo = new DeviceInfo(manufacturer, modelName);
    }

    public String getUdn() {
        // Example: a friendlyName of "Living Room" is returned as it is, while a null or ""
        // friendlyName returns udn. For the raw UDN, use getIdentifier.
        return friendlyName != null && !friendlyName.isEmpty() ? friendlyName : udn;
    }

    public String getIdentifier() {
        return udn;
    }

    public URL getBaseUrl() {
        return baseUrl;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Its constructor is package-private, so only this package creates DeviceInfo. Both fields may
     * be null if they were passed as null.
     */
    public static class DeviceInfo {
        private final String manufacturer;
        private final String modelName;

        DeviceInfo(String manufacturer, String modelName) {
            this.manufacturer = manufacturer;
            this.modelName = modelName;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getModelName() {
            return modelName;
        }
    }
}
