/*
 * Walks a media server's directory tree breadth first on one background thread, browsing each
 * directory through DirectoryLoader and posting each media item to the main thread. The shared
 * single-thread executor runs loads one after another, so a second loadMedia call starts only
 * after the first has finished.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads every media of a media server by browsing its whole directory tree. Each media reaches the
 * callback on the main thread, then status 1, or status 2 when a Browse fails.
 */
final class MediaLoader2 {

    private static MediaLoader2 instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaLoader2() {
    }

    static synchronized MediaLoader2 getInstance() {
        if (instance == null) {
            instance = new MediaLoader2();
        }
        return instance;
    }

    void loadMedia(final MediaCallback callback, final Device2 device) {
        executor.execute(() -> {
            Deque<DirectoryInfo> pending = new ArrayDeque<>();
            pending.add(new DirectoryInfo.DirectoryInfoBuilder("0", "-1", device.getDeviceName(),
                    MediaSource.DMS, "/").build());
            try {
                while (!pending.isEmpty()) {
                    DirectoryInfo dir = pending.poll();
                    DirectoryLoader.fill(dir, DirectoryLoader.browse(device, dir.getID()));
                    // poll takes from the head while addAll appends at the tail, which is what
                    // makes the walk breadth first.
                    pending.addAll(dir.getSubdirectories().values());
                    for (final MediaInfo media : dir.getMediaMap().values()) {
                        handler.post(() -> callback.onMediaLoaded(media));
                    }
                }
                // Posted through the same main-thread handler after every onMediaLoaded, so status
                // 1 arrives after all of them.
                handler.post(() -> callback.onMediaStatus(1));
            } catch (Exception e) {
                Logger.warn("Loading the media of %s failed: %s", device.getDeviceName(), e);
                // Media posted before the failure stay delivered, and the walk stops at the
                // failing directory.
                handler.post(() -> callback.onMediaStatus(2));
            }
        });
    }
}
