/*
 * Discovers an announced, password-protected AirPlayReceiver through AirPlayDiscovery and then
 * connects to it with AirPlayManager. Found devices flow from the discovery listener into a queue,
 * which the test drains until the wanted device appears. Connection outcomes flow through a second
 * queue as strings, so the assertions follow the order of the connect attempts and the password
 * set before each one.
 */
package unnamed;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standins.AirPlayReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AirPlayDiscoveryTest {

    private final AirPlayReceiver receiver = new AirPlayReceiver("Den TV", "secret");

    @After
    public void tearDown() {
        receiver.stop();
    }

    /**
     * A protected receiver announced by mDNS is found, refused without or with a wrong password,
     * and connected with the right one.
     */
    @Test
    public void discoversProtectedReceiverAndConnectsWithItsPassword() throws Exception {
        receiver.start();
        receiver.announce();
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the loopback address is stored before discovery
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dnssd_address", "127.0.0.1").commit();
        final BlockingQueue<Device2> found = new LinkedBlockingQueue<>();
        AirPlayDiscovery discovery = new AirPlayDiscovery(app, new DeviceDiscoveryListener2() {
            public void onDeviceAdded(Device2 device) { found.add(device); }
            public void onDeviceUpdated(Device2 device) { }
            public void onDeviceRemoved(Device2 device) { }
        });
        discovery.startDiscovery();
        RemoteDevice device;
        // Devices that are not "Den TV", or that still have AirPlay port 0, are skipped. Each poll
        // waits up to 20 seconds, and a timeout leaves device null, which the assertNotNull below
        // reports.
        do {
            device = (RemoteDevice) found.poll(20, TimeUnit.SECONDS);
        } while (device != null && !("Den TV".equals(device.getDeviceName())
                && ((AirPlayDeviceInfo) device.getDevice()).getAirPlayPort() != 0));
        discovery.stopDiscovery();
        assertNotNull(device);
        assertTrue(device.isDeviceReady());
        // The found port must be the one the receiver actually listens on.
        assertEquals(receiver.getPort(), ((AirPlayDeviceInfo) device.getDevice()).getAirPlayPort());

        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        AirPlayManager manager = new AirPlayManager(new ConnectionListener() {
            public void deviceAdded(Device2 d) { events.add("added"); }
            public void deviceRemoved(Device2 d, int mode) { events.add("removed"); }
            // Errors are queued as the name of their error code, so they compare with plain
            // strings.
            public void deviceRemovedWithError(Device2 d, CacheException e) { events.add(e.getErrorCode().toString()); }
        });
        // The first attempt carries no password.
        manager.connect(device);
        assertEquals("AUTHENTICATION_REQUIRED", events.poll(5, TimeUnit.SECONDS));
        device.setPassword("wrong");
        manager.connect(device);
        assertEquals("AUTHENTICATION_REQUIRED", events.poll(5, TimeUnit.SECONDS));
        device.setPassword("secret");
        // The same RemoteDevice is reused, and only its password changes between attempts.
        manager.connect(device);
        assertEquals("added", events.poll(5, TimeUnit.SECONDS));
    }
}
