/*
 * Hosts browsing of one device's media of one type. The type and device id arrive as intent
 * extras, or from saved state after recreation, and drive the toolbar title, the search item and
 * which fragment each selection opens. onCreate attaches a view-less component fragment; its
 * MediaComponent injects this activity in onStart and is shared through getComponent. Child
 * fragments report selections through the listener methods. List selections replace content_frame
 * with a new fragment on the back stack, while stream and media selections launch player
 * activities, with scene-transition options only when the feature flag is on. A hidden mini player
 * and a hidden battery-save-mode fragment sit in their own frames.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.android.view.fragments.AlbumFragment;
import com.selrirex.allconnect.android.view.fragments.ArtistsFragment;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;
import com.selrirex.allconnect.android.view.fragments.MediaContentPagerFragment;
import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;
import com.selrirex.allconnect.android.view.fragments.PhotoFragment;
import com.selrirex.allconnect.android.view.fragments.PlaylistsFragment;
import com.selrirex.allconnect.android.view.fragments.SearchListFragment;
import com.selrirex.allconnect.android.view.fragments.SongsListFragment;
import com.selrirex.allconnect.android.view.fragments.TimelineFragment;
import com.selrirex.allconnect.android.view.fragments.VideoFragment;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;
import com.selrirex.streambels.R;

import javax.inject.Inject;

import unnamed.AppUtils;
import unnamed.ComponentHolder;
import unnamed.FeatureFlags;
import unnamed.Logger;
import unnamed.MediaComponent;
import unnamed.MediaComponentFragment;
import unnamed.MediaType2;
import unnamed.SnackbarUtils;

public class MediaContentActivity extends BaseActivity implements ComponentHolder, AlbumFragment.AlbumFragmentListener,
        ArtistsFragment.ArtistsFragmentListener, MiniPlayerFragment.PlayerCallbacks, PhotoFragment.PhotoListener,
        PlaylistsFragment.PlaylistsListener, SearchListFragment.Callbacks, SongsListFragment.Listener,
        TimelineFragment.Listener, VideoFragment.VideoFragmentListener {

    /**
     * Filled by injectMediaContentActivity in onStart, not in onCreate, so it is null until
     * onStart has run. onAdRequired reads it when its snackbar is dismissed.
     */
    @Inject
    public AllConnectApplication application;

    /**
     * Bound by ButterKnife.inject in onCreate and set back to null by the view injector's reset.
     */
    @InjectView(R.id.tool_bar)
    Toolbar toolbar;

    /**
     * Set in onCreate from the extra or saved state and written back by name in
     * onSaveInstanceState. The title, selection branches and search item visibility all read it.
     */
    private MediaType2 mediaType;
    private String deviceId;

    /**
     * Found by tag after recreation, so the instance the FragmentManager restored is reused rather
     * than a second one being added.
     */
    private MediaComponentFragment mediaContentComponent;

    /**
     * The tag includes this class's simple name, so after recreation the existing fragment is
     * found and hidden instead of a duplicate going into battery_save_mode_frame. Either way the
     * fragment ends up hidden.
     */
    private void setupBatterySaveMode() {
        String batterySaveModeFragTag = "BatterySaveModeFragment_" + MediaContentActivity.class.getSimpleName();
        Fragment batterySaveModeFragment = getSupportFragmentManager().findFragmentByTag(batterySaveModeFragTag);
        if (batterySaveModeFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(batterySaveModeFragment).commit();
        } else {
            //add battery save mode fragment to this activity
            batterySaveModeFragment = BatterySaveModeFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.battery_save_mode_frame, batterySaveModeFragment, batterySaveModeFragTag)
                    .hide(batterySaveModeFragment).commit();
        }
    }

    /**
     * Media type travels as its enum name() so onCreate can turn it back with MediaType2.valueOf;
     * the extra keys must match the ones read there and in onSaveInstanceState.
     */
    public static Intent createIntent(Context from, @NonNull String deviceId,
                                      @NonNull MediaType2 mediaType) {
        return new Intent(from, MediaContentActivity.class)
                .putExtra("DEVICE_ID_ARG", deviceId)
                .putExtra("MEDIA_TYPE_ARG", mediaType.name());
    }


    /**
     * AUDIO, VIDEO and IMAGE each get a fixed string resource; any other type leaves the action
     * bar title unchanged.
     */
    private void setToolbarTitle(MediaType2 mediaType) {
        switch (mediaType) {
            case AUDIO:
                getSupportActionBar().setTitle(R.string.toolbar_title_music);
                break;
            case VIDEO:
                getSupportActionBar().setTitle(R.string.toolbar_title_video);
                break;
            case IMAGE:
                getSupportActionBar().setTitle(R.string.toolbar_title_photo);
                break;
            default:
                // Do nothing
        }
    }

    /**
     * Like the other show helpers below, it replaces whatever is in content_frame and records the
     * transaction on the back stack under the fragment's tag, so popping the stack returns to the
     * previous list.
     */
    private void showPhotoTimeline(TimelineInfo timelineInfo) {
        Fragment photoFragment = PhotoFragment.newInstanceForTimeline(timelineInfo);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, photoFragment, "PhotoFragment")
                .addToBackStack("PhotoFragment").commit();
    }

    private void showVideoTimeline(TimelineInfo timelineInfo) {
        Fragment videoFragment = VideoFragment.newInstanceForTimeline(timelineInfo);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, videoFragment, "VideoFragment").addToBackStack("VideoFragment").commit();
    }

    /**
     * A null token gets the disconnected snackbar instead of a player. Otherwise the player goes
     * into miniplayer_frame already hidden, under a tag that embeds the token's string form so
     * onCreate can find it again after recreation.
     */
    private void showMiniPlayer(StreamToken src) {
        if (src == null) {
            SnackbarUtils.showDisconnectedSnackbar(MediaContentActivity.this);
        } else {
            Fragment playerFragment = MiniPlayerFragment.newInstance(src);
            getSupportFragmentManager().beginTransaction().replace(R.id.miniplayer_frame, playerFragment, "MiniPlayerFragement" + src).hide(playerFragment).commit();
        }
    }

    private void showAlbumsForArtist(ArtistInfo artist) {
        Fragment albumFragment = AlbumFragment.newInstanceForArtist(artist);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, albumFragment, "AlbumFragment").addToBackStack("AlbumFragment").commit();
    }

    private void showSongsForPlaylist(PlaylistInfo playlist) {
        Fragment songsListFragment = SongsListFragment.newPlaylistInstance(playlist);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, songsListFragment, "SongsListFragment").addToBackStack("SongsListFragment").commit();
    }

    private void showPhotosForAlbum(AlbumInfo albumInfo) {
        Fragment photoFragment = PhotoFragment.newInstanceForAlbum(albumInfo);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, photoFragment, "PhotoFragment").addToBackStack("PhotoFragment").commit();
    }

    private void showVideosForAlbum(AlbumInfo albumInfo) {
        Fragment videoFragment = VideoFragment.newInstanceForAlbum(albumInfo);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, videoFragment, "VideoFragment").addToBackStack("VideoFragment").commit();
    }

    private void showSongsForAlbum(AlbumInfo albumInfo) {
        Fragment songsListFragment = SongsListFragment.newAlbumInstance(albumInfo);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, songsListFragment, "SongsListFragment").addToBackStack("SongsListFragment").commit();
    }

    @Override
    public void onContentError() {
        SnackbarUtils.showDisconnectedSnackbar(MediaContentActivity.this);
    }

    /**
     * Delegates to the component fragment set in onCreate, so it must not be called before
     * onCreate. getComponentHolder returns the same object.
     */
    public MediaComponent getComponent() {
        return mediaContentComponent.getComponent();
    }

    @Override
    public void onAdRequired(String message, final StreamToken streamedSrc) {
        // The ad check waits until the message snackbar is dismissed, then passes the purchase
        // state read from the injected application.
        SnackbarUtils.showTextSnackbarWithCallback(this, message, new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                AppUtils.playAdIfNeeded(vungle, streamedSrc, true, application.isRemoveAdsPurchased());
            }
        });
    }

    @Override
    public void playStream(StreamToken streamToken, int interval) {
        // Options stay null when transitions are off, and ActivityCompat.startActivity then
        // launches normally. With the flag on, null shared-element pairs give a scene transition
        // with no shared views.
        Bundle options = null;
        if (FeatureFlags.TRANSITIONS_ENABLED) {
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair[])null);
            options = activityOptions.toBundle();
        }
        // Unlike showImage, this photo player intent also carries the interval.
        Intent startAlbumIntent = PhotoPlayerActivity.createIntentWithInterval(this, streamToken, interval);
        ActivityCompat.startActivity(this, startAlbumIntent, options);
    }

    @Override
    public void openStream(StreamToken streamToken, boolean saveFirst) {
        Bundle options = null;
        if (FeatureFlags.TRANSITIONS_ENABLED) {
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair[])null);
            options = activityOptions.toBundle();
        }

        Intent startAlbumIntent = FullScreenPlayerActivity.createIntent(this, streamToken, saveFirst);
        ActivityCompat.startActivity(this, startAlbumIntent, options);
    }

    @Override
    public void onStreamChanged(StreamToken token, boolean fromMiniPlayer) {
        // The mini player flag becomes openStream's saveFirst argument.
        openStream(token, fromMiniPlayer);
    }

    @Override
    public void onStreamSelected(StreamToken token) {
        showImage(token);
    }

    @Override
    public void onPlaylistSelected(PlaylistInfo playlist) {
        showSongsForPlaylist(playlist);
    }

    @Override
    public void showImage(StreamToken streamToken) {
        Bundle options = null;
        if (FeatureFlags.TRANSITIONS_ENABLED) {
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair[])null);
            options = activityOptions.toBundle();
        }
        Intent startAlbumIntent = PhotoPlayerActivity.createIntent(this, streamToken);
        ActivityCompat.startActivity(this, startAlbumIntent, options);
    }

    @Override
    public void onTimelineSelected(TimelineInfo timeLineInfo) {
        // The title changes only when formatMonthYear returns non-null. For types other than IMAGE
        // and VIDEO, the title may change but no fragment is swapped in.
        String yearAndMonth = AppUtils.formatMonthYear(timeLineInfo.getMonth(), timeLineInfo.getYear());
        if (yearAndMonth != null) {
            getSupportActionBar().setTitle(yearAndMonth);
        }
        if (mediaType == MediaType2.IMAGE) {
            showPhotoTimeline(timeLineInfo);
        } else if (mediaType == MediaType2.VIDEO) {
            showVideoTimeline(timeLineInfo);
        }
    }

    @Override
    public void onAlbumSelected(AlbumInfo album) {
        // Opens the list that matches the current media type: photos for IMAGE, songs for AUDIO,
        // videos for VIDEO. Any other type does nothing.
        if (MediaType2.IMAGE == mediaType) {
            showPhotosForAlbum(album);
        } else if (MediaType2.AUDIO == mediaType) {
            showSongsForAlbum(album);
        } else if (mediaType == MediaType2.VIDEO) {
            showVideosForAlbum(album);
        }
    }

    @Override
    public void onArtistSelected(ArtistInfo artist) {
        showAlbumsForArtist(artist);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs only when the tagged fragment is a MediaContentPagerFragment
        // whose own onBackPressed returns false. If the tag finds nothing or another type, the
        // press is swallowed.
        Fragment f = getSupportFragmentManager().findFragmentByTag("MediaContentPagerFragment");
        if( f instanceof MediaContentPagerFragment && !((MediaContentPagerFragment)f).onBackPressed() ) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content);
        // Views must exist from setContentView before ButterKnife looks up tool_bar.
        // setSupportActionBar must come before getSupportActionBar is used.
        ButterKnife.inject(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String mediaTypeStr = getIntent().getStringExtra("MEDIA_TYPE_ARG");
        deviceId = getIntent().getStringExtra("DEVICE_ID_ARG");

        // After recreation the saved values replace the intent extras, so the activity keeps the
        // type and device it was showing.
        if (savedInstanceState != null) {
            mediaTypeStr = savedInstanceState.getString("MEDIA_TYPE_ARG", "DUMMY_SAVED_MEDIA_TYPE_NAME");
            deviceId = savedInstanceState.getString("DEVICE_ID_ARG");
        }

        // MediaType2.valueOf throws for null or for any string that is not a constant name, so both
        // the extra and the saved value must hold a valid name.
        mediaType = MediaType2.valueOf(mediaTypeStr);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // On a fresh start this is null and a new component fragment is added with no container
        // view.
        mediaContentComponent = (MediaComponentFragment) fragmentManager.findFragmentByTag("MediaContentComponentFragment");

        if (mediaContentComponent == null) {
            mediaContentComponent = MediaComponentFragment.newLocalInstance(deviceId, mediaType);
            fragmentManager.beginTransaction().add(mediaContentComponent, "MediaContentComponentFragment").commit();
        }

        setToolbarTitle(mediaType);

        // The pager and mini player are created only on a fresh start. After recreation the
        // FragmentManager restores them, so adding them again would put duplicates in their
        // frames.
        if (savedInstanceState == null) {
            //add content fragment
            Fragment mediaFragment = MediaContentPagerFragment.newInstance(mediaType);
            fragmentManager.beginTransaction().add(R.id.content_frame, mediaFragment, "MediaContentPagerFragment").
                    commit();
            showMiniPlayer(StreamToken.fromDeviceId(deviceId, mediaType));

        } else {
            // The tag is rebuilt from the same deviceId and mediaType that showMiniPlayer used, so
            // the lookup matches when the token's string form is the same. The restored player is
            // hidden again.
            Fragment miniPlayerFragment = fragmentManager.findFragmentByTag("MiniPlayerFragement" + StreamToken.fromDeviceId(deviceId, mediaType));
            if (miniPlayerFragment != null) {
                fragmentManager.beginTransaction().hide(miniPlayerFragment).commit();
            }
        }
        //set up the battery save mode fragment
        setupBatterySaveMode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_media_cotent, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // A null parent intent is logged and falls through to the superclass. Otherwise a
                // new task stack is built when shouldUpRecreateTask says so, or the stack is
                // unwound to the parent.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent == null) {
                    Logger.error("upIntent is null");
                    break;
                }
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;
            case R.id.action_search:
                Logger.info("search clicked");
                // Reuses a search fragment already known under its tag and replaces content_frame
                // only when it is not visible. Repeated taps therefore push no duplicate back
                // stack entries.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchListFragment");
                if (fragment == null) {
                    fragment = SearchListFragment.newInstance();
                }
                if (!fragment.isVisible()) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, fragment, "SearchListFragment")
                            .addToBackStack("SearchListFragment")
                            .commit();
                }
                return true;
            case R.id.action_layout_setting:
                // Invalidating makes onPrepareOptionsMenu run again, which picks the icon from the
                // saved mode. Mode 1 is saved as 0, so the next prepare shows browser_gridview;
                // any other value becomes 1 and shows browser_listview. Returning false lets
                // fragments' menu handlers also receive the item.
                supportInvalidateOptionsMenu();
                if(AppUtils.getDefaultLayoutMode(this) == 1){
                    AppUtils.saveLayoutPreference(0, this);
                }
                else {
                    AppUtils.saveLayoutPreference(1, this);
                }
                return false;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem layoutItem = menu.findItem(R.id.action_layout_setting);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        // Search is shown and enabled only for AUDIO; every other type hides and disables it.
        if(searchItem != null){
            if(mediaType == MediaType2.AUDIO) {
                searchItem.setEnabled(true);
                searchItem.setVisible(true);
            }
            else {
                searchItem.setEnabled(false);
                searchItem.setVisible(false);
            }
        }
        if(layoutItem != null) {
            // The icon reflects the saved layout mode: 1 shows browser_listview, anything else
            // shows browser_gridview.
            if (AppUtils.getDefaultLayoutMode(this) == 1) {
                layoutItem.setIcon(R.drawable.browser_listview);
            } else {
                layoutItem.setIcon(R.drawable.browser_gridview);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys match those read in onCreate, and the type is stored by name so valueOf can
        // restore it.
        outState.putString("MEDIA_TYPE_ARG", mediaType.name());
        outState.putString("DEVICE_ID_ARG", deviceId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the injected fields are set again from the component each time
        // the activity becomes visible.
        mediaContentComponent.getComponent().injectMediaContentActivity(this);
    }

    @Override
    public Object getComponentHolder() {
        return getComponent();
    }

    @Override
    public void onMediaSelected(MediaInfo mediaInfo) {
        Bundle options = null;
        if (FeatureFlags.TRANSITIONS_ENABLED) {
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair[])null);
            options = activityOptions.toBundle();
        }
        // Video selections open the local video player with the chosen MediaInfo, using the same
        // transition options as the other launches.
        Intent playVideoIntent = LocalVideoPlayerActivity.createIntent(this, mediaInfo);
        ActivityCompat.startActivity(this, playVideoIntent, options);
    }
}
