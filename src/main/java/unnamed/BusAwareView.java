package unnamed;

/**
 * A view that BusAwarePresenter tells about the device a DeviceEvent names.
 */
public interface BusAwareView {
    void showDeviceInfo(String deviceId);
}
