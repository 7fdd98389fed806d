/*
 * Drives a compact player view for one stream, identified by a StreamToken. attachStream stores
 * the token, and attachView then registers on the app-wide EventBus and subscribes, with sticky
 * delivery, to the per-stream bus that StreamService returns. Reports on that bus
 * (VolumeController, PlaybackStatus) become view updates. User actions post events back onto it,
 * and each tracked action also posts a TrackingEvent on the app bus. StreamUnavailableEvent and
 * StreamChangedEvent for the same token drop or refresh the stream bus, and detachView undoes the
 * registrations and clears the token.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.support.annotation.NonNull;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

public class MiniPlayerPresenter extends BasePresenter {
    private final EventBus eventBus;
    private final StreamService streamService;
    private EventBus mediaBus;
    /**
     * Set true on every attach and cleared by the first VolumeController report that carries
     * media, so that report is shown whatever its lastAction; detach also clears it.
     */
    private boolean awaitingFirstReport = false;
    /**
     * Set only by attachStream and cleared on detach; token-matched events compare against it, and
     * trackAction, playPause and the pause/resume paths dereference it, so they need a stream
     * attached.
     */
    private StreamToken streamToken;

    @Inject
    public MiniPlayerPresenter(EventBus eventBus, StreamService streamService) {
        this.eventBus = eventBus;
        this.streamService = streamService;
    }

    /**
     * The label is the format plus "-" plus the token's device id, for example "playNext()-"
     * followed by that id; it goes to the app-wide bus, not the stream bus.
     */
    private void trackAction(String action, String format) {
        AppUtils.invokeCallback(eventBus, new TrackingEvent("track_miniplayer", action,
                format + "-" + streamToken.getDeviceId()));
    }

    private void subscribeToBus() {
        // A null bus means StreamService has no playback bus for this token, so the view is told
        // the stream closed instead of subscribing.
        mediaBus = streamService.getPlaybackServices(streamToken);
        if (mediaBus == null) {
            notifyStreamClosed();
        } else {
            Logger.debug("mediaEventBus=%s", mediaBus.toString());
            // Runs on every attach and on each matching StreamChangedEvent, so the guard keeps a
            // bus that already holds this presenter from registering it twice; registerSticky at
            // once redelivers the latest sticky events of the handled types, which
            // awaitingFirstReport then catches.
            if (!mediaBus.isRegistered(this)) {
                mediaBus.registerSticky(this);
            }
        }
    }

    private void notifyStreamClosed() {
        MiniPlayerView miniPlayerView = (MiniPlayerView) getView();
        if (miniPlayerView != null) {
            miniPlayerView.notifyStreamClosed();
        }
    }

    /**
     * Casts and routes to the typed detachView; a view that is not a MiniPlayerView throws
     * ClassCastException.
     */
    @Override
    public void detachView(Object view) {
        MiniPlayerView miniPlayerView = (MiniPlayerView) view;
        detachView(miniPlayerView);
    }

    @Override
    protected void attachView(Object view) {
        MiniPlayerView miniPlayerView = (MiniPlayerView) view;
        attachView(miniPlayerView);
    }

    protected void attachView(MiniPlayerView view) {
        super.attachView(view);
        // Set before subscribeToBus so a sticky report delivered during registration counts as the
        // first one.
        awaitingFirstReport = true;
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        subscribeToBus();
    }


    public StreamToken getStreamToken() {
        return streamToken;
    }

    /**
     * Delivered on the posting thread rather than the main thread; for this token only, it drops
     * the stream-bus subscription so no further reports arrive, then tells the view.
     */
    public void onEvent(StreamUnavailableEvent event) {
        if (event.getToken().equals(streamToken)) {
            if (mediaBus != null) {
                mediaBus.unregister(this);
                mediaBus = null;
            }
            notifyStreamClosed();
        }
    }

    public void attachStream(MiniPlayerView view, @NonNull StreamToken streamToken, String description) {
        // The token has to be in place before attachView subscribes, because subscribeToBus looks
        // up the stream bus by it.
        this.streamToken = streamToken;
        super.attach(view, description);

    }

    /**
     * Unregisters from the stream bus only if registered there, then from the app bus, and clears
     * token and bus so a later attach has to start again through attachStream.
     */
    public void detachView(MiniPlayerView view) {
        awaitingFirstReport = false;
        if (mediaBus != null && mediaBus.isRegistered(this)) {
            mediaBus.unregister(this);
        }
        eventBus.unregister(this);
        streamToken = null;
        mediaBus = null;
        super.detachView(view);
    }

    public void close() {
        // The CloseEvent carries the stream bus itself and is posted onto that same bus.
        AppUtils.invokeCallback(mediaBus, new CloseEvent(mediaBus));
    }

    public void onEventMainThread(StreamChangedEvent event) {
        if (event.getToken().equals(streamToken)) {
            // A matching change means the stream's playback bus may differ now, so it is fetched
            // again and subscribed.
            subscribeToBus();
        }
    }

    public void onEventMainThread(VolumeController event) {
        // A first report with null media falls through to the lastAction switch and leaves the
        // flag set until a report with media arrives; otherwise only lastAction 0, 2 or 3 refresh
        // the media, and updateCurrentMedia skips null media anyway.
        if (awaitingFirstReport && event.getCurrentMedia() != null) {
            awaitingFirstReport = false;
            updateCurrentMedia(event.getCurrentMedia());
        } else {
            switch (event.getLastAction()) {
                case 0:
                case 2:
                case 3:
                    updateCurrentMedia(event.getCurrentMedia());
                    break;
            }
        }
    }

    private void updateProgress(long newProgress) {
        MiniPlayerView miniPlayerView = (MiniPlayerView) getView();
        if (miniPlayerView != null) {
            miniPlayerView.updateProgress(newProgress);
        }
    }

    private void updateDuration(long duration) {
        MiniPlayerView miniPlayerView = (MiniPlayerView) getView();
        if (miniPlayerView != null) {
            miniPlayerView.updateDuration(duration);
        }
    }

    private void updateState(PlaybackState state) {
        MiniPlayerView miniPlayerView = (MiniPlayerView) getView();
        if (miniPlayerView != null) {
            miniPlayerView.updateState(state);
        }
    }

    private void updateCurrentMedia(MediaInfo media) {
        MiniPlayerView miniPlayerView = (MiniPlayerView) getView();
        if (miniPlayerView != null && media != null) {
            miniPlayerView.updateCurrentMedia(media);
        }
    }

    public void onEventMainThread(PlaybackStatus status) {
        // Duration is forwarded only when positive; a status with duration 0 and progress 3000
        // updates progress and state but leaves the shown duration alone.
        if (status.getDuration() > 0) {
            updateDuration(status.getDuration());
        }
        updateProgress(status.getProgress());
        updateState(status.getState());
    }

    private void openAudioVideoPlayer2(StreamToken streamToken) {
        trackAction("action_navigate", "openAudioVideoPlayer()");
        MiniPlayerView miniPlayerView = (MiniPlayerView) getView();
        if (miniPlayerView != null) {
            miniPlayerView.openAudioVideoPlayer(streamToken);
        }
    }

    public void openStream() {
        // Without a token nothing happens; IMAGE streams open the photo player and every other
        // type the audio/video player.
        if (streamToken != null) {
            if (streamToken.getStreamType() == StreamToken.StreamType.IMAGE) {
                openPhotoPlayer2(streamToken);
            } else {
                openAudioVideoPlayer2(streamToken);
            }
        }
    }

    public void playNext2() {
        trackAction("action_next_clicked", "playNext()");
        AppUtils.invokeCallback(mediaBus, new NextEvent(true));
    }

    private void openPhotoPlayer2(StreamToken streamToken) {
        trackAction("action_navigate", "openPhotoPlayer()");
        MiniPlayerView miniPlayerView = (MiniPlayerView) getView();
        if (miniPlayerView != null) {
            miniPlayerView.openPhotoPlayer(streamToken);
        }
    }

    public void playPrevious2() {
        trackAction("action_previous_clicked", "playPrevious()");
        AppUtils.invokeCallback(mediaBus, new PreviousEvent(true));
    }

    private void pause() {
        trackAction("action_play_pause", "pause(streamType=" + streamToken.getStreamType() + ")");
        AppUtils.invokeCallback(mediaBus, new PauseEvent());
    }

    private void resume() {
        trackAction("action_play_pause", "resume(streamType=" + streamToken.getStreamType() + ")");
        AppUtils.invokeCallback(mediaBus, new PlayEvent());
    }

    public void playPause() {
        // IMAGE goes to slideshow handling, OTHER to a plain toggle; any other stream type gets no
        // action.
        if (StreamToken.StreamType.IMAGE == streamToken.getStreamType()) {
            handleSlideshowPlayPause();
        } else if (StreamToken.StreamType.OTHER == streamToken.getStreamType()) {
            togglePlayPause();
        }
    }

    private void togglePlayPause() {
        // Decides from the last sticky PlaybackStatus on the stream bus, so mediaBus must be
        // non-null; no status means no action, and STOPPED and PAUSED both resume.
        PlaybackStatus lastStatusReport = mediaBus.getStickyEvent(PlaybackStatus.class);
        if (lastStatusReport != null) {
            switch (lastStatusReport.getState()) {
                case PLAYING:
                    pause();
                    break;
                case STOPPED:
                    resume();
                    break;
                case PAUSED:
                    resume();
                    break;
            }
        }
    }

    private void handleSlideshowPlayPause() {
        VolumeController volumeController = mediaBus.getStickyEvent(VolumeController.class);
        // Slideshow control needs a sticky controller with a positive interval; otherwise the view
        // shows its invalid-interval message.
        if (volumeController != null && volumeController.getInterval() > 0) {
            PlaybackStatus lastStatusReport = mediaBus.getStickyEvent(PlaybackStatus.class);

            if (lastStatusReport != null) {
                switch (lastStatusReport.getState()) {
                    case PLAYING:
                        // PLAYING posts PauseEvent directly without a tracking event, while PAUSED
                        // goes through resume, which tracks.
                        AppUtils.invokeCallback(mediaBus, new PauseEvent());
                        break;
                    case STOPPED:
                        // The interval is read and then zeroed on the sticky controller before
                        // startSlideshow; with 5000 the controller is left holding 0 and
                        // PlayEvent(5000) is posted.
                        int interval = volumeController.getInterval();
                        volumeController.setInterval(0);
                        startSlideshow(interval);
                        break;
                    case PAUSED:
                        resume();
                        break;
                }
            }
        } else {
            notifyPlaybackUnavailable();
        }
    }

    /**
     * Posts StartSlideshowEvent, seeks to the controller's current position at 0 ms (position 0
     * when no controller), then posts PlayEvent with the interval; a disconnect during the seek is
     * only logged, and PlayEvent still follows.
     */
    private void startSlideshow(int intervalMs) {
        int index = 0;
        trackAction("action_start_slideshow", "startSlideShow(interval=" + intervalMs + ")");
        AppUtils.invokeCallback(mediaBus, new StartSlideshowEvent(streamToken));
        VolumeController volumeController = mediaBus.getStickyEvent(VolumeController.class);
        if (volumeController != null) {
            index = volumeController.getCurrentPosition();
        }
        try {
            streamService.seekTo(streamToken, index, 0L);
        } catch (DeviceDisconnectedException e) {
            Logger.error(e.toString());
        }
        AppUtils.invokeCallback(mediaBus, new PlayEvent(intervalMs));
    }

    private void notifyPlaybackUnavailable() {
        MiniPlayerView miniPlayerView = (MiniPlayerView) getView();
        if (miniPlayerView != null) {
            miniPlayerView.showInvalidInterval();
        }
    }


}
