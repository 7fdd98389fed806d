/*
 * Streams a decoded file through LibflacNativeWrapper into the LibalacNativeWrapper encoder and
 * onto a UdpStreamSession. The constructor opens the native file, and init clears the shared
 * queue, creates an AudioFrameBuffer and starts the encoder. Each processChunk call decodes into
 * buffer, cuts the result into frames, and encodes and enqueues at most one frame. Once decoding
 * reports -1 it only drains the remaining frames, one per call, and returns 0 when none are left.
 */
package unnamed;

import com.selrirex.allconnect.streammanager.internal.nativewrappers.LibalacNativeWrapper;
import com.selrirex.allconnect.streammanager.internal.nativewrappers.LibflacNativeWrapper;

import java.io.IOException;

public class FlacMusicHandler extends MusicHandler
{

    /**
     * Scratch area for decodeFrames; its return value is taken as the count of valid bytes at the
     * front.
     */
    byte[] buffer = new byte[48000 * 4];
    byte[] encodedBuffer = new byte[frameSize + 15];
    AudioFrameBuffer frameBuffer;
    int size;
    UdpStreamSession sink;
    boolean endOfInput = false;
    private final String TAG = getClass().getSimpleName();
    private boolean released = false;


    public FlacMusicHandler(String path, boolean bigEndian, UdpStreamSession session)
    {
        if (path == null) {
            throw new CastRuntimeException(CastArgumentError.INVALID_ARGUMENTS);
        } else {
            this.path = path;
            this.bigEndian = bigEndian;
            LibflacNativeWrapper.openFile(this.path);
            endOfInput = false;
            this.sink = session;
            released = false;
            init();
        }
    }

    @Override
    protected void init()
    {
        StreamManager2.getInstance().clearQueue();

        frameBuffer = new AudioFrameBuffer();
        CastConsoleLogger.debug("FLAC Music Handler init " + frameBuffer.getLength());
        initAlac();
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

    private void sendOutput(byte[] b)
    {
        sink.enqueueAudio(b);
    }

    @Override
    public int processChunk()
    {
        if (released) {
            return 1;
        }
        int rc = 1;
        // Starts at -1 so that, once endOfInput is set, later calls skip decoding and fall to the
        // drain branch.
        int readStatus = -1;
        if (!endOfInput) {
            readStatus = LibflacNativeWrapper.decodeFrames(buffer);
            if (readStatus == -1) {
                endOfInput = true;
            }
        }

        if (readStatus != -1) {
            byte[] toEncode = new byte[readStatus];
            System.arraycopy(buffer, 0, toEncode, 0, readStatus);
            try {
                frameBuffer.append(toEncode);
            } catch (IOException e) {
                CastConsoleLogger.error("Error: " + e.getMessage());
            }
            // Only one frame leaves per call, so any further full frames from this decode wait in
            // frameBuffer for later calls.
            byte[] encode = frameBuffer.pollFrame();
            if (encode != null) {
                size = LibalacNativeWrapper.encode(encode, encodedBuffer, bigEndian, encode.length);
                byte[] send = new byte[size];
                System.arraycopy(encodedBuffer, 0, send, 0, size);
                sendOutput(send);
            }
        } else {
            if (frameBuffer.getLength() != 0) {
                byte[] encode = frameBuffer.pollFrame();
                if (encode != null) {
                    size = LibalacNativeWrapper.encode(encode, encodedBuffer, bigEndian, encode.length);
                    byte[] send = new byte[size];
                    System.arraycopy(encodedBuffer, 0, send, 0, size);
                    sendOutput(send);
                }
            } else {
                CastConsoleLogger.debug("FLAC plyback error");
                // 0 is returned once input has ended and every full frame has been sent.
                rc = 0;
            }
        }
        return rc;
    }

    @Override
    public void release()
    {
        // Set before the encoder is released so later processChunk calls return 1 without using
        // it.
        released = true;
        LibalacNativeWrapper.releaseEncoder();
    }
}
