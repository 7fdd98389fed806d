/*
 * Supplies a Device for Dagger through ConnectionModule.provideDevice. When the module's id equals
 * the reserved local id ignoring case, that method returns a LocalDevice2 wrapping the provided
 * LocalDevice, and a DeviceConnector otherwise.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DeviceProviderFactory implements Factory<Device> {
  private final ConnectionModule module;
  private final Provider<DeviceListenerRegistry> registryProvider;
  private final Provider<LocalDevice> localDeviceProvider;

  public DeviceProviderFactory(ConnectionModule module, Provider<DeviceListenerRegistry> registryProvider, Provider<LocalDevice> localDeviceProvider) {
    assert module != null;
    this.module = module;
    assert registryProvider != null;
    this.registryProvider = registryProvider;
    assert localDeviceProvider != null;
    this.localDeviceProvider = localDeviceProvider;
  }

  @Override
  public Device get() {
    return provideDevice();
  }

  public static Factory<Device> create(ConnectionModule module,
      Provider<DeviceListenerRegistry> registryProvider,
      Provider<LocalDevice> localDeviceProvider) {
    return new DeviceProviderFactory(module, registryProvider, localDeviceProvider);
  }

  /**
   * Proxies {@link ConnectionModule#provideDevice(DeviceListenerRegistry,
   * LocalDevice)}.
   */
  public Device provideDevice() {
    // Both providers are asked on every get(), registry first, even though the branch the module
    // takes uses only one of their values.
    return Preconditions.checkNotNull(module.provideDevice(registryProvider.get(), localDeviceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
