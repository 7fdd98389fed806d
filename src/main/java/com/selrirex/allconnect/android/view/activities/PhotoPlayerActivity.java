/*
 * Shows a photo stream as a swipeable pager above a horizontal thumbnail strip, with slideshow,
 * stop and change-device controls. onCreate reads the StreamToken from the intent or saved state
 * and reuses or creates a component fragment tagged by name. onStart injects the presenter from
 * that fragment, attaches this view and starts any slideshow requested by the intent. User swipes
 * and taps are forwarded to presenter.streamPhoto. The presenter calls back through the
 * PhotoPlayerView methods (items loaded, position, state, progress, errors) to keep the pager,
 * strip and buttons in sync. onStop releases the presenter's resources.
 */
package com.selrirex.allconnect.android.view.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.adapters.PhotoPlayerScrollViewAdapter;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import java.util.List;

import javax.inject.Inject;

import unnamed.AppUtils;
import unnamed.ComponentHolder;
import unnamed.Logger;
import unnamed.MediaPagerAdapter;
import unnamed.PhotoPlayerComponent;
import unnamed.PhotoPlayerPresenter;
import unnamed.PhotoPlayerView;
import unnamed.PlaybackError;
import unnamed.PlaybackState;
import unnamed.SnackbarUtils;
import unnamed.StreamTokenComponentFragment;

/**
 * Photo player activity
 */
public class PhotoPlayerActivity extends BaseActivity
        implements ComponentHolder, PhotoPlayerView, RecyclerView.OnItemTouchListener {

    /**
     * Shared by the intent extra and the saved-state bundle, so the token survives recreation
     * under the same key.
     */
    private static final String STREAM_TOKEN_ARG = "STREAM_TOKEN_ARG";
    private static final String INTERVAL_ARG = "INTERVAL_ARG";

    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private MediaPagerAdapter pagerAdapter;
    private PhotoPlayerScrollViewAdapter scrollAdapter;
    private GestureDetectorCompat gestureDetector;

    @Inject
    public PhotoPlayerPresenter presenter;

    @Inject
    public AllConnectApplication application;

    @InjectView(R.id.photo_scroller)
    RecyclerView listView;

    @InjectView(R.id.photo_pager)
    ViewPager pager;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @InjectView(R.id.play_pause)
    ImageButton playPause;

    @InjectView(R.id.change_interval)
    ImageButton changeInterval;

    @InjectView(R.id.stop_streaming)
    TextView stopStreaming;

    @InjectView(R.id.slideShowProgress)
    ProgressBar progressBar;

    /**
     * Slideshow interval in seconds taken from the intent, waiting for onStart to apply it. -1
     * means nothing is pending.
     */
    private int pendingInterval = -1;
    private StreamTokenComponentFragment componentFragment;
    private CenteringLayoutManager layoutManager;
    private StreamToken streamToken;

    /**
     * After recreation the fragment manager may already hold the fragment under this tag, so it is
     * looked up first to avoid adding a second copy. On both paths the fragment ends up hidden.
     */
    private void ensureBatterySaveFragment() {
        Fragment batterySaveFrag = getSupportFragmentManager().findFragmentByTag(
                "BatterySaveModeFragment_PhotoPlayerActivity");
        if (batterySaveFrag != null) {
            getSupportFragmentManager().beginTransaction().hide(batterySaveFrag).commit();
        } else {
            batterySaveFrag = BatterySaveModeFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.battery_save_mode_frame, batterySaveFrag,
                            "BatterySaveModeFragment_PhotoPlayerActivity")
                    .hide(batterySaveFrag)
                    .commit();
        }
    }

    /**
     * Reads the token from the presenter rather than the field. The button is shown unless the
     * device id equals "LOCAL_DEVICE_ID", compared ignoring case.
     */
    private void updateStopStreamingButton() {
        StreamToken streamToken = presenter.getStreamToken();
        if (!"LOCAL_DEVICE_ID".equalsIgnoreCase(streamToken.getDeviceId())) {
            stopStreaming.setVisibility(View.VISIBLE);
        } else {
            stopStreaming.setVisibility(View.GONE);
        }
    }

    private void stopStreamingAndExit() {
        presenter.stopStreaming2();
        finish();
    }

    /**
     * Create an intent with a streamtoken for the photo player activity
     *
     * @param context Context
     * @param token   StreamToken
     * @return Intent
     */
    public static Intent createIntent(Context context, StreamToken token) {
        return new Intent(context, PhotoPlayerActivity.class)
                .putExtra(STREAM_TOKEN_ARG, token);
    }

    /**
     * Create an intent with a streamtoken for the photo player activity and take the interval
     *
     * @param context  Context
     * @param token    StreamToken
     * @param interval int
     * @return Intent
     */
    public static Intent createIntentWithInterval(Context context, StreamToken token, int interval) {
        // onCreate reads INTERVAL_ARG only when it creates a new component fragment, so a
        // recreated activity does not restart the slideshow from this extra.
        return new Intent(context, PhotoPlayerActivity.class)
                .putExtra(STREAM_TOKEN_ARG, token)
                .putExtra(INTERVAL_ARG, interval);
    }

    /**
     * intervalSeconds is the seek bar offset above the minimum interval. For example, with a
     * minimum of 3 and a progress of 2, the presenter receives (2 + 3) * 1000 = 5000 ms. The
     * progress bar is reset so the new slideshow starts from empty.
     */
    private void startSlideshow(int intervalSeconds) {
        AppUtils.playAdIfNeeded(vungle, streamToken, true, application.isRemoveAdsPurchased());
        progressBar.setProgress(0);
        int minInterval = getResources().getInteger(R.integer.min_slideshow_interval);
        int intervalMillis = (intervalSeconds + minInterval) * 1000;
        presenter.startSlideShow2(intervalMillis);
    }

    private void showMediaItem(MediaInfo item, int position) {
        presenter.streamPhoto(item, position);
    }

    @Override
    public void showSlideshowSpeedDialog() {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("SlideshowSpeedDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        SlideshowSpeedDialog.newInstance().show(ft, "SlideshowSpeedDialog");
    }

    /**
     * Delegates to the component fragment, so this is only usable after onCreate has assigned
     * componentFragment.
     */
    public PhotoPlayerComponent getComponent() {
        return componentFragment.getComponent();
    }

    @Override
    public void onStreamStopped() {

    }

    @Override
    public void onPlaybackProgress(long position) {
        progressBar.setProgress((int) position);
    }

    @Override
    public void onDurationChanged(long duration) {

    }

    @Override
    public void onMediaItemsLoaded(List<MediaInfo> items) {
        scrollAdapter.setItems(items);
        pagerAdapter.setMediaItems(items);
    }

    /**
     * The button shows the pause image only while PLAYING, and the play image for every other
     * state.
     */
    @Override
    public void onPlaybackStateChanged(PlaybackState state) {
        if (PlaybackState.PLAYING == state) {
            playPause.setImageDrawable(pauseDrawable);
        } else {
            playPause.setImageDrawable(playDrawable);
        }
    }

    @Override
    public void onPlaybackError(PlaybackError errorEvent) {
        SnackbarUtils.showTextSnackbar(this, errorEvent.getErrorMessage());
    }

    /**
     * Hands the current token and its device id to ChangeDeviceActivity after logging the action
     * with the stream's string form.
     */
    @OnClick(R.id.change_device)
    public void changeDevice(View v) {
        StreamToken streamToken = presenter.getStreamToken();
        presenter.trackEvent("action_change_device", "currentStream=" + streamToken.toString());
        Intent changeDeviceIntent = ChangeDeviceActivity.newStreamTokenIntent(this, streamToken, streamToken.getDeviceId());
        startActivity(changeDeviceIntent);
    }

    /**
     * Moves both the strip and the pager to the presenter's position, then rebinds every strip
     * item. pager.setCurrentItem never passes through the dragging state, so the page listener
     * does not send the position back to the presenter.
     */
    @Override
    public void onPositionChanged(int position) {
        layoutManager.centerOnPosition(position);
        pager.setCurrentItem(position);
        scrollAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStreamLost(String streamLostDeviceId) {
        SnackbarUtils.showDisconnectedSnackbar(this);
    }

    @Override
    public void onStreamDisconnected(String disconnectedDeviceId) {
        SnackbarUtils.showDisconnectedSnackbar(this);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    /**
     * For a stream on the local device, the presenter opens its settings before the normal back
     * handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if ("LOCAL_DEVICE_ID".equals(streamToken.getDeviceId())) {
            presenter.openSettings();
        }
        super.onBackPressed();
    }

    @OnClick(R.id.change_interval)
    public void onChangeIntervalClicked(View v) {
        presenter.changeInterval2();
    }

    @Override
        public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_player);

        ButterKnife.inject(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.photo);

        // The saved bundle takes precedence over the intent when it exists.
        streamToken = getIntent().getParcelableExtra(STREAM_TOKEN_ARG);
        if (savedInstanceState != null) {
            streamToken = savedInstanceState.getParcelable(STREAM_TOKEN_ARG);
        }

        FragmentManager fm = getSupportFragmentManager();
        // The component fragment is looked up by tag so an existing instance is reused across
        // recreation. Only a fresh one triggers the pending-interval read below.
        componentFragment = (StreamTokenComponentFragment) fm.findFragmentByTag("FullScreenPlayerComponentFragment");
        if (componentFragment == null) {
            componentFragment = StreamTokenComponentFragment.newInstance(streamToken);
            fm.beginTransaction().add(componentFragment, "FullScreenPlayerComponentFragment").commit();
            pendingInterval = getIntent().getIntExtra(INTERVAL_ARG, -1);
        }

        playDrawable = ActivityCompat.getDrawable(this, R.drawable.photoview_slideshow_play);
        pauseDrawable = ActivityCompat.getDrawable(this, R.drawable.photoview_slideshow_pause);
        // ViewPager scroll states are 0 for idle, 1 for dragging and 2 for settling. A page
        // selection reaches the presenter only after a drag has turned into settling. Programmatic
        // moves, which go straight from idle to settling, are ignored.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            private int lastScrollState;
            private boolean userScrolling = false;

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                if (userScrolling) {
                    userScrolling = false;
                    showMediaItem(pagerAdapter.getMediaAt(position), position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (lastScrollState == 1 && state == 2) {
                    userScrolling = true;
                } else if (lastScrollState == 2 && state == 0) {
                    userScrolling = false;
                }

                lastScrollState = state;
            }
        };

        pagerAdapter = new MediaPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pageChangeListener);

        layoutManager = new CenteringLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true);
        listView.setItemAnimator(new DefaultItemAnimator());
        // On a confirmed single tap, the strip item under the finger is streamed. RecyclerView
        // reports -1 when no adapter position matches, and that case is skipped.
        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                View view = listView.findChildViewUnder(e.getX(), e.getY());
                int position = listView.getChildAdapterPosition(view);
                if (position != -1) {
                    MediaInfo item = scrollAdapter.getItem(position);
                    Logger.d("Item %s tapped", item);
                    showMediaItem(item, position);
                }
                return super.onSingleTapConfirmed(e);
            }
        });
        // This activity is registered as the strip's touch listener so that every event reaches
        // gestureDetector.
        listView.addOnItemTouchListener(this);

        scrollAdapter = new PhotoPlayerScrollViewAdapter(pager);
        listView.setAdapter(scrollAdapter);

        Logger.d("=====> onCreate() photoplayerpresenter %s", presenter);
        ensureBatterySaveFragment();
    }

    /**
     * Feeds the event to the tap detector but returns false, so the RecyclerView keeps handling
     * scrolls itself.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back button, including the
            // local-device settings call.
            case android.R.id.home:
                onBackPressed();
                consume = true;
                break;
            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }
        return consume;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(STREAM_TOKEN_ARG, streamToken);
        super.onSaveInstanceState(outState);
    }

    /**
     * The presenter is injected here rather than in onCreate, so it is null until the first
     * onStart. If any step throws a NullPointerException, the error is logged with the stream's
     * device id and stream type and the activity finishes.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            PhotoPlayerComponent component = componentFragment.getComponent();
            component.inject(this);
            presenter.attachNamedView(this, getLocalClassName());
            updateStopStreamingButton();
            // The pending interval is cleared after use, so later onStart calls do not restart the
            // slideshow.
            if (pendingInterval >= 0) {
                startSlideshow(pendingInterval);
                pendingInterval = -1;
            }
        } catch (NullPointerException e) {
            if (componentFragment.getComponent() == null) {
                Logger.e("componentFragment.getComponent() == null");
            }
            Logger.e("%s, deviceId=%s, streamType=%s", e.toString(), streamToken.getDeviceId(), streamToken.getStreamType());
            finish();
        }
    }

    @Override
    public void onStop() {
        // Guards against onStop running when onStart never completed the injection.
        if (presenter != null) {
            presenter.releaseResources();
        }
        super.onStop();
    }

    @Override
    public Object getComponentHolder() {
        return getComponent();
    }

    @OnClick(R.id.stop_streaming)
    public void onStopStreamingClicked(View v) {
        stopStreamingAndExit();
    }

    @OnClick(R.id.play_pause)
    public void playPause(View v) {
        presenter.togglePlayback();
    }

    /**
     * Dialog for slideshow interval selection
     */
    public static class SlideshowSpeedDialog extends DialogFragment {

        public static SlideshowSpeedDialog newInstance() {
            return new SlideshowSpeedDialog();
        }

        @InjectView(R.id.speed_selector)
        SeekBar intervalSelector;

        @InjectView(R.id.seconds_textview)
        TextView secondsTextView;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_slideshow_settings, null);
            final int minInterval = getResources().getInteger(R.integer.min_slideshow_interval);
            ButterKnife.inject(this, dialogView);

            builder.setView(dialogView);

            // The label starts at the minimum, which matches a progress of 0, before any change
            // event arrives.
            secondsTextView.setText(getResources().getString(R.string.seconds_interval, minInterval));
            intervalSelector.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    secondsTextView.setText(getResources().getString(R.string.seconds_interval, progress + minInterval));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        }

        /**
         * Casts the host activity, so this dialog only works when shown by PhotoPlayerActivity.
         * The raw seek bar progress is passed on, and startSlideshow adds the minimum.
         */
        @OnClick(R.id.start_slideshow)
        void onStartClicked() {
            int interval = intervalSelector.getProgress();
            PhotoPlayerActivity photoPlayerActivity = (PhotoPlayerActivity) getActivity();
            photoPlayerActivity.startSlideshow(interval);
            dismiss();
        }
    }

    static class CenteringLayoutManager extends LinearLayoutManager {

        public CenteringLayoutManager(Context context) {
            super(context);
        }

        /**
         * dx is the empty space left when one child fills the layout width. Half of it is used as
         * the left offset, which centres an item of that width. For example, with a width of 1080
         * and a child width of 200, the offset is 440 and the item spans 440 to 640. If no child
         * is fully visible, dx stays the full width. If dx is 0 or less, a plain scroll is used.
         */
        public void centerOnPosition(int index) {
            int dx = getWidth();
            View indexView = findViewByPosition(findFirstCompletelyVisibleItemPosition());
            if (indexView != null) {
                dx -= indexView.getWidth();
                Logger.d("Layout width is: %d, child view width is: %d", getWidth(), indexView.getWidth());
            }
            if (dx > 0) {
                scrollToPositionWithOffset(index, dx / 2);
            } else {
                scrollToPosition(index);
            }
        }
    }
}
