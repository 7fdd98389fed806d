/*
 * Turns a video id into one playable stream URL, plus a title, duration and thumbnail, and reports
 * the outcome to an ExtractionListener. start runs StreamUrlTask in the background. The task first
 * calls fetchMetadata, which stores videoTitle and durationMs in fields. It then calls
 * fetchStreamUrls up to four times and picks one link by the requested quality. On the UI thread,
 * onPostExecute builds a MediaInfo from that link and those fields, or reports failure. The task
 * is built once in the constructor, and an AsyncTask can execute only once, so start is meant for
 * a single call per instance.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeStreamResolver implements MediaExtractor
{
    /**
     * Compared with the quality argument in resolveStreamUrl; any other value, when more than one
     * link is found, matches no branch and ends in failure.
     */
    private static int QUALITY_LOW = 0;
    private static int QUALITY_MEDIUM = 1;
    private static int QUALITY_HIGH = 2;

    /** The hosts asked, settings (R.string.youtube_*_url) that OnlineSourcePresenter sets. */
    static String streamApiUrl = "https://ytapi.example/get.php";
    /**
     * fetchMetadata appends the id, the key and the snippet and contentDetails parts to this base.
     */
    static String videoApiUrl = "https://www.googleapis.com/youtube/v3/videos";
    /**
     * Its %s is replaced by the unencoded videoId field when the result is built.
     */
    static String thumbnailUrlFormat = "http://img.youtube.com/vi/%s/0.jpg";

    /**
     * Sent as the key parameter of the metadata query.
     */
    private final String googleApiKey;
    /**
     * Sent as the apikey parameter of the stream query.
     */
    private final String streamApiKey;
    /**
     * Created once in the constructor; start executes it and stop cancels it.
     */
    private final AsyncTask<String, String, String> task;

    private ExtractionListener listener;
    private String videoId;
    /**
     * Written on the background thread by fetchMetadata and read on the UI thread in
     * onUrlResolved. They stay null and 0 when metadata fails or the reply has a status other than
     * 200 or 403.
     */
    private String videoTitle;
    private long durationMs;
    private int quality;

    public YouTubeStreamResolver(String videoId, ExtractionListener listener, int quality, String googleApiKey, String streamApiKey)
    {
        this.listener = listener;
        this.quality = quality;
        this.googleApiKey = googleApiKey;
        this.streamApiKey = streamApiKey;
        this.videoId = videoId;
        task = new StreamUrlTask();
    }


    /**
     * Reads items[0].snippet.title. An empty items array gives null, and a missing items, snippet
     * or title key throws JSONException.
     */
    private String parseTitle(String videoMetadataJson) throws JSONException
    {
        JSONObject rootObj = new JSONObject(videoMetadataJson);
        JSONArray itemsJson = rootObj.getJSONArray("items");

        String title = null;
        if (itemsJson != null && itemsJson.length() > 0)
        {
            JSONObject video = itemsJson.getJSONObject(0);
            JSONObject snippetObj = video.getJSONObject("snippet");
            title = snippetObj.getString("title");
            Logger.debug("title = " + title);
        }

        return title;
    }

    /**
     * Reads items[0].contentDetails.duration and converts it with parseIsoDuration. No items gives
     * 0, as does a duration under four characters: "PT5S" gives 5000, but "P1D" has only three
     * characters and gives 0.
     */
    private long parseDuration(String videoMetadataJson) throws JSONException
    {
        long ms = 0;
        JSONObject rootObj = new JSONObject(videoMetadataJson);
        JSONArray itemsJson = rootObj.getJSONArray("items");
        if (itemsJson != null && itemsJson.length() > 0)
        {
            JSONObject video = itemsJson.getJSONObject(0);
            JSONObject detailsObj = video.getJSONObject("contentDetails");
            String durationStr = detailsObj.getString("duration");
            Logger.debug("durationStr = %s", durationStr);
            if (durationStr != null && durationStr.length() >= 4)
            {
                ms = parseIsoDuration(durationStr);
            }
        }
        return ms;
    }


    /**
     * Queries the stream API and returns one StreamLink for each known format key found in its
     * "link" object. It returns null when videoId is null, the body is not the expected JSON, a
     * URL fails to parse, or no links come back. Network and read errors surface as IOException.
     * The HTTP status is not checked, so a non-JSON error body ends as a JSONException and thus
     * null.
     */
    public ArrayList<StreamLink> fetchStreamUrls(int timeout) throws IOException, TimeoutException
    {
        if (videoId != null)
        {
            String ytURL = streamApiUrl + "?id=" + videoId + "&apikey=" + streamApiKey + "&all=1";
            Logger.debug("Fetching stream URLs for video ID: %s", videoId);

            InputStream inputStream = null;
            String result = "";

            DefaultHttpClient httpclient = new DefaultHttpClient();

            // The same timeout in milliseconds applies both to connecting and to waiting for data
            // on the socket.
            httpclient.getParams().setParameter(
                    "http.useragent",
                    "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:8.0.1)");
            httpclient.getParams().setParameter("http.connection.timeout",
                    new Integer(timeout));

            HttpParams httpParameters = httpclient.getParams();
            HttpConnectionParams
                    .setConnectionTimeout(httpParameters, timeout);
            HttpConnectionParams.setSoTimeout(httpParameters, timeout);

            HttpGet httpGet = new HttpGet(ytURL);
            HttpResponse response = httpclient.execute(httpGet);

            HttpEntity entity = response.getEntity();

            // Get the content of the response
            inputStream = entity.getContent();

            // Convert input stream to a string
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line = null;
            try
            {
                while ((line = bufferedReader.readLine()) != null)
                {
                    sb.append(line.replace("\\u0026", "&"));
                }
            }
            finally
            {
                // Closing in finally releases the response stream even if reading throws.
                inputStream.close();
            }
            result = sb.toString();

            HashMap<String, String> urlMap = new HashMap<String, String>();

            try
            {
                JSONObject rootObj = new JSONObject(result);
                JSONObject linkObj = rootObj.getJSONObject("link");

                Iterator<?> keys = linkObj.keys();
                while (keys.hasNext())
                {
                    // Each key's array holds URLs, but only the first one is URL-decoded as UTF-8,
                    // normalized and kept, so later entries under the same key are ignored.
                    String currentKey = (String) keys.next();

                    JSONArray linkUrls = linkObj.getJSONArray(currentKey);

                    URI uri = new URI(URLDecoder.decode(linkUrls.get(0).toString(), "UTF-8")).normalize();
                    Logger.debug("YouTube streaming URI: " + uri);
                    urlMap.put(currentKey, uri.toString());
                }
            }
            catch (URISyntaxException ex)
            {
                // One bad URL or one malformed reply discards every link and returns null rather
                // than a partial list.
                Logger.warn("Invalid stream URI for video ID: %s", videoId);
                return null;
            }
            catch (JSONException je)
            {
                Logger.warn("JSON response = %s", result);
                return null;
            }

            if (urlMap.size() == 0)
            {
                Logger.warn("Couldn't find any URLs for video ID: %s", videoId);
                return null;
            }

            // Only these three keys are kept. Each gets container MP4 and a type label whose word
            // "Low", "Medium" or "High" the pick methods later search for; any other key in urlMap
            // is dropped.
            HashMap<String, FormatInfo> formatsMap = new HashMap<String, FormatInfo>();
            formatsMap.put("18",
                    new FormatInfo("18", "MP4", "Low Quality - 480x360"));
            formatsMap.put("22",
                    new FormatInfo("22", "MP4", "Medium Quality - 1280x720"));
            formatsMap.put("37", new FormatInfo("37", "MP4",
                    "High Quality - 1920x1080"));

            ArrayList<StreamLink> videos = new ArrayList<StreamLink>();

            // HashMap iteration decides the list order, so it does not follow the order of the
            // puts.
            for (String format : formatsMap.keySet())
            {
                FormatInfo fmt = formatsMap.get(format);
                if (urlMap.containsKey(format))
                {
                    videos.add(new StreamLink(fmt.container, fmt.type, urlMap.get(format)));
                }
            }
            return videos;
        }
        return null;
    }


    /**
     * Converts an ISO 8601 duration to milliseconds, reading units in D, H, M, S order after
     * dropping the "P" and the "T". Example: "PT1H2M3S" gives 3600000 + 120000 + 3000 =
     * 3723000, and "P1DT2H" gives 86400000 + 7200000.
     */
    public long parseIsoDuration(String isoDuration)
    {
        // "PT1H2M3S" becomes "1H2M3S" here.
        String durationStr = isoDuration.substring(1).replace("T", ""); // skip "P" and "T"
        Object result[][] = {{"D", 86400},
                {"H", 3600},
                {"M", 60},
                {"S", 1}};
        long ms = 0;
        for (int i = 0; i < result.length; i++)
        {
            // Each unit letter is looked up in the remaining text, and the digits before it are
            // parsed. The text is then cut just past the letter, so "1H2M3S" becomes "2M3S" and
            // the next number starts at index 0. An absent unit is skipped; a fractional value
            // such as "1.5S" makes parseInt throw NumberFormatException.
            int index = durationStr.indexOf((String) result[i][0]);
            if (index != -1)
            {
                String val = durationStr.substring(0, index);
                int iSec = Integer.parseInt(val);
                ms += iSec * ((Integer) result[i][1]) * 1000;
                durationStr = durationStr.substring(val.length() + 1);
            }
        }
        return ms;
    }

    /**
     * Fetches the title and duration for the given id into videoTitle and durationMs. The
     * parameter shadows the field and is URL-encoded before use, and a null or empty id does
     * nothing. Only a 200 reply is parsed. A 403 sets the title to the literal "forbidden", other
     * statuses leave both fields as they were, and JSON or IO errors are only logged.
     */
    public void fetchMetadata(String videoId, int timeout)
    {
        if (!TextUtils.isEmpty(videoId))
        {
            try
            {
                videoId = URLEncoder.encode(videoId, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                Logger.error(e.getMessage());
                return;
            }

            String url = String.format(videoApiUrl + "?id=%s&key=%s&part=snippet,contentDetails", videoId, googleApiKey);
            Logger.debug("Fetching metadata for video ID " + videoId);
            try
            {
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet request = new HttpGet(url);
                httpclient.getParams().setParameter(
                        "http.connection.timeout", new Integer(timeout));

                HttpParams httpParameters = httpclient.getParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
                HttpConnectionParams.setSoTimeout(httpParameters, timeout);

                httpclient
                        .getParams()
                        .setParameter(
                                "http.useragent",
                                "Mozilla/5.0 (Linux; U; Android 2.1; en-us) AppleWebKit/522+ (KHTML, like Gecko) Safari/419.3");

                HttpResponse response = httpclient.execute(request);
                Logger.debug(String.format("statusCode=%s, responsePhrase=%s", response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase()));

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK)
                {

                    HttpEntity entity = response.getEntity();

                    String html;
                    InputStream stream = entity.getContent();
                    InputStreamReader input = new InputStreamReader(stream);
                    BufferedReader reader = new BufferedReader(input);
                    StringBuilder sb2 = new StringBuilder();

                    String line = "";
                    while ((line = reader.readLine()) != null)
                    {
                        sb2.append(line);
                    }
                    html = sb2.toString();
                    Logger.debug("html = " + html);
                    stream.close();

                    // Duration is parsed first, so a JSON error there leaves videoTitle unset as
                    // well.
                    durationMs = parseDuration(html);
                    videoTitle = parseTitle(html);
                }
                else if (statusCode == HttpStatus.SC_FORBIDDEN)
                {
                    videoTitle = "forbidden";
                }

            }
            catch (final JSONException e)
            {
                Logger.debug(e.toString());
            }
            catch (final IOException e)
            {
                Logger.debug(e.toString());
            }
        }
    }

    @Override
    public void start()
    {
        if (task != null)
        {
            // Passes two params: the watch-page URL, used only in log lines, and the id that the
            // background work resolves.
            task.execute("https://www.youtube.com/watch?v=" + videoId, videoId);
        }
    }

    @Override
    public void stop()
    {
        if (task != null)
        {
            // cancel(true) may interrupt the background thread, and a cancelled AsyncTask skips
            // onPostExecute, so the listener then gets neither callback.
            task.cancel(true);
        }
    }

    /**
     * Raw AsyncTask whose doInBackground returns the chosen URL or null. Calling execute through
     * the String-typed field packs the arguments into a String[], which is why the cast in
     * doInBackground holds.
     */
    class StreamUrlTask extends AsyncTask
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Executed on background thread.
         */
        @Override
        protected Object doInBackground(Object[] params)
        {
            return resolveStreamUrl((String[]) params);
        }

        protected String resolveStreamUrl(String... params)
        {
            String url = params[0];
            String id = params[1];

            Logger.debug("url=%s, id=%s", url, id);

            // Attempt to fetch metadata
            fetchMetadata(id, 500);

            // Metadata was tried once with a 500 ms timeout. Each stream attempt below gets 30500
            // ms, with at most four attempts for retryCount 0 to 3.
            int retryCount = 0;
            while (retryCount < 4)
            {
                try
                {
                    // Retrieve a list containing video objects. Video objects are tuples of
                    // (video container format, video container type, video URL) for different
                    // video resolutions.
                    ArrayList<StreamLink> videos = fetchStreamUrls(30500);

                    // A null or empty list counts as a failed attempt, just like an IOException,
                    // and the loop tries again. The first non-empty list ends the loop whatever
                    // the pick returns.
                    if (videos != null && !videos.isEmpty())
                    {
                        Logger.debug("retryCount=%d, videos.size()=%d, quality=%d", retryCount, videos.size(), quality);
                        String retVidUrl = null;

                        // A single link is used whatever quality was asked for. Otherwise the
                        // requested level is tried first, then fallbacks: high goes high, medium,
                        // low; medium goes medium, low, high; low goes low, medium, high. Example:
                        // MEDIUM with only low and high links gives the low URL.
                        if (videos.size() == 1)
                        {
                            retVidUrl = videos.get(0).url;
                        }

                        if (retVidUrl == null && quality == QUALITY_HIGH)
                        {
                            retVidUrl = pickHighQuality(videos);
                            if (retVidUrl == null)
                            {
                                retVidUrl = pickMediumQuality(videos);
                            }
                            if (retVidUrl == null)
                            {
                                retVidUrl = pickLowQuality(videos);
                            }
                        }

                        if (retVidUrl == null && quality == QUALITY_MEDIUM)
                        {
                            retVidUrl = pickMediumQuality(videos);
                            if (retVidUrl == null)
                            {
                                retVidUrl = pickLowQuality(videos);
                            }
                            if (retVidUrl == null)
                            {
                                retVidUrl = pickHighQuality(videos);
                            }
                        }

                        if (retVidUrl == null && quality == QUALITY_LOW)
                        {
                            retVidUrl = pickLowQuality(videos);
                            if (retVidUrl == null)
                            {
                                retVidUrl = pickMediumQuality(videos);
                            }
                            if (retVidUrl == null)
                            {
                                retVidUrl = pickHighQuality(videos); // give it a shot at least...
                            }
                        }
                        Logger.debug("retVidUrl=%s", retVidUrl);

                        return retVidUrl;
                    }
                }
                catch (IOException e)
                {
                    Logger.debug("Couldn't get YouTube streaming URL");
                }
                catch (TimeoutException te)
                {
                    Logger.debug("Timeout get YouTube streaming URL");
                }
                retryCount++;
            }

            Logger.debug("Couldn't get stream URI for " + url);
            return null;
        }

        /**
         * Returns the URL of the first link, in list order, whose container contains "mp4" and
         * whose type label contains "high", both ignoring case; "High Quality - 1920x1080"
         * matches. Returns null if none does.
         */
        public String pickHighQuality(ArrayList<StreamLink> videos)
        {
            for (StreamLink vid : videos)
            {
                if (vid.container.toLowerCase().contains("mp4")
                        && vid.type.toLowerCase().contains("high"))
                {
                    return vid.url;
                }
            }
            return null;
        }

        /**
         * Same search as pickHighQuality, looking for "medium" in the type label.
         */
        public String pickMediumQuality(ArrayList<StreamLink> videos)
        {
            for (StreamLink vid : videos)
            {
                if (vid.container.toLowerCase().contains("mp4")
                        && vid.type.toLowerCase().contains("medium"))
                {
                    return vid.url;
                }
            }
            return null;
        }

        /**
         * Same search as pickHighQuality, looking for "low" in the type label.
         */
        public String pickLowQuality(ArrayList<StreamLink> videos)
        {
            for (StreamLink vid : videos)
            {
                if (vid.container.toLowerCase().contains("mp4")
                        && vid.type.toLowerCase().contains("low"))
                {
                    return vid.url;
                }
            }
            return null;
        }

        /**
         * Executed on UI thread.
         */
        @Override
        protected void onPostExecute(Object result)
        {
            // Runs on the UI thread with the value doInBackground returned.
            onUrlResolved((String) result);
        }

        protected void onUrlResolved(String relativeUrl)
        {
            super.onPostExecute(relativeUrl);

            // Null means every attempt failed or no link matched, so the listener is told that
            // extraction failed.
            if (relativeUrl == null)
            {
                listener.onExtractionFailed();
            }
            else
            {
                String thumbnailUrl = String.format(thumbnailUrlFormat, videoId);
                // Title and duration come from fetchMetadata and may still be null and 0. The MIME
                // type is video/mp4 whichever link was picked.
                MediaInfo info = new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, MediaSource.YOUTUBE, relativeUrl, "video/mp4")
                                .setTitle2(videoTitle)
                                .setDuration(durationMs)
                                .setThumbnailUrl(thumbnailUrl)
                                .build();

                listener.onMediaExtracted(info);
            }
        }
    }

    /**
     * One candidate stream: the container and quality label from FormatInfo plus the decoded URL.
     */
    class StreamLink
    {
        public String container = "";
        public String type = "";
        public String url = "";

        StreamLink(String vidContainer, String vidType, String vidUrl)
        {
            container = vidContainer;
            type = vidType;
            url = vidUrl;
        }
    }

    /**
     * Fixed description of one known format key; only its container and type are copied into a
     * StreamLink.
     */
    class FormatInfo
    {
        public String itag;
        public String container;
        public String type;

        FormatInfo(String itag, String container, String type)
        {
            this.itag = itag;
            this.container = container;
            this.type = type;
        }
    }
}
