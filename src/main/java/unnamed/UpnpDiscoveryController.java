/*
 * Drives UPnP discovery for DLNA renderers, media servers, FIRETV and all-connect receivers
 * through one shared UPnP service, and turns registry events into RemoteDevice objects for the two
 * listeners. Each start method first sets its flag and then runs either a targeted search
 * (searchForDeviceType) or a general control point start (startUpnpDiscovery). Both of these
 * attach the single UpnpDeviceListener, replay devices the registry already holds, and schedule
 * themselves to retry when the service is not ready. UpnpDeviceListener matches each device and
 * its children by type string against the flags and reports matches through the notify methods.
 * Every stop method pauses the shared registry for all types and then clears only its own flag.
 */
package unnamed;

import android.os.Handler;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

final class UpnpDiscoveryController {
    final String TAG = this.getClass().getSimpleName();

    /**
     * Receives renderer, FIRETV, all-connect and ROKU devices; media servers go to
     * mediaServerListener instead.
     */
    private DeviceDiscoveryListener2 deviceListener;

    private MediaServerListener mediaServerListener;
    /**
     * A single listener instance is shared by every start method, so registry callbacks are
     * handled the same way whichever search started them.
     */
    private UpnpDeviceListener upnpListener;

    /**
     * These flags gate which types handleDeviceAdded and handleDeviceRemoved report; all start
     * false, so nothing is reported until a start method sets one.
     */
    private boolean rendererEnabled;
    private boolean mediaServerEnabled;
    private boolean fireTvEnabled;
    private boolean allConnectEnabled;

    private boolean searchEnabled;

    UpnpDiscoveryController(DeviceDiscoveryListener2 deviceListener, MediaServerListener mediaServerListener) {
        this.upnpListener = new UpnpDeviceListener();
        this.rendererEnabled = false;
        this.mediaServerEnabled = false;
        this.fireTvEnabled = false;
        this.allConnectEnabled = false;
        this.searchEnabled = false;
        // Both listeners are required; if either is null the constructor throws INVALID_ARGUMENTS.
        if(deviceListener != null && mediaServerListener != null) {
            this.deviceListener = deviceListener;
            this.mediaServerListener = mediaServerListener;
        } else {
            throw new CastRuntimeException(ErrorCode2.INVALID_ARGUMENTS); 
        }
    }

    /**
     * Pausing affects the registry for every device type, not just all-connect; if the pause
     * throws CacheException, the flag stays set.
     */
    void stopUpnpDiscovery() throws CacheException {
        pauseUpnpDiscovery();
        this.allConnectEnabled = false;
    }

    /**
     * Used by the FIRETV and all-connect starts. The service is fetched under the environment
     * lock; on CacheException a RetryTask is scheduled to call this method again, and the method
     * returns normally, so the caller sees success before discovery has begun.
     */
    void startUpnpDiscovery() throws CacheException {
        UpnpService upnp;
        synchronized (UpnpEnvironment.getInstance().getLock()) {
            try {
                upnp = UpnpEnvironment.getUpnpService();
            } catch (CacheException e) {
                //could be we're initializing. Retry it when UPnP initialized.
                UpnpEnvironment.getInstance().schedule(new RetryTask() {
                    @Override
                    public void execute() {
                        try {
                            startUpnpDiscovery();
                        } catch (CacheException e) {
                            Logger.error(e, "UPnP discovery failed");
                        }
                    }
                });
                return;
            }
        }
        // Every stop method pauses the registry, so a later start must resume it before devices
        // are reported again.
        if (upnp.getRegistry().isPaused()) {
            upnp.getRegistry().resume();
        }
        upnp.getRegistry().addListener(upnpListener);
        // Replays devices the registry already knows, so devices found before this start, or
        // before its flag was set, are reported now.
        for (Connectable d : upnp.getRegistry().getDevices()) {
            upnpListener.deviceAdded(d);
        }
        UpnpEnvironment.getUpnpService().getControlPoint().start();
    }

    /**
     * Both calls act on the one shared registry, so stopping any single type halts searching for
     * all of them until some start method resumes it.
     */
    void pauseUpnpDiscovery() throws CacheException {
        UpnpEnvironment.getUpnpService().getRegistry().stopSearching();
        UpnpEnvironment.getUpnpService().getRegistry().pause();
    }

    void startMediaRenderer() throws CacheException {
        // The flag is set before the search call, so devices replayed from the registry during that
        // call are checked against the new flag value.
        rendererEnabled = true;
        searchForDeviceType("MediaRenderer");
    }

    /**
     * The flag is cleared only after the pause succeeds; if the pause throws, rendererEnabled
     * stays true.
     */
    void stopMediaRenderer() throws CacheException {
        pauseUpnpDiscovery();
        rendererEnabled = false;
    }

    /**
     * The flag is set before searching so that media servers replayed during the search already
     * pass the mediaServerEnabled check.
     */
    void startMediaServerSearch() throws CacheException {
        this.mediaServerEnabled = true;
        searchForDeviceType("MediaServer");
    }

    void stopMediaServerSearch() throws CacheException {
        pauseUpnpDiscovery();
        this.mediaServerEnabled = false;
    }

    /**
     * Uses the general start instead of a targeted search; FIRETV devices arrive through the
     * replay and the listener callbacks.
     */
    void startFireTvSearch() throws CacheException {
        this.fireTvEnabled = true;
        startUpnpDiscovery();
    }

    void stopFireTvSearch() throws CacheException {
        pauseUpnpDiscovery();
        this.fireTvEnabled = false;
    }

    void startAllConnectSearch() throws CacheException {
        this.allConnectEnabled = true;
        startUpnpDiscovery();
    }

    /**
     * notify device listeners that a device is found by calling their
     * onDeviceAdded()
     *
     * @param device
     *            to notify as found
     */
    public synchronized void notifyDeviceFound(RemoteDevice device) {
        // Synchronized on the controller, so found and lost notifications coming from different
        // threads reach the listeners one at a time.
        if (deviceListener != null && device != null) {
            deviceListener.onDeviceAdded(device);
        }
    }

    /**
     * deviceType is the short UPnP type name passed in by the start methods, such as
     * "MediaRenderer". It is final because the retry task captures it and repeats the same search.
     */
    void searchForDeviceType(final String deviceType) throws CacheException {
        UpnpService upnp;
        synchronized (UpnpEnvironment.getInstance().getLock()) {
            try {
                upnp = UpnpEnvironment.getUpnpService();
            } catch (CacheException e) {
                //could be we're initializing. Retry it when UPnP initialized.
                UpnpEnvironment.getInstance().schedule(new RetryTask() {
                    @Override
                    public void execute() {
                        try {
                            searchForDeviceType(deviceType);
                        } catch (CacheException e) {
                            Logger.error(e, "UPnP discovery failed for %s", deviceType);
                        }
                    }
                });
                return;
            }
        }
        // The steps are the same as in startUpnpDiscovery: resume a paused registry, attach the
        // listener and replay known devices before sending the search.
        if (upnp.getRegistry().isPaused()) {
            upnp.getRegistry().resume();
        }
        upnp.getRegistry().addListener(upnpListener);
        for (Connectable d : upnp.getRegistry().getDevices()) {
            upnpListener.deviceAdded(d);
        }
        SearchTarget searchTarget = new SearchTarget(deviceType);
        // Sends a search for just this type; replies come back through the UpnpDeviceListener
        // callbacks, not through this method.
        upnp.getControlPoint().search(new SearchRequest(searchTarget));
    }

    /**
     * Media servers are routed to the media server listener, which keeps them in a map separate
     * from renderers.
     */
    public synchronized void notifyMediaServerFound(RemoteDevice device) {
        if (mediaServerListener != null && device != null) {
            mediaServerListener.onMediaServerAdded(device);
        }
    }

    /**
     * The device listener removes an entry only if its id is already known, so a lost event for a
     * device never reported as found has no effect.
     */
    public synchronized void notifyDeviceLost(RemoteDevice device) {
        if (deviceListener != null && device != null) {
            deviceListener.onDeviceRemoved(device);
        }
    }

    public synchronized void notifyMediaServerLost(RemoteDevice device) {
        if (mediaServerListener != null && device != null) {
        }
    }

    /**
     * Callback handed to UpnpEnvironment.schedule; execute reruns the start that failed, and logs
     * any CacheException rather than throwing it.
     */
    public interface RetryTask {
        public void execute();
    }

    /**
     * Receives registry callbacks and runs each device, plus its direct children, through
     * handleDeviceAdded or handleDeviceRemoved.
     */
    public class UpnpDeviceListener extends DeviceListenerAdapter {

        protected UpnpDeviceListener() {
        }

        /**
         * Handle the named connectable device added, making a RemoteDevice and calling the DeviceManager callback
         * @param d connectable to be casted to our RemoteDevice
         */
        private void handleDeviceAdded (Connectable d) {

            // A device without a type string is ignored. The checks below are separate ifs, so a
            // type string that contains more than one pattern is reported once for each match.
            if (d != null && d.getDeviceType() != null && d.getDeviceType().toString() != null) {
                Logger.info("Device discovered and added " + d.getDeviceType().toString() + " name: " + d.getName());

                // Renderers are reported only while online and while rendererEnabled is set. With
                // a manufacturer, the RemoteDevice gets that name; without one, the shorter
                // constructor is used; without a description, nothing is reported.
                if (d.getDeviceType().toString().contains("urn:schemas-upnp-org:device:MediaRenderer") &&
                        d.isOnline() && rendererEnabled) {

                    if (d.getDeviceDescription() != null && d.getDeviceDescription().getDeviceInfo() != null &&
                            d.getDeviceDescription().getDeviceInfo().getManufacturer() != null) {
                        UpnpDiscoveryController.this
                                .notifyDeviceFound(new RemoteDevice(DeviceType.DLNA, d.getDeviceDescription().getUdn(),
                                        d.getDeviceDescription().getDeviceInfo().getManufacturer(), new DlnaDevice(d)));
                    } else if (d.getDeviceDescription() != null) {
                        UpnpDiscoveryController.this.notifyDeviceFound(new RemoteDevice(DeviceType.DLNA,
                                d.getDeviceDescription().getUdn(), new DlnaDevice(d)));
                    }

                }
                // Media servers follow the same manufacturer rules as renderers but are reported
                // only while mediaServerEnabled is set.
                if (d.getDeviceType().toString().contains("urn:schemas-upnp-org:device:MediaServer") && d.isOnline()
                        && UpnpDiscoveryController.this.mediaServerEnabled) {
                    if (d.getDeviceDescription() != null && d.getDeviceDescription().getDeviceInfo() != null &&
                            d.getDeviceDescription().getDeviceInfo().getManufacturer() != null) {
                        UpnpDiscoveryController.this
                                .notifyMediaServerFound(new RemoteDevice(DeviceType.MEDIASERVER, d.getDeviceDescription().getUdn(),
                                        d.getDeviceDescription().getDeviceInfo().getManufacturer(), new DlnaDevice(d)));
                    } else if (d.getDeviceDescription() != null) {
                        UpnpDiscoveryController.this.notifyMediaServerFound(new RemoteDevice(DeviceType.MEDIASERVER,
                                d.getDeviceDescription().getUdn(), new DlnaDevice(d)));
                    }
                }
                // FIRETV candidates are DIAL devices whose manufacturer contains the fixed text,
                // taken only while fireTvEnabled is set; isOnline is not checked. The cast throws
                // ClassCastException if the connectable is not a ConnectableDevice.
                if (d.getDeviceType().toString().contains("urn:dial-multiscreen-org:device:dial:1") && d.getDeviceDescription() != null &&
                        d.getDeviceDescription().getDeviceInfo() != null &&
                        d.getDeviceDescription().getDeviceInfo().getManufacturer() != null &&
                        d.getDeviceDescription().getDeviceInfo().getManufacturer().contains("Amazon") && fireTvEnabled) {
                    ConnectableDevice airplay = (ConnectableDevice)d;
                    // The location becomes the session URL, so a device without one is skipped.
                    if (airplay.getLocation() != null) {
                        UpnpDiscoveryController.this
                                .notifyDeviceFound(new RemoteDevice(DeviceType.FIRETV, d.getDeviceDescription().getUdn(),
                                        d.getDeviceDescription().getDeviceInfo().getManufacturer(),
                                        new AirPlaySession(d, airplay.getLocation(), DeviceType.FIRETV)));
                    }
                }
                // The description's base URL is converted to a java.net.URL through its string
                // form; a malformed value is logged and the device is skipped.
                if (d.getDeviceType().toString().contains("urn:schemas-upnp-org:device:SelrirexMediaRenderer") && d.isOnline() &&
                        allConnectEnabled) {
                    if (d.getDeviceDescription() != null && d.getDeviceDescription().getBaseUrl() != null) {
                        try {
                            UpnpDiscoveryController.this
                                    .notifyDeviceFound(new RemoteDevice(DeviceType.ALLCONNECT_RECEIVER, d.getDeviceDescription().getUdn(),
                                            new AirPlaySession(d, new URL(d.getDeviceDescription().getBaseUrl().toString()),
                                                    DeviceType.ALLCONNECT_RECEIVER)));
                        } catch (MalformedURLException e) {
                            Logger.error("Error: " + e.getMessage());
                        }
                    }
                }
                if (d.getDeviceType().toString().contains("urn:schemas-upnp-org:device:AllConnectReceiver") && d.isOnline() &&
                        allConnectEnabled) {
                    // AllConnectReceiver devices use the device location as the session URL and
                    // are skipped when it is null.
                    ConnectableDevice airplay = (ConnectableDevice)d;
                    if (airplay.getLocation() != null) {
                        UpnpDiscoveryController.this
                                .notifyDeviceFound(new RemoteDevice(DeviceType.ALLCONNECT_RECEIVER, d.getDeviceDescription().getUdn(),
                                        new AirPlaySession(d, airplay.getLocation(), DeviceType.ALLCONNECT_RECEIVER)));
                    }
                }
                if (d.getDeviceType().toString().contains("urn:roku-com:device:player:1") && d.getHandler() != null &&
                        d.getHandler() instanceof HttpDevice) {
                    HttpDevice httpDevice = (HttpDevice)d.getHandler();
                    if(httpDevice != null && httpDevice.getUrl() != null && httpDevice.getUrl().getHost() != null) {
                        String host = httpDevice.getUrl().getHost();
                        try {
                            UpnpDiscoveryController.this
                                    .notifyDeviceFound(new RemoteDevice(DeviceType.ROKU, d.getDeviceDescription().getUdn(),
                                            new AirPlaySession(d,
                                                    new URL("http", host, 8060, ""), DeviceType.ROKU)));
                        } catch (MalformedURLException e) {
                            Logger.info("Couldn't create ROKU Device");
                        }
                    }
                }

                // Posting through a Handler on the main looper puts the Toast on the UI thread
                // whatever thread the callback ran on; DeviceManager2.getInstance() throws
                // NOT_INITIALIZED if the manager was never created.
                if (d.getDeviceType().toString().contains("SelrirexAllConnectSDKValidation")) {
                    Logger.info("*** YOU ARE USING ALL CONNECT SDK! ***");
                    new Handler(DeviceManager2.getInstance().mContext.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DeviceManager2.getInstance().mContext,
                                    "You are using AllConnect SDK", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }

        /**
         * Handle device removal, creating a RemoteDevice for the matching device type
         * @param d device to create and notify listeners about
         */
        private void handleDeviceRemoved (Connectable d) {
            // Uses the same type patterns and flags as handleDeviceAdded, but reports through the
            // lost notifications and builds FIRETV and all-connect sessions with a null URL.
            Logger.info("device removed");

            if (d != null && d.getDeviceType() != null && d.getDeviceType().toString() != null) {
                if (d.getDeviceType().toString().contains("urn:schemas-upnp-org:device:MediaRenderer") &&
                        d.isOnline() && rendererEnabled) {

                    if (d.getDeviceDescription() != null && d.getDeviceDescription().getDeviceInfo() != null &&
                            d.getDeviceDescription().getDeviceInfo().getManufacturer() != null) {
                        UpnpDiscoveryController.this.notifyDeviceLost(
                                new RemoteDevice(DeviceType.DLNA, d.getDeviceDescription().getUdn(),
                                        d.getDeviceDescription().getDeviceInfo().getManufacturer(), new DlnaDevice(d)));
                    } else if (d.getDeviceDescription() != null) {
                        UpnpDiscoveryController.this
                                .notifyDeviceLost(new RemoteDevice(DeviceType.DLNA, d.getDeviceDescription().getUdn(), new DlnaDevice(d)));
                    }

                }
                if (d.getDeviceType().toString().contains("urn:schemas-upnp-org:device:MediaServer") &&
                        d.isOnline() && mediaServerEnabled) {
                    if (d.getDeviceDescription() != null && d.getDeviceDescription().getDeviceInfo() != null &&
                            d.getDeviceDescription().getDeviceInfo().getManufacturer() != null) {
                        UpnpDiscoveryController.this
                                .notifyMediaServerLost(new RemoteDevice(DeviceType.MEDIASERVER, d.getDeviceDescription().getUdn(),
                                        d.getDeviceDescription().getDeviceInfo().getManufacturer(), new DlnaDevice(d)));
                    } else if (d.getDeviceDescription() != null) {
                        UpnpDiscoveryController.this
                                .notifyMediaServerLost(new RemoteDevice(DeviceType.MEDIASERVER, d.getDeviceDescription().getUdn(),new DlnaDevice(d)));
                    }
                }

                // For removal, the manufacturer must contain the longer fixed text, and the device
                // description is checked before it is used.
                if (d.getDeviceType().toString().contains("urn:dial-multiscreen-org:device:dial:1") && d.getDeviceDescription() != null &&
                        d.getDeviceDescription().getDeviceInfo() != null &&
                        d.getDeviceDescription().getDeviceInfo().getManufacturer() != null &&
                        d.getDeviceDescription().getDeviceInfo().getManufacturer().contains("Amazon.com, Inc.") && fireTvEnabled) {
                        UpnpDiscoveryController.this
                                .notifyDeviceLost(new RemoteDevice(DeviceType.FIRETV, d.getDeviceDescription().getUdn(),
                                        d.getDeviceDescription().getDeviceInfo().getManufacturer(),
                                        new AirPlaySession(d, null, DeviceType.FIRETV)));
                }

                if (d.getDeviceType().toString().contains("urn:schemas-upnp-org:device:SelrirexMediaRenderer") && d.isOnline() &&
                        allConnectEnabled) {
                        UpnpDiscoveryController.this
                                .notifyDeviceLost(new RemoteDevice(DeviceType.ALLCONNECT_RECEIVER, d.getDeviceDescription().getUdn(),
                                        new AirPlaySession(d, null,
                                                DeviceType.ALLCONNECT_RECEIVER)));
                }
                if (d.getDeviceType().toString().contains("urn:schemas-upnp-org:device:AllConnectReceiver") && d.isOnline() &&
                        allConnectEnabled) {
                        UpnpDiscoveryController.this
                                .notifyDeviceLost(new RemoteDevice(DeviceType.ALLCONNECT_RECEIVER, d.getDeviceDescription().getUdn(),
                                        new AirPlaySession(d, null,
                                                DeviceType.ALLCONNECT_RECEIVER)));
                }
            }
        }

        /**
         * Handles the device and then one level of children; grandchildren are not visited.
         */
        public void deviceAdded(final Connectable device) {
            handleDeviceAdded(device);
            if (device != null && device.hasChildren()) {
                Connectable[] children = device.getChildren();
                for (Connectable child : children) {
                    handleDeviceAdded(child);
                }
            }
        }

        @Override
        public void onDeviceDiscovered(DiscoveryContext dc, ServiceDevice device) {
            deviceRemoved(device);
        }

        @Override
        public void onDeviceAdded(DiscoveryContext dc, ConnectableDevice device) {
            deviceAdded(device);
        }

        /**
         * After a failed discovery, DIAL devices still go through deviceAdded. Any other device
         * whose manufacturer contains the fixed text is reported as FIRETV when it has a location,
         * and every other device is handled as removed.
         */
        @Override
        public void onDiscoveryFailed(DiscoveryContext dc, ConnectableDevice device, Exception error) {
            Logger.info("Device discovery failed " + (device.getDeviceDescription() != null ? device.getDeviceDescription().getUdn() : null));
            if (device != null && device.getDeviceType() != null &&
                    device.getDeviceType().toString() != null &&
                    device.getDeviceType().toString().contains("urn:dial-multiscreen-org:device:dial:1")) {
                deviceAdded(device);
            } else {
                if (device.getDeviceDescription() != null && device.getDeviceDescription().getDeviceInfo() != null &&
                        device.getDeviceDescription().getDeviceInfo().getManufacturer() != null &&
                        device.getDeviceDescription().getDeviceInfo().getManufacturer().contains("Amazon.com, Inc.")) {
                    if (device.getLocation() != null) {
                        UpnpDiscoveryController.this
                                .notifyDeviceFound(new RemoteDevice(DeviceType.FIRETV, device.getDeviceDescription().getUdn(),
                                        device.getDeviceDescription().getDeviceInfo().getManufacturer(),
                                        new AirPlaySession(device, device.getLocation(), DeviceType.FIRETV)));
                    }
                } else {
                    deviceRemoved(device);
                }
            }
        }

        /**
         * Mirrors deviceAdded: the device itself, then its direct children, each through
         * handleDeviceRemoved.
         */
        public void deviceRemoved(final Connectable device) {
            handleDeviceRemoved(device);
            if (device != null && device.hasChildren()) {
                Connectable[] children = device.getChildren();
                for (Connectable child : children) {
                    handleDeviceRemoved(child);
                }
            }
        }

        /**
         * An update is treated as a fresh add; DeviceManager2 then turns an id it already holds
         * into onDeviceUpdated for its listeners.
         */
        @Override
        public void onDeviceUpdated(DiscoveryContext dc, ConnectableDevice device) {
            deviceAdded(device);
        }

        @Override
        public void onDeviceRemoved(DiscoveryContext dc, ConnectableDevice device) {
            deviceRemoved(device);
        }
    }
}
