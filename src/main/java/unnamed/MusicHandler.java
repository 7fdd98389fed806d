package unnamed;

/**
 * Decodes one song to PCM, encodes it frame by frame and queues the frames on a UdpStreamSession.
 * processChunk is called until it returns 0.
 */
public abstract class MusicHandler {

    /** 352 stereo 16-bit samples, as AudioFrameBuffer and UdpStreamSession use. */
    protected int frameSize = 1408;
    protected String path;
    protected boolean bigEndian;

    protected abstract void init();

    public abstract int seek(int secs);

    public abstract int processChunk();

    public abstract void release();
}
