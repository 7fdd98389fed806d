package unnamed;

/**
 * Posted on the app bus when a screen starts using a device.
 */
public class DeviceEvent {
    private final String deviceId;

    public DeviceEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceInfo() {
        return deviceId;
    }
}
