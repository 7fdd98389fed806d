/*
 * Supplies a LocalDevice for Dagger by forwarding get() to AppModule.provideSessionCache() on the
 * stored module.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocalDeviceProviderFactory implements Factory<LocalDevice> {
  private final AppModule module;

  public LocalDeviceProviderFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LocalDevice get() {
    return provideLocalDevice();
  }

  public static Factory<LocalDevice> create(AppModule module) {
    return new LocalDeviceProviderFactory(module);
  }

  /** Proxies {@link AppModule#provideSessionCache()}. */
  public LocalDevice provideLocalDevice() {
    // The module's result is returned as is, with null turned into a NullPointerException.
    return Preconditions.checkNotNull(module.provideSessionCache(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
