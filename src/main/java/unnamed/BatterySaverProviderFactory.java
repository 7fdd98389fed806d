package unnamed;

/**
 * Supplies BatterySaver from AppModule.provideScheduler. Nothing is cached here, so each get()
 * reaches the module.
 */
public final class BatterySaverProviderFactory implements ObjectFactory<BatterySaver> {
  private final AppModule module;

  public BatterySaverProviderFactory(AppModule module) {
    // A null module is caught only with assertions enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public BatterySaver get() {
    return provideBatterySaver();
  }

  public static ObjectFactory<BatterySaver> create(AppModule module) {
    return new BatterySaverProviderFactory(module);
  }

  /** Proxies {@link AppModule#provideScheduler()}. */
  public BatterySaver provideBatterySaver() {
    return Preconditions.checkNotNull(module.provideScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
