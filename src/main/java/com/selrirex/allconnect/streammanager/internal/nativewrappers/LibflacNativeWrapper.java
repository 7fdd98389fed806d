package com.selrirex.allconnect.streammanager.internal.nativewrappers;

import unnamed.AudioFormat;
import unnamed.Logger;

/**
 *
 * Wrapper for FFMPEG's FLAC decoder
 *
 */
public class LibflacNativeWrapper {
    static {
        System.loadLibrary("ffmpegFLAC-jni");
    }

    private static native int open(String m, int[] sampleInfo);
    private static native int decode(int h, byte[] data, int size);

    private static int handle;
    private static AudioFormat audioFormat;

    /**
     * The array starts zeroed, so any slot that open leaves unwritten reads as 0. This replaces
     * the one static handle, and it returns false when open gives 0.
     */
    public static boolean openFile(String file) {
        int sampleInfo[] = new int[3];
        handle = open(file, sampleInfo);
        audioFormat = new AudioFormat(sampleInfo[0], sampleInfo[1], sampleInfo[2]);
        Logger.info("Sample rate flac is " + audioFormat.getSampleRate());
        return (handle != 0) ? true : false;
    }

    /**
     * Decodes with the handle from the latest openFile. A null array throws before the native
     * call.
     */
    public static int decodeFrames(byte[] data) {
        int ret = decode(handle, data, data.length);
        return ret;
    }
}
