/*
 * Saves a Dropbox token and account name to preferences, then opens DeviceActivity for the local
 * device and calls showVideos. It then checks the SupportedOnlinesDialog that this shows: its list
 * lays out five rows, and the fourth reads Dropbox with a signed-in subtitle built from the saved
 * name. The preferences are written before the activity is built, so they are already in place
 * when the dialog binds its rows.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selrirex.allconnect.android.view.activities.DeviceActivity;
import com.selrirex.streambels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Online item shows the channels sheet, with the signed-in Dropbox account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SupportedOnlinesDialogTest {

    @Test
    public void theOnlineItemListsTheChannelsAndTheDropboxAccount() {
        // commit writes synchronously, so the values are stored before the next statement runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("DropboxPrefs", 0).edit()
                .putString("PREF_KEY_DROPBOX_TOKEN", "stored").putString("PREF_KEY_DROPBOX_APP", "Alex").commit();
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class, DeviceActivity.createIntent(
                RuntimeEnvironment.getApplication(), "LOCAL_DEVICE_ID", 0, "Phone", null, "test")).setup().get();
        activity.showVideos();
        // Runs the main looper's pending tasks so that the dialog's fragment transaction has
        // finished before the fragment is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View sheet = ((SupportedOnlinesDialog) activity.getSupportFragmentManager().findFragmentByTag("SupportedOnlinesDialog")).getView();
        RecyclerView list = (RecyclerView) sheet.findViewById(R.id.listRecyclerView);
        // Under the test runner the list gets no real size from a window, so it is measured and
        // laid out by hand at 480 by 800; its rows exist as child views only after this layout
        // pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(5, list.getChildCount());
        // Child index 3 is the fourth row, where the Dropbox channel is expected.
        View dropbox = list.getChildAt(3);
        assertEquals("Dropbox", ((TextView) dropbox.findViewById(R.id.name)).getText().toString());
        assertEquals("Signed in as Alex", ((TextView) dropbox.findViewById(R.id.subtitle)).getText().toString());
    }
}
