/*
 * Empty implementations of both MediaCallback methods, so a subclass overrides only the one it
 * needs.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public abstract class MediaCallbackAdapter implements MediaCallback {

    @Override
    public void onMediaLoaded(MediaInfo media) {
    }

    @Override
    public void onMediaStatus(int status) {
    }
}
