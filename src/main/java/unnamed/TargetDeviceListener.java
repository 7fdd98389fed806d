/*
 * Wraps a DeviceListener so each callback reaches it on the main thread through a Handler on the
 * main looper. For one target device it also removes itself from the registry. When onDeviceError
 * reports that device, the removal happens on the calling thread before the delegate's callback is
 * posted, so that last callback is still delivered.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Threading wrapper.
 */
class TargetDeviceListener implements DeviceListener {

    private final DeviceListenerRegistry registry;
    private final DeviceListener delegate;
    private final Device2 targetDevice;
    private final Handler handler;

    public TargetDeviceListener(DeviceListener listener, DeviceListenerRegistry registry, Device2 device) {
        this.handler = new Handler(Looper.getMainLooper());
        this.registry = registry;
        this.delegate = listener;
        this.targetDevice = device;
    }

    @Override
    public void onDeviceLost(final Device2 mediaDevice) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onDeviceLost(mediaDevice);
            }
        });
    }

    @Override
    public void onDeviceError(final Device2 mediaDevice, final int milliSeconds) {
        // The match uses Device2.equals, so it depends on how that type defines equality.
        if (mediaDevice.equals(targetDevice)) {
            // Unregister once the target device reports progress.
            registry.removeListener(TargetDeviceListener.this);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onDeviceError(mediaDevice, milliSeconds);
            }
        });
    }

    @Override
    public void onDeviceConnected(final Device2 mediaDevice) {
        // Forwarded for every device, not only the target, and it never unregisters.
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onDeviceConnected(mediaDevice);
            }
        });
    }
}
