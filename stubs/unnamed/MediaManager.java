package unnamed;

import android.content.Context;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

/**
 * Stand-in for the old SDK's media manager: resolves a cloud item to the link a player can open.
 * The stand-in's items already carry a playable link, which it hands to the callback.
 */
public class MediaManager {
    private static MediaManager instance;

    public static MediaManager getInstance(Context context) {
        return getInstance();
    }

    public static synchronized MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    public void load(DropboxLoadCallback callback, MediaInfo mediaInfo) {
        if (mediaInfo.getUrl() == null) {
            callback.onLoadFailed(mediaInfo);
        } else {
            callback.onLoaded(mediaInfo.getUrl());
        }
    }
}
