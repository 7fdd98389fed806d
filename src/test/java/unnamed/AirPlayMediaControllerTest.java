/*
 * Drives AirPlayMediaController by hand, with JSON strings fed to handleMessage playing the
 * receiver's part. The MessageClient records what the controller sends, and the listener records
 * playback events. getPlayState and getVolume read back the state left by the last status.
 */
package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AirPlayMediaControllerTest {

    private final List<String> sent = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    /**
     * A one-element array, so the anonymous callback can write a result that the enclosing method
     * reads.
     */
    private final PlaybackState[] state = new PlaybackState[1];

    /**
     * Always reports connected and keeps each sent message in sent.
     */
    private final AirPlayMediaController controller = new AirPlayMediaController(new MessageClient() {
        public void connect() { }
        public boolean isConnected() { return true; }
        public void disconnect() { }
        public void send(String message) { sent.add(message); }
    });

    private final ResponseCallback ok = new ResponseCallback() {
        public void onSuccess() { }
        public void onError(int errorCode, String status) { events.add("error"); }
    };

    private final DeviceEventListener recorder = new DeviceEventListener() {
        public void onControllerDestroyed(StreamControl c) { }
        public void onStatusUpdate(StreamControl c, PlaybackStatus s) { }
        public void onPlaybackStarted(StreamControl c, PlaybackStatus s) { events.add("started"); }
        public void onPlaybackPaused(StreamControl c, PlaybackStatus s) { events.add("paused"); }
        public void onPlaybackStopped(StreamControl c, PlaybackStatus s) { }
        public void onPlaybackFinished(StreamControl c, PlaybackStatus s) { events.add("finished"); }
        public void onPlaybackError(StreamControl c, PlaybackError e) { }
    };

    /**
     * Every status has duration 60000, currentTime 5000 and volume 0.4, and only the playing and
     * playbackCompleted flags vary.
     */
    private static String status(boolean playing, boolean completed) {
        return "{\"command\":\"statusUpdate\",\"duration\":60000,\"currentTime\":5000,\"currentVolume\":0.4,"
                + "\"playing\":" + playing + ",\"playbackCompleted\":" + completed + ",\"buffering\":false}";
    }

    private PlaybackState playState() {
        controller.getPlayState(new PlayStateCallback() {
            public void onStatus(PlaybackState s) { state[0] = s; }
        }, ok);
        // Read right after the call, so the callback must run synchronously; otherwise this
        // returns the previous state or null.
        return state[0];
    }

    @Test
    public void statusUpdatesDriveStateAndEventsOnce() {
        controller.setListener(recorder);
        controller.handleMessage(status(true, false));
        // Repeated statuses must not repeat events: two playing updates give a single started.
        controller.handleMessage(status(true, false));
        assertEquals(PlaybackState.PLAYING, playState());
        controller.handleMessage(status(false, false));
        assertEquals(PlaybackState.PAUSED, playState());
        // A completed status maps to STOPPED and fires finished only once, even though it arrives
        // twice.
        controller.handleMessage(status(false, true));
        controller.handleMessage(status(false, true));
        assertEquals(PlaybackState.STOPPED, playState());
        assertEquals("[started, paused, finished]", events.toString());
        final double[] volume = new double[1];
        controller.getVolume(new VolumeCallback() {
            public void onVolume(double v) { volume[0] = v; }
        }, ok);
        // The volume comes from currentVolume in the last status.
        assertEquals(0.4, volume[0], 0);
    }

    @Test
    public void aNewVideoIsNotReportedFinishedByTheEndOfTheLastOne() {
        controller.setListener(recorder);
        // The previous video's end is already reported before the new load.
        controller.handleMessage(status(false, true));
        controller.loadVideo("http://127.0.0.1/next.mp4", null, 0, 60000, "video/mp4", -1, ok);
        // Once the load is acked the state is PAUSED, and the earlier completed flag must not
        // produce a second finished.
        controller.handleMessage("{\"command\":\"ack\",\"ackFor\":\"loadVideo\"}");
        assertEquals(PlaybackState.PAUSED, playState());
        assertEquals("[finished]", events.toString());
    }

    @Test
    public void receiverCommandsAreAckedAndBrokenMessagesDropped() {
        // A command from the receiver must be answered with an ack that names it.
        controller.handleMessage("{\"command\":\"nextPhoto\"}");
        controller.handleMessage("{\"command\":\"ack\",\"ackFor\":\"play\"}");
        // Plain text and JSON without a command are dropped without throwing and without sending
        // anything.
        controller.handleMessage("not json");
        controller.handleMessage("{\"duration\":1}");
        // An incoming ack gets no reply, so only the nextPhoto ack is sent.
        assertEquals(1, sent.size());
        assertEquals("{\"command\":\"ack\",\"ackFor\":\"nextPhoto\"}", sent.get(0));
    }
}
