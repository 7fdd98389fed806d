// Stand-in for the Play store's in-app billing (no store here). It lists the app's one product
// and answers "not purchased": a purchase grants nothing unless a test's own call armed it
// (armPurchase).
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selrirex.streambels.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingManager {

    public interface PurchaseListener {
        void onPurchaseFinished(boolean purchased, PurchaseInfo info);
    }

    private final BillingConfig config;
    private final Set<String> owned = new HashSet<>();
    private String armedSku;

    public BillingManager(BillingConfig config) {
        this.config = config;
    }

    public boolean isPurchased(String sku) {
        return owned.contains(sku);
    }

    /** Test hook: the next purchase of this product succeeds. */
    public void armPurchase(String sku) {
        armedSku = sku;
    }

    public List<SkuDetails> getSkuDetails() {
        Context context = config.getApplication();
        List<SkuDetails> details = new ArrayList<>();
        try {
            JSONObject json = new JSONObject()
                    .put("productId", context.getString(R.string.remove_ads_sku))
                    .put("type", "inapp")
                    .put("title", context.getString(R.string.remove_ads_title))
                    .put("description", context.getString(R.string.remove_ads_description));
            details.add(new SkuDetails("inapp", json.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return details;
    }

    public void purchase(Activity activity, String sku, int requestCode, PurchaseListener listener) {
        // A Play purchase opens the store's purchase screen and reports its result later; this
        // stub ignores the activity and calls the listener at once.
        if (!sku.equals(armedSku)) {
            listener.onPurchaseFinished(false, null);
            return;
        }
        armedSku = null;
        try {
            PurchaseInfo info = new PurchaseInfo("inapp", new JSONObject().put("productId", sku)
                    .put("purchaseToken", "test-" + requestCode).toString(), "");
            owned.add(sku);
            listener.onPurchaseFinished(true, info);
        } catch (JSONException e) {
            listener.onPurchaseFinished(false, null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
