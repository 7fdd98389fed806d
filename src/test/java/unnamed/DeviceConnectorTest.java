/*
 * Connects a DLNA renderer named "Den TV" through a DeviceConnector and then disconnects it.
 * DlnaNetwork starts the renderer and the media server, and the app registry's discovery runs
 * until the renderer is found by name. The connector is built from the device id, and a proxy
 * ConnectionRegistry records the name of every method called on it. The test checks the order of
 * those calls, the supported media types and the connected flag before and after disconnect.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standins.DlnaStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Connecting a found DLNA renderer as a DeviceActivity does, and disconnecting it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DeviceConnectorTest {

    /**
     * Stays empty until the test starts devices, so tearDown has nothing to stop if the test fails
     * earlier.
     */
    private List<DlnaStandIn> devices = Collections.emptyList();

    @After
    public void tearDown() {
        DlnaNetwork.stop(devices);
    }

    @Test
    public void connectsAFoundRendererWithItsMediaTypesAndDisconnects() throws Exception {
        AllConnectApplication app = (AllConnectApplication) RuntimeEnvironment.getApplication();
        DlnaNetwork.phone(app);
        devices = DlnaNetwork.start(app, "Den TV");
        final DeviceListenerRegistry registry = app.deviceListenerRegistry;
        registry.startDiscovery();
        assertTrue(DlnaNetwork.waitFor(6000, () -> DlnaNetwork.find(registry, "Den TV") != null));
        registry.stopDiscovery();

        final List<String> events = new CopyOnWriteArrayList<>();
        // The proxy answers every call by appending the method name; for void listener methods the
        // true returned by add is ignored.
        ConnectionRegistry listener = (ConnectionRegistry) Proxy.newProxyInstance(ConnectionRegistry.class.getClassLoader(),
                new Class[] {ConnectionRegistry.class}, (proxy, method, args) -> events.add(method.getName()));
        DeviceConnector device = new DeviceConnector(registry, DlnaNetwork.find(registry, "Den TV").getDeviceId());
        device.setConnectListener(listener);
        assertTrue(DlnaNetwork.waitFor(6000, () -> events.contains("onConnected")));
        // The first recorded call must be onDisconnected, ahead of the onConnected waited for
        // above.
        assertEquals("onDisconnected", events.get(0));
        assertTrue(device.isConnected());
        // The renderer must report every MediaType2 value.
        assertEquals(EnumSet.allOf(MediaType2.class), device.getSupportedMediaTypes());

        device.disconnect();
        assertFalse(device.isConnected());
    }
}
