/*
 * Plays an MP3 file by decoding it through LibmpgNativeWrapper one frameSize block at a time,
 * encoding each block with LibalacNativeWrapper and queuing the result on a UdpStreamSession. init
 * clears the shared queue, starts the encoder and then opens the file in the decoder, and release
 * closes and frees the decoder before the encoder. A seeking flag makes processChunk skip work
 * while seek moves the decoder and drops audio already queued.
 */
package unnamed;

import com.selrirex.allconnect.streammanager.internal.nativewrappers.LibalacNativeWrapper;
import com.selrirex.allconnect.streammanager.internal.nativewrappers.LibmpgNativeWrapper;

public class Mp3MusicHandler extends MusicHandler
{
    byte[] buffer = new byte[frameSize];
    byte[] encodedBuffer = new byte[frameSize + 15];
    UdpStreamSession udpSession;
    int size;
    private final String TAG = getClass().getSimpleName();
    private boolean released = false;
    private boolean seeking = false;

    public Mp3MusicHandler(String path, boolean bigEndian, UdpStreamSession session)
    {
        if (path == null) {
            throw new CastRuntimeException(CastArgumentError.INVALID_ARGUMENTS);
        } else {
            this.path = path;
            this.bigEndian = bigEndian;
            this.udpSession = session;
            released = false;
            init();
        }
    }


    @Override
    protected void init()
    {
        StreamManager2.getInstance().clearQueue();
        initAlac();
        initMp3Decoder();
    }

    @Override
    public int seek(int secs)
    {
        seeking = true;
        int ret = LibmpgNativeWrapper.seek(secs);
        // Queued packets belong to the old position, so they are dropped to make playback resume
        // at the new one.
        udpSession.clearQueue();
        seeking = false;
        return ret;
    }

    private int initAlac()
    {
        LibalacNativeWrapper.initEncoder();
        return 0;
    }

    private int initMp3Decoder()
    {
        LibmpgNativeWrapper.initLibrary();
        int ret = LibmpgNativeWrapper.openFile(path);
        if (ret != 0) {
            CastConsoleLogger.debug("Init Error " + ret);
        } else {
            CastConsoleLogger.debug("MP3 Init success");
        }
        return ret;
    }

    private void sendOutput(byte[] b)
    {
        udpSession.enqueueAudio(b);
    }

    @Override
    public int processChunk()
    {
        if (seeking || released) {
            return 1;
        }
        int ret = LibmpgNativeWrapper.decodeFrame(frameSize, buffer);
        // Both 0 and -11 count as a usable decode; the whole buffer, frameSize bytes, is encoded
        // either way, and any other code returns 0.
        if (ret == 0 || ret == -11) {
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
        released = true;
        LibmpgNativeWrapper.closeDecoder();
        LibmpgNativeWrapper.releaseDecoder();
        LibalacNativeWrapper.releaseEncoder();
    }
}
