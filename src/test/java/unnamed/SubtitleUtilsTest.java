/*
 * Checks SubtitleUtils.decompressGzip on base64-encoded gzip data and on two bad inputs. Base64 of
 * text that is not gzip must raise IOException, and a string that is not base64 must raise
 * IllegalArgumentException.
 */
package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SubtitleUtilsTest {

    @Test
    public void decodesBase64GzipInTheSubtitleEncodingAndRejectsOtherData() throws Exception {
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            // In ISO-8859-1, ü and ß are single bytes; getting the text back with the same charset
            // shows that the first argument names the charset of the decompressed bytes.
            out.write("Grüße".getBytes("ISO-8859-1"));
        }
        assertEquals("Grüße", SubtitleUtils.decompressGzip("ISO-8859-1", Base64.getEncoder().encodeToString(gzip.toByteArray())));

        try {
            // The input is valid base64 with no gzip header, so the failure has to come from
            // decompression.
            SubtitleUtils.decompressGzip("UTF-8", Base64.getEncoder().encodeToString("plain text".getBytes("UTF-8")));
            fail();
        } catch (IOException notGzip) {
        }
        try {
            // Asterisks and spaces are outside the base64 alphabet, and Java's Base64 decoder
            // rejects them with IllegalArgumentException.
            SubtitleUtils.decompressGzip("UTF-8", "*not base64*");
            fail();
        } catch (IllegalArgumentException badBase64) {
        }
    }
}
