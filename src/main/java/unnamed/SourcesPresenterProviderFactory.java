/*
 * Builds a SourcesPresenter for Dagger: get() fetches a SourceDiscovery from its provider and
 * passes it to ConnectionModule.provideSourcesPresenter, which constructs a new SourcesPresenter
 * around it.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SourcesPresenterProviderFactory implements Factory<SourcesPresenter> {
  private final ConnectionModule module;
  private final Provider<SourceDiscovery> sourceDiscoveryProvider;

  public SourcesPresenterProviderFactory(ConnectionModule module, Provider<SourceDiscovery> sourceDiscoveryProvider) {
    assert module != null;
    this.module = module;
    assert sourceDiscoveryProvider != null;
    this.sourceDiscoveryProvider = sourceDiscoveryProvider;
  }

  @Override
  public SourcesPresenter get() {
    return provideSourcesPresenter();
  }

  public static Factory<SourcesPresenter> create(ConnectionModule module,
      Provider<SourceDiscovery> sourceDiscoveryProvider) {
    return new SourcesPresenterProviderFactory(module, sourceDiscoveryProvider);
  }

  /**
   * Proxies {@link ConnectionModule#provideSourcesPresenter(SourceDiscovery)}.
   */
  public SourcesPresenter provideSourcesPresenter() {
    // The discovery provider is asked on every call, and since the module always builds a new
    // presenter, this null check cannot fail with ConnectionModule as it stands.
    return Preconditions.checkNotNull(module.provideSourcesPresenter(sourceDiscoveryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
