/*
 * Keeps one shared registry of discovered renderers and media servers, fed by up to three
 * discovery back ends, and passes every discovery event on to registered listeners. create builds
 * the singleton once and picks which back ends to construct from the services map; getInstance
 * then returns it, or throws if create never ran. The back ends call onDeviceAdded,
 * onDeviceRemoved and the media server callbacks, which update deviceMap or mediaServerMap under
 * this manager's lock and then notify each listener while holding that listener list's lock. The
 * start and stop methods only forward to back ends that were constructed, so a disabled service is
 * a silent no-op.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DeviceManager2 implements DeviceDiscoveryListener2, MediaServerListener {
    final private String TAG = this.getClass().getSimpleName();

    /**
     * Set only by create and never reset in this class; getInstance throws NOT_INITIALIZED until
     * it is set.
     */
    private static DeviceManager2 instance;
    /**
     * Each of these three back ends stays null when its service is not enabled, which is why every
     * start and stop method checks for null before forwarding.
     */
    ChromecastDiscoveryManager chromecastService;
    AirPlayDiscovery airplayService;
    UpnpDiscoveryController dlnaService;

    /**
     * Renderer-type devices keyed by RemoteDevice.getId(); onDeviceAdded, onDeviceRemoved and
     * clearDevices change it while holding this manager's monitor.
     */
    private Map<String,RemoteDevice> deviceMap = new HashMap<String, RemoteDevice>();
    /**
     * Media servers are kept apart from deviceMap, so resetting MEDIASERVER clears only this map
     * and resetting any other type clears only deviceMap.
     */
    private Map<String,RemoteDevice> mediaServerMap = new HashMap<String, RemoteDevice>();
    /**
     * The lists are synchronized wrappers, but iterating them still needs an explicit synchronized
     * block on the list, which every loop in this class takes.
     */
    private List<DeviceDiscoveryListener2> deviceListeners = Collections.synchronizedList(new ArrayList<DeviceDiscoveryListener2>());
    private List<MediaServerListener> mediaServerListeners = Collections.synchronizedList(new ArrayList<MediaServerListener>());

    Context mContext;

    static {
        // Installs a DeviceManagerBridge as DeviceBridge's bridge when this class is first
        // initialized; that bridge forwards to create, startAll, resetDeviceType and the listener
        // methods here.
        DeviceBridge.setBridge(new DeviceManagerBridge());
    }

    @SuppressWarnings("ConstantConditions")
    private DeviceManager2(DeviceDiscoveryListener2 deviceListener, MediaServerListener mediaServerListener, Context context, Map<DeviceType,Boolean> services) {
        // A null context or services map fails with INVALID_ARGUMENTS before any listener is
        // stored or back end built.
        if (context == null) {
            throw new CastRuntimeException(ErrorCode2.INVALID_ARGUMENTS);
        }

        if (services == null) {
            throw new CastRuntimeException(ErrorCode2.INVALID_ARGUMENTS);
        }

        // Null listeners are simply not registered; more can be added later through addListener or
        // addMediaServerListener.
        if(deviceListener != null) {
            synchronized(deviceListeners){
                deviceListeners.add(deviceListener);
            }
        }
        if(mediaServerListener != null) {
            synchronized(mediaServerListeners){
                mediaServerListeners.add(mediaServerListener);
            }
        }
        mContext = context;

        // An empty services map enables every back end; otherwise a back end is built only when
        // isServiceEnabled holds for its type. Example: {AIRPLAY: true, DLNA: false} builds
        // airplayService only.
        if (services.isEmpty() || isServiceEnabled(services, DeviceType.AIRPLAY)) {
            airplayService = new AirPlayDiscovery(mContext,this);
        }
        if (services.isEmpty() || isServiceEnabled(services, DeviceType.CHROMECAST)) {
            chromecastService = new ChromecastDiscoveryManager(this,mContext);
        }

        // One UPnP controller serves DLNA, ALLCONNECT_RECEIVER and FIRETV, so enabling any one of
        // them creates it; for example {FIRETV: true} creates dlnaService, and its start methods
        // then decide which device types are reported.
        if (services.isEmpty() ||
               isServiceEnabled(services, DeviceType.DLNA) ||
                isServiceEnabled(services, DeviceType.ALLCONNECT_RECEIVER) ||
                isServiceEnabled(services, DeviceType.FIRETV)) {
            // This manager is passed as both the device listener and the media server listener,
            // and the controller throws if either is null.
            dlnaService = new UpnpDiscoveryController(this,this);
        }

    }

    /**
     * A type is enabled when its key is present and its value is not Boolean.FALSE, so a key
     * mapped to TRUE or to null enables it and a missing key does not.
     */
    static boolean isServiceEnabled(Map<DeviceType,Boolean> services, DeviceType type) {
        return services.containsKey(type) && !Boolean.FALSE.equals(services.get(type));
    }

    static DeviceManager2 getInstance() {
        if (instance == null) {
            throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED);
        }
        return instance;
    }

    /**
     * The arguments are used only on the first call; later calls return the existing instance and
     * ignore the listeners, context and services they pass.
     */
    static DeviceManager2 create(DeviceDiscoveryListener2 deviceListener, MediaServerListener mediaServerListener, Context context, Map<DeviceType,Boolean> services ) {
        if (instance == null) {
            instance = new DeviceManager2(deviceListener,mediaServerListener, context,services);
        }

       return instance;
    }


    /**
     * this initialize all device discovery mechanisms
     * @throws CacheException
     */
    void startAll() throws CacheException {
        // deviceMap is cleared first, so devices found again are announced as added rather than
        // updated; mediaServerMap is kept, and no media server search starts here. The first UPnP
        // start that throws CacheException ends the sequence, so the later starts do not run.
        clearDevices();
        startAirplay();
        startChromecast();
        startDlna();
        startFireTv();
        startAllConnect();
    }

    /**
     * this will stop all device discovery mechanisms
     */
    public void restartDiscovery() {
        // Stops the AirPlay and Chromecast back ends and then every UPnP search; neither map is
        // cleared. Only the UPnP calls throw CacheException, and the first one that throws skips
        // the remaining stops and is logged.
        stopAirplay();
        stopChromecast();
        try {
            pauseDlna();
            stopMediaServer();
            stopFireTv();
            stopAllConnect();
        } catch (CacheException e) {
            Logger.error("Failed to initialize UPnP service, errorCode=%s,errorMsg=%s",e.getErrorCode(),e.getErrorMessage());
        }
    }

    /**
     * Stopping UPnP discovery pauses the shared registry, then clears the controller's all-connect
     * flag.
     */
    void stopAllConnect() throws CacheException{
        if (dlnaService != null) {
            dlnaService.stopUpnpDiscovery();
        }
    }

    void startChromecast() {
        if (chromecastService != null) {
            chromecastService.enableDiscovery();
        }
    }

    void stopChromecast() {
        if (chromecastService != null) {
            chromecastService.disableDiscovery();
        }
    }

    /**
     * Synchronized on this, the same monitor the add and remove callbacks hold while they change
     * deviceMap.
     */
    synchronized void clearDevices() {
        deviceMap.clear();
    }

    void startAirplay() {
        if (airplayService != null) {
            airplayService.restartDiscovery();
        }
    }

    void stopAirplay() {
        if (airplayService != null) {
            airplayService.stopDiscovery();
        }
    }

    void startDlna() throws CacheException {
        if (dlnaService != null) {
            dlnaService.startMediaRenderer();
        }
    }

    void pauseDlna() throws CacheException {
        if (dlnaService != null) {
            dlnaService.stopMediaRenderer();
        }
    }

    void startMediaServer() throws CacheException {
        if (dlnaService != null) {
            dlnaService.startMediaServerSearch();
        }
    }

    void stopMediaServer() throws CacheException {
        if (dlnaService != null) {
            dlnaService.stopMediaServerSearch();
        }
    }

    void startFireTv() throws CacheException {
        if (dlnaService != null) {
            dlnaService.startFireTvSearch();
        }
    }

    void stopFireTv() throws CacheException {
        if (dlnaService != null) {
            dlnaService.stopFireTvSearch();
        }
    }

    void startAllConnect() throws CacheException {
        if (dlnaService != null) {
            dlnaService.startAllConnectSearch();
        }
    }

    /**
     * adds a device discovery listener
     * 
     * @param listener
     *            a listener specified by user
     */
    void addListener(DeviceDiscoveryListener2 listener) {
        // A null listener is rejected; one already present (by equals) is not added again, so each
        // event reaches it once.
        if (listener == null) {
            throw new CastRuntimeException(ErrorCode2.INVALID_ARGUMENTS);
        }
        synchronized(deviceListeners){  
            for (DeviceDiscoveryListener2 currentListener : deviceListeners) {
                if (listener.equals(currentListener)) {
                    return;
                }
            }            
            deviceListeners.add(listener);
        }
    }

    /**
     * adds a media server discovery listener
     * @param listener
     */
    void addMediaServerListener(MediaServerListener listener) {
        // Same rules as addListener: null throws, and a listener already present by equals is not
        // added twice.
        if (listener == null) {
            throw new CastRuntimeException(ErrorCode2.INVALID_ARGUMENTS);
        }
        synchronized(mediaServerListeners) {
            for (MediaServerListener currentListener : mediaServerListeners) {
                if (listener.equals(currentListener)) {
                    return;
                }
            }
            mediaServerListeners.add(listener);
        }
    }


    /**
     * removes a device discovery listener
     * 
     * @param listener
     *            a listener specified by user
     */
    void removeListener(DeviceDiscoveryListener2 listener) {
        // Null and unregistered listeners are ignored; only the first equal entry is removed,
        // which is enough because the add methods keep entries unique.
        if (listener == null) {
            return;
        }
        synchronized(deviceListeners){
            Iterator<DeviceDiscoveryListener2> i = deviceListeners.iterator();
            while(i.hasNext()) {
                if (listener.equals(i.next())) {
                    i.remove();
                    break;
                }
            }
        }
    }

    /**
     * removes a media server discovery listener
     * @param listener
     */
    void removeMediaServerListener(MediaServerListener listener) {
        if (listener == null) {
            return;
        }
        synchronized(mediaServerListeners){
            Iterator<MediaServerListener> i = mediaServerListeners.iterator();
            while(i.hasNext()) {
                if (listener.equals(i.next())) {
                    i.remove();
                    break;
                }
            }
        }
    }

    /**
     * finds device for specified id, or null if it is not known
     * @param id
     */
    public Device2 getDevice(String id) {
        // Looks in deviceMap first, then mediaServerMap; returns null when the id is in neither.
        if (deviceMap.containsKey(id)) {
            return deviceMap.get(id);
        } else {
            return mediaServerMap.get(id);
        }
    }



    /**
     * listener for when a device is discovered
     * 
     * @param device
     *            corresponding device for an add event
     */
    @Override
    synchronized public void onDeviceAdded(Device2 device) {
        // A Device2 that is not a RemoteDevice throws ClassCastException here; a null device is
        // ignored.
        RemoteDevice remoteDevice = (RemoteDevice)device;
        if (remoteDevice != null) {
            Logger.info("discovered device:" + remoteDevice.getDeviceName());
            Logger.info("device ID:" + remoteDevice.getId());
            // Only an id not yet in deviceMap is stored and announced as added; a repeat sighting
            // becomes onDeviceUpdated instead.
            if(!deviceMap.containsKey(remoteDevice.getId())) {
                Logger.info("device ID:" + remoteDevice.getId() + " insert to map");
                // When the connected-devices map returned by DeviceManager.getInstance() holds an
                // entry for this device id, that object replaces the discovered one, so listeners
                // and getDevice receive the connected instance.
                Device2 connectedDevice = DeviceManager.getInstance().getConnectedDevices().get(device.getDeviceId());
                if (connectedDevice != null) {
                    remoteDevice = (RemoteDevice) connectedDevice; //if the device is currently connected, use the connected device instead
                }
                deviceMap.put(remoteDevice.getId(),remoteDevice);
                // Listener callbacks run while both this manager's monitor and the list's lock are
                // held.
                synchronized(deviceListeners) {
                    for (DeviceDiscoveryListener2 listener : deviceListeners) {
                        if (listener != null) {
                            listener.onDeviceAdded(remoteDevice);
                        }
                    }
                }
            } else {
                // Passes the newly discovered object, not the one already stored in deviceMap.
                this.onDeviceUpdated(device);
            }
        }
    }

    /**
     * restarts discovery for an individual device type
     * @param deviceType the device type
     * @throws CacheException
     */
    void resetDeviceType(DeviceType deviceType) throws CacheException {
        // A null type throws IllegalArgumentException before any map is cleared.
        if (deviceType == null) {
            throw new IllegalArgumentException("DeviceType is null.");
        }
        // MEDIASERVER clears only mediaServerMap; any other type clears all of deviceMap,
        // including other types' devices, before restarting just that type. Example:
        // resetDeviceType(AIRPLAY) also drops known CHROMECAST devices until they are
        // rediscovered.
        if (deviceType == DeviceType.MEDIASERVER) {
            synchronized (this) {
                mediaServerMap.clear();
            }
        } else {
            clearDevices();
        }
        switch (deviceType) {
            case AIRPLAY:
                startAirplay();
                break;
            case CHROMECAST:
                startChromecast();
                break;
            case DLNA:
                startDlna();
                break;
            case MEDIASERVER:
                startMediaServer();
                break;
            case FIRETV:
                startFireTv();
                break;
            case ALLCONNECT_RECEIVER:
                startAllConnect();
                break;
            // A type with no case here only has deviceMap cleared and starts no discovery.
            default:
                //no op
                break;
        }
    }


    @Override
    public void onDeviceUpdated(Device2 device) {
        // Not synchronized on the manager: it leaves deviceMap untouched and only forwards the
        // event to each listener.
        RemoteDevice remoteDevice = (RemoteDevice)device;
        synchronized(deviceListeners) {
            for (DeviceDiscoveryListener2 listener : deviceListeners) {
                if (listener != null) {
                    listener.onDeviceUpdated(remoteDevice);
                }
            }
        }
    }

    /**
     * just let chromecast discovery manager handle this one
     * @param appId
     */
    void removeChromecastDevice(String appId) {
        // Forwards the id to setCastAppId on the chromecast service; does nothing when that
        // service was not created.
        if (chromecastService != null) chromecastService.setCastAppId(appId);
    }

    /**
     * listener for when a device is removed
     * 
     * @param device
     *            corresponding device for a remove event
     */
    @Override
    synchronized public void onDeviceRemoved(Device2 device) {
        RemoteDevice remoteDevice = (RemoteDevice)device;
        if (remoteDevice != null) {
            Logger.warn("Removed device:" + remoteDevice.getDeviceName());
            // Removal is announced only for ids still in deviceMap, so removing the same id twice,
            // or one already cleared by clearDevices, produces no callback.
            if(deviceMap.containsKey(remoteDevice.getId())) {
                Logger.warn("Device exists in list: removing device and calling callback");
                deviceMap.remove(remoteDevice.getId());
                synchronized(deviceListeners) {
                    for (DeviceDiscoveryListener2 listener : deviceListeners) {
                        if (listener != null) {
                            listener.onDeviceRemoved(remoteDevice);
                        }
                    }
                }
            }
        }
    }

    /**
     * listener for when a media server device is discovered
     * 
     * @param device
     *            corresponding device for an add event
     */
    @Override
    synchronized public void onMediaServerAdded(Device2 device) {
        // Same flow as onDeviceAdded, but for media servers: null is ignored and a
        // non-RemoteDevice throws ClassCastException.
        RemoteDevice remoteDevice = (RemoteDevice)device;
        if (remoteDevice != null) {
            Logger.info("discovered media server:" + remoteDevice.getDeviceName());
            // A media server already in mediaServerMap is forwarded as an update instead of being
            // added again.
            if(!mediaServerMap.containsKey(remoteDevice.getId())) {
                // Here the connected instance comes from the connected media servers map, and it
                // replaces the discovered object when present.
                Device2 connectedDevice = DeviceManager.getInstance().getConnectedMediaServers().get(device.getDeviceId());
                if (connectedDevice != null) {
                    remoteDevice = (RemoteDevice) connectedDevice; //if the device is currently connected, use the connected device instead
                }
                mediaServerMap.put(remoteDevice.getId(),remoteDevice);
                synchronized(mediaServerListeners) {
                    for (MediaServerListener listener : mediaServerListeners) {
                        if (listener != null) {
                            listener.onMediaServerAdded(remoteDevice);
                        }
                    }
                }
            } else {
                this.onMediaServerUpdated(device);
            }
        }
    }

    @Override
    public void onMediaServerUpdated(Device2 device) {
        //pass update further
        RemoteDevice remoteDevice = (RemoteDevice) device;
        // Forwards the update to each media server listener while holding the list's lock;
        // mediaServerMap is not changed.
        synchronized(mediaServerListeners) {
            for (MediaServerListener listener : mediaServerListeners) {
                if (listener != null) {
                    listener.onMediaServerUpdated(remoteDevice);
                }
            }
        }
    }
}
