/*
 * Implements FacebookAdapterBase by delegating each call to a FacebookManager. createManager
 * builds a manager from an access token. The other methods take that manager as their first
 * argument and either return its Observable stream of albums, photos or videos, or update its
 * token.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.internal.FacebookManager;

import rx.Observable;

public final class FacebookAdapter extends FacebookAdapterBase {

    @Override
    public Observable<MediaInfo> getAlbumMedia(FacebookManager instance, AlbumInfo albumInfo, boolean forceFetch) {
        return instance.fetchAlbumPhotos(albumInfo, forceFetch);
    }

    @Override
    public Observable<MediaInfo> getMedia(FacebookManager instance, boolean forceFetch) {
        return instance.fetchPhotos(forceFetch);
    }

    @Override
    public Observable<AlbumInfo> getAlbums(FacebookManager instance, boolean forceFetch, boolean forceAll) {
        // forceFetch and forceAll are passed to listAlbums unchanged, so their effect is decided
        // there.
        return instance.listAlbums(forceFetch, forceAll);
    }

    @Override
    public void setAccessToken(FacebookManager instance, String accessToken) {
        // Updates the token on the manager that is passed in, rather than creating a new manager.
        instance.updateAccessToken(accessToken);
    }

    @Override
    public Observable<MediaInfo> getVideos(FacebookManager instance, boolean forceFetch) {
        return instance.fetchVideos(forceFetch);
    }

    @Override
    public FacebookManager createManager(String accessToken) {
        return new FacebookManager(accessToken);
    }

}
