/*
 * Follows one Cast route through its life under Robolectric. ChromecastDiscoveryManager reports
 * the route when it is added to the MediaRouter and again when it is removed. In between,
 * ChromecastManager connects a device built from the same CastDevice. Every callback appends to
 * one events list, so the final assertion checks the order of found, connected and lost.
 */
package unnamed;

import android.app.Application;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChromecastDiscoveryManagerTest {

    /**
     * A Cast route is reported as a Chromecast device, connects, and is reported lost with its
     * route.
     */
    @Test
    public void castRouteIsFoundConnectedAndLost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        ChromecastDiscoveryManager discovery = new ChromecastDiscoveryManager(new DeviceDiscoveryListener2() {
            public void onDeviceAdded(Device2 device) { events.add("found " + device.getDeviceName()); }
            public void onDeviceUpdated(Device2 device) { }
            public void onDeviceRemoved(Device2 device) { events.add("lost " + device.getDeviceId()); }
        }, app);
        discovery.enableDiscovery();
        // Idling the main looper runs the discovery's setup before any route is added.
        shadowOf(app.getMainLooper()).idle();

        Bundle extras = new Bundle();
        // The CastDevice, with id cast-1 and name Kitchen, travels in the route's extras bundle.
        new CastDevice("cast-1", "Kitchen", InetAddress.getByName("127.0.0.1")).putInBundle(extras);
        MediaRouter.RouteInfo route = new MediaRouter.RouteInfo("Kitchen",
                Collections.singletonList(CastMediaControlIntent.categoryForCast("CC1AD845")), extras);
        MediaRouter.getInstance(app).addRoute(route);
        shadowOf(app.getMainLooper()).idle();
        // The added device is reported by its name.
        assertEquals("[found Kitchen]", events.toString());

        RemoteDevice device = new RemoteDevice(DeviceType.CHROMECAST, "Kitchen",
                new CastConnection(CastDevice.getFromBundle(extras)));
        new ChromecastManager(new ConnectionListener() {
            public void deviceAdded(Device2 d) { events.add("connected"); }
            public void deviceRemoved(Device2 d, int mode) { }
            public void deviceRemovedWithError(Device2 d, CacheException e) { events.add("failed"); }
        }, app).connect(device);
        // Checked right after connect returns, so the player is expected to exist without any
        // waiting.
        assertNotNull(((CastConnection) device.getDevice()).getRemoteMediaPlayer());

        MediaRouter.getInstance(app).removeRoute(route);
        shadowOf(app.getMainLooper()).idle();
        // The loss is reported with the device id, cast-1, not the name, and no "failed" entry may
        // appear.
        assertEquals("[found Kitchen, connected, lost cast-1]", events.toString());
    }
}
