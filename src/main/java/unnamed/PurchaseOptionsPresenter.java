/*
 * Connects the purchase options view to the billing manager. Attaching lists every SKU the manager
 * reports, with its purchased state. purchaseRemoveAds starts a purchase and refreshes the view
 * when the manager reports back. Activity results are passed straight to the manager. The view is
 * held only between attach and releaseResources.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.adapters.PurchaseOptionsAdapter;
import com.selrirex.streambels.R;

/**
 * Lists the store's products and buys remove-ads.
 */
public class PurchaseOptionsPresenter {

    private static final int PURCHASE_REQUEST_CODE = 10001;

    private final AllConnectApplication application;
    private final BillingManager billingManager;
    private PurchaseOptionsView view;

    public PurchaseOptionsPresenter(AllConnectApplication application, BillingManager billingManager) {
        this.application = application;
        this.billingManager = billingManager;
    }

    public void attachNamedView(PurchaseOptionsView view, String tag) {
        this.view = view;
        // Builds one option per SKU detail, flagged as purchased or not. The remove-ads state is
        // then set from the application's own flag, not from this list.
        for (SkuDetails details : billingManager.getSkuDetails()) {
            view.showPurchaseOption(new PurchaseOptionsAdapter.PurchaseOption(details.productId, details.title,
                    details.mDescription, billingManager.isPurchased(details.productId)));
        }
        view.setRemoveAdsDone(application.isRemoveAdsPurchased());
    }

    public void purchaseRemoveAds(Activity activity) {
        billingManager.purchase(activity, application.getString(R.string.remove_ads_sku), PURCHASE_REQUEST_CODE,
                (purchased, info) -> {
                    if (view != null) {
                        view.setRemoveAdsDone(application.isRemoveAdsPurchased());
                    }
                });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingManager.handleActivityResult(requestCode, resultCode, data);
    }

    public void releaseResources() {
        view = null;
    }
}
