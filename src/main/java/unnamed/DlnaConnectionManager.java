/*
 * Carries out DLNA renderer and media-server connects and disconnects for DeviceManager, reporting
 * results through the two listeners passed in. Renderers are selected by device type DLNA and
 * media servers by MEDIASERVER. Calls with any other type do nothing, except the repository
 * deactivation in handleMediaServerDisconnect.
 */
package unnamed;

final class DlnaConnectionManager {
  final String TAG = this.getClass().getSimpleName();
  private DeviceDescriptor mediaServerListener;
  private ConnectionListener deviceListener;

  DlnaConnectionManager(ConnectionListener deviceListener, DeviceDescriptor mediaServerListener) {
    // Both listeners are required; if either is null the constructor throws INVALID_ARGUMENTS.
    if (mediaServerListener != null && deviceListener != null) {
      this.deviceListener = deviceListener;
      this.mediaServerListener = mediaServerListener;
    } else {
      throw new CastRuntimeException(ErrorCode2.INVALID_ARGUMENTS);
    }
  }

  /**
   * Handle media server disconnect by calling listeners and deactivating the server in the media repository.
   */
  void handleMediaServerDisconnect(RemoteDevice deviceInfo, int forceTransportMethod) {
    if (deviceInfo.getDeviceType() == DeviceType.MEDIASERVER) {
      mediaServerListener.mediaServerRemoved(deviceInfo, forceTransportMethod);
    }
    // Repository errors are logged and swallowed, so the listener has already been told of the
    // removal even when deactivation fails.
    try {
      MediaRepository.getInstance().deactivateServer(deviceInfo);
    } catch (CastRuntimeException e) {
      Logger.e("Error: " + e.getErrorCode() + " " + e.getErrorMessage());
    }
  }

  void handleDlnaDisconnect(RemoteDevice device, int forceTransportMode) {
    if (device.getDeviceType() == DeviceType.DLNA) {
      deviceListener.deviceRemoved(device, forceTransportMode);
    }

  }

  /**
   * Add media server to repository and connect
   */
  void connectMediaServer(RemoteDevice info) throws CacheException {
    if (info.getDeviceType() == DeviceType.MEDIASERVER) {
      try {
        // The server is registered with its listener before it is connected; a
        // CastRuntimeException from either call becomes a CacheException.
        MediaRepository.getInstance().addServer(info, mediaServerListener);
        MediaRepository.getInstance().connectServer(info);
      } catch (CastRuntimeException e) {
        throw new CacheException(ErrorCode2.NOT_INITIALIZED, "Content manager needs to be " +
            "initialized for connecting to media server");
      }
    }
  }

  void connectDlna(RemoteDevice info) throws CacheException {
    // The deviceAdded report comes later, from the callbacks inside DlnaDevice.loadProtocolInfo.
    if (info.getDeviceType() == DeviceType.DLNA) {
      ((DlnaDevice) info.getDevice()).loadProtocolInfo(deviceListener, info);
    }
  }



}
