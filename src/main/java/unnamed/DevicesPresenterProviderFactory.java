package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;

import java.util.Map;

import javax.inject.Provider;

/**
 * Supplies DevicesPresenter through SessionModule.provideDevicesPresenter. Each get() builds a new
 * presenter and asks the DeviceDiscovery provider again. The stream map is passed on exactly as
 * the map provider returns it.
 */
public final class DevicesPresenterProviderFactory implements ObjectFactory<DevicesPresenter> {
  private final SessionModule module;
  private final Provider<DeviceDiscovery> deviceDiscoveryProvider;
  private final Provider<Map<StreamToken, StreamController>> deviceMapProvider;
  private final Provider<BatterySaver> batterySaverProvider;
  private final Provider<AllConnectApplication> applicationProvider;

  public DevicesPresenterProviderFactory(SessionModule module, Provider<DeviceDiscovery> deviceDiscoveryProvider, Provider<Map<StreamToken, StreamController>> deviceMapProvider, Provider<BatterySaver> batterySaverProvider, Provider<AllConnectApplication> applicationProvider) {
    // Asserts are skipped unless assertions are enabled.
    assert module != null;
    this.module = module;
    assert deviceDiscoveryProvider != null;
    this.deviceDiscoveryProvider = deviceDiscoveryProvider;
    assert deviceMapProvider != null;
    this.deviceMapProvider = deviceMapProvider;
    assert batterySaverProvider != null;
    this.batterySaverProvider = batterySaverProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DevicesPresenter get() {
    return provideDevicesPresenter();
  }

  public static ObjectFactory<DevicesPresenter> create(SessionModule module,
      Provider<DeviceDiscovery> deviceDiscoveryProvider,
      Provider<Map<StreamToken, StreamController>> deviceMapProvider,
      Provider<BatterySaver> batterySaverProvider,
      Provider<AllConnectApplication> applicationProvider) {
    return new DevicesPresenterProviderFactory(module, deviceDiscoveryProvider, deviceMapProvider, batterySaverProvider, applicationProvider);
  }

  /**
   * Proxies {@link SessionModule#provideDevicesPresenter(DeviceDiscovery, Map,
   * BatterySaver, AllConnectApplication)}.
   */
  public DevicesPresenter provideDevicesPresenter() {
    // Argument order must match provideDevicesPresenter: discovery, map, battery saver,
    // application. Java evaluates them left to right, so the providers are called in that order.
    return Preconditions.checkNotNull(module.provideDevicesPresenter(deviceDiscoveryProvider.get(), deviceMapProvider.get(), batterySaverProvider.get(), applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
