/*
 * Plays the stream named by a StreamToken and lets the user drive it. onCreate reads the token
 * from the intent and builds an injection subcomponent for it. It then wires the views and turns
 * every button, seek bar and queue gesture into a call on QueuePlayerPresenter. The presenter is
 * attached in onStart and detached in onStop; while attached it pushes state back through the
 * PlayerView2 show methods, which only update widgets or close the screen. Seek and volume drags
 * turn the presenter's progress or volume updates off when the thumb is grabbed and back on after
 * the new value is sent.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.adapters.QueueAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import java.util.List;

import javax.inject.Inject;

import unnamed.AlbumArtLoader;
import unnamed.AppUtils;
import unnamed.FullScreenPlayerSubcomponent;
import unnamed.ImageUtils;
import unnamed.ItemTouchCallback;
import unnamed.MediaType2;
import unnamed.PlaybackError;
import unnamed.PlaybackState;
import unnamed.PlayerView2;
import unnamed.QueuePlayerPresenter;
import unnamed.SnackbarUtils;

/**
 * The player of one audio/video stream with its queue: transport, progress, volume, repeat,
 * shuffle, and the queue (tap to play, swipe to remove, clear).
 */
public class FullScreenPlayerActivity extends BaseActivity implements PlayerView2, QueueAdapter.QueueItemListener {

    /**
     * Intent extra keys; createIntent writes both, and onCreate reads the token back under
     * STREAM_TOKEN_ARG.
     */
    private static final String STREAM_TOKEN_ARG = "STREAM_TOKEN_ARG";
    private static final String SAVE_FIRST_ARG = "SAVE_FIRST_ARG";

    @Inject
    public SharedPreferences sharedPreferences;
    @Inject
    public QueuePlayerPresenter presenter;
    @Inject
    public AllConnectApplication application;
    @Inject
    public AlbumArtLoader controller;

    /**
     * Created with the activity so it exists before onCreate hands it to the RecyclerView and to
     * ItemTouchCallback; the presenter fills it through showQueue.
     */
    private final QueueAdapter queueAdapter = new QueueAdapter();
    /**
     * Kept so onStartDrag can start a drag on the same RecyclerView this helper was attached to.
     */
    private ItemTouchHelper itemTouchHelper;
    private ImageView thumbnail;
    private TextView title;
    private TextView subtitle;
    private SeekBar progress;
    private SeekBar volume;
    private TextView position;
    private TextView duration;
    private ImageButton playPause;
    private Button repeat;
    private Button shuffle;

    /**
     * The token goes in as a Parcelable extra, matching the getParcelableExtra read in onCreate.
     */
    public static Intent createIntent(Context context, StreamToken token, boolean saveFirst) {
        return new Intent(context, FullScreenPlayerActivity.class)
                .putExtra(STREAM_TOKEN_ARG, token)
                .putExtra(SAVE_FIRST_ARG, saveFirst);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_player);

        StreamToken streamToken = getIntent().getParcelableExtra(STREAM_TOKEN_ARG);
        // Injection must come before any listener below can call presenter; the subcomponent is
        // built for this token, so the injected presenter works on this stream.
        FullScreenPlayerSubcomponent.Factory.create(AllConnectApplication.getComponent(), streamToken).inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar; the Up arrow it
        // shows is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        title = (TextView) findViewById(R.id.title);
        subtitle = (TextView) findViewById(R.id.subtitle);
        progress = (SeekBar) findViewById(R.id.player_progress);
        volume = (SeekBar) findViewById(R.id.player_volume);
        position = (TextView) findViewById(R.id.player_position);
        duration = (TextView) findViewById(R.id.player_duration);
        playPause = (ImageButton) findViewById(R.id.play_pause);
        repeat = (Button) findViewById(R.id.repeat);
        shuffle = (Button) findViewById(R.id.shuffle);

        RecyclerView queueList = (RecyclerView) findViewById(R.id.queue_list);
        queueList.setLayoutManager(new LinearLayoutManager(this));
        queueList.setAdapter(queueAdapter);
        // Row taps, swipes, moves and drag starts come back through the QueueItemListener methods
        // at the end of this class.
        queueAdapter.setListener(this);
        // Swipe and drag gestures on the list are handled by this helper, whose callback is built
        // on the same adapter.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(queueAdapter));
        itemTouchHelper.attachToRecyclerView(queueList);

        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.playPause2();
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.next();
            }
        });
        findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.previous();
            }
        });
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.toggleRepeat();
            }
        });
        shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.toggleShuffle();
            }
        });
        findViewById(R.id.clear_queue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clearQueue2();
            }
        });
        // The progress bar counts milliseconds: showDuration sets its max and showProgress its
        // value, so getProgress here is a position in ms passed straight to seekTo.
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Only user drags set the label here; setProgress calls from showProgress set the
                // label themselves.
                if (fromUser) {
                    position.setText(AppUtils.formatDuration(value));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Switched off while the thumb is held and on again in onStopTrackingTouch, after
                // the seek has been sent.
                presenter.setProgressEnabled(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.seekTo(seekBar.getProgress());
                presenter.setProgressEnabled(true);
            }
        });
        // Volume follows the same pattern, but nothing is sent while dragging; only the value at
        // release reaches setVolume.
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                presenter.setVolumeEnabled(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.setVolume(seekBar.getProgress());
                presenter.setVolumeEnabled(true);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attaching here and detaching in onStop means the presenter holds this view only between
        // onStart and onStop; getLocalClassName is passed as the attach tag.
        presenter.attach(this, getLocalClassName());
    }

    @Override
    protected void onStop() {
        // Detaches before super.onStop, mirroring onStart, which attaches after super.onStart.
        presenter.detach();
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * index is the playing item's queue position, used to highlight that row. The subtitle line
     * shows the artist for audio and the formatted duration for video. It is empty when the
     * type-specific part is null or the type is anything else. The thumbnail falls back to a video
     * or album-art drawable by media type.
     */
    @Override
    public void showCurrentMedia(MediaInfo mediaInfo, int index) {
        title.setText(mediaInfo.getTitle());
        if (mediaInfo.getMediaType() == MediaType2.AUDIO && mediaInfo.getAudioMedia() != null) {
            subtitle.setText(mediaInfo.getAudioMedia().getArtist());
        } else if (mediaInfo.getMediaType() == MediaType2.VIDEO && mediaInfo.getVideoMedia() != null) {
            subtitle.setText(AppUtils.formatDuration(mediaInfo.getVideoMedia().getDuration()));
        } else {
            subtitle.setText("");
        }
        ImageUtils.loadImage(thumbnail, mediaInfo.getThumbnailUrl(), mediaInfo.getMediaType() == MediaType2.VIDEO
                ? R.drawable.default_videos : R.drawable.default_album_art);
        queueAdapter.setHighlightedPosition(index);
    }

    @Override
    public void showDuration(long durationMs) {
        // The max is in ms, so for example a 3-minute item gives max 180000, and showProgress
        // values share that scale.
        progress.setMax((int) durationMs);
        duration.setText(AppUtils.formatDuration(durationMs));
    }

    @Override
    public void showProgress(long progressMs) {
        progress.setProgress((int) progressMs);
        position.setText(AppUtils.formatDuration(progressMs));
    }

    @Override
    public void showState(PlaybackState state) {
        // Buffering counts as playing, so the button offers pause while data loads; every other
        // state shows play.
        boolean playing = state == PlaybackState.PLAYING || state == PlaybackState.BUFFERING;
        playPause.setImageResource(playing ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp);
        playPause.setContentDescription(getString(playing ? R.string.label_pause : R.string.label_play));
    }

    @Override
    public void showVolume(int volumePercent) {
        // Negative percentages leave the bar where it is; for example -1 changes nothing.
        if (volumePercent >= 0) {
            volume.setProgress(volumePercent);
        }
    }

    @Override
    public void showQueue(List<MediaInfo> queue) {
        queueAdapter.setItems(queue);
    }

    @Override
    public void showRepeatMode(int mode) {
        // Mode 1 shows repeat-all, 2 shows repeat-one, and any other value shows off.
        repeat.setText(mode == 1 ? R.string.repeat_mode_all : mode == 2 ? R.string.repeat_mode_one : R.string.repeat_mode_off);
    }

    @Override
    public void showShuffleMode(boolean shuffled) {
        shuffle.setText(shuffled ? R.string.shuffle_on : R.string.shuffle_off);
    }

    @Override
    public void showError(PlaybackError error) {
        // Errors only show a snackbar; the screen stays open.
        SnackbarUtils.showTextSnackbar(this, error.getErrorMessage());
    }

    @Override
    public void showStreamClosed() {
        // Both a closed stream and an unavailable one (showStreamUnavailable) end this screen.
        finish();
    }

    @Override
    public void showDeviceConnected(String deviceId) {
    }

    @Override
    public void showDeviceDisconnected(String deviceId) {
        // A connect event needs no UI here; only a disconnect is announced.
        SnackbarUtils.showDisconnectedSnackbar(this);
    }

    @Override
    public void showStreamUnavailable() {
        finish();
    }

    @Override
    public void onItemClicked(int index) {
        // A tap plays that queue position, a swipe goes to swipeQueueItem and a move goes to
        // moveQueueItem, all by adapter index.
        presenter.playQueueItem(index);
    }

    @Override
    public void onItemActivated(int index) {
        presenter.swipeQueueItem(index);
    }

    @Override
    public void onItemMoved(int from, int to) {
        presenter.moveQueueItem(from, to);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Drags started from a row go to the helper attached in onCreate.
        itemTouchHelper.startDrag(viewHolder);
    }
}
