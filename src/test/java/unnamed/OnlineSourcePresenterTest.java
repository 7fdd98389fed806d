/*
 * Starts an OnlineSourcePresenter with a shared address and a View that records which callback
 * arrived, then polls until it sees media, an error or a playlist refusal. A WebStandIn on port
 * 8790 is built once for the class over a temp directory of files, and the assertions expect those
 * files under /pages/. The YouTube, Vimeo and go.ted.com addresses are all expected to end at
 * files there. The static server is shared by every test and stopped after the last.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standins.WebStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A shared address resolves to media through the resolver its host calls for: YouTube, Vimeo, TED
 * or the youtube-dl endpoint, all on the web stand-in the settings point at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OnlineSourcePresenterTest {

    private static WebStandIn web;

    @BeforeClass
    public static void startWeb() throws Exception {
        File root = Files.createTempDirectory("web").toFile();
        // Files.write does not create missing directories, so each parent is made first; the three
        // bytes of content are never compared, because the tests check only URLs.
        for (String media : new String[] {"clip.mp4", "youtube/abcdefghijk.mp4", "vimeo/123456.mp4", "ted/great_talk.mp4"}) {
            new File(root, media).getParentFile().mkdirs();
            Files.write(new File(root, media).toPath(), new byte[] {1, 2, 3});
        }
        // The title and the relative video src are what the youtube-dl path must report: the title
        // "Local clip" and clip.mp4 resolved against the page's /pages/ directory.
        Files.write(new File(root, "page.html").toPath(),
                "<html><head><title>Local clip</title></head><body><video src=\"clip.mp4\"></video></body></html>".getBytes(StandardCharsets.UTF_8));
        // Contains no media element, so resolving it must end in showExtractionError.
        Files.write(new File(root, "empty.html").toPath(), "<html><body>Nothing</body></html>".getBytes(StandardCharsets.UTF_8));
        web = new WebStandIn(root, 8790);
    }

    @AfterClass
    public static void stopWeb() {
        web.stop();
    }

    @Test
    public void aPageResolvesThroughTheYoutubeDlEndpoint() throws Exception {
        View view = resolve(web.url("/pages/page.html"));
        assertEquals(web.url("/pages/clip.mp4"), view.media.getUrl());
        assertEquals("Local clip", view.media.getTitle());
        assertEquals(MediaSource.ONLINE, view.media.getSourceType());
    }

    @Test
    public void anAddressWithoutMediaShowsTheError() throws Exception {
        assertTrue(resolve(web.url("/pages/empty.html")).failed);
    }

    @Test
    public void youtubeVimeoAndTedLinksResolveThroughTheirOwnResolvers() throws Exception {
        MediaInfo youtube = resolve("https://youtu.be/abcdefghijk").media;
        assertEquals(web.url("/pages/youtube/abcdefghijk.mp4"), youtube.getUrl());
        assertEquals(MediaSource.YOUTUBE, youtube.getSourceType());
        assertEquals(web.url("/pages/vimeo/123456.mp4"), resolve("https://vimeo.com/123456").media.getUrl());
        // The TED address is a go.ted.com path on the local server, and the expected title
        // great_talk is its last path segment.
        MediaInfo ted = resolve(web.url("/go.ted.com/great_talk")).media;
        assertEquals(web.url("/pages/ted/great_talk.mp4"), ted.getUrl());
        assertEquals("great_talk", ted.getTitle());
    }

    @Test
    public void aYoutubeDurationOfMoreThanADayIsRead() {
        // 1 day is 86400000 ms, 2 h is 7200000, 3 min is 180000 and 4 s is 4000, for a total of
        // 93784000 ms; the test checks that the day part is counted.
        assertEquals(93784000L, new YouTubeStreamResolver("abcdefghijk", null, 0, null, null).parseIsoDuration("P1DT2H3M4S"));
    }

    @Test
    public void aYoutubePlaylistIsNotResolved() throws Exception {
        // A playlist link must end in showPlaylistUnsupported instead of showMedia.
        assertTrue(resolve("https://youtu.be/playlist?list=abc").playlist);
    }

    private static View resolve(String url) throws Exception {
        final View view = new View();
        OnlineSourcePresenter presenter = new OnlineSourcePresenter((AllConnectApplication) RuntimeEnvironment.getApplication());
        presenter.start(url, view, "test");
        // Polls for up to 5000 ms until any one of the three outcome callbacks has fired.
        DlnaNetwork.waitFor(5000, () -> view.media != null || view.failed || view.playlist);
        return view;
    }

    /**
     * Records only outcomes: showResolving is ignored, and each field is set by a single callback.
     */
    static class View implements OnlineSourceView {
        MediaInfo media;
        boolean failed;
        boolean playlist;

        @Override
        public void showMedia(MediaInfo mediaInfo) {
            media = mediaInfo;
        }

        @Override
        public void showExtractionError() {
            failed = true;
        }

        @Override
        public void showResolving(String url) {
        }

        @Override
        public void showPlaylistUnsupported() {
            playlist = true;
        }
    }
}
