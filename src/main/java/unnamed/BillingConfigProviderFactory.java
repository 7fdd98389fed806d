/*
 * Supplies BillingConfig to the Dagger graph by forwarding get() to
 * AppModule.provideBillingConfig() on the stored module.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BillingConfigProviderFactory implements Factory<BillingConfig> {
  private final AppModule module;

  public BillingConfigProviderFactory(AppModule module) {
    // The assert runs only with -ea; otherwise a null module is kept and fails with
    // NullPointerException at the first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public BillingConfig get() {
    return provideBillingConfig();
  }

  public static Factory<BillingConfig> create(AppModule module) {
    return new BillingConfigProviderFactory(module);
  }

  /** Proxies {@link AppModule#provideBillingConfig()}. */
  public BillingConfig provideBillingConfig() {
    return Preconditions.checkNotNull(module.provideBillingConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
