package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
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

    private final AirPlayReceiver receiver = new AirPlayReceiver("Den", null);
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

    private void await(PlaybackState state) throws InterruptedException {
        for (int i = 0; i < 250 && reported != state; i++) {
            Thread.sleep(20);
        }
        assertEquals(state, reported);
    }

    @After
    public void tearDown() {
        receiver.stop();
    }

    @Test
    public void playsAVideoFromItsPositionAndPausesIt() throws Exception {
        int port = receiver.start();
        List<Device2> devices = new ArrayList<>();
        devices.add(new RemoteDevice(DeviceType.AIRPLAY, "Den", "Apple",
                new AirPlayDeviceInfo("Den", InetAddress.getByName("127.0.0.1"), port, 0)));
        MediaInfo video = new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, MediaSource.ONLINE,
                "http://127.0.0.1:9/clip.mp4", "video/mp4").setTitle2("Clip").setDuration(100000).build();

        StreamControl stream = ControllerRegistry.create().initStream(video, listener, devices, 20000);
        await(PlaybackState.PLAYING);
        assertEquals("http://127.0.0.1:9/clip.mp4", receiver.url);
        assertEquals(0.2, receiver.startPosition, 0.001);

        ControllerRegistry.getInstance().pauseStream(stream);
        await(PlaybackState.PAUSED);
        assertTrue(receiver.rate == 0);
    }

    @Test
    public void theReceiversOwnEndOfASongIsReportedFinishedOnce() throws Exception {
        int port = receiver.start();
        List<Device2> devices = new ArrayList<>();
        devices.add(new RemoteDevice(DeviceType.AIRPLAY, "Den", "Apple",
                new AirPlayDeviceInfo("Den", InetAddress.getByName("127.0.0.1"), port, 0)));
        File file = File.createTempFile("song", ".mp3");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        for (int i = 0; i < 40; i++) {
            // About a second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each).
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xff;
            frame[1] = (byte) 0xfb;
            frame[2] = (byte) 0x90;
            out.write(frame);
        }
        out.close();
        MediaInfo song = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, MediaSource.LOCAL, file.getPath(), "audio/mpeg")
                .setTitle2("Song").setDuration(1000).build();

        ControllerRegistry.create().initStream(song, listener, devices, 0);
        for (int i = 0; i < 150; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(null, receiver.url);
        assertEquals(1, finished);
    }
}
