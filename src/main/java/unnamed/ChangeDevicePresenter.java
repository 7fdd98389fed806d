/*
 * Drives device selection. It runs device discovery, keeps the discovered devices keyed by id,
 * pushes each new one to the DeviceView, and connects to the device the user picks. Binding adds a
 * local device entry and starts discovery only when the last run is stale. Unbinding stops
 * discovery and every active extraction session. When a connection completes, a stream token or
 * media info set by attachStreamToken or attachMediaInfo is moved to or started on the new device.
 * Both listeners call back into the presenter, and they reach the view only while getView returns
 * one.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.os.SystemClock;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.activities.ChangeDeviceActivity;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Handles actions related to Device selection.
 */
public class ChangeDevicePresenter extends BasePresenter {

    // Time after which the discovery results are considered stale (in ms).
    private static final long DISCOVERY_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(2);
    /**
     * Minimum gap between two discovery starts. isDiscoveryTooRecent checks elapsed time against
     * it, so a rescan requested 500 ms after the previous start is skipped.
     */
    private static final long MIN_DISCOVERY_INTERVAL_MS = TimeUnit.SECONDS.toMillis(1);

    // Time at which the last discovery was started
    private long lastDiscoveryTime;

    /**
     * Devices keyed by id. onDeviceDiscovered ignores an id that is already present, so a device
     * is pushed to the view only the first time its id appears, until onDeviceRemoved or clear
     * drops it.
     */
    private final Map<String, Device2> discoveredDevices = new HashMap<>();
    private final Map<String, MediaExtractor> activeSessions = new HashMap<>();

    /**
     * Receives discovery callbacks from DeviceRepository.startDiscovery. Updates are ignored, and
     * removals only drop the map entry without touching the view.
     */
    private final DeviceDiscoveryListener discoveryListener = new DeviceDiscoveryListener() {
        @Override
        public void onDeviceDiscovered(Device2 device) {
            Logger.debug("DevicesPresenter.onDeviceDiscovered(name: %s, type: %s)", device.getDeviceName(),
                         device.getDeviceType());

            if (discoveredDevices.containsKey(device.getDeviceId())) {
                Logger.debug("Device %s already discovered.", device.getDeviceName());

            } else {
                discoveredDevices.put(device.getDeviceId(), device);
                addDeviceToView(device);
            }
        }

        @Override
        public void onDeviceUpdated(Device2 device) {
        }

        @Override
        public void onDeviceRemoved(Device2 device) {
            discoveredDevices.remove(device.getDeviceId());
        }

        @Override
        public void onDiscoveryStarted() {
            notifyDiscoveryStarted();
        }

        @Override
        public void onDiscoveryCompleted() {
            notifyDiscoveryFinished();
        }
    };

    /**
     * Passed to connectDevice and connectDeviceWithPassword. An AUTHENTICATION_REQUIRED error asks
     * the view for a password, any other error reports a failed change, and a successful
     * connection runs connectToDevice.
     */
    private final ConnectionRegistry connectionListener = new ConnectionRegistry() {
        @Override
        public void onError(final Device2 device, final CacheException error) {
            if (error.getErrorCode() == ErrorCode2.AUTHENTICATION_REQUIRED) {
                notifyAuthenticationRequired(device.getDeviceId());

            } else {
                notifyConnectionFailed();
            }
        }

        @Override
        public void onConnectionIssue(final Device2 device, final int i) {
        }

        @Override
        public void onDisconnected(final Device2 device) {
            notifyDeviceConnected(device.getDeviceName(), device.getDeviceId());
        }

        @Override
        public void onConnected(final Device2 device) {
            connectToDevice(device.getDeviceName(), device.getDeviceId());

            // Removed after connectToDevice has run, so the listener stops receiving callbacks
            // once this connection has been handled.
            deviceManager.removeListener(this);
        }
    };

    /**
     * Set by attachStreamToken or attachMediaInfo. connectToDevice prefers the token, which
     * switches an existing stream, and falls back to the media info, which starts a new stream.
     */
    private StreamToken pendingStreamToken = null;
    private MediaInfo pendingMediaInfo = null;
    /**
     * Set when discovery fails with a Wi-Fi error or requirement, reset on every bind and unbind,
     * and read through isSwitching.
     */
    private boolean switching = false;

    private final DeviceRepository deviceManager;
    private final StreamService streamManager;
    private final EventBus eventBus;

    @Inject
    public ChangeDevicePresenter(DeviceRepository deviceManager, StreamService streamManager, EventBus eventBus) {
        this.deviceManager = deviceManager;
        this.streamManager = streamManager;
        this.eventBus = eventBus;
    }

    private void notifyDeviceConnected(String deviceName, String deviceId) {
        final DeviceView view = (DeviceView) getView();

        if (view != null) {
            // Display connecting message
            view.onShowConnecting(deviceName, deviceId);
        }
    }

    /**
     * Runs once the chosen device is connected, reached either from the connection listener or
     * directly from selectDevice. With no bound view nothing happens, not even the stream switch.
     */
    private void connectToDevice(final String deviceName, final String deviceId) {
        eventBus.post(new TrackingEvent("track_switch_device_connected", "action_connected",
                                        "deviceName=" + deviceName));

        DeviceView view = (DeviceView) getView();

        if (view != null) {
            view.onUrlParsingFinished(deviceName, deviceId);

            if (pendingStreamToken != null) {
                Logger.debug("oldToken=%s", pendingStreamToken);

                try {
                    // Moves the pending stream to the new device. The view opens the device only
                    // when a non-null token comes back.
                    StreamToken newToken = streamManager.switchDevice(pendingStreamToken, deviceId);

                    if (newToken != null) {
                        view.openDevice(deviceId);
                    }
                } catch (StreamException e) {
                    Logger.error(e.toString());
                    notifyDeviceError(e);

                } catch (DeviceDisconnectedException e) {
                    Logger.error(e.toString());
                    // Disconnection and invalid arguments are turned into StreamExceptions that
                    // carry user-facing string resources, so the view receives a single error
                    // type.
                    notifyDeviceError(new StreamException("Device not connected", R.string.device_disconnected));

                } catch (IllegalArgumentException e) {
                    Logger.error(e.toString());
                    notifyDeviceError(new StreamException("Load media failed", R.string.load_fail_media));
                }

            } else if (pendingMediaInfo != null) {
                try {
                    // The returned token is not kept. Only a DeviceDisconnectedException changes
                    // the outcome: it reports failure instead of opening the device.
                    streamManager.playStream(deviceId, pendingMediaInfo);
                    view.openDevice(deviceId);
                } catch (DeviceDisconnectedException e) {
                    view.onChangeDeviceFailed();
                }
            }
        }
    }

    private void notifyDeviceDisconnected(String deviceName, String deviceId) {
        DeviceView view = (DeviceView) getView();

        if (view != null) {
            view.onSavePassword(deviceName, deviceId);
        }
    }

    private void notifyWifiRequired(WifiRequirement error) {
        switching = true;

        DeviceView view = (DeviceView) getView();

        if (view != null) {
            view.onWifiSettingsRequired(error);
        }
    }

    private void notifyWifiError(final CacheException error) {
        switching = true;

        final DeviceView view = (DeviceView) getView();
        if (view != null) {
            view.onWifiError(error);
        }
    }

    private void notifyDeviceError(StreamException error) {
        DeviceView view = (DeviceView) getView();

        if (view != null) {
            view.onDeviceError(error);
        }
    }

    /**
     * A device counts as media-capable when StreamService has a controller for its AUDIO token or
     * its IMAGE token.
     */
    private boolean hasMediaSupport(final String deviceId) {
        final StreamToken audioToken = StreamToken.fromDeviceId(deviceId, MediaType2.AUDIO);
        final StreamToken videoToken = StreamToken.fromDeviceId(deviceId, MediaType2.IMAGE);

        return streamManager.hasController(audioToken) || streamManager.hasController(videoToken);
    }

    private void notifyDeviceNeedsLogin(String deviceId) {
        DeviceView view = (DeviceView) getView();

        if (view != null) {
            view.onDeviceSelected(deviceId);
        }
    }

    private void notifyAuthenticationRequired(String deviceId) {
        DeviceView view = (DeviceView) getView();

        if (view != null) {
            view.onPasswordInvalid(deviceId);
        }
    }

    private void addDeviceToView(final Device2 device) {
        final DeviceView view = (DeviceView) getView();

        // The local device stays in the map but is never sent to the view as a list entry.
        if (view != null && !"LOCAL_DEVICE_ID".equals(device.getDeviceId())) {
            view.addDevice(device.getDeviceName(), ImageUtils.getDeviceIcon(device.getDeviceType()),
                           device.getDeviceId(), hasMediaSupport(device.getDeviceId()));
        }
    }

    private void notifyConnectionFailed() {
        final DeviceView view = (DeviceView) getView();

        if (view != null) {
            view.onChangeDeviceFailed();
        }
    }

    /**
     * True when less than MIN_DISCOVERY_INTERVAL_MS has passed since lastDiscoveryTime. For
     * example, 400 ms elapsed gives 400 < 1000, so the start is skipped.
     */
    private boolean isDiscoveryTooRecent() {
        Logger.debug("interval=" + Long.toString(SystemClock.elapsedRealtime() - lastDiscoveryTime));
        Logger.debug("MIN_INTERVAL_DISCOVERY=" + Long.toString(MIN_DISCOVERY_INTERVAL_MS));

        return SystemClock.elapsedRealtime() - lastDiscoveryTime < MIN_DISCOVERY_INTERVAL_MS;
    }

    /**
     * lastDiscoveryTime starts at 0, so the first check compares against device uptime. Any uptime
     * above 120000 ms (two minutes) counts as stale, and discovery runs.
     */
    private boolean isDiscoveryStale() {
        return SystemClock.elapsedRealtime() - lastDiscoveryTime > DISCOVERY_TIMEOUT_MS;
    }

    private void notifyDiscoveryStarted() {
        final DeviceView view = (DeviceView) getView();

        if (view != null) {
            view.onWifiPrompt();
        }
    }

    private void notifyDiscoveryFinished() {
        final DeviceView view = (DeviceView) getView();

        if (view != null) {
            view.onDevicesLoaded();
        }
    }

    /**
     * Connects using the password path. On success the view is then asked to save the password,
     * through notifyDeviceDisconnected. A DeviceDisconnectedException reports a failed change
     * instead.
     */
    public void connect(String deviceName, String deviceId) {
        try {
            deviceManager.connectDeviceWithPassword(deviceName, deviceId, connectionListener);

            notifyDeviceDisconnected(deviceName, deviceId);
        } catch (DeviceDisconnectedException e) {
            notifyConnectionFailed();
        }
    }

    @Override
    public void onUnbind(final Object view) {
        unbindView((DeviceView) view);
    }

    @Override
    protected void onBind(final Object view) {
        bindView((DeviceView) view);
    }

    /**
     * The base bind runs first so that getView returns this view. The local device and all known
     * devices are then pushed, and discovery starts only if the results are stale.
     */
    protected void bindView(final DeviceView view) {
        super.onBind(view);

        switching = false;
        addLocalDevice();
        startDiscovery(false);
    }

    /**
     * The pending token is set after the base attach. connectToDevice reads it when a device
     * connects and gives it priority over pending media info.
     */
    public void attachStreamToken(final ChangeDeviceActivity view, final StreamToken streamToken, final String fragmentTag) {
        super.attach(view, fragmentTag);

        pendingStreamToken = streamToken;
    }

    public void attachMediaInfo(final ChangeDeviceActivity view, final MediaInfo mediaInfo, final String fragmentTag) {
        super.attach(view, fragmentTag);

        pendingMediaInfo = mediaInfo;
    }

    /**
     * A rescan forces a start unless the last start was less than a second ago; without a rescan,
     * only stale results trigger one. lastDiscoveryTime is updated before startDiscovery, so a
     * start that throws still counts toward the interval.
     */
    public void startDiscovery(final boolean rescan) {
        final boolean somethingIsWrong = isDiscoveryStale();

        if (rescan || somethingIsWrong) {
            try {
                if (!isDiscoveryTooRecent()) {
                    lastDiscoveryTime = SystemClock.elapsedRealtime();

                    Logger.debug("start new discovery...");
                    deviceManager.startDiscovery(discoveryListener);
                }
            } catch (CacheException error) {
                notifyWifiError(error);
            } catch (WifiRequirement error) {
                notifyWifiRequired(error);
            }
        }
    }

    /**
     * Stops discovery and every extractor in activeSessions before the base unbind. The
     * discovered-device map is kept, so a later bind shows those devices again.
     */
    public void unbindView(final DeviceView view) {
        switching = false;

        deviceManager.stopDiscovery();

        for (MediaExtractor extractor : activeSessions.values()) {
            extractor.stop();
        }

        super.onUnbind(view);
    }

    /**
     * Only empties the map; the view is not updated here.
     */
    public void clear() {
        discoveredDevices.clear();
    }

    /**
     * Call whenever a device is selected.
     * @param deviceId Id of the corresponding device.
     */
    public void selectDevice(String deviceId) {
        eventBus.post(new TrackingEvent("track_switch_device", "action_connect",
                "deviceId=" + deviceId));

        // Selecting the device that is already active does nothing beyond posting the tracking
        // event.
        final String activeDeviceId = deviceManager.getDeviceId();
        final boolean isMediaDeviceChange = !deviceId.equals(activeDeviceId);

        if (isMediaDeviceChange) {
            // There are three paths. An already connected device goes straight to connectToDevice.
            // A ready device with no entered password makes the view ask for a login. Any other
            // device starts a connection whose outcome arrives on connectionListener.
            if (deviceManager.isDeviceConnected(deviceId)) {
                connectToDevice(deviceManager.getDeviceName(deviceId), deviceId);

            } else if (deviceManager.isDeviceReady(deviceId) && !deviceManager.isPasswordEntered(deviceId)) {
                notifyDeviceNeedsLogin(deviceId);

            } else {
                try {
                    deviceManager.connectDevice(deviceId, connectionListener);
                } catch (DeviceDisconnectedException e) {
                    notifyConnectionFailed();
                }
            }
        }
    }

    public void cancelDeviceSearch(String deviceId) {
        deviceManager.disconnectDevice(deviceId);
    }

    /**
     * Drops the devices without media support and shows the remaining ones again.
     */
    public void refresh() {
        // Keep only the devices with media support
        final Map<String, Device2> updatedDevices = new HashMap<>();

        // Filters into a separate map and then swaps the contents, so discoveredDevices is never
        // modified while its key set is being iterated.
        for (String deviceId : discoveredDevices.keySet()) {
            Device2 device = discoveredDevices.get(deviceId);

            if (hasMediaSupport(deviceId)) {
                updatedDevices.put(deviceId, device);
            }
        }

        discoveredDevices.clear();
        discoveredDevices.putAll(updatedDevices);

        // Repopulate the view
        for (final Device2 device : discoveredDevices.values()) {
            addDeviceToView(device);
        }
    }

    public void addLocalDevice() {
        // Adds the LocalDevice only once, then re-sends every known device; addDeviceToView skips
        // the local entry.
        if (!discoveredDevices.containsKey("LOCAL_DEVICE_ID")) {
            discoveredDevices.put("LOCAL_DEVICE_ID", new LocalDevice());
        }

        for (final Device2 device : discoveredDevices.values()) {
            addDeviceToView(device);
        }
    }

    public boolean isSwitching() {
        return switching;
    }
}
