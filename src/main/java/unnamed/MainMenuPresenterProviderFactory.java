/*
 * Builds a MainMenuPresenter for Dagger by resolving a Device, StreamService and EventBus and
 * passing them to ConnectionModule.provideMainMenuPresenter. That method constructs a new
 * MainMenuPresenter from them in that order. The three providers are read on every get().
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class MainMenuPresenterProviderFactory implements Factory<MainMenuPresenter> {
  private final ConnectionModule module;
  private final Provider<Device> deviceProvider;
  private final Provider<StreamService> streamServiceProvider;
  private final Provider<EventBus> batterySaverProvider;

  public MainMenuPresenterProviderFactory(ConnectionModule module, Provider<Device> deviceProvider, Provider<StreamService> streamServiceProvider, Provider<EventBus> batterySaverProvider) {
    // Asserts are active only under -ea; without it a null argument is stored and fails at the
    // first get().
    assert module != null;
    this.module = module;
    assert deviceProvider != null;
    this.deviceProvider = deviceProvider;
    assert streamServiceProvider != null;
    this.streamServiceProvider = streamServiceProvider;
    assert batterySaverProvider != null;
    this.batterySaverProvider = batterySaverProvider;
  }

  @Override
  public MainMenuPresenter get() {
    return provideMainMenuPresenter();
  }

  public static Factory<MainMenuPresenter> create(ConnectionModule module,
      Provider<Device> deviceProvider,
      Provider<StreamService> streamServiceProvider,
      Provider<EventBus> batterySaverProvider) {
    return new MainMenuPresenterProviderFactory(module, deviceProvider, streamServiceProvider, batterySaverProvider);
  }

  /**
   * Proxies {@link ConnectionModule#provideMainMenuPresenter(Device,
   * StreamService, BatterySaver)}.
   */
  public MainMenuPresenter provideMainMenuPresenter() {
    // The device is resolved before the stream service and event bus; if any provider throws, the
    // module is not called.
    return Preconditions.checkNotNull(module.provideMainMenuPresenter(deviceProvider.get(), streamServiceProvider.get(), batterySaverProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
