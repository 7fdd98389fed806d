/*
 * Keeps one process-wide manager that sends connect and disconnect requests to a per-technology
 * manager chosen by RemoteDevice.getDeviceType(). It is also the connection and media-server
 * listener those managers report back to. Reports arrive in deviceAdded, deviceRemoved,
 * mediaServerAdded and mediaServerRemoved, which set the device's connected flag, update the
 * connected maps keyed by RemoteDevice.getId(), then notify each registered listener. create must
 * run before getInstance. The AllConnect manager is created lazily by the AllConnect session and
 * discovery calls, while the other managers are fixed at construction.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton class that works as an interface for different devices. Its functions are used to find and connect to
 * devices.
 */
public final class DeviceManager implements ConnectionListener, DeviceDescriptor {

  static {
    // Runs once, when the JVM initializes this class, and hands the bridge an instance that
    // forwards to this class's package-private methods.
    ManagerBridge.install(new ManagerBridgeImpl());
  }

  private final String TAG = getClass().getSimpleName();
  /**
   * Both maps are keyed by RemoteDevice.getId(); ConcurrentHashMap lets callers read the live map
   * while callbacks add or remove entries, without a ConcurrentModificationException.
   */
  private final Map<String, RemoteDevice> connectedDevices = new ConcurrentHashMap<>();
  private final Map<String, RemoteDevice> connectedMediaServers = new ConcurrentHashMap<>();
  /**
   * Copy-on-write lists let the notification loops iterate a snapshot, so a listener that adds or
   * removes listeners during a callback does not disturb the loop in progress.
   */
  private final List<ConnectionListener> deviceListeners = new CopyOnWriteArrayList<>();
  private final List<DeviceDescriptor> mediaServerListeners = new CopyOnWriteArrayList<>();
  /**
   * Set only by create and never cleared, so the first successful create call fixes the listeners,
   * context and enabled types for the process.
   */
  private static DeviceManager instance = null;


  /**
   * Null when the type was not enabled at construction; every connect and disconnect path for that
   * type checks for null and throws NOT_INITIALIZED_FOR_DEVICE_TYPE.
   */
  @Nullable AirPlayManager airPlayManager;
  @Nullable DlnaConnectionManager dlnaManager;
  @Nullable ChromecastManager chromecastManager;
  /**
   * Never set by the constructor; startAllConnectDiscovery, startAllConnectSession or
   * stopAllConnectSession creates it on first call, and until then ALLCONNECT_RECEIVER, FIRETV and
   * ROKU connects and disconnects throw.
   */
  @Nullable AllConnectManager allConnectManager;

  private Context mContext;

  /**
   * An empty supportedDevices map enables AirPlay, Chromecast and DLNA; a type mapped to false gets
   * no manager. The AllConnect manager is never created here.
   */
  private DeviceManager(@Nullable ConnectionListener deviceListener, @Nullable DeviceDescriptor mediaServerListener,
                        Context context, Map<DeviceType, Boolean> supportedDevices) {
    if (deviceListener != null)
      deviceListeners.add(deviceListener);
    if (mediaServerListener != null)
      mediaServerListeners.add(mediaServerListener);
    this.mContext = context;
    // An empty map enables the type outright; otherwise DeviceManager2.isServiceEnabled decides.
    // For example, if it reports only DLNA as enabled, airPlayManager and chromecastManager stay
    // null.
    if (supportedDevices.isEmpty() || DeviceManager2.isServiceEnabled(supportedDevices, DeviceType.AIRPLAY)) {
      airPlayManager = new AirPlayManager(this);
    }
    if (supportedDevices.isEmpty() || DeviceManager2.isServiceEnabled(supportedDevices, DeviceType.CHROMECAST)) {
      chromecastManager = new ChromecastManager(this, context);
    }
    if (supportedDevices.isEmpty() || DeviceManager2.isServiceEnabled(supportedDevices, DeviceType.DLNA)) {
      // This instance is passed as both listeners, so DLNA results come back through deviceAdded,
      // deviceRemoved and the media-server callbacks below, which update the maps before notifying
      // outside listeners.
      dlnaManager = new DlnaConnectionManager(this, this);
    }
  }

  /**
   * Throws NOT_INITIALIZED until create has built the instance.
   */
  static DeviceManager getInstance() {
    if (instance == null) {
      throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED);
    }
    return instance;
  }

  /**
   * Only logs; the DLNA and AllConnect paths still go ahead with no listener attached.
   */
  private void warnIfNoDeviceListeners() {
    if (deviceListeners.isEmpty()) {
      Logger.w("There is no DeviceConnectionListener attached");
    }
  }

  /**
   * Method for creating an instance of DeviceManager
   * @param deviceListener listener for device connection events, may be null
   * @param mediaServerListener listener for media server connection events, may be null
   * @param context application context
   * @param supportedDevices device types to create managers for; an empty map enables all of them
   * @return the single instance
   */
  static DeviceManager create(@Nullable ConnectionListener deviceListener,
                              @Nullable DeviceDescriptor mediaServerListener,
                              Context context,
                              Map<DeviceType, Boolean> supportedDevices) {
    // These argument checks run on every call, even when an instance already exists and the
    // arguments will be ignored.
    if (context == null) {
      throw new CastRuntimeException(ErrorCode2.INVALID_ARGUMENTS, "Context is null");
    }

    if (supportedDevices == null) {
      throw new CastRuntimeException(ErrorCode2.INVALID_ARGUMENTS, "Supported device map is null");
    }
    // Later calls return the first instance unchanged and do not apply their listeners or
    // supportedDevices map; more listeners must be attached with addDeviceListener or
    // addMediaServerListener.
    if (instance == null) {
      instance = new DeviceManager(deviceListener, mediaServerListener, context, supportedDevices);
    }
    return instance;
  }

  /**
   * Connect to the specific device with {@link AirPlayManager#connect(RemoteDevice)}
   */
  private void connectAirPlay(RemoteDevice device) {
    // These null checks repeat those in connectDevice and disconnectDevice, so the helpers also
    // throw if they are called directly for a disabled type.
    if (airPlayManager != null) {
      airPlayManager.connect(device);
    } else {
      throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE);
    }
  }

  private void disconnectAirPlay(RemoteDevice device, int forceTransportMode) {
    if (airPlayManager != null) {
      airPlayManager.disconnect(device, forceTransportMode);
    } else {
      throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE);
    }
  }

  private void disconnectChromecast(RemoteDevice device, int forceTransportMode) {
    if (chromecastManager == null) {
      throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE);
    }
    chromecastManager.disconnect(device, forceTransportMode);
  }
  private void connectChromecast(RemoteDevice device) {
    if (chromecastManager == null) {
      throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE);
    }
    chromecastManager.connect(device);
  }



  private void disconnectDlna(RemoteDevice device, int forceTransportMode) {
    if (dlnaManager == null)
      throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE);
    else {
      // The DLNA disconnect only reports the removal through deviceRemoved for DLNA-typed devices;
      // the DLNA manager makes no device call here.
      warnIfNoDeviceListeners();
      dlnaManager.handleDlnaDisconnect(device, forceTransportMode);
    }
  }

  private void disconnectAllConnect(RemoteDevice device, int forceTransportMode) {
    if (allConnectManager == null)
      throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE);
    else {
      warnIfNoDeviceListeners();
      allConnectManager.disconnect(device, forceTransportMode);
    }
  }
  private void connectDlna(RemoteDevice device) throws CacheException {
    if (dlnaManager == null)
      throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE);
    else {
      warnIfNoDeviceListeners();
      // The device is recorded only when DlnaDevice.loadProtocolInfo reports back through
      // deviceAdded, and not at all when no ConnectionManager service is found.
      dlnaManager.connectDlna(device);
    }
  }
  private void connectAllConnect(RemoteDevice device) {
    if (allConnectManager == null)
      throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE);
    else {
      warnIfNoDeviceListeners();
      Logger.d("Connect AllConnectReceiver called");
      allConnectManager.connect(device);
    }
  }

  /**
   * Returns the live field itself, so callers see later changes and can also modify it.
   */
  Map<String, RemoteDevice> getConnectedDevices() {
    return connectedDevices;
  }

  Map<String, RemoteDevice> getConnectedMediaServers() {
    return connectedMediaServers;
  }

  /**
   * Implementation of listener in {@link DeviceDescriptor}, removes connected media servers from the list of current
   * connected media servers.
   * @param device media server that has disconnected
   */
  @Override
  public void mediaServerRemoved(Device2 device, int forceTransportMethod) {
    // The cast requires every reported Device2 to be a RemoteDevice; any other implementation
    // fails with ClassCastException.
    RemoteDevice remoteDevice = (RemoteDevice) device;
    remoteDevice.setConnected(false);
    Logger.i("Media server removed from connected media servers: " + device.toString());
    // Listeners are notified even when the server was not in the map, for example a server that
    // never finished connecting.
    if (connectedMediaServers.containsKey(remoteDevice.getId())) {
      connectedMediaServers.remove(((RemoteDevice) device).getId());
    }
    for (DeviceDescriptor mediaServerListener : mediaServerListeners) {
      if (mediaServerListener != null)
        mediaServerListener.mediaServerRemoved(device, forceTransportMethod);
    }
  }

  /**
   * Implementation of listener in {@link ConnectionListener}, notifies the listeners that a device was removed
   * because of an error.
   * @param device disconnected device
   */
  @Override
  public void deviceRemovedWithError(Device2 device, CacheException throwable) {
    // Only forwards the error; the device keeps its connected flag and stays in connectedDevices
    // unless deviceRemoved is also called.
    Logger.i("Device removed from connected devices: " + device.toString());
    for (ConnectionListener deviceListener : deviceListeners) {
      if (deviceListener != null)
        deviceListener.deviceRemovedWithError(device, throwable);
    }
  }


  void addDeviceListener(ConnectionListener listener) {
    if (listener != null) {
      // Duplicates, judged by equals, are skipped, so registering the same listener twice still
      // gives one callback per event. Null throws INVALID_ARGUMENTS, unlike removeDeviceListener,
      // which ignores it.
      if (!deviceListeners.contains(listener)) {
        Logger.d("Adding connection listener");
        deviceListeners.add(listener);
      }
    } else {
      throw new CastRuntimeException(ErrorCode2.INVALID_ARGUMENTS);
    }
  }

  void addMediaServerListener(DeviceDescriptor listener) {
    if (listener != null) {
      if (!mediaServerListeners.contains(listener)) {
        mediaServerListeners.add(listener);
      }
    } else {
      throw new CastRuntimeException(ErrorCode2.INVALID_ARGUMENTS);
    }
  }

  /**
   * Implementation of listener in {@link DeviceDescriptor}, adds connected media servers to the list of current
   * connected media servers.
   * @param device media server that just was connected
   */
  @Override
  public void mediaServerAdded(Device2 device) {
    RemoteDevice remoteDevice = (RemoteDevice) device;
    remoteDevice.setConnected(true);
    Logger.i("Media server added to connected media servers: " + remoteDevice.toString());
    // put replaces any entry with the same id, so a repeated add keeps one entry holding the
    // newest object.
    connectedMediaServers.put(remoteDevice.getId(), remoteDevice);
    for (DeviceDescriptor mediaServerListener : mediaServerListeners) {
      if (mediaServerListener != null)
        mediaServerListener.mediaServerAdded(device);
    }
  }

  /**
   * Implementation of listener in {@link ConnectionListener}, notifies the listeners when a device connected loses
   * connection and removes it from the list of connected devices.
   * @param device disconnected device
   */
  @Override
  public void deviceRemoved(Device2 device, int forceTransportMode) {
    RemoteDevice remoteDevice = (RemoteDevice) device;
    remoteDevice.setConnected(false);
    Logger.i("Device removed from connected devices: " + remoteDevice.toString());
    if (connectedDevices.containsKey(remoteDevice.getId())) {
      connectedDevices.remove(remoteDevice.getId());
    }
    for (ConnectionListener deviceListener : deviceListeners) {
      if (deviceListener != null)
        deviceListener.deviceRemoved(device, forceTransportMode);
    }
  }

  void removeDeviceListener(ConnectionListener listener) {
    if (listener != null) {
      deviceListeners.remove(listener);
    }
  }

  void removeMediaServerListener(DeviceDescriptor listener) {
    if (listener != null) {
      mediaServerListeners.remove(listener);
    }
  }

  /**
   * Implementation of listener in {@link ConnectionListener}, notifies the listeners that a device just was added and
   * adds it to the list of connected devices.
   * @param device device that just was added
   */
  @Override
  public void deviceAdded(Device2 device) {
    RemoteDevice remoteDevice = (RemoteDevice) device;
    remoteDevice.setConnected(true);
    Logger.i("Device added to connected devices: " + remoteDevice.toString());
    // The same replacement rule applies here: a second add with an existing id overwrites the
    // earlier entry.
    connectedDevices.put(remoteDevice.getId(), remoteDevice);
    for (ConnectionListener deviceListener : deviceListeners) {
      Logger.d("Looping through listeners");
      if (deviceListener != null)
        deviceListener.deviceAdded(device);
    }
  }

  /**
   * Disconnects the device that the user selected
   */
  void disconnectDevice(RemoteDevice device, int forceTransportMode) {
    // A null device is ignored. MEDIASERVER reaches the default branch and does nothing; media
    // servers are disconnected through disconnectMediaServer.
    if (device != null) {
      switch (device.getDeviceType()) {
        case CHROMECAST:
          if (chromecastManager != null)
            disconnectChromecast(device, forceTransportMode);
          else {
            throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE);
          }
          break;
        case AIRPLAY:
          if (airPlayManager != null)
            disconnectAirPlay(device, forceTransportMode);
          else {
            throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE);
          }
          break;
        case DLNA:
          if (dlnaManager != null)
            disconnectDlna(device, forceTransportMode);
          else
            throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE);
          break;
        // These three types share the AllConnect manager, which exists only after one of the
        // AllConnect start or stop calls.
        case ALLCONNECT_RECEIVER:
        case FIRETV:
        case ROKU:
          if (allConnectManager != null)
            disconnectAllConnect(device, forceTransportMode);
          else
            throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE);
          break;
        default:
          break;
      }
    }
  }
  void disconnectMediaServer(RemoteDevice device, int forceTransportMode) {
    // There is no type check here; DlnaConnectionManager notifies only for MEDIASERVER devices but
    // still asks MediaRepository to deactivate any device passed in.
    if (dlnaManager != null)
      dlnaManager.handleMediaServerDisconnect(device, forceTransportMode);
    else
      throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE);
  }



  /**
   * Creates the AllConnect manager on first use, so this call and the session calls are what make
   * ALLCONNECT_RECEIVER, FIRETV and ROKU connections possible.
   */
  void startAllConnectDiscovery(String clientID) {
    if (allConnectManager == null) {
      allConnectManager = new AllConnectManager(this);
    }
    allConnectManager.startDiscovery(clientID);
  }



  /**
   * The new id is handed on to the Chromecast manager and is not stored here; without that manager
   * the call throws.
   */
  void setChromecastAppId(String appId) {
    if (chromecastManager != null)
      chromecastManager.setCastAppId(appId);
    else
      throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE);

  }


  void startAllConnectSession(String codeVal) {
    if (allConnectManager == null) {
      allConnectManager = new AllConnectManager(this);
    }
    allConnectManager.startSession(codeVal);
  }
  /**
   * Uses the same dispatch as disconnectDevice. A null device or an unhandled type is a no-op.
   */
  void connectDevice(RemoteDevice device) throws CacheException {
    Logger.d("connectDevice() called");
    // A null device or an unlisted type such as MEDIASERVER passes through with no effect; media
    // servers connect through connectMediaServer.
    if (device != null) {
      Logger.d("info is not null: " + device.getDeviceType());
      switch (device.getDeviceType()) {
        case CHROMECAST:
          if (chromecastManager != null)
            connectChromecast(device);
          else {
            throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE);
          }
          break;
        case AIRPLAY:
          if (airPlayManager != null)
            connectAirPlay(device);
          else {
            throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE);
          }
          break;
        case DLNA:
          if (dlnaManager != null)
            connectDlna(device);
          else {
            throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE);
          }
          break;
        case ALLCONNECT_RECEIVER:
        case FIRETV:
        case ROKU:
          Logger.d("AllConnect device connect");
          if (allConnectManager != null) {
            Logger.d("Manager not null, calling connect allconnect device");
            connectAllConnect(device);
          } else {
            throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE);
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Creates the manager even just to stop a session, so a stop call before any start still leaves
   * an AllConnect manager in place.
   */
  void stopAllConnectSession(String codeVal) {
    if (allConnectManager == null) {
      allConnectManager = new AllConnectManager(this);
    }
    allConnectManager.stopSession(codeVal);
  }
  void connectMediaServer(RemoteDevice device) throws CacheException {
    // Refuses to connect unless a media-server listener is registered, since the result reaches
    // callers only through those listeners.
    if (dlnaManager != null && !mediaServerListeners.isEmpty()) {
      dlnaManager.connectMediaServer(device);
    } else {
      // Builds a message that names each missing piece; with both missing it reads
      // "DLNAConnectionManager null No listeners found".
      String errorMessage = "";
      if (dlnaManager == null) {
        errorMessage += "DLNAConnectionManager null ";
      } if (mediaServerListeners.isEmpty()) {
        errorMessage += "No listeners found";
      }
      throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE, errorMessage);
    }
  }

}
