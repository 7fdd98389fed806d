/*
 * Helpers for subtitle work. They unpack Base64 gzip text, keep the login token and base URL in
 * the app's private preferences, and check a saved login over XML-RPC. They also build a
 * SubtitleInfo from downloaded files whose names carry metadata. saveLoginToken writes the token,
 * and getLoginToken and checkLogin read it, under the same key in preferences named after the
 * package.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;
import com.selrirex.streambels.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import de.timroes.axmlrpc.XMLRPCClient;
import de.timroes.axmlrpc.XMLRPCException;
import rx.Observable;
import rx.functions.Func0;

public class SubtitleUtils {
    public static String decompressGzip(String encoding, String encodedGzipStr) throws IOException {
        // Flag 0 is Base64.DEFAULT; text that is not valid Base64 makes decode throw
        // IllegalArgumentException.
        byte[] buffer = Base64.decode(encodedGzipStr, 0);

        GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(buffer));
        // encoding is a charset name, and an unknown one throws UnsupportedEncodingException,
        // which is an IOException.
        Reader reader = new InputStreamReader(gzipInputStream, encoding);


        Writer writer = new StringWriter();

        char[] tmpBuffer = new char[10 * 1024];
        for (;;) {
            int length = reader.read(tmpBuffer);
            // read returns -1 at the end of the gzip data; until then the loop copies chunks of up
            // to 10 KB.
            if (length <= 0)
                break;
            writer.write(tmpBuffer, 0, length);
        }

        String result = writer.toString();
        writer.close();
        reader.close();
        gzipInputStream.close();
        return result;
    }

    public static void saveLoginToken(String token,AllConnectApplication context){
        if(context!=null){
          SharedPreferences prefs = context.getSharedPreferences(
                  context.getPackageName(), Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = prefs.edit();
          editor.putString("KEY_OPENSUBTITLE_LOGIN_TOKEN",token);
          // apply writes to disk in the background; a null context stores nothing.
          editor.apply();
        }
    }

    public static Observable<Boolean> checkLogin(final Context context) {
        // defer puts off the work until subscription and repeats it for each subscriber, so the
        // network call runs on the subscribing thread.
        return Observable.defer(new Func0() {
            @Override
            public Object call() {
                return performCheck();
            }

            public Observable<Boolean> performCheck() {
                Observable<Boolean> observable;
                String savedToken = getLoginToken(context);
                // Without a token the answer is false, with no network call made.
                if (TextUtils.isEmpty(savedToken)) {
                    observable = Observable.just(false);
                } else {
                    try {
                        String baseUrl = getBaseUrl(context);
                        String userAgent = context.getResources().getString(R.string.open_subtitle_user_agent);


                        XMLRPCClient client = new XMLRPCClient(new URL(baseUrl), userAgent);

//                  Execute NoOperation to check login session
                        HashMap response2 = (HashMap) client.call("NoOperation", savedToken);
                        String status = response2.get("status").toString();
                        Logger.info("NoOperation(), status=%s", status);
                        // The session counts as valid when the status text contains 200; any other
                        // status gives false rather than an error.
                        if (status.contains("200")) {
                            observable = Observable.just(true);
                        } else {
                            observable = Observable.just(false);
                        }
                    } catch (MalformedURLException e) {
                        Logger.error("NoOperation(), Base url can not be parsed");
                        // URL and XML-RPC failures reach the subscriber through onError.
                        observable = Observable.error(e);
                    } catch (XMLRPCException e) {
                        Logger.error("NoOperation(), XMLRPC exception");
                        observable = Observable.error(e);
                    }
                }
                return observable;
            }
        });
    }

    public static String getBaseUrl(Context context) {
        // A base URL saved in preferences overrides the one from resources.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString("KEY_OPENSUBTITLE_BASE_URL", context.getString(R.string.open_subtitle_base_url));
    }

    public static String getLoginToken(final Context context) {
        String token = "";
        if(context!=null){
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            // A null context or a missing key gives an empty string; only whether a token exists
            // is logged, never its value.
            token = prefs.getString("KEY_OPENSUBTITLE_LOGIN_TOKEN", "");
            Logger.info("token present: %s", !TextUtils.isEmpty(token));
        }

        return token;
    }

    private static Map<String, String> parseFileName(File file) {
        final String fileName = file.getName();
        // For a name with no dot, lastIndexOf returns -1 and substring throws.
        final String name = fileName.substring(0, fileName.lastIndexOf("."));
        final String[] parts = name.split("_");

        // The metadata is the last four underscore-separated parts, so at least one more part is
        // needed: Show_123_en_English_25.srt gives imdbID 123, iso639 en, languageName English and
        // fps 25.
        if (parts.length < 5) {
            return null;
        }

        final Map<String, String> map = new HashMap<>();
        map.put("fps", parts[parts.length - 1]);
        map.put("languageName", parts[parts.length - 2]);
        map.put("iso639", parts[parts.length - 3]);
        map.put("imdbID", parts[parts.length - 4]);

        return map;
    }

    public static String getFileExtension(File file) {

        String ext = "";
        int i = file.getName().lastIndexOf('.');

        // A dot at index 0 counts as no extension, so .srt gives an empty string, while a.b.srt
        // gives srt.
        if (i > 0) {
            ext = file.getName().substring(i + 1);
        }

        return ext;
    }

    public static SubtitleInfo buildSubtitleInfo(List<File> subtitles) {
        final Map<SubtitleInfo.SubtitleFormat, String> subtitleMap = new HashMap<>();
        for (File file : subtitles) {
            // valueOf throws IllegalArgumentException for an extension with no matching format;
            // when two files share a format, the later path wins.
            subtitleMap.put(
                    SubtitleInfo.SubtitleFormat.valueOf(SubtitleUtils.getFileExtension(file).toUpperCase()),
                    file.getAbsolutePath());
        }
        // Metadata comes from the first file only, so the list must not be empty; a name with too
        // few parts makes the whole result null.
        final Map<String, String> map = parseFileName(subtitles.get(0));
        if (map == null) {
            return null;
        }
        String language = map.get("languageName");
        String metaLanguage =  map.get("iso639");
        SubtitleInfo.SubtitleInfoBuilder builder = new SubtitleInfo.SubtitleInfoBuilder(language, metaLanguage, subtitleMap);
        builder.setImdbId(map.get("imdbID"));
        builder.setFps(map.get("fps"));

        return builder.build();
    }
}
