package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Threading wrapper.
 */
class TargetDeviceListener implements DeviceListener {

    private final DeviceListenerRegistry registry;
    private final DeviceListener delegate;
    private final MediaDevice targetDevice;
    private final Handler handler;

    public TargetDeviceListener(DeviceListener listener, DeviceListenerRegistry registry, MediaDevice device) {
        // Every callback to the delegate is posted to the main thread, including progress from the
        // target device.
        this.handler = new Handler(Looper.getMainLooper());
        this.registry = registry;
        this.delegate = listener;
        this.targetDevice = device;
    }

    @Override
    public void onPlayStarted(final MediaDevice mediaDevice) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onPlayStarted(mediaDevice);
            }
        });
    }

    @Override
    public void onProgress(final MediaDevice mediaDevice, final int milliSeconds) {
        // Removal runs on the calling thread before the post, so this progress event is still
        // delivered. Progress from any device not equal to the target leaves the listener
        // registered.
        if (mediaDevice.equals(targetDevice)) {
            // Unregister once the target device reports progress.
            registry.removeListener(TargetDeviceListener.this);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onProgress(mediaDevice, milliSeconds);
            }
        });
    }

    @Override
    public void onPlayStopped(final MediaDevice mediaDevice) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onPlayStopped(mediaDevice);
            }
        });
    }
}
