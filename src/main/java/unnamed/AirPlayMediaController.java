/*
 * Controls playback on a remote receiver by sending JSON commands over a MessageClient and caching
 * the state the receiver reports back. Each command method checks its arguments, builds an object
 * with a "command" field, sends it, and reports success right after sending, without waiting for a
 * reply. handleMessage parses incoming JSON: "statusUpdate" refreshes the cached duration,
 * progress, volume and playing, buffering and completed flags and fires play or pause events,
 * while other commands get an "ack" through sendAck. The position, play state and volume getters
 * answer from this cache rather than asking the receiver. Completion is reported once per
 * completion through completionNotified, which loadVideo and loadMusic re-arm.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AirPlayMediaController implements MediaController {

    private final String TAG = getClass().getSimpleName();
    private MessageClient socket;

    private DeviceEventListener listener;

    /**
     * Together with playbackCompleted this keeps onPlaybackFinished from firing on every status
     * message while playback stays completed.
     */
    private volatile boolean completionNotified;
    private volatile boolean playbackCompleted;
    private volatile boolean playing;
    private volatile boolean buffering;
    /**
     * -1 until the first statusUpdate, so getVolume reports -1 before any status has arrived.
     */
    private volatile double volume = -1;

    /**
     * Wall-clock milliseconds of the last statusUpdate; 0 before one arrives.
     */
    private volatile long lastUpdateTime;
    /**
     * Progress and duration exactly as received in "currentTime" and "duration".
     */
    private volatile int mProgress;
    private volatile int mDuration;

    public AirPlayMediaController(MessageClient socket) {
        if (socket == null) {
            throw new IllegalArgumentException("Websocket client is null");
        }
        this.socket = socket;
    }

    /**
     * Without a listener nothing is recorded as notified, so a listener set later still hears the
     * completion on the next incoming message.
     */
    private void notifyCompletion() {
        if (playbackCompleted && !completionNotified && listener != null) {
            listener.onPlaybackFinished(null, null);
            completionNotified = true;
        }
    }


    /**
     * 设置音量
     */
    @Override
    public void setVolume(double volume, ResponseCallback responseCallback) {

        if (responseCallback == null) {
            throw new IllegalArgumentException("Callback is null");
        }

        // The range 0 to 1 is inclusive; success below means only that the message was sent.
        if (volume < 0 || volume > 1) {
            throw new IllegalArgumentException("Volume not in range 0-1");
        }

        JSONObject json = new JSONObject();
        try {
            json.put("command", "setVolume");
            json.put("volume", volume);

            socket.send(json.toString());
            responseCallback.onSuccess();
        } catch (JSONException jex) {
            Logger.error("Error: " + jex.getMessage());
            responseCallback.onError(0, "JSONException in setVolume");
        }
    }

    /**
     * 滑动
     */
    @Override
    public void seek(long position, ResponseCallback responseCallback) {
        if (responseCallback == null) {
            throw new IllegalArgumentException("Callback is null");
        }

        // Zero is accepted; only negative positions are rejected.
        if (position < 0) {
            throw new IllegalArgumentException("Position is negative");
        }

        JSONObject json = new JSONObject();

        try {
            json.put("command", "seek");
            json.put("position", position);

            // Success is reported once the message is handed to the socket; no reply from the
            // receiver is awaited.
            socket.send(json.toString());
            responseCallback.onSuccess();
        } catch (JSONException jex) {
            Logger.error("Error: " + jex.getMessage());
            responseCallback.onError(0, "JSONException in seek");
        }

    }

    @Override
    public void setMute(MuteRequest muteRequest, ResponseCallback responseCallback) {
        if (muteRequest == null || responseCallback == null) {
            throw new IllegalArgumentException();
        }
        // Nothing is sent to the receiver; the request is always told the device is not muted.
        muteRequest.onMute(false);
        responseCallback.onSuccess();
    }

    @Override
    public void getPosition(PositionCallback positionCallback, ResponseCallback responseCallback) {
        if (positionCallback == null || responseCallback == null) {
            throw new IllegalArgumentException();
        }
        // Success is reported before the position callback runs.
        responseCallback.onSuccess();

        // Extrapolates from the last status: progress 20000 reported 400 ms ago gives 20400; after
        // more than 1000 ms the stored 20000 is returned as is. The playing flag is not consulted
        // here.
        long difference = (System.currentTimeMillis() - lastUpdateTime);
        long currentTime = difference > 1000 ? mProgress : difference + mProgress;

        positionCallback.onPosition(currentTime, mDuration);
    }

    /**
     * 停止投屏
     */
    @Override
    public void stop(ResponseCallback responseCallback) {
        if (responseCallback == null) {
            throw new IllegalArgumentException("Callback is null");
        }

        JSONObject json = new JSONObject();
        try {
            // The receiver is told to stop streaming; the cached flags stay as they are until its
            // next status message.
            json.put("command", "stopStreaming");
            socket.send(json.toString());
            responseCallback.onSuccess();
        } catch (JSONException jex) {
            Logger.error("Error: " + jex.getMessage());
            responseCallback.onError(0, "JSONException in stopStreaming");
        }

    }

    @Override
    public void getPlayState(PlayStateCallback playStateCallback, ResponseCallback responseCallback) {
        if (playStateCallback == null || responseCallback == null) {
            throw new IllegalArgumentException();
        }

        // Completed wins over buffering, and buffering over playing or paused: a status with
        // playing and buffering both true reports BUFFERING.
        if (playbackCompleted) {
            playStateCallback.onStatus(PlaybackState.STOPPED);
            responseCallback.onSuccess();
        } else if (buffering) {
            playStateCallback.onStatus(PlaybackState.BUFFERING);
            responseCallback.onSuccess();
        } else {
            if (playing) {
                playStateCallback.onStatus(PlaybackState.PLAYING);
                responseCallback.onSuccess();
            } else {
                playStateCallback.onStatus(PlaybackState.PAUSED);
                responseCallback.onSuccess();
            }
        }
    }

    /**
     * 获取tv的音量
     */
    @Override
    public void getVolume(VolumeCallback volumeCallback, ResponseCallback responseCallback) {
        if (volumeCallback == null || responseCallback == null) {
            throw new IllegalArgumentException();
        }
        // The last volume from a statusUpdate, or -1 before any.
        volumeCallback.onVolume(volume);
        responseCallback.onSuccess();
    }

    @Override
    public void setListener(DeviceEventListener eventListener) {
        if (eventListener == null) {
            throw new IllegalArgumentException("Listener is null");
        }
        // Replaces any earlier listener; events that already passed are not replayed.
        listener = eventListener;
    }

    /**
     * 加载视频
     */
    @Override
    public void loadVideo(String videoUrl, String subtitleUrl, long resumeAt,
                          long videoDuration, String mimeType, double startVolume,
                          ResponseCallback responseCallback) {
        // An empty URL is rejected the same as a null one.
        if (videoUrl == null || videoUrl.isEmpty()
                || responseCallback == null) {
            throw new IllegalArgumentException();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("command", "loadVideo");
            json.put("mediaURL", videoUrl);
            // The subtitle field is sent only when a non-empty URL is given.
            if (!TextUtils.isEmpty(subtitleUrl)) {
                Logger.info("subtitleUrl,%s", subtitleUrl);
                json.put("SubtitleUrl", subtitleUrl);
            }
            json.put("position", resumeAt);
            // Duration goes only when positive and volume only when within 0 to 1, so a
            // startVolume of -1 just leaves the field out.
            if (videoDuration > 0)
                json.put("duration", videoDuration);
            json.put("mimeType", mimeType);
            if (startVolume >= 0 && startVolume <= 1)
                json.put("volume", startVolume);
            Logger.info("AllConnectProtocol,msg sent:%s", json.toString());
            socket.send(json.toString());
            // Cleared only after the send succeeds, so the completion of the new media is reported
            // again.
            playbackCompleted = false;
            completionNotified = false;
            responseCallback.onSuccess();

        } catch (JSONException jex) {
            Logger.error("Error: " + jex.getMessage());
            responseCallback.onError(0, "JSONException when loading video");
        }
    }

    @Override
    public void loadMusic(String audioUrl, String posterUrl, long resumeAt,
                          long musicDuration, String mimeType, double startVolume,
                          String title, String album, String artist,
                          ResponseCallback responseCallback) {
        if (audioUrl == null || audioUrl.isEmpty() || responseCallback == null) {
            throw new IllegalArgumentException();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("command", "loadMusic");
            json.put("mediaURL", audioUrl);
            // Poster URL, title, album and artist are put without checks.
            json.put("albumArtURL", posterUrl);
            json.put("position", resumeAt);
            if (musicDuration > 0)
                json.put("duration", musicDuration);
            json.put("mimeType", mimeType);
            if (startVolume >= 0 && startVolume <= 1)
                json.put("volume", startVolume);
            json.put("title", title);
            json.put("album", album);
            json.put("artist", artist);

            // toString(4) indents by four spaces for the log only; the sent message uses the
            // compact form.
            Logger.info("Sending message: " + json.toString(4));
            socket.send(json.toString());
            playbackCompleted = false;
            completionNotified = false;
            responseCallback.onSuccess();
        } catch (JSONException jex) {
            Logger.error("Error: " + jex.getMessage());
            responseCallback.onError(0, "JSONException when loading music");
        }
    }

    @Override
    public void loadPhoto(String photoUrl, String mimeType, ResponseCallback responseCallback) {
        if (photoUrl == null || photoUrl.isEmpty() || responseCallback == null) {
            throw new IllegalArgumentException();
        }

        JSONObject json = new JSONObject();
        try {
            // Unlike the video and music loads, this leaves the completion flags untouched.
            json.put("command", "loadPhoto");
            json.put("mediaURL", photoUrl);
            json.put("mimeType", mimeType);
            socket.send(json.toString());
            responseCallback.onSuccess();
        } catch (JSONException jex) {
            Logger.error("Error: " + jex.getMessage());
            responseCallback.onError(0, "JSONException in loadPhoto");
        }
    }

    @Override
    public void play(ResponseCallback responseCallback) {
        if (responseCallback == null) {
            throw new IllegalArgumentException("Callback is null");
        }

        JSONObject json = new JSONObject();

        try {
            json.put("command", "play");
            socket.send(json.toString());
            responseCallback.onSuccess();
        } catch (JSONException jex) {
            Logger.error("Error: " + jex.getMessage());
            responseCallback.onError(0, "JSONException in play");
        }
    }

    @Override
    public void pause(ResponseCallback responseCallback) {
        if (responseCallback == null) {
            throw new IllegalArgumentException("Callback is null");
        }

        JSONObject json = new JSONObject();

        try {
            json.put("command", "pause");
            socket.send(json.toString());
            responseCallback.onSuccess();
        } catch (JSONException jex) {
            Logger.error("Error: " + jex.getMessage());
            responseCallback.onError(0, "JSONException in pause");
        }

    }

    /**
     * A malformed message or a missing key throws JSONException and is only logged. A statusUpdate
     * missing a later key keeps the fields set before it, so one without "playing" still updates
     * duration, progress, time and volume.
     */
    @Override
    public void handleMessage(String message) {

        try {
            Logger.info("Message received:" + message);
            JSONObject json = new JSONObject(message);
            String cmd = json.getString("command");

            // Acks from the receiver need no action.
            if ("ack".equals(cmd)) {
                //pass
            } else if ("statusUpdate".equals(cmd)) {
                mDuration = json.getInt("duration");
                mProgress = json.getInt("currentTime");
                lastUpdateTime = System.currentTimeMillis();
                volume = json.getDouble("currentVolume");
                boolean currentPlaybackState = json.getBoolean("playing");

                // Events fire only when the flag changes from the previous status; since playing
                // starts false, a first status with playing false fires nothing.
                if (currentPlaybackState != playing) {
                    // Playback state changed, notify listener if possible
                    if (listener != null) {
                        if (currentPlaybackState) {
                            listener.onPlaybackStarted(null, null);
                        } else {
                            listener.onPlaybackPaused(null, null);
                        }
                    } else {
                        Logger.warn("Nobody is listening for playback changes");
                    }

                }

                playing = currentPlaybackState;
                // If playback has been completed, we do not want to notify
                // completed constantly, but like play/pause.
                if (playbackCompleted && !json.getBoolean("playbackCompleted")) {
                    // Re-arms completion when the receiver moves from completed back to not
                    // completed, so the next completion is reported again.
                    completionNotified = false;
                }
                playbackCompleted = json.getBoolean("playbackCompleted");

                buffering = json.getBoolean("buffering");
            } else if ("nextPhoto".equals(cmd)) {
                // Photo navigation commands are acked just like any other unknown command.
                sendAck(cmd);
            } else if ("prevPhoto".equals(cmd)) {
                sendAck(cmd);
            } else if (cmd != null) {
                // Client sent a command, which was not acked and not
                // statusUpdate. Send ack.

                sendAck(cmd);
            }

            // Runs after every parsed message, not only status updates.
            notifyCompletion();
        } catch (JSONException jex) {
            Logger.error("Error when handling received string message",
                    jex);

        }


    }

    /**
     * Echoes the received command name in "ackFor"; JSON errors are logged and the ack is not
     * sent.
     */
    public void sendAck(String cmd) {
        if (cmd == null || cmd.isEmpty()) {
            throw new IllegalArgumentException(
                    "ackFor is null or empty");
        }

        try {
            JSONObject json = new JSONObject();
            json.put("command", "ack");
            json.put("ackFor", cmd);
            socket.send(json.toString());
        } catch (JSONException jex) {
            Logger.error("Error: " + jex.getMessage());
        }
    }
}
