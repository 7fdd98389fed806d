/*
 * Drives MusicHandler implementations over a UdpStreamSession, counting calls to processChunk
 * until one returns 0. The MP3 test compares a full decode of the tone resource with a decode
 * seeked forward by one second. The FLAC test only needs the decode to come to an end, and the
 * last test needs an unreachable HTTP stream to be read without throwing. Each session is stopped
 * in finally, so a failed assertion still ends it.
 */
package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Mp3MusicHandlerTest {

    /** Chunks until the handler's end, at most 10000, so a handler that never ends fails a test. */
    private static int chunks(MusicHandler handler) {
        // Only the calls that return non-zero are counted, so the final call that returns 0 is not
        // included; reaching the cap returns 10000.
        int n = 0;
        while (n < 10000 && handler.processChunk() != 0) {
            n++;
        }
        handler.release();
        return n;
    }

    @Test
    public void seekSkipsTheDecodedSeconds() throws Exception {
        File file = File.createTempFile("song", ".mp3");
        try (InputStream in = getClass().getResourceAsStream("tone.mp3")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        UdpStreamSession session = new UdpStreamSession();
        try {
            // one second: 44100 stereo samples in 352-sample frames
            assertTrue(chunks(new Mp3MusicHandler(file.getPath(), false, session)) >= 120);
            MusicHandler handler = new Mp3MusicHandler(file.getPath(), false, session);
            // Skipping the first second must leave fewer than 10 chunks, so the tone is expected
            // to last only a little longer than one second.
            handler.seek(1);
            assertTrue(chunks(handler) < 10);
        } finally {
            session.stop();
        }
    }

    @Test
    public void aFlacFileComesToItsEnd() throws Exception {
        UdpStreamSession session = new UdpStreamSession();
        try {
            // Requiring n < 10000 fails the test when the cap in chunks was hit, that is, when the
            // handler never reported its end.
            int n = chunks(new FlacMusicHandler(AirPlayAudioTest.copy("tone.flac"), false, session));
            assertTrue(n >= 120 && n < 10000);
        } finally {
            session.stop();
        }
    }

    @Test
    public void aStreamThatCannotBeReachedIsReadWithoutAnException() {
        UdpStreamSession session = new UdpStreamSession();
        try {
            // The test expects nothing to listen on loopback port 1, so the connection fails; it
            // passes as long as processChunk and release do not throw.
            MusicHandler handler = new Mp3StreamHandler("http://127.0.0.1:1/tone.mp3", false, session);
            handler.processChunk();
            handler.release();
        } finally {
            session.stop();
        }
    }
}
