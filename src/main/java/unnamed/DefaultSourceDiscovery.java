/*
 * Runs a time-limited search for media servers on the shared DeviceListenerRegistry and passes the
 * results to one SourceDiscoveryListener per run. startDiscovery replaces any earlier run's
 * request, starts the registry and sets a timer that calls stopDiscovery. stopDiscovery cancels
 * the timer, detaches the request and stops the registry. Both methods are synchronized because
 * the timer fires on its own thread and both change the request and timer fields.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Discovers media servers through the registry, as DeviceDiscoveryManager does for renderers, and
 * reports only MEDIASERVER devices. Servers the registry already knows are reported at each start.
 */
public class DefaultSourceDiscovery implements SourceDiscovery {

    /**
     * 15 000 ms, counted from each start. A new start begins the count again.
     */
    private static final long DISCOVERY_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(15);

    private final DeviceListenerRegistry registry;
    private DiscoveryRequest discoveryRequest;
    private Timer stopTimer;

    public DefaultSourceDiscovery(DeviceListenerRegistry registry) {
        this.registry = registry;
    }

    @Override
    public synchronized void startDiscovery(final SourceDiscoveryListener listener) throws CacheException {
        // On a restart the earlier request is detached, so the earlier listener gets no more
        // events from the registry.
        if (discoveryRequest != null) {
            registry.removeListener(discoveryRequest);
        }
        // Only MEDIASERVER devices pass through. This adapter drops removals, so its listener is
        // never told that a server went away.
        discoveryRequest = new DiscoveryRequest(new DeviceDiscoveryListener() {
            @Override
            public void onDeviceDiscovered(Device2 device) {
                if (device.getDeviceType() == DeviceType.MEDIASERVER) {
                    listener.onSourceDiscovered(device);
                }
            }

            @Override
            public void onDeviceUpdated(Device2 device) {
                if (device.getDeviceType() == DeviceType.MEDIASERVER) {
                    listener.onSourceUpdated(device);
                }
            }

            @Override
            public void onDeviceRemoved(Device2 device) {
            }

            @Override
            public void onDiscoveryStarted() {
                listener.onDiscoveryStarted();
            }

            @Override
            public void onDiscoveryCompleted() {
                listener.onDiscoveryCompleted();
            }
        });
        // The request is registered before the registry starts, so devices reported while it
        // starts reach it.
        registry.addListener(discoveryRequest);
        registry.startDiscovery();
        discoveryRequest.onDiscoveryStarted();
        // Discovery is stopped, and its completion reported, once the time limit has passed.
        if (stopTimer != null) {
            // Cancelling the earlier timer keeps it from ending this new run early.
            stopTimer.cancel();
        }
        stopTimer = new Timer("StopSourceDiscovery");
        stopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopDiscovery();
            }
        }, DISCOVERY_TIMEOUT_MS);
        for (Device2 device : registry.getDevices().values()) {
            if (device.getDeviceType() == DeviceType.MEDIASERVER) {
                listener.onSourceDiscovered(device);
            }
        }
    }

    @Override
    public synchronized void stopDiscovery() {
        if (stopTimer != null) {
            // stopDiscovery may run on the timer's own thread. Timer allows cancel from inside its
            // task, and its thread ends once that task returns.
            stopTimer.cancel();
            stopTimer = null;
        }
        // With no request, a second stop or a stop before any start leaves the registry alone.
        if (discoveryRequest != null) {
            registry.removeListener(discoveryRequest);
            registry.stopDiscovery();
            discoveryRequest.onDiscoveryStopped();
            discoveryRequest = null;
        }
    }
}
