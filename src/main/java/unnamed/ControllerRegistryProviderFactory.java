/*
 * Supplies a ControllerRegistry for Dagger by forwarding get() to AppModule.provideLocalStorage()
 * on the stored module.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ControllerRegistryProviderFactory implements Factory<ControllerRegistry> {
  private final AppModule module;

  public ControllerRegistryProviderFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ControllerRegistry get() {
    return provideControllerRegistry();
  }

  public static Factory<ControllerRegistry> create(AppModule module) {
    return new ControllerRegistryProviderFactory(module);
  }

  /** Proxies {@link AppModule#provideLocalStorage()}. */
  public ControllerRegistry provideControllerRegistry() {
    // Whatever AppModule.provideLocalStorage() returns is passed through as is, except that null
    // is converted into a NullPointerException carrying this message.
    return Preconditions.checkNotNull(module.provideLocalStorage(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
