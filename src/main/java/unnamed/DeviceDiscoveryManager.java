/*
 * Discovers and connects devices through a shared listener registry and reports to listeners
 * supplied by callers. startDiscovery checks that Wi-Fi is enabled and connected, registers a
 * DiscoveryRequest wrapping the caller's listener, starts discovery and arms a timer that calls
 * stopDiscovery after the time limit; a new start replaces both the request and the timer.
 * connectDevice and connectDeviceWithPassword keep one MainThreadPlaybackListener registered at a
 * time for connection events. findDevice maps the id "LOCAL_DEVICE_ID" to the injected local
 * device, and passwordEntered is one flag shared by every device.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrirex.allconnect.android.AllConnectApplication;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Handles discovering and connecting devices.
 *
 * <p>
 * Devices get found asynchronously, so instead of returning them
 * we touch a {@link DeviceDiscoveryListener} whenever we have
 * a new device.
 */
public class DeviceDiscoveryManager implements DeviceRepository {

    /**
     * 15 seconds, which is 15000 ms, between starting discovery and the forced stop.
     */
    private static final long DISCOVERY_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(15);

    // Whether a password has been entered for any device through this manager.
    private boolean passwordEntered = false;

    private final AllConnectApplication application;
    private final DeviceListenerRegistry deviceManager;
    private final Device2 localDevice;
    /**
     * Only returned by getDeviceId; the per-call deviceId parameters are separate values.
     */
    private final String deviceId;

    private DiscoveryRequest discoveryRequest;
    private MainThreadPlaybackListener connectRequest;
    /**
     * Timer armed by the latest startDiscovery; its task compares itself against this field to
     * know whether it is still current.
     */
    private Timer stopTimer;

    @Inject
    public DeviceDiscoveryManager(AllConnectApplication application, DeviceListenerRegistry deviceManager,
            LocalDevice localDevice, String deviceId) {
        this.application = application;
        this.deviceManager = deviceManager;
        this.localDevice = localDevice;
        this.deviceId = deviceId;
    }

    @Override
    public void removeListener(ConnectionRegistry connectionRegistry) {
        deviceManager.removeListener(connectionRegistry);
    }

    /**
     * Starts discovering devices asynchronously.
     *
     * <p>
     * When a device gets found, we touch the {@link DeviceDiscoveryListener}
     * with said device.
     *
     * @param deviceListener     gets touched when we find new devices, must not be null
     */
    @Override
    public synchronized void startDiscovery(DeviceDiscoveryListener deviceListener)
            throws WifiRequirement, CacheException {
        // Unregistering the previous request stops its listener from getting further results; that
        // listener is not sent onDiscoveryStopped.
        if (discoveryRequest != null) {
            deviceManager.removeListener(discoveryRequest);
        }

        // If either Wi-Fi check throws WifiRequirement, no new request is registered and discovery
        // is not started.
        WifiManager wifi = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            throw new WifiRequirement(WifiRequirement.Status.WIFI_NOT_ENABLED);
        }

        ConnectivityManager cnxManager = (ConnectivityManager)application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cnxManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (!network.isConnected()) {
            throw new WifiRequirement(WifiRequirement.Status.WIFI_NOT_CONNECTED);
        }

        discoveryRequest = new DiscoveryRequest(deviceListener);
        deviceManager.addListener(discoveryRequest);
        Logger.debug("Starting discovery");
        // A CacheException here leaves the new request registered but skips onDiscoveryStarted and
        // the timer, because the method exits first.
        deviceManager.startDiscovery();

        discoveryRequest.onDiscoveryStarted();

        // Force-stop discovery once the time limit has passed.
        if (stopTimer != null) {
            stopTimer.cancel();
        }
        // The local final reference lets the task tell its own timer apart from one armed by a
        // later start.
        final Timer timer = new Timer("StopDiscovery");
        stopTimer = timer;
        stopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (DeviceDiscoveryManager.this) {
                    // A task from an earlier start finds a newer timer or null and returns.
                    // Example: start at 0 s, restart at 10 s; if the first task still fires, its
                    // timer no longer matches, so the second discovery keeps running until 25 s.
                    if (stopTimer != timer) {
                        return;
                    }
                    Logger.warn("Force stopping discovery after %dms", DISCOVERY_TIMEOUT_MS);
                    // stopDiscovery is synchronized on this same object, so calling it while
                    // holding the lock re-enters without blocking.
                    stopDiscovery();
                }
            }
        }, DISCOVERY_TIMEOUT_MS);
    }

    /**
     * Connects the device, reporting progress to the given connection registry.
     */
    @Override
    public void connectDevice(String deviceId, ConnectionRegistry connectionRegistry)
            throws DeviceDisconnectedException {
        // The earlier ConnectionRegistry is unregistered so only the latest caller hears
        // connection events.
        if (connectRequest != null) {
            deviceManager.removeListener(connectRequest);
        }

        connectRequest = new MainThreadPlaybackListener(connectionRegistry);
        deviceManager.addListener(connectRequest);

        // The new listener is registered before the lookup, so it stays in place even when the
        // lookup finds nothing and the exception is thrown.
        Device2 device = findDevice(deviceId);
        if (device == null) {
            throw new DeviceDisconnectedException(ErrorCode2.NOT_INITIALIZED.getErrorMessage());
        }
        if (!device.isConnected()) {
            connectRequest.onDisconnected(device);
            try {
                // A CacheException from connect goes to the listener's onError with the exception
                // instead of propagating.
                deviceManager.connect(device);
            } catch(CacheException e) {
                connectRequest.onError(device, e);
            }
        } else {
            connectRequest.onConnected(device);
        }
    }

    @Override
    public void connectDeviceWithPassword(String deviceId, String password, ConnectionRegistry connectionRegistry)
            throws DeviceDisconnectedException {
        // Looks the id up in the registry directly rather than through findDevice; an id the
        // registry doesn't know does nothing, and connectDevice repeats the lookup through
        // findDevice.
        Device2 device = deviceManager.getDevice(deviceId);
        if (device != null) {
            device.setPassword(password);
            passwordEntered = true;
            connectDevice(deviceId, connectionRegistry);
        }
    }

    @Override
    public void disconnectDevice(String deviceId) {
        // A cancelled connect reports nothing more: its listener goes before the device does.
        if (connectRequest != null) {
            deviceManager.removeListener(connectRequest);
        }
        // The local device is never disconnected here, and an unknown id skips the disconnect.
        Device2 device = findDevice(deviceId);
        if (device != null && !device.equals(localDevice)) {
            deviceManager.disconnect(device);
        }
    }

    @Override
    @Nullable
    public String getDeviceName(String deviceId) {
        Device2 device = deviceManager.getDevice(deviceId);
        return device == null ? null : device.getDeviceName();
    }

    @Override
    @Nullable
    public boolean isDeviceConnected(String deviceId) {
        Device2 device = deviceManager.getDevice(deviceId);

        // deviceId must not be null, since equals is called on it; the local id counts as
        // connected whatever the registry returned.
        if (deviceId.equals("LOCAL_DEVICE_ID")) {
            return true;
        } else if (device == null) {
            return false;
        }

        return device.isConnected();
    }

    @Override
    public boolean isDeviceReady(String deviceId) {
        Device2 device = deviceManager.getDevice(deviceId);
        return (device == null) ? false : device.isDeviceReady();
    }

    /**
     * Return whether a password has been entered through this manager.
     * @param deviceId
     * @return true once a password has been entered for any device.
     */
    @Override
    public boolean isPasswordEntered(String deviceId) {
        // The deviceId argument is ignored; the answer is the shared flag set by any
        // connectDeviceWithPassword call that found its device.
        return passwordEntered;
    }

    /**
     * Return the device with specific device Id
     */
  @Nullable
  public Device2 findDevice(@NonNull String deviceId) {
    Device2 device;
    // The literal id selects the injected local device instead of a registry lookup.
    if (deviceId.equals("LOCAL_DEVICE_ID")) {
        device = localDevice;
    } else {
      device = deviceManager.getDevice(deviceId);
    }
    return device;
  }

  /**
   * Stops discovery.
   */
  @Override
  public synchronized void stopDiscovery() {
    // The field keeps its request after stopping, so a later stop calls onDiscoveryStopped on the
    // same request again.
    deviceManager.removeListener(discoveryRequest);
    deviceManager.stopDiscovery();
    if (discoveryRequest != null) {
      discoveryRequest.onDiscoveryStopped();
    }

    // Clearing the field makes any timer task still running see a mismatch and return without
    // stopping again.
    if (stopTimer != null) {
      stopTimer.cancel();
      stopTimer = null;
    }
  }

  @NonNull
  @Override
  public String getDeviceId() {
    return deviceId;
  }
}
