/*
 * Builds the billing manager by first pulling a BillingConfig from its provider and passing it to
 * AppModule.provideBillingManager; the provider is asked on every get, so whether the config is
 * shared depends on that provider. A null manager throws NullPointerException.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BillingManagerFactory implements Factory<BillingManager> {
  private final AppModule module;

  private final Provider<BillingConfig> billingConfigProvider;

  public BillingManagerFactory(AppModule module, Provider<BillingConfig> billingConfigProvider) {  
    // The asserts run only with assertions enabled; otherwise a null module or provider is stored
    // and fails later in get.
    assert module != null;
    this.module = module;
    assert billingConfigProvider != null;
    this.billingConfigProvider = billingConfigProvider;
  }

  @Override
  public BillingManager get() {  
    return Preconditions.checkNotNull(
            module.provideBillingManager(billingConfigProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BillingManager> create(AppModule module, Provider<BillingConfig> billingConfigProvider) {  
    return new BillingManagerFactory(module, billingConfigProvider);
  }
}
