/*
 * Builds a QueuePlayerPresenter for Dagger by handing a DeviceDiscovery, StreamService and
 * EventBus to FullScreenPlayerModule.provideQueuePlayerPresenter. The providers are kept from
 * construction and asked again on each get(), so this factory caches nothing. DeviceDiscovery is
 * the same type DeviceDiscoveryProviderFactory supplies.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class QueuePlayerPresenterProviderFactory implements Factory<QueuePlayerPresenter> {
  private final FullScreenPlayerModule module;
  private final Provider<DeviceDiscovery> deviceDiscoveryProvider;
  private final Provider<StreamService> streamServiceProvider;
  private final Provider<EventBus> batterySaverProvider;

  public QueuePlayerPresenterProviderFactory(FullScreenPlayerModule module, Provider<DeviceDiscovery> deviceDiscoveryProvider, Provider<StreamService> streamServiceProvider, Provider<EventBus> batterySaverProvider) {
    // These asserts reject null only when assertions are enabled; otherwise the null is stored and
    // the first get() throws NullPointerException.
    assert module != null;
    this.module = module;
    assert deviceDiscoveryProvider != null;
    this.deviceDiscoveryProvider = deviceDiscoveryProvider;
    assert streamServiceProvider != null;
    this.streamServiceProvider = streamServiceProvider;
    assert batterySaverProvider != null;
    this.batterySaverProvider = batterySaverProvider;
  }

  @Override
  public QueuePlayerPresenter get() {
    return provideQueuePlayerPresenter();
  }

  public static Factory<QueuePlayerPresenter> create(FullScreenPlayerModule module,
      Provider<DeviceDiscovery> deviceDiscoveryProvider,
      Provider<StreamService> streamServiceProvider,
      Provider<EventBus> batterySaverProvider) {
    return new QueuePlayerPresenterProviderFactory(module, deviceDiscoveryProvider, streamServiceProvider, batterySaverProvider);
  }

  /**
   * Proxies {@link FullScreenPlayerModule#provideQueuePlayerPresenter(DeviceDiscovery,
   * StreamService, BatterySaver)}.
   */
  public QueuePlayerPresenter provideQueuePlayerPresenter() {
    // Arguments resolve left to right, discovery first; a null presenter from the module is turned
    // into NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideQueuePlayerPresenter(deviceDiscoveryProvider.get(), streamServiceProvider.get(), batterySaverProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
