package unnamed;

/**
 * Play; a positive interval (ms) starts a timed slideshow of that period.
 */
public class PlayEvent {
    private final int interval;

    public PlayEvent() {
        this(0);
    }

    public PlayEvent(int interval) {
        this.interval = interval;
    }

    public int getInterval() {
        return interval;
    }
}
