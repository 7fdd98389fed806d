/*
 * Holds two factory methods for the injector. One wraps the registries, repository, buses,
 * controller map, application and local device into a StreamManager; the other builds a
 * MiniPlayerPresenter from the bus and the stream service.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;

import java.util.Map;

import javax.inject.Provider;
import javax.inject.Singleton;

import de.greenrobot.event.EventBus;

/**
 * Provides the stream service and the mini player presenter of the app component.
 */
public final class ServiceModule {

  public ServiceModule() {
  }

  @Singleton
  StreamService createStreamService(DeviceListenerRegistry deviceRegistry, ControllerRegistry controllerRegistry, MediaRepository mediaRepository,
                                    Provider<EventBus> streamBusProvider, EventBus eventBus, Map<StreamToken, StreamController> controllers,
                                    AllConnectApplication application, LocalDevice localDevice) {
    return new StreamManager(deviceRegistry, controllerRegistry, mediaRepository, streamBusProvider, eventBus, controllers, application, localDevice);
  }

  MiniPlayerPresenter createMiniPlayerPresenter(EventBus eventBus, StreamService streamService) {
    return new MiniPlayerPresenter(eventBus, streamService);
  }
}
