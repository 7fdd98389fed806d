/*
 * Decodes the one-second mono.mp3 resource with LibmpgNativeWrapper twice: once opened as a file,
 * and once fed whole as bytes after openFeed. Both paths share assertDecodesOneSecond, which pulls
 * 1408-byte buffers until decodeFrame stops returning 0. It checks that both channels carry the
 * same samples, that the loop ends with -12, and that the total is about one second of 16-bit
 * stereo.
 */
package com.selrirex.allconnect.streammanager.internal.nativewrappers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibmpgNativeWrapperTest {

    @Test
    public void monoSongDecodesToStereoOfItsLength() throws Exception {
        // one second of a 44.1 kHz mono tone
        File file = File.createTempFile("mono", ".mp3");
        // The resource is copied to a temporary file because openFile takes a filesystem path.
        try (InputStream in = getClass().getResourceAsStream("mono.mp3")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertEquals(0, LibmpgNativeWrapper.openFile(file.getPath()));
        assertDecodesOneSecond();
    }

    /** The whole stream is fed before decoding: its last bytes are decoded too, and the end comes. */
    @Test
    public void aFedStreamDecodesToItsEnd() throws Exception {
        LibmpgNativeWrapper.openFeed();
        byte[] mp3 = Files.readAllBytes(new File(getClass().getResource("mono.mp3").toURI()).toPath());
        LibmpgNativeWrapper.feed(mp3, mp3.length);
        assertDecodesOneSecond();
    }

    private static void assertDecodesOneSecond() {
        byte[] out = new byte[1408];
        int bytes = 0;
        int result;
        // decodeFrame returns 0 for each filled 1408-byte buffer; any other value ends the loop
        // and is kept for the check after it.
        while ((result = LibmpgNativeWrapper.decodeFrame(out.length, out)) == 0) {
            bytes += out.length;
            // Each 4-byte step is one stereo frame of two 16-bit samples. A mono source copied to
            // both channels makes bytes i and i + 2, and i + 1 and i + 3, equal.
            for (int i = 0; i < out.length; i += 4) {
                assertEquals(out[i], out[i + 2]);
                assertEquals(out[i + 1], out[i + 3]);
            }
        }
        // The decoder is closed before the asserts below, so a failed assert still leaves it
        // closed.
        LibmpgNativeWrapper.closeDecoder();
        assertEquals(-12, result);
        // One second is 44100 × 4 = 176400 bytes. The total may fall short by up to one buffer,
        // down to 174992, and must stay below 194040, ten percent over.
        assertTrue("decoded " + bytes, bytes >= 44100 * 4 - out.length && bytes < 44100 * 4 * 11 / 10);
    }
}
