package unnamed;

/**
 * A view bound to one stream and its device.
 */
public interface BaseView {
    void showDeviceConnected(String deviceId);

    void showDeviceDisconnected(String deviceId);

    void showStreamUnavailable();
}
