/*
 * Exercises the media-server browsing screens against a local DlnaRenderer and DlnaMediaServer,
 * which discovery finds through the app's DeviceListenerRegistry. setUp builds a small media tree
 * on disk, starts both devices and points discovery at their ports. It then waits until both are
 * registered and records their ids. The tests open DeviceActivity or FileBrowserActivity for those
 * ids and read the rows of their RecyclerViews. Results arrive on other threads, so each check
 * polls with DlnaNetwork.waitFor instead of asserting once.
 */
package unnamed;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.DeviceActivity;
import com.selrirex.allconnect.android.view.activities.FileBrowserActivity;
import com.selrirex.allconnect.android.view.dialogs.DmsSelectionDialog;
import com.selrirex.streambels.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standins.DlnaMediaServer;
import standins.DlnaRenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A media server is picked from the servers sheet, browsed down and back up, searched, and a song
 * of it plays on the renderer the screen belongs to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BrowsePresenterTest {

    /**
     * Static so it keeps counting across the tests in the same run.
     */
    private static int run;

    private AllConnectApplication app;
    private DlnaRenderer renderer;
    private DlnaMediaServer server;
    private String rendererId;
    private String serverId;

    @Before
    public void setUp() throws Exception {
        app = (AllConnectApplication) RuntimeEnvironment.getApplication();
        DlnaNetwork.phone(app);
        File media = Files.createTempDirectory("dms").toFile();
        new File(media, "Music").mkdir();
        // One song sits inside Music and one at the top, so browsing down and back up shows
        // different rows. Three bytes are enough because only names and URIs are checked.
        Files.write(new File(media, "Music/Summer Tour Diary.mp3").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(media, "Road Trip.mp3").toPath(), new byte[] {1, 2, 3});
        // The UPnP stack outlives a test: each test's devices get names of their own.
        renderer = new DlnaRenderer("Living Room " + ++run, 60);
        server = new DlnaMediaServer("Home Server " + run, media, 60);
        // Each start() returns the device's port, and both loopback targets go into ssdp_target,
        // comma separated, before discovery starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ssdp_target", "127.0.0.1:" + renderer.start() + ",127.0.0.1:" + server.start()).commit();
        final DeviceListenerRegistry registry = app.deviceListenerRegistry;
        registry.startDiscovery();
        // Waits up to 6 seconds for both names, so the lookups below do not return null.
        assertTrue(DlnaNetwork.waitFor(6000, () -> DlnaNetwork.find(registry, server.name) != null
                && DlnaNetwork.find(registry, renderer.name) != null));
        rendererId = DlnaNetwork.find(registry, renderer.name).getDeviceId();
        serverId = DlnaNetwork.find(registry, server.name).getDeviceId();
    }

    @After
    public void tearDown() {
        renderer.stop();
        server.stop();
    }

    @Test
    public void theServersSheetListsTheServerAndOpensItsBrowser() throws Exception {
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class,
                DeviceActivity.createIntent(app, rendererId, 0, renderer.name, null, "test")).setup().get();
        activity.showBrowser();
        // Runs the pending fragment transaction so the dialog can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final DmsSelectionDialog dialog = (DmsSelectionDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("DmsSelectionDialog");
        // dialog.getView() may still be null early on; titles then returns an empty list and the
        // wait continues.
        assertTrue(DlnaNetwork.waitFor(5000, () -> titles(dialog.getView(), R.id.listRecyclerView, R.id.name).contains(server.name)));

        // Picking the server must start the file browser with the server id in DMS_ID_ARG.
        dialog.presenter.selectSource(serverId);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(serverId, next.getStringExtra("DMS_ID_ARG"));
    }

    @Test
    public void foldersBrowseDownAndBackUpAndASongPlaysOnTheRenderer() throws Exception {
        final FileBrowserActivity activity = browser();
        // click only sees rows that are already attached, which browser() made sure of by waiting
        // for the listing.
        click(activity, "Music");
        assertTrue(DlnaNetwork.waitFor(5000, () -> files(activity).contains("Summer Tour Diary")));

        // Back must return to the top folder, where Road Trip is listed.
        activity.onBackPressed();
        assertTrue(DlnaNetwork.waitFor(5000, () -> files(activity).contains("Road Trip")));
        click(activity, "Road Trip");
        // The space in the file name arrives encoded as %20 in the renderer's URI, and the
        // renderer must also report PLAYING.
        assertTrue(DlnaNetwork.waitFor(5000, () -> renderer.uri != null && renderer.uri.endsWith("Road%20Trip.mp3")
                && "PLAYING".equals(renderer.state)));
    }

    @Test
    public void aSearchFindsASongByPartOfItsTitle() throws Exception {
        final FileBrowserActivity activity = browser();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        // A condition that is never true turns this into a 200 ms pause, giving the search
        // fragment time to appear before it is looked up.
        DlnaNetwork.waitFor(200, () -> false);
        final Fragment search = activity.getSupportFragmentManager().findFragmentByTag("SearchListFragment");
        ((EditText) search.getView().findViewById(R.id.search_text)).setText("trip");
        assertTrue(DlnaNetwork.waitFor(5000, () -> titles(search.getView(), R.id.search_list, R.id.title).contains("Road Trip")));
    }

    private FileBrowserActivity browser() throws Exception {
        final FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class,
                FileBrowserActivity.newDmsIntent(app, rendererId, serverId)).setup().get();
        // Both top-level rows must show before a test clicks or browses.
        assertTrue(DlnaNetwork.waitFor(6000, () -> files(activity).contains("Music") && files(activity).contains("Road Trip")));
        return activity;
    }

    private static List<String> files(FileBrowserActivity activity) {
        return titles(activity.findViewById(android.R.id.content), R.id.filesRecyclerView, R.id.title);
    }

    /**
     * Throws AssertionError if no attached row has the title, so a missing row fails the test at
     * once instead of timing out.
     */
    private static void click(FileBrowserActivity activity, String title) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.filesRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(title + " not shown");
    }

    private static List<String> titles(View root, int listId, int titleId) {
        List<String> titles = new ArrayList<>();
        // A null root, as from a dialog whose view is not built yet, gives an empty list.
        RecyclerView list = root == null ? null : (RecyclerView) root.findViewById(listId);
        if (list != null) {
            // Measuring and laying out at an exact 480×800 makes the RecyclerView attach rows for
            // its current data, so only rows that fit that size are read.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getChildCount(); i++) {
                titles.add(((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString());
            }
        }
        return titles;
    }
}
