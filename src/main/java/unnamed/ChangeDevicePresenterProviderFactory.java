/*
 * Builds a ChangeDevicePresenter for Dagger by handing a DeviceRepository, StreamService and
 * EventBus to AppModule2.provideChangeDevicePresenter. The three providers are kept from
 * construction and are queried only inside get(). Creating the factory resolves nothing, and each
 * get() resolves all three again.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class ChangeDevicePresenterProviderFactory implements Factory<ChangeDevicePresenter> {
  private final AppModule2 module;
  private final Provider<DeviceRepository> deviceRepositoryProvider;
  private final Provider<StreamService> streamServiceProvider;
  private final Provider<EventBus> batterySaverProvider;

  public ChangeDevicePresenterProviderFactory(AppModule2 module, Provider<DeviceRepository> deviceRepositoryProvider, Provider<StreamService> streamServiceProvider, Provider<EventBus> batterySaverProvider) {
    // Assertions are off unless the JVM runs with -ea; with -ea, a null module or provider is
    // rejected here instead of at the first get().
    assert module != null;
    this.module = module;
    assert deviceRepositoryProvider != null;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    assert streamServiceProvider != null;
    this.streamServiceProvider = streamServiceProvider;
    assert batterySaverProvider != null;
    this.batterySaverProvider = batterySaverProvider;
  }

  @Override
  public ChangeDevicePresenter get() {
    return provideChangeDevicePresenter();
  }

  public static Factory<ChangeDevicePresenter> create(AppModule2 module,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<StreamService> streamServiceProvider,
      Provider<EventBus> batterySaverProvider) {
    return new ChangeDevicePresenterProviderFactory(module, deviceRepositoryProvider, streamServiceProvider, batterySaverProvider);
  }

  /**
   * Proxies {@link AppModule2#provideChangeDevicePresenter(DeviceRepository,
   * StreamService, BatterySaver)}.
   */
  public ChangeDevicePresenter provideChangeDevicePresenter() {
    // Providers are called in argument order, repository first, so an exception from one stops the
    // later ones from being asked; a null presenter becomes NullPointerException.
    return Preconditions.checkNotNull(module.provideChangeDevicePresenter(deviceRepositoryProvider.get(), streamServiceProvider.get(), batterySaverProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
