package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

/**
 * Receives media items as they are found; the status is 1 done, 2 nothing found, 3 error.
 */
public interface MediaCallback {

    void onMediaLoaded(MediaInfo media);

    void onMediaStatus(int status);
}
