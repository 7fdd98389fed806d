/*
 * Runs DevicesPresenter against the app's real discovery, registry and UPnP stack, with a proxy
 * DevicesView that logs every call as text. setUp puts the phone on Wi-Fi and builds the presenter
 * over a fresh UpnpDeviceDiscovery. The tests check three things: that found renderers and the
 * server are listed and a renderer that stops is dropped after a rescan, that the Wi-Fi state
 * picks the prompt shown, and that stopping all playback unregisters the open stream controllers.
 * tearDown detaches the presenter and stops any devices started.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standins.DlnaStandIn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The device carousel's presenter with the app's discovery, registry and UPnP stack, against
 * stand-in devices on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DevicesPresenterTest {

    /**
     * A copy-on-write list lets waitFor read the log while the view proxy keeps appending to it.
     */
    private final List<String> shown = new CopyOnWriteArrayList<>();
    private AllConnectApplication app;
    private DevicesPresenter presenter;
    private DevicesView view;
    private List<DlnaStandIn> devices = Collections.emptyList();

    @Before
    public void setUp() {
        app = (AllConnectApplication) RuntimeEnvironment.getApplication();
        DlnaNetwork.phone(app);
        // Each view call is logged as the method name, plus a space and the first argument when
        // there are arguments, for example "addDevice Den TV".
        view = (DevicesView) Proxy.newProxyInstance(DevicesView.class.getClassLoader(), new Class[] {DevicesView.class},
                (proxy, method, args) -> shown.add(method.getName() + (args == null ? "" : " " + args[0])));
        presenter = new DevicesPresenter(new UpnpDeviceDiscovery(app, app.deviceListenerRegistry, new LocalDevice()),
                app.streamControllers, app.eventBus, app);
    }

    @After
    public void tearDown() {
        presenter.detach();
        DlnaNetwork.stop(devices);
    }

    /**
     * Asks the UPnP service's registry directly by device name; the test uses it to wait until the
     * stopped device has dropped out before it rescans.
     */
    private boolean upnpKnows(String name) throws CacheException {
        for (ConnectableDevice device : UpnpEnvironment.getUpnpService().getRegistry().getDevices()) {
            if (name.equals(device.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsEachRendererAndServerFoundAndNotOneThatStoppedAnswering() throws Exception {
        devices = DlnaNetwork.start(app, "Den TV", "Attic Speaker");
        presenter.attach(view, "DevicesActivity");
        assertTrue(shown.toString(), DlnaNetwork.waitFor(6000, () -> shown.contains("addDevice Den TV")
                && shown.contains("addDevice Attic Speaker") && shown.contains("addDevice Home Server")));

        // Index 1 is "Attic Speaker", because start adds the renderers in argument order and puts
        // Home Server last.
        devices.get(1).stop();
        assertTrue(DlnaNetwork.waitFor(6000, () -> !upnpKnows("Attic Speaker")));
        // Detaching, clearing the log, refreshing, reattaching and forcing a scan rebuild the list
        // from scratch, so only devices that still answer can show up in the new log.
        presenter.detach();
        shown.clear();
        presenter.refresh();
        presenter.attach(view, "DevicesActivity");
        presenter.scanForDevices(true);
        assertTrue(shown.toString(), DlnaNetwork.waitFor(6000, () -> shown.contains("addDevice Den TV") && shown.contains("addDevice Home Server")));
        assertFalse(shown.contains("addDevice Attic Speaker"));
    }

    @Test
    public void wifiOffOrNotConnectedAsksForWifiSettings() throws Exception {
        // With Wi-Fi both disabled and not connected, the last view call must end with
        // WIFI_NOT_ENABLED.
        DlnaNetwork.wifi(app, false, false);
        presenter.attach(view, "DevicesActivity");
        assertTrue(shown.toString(), shown.get(shown.size() - 1).endsWith("WIFI_NOT_ENABLED"));

        // With Wi-Fi enabled but not connected, a forced scan must end with WIFI_NOT_CONNECTED
        // instead.
        DlnaNetwork.wifi(app, true, false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        presenter.scanForDevices(true);
        assertTrue(shown.toString(), shown.get(shown.size() - 1).endsWith("WIFI_NOT_CONNECTED"));
    }

    @Test
    public void stopAllPlaybackClosesEveryStream() throws Exception {
        MediaInfo photo = new MediaInfo.MediaInfoBuilder(MediaType2.IMAGE, MediaSource.LOCAL, "/sdcard/a.jpg", "image/jpeg").build();
        // Playing one local photo on LOCAL_DEVICE_ID puts a controller into the app's
        // streamControllers map and registers it on its event bus.
        AllConnectApplication.getComponent().getService().playImagesFrom("LOCAL_DEVICE_ID", Collections.singletonList(photo), 0);
        StreamController stream = app.streamControllers.values().iterator().next();
        assertTrue(stream.getEventBus().isRegistered(stream));

        presenter.attach(view, "DevicesActivity");
        // stopAllPlayback must unregister that controller and make the view receive
        // onRefreshRequested2.
        presenter.stopAllPlayback();
        assertFalse(stream.getEventBus().isRegistered(stream));
        assertTrue(shown.contains("onRefreshRequested2"));
    }
}
