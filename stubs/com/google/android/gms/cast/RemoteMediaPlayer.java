package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

/**
 * Stand-in for the Cast media channel with the receiver's player in process: it keeps the loaded
 * media, state, position and volume. A load buffers for a moment, then plays to the media's
 * measured end and goes idle, finished. Calls on a disconnected client fail with status 2100.
 */
public class RemoteMediaPlayer {

    public static final int STATUS_SUCCEEDED = 0;
    public static final int STATUS_FAILED = 2100;

    public interface MediaChannelResult extends Result {
    }

    private MediaInfo mediaInfo;
    private MediaStatus mediaStatus;
    private long position;
    private long positionSince;
    private JSONObject customData;

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo media, boolean autoplay) {
        return load(client, media, autoplay, 0, null, null);
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo media, boolean autoplay, long playPosition) {
        return load(client, media, autoplay, playPosition, null, null);
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo media, boolean autoplay, long playPosition,
                                                  JSONObject customData) {
        return load(client, media, autoplay, playPosition, null, customData);
    }

    /**
     * activeTrackIds is ignored in this stub, while the Cast library sends it with the load so
     * that those tracks start active.
     */
    public synchronized PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo media, boolean autoplay,
                                                               long playPosition, long[] activeTrackIds, JSONObject customData) {
        if (!client.isConnected()) {
            return result(STATUS_FAILED);
        }
        // A negative (unknown) duration is replaced by the measured length of the content, or -1
        // when nothing is measured, written into the caller's MediaInfo itself.
        if (media.getStreamDuration() < 0) {
            long length = standins.MediaLength.of(media.getContentId());
            media.setStreamDuration(length > 0 ? length : -1);
        }
        mediaInfo = media;
        this.customData = customData;
        StringBuilder tracks = new StringBuilder();
        for (MediaTrack track : media.getMediaTracks() == null ? java.util.Collections.<MediaTrack>emptyList() : media.getMediaTracks()) {
            tracks.append(" [track ").append(track.getId()).append(" type ").append(track.getType()).append(" \"").append(track.getName())
                    .append("\" ").append(track.getLanguage()).append(" ").append(track.getContentId()).append("]");
        }
        System.out.println("= cast load " + media.getContentId() + " " + media.getContentType() + tracks);
        MediaStatus status = new MediaStatus();
        if (mediaStatus != null) {
            status.streamVolume = mediaStatus.streamVolume;
            status.mute = mediaStatus.mute;
        }
        status.playerState = media.getStreamType() == MediaInfo.STREAM_TYPE_NONE ? MediaStatus.PLAYER_STATE_IDLE
                : autoplay ? MediaStatus.PLAYER_STATE_BUFFERING : MediaStatus.PLAYER_STATE_PAUSED;
        mediaStatus = status;
        position = playPosition;
        // Playback is simulated here, not reported by a receiver: with autoplay the player stays
        // buffering for 1.5 s, and the position clock starts only after that.
        positionSince = System.currentTimeMillis() + (autoplay ? 1500 : 0);
        return result(STATUS_SUCCEEDED);
    }

    public synchronized PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        return setState(client, MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
    }

    public synchronized PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        return setState(client, MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
    }

    public synchronized PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
        return setState(client, MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED);
    }

    public synchronized PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
        if (!client.isConnected() || mediaStatus == null) {
            return result(STATUS_FAILED);
        }
        this.position = position;
        positionSince = System.currentTimeMillis();
        return result(STATUS_SUCCEEDED);
    }

    public synchronized PendingResult<MediaChannelResult> setStreamVolume(GoogleApiClient client, double volume) {
        // An out-of-range volume gives a failed status in this stub, whereas the library's
        // setStreamVolume throws IllegalArgumentException.
        if (!client.isConnected() || mediaStatus == null || volume < 0 || volume > 1) {
            return result(STATUS_FAILED);
        }
        mediaStatus.streamVolume = volume;
        return result(STATUS_SUCCEEDED);
    }

    public synchronized MediaStatus getMediaStatus() {
        long now = System.currentTimeMillis();
        // State changes only when polled. Buffering becomes playing once its delay has passed.
        // Playing at or past the measured duration becomes idle, finished, with the position
        // clamped to that duration.
        if (mediaStatus != null && mediaStatus.playerState == MediaStatus.PLAYER_STATE_BUFFERING && now >= positionSince) {
            mediaStatus.playerState = MediaStatus.PLAYER_STATE_PLAYING;
        }
        if (mediaStatus != null && mediaStatus.playerState == MediaStatus.PLAYER_STATE_PLAYING && mediaInfo.getStreamDuration() > 0
                && position + now - positionSince >= mediaInfo.getStreamDuration()) {
            position = mediaInfo.getStreamDuration();
            mediaStatus.playerState = MediaStatus.PLAYER_STATE_IDLE;
            mediaStatus.idleReason = MediaStatus.IDLE_REASON_FINISHED;
        }
        return mediaStatus;
    }

    public synchronized MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public synchronized JSONObject getCustomData() {
        return customData;
    }

    public synchronized long getApproximateStreamPosition() {
        if (getMediaStatus() != null && mediaStatus.playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            return position + System.currentTimeMillis() - positionSince;
        }
        return position;
    }

    private PendingResult<MediaChannelResult> setState(GoogleApiClient client, int state, int idleReason) {
        if (!client.isConnected() || mediaStatus == null) {
            return result(STATUS_FAILED);
        }
        position = getApproximateStreamPosition();
        positionSince = System.currentTimeMillis();
        mediaStatus.playerState = state;
        mediaStatus.idleReason = idleReason;
        return result(STATUS_SUCCEEDED);
    }

    /** A result whose callback comes later on the main thread, as the channel's answers do. */
    private static PendingResult<MediaChannelResult> result(final int code) {
        return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return new Status(code);
            }
        }) {
            @Override
            public void setResultCallback(final ResultCallback<? super MediaChannelResult> callback) {
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onResult(await()));
            }
        };
    }
}
