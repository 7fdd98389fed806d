/*
 * A hub between two SDK managers and four listener lists. Discovery callbacks it receives as
 * DeviceDiscoveryListener2 and MediaServerListener update the id-keyed device map and go on to
 * DiscoveryRequest listeners. Connection callbacks it receives as ConnectionListener go to
 * ConnectionRegistry and ConnectionListener listeners. Callbacks it receives as DeviceDescriptor
 * go to DeviceListener listeners. Instances come only from Builder, which creates both managers
 * and registers the registry with them. The concurrent map and copy-on-write lists let callbacks
 * arrive on other threads while callers read devices or change listeners.
 */
package unnamed;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's device manager. It joins the SDK's discovery (DeviceManager2, through DeviceBridge)
 * and connection (DeviceManager, through ManagerBridge) to the app's listeners, and keeps the
 * devices found so far by id.
 */
public class DeviceListenerRegistry implements ConnectionListener, DeviceDescriptor, DeviceDiscoveryListener2,
        MediaServerListener {

    private final Context context;
    /**
     * Keyed by getDeviceId. onDeviceAdded and onMediaServerAdded fill it. onDeviceRemoved drops
     * single entries and startDiscovery empties it. ConcurrentHashMap rejects null keys and
     * values, so a device whose id is null makes put throw.
     */
    private final Map<String, Device2> devices = new ConcurrentHashMap<>();
    /**
     * Each list gets one kind of event: discovery changes go to discoveryListeners, connection
     * changes to both connectionListeners and deviceListeners, and media-server connections to
     * serverListeners. Copy-on-write lets a listener remove itself during a callback without
     * breaking the loop in progress.
     */
    private final List<DiscoveryRequest> discoveryListeners = new CopyOnWriteArrayList<>();
    private final List<ConnectionRegistry> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<ConnectionListener> deviceListeners = new CopyOnWriteArrayList<>();
    private final List<DeviceListener> serverListeners = new CopyOnWriteArrayList<>();
    /**
     * Set in build before the registry is returned. The private constructor keeps an instance
     * without them from leaving Builder.
     */
    private DeviceManager2 discovery;
    private DeviceManager connections;
    /**
     * Only stored and returned here. It is not passed to either manager.
     */
    private String deviceName;

    private DeviceListenerRegistry(Context context) {
        this.context = context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            // The application context is used when there is one, so the registry does not keep a
            // shorter-lived context.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /**
         * DeviceManager comes first: DeviceManager2 asks it for connected devices as soon as a
         * device is found. Both keep the listeners of their first creation, so a later registry
         * joins them as a listener.
         */
        public DeviceListenerRegistry build() {
            DeviceListenerRegistry registry = new DeviceListenerRegistry(context);
            // The same empty map goes to both managers as their per-type settings.
            Map<DeviceType, Boolean> all = Collections.emptyMap();
            registry.connections = ManagerBridge.get().create(registry, registry, context, all);
            // The TV receivers' manager (FireTV, Roku, the app's own receiver) exists only once started.
            ManagerBridge.get().startAllConnectDiscovery(registry.connections, context.getPackageName());
            registry.discovery = DeviceBridge.get().createDeviceManager(registry, registry, context, all);
            ManagerBridge.get().addDeviceListener(registry.connections, registry);
            ManagerBridge.get().addMediaServerListener(registry.connections, registry);
            DeviceBridge.get().addListener(registry.discovery, registry);
            DeviceBridge.get().addMediaServerListener(registry.discovery, registry);
            try {
                UpnpEnvironment.getInstance().start(context);
            } catch (Exception e) {
                Logger.error(e, "UPnP could not start");
            }
            return registry;
        }
    }

    /**
     * The same id goes to both managers, the connection manager first.
     */
    public void setAppId(String appId) {
        ManagerBridge.get().setChromecastAppId(connections, appId);
        DeviceBridge.get().removeChromecastDevice(discovery, appId);
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Forgets the devices found before, then searches for renderers and media servers.
     */
    public void startDiscovery() throws CacheException {
        // Clearing first means getDevices, read right after this call, shows only devices reported
        // during initialize. Others appear as they are added.
        devices.clear();
        DeviceBridge.get().initialize(discovery);
        DeviceBridge.get().resetDeviceType(discovery, DeviceType.MEDIASERVER);
    }

    public void stopDiscovery() {
        DeviceBridge.get().restartDiscovery(discovery);
    }

    public Device2 getDevice(String id) {
        // A null id returns null without touching the map, since ConcurrentHashMap.get(null)
        // throws.
        return id == null ? null : devices.get(id);
    }

    /**
     * A found device, or one still connected after discovery forgot it.
     */
    public Device2 findDevice(String id) {
        // Lookup order: found devices, then connected devices, then connected media servers, and
        // the first hit wins. For example, a device that onDeviceRemoved dropped but that is still
        // connected comes from getConnectedDevices. The repeated id check keeps null away from the
        // bridge maps.
        Device2 device = getDevice(id);
        if (device == null && id != null) {
            device = ManagerBridge.get().getConnectedDevices(connections).get(id);
        }
        if (device == null && id != null) {
            device = ManagerBridge.get().getConnectedMediaServers(connections).get(id);
        }
        return device;
    }

    public Map<String, Device2> getDevices() {
        // A copy: callers may change it without affecting the registry, and later discoveries do
        // not appear in it.
        return new HashMap<>(devices);
    }

    public void connect(Device2 device) throws CacheException {
        // The device must be a RemoteDevice, or the cast throws ClassCastException. The same holds
        // for disconnect, connectServer and disconnectServer.
        ManagerBridge.get().connectDevice(connections, (RemoteDevice) device);
    }

    public void disconnect(Device2 device) {
        ManagerBridge.get().disconnectDevice(connections, (RemoteDevice) device, 0);
    }

    public void connectServer(Device2 device) throws CacheException {
        try {
            ManagerBridge.get().connectMediaServer(connections, (RemoteDevice) device);
        } catch (CacheException e) {
            for (DeviceListener listener : serverListeners) {
                listener.onDeviceError(device, e.getErrorCode().getErrorCode());
            }
            throw e;
        }
    }

    public void disconnectServer(Device2 device) {
        ManagerBridge.get().disconnectMediaServer(connections, (RemoteDevice) device, 0);
    }

    /**
     * The overload is chosen by the argument's compile-time type. A listener that implements
     * several of these types needs a cast and lands only in the chosen list. Adding it twice
     * stores it twice, and one remove takes out one copy.
     */
    public void addListener(DiscoveryRequest listener) {
        discoveryListeners.add(listener);
    }

    public void addListener(ConnectionRegistry listener) {
        connectionListeners.add(listener);
    }

    public void addListener(ConnectionListener listener) {
        deviceListeners.add(listener);
    }

    public void addListener(DeviceListener listener) {
        serverListeners.add(listener);
    }

    public void removeListener(DiscoveryRequest listener) {
        discoveryListeners.remove(listener);
    }

    public void removeListener(ConnectionRegistry listener) {
        connectionListeners.remove(listener);
    }

    public void removeListener(ConnectionListener listener) {
        deviceListeners.remove(listener);
    }

    public void removeListener(DeviceListener listener) {
        serverListeners.remove(listener);
    }

    /**
     * put replaces an earlier entry with the same id, so a re-added device is stored once but its
     * listeners are notified again.
     */
    @Override
    public void onDeviceAdded(Device2 device) {
        devices.put(device.getDeviceId(), device);
        for (DiscoveryRequest listener : discoveryListeners) {
            listener.onDeviceAdded(device);
        }
    }

    /**
     * The map is not touched here, so getDevice keeps the object stored when the device was added.
     */
    @Override
    public void onDeviceUpdated(Device2 device) {
        for (DiscoveryRequest listener : discoveryListeners) {
            listener.onDeviceUpdated(device);
        }
    }

    @Override
    public void onDeviceRemoved(Device2 device) {
        // Listeners are told even when the id was not in the map.
        devices.remove(device.getDeviceId());
        for (DiscoveryRequest listener : discoveryListeners) {
            listener.onDeviceRemoved(device);
        }
    }

    @Override
    public void onMediaServerAdded(Device2 device) {
        // Media servers share the map with other devices, so getDevices mixes both.
        // DefaultSourceDiscovery filters by MEDIASERVER.
        devices.put(device.getDeviceId(), device);
        for (DiscoveryRequest listener : discoveryListeners) {
            listener.onMediaServerAdded(device);
        }
    }

    @Override
    public void onMediaServerUpdated(Device2 device) {
        for (DiscoveryRequest listener : discoveryListeners) {
            listener.onMediaServerUpdated(device);
        }
    }

    @Override
    public void deviceAdded(Device2 device) {
        // ConnectionRegistry listeners are told before ConnectionListener listeners. Nothing is
        // caught, so a listener that throws stops delivery to those after it.
        for (ConnectionRegistry listener : connectionListeners) {
            listener.onConnected(device);
        }
        for (ConnectionListener listener : deviceListeners) {
            listener.deviceAdded(device);
        }
    }

    @Override
    public void deviceRemoved(Device2 device, int forceTransportMode) {
        // forceTransportMode goes only to ConnectionListener listeners. ConnectionRegistry
        // listeners get just the device.
        for (ConnectionRegistry listener : connectionListeners) {
            listener.onDisconnected(device);
        }
        for (ConnectionListener listener : deviceListeners) {
            listener.deviceRemoved(device, forceTransportMode);
        }
    }

    @Override
    public void deviceRemovedWithError(Device2 device, CacheException error) {
        for (ConnectionRegistry listener : connectionListeners) {
            listener.onError(device, error);
        }
        for (ConnectionListener listener : deviceListeners) {
            listener.deviceRemovedWithError(device, error);
        }
    }

    @Override
    public void mediaServerAdded(Device2 device) {
        for (DeviceListener listener : serverListeners) {
            listener.onDeviceConnected(device);
        }
    }

    /**
     * DeviceListener has no transport mode, so forceTransportMode is dropped here.
     */
    @Override
    public void mediaServerRemoved(Device2 device, int forceTransportMode) {
        for (DeviceListener listener : serverListeners) {
            listener.onDeviceLost(device);
        }
    }
}
