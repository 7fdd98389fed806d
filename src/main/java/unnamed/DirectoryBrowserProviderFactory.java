/*
 * Supplies a DirectoryBrowser for Dagger through ChannelModule.provideDirectoryBrowser, whose
 * concrete class depends on the module's source type: DmsMediaSource for DMS, DropboxMediaSource
 * for DROPBOX, LocalBrowser for anything else. Each get() builds a new browser.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DirectoryBrowserProviderFactory implements Factory<DirectoryBrowser> {
  private final ChannelModule module;
  private final Provider<MediaRepository> mediaRepositoryProvider;
  private final Provider<DeviceListenerRegistry> registryProvider;

  public DirectoryBrowserProviderFactory(ChannelModule module, Provider<MediaRepository> mediaRepositoryProvider, Provider<DeviceListenerRegistry> registryProvider) {
    assert module != null;
    this.module = module;
    assert mediaRepositoryProvider != null;
    this.mediaRepositoryProvider = mediaRepositoryProvider;
    assert registryProvider != null;
    this.registryProvider = registryProvider;
  }

  @Override
  public DirectoryBrowser get() {
    return provideDirectoryBrowser();
  }

  public static Factory<DirectoryBrowser> create(ChannelModule module,
      Provider<MediaRepository> mediaRepositoryProvider,
      Provider<DeviceListenerRegistry> registryProvider) {
    return new DirectoryBrowserProviderFactory(module, mediaRepositoryProvider, registryProvider);
  }

  /**
   * Proxies {@link ChannelModule#provideDirectoryBrowser(MediaRepository,
   * DeviceListenerRegistry)}.
   */
  public DirectoryBrowser provideDirectoryBrowser() {
    // The registry is fetched on every call even though only the DMS branch uses it; the media
    // repository goes to all three browser kinds.
    return Preconditions.checkNotNull(module.provideDirectoryBrowser(mediaRepositoryProvider.get(), registryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
