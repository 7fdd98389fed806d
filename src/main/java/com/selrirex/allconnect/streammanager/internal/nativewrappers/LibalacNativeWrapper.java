package com.selrirex.allconnect.streammanager.internal.nativewrappers;

/**
 * ALAC encoder for the AirPlay audio stream, in Java: each frame of 16-bit stereo PCM becomes one
 * uncompressed ("verbatim") ALAC frame: a channel-pair element whose header has the
 * not-compressed flag set, the samples as big-endian 16-bit values, then the end tag.
 */
public class LibalacNativeWrapper {

    private static final int ELEMENT_CHANNEL_PAIR = 1;
    private static final int ELEMENT_END = 7;

    public static void initEncoder() {
    }

    public static void releaseEncoder() {
    }

    /**
     * Encodes len bytes of pcm (little-endian samples unless bigEndian) into out and returns the
     * number of bytes written: len + 4 at most.
     */
    public static int encode(byte[] pcm, byte[] out, boolean bigEndian, int len) {
        BitWriter writer = new BitWriter(out);
        writer.write(ELEMENT_CHANNEL_PAIR, 3);
        writer.write(0, 4);      // element instance
        writer.write(0, 12);     // unused
        writer.write(0, 1);      // no sample count: a full frame
        writer.write(0, 2);      // no shifted bytes
        writer.write(1, 1);      // not compressed
        for (int i = 0; i + 1 < len; i += 2) {
            int sample = bigEndian ? ((pcm[i] & 0xff) << 8) | (pcm[i + 1] & 0xff)
                    : ((pcm[i + 1] & 0xff) << 8) | (pcm[i] & 0xff);
            writer.write(sample, 16);
        }
        writer.write(ELEMENT_END, 3);
        return writer.length();
    }

    private static final class BitWriter {
        private final byte[] out;
        private int bit;

        BitWriter(byte[] out) {
            this.out = out;
        }

        void write(int value, int bits) {
            for (int i = bits - 1; i >= 0; i--) {
                int index = bit >> 3;
                if ((bit & 7) == 0) {
                    out[index] = 0;
                }
                if (((value >> i) & 1) != 0) {
                    out[index] |= (byte) (0x80 >> (bit & 7));
                }
                bit++;
            }
        }

        int length() {
            return (bit + 7) >> 3;
        }
    }
}
