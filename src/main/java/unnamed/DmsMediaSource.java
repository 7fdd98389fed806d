/*
 * Browses and searches media on a media server device through MediaRepository. startServer looks
 * up the device by the injected id and wraps a DeviceEventListener in a TargetDeviceListener; a
 * connected device goes straight to that wrapper's onDeviceConnected, otherwise the wrapper is
 * registered and the registry is asked to connect the server. DeviceEventListener stores the
 * connected device in localDevice and reports changed contents. browseRoot and searchMedia browse
 * localDevice, which stays null until that event; stopServer and disconnect unregister the
 * wrapper.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.Comparator;

import javax.inject.Inject;

public class DmsMediaSource implements DirectoryBrowser {

  private final MediaRepository contentBrowser;
  private final DeviceListenerRegistry deviceManager;
  private final String deviceId;
  private TargetDeviceListener mediaServer;
  /**
   * Set only by DeviceEventListener.onDeviceConnected; getDeviceName returns "Unknown" while it is
   * null.
   */
  private Device2 localDevice;

  @Inject
  public DmsMediaSource(DeviceListenerRegistry deviceManager, MediaRepository contentBrowser,
          String deviceId) {
    this.contentBrowser = contentBrowser;
    this.deviceManager = deviceManager;
    this.deviceId = deviceId;
  }

  @Override
  public void browseRoot(DirectoryBrowser.Callback callback, Comparator<Object> comparator) throws CacheException {
    // SortingCallback wraps the caller's callback with the comparator used for ordering the
    // results.
    SortingCallback sortingCallback = new SortingCallback(callback, comparator);
    contentBrowser.browseDevice(sortingCallback, localDevice, false);
  }

  @Override
  public void browseDirectory(Callback callback, Comparator<Object> comparator, DirectoryInfo path)
          throws CacheException {
    SortingCallback sortingCallback = new SortingCallback(callback, comparator);
    contentBrowser.browseDirectory(sortingCallback, path, false);
  }

  @Override
  public void startServer(final BrowsePresenter.BrowserCallback callback) throws CacheException {
    Device2 device = deviceManager.getDevice(deviceId);
    if (device == null) {
      // An id with no registered device fails with NO_DEVICE_CONNECTED before any listener is
      // created.
      throw new CacheException(ErrorCode2.NO_DEVICE_CONNECTED);
    }
    mediaServer = new TargetDeviceListener(new DeviceEventListener(callback), deviceManager, device);

    if (device.isConnected()) {
      Logger.debug("MediaServer is %s", device);
      // In this branch the wrapper is never added to the registry, so stopServer only clears the
      // field.
      mediaServer.onDeviceConnected(device);
    } else {
      deviceManager.addListener(mediaServer);
      deviceManager.connectServer(device);
    }
  }

  @Override
  public void searchMedia(final MediaCallback callback, final String query) throws CacheException {
    MediaCallback filtered = new MediaCallback() {
      @Override
      public void onMediaLoaded(MediaInfo media) {
        // Case-insensitive substring match: query "rock" matches the title "Rock Anthems" because
        // both sides are lowercased first.
        if (media.getTitle().toLowerCase().contains(query.toLowerCase())) {
          callback.onMediaLoaded(media);
        }
      }
      @Override
      public void onMediaStatus(int length) { }
    };
    // The filter callback feeds each media item from the browse into the title match above.
    MediaFilter.FilterCallback filterCallback = new MediaFilter.FilterCallback(filtered);
    contentBrowser.browseDevice(filterCallback, localDevice, false);
  }

  @Override
  public void stopServer() {
    if (mediaServer != null) {
      deviceManager.removeListener(mediaServer);
      mediaServer = null;
    }
  }

  @Override
  public void disconnect() {
    // The listener is unregistered before the registry is asked to disconnect the server.
    stopServer();
    Device2 device = deviceManager.getDevice(deviceId);
    if (device != null) {
      deviceManager.disconnectServer(device);
    }
  }

  @Override
  public MediaSource getType() {
    return MediaSource.DMS;
  }

  @Override
  public String getDeviceName() {
    return this.localDevice == null ? "Unknown" : localDevice.getDeviceName();
  }

  class DeviceEventListener implements DeviceListener {
    private final BrowsePresenter.BrowserCallback callback;

    DeviceEventListener(BrowsePresenter.BrowserCallback callback) {
      this.callback = callback;
    }

    @Override
    public void onDeviceLost(Device2 device) {
      // A lost device only changes the path title; localDevice keeps the last connected device.
      callback.onPathTitleChanged();
    }

    @Override
    public void onDeviceError(Device2 Device2, int errorCode) {
      // The error code is not passed on; the callback only hears that the title changed.
      callback.onTitleChanged();
    }

    @Override
    public void onDeviceConnected(Device2 device) {
      localDevice = device;
      callback.onContentsChanged();
    }
  }
}
