/*
 * Stand-in (not part of the app) for the web the app reaches: the pages of a folder for the
 * browser, a search page, the youtube-dl endpoint, the YouTube stream and video APIs, Vimeo pages
 * with their player config and TED short links with their talk pages. Each answer is computed from
 * the URL asked and the folder's files: youtube/<id>.mp4 (titled by the first line of youtube/<id>.txt),
 * vimeo/<id>.mp4, ted/<slug>.mp4 and pages.
 */
package standins;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebStandIn {

    private static final Pattern MEDIA = Pattern.compile("[\"'(]([^\"'()<>\\s]+\\.(mp4|mp3))[\"')]");
    private static final Pattern TITLE = Pattern.compile("<title>([^<]*)</title>");

    private final File root;
    private final HttpStandIn http;

    public WebStandIn(File root, int port) throws IOException {
        this.root = root;
        http = new HttpStandIn(port);
        http.files("/pages/", root);
        // The search page never lists results, whatever the query.
        http.handle("/search", (exchange, path, body) -> HttpStandIn.Answer.text("text/html",
                "<html><head><title>Search</title></head><body>No results for "
                        + query(exchange.getRequestURI().getRawQuery(), "q") + "</body></html>"));
        http.handle("/youtube-dl", (exchange, path, body) -> youtubeDl(body));
        http.handle("/ytapi/get.php", (exchange, path, body) -> streamLinks(query(exchange.getRequestURI().getRawQuery(), "id")));
        http.handle("/youtube/v3/videos", (exchange, path, body) -> videoInfo(query(exchange.getRequestURI().getRawQuery(), "id")));
        http.handle("/vimeo/", (exchange, path, body) -> media("vimeo", path) == null ? null
                : HttpStandIn.Answer.text("text/html", "<div class=\"player\" data-config-url=\""
                        + http.url("/vimeo-config/" + path + "?s=1&amp;t=2") + "\"></div>"));
        http.handle("/vimeo-config/", (exchange, path, body) -> media("vimeo", path) == null ? null
                : json(new JSONObject().put("request", new JSONObject().put("files", new JSONObject().put("h264",
                        new JSONObject().put("sd", new JSONObject().put("url", media("vimeo", path))))))));
        http.handle("/go.ted.com/", (exchange, path, body) -> new HttpStandIn.Answer(302, "text/plain", new byte[0],
                http.url("/talks/" + path)));
        http.handle("/talks/", (exchange, path, body) -> media("ted", path) == null ? null
                : HttpStandIn.Answer.text("text/html", "<html><head><meta property=\"og:title\" content=\"" + path
                        + "\"/></head><body><a href=\"" + media("ted", path) + "\">Download</a></body></html>"));
    }

    public String url(String path) {
        return http.url(path);
    }

    public void stop() {
        http.stop();
    }

    /** The URL of <folder>/<name>.mp4 when it exists. */
    private String media(String folder, String name) {
        return new File(root, folder + "/" + name + ".mp4").isFile() ? http.url("/pages/" + folder + "/" + name + ".mp4") : null;
    }

    /** Media found on the page the URL names (a page of this stand-in), as youtube-dl describes it. */
    private HttpStandIn.Answer youtubeDl(String body) throws IOException {
        try {
            String url = new JSONObject(body).getString("url");
            String prefix = http.url("/pages/");
            File page = url.startsWith(prefix) ? new File(root, URLDecoder.decode(url.substring(prefix.length()), "UTF-8")) : null;
            if (page == null || !page.isFile()) {
                return new HttpStandIn.Answer(400, "application/json", "{\"error\":\"Unsupported URL\"}".getBytes(StandardCharsets.UTF_8), null);
            }
            String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
            Matcher media = MEDIA.matcher(html);
            if (!media.find()) {
                return new HttpStandIn.Answer(400, "application/json", "{\"error\":\"No media found\"}".getBytes(StandardCharsets.UTF_8), null);
            }
            String mediaUrl = new java.net.URL(new java.net.URL(url), media.group(1)).toString();
            Matcher title = TITLE.matcher(html);
            JSONObject info = new JSONObject().put("url", mediaUrl).put("ext", media.group(2))
                    .put("formats", new JSONArray().put(new JSONObject().put("protocol", "http").put("ext", media.group(2)).put("url", mediaUrl)));
            if (title.find()) {
                info.put("title", title.group(1));
            }
            return json(info);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private HttpStandIn.Answer streamLinks(String id) throws JSONException, IOException {
        String media = media("youtube", id);
        if (media == null) {
            return json(new JSONObject().put("link", new JSONObject()));
        }
        String encoded = URLEncoder.encode(media, "UTF-8");
        return json(new JSONObject().put("link", new JSONObject().put("18", new JSONArray().put(encoded))
                .put("22", new JSONArray().put(encoded))));
    }

    private HttpStandIn.Answer videoInfo(String id) throws JSONException, IOException {
        File file = new File(root, "youtube/" + id + ".mp4");
        if (!file.isFile()) {
            return json(new JSONObject().put("items", new JSONArray()));
        }
        File title = new File(root, "youtube/" + id + ".txt");
        long seconds = (MediaLength.of(file.getPath()) + 500) / 1000;
        // The duration is always written in minutes and seconds, so 75 minutes gives PT75M0S and 5
        // seconds gives PT0M5S, whereas the YouTube Data API uses an H part for hours and leaves
        // zero parts out. The part and key parameters are ignored.
        return json(new JSONObject().put("items", new JSONArray().put(new JSONObject()
                .put("snippet", new JSONObject().put("title", title.isFile() ? Files.readAllLines(title.toPath()).get(0) : id))
                .put("contentDetails", new JSONObject().put("duration", "PT" + seconds / 60 + "M" + seconds % 60 + "S")))));
    }

    private static HttpStandIn.Answer json(JSONObject object) {
        return HttpStandIn.Answer.text("application/json", object.toString());
    }

    private static String query(String rawQuery, String name) throws IOException {
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }
}
