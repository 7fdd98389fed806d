/*
 * Checks the screen that moves a running stream to another device, with two Cast routes, Kitchen
 * and Bedroom, added to the media router as the found devices. The shared setup reports Wi-Fi as
 * on and connected, discovers both routes, connects to Kitchen and starts a video stream there. It
 * then opens the screen with that stream's token, so each test begins from a list of two devices.
 * Waits go through await, which advances main-looper time in 100 ms steps until a condition holds.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.streambels.R;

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
import java.util.concurrent.Callable;

import unnamed.CastConnection;
import unnamed.Device2;
import unnamed.DeviceListenerRegistry;
import unnamed.MediaSource;
import unnamed.MediaType2;
import unnamed.RemoteDevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChangeDeviceActivityTest {

    /**
     * The application under test, cast to its own class so its device registry field and its
     * component can be reached.
     */
    private final AllConnectApplication app = (AllConnectApplication) RuntimeEnvironment.getApplication();

    /**
     * Adds a media route whose extras carry a Cast device; the device id is the name with cast- in
     * front, so Kitchen becomes cast-Kitchen, the id the registry is later queried with.
     */
    private void addCastDevice(String name) throws Exception {
        Bundle extras = new Bundle();
        new CastDevice("cast-" + name, name, InetAddress.getByName("127.0.0.1")).putInBundle(extras);
        MediaRouter.getInstance(app).addRoute(new MediaRouter.RouteInfo(name,
                Collections.singletonList(CastMediaControlIntent.categoryForCast("CC1AD845")), extras));
    }

    /**
     * Tries the condition up to 100 times with 100 ms of looper time between tries, about 10 s of
     * simulated time at most; the closing assert checks it once more, so a condition still false
     * after the loop fails the test instead of returning quietly.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(true, condition.call());
    }

    /** The screen for a stream playing on the Cast device Kitchen, with Bedroom also found. */
    private ChangeDeviceActivity changeDeviceWhileStreamingOnKitchen() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // The device setup below runs with a connected Wi-Fi network reported as the active one
        // and Wi-Fi switched on.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Both routes exist before startDiscovery is called.
        addCastDevice("Kitchen");
        addCastDevice("Bedroom");
        final DeviceListenerRegistry registry = app.deviceListenerRegistry;
        registry.startDiscovery();
        // Discovery and connecting finish later, so the test waits for the Kitchen device to
        // appear before reading it, and then for it to report connected before streaming to it.
        await(() -> registry.getDevice("cast-Kitchen") != null);
        final Device2 kitchen = registry.getDevice("cast-Kitchen");
        registry.connect(kitchen);
        await(kitchen::isConnected);
        // Starts a video stream on Kitchen through the app's service; the returned token is what
        // the change-device screen is opened with.
        StreamToken token = AllConnectApplication.getComponent().getService().playStream("cast-Kitchen",
                new com.selrirex.allconnect.contentmanager.containers.MediaInfo.MediaInfoBuilder(MediaType2.VIDEO,
                        MediaSource.ONLINE, "http://127.0.0.1/clip.mp4", "video/mp4").setTitle2("Clip").build());
        // Discovery is stopped before the screen opens; the list is then expected to hold exactly
        // two rows, one per route added above.
        registry.stopDiscovery();

        ChangeDeviceActivity activity = Robolectric.buildActivity(ChangeDeviceActivity.class,
                ChangeDeviceActivity.newStreamTokenIntent(app, token, "cast-Kitchen")).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.devices_list);
        // The adapter fills in after the screen starts, so the helper waits until both devices are
        // listed before returning.
        await(() -> list.getAdapter().getItemCount() == 2);
        return activity;
    }

    /** A cancelled connect lists the devices again, each once. */
    @Test
    public void cancellingAConnectListsEachDeviceOnce() throws Exception {
        // Two seconds of looper time pass first so work queued while the screen opened has run
        // before the cancel arrives.
        ChangeDeviceActivity activity = changeDeviceWhileStreamingOnKitchen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A cancelled connect to Bedroom makes the list be built again; the count must come back
        // to exactly 2 and not grow, which is how each device appearing once is checked.
        activity.onConnectingCancelled("cast-Bedroom");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.devices_list);
        await(() -> list.getAdapter().getItemCount() == 2);
    }

    /**
     * A stream playing on one Cast device is handed to the device chosen in the list, and that
     * device's screen opens.
     */
    @Test
    public void handsTheRunningStreamToTheChosenDevice() throws Exception {
        ChangeDeviceActivity activity = changeDeviceWhileStreamingOnKitchen();
        final DeviceListenerRegistry registry = app.deviceListenerRegistry;
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.devices_list);
        // The list is measured and laid out by hand, 1080 pixels wide and at most 1920 high, so
        // its rows exist as children with real positions for the touch events below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Starts from the first row and switches to the row whose name view reads Bedroom, so the
        // tap lands on Bedroom whatever order the adapter uses.
        View row = list.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Bedroom".equals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        long t = SystemClock.uptimeMillis();
        // The tap is sent as raw down and up events 50 ms apart, 10 pixels into the chosen row, so
        // the choice goes through the list's own touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, row.getTop() + 10, 0));
        // The handover and the next screen's start happen later, so the test waits until an
        // activity start is queued.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(DeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The Bedroom device is unwrapped from the registry to its Cast connection to read what
        // its remote player holds; the clip URL started on Kitchen showing there is what proves
        // the stream moved.
        RemoteMediaPlayer player = ((CastConnection) ((RemoteDevice) registry.getDevice("cast-Bedroom")).getDevice())
                .getRemoteMediaPlayer();
        MediaInfo playing = player.getMediaInfo();
        assertEquals("http://127.0.0.1/clip.mp4", playing.getContentId());
    }
}
