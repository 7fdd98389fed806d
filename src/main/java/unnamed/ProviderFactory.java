/*
 * Provides a PurchaseOptionsPresenter by resolving the application and a BillingManager and
 * passing both to PurchaseModule.createPurchaseOptions. Each get() resolves the two providers
 * again and asks the module for a new presenter; a null result is rejected with a
 * NullPointerException.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class ProviderFactory implements Factory<PurchaseOptionsPresenter> {
    private final PurchaseModule module;

    private final Provider<AllConnectApplication> applicationProvider;

    private final Provider<BillingManager> storeProvider;

    public ProviderFactory(
            PurchaseModule module,
            Provider<AllConnectApplication> applicationProvider,
            Provider<BillingManager> storeProvider) {
        // Enforced only with assertions enabled; a null provider otherwise fails later, in
        // provideProvider.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert storeProvider != null;
        this.storeProvider = storeProvider;
    }

    @Override
    public PurchaseOptionsPresenter get() {
        return provideProvider();
    }

    public static Factory<PurchaseOptionsPresenter> create(
            PurchaseModule module,
            Provider<AllConnectApplication> applicationProvider,
            Provider<BillingManager> storeProvider) {
        return new ProviderFactory(module, applicationProvider, storeProvider);
    }

    public PurchaseOptionsPresenter provideProvider() {
        // The application is resolved before the BillingManager, following Java's left-to-right
        // argument evaluation; an exception from either stops construction.
        return Preconditions.checkNotNull(
                module.createPurchaseOptions(
                        applicationProvider.get(),
                        storeProvider.get()
                ),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
