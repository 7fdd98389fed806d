/*
 * Supplies a Map from StreamToken to StreamController for Dagger by forwarding get() to
 * AppModule.provideStreamMap(); the map type matches the one DevicesPresenterProviderFactory
 * requests.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.data.StreamToken;

import java.util.Map;

public final class DeviceMapProviderFactory implements Factory<Map<StreamToken, StreamController>> {
  private final AppModule module;

  public DeviceMapProviderFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Map<StreamToken, StreamController> get() {
    return provideDeviceMap();
  }

  public static Factory<Map<StreamToken, StreamController>> create(AppModule module) {
    return new DeviceMapProviderFactory(module);
  }

  /** Proxies {@link AppModule#provideStreamMap()}. */
  public Map<StreamToken, StreamController> provideDeviceMap() {
    // The map is returned unchanged; only a null map is rejected, with a NullPointerException.
    return Preconditions.checkNotNull(module.provideStreamMap(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
