/*
 * Builds the search presenter for Dagger, typed as SearchPresenter2, from a DirectoryBrowser,
 * StreamService, Device and EventBus. ChannelModule.provideSearchPresenter returns a new
 * MediaSearchPresenter and reorders the arguments to browser, device, stream service, the module's
 * device id, then the event bus.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class SearchPresenterProviderFactory implements Factory<SearchPresenter2> {
  private final ChannelModule module;
  private final Provider<DirectoryBrowser> directoryBrowserProvider;
  private final Provider<StreamService> streamServiceProvider;
  private final Provider<Device> deviceProvider;
  private final Provider<EventBus> batterySaverProvider;

  public SearchPresenterProviderFactory(ChannelModule module, Provider<DirectoryBrowser> directoryBrowserProvider, Provider<StreamService> streamServiceProvider, Provider<Device> deviceProvider, Provider<EventBus> batterySaverProvider) {
    assert module != null;
    this.module = module;
    // Asserts run only under -ea; otherwise a null provider is stored and fails at get().
    assert directoryBrowserProvider != null;
    this.directoryBrowserProvider = directoryBrowserProvider;
    assert streamServiceProvider != null;
    this.streamServiceProvider = streamServiceProvider;
    assert deviceProvider != null;
    this.deviceProvider = deviceProvider;
    assert batterySaverProvider != null;
    this.batterySaverProvider = batterySaverProvider;
  }

  @Override
  public SearchPresenter2 get() {
    return provideSearchPresenter();
  }

  public static Factory<SearchPresenter2> create(ChannelModule module,
      Provider<DirectoryBrowser> directoryBrowserProvider,
      Provider<StreamService> streamServiceProvider,
      Provider<Device> deviceProvider,
      Provider<EventBus> batterySaverProvider) {
    return new SearchPresenterProviderFactory(module, directoryBrowserProvider, streamServiceProvider, deviceProvider, batterySaverProvider);
  }

  /**
   * Proxies {@link ChannelModule#provideSearchPresenter(DirectoryBrowser,
   * StreamService, Device, BatterySaver)}.
   */
  public SearchPresenter2 provideSearchPresenter() {
    // Providers are asked in this factory's parameter order, browser, stream service, device,
    // event bus, which differs from the order MediaSearchPresenter receives them; every get() asks
    // all four again.
    return Preconditions.checkNotNull(module.provideSearchPresenter(directoryBrowserProvider.get(), streamServiceProvider.get(), deviceProvider.get(), batterySaverProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
