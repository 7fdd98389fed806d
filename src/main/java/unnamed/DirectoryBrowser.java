/*
 * Contract for browsing a content source. Root and directory browsing take a Comparator and answer
 * through Callback, search answers through MediaCallback, and startServer, stopServer and
 * disconnect cover the source's lifetime. Callback receives either a directory with its contents
 * or an int status.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

import java.util.Comparator;
import java.util.Set;

/**
 * A browsable source of directories and media: a media server, Dropbox or the local device.
 */
public interface DirectoryBrowser {

    void browseRoot(Callback callback, Comparator<Object> comparator) throws CacheException;

    void browseDirectory(Callback callback, Comparator<Object> comparator, DirectoryInfo directory)
            throws CacheException;

    void startServer(BrowsePresenter.BrowserCallback callback) throws CacheException;

    void searchMedia(MediaCallback callback, String query) throws CacheException;

    void stopServer();

    void disconnect();

    MediaSource getType();

    String getDeviceName();

    interface Callback {
        void onDirectoryLoaded(DirectoryInfo directory, Set<Object> contents);

        void onLoadError(int status);
    }
}
