/*
 * Tests the app's devices screen through its startup, its events and the intents it is started
 * with. Each test starts the screen through start, which runs the activity to resumed and drains
 * the main looper. The test then drives it directly with onDevicesChanged, drawer clicks, posts on
 * the app's event bus, ad and purchase calls, or a SEND or VIEW intent, and checks what the screen
 * shows, starts or records. Started activities are read through startedClass, which names a
 * component or, for implicit intents, the action and data.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.streambels.R;
import com.vungle.publisher.VunglePub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.DeviceEvent;
import unnamed.ScreenEvent;
import unnamed.TrackingEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevicesActivityTest {

    /**
     * Set again in setUp before each test from Robolectric's application.
     */
    private AllConnectApplication app;

    @Before
    public void setUp() {
        app = (AllConnectApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the screen through setup (create, start, resume, visible) and then drains the main
     * looper, so work the screen posts while starting has run before the test looks; a null intent
     * passes no action or extras.
     */
    private ActivityController<DevicesActivity> start(Intent intent) {
        ActivityController<DevicesActivity> controller = Robolectric.buildActivity(DevicesActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String startedClass(ShadowActivity activity) {
        Intent intent = activity.getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void startBuildsTheAppComponentAndShowsTheNoDevicePanel() {
        DevicesActivity activity = start(null).get();

        // Starting the screen must have built the app component and registered the application on
        // its event bus, and the screen must hold that same application object.
        assertNotNull(AllConnectApplication.getComponent());
        assertTrue(app.eventBus.isRegistered(app));
        assertSame(app, activity.application);

        // With no devices discovered, a devices change shows the no-device fragment in the content
        // frame and hides the device pager.
        activity.onDevicesChanged();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("NoDeviceDiscoveredFragment"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_frame).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.devices_pager).getVisibility());
    }

    /** Once the devices are in, the refresh button shows and the loading spinner is gone. */
    @Test
    public void devicesInShowTheRefreshButtonWithoutTheSpinner() {
        DevicesActivity activity = start(null).get();
        activity.onDevicesChanged();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refresh_img).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_animation).getVisibility());
    }

    @Test
    public void firstStartOpensTheTutorialAndTheDrawerItemsOpenTheirScreens() {
        DevicesActivity activity = start(null).get();
        ShadowActivity shadow = shadowOf(activity);
        // The tutorial is the first start queued on the first run, so it is read off before any
        // drawer item is clicked.
        assertEquals(TutorialActivity.class.getName(), startedClass(shadow));

        // Items and expected starts are matched by index; the rate item has no component, so its
        // expected text is the action and market string that startedClass builds.
        int[] items = {R.id.nav_drawer_about_us, R.id.nav_drawer_settings, R.id.nav_drawer_feedback, R.id.rate_us};
        String[] expected = {AboutUsActivity.class.getName(), SettingsActivity.class.getName(), FeedBackActivity.class.getName(),
                Intent.ACTION_VIEW + " market://details?id=" + app.getPackageName()};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            idle();
            assertEquals(expected[i], startedClass(shadow));
        }
        activity.findViewById(R.id.join_beta).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("JoinBetaDialog"));

        // Another start of the screen is checked against the application's queue of started
        // activities, which must then be empty.
        start(null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void deviceEventShowsTheBatteryBannerOnlyInPowerSaveMode() {
        DevicesActivity activity = start(null).get();
        // The banner fragment is looked up once and kept, so the same instance is checked after
        // each event and must not be replaced between them.
        Fragment banner = activity.getSupportFragmentManager().findFragmentByTag("BatterySaveModeFragment_DevicesActivity");

        // With power save off, a device event leaves the banner hidden.
        app.eventBus.post(new DeviceEvent("LOCAL_DEVICE_ID"));
        idle();
        assertTrue(banner.isHidden());

        // Power save is switched on through the power manager's shadow; the same event must then
        // show the banner with the battery save text.
        shadowOf(activity.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        app.eventBus.post(new DeviceEvent("LOCAL_DEVICE_ID"));
        idle();
        assertFalse(banner.isHidden());
        assertEquals(activity.getString(R.string.battery_save_mode_on),
                ((TextView) banner.getView().findViewById(R.id.noti_text)).getText().toString());
    }

    @Test
    public void trackingAndScreenEventsReachTheTracker() {
        start(null);
        // Both events are posted with no idle in between and the tracker is read right after, so
        // they must reach it at once; the last two hits are, in order, the event and then the
        // screen view.
        app.eventBus.post(new TrackingEvent("track_miniplayer", "action_play", "label"));
        app.eventBus.post(new ScreenEvent("DeviceActivity"));

        List<Map<String, String>> hits = app.getTracker().getSentHits();
        Map<String, String> event = hits.get(hits.size() - 2);
        // &ec, &ea and &el are the tracker's keys for event category, action and label; &t and &cd
        // below hold the hit type and the screen name.
        assertEquals("track_miniplayer", event.get("&ec"));
        assertEquals("action_play", event.get("&ea"));
        assertEquals("label", event.get("&el"));
        Map<String, String> screen = hits.get(hits.size() - 1);
        assertEquals("screenview", screen.get("&t"));
        assertEquals("DeviceActivity", screen.get("&cd"));
    }

    @Test
    public void adsFollowTheActivityAndStopOnceRemoveAdsIsBought() {
        ActivityController<DevicesActivity> controller = start(null);
        // The ad SDK follows the screen's lifecycle: resumed after start, no longer resumed after
        // pause.
        VunglePub vungle = VunglePub.getInstance();
        assertTrue(vungle.isResumed());
        controller.pause();
        assertFalse(vungle.isResumed());

        StreamToken remote = StreamToken.create("uuid:renderer", StreamToken.StreamType.OTHER);
        // Of the two calls, one with a remote device id and one with the local one, exactly one ad
        // request is counted.
        int before = vungle.getAdRequests();
        AppUtils.playAdIfNeeded(vungle, remote, true, app.isRemoveAdsPurchased());
        AppUtils.playAdIfNeeded(vungle, StreamToken.create("LOCAL_DEVICE_ID", StreamToken.StreamType.OTHER), true, app.isRemoveAdsPurchased());
        assertEquals(before + 1, vungle.getAdRequests());

        // armPurchase readies the storage so that the purchase which follows buys the remove-ads
        // item; isRemoveAdsPurchased then reads true, and the same remote call adds no request.
        String sku = app.getString(R.string.remove_ads_sku);
        AllConnectApplication.getComponent().getStorage().armPurchase(sku);
        AllConnectApplication.getComponent().getStorage().purchase(controller.get(), sku, 1, (purchased, info) -> { });
        AppUtils.playAdIfNeeded(vungle, remote, true, app.isRemoveAdsPurchased());
        assertEquals(before + 1, vungle.getAdRequests());
    }

    @Test
    public void sharedUrlIsParsedAndASendWithoutTextIsLeftAlone() {
        // A text share holding a URL opens the parsing dialog, and the screen's intent is left
        // with an empty action; a share with no text keeps its action and opens no dialog.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1:9/clip.mp4");
        DevicesActivity activity = start(send).get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("UrlParsingDialog"));
        assertEquals("", activity.getIntent().getAction());

        Intent empty = new Intent(Intent.ACTION_SEND).setType("text/plain");
        activity = start(empty).get();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("UrlParsingDialog"));
        assertEquals(Intent.ACTION_SEND, activity.getIntent().getAction());
    }

    @Test
    public void viewedAudioWaitsForADeviceAndViewedImagesAreRefused() {
        // A viewed audio URL is kept on the presenter as pending media until a device is chosen,
        // titled by its last path segment, song.mp3.
        Intent audio = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://127.0.0.1:9/song.mp3"), "audio/mpeg");
        DevicesActivity activity = start(audio).get();
        assertNotNull(activity.presenter.getPendingMediaInfo());
        assertEquals("song.mp3", activity.presenter.getPendingMediaInfo().getTitle());

        // A viewed image is not kept as pending media; instead a message with the image share text
        // appears somewhere under the coordinator layout, which hasText finds.
        Intent image = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://127.0.0.1:9/a.jpg"), "image/jpeg");
        activity = start(image).get();
        assertNull(activity.presenter.getPendingMediaInfo());
        assertTrue(hasText(activity.findViewById(R.id.coordinatorLayout), activity.getString(R.string.image_share_string)));
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly; returns on the first match, and false when no view in the subtree matches.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
