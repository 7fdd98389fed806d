/*
 * Unchanging snapshot of one stream's playback. The photo player presenter reads it as the stream
 * bus's sticky report and shows its state, duration and progress. Every field is set once in the
 * constructor.
 */
package unnamed;

/**
 * A status report of one stream: progress and duration in milliseconds, volume 0-100 (-1 unknown).
 */
public class PlaybackStatus {
    private final int mediaId;
    private final long progress;
    private final long duration;
    private final int volume;
    private final PlaybackState state;
    private final boolean muted;

    public PlaybackStatus(int mediaId, long progress, long duration, int volume, PlaybackState state, boolean muted) {
        this.mediaId = mediaId;
        this.progress = progress;
        this.duration = duration;
        this.volume = volume;
        this.state = state;
        this.muted = muted;
    }

    public int getMediaId() {
        return mediaId;
    }

    public long getProgress() {
        return progress;
    }

    public long getDuration() {
        return duration;
    }

    public int getVolume() {
        return volume;
    }

    public PlaybackState getState() {
        return state;
    }

    /**
     * Returns the same state field as getState.
     */
    public PlaybackState getPlaybackState() {
        return state;
    }

    public boolean isMuted() {
        return muted;
    }

    @Override
    public String toString() {
        // Example output: PlaybackStatus{mediaId=3, progress=1500, duration=60000, volume=40,
        // state=PLAYING}.
        return String.format("PlaybackStatus{mediaId=%d, progress=%d, duration=%d, volume=%d, state=%s}",
                mediaId, progress, duration, volume, state);
    }
}
