/*
 * Connects the photo player view to the event bus of one image stream, which the token identifies.
 * attachView looks up that stream bus and registers on it and on the app bus. Sticky registration
 * replays the latest queue and status reports, and the onEventMainThread handlers turn them into
 * view calls. User actions go back as PlayEvent, PauseEvent or CloseEvent on the stream bus, or as
 * a seek through StreamService. detachView unregisters from both buses.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import de.greenrobot.event.EventBus;

/**
 * Presenter of the photo player: shows the image stream's queue, position and slideshow state,
 * and sends the user's choices to the stream as events.
 */
public class PhotoPlayerPresenter extends BasePresenter {

    private final EventBus eventBus;
    private final StreamService streamService;
    private final StreamToken streamToken;
    /**
     * Bus of the current stream. It is null before attach, after detach, or when the stream no
     * longer exists.
     */
    private EventBus streamBus;
    /**
     * True until the first queue report after an attach; that report always loads the full queue
     * into the view.
     */
    private boolean firstReport;

    public PhotoPlayerPresenter(DeviceDiscovery deviceDiscovery, EventBus eventBus, StreamService streamService, StreamToken streamToken) {
        this.eventBus = eventBus;
        this.streamService = streamService;
        this.streamToken = streamToken;
    }

    public StreamToken getStreamToken() {
        return streamToken;
    }

    public void attachNamedView(PhotoPlayerView view, String tag) {
        attach(view, tag);
    }

    @Override
    protected void attachView(Object view) {
        firstReport = true;
        // A null bus means the stream is gone, so the view is told at once and nothing is
        // registered.
        streamBus = streamService.getPlaybackServices(streamToken);
        if (streamBus == null) {
            ((PhotoPlayerView) view).onStreamLost(streamToken.getDeviceId());
            return;
        }
        // These guards stop a repeated attach from registering twice, which EventBus rejects with
        // an exception.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        if (!streamBus.isRegistered(this)) {
            // Sticky registration delivers the last posted VolumeController and PlaybackStatus
            // right away, so the view fills without waiting for a new report.
            streamBus.registerSticky(this);
        }
    }

    @Override
    protected void detachView(Object view) {
        if (streamBus != null && streamBus.isRegistered(this)) {
            streamBus.unregister(this);
        }
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        // With the bus dropped, togglePlayback does nothing until the next attach.
        streamBus = null;
    }

    public void releaseResources() {
        detach();
    }

    /**
     * Shows the photo at the position of the queue on the stream's device.
     */
    public void streamPhoto(MediaInfo item, int position) {
        try {
            // Seeks the stream's queue to the index of the tapped photo.
            streamService.seekTo(streamToken, position, 0);
        } catch (DeviceDisconnectedException e) {
            Logger.error(e, "Unable to show %s", item.getTitle());
            PhotoPlayerView view = (PhotoPlayerView) getView();
            if (view != null) {
                view.onStreamDisconnected(streamToken.getDeviceId());
            }
        }
    }

    public void startSlideShow2(int intervalMs) {
        trackEvent("action_start_slideshow", "interval=" + intervalMs);
        AppUtils.invokeCallback(streamBus, new PlayEvent(intervalMs));
    }

    public void changeInterval2() {
        openSettings();
    }

    public void openSettings() {
        PhotoPlayerView view = (PhotoPlayerView) getView();
        if (view != null) {
            view.showSlideshowSpeedDialog();
        }
    }

    /**
     * Pauses a running slideshow, resumes one with an interval, else asks for the interval.
     */
    public void togglePlayback() {
        if (streamBus == null) {
            return;
        }
        // Both reads return the latest sticky report, or null if the stream has not posted one.
        PlaybackStatus status = streamBus.getStickyEvent(PlaybackStatus.class);
        VolumeController queueState = streamBus.getStickyEvent(VolumeController.class);
        // For example, PLAYING sends a pause. PAUSED with an interval of 5000 plays again at 5000.
        // No report, or an interval of 0, opens the speed dialog.
        if (status != null && status.getState() == PlaybackState.PLAYING) {
            AppUtils.invokeCallback(streamBus, new PauseEvent());
        } else if (queueState != null && queueState.getInterval() > 0) {
            AppUtils.invokeCallback(streamBus, new PlayEvent(queueState.getInterval()));
        } else {
            openSettings();
        }
    }

    public void stopStreaming2() {
        trackEvent("action_stop_streaming", streamToken.toString());
        AppUtils.invokeCallback(streamBus, new CloseEvent(streamBus));
    }

    public void trackEvent(String action, String label) {
        eventBus.post(new TrackingEvent("track_photo_player", action, label));
    }

    public void onEventMainThread(VolumeController queueState) {
        PhotoPlayerView view = (PhotoPlayerView) getView();
        if (view == null) {
            return;
        }
        int lastAction = queueState.getLastAction();
        // The whole queue is sent to the view again on the first report after attach and when
        // lastAction is 0, 1 or 3. Other reports only move the position or show an error.
        if (firstReport || lastAction == 0 || lastAction == 1 || lastAction == 3) {
            firstReport = false;
            view.onMediaItemsLoaded(queueState.getQueue());
        }
        // A report with lastAction 6 and an error shows the error instead of a position. A
        // negative position is not passed on.
        if (lastAction == 6 && queueState.getPlaybackError() != null) {
            view.onPlaybackError(queueState.getPlaybackError());
        } else if (queueState.getCurrentPosition() >= 0) {
            view.onPositionChanged(queueState.getCurrentPosition());
        }
    }

    public void onEventMainThread(PlaybackStatus status) {
        PhotoPlayerView view = (PhotoPlayerView) getView();
        if (view == null) {
            return;
        }
        view.onPlaybackStateChanged(status.getState());
        view.onDurationChanged(status.getDuration());
        view.onPlaybackProgress(status.getProgress());
        // STOPPED gets one extra callback after the usual state, duration and progress updates.
        if (status.getState() == PlaybackState.STOPPED) {
            view.onStreamStopped();
        }
    }

    public void onEventMainThread(StreamUnavailableEvent event) {
        PhotoPlayerView view = (PhotoPlayerView) getView();
        // The app bus carries loss events for every stream, so only the event for this token
        // reaches the view.
        if (view != null && streamToken.equals(event.getToken())) {
            view.onStreamLost(streamToken.getDeviceId());
        }
    }
}
