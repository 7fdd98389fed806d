/*
 * Stand-in (not part of the app) for the sharing feed's REST API (an AWS API Gateway service) and
 * the OpenID provider of its Google sign-in, on 127.0.0.1. It works over a folder of images:
 * index.txt holds one image a line, tab-separated: file, published time, votes, tags (comma
 * separated), owner user ("-" for none); a file without a line counts as unrated, untagged and
 * ownerless. users.txt holds "token<TAB>user" lines: the login tokens it knows (the first line's user
 * approves the Google sign-in in the phone's browser). Lists are paged
 * (next = offset), uploads are stored in the folder and added, unshare removes an image of its owner.
 * A request without a known token gets 401 where a user is needed, an unknown token 403.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class FeedServer {

    static final class Image {
        String id;
        String file;
        String published;
        int votes;
        List<String> tags = new ArrayList<>();
        String owner;
    }

    private final File folder;
    private final int pageSize;
    private final HttpStandIn http;
    private final List<Image> images = new ArrayList<>();
    private final Map<String, String> users = new HashMap<>();
    private String approver;

    public FeedServer(File folder, int port, int pageSize) throws IOException {
        this.folder = folder;
        this.pageSize = pageSize;
        folder.mkdirs();
        load();
        http = new HttpStandIn(port);
        http.files("/c/", folder);
        http.handle("/v1", (exchange, path, body) -> {
            try {
                return api(exchange, path);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        http.handle("/openid/", (exchange, path, body) -> {
            try {
                return openId(exchange, path, body);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public String url(String path) {
        return http.url(path);
    }

    /** Points the app's feed settings (preferences named as their resources) at this server. */
    public void pointAt(android.content.SharedPreferences preferences) {
        preferences.edit().putString("feed_endpoint", url("/v1")).putString("cognito_endpoint", url("/cognito"))
                .putString("google_discovery_uri", url("/openid/.well-known/openid-configuration")).commit();
    }

    public void stop() {
        http.stop();
    }

    private void load() throws IOException {
        Map<String, Image> byFile = new HashMap<>();
        File index = new File(folder, "index.txt");
        if (index.isFile()) {
            for (String line : Files.readAllLines(index.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (f.length < 5 || !new File(folder, f[0]).isFile()) {
                    continue;
                }
                Image image = newImage(f[0], f[1], f[4].equals("-") ? null : f[4]);
                image.votes = Integer.parseInt(f[2]);
                for (String tag : f[3].split(",")) {
                    if (!tag.isEmpty()) {
                        image.tags.add(tag);
                    }
                }
                byFile.put(f[0], image);
            }
        }
        String[] files = folder.list();
        Arrays.sort(files);
        for (String name : files) {
            if (name.matches("(?i).+\\.(jpe?g|png)") && !byFile.containsKey(name)) {
                byFile.put(name, newImage(name, "2016-01-01T00:00:00Z", null));
            }
        }
        images.addAll(byFile.values());
        File userFile = new File(folder, "users.txt");
        if (userFile.isFile()) {
            for (String line : Files.readAllLines(userFile.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (f.length == 2) {
                    users.put(f[0], f[1]);
                    approver = approver == null ? f[1] : approver;
                }
            }
        }
    }

    private static Image newImage(String file, String published, String owner) {
        Image image = new Image();
        image.id = file.replaceFirst("\\.[^.]*$", "");
        image.file = file;
        image.published = published;
        image.owner = owner;
        return image;
    }

    private static HttpStandIn.Answer json(int status, Object body) {
        return new HttpStandIn.Answer(status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return q;
    }

    private synchronized HttpStandIn.Answer api(HttpExchange exchange, String path) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        if ("OPTIONS".equals(method)) {
            return json(200, new JSONObject());
        }
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        System.out.println("= feed " + method + " " + exchange.getRequestURI() + (token == null ? "" : users.containsKey(token) ? " as " + users.get(token) : " (unknown token)"));
        if (token != null && !users.containsKey(token)) {
            return json(403, new JSONObject().put("message", "unknown token"));
        }
        String user = token == null ? null : users.get(token);
        Map<String, String> q = query(exchange);
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        if (path.replaceAll("/", "").isEmpty()) {
            JSONObject thumbs = new JSONObject().put("small", url("/c/")).put("medium", url("/c/")).put("large", url("/c/"));
            return json(200, new JSONObject().put("version", "1").put("api_base_url", url("/v1"))
                    .put("images", new JSONObject().put("base_url", url("/c/")).put("thumbnail_sizes", new JSONArray().put("small"))
                            .put("thumbnail_base_urls", thumbs).put("upload_bucket_name", folder.getName())
                            .put("content_base_url", url("/c/"))));
        }
        if (p.length < 2 || !p[0].equals("api")) {
            return null;
        }
        if (p[1].equals("tags")) {
            if (p.length == 2) {
                Set<String> tags = new LinkedHashSet<>();
                for (Image image : sorted(images, true)) {
                    tags.addAll(image.tags);
                }
                List<String> all = new ArrayList<>(tags);
                int from = offset(q);
                JSONArray list = new JSONArray();
                for (String tag : all.subList(Math.min(from, all.size()), Math.min(from + pageSize, all.size()))) {
                    list.put(tagPage(tag, true, 0, 1));
                }
                return json(200, new JSONObject().put("tags", list).put("next", next(from, all.size())));
            }
            if (p.length == 5) {
                return json(200, tagPage(p[2], p[4].equals("rated"), offset(q), pageSize));
            }
            return null;
        }
        if (!p[1].equals("images")) {
            return null;
        }
        if (p.length == 2 && "POST".equals(method)) {
            return user == null ? json(401, new JSONObject()) : upload(exchange, user);
        }
        if (p.length == 3 && (p[2].equals("latest") || p[2].equals("rated") || p[2].equals("my"))) {
            if (p[2].equals("my") && user == null) {
                return json(401, new JSONObject().put("message", "sign in"));
            }
            List<Image> list = new ArrayList<>();
            for (Image image : sorted(images, p[2].equals("rated"))) {
                if ((!p[2].equals("my") || user.equals(image.owner)) && (q.get("tags") == null || image.tags.contains(q.get("tags")))) {
                    list.add(image);
                }
            }
            int from = offset(q);
            JSONArray page = new JSONArray();
            for (Image image : list.subList(Math.min(from, list.size()), Math.min(from + pageSize, list.size()))) {
                page.put(full(image));
            }
            return json(200, new JSONObject().put("images", page).put("next", next(from, list.size())));
        }
        Image image = find(p.length > 2 ? p[2] : null);
        if (image == null) {
            return null;
        }
        if (p.length == 3 && "GET".equals(method)) {
            return json(200, full(image));
        }
        if (p.length == 3 && "DELETE".equals(method)) {
            if (user == null) {
                return json(401, new JSONObject());
            }
            if (!user.equals(image.owner)) {
                return json(403, new JSONObject().put("message", "not yours"));
            }
            images.remove(image);
            return json(200, new JSONObject());
        }
        if (p.length == 4 && "POST".equals(method)) {
            image.votes += p[3].equals("vote") ? 1 : -1;
            return json(200, new JSONObject().put("votes", image.votes));
        }
        return null;
    }

    private Image find(String id) {
        for (Image image : images) {
            if (image.id.equals(id)) {
                return image;
            }
        }
        return null;
    }

    private static List<Image> sorted(List<Image> images, boolean rated) {
        List<Image> list = new ArrayList<>(images);
        Comparator<Image> latest = (a, b) -> b.published.compareTo(a.published);
        list.sort(rated ? Comparator.<Image>comparingInt(i -> -i.votes).thenComparing(latest) : latest);
        return list;
    }

    private static int offset(Map<String, String> q) {
        String next = q.get("next");
        return next == null || next.isEmpty() ? 0 : Integer.parseInt(next);
    }

    private Object next(int from, int size) {
        return from + pageSize < size ? String.valueOf(from + pageSize) : JSONObject.NULL;
    }

    private static JSONObject full(Image image) throws JSONException {
        return new JSONObject().put("id", image.id).put("path", image.file).put("published_at", image.published)
                .put("votes", image.votes).put("tags", new JSONArray(image.tags)).put("thumbnails", thumb(image));
    }

    private static JSONObject thumb(Image image) throws JSONException {
        return new JSONObject().put("id", image.id).put("path", image.file).put("votes", image.votes)
                .put("small", image.file).put("medium", image.file).put("large", image.file);
    }

    private JSONObject tagPage(String tag, boolean rated, int from, int count) throws JSONException {
        List<Image> list = new ArrayList<>();
        for (Image image : sorted(images, rated)) {
            if (image.tags.contains(tag)) {
                list.add(image);
            }
        }
        JSONArray page = new JSONArray();
        for (Image image : list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()))) {
            page.put(thumb(image));
        }
        return new JSONObject().put("tag", tag).put("images", page).put("next", from + count < list.size() ? String.valueOf(from + count) : JSONObject.NULL);
    }

    /** multipart/form-data with the parts "uploadImage" (the file) and "tags". */
    private HttpStandIn.Answer upload(HttpExchange exchange, String user) throws IOException, JSONException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = (byte[]) exchange.getAttribute("body");
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] data = null;
        String tags = "";
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            if (head.contains("name=\"uploadImage\"")) {
                data = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (head.contains("name=\"tags\"")) {
                tags = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        if (data == null) {
            return json(400, new JSONObject().put("message", "no image"));
        }
        Image image = newImage("u" + UUID.randomUUID().toString().substring(0, 8) + ".jpg",
                java.time.Instant.now().toString(), user);
        Files.write(new File(folder, image.file).toPath(), data);
        for (String tag : tags.split("[,\\s#]+")) {
            if (!tag.isEmpty()) {
                image.tags.add(tag);
            }
        }
        images.add(image);
        return json(200, new JSONObject().put("id", image.id).put("published_at", image.published).put("path", image.file));
    }

    /** The Google sign-in's OpenID provider: discovery, authorization (approved at once), code for token, user info. */
    private synchronized HttpStandIn.Answer openId(HttpExchange exchange, String path, String body) throws IOException, JSONException {
        if (path.equals(".well-known/openid-configuration")) {
            return json(200, new JSONObject().put("issuer", url("/openid"))
                    .put("authorization_endpoint", url("/openid/auth")).put("token_endpoint", url("/openid/token"))
                    .put("userinfo_endpoint", url("/openid/userinfo")).put("jwks_uri", url("/openid/jwks"))
                    .put("response_types_supported", new JSONArray().put("code"))
                    .put("subject_types_supported", new JSONArray().put("public"))
                    .put("id_token_signing_alg_values_supported", new JSONArray().put("RS256")));
        }
        if (path.equals("auth")) {
            // The approving user answers as a provider does: back to the redirect URI with a code for the token endpoint.
            Map<String, String> q = query(exchange);
            // The code is never removed from users, so it can be exchanged again and again and
            // goes on working as a login token; OAuth authorization codes are single-use, and the
            // client id and redirect URI are not checked here either.
            String code = "code-" + UUID.randomUUID();
            if (approver != null) {
                users.put(code, approver);
            }
            return new HttpStandIn.Answer(302, "text/plain", new byte[0], q.get("redirect_uri")
                    + (approver == null ? "?error=access_denied" : "?code=" + code) + "&state=" + java.net.URLEncoder.encode(q.get("state"), "UTF-8"));
        }
        if (path.equals("token")) {
            // Grant type, client id, redirect URI and code verifier are all ignored; the greedy
            // pattern takes the value after the last code= or refresh_token= in the form body and
            // looks it up as a known token.
            String user = users.get(body.replaceFirst(".*(?:code|refresh_token)=([^&]*).*", "$1"));
            if (user == null) {
                return json(400, new JSONObject().put("error", "invalid_grant"));
            }
            // A random string rather than the signed JWT OpenID Connect requires for an id token,
            // and the same value serves as access and refresh token; the expires_in of 3600
            // seconds is never enforced, so it stays valid until the server stops.
            String idToken = "google-" + UUID.randomUUID();
            users.put(idToken, user);
            return json(200, new JSONObject().put("access_token", idToken).put("id_token", idToken)
                    .put("refresh_token", idToken).put("token_type", "Bearer").put("expires_in", 3600));
        }
        if (path.equals("userinfo")) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String user = auth == null ? null : users.get(auth.replaceFirst("^Bearer ", ""));
            // The user info holds only name, without the sub claim OpenID Connect requires in
            // every userinfo response.
            return user == null ? json(401, new JSONObject()) : json(200, new JSONObject().put("name", user));
        }
        return null;
    }
}
