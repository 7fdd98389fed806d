/*
 * Supplies the DeviceListenerRegistry for Dagger by calling AppModule.provideChromecastManager()
 * on the stored module each time get() runs.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeviceListenerRegistryProviderFactory implements Factory<DeviceListenerRegistry> {
  private final AppModule module;

  public DeviceListenerRegistryProviderFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DeviceListenerRegistry get() {
    return provideDeviceListenerRegistry();
  }

  public static Factory<DeviceListenerRegistry> create(AppModule module) {
    return new DeviceListenerRegistryProviderFactory(module);
  }

  /** Proxies {@link AppModule#provideChromecastManager()}. */
  public DeviceListenerRegistry provideDeviceListenerRegistry() {
    // A null from the module is rejected here with a NullPointerException, before any caller
    // receives it.
    return Preconditions.checkNotNull(module.provideChromecastManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
