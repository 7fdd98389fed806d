/*
 * Builds a BrowsePresenter for Dagger from four provided dependencies and ChannelModule. The
 * constructor only stores the providers. Every get() asks each provider again and then calls
 * ChannelModule.provideBrowsePresenter, which constructs a new BrowsePresenter, so repeated calls
 * yield separate presenters unless something outside this class caches them.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class BrowsePresenterProviderFactory implements Factory<BrowsePresenter> {
  private final ChannelModule module;
  private final Provider<DirectoryBrowser> directoryBrowserProvider;
  private final Provider<StreamService> streamServiceProvider;
  private final Provider<Device> deviceProvider;
  private final Provider<EventBus> batterySaverProvider;

  public BrowsePresenterProviderFactory(ChannelModule module, Provider<DirectoryBrowser> directoryBrowserProvider, Provider<StreamService> streamServiceProvider, Provider<Device> deviceProvider, Provider<EventBus> batterySaverProvider) {
    assert module != null;
    this.module = module;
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
  public BrowsePresenter get() {
    return provideBrowsePresenter();
  }

  public static Factory<BrowsePresenter> create(ChannelModule module,
      Provider<DirectoryBrowser> directoryBrowserProvider,
      Provider<StreamService> streamServiceProvider,
      Provider<Device> deviceProvider,
      Provider<EventBus> batterySaverProvider) {
    return new BrowsePresenterProviderFactory(module, directoryBrowserProvider, streamServiceProvider, deviceProvider, batterySaverProvider);
  }

  /**
   * Proxies {@link ChannelModule#provideBrowsePresenter(DirectoryBrowser, StreamService, Device, BatterySaver)}.
   */
  public BrowsePresenter provideBrowsePresenter() {
    // Java evaluates the arguments left to right, so the directory browser, stream service, device
    // and event bus are obtained in that order. The module adds its own device id before
    // constructing the presenter, and a null result would raise NullPointerException.
    return Preconditions.checkNotNull(module.provideBrowsePresenter(directoryBrowserProvider.get(), streamServiceProvider.get(), deviceProvider.get(), batterySaverProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
