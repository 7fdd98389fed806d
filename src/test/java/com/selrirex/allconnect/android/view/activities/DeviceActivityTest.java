/*
 * Exercises a device's main screen opened for the local device. Its menu rows start the library
 * screen for a media type, and its last row opens a dialog of online sources. Choosing a source
 * either finishes the screen with a result naming an app package or, for the Facebook entry,
 * starts the photo screen with the active session's token.
 */
package com.selrirex.allconnect.android.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.selrirex.streambels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

    @Test
    public void menuItemsOpenTheLibraryAndAnOnlineChannelGoesBackWithItsApp() {
        Intent intent = DeviceActivity.createIntent(RuntimeEnvironment.getApplication(), "LOCAL_DEVICE_ID",
                R.drawable.device_phone, "Local", null, "DevicesActivity");
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.menu_items);
        // Row 1 of the menu must be the music row; clicking it starts the library with AUDIO as
        // its media type extra.
        assertEquals(activity.getString(R.string.music), ((TextView) menu.getChildAt(1).findViewById(R.id.title)).getText().toString());
        menu.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaContentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("AUDIO", started.getStringExtra("MEDIA_TYPE_ARG"));

        // The last menu row opens the online sources dialog; the looper is drained so its fragment
        // transaction commits before the tag lookup.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SupportedOnlinesDialog"));
        // Choosing this source finishes the screen and hands back, under RESULT_OK, the package
        // name the test expects for it.
        activity.onSourceConnectRequested("YouTube");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("com.google.android.youtube", shadowOf(activity).getResultIntent().getStringExtra("PACKAGE_NAME_ARG"));
    }

    @Test
    public void theFacebookRowOpensTheFacebookPhotosWithTheSessionsToken() {
        // Opens an active session from a test token, so the screen has a token to read when the
        // Facebook entry is chosen.
        Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(), AccessToken.createFromExistingAccessToken(
                "fbtoken", null, null, AccessTokenSource.TEST_USER, null), null);
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class, DeviceActivity.createIntent(RuntimeEnvironment.getApplication(),
                "LOCAL_DEVICE_ID", R.drawable.device_phone, "Local", null, "DevicesActivity")).setup().get();
        // Index 4 of the supported sources array is the entry that leads to the Facebook photo
        // screen, so the test depends on that array's order.
        activity.onSourceConnectRequested(activity.getResources().getStringArray(R.array.supported_onlines)[4]);
        // The session is cleared before the asserts, so a failing assert still leaves no active
        // session behind for later tests.
        Session.setActiveSession(null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookMediaContentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("fbtoken", started.getStringExtra("FACEBOOK_TOKEN_ARG"));
    }
}
