/*
 * Builds a DeviceDiscovery for Dagger by feeding the application, the DeviceListenerRegistry and
 * the LocalDevice into SessionModule.provideDeviceDiscovery. That method constructs a new
 * UpnpDeviceDiscovery from exactly those three values. The providers are captured once and asked
 * anew on every get(), so each call returns a separate discovery object.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class DeviceDiscoveryProviderFactory implements Factory<DeviceDiscovery> {
  private final SessionModule module;
  private final Provider<AllConnectApplication> applicationProvider;
  private final Provider<DeviceListenerRegistry> registryProvider;
  private final Provider<LocalDevice> localDeviceProvider;

  public DeviceDiscoveryProviderFactory(SessionModule module, Provider<AllConnectApplication> applicationProvider, Provider<DeviceListenerRegistry> registryProvider, Provider<LocalDevice> localDeviceProvider) {
    // With assertions disabled, a null argument is accepted here and only fails when get() first
    // dereferences it.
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
  public DeviceDiscovery get() {
    return provideDeviceDiscovery();
  }

  public static Factory<DeviceDiscovery> create(SessionModule module,
      Provider<AllConnectApplication> applicationProvider,
      Provider<DeviceListenerRegistry> registryProvider,
      Provider<LocalDevice> localDeviceProvider) {
    return new DeviceDiscoveryProviderFactory(module, applicationProvider, registryProvider, localDeviceProvider);
  }

  /**
   * Proxies {@link SessionModule#provideDeviceDiscovery(AllConnectApplication,
   * DeviceListenerRegistry, LocalDevice)}.
   */
  public DeviceDiscovery provideDeviceDiscovery() {
    // Arguments resolve left to right, application first, and reach UpnpDeviceDiscovery in the
    // same order.
    return Preconditions.checkNotNull(module.provideDeviceDiscovery(applicationProvider.get(), registryProvider.get(), localDeviceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
