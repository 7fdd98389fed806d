/*
 * Plays MP3 audio fetched over HTTP: the response body is read in small chunks, pushed into
 * LibmpgNativeWrapper in feed mode, decoded one frameSize block at a time, encoded by
 * LibalacNativeWrapper and queued on a UdpStreamSession. init resets the decoder before setting up
 * the encoder and the feed, and only then opens the connection, so the decoder is ready before any
 * bytes arrive. release closes the stream and frees both native parts, and the released flag keeps
 * processChunk from using them afterwards.
 */
package unnamed;

import com.selrirex.allconnect.streammanager.internal.nativewrappers.LibalacNativeWrapper;
import com.selrirex.allconnect.streammanager.internal.nativewrappers.LibmpgNativeWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class Mp3StreamHandler extends MusicHandler
{
    String url;
    byte[] readBuffer;
    byte[] buffer = new byte[frameSize];
    byte[] encodedBuffer = new byte[frameSize + 15];
    UdpStreamSession sink;
    int size;
    InputStream inputStream;
    static int offset = 0;
    private final String TAG = getClass().getSimpleName();
    private boolean released = false;

    public Mp3StreamHandler(String url, boolean bigEndian, UdpStreamSession session)
    {
        if (url == null) {
            throw new CastRuntimeException(CastArgumentError.INVALID_ARGUMENTS);
        } else {
            this.bigEndian = bigEndian;
            this.url = url;
            this.sink = session;
            released = false;
            init();
        }
    }


    @Override
    protected void init()
    {
        StreamManager2.getInstance().clearQueue();
        // Frees any decoder left from a previous handler before initMp3Feed opens a new feed.
        resetMp3Decoder();
        initAlac();
        initMp3Feed();
        // A failed connection is only logged; inputStream then stays null, readChunk returns null,
        // and processChunk decodes only what the decoder already holds.
        try {
            openStream();
        } catch (IOException e) {
            CastConsoleLogger.error("Error: " + e.getMessage());
        }
    }

    @Override
    public int seek(int secs)
    {
        return -1;
    }

    private int initAlac()
    {
        LibalacNativeWrapper.initEncoder();
        return 0;
    }

    private void resetMp3Decoder()
    {
        LibmpgNativeWrapper.releaseDecoder();
    }

    private void openStream() throws IOException
    {
        URL source = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) source.openConnection();
        connection.setRequestMethod("GET");
        connection.setDoOutput(false);
        connection.connect();
        inputStream = connection.getInputStream();
        if (inputStream == null) {
            CastConsoleLogger.error("MP3 music handler input stream null, URL is %s", url);
        }
    }

    private byte[] readChunk()
    {
        // A fresh array each call, so bytes already handed to the decoder are never overwritten by
        // the next read.
        readBuffer = new byte[1024];
        if (inputStream == null) {
            return null;
        }
        try {
            int read = inputStream.read(readBuffer);
            if (read == -1) {
                return null;
            }
            // a short read must not hand the unfilled tail to the decoder
            if (read < readBuffer.length) {
                readBuffer = Arrays.copyOf(readBuffer, read);
            }
        } catch (IOException e) {
            CastConsoleLogger.error("Error: " + e.getMessage());
            return null;
        }
        return readBuffer;
    }

    private void sendOutput(byte[] b)
    {
        sink.enqueueAudio(b);
    }

    /**
     * This decodes frame buffer and sends out processed data
     *
     * @return 1 to continue, 0 on decoding error
     */
    @Override
    public int processChunk()
    {
        if (released) {
            return 1;
        }
        // Two reads per call feed up to 2048 bytes into the decoder before one frameSize block is
        // decoded.
        byte[] data = readChunk();
        if (data != null) {
            LibmpgNativeWrapper.feed(data, data.length);
        }

        data = readChunk();
        if (data != null) {
            LibmpgNativeWrapper.feed(data, data.length);
        }

        int ret = LibmpgNativeWrapper.decodeFrame(frameSize, buffer);
        // 0, -11 and -10 all count as a usable decode and lead to encoding the full buffer; any
        // other code returns 0.
        if (ret == 0 || ret == -11|| ret == -10) {
            size = LibalacNativeWrapper.encode(buffer, encodedBuffer, bigEndian, buffer.length);
            byte[] send = new byte[size];
            System.arraycopy(encodedBuffer, 0, send, 0, size);
            sendOutput(send);
        } else {
            return 0;
        }
        return 1;
    }

    @Override
    public void release()
    {
        // Set before closing so that processChunk stops reading and decoding.
        released = true;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                CastConsoleLogger.error("Error: " + e.getMessage());
            }
        }
        LibmpgNativeWrapper.closeDecoder();
        LibmpgNativeWrapper.releaseDecoder();
        LibalacNativeWrapper.releaseEncoder();
    }

    /**
     * Starts the decoder library and opens it in feed mode; init ignores the returned code.
     */
    public int initMp3Feed()
    {
        CastConsoleLogger.debug("MP3 feed init");
        LibmpgNativeWrapper.initLibrary();
        return LibmpgNativeWrapper.openFeed();
    }
}
