/*
 * Decodes the first audio track of an MP4 file with jcodec's AAC decoder into 16-bit stereo PCM,
 * handed out in caller-sized pieces. openFile runs open, which demuxes the file, builds the
 * decoder from the track's codec-private data and reports rate, channels and bits. decodeFrames
 * calls decode, which decodes one packet whenever the previous packet's PCM is used up. close
 * releases the file channel.
 */
package com.selrirex.allconnect.streammanager.internal.nativewrappers;

import org.jcodec.codecs.aac.AACDecoder;
import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.AudioBuffer;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import unnamed.AudioFormat;
import unnamed.Logger;

/**
 *
 * Wrapper for the M4A (AAC) decoder (jcodec): 16-bit little-endian interleaved stereo PCM (mono goes to both channels)
 *
 */
public class Libmp4NativeWrapper {
    private static SeekableByteChannel channel;
    private static DemuxerTrack track;
    private static AACDecoder decoder;
    /**
     * Starts empty so that the first decode reads a packet; the buffer's remaining bytes are the
     * PCM not yet handed out.
     */
    private static ByteBuffer pcm = ByteBuffer.allocate(0);

    private static int open(String m, int[] sampleInfo) {
        try {
            channel = NIOUtils.readableChannel(new File(m));
            // get(0) throws when the file has no audio track, and the catch below turns that into
            // a 0 handle.
            track = MP4Demuxer.createMP4Demuxer(channel).getAudioTracks().get(0);
            decoder = new AACDecoder(track.getMeta().getCodecPrivate());
            AudioCodecMeta meta = track.getMeta().getAudioCodecMeta();
            sampleInfo[0] = meta.getSampleRate();
            sampleInfo[1] = meta.getChannelCount();
            // The sample size is given in bytes, so a size of 2 becomes 16 bits.
            sampleInfo[2] = meta.getSampleSize() * 8;
            pcm = ByteBuffer.allocate(0);
            return 1;
        } catch (Exception e) {
            Logger.error("M4A open failed: " + e);
            return 0;
        }
    }

    /** Returns the bytes of PCM written into data, 0 when a packet gave none, or -1 at the end. */
    private static int decode(int h, byte[] data, int size) {
        try {
            if (h == 0 || track == null) {
                return -1;
            }
            if (!pcm.hasRemaining()) {
                Packet packet = track.nextFrame();
                if (packet == null) {
                    return -1;
                }
                // The decoder makes its own little-endian output buffer: the second argument is unused.
                AudioBuffer decoded = decoder.decodeFrame(packet.getData(), null);
                pcm = decoded.getData();
                if (decoded.getFormat().getChannels() == 1) {
                    // Mono is widened to stereo by absolute reads: output byte i reads pcm byte
                    // position + i/4*2 + i%2, so each 2-byte sample appears twice and pcm's own
                    // position is left alone.
                    ByteBuffer stereo = ByteBuffer.allocate(pcm.remaining() * 2);
                    for (int i = 0; i < stereo.capacity(); i++) {
                        stereo.put(pcm.get(pcm.position() + i / 4 * 2 + i % 2));
                    }
                    // flip sets the limit to the bytes written and the position to 0, so the copy
                    // below reads the stereo data.
                    stereo.flip();
                    pcm = stereo;
                }
            }
            // pcm.get advances the position, so leftover bytes go out on later calls before the
            // next packet is read.
            int count = Math.min(size, pcm.remaining());
            pcm.get(data, 0, count);
            return count;
        } catch (IOException e) {
            return -1;
        }
    }

    private static int close(int h) {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (IOException ignored) {
        }
        channel = null;
        // With track cleared, later decode calls return -1 until a new open.
        track = null;
        return 0;
    }

    private static int handle;
    private static AudioFormat audioFormat;


    public static void close() {
        close(handle);
    }

    public static boolean openFile(String file) {
        int sampleInfo[] = new int[3];
        handle = open(file, sampleInfo);
        Logger.info("open ret " + handle);
        audioFormat = new AudioFormat(sampleInfo[0], sampleInfo[1], sampleInfo[2]);
        Logger.info("Sample rate m4a is " + audioFormat.getSampleRate());
        return (handle != 0) ? true : false;
    }

    public static int decodeFrames(byte[] data) {
        int ret = decode(handle, data, data.length);
        return ret;
    }
}
