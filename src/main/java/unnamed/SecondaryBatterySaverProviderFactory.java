package unnamed;

/**
 * A second source of BatterySaver, backed by AppModule.newScheduler rather than provideScheduler.
 * Each get() calls the module again.
 */
public final class SecondaryBatterySaverProviderFactory implements ObjectFactory<BatterySaver> {
  private final AppModule module;

  public SecondaryBatterySaverProviderFactory(AppModule module) {
    // Checked only with assertions enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public BatterySaver get() {
    return provideSecondaryBatterySaver();
  }

  public static ObjectFactory<BatterySaver> create(AppModule module) {
    return new SecondaryBatterySaverProviderFactory(module);
  }

  /** Proxies {@link AppModule#newScheduler()}. */
  public BatterySaver provideSecondaryBatterySaver() {
    return Preconditions.checkNotNull(module.newScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
