/*
 * Wraps a BaseDevice together with its type, display name, manufacturer, connection flag and a
 * volume setting, and exposes them through Device2. The id is read from the wrapped device once,
 * at construction. equals and hashCode are delegated to the wrapped device, so two wrappers around
 * equal devices are equal whatever their names.
 */
package unnamed;

import java.util.Set;

public class RemoteDevice implements Device2 {
  private BaseDevice device;
  private DeviceType deviceType;
  private String deviceName;
  private String manufacturer;
  private String id;
  private boolean connected = false;
  private int mVolume = 20;

  /**
   * Constructor that derives the manufacturer from the device type
   * @param deviceType type of the device
   * @param deviceName Name of the device in string form
   * @param device underlying device implementation
   */

  RemoteDevice(DeviceType deviceType, String deviceName, BaseDevice device) {
    this.deviceType = deviceType;
    this.deviceName = deviceName;
    this.device = device;
    // Read once; later changes to what the wrapped device's getID returns are not reflected in id.
    this.id = this.device.getID();

    // Types without a case, such as ROKU, leave manufacturer null; MEDIASERVER shares the DLNA
    // value.
    switch (deviceType) {
      case CHROMECAST:
        this.manufacturer = "Google";
        break;
      case AIRPLAY:
        this.manufacturer = "Apple";
        break;
      case DLNA:
        this.manufacturer = "DLNA general";
        break;
      case MEDIASERVER:
        this.manufacturer = "DLNA general";
        break;
      case FIRETV:
        this.manufacturer = "Amazon Inc.";
        break;
      case ALLCONNECT_RECEIVER:
        this.manufacturer = "Example Media Receiver";
        break;
      default:
        break;
    }
  }

  RemoteDevice(DeviceType deviceType, String deviceName, String manufacturer, BaseDevice device) {
    this.deviceType = deviceType;
    this.deviceName = deviceName;
    this.manufacturer = manufacturer;
    this.device = device;
    this.id = this.device.getID();
  }

  public BaseDevice getDevice() {
    return device;
  }

  /**
   * Called by DeviceManager when it records the device in, or drops it from, its connected maps.
   */
  void setConnected(boolean connected) {
    this.connected = connected;
  }

  @Override
  public boolean equals(Object rhs) {
    if (rhs != null) {
      if (rhs instanceof RemoteDevice) {
        RemoteDevice obj = (RemoteDevice) rhs;
        return (this.device.equals(obj.getDevice()));
      }
    }
    return false;
  }

  @Override
  public String getDeviceName() {
    return deviceName;
  }


  public int getVolume() {
    return mVolume;
  }

  @Override
  public int hashCode() {
    return device.hashCode();
  }

  @Override
  public boolean isConnected() {
    return connected;
  }

  @Override
  public void setPassword(String password) {
    device.setPassword(password);
  }

  /**
   * Accepts 0 to 100 inclusive; 101 or -1 throws IllegalArgumentException and keeps the previous
   * value, which starts at 20.
   */
  public void setVolume(int volume) {
    if (volume < 0 || volume > 100)
      throw new IllegalArgumentException("Volume not in range 0-100");
    mVolume = volume;
  }

  @Override
  public String toString() {
    // Returns the display name, which DeviceManager's log messages print.
    return deviceName;
  }

  public String getId() {
    return id;
  }

  @Override
  public String getDeviceId() {
    return id;
  }

  @Override
  public DeviceType getDeviceType() {
    return deviceType;
  }

  @Override
  public String getManufacturer() {
    return manufacturer;
  }

  @Override
  public boolean isDeviceReady() {
    return device.requiresPassword();
  }

  @Override
  public Set<MediaType2> getMediaTypes() {
    return device.getProtocols();
  }
}
