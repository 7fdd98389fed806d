/*
 * Checks that a URL parsed on the devices screen goes to the device already chosen there. The test
 * reports a connected Wi-Fi network, adds one Cast route named Kitchen and runs discovery until
 * the registry holds cast-Kitchen. It then selects that device through the presenter, drains the
 * screens the selection started, and hands a parsed clip to onUrlParsed. The next started activity
 * must be the device screen, carrying that device id and the clip's URL.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;

import unnamed.MediaSource;
import unnamed.MediaType2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DevicesActivityShareTest {

    /**
     * A URL shared after a device was opened goes to that device: its screen opens with the media.
     */
    @Test
    public void parsedUrlOpensTheCurrentDeviceWithTheMedia() throws Exception {
        // The application is cast to its own class to reach its device registry field.
        AllConnectApplication app = (AllConnectApplication) RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        Bundle extras = new Bundle();
        new CastDevice("cast-Kitchen", "Kitchen", InetAddress.getByName("127.0.0.1")).putInBundle(extras);
        MediaRouter.getInstance(app).addRoute(new MediaRouter.RouteInfo("Kitchen",
                Collections.singletonList(CastMediaControlIntent.categoryForCast("CC1AD845")), extras));

        DevicesActivity activity = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        app.deviceListenerRegistry.startDiscovery();
        // Tries at most 50 times with 100 ms of looper time between tries; the loop does not fail
        // by itself if the device never appears, only the asserts further down would catch that.
        for (int i = 0; i < 50 && app.deviceListenerRegistry.getDevice("cast-Kitchen") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Selecting through the presenter makes cast-Kitchen the current device that a later
        // parsed URL is sent to.
        activity.presenter.selectDevice("cast-Kitchen");
        // The loop body is empty because each call in the condition removes one queued intent; it
        // runs until the queue is empty, so the next read below sees only what onUrlParsed starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the device's screen and the first-run tutorial: the user comes back from them
        }

        MediaInfo clip = new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, MediaSource.ONLINE, "http://127.0.0.1/clip.mp4",
                "video/mp4").setTitle2("Clip").build();
        // The clip goes straight to onUrlParsed, so the test does not depend on the URL being
        // fetched or parsed.
        activity.onUrlParsed(clip);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(DeviceActivity.class.getName(), opened.getComponent().getClassName());
        // The device id and the media travel as intent extras; the media comes back as a
        // parcelable whose URL must match the clip's.
        assertEquals("cast-Kitchen", opened.getStringExtra("DEVICE_ID_ARG"));
        assertEquals("http://127.0.0.1/clip.mp4", ((MediaInfo) opened.getParcelableExtra("MEDIA_INFO_ARG")).getUrl());
    }
}
