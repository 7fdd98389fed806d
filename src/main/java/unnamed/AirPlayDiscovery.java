/*
 * Finds AirPlay receivers on the local network over DNS-SD and reports them to a
 * DeviceDiscoveryListener2. startDiscovery takes a Wi-Fi multicast lock and starts the embedded
 * DNS-SD engine; when the engine reports onStart, this object browses for "_airplay._tcp" and
 * "_raop._tcp" as the BrowseListener. Each found service goes to a new AirPlayResolver, which
 * calls onDeviceFound with the resolved address and port. Devices are kept in discoveredDevices by
 * RemoteDevice id, so when both service types of a receiver yield the same id they merge into one
 * entry. stopDiscovery undoes this, and restartDiscovery schedules a delayed start through a
 * cancellable RestartTask.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.selrirex.allconnect.devicemanager.internal.dnssd.BrowseListener;
import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSD;
import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSDEmbedded;
import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSDException;
import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSDService;

import java.util.HashMap;
import java.util.Map;

final class AirPlayDiscovery implements AirPlayDeviceListener, BrowseListener {

    /**
     * Keyed by RemoteDevice.getId() and cleared at every start and stop, so listeners are told
     * about each device again after a restart.
     */
    Map<String, RemoteDevice> discoveredDevices = new HashMap<>();

    /**
     * Holds this object so the anonymous DNSSDEmbedded.Listener in startDiscovery can pass it to
     * DNSSD.browse, where "this" would mean the anonymous listener.
     */
    private BrowseListener browseListener;
    /**
     * Handles of the two running browses; set in onStart and nulled by stopDiscovery.
     */
    private DNSSDService browseService, browseServiceRaop;
    private DeviceDiscoveryListener2 listener;
    private Context mContext;
    /**
     * Set true only in the engine's onStart callback, not when startDiscovery is called, so
     * restartDiscovery treats a start still in progress as not started.
     */
    private boolean started = false;
    /**
     * A new lock object is created on each start; null whenever no lock is held.
     */
    private WifiManager.MulticastLock multicastLock;
    /**
     * The most recently scheduled start, kept so a later restart request can cancel it.
     */
    private RestartTask restartTask;

    /**
     * Both arguments are required; the exception message names each one that was null.
     */
    public AirPlayDiscovery(Context context, DeviceDiscoveryListener2 listener) {
        if (context == null || listener == null) {
            throw new IllegalArgumentException(
                    (listener == null ? "DeviceDiscoveryListener is null. " : "") + (context == null ? "Context is null. " : ""));
        }
        this.listener = listener;
        mContext = context;
        browseListener = this;

        Logger.info("AirPlay Discovery Manager instantiated");

    }


    /**
     * Android needs a held multicast lock for the device to receive multicast DNS packets over
     * Wi-Fi. The lock is reference-counted, but since a fresh lock is created here each time, the
     * single release in releaseMulticastLock frees it.
     */
    private void acquireMulticastLock() {
        WifiManager wifiManager = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE));

        multicastLock = wifiManager.createMulticastLock("MDNS");
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();
        Logger.info("DNSSD Acquired Lock");
    }

    /**
     * Releases only a held lock, then drops the reference; a second call does nothing.
     */
    private void releaseMulticastLock() {
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
            multicastLock = null;
            Logger.info("DNSSD released Lock");
        }
    }

    /**
     * Also called from the engine's onEnd callback, so it can run twice for one session; the null
     * checks skip stopping browses that are already stopped.
     */
    public void stopDiscovery() {

        if (browseService != null) {
            browseService.stop();
            browseService = null;
        }
        if (browseServiceRaop != null) {
            browseServiceRaop.stop();
            browseServiceRaop = null;
        }

        DNSSDEmbedded.exit();
        releaseMulticastLock();
        discoveredDevices.clear();
        started = false;
        Logger.info("Stoped Airplay Discovery");
    }

    /**
     * If running, discovery stops now and starts again after 1000 ms; otherwise it starts after
     * 500 ms. Any earlier pending task is cancelled first in both branches.
     */
    public void restartDiscovery() {

        if (started) {
            stopDiscovery();    // stop Discovery, then start

            if (restartTask != null)
                restartTask.cancel();

            restartTask = new RestartTask();
            // The no-argument Handler binds to the calling thread's Looper, so this method must be
            // called on a thread that has one.
            new Handler().postDelayed(restartTask, 1000); //wait 1 seconds if started already
        } else {

            if (restartTask != null)
                restartTask.cancel();
            // if not started, just start discovery.
            // If there are two restart calls within 0.5 s, delay is cancelled, this will execute one start Airplay Discovery
            restartTask = new RestartTask();
            new Handler().postDelayed(restartTask, 500); //wait 0.5 seconds
        }
    }

    /**
     * Clearing and re-acquiring the lock first keeps repeated starts from holding more than one
     * lock.
     */
    public void startDiscovery() {

        discoveredDevices.clear();

        releaseMulticastLock();
        acquireMulticastLock();

        // The listener list is static and shared by all users of DNSSDEmbedded; clearing it drops
        // listeners from earlier init calls.
        DNSSDEmbedded.listeners.clear();
        // The "dnssd_address" preference goes to the engine through a static field before init; it
        // is null when never set.
        DNSSDEmbedded.address = PreferenceManager.getDefaultSharedPreferences(mContext).getString("dnssd_address", null);

        DNSSDEmbedded.init(new DNSSDEmbedded.Listener() {

            @Override
            public void onStart() {
                Logger.info("DNSSD onStart");
                // Browsing begins only after the engine reports it has started.
                started = true;
                //Browse for remote AirPlay and RAOP services in the local domain:
                try {
                    browseService = DNSSD.browse("_airplay._tcp", browseListener);
                    browseServiceRaop = DNSSD.browse("_raop._tcp", browseListener);
                } catch (DNSSDException e) {
                    Logger.error("Error: " + e.getMessage());
                }
            }

            @Override
            public void onEnd() {
                Logger.info("DNSSD onEnd");
                // When the engine ends by itself, everything is torn down as for an explicit stop.
                stopDiscovery();
            }

            @Override
            public void onError() {
                Logger.error("DNSSD onError");
            }
        });
    }

    /**
     * AirPlayDeviceListener Interface
     */
    @Override
    public void onDeviceFound(AirPlayDeviceInfo deviceInfo) {
        // Called once per resolved service, so one receiver can arrive twice, once from its
        // AirPlay service and once from its RAOP service. Example: an AirPlay resolve with ports
        // 7000/0 creates the entry; a later RAOP resolve with the same id and ports 0/5000 sets
        // raopPort 5000 on the stored info, which then holds both ports.
        if (deviceInfo == null)
            throw new IllegalArgumentException("deviceInfo is null");

        Logger.info("Airplay Device Discovered " + deviceInfo.getDeviceName() + " " + deviceInfo.getInetAddress().getHostAddress() + ":" + deviceInfo.getAirPlayPort() + ":" + deviceInfo.getRaopPort());

        RemoteDevice remoteDevice = new RemoteDevice(DeviceType.AIRPLAY, deviceInfo.getDeviceName(), deviceInfo);

        if (!discoveredDevices.containsKey(remoteDevice.getId())) {
            Logger.info("device ID:" + remoteDevice.getId() + " insert to map");
            discoveredDevices.put(remoteDevice.getId(), remoteDevice);
            notifyListener(remoteDevice);

        } else {
            // The stored AirPlayDeviceInfo is changed in place, then wrapped in a new RemoteDevice
            // with the newest name.
            AirPlayDeviceInfo device = (AirPlayDeviceInfo) discoveredDevices.get(remoteDevice.getId()).getDevice();

            // Only one port is copied per call: a non-zero AirPlay port wins and the RAOP port is
            // then ignored.
            if (deviceInfo.getAirPlayPort() != 0) { /* Airplay Service resolved*/
                device.setAirPlayPort(deviceInfo.getAirPlayPort());
            } else if (deviceInfo.getRaopPort() != 0) { /* Airplay raop Service resolved*/
                device.setRaopPort(deviceInfo.getRaopPort());
            }

            RemoteDevice updatedRemoteDevice = new RemoteDevice(DeviceType.AIRPLAY, deviceInfo.getDeviceName(), device);
            discoveredDevices.put(remoteDevice.getId(), updatedRemoteDevice);
            // Listeners get onDeviceAdded again for an id they already know, now carrying the
            // merged ports.
            notifyListener(updatedRemoteDevice);
        }
    }


    /**
     * Notifies the discovery listener of a discovered device.
     */
    public synchronized void notifyListener(RemoteDevice device) {
        if (listener != null && device != null) {
            listener.onDeviceAdded(device);
        }
    }


    /**
     * BrowseListener Interface
     */

    @Override
    public void operationFailed(DNSSDService service, int errorCode) {
        // Browse failures are only logged; the error code is not used.
        Logger.info("Browselistener operationFailed");
    }

    @Override
    public void serviceFound(DNSSDService browser, int flags, int ifIndex,
                             String serviceName, String regType, String domain) {
        Logger.info("serviceFound " + serviceName);

        // Incomplete results are skipped. Each remaining service gets its own resolver, which does
        // its work through the DNS-SD callbacks it registers.
        if (serviceName == null || regType == null || domain == null)
            return;

        AirPlayServiceInfo serviceInfo = new AirPlayServiceInfo(flags, ifIndex, serviceName, regType, domain);
        new AirPlayResolver(serviceInfo, this);
    }

    @Override
    public void serviceLost(DNSSDService browser, int flags, int ifIndex,
                            String serviceName, String regType, String domain) {
        // A lost service is only logged; its entry stays in discoveredDevices until the next start
        // or stop.
        if (serviceName == null)
            throw new IllegalArgumentException("Invalid argument");

        Logger.info("serviceLost " + serviceName);
    }

    /**
     * Class needed for restarting device discovery with delay.
     */
    class RestartTask implements Runnable {

        /**
         * Volatile so a cancel made on one thread is seen when the Handler runs the task.
         */
        private volatile boolean isCancelled = false;

        public void cancel() {
            isCancelled = true;
        }

        @Override
        public void run() {
            // A cancelled task stays posted but does nothing when run.
            if (!isCancelled)
                startDiscovery();
        }
    }
}
