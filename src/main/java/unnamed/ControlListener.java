package unnamed;

/**
 * Receives what a device reports when polled.
 */
public interface ControlListener {
    void onVolumeChanged(int volume);

    void setDuration(long duration);

    void onProgress(long position);

    void onStateReceived(PlaybackState state);

    void setMuted(boolean muted);
}
