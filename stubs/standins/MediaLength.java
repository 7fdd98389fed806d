/*
 * Stand-in helper (not part of the app): a media file's length, read from the media as a server or
 * device reads it: MP3 by its frames (jlayer), MP4 by its movie header (jcodec); other types unknown.
 */
package standins;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;

public final class MediaLength {

    private MediaLength() {
    }

    /** Milliseconds of the MP3 or MP4 at this path or http/file URL; 0 when unknown or unreadable. */
    public static long of(String location) {
        try {
            URLConnection connection = location.matches("(?i)(https?|file):.*") ? new URL(location).openConnection() : null;
            if (connection != null) {
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
            }
            try (InputStream in = connection != null ? connection.getInputStream() : new FileInputStream(new File(location))) {
                return of(HttpStandIn.readAll(in));
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** Milliseconds of the MP3 or MP4 in these bytes; 0 when unknown or unreadable. */
    public static long of(byte[] media) {
        try {
            if (media.length > 8 && new String(media, 4, 4, "ISO-8859-1").equals("ftyp")) {
                org.jcodec.containers.mp4.boxes.MovieBox movie = org.jcodec.containers.mp4.MP4Util.parseMovieChannel(
                        org.jcodec.common.io.ByteBufferSeekableByteChannel.readFromByteBuffer(ByteBuffer.wrap(media)));
                return movie.getDuration() * 1000 / movie.getTimescale();
            }
            if (media.length > 3 && (new String(media, 0, 3, "ISO-8859-1").equals("ID3") || (media[0] & 0xff) == 0xff && (media[1] & 0xe0) == 0xe0)) {
                javazoom.jl.decoder.Bitstream frames = new javazoom.jl.decoder.Bitstream(new ByteArrayInputStream(media));
                float ms = 0;
                for (javazoom.jl.decoder.Header frame; (frame = frames.readFrame()) != null; frames.closeFrame()) {
                    ms += frame.ms_per_frame();
                }
                return Math.round(ms);
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }
}
