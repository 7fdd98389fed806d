/*
 * Decodes MP3 with jlayer into 16-bit little-endian stereo PCM, from a file or from bytes pushed
 * in by the caller, through MPG123-style calls. All state is static, so one source is open at a
 * time. initMp3 or initFeed replaces the source, and feedMp3 appends bytes in feed mode. decodeMp3
 * fills the whole buffer from decoded frames and keeps any surplus for the next call. seekTo
 * reopens the file and skips frames, and cleanupMp3 closes the bitstream.
 */
package com.selrirex.allconnect.streammanager.internal.nativewrappers;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import unnamed.Logger;

/**
 *
 * MP3 decoder (jlayer) behind the calls the MPG123 library had: 16-bit little-endian interleaved
 * stereo PCM (a mono frame's samples go to both channels), from a file or from bytes fed in
 *
 */
public class LibmpgNativeWrapper {
    /** decodeFrame results, as MPG123 gives them. */
    private static final int OK = 0;
    private static final int NEED_MORE = -10;
    private static final int DONE = -12;
    /**
     * Fed bytes kept ahead of the decoder, so that it never reads past what was fed, while bytes
     * keep coming: a decode call with nothing fed since the last one decodes the rest.
     */
    private static final int FEED_AHEAD = 4096;

    private static String file;
    private static Bitstream bitstream;
    private static Decoder decoder;
    private static FeedStream feedStream;
    /**
     * Decoded bytes not yet returned: only the first pcmLength bytes are valid, and the array only
     * ever grows.
     */
    private static byte[] pcm = new byte[0];
    private static int pcmLength;
    /**
     * Set by each feed and cleared by each decode call, so decode can tell whether bytes arrived
     * since its last call.
     */
    private static boolean fed;

    private static int ninitMP3(String m) {
        ncleanupMP3();
        try {
            file = m;
            bitstream = new Bitstream(new BufferedInputStream(new FileInputStream(m)));
            decoder = new Decoder();
            return 1;
        } catch (IOException e) {
            bitstream = null;
            return 0;
        }
    }

    private static int nfeedmp3(int h, byte[] data) {
        if (feedStream == null) {
            return -1;
        }
        feedStream.feed(data);
        fed = true;
        return OK;
    }

    /** Fills data with PCM: OK, NEED_MORE while fed input runs short, DONE at the end. */
    private static int ndecodeMP3(int h, byte[] data) {
        if (bitstream == null) {
            return DONE;
        }
        // fed is read and cleared up front, so a NEED_MORE return also clears it, and a following
        // call with no feed in between decodes whatever is buffered.
        boolean feeding = fed;
        fed = false;
        try {
            // Loops until at least one full buffer of PCM is ready; decoded frames often
            // overshoot, and the surplus stays in pcm.
            while (pcmLength < data.length) {
                if (feedStream != null && feeding && feedStream.available() < FEED_AHEAD) {
                    return NEED_MORE;
                }
                Header header = bitstream.readFrame();
                if (header == null) {
                    // At the end of input, a partial buffer is returned once, padded with zeros,
                    // and the next call gets DONE.
                    if (pcmLength == 0) {
                        return DONE;
                    }
                    Arrays.fill(data, (byte) 0);
                    System.arraycopy(pcm, 0, data, 0, pcmLength);
                    pcmLength = 0;
                    return OK;
                }
                SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                bitstream.closeFrame();
                short[] buffer = samples.getBuffer();
                int count = samples.getBufferLength();
                // copies is 2 for a mono frame and 1 for stereo, so each sample is written once
                // per output channel; a mono frame of 1152 samples adds 1152*2*2 = 4608 bytes.
                int copies = 3 - samples.getChannelCount();
                if (pcm.length < pcmLength + count * 2 * copies) {
                    pcm = Arrays.copyOf(pcm, pcmLength + count * 2 * copies);
                }
                for (int i = 0; i < count * copies; i++) {
                    pcm[pcmLength++] = (byte) buffer[i / copies];
                    pcm[pcmLength++] = (byte) (buffer[i / copies] >> 8);
                }
            }
        } catch (Exception e) {
            Logger.error("MP3 decoding failed: " + e);
            return DONE;
        }
        // Exactly data.length bytes go out and the rest shift to the front: with 6000 bytes ready
        // and a 4096-byte buffer, 1904 bytes remain for the next call.
        System.arraycopy(pcm, 0, data, 0, data.length);
        System.arraycopy(pcm, data.length, pcm, 0, pcmLength - data.length);
        pcmLength -= data.length;
        return OK;
    }

    private static int ninitFeed() {
        ncleanupMP3();
        feedStream = new FeedStream();
        // The bitstream reads only from the feed buffer, so bytes must be fed before decoding.
        bitstream = new Bitstream(feedStream);
        decoder = new Decoder();
        return OK;
    }

    private static boolean ninitLib() {
        return true;
    }

    private static void ncleanupLib() {
    }

    private static void ncleanupMP3() {
        if (bitstream != null) {
            try {
                bitstream.close();
            } catch (Exception ignored) {
            }
        }
        bitstream = null;
        feedStream = null;
        file = null;
        pcmLength = 0;
    }

    /** Seeks an opened file to pos seconds: 0, or -1 when it cannot. */
    private static int nseekTo(int pos) {
        // Seeking works only in file mode, because a feed cannot be rewound.
        if (file == null || feedStream != null) {
            return -1;
        }
        String path = file;
        // Reopening rewinds to the start and, through ncleanupMP3, drops the buffered PCM.
        if (ninitMP3(path) == 0) {
            return -1;
        }
        try {
            float skipped = 0;
            Header header;
            // Skips whole frames until their summed length reaches pos seconds: at 26 ms a frame,
            // pos 2 skips 77 frames (2002 ms), so playback resumes at or just past the target, or
            // at the end.
            while (skipped < pos * 1000f && (header = bitstream.readFrame()) != null) {
                skipped += header.ms_per_frame();
                bitstream.closeFrame();
            }
            return OK;
        } catch (Exception e) {
            return -1;
        }
    }

    public static void initLibrary() {
        initLib();
    }

    /** Opens the file: 0 when it can be decoded. */
    public static int openFile(String path) {
        return initMp3(path) != 0 ? OK : -1;
    }

    public static int openFeed() {
        return initFeed();
    }

    public static void feed(byte[] data, int length) {
        feedMp3(length == data.length ? data : Arrays.copyOf(data, length), 0);
    }

    public static int decodeFrame(int size, byte[] out) {
        // size must not exceed out.length; a smaller size decodes into a temporary array of
        // exactly size bytes, because ndecodeMP3 always fills its whole array.
        if (size == out.length) {
            return decodeMp3(0, out);
        }
        byte[] frame = new byte[size];
        int result = decodeMp3(0, frame);
        System.arraycopy(frame, 0, out, 0, size);
        return result;
    }

    public static int seek(int secs) {
        return seekTo(secs);
    }

    public static void closeDecoder() {
        cleanupMp3();
    }

    public static void releaseDecoder() {
        cleanupLib();
    }

    /** The bytes fed in, read once by the decoder. */
    private static final class FeedStream extends InputStream {
        private byte[] data = new byte[0];
        /**
         * Bytes from start to end are unread; reads move start and feeds move end.
         */
        private int start;
        private int end;

        synchronized void feed(byte[] bytes) {
            if (end + bytes.length > data.length) {
                // The new capacity is twice the old or the unread bytes plus the new ones,
                // whichever is larger, and unread bytes move to the front: capacity 8 with start
                // 6, end 8 and 4 new bytes gives capacity 16 holding 6 bytes from index 0.
                byte[] grown = new byte[Math.max(data.length * 2, end - start + bytes.length)];
                System.arraycopy(data, start, grown, 0, end - start);
                end -= start;
                start = 0;
                data = grown;
            }
            System.arraycopy(bytes, 0, data, end, bytes.length);
            end += bytes.length;
        }

        @Override
        public synchronized int available() {
            return end - start;
        }

        @Override
        public synchronized int read() {
            // An empty buffer returns -1, which the decoder reads as end of stream; that is why
            // decode holds back FEED_AHEAD bytes while feeding.
            return start < end ? data[start++] & 0xff : -1;
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) {
            if (start >= end) {
                return -1;
            }
            int count = Math.min(len, end - start);
            System.arraycopy(data, start, b, off, count);
            start += count;
            return count;
        }
    }

    /**
     * Init the mpg123 library
     */
    public static boolean initLib() {
        return ninitLib();
    }

    /**
     * Clean up the mpg123 library
     */
    public static void cleanupLib() {
        ncleanupLib();
    }

    public static int initFeed() {
        return ninitFeed();
    }

    /**
     * Cleanup mp3 decoder
     */
    public static void cleanupMp3() {
        Logger.info("Mp3 CleanUP");
        ncleanupMP3();
    }

    public static int seekTo(int position) {
        return nseekTo(position);
    }

    /**
     * @param m Mp3 file path to be decoded
     * @return Handle for each individual mp3 file passed to be decoded
     */
    public static int initMp3(String m) {
        return ninitMP3(m);
    }

    public static int feedMp3(byte[] data, int handle) {
        return nfeedmp3(handle, data);
    }

    public static int decodeMp3(int handle, byte data[]) {
        return ndecodeMP3(handle, data);
    }
}
