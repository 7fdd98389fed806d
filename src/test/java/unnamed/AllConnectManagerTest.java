/*
 * Connects two device types, the app's own receiver and a Roku, to one local TvReceiver through
 * AllConnectManager, then uses the MediaController each connection exposes. Each pass of the loop
 * connects, loads a video and polls the play state until the receiver's status makes it PLAYING.
 * It then checks that the receiver got the load command and disconnects before the next type.
 */
package unnamed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standins.TvReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AllConnectManagerTest {

    private final TvReceiver receiver = new TvReceiver("Hall");

    @After
    public void tearDown() {
        receiver.stop();
    }

    /**
     * The app's receiver (WebSocket) and a Roku (line JSON) connect; a command is acknowledged and
     * the receiver's status updates reach the media controller.
     */
    @Test
    public void tvReceiversConnectAndReportPlayback() throws Exception {
        receiver.start();
        final BlockingQueue<Device2> connected = new LinkedBlockingQueue<>();
        AllConnectManager manager = new AllConnectManager(new ConnectionListener() {
            public void deviceAdded(Device2 d) { connected.add(d); }
            public void deviceRemoved(Device2 d, int mode) { }
            public void deviceRemovedWithError(Device2 d, CacheException e) { }
        });
        for (DeviceType type : new DeviceType[] {DeviceType.ALLCONNECT_RECEIVER, DeviceType.ROKU}) {
            // Both passes use the same address and port.
            URL url = new URL("http://127.0.0.1:8060/");
            // A UPnP description with no services, whose id embeds the type; the type is also
            // passed to AirPlaySession.
            ConnectableDevice upnp = new ConnectableDevice("urn:roku-com:device:player:1",
                    new DeviceDescription("uuid:" + type, "Hall", url, "Roku", "StandIn"),
                    Collections.<RemoteService>emptyList(), url);
            RemoteDevice device = new RemoteDevice(type, "Hall", new AirPlaySession(upnp, url, type));
            manager.connect(device);
            // Waits up to 5 seconds, and the exact same device object must come back.
            assertEquals(device, connected.poll(5, TimeUnit.SECONDS));
            MediaController controller = ((AirPlaySession) device.getDevice()).getMediaController();
            final BlockingQueue<String> done = new LinkedBlockingQueue<>();
            controller.loadVideo("http://127.0.0.1/v.mp4", null, 0, 30000, "video/mp4", 0.5, new ResponseCallback() {
                public void onSuccess() { done.add("ok"); }
                // On error the status text is queued, so a failed load shows its reason in the
                // assertion message.
                public void onError(int errorCode, String status) { done.add(status); }
            });
            // The load must be acknowledged within 1 second.
            assertEquals("ok", done.poll(1, TimeUnit.SECONDS));
            final BlockingQueue<PlaybackState> states = new LinkedBlockingQueue<>();
            long until = System.currentTimeMillis() + 3000;
            PlaybackState state = null;
            // Polls every 100 ms for up to 3 seconds. states.poll() does not block, so a callback
            // that has not run yet just gives null and the loop goes on.
            while (state != PlaybackState.PLAYING && System.currentTimeMillis() < until) {
                Thread.sleep(100);
                controller.getPlayState(new PlayStateCallback() {
                    public void onStatus(PlaybackState s) { states.add(s); }
                }, new ResponseCallback() {
                    public void onSuccess() { }
                    public void onError(int errorCode, String status) { }
                });
                state = states.poll();
            }
            assertEquals(PlaybackState.PLAYING, state);
            // The received log is also the assertion message, so a failure shows what the receiver
            // got.
            assertTrue(receiver.received.toString(), receiver.received.toString().contains("loadVideo"));
            // Each device is disconnected before the next pass connects another one to the same
            // address.
            manager.disconnect(device, 0);
        }
    }
}
