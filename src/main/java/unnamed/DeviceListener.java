/*
 * Callbacks for a media server that connects, fails with an int error code, or is lost.
 */
package unnamed;

/**
 * Media server connection callbacks.
 */
public interface DeviceListener {

    void onDeviceConnected(Device2 device);

    void onDeviceError(Device2 device, int errorCode);

    void onDeviceLost(Device2 device);
}
