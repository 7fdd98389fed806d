/*
 * Holds one static bridge through which package code reaches ContentCache's protected operations.
 * These load a directory, the root directory or media through callbacks, clear or forget a device,
 * and store a session. get makes ContentCache register its implementation on first use.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

/**
 * Gives classes of this package access to ContentCache's protected methods. ContentCache registers
 * its bridge when the class is loaded.
 */
abstract class CacheBridgeBase {
    /**
     * Unsynchronized; each register call replaces the previous bridge.
     */
    private static CacheBridgeBase bridge;

    static void register(CacheBridgeBase instance) {
        bridge = instance;
    }

    static CacheBridgeBase get() {
        // When nothing is registered yet, ContentCache.getInstance is called only for its side
        // effect of registering. If that still registers nothing, get returns null.
        if (bridge == null) {
            ContentCache.getInstance();
        }
        return bridge;
    }

    protected abstract ContentCache getInstance();

    protected abstract void loadDirectory(ContentCache cache, DirectoryCallback dirCallback, DirectoryInfo dirInfo,
                                          Device2 device, boolean forceFetch) throws ControlException;

    protected abstract void loadRootDirectory(ContentCache cache, DirectoryCallback dirCallback, Device2 device,
                                              boolean forceFetch) throws ControlException;

    protected abstract void loadMedia(ContentCache cache, MediaCallback mediaCallback, Device2 device, boolean forceFetch)
            throws ControlException;

    protected abstract void clearDevice(ContentCache cache, Device2 device) throws ControlException;

    protected abstract void storeSession(ContentCache cache, Device2 device, DeviceDescriptor info);

    protected abstract void forgetDevice(ContentCache cache, Device2 device);
}
