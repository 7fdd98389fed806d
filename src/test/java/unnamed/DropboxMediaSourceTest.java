/*
 * Runs the Dropbox path of FileBrowserActivity against DropboxStandIn, which serves a temporary
 * folder tree. One test stores a token first and expects the folder to list without signing in. It
 * then expects MediaRepository to fetch a media link for the one top-level file. The other test
 * starts with no token, runs a pause and resume, and expects the account name and a token to be
 * saved before the listing appears. The titles helper reads the listing from the RecyclerView's
 * rows.
 */
package unnamed;

import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.FileBrowserActivity;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standins.DropboxStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Dropbox signs in (or uses the stored token), lists its folder and gives a playable link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DropboxMediaSourceTest {

    private AllConnectApplication app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = (AllConnectApplication) RuntimeEnvironment.getApplication();
        // Mode 0 is the private mode; the token and account name read below live in this
        // "DropboxPrefs" file.
        prefs = app.getSharedPreferences("DropboxPrefs", 0);
        // The tree holds a Music folder containing song.mp3 and a top-level clip.mp4, so the root
        // lists one folder and one file.
        File root = Files.createTempDirectory("Alex").toFile();
        new File(root, "Music").mkdir();
        Files.write(new File(root, "Music/song.mp3").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(root, "clip.mp4").toPath(), new byte[] {1, 2, 3});
        DropboxStandIn.start(root);
    }

    @After
    public void tearDown() {
        DropboxStandIn.stop();
    }

    @Test
    public void theStoredTokenListsTheFolderAndAFileGetsAPlayableLink() throws Exception {
        prefs.edit().putString("PREF_KEY_DROPBOX_TOKEN", "stored").commit();
        final FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class,
                FileBrowserActivity.newDropboxIntent(app, "LOCAL_DEVICE_ID")).setup().get();
        assertTrue(DlnaNetwork.waitFor(5000, () -> titles(activity).contains("Music") && titles(activity).contains("clip.mp4")));

        final List<MediaInfo> linked = new ArrayList<>();
        // browseSource loads the Dropbox root. The first value of its media map is passed to
        // fetchMedia; clip.mp4 is the only top-level file, so that value is clip.mp4. The
        // MediaInfo that fetchMedia returns carries the link URL.
        MediaRepository.getInstance().browseSource(new DirectoryCallback() {
            @Override
            public void onDirectoryLoaded(DirectoryInfo directory) {
                MediaRepository.getInstance().fetchMedia(new MediaCallbackAdapter() {
                    @Override
                    public void onMediaLoaded(MediaInfo media) {
                        linked.add(media);
                    }
                }, directory.getMediaMap().values().iterator().next());
            }

            @Override
            public void onDirectoryStatus(int status) {
            }
        }, MediaSource.DROPBOX, false);
        assertTrue(DlnaNetwork.waitFor(5000, () -> !linked.isEmpty()));
        // The expected URL is whatever DropboxStandIn.link builds for "/clip.mp4".
        assertEquals(DropboxStandIn.link("/clip.mp4"), linked.get(0).getUrl());
    }

    @Test
    public void signingInStoresTheTokenAndTheAccountName() throws Exception {
        ActivityController<FileBrowserActivity> controller = Robolectric.buildActivity(FileBrowserActivity.class,
                FileBrowserActivity.newDropboxIntent(app, "LOCAL_DEVICE_ID")).setup();
        // No token is stored before this point. After the resume, the saved account name must
        // equal the root folder's name and the stored token must be non-empty.
        controller.pause().resume();
        assertTrue(DlnaNetwork.waitFor(5000, () -> DropboxStandIn.root().getName().equals(prefs.getString("PREF_KEY_DROPBOX_APP", ""))));
        assertTrue(!prefs.getString("PREF_KEY_DROPBOX_TOKEN", "").isEmpty());
        final FileBrowserActivity activity = controller.get();
        assertTrue(DlnaNetwork.waitFor(5000, () -> titles(activity).contains("Music")));
    }

    /**
     * Measures and lays out the RecyclerView at 480×800 so that it binds rows without a window,
     * then reads each child's title view; only rows that fit in that area are read.
     */
    private static List<String> titles(FileBrowserActivity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.filesRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }
}
