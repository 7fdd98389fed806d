/*
 * Provides the QueuePlayerPresenter of the full-screen player. It passes the token the module was
 * built with, next to the discovery, stream service and event bus it is given, so the presenter
 * controls only that stream.
 */
package unnamed;

import de.greenrobot.event.EventBus;

import com.selrirex.allconnect.android.data.StreamToken;

/**
 * Holds the token of the stream the full-screen player controls.
 */
public final class FullScreenPlayerModule {

  private final StreamToken streamToken;

  public FullScreenPlayerModule(StreamToken streamToken) {
    this.streamToken = streamToken;
  }

  QueuePlayerPresenter provideQueuePlayerPresenter(DeviceDiscovery deviceDiscovery, StreamService streamService, EventBus eventBus) {
    return new QueuePlayerPresenter(deviceDiscovery, streamService, eventBus, streamToken);
  }
}
