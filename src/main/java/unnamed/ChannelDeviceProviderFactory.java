/*
 * Supplies a Device for Dagger within a ChannelModule: get() passes the DeviceListenerRegistry
 * from its provider to ChannelModule.provideDevice, which always wraps the module's device id in a
 * new DeviceConnector.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ChannelDeviceProviderFactory implements Factory<Device> {
  private final ChannelModule module;
  private final Provider<DeviceListenerRegistry> registryProvider;

  public ChannelDeviceProviderFactory(ChannelModule module, Provider<DeviceListenerRegistry> registryProvider) {
    assert module != null;
    this.module = module;
    assert registryProvider != null;
    this.registryProvider = registryProvider;
  }

  @Override
  public Device get() {
    return provideDevice();
  }

  public static Factory<Device> create(ChannelModule module,
      Provider<DeviceListenerRegistry> registryProvider) {
    return new ChannelDeviceProviderFactory(module, registryProvider);
  }

  /**
   * Proxies {@link ChannelModule#provideDevice(DeviceListenerRegistry)}.
   */
  public Device provideDevice() {
    // Unlike DeviceProviderFactory, this path has no local-id branch, so even the reserved local
    // id yields a DeviceConnector.
    return Preconditions.checkNotNull(module.provideDevice(registryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
