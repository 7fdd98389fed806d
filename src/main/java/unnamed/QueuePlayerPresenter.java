/*
 * Drives a full-screen queue player view for one stream. User controls mostly post events onto the
 * stream's bus after a TrackingEvent on the app bus, while item and in-item seeks call
 * queueManager directly. Incoming PlaybackStatus reports update state, duration, progress and
 * volume, gated by enable flags and one-shot skip counters. VolumeController reports refresh
 * shuffle, repeat, queue, current media and errors: everything on the first report after attach,
 * and afterwards by lastAction. The stored index and progress feed seekInQueue and the 15-second
 * skip buttons, and detach resets them.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

import javax.inject.Inject;

public class QueuePlayerPresenter extends StreamPresenter {
    /**
     * Gate whether status reports reach the progress and volume views; toggled by
     * setProgressEnabled and setVolumeEnabled.
     */
    private boolean progressEnabled = true;
    private boolean volumeEnabled = true;
    // Status reports to skip before progress / volume are shown again
    private int progressSkip = 0;
    private int volumeSkip = 0;
    private MediaInfo currentMedia;
    /**
     * -1 means no position is known yet; set from VolumeController reports, and seekInQueue acts
     * only once it is above -1.
     */
    private int currentIndex = -1;
    /**
     * Last progress seen, the base for skipForward2 and skipBack2; reset to 0 on detach.
     */
    private long progress = 0;

    @Inject
    public QueuePlayerPresenter(DeviceDiscovery deviceDiscovery, StreamService streamService,
                                EventBus mediaBus, StreamToken streamToken) {
        super(deviceDiscovery, mediaBus, streamService, streamToken);
    }

    private void setShuffleMode(boolean isShuffled) {
        PlayerView2 playerView = (PlayerView2) getView();
        if (playerView != null) {
            playerView.showShuffleMode(isShuffled);
        }
    }

    private void setCurrentMedia(MediaInfo mediaInfo, int newPosition) {
        // Fields are stored even for null media or position -1, but the view is updated only when
        // both are valid.
        this.currentMedia = mediaInfo;
        this.currentIndex = newPosition;

        PlayerView2 playerView = (PlayerView2) getView();
        if (playerView != null && mediaInfo != null && newPosition != -1) {
            playerView.showCurrentMedia(mediaInfo, newPosition);
        }
    }

    private void setRepeatMode(int mode) {
        PlayerView2 playerView = (PlayerView2) getView();
        if (playerView != null) {
            playerView.showRepeatMode(mode);
        }
    }

    private void updateState(PlaybackState state) {
        PlayerView2 playerView = (PlayerView2) getView();
        if (playerView != null) {
            playerView.showState(state);
        }
    }

    public void seekInQueue(long progressMillis) {
        // Seeks inside the current item through queueManager rather than posting a SeekEvent; does
        // nothing before a position is known, and a disconnect or a rejected argument is handled
        // as in playQueueItem.
        if (currentIndex > -1) {
            try {
                queueManager.seekTo(streamToken, currentIndex, progressMillis);
            } catch (DeviceDisconnectedException e) {
                onDeviceDisconnected(streamToken.getDeviceId());
            } catch (IllegalArgumentException e) {
                Logger.error(e.toString());
            }
        }
    }

    public void next() {
        trackAction("action_next_clicked", "next" + "(size=" + getQueueSize() + ")");
        AppUtils.invokeCallback(streamEventBus, new NextEvent(true));
    }

    public void trackAction(String trackingKey, String eventDescription) {
        String deviceType;
        try {
            // The device type is its enum name, or "LocalDevice" when getDeviceType returns null,
            // giving labels like "next(size=3)-LocalDevice"; a disconnect while reading it logs
            // the error and drops the tracking event.
            deviceType = getDeviceType() == null ? "LocalDevice" : getDeviceType().name();
            eventBus.post(new TrackingEvent("track_full_screen_player", trackingKey,
                    eventDescription + "-" + deviceType));
        } catch (DeviceDisconnectedException e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * All three attachView overloads funnel into the PlayerView2 one; a view of another type
     * throws ClassCastException.
     */
    protected void attachView(BaseView view) {
        PlayerView2 playerView = (PlayerView2) view;
        attachView(playerView);
    }

    @Override
    protected void attachView(Object o) {
        attachView((PlayerView2) o);
    }

    protected void attachView(PlayerView2 view) {
        super.attachView(view);
        // Skip counters are reset so status reports show at once after a reattach.
        progressSkip = 0;
        volumeSkip = 0;
    }

    public void clearQueue2() {
        trackAction("action_clear_queue", "clearQueue(size=" + getQueueSize() + ")");
        AppUtils.invokeCallback(streamEventBus, new ClearQueueEvent());

    }

    private void updateQueue(List<MediaInfo> queue) {
        PlayerView2 playerView = (PlayerView2) getView();
        if (playerView != null) {
            playerView.showQueue(queue);
        }
    }

    public MediaInfo getCurrentMedia() {
        return currentMedia;
    }

    public void swipeQueueItem(int from) {
        trackAction("action_queue_item_swiped", "queueItemSwiped(pos=" + from + ", size=" + getQueueSize() + ")");
        AppUtils.invokeCallback(streamEventBus, new QueueItemSwipedEvent(from));
    }

    public void moveQueueItem(int from, int to) {
        trackAction("action_queue_item_moved", "queueItemMoved(from=" + from + ", to=" + to + ")");
        AppUtils.invokeCallback(streamEventBus, new QueueItemMovedEvent(from, to));
    }

    public void playQueueItem(int position) {
        trackAction("action_queue_item_clicked", "queueItemClicked(pos=" + position + ", size=" + getQueueSize() + ")");
        try {
            // Jumps to the queue position at 0 ms; a disconnect goes to onDeviceDisconnected and
            // an IllegalArgumentException is only logged.
            queueManager.seekTo(streamToken, position, 0);
        } catch (DeviceDisconnectedException e) {
            onDeviceDisconnected(streamToken.getDeviceId());
        } catch (IllegalArgumentException e) {
            Logger.error(e.toString());
        }
    }

    private void updateProgress(long newProgress) {
        // Progress is stored even with no view attached, so the skip buttons use the latest
        // report.
        progress = newProgress;
        PlayerView2 playerView = (PlayerView2) getView();
        if (playerView != null) {
            playerView.showProgress(newProgress);
        }
    }

    private void updateDuration(long duration) {
        PlayerView2 playerView = (PlayerView2) getView();
        if (playerView != null) {
            playerView.showDuration(duration);
        }
    }

    private void updateVolume(int newState) {
        PlayerView2 playerView = (PlayerView2) getView();
        if (playerView != null) {
            playerView.showVolume(newState);
        }
    }

    private void updateStream(PlaybackError error) {
        PlayerView2 playerView = (PlayerView2) getView();
        if (playerView != null && error != null) {
            playerView.showError(error);
        }
    }

    private int getQueueSize() {
        // Returns -1 when queueManager or the token is missing, so tracking labels then read
        // size=-1.
        if (queueManager != null && streamToken != null) {
            return queueManager.getQueueSize(streamToken);
        }
        return -1;
    }

    public void previous() {
        trackAction("action_previous_clicked", "previous" + "(size=" + getQueueSize() + ")");
        AppUtils.invokeCallback(streamEventBus, new PreviousEvent(true));
    }

    @Override
    public void onEventMainThread(StreamUnavailableEvent event) {
        // Shows the stream as closed for any StreamUnavailableEvent it receives, without comparing
        // tokens.
        PlayerView2 playerView = (PlayerView2) getView();
        if (playerView != null) {
            playerView.showStreamClosed();
        }
    }

    public void seekTo(long progressMillis) {
        trackAction("action_seek", "seekTo(duration=" + progressMillis + ", size=" + getQueueSize() + ")");

        AppUtils.invokeCallback(streamEventBus, new SeekEvent(progressMillis));
    }

    public void setVolume(int volumePercentage) {
        trackAction("action_set_volume", "setVolume(volumePercentage=" + volumePercentage + ", size=" + getQueueSize() + ")");
        AppUtils.invokeCallback(streamEventBus, new SetVolumeEvent(volumePercentage));
    }

    @Override
    public void detachView(Object o) {
        PlayerView2 view = (PlayerView2) o;
        detachView(view);
    }

    public void detachView(BaseView view) {
        detachView((PlayerView2) view);
    }

    public void detachView(PlayerView2 view) {
        // Clears per-view state so a stale index or progress cannot feed seekInQueue or the skip
        // buttons after a reattach.
        progressSkip = 0;
        volumeSkip = 0;
        currentMedia = null;
        currentIndex = -1;
        eventBus.unregister(this);
        progress = 0;
        super.detachView(view);
    }

    public void skipForward2() {
        // With progress 42000 this posts SeekEvent(57000); skipBack2 at 10000 posts -5000, and
        // neither value is clamped.
        long jumpTo = progress + 15000L;
        trackAction("action_seek", "skipForward(skipTo=" + jumpTo + ", size=" + getQueueSize() + ")");
        AppUtils.invokeCallback(streamEventBus, new SeekEvent(jumpTo));
    }

    public void skipBack2() {
        long rewindTo = progress - 15000L;

        trackAction("action_seek", "skipBack(skipTo=" + rewindTo + ", size=" + getQueueSize() + ")");
        AppUtils.invokeCallback(streamEventBus, new SeekEvent(rewindTo));
    }

    public void setProgressEnabled(boolean eventsEnabled) {
        // Disabling arms one skip, and reports received while disabled leave the counter alone;
        // after re-enabling, the first report only takes the counter from 1 to 0 and the second is
        // shown.
        this.progressEnabled = eventsEnabled;
        if (!progressEnabled) {
            progressSkip = 1;
        }
    }

    public void setVolumeEnabled(boolean eventsEnabled) {
        this.volumeEnabled = eventsEnabled;
        if (!volumeEnabled) {
            volumeSkip = 1;
        }
    }

    public void playPause2() {
        // Reads the queue size from queueManager directly rather than through getQueueSize, so
        // queueManager and the token must be set; a missing bus is then treated as a disconnect
        // and a missing status only logs a warning.
        trackAction("action_play_pause", "playPause(size=" + queueManager.getQueueSize(streamToken) + ")");
        if (streamEventBus == null) {
            onDeviceDisconnected(streamToken.getDeviceId());
        } else {
            PlaybackStatus lastStatusReport = streamEventBus.getStickyEvent(PlaybackStatus.class);
            if (lastStatusReport == null) {
                Logger.warn("lastStatusReport==null");
                return;
            }
            switch (lastStatusReport.getState()) {
                case PLAYING:
                    AppUtils.invokeCallback(streamEventBus, new PauseEvent());
                    break;
                case STOPPED:
                    AppUtils.invokeCallback(streamEventBus, new PlayEvent());
                    break;
                case PAUSED:
                    AppUtils.invokeCallback(streamEventBus, new PlayEvent());
                    break;
            }
        }
    }

    public void toggleShuffle() {
        trackAction("action_shuffle_clicked", "shuffleClicked(size=" + getQueueSize() + ")");
        AppUtils.invokeCallback(streamEventBus, new ShuffleEvent());
    }

    public void toggleRepeat() {
        // Like playPause2, this calls queueManager.getQueueSize directly and has no -1 fallback.
        trackAction("action_repeat_clicked", "repeatClicked(size=" + queueManager.getQueueSize(streamToken) + ")");
        AppUtils.invokeCallback(streamEventBus, new RepeatEvent());
    }

    public void onEventMainThread(PlaybackStatus status) {
        // State is always shown and duration only when positive; progress and volume each pass
        // their own flag and skip counter.
        updateState(status.getState());

        if (status.getDuration() > 0) {
            updateDuration(status.getDuration());
        }

        if (progressEnabled) {
            if (progressSkip > 0) {
                progressSkip--;
            } else {
                updateProgress(status.getProgress());
            }
        }

        if (volumeEnabled) {
            if (volumeSkip > 0) {
                volumeSkip--;
            } else {
                updateVolume(status.getVolume());
            }
        }
    }

    public void onEventMainThread(VolumeController event) {
        Logger.debug("onEventMainThread(event=%d)", event.getLastAction());

        // The base class's attached flag makes the first report after attach push everything and
        // clears it; after that lastAction 0, 1 and 3 refresh queue and media, 2 media only, 4
        // shuffle, 5 repeat, 6 error, and any other value is ignored.
        if (attached) {
            attached = false;
            setShuffleMode(event.getShuffleMode());
            setRepeatMode(event.getRepeatMode());
            updateQueue(event.getQueue());
            setCurrentMedia(event.getCurrentMedia(), event.getCurrentPosition());
            updateStream(event.getPlaybackError());
        } else {
            int lastAction = event.getLastAction();
            Logger.debug("onEventMainThread(lastAction=%d)", lastAction);
            switch (lastAction) {
                case 0:
                    updateQueue(event.getQueue());
                    setCurrentMedia(event.getCurrentMedia(), event.getCurrentPosition());
                    break;
                case 1:
                    updateQueue(event.getQueue());
                    setCurrentMedia(event.getCurrentMedia(), event.getCurrentPosition());
                    break;
                case 2:
                    setCurrentMedia(event.getCurrentMedia(), event.getCurrentPosition());
                    break;
                case 3:
                    updateQueue(event.getQueue());
                    setCurrentMedia(event.getCurrentMedia(), event.getCurrentPosition());
                    break;
                case 4:
                    setShuffleMode(event.getShuffleMode());
                    break;
                case 5:
                    setRepeatMode(event.getRepeatMode());
                    break;
                case 6:
                    updateStream(event.getPlaybackError());
                    break;
            }
        }
    }

    public void onEventMainThread(DeviceUpdateEvent event) {
    }


}
