/*
 * Drives a directory browser screen. It loads directories through directoryBrowser, hands their
 * contents to the attached BrowserView, and sends chosen media to streamService for playback or
 * queueing. directoryHistory records the directories the user has entered, in order, and is the
 * shared state behind refreshing, going back and showing the history. The comparator chosen by
 * setSortOrder is passed to both browse calls, so a sort change only shows after the next load,
 * which setSortOrderAndRefresh triggers. Most view calls first check getView for null, so results
 * that arrive after the view has gone are dropped.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.text.TextUtils;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class BrowsePresenter extends LifecyclePresenter<BrowserView> {

    private final DirectoryBrowser directoryBrowser;
    private final StreamService streamService;
    private final String deviceId;
    /**
     * Null until setSortOrder runs. Each browse call receives whatever it holds at that moment.
     */
    private Comparator<Object> comparator;
    /**
     * Entered directories, oldest first. The last entry is the directory on screen and is what
     * refreshListing reloads.
     */
    private List<DirectoryInfo> directoryHistory = new LinkedList<>();

    /**
     * A single instance, created with the presenter and handed to startServer each time a view is
     * bound.
     */
    private BrowserCallback browserCallback = new BrowserCallback();

    @Inject public BrowsePresenter(DirectoryBrowser directoryBrowser,
                                   String deviceId, StreamService streamService,
                                   Device device, EventBus eventBus) {

        super(device, eventBus);
        this.directoryBrowser = directoryBrowser;
        this.streamService = streamService;
        this.deviceId = deviceId;
    }

    /**
     * Fills in a title for an untitled Dropbox root, then calls onStopView before handing the
     * listing to the view. addHistory is forwarded to the view unchanged.
     */
    private void showDirectory(DirectoryInfo directoryInfo, Set<Object> contents,
                               boolean addHistory) {

        // For example, a Dropbox entry with path "/" and a null or empty title is shown as "Root".
        // A root that already has a title keeps it.
        if (MediaSource.DROPBOX == directoryInfo.getType()
                && "/".equals(directoryInfo.getPath())
                && TextUtils.isEmpty(directoryInfo.getTitle())) {
            directoryInfo.setTitle("Root");
        }

        BrowserView browserView = (BrowserView) getView();
        if (browserView != null) {
            onStopView(browserView);
            browserView.showDirectory(directoryInfo, contents, addHistory);
        }
    }

    /**
     * Calls onStartView, then asks directoryBrowser to list directoryInfo using the current
     * comparator. When addHistory is true, the loaded info, not the requested one, is appended to
     * history; refresh and back navigation pass false so the current entry is not added twice.
     * Load failures reported by the callback arrive as a status code, while a CacheException
     * thrown by the call itself is logged and shown as an error message.
     */
    private void openDirectory(final DirectoryInfo directoryInfo, final boolean addHistory) {

        onStartView((BrowserView) getView());
        try {
            directoryBrowser.browseDirectory(
                    new DirectoryBrowser.Callback() {
                        @Override
                        public void onDirectoryLoaded(DirectoryInfo info, Set<Object> objects) {

                            if (addHistory) directoryHistory.add(info);
                            showDirectory(info, objects, addHistory);
                        }

                        @Override
                        public void onLoadError(int statusCode) {

                            // A failed load with status 404 is shown as "statusCode=404".
                            showErrorMessage("statusCode=" + statusCode);
                        }
                    },
                    comparator, directoryInfo);

        } catch (CacheException error) {
            Logger.warn(error.toString());
            showErrorMessage(error.getErrorMessage());
        }
    }

    private void onMediaQueued(MediaInfo mediaInfo, StreamToken playbackToken) {

        BrowserView browserView = (BrowserView) getView();
        if (browserView != null)
            browserView.onMediaQueued(mediaInfo, playbackToken);
    }

    /**
     * Reports the number of selected entries, which counts every entry in the map, not how many
     * were actually queued.
     */
    private void onMediaBatchQueued(Map<Integer, MediaInfo> items, StreamToken playbackToken) {

        BrowserView browserView = (BrowserView) getView();
        if (browserView != null)
            browserView.onMediaBatchQueued(items.size(), playbackToken);
    }

    /**
     * Both connection-error paths end in showConnectionError on the view: this one passes the
     * exception's toString, and showError passes a plain string.
     */
    private void showConnectionError(CacheException error) {

        BrowserView browserView = (BrowserView) getView();
        if (browserView != null)
            browserView.showConnectionError(error.toString());
    }

    private void showStorageError(StreamException error) {

        BrowserView browserView = (BrowserView) getView();
        if (browserView != null)
            browserView.showStreamError(error);
    }

    private void showError(String error) {

        BrowserView browserView = (BrowserView) getView();
        if (browserView != null)
            browserView.showConnectionError(error);
    }

    private void showTitle(String title) {

        BrowserView browserView = (BrowserView) getView();
        if (browserView != null)
            browserView.showTitle(title);
    }

    private void showPath(String path) {

        BrowserView browserView = (BrowserView) getView();
        if (browserView != null)
            browserView.showPath(path);
    }

    /**
     * Maps the sort code to a new comparator: 0 is name, 1 is MIME type, 2 is size and 3 is
     * modification date. Any other value, such as -1 or 7, falls back to name order. Only the
     * field changes, so callers must reload to apply it.
     */
    private void setSortOrder(int sort) {
        switch (sort) {
        case 0: {
            comparator = new NameComparator();
            break;
        }

        case 1: {
            comparator = new MimeTypeComparator();
            break;
        }

        case 2: {
            comparator = new SizeComparator();
            break;
        }

        case 3: {
            comparator = new DateComparator();
            break;
        }

        default: {
            comparator = new NameComparator();
            break;
        }
        }
    }

    private void playMedia(MediaInfo mediaInfo) {

        // Video aimed at the local device is played by the view itself. Everything else goes
        // through streamService, and a disconnected device ends in onDeviceUnavailable.
        if (deviceId.equals("LOCAL_DEVICE_ID")
                && mediaInfo.getMediaType() == MediaType2.VIDEO) {

            BrowserView browserView = (BrowserView) getView();
            if (browserView != null)
                browserView.playVideo(mediaInfo);
        } else {
            try {
                // The view learns of the stream only after playStream returns a token. A
                // DeviceDisconnectedException skips the view call entirely.
                StreamToken streamToken = streamService.playStream(deviceId, mediaInfo);
                BrowserView browserView = (BrowserView) getView();
                if (browserView != null)
                    browserView.onStreamStarted(streamToken);
            } catch (DeviceDisconnectedException e) {
                Logger.error(e, "Couldn't stream %s because device is disconnected", mediaInfo.getTitle());
                onDeviceUnavailable();
            }
        }
    }

    private void showDirectoryContents() {

        // Passes the live history list itself to the view, not a copy.
        BrowserView browserView = (BrowserView) getView();
        if (browserView != null)
            browserView.showDirectoryHistory(directoryHistory);
    }

    /**
     * Browses the root with the current comparator and always records the result with addHistory
     * set to true. When refreshListing calls it on an empty history, the root becomes the first
     * entry. A CastRuntimeException is handled as the target device being unavailable.
     */
    private void loadRootDirectory() {

        try {
            directoryBrowser.browseRoot(new DirectoryBrowser.Callback() {
                        @Override
                        public void onDirectoryLoaded(DirectoryInfo info, Set<Object> objects) {

                            directoryHistory.add(info);
                            showDirectory(info, objects, true);
                        }

                        @Override
                        public void onLoadError(int statusCode) {

                            showErrorMessage("statusCode=" + statusCode);
                        }
                    },
                    comparator);
        } catch (CacheException error) {
            Logger.debug(error.toString());
            showErrorMessage(error.getErrorMessage());
        } catch (CastRuntimeException castException) {
            Logger.debug(castException.toString());
            onDeviceUnavailable();
        }
    }

    /**
     * Reloads what is on screen. With no history it loads the root; otherwise it reopens the last
     * history entry without adding it again, so a refresh leaves the history length unchanged.
     */
    private void refreshListing() {

        onStartView((BrowserView) getView());

        if (directoryHistory.isEmpty()) {
            loadRootDirectory();
        } else {
            DirectoryInfo directory = directoryHistory.get(directoryHistory.size() - 1);
            openDirectory(directory, false);
        }
    }

    @Override protected void onAttach(Object browserView) {bindView((BrowserView) browserView);}

    @Override public void onDetach(Object browserView) {unbindView((BrowserView) browserView);}

    /**
     * Directories are entered and recorded in history, media items are played, and any other
     * object type is ignored.
     */
    public void onItemClicked(Object content) {

        if (content instanceof DirectoryInfo) {
            openDirectory(((DirectoryInfo) content), true);
        } else if (content instanceof MediaInfo) {
//                actual media files
            playMedia(((MediaInfo) content));
        }
    }

    /**
     * Attaches the view in the base class first, then starts the directory server with
     * browserCallback. A CacheException here is shown as a connection error instead of being
     * thrown to the caller.
     */
    protected void bindView(BrowserView browserView) {

        super.onViewAttached(browserView);
        try {
            directoryBrowser.startServer(browserCallback);
        } catch (CacheException e) {
            Logger.debug("Connection error: " + e.toString());
            showConnectionError(e);
        }
    }

    /**
     * Sets the comparator before attaching, so it is already in place for any load that attaching
     * leads to.
     */
    public void bindViewWithSort(BrowserView browserView, int sortOrder, String dirPath) {

        setSortOrder(sortOrder);
        super.attach(browserView, dirPath);
    }

    /**
     * Trims history until position is its last index, then opens directory without recording it
     * again. For example, with four entries and position 1, entries 3 and 2 are removed, two
     * remain, and directory is loaded. Nothing happens when position is negative or history holds
     * fewer than two entries. A position at or beyond the last index removes nothing but still
     * reopens directory.
     */
    public void navigateBack(DirectoryInfo directory, int position) {

        if (position >= 0 && directoryHistory.size() >= 2) {
            while (position < directoryHistory.size() - 1) {
                directoryHistory.remove(directoryHistory.size() - 1);
            }
            openDirectory(directory, false);
        }
    }

    /**
     * Detaches in the base class, then disconnects the browser. History and comparator are kept
     * for the next bind.
     */
    public void unbindView(BrowserView browserView) {

        super.onViewDetached(browserView);
        directoryBrowser.disconnect();
    }

    public void showErrorMessage(String error) {

        BrowserView browserView = (BrowserView) getView();
        if (browserView != null)
            browserView.showErrorMessage(error);
    }

    public void setSortOrderAndRefresh(int sortOrder) {

        setSortOrder(sortOrder);
        refreshListing();
    }

    /**
     * Queues a single item. A disconnected device goes to onDeviceUnavailable, and any other
     * StreamException is passed to the view's showStreamError. The DeviceDisconnectedException
     * handler is listed first, so if that type extends StreamException it still gets its own
     * handling.
     */
    public void queueMedia(MediaInfo mediaInfo) {

        try {
            StreamToken streamToken = streamService.queueMedia(deviceId, mediaInfo);
            onMediaQueued(mediaInfo, streamToken);
        } catch (DeviceDisconnectedException e) {
            Logger.error(e, "Couldn't queue %s because device is disconnected", mediaInfo.getTitle());
            onDeviceUnavailable();
        } catch (StreamException e) {
            showStorageError(e);
        }
    }

    public MediaSource getSourceType() {

        return directoryBrowser.getType();
    }

    /**
     * Returns the browser's device name, the same value that onPathTitleChanged shows as the path.
     */
    public String getCurrentPath() {

        return directoryBrowser.getDeviceName();
    }

    /**
     * Queues every selected item except images and keeps the token of the last item queued. The
     * batch notification is sent only when at least one item was queued, so a selection of three
     * images gives no token and no notification. An exception stops the loop: items after the
     * failing one are not queued and no batch notification is sent.
     */
    public void queueMediaList(Map<Integer, MediaInfo> selectedItems) {

        StreamToken token = null;
        try {
            for (MediaInfo mediaInfo : selectedItems.values()) {
                if (MediaType2.IMAGE == mediaInfo.getMediaType()) {
                    Logger.debug("Ignore queue images in folder");
                    continue;
                }
                token = streamService.queueMedia(deviceId, mediaInfo);
            }
            if (token != null) {
                onMediaBatchQueued(selectedItems, token);
            }
        } catch (DeviceDisconnectedException e) {
            Logger.error(e, "Couldn't queue %d items because device is disconnected",
                    selectedItems.size());
            onDeviceUnavailable();
        } catch (StreamException e) {
            showStorageError(e);
        }
    }

    /**
     * Stops the directory server started in bindView without detaching the view.
     */
    public void stopLoading() {

        directoryBrowser.stopServer();
    }

    /**
     * Orders directories before media, then by title using String.compareTo, which is
     * case-sensitive, so "Zebra" sorts before "apple". A null left title, or a left object of
     * neither type, makes the result -1.
     */
    static class NameComparator implements Comparator<Object> {

        private NameComparator() {

        }

        @Override
        public int compare(Object lhs, Object rhs) {

            // keep directories at top
            if ((lhs instanceof DirectoryInfo) && (rhs instanceof MediaInfo)) {
                return -1;
            } else if ((lhs instanceof MediaInfo) && (rhs instanceof DirectoryInfo)) {
                return 1;
            }

            String lhsName = null, rhsName = null;

            if (lhs instanceof MediaInfo) {
                MediaInfo lhs1 = (MediaInfo) lhs;
                lhsName = lhs1.getTitle();
            }

            if (lhs instanceof DirectoryInfo) {
                DirectoryInfo lhs2 = (DirectoryInfo) lhs;
                lhsName = lhs2.getTitle();
            }

            if (rhs instanceof MediaInfo) {
                MediaInfo rhs1 = (MediaInfo) rhs;
                rhsName = rhs1.getTitle();
            }

            if (rhs instanceof DirectoryInfo) {
                DirectoryInfo rhs2 = (DirectoryInfo) rhs;
                rhsName = rhs2.getTitle();
            }

            return lhsName != null ? lhsName.compareTo(rhsName) : -1;
        }
    }

    /**
     * Directories come first and are ordered by title among themselves. Media are ordered oldest
     * modification date first. Items without a date go after all dated ones, and ties, including
     * two undated items, are broken by title. Any other pairing of types returns -1.
     */
    static class DateComparator implements Comparator<Object> {

        private DateComparator() {

        }

        @Override
        public int compare(Object lhs, Object rhs) {

            // keep directories at top
            if ((lhs instanceof DirectoryInfo) && (rhs instanceof MediaInfo)) {
                return -1;
            } else if ((lhs instanceof MediaInfo) && (rhs instanceof DirectoryInfo)) {
                return 1;
            } else if ((lhs instanceof DirectoryInfo) && (rhs instanceof DirectoryInfo)) {
                return (((DirectoryInfo) lhs).getTitle().compareTo(((DirectoryInfo) rhs).getTitle()));
            } else if ((lhs instanceof MediaInfo) && (rhs instanceof MediaInfo)) {
                Date lhsDate = ((MediaInfo) lhs).getDateModified();
                Date rhsDate = ((MediaInfo) rhs).getDateModified();
                if (lhsDate == null) {
                    return rhsDate == null ?
                            (((MediaInfo) lhs).getTitle().compareTo(((MediaInfo) rhs).getTitle())) :
                            1;
                } else if (rhsDate == null) {
                    return -1;
                } else {
                    return lhsDate.equals(rhsDate) ?
                            (((MediaInfo) lhs).getTitle().compareTo(((MediaInfo) rhs).getTitle())) :
                            lhsDate.compareTo(rhsDate);
                }
            }
            return -1;
        }
    }

    /**
     * Directories are handled as in DateComparator. Media are ordered smallest size first with
     * Long.compare and no tie-break, so equal sizes compare as 0.
     */
    static class SizeComparator implements Comparator<Object> {

        private SizeComparator() {

        }

        @Override
        public int compare(Object lhs, Object rhs) {

            // keep directories at top
            if ((lhs instanceof DirectoryInfo) && (rhs instanceof MediaInfo)) {
                return -1;
            } else if ((lhs instanceof MediaInfo) && (rhs instanceof DirectoryInfo)) {
                return 1;
            } else if ((lhs instanceof DirectoryInfo) && (rhs instanceof DirectoryInfo)) {
                return (((DirectoryInfo) lhs).getTitle().compareTo(((DirectoryInfo) rhs).getTitle()));
            } else if ((lhs instanceof MediaInfo) && (rhs instanceof MediaInfo)) {
                return Long.compare(((MediaInfo) lhs).getSize(), ((MediaInfo) rhs).getSize());
            }

            return -1;
        }
    }

    /**
     * Directories are handled as in DateComparator. Media whose MIME types match ignoring case are
     * ordered by title. Otherwise the types are compared case-sensitively, so "video/mp4" sorts
     * after "audio/mpeg".
     */
    static class MimeTypeComparator implements Comparator<Object> {

        private MimeTypeComparator() {

        }

        @Override
        public int compare(Object lhs, Object rhs) {

            // keep directories at top
            if ((lhs instanceof DirectoryInfo) && (rhs instanceof MediaInfo)) {
                return -1;
            } else if ((lhs instanceof MediaInfo) && (rhs instanceof DirectoryInfo)) {
                return 1;
            } else if ((lhs instanceof DirectoryInfo) && (rhs instanceof DirectoryInfo)) {
                return (((DirectoryInfo) lhs).getTitle().compareTo(((DirectoryInfo) rhs).getTitle()));
            } else if ((lhs instanceof MediaInfo) && (rhs instanceof MediaInfo)) {
                String lhsType = ((MediaInfo) lhs).getMimeType();
                String rhsType = ((MediaInfo) rhs).getMimeType();
                if (lhsType.equalsIgnoreCase(rhsType)) {
                    return (((MediaInfo) lhs).getTitle().compareTo(((MediaInfo) rhs).getTitle()));
                } else {
                    return lhsType.compareTo(rhsType);
                }
            }
            return -1;
        }
    }

    /**
     * Passed to directoryBrowser.startServer in bindView, this class routes browser events to the
     * view.
     */
    public class BrowserCallback {

        public void onStreamError(String error) {

            showError(error);
        }

        /**
         * Both the path and title events read the browser's device name at the moment the event
         * fires.
         */
        public void onPathTitleChanged() {

            showPath(directoryBrowser.getDeviceName());
        }

        /**
         * Shows the history first, then reloads the current directory, so the listing is fetched
         * again whenever the browser reports a change.
         */
        public void onContentsChanged() {

            showDirectoryContents();
            refreshListing();
        }

        public void onTitleChanged() {

            showTitle(directoryBrowser.getDeviceName());
        }
    }

}
