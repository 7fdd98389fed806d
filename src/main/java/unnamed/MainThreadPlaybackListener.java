package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Transfer responsibility of callbacks to the main thread.
 */
class MainThreadPlaybackListener implements ConnectionRegistry {

    private final ConnectionRegistry delegate;
    private final Handler handler;

    public MainThreadPlaybackListener(ConnectionRegistry listener) {
        // The handler is bound to the main looper, so every callback below reaches the delegate on
        // the main thread, whichever thread reported it. Each method returns before the delegate
        // runs.
        this.handler = new Handler(Looper.getMainLooper());
        this.delegate = listener;
    }

    @Override
    public void onPlayStarted(final MediaDevice device, final ControlException exception) {
        final MediaDevice mediaDevice;
        final ControlException controlException;
        mediaDevice = device;
        controlException = exception;
        // One handler runs its posted work in the order it was posted, so the delegate sees events
        // in the order they arrived here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onPlayStarted(mediaDevice, controlException);
            }
        });
    }

    @Override
    public void onProgress(final MediaDevice device, final int millis) {
        final MediaDevice mediaDevice;
        final int milliSeconds;
        mediaDevice = device;
        milliSeconds = millis;
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onProgress(mediaDevice, milliSeconds);
            }
        });
    }

    @Override
    public void onPlayStopped(final MediaDevice device) {
        final MediaDevice mediaDevice;
        mediaDevice = device;
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onPlayStopped(mediaDevice);
            }
        });
    }

    @Override
    public void onPlayError(final MediaDevice device) {
        final MediaDevice mediaDevice;
        mediaDevice = device;
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onPlayError(mediaDevice);
            }
        });
    }
}
