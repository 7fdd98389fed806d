/*
 * Looks up album and artist art URLs on a JSON web service and caches hits by query string.
 * findAlbumArt and findArtistArt build the query. lookup then answers from the cache or sends an
 * OkHttp request, and readArt takes the named field from the first entry of the named array. A hit
 * is cached and delivered through a Handler on the main looper. Failures and empty results only
 * log or are dropped.
 */
package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.streambels.R;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up album and artist art by name on the art web service (its address is the audio_db_url
 * setting), with the API key given at creation. A found address is kept and handed to the callback
 * on the main thread; when nothing is found the callback is not called.
 */
public class AlbumArtLoader {

    public interface AlbumArtCallback {
        void onAlbumArtFound(String albumArtUrl);
    }

    public interface ArtistArtCallback {
        void onArtistArtFound(String artistUrl);
    }

    private interface Found {
        void on(String url);
    }

    private final String key;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Keyed by query string. It is written on OkHttp's callback thread and read on callers'
     * threads, so it must be concurrent. Only non-empty URLs are stored, so misses are asked again
     * on every call.
     */
    private final Map<String, String> found = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AlbumArtLoader(String key) {
        this.key = key;
    }

    public static AlbumArtLoader create(String key) {
        return new AlbumArtLoader(key);
    }

    public void findAlbumArt(String artist, String album, AlbumArtCallback callback) {
        // A null or empty name returns with no request and no callback.
        if (TextUtils.isEmpty(artist) || TextUtils.isEmpty(album)) {
            return;
        }
        // Uri.encode escapes the names so that spaces or an "&" cannot break the query.
        lookup("searchalbum.php?s=" + Uri.encode(artist) + "&a=" + Uri.encode(album), "album", "strAlbumThumb",
                callback::onAlbumArtFound);
    }

    public void findArtistArt(String name, ArtistArtCallback callback) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        lookup("search.php?s=" + Uri.encode(name), "artists", "strArtistThumb", callback::onArtistArtFound);
    }

    private void lookup(final String query, final String list, final String field, final Found callback) {
        // A cached hit calls back at once on the caller's thread, while a network hit arrives
        // later on the main thread.
        final String known = found.get(query);
        if (known != null) {
            callback.on(known);
            return;
        }
        // The URL is the base setting, then the key, then "/" and the query, so the base setting
        // has to end where the key belongs.
        final String url = AllConnectApplication.getComponent().getApplication().getString(R.string.audio_db_url)
                + key + "/" + query;
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Logger.debug("No art for %s: %s", query, e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Every response body is parsed whatever its status. An error page yields no art
                // rather than a failure.
                final String art = readArt(response.body().string(), list, field);
                if (!TextUtils.isEmpty(art)) {
                    found.put(query, art);
                    // Posted to the main looper so that callbacks may touch views.
                    handler.post(() -> callback.on(art));
                }
            }
        });
    }

    static String readArt(String json, String list, String field) {
        try {
            JsonElement items = new JsonParser().parse(json).getAsJsonObject().get(list);
            // Returns null when the list key is missing, is not an array (JSON null included), or
            // is empty.
            if (items == null || !items.isJsonArray() || ((JsonArray) items).size() == 0) {
                return null;
            }
            JsonElement art = ((JsonObject) ((JsonArray) items).get(0)).get(field);
            return art == null || art.isJsonNull() ? null : art.getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
