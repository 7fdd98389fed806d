/*
 * Supplies an EventBus for Dagger through AppModule.newScheduler(), a different module method from
 * the provideScheduler() call BatterySaverProviderFactory uses for the same EventBus type.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;

public final class SecondaryBatterySaverProviderFactory implements Factory<EventBus> {
  private final AppModule module;

  public SecondaryBatterySaverProviderFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public EventBus get() {
    return provideSecondaryBatterySaver();
  }

  public static Factory<EventBus> create(AppModule module) {
    return new SecondaryBatterySaverProviderFactory(module);
  }

  /** Proxies {@link AppModule#newScheduler()}. */
  public EventBus provideSecondaryBatterySaver() {
    // A null bus from newScheduler() becomes a NullPointerException here.
    return Preconditions.checkNotNull(module.newScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
