/*
 * Decodes a FLAC file with jflac into 16-bit stereo PCM and hands it out in caller-sized pieces.
 * All state is kept in static fields, so each openFile replaces the previous stream. openFile
 * calls open, which reads the metadata and reports rate, channels and bits. decodeFrames then
 * calls decode, which decodes a new FLAC frame only once the previous frame's PCM is used up.
 */
package com.selrirex.allconnect.streammanager.internal.nativewrappers;

import org.jflac.FLACDecoder;
import org.jflac.frame.Frame;
import org.jflac.metadata.StreamInfo;
import org.jflac.util.ByteData;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import unnamed.AudioFormat;
import unnamed.Logger;

/**
 *
 * Wrapper for the FLAC decoder (jflac): 16-bit little-endian interleaved stereo PCM (mono goes to both channels)
 *
 */
public class LibflacNativeWrapper {
    private static FLACDecoder decoder;
    /**
     * PCM of the current frame, and the count of its bytes already handed out; a null pcm makes
     * the next decode read a new frame.
     */
    private static ByteData pcm;
    private static int pcmOffset;
    private static BufferedInputStream stream;

    private static void closeStream() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
            stream = null;
        }
    }

    private static int open(String m, int[] sampleInfo) {
        try {
            closeStream();
            stream = new BufferedInputStream(new FileInputStream(m));
            decoder = new FLACDecoder(stream);
            decoder.readMetadata();
            StreamInfo info = decoder.getStreamInfo();
            sampleInfo[0] = info.getSampleRate();
            sampleInfo[1] = info.getChannels();
            sampleInfo[2] = info.getBitsPerSample();
            // Dropping the old PCM stops the first decode of a new file from returning the
            // previous file's leftovers.
            pcm = null;
            return 1;
        } catch (IOException e) {
            closeStream();
            decoder = null;
            return 0;
        }
    }

    /** Returns the bytes of PCM written into data, or -1 at the end. */
    private static int decode(int h, byte[] data, int size) {
        try {
            if (h == 0 || decoder == null) {
                return -1;
            }
            if (pcm == null || pcmOffset >= pcm.getLen()) {
                Frame frame = decoder.readNextFrame();
                if (frame == null) {
                    closeStream();
                    decoder = null;
                    return -1;
                }
                pcm = decoder.decodeFrame(frame, pcm);
                pcmOffset = 0;
                if (frame.header.channels == 1) {
                    // Mono is widened to stereo: output byte i takes mono byte i/4*2 + i%2, so
                    // bytes 0 to 3 take mono bytes 0,1,0,1 and bytes 4 to 7 take 2,3,2,3,
                    // repeating each 2-byte sample in both channels.
                    ByteData stereo = new ByteData(pcm.getLen() * 2);
                    for (int i = 0; i < pcm.getLen() * 2; i++) {
                        stereo.append(pcm.getData(i / 4 * 2 + i % 2));
                    }
                    pcm = stereo;
                }
            }
            // Copies at most size bytes and never past the end of the current frame, so a call can
            // return fewer bytes than data holds.
            int count = Math.min(size, pcm.getLen() - pcmOffset);
            System.arraycopy(pcm.getData(), pcmOffset, data, 0, count);
            pcmOffset += count;
            return count;
        } catch (IOException e) {
            return -1;
        }
    }

    private static int handle;
    private static AudioFormat audioFormat;

    public static boolean openFile(String file) {
        int sampleInfo[] = new int[3];
        handle = open(file, sampleInfo);
        // On failure sampleInfo stays all zero, so a rate of 0 is logged; the boolean result is
        // the only sign of the failure.
        audioFormat = new AudioFormat(sampleInfo[0], sampleInfo[1], sampleInfo[2]);
        Logger.info("Sample rate flac is " + audioFormat.getSampleRate());
        return (handle != 0) ? true : false;
    }

    public static int decodeFrames(byte[] data) {
        int ret = decode(handle, data, data.length);
        return ret;
    }
}
