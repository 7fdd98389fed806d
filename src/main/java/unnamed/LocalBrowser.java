/*
 * Presents local content through the directory browser interface, reporting the LOCAL source type
 * and the fixed device name "Local". The MediaRepository it holds is supplied by injection.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

import java.util.Comparator;

import javax.inject.Inject;

/**
 * Local content cannot be browsed by directory. searchMedia always throws, and browsing, the
 * callback, stopServer and disconnect do nothing.
 */
public class LocalBrowser implements DirectoryBrowser {
    private final MediaRepository repository;

    @Inject
    public LocalBrowser(final MediaRepository repository) {
        this.repository = repository;
    }

    @Override
    public void browseRoot(Callback listing, Comparator<Object> objectComparator) {

    }

    @Override
    public void browseDirectory(Callback listing, Comparator<Object> objectComparator, DirectoryInfo directoryInfo) {

    }

    @Override
    public void startServer(BrowsePresenter.BrowserCallback callback) {

    }

    @Override
    public void searchMedia(MediaCallback callback, String directory) {
        // This throws an unchecked exception and nothing reaches the callback, so callers must not
        // search a browser whose type is LOCAL.
        throw new UnsupportedOperationException();
    }

    @Override
    public void stopServer() {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public MediaSource getType() {
        return MediaSource.LOCAL;
    }

    @Override
    public String getDeviceName() {
        return "Local";
    }

}
