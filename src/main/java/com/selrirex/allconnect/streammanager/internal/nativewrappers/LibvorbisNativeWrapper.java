/*
 * Leaves OGG decoding to native code: openFile passes the path to the native open, which fills
 * rate, channels and bits, and decodeFrames asks the native decode to fill the whole buffer.
 */
package com.selrirex.allconnect.streammanager.internal.nativewrappers;

import unnamed.AudioFormat;
import unnamed.Logger;

/**
 *
 * Wrapper for the JNI calls to OGG
 *
 */
public class LibvorbisNativeWrapper {
    static {
        // Runs at class initialization; if the library is missing, initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("tremolo-jni");
    }

    private static native int open(String file, int[] sampleInfo);
    private static native int decode(int handle, byte[] buf, int size);

    private static AudioFormat audioFormat;
    private static int handle;

    public static void close(){

    }

    public static boolean openFile(String file) {
        int[] sampleInfo = new int[3];
        handle = open(file, sampleInfo);
        audioFormat = new AudioFormat(sampleInfo[0], sampleInfo[1], sampleInfo[2]);
        Logger.info("Sample rate ogg is " + audioFormat.getSampleRate());
        return (handle != 0);
    }

    public static int decodeFrames(byte[] buf) {
        return decode(handle, buf, buf.length);
    }
}
