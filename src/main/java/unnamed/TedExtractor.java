/*
 * Runs the extraction off the main thread: start creates a PageTask, an AsyncTask that downloads
 * the page behind the link, following redirects, and hands the text to parsePage. The result
 * reaches the listener on the main thread through onPostExecute: onMediaExtracted with the
 * MediaInfo, or onExtractionFailed when the page could not be read or held no MP4 URL. stop
 * cancels the task made by the last start; before any start it does nothing.
 */
package unnamed;

import android.os.AsyncTask;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Follows a TED short link to its talk page and takes the first MP4 URL and the og:title there.
 */
public class TedExtractor implements MediaExtractor {

    /**
     * The lazy match stops at the first ".mp4" but keeps what follows up to a quote, whitespace or
     * angle bracket, so a URL ending ".mp4?q=1" keeps its query part.
     */
    private static final Pattern MP4 = Pattern.compile("https?://[^\"'\\s<>]+?\\.mp4[^\"'\\s<>]*");
    /**
     * Matches only a meta tag whose property attribute comes before its content attribute; group 1
     * is the content text as written in the HTML.
     */
    private static final Pattern TITLE = Pattern.compile("<meta[^>]+property=\"og:title\"[^>]+content=\"([^\"]*)\"");

    private final String shortUrl;
    private final ExtractionListener listener;
    private PageTask task;

    public TedExtractor(String shortUrl, ExtractionListener listener) {
        // The link is trimmed once here, so spaces around a pasted link never reach the URL
        // constructor.
        this.shortUrl = shortUrl.trim();
        this.listener = listener;
    }

    @Override
    public void start() {
        task = new PageTask();
        task.execute(shortUrl);
    }

    @Override
    public void stop() {
        if (task != null) {
            // cancel(true) interrupts the download, and a cancelled AsyncTask skips onPostExecute,
            // so neither listener method fires afterwards.
            task.cancel(true);
        }
    }

    static MediaInfo parsePage(String page) {
        Matcher mp4 = MP4.matcher(page);
        if (!mp4.find()) {
            return null;
        }
        Matcher title = TITLE.matcher(page);
        // When the page has no og:title, the MP4 URL itself becomes the title.
        return new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, MediaSource.ONLINE, mp4.group(), "video/mp4")
                .setTitle2(title.find() ? title.group(1) : mp4.group())
                .build();
    }

    class PageTask extends AsyncTask<String, Void, MediaInfo> {

        @Override
        protected MediaInfo doInBackground(String... urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setInstanceFollowRedirects(true);
                StringBuilder page = new StringBuilder();
                // Lines are read and rejoined with '\n', so the regexes see the whole page as one
                // string.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        page.append(line).append('\n');
                    }
                } finally {
                    in.close();
                    connection.disconnect();
                }
                return parsePage(page.toString());
            } catch (IOException e) {
                // Any read failure, including a malformed URL, becomes null, which onPostExecute
                // reports as onExtractionFailed.
                Logger.warn("TED page %s not read: %s", urls[0], e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(MediaInfo mediaInfo) {
            if (mediaInfo == null) {
                listener.onExtractionFailed();
            } else {
                listener.onMediaExtracted(mediaInfo);
            }
        }
    }
}
