/*
 * Callbacks about a StreamControl. Status updates and the start, pause, stop and finish events
 * each carry a PlaybackStatus. Errors carry a PlaybackError, and destruction carries only the
 * controller.
 */
package unnamed;

public interface DeviceEventListener {
    void onControllerDestroyed(StreamControl controller);

    void onStatusUpdate(StreamControl controller, PlaybackStatus status);

    void onPlaybackStarted(StreamControl controller, PlaybackStatus status);

    void onPlaybackPaused(StreamControl controller, PlaybackStatus status);

    void onPlaybackStopped(StreamControl controller, PlaybackStatus status);

    void onPlaybackFinished(StreamControl controller, PlaybackStatus status);

    void onPlaybackError(StreamControl controller, PlaybackError error);
}
