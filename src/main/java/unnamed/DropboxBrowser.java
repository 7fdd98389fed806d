package unnamed;

import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Browses a Dropbox account. One instance exists after create. Directories it loads stay cached in
 * memory by id until flushCache or reconfigure.
 */
class DropboxBrowser {

    private final String TAG = getClass().getSimpleName();

    private static DropboxBrowser instance;

    /**
     * Tasks are added on the calling thread and removed in onPostExecute, so the set is
     * synchronized.
     */
    private Set<AsyncTask> pendingTasks = Collections.synchronizedSet(new HashSet<AsyncTask>());

    /**
     * Keyed by id, which is the path plus "?" plus queryString, so entries made under different
     * language settings do not collide.
     */
    private Map<String, DirectoryInfo> directoryCache = Collections
            .synchronizedMap(new HashMap<String, DirectoryInfo>());

    private DropboxAPI<AndroidAuthSession> client;

    private DropboxListener accountInfo;

    private String queryString;

    private DropboxBrowser(String appKey, String appSecret, String language, DropboxListener account) {
        queryString = language;
        client = buildClient(appKey, appSecret, language);
        accountInfo = account;
    }

    /**
     * Returns null until create has been called.
     */
    public static DropboxBrowser getInstance() {
        return instance;
    }

    public static DropboxBrowser create(String appKey, String appSecret, String language, DropboxListener account) {
        if (instance == null) {
            // Arguments are checked and used only on the first call. Later calls return the
            // existing instance unchanged; reconfigure is the way to change the settings.
            if (appKey == null || appSecret == null || language == null || account == null) {
                throw new ArgumentException(ErrorCode.INVALID_ARGUMENTS);
            }

            instance = new DropboxBrowser(appKey, appSecret, language, account);
        }
        return instance;
    }

    /**
     * Retrieves the contents of the directory with the given ID as a DirectoryInfo object which contains the Media and
     * Subdirectories of the directory.
     *
     * @param dir     A directory info object check DirectoryInfo documentation for more details.
     * @param refresh True to force refresh.
     * @return The directory info with the retrieved directory content or null if no content could be retrieved.
     */
    private DirectoryInfo fetchDirectory(DirectoryInfo dir, boolean refresh) {

        // The passed dir is filled in and, with caching on, stored in the cache itself. The
        // caller's object and the cached entry are therefore the same instance.
        DirectoryInfo directoryInfo = null;
        // Check if directory is already cached.
        if (!refresh && MediaRepository.isCachingEnabled()) {
            // The cache is read only when refresh is false and caching is on. A miss falls through
            // to the network.
            DirectoryInfo cachedData = directoryCache.get(dir.getID());
            if (cachedData != null) {
                directoryInfo = directoryCache.get(dir.getID());
            }
        }
        // Cache not available, retrieve from network.
        if (directoryInfo == null) {
            try {

                // Start with building a new directory info object.
                Map<String, DirectoryInfo> dirInfos = new HashMap<String, DirectoryInfo>();
                Map<Integer, MediaInfo> mediaInfos = new HashMap<Integer, MediaInfo>();

                Logger.debug("result from idFromPath: " + toPath(dir.getID()));

                // Get dropbox file output.
                DropboxAPI.Entry result = client.metadata(toPath(dir.getID()), 0, null, true, null);
                if (result.isDir) {

                    if (result.contents != null) {

                        for (DropboxAPI.Entry file : result.contents) {

                            Logger.debug(file.fileName());
                            if (file.isDir) {
                                // Subdirectory
                                String dirId = toId(file.path);
                                String dirParent = dir.getID();
                                String dirTitle = file.fileName();
                                // Subdirectories get only id, parent, title and path here. Their
                                // contents load when they are requested themselves.
                                DirectoryInfo subdirectory = new DirectoryInfo.DirectoryInfoBuilder(
                                        dirId, dirParent, dirTitle, MediaSource.DROPBOX, toPath(dirId)).build();
                                dirInfos.put(dirId, subdirectory);

                            } else {
                                // File
                                String fileTitle = file.fileName();
                                String path = file.path;
                                String mimeType = file.mimeType;
                                Date dateModified = parseDate(file.modified);
                                long size = file.bytes;

                                // First resolve type based on mime type then perform secondary resolve by file name.
                                MediaType2 mediaType = MediaTypeResolver.fromMimeType(mimeType);
                                // The MIME type is tried first and the file name is the fallback.
                                // Files that neither resolves are skipped.
                                if (mediaType == null) {
                                    mediaType = MediaTypeResolver.fromFileName(fileTitle);
                                }
                                if (mediaType == null) {
                                    Logger.debug("Skipped file: " + fileTitle);
                                    continue;
                                } else {
                                    Logger.debug("Media Type is: " + mediaType);
                                }

                                MediaInfo mediaInfo = null;

                                switch (mediaType) {
                                    case AUDIO:
                                        mediaInfo = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, MediaSource.DROPBOX,
                                                null, mimeType)
                                                .setFormat(path)
                                                .setTitle2(fileTitle)
                                                .setSize(size)
                                                .setDateModified(dateModified)
                                                .build();
                                        break;
                                    case IMAGE:
                                        mediaInfo = new MediaInfo.MediaInfoBuilder(MediaType2.IMAGE, MediaSource.DROPBOX,
                                                null, mimeType)
                                                .setFormat(path)
                                                .setTitle2(fileTitle)
                                                .setSize(size)
                                                .setDateModified(dateModified)
                                                .build();

                                        break;
                                    case VIDEO:
                                        mediaInfo = new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, MediaSource.DROPBOX,
                                                null, mimeType)
                                                .setFormat(path)
                                                .setTitle2(fileTitle)
                                                .setSize(size)
                                                .setDateModified(dateModified)
                                                .build();
                                        break;
                                }
                                if (mediaInfo != null) {
                                    // Keyed by the built media's id, so two media with the same id
                                    // keep only the last one.
                                    mediaInfos.put(mediaInfo.getId(), mediaInfo);
                                }
                            }
                        }

                        // All files and directories browsed for media and subdirectories traversed.
                        dir.addSubdirectories(dirInfos);
                        dir.addMedia(mediaInfos);

                        // Copy values to the DirectoryInfo object that will be returned to the caller.
                        Logger.debug("Parent path is: " + result.parentPath());
                        String parentDir = result.parentPath().equals("") ? "" : toId(result.parentPath());
                        dir.setParentId(parentDir);
                        dir.setChildCount(result.contents.size());
                        dir.setTitle(result.fileName());

                        directoryInfo = dir; // Result to return.

                        // Cache the result if caching is enabled.
                        if (MediaRepository.isCachingEnabled()) {
                            directoryCache.put(directoryInfo.getID(), directoryInfo);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception turns the result into null, which DirectoryLoadTask reports as
                // status 2.
                directoryInfo = null;
                Logger.error("Error: " + e.getMessage());
            }
        }
        return directoryInfo;
    }

    private DropboxAPI<AndroidAuthSession> buildClient(String appKey, String appSecret, String language) {
        AppKeyPair dropboxKeys = new AppKeyPair(appKey, appSecret);
        AndroidAuthSession dropboxSession = new AndroidAuthSession(dropboxKeys, language);
        return new DropboxAPI<AndroidAuthSession>(dropboxSession);
    }

    // Turns a Dropbox path into an id. Each id follows PATH?queryString.
    private String toId(String path) {
        // Example with queryString "en": "/Photos/" becomes "/Photos?en". The root "/" keeps its
        // slash and becomes "/?en".
        String idStr = path;
        // Adjust idStr to remove the trailing slash.
        if (idStr.endsWith("/") && path.length() > 1) {
            idStr = idStr.substring(0, idStr.length() - 1);
        }
        // Adjust idStr to attach the query string.
        idStr = idStr + "?" + queryString;

        return idStr;
    }

    // Returns the path identifying the given id. The path starts with / which defines the root of the DropBox.
    private String toPath(String id) {
        // The id must contain "?", otherwise substring throws. "/Photos?en" gives "/Photos" and
        // "/?en" gives "/".
        String pathStr = id.substring(0, id.indexOf("?"));

        if (pathStr.endsWith("/") && pathStr.length() > 1) {
            pathStr = pathStr.substring(0, pathStr.length() - 1);
        }

        return pathStr;
    }

    // Parse the given date into a Date object or return null if failed.
    private Date parseDate(String date) {
        Date d = null;
        if (date != null) { // Only parse available dates.
            // A new formatter is made per call because SimpleDateFormat is not thread-safe and
            // this runs on task threads. Locale.US makes English day and month names parse
            // whatever the device locale. An unparseable date yields null.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
            try {
                d = dateFormat.parse(date);
            } catch (ParseException e) {
                Logger.warn("Error: " + e.getMessage());
            }
        }
        return d;
    }

    /**
     * Asynchronously loads the given directory using the corresponding directory callback. The status of the loading
     * is provided via the callback method called.
     *
     * @param callback DirectoryCallback that will handle the directory result.
     * @param dir      DirectoryInfo containing the directory path.
     * @param forceRefresh : True to bypass the cache, false to fetch from cache (if available).
     */
    public void loadDirectory(DirectoryCallback callback, DirectoryInfo dir, boolean forceRefresh) {
        if (callback == null || dir == null) {
            throw new ArgumentException(ErrorCode.INVALID_ARGUMENTS);
        }

        // Loading runs on an AsyncTask. The callback is invoked on the main thread from
        // onPostExecute or onCancelled.
        pendingTasks.add(new DirectoryLoadTask(callback, forceRefresh).execute(dir));
    }

    /**
     * Loads the root of the given client.
     *
     * @param callback    Callback implementation to handle the result.
     * @param forceRefresh : True to bypass the cache, false to fetch from cache (if available).
     */
    public void loadRoot(DirectoryCallback callback, boolean forceRefresh) {
        if (callback == null) {
            throw new ArgumentException(ErrorCode.INVALID_ARGUMENTS);
        }

        // Manually create the directory object using root as the id and populate fields.
        DirectoryInfo rootDir = new DirectoryInfo.DirectoryInfoBuilder(toId("/"), null, "root",
                MediaSource.DROPBOX, "/").build();

        // The root is built locally with id toId("/") and path "/". It then goes through the same
        // cache and fetch path as any other directory.
        pendingTasks.add(new DirectoryLoadTask(callback, forceRefresh).execute(rootDir));
    }

    /**
     * Loads the link of the given media.
     *
     * @param callback Callback implementation to handle the result.
     * @param info     The media info.
     */
    public void loadMedia(MediaCallback callback, MediaInfo info) {
        if (callback == null) {
            throw new ArgumentException(ErrorCode.INVALID_ARGUMENTS);
        }

        // The link is fetched on a task and written into the given MediaInfo itself.
        pendingTasks.add(new MediaLinkTask(callback).execute(info));
    }

    /**
     * Reconfigures the browser based on the given parameters and flushes the cache.
     *
     * @param appKey    The app key for the Dropbox API.
     * @param appSecret The app secret for the Dropbox API.
     * @param language  The string passed to the session and appended to every id.
     * @param account   The account information object.
     */
    public void reconfigure(String appKey, String appSecret, String language, DropboxListener account) {
        // Ids embed the language, so the cache is flushed rather than kept with ids in the old
        // form.
        queryString = language;
        client = buildClient(appKey, appSecret, language);
        accountInfo = account;
        flushCache();
    }

    public void flushCache() {
        directoryCache.clear();
    }

    /**
     * Handles asynchronous directory loading.
     */
    class DirectoryLoadTask extends AsyncTask<DirectoryInfo, Void, DirectoryInfo> {

        private DirectoryCallback callback;

        private boolean forceRefresh;

        DirectoryLoadTask(DirectoryCallback callback, boolean forceRefresh) {
            this.callback = callback;
            this.forceRefresh = forceRefresh;
        }

        @Override
        protected DirectoryInfo doInBackground(DirectoryInfo... info) {
            DirectoryInfo directory = info[0];
            return fetchDirectory(directory, forceRefresh);
        }

        @Override
        protected void onPostExecute(DirectoryInfo info) {
            // Status 1 follows a delivered directory and 2 a null result. A cancelled task reports
            // 3 from onCancelled instead.
            if (!isCancelled()) {
                if (info != null) {
                    callback.onDirectoryLoaded(info);
                    callback.onDirectoryStatus(1);
                } else {
                    callback.onDirectoryStatus(2);
                }
            }
            // Remove pending task.
            pendingTasks.remove(this);
        }

        @Override
        protected void onCancelled(DirectoryInfo info) {
            callback.onDirectoryStatus(3);
        }
    }

    /**
     * Handles asynchronous Media loading.
     */
    class MediaLinkTask extends AsyncTask<MediaInfo, Void, MediaInfo> {

        MediaCallback callback;

        MediaLinkTask(MediaCallback callback) {
            this.callback = callback;
        }

        @Override
        protected MediaInfo doInBackground(MediaInfo... info) {
            MediaInfo media = info[0];
            try {
                // The URL is written into the caller's MediaInfo. On failure null is returned and
                // reported as status 2.
                DropboxAPI.DropboxLink link = client.media(media.getMedia().getPath(), true);
                if (link != null) {
                    media.setUrl(link.url);
                    media.setDateAdded(link.expires);
                }
            } catch (DropboxException e) {
                Logger.error("Error: " + e.getMessage());
                media = null;
            }

            return media;
        }

        @Override
        protected void onPostExecute(MediaInfo info) {
            if (!isCancelled()) {
                if (info != null) {
                    callback.onMediaLoaded(info);
                    callback.onMediaStatus(1);
                } else {
                    callback.onMediaStatus(2);
                }
            }
            // Remove pending task.
            pendingTasks.remove(this);
        }

        @Override
        protected void onCancelled(MediaInfo info) {
            callback.onMediaStatus(3);
        }

    }

}
