/*
 * Plays one MediaInfo, passed as a parcelable extra, in a VideoView that onCreate builds in code
 * and centres inside the injected root frame. A non-empty URL is set on the view directly, a
 * Dropbox item without one is first resolved through MediaRepository, and anything else closes the
 * activity. Listeners from the PreparedListeners, ErrorListeners and CompletionListeners factories
 * receive this activity. The public static bridges send prepared, error and completion events to
 * private methods that start playback at the saved position, show a snackbar, or finish. The
 * position survives recreation under POSITION_KEY, and a headless SettingsComponentFragment
 * injects the application field in onStart.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.analytics.Tracker;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import javax.inject.Inject;

import unnamed.ComponentHolder;
import unnamed.CompletionListeners;
import unnamed.ErrorListeners;
import unnamed.LoadingIndicator;
import unnamed.Logger;
import unnamed.LocalVideoPlayerInjector;
import unnamed.MediaCallback;
import unnamed.MediaRepository;
import unnamed.MediaSource;
import unnamed.PreparedListeners;
import unnamed.SettingsComponentFragment;
import unnamed.SnackbarUtils;

/**
 * An activity that plays a video in a local VideoView.
 *
 * Use LocalVideoPlayerActivity#createIntent to launch this Activity.
 */
public class LocalVideoPlayerActivity extends AppCompatActivity implements ComponentHolder {

    @InjectView(R.id.root_view)
    FrameLayout rootView;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Created in code in onCreate rather than bound from the layout, then added to rootView.
     */
    VideoView videoView;
    private MediaInfo mediaInfo;
    private MediaController mediaController;
    private SettingsComponentFragment componentFragment;
    /**
     * Milliseconds to seek to once the video is prepared: 0 on a fresh start, otherwise the value
     * saved under POSITION_KEY.
     */
    private int position = 0;

    @Inject
    public AllConnectApplication allConnectApplication;
    private Tracker tracker;

    public static Intent createIntent(Context context, MediaInfo mediaInfo) {
        return new Intent(context, LocalVideoPlayerActivity.class)
                .putExtra("MEDIA_INFO_ARG", mediaInfo);
    }

    /**
     * The message depends only on extra. Returning true marks the error as handled, so MediaPlayer
     * does not also call the completion listener and the activity stays open showing the snackbar.
     */
    private boolean showPlaybackError(MediaPlayer mp, int what, int extra) {
      switch (extra) {

        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
          // this format is not supported
          SnackbarUtils.showSnackbar(this, R.string.local_player_not_supported);
          break;
        default:
          // unable to start playback
          SnackbarUtils.showSnackbar(this, R.string.local_player_cannot_play);
          break;

      }
        return true;
    }

    private void finishOnComplete(MediaPlayer player) {
      finish();
    }

    /**
     * Hides the loading indicator shown in onCreate, seeks, then starts; for example, after
     * rotation with 42000 saved, playback resumes at 42000 ms.
     */
    private void startPlayback(MediaPlayer player) {
        LoadingIndicator.hideLoading(this);
        videoView.seekTo(position);
        videoView.start();
    }

    /**
     * Bridges used by the media player listeners.
     */
    public static void onCompletion(LocalVideoPlayerActivity activity, MediaPlayer mp) {
      activity.finishOnComplete(mp);
    }

    public static void onPrepared(LocalVideoPlayerActivity activity, MediaPlayer mp) {
        activity.startPlayback(mp);
    }

  /**
   * Passes on the handled flag from showPlaybackError, which is always true.
   */
  public static boolean onError(LocalVideoPlayerActivity activity, MediaPlayer mp, int what, int extra) {
    return activity.showPlaybackError(mp, what, extra);
  }

    public LocalVideoPlayerInjector getComponent() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video);
        ButterKnife.inject(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.full_screen_player_title);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the existing headless fragment is found by tag and reused instead of a
        // second one being added.
        componentFragment = (SettingsComponentFragment)fm.findFragmentByTag("LocalVideoPlayerComponentFragment");
        if (componentFragment == null) {
            componentFragment = SettingsComponentFragment.newInstance();
            fm.beginTransaction().add(componentFragment, "LocalVideoPlayerComponentFragment").commit();
        }

        // Built with the application context, matching the parent's width and centred in the
        // frame.
        videoView = new VideoView(getApplicationContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        videoView.setLayoutParams(layoutParams);

        rootView.addView(videoView);

        // Read with the same key that createIntent writes.
        mediaInfo = getIntent().getParcelableExtra("MEDIA_INFO_ARG");
        if (mediaController == null) {
            mediaController = new MediaController(this);
        }
        // Restores the position saved in onSaveInstanceState, or 0 when the key is missing.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("POSITION_KEY", 0);
        }
        // Stays visible until the prepared event reaches startPlayback.
        LoadingIndicator.showLoading(this);
        videoView.setMediaController(mediaController);
        // Listeners are attached before any URI is set, so they are in place even when the URI is
        // set synchronously below.
        videoView.setOnPreparedListener(PreparedListeners.create(this));
        videoView.setOnErrorListener(ErrorListeners.create(this));
        videoView.setOnCompletionListener(CompletionListeners.create(this));

        // if the media info doesn't have a URL, and the source type is Dropbox,
        // then we need to resolve the URL first, and play it.
        if (TextUtils.isEmpty(mediaInfo.getUrl()) && mediaInfo.getSourceType() == MediaSource.DROPBOX) {
            // The URI is set only when the repository callback delivers the resolved item; its
            // parameter shadows the field, so mediaInfo still holds the unresolved item.
            MediaRepository.getInstance().fetchMedia(new MediaCallback() {
                @Override
                public void onMediaLoaded(MediaInfo mediaInfo) {
                    Uri videoUri = Uri.parse(mediaInfo.getUrl());
                    Logger.logFormat("dropbox uri=%s", videoUri);
                    videoView.setVideoURI(videoUri);
                }

                @Override
                public void onMediaStatus(int code) {
                }
            }, mediaInfo);
        }
        else if (!TextUtils.isEmpty(mediaInfo.getUrl())) {
            // Example: a non-empty URL from any source, Dropbox included, plays directly without a
            // repository lookup.
            Uri videoUri = Uri.parse(mediaInfo.getUrl());
            Logger.logFormat("uri=%s", videoUri);
            videoView.setVideoURI(videoUri);
        } else {
            // Reached with an empty URL from a non-Dropbox source; nothing can be played, so the
            // activity closes.
            finish();
        }
        videoView.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_local_video_player, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent that later getIntent calls return; onCreate does not run again for
        // it.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true, and others go to the base handler.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like back, without parent-activity navigation.
                onBackPressed();
                break;
            case R.id.action_switch_device:
              // Passes the current media and a local-device id string to the device picker.
              startActivity(ChangeDeviceActivity.newMediaInfoIntent(this, mediaInfo, "LOCAL_DEVICE_ID"));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Low-profile mode dims the system bars; onWindowFocusChanged adds fullscreen once the
        // window has focus.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // allConnectApplication is injected in onStart, which runs before onResume.
        tracker = allConnectApplication.getTracker();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the milliseconds played before super saves state, then pauses the video.
        outState.putInt("POSITION_KEY", videoView.getCurrentPosition());
        super.onSaveInstanceState(outState);
        videoView.pause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, using the component fragment found or added in onCreate.
        componentFragment.getComponent().inject(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
      // With focus, the flags hide the bars in low profile and the action bar is hidden; without
      // focus, the flags reset to 0 and the action bar shows again.
      int systemUIFlags = 0;
        if (hasFocus) {
          systemUIFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN;
            getSupportActionBar().hide();
        } else {
          getSupportActionBar().show();
        }
        getWindow().getDecorView().setSystemUiVisibility(systemUIFlags);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public Object getComponentHolder() {
        return getComponent();
    }
}
