package unnamed;

/**
 * Stand-in for the old AllPlay SDK's load request: the media, where to start and whether to stay paused.
 */
public class AllPlayLoadRequest {
    private final AllPlayMedia media;
    private final long position;
    private final boolean paused;

    public AllPlayLoadRequest(AllPlayMedia media, long position, boolean paused) {
        this.media = media;
        this.position = position;
        this.paused = paused;
    }

    public AllPlayMedia getMedia() {
        return media;
    }

    public long getPosition() {
        return position;
    }

    public boolean isPaused() {
        return paused;
    }
}
