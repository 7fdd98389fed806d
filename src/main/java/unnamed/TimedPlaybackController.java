/*
 * Simulates a playback clock locally for items whose duration is passed to play(int). A
 * ProgressTicker posted on the handler adds 1000 ms each second and publishes a sticky
 * PlaybackStatus. When it reaches the end, it resets to 0, posts PlaybackFinishedEvent and calls
 * play() again. Stopping, or a stream stop reported by the listener, pauses the ticker and
 * publishes STOPPED. onStateChanged is overridden as empty, so only stopStream's explicit super
 * call reaches the base hook.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.os.Handler;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public class TimedPlaybackController extends StreamPlaybackController {

    protected final Handler handler = new Handler();
    protected ProgressTicker progressTicker;

    public TimedPlaybackController(StreamController parentController, ControllerRegistry controllerRegistry,
                                   DeviceListenerRegistry deviceRegistry, EventBus batterySaver,
                                   Device2 device, StreamToken streamToken){
        super(parentController, controllerRegistry, deviceRegistry, batterySaver, device, streamToken);
    }

    public TimedPlaybackController(ControllerRegistry controllerRegistry, DeviceListenerRegistry deviceRegistry,
                                   EventBus batterySaver, EventBus remoteBatterySaver, Device2 device,
                                   StreamToken streamToken, Context context){
        super(controllerRegistry, deviceRegistry, batterySaver, remoteBatterySaver, device, streamToken, context);
    }

    @Override
    protected boolean changeMedia(MediaInfo mediaInfo, int playIndex, long startPosition) {
        return super.changeMedia(mediaInfo, playIndex, startPosition);
    }

    @Override
    protected void stopStream(boolean endSession) {
        // The ticker is discarded here, not just paused, so a later play() only logs until
        // play(int) makes a new one.
        super.stopStream(endSession);

        if (progressTicker != null) {
            progressTicker.pause();
            handler.removeCallbacks(progressTicker);
            progressTicker = null;
        }

        VolumeController volumeController = eventBus.getStickyEvent(VolumeController.class);
        if (volumeController != null) {
            // The duration on the sticky VolumeController is reset to 0, but that event is not
            // reposted here.
            volumeController.setDuration(0);
        }
        PlaybackStatus state = buildState(PlaybackState.STOPPED, 0, 0);
        if (state != null) {
            // Calls the base onStateChanged directly, because this class's own override is empty.
            super.onStateChanged(state);
        }
    }

    @Override
    protected void pause() {
        // The ticker is kept with its progress, so play() can resume from it.
        if (progressTicker != null) {
            progressTicker.pause();
            handler.removeCallbacks(progressTicker);
            publishState(buildState(PlaybackState.PAUSED, progressTicker.progress, progressTicker.durationMs));
        }
    }

    @Override
    protected void play() {
        // Resumes from the sticky status's progress, which is the last value the ticker published,
        // then restarts the ticker and recreates the stream if it is gone.
        PlaybackStatus state = getEventBus().getStickyEvent(PlaybackStatus.class);
        if (progressTicker != null) {
            if (state != null) {
                progressTicker.setProgress((int)state.getProgress());
            }

            startTicker();
            if (streamController == null || !streamController.isValid()) {
                // Resume by re-creating stream at the current position
                try {
                    playMedia(getCurrentPosition(), 0);
                } catch (DeviceDisconnectedException e) {
                    onError(PlaybackError.PLAY_ERROR);
                }
            }
        } else {
            Logger.debug("runnable==null");
        }
    }

    @Override
    protected void play(int durationMs) {
        // Each call starts a fresh ticker at progress 0 for the given duration and records that
        // duration on the sticky VolumeController.
        VolumeController volumeController = eventBus.getStickyEvent(VolumeController.class);
        if (volumeController != null) {
            volumeController.setDuration(durationMs);
        }
        progressTicker = new ProgressTicker(durationMs);
        startTicker();
    }

    @Override
    protected void seek(long pos) {

    }

    @Override
    protected void setVolume(int volume) {

    }

    private void startTicker() {
        // Runs only while the current index lies within the media list: with 5 items, indexes 0 to
        // 4. PLAYING is published at once, and the first tick comes 1 s later.
        if (progressTicker!= null && getCurrentPosition() <= getMediaCount() - 1) {
            handler.removeCallbacks(progressTicker);
            progressTicker.play();
            handler.postDelayed(progressTicker, 1000);
            publishState(buildState(PlaybackState.PLAYING, progressTicker.progress, progressTicker.durationMs));
        }
    }

    private void publishState(PlaybackStatus state) {
        if (state != null) {
            getEventBus().postSticky(state);
        }
    }

    @Override
    protected void onStateChanged(PlaybackStatus status) {
    }

    /**
     * Returns null when there is no current media, and publishState skips nulls. Volume is always
     * 0 and muted false.
     */
    protected PlaybackStatus buildState(PlaybackState playback, int progress, int duration) {
        PlaybackStatus state;
        if (getCurrentMediaInfo() == null) {
            Logger.debug("getCurrentMediaInfo() == null");
            state = null;
        } else {
            state = new PlaybackStatus(getCurrentMediaInfo().getId(), progress, duration, 0, playback, false);
        }
        return state;
    }

    public class ProgressTicker implements Runnable {

        int progress;
        final int durationMs;
        private boolean paused;

        ProgressTicker(int durationMs) {
            this.durationMs = durationMs;
        }

        public void pause() {
            paused = true;
        }

        public void play() {
            paused = false;
        }

        @Override
        public void run() {
            if (!paused) {
                // With a 5000 ms duration, ticks publish 1000, 2000, 3000 and 4000; the next tick
                // sees 4000+1000 >= 5000, so it resets and finishes. A duration of 1000 or less
                // finishes on the first tick.
                if (progress + 1000 >= durationMs) {
                    progress = 0;
                    publishState(buildState(PlaybackState.PLAYING, progress, durationMs));
                    getEventBus().post(new PlaybackFinishedEvent(false));
                    // The restart resumes at 0, because the sticky status was just published with
                    // progress 0 and play() reads it.
                    TimedPlaybackController.this.play();
                } else {
                    progress += 1000;
                    handler.postDelayed(this, 1000);
                    publishState(buildState(PlaybackState.PLAYING, progress, durationMs));
                }
            }
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    @Override
    protected void onStreamStopped() {
        // Unlike stopStream, the ticker is kept but paused, so a later play() can continue it.
        super.onStreamStopped();
        if (progressTicker != null) {
            progressTicker.pause();
            handler.removeCallbacks(progressTicker);
        }

        publishState(buildState(PlaybackState.STOPPED, 0, 0));
    }
}
