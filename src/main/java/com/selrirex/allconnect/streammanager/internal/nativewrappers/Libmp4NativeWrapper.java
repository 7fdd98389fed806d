package com.selrirex.allconnect.streammanager.internal.nativewrappers;

import unnamed.AudioFormat;
import unnamed.Logger;

/**
 *
 * Wrapper for FFMPEG's M4A decoder
 *
 */
public class Libmp4NativeWrapper {
    static {
        System.loadLibrary("ffmpeg-jni");
    }

    private static native int open(String m, int[] sampleInfo);
    private static native int decode(int h, byte[] data, int size);
    private static native int close(int h);

    private static int handle;
    private static AudioFormat audioFormat;


    /**
     * Closes whichever handle the last openFile stored. Only one file is tracked per class.
     */
    public static void close() {
        close(handle);
    }

    /**
     * The sample array starts zeroed and the static handle is overwritten. A handle of 0 means the
     * open failed.
     */
    public static boolean openFile(String file) {
        int sampleInfo[] = new int[3];
        handle = open(file, sampleInfo);
        Logger.info("open ret " + handle);
        audioFormat = new AudioFormat(sampleInfo[0], sampleInfo[1], sampleInfo[2]);
        Logger.info("Sample rate m4a is " + audioFormat.getSampleRate());
        return (handle != 0) ? true : false;
    }

    /**
     * The whole array is offered to the decoder, and its result is returned unchanged.
     */
    public static int decodeFrames(byte[] data) {
        int ret = decode(handle, data, data.length);
        return ret;
    }
}
