package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The queue state of one stream, posted sticky on the stream's bus after each change. lastAction
 * names the change: 0 queue set, 1 items added, 2 current item changed, 3 items removed, 4 shuffle,
 * 5 repeat, 6 error.
 */
public class VolumeController {
    public static final int REPEAT_OFF = 0;
    public static final int REPEAT_ALL = 1;
    public static final int REPEAT_ONE = 2;

    private final StreamToken token;
    private final List<MediaInfo> queue = new ArrayList<>();
    private final Random random = new Random();
    private int index = -1;
    private int interval = 0;
    private int duration = 0;
    private int lastAction = 0;
    private int repeatMode = REPEAT_OFF;
    private boolean shuffleMode = false;
    private PlaybackState playbackState = PlaybackState.STOPPED;
    private PlaybackError playbackError;

    public VolumeController(StreamToken token) {
        this.token = token;
    }

    public VolumeController(StreamToken token, VolumeController other) {
        this(token);
        queue.addAll(other.queue);
        index = other.index;
        interval = other.interval;
        repeatMode = other.repeatMode;
        shuffleMode = other.shuffleMode;
    }

    public StreamToken getToken() {
        return token;
    }

    public List<MediaInfo> getQueue() {
        return queue;
    }

    public MediaInfo getCurrentMedia() {
        return index >= 0 && index < queue.size() ? queue.get(index) : null;
    }

    public int getCurrentPosition() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getLastAction() {
        return lastAction;
    }

    void setLastAction(int lastAction) {
        this.lastAction = lastAction;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public boolean getShuffleMode() {
        return shuffleMode;
    }

    void setShuffleMode(boolean shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    public PlaybackError getPlaybackError() {
        return playbackError;
    }

    void setPlaybackError(PlaybackError playbackError) {
        this.playbackError = playbackError;
    }

    /**
     * The index to play after the current one, or -1 at the end of the queue. Repeat-one keeps the
     * current item unless the user skips; any repeat wraps; shuffle picks another item at random.
     */
    public int findIndex(boolean userAction) {
        int size = queue.size();
        if (size == 0) {
            return -1;
        }
        if (repeatMode == REPEAT_ONE && !userAction && index >= 0) {
            return index;
        }
        if (shuffleMode && size > 1) {
            int next = random.nextInt(index >= 0 ? size - 1 : size);
            return index >= 0 && next >= index ? next + 1 : next;
        }
        if (index + 1 < size) {
            return index + 1;
        }
        return repeatMode != REPEAT_OFF ? 0 : -1;
    }

    /**
     * The index before the current one; the first item stays first unless repeat wraps.
     */
    public int findPreviousIndex() {
        int size = queue.size();
        if (size == 0) {
            return -1;
        }
        if (index > 0) {
            return index - 1;
        }
        return repeatMode != REPEAT_OFF ? size - 1 : 0;
    }
}
