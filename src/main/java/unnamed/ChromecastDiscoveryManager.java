package unnamed;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

/**
 * Finds cast routes through MediaRouter and reports the ones that match the selector to the
 * listener as RemoteDevice objects. The start, stop and restart steps reach the router through
 * tasks posted to the main thread.
 */
final class ChromecastDiscoveryManager {
  private final String TAG = getClass().getSimpleName();
  // object used for discovery of different devices on the same network
  private final MediaRouter mediaRouter;
  // callback and listener for events fired from the different phases of the discovery, include info about cast devices
  private MediaRouter.Callback routeCallback;
  private final DeviceDiscoveryListener2 listener;

  private final Context mContext;
  // This is the selector that is used to match the discovery objects to the right type
  private MediaRouteSelector routeSelector;
  // handlers for discovering on the main thread
  private final Handler mainThreadHandler;
  // variables related to state
  private boolean discovering = false;
  private String castAppId = "CC1AD845";
  ChromecastDiscoveryManager(DeviceDiscoveryListener2 listener, Context context) {
    Logger.i("Creating ChromecastDiscoveryManager");
    // Both arguments are required. The message names every missing one, so both texts can appear
    // together.
    if (listener == null || context == null) {
      throw new IllegalArgumentException((listener == null ? "DeviceDiscoveryListener is null. " : "")
          + (context == null ? "Context is null. " : ""));
    }
    this.listener = listener;
    this.mContext = context;

    mediaRouter = MediaRouter.getInstance(this.mContext);
    // Tasks posted to this handler run on the context's main looper, so start, stop and restart
    // happen on the main thread.
    mainThreadHandler = new Handler(mContext.getMainLooper());
    // Build the route selector from the cast app id
    routeSelector = new MediaRouteSelector.Builder()
        .addControlCategory(CastMediaControlIntent.categoryForCast(castAppId))
        .build();
    // Create the callback for listening to events from the devices
    routeCallback = new RouteCallback();

  }

  /**
   * Stops device discovery by removing the discovery callback.
   */
  final void stopDiscovery() {
    mediaRouter.removeCallback(routeCallback);
  }


  /**
   * Starts device discovery by adding the discovery callback, then reports the already known routes that match the
   * selector.
   */
  final void startDiscovery() {
    // The callback is registered before the snapshot below is read, so a route that appears
    // afterwards still reaches onRouteAdded.
    mediaRouter.addCallback(routeSelector, routeCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    Logger.i("Starting ChromecastDiscovery, mMediaRouter.getRoutes().size()=%d", mediaRouter.getRoutes().size());
    // Routes the router already knows do not fire onRouteAdded, so they are reported from this
    // snapshot instead.
    for (MediaRouter.RouteInfo info : mediaRouter.getRoutes()) {
      Logger.d("info.getName()=%s", info.getName());
      if (!info.matchesSelector(routeSelector)) {
        Logger.d("!info.matchesSelector(mMediaRouteSelector=%s),info=%s", info.getName(),
            routeSelector.toString());
        continue;
      }
      Logger.d("Info matches selector");
      RemoteDevice device = createDevice(info);
      // createDevice returns null when isOnLocalNetwork() is false, and such routes are skipped here.
      if (device != null) {
        listener.onDeviceAdded(device);
      }
    }
  }

  /**
   * Restart the device discovery to make sure new devices are detected
   */
  final void restartDiscovery() {
    // Removing and re-adding the callback makes the router use the current routeSelector, which
    // setCastAppId may have replaced.
    mediaRouter.removeCallback(routeCallback);
    mediaRouter.addCallback(routeSelector, routeCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
  }



  /**
   * Creates the device, if the {@link CastDevice} is available on the local network
   * @param info route the cast device is read from
   * @return the device info bundled together with a {@link CastConnection}, or null
   */
  @Nullable
  private RemoteDevice createDevice(MediaRouter.RouteInfo info) {
    CastDevice castDevice = CastDevice.getFromBundle(info.getExtras());
    RemoteDevice device = null;
    // A device is built only when isOnLocalNetwork() is true. Otherwise the route is logged and null is
    // returned.
    if (castDevice.isOnLocalNetwork()) {
      CastConnection connection = new CastConnection(castDevice);
      device = new RemoteDevice(DeviceType.CHROMECAST, castDevice.getFriendlyName(),
          connection);
    } else {
      Logger.w("castDevice=%s, castDevice.isOnLocalNetwork()=%s", castDevice.getFriendlyName(),
          "false");
    }
    return device;
  }

  /**
   * Enables chromecast discovery
   */
  void enableDiscovery() {
    // The flag changes at once, but the start runs later on the main thread. The route callbacks
    // check this flag, so events are dropped as soon as discovery is disabled.
    discovering = true;
    mainThreadHandler.post(StartDiscoveryTask.create(this));
   }

  /**
   * Disable chromecast discovery
   */
  void disableDiscovery() {
    discovering = false;
    mainThreadHandler.post(StopDiscoveryTask.create(this));
  }

  /**
   * The selector is rebuilt right away. A restart is posted only while discovery is enabled,
   * because a later startDiscovery reads the new selector anyway.
   */
  void setCastAppId(String castAppId) {
    this.castAppId = castAppId;
    routeSelector = new MediaRouteSelector.Builder()
        .addControlCategory(CastMediaControlIntent.categoryForCast(this.castAppId))
        .build();
    if (isDiscovering()) {
      mainThreadHandler.post(RestartDiscoveryTask.create(this));
    }
  }

  boolean isDiscovering() {
    return discovering;
  }


  // This is the callback that is called when new devices are found or removed
  class RouteCallback extends MediaRouter.Callback {
    private RouteCallback() {
    }

    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
      if (discovering && route.matchesSelector(routeSelector)) {
        RemoteDevice device = createDevice(route);
        if (device != null) {
          listener.onDeviceAdded(device);
        }
      } else {
        Logger.w("onRouteAdded(mDiscovering=%s, route.matchesSelector(mMediaRouteSelector)=%s)", discovering,
            route.matchesSelector(routeSelector));
      }
    }

    @Override
    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
      if (discovering && route.matchesSelector(routeSelector)) {
        RemoteDevice device = createDevice(route);
        if (device != null) {
          listener.onDeviceAdded(device);
        }
      } else {
        Logger.w("onRouteChanged(mDiscovering=%s, route.matchesSelector(mMediaRouteSelector)=%s)", discovering,
            route.matchesSelector(routeSelector));
      }
    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
      // A new RemoteDevice is built from the removed route. It is not a stored instance.
      if (discovering && route.matchesSelector(routeSelector)) {
        RemoteDevice device = createDevice(route);
        if (device != null) {
          listener.onDeviceRemoved(device);
        }
      } else {
        Logger.w("onRouteRemoved(mDiscovering=%s, route.matchesSelector(mMediaRouteSelector)=%s)", discovering,
            route.matchesSelector(routeSelector));
      }
    }
  }
}
