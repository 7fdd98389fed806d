/*
 * Supplies a BrowserSource for Dagger through EngineModule.provideBrowserSource(), which
 * constructs a new DefaultBrowserSource on every call, so each get() returns a distinct instance.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BrowserSourceProviderFactory implements Factory<BrowserSource> {
  private final EngineModule engineModule;

  public BrowserSourceProviderFactory(EngineModule engineModule) {
    assert engineModule != null;
    this.engineModule = engineModule;
  }

  @Override
  public BrowserSource get() {
    return provideBrowserSource();
  }

  public static Factory<BrowserSource> create(EngineModule engineModule) {
    return new BrowserSourceProviderFactory(engineModule);
  }

  /** Proxies {@link EngineModule#provideBrowserSource()}. */
  public BrowserSource provideBrowserSource() {
    // Since EngineModule.provideBrowserSource returns a newly constructed object, this null check
    // cannot trip.
    return Preconditions.checkNotNull(engineModule.provideBrowserSource(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
