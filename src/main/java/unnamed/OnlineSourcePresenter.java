/*
 * Resolves a pasted web address into playable media and shows the result on an online-source view.
 * start stores the address and attaches the view; restoreView then calls loadSource, which sends
 * youtu.be, TED short and Vimeo links to dedicated extractors kept in activeExtractors by address,
 * and all other addresses to a remote extraction endpoint over HTTP through an Rx subscription.
 * Both paths end in onMediaResolved or showExtractionError, which send timing to the analytics
 * tracker and update the view if one is attached. releaseView clears the stored address, cancels
 * the subscription and stops every extractor still running.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class OnlineSourcePresenter extends BasePresenter {
    private final AllConnectApplication application;
    /**
     * May be null; every tracking call checks it first.
     */
    private final Tracker tracker;
    /**
     * Running extractors, keyed by the original address. Each one removes itself when it succeeds
     * or fails, and releaseView stops any that remain. A second request for the same address
     * replaces the earlier entry.
     */
    private final Map<String, MediaExtractor> activeExtractors = new HashMap<>();
    /**
     * Set by start and read by restoreView and by parseMedia, which uses it to tag the media
     * source; cleared on release.
     */
    private String sourceUrl;
    private Subscription subscription = null;
    private final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    @Inject
    public OnlineSourcePresenter(AllConnectApplication application) {
        this.application = application;
        this.tracker = application.getTracker();
    }

    /**
     * startTime is the System.currentTimeMillis() value captured when resolution began, so the
     * tracked value is the elapsed time in milliseconds: a start at 1000 and a finish at 3500
     * records 2500.
     */
    private void onMediaResolved(MediaInfo mediaInfo, long startTime, String originalUrl) {
        trackParseResult(originalUrl, System.currentTimeMillis() - startTime);

        OnlineSourceView view = (OnlineSourceView) getView();
        if (null != view) {
            view.showMedia(mediaInfo);
        }
    }

    /**
     * The label is the address's host, or the whole string when it can't be parsed; failures are
     * sent with the value -1.
     */
    private void trackParseResult(String url, long elapsed) {
        if (tracker != null) {
            tracker.send(new HitBuilders
                .EventBuilder()
                .setCategory("track_browser")
                .setAction("action_url_parse_result")
                .setLabel(extractHost(url))
                .setValue(elapsed)
                .build());
        }
    }

    /**
     * The client, endpoint and key are prepared when this method is called, but defer holds the
     * request back until subscription, so it runs on whatever scheduler subscribeOn selects. The
     * request body comes from DeviceUtils.buildRequestJson with the address and an empty second
     * argument.
     */
    private Observable<MediaInfo> fetchOnlineMedia(final String url) {
        final OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        final String endpoint = application.getString(R.string.aws_youtube_dl_api_endpoint);
        final String apiKey = application.getResources()
            .getString(R.string.aws_youtube_dl_api_key);

        return Observable.defer(new Func0<Observable<MediaInfo>>() {
            @Override
            public Observable<MediaInfo> call() {
                return fetch();
            }

            public Observable<MediaInfo> fetch() {
                try {
                    RequestBody body = RequestBody.create(jsonMediaType, DeviceUtils.buildRequestJson(url, "").toString());
                    Request request = new Request.Builder()
                        .url(endpoint)
                        .addHeader("x-api-key", apiKey)
                        .post(body)
                        .build();
                    // execute blocks until the response arrives, which is why loadSource
                    // subscribes on the IO scheduler.
                    Response response = client.newCall(request).execute();
                    JSONObject info = new JSONObject(response.body().string());
                    MediaInfo mediaInfo = parseMedia(info, url);
                    // IO and JSON failures, and a null parse result, are returned through Observable.error
                    // instead of being thrown.
                    return mediaInfo == null ? Observable.<MediaInfo>error(new Throwable("Unsupported online source")) : Observable.just(mediaInfo);
                } catch (IOException e) {
                    return Observable.error(e);
                } catch (JSONException e) {
                    return Observable.error(e);
                }
            }
        });
    }

    private void extractVimeo(final String url) {
        int domainStart = url.indexOf("://");
        int domainEnd = url.indexOf("/", domainStart + 3);
        if (domainStart <= 0 || domainEnd <= 0 || domainEnd >= url.length() - 1) {
            showExtractionError(url);
            return;
        }
        String videoName = url.substring(domainEnd + 1);
        final long startTime = System.currentTimeMillis();
        MediaExtractor extractor = new VimeoExtractor(videoName, new ExtractionListener() {
            @Override
            public void onMediaExtracted(MediaInfo mediaInfo) {
                OnlineSourcePresenter.this.onMediaResolved(mediaInfo, startTime, url);
                activeExtractors.remove(url);
            }

            @Override
            public void onExtractionFailed() {
                showExtractionError(url);
                activeExtractors.remove(url);
            }
        }, application);

        // The extractor is registered before start, so a listener that fires removes an entry that
        // already exists.
        activeExtractors.put(url, extractor);
        extractor.start();
    }

    /**
     * Splits the input on a newline followed by a carriage return and uses the first piece that
     * contains the TED short-link host. The whole original string stays the map key and tracking
     * label. When no piece matches, nothing is started and no error is shown.
     */
    private void extractTed(String url) {
        String shortUrl = null;

        String[] tokens = url.split("\n\r");
        for (String s : tokens) {
            Logger.debug("token=%s", s);
            if (s.contains("go.ted.com/")) {
                shortUrl = s;
                break;
            }
        }

        if (null != shortUrl) {
            final long startTime = System.currentTimeMillis();
            final String finalUrl = url;
            MediaExtractor extractor = new TedExtractor(shortUrl, new ExtractionListener() {
                @Override
                public void onMediaExtracted(MediaInfo mediaInfo) {
                    OnlineSourcePresenter.this.onMediaResolved(mediaInfo, startTime, finalUrl);
                    activeExtractors.remove(finalUrl);
                }

                @Override
                public void onExtractionFailed() {
                    showExtractionError(finalUrl);
                    activeExtractors.remove(finalUrl);
                }
            });

            activeExtractors.put(finalUrl, extractor);
            extractor.start();
        }
    }

    /**
     * Records which extractor route loadSource chose: youtube, ted or vimeo.
     */
    private void trackOnlineSource(String source) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                .setCategory("track_online_source_send")
                .setAction("action_online_source_send")
                .setLabel(source)
                .build());
        }
    }

    private void showExtractionError(String originalUrl) {
        trackParseResult(originalUrl, -1L);

        OnlineSourceView view = (OnlineSourceView) getView();
        if (null != view) {
            view.showExtractionError();
        }
    }

    private String extractHost(String url) {
        try {
            URL u = new URL(url);
            return u.getHost();
        } catch (MalformedURLException e) {
            Logger.debug("URL parsing, failed to get domain name, %s", e);
            return url;
        }
    }

    private void showResolving(String originalUrl) {
        OnlineSourceView view = (OnlineSourceView) getView();
        if (null != view) {
            view.showResolving(originalUrl);
        }
    }

    /**
     * Starts from the top-level url and replaces it with a format served over an http-style
     * protocol, preferring mp4 over mp3. Stack.pop returns the last entry pushed, so the last
     * matching format in list order wins: with formats [mp4 A, mp3 B, mp4 C], C's url is used.
     * getString throws JSONException when url, ext or formats is missing, or when a format lacks
     * protocol or ext.
     */
    private MediaInfo parseMedia(JSONObject info, String originalUrl) throws JSONException {
        String chosenUrl = info.getString("url");
        String ext = info.getString("ext");
        Logger.debug("ext=%s", ext);
        JSONArray formats = info.getJSONArray("formats");
        Stack<JSONObject> mp4Videos = new Stack<>();
        Stack<JSONObject> mp3Audios = new Stack<>();

        for (int i = 0; i < formats.length(); i++) {
            JSONObject format = formats.getJSONObject(i);
            if (isMp4(format)) {
                mp4Videos.push(format);
            }
            else if (isMp3(format)) {
                mp3Audios.push(format);
            }
        }

        if (!mp4Videos.isEmpty()) {
            chosenUrl = mp4Videos.pop().getString("url");
        }
        else if (!mp3Audios.isEmpty()) {
            chosenUrl = mp3Audios.pop().getString("url");
        }

        Logger.debug("chosenUrl=%s", chosenUrl);
        // A missing title falls back to the original address, a missing thumbnail to an empty
        // string and a missing duration to 0.
        String title = info.has("title") ? info.getString("title") : originalUrl;
        String thumbnail = info.has("thumbnail") ? info.getString("thumbnail") : "";
        // The value is multiplied by 1000 when it is set below, so 215 becomes 215000.
        long duration = info.has("duration") ? info.getInt("duration") : 0L;
        // Uses the address passed to start rather than the argument. Any address containing youtu,
        // which also covers youtube, is tagged YOUTUBE.
        MediaSource mediaSource = (sourceUrl.contains("youtube") || sourceUrl.contains("youtu"))
            ? MediaSource.YOUTUBE
            : MediaSource.ONLINE;
        MediaInfo mediaInfo = new MediaInfo.MediaInfoBuilder(
            MediaTypeResolver.getMediaType(ext),
            mediaSource,
            chosenUrl,
            MediaTypeResolver.getMimeType(ext))
            .setTitle2(title)
            .setThumbnailUrl(thumbnail)
            .setDuration(duration * 1000).build();
        Logger.debug("duration=%d", mediaInfo.getVideoMedia().getDuration());
        Logger.debug("mimeType=%s", MediaTypeResolver.getMimeType(ext));
        return mediaInfo;
    }

    /**
     * protocol is lowercased and matched by substring, so both http and https pass.
     */
    private boolean isMp4(JSONObject format) throws JSONException {
        return format.getString("protocol").toLowerCase().contains("http")
            && format.getString("ext").equalsIgnoreCase("mp4");
    }

    private boolean isMp3(JSONObject format) throws JSONException {
        return format.getString("protocol").toLowerCase().contains("http")
            && format.getString("ext").equalsIgnoreCase("mp3");
    }

    private void showPlaylistUnsupported() {
        OnlineSourceView view = (OnlineSourceView) getView();
        if (null != view) {
            view.showPlaylistUnsupported();
        }
    }

    /**
     * The drop and take hooks lead to releaseView and restoreView.
     */
    @Override
    public void dropView(Object view) {
        releaseView((OnlineSourceView) view);
    }

    @Override
    protected void takeView(Object view) {
        restoreView((OnlineSourceView) view);
    }

    /**
     * The stored address is loaded on every take, so attaching again after start resolves it
     * again.
     */
    protected void restoreView(OnlineSourceView view) {
        super.takeView(view);

        loadSource(sourceUrl);
    }

    /**
     * sourceUrl has to be set before attach, because restoreView reads it.
     */
    public void start(String sourceUrl, OnlineSourceView view, String id) {
        this.sourceUrl = sourceUrl;
        super.attach(view, id);
    }

    public void releaseView(OnlineSourceView view) {
        sourceUrl = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // The extractors are copied and the map cleared before they are stopped, so a listener
        // that removes its entry during stop doesn't change the map while it is being iterated.
        List<MediaExtractor> running = new ArrayList<>(activeExtractors.values());
        activeExtractors.clear();
        for (MediaExtractor extractor : running) {
            extractor.stop();
        }
        super.dropView(view);
    }

    /**
     * Routes by substring, in this order: youtu.be, then go.ted, then vimeo, then everything else
     * to the remote endpoint. youtu.be links that contain playlist are refused.
     */
    public void loadSource(String originalUrl) {
        if (originalUrl.contains("youtu.be")) {
            if (originalUrl.contains("playlist")) {
                showPlaylistUnsupported();
            }
            else {
                showResolving(originalUrl);
                trackOnlineSource("youtube");
                extractYoutube(originalUrl);
            }
        }
        else if (originalUrl.contains("go.ted")) {
            showResolving(originalUrl);
            trackOnlineSource("ted");
            extractTed(originalUrl);
        }
        else if (originalUrl.contains("vimeo")) {
            showResolving(originalUrl);
            trackOnlineSource("vimeo");
            extractVimeo(originalUrl);
        }
        else{
            // Only this generic branch cancels a previous subscription; the extractor branches run
            // alongside it.
            if (subscription != null) {
                subscription.unsubscribe();
            }

            showResolving(originalUrl);
            // startTime and finalUrl are captured for the observer, so timing and error labels
            // refer to this request.
            final long startTime = System.currentTimeMillis();
            final String finalUrl = originalUrl;
            subscription = fetchOnlineMedia(originalUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        onMediaFound((MediaInfo) o);
                    }

                    // Nothing to do here, since the deferred source emits one result or an error.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showExtractionError(finalUrl);
                    }

                    public void onMediaFound(MediaInfo mediaInfo) {
                        OnlineSourcePresenter.this.onMediaResolved(mediaInfo, startTime, finalUrl);
                    }
                });
        }
    }

    /**
     * For youtube addresses, takes the 11 characters after the first v=, so
     * watch?v=abcdefghijk&t=5 gives abcdefghijk. For other youtu addresses, takes the last path
     * segment cut to 11 characters. A youtube address without v=, or with too few characters after
     * it, and an address containing neither word, get showExtractionError.
     */
    public void extractYoutube(final String originalUrl) {
        String videoId = null;
        // YouTube video ids are 11 characters long
        if (originalUrl.contains("youtube")) {
            if (originalUrl.contains("v=")) {
                int start = originalUrl.indexOf("v=");
                int end = start + "v=".length() + 11;
                if (end <= originalUrl.length()) {
                    videoId = originalUrl.substring(start + "v=".length(), end);
                }
            }
        }
        else if (originalUrl.contains("youtu")) {
            String[] tokens = originalUrl.split("/");
            videoId = tokens[tokens.length - 1];
            if (videoId.length() > 11) {
                videoId = videoId.substring(0, 11);
            }
        }

        if (videoId == null) {
            showExtractionError(originalUrl);
            return;
        }

        Logger.debug("youtube id=%s", videoId);
        // The quality comes from the app's private shared preferences and falls back to the
        // medium-quality resource integer.
        int defQuality = application.getResources().getInteger(R.integer.youtube_quality_medium);
        int quality = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE)
            .getInt("PREFS_KEY_YOUTUBE_QUALITY", defQuality);
        // These static fields are shared by all resolvers and are reset from resources on every
        // call, before the resolver is built.
        YouTubeStreamResolver.streamApiUrl = application.getString(R.string.youtube_stream_api_url);
        YouTubeStreamResolver.videoApiUrl = application.getString(R.string.youtube_video_api_url);
        YouTubeStreamResolver.thumbnailUrlFormat = application.getString(R.string.youtube_thumbnail_url);
        final long startTime = System.currentTimeMillis();
        MediaExtractor extractor = new YouTubeStreamResolver(videoId, new ExtractionListener() {
            @Override
            public void onMediaExtracted(MediaInfo mediaInfo) {
                OnlineSourcePresenter.this.onMediaResolved(mediaInfo, startTime, originalUrl);
                activeExtractors.remove(originalUrl);
            }

            @Override
            public void onExtractionFailed() {
                showExtractionError(originalUrl);
                activeExtractors.remove(originalUrl);
            }
        }, quality, application.getString(R.string.youtube_v3_api_key), application.getString(R.string.ytapi));
        activeExtractors.put(originalUrl, extractor);
        extractor.start();
    }

    /**
     * Stops the extractor but leaves its map entry, which is removed only when its listener fires
     * or on release.
     */
    public void cancelExtraction(String originalUrl) {
        MediaExtractor extractor = activeExtractors.get(originalUrl);
        if (null != extractor) {
            extractor.stop();

        }
    }
}
