/*
 * Stand-in (not part of the app) for the Facebook Graph API calls the app makes, over a folder:
 * its photos and videos are the user's tagged ones, each sub-folder is an album whose photos and
 * videos are the uploaded ones. The files themselves are served too. A call without an access
 * token gets the Graph error body. "me" answers the name of the token's user (users.txt: token<TAB>name
 * lines). The Facebook SDK's own calls (API v2.2) come over TLS, to a second port.
 */
package standins;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GraphStandIn {

    private final File root;
    private final HttpStandIn http;
    private final HttpStandIn.Handler graph;
    private HttpStandIn https;
    /** The TLS side's key (once secureHost started it); trusts its certificate alone. */
    public javax.net.ssl.SSLContext tls;

    public GraphStandIn(File root, int port) throws IOException {
        this.root = root;
        http = new HttpStandIn(port);
        http.files("/files/", root);
        java.util.Map<String, String> users = new java.util.HashMap<>();
        File userFile = new File(root, "users.txt");
        for (String line : userFile.isFile() ? java.nio.file.Files.readAllLines(userFile.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>()) {
            users.put(line.split("\t")[0], line.substring(line.indexOf('\t') + 1));
        }
        graph = (exchange, path, body) -> {
            String query = exchange.getRequestURI().getRawQuery();
            String user = query == null ? null : users.get(java.net.URLDecoder.decode(query.replaceFirst("(.*&)?access_token=([^&]*).*", "$2"), "UTF-8"));
            if (query == null || !query.matches("(.*&)?access_token=[^&]+.*") || path.equals("me") && user == null) {
                // The error code goes out as the string "2500", whereas the Graph API sends it as
                // a number.
                return new HttpStandIn.Answer(400, "application/json", new JSONObject().put("error", new JSONObject()
                        .put("message", "An active access token must be used to query information about the current user.")
                        .put("type", "OAuthException").put("code", "2500")).toString().getBytes(StandardCharsets.UTF_8), null);
            }
            if (path.equals("me")) {
                System.out.println("= graph me: " + user);
            }
            return path.equals("me") ? HttpStandIn.Answer.text("application/json",
                    new JSONObject().put("id", Integer.toString(user.hashCode() & 0x7fffffff)).put("name", user).toString()) : answer(path);
        };
        http.handle("/v2.0/", graph);
    }

    /** The TLS side's address, 127.0.0.1:port; started on first use. */
    public synchronized String secureHost() throws IOException {
        if (https == null) {
            tls = HttpStandIn.selfSigned();
            https = new HttpStandIn(0, tls);
            https.handle("/v2.2/", graph);
        }
        return https.url("").substring("https://".length());
    }

    /** The base URL of the Graph API (as FacebookManager's graphUrl). */
    public String url() {
        return http.url("/v2.0");
    }

    public void stop() {
        http.stop();
        if (https != null) {
            https.stop();
        }
    }

    private HttpStandIn.Answer answer(String path) throws JSONException {
        JSONArray data = new JSONArray();
        switch (path) {
            case "me/photos":
                add(data, files(root, "image/"), false);
                break;
            case "me/videos":
                add(data, files(root, "video/"), true);
                break;
            case "me/photos/uploaded":
            case "me/videos/uploaded":
                for (File album : albums()) {
                    add(data, files(album, path.startsWith("me/photos") ? "image/" : "video/"), path.startsWith("me/videos"));
                }
                break;
            case "me/albums":
                for (File album : albums()) {
                    List<File> photos = files(album, "image/");
                    data.put(new JSONObject().put("id", id(album)).put("name", album.getName())
                            .put("description", album.getName()).put("created_time", time(album))
                            .put("cover_photo", photos.isEmpty() ? null : id(photos.get(0))));
                }
                break;
            default:
                if (path.endsWith("/photos")) {
                    File album = find(path.substring(0, path.length() - "/photos".length()));
                    if (album == null || !album.isDirectory()) {
                        return null;
                    }
                    add(data, files(album, "image/"), false);
                } else {
                    File photo = find(path);
                    return photo == null || !photo.isFile() ? null : HttpStandIn.Answer.text("application/json", photo(photo).toString());
                }
        }
        // Lists come back whole in one data array with no paging object, unlike the Graph API,
        // which pages long lists.
        return HttpStandIn.Answer.text("application/json", new JSONObject().put("data", data).toString());
    }

    private void add(JSONArray data, List<File> files, boolean videos) throws JSONException {
        for (File file : files) {
            data.put(videos ? new JSONObject().put("id", id(file)).put("source", link(file))
                    .put("description", file.getName()).put("created_time", time(file)) : photo(file));
        }
    }

    private JSONObject photo(File file) throws JSONException {
        return new JSONObject().put("id", id(file)).put("name", file.getName()).put("created_time", time(file))
                .put("images", new JSONArray().put(new JSONObject().put("source", link(file)).put("width", 0).put("height", 0)));
    }

    private List<File> albums() {
        File[] folders = root.listFiles(File::isDirectory);
        Arrays.sort(folders == null ? new File[0] : folders);
        return folders == null ? new ArrayList<File>() : Arrays.asList(folders);
    }

    private static List<File> files(File folder, String type) {
        List<File> result = new ArrayList<>();
        File[] files = folder.listFiles(File::isFile);
        Arrays.sort(files == null ? new File[0] : files);
        for (File file : files == null ? new File[0] : files) {
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            if (mime != null && mime.startsWith(type)) {
                result.add(file);
            }
        }
        return result;
    }

    private String relative(File file) {
        return root.toURI().relativize(file.toURI()).getPath();
    }

    private String id(File file) {
        return Integer.toString(relative(file).hashCode() & 0x7fffffff);
    }

    private File find(String id) {
        List<File> albums = albums();
        List<File> all = new ArrayList<>(albums);
        all.addAll(files(root, ""));
        for (File album : albums) {
            all.addAll(files(album, ""));
        }
        for (File file : all) {
            if (id(file).equals(id)) {
                return file;
            }
        }
        return null;
    }

    /** The file's address, each path segment percent-encoded as the Graph API gives it. */
    private String link(File file) {
        return http.url("/files/" + root.toURI().relativize(file.toURI()).toASCIIString());
    }

    private static String time(File file) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+0000'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(file.lastModified()));
    }
}
