/*
 * Creates a PurchaseOptionsPresenter from the application and the billing manager. Each call
 * builds a new presenter.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

/**
 * Provides the purchase options presenter.
 */
public final class PurchaseModule {

  public PurchaseModule() {
  }

  PurchaseOptionsPresenter createPurchaseOptions(AllConnectApplication application, BillingManager billingManager) {
    return new PurchaseOptionsPresenter(application, billingManager);
  }
}
