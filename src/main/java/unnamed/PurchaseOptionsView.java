/*
 * Shows purchase options one at a time and marks whether remove-ads is done.
 */
package unnamed;

import com.selrirex.allconnect.android.view.adapters.PurchaseOptionsAdapter;

public interface PurchaseOptionsView {
    void showPurchaseOption(PurchaseOptionsAdapter.PurchaseOption option);

    void setRemoveAdsDone(boolean isDone);
}
