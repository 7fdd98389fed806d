package unnamed;

/**
 * Holds the UdpStreamSession that the AirPlay audio stream runs on now.
 */
public class StreamManager2 {

    private static final StreamManager2 instance = new StreamManager2();

    private volatile UdpStreamSession session;

    public static StreamManager2 getInstance() {
        return instance;
    }

    public void setSession(UdpStreamSession session) {
        this.session = session;
    }

    /** Drops the audio frames queued on the current session. */
    public void clearQueue() {
        UdpStreamSession current = session;
        if (current != null) {
            current.clearQueue();
        }
    }
}
