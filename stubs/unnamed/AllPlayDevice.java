package unnamed;

/**
 * Stand-in for an AllPlay speaker of the old AllPlay SDK: an in-memory player that keeps the media it
 * was given, its state, volume (0..maxVolume) and a position that runs on the clock while playing, and
 * tells its listener of every state change.
 */
public class AllPlayDevice {
    private final String displayName;
    private final int maxVolume;
    private int volume;
    private PlayerState state = PlayerState.STOPPED;
    private AllPlayMedia media;
    private long position;
    private long playingSince;
    private boolean connected = true;
    private PlayerListener listener;

    public AllPlayDevice(String displayName, int maxVolume) {
        this.displayName = displayName;
        this.maxVolume = maxVolume;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(maxVolume, volume));
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public synchronized PlayerState getPlayerState() {
        return state;
    }

    public synchronized int getCurrentPosition() {
        long now = state == PlayerState.PLAYING ? position + System.currentTimeMillis() - playingSince : position;
        return (int) Math.min(now, getDuration());
    }

    public synchronized int getDuration() {
        return media == null ? 0 : media.getDuration();
    }

    public AllPlayMedia getMedia() {
        return media;
    }

    public boolean isConnected() {
        return connected;
    }

    public void load(AllPlayLoadRequest request) {
        synchronized (this) {
            media = request.getMedia();
            position = request.getPosition();
        }
        changeState(request.isPaused() ? PlayerState.PAUSED : PlayerState.PLAYING);
    }

    public void play() {
        if (media != null) {
            changeState(PlayerState.PLAYING);
        }
    }

    public void pause() {
        if (media != null) {
            changeState(PlayerState.PAUSED);
        }
    }

    public void stop() {
        synchronized (this) {
            position = 0;
        }
        changeState(PlayerState.STOPPED);
    }

    public synchronized void seekTo(int position) {
        this.position = position;
        playingSince = System.currentTimeMillis();
    }

    public void disconnect() {
        connected = false;
        stop();
    }

    private void changeState(PlayerState newState) {
        synchronized (this) {
            position = getCurrentPosition();
            playingSince = System.currentTimeMillis();
            state = newState;
        }
        if (listener != null) {
            listener.onPlayerStateChanged(this);
        }
    }
}
