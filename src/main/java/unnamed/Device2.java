package unnamed;

import java.util.Set;

/**
 * A device found by discovery (or this phone itself).
 */
public interface Device2 {

    String getDeviceId();

    String getDeviceName();

    DeviceType getDeviceType();

    boolean isConnected();

    void setPassword(String password);

    /**
     * True when the device asks for a password before it can be used.
     */
    boolean isDeviceReady();

    Set<MediaType2> getMediaTypes();

    String getManufacturer();
}
