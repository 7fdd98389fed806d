/*
 * Checks the purchase list and its link to the ad gate. PurchaseOptionsActivity shows one option,
 * which stays not done after a plain click and turns done only after the storage has been armed
 * with the remove-ads SKU. AppUtils.playAdIfNeeded is called before and after with the app's
 * current remove-ads flag. The VunglePub ad-request counter shows one ad requested before the
 * purchase and none after it.
 */
package com.selrirex.allconnect.android.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.adapters.PurchaseOptionsAdapter;
import com.selrirex.streambels.R;
import com.vungle.publisher.VunglePub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppUtils;
import unnamed.MediaType2;

@RunWith(RobolectricTestRunner.class)
public class PurchaseOptionsActivityTest {

    @Test
    public void removeAdsIsNotBoughtUntilAPurchaseGoesThroughAndTheAdGateAsksForAnAdUntilThen() {
        PurchaseOptionsActivity activity = Robolectric.buildActivity(PurchaseOptionsActivity.class).setup().get();
        AllConnectApplication app = (AllConnectApplication) activity.getApplication();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.purchaseList);
        PurchaseOptionsAdapter adapter = (PurchaseOptionsAdapter) list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        assertFalse(adapter.getOption(0).isDone());

        VunglePub ads = VunglePub.getInstance();
        StreamToken token = StreamToken.fromDeviceId("dev", MediaType2.IMAGE);
        // The counter is read first, so the checks use a difference rather than an absolute count
        // that earlier ad calls could have changed.
        int requests = ads.getAdRequests();
        // With nothing bought yet, the gate asks for exactly one ad.
        AppUtils.playAdIfNeeded(ads, token, true, app.isRemoveAdsPurchased());
        assertEquals(requests + 1, ads.getAdRequests());

        // Without a manual measure and layout the list has no child views, and getChildAt(0) would
        // return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // Runs the work the click posted to the main looper before the option is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A purchase that has not been armed does not go through, so the option stays not done.
        assertFalse(adapter.getOption(0).isDone());

        // Once the storage is armed with this SKU, the next click marks the option done.
        AllConnectApplication.getComponent().getStorage().armPurchase(activity.getString(R.string.remove_ads_sku));
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.getOption(0).isDone());
        AppUtils.playAdIfNeeded(ads, token, true, app.isRemoveAdsPurchased());
        // The count stays at requests + 1: with the purchase recorded, the gate makes no new
        // request.
        assertEquals(requests + 1, ads.getAdRequests());
    }
}
