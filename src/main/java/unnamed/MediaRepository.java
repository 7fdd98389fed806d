/*
 * Acts as the single entry point for content. It keeps the media servers the app registers,
 * answers local-media queries through MediaStoreHelper and Facebook queries through one
 * FacebookManager, and handles Dropbox and media-server browsing through DropboxBrowser and the
 * content cache. The static instance exists only after create, and getInstance returns null before
 * that. browseDevice records the server whose root was loaded last, and browseDirectory uses it
 * for every directory that is not Dropbox, so a server's root must be browsed before its
 * subdirectories.
 */
package unnamed;

import android.text.TextUtils;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;
import com.selrirex.allconnect.contentmanager.internal.FacebookManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;

/**
 * The content facade: the phone's media store, the Facebook library and the resolving of media
 * links.
 */
public class MediaRepository {
    private static MediaRepository instance;

    private final AllConnectApplication application;
    private FacebookManager facebookManager;
    /**
     * Holds one listener per server, keyed by device ID; a second addServer with the same ID
     * replaces the listener.
     */
    private final Map<String, DeviceDescriptor> servers = new ConcurrentHashMap<>();
    /**
     * Set by browseDevice and read by browseDirectory; null until a root has been browsed.
     */
    private Device2 browsedServer;

    private MediaRepository(AllConnectApplication application) {
        this.application = application;
    }

    public static MediaRepository create(AllConnectApplication application) {
        // Each call replaces the shared instance, so references taken earlier from getInstance
        // still point to the old repository.
        instance = new MediaRepository(application);
        return instance;
    }

    public static MediaRepository getInstance() {
        return instance;
    }

    /**
     * Media servers the DLNA manager hands over, with the listener told when one connects.
     */
    public void addServer(Device2 server, DeviceDescriptor listener) {
        servers.put(server.getDeviceId(), listener);
    }

    /**
     * A server is connected once it offers a ContentDirectory to browse.
     */
    public void connectServer(Device2 server) {
        // A server that was never added, or was removed by deactivateServer, fails here with
        // NOT_INITIALIZED.
        DeviceDescriptor listener = servers.get(server.getDeviceId());
        if (listener == null) {
            throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED, "Server not added");
        }
        // A server counts only if it is a RemoteDevice wrapping a DlnaDevice whose UPnP device has
        // a ContentDirectory service; anything else is reported removed with code 0.
        if (server instanceof RemoteDevice && ((RemoteDevice) server).getDevice() instanceof DlnaDevice
                && ((DlnaDevice) ((RemoteDevice) server).getDevice()).getUpnpDevice()
                .findServiceByType(new ServiceType("ContentDirectory")) != null) {
            listener.mediaServerAdded(server);
        } else {
            listener.mediaServerRemoved(server, 0);
        }
    }

    public void deactivateServer(Device2 server) {
        servers.remove(server.getDeviceId());
    }

    /**
     * Fixed at true.
     */
    public static boolean isCachingEnabled() {
        return true;
    }

    private MediaStoreHelper helper() {
        // The helper is looked up on each call rather than held, always with the application.
        return MediaStoreHelper.getInstance(application);
    }

    public Observable<MediaInfo> getSongs() {
        return helper().loadAudio();
    }

    public Observable<ArtistInfo> getArtists() {
        return helper().loadArtists();
    }

    public Observable<MediaInfo> getArtistSongs(ArtistInfo info) {
        return helper().loadArtistAudio(info);
    }

    public Observable<AlbumInfo> getArtistAlbums(ArtistInfo info) {
        return helper().loadArtistAlbums(info);
    }

    public Observable<AlbumInfo> getMusicAlbums() {
        return helper().loadAudioAlbums();
    }

    public Observable<MediaInfo> getAlbumSongs(AlbumInfo info) {
        return helper().loadAlbumAudio(info);
    }

    public Observable<PlaylistInfo> getPlaylists() {
        return helper().loadPlaylists();
    }

    public Observable<MediaInfo> getPlaylistMedia(PlaylistInfo info) {
        return helper().loadPlaylistAudio(info);
    }

    public Observable<MediaInfo> getAllPhotos() {
        return helper().loadImages();
    }

    public Observable<AlbumInfo> getPhotoAlbums() {
        return helper().loadImageBuckets();
    }

    public Observable<MediaInfo> getPhotoAlbumMedia(AlbumInfo info) {
        return helper().loadAlbumImages(info);
    }

    public Observable<MediaInfo> getAllVideos() {
        return helper().loadVideos();
    }

    public Observable<AlbumInfo> getVideoAlbums() {
        return helper().loadVideoBuckets();
    }

    public Observable<MediaInfo> getVideoAlbumMedia(AlbumInfo info) {
        return helper().loadAlbumVideos(info);
    }

    public void setSourceId(String token) {
        // The first token creates the manager, and later tokens update that same manager, so the
        // Facebook getters below keep using one instance.
        if (facebookManager == null) {
            facebookManager = FacebookAdapterBase.get().createManager(token);
        } else {
            FacebookAdapterBase.get().setAccessToken(facebookManager, token);
        }
    }

    public Observable<MediaInfo> getPhotos(boolean noCache) {
        // noCache is passed through unchanged; these getters use whichever manager setSourceId
        // set, and pass null before setSourceId has run.
        return FacebookAdapterBase.get().getMedia(facebookManager, noCache);
    }

    public Observable<MediaInfo> getVideos(boolean noCache) {
        return FacebookAdapterBase.get().getVideos(facebookManager, noCache);
    }

    public Observable<MediaInfo> getAlbumImages(AlbumInfo info, boolean noCache) {
        return FacebookAdapterBase.get().getAlbumMedia(facebookManager, info, noCache);
    }

    public Observable<AlbumInfo> getImageAlbums(boolean noCache, boolean loadFully) {
        return FacebookAdapterBase.get().getAlbums(facebookManager, noCache, loadFully);
    }

    /**
     * Gives the item with a playable link: a Dropbox item without one gets it from Dropbox, any
     * other item is handed back as it is.
     */
    public void fetchMedia(MediaCallback callback, MediaInfo info) {
        // Only a Dropbox item with an empty URL is resolved, and only when a DropboxBrowser
        // exists; without a browser the item goes back unresolved through the path below.
        if (info.getSourceType() == MediaSource.DROPBOX && TextUtils.isEmpty(info.getUrl())
                && DropboxBrowser.getInstance() != null) {
            DropboxBrowser.getInstance().loadMedia(callback, info);
            return;
        }
        // Results arrive synchronously on the caller's thread: first the item, then status 1.
        callback.onMediaLoaded(info);
        callback.onMediaStatus(1);
    }

    /**
     * Loads the root directory of a media server, through the content cache.
     */
    public void browseDevice(DirectoryCallback callback, Device2 server, boolean forceFetch) throws CacheException {
        // Stored before loading, so browseDirectory targets this server even if the root load
        // fails.
        browsedServer = server;
        CacheBridgeBase bridge = CacheBridgeBase.get();
        try {
            bridge.loadRootDirectory(bridge.getInstance(), callback, server, forceFetch);
        } catch (ControlException e) {
            // Control failures surface as a CacheException with NOT_INITIALIZED, keeping the
            // original message.
            throw new CacheException(e.getMessage(), ErrorCode2.NOT_INITIALIZED);
        }
    }

    /**
     * Loads a directory of Dropbox, or of the media server whose root was browsed last.
     */
    public void browseDirectory(DirectoryCallback callback, DirectoryInfo directory, boolean forceFetch)
            throws CacheException {
        if (directory.getType() == MediaSource.DROPBOX) {
            // Dropbox directories skip the cache and need the browser that connectDropbox created.
            DropboxBrowser.getInstance().loadDirectory(callback, directory, forceFetch);
            return;
        }
        CacheBridgeBase bridge = CacheBridgeBase.get();
        try {
            // Passes the server from the last browseDevice call, which is null if none has run.
            bridge.loadDirectory(bridge.getInstance(), callback, directory, browsedServer, forceFetch);
        } catch (ControlException e) {
            throw new CacheException(e.getMessage(), ErrorCode2.NOT_INITIALIZED);
        }
    }

    /**
     * Loads the root of a source that has no device: Dropbox.
     */
    public void browseSource(DirectoryCallback callback, MediaSource source, boolean forceFetch) {
        // Any source other than DROPBOX is ignored, and the callback is never called.
        if (source == MediaSource.DROPBOX) {
            DropboxBrowser.getInstance().loadRoot(callback, forceFetch);
        }
    }

    public void connectDropbox(String appKey, String appSecret, String token, DropboxListener listener) {
        // The first call creates the browser; later calls reconfigure the same browser with new
        // keys, token and listener.
        if (DropboxBrowser.getInstance() == null) {
            DropboxBrowser.create(appKey, appSecret, token, listener);
        } else {
            DropboxBrowser.getInstance().reconfigure(appKey, appSecret, token, listener);
        }
    }
}
