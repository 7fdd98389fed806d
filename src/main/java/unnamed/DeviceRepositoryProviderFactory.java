/*
 * Builds a DeviceRepository for Dagger from the application, the DeviceListenerRegistry and the
 * LocalDevice, passing them to AppModule2.provideDeviceRepository. DeviceDiscoveryProviderFactory
 * draws on the same three input types but goes through SessionModule.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class DeviceRepositoryProviderFactory implements Factory<DeviceRepository> {
  private final AppModule2 module;
  private final Provider<AllConnectApplication> applicationProvider;
  private final Provider<DeviceListenerRegistry> registryProvider;
  private final Provider<LocalDevice> localDeviceProvider;

  public DeviceRepositoryProviderFactory(AppModule2 module, Provider<AllConnectApplication> applicationProvider, Provider<DeviceListenerRegistry> registryProvider, Provider<LocalDevice> localDeviceProvider) {
    // Each assert checks one constructor argument only when assertions are enabled, so with them
    // off a null is stored and fails later at get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert registryProvider != null;
    this.registryProvider = registryProvider;
    assert localDeviceProvider != null;
    this.localDeviceProvider = localDeviceProvider;
  }

  @Override
  public DeviceRepository get() {
    return provideDeviceRepository();
  }

  public static Factory<DeviceRepository> create(AppModule2 module,
      Provider<AllConnectApplication> applicationProvider,
      Provider<DeviceListenerRegistry> registryProvider,
      Provider<LocalDevice> localDeviceProvider) {
    return new DeviceRepositoryProviderFactory(module, applicationProvider, registryProvider, localDeviceProvider);
  }

  /**
   * Proxies {@link AppModule2#provideDeviceRepository(AllConnectApplication,
   * DeviceListenerRegistry, LocalDevice)}.
   */
  public DeviceRepository provideDeviceRepository() {
    // Providers are resolved on every call, in argument order, and a null repository is rejected
    // with NullPointerException.
    return Preconditions.checkNotNull(module.provideDeviceRepository(applicationProvider.get(), registryProvider.get(), localDeviceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
