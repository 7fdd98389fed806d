/*
 * Supplies an EventBus to the Dagger graph: get() delegates to provideBatterySaver(), which calls
 * AppModule.provideScheduler() on the module captured at construction.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;

public final class BatterySaverProviderFactory implements Factory<EventBus> {
  private final AppModule module;

  public BatterySaverProviderFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public EventBus get() {
    return provideBatterySaver();
  }

  public static Factory<EventBus> create(AppModule module) {
    return new BatterySaverProviderFactory(module);
  }

  /** Proxies {@link AppModule#provideScheduler()}. */
  public EventBus provideBatterySaver() {
    // checkNotNull throws NullPointerException with this message when the module returns null, so
    // get() never hands null to a dependent.
    return Preconditions.checkNotNull(module.provideScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
