/*
 * Adapts registry discovery events to a DeviceDiscoveryListener. Each event is wrapped in a
 * Runnable and posted to one main-thread Handler, so the listener runs on the UI thread in the
 * order the events were posted.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * The registry's side of one discovery: renderers and media servers found are handed to the
 * listener on the main thread.
 */
public class DiscoveryRequest implements DeviceDiscoveryListener2, MediaServerListener {

    private final DeviceDiscoveryListener delegate;
    private final Handler handler;

    public DiscoveryRequest(DeviceDiscoveryListener listener) {
        // The handler is bound to the main looper explicitly, so this request can be constructed
        // on any thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.delegate = listener;
    }

    @Override
    public void onDeviceAdded(final Device2 device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onDeviceDiscovered(device);
            }
        });
    }

    @Override
    public void onDeviceUpdated(final Device2 device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onDeviceUpdated(device);
            }
        });
    }

    @Override
    public void onDeviceRemoved(final Device2 device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onDeviceRemoved(device);
            }
        });
    }

    /**
     * Media servers are not reported separately: their add and update events reach the listener as
     * ordinary device events.
     */
    @Override
    public void onMediaServerAdded(Device2 device) {
        onDeviceAdded(device);
    }

    @Override
    public void onMediaServerUpdated(Device2 device) {
        onDeviceUpdated(device);
    }

    public void onDiscoveryStarted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onDiscoveryStarted();
            }
        });
    }

    /**
     * The registry's stop is passed on under the listener's name for it, onDiscoveryCompleted.
     */
    public void onDiscoveryStopped() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onDiscoveryCompleted();
            }
        });
    }
}
