package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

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
public class UpnpDeviceDiscovery implements DeviceDiscovery {
  /**
   * 1 s start delay and 7 s limit, both counted from the startDiscovery call, so active discovery
   * lasts about 7000 - 1000 = 6000 ms.
   */
  private static final long START_DELAY_MS = TimeUnit.SECONDS.toMillis(1);
  private static final long DISCOVERY_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(7);

  private final AllConnectApplication application;
  private final DeviceListenerRegistry deviceManager;
  private final Device2 localDevice;

  private DiscoveryRequest discoveryRequest;
  private MainThreadPlaybackListener connectRequest;
  private Timer stopTimer;
  private Handler startHandler;
  private Runnable startRunnable;

  private String deviceId;

  @Inject
  public UpnpDeviceDiscovery(AllConnectApplication application, DeviceListenerRegistry deviceManager,
          LocalDevice localDevice) {
    this.application = application;
    this.deviceManager = deviceManager;
    this.localDevice = localDevice;
  }

  /**
   * Removes a connection listener.
   *
   * @param deviceConnectionListener The listener to be removed
   */
  @Override
  public void removeListener(ConnectionRegistry deviceConnectionListener) {
    deviceManager.removeListener(deviceConnectionListener);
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
          throws WifiRequirement {
    if (discoveryRequest != null) {
      deviceManager.removeListener(discoveryRequest);
    }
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

    // Start discovery delayed.
    Logger.debug("Starting discovery in %dms after Upnp Service is initialized", START_DELAY_MS);
    // new Handler() binds to the calling thread's Looper, so startDiscovery must run on a thread
    // that has one, such as the main thread.
    startHandler = new Handler();
    startRunnable = new Runnable() {
      @Override
      public void run() {
        try {
          deviceManager.startDiscovery();
        } catch (CacheException e) {
          // A failure is logged and discovery is stopped, so the listener is told it stopped.
          Logger.error("Start Discovery Failed, error=%s, message=%s", e.getErrorCode(), e.getErrorMessage());
          stopDiscovery();
        }
      }
    };
    startHandler.postDelayed(startRunnable, START_DELAY_MS);

    // Fires immediately, about 1 s before the delayed start actually runs.
    discoveryRequest.onDiscoveryStarted();

    // Force-stop discovery once the time limit has passed.
    if (stopTimer != null) {
      stopTimer.cancel();
    }
    final Timer timer = new Timer("StopDiscovery");
    stopTimer = timer;
    stopTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        synchronized (UpnpDeviceDiscovery.this) {
          if (stopTimer != timer) {
            return;
          }
          Logger.warn("Force stopping discovery after %dms", DISCOVERY_TIMEOUT_MS);
          // Runs on the timer thread, not on the Handler's thread.
          stopDiscovery();
        }
      }
    }, DISCOVERY_TIMEOUT_MS);
  }

  /**
   * Registers the listener for connection events.
   */
  @Override
  public void setConnectListener(ConnectionRegistry connectionCallbacks) {
    if (connectRequest != null) {
      deviceManager.removeListener(connectRequest);
    }

    // Only one connection listener is registered at a time; the previous one is removed first.
    connectRequest = new MainThreadPlaybackListener(connectionCallbacks);
    deviceManager.addListener(connectRequest);
  }

    /**
     * Return the device with specific device Id
     */
    @Override
    @Nullable
    public Device2 findDevice(@NonNull String deviceId) {
      Device2 device;
      if (deviceId.equals("LOCAL_DEVICE_ID")) {
        device = localDevice;
      } else {
        device = deviceManager.getDevice(deviceId);
      }
      return device;
    }

  /**
   * Sets the id of the selected device.
   */
  @Override
  public void setDeviceId(@Nullable String deviceId) {
    this.deviceId = deviceId;
  }

  /**
   * Stops discovery.
   */
  @Override
  public synchronized void stopDiscovery() {
    // As in a repeated call, discoveryRequest is not cleared, so each call reports
    // onDiscoveryStopped again.
    if (startRunnable != null) {
      startHandler.removeCallbacks(startRunnable);
      startRunnable = null;
    }
    deviceManager.removeListener(discoveryRequest);
    deviceManager.stopDiscovery();
    if (discoveryRequest != null) {
      discoveryRequest.onDiscoveryStopped();
    }

    if (stopTimer != null) {
      stopTimer.cancel();
      stopTimer = null;
    }
  }

  @Nullable
  @Override
  public Device2 getSelectedDevice() {
    // Null for a null or empty id and for an id the registry does not know; "LOCAL_DEVICE_ID" is
    // not mapped to localDevice here, unlike in findDevice.
    return !TextUtils.isEmpty(deviceId) ? deviceManager.getDevice(deviceId) : null;
  }
}
