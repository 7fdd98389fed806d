/*
 * Builds a DevicesPresenter for Dagger from four providers: device discovery, the
 * StreamToken-to-StreamController map, the EventBus and the application.
 * SessionModule.provideDevicesPresenter passes them unchanged to the DevicesPresenter constructor,
 * so each get() creates a new presenter. Whether the discovery, map and bus are shared between
 * presenters depends on how their providers are bound.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;

import java.util.Map;

import javax.inject.Provider;

public final class DevicesPresenterProviderFactory implements Factory<DevicesPresenter> {
  private final SessionModule module;
  private final Provider<DeviceDiscovery> deviceDiscoveryProvider;
  /**
   * Holds the provider for the same Map of StreamToken to StreamController that
   * DeviceMapProviderFactory supplies.
   */
  private final Provider<Map<StreamToken, StreamController>> deviceMapProvider;
  private final Provider<EventBus> batterySaverProvider;
  private final Provider<AllConnectApplication> applicationProvider;

  public DevicesPresenterProviderFactory(SessionModule module, Provider<DeviceDiscovery> deviceDiscoveryProvider, Provider<Map<StreamToken, StreamController>> deviceMapProvider, Provider<EventBus> batterySaverProvider, Provider<AllConnectApplication> applicationProvider) {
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

  public static Factory<DevicesPresenter> create(SessionModule module,
      Provider<DeviceDiscovery> deviceDiscoveryProvider,
      Provider<Map<StreamToken, StreamController>> deviceMapProvider,
      Provider<EventBus> batterySaverProvider,
      Provider<AllConnectApplication> applicationProvider) {
    return new DevicesPresenterProviderFactory(module, deviceDiscoveryProvider, deviceMapProvider, batterySaverProvider, applicationProvider);
  }

  /**
   * Proxies {@link SessionModule#provideDevicesPresenter(DeviceDiscovery, Map,
   * BatterySaver, AllConnectApplication)}.
   */
  public DevicesPresenter provideDevicesPresenter() {
    // Arguments resolve in parameter order, discovery first and application last. An exception
    // from any provider aborts the call before the module runs, and a null presenter raises
    // NullPointerException.
    return Preconditions.checkNotNull(module.provideDevicesPresenter(deviceDiscoveryProvider.get(), deviceMapProvider.get(), batterySaverProvider.get(), applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
