package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.android.view.fragments.AlbumFragment;
import com.selrirex.allconnect.android.view.fragments.MediaContentPagerFragment;
import com.selrirex.allconnect.android.view.fragments.PhotoFragment;
import com.selrirex.allconnect.android.view.fragments.TimelineFragment;
import com.selrirex.allconnect.android.view.fragments.VideoFragment;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import javax.inject.Inject;

import unnamed.AppUtils;
import unnamed.ComponentHolder;
import unnamed.MediaComponent;
import unnamed.MediaComponentFragment;
import unnamed.MediaType2;
import unnamed.SnackbarUtils;

/**
 * The Facebook photos or videos of the signed-in user as a library: albums and months, as the
 * phone's own photos and videos are shown in MediaContentActivity.
 */
public class FacebookMediaContentActivity extends BaseActivity implements ComponentHolder,
        AlbumFragment.AlbumFragmentListener, TimelineFragment.Listener, PhotoFragment.PhotoListener,
        VideoFragment.VideoFragmentListener {

    @Inject
    public AllConnectApplication application;

    private MediaType2 mediaType;

    private MediaComponentFragment mediaContentComponent;

    public static Intent createIntent(Context from, String deviceId, MediaType2 mediaType, String facebookToken) {
        return new Intent(from, FacebookMediaContentActivity.class)
                .putExtra("DEVICE_ID_ARG", deviceId)
                .putExtra("MEDIA_TYPE_ARG", mediaType.name())
                .putExtra("FACEBOOK_TOKEN_ARG", facebookToken);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mediaType = MediaType2.valueOf(getIntent().getStringExtra("MEDIA_TYPE_ARG"));
        getSupportActionBar().setTitle(MediaType2.VIDEO == mediaType ? R.string.toolbar_title_video : R.string.toolbar_title_photo);

        FragmentManager fragmentManager = getSupportFragmentManager();
        mediaContentComponent = (MediaComponentFragment) fragmentManager.findFragmentByTag("MediaContentComponentFragment");
        if (mediaContentComponent == null) {
            mediaContentComponent = MediaComponentFragment.newFacebookInstance(getIntent().getStringExtra("DEVICE_ID_ARG"),
                    mediaType, getIntent().getStringExtra("FACEBOOK_TOKEN_ARG"));
            fragmentManager.beginTransaction().add(mediaContentComponent, "MediaContentComponentFragment").commit();
        }
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.content_frame, MediaContentPagerFragment.newInstance(mediaType),
                    "MediaContentPagerFragment").commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_media_cotent, menu);
        // Search is for the music library only.
        menu.findItem(R.id.action_search).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_layout_setting) {
            AppUtils.saveLayoutPreference(AppUtils.getDefaultLayoutMode(this) == 1 ? 0 : 1, this);
            supportInvalidateOptionsMenu();
            // Left unconsumed, so the shown fragment relays itself out too.
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mediaContentComponent.getComponent().injectFacebookMediaContentActivity(this);
    }

    public MediaComponent getComponent() {
        return mediaContentComponent.getComponent();
    }

    @Override
    public Object getComponentHolder() {
        return getComponent();
    }

    private void show(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).addToBackStack(tag).commit();
    }

    @Override
    public void onAlbumSelected(AlbumInfo album) {
        if (MediaType2.VIDEO == mediaType) {
            show(VideoFragment.newInstanceForAlbum(album), "VideoFragment");
        } else {
            show(PhotoFragment.newInstanceForAlbum(album), "PhotoFragment");
        }
    }

    @Override
    public void onTimelineSelected(TimelineInfo timeline) {
        if (MediaType2.VIDEO == mediaType) {
            show(VideoFragment.newInstanceForTimeline(timeline), "VideoFragment");
        } else {
            show(PhotoFragment.newInstanceForTimeline(timeline), "PhotoFragment");
        }
    }

    @Override
    public void showImage(StreamToken token) {
        startActivity(PhotoPlayerActivity.createIntent(this, token));
    }

    @Override
    public void playStream(StreamToken token, int interval) {
        startActivity(PhotoPlayerActivity.createIntentWithInterval(this, token, interval));
    }

    @Override
    public void openStream(StreamToken token, boolean stream) {
        startActivity(FullScreenPlayerActivity.createIntent(this, token, stream));
    }

    @Override
    public void onMediaSelected(MediaInfo mediaInfo) {
        startActivity(LocalVideoPlayerActivity.createIntent(this, mediaInfo));
    }

    @Override
    public void onAdRequired(String message, StreamToken token) {
        SnackbarUtils.showTextSnackbar(this, message);
        AppUtils.playAdIfNeeded(vungle, token, true, application.isRemoveAdsPurchased());
    }

    @Override
    public void onContentError() {
        SnackbarUtils.showDisconnectedSnackbar(this);
    }
}
