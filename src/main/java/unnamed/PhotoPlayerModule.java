package unnamed;

import de.greenrobot.event.EventBus;

import com.selrirex.allconnect.android.data.StreamToken;

/**
 * Holds the token of the photo stream the photo player shows.
 */
public final class PhotoPlayerModule {

  private final StreamToken streamToken;

  public PhotoPlayerModule(StreamToken streamToken) {
    this.streamToken = streamToken;
  }

  PhotoPlayerPresenter createPhotoPlayer(DeviceDiscovery deviceDiscovery, EventBus eventBus, StreamService streamService) {
    return new PhotoPlayerPresenter(deviceDiscovery, eventBus, streamService, streamToken);
  }
}
