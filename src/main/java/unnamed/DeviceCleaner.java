/*
 * A lazily created singleton that removes one device's entries from each ContentCache map it
 * names, looking them up by device id. An id absent from a map leaves that map unchanged, so
 * cleaning a device twice does no more.
 */
package unnamed;

/**
 * Drops what the content cache keeps of a device besides its media and session: its directories,
 * lists and tags.
 */
final class DeviceCleaner {

    private static DeviceCleaner instance;

    private DeviceCleaner() {
    }

    /**
     * synchronized, so two threads making the first call still share one instance.
     */
    static synchronized DeviceCleaner getInstance() {
        if (instance == null) {
            instance = new DeviceCleaner();
        }
        return instance;
    }

    void cleanDevice(Device2 device) {
        ContentCache cache = ContentCache.getInstance();
        String id = device.getDeviceId();
        // Only directoryCache is changed while its monitor is held. The other maps are changed
        // without a lock here.
        synchronized (cache.directoryCache) {
            cache.directoryCache.remove(id);
        }
        cache.albumsByDevice.remove(id);
        cache.artistsByDevice.remove(id);
        cache.playlistsByDevice.remove(id);
        cache.folderMedia.remove(id);
        cache.featuredAlbums.remove(id);
        cache.recentMedia.remove(id);
        cache.audioMetadata.remove(id);
        cache.audioTags.remove(id);
        cache.imageTags.remove(id);
        cache.videoTags.remove(id);
    }
}
