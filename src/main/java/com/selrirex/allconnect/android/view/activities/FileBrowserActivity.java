/*
 * Browses DMS or Dropbox content, chosen by the extras that newDmsIntent or newDropboxIntent put
 * in the launch intent. onCreate reads the device id, DMS id and source type from those extras, or
 * from saved state on recreation. It then attaches a headless SourceComponentFragment, looked up
 * again by tag, and on a fresh start a FileBrowserFragment in content_frame. onStart injects the
 * application and preferences fields from that component, so they are usable only from onStart on.
 * Fragment callbacks open the matching player or viewer, and menu items store sort and layout
 * modes through AppUtils, then invalidate the menu so onPrepareOptionsMenu redraws the icons.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.fragments.FileBrowserFragment;
import com.selrirex.allconnect.android.view.fragments.SearchListFragment;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;
import com.selrirex.streambels.R;

import javax.inject.Inject;

import unnamed.AppUtils;
import unnamed.ComponentHolder;
import unnamed.FeatureFlags;
import unnamed.FileBrowserInjector;
import unnamed.Logger;
import unnamed.MediaSource;
import unnamed.SnackbarUtils;
import unnamed.SourceComponentFragment;
import unnamed.TutorialPresenter;

/**
 * An activity for browsing DMS and Dropbox content.
 *
 * Use FileBrowserActivity#newDmsIntent or FileBrowserActivity#newDropboxIntent
 * to launch this Activity.
 */
public class FileBrowserActivity extends BaseActivity implements ComponentHolder,
        FileBrowserFragment.FileBrowserListener, SearchListFragment.Callbacks {
    /**
     * Taken from the launch intent or saved state in onCreate, handed to the
     * SourceComponentFragment factory, and saved again in onSaveInstanceState.
     */
    private String deviceId;
    /**
     * Only DMS launches carry this extra; newDropboxIntent never puts it, so it stays null for
     * Dropbox.
     */
    private String dmsId;
    /**
     * Picks which SourceComponentFragment factory runs, and is saved by its enum name.
     */
    private MediaSource sourceType;
    /**
     * Headless fragment that supplies the FileBrowserInjector; after recreation the existing one
     * is found by tag and reused.
     */
    private SourceComponentFragment componentFragment;

    /**
     * This field and preferences are filled by the component's inject call in onStart, so they are
     * still null during onCreate.
     */
    @Inject
    public AllConnectApplication allConnectApplication;
    @Inject
    public SharedPreferences preferences;
    /**
     * Bound by ButterKnife.inject in onCreate, before setSupportActionBar uses it.
     */
    @InjectView(R.id.tool_bar)
    Toolbar toolbar;

    /**
     * Sort and layout modes are read and stored through AppUtils with the application context
     * rather than held in fields, so the menu always reflects the stored value.
     */
    private int getSortMode() { return AppUtils.getSortMode(getApplicationContext()); }
    private int getLayoutMode() { return AppUtils.getLayoutMode(getApplicationContext()); }

    private void setLayoutMode(int layoutMode) { AppUtils.saveLayoutMode(layoutMode, getApplicationContext()); }

    /**
     * Starts the file-browser tutorial with slide animations; onResume calls it only while the
     * tutorial key is absent.
     */
    private void showTutorial() {
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeCustomAnimation(this,
                        R.anim.anim_slide_left_right,
                        R.anim.anim_slide_right_left);
        ActivityCompat.startActivity(this, TutorialActivity.createIntent(this,
                TutorialPresenter.TutorialType.FILE_BROWSER), options.toBundle());
    }

    /**
     * Checks only whether the key exists, not its value: once anything is stored under it, the
     * tutorial counts as shown.
     */
    private boolean shouldShowTutorial(final SharedPreferences preferences) {
        return !preferences.contains("SHOULD_SHOW_FILE_TUTORIAL");
    }

    /**
     * The source type travels as its enum name, which onCreate turns back into a constant with
     * MediaSource.valueOf.
     */
    public static Intent newDmsIntent(Context context, String deviceId, String dmsId) {
        return new Intent(context, FileBrowserActivity.class)
                .putExtra("DEVICE_ID_ARG", deviceId)
                .putExtra("DMS_ID_ARG", dmsId)
                .putExtra("SOURCE_TYPE_ARG", MediaSource.DMS.name());
    }

    /**
     * A Dropbox launch carries no DMS id extra.
     */
    public static Intent newDropboxIntent(Context context, String deviceId) {
        return new Intent(context, FileBrowserActivity.class)
                .putExtra("DEVICE_ID_ARG", deviceId)
                .putExtra("SOURCE_TYPE_ARG", MediaSource.DROPBOX.name());
    }

    @Override
    public void onContentError() {
        SnackbarUtils.showDisconnectedSnackbar(this);
    }

    /**
     * Delegates to the component fragment, so it must not be called before onCreate has assigned
     * componentFragment.
     */
    public FileBrowserInjector getComponent() {
        return componentFragment.getComponent();
    }

    @Override
    public void onAdRequired(String msg, final StreamToken token) {
        // The ad step runs only after the snackbar showing msg is dismissed, by any means; it
        // reads the remove-ads purchase flag at that moment and uses the inherited ad field.
        SnackbarUtils.showTextSnackbarWithCallback(this, msg, new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                AppUtils.playAdIfNeeded(vungle, token, true, allConnectApplication.isRemoveAdsPurchased());
            }
        });
    }

    @Override
    public void openToken(final StreamToken token, final boolean canDownload) {
        Bundle options = null;
        // With transitions enabled, a scene transition with no shared elements is requested;
        // otherwise the bundle stays null and the activity starts with the default animation.
        if (FeatureFlags.TRANSITIONS_ENABLED) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair[]) null).toBundle();
        }
        ActivityCompat.startActivity(this, FullScreenPlayerActivity.createIntent(this, token, canDownload), options);
    }

    @Override
    public void showImage(StreamToken token) {
        Bundle options = null;
        // Same transition handling as openToken.
        if (FeatureFlags.TRANSITIONS_ENABLED) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair[]) null).toBundle();
        }
        ActivityCompat.startActivity(this, PhotoPlayerActivity.createIntent(this, token), options);
    }

    @Override
    public void onMediaQueued(MediaInfo track) {
        Bundle options = null;
        // Same transition handling as openToken, but the target is the local video player.
        if (FeatureFlags.TRANSITIONS_ENABLED) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair[]) null).toBundle();
        }
        ActivityCompat.startActivity(this, LocalVideoPlayerActivity.createIntent(this, track), options);
    }

    @Override
    public void openStream(StreamToken token, boolean showBrowser) {
        // showBrowser is passed on as openToken's canDownload flag.
        openToken(token, showBrowser);
    }

    @Override
    public void onMediaSelected(MediaInfo mediaInfo) {
        // A selected search result plays in the local video player, the same path as a queued
        // track.
        onMediaQueued(mediaInfo);
    }

    @Override
    public void onArtistSelected(ArtistInfo artist) {
        // do nothing
    }

    @Override
    public void onAlbumSelected(AlbumInfo album) {
        // do nothing
    }

    @Override
    public void onPlaylistSelected(PlaylistInfo playlist) {
        // do nothing
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        FileBrowserFragment fragment = (FileBrowserFragment)fm.findFragmentByTag("FileBrowserFragment");
        // If the fragment is missing or hasContent returns true, the press is consumed without
        // calling super, so the activity stays open.
        if (fragment != null && !fragment.hasContent()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser);
        ButterKnife.inject(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Intent extras are read first and overwritten by saved state on recreation; both sources
        // use the same keys.
        deviceId = getIntent().getStringExtra("DEVICE_ID_ARG");
        dmsId = getIntent().getStringExtra("DMS_ID_ARG");

        String sourceName = getIntent().getStringExtra("SOURCE_TYPE_ARG");
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("DEVICE_ID_ARG");
            dmsId = savedInstanceState.getString("DMS_ID_ARG");
            sourceName = savedInstanceState.getString("SOURCE_TYPE_ARG");
        }
        // valueOf throws if the name is null or is not a MediaSource constant, so every launch
        // intent must carry SOURCE_TYPE_ARG.
        sourceType = MediaSource.valueOf(sourceName);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the headless fragment, so it
        // is found here and not rebuilt.
        componentFragment =
                (SourceComponentFragment)fm.findFragmentByTag("FileBrowserComponentFragment");
        if (componentFragment == null) {
            // Example: a newDropboxIntent launch has sourceType DROPBOX, so only the second branch
            // runs and the null dmsId is never passed on.
            if (MediaSource.DMS == sourceType) {
                componentFragment = SourceComponentFragment.newDmsInstance(deviceId, dmsId);
            }
            if (MediaSource.DROPBOX == sourceType) {
                componentFragment = SourceComponentFragment.newDropboxInstance(deviceId);
            }
            // Added without a container id, so it holds the component without showing any view.
            fm.beginTransaction().add(componentFragment, "FileBrowserComponentFragment").commit();
        }
        // On recreation the fragment manager restores FileBrowserFragment itself; adding it again
        // would put a second copy in content_frame.
        if (savedInstanceState == null) {
            Fragment fragment = FileBrowserFragment.newInstance();
            fm.beginTransaction().add(R.id.content_frame, fragment, "FileBrowserFragment").commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_file_browser, menu);
        // Search is shown only for DMS sources; a null component fragment also hides it.
        if (componentFragment != null && componentFragment.getSourceType() == MediaSource.DMS) {
            menu.findItem(R.id.action_search).setVisible(true);
        } else {
            menu.findItem(R.id.action_search).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // result becomes true only for up navigation; the sort parent, the sort choices and the
        // layout toggle leave it false, and search returns false directly.
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The parent comes from the manifest's declared parent activity; when none is
                // declared, the press is logged and goes to the base handler.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent == null) {
                    Logger.log("upIntent is null");
                    result = super.onOptionsItemSelected(item);
                    break;
                }
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntentWithParentStack(upIntent)
                            // Navigate up to the closest parent
                            .startActivities();
                    result = true;
                    break;
                }
                // This activity is part of this app's task, so simply
                // navigate up to the logical parent activity.
                NavUtils.navigateUpTo(this, upIntent);
                result = true;
                break;
            case R.id.action_sort:
                // The sort parent only opens its submenu, so nothing is stored.
                break;
            case R.id.action_sort_by_name:
                // Stored sort modes are 0 name, 1 type, 2 size and 3 date; onPrepareOptionsMenu
                // maps the same numbers to the active icons.
                AppUtils.saveSortMode(0, FileBrowserActivity.this.getApplicationContext());
                // Invalidating the menu runs onPrepareOptionsMenu again, so the sort icon shows
                // the new mode.
                FileBrowserActivity.this.supportInvalidateOptionsMenu();
                break;
            case R.id.action_sort_by_date:
                AppUtils.saveSortMode(3, FileBrowserActivity.this.getApplicationContext());
                FileBrowserActivity.this.supportInvalidateOptionsMenu();
                break;
            case R.id.action_sort_by_size:
                AppUtils.saveSortMode(2, FileBrowserActivity.this.getApplicationContext());
                FileBrowserActivity.this.supportInvalidateOptionsMenu();
                break;
            case R.id.action_sort_by_type:
                AppUtils.saveSortMode(1, FileBrowserActivity.this.getApplicationContext());
                FileBrowserActivity.this.supportInvalidateOptionsMenu();
                break;
            case R.id.action_layout_setting:
                // Toggles the mode: a stored 1 becomes 0, and 0 or any other value becomes 1.
                if (getLayoutMode() == 1) {
                    setLayoutMode(0);
                }
                else {
                    setLayoutMode(1);
                }
                FileBrowserActivity.this.supportInvalidateOptionsMenu();
                break;
            case R.id.action_search:
                // Reuses a search fragment the manager still holds, for example on the back stack,
                // and creates one only when none exists.
                Fragment searchFragment = getSupportFragmentManager().findFragmentByTag("SearchListFragment");
                if (null == searchFragment) {
                    searchFragment = SearchListFragment.newInstance();
                }
                // A search fragment that is already visible is left alone; otherwise it replaces
                // the browser in content_frame and is pushed on the back stack under its tag.
                if (!searchFragment.isVisible()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                            searchFragment, "SearchListFragment").addToBackStack("SearchListFragment").commit();
                }
                return false;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem layoutMenuItem = menu.findItem(R.id.action_layout_setting);
        // Layout mode 1 shows the list-view icon; any other value shows the grid-view icon.
        if(getLayoutMode() == 1) {
            layoutMenuItem.setIcon(R.drawable.browser_listview);
        }
        else {
            layoutMenuItem.setIcon(R.drawable.browser_gridview);
        }
        MenuItem sortMenuItem = menu.findItem(R.id.action_sort);
        // A sort mode outside 0 to 3 matches no case and leaves the icon as inflated.
        switch (getSortMode()) {
            case 1: {
                sortMenuItem.setIcon(R.drawable.browser_sort_type_active);
                break;
            }
            case 0: {
                sortMenuItem.setIcon(R.drawable.browser_sort_name_active);
                break;
            }
            case 2: {
                sortMenuItem.setIcon(R.drawable.browser_sort_size_active);
                break;
            }
            case 3: {
                sortMenuItem.setIcon(R.drawable.browser_sort_date_active);
                break;
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Storing false still makes the key present, so the tutorial appears only on the first
        // resume; commit writes synchronously before the tutorial starts.
        if (shouldShowTutorial(preferences)) {
            preferences.edit().putBoolean("SHOULD_SHOW_FILE_TUTORIAL", false).commit();
            showTutorial();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same keys as the launch extras, which lets onCreate read either source the same
        // way.
        outState.putString("DEVICE_ID_ARG", deviceId);
        outState.putString("DMS_ID_ARG", dmsId);
        // Saved as name() because onCreate rebuilds the value with MediaSource.valueOf.
        outState.putString("SOURCE_TYPE_ARG", sourceType.name());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fills the @Inject fields before onResume reads preferences; this runs on every start,
        // not only the first.
        componentFragment.getComponent().inject(this);
    }

    @Override
    public Object getComponentHolder() {
        // Hands the component fragment's injector to callers that only know the ComponentHolder
        // interface.
        return getComponent();
    }
}
