package unnamed;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single shared cache of per-device data. Every map is keyed by device id, and each map is guarded
 * by synchronizing on the map itself. forgetDevice removes a device from all of them.
 */
public final class ContentCache {

    private final String TAG = getClass().getSimpleName();

    // Use a single instance of this class.
    private static ContentCache instance = null;

    //--------------------------------------------------------------------------------------------//

    // Active Sessions
    final Map<String, DeviceSession> deviceSessions = new HashMap<String, DeviceSession>();

    // Media containers.
    final Map<String, Map<String, MediaInfo>> audioMedia = new HashMap<String, Map<String, MediaInfo>>();
    /**
     * audioMedia, videoMedia and imageMedia map a device id to that device's media keyed by media
     * path. cacheMedia fills them. loadMedia treats a device as cached only when all three have an
     * entry for it.
     */
    final Map<String, Map<String, MediaInfo>> videoMedia = new HashMap<String, Map<String, MediaInfo>>();
    final Map<String, Map<String, MediaInfo>> imageMedia = new HashMap<String, Map<String, MediaInfo>>();

    // Content containers.
    final Map<String, Map<String, DirectoryInfo>> directoryCache = new HashMap<String, Map<String, DirectoryInfo>>();

    final Map<String, List<AlbumInfo>> albumsByDevice = new HashMap<String, List<AlbumInfo>>();

    final Map<String, List<ArtistInfo>> artistsByDevice = new HashMap<String, List<ArtistInfo>>();

    final Map<String, List<PlaylistInfo>> playlistsByDevice = new HashMap<String, List<PlaylistInfo>>();

    final Map<String, Map<String, MediaInfo>> folderMedia = new HashMap<String, Map<String, MediaInfo>>();

    final Map<String, List<AlbumInfo>> featuredAlbums = new HashMap<String, List<AlbumInfo>>();

    final Map<String, Map<String, MediaInfo>> recentMedia = new HashMap<String, Map<String, MediaInfo>>();

    // Metadata containers.
    final Map<String, Map<String, List<String>>> audioMetadata = new HashMap<String, Map<String, List<String>>>();

    final Map<String, Map<String, List<String>>> audioTags = new HashMap<String, Map<String, List<String>>>();

    final Map<String, Map<String, List<String>>> imageTags = new HashMap<String, Map<String, List<String>>>();

    final Map<String, Map<String, List<String>>> videoTags = new HashMap<String, Map<String, List<String>>>();

    //--------------------------------------------------------------------------------------------//

    // Background Workers
    DirectoryLoader directoryLoader = DirectoryLoader.getInstance();
    MediaLoader2 mediaLoader = MediaLoader2.getInstance();
    DeviceCleaner deviceCleaner = DeviceCleaner.getInstance();
    MediaSyncer mediaSyncer = MediaSyncer.getInstance();

    //--------------------------------------------------------------------------------------------//

    // Register the bridge that gives access to this cache.
    static {
        // Runs once when the class is loaded, so the bridge is registered before any instance is
        // requested. The bridge forwards to the protected methods below.
        CacheBridgeBase.register(new ContentCacheBridge());
    }

    private ContentCache() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    protected static synchronized ContentCache getInstance() {
        if (instance == null) {
            instance = new ContentCache();
        }
        return instance;
    }

    /**
     * Browse the contents of the directory and cache it.
     *
     * @param callback   Callback that handles the browsed directory results.
     * @param dir        DirectoryInfo object with ID field with a valid value.
     * @param device     DeviceInfo that corresponds to a DMS device.
     * @param forceFetch Force fetching objects on remote device or just return cached data if exists.
     * @throws ControlException
     */
    protected void loadDirectory(final DirectoryCallback callback, final DirectoryInfo dir, final Device2 device,
                                 final boolean forceFetch)
            throws ControlException {

        if (callback == null || dir == null || device == null) {
            throw new ArgumentException(ErrorCode.INVALID_ARGUMENTS);
        }
        if (device.getDeviceType() != DeviceType.MEDIASERVER) {
            throw new ArgumentException(ErrorCode.INVALID_ARGUMENTS, "device given is not DMS");
        }

        // Do a straightforward scan and return if caching is not enabled.
        if (!MediaRepository.isCachingEnabled()) {
            // With caching off the loader reports straight to the caller and nothing is stored, so
            // forceFetch has no effect here.
            directoryLoader.loadDirectory(null, callback, dir, device);
        } else {
            // Caching enabled.

            // Check for cached data.
            if (directoryCache.containsKey(device.getDeviceId())
                    && directoryCache.get(device.getDeviceId()).containsKey(dir.getID())
                    && !forceFetch) {
                Logger.debug("found cached directory");

                // Return cached directory data.
                synchronized (directoryCache) {
                    // The caller's callbacks run while this thread holds the directoryCache
                    // monitor, so a callback must not wait on another thread that needs this map.
                    // Status 1 follows the cached result.
                    callback.onDirectoryLoaded(directoryCache.get(device.getDeviceId()).get(dir.getID()));
                    callback.onDirectoryStatus(1);
                }
            } else {

                // Device is not cached, init cache map.
                synchronized (directoryCache) {
                    if (!directoryCache.containsKey(device.getDeviceId())) {
                        // Created before the load starts because the interceptor below adds to
                        // this map without creating it.
                        directoryCache.put(device.getDeviceId(), new HashMap<String, DirectoryInfo>());
                    }
                }

                // Create wrapper callback and call fetch remote object. Store fetched data and return to caller.
                DirectoryCallback interceptCallback = new DirectoryCallback() {
                    @Override
                    public void onDirectoryLoaded(DirectoryInfo dir) {
                        // The caller is notified before the result is stored, so a non-forced load
                        // issued from inside this callback still misses the cache. The entry is
                        // keyed by the returned directory's ID.
                        callback.onDirectoryLoaded(dir);
                        synchronized (directoryCache) {
                            Map<String, DirectoryInfo> deviceMapping = directoryCache.get(device.getDeviceId());
                            if (deviceMapping != null) {
                                deviceMapping.put(dir.getID(), dir);
                                directoryCache.put(device.getDeviceId(), deviceMapping);
                            }
                        }
                    }

                    @Override
                    public void onDirectoryStatus(int status) {
                        callback.onDirectoryStatus(status);
                    }
                };

                directoryLoader.loadDirectory(null, interceptCallback, dir, device);
            }
        }
    }

    /**
     * Cache the media into internal maps for easy retrieval.
     *
     * @param device   The device corresponding to the given media.
     * @param info     The wrapper object of the media.
     * @param override Override any existing media items.
     */
    protected void cacheMedia(final Device2 device, final MediaInfo info, final boolean override) {
        // Entries are keyed by media path, so two items with the same path share one slot. With
        // override the later item replaces the earlier one; without it the first one stays.
        if (info == null || device == null) {
            throw new ArgumentException(ErrorCode.INVALID_ARGUMENTS);
        }
        if (device.getDeviceType() != DeviceType.MEDIASERVER) {
            throw new ArgumentException(ErrorCode.INVALID_ARGUMENTS, "device given is not DMS");
        }

        Logger.debug("cache media from " + device.getDeviceName());

        // Store media in internal hashmaps.
        if (info.getMediaType() == MediaType2.AUDIO) {
            // The device map is created on the first item of this type, so a device with no items
            // of a type never gets an entry in that map.
            synchronized (audioMedia) {
                if (!audioMedia.containsKey(device.getDeviceId())) {
                    audioMedia.put(device.getDeviceId(), new HashMap<String, MediaInfo>());
                }
            }
            if (override || !audioMedia.get(device.getDeviceId()).containsKey(info.getMedia().getPath())) {
                synchronized (audioMedia) {
                    Map<String, MediaInfo> deviceAudioMappings = audioMedia.get(device.getDeviceId());
                    deviceAudioMappings.put(info.getMedia().getPath(), info);
                    audioMedia.put(device.getDeviceId(), deviceAudioMappings);
                }
            }

        } else if (info.getMediaType() == MediaType2.IMAGE) {
            synchronized (imageMedia) {
                if (!imageMedia.containsKey(device.getDeviceId())) {
                    imageMedia.put(device.getDeviceId(), new HashMap<String, MediaInfo>());
                }
            }
            if (override || !imageMedia.get(device.getDeviceId()).containsKey(info.getMedia().getPath())) {
                synchronized (imageMedia) {
                    Map<String, MediaInfo> deviceImageMappings = imageMedia.get(device.getDeviceId());
                    deviceImageMappings.put(info.getMedia().getPath(), info);
                    imageMedia.put(device.getDeviceId(), deviceImageMappings);
                }
            }

        } else if (info.getMediaType() == MediaType2.VIDEO) {
            synchronized (videoMedia) {
                if (!videoMedia.containsKey(device.getDeviceId())) {
                    videoMedia.put(device.getDeviceId(), new HashMap<String, MediaInfo>());
                }
            }
            if (override || !videoMedia.get(device.getDeviceId()).containsKey(info.getMedia().getPath())) {
                synchronized (videoMedia) {
                    Map<String, MediaInfo> deviceAudioMappings = videoMedia.get(device.getDeviceId());
                    deviceAudioMappings.put(info.getMedia().getPath(), info);
                    videoMedia.put(device.getDeviceId(), deviceAudioMappings);
                }
            }

        } // other types of media are ignored.
    }


    //----------------------------------------------------------------------------------------//

    /**
     * Retrieves the root directory for the given DeviceInfo object.
     *
     * @param callback   DirectoryCallback that handles the browsed directory results.
     * @param device     DeviceInfo that corresponds to a DMS device.
     * @param forceFetch Force fetching objects on remote device or just return cached data if exists.
     * @throws ControlException
     */
    protected void loadRootDirectory(final DirectoryCallback callback, final Device2 device,
                                     final boolean forceFetch) throws ControlException {

        // Sanity checks.
        if (callback == null || device == null) {
            throw new ArgumentException(ErrorCode.INVALID_ARGUMENTS);
        }
        if (device.getDeviceType() != DeviceType.MEDIASERVER) {
            throw new ArgumentException(ErrorCode.INVALID_ARGUMENTS, "device given is not DMS");
        }

        // Do a straightforward scan and return if caching is not enabled.
        if (!MediaRepository.isCachingEnabled()) {
            directoryLoader.loadRootDirectory(null, callback, device);
        } else {
            // Caching enabled.

            // Check for cached data.
            if (directoryCache.containsKey(device.getDeviceId())
                    && directoryCache.get(device.getDeviceId()).containsKey("0")
                    && !forceFetch) {
                Logger.debug("found cached root directory");

                synchronized (directoryCache) {
                    // Root lookups use the fixed key "0", while the interceptor stores under the
                    // returned directory's ID. A cache hit therefore needs the loaded root to
                    // carry the ID "0".
                    callback.onDirectoryLoaded(directoryCache.get(device.getDeviceId()).get("0"));
                    callback.onDirectoryStatus(1);
                }
            } else {

                // Device is not cached, init cache map.
                synchronized (directoryCache) {
                    if (!directoryCache.containsKey(device.getDeviceId())) {
                        directoryCache.put(device.getDeviceId(), new HashMap<String, DirectoryInfo>());
                    }
                }

                // Create wrapper callback and call fetch remote object. Store fetched data and return it to caller.
                DirectoryCallback interceptCallback = new DirectoryCallback() {
                    @Override
                    public void onDirectoryLoaded(DirectoryInfo dir) {
                        callback.onDirectoryLoaded(dir);
                        synchronized (directoryCache) {
                            Map<String, DirectoryInfo> deviceMapping = directoryCache.get(device.getDeviceId());
                            if (deviceMapping != null) {
                                deviceMapping.put(dir.getID(), dir);
                                directoryCache.put(device.getDeviceId(), deviceMapping);
                            }
                        }
                    }

                    @Override
                    public void onDirectoryStatus(int status) {
                        callback.onDirectoryStatus(status);
                    }
                };

                directoryLoader.loadRootDirectory(null, interceptCallback, device);
            }
        }
    }

    /**
     * Browse the whole hierarchy of directories and load the media that was found.
     *
     * @param callback   MediaCallback that handles the browsed media found.
     * @param device     DeviceInfo that corresponds to a DMS device.
     * @param forceFetch Force fetching objects on remote device or just return cached data if exists.
     * @throws ControlException
     */
    protected void loadMedia(final MediaCallback callback, final Device2 device, final boolean forceFetch)
            throws ControlException {

        if (callback == null || device == null) {
            throw new ArgumentException(ErrorCode.INVALID_ARGUMENTS);
        }
        if (device.getDeviceType() != DeviceType.MEDIASERVER) {
            throw new ArgumentException(ErrorCode.INVALID_ARGUMENTS, "device given is not DMS");
        }

        // Do a straightforward scan and return if caching is not enabled.
        if (!MediaRepository.isCachingEnabled()) {
            mediaLoader.loadMedia(callback, device);
        } else {
            // Caching enabled.

            // Check for cached data.
            if (imageMedia.containsKey(device.getDeviceId())
                    && videoMedia.containsKey(device.getDeviceId())
                    && audioMedia.containsKey(device.getDeviceId())
                    && !forceFetch) {
                // Reached only when the audio, image and video maps all have an entry for the
                // device. cacheMedia creates an entry only when an item of that type arrives. A
                // device with audio and images but no video is therefore refetched on every call.
                Logger.debug("found cached media");

                // Device is initialized and we have media. Return cached media if forceFetch is false.
                synchronized (audioMedia) {
                    Map<String, MediaInfo> deviceAudioMedia = audioMedia.get(device.getDeviceId());
                    if (deviceAudioMedia != null) {
                        for (MediaInfo info : deviceAudioMedia.values()) {
                            callback.onMediaLoaded(info);
                        }
                    }
                }
                synchronized (imageMedia) {
                    Map<String, MediaInfo> deviceImageMedia = imageMedia.get(device.getDeviceId());
                    if (deviceImageMedia != null) {
                        for (MediaInfo info : deviceImageMedia.values()) {
                            callback.onMediaLoaded(info);
                        }
                    }
                }
                synchronized (videoMedia) {
                    Map<String, MediaInfo> deviceVideoMedia = videoMedia.get(device.getDeviceId());
                    if (deviceVideoMedia != null) {
                        for (MediaInfo info : deviceVideoMedia.values()) {
                            callback.onMediaLoaded(info);
                        }
                    }
                }

                if (imageMedia.isEmpty() && audioMedia.isEmpty() && videoMedia.isEmpty()) {
                    callback.onMediaStatus(2);
                } else {
                    callback.onMediaStatus(1);
                }

            } else {
                // Device is not initialized or does not have media cached. Refresh and call callback.
                synchronized (imageMedia) {
                    // The device's three media maps are dropped before reloading so items from an
                    // earlier load are not mixed in. Until the load delivers items, the device
                    // reads as uncached.
                    imageMedia.remove(device.getDeviceId());
                }
                synchronized (audioMedia) {
                    audioMedia.remove(device.getDeviceId());
                }
                synchronized (videoMedia) {
                    videoMedia.remove(device.getDeviceId());
                }

                MediaCallback interceptCallback = new MediaCallback() {
                    @Override
                    public void onMediaLoaded(MediaInfo media) {
                        callback.onMediaLoaded(media);
                        // Forwarded before caching. forceFetch becomes the override flag, so on a
                        // forced reload a later item with an already seen path replaces the
                        // earlier one.
                        cacheMedia(device, media, forceFetch);
                    }

                    @Override
                    public void onMediaStatus(int status) {
                        callback.onMediaStatus(status);
                    }
                };

                mediaLoader.loadMedia(interceptCallback, device);
            }
        }

    }

    //----------------------------------------------------------------------------------------//


    /**
     * Store the active session of the given device.
     */
    protected void storeSession(Device2 device, DeviceDescriptor descriptor) {
        DeviceSession session = DeviceSessionFactory.getInstance().createSession(device, descriptor);
        synchronized (deviceSessions) {
            // Replaces any session stored earlier for the same device id.
            deviceSessions.put(device.getDeviceId(), session);
        }
    }

    //----------------------------------------------------------------------------------------//

    /**
     * Clear cache data of specific device.
     *
     * @throws ControlException
     */
    protected void clearDevice(Device2 device) throws ControlException {
        // Passing forceFetch true always takes the refresh branch of loadMedia. That branch drops
        // and reloads only the audio, image and video maps; directories, tags, lists and the
        // session stay. Loaded items are discarded by the no-op callback.
        if (device == null) {
            throw new ArgumentException(ErrorCode.INVALID_ARGUMENTS, "deviceInfo is null");
        }
        if (device.getDeviceType() != DeviceType.MEDIASERVER) {
            throw new ArgumentException(ErrorCode.INVALID_ARGUMENTS, "deviceInfo is not DMS");
        }

        // Force recache device.
        loadMedia(new MediaCallbackAdapter() {
            @Override
            public void onMediaLoaded(MediaInfo media) {
                // Noop.
            }
        }, device, true);

        // Runs after the media reload has been started. With caching off, that reload is a plain
        // scan that stores nothing.
        deviceCleaner.cleanDevice(device);

    }

    //----------------------------------------------------------------------------------------//

    /**
     * Entirely forget about a device.
     */
    protected void forgetDevice(final Device2 device) {

        // Touches only local state; no loader is called. Each map is cleared under its own lock,
        // so another thread can see some maps already cleared and others not. A media load still
        // running can add the device back through cacheMedia.
        if (device == null) {
            throw new ArgumentException(ErrorCode.INVALID_ARGUMENTS, "deviceInfo is null");
        }
        if (device.getDeviceType() != DeviceType.MEDIASERVER) {
            throw new ArgumentException(ErrorCode.INVALID_ARGUMENTS, "deviceInfo is not DMS");
        }

        // Clean up deviceSessions.
        synchronized (deviceSessions) {
            if (deviceSessions.containsKey(device.getDeviceId())) {
                deviceSessions.remove(device.getDeviceId());
            }
        }

        // Clean up audioMedia.
        synchronized (audioMedia) {
            if (audioMedia.containsKey(device.getDeviceId())) {
                audioMedia.remove(device.getDeviceId());
            }
        }

        // Clean up imageMedia.
        synchronized (imageMedia) {
            if (imageMedia.containsKey(device.getDeviceId())) {
                imageMedia.remove(device.getDeviceId());
            }
        }

        // Clean up videoMedia.
        synchronized (videoMedia) {
            if (videoMedia.containsKey(device.getDeviceId())) {
                videoMedia.remove(device.getDeviceId());
            }
        }

        // Clean up audioTags.
        synchronized (audioTags) {
            if (audioTags.containsKey(device.getDeviceId())) {
                audioTags.remove(device.getDeviceId());
            }
        }

        // Clean up imageTags.
        synchronized (imageTags) {
            if (imageTags.containsKey(device.getDeviceId())) {
                imageTags.remove(device.getDeviceId());
            }
        }

        // Clean up videoTags.
        synchronized (videoTags) {
            if (videoTags.containsKey(device.getDeviceId())) {
                videoTags.remove(device.getDeviceId());
            }
        }

        // Clean up artistsByDevice.
        synchronized (artistsByDevice) {
            if (artistsByDevice.containsKey(device.getDeviceId())) {
                artistsByDevice.remove(device.getDeviceId());
            }
        }

        // Clean up albumsByDevice.
        synchronized (albumsByDevice) {
            if (albumsByDevice.containsKey(device.getDeviceId())) {
                albumsByDevice.remove(device.getDeviceId());
            }
        }

        // Clean up playlistsByDevice.
        synchronized (playlistsByDevice) {
            if (playlistsByDevice.containsKey(device.getDeviceId())) {
                playlistsByDevice.remove(device.getDeviceId());
            }
        }

        // Clean up directoryCache.
        synchronized (directoryCache) {
            if (directoryCache.containsKey(device.getDeviceId())) {
                directoryCache.remove(device.getDeviceId());
            }
        }

        // Clean up folderMedia.
        synchronized (folderMedia) {
            if (folderMedia.containsKey(device.getDeviceId())) {
                folderMedia.remove(device.getDeviceId());
            }
        }

        // Clean up featuredAlbums.
        synchronized (featuredAlbums) {
            if (featuredAlbums.containsKey(device.getDeviceId())) {
                featuredAlbums.remove(device.getDeviceId());
            }
        }

        // Clean up recentMedia.
        synchronized (recentMedia) {
            if (recentMedia.containsKey(device.getDeviceId())) {
                recentMedia.remove(device.getDeviceId());
            }
        }

        // Clean up audioMetadata.
        synchronized (audioMetadata) {
            if (audioMetadata.containsKey(device.getDeviceId())) {
                audioMetadata.remove(device.getDeviceId());
            }
        }

    }

}
