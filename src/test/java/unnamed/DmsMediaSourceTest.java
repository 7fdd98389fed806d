/*
 * Checks that DmsMediaSource connects the chosen media server through the registry before
 * browsing. Only Home Server is started and discovered, and then discovery is stopped. The source
 * and a BrowsePresenter are built from the server's id. startServer must change the reported name
 * from "Unknown" to the server's own name and leave the server connected; disconnect must then
 * release it.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;
import standins.DlnaStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A chosen media server connects through the registry before it is browsed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DmsMediaSourceTest {

    private List<DlnaStandIn> devices = Collections.emptyList();

    @After
    public void tearDown() {
        DlnaNetwork.stop(devices);
    }

    @Test
    public void startServerConnectsTheServerAndDisconnectLetsItGo() throws Exception {
        AllConnectApplication app = (AllConnectApplication) RuntimeEnvironment.getApplication();
        DlnaNetwork.phone(app);
        // No renderer names are passed, so only Home Server is started.
        devices = DlnaNetwork.start(app);
        final DeviceListenerRegistry registry = app.deviceListenerRegistry;
        registry.startDiscovery();
        assertTrue(DlnaNetwork.waitFor(6000, () -> DlnaNetwork.find(registry, "Home Server") != null));
        registry.stopDiscovery();

        final Device2 server = DlnaNetwork.find(registry, "Home Server");
        final DmsMediaSource source = new DmsMediaSource(registry, AllConnectApplication.getComponent().getPreferences(), server.getDeviceId());
        BrowsePresenter browser = new BrowsePresenter(source, server.getDeviceId(), null,
                new DeviceConnector(registry, server.getDeviceId()), new EventBus());
        assertEquals("Unknown", source.getDeviceName());
        // BrowserCallback is an inner class, so it needs a BrowsePresenter instance to be created;
        // here the presenter only supplies this callback.
        source.startServer(browser.new BrowserCallback());
        // The name is polled for up to 3 s because it changes only once the connection through the
        // registry completes.
        assertTrue(DlnaNetwork.waitFor(3000, () -> "Home Server".equals(source.getDeviceName())));
        assertTrue(server.isConnected());

        source.disconnect();
        assertFalse(server.isConnected());
    }
}
