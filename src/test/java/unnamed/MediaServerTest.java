/*
 * Checks the app's MediaServer singleton as an HTTP file server for a local song. After the client
 * address is set, the test asks for the song's URL and, over real HttpURLConnections, requests the
 * whole file, a byte range, a suffix range, an unsatisfiable range and an unknown path. get only
 * prepares a connection; the request goes out when the response code or body is first read. body
 * drains the response into memory.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {

    private static HttpURLConnection get(String url, String range) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }

    private static byte[] body(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which ends the loop; with a non-empty buffer
        // InputStream.read never returns 0, so the n > 0 test stops only there.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void servesTheLocalFileWithByteRanges() throws Exception {
        // Byte i holds i mod 256, so any wrong offset in a ranged reply changes the bytes being
        // compared.
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        File file = File.createTempFile("song", ".mp3");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        MediaInfo song = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, MediaSource.LOCAL, file.getPath(), "audio/mpeg")
                .setTitle2("song").build();
        // Set before getMediaUrl, because the assertion below expects the URL to be built on this
        // address.
        MediaServer.getInstance().setClientAddress("127.0.0.1");
        String url = MediaServer.getInstance().getMediaUrl(song);
        assertTrue(url, url.startsWith("http://127.0.0.1:"));

        HttpURLConnection whole = get(url, null);
        assertEquals(200, whole.getResponseCode());
        assertEquals("audio/mpeg", whole.getContentType());
        assertArrayEquals(data, body(whole));

        // HTTP ranges are inclusive, so 100-199 is 100 bytes, the same as copyOfRange(100, 200)
        // with its exclusive end.
        HttpURLConnection middle = get(url, "bytes=100-199");
        assertEquals(206, middle.getResponseCode());
        assertEquals("bytes 100-199/1000", middle.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(data, 100, 200), body(middle));

        // A suffix range asks for the last 10 bytes, indexes 990 to 999 of the 1000.
        HttpURLConnection tail = get(url, "bytes=-10");
        assertEquals(206, tail.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(data, 990, 1000), body(tail));

        // A start of 1000 equals the length, so no byte can be served and 416 is expected.
        assertEquals(416, get(url, "bytes=1000-").getResponseCode());
        // Appending a digit yields a path the server does not know.
        assertEquals(404, get(url + "0", null).getResponseCode());
    }
}
