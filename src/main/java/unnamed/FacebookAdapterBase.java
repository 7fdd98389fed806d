/*
 * A static hook through which this package calls FacebookManager's internals. get returns the
 * registered adapter, each abstract method takes the FacebookManager to act on as its first
 * argument, and createManager builds one from an access token.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.internal.FacebookManager;

import rx.Observable;

/**
 * Reaches the package-private parts of FacebookManager from this package. FacebookManager
 * registers the one implementation, FacebookAdapter, when its class is initialized.
 */
public abstract class FacebookAdapterBase {

    private static FacebookAdapterBase instance;

    public static void register(FacebookAdapterBase adapter) {
        // A later registration replaces any earlier one.
        instance = adapter;
    }

    public static FacebookAdapterBase get() {
        if (instance == null) {
            // Only a call made before registration pays for this. Forcing initialization with
            // initialize set to true is what triggers the registration, and null is still returned
            // if none happened.
            try {
                Class.forName(FacebookManager.class.getName(), true, FacebookManager.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public abstract Observable<MediaInfo> getAlbumMedia(FacebookManager instance, AlbumInfo albumInfo, boolean forceFetch);

    public abstract Observable<MediaInfo> getMedia(FacebookManager instance, boolean forceFetch);

    public abstract Observable<AlbumInfo> getAlbums(FacebookManager instance, boolean forceFetch, boolean forceAll);

    public abstract void setAccessToken(FacebookManager instance, String accessToken);

    public abstract Observable<MediaInfo> getVideos(FacebookManager instance, boolean forceFetch);

    public abstract FacebookManager createManager(String accessToken);
}
