/*
 * Runs the AllPlay button under Robolectric, with AllPlayLibrary in place of PlayerManager's
 * native part. The test registers one zone in memory and clicks the button. It idles the looper so
 * the zone dialog shows, then clicks that zone's row. Finally it checks the manager's selected
 * zone, the checked drawable, and that the button is no longer busy.
 */
package com.qualcomm.qce.allplay.clicksdk;

import android.app.Activity;
import android.widget.ListView;

import com.selrirex.allconnect.android.host.AllPlayLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AllPlayManager;
import unnamed.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = AllPlayLibrary.class)
public class AllPlayButtonViewTest {

    /**
     * The button opens the dialog of zones; choosing a zone makes it the output and checks the button.
     */
    @Test
    public void buttonOpensZonesAndChoosingOneChecksIt() {
        // Registered before the click, so the list built for the dialog can hold this zone.
        AllPlayLibrary.addZone("zone-1", "Patio");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the button is built, so its resources resolve against a Material theme.
        activity.setTheme(android.R.style.Theme_Material_Light);
        AllPlayButtonView button = new AllPlayBlackButtonView(activity);
        activity.setContentView(button);

        button.performClick();
        ShadowLooper.idleMainLooper();
        ListView zones = ShadowDialog.getLatestDialog().findViewById(R.id.allplay_zones);
        // Two rows for one zone: the zone's name sits at position 1, and that row is the one
        // clicked below.
        assertEquals(2, zones.getCount());
        assertEquals("Patio", zones.getItemAtPosition(1));
        shadowOf(zones).performItemClick(1);
        // Idled again so work posted by the row click runs before the assertions.
        ShadowLooper.idleMainLooper();

        assertEquals("zone-1", AllPlayManager.getInstance().getSelectedZoneId());
        assertEquals(activity.getDrawable(R.drawable.btn_allplay_checked).getConstantState(),
                button.getDrawable().getConstantState());
        assertFalse(AllPlayButtonView.isBusy(button));
    }
}
