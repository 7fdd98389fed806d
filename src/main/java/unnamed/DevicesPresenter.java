/*
 * Keeps the list of playback target devices for a devices screen and reports it to DevicesView.
 * The list is fed by a discovery listener and by existing playback controllers. Devices are keyed
 * by id in a map that both sources fill, and scanForDevices limits how often discovery restarts.
 * While a view is bound the presenter is registered on the event bus, so stream start and stop
 * events mark devices as streaming or not. A media item can be parked with setPendingMediaInfo and
 * is handed to the view when a known device is selected.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.os.SystemClock;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class DevicesPresenter extends BasePresenter<DevicesView> {

    /**
     * A non-forced scan runs only when more than two minutes have passed since the last scan
     * attempt.
     */
    private static final long STALE_THRESHOLD_MS = TimeUnit.MINUTES.toMillis(2);
    /**
     * No scan starts within one second of the previous attempt, forced or not.
     */
    private static final long MIN_DISCOVERY_INTERVAL_MS = TimeUnit.SECONDS.toMillis(1);

    private final DeviceDiscovery discovery;
    private final EventBus eventBus;
    private final AllConnectApplication application;
    /**
     * Devices by id. The listener stores an id only once, so rediscovering the same id does not
     * replace the stored device or show it again.
     */
    private final Map<String, Device2> devices = new HashMap<>();
    /**
     * Live controllers keyed by stream token, read here to tell whether a device is playing.
     * stopAllPlayback only posts close events and does not remove entries itself.
     */
    private final Map<StreamToken, StreamController> playbackControllers;
    /**
     * elapsedRealtime of the last scan attempt, 0 before the first one.
     */
    private long lastDiscoveryTime;
    private MediaInfo pendingMediaInfo;

    private final DeviceDiscoveryListener discoveryListener = new DeviceDiscoveryListener() {

        @Override
        public void onDeviceDiscovered(Device2 device) {

            Logger.debug("DevicesPresenter.onDeviceDiscovered(name: %s, type: %s)", device.getDeviceName(), device.getDeviceType());
            if (devices.containsKey(device.getDeviceId())) {
                Logger.debug("Device %s already discovered.", device.getDeviceName());
            } else {
                devices.put(device.getDeviceId(), device);
                showDiscoveredDevice(device);
            }
        }

        @Override
        public void onDeviceUpdated(Device2 device) {

            Logger.debug("DevicesPresenter.onDeviceUpdated(%s)", device);
        }

        // Only the map entry is dropped here.
        @Override
        public void onDeviceRemoved(Device2 device) {

            Logger.debug("DevicesPresenter.onDeviceRemoved(%s)", device);
            devices.remove(device.getDeviceId());
        }

        @Override
        public void onDiscoveryStarted() {

            DevicesPresenter.this.onDiscoveryStarted();
        }

        @Override
        public void onDiscoveryCompleted() {

            DevicesPresenter.this.onDiscoveryCompleted();
        }

    };

    @Inject
    public DevicesPresenter(DeviceDiscovery discovery, Map<StreamToken,
            StreamController> playbackControllers,
                            EventBus eventBus, AllConnectApplication application) {
        this.discovery = discovery;
        this.playbackControllers = playbackControllers;
        this.eventBus = eventBus;
        this.application = application;
    }

    private void reportDiscoveryFailure(WifiRequirement requirement) {

        DevicesView devicesView = getView();
        if (devicesView != null)
            devicesView.resetToWifiSettings(requirement);
    }

    private void reportError(CacheException error) {

        DevicesView devicesView = getView();
        if (devicesView != null)
            devicesView.onDiscoveryError(error);
    }

    /**
     * A null type is reported as "LocalDevice"; otherwise the enum constant's name is the tracking
     * label.
     */
    private void trackDeviceType(DeviceType deviceType) {

        String deviceTypeLabel = deviceType == null ? "LocalDevice" : deviceType.name();
        eventBus.post(new TrackingEvent(
                "track_device_type",
                "action_device_type",
                deviceTypeLabel));
    }

    private void notifyDeviceConnected(String deviceId) {

        DevicesView devicesView = getView();
        if (devicesView != null)
            devicesView.onStreamingStarted(deviceId);
    }

    private void notifyDeviceDisconnected(String deviceId) {

        DevicesView devicesView = getView();
        if (devicesView != null)
            devicesView.onStreamingStopped(deviceId);
    }

    /**
     * A device counts as playing when a controller exists for its audio or its image stream token.
     * Other media types are not checked.
     */
    private boolean hasActivePlayback(String deviceId) {

        StreamToken audioToken = StreamToken.fromDeviceId(deviceId, MediaType2.AUDIO);
        StreamToken imageToken = StreamToken.fromDeviceId(deviceId, MediaType2.IMAGE);
        return (playbackControllers.containsKey(audioToken)
                || playbackControllers.containsKey(imageToken));
    }

    private void showDiscoveredDevice(Device2 device) {

        DevicesView devicesView = getView();
        if (devicesView != null)
            devicesView.addDevice(device.getDeviceName(), ImageUtils.getDeviceIcon(device.getDeviceType()),
                    device.getDeviceId(), hasActivePlayback(device.getDeviceId()));
    }

    /**
     * The pending media is cleared only when a view received it. With no view it stays for a later
     * selection.
     */
    private void showDeviceWithPendingMedia(Device2 device) {

        DevicesView devicesView = getView();
        if (devicesView != null) {
            devicesView.onDeviceConnected(device.getDeviceName(), device.getDeviceId(),
                    ImageUtils.getDeviceIcon(device.getDeviceType()), pendingMediaInfo);
            pendingMediaInfo = null;
        }
    }

    private boolean discoveredRecently() {

        Logger.debug("interval=%d, MIN_INTERVAL_DISCOVERY=%d", SystemClock.elapsedRealtime() - lastDiscoveryTime, MIN_DISCOVERY_INTERVAL_MS);
        return (SystemClock.elapsedRealtime() - lastDiscoveryTime < MIN_DISCOVERY_INTERVAL_MS);
    }

    private boolean discoveryExpired() {

        long since = SystemClock.elapsedRealtime() - lastDiscoveryTime;
        return (since > STALE_THRESHOLD_MS);
    }

    private void onDiscoveryStarted() {

        DevicesView devicesView = getView();
        if (devicesView != null)
            devicesView.resetDevicePages();
    }

    /**
     * Posts a tracking event whose label is the current number of known devices, such as "3", then
     * tells the view the list changed.
     */
    private void onDiscoveryCompleted() {

        eventBus.post(new TrackingEvent(
                "track_discovery",
                "action_discovery_completed",
                Integer.toString(devices.size())
        ));

        DevicesView devicesView = getView();
        if (devicesView != null)
            devicesView.onDevicesChanged();
    }

    private void notifyAllPlaybackStopped() {

        DevicesView devicesView = getView();
        if (devicesView != null)
            devicesView.onRefreshRequested2();
    }

    @Override protected void onAttach(DevicesView devicesView) {bindView(devicesView);}

    @Override public void onDetach(DevicesView devicesView) {unbindView(devicesView);}

    /**
     * Attaches, shows devices that already have controllers, and runs a non-forced scan. It
     * registers on the event bus only if not already registered, so repeated binds do not register
     * twice.
     */
    protected void bindView(DevicesView devicesView) {

        super.onAttach(devicesView);
        loadKnownDevices();
        scanForDevices(false);

        if (!eventBus.isRegistered(this))
            eventBus.register(this);
    }

    /**
     * Example: a last scan at 10 000 ms and a current time of 70 000 ms give 60 000 ms elapsed. A
     * normal call returns because that is under two minutes, while a forced call proceeds because
     * it is over one second. The time is stored before discovery starts, so a failed attempt still
     * counts toward both limits.
     */
    public void scanForDevices(boolean immediately) {

        // rate limit the scans
        if ((!discoveryExpired() && !immediately)) return;
        if (discoveredRecently()) return;

        lastDiscoveryTime = SystemClock.elapsedRealtime();

        try {
            discovery.startDiscovery(discoveryListener);
        } catch (CacheException error) {
            reportError(error);
        } catch (WifiRequirement requirement) {
            reportDiscoveryFailure(requirement);
        }
    }

    /**
     * Stops discovery and unregisters from the bus before detaching, so stream events stop
     * reaching this presenter.
     */
    public void unbindView(DevicesView devicesView) {

        discovery.stopDiscovery();
        if (eventBus.isRegistered(this))
            eventBus.unregister(this);
        super.onDetach(devicesView);
    }

    public void clear() {

        devices.clear();
    }

    /**
     * When discovery knows the device, its type is tracked and the device is passed to the view
     * with the pending media. An unknown id instead prunes the list to devices with active
     * playback.
     */
    public void selectDevice(String deviceId) {

        Device2 device = discovery.findDevice(deviceId);
        Logger.debug("Trying to get device with id %s", deviceId);
        if ((device != null)) {
            Logger.debug("Device is %s", device.getDeviceName());
            trackDeviceType(device.getDeviceType());
            showDeviceWithPendingMedia(device);
        } else if (device == null) {
            Logger.debug("Device is null");
            refresh();
        }
    }

    public void disconnectDevice(String deviceId) {

        discovery.setDeviceId(deviceId);
    }

    public void setPendingMediaInfo(MediaInfo mediaInfo) {

        pendingMediaInfo = mediaInfo;
    }

    /**
     * EventBus delivers onEventMainThread handlers on the main thread. The stream token's device
     * id is reported as streaming.
     */
    public void onEventMainThread(StreamStartEvent event) {

        notifyDeviceConnected(event.getStreamToken().getDeviceId());
    }

    public void onEventMainThread(StreamStopEvent event) {

        notifyDeviceDisconnected(event.getStreamToken().getDeviceId());
    }

    /**
     * Keeps only devices with an audio or image controller and shows each again. For example, with
     * three known devices of which one is playing, two are dropped and a single addDevice call is
     * made.
     */
    public void refresh() {

        Map<String, Device2> devicesWithPlayback = new HashMap<>();

        for (String deviceId : devices.keySet()) {
            Device2 device = devices.get(deviceId);
            if (hasActivePlayback(deviceId))
                devicesWithPlayback.put(deviceId, device);
        }

        // keep only the devices with active playback
        devices.clear();
        devices.putAll(devicesWithPlayback);
        // refresh the UI to show the correct set of devices
        for (Device2 device : devices.values()) {
            showDiscoveredDevice(device);
        }
    }

    /**
     * Adds the device of each controller whose token is not for LOCAL_DEVICE_ID. It then shows
     * every known device, including ones already found by discovery, and reports the playing ones
     * as streaming.
     */
    public void loadKnownDevices() {

        for (StreamToken token : playbackControllers.keySet()) {
            String deviceId = token.getDeviceId();
            // filter local device playback controllers
            if (!"LOCAL_DEVICE_ID".equals(deviceId)) {
                devices.put(deviceId, playbackControllers.get(token).getDevice());
            }
        }

        for (Device2 device : devices.values()) {
            showDiscoveredDevice(device);
            if (hasActivePlayback(device.getDeviceId())) {
                notifyDeviceConnected(device.getDeviceId());
            }
        }
    }

    public Device2 getCurrentDevice() {

        return discovery.getSelectedDevice();
    }

    public boolean hasPlaybackControllers() {

        Logger.debug("mediaPlaybackControllers.size()=%d", playbackControllers.size());
        return !playbackControllers.isEmpty();
    }

    public void stopAllPlayback() {

        // Iterates over a copy of the controllers, so the loop is unaffected if handling a
        // CloseEvent changes the map. Each controller receives the event on its own bus.
        for (StreamController controller : new LinkedList<>(playbackControllers.values())) {
            controller.getEventBus().post(new CloseEvent(controller.getEventBus()));
        }
        notifyAllPlaybackStopped();
    }

    public MediaInfo getPendingMediaInfo() {

        return pendingMediaInfo;
    }

}
