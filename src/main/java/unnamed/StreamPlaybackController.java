/*
 * Drives playback on a remote device through a StreamControl obtained from the ControllerRegistry.
 * The first changeMedia registers a listener and starts a stream, and later calls swap the media
 * on that stream while it stays valid. Play, pause, seek, volume and stop are forwarded only while
 * the stream is valid: a CacheException is logged and dropped, while a CastRuntimeException is
 * logged and rethrown. The inner StreamListener turns remote callbacks into the base class hooks.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.LinkedList;
import java.util.List;

public class StreamPlaybackController extends StreamController {

    protected final ControllerRegistry streamManager;
    protected final StreamListener streamListener;
    protected final DeviceListenerRegistry listenerRegistry;
    /**
     * Null until the first changeMedia, and replaced whenever a new stream is started because the
     * old one is missing or no longer valid.
     */
    protected StreamControl streamController;

    public StreamPlaybackController(StreamController parentController, ControllerRegistry controllerRegistry,
                                    DeviceListenerRegistry deviceRegistry, EventBus batterySaver,
                                    Device2 device, StreamToken streamToken) {
        // Child controller form, which goes through the parent-controller constructor of
        // StreamController.
        super(device, streamToken, batterySaver, parentController);
        streamManager = controllerRegistry;
        listenerRegistry = deviceRegistry;
        streamListener = new StreamListener(streamToken);
    }

    public StreamPlaybackController(ControllerRegistry controllerRegistry, DeviceListenerRegistry deviceRegistry,
                                    EventBus batterySaver, EventBus remoteBatterySaver, Device2 device,
                                    StreamToken streamToken, Context context){
        super(device, streamToken, batterySaver, remoteBatterySaver, context);
        streamManager = controllerRegistry;
        listenerRegistry = deviceRegistry;
        // Uses the token field set by the superclass constructor rather than the parameter.
        streamListener = new StreamListener(this.streamToken);
    }

    @Override
    protected boolean changeMedia(MediaInfo mediaInfo, int playIndex, long startPosition) {
        // Returns false only when changing media on an existing stream fails with CacheException.
        if(streamController != null && streamController.isValid()) {
            // The stream already exists, so change the media for the cast session
            try {
                Logger.debug("changeMedia, streamController=%s", streamController);
                streamManager.changeMedia(streamController, mediaInfo);
                Logger.debug("streamController.getMedia()=%s", streamController.getMediaInfo().getTitle());
            } catch (CacheException e) {
                Logger.error("streamManager changeMedia() failed, e=%s", e.getErrorMessage());
                return false;
            }
        } else {
            // Let's initiate a new cast session.
            Logger.debug("newMedia()");
            // A new stream always targets just this controller's device.
            List<Device2> devices = new LinkedList<>();
            devices.add(device);

            // This will ensure we get connection and state info back
            listenerRegistry.addListener(streamListener);

            Logger.debug("initStream, deviceInfo=%s, getMediaType=%s", device.getDeviceName(), mediaInfo.getMediaType());
            // initStream's result is dereferenced on the next line, so it must not be null.
            streamController = streamManager.initStream(mediaInfo, streamListener, devices, startPosition);
            Logger.debug("streamController.getMedia()=%s", streamController.getMediaInfo().getTitle());
        }

        return true;
    }

    @Override
    protected void stopStream(boolean endSession) {
        // The base stop runs first. endSession then chooses between closing the stream and only
        // stopping it.
        super.stopStream(endSession);

        if (streamController != null && streamController.isValid()) {
            try {
                Logger.debug("Stopping stream %s", this);
                if (endSession) {
                    streamManager.closeStream(streamController);
                } else {
                    streamManager.stopStream(streamController);
                }
            } catch (CacheException e) {
                Logger.error(e, "Unable to stop stream %s", this);
            } catch (CastRuntimeException e) {
                Logger.error(e, "Unable to stop stream %s", this);
                throw e;
            }
        }
    }

    @Override
    protected void pause() {
        // Without a valid stream, pause is a no-op and reports nothing.
        if (streamController != null && streamController.isValid()) {
            try {
                Logger.debug("Pausing stream %s", this);
                streamManager.pauseStream(streamController);
            } catch (CacheException e) {
                Logger.error(e, "Unable to pause stream %s", this);
            } catch (CastRuntimeException e) {
                Logger.error(e, "Unable to pause stream %s", this);
                throw e;
            }
        }
    }

    @Override
    protected void play() {
        // With a valid stream this resumes it; otherwise playMedia starts the current item again,
        // and a disconnected device becomes PLAY_ERROR.
        if (streamController != null && streamController.isValid()) {
            try {
                Logger.debug("Playing stream %s, media=%s", this, streamController.getMediaInfo().getTitle());
                streamManager.playStream(streamController);
            } catch (CacheException e) {
                Logger.error(e, "Unable to play stream %s", this);
            } catch (CastRuntimeException e) {
                Logger.error(e, "Unable to play stream %s", this);
                throw e;
            }
        } else {
            // Resume by re-creating stream at the current position
            try {
                playMedia(getCurrentPosition(), 0);
            } catch (DeviceDisconnectedException e) {
                onError(PlaybackError.PLAY_ERROR);
            }
        }
    }

    @Override
    protected void seek(long pos) {
        if (streamController != null && streamController.isValid()) {
            try {
                // After a successful seek, a status is rebuilt from the sticky one with only the
                // progress changed: an old status at 10000 of 60000 ms, seeking to 42000,
                // publishes 42000 of 60000 with the same volume, state and mute.
                streamManager.seek(streamController, pos);
                // Update official state if there is one
                PlaybackStatus oldState = eventBus.getStickyEvent(PlaybackStatus.class);
                MediaInfo mediaInfo = getCurrentMediaInfo();
                if (mediaInfo != null && oldState != null) {
                    onProgress(new PlaybackStatus(mediaInfo.getId(), pos, oldState.getDuration(), oldState.getVolume(),
                            oldState.getPlaybackState(), oldState.isMuted()));
                }
            } catch (CacheException e) {
                Logger.error(e, "Unable to seek %s", this);
            } catch (CastRuntimeException e) {
                Logger.error(e, "Unable to pause stream %s", this);
                throw e;
            }
        }
    }

    @Override
    protected void setVolume(int volume) {
        if (streamController != null && streamController.isValid()) {
            try {
                // As in seek, but only the volume is replaced in the rebuilt status. Nothing is
                // published when there is no sticky status or current media.
                streamManager.setVolume(streamController, volume);
                // Update official state if there is one
                PlaybackStatus oldState = eventBus.getStickyEvent(PlaybackStatus.class);
                MediaInfo mediaInfo = getCurrentMediaInfo();
                if (mediaInfo != null && oldState != null) {
                    onProgress(new PlaybackStatus(mediaInfo.getId(), oldState.getProgress(), oldState.getDuration(),
                            volume, oldState.getPlaybackState(), oldState.isMuted()));
                }
            } catch (CacheException e) {
                Logger.error(e, "Unable to set volume to %d for %s", volume, this);
            } catch (CastRuntimeException e) {
                Logger.error(e, "Unable to pause stream %s", this);
                throw e;
            }
        }
    }

    @Override
    public String toString() {
        // For a valid stream this gives, for example, "[media: [Song(7)]devices: {[TV(d1)], }]";
        // without one it gives "[]".
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        if(streamController != null && streamController.isValid()) {
            sb.append("media: [");
            sb.append(streamController.getMediaInfo().getTitle()).append("(").append(streamController.getMediaInfo().getId()).append(")]");
            sb.append("devices: {");
            List<Device2> devices = streamController.getDevices();
            for (Device2 device : devices) {
                sb.append("[").append(device.getDeviceName()).append("(").append(device.getDeviceId()).append(")").append("], ");
            }
            sb.append("}");
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    protected void onRelease() {
        // The listener is removed whether or not a stream exists, and only a valid stream is
        // closed.
        listenerRegistry.removeListener(streamListener);

        if (streamController != null && streamController.isValid()) {
            streamManager.closeStream(streamController);
        }
    }

    /**
     * Device removal is filtered by the token's device id, but the playback callbacks are
     * forwarded without checking which StreamControl sent them.
     */
    class StreamListener implements ConnectionListener, DeviceEventListener {

        private final StreamToken streamToken;

        public StreamListener(StreamToken token) {
            streamToken = token;
        }

        @Override
        public void onControllerDestroyed(StreamControl streamControl) {
            // Calls the overridable onStreamStopped, so subclasses such as the timed controller
            // also stop their own clocks.
            StreamPlaybackController.this.onStreamStopped();
        }

        @Override
        public void onStatusUpdate(StreamControl streamController, PlaybackStatus status) {
            onProgress(status);
        }

        @Override
        public void deviceRemovedWithError(Device2 device, CacheException e) {}

        @Override
        public void onPlaybackError(StreamControl streamController, PlaybackError error) {
            onError(error);
        }

        @Override
        public void deviceRemoved(Device2 device, int cause) {
            if (streamToken.getDeviceId().equals(device.getDeviceId())) {
                onDeviceLost();
            }
        }

        @Override
        public void onPlaybackStarted(StreamControl streamController, PlaybackStatus status) {
            onPlaying(status);
        }

        @Override
        public void onPlaybackPaused(StreamControl streamController, PlaybackStatus status) {
            onPaused(status);
        }

        @Override
        public void deviceAdded(Device2 device) {}

        @Override
        public void onPlaybackStopped(StreamControl streamController, PlaybackStatus status) {
            onStateChanged(status);
        }

        @Override
        public void onPlaybackFinished(StreamControl streamController, PlaybackStatus status) {
            onCompleted(status);
        }
    }
}
