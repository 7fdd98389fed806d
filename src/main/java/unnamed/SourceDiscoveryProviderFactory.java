/*
 * Supplies a SourceDiscovery for Dagger by passing the DeviceListenerRegistry from its provider to
 * ConnectionModule.provideSourceDiscovery, which wraps it in a new DefaultSourceDiscovery.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SourceDiscoveryProviderFactory implements Factory<SourceDiscovery> {
  private final ConnectionModule module;
  private final Provider<DeviceListenerRegistry> registryProvider;

  public SourceDiscoveryProviderFactory(ConnectionModule module, Provider<DeviceListenerRegistry> registryProvider) {
    assert module != null;
    this.module = module;
    assert registryProvider != null;
    this.registryProvider = registryProvider;
  }

  @Override
  public SourceDiscovery get() {
    return provideSourceDiscovery();
  }

  public static Factory<SourceDiscovery> create(ConnectionModule module,
      Provider<DeviceListenerRegistry> registryProvider) {
    return new SourceDiscoveryProviderFactory(module, registryProvider);
  }

  /**
   * Proxies {@link ConnectionModule#provideSourceDiscovery(DeviceListenerRegistry)}.
   */
  public SourceDiscovery provideSourceDiscovery() {
    // Because the module constructs a new DefaultSourceDiscovery per call, each get() returns a
    // distinct instance, though they share one registry if its provider returns the same object.
    return Preconditions.checkNotNull(module.provideSourceDiscovery(registryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
