/*
 * Each test builds a media library under a temporary folder and makes RxJava's IO scheduler run
 * work at once on the calling thread. It then opens the library screen for the local device and
 * one media type, and reads the tab titles, a list adapter or the stored layout mode.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.selrirex.streambels.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import unnamed.AppUtils;
import unnamed.LibraryTest;
import unnamed.MediaType2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library screen as a device's main menu opens it: its tabs and lists over the host's media
 * store, and the grid or list setting of its menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MediaContentActivityTest {

    /**
     * A fresh folder for each test, deleted by JUnit afterwards, holding the files the library is
     * built over.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Swapping in the immediate scheduler makes background loads run inline during setup;
        // tearDown resets the hook so it does not carry into other tests run in the same JVM.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        LibraryTest.library(folder.getRoot());
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    private MediaContentActivity open(MediaType2 type) {
        Intent intent = MediaContentActivity.createIntent(RuntimeEnvironment.getApplication(), "LOCAL_DEVICE_ID", type);
        MediaContentActivity activity = Robolectric.buildActivity(MediaContentActivity.class, intent).setup().get();
        // Drains the main looper so results posted back to the main thread have reached the tabs
        // and lists before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Collects tab titles in tab order; String.valueOf turns a null title into the text null
     * instead of throwing.
     */
    private static List<String> tabs(MediaContentActivity activity) {
        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.sliding_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        return titles;
    }

    @Test
    public void musicOpensOnItsFourTabsWithTheAlbums() {
        MediaContentActivity activity = open(MediaType2.AUDIO);
        assertEquals(Arrays.asList("Albums", "Playlists", "Artists", "Songs"), tabs(activity));
        RecyclerView albums = (RecyclerView) activity.findViewById(R.id.gridRecyclerView);
        // The album list must hold the 3 items the library built in setUp yields.
        assertEquals(3, albums.getAdapter().getItemCount());
    }

    @Test
    public void photosOpenOnAlbumsAndTimeline() {
        assertEquals(Arrays.asList("Albums", "Timeline"), tabs(open(MediaType2.IMAGE)));
    }

    @Test
    public void layoutMenuSwitchesBetweenGridAndListAndKeepsIt() {
        MediaContentActivity activity = open(MediaType2.AUDIO);
        // The test takes the stored mode to be 0 or 1, so 1 - before is the other mode (0 becomes
        // 1, 1 becomes 0); reading it back through AppUtils checks that the menu's choice was
        // stored.
        int before = AppUtils.getDefaultLayoutMode(activity);
        shadowOf(activity).clickMenuItem(R.id.action_layout_setting);
        assertEquals(1 - before, AppUtils.getDefaultLayoutMode(activity));
    }
}
