/*
 * Regroups byte chunks of any size into fixed 1408-byte frames. append joins the leftover from the
 * previous call with the new bytes and queues each full frame, and pollFrame hands frames out
 * oldest first.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioFrameBuffer
{
    /**
     * Tail shorter than one frame, carried into the next append; null when there is none.
     */
    private byte[] pending;
    private int frameSize = 1408;
    private List<byte[]> frames = new ArrayList<>();

    public byte[] pollFrame()
    {
        byte[] frame = null;
        if (frames.size() > 0) {
            frame = frames.get(0);
            frames.remove(0);
        }
        return frame;
    }

    public int getLength()
    {
        return frames.size();
    }

    public void append(byte[] bytes) throws IOException
    {
        if (bytes == null) {
            throw new CastRuntimeException(CastArgumentError.INVALID_ARGUMENTS);
        }
        byte[] frameToAppend;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (pending != null) {
            output.write(pending);
            pending = null;
        }
        output.write(bytes);
        frameToAppend = output.toByteArray();
        int offset = 0;
        // E.g. 3000 bytes with nothing pending give two frames and keep 184 bytes; a later
        // 1300-byte append makes 1484, so one more frame and 76 pending.
        while (offset < frameToAppend.length) {
            if ((frameToAppend.length - offset) < frameSize) {
                pending = new byte[(frameToAppend.length - offset)];
                System.arraycopy(frameToAppend, offset, pending, 0, (frameToAppend.length - offset));
                break;
            } else {
                byte[] frame = new byte[frameSize];
                System.arraycopy(frameToAppend, offset, frame, 0, frameSize);
                offset += frameSize;
                frames.add(frame);
            }
        }
    }

}
