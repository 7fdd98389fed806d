/*
 * Implements MediaExtractor with an AsyncTask. start runs VimeoDownloadLinkProvider for the path
 * on a background thread. onPostExecute then reports on the main thread either an online VIDEO
 * MediaInfo for the resolved link or a failure. stop cancels the task in flight.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;
import com.selrirex.streambels.utils.urlfetchers.VimeoDownloadLinkProvider;

import java.text.ParseException;

/**
 * Resolves a Vimeo video path to its MP4 file in the background.
 */
public class VimeoExtractor implements MediaExtractor {

    private final String path;
    private final ExtractionListener listener;
    private LinkTask task;

    public VimeoExtractor(String path, ExtractionListener listener, Context context) {
        this.path = path;
        this.listener = listener;
        // pageUrl is a static field, so each new extractor sets it for every provider.
        VimeoDownloadLinkProvider.pageUrl = context.getString(R.string.vimeo_page_url);
    }

    @Override
    public void start() {
        task = new LinkTask();
        // A fresh task is made on each start, as an AsyncTask can run only once; an earlier task
        // is not cancelled here.
        task.execute(path);
    }

    @Override
    public void stop() {
        if (task != null) {
            // After a cancel, AsyncTask calls onCancelled in place of onPostExecute, so the
            // listener hears nothing from a stopped extraction.
            task.cancel(true);
        }
    }

    class LinkTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            VimeoDownloadLinkProvider provider = new VimeoDownloadLinkProvider(params[0]);
            try {
                provider.resolve();
                return provider.getDownloadLink();
            } catch (ParseException | RuntimeException e) {
                // Parse and runtime errors both become null, which onPostExecute turns into
                // onExtractionFailed.
                Logger.warn("Vimeo link of %s not resolved: %s", params[0], e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String url) {
            if (url == null) {
                listener.onExtractionFailed();
            } else {
                // The path doubles as the title, and the MIME type is fixed to MP4.
                listener.onMediaExtracted(new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, MediaSource.ONLINE,
                        url, "video/mp4").setTitle2(path).build());
            }
        }
    }
}
