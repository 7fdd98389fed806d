/*
 * Turns directory results into media results for a MediaCallback.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

final class MediaFilter {

    private MediaFilter() {
    }

    /**
     * Passes each media of a loaded directory to the media callback, then the status.
     */
    static class FilterCallback implements DirectoryCallback {

        private final MediaCallback callback;

        FilterCallback(MediaCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onDirectoryLoaded(DirectoryInfo directory) {
            // Only the directory's media map is forwarded, in its iteration order; onMediaStatus
            // is not called from here.
            for (MediaInfo media : directory.getMediaMap().values()) {
                callback.onMediaLoaded(media);
            }
        }

        @Override
        public void onDirectoryStatus(int status) {
            // The status code is passed on unchanged, so directory and media statuses use the same
            // values.
            callback.onMediaStatus(status);
        }
    }
}
