/*
 * Plays a file through Libmp4NativeWrapper, cutting the decoded bytes into fixed frames with
 * AudioFrameBuffer, encoding them with LibalacNativeWrapper and queuing the packets on a
 * UdpStreamSession. The constructor opens the native file, then init clears the shared queue,
 * makes the frame buffer and starts the encoder. processChunk decodes and sends at most one frame
 * per call and, after decodeFrames returns -1, drains the remaining frames. When they are gone it
 * closes the file and returns 0; fileClosed keeps release and the end of input from closing it
 * twice.
 */
package unnamed;

import com.selrirex.allconnect.streammanager.internal.nativewrappers.LibalacNativeWrapper;
import com.selrirex.allconnect.streammanager.internal.nativewrappers.Libmp4NativeWrapper;

import java.io.IOException;

public class Mp4MusicHandler extends MusicHandler
{

    byte[] buffer = new byte[48000 * 4];
    byte[] encodedBuffer = new byte[frameSize + 15];
    AudioFrameBuffer frameBuffer;
    int size;
    UdpStreamSession sink;
    boolean endOfInput = false;
    private boolean released = false;
    private boolean fileClosed = false;


    public Mp4MusicHandler(String path, boolean bigEndian, UdpStreamSession session)
    {
        if (path == null) {
            throw new CastRuntimeException(CastArgumentError.INVALID_ARGUMENTS);
        } else {
            this.path = path;
            this.bigEndian = bigEndian;
            this.sink = session;
            Libmp4NativeWrapper.openFile(path);
            endOfInput = false;
            released = false;
            init();
        }
    }

    @Override
    protected void init()
    {
        StreamManager2.getInstance().clearQueue();
        frameBuffer = new AudioFrameBuffer();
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
        // Starts at 0: a decode that returns 0 bytes sends nothing and keeps rc at 1, while after
        // end of input the value stays 0 and the drain branch runs.
        int readStatus = 0;
        if (!endOfInput) {
            readStatus = Libmp4NativeWrapper.decodeFrames(buffer);
            if (readStatus == -1)
                endOfInput = true;
        }

        if (endOfInput || readStatus > 0) {
            if (readStatus > 0) {
                byte[] toEncode = new byte[readStatus];
                System.arraycopy(buffer, 0, toEncode, 0, readStatus);
                try {
                    frameBuffer.append(toEncode);
                } catch (IOException e) {
                    CastConsoleLogger.error("Error: " + e.getMessage());
                }
                // One frame per call; extra full frames from a large decode stay queued in
                // frameBuffer for later calls or the drain.
                byte[] encode = frameBuffer.pollFrame();
                if (encode != null) {
                    size = LibalacNativeWrapper.encode(encode, encodedBuffer, bigEndian, encode.length);
                    byte[] send = new byte[size];
                    System.arraycopy(encodedBuffer, 0, send, 0, size);
                    sendOutput(send);
                }
            } else {
                // Example: if the last decode left three full frames, the next three calls send
                // one each and the fourth closes the file and returns 0.
                if (frameBuffer.getLength() != 0) {
                    byte[] encode = frameBuffer.pollFrame();
                    if (encode != null) {
                        size = LibalacNativeWrapper.encode(encode, encodedBuffer, bigEndian, encode.length);
                        byte[] send = new byte[size];
                        System.arraycopy(encodedBuffer, 0, send, 0, size);
                        sendOutput(send);
                    }
                } else {
                    // The native file is closed here once the last frame has been sent, or else in release.
                    Libmp4NativeWrapper.close();
                    fileClosed = true;
                    rc = 0;
                }
            }
        }
        return rc;
    }

    @Override
    public void release()
    {
        // The encoder is released and the native file is closed if still open. processChunk then returns 1 without touching the natives.
        released = true;
        LibalacNativeWrapper.releaseEncoder();
        if (!fileClosed) {
            Libmp4NativeWrapper.close();
            fileClosed = true;
        }
    }
}
