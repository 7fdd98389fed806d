/*
 * Stand-in (not part of the app): a DLNA media server on 127.0.0.1 over the files of a folder.
 * ContentDirectory Browse and Search list its sub-folders as containers and its files as items
 * (DIDL-Lite) with their length when measured (MediaLength), whose resources it serves over HTTP.
 */
package standins;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DlnaMediaServer extends DlnaStandIn {

    private static final Pattern TITLE_CONTAINS = Pattern.compile("dc:title\\s+contains\\s+\"([^\"]*)\"");
    private final File root;

    public DlnaMediaServer(String name, File root, int maxAge) {
        super(name, "MediaServer", maxAge, "ConnectionManager", "ContentDirectory");
        this.root = root;
    }

    @Override
    public int start() throws java.io.IOException {
        int port = super.start();
        http.files("/media/", root);
        return port;
    }

    /**
     * Filter and SortCriteria are ignored. Entries always come sorted by name, ignoring case, with
     * folders and files mixed.
     */
    @Override
    protected Map<String, String> action(String service, String action, Map<String, String> args) throws Fault {
        Map<String, String> out = new LinkedHashMap<>();
        switch (service + "#" + action) {
            case "ConnectionManager#GetProtocolInfo":
                out.put("Source", "http-get:*:audio/mpeg:*,http-get:*:video/mp4:*,http-get:*:image/jpeg:*");
                out.put("Sink", "");
                break;
            case "ContentDirectory#GetSearchCapabilities":
                out.put("SearchCaps", "dc:title");
                break;
            case "ContentDirectory#GetSortCapabilities":
                out.put("SortCaps", "");
                break;
            // The update id stays 1 even when the folder's files change, whereas a
            // ContentDirectory service raises it on each change, so a client that caches by it
            // won't see new files.
            case "ContentDirectory#GetSystemUpdateID":
                out.put("Id", "1");
                break;
            case "ContentDirectory#Browse": {
                File object = find(args.get("ObjectID"));
                List<File> entries = "BrowseMetadata".equals(args.get("BrowseFlag")) ? Arrays.asList(object) : children(object);
                result(out, entries, args);
                break;
            }
            case "ContentDirectory#Search": {
                // Only a dc:title contains "…" clause is understood, matched case-insensitively
                // against file names including extensions. Any other criteria leave wanted empty,
                // so they match every file below the container.
                Matcher criteria = TITLE_CONTAINS.matcher(args.get("SearchCriteria") == null ? "" : args.get("SearchCriteria"));
                String wanted = criteria.find() ? criteria.group(1).toLowerCase(Locale.US) : "";
                List<File> found = new ArrayList<>();
                collect(find(args.get("ContainerID")), wanted, found);
                result(out, found, args);
                break;
            }
            default:
                throw new Fault(401, "Invalid Action");
        }
        return out;
    }

    private File find(String id) throws Fault {
        File file = id == null || id.equals("0") ? root : new File(root, id);
        try {
            if (!file.exists() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                throw new Fault(701, "No such object");
            }
        } catch (java.io.IOException e) {
            throw new Fault(701, "No such object");
        }
        return file;
    }

    private static List<File> children(File folder) {
        File[] files = folder.listFiles();
        List<File> list = new ArrayList<>(files == null ? new ArrayList<File>() : Arrays.asList(files));
        list.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return list;
    }

    private static void collect(File folder, String wanted, List<File> found) {
        for (File file : children(folder)) {
            if (file.isDirectory()) {
                collect(file, wanted, found);
            } else if (file.getName().toLowerCase(Locale.US).contains(wanted)) {
                found.add(file);
            }
        }
    }

    private void result(Map<String, String> out, List<File> entries, Map<String, String> args) {
        int start = parse(args.get("StartingIndex"), 0);
        int count = parse(args.get("RequestedCount"), 0);
        int end = count == 0 ? entries.size() : Math.min(entries.size(), start + count);
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        for (File file : entries.subList(Math.min(start, end), end)) {
            didl.append(entry(file));
        }
        out.put("Result", didl.append("</DIDL-Lite>").toString());
        out.put("NumberReturned", Integer.toString(Math.max(0, end - start)));
        out.put("TotalMatches", Integer.toString(entries.size()));
        out.put("UpdateID", "1");
    }

    private String entry(File file) {
        String id = id(file);
        String parent = file.equals(root) ? "-1" : id(file.getParentFile());
        String title = xml(file.equals(root) ? name : file.getName().replaceFirst("\\.[^.]*$", ""));
        if (file.isDirectory()) {
            return "<container id=\"" + xml(id) + "\" parentID=\"" + xml(parent) + "\" childCount=\"" + children(file).size()
                    + "\" restricted=\"1\"><dc:title>" + title + "</dc:title><upnp:class>object.container.storageFolder</upnp:class></container>";
        }
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        mime = mime == null ? "application/octet-stream" : mime;
        String upnpClass = mime.startsWith("audio") ? "object.item.audioItem.musicTrack"
                : mime.startsWith("video") ? "object.item.videoItem" : mime.startsWith("image") ? "object.item.imageItem.photo" : "object.item";
        long length = MediaLength.of(file.getPath());
        String duration = length <= 0 ? "" : String.format(Locale.US, " duration=\"%d:%02d:%02d.%03d\"",
                length / 3600000, length / 60000 % 60, length / 1000 % 60, length % 1000);
        return "<item id=\"" + xml(id) + "\" parentID=\"" + xml(parent) + "\" restricted=\"1\"><dc:title>" + title + "</dc:title><upnp:class>"
                + upnpClass + "</upnp:class><res protocolInfo=\"http-get:*:" + mime + ":*\" size=\"" + file.length() + "\"" + duration + ">"
                + xml(http.url("/media/" + encode(id))) + "</res></item>";
    }

    private String id(File file) {
        return file.equals(root) ? "0" : root.toURI().relativize(file.toURI()).getPath().replaceFirst("/$", "");
    }

    private static String encode(String path) {
        try {
            return URLEncoder.encode(path, "UTF-8").replace("+", "%20").replace("%2F", "/");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parse(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
