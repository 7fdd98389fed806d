/*
 * Wraps one device, looked up by id in the listener registry when the connector is built, and
 * drives its connection through that registry. setConnectListener swaps in a fresh main-thread
 * listener, registers it, and then either reports the device as connected or reports it
 * disconnected and asks the registry to connect it. setPassword stores a password on the device
 * and reruns that path, while release and disconnect unregister the current listener. When the id
 * matched no device, the queries return null, false or an empty set, and the actions register
 * nothing.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

public class DeviceConnector implements Device {
  private final Device2 device;
  private final DeviceListenerRegistry deviceManager;

  // Whether the user has entered a password for the device.
  private boolean passwordEntered = false;

  private MainThreadPlaybackListener connectRequest;

  @Inject
  public DeviceConnector(DeviceListenerRegistry deviceManager, String deviceId) {
    this.deviceManager = deviceManager;
    // The device is fixed here; a device that appears in the registry later under the same id is
    // not picked up by this connector.
    this.device = deviceManager.getDevice(deviceId);
  }


  @Override
  public void setConnectListener(ConnectionRegistry connectionRegistry) {
    // Removing the previous listener first means an earlier ConnectionRegistry stops receiving
    // events for this device before the new one is added.
    release();
    connectRequest = new MainThreadPlaybackListener(connectionRegistry);
    if (device != null) {
      deviceManager.addListener(connectRequest);
      if (!device.isConnected()) {
        try {
          // The listener hears onDisconnected before the connect attempt; a CacheException from
          // connect is reported as onConnectionIssue with code 0 rather than thrown to the caller.
          connectRequest.onDisconnected(device);
          deviceManager.connect(device);
        } catch (CacheException e) {
          connectRequest.onConnectionIssue(device, 0);
        }
      } else {
        connectRequest.onConnected(device);
      }
    }
  }

  /**
   * Sets the password on the device and connects it.
   */
  @Override
  public void setPassword(String password, ConnectionRegistry connectionRegistry) {
    if (device != null) {
      device.setPassword(password);
      // Once set, the flag stays true for the life of this connector; isBusy returns it.
      passwordEntered = true;
      setConnectListener(connectionRegistry);
    }
  }

  @Nullable
  @Override
  public String getDeviceId() {
    return device != null ? device.getDeviceId() : null;
  }

  /**
   * Returns Device Name if device exists
   */
  @Nullable
  @Override
  public String getDeviceName() {
    return device != null ? device.getDeviceName() : null;
  }

  /**
   * Returns Device Type if device exists
   */
  @Nullable
  @Override
  public DeviceType getStreamInfo() {
    return device != null ? device.getDeviceType() : null;
  }

  @Override
  public boolean isAuthenticationRequired() {
    // Returns the device's ready flag, or false when no device was found for the id.
    return device != null ? device.isDeviceReady() : false;
  }

  @Override
  @NonNull
  public Set<MediaType2> getSupportedMediaTypes() {
    // A null media type set from the device becomes a new empty HashSet, so callers always get a
    // non-null set; getMediaTypes is called a second time to return the value.
    return device != null ? (device.getMediaTypes() != null ? device.getMediaTypes() : new HashSet<MediaType2>()) : new HashSet<MediaType2>();
  }

  /**
   * Cancel connect on ConnectRequest listener
   */
  @Override
  public void release() {
    if (connectRequest != null) {
      deviceManager.removeListener(connectRequest);
      connectRequest = null;
    }
  }

  /**
   * Disconnect Device from deviceManager
   */
  @Override
  public void disconnect() {
    release();
    if (device != null) {
      deviceManager.disconnect(device);
    }
  }

  @Override
  public Device2 getDeviceInfo() {
    return device;
  }

  /**
   * Connects the device again, so that what it reports (such as its media types) is fresh.
   */
  @Override
  public void reloadDevice() {
    if (device != null) {
      try {
        deviceManager.connect(device);
      } catch (CacheException e) {
        Logger.error(e, "Reloading %s failed", device.getDeviceName());
      }
    }
  }

  @Override
  public boolean isConnected() {
    return device != null ? device.isConnected() : false;
  }

  @Override
  public boolean isBusy() {
    // Reflects only whether setPassword has run with a device present, not whether a connect is in
    // progress.
    return passwordEntered;
  }
}
