/*
 * Fills DirectoryInfo objects from a UPnP media server. loadRootDirectory builds the root object
 * and hands it to loadDirectory. On a pooled thread, loadDirectory calls browse for the raw
 * DIDL-Lite and then fill to parse it into the same DirectoryInfo it was given, changing that
 * object in place. fill relies on toMedia, text, parseDuration and parseDate for each entry. Any
 * exception along the way ends as status 2, and status 3 is never sent from here.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Loads a media server's directories: a ContentDirectory Browse of the direct children, whose
 * DIDL-Lite gives the subdirectories and media. Results reach the callback on the handler's thread
 * (the main thread when the handler is null): the directory, then status 1, or status 2 on failure.
 */
final class DirectoryLoader {

    /**
     * These are the namespace URIs of the DIDL-Lite default, Dublin Core and UPnP elements.
     * Lookups go by namespace plus local name, so whatever prefixes a server uses are matched.
     */
    private static final String DIDL = "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/";
    private static final String DC = "http://purl.org/dc/elements/1.1/";
    private static final String UPNP = "urn:schemas-upnp-org:metadata-1-0/upnp/";

    private static DirectoryLoader instance;

    /**
     * A cached pool starts a new thread when none is idle, so concurrent directory loads do not
     * queue behind one another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private DirectoryLoader() {
    }

    static synchronized DirectoryLoader getInstance() {
        if (instance == null) {
            instance = new DirectoryLoader();
        }
        return instance;
    }

    void loadRootDirectory(Handler handler, DirectoryCallback callback, Device2 device) {
        // Object ID 0 is the ContentDirectory root container. Parent -1 and path / mark it as the
        // top, and fill builds child paths from that /.
        DirectoryInfo root = new DirectoryInfo.DirectoryInfoBuilder("0", "-1", device.getDeviceName(),
                MediaSource.DMS, "/").build();
        loadDirectory(handler, callback, root, device);
    }

    void loadDirectory(Handler handler, final DirectoryCallback callback, final DirectoryInfo dir,
            final Device2 device) {
        // Callbacks must reach a Looper thread. A null handler falls back to one bound to the main
        // looper, which can be built here on any calling thread.
        final Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            boolean loaded;
            // Browse and parse share one try, so a network error, a UPnP error or malformed
            // DIDL-Lite all end as status 2. On success dir is fully filled before any callback
            // runs.
            try {
                fill(dir, browse(device, dir.getID()));
                loaded = true;
            } catch (Exception e) {
                Logger.warn("Browse of %s failed: %s", dir.getID(), e);
                loaded = false;
            }
            final boolean ok = loaded;
            // Success posts one task that delivers the filled directory and then status 1, so a
            // listener always sees the directory before the status.
            target.post(() -> {
                if (ok) {
                    callback.onDirectoryLoaded(dir);
                    callback.onDirectoryStatus(1);
                } else {
                    callback.onDirectoryStatus(2);
                }
            });
        });
    }

    /**
     * Runs a Browse of the direct children of the object on this thread and returns its DIDL-Lite.
     */
    static String browse(Device2 device, String objectId) throws CacheException, UpnpError {
        RemoteService service = null;
        // Only a RemoteDevice wrapping a DlnaDevice has a ContentDirectory to browse. Any other
        // device, or one without that service, gets NO_DEVICE_CONNECTED.
        if (device instanceof RemoteDevice && ((RemoteDevice) device).getDevice() instanceof DlnaDevice) {
            service = ((DlnaDevice) ((RemoteDevice) device).getDevice()).getUpnpDevice()
                    .findServiceByType(new ServiceType("ContentDirectory"));
        }
        if (service == null) {
            throw new CacheException(ErrorCode2.NO_DEVICE_CONNECTED);
        }
        // BrowseDirectChildren lists one level only, starting at index 0. A RequestedCount of 0
        // asks for all children, and the * filter asks for every property.
        ActionInvocation invocation = new ActionInvocation(service, "Browse")
                .setInput("ObjectID", objectId)
                .setInput("BrowseFlag", "BrowseDirectChildren")
                .setInput("Filter", "*")
                .setInput("StartingIndex", 0)
                .setInput("RequestedCount", 0)
                .setInput("SortCriteria", "");
        UpnpEnvironment.getUpnpService().getControlPoint().execute(invocation);
        // Result holds the DIDL-Lite XML as a string, read back once execute returns.
        return invocation.getOutput("Result");
    }

    /**
     * Puts the containers of the DIDL-Lite into the directory as subdirectories and its audio, video
     * and image items as media. Items of other classes, or without a resource, are skipped.
     */
    static void fill(DirectoryInfo dir, String didl) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required, since without it the getElementsByTagNameNS lookups
        // below match nothing.
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // External entities resolve to empty input, so parsing never fetches a DTD or other
        // resource named in the reply.
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document document = builder.parse(new InputSource(new StringReader(didl)));
        // The root's path / becomes an empty prefix so children read /Music rather than //Music. A
        // child of /Music titled Rock gets /Music/Rock.
        String base = "/".equals(dir.getPath()) ? "" : dir.getPath();

        Map<String, DirectoryInfo> subdirectories = new HashMap<>();
        NodeList containers = document.getElementsByTagNameNS(DIDL, "container");
        for (int i = 0; i < containers.getLength(); i++) {
            Element container = (Element) containers.item(i);
            String title = text(container, DC, "title");
            // A missing childCount counts as 0. A non-numeric one throws NumberFormatException,
            // which fails the whole load with status 2.
            String childCount = container.getAttribute("childCount");
            DirectoryInfo subdirectory = new DirectoryInfo.DirectoryInfoBuilder(container.getAttribute("id"),
                    container.getAttribute("parentID"), title, MediaSource.DMS, base + "/" + title)
                    .withChildCount(childCount.isEmpty() ? 0 : Integer.parseInt(childCount))
                    .build();
            // Subdirectories are keyed by ID, so a repeated ID keeps only the last container
            // carrying it.
            subdirectories.put(subdirectory.getID(), subdirectory);
        }

        Map<Integer, MediaInfo> media = new HashMap<>();
        NodeList items = document.getElementsByTagNameNS(DIDL, "item");
        for (int i = 0; i < items.getLength(); i++) {
            // toMedia returns null for items it cannot use, and those are left out.
            MediaInfo info = toMedia((Element) items.item(i));
            if (info != null) {
                // Media are keyed by their ID, so a later item with the same ID replaces the
                // earlier one.
                media.put(info.getId(), info);
            }
        }

        dir.addSubdirectories(subdirectories);
        dir.addMedia(media);
        // The directory's child count is replaced by what was kept, so skipped items and duplicate
        // IDs are not counted.
        dir.setChildCount(subdirectories.size() + media.size());
    }

    private static MediaInfo toMedia(Element item) {
        String upnpClass = text(item, UPNP, "class");
        MediaType2 type;
        // The class prefix picks the type: object.item.audioItem.musicTrack counts as audio. A
        // missing class, or one such as object.item.playlistItem, is skipped.
        if (upnpClass == null) {
            return null;
        } else if (upnpClass.startsWith("object.item.audioItem")) {
            type = MediaType2.AUDIO;
        } else if (upnpClass.startsWith("object.item.videoItem")) {
            type = MediaType2.VIDEO;
        } else if (upnpClass.startsWith("object.item.imageItem")) {
            type = MediaType2.IMAGE;
        } else {
            return null;
        }
        NodeList resources = item.getElementsByTagNameNS(DIDL, "res");
        if (resources.getLength() == 0) {
            return null;
        }
        // Only the first resource is used when an item offers several.
        Element res = (Element) resources.item(0);
        // protocolInfo holds four colon-separated fields with the MIME type third, so
        // http-get:*:audio/mpeg:* gives audio/mpeg. A missing attribute splits to one empty part
        // and is skipped, like a wildcard *.
        String[] protocolInfo = res.getAttribute("protocolInfo").split(":");
        String mimeType = protocolInfo.length > 2 ? protocolInfo[2] : "";
        if (mimeType.isEmpty() || "*".equals(mimeType)) {
            return null;
        }
        // A missing size counts as 0. A non-numeric size throws up through fill and fails the
        // whole directory.
        String size = res.getAttribute("size");
        MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder(type, MediaSource.DMS,
                res.getTextContent().trim(), mimeType)
                .setFormat(item.getAttribute("id"))
                .setTitle2(text(item, DC, "title"))
                .setSize(size.isEmpty() ? 0 : Long.parseLong(size))
                .setDateModified(parseDate(text(item, DC, "date")))
                .setThumbnailUrl(text(item, UPNP, "albumArtURI"));
        // Images get no duration. Audio and video take it from the res duration attribute, which
        // gives 0 when absent.
        if (type != MediaType2.IMAGE) {
            builder.setDuration(parseDuration(res.getAttribute("duration")));
        }
        if (type == MediaType2.AUDIO) {
            String artist = text(item, UPNP, "artist");
            // upnp:artist is preferred, with dc:creator as the fallback. The album title is stored
            // through setName.
            builder.setArtist(artist != null ? artist : text(item, DC, "creator"))
                    .setName(text(item, UPNP, "album"));
        }
        return builder.build();
    }

    private static String text(Element parent, String namespace, String name) {
        // getElementsByTagNameNS searches all descendants, so only a direct child of parent is
        // accepted; a same-named element nested deeper is not taken as the parent's own. Returns
        // the trimmed text, or null when there is no direct child.
        NodeList nodes = parent.getElementsByTagNameNS(namespace, name);
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getParentNode() == parent) {
                return node.getTextContent().trim();
            }
        }
        return null;
    }

    /**
     * "H:MM:SS[.fff]" to milliseconds; 0 when absent or malformed.
     */
    static long parseDuration(String duration) {
        // For example, 1:02:03.5 gives (3600 + 120) × 1000 + round(3.5 × 1000) = 3,723,500 ms. An
        // empty attribute splits to one part and returns 0, as does any non-numeric part.
        String[] parts = duration.split(":");
        if (parts.length != 3) {
            return 0;
        }
        try {
            return (Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60) * 1000
                    + Math.round(Double.parseDouble(parts[2]) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        // Values longer than ten characters are read as date plus time, shorter ones as date only.
        // parse accepts a leading match, so a trailing fraction or time zone is ignored and the
        // time is taken in the default time zone.
        String pattern = date.length() > 10 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd";
        try {
            // A new formatter is made per call, since a SimpleDateFormat instance keeps parse
            // state and must not be shared between the pool's threads.
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
