package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

import java.util.Comparator;

import javax.inject.Inject;

/**
 * Local content cannot be browsed by directory. browseTo always throws, and sorting, the callback,
 * pause and resume do nothing.
 */
public class LocalBrowser implements DirectoryBrowser {
    private final MediaRepository repository;

    @Inject
    public LocalBrowser(final MediaRepository repository) {
        this.repository = repository;
    }

    @Override
    public void sortItems(Listing listing, Comparator<Object> objectComparator) {

    }

    @Override
    public void sortItems(Listing listing, Comparator<Object> objectComparator, DirectoryInfo directoryInfo) {

    }

    @Override
    public void setCallback(BrowsePresenter.BrowserCallback callback) {

    }

    @Override
    public void browseTo(MediaCallback callback, String directory) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public MediaSource getType() {
        return MediaSource.LOCAL;
    }

    @Override
    public String getLabel() {
        return "Local";
    }

}
