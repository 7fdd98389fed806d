/*
 * Plays a one-second tone to an AirPlayReceiver on the loopback address through
 * ControllerRegistry: from a local flac file, an mp3 served over HTTP, and a local m4a file. After
 * each run it checks the RTP packets recorded by the receiver's raop side: consecutive sequence
 * numbers, timestamps stepping by 352 samples, no bad frames, and about one second of decoded PCM.
 * The play helper clears those recordings, starts a stream, waits for the listener to report an
 * outcome, sets the volume, stops the stream and waits for TEARDOWN. A text file is expected to
 * fail with FORMAT_NOT_SUPPORTED. The receiver and the HTTP server are stopped after each test.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import standins.AirPlayReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Songs streamed to the AirPlay receiver stand-in's audio side: decoded, sent as ALAC over RTP,
 * and decoded back by the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AirPlayAudioTest {

    private final AirPlayReceiver receiver = new AirPlayReceiver("Den", null);
    private HttpServer http;
    /**
     * Written by the listener callbacks and polled in play: STOPPED once playback finishes, the
     * PlaybackError if it fails, and null until then. volatile makes a write from another thread
     * visible to the polling loop.
     */
    private volatile Object outcome;

    /**
     * Only the finished and error callbacks record anything; the others are left empty.
     */
    private final DeviceEventListener listener = new DeviceEventListener() {
        public void onControllerDestroyed(StreamControl controller) {
        }

        public void onStatusUpdate(StreamControl controller, PlaybackStatus status) {
        }

        public void onPlaybackStarted(StreamControl controller, PlaybackStatus status) {
        }

        public void onPlaybackPaused(StreamControl controller, PlaybackStatus status) {
        }

        public void onPlaybackStopped(StreamControl controller, PlaybackStatus status) {
        }

        public void onPlaybackFinished(StreamControl controller, PlaybackStatus status) {
            outcome = PlaybackState.STOPPED;
        }

        public void onPlaybackError(StreamControl controller, PlaybackError error) {
            outcome = error;
        }
    };

    @After
    public void tearDown() {
        receiver.stop();
        if (http != null) {
            http.stop(0);
        }
    }

    /**
     * Copies a resource to a temporary file whose name ends with the resource name, keeping its
     * extension, and returns the file's path.
     */
    static String copy(String name) throws Exception {
        File file = File.createTempFile("song", name);
        try (InputStream in = AirPlayAudioTest.class.getResourceAsStream(name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getPath();
    }

    private Object play(String url, String mime) throws Exception {
        // The recordings are cleared first because play runs several times on one receiver within
        // a test.
        receiver.raop.sequences.clear();
        receiver.raop.pcm.reset();
        receiver.raop.timestamps.clear();
        outcome = null;
        List<Device2> devices = new ArrayList<>();
        devices.add(new RemoteDevice(DeviceType.AIRPLAY, "Den", "Apple", new AirPlayDeviceInfo("Den",
                InetAddress.getByName("127.0.0.1"), receiver.getPort(), receiver.raop.getPort())));
        // A URL starting with http is an online source; anything else is a local path.
        MediaInfo song = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, url.startsWith("http") ? MediaSource.ONLINE
                : MediaSource.LOCAL, url, mime).setTitle2("Tone").setDuration(1000).build();
        StreamControl stream = ControllerRegistry.create().initStream(song, listener, devices, 0);
        // Waits up to 300 × 20 ms, six seconds, for the listener to set an outcome.
        for (int i = 0; i < 300 && outcome == null; i++) {
            Thread.sleep(20);
        }
        // Volume 50 is set before stopping; for the flac run, the receiver is then expected to
        // hold -15.
        ControllerRegistry.getInstance().setVolume(stream, 50);
        ControllerRegistry.getInstance().stopStream(stream);
        // Only after a finished playback does this wait up to 100 × 20 ms, two seconds, for the
        // receiver to see TEARDOWN. After an error or a timeout it returns at once.
        for (int i = 0; i < 100 && outcome == PlaybackState.STOPPED && !receiver.raop.methods.contains("TEARDOWN"); i++) {
            Thread.sleep(20);
        }
        // The methods list is cleared after the wait, so the next run's wait looks for its own
        // TEARDOWN.
        receiver.raop.methods.clear();
        return outcome;
    }

    private void assertReceivedOneSecond() {
        List<Integer> seq = new ArrayList<>(receiver.raop.sequences);
        // One second is 44100 samples, about 125 packets of 352, so more than 110 must arrive.
        assertTrue(seq.size() > 110);
        List<Long> time = new ArrayList<>(receiver.raop.timestamps);
        for (int i = 0; i < seq.size(); i++) {
            assertEquals(i + 1, (int) seq.get(i));
            // Packet i carries sequence i + 1 and timestamp 352 × (i + 1) + 88200; the first
            // packet is sequence 1 with timestamp 88552.
            assertEquals(352L * (i + 1) + 88200, (long) time.get(i));
        }
        assertEquals(0, receiver.raop.badFrames);
        // 16-bit stereo at 44100 Hz: the decoded second, less the packet the end cuts.
        assertEquals(176400, receiver.raop.pcm.size(), 176400 / 20);
    }

    @Test
    public void playsFlacMp3StreamAndM4aToTheReceiver() throws Exception {
        receiver.start();
        // The local flac run also checks that the timing request was answered and that volume 50
        // reached the receiver as -15.
        assertEquals(PlaybackState.STOPPED, play(copy("tone.flac"), "audio/flac"));
        assertReceivedOneSecond();
        assertTrue(receiver.raop.timingAnswered);
        assertEquals(-15, receiver.raop.volume, 0.01);

        final byte[] mp3 = Files.readAllBytes(new File(copy("tone.mp3")).toPath());
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                // The full length is sent as the response length before the body is written.
                ex.sendResponseHeaders(200, mp3.length);
                ex.getResponseBody().write(mp3);
                ex.close();
            }
        });
        http.start();
        assertEquals(PlaybackState.STOPPED, play("http://127.0.0.1:" + http.getAddress().getPort() + "/tone.mp3", "audio/mpeg"));
        assertReceivedOneSecond();

        assertEquals(PlaybackState.STOPPED, play(copy("tone.m4a"), "audio/mp4"));
        assertReceivedOneSecond();

        // A text file sent as text/plain is expected to end in an error instead of a finished
        // playback.
        assertEquals(PlaybackError.FORMAT_NOT_SUPPORTED, play(copy("tone.txt"), "text/plain"));
    }
}
