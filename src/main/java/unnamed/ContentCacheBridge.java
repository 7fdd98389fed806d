/*
 * Gives code that works through CacheBridgeBase access to the protected operations of
 * ContentCache. ContentCache's static initializer registers one instance of this bridge. Each
 * override passes its arguments unchanged to the matching method of the cache it is handed, and
 * adds no checks of its own.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

final class ContentCacheBridge extends CacheBridgeBase {

    @Override
    protected ContentCache getInstance() {
        // Returns the single ContentCache, creating it on the first call; getInstance is
        // synchronized, so two first calls at the same time still get one shared instance.
        return ContentCache.getInstance();
    }

    @Override
    protected void loadDirectory(ContentCache cache, DirectoryCallback dirCallback, DirectoryInfo dirInfo, Device2 device,
                                 boolean forceFetch) throws ControlException {
        cache.loadDirectory(dirCallback, dirInfo, device, forceFetch);
    }

    @Override
    protected void loadRootDirectory(ContentCache cache, DirectoryCallback dirCallback, Device2 device,
                                     boolean forceFetch) throws ControlException {
        cache.loadRootDirectory(dirCallback, device, forceFetch);
    }

    @Override
    protected void loadMedia(ContentCache cache, MediaCallback mediaCallback, Device2 device, boolean forceFetch)
            throws ControlException {
        cache.loadMedia(mediaCallback, device, forceFetch);
    }

    @Override
    protected void clearDevice(ContentCache cache, Device2 device) throws ControlException {
        // The cache first forces a fresh media load for the device, then hands it to the device
        // cleaner; a null device, or one that is not a media server, throws before either step.
        cache.clearDevice(device);
    }

    @Override
    protected void storeSession(ContentCache cache, Device2 device, DeviceDescriptor info) {
        cache.storeSession(device, info);
    }

    @Override
    protected void forgetDevice(ContentCache cache, Device2 device) {
        cache.forgetDevice(device);
    }

}
