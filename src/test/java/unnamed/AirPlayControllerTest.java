/*
 * Runs the AirPlay stream controller end to end against a local AirPlayReceiver under Robolectric.
 * Each test builds a device list that points at the receiver's loopback port and starts a stream
 * through ControllerRegistry.create(). It then checks both the DeviceEventListener callbacks and
 * the url, startPosition and rate the receiver recorded. The listener writes the shared fields
 * reported and finished, which await and the assertions read, and the receiver is stopped after
 * each test.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standins.AirPlayReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A stream to an AirPlay receiver stand-in, through the registry the stream controllers use.
 */
@RunWith(RobolectricTestRunner.class)
public class AirPlayControllerTest {

    /**
     * Passes null where the discovery test passes its password "secret", so connecting needs none
     * here.
     */
    private final AirPlayReceiver receiver = new AirPlayReceiver("Den", null);
    /**
     * Volatile because listener callbacks may arrive on the controller's own threads while the
     * test thread polls this field.
     */
    private volatile PlaybackState reported;
    private volatile int finished;

    private final DeviceEventListener listener = new DeviceEventListener() {
        @Override
        public void onControllerDestroyed(StreamControl controller) {
        }

        @Override
        public void onStatusUpdate(StreamControl controller, PlaybackStatus status) {
        }

        @Override
        public void onPlaybackStarted(StreamControl controller, PlaybackStatus status) {
            reported = PlaybackState.PLAYING;
        }

        @Override
        public void onPlaybackPaused(StreamControl controller, PlaybackStatus status) {
            reported = PlaybackState.PAUSED;
        }

        @Override
        public void onPlaybackStopped(StreamControl controller, PlaybackStatus status) {
        }

        @Override
        public void onPlaybackFinished(StreamControl controller, PlaybackStatus status) {
            finished++;
        }

        @Override
        public void onPlaybackError(StreamControl controller, PlaybackError error) {
            reported = PlaybackState.ERROR;
        }
    };

    /**
     * Polls every 20 ms up to 250 times, about 5 seconds, then asserts, so a timeout fails showing
     * the last reported state.
     */
    private void await(PlaybackState state) throws InterruptedException {
        for (int i = 0; i < 250 && reported != state; i++) {
            Thread.sleep(20);
        }
        assertEquals(state, reported);
    }

    /** The receiver, started, known by its AirPlay side only. */
    private List<Device2> devices() throws Exception {
        List<Device2> devices = new ArrayList<>();
        // receiver.start() returns the port that is used as the AirPlay port.
        devices.add(new RemoteDevice(DeviceType.AIRPLAY, "Den", "Apple",
                new AirPlayDeviceInfo("Den", InetAddress.getByName("127.0.0.1"), receiver.start(), 0)));
        return devices;
    }

    private static MediaInfo clip() {
        return new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, MediaSource.ONLINE,
                "http://127.0.0.1:9/clip.mp4", "video/mp4").setTitle2("Clip").setDuration(100000).build();
    }

    @After
    public void tearDown() {
        receiver.stop();
    }

    @Test
    public void playsAVideoFromItsPositionAndPausesIt() throws Exception {
        List<Device2> devices = devices();

        // A start position of 20000 against the clip's duration of 100000 is expected to reach the
        // receiver as the fraction 0.2.
        StreamControl stream = ControllerRegistry.create().initStream(clip(), listener, devices, 20000);
        await(PlaybackState.PLAYING);
        assertEquals("http://127.0.0.1:9/clip.mp4", receiver.url);
        assertEquals(0.2, receiver.startPosition, 0.001);

        // The registry made by create() is reached again through getInstance().
        ControllerRegistry.getInstance().pauseStream(stream);
        await(PlaybackState.PAUSED);
        // A rate of 0 is how the receiver records the pause.
        assertTrue(receiver.rate == 0);
    }

    @Test
    public void aPauseAndAPlayInQuickSuccessionResumeTheVideo() throws Exception {
        List<Device2> devices = devices();

        StreamControl stream = ControllerRegistry.create().initStream(clip(), listener, devices, 0);
        await(PlaybackState.PLAYING);
        ControllerRegistry.getInstance().pauseStream(stream);
        // Play follows pause with no wait, so the two commands race inside the controller.
        ControllerRegistry.getInstance().playStream(stream);
        // Without this sleep, await would return at once on the PLAYING left over from the start,
        // before the pause and play have been handled.
        Thread.sleep(500);
        await(PlaybackState.PLAYING);
        // A rate of 1 shows the receiver really resumed, not only that an event was reported.
        assertTrue(receiver.rate == 1);
    }

    @Test
    public void theReceiversOwnEndOfASongIsReportedFinishedOnce() throws Exception {
        List<Device2> devices = devices();
        MediaInfo song = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, MediaSource.LOCAL, AirPlayAudioTest.copy("tone.mp3"), "audio/mpeg")
                .setTitle2("Song").setDuration(1000).build();

        ControllerRegistry.create().initStream(song, listener, devices, 0);
        // Each of the 150 rounds advances the main looper clock by 100 ms, 15 seconds in all,
        // running tasks posted with delays on the main thread, while the 20 ms sleeps let other
        // threads run.
        for (int i = 0; i < 150; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // A null url shows the receiver ended the song itself, and because finished is a counter,
        // any second report of the same end would fail here.
        assertEquals(null, receiver.url);
        assertEquals(1, finished);
    }
}
