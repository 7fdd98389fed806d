/*
 * Wraps a ConnectionRegistry so that each callback it receives is handed to the wrapped instance
 * on the main thread. Each method captures its arguments, wraps the delegate call in a Runnable
 * and posts it to a Handler on the main looper. The caller returns before the delegate runs, even
 * when it already runs on the main thread, so the wrapped listener only ever sees these events
 * asynchronously.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Transfer responsibility of callbacks to the main thread.
 */
class MainThreadPlaybackListener implements ConnectionRegistry {

    private final ConnectionRegistry delegate;
    /**
     * Bound to the main looper, so work posted through it runs on the UI thread whatever thread
     * built this wrapper.
     */
    private final Handler handler;

    /**
     * The wrapper can be created on any thread, because the Handler takes the main looper
     * explicitly rather than the current thread's.
     */
    public MainThreadPlaybackListener(ConnectionRegistry listener) {
        this.handler = new Handler(Looper.getMainLooper());
        this.delegate = listener;
    }

    @Override
    public void onError(final Device2 device, final CacheException exception) {
        final Device2 mediaDevice;
        final CacheException controlException;
        mediaDevice = device;
        controlException = exception;
        // post only queues the Runnable, so the delegate never runs on the caller's stack and an
        // exception thrown by the delegate surfaces on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onError(mediaDevice, controlException);
            }
        });
    }

    @Override
    public void onConnectionIssue(final Device2 device, final int millis) {
        final Device2 mediaDevice;
        final int milliSeconds;
        mediaDevice = device;
        milliSeconds = millis;
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onConnectionIssue(mediaDevice, milliSeconds);
            }
        });
    }

    @Override
    public void onDisconnected(final Device2 device) {
        final Device2 mediaDevice;
        mediaDevice = device;
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onDisconnected(mediaDevice);
            }
        });
    }

    @Override
    public void onConnected(final Device2 device) {
        final Device2 mediaDevice;
        mediaDevice = device;
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onConnected(mediaDevice);
            }
        });
    }
}
