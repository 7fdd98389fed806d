/*
 * Builds a BrowserPresenter for Dagger through EngineModule, which passes the BrowserSource,
 * EventBus and StreamService straight into a new BrowserPresenter. Each get() pulls values from
 * the three providers again and creates another presenter.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class BrowserPresenterProviderFactory implements Factory<BrowserPresenter> {
  private final EngineModule engineModule;
  private final Provider<BrowserSource> browserSourceProvider;
  private final Provider<EventBus> batterySaverProvider;
  private final Provider<StreamService> streamServiceProvider;

  public BrowserPresenterProviderFactory(EngineModule engineModule, Provider<BrowserSource> browserSourceProvider, Provider<EventBus> batterySaverProvider, Provider<StreamService> streamServiceProvider) {
    // These asserts only fire when assertions are enabled; with them off, a null argument surfaces
    // later as a NullPointerException inside get().
    assert engineModule != null;
    this.engineModule = engineModule;
    assert browserSourceProvider != null;
    this.browserSourceProvider = browserSourceProvider;
    assert batterySaverProvider != null;
    this.batterySaverProvider = batterySaverProvider;
    assert streamServiceProvider != null;
    this.streamServiceProvider = streamServiceProvider;
  }

  @Override
  public BrowserPresenter get() {
    return provideBrowserPresenter();
  }

  public static Factory<BrowserPresenter> create(EngineModule engineModule,
      Provider<BrowserSource> browserSourceProvider,
      Provider<EventBus> batterySaverProvider,
      Provider<StreamService> streamServiceProvider) {
    return new BrowserPresenterProviderFactory(engineModule, browserSourceProvider, batterySaverProvider, streamServiceProvider);
  }

  /**
   * Proxies {@link EngineModule#provideBrowserPresenter(BrowserSource, BatterySaver,
   * StreamService)}.
   */
  public BrowserPresenter provideBrowserPresenter() {
    // Arguments are resolved left to right: browser source, then event bus, then stream service,
    // matching the parameter order of EngineModule.provideBrowserPresenter.
    return Preconditions.checkNotNull(engineModule.provideBrowserPresenter(browserSourceProvider.get(), batterySaverProvider.get(), streamServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
