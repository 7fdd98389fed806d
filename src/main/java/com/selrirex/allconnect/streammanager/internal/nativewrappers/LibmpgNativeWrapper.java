package com.selrirex.allconnect.streammanager.internal.nativewrappers;

import unnamed.Logger;

/**
 *
 * Wrapper for the JNI calls to MPG123
 *
 */
public class LibmpgNativeWrapper {
    static {
        System.loadLibrary("mpg123");
    }

    private static native int ninitMP3(String m);
    private static native int nfeedmp3(int h, byte[] data);
    private static native int ndecodeMP3(int h, byte[] data);
    private static native int ninitFeed();
    private static native boolean ninitLib();
    private static native void ncleanupLib();
    private static native void ncleanupMP3();
    private static native int nseekTo(int pos);

    /**
     * Init the mpg123 library
     */
    public static boolean initLib() {
        return ninitLib();
    }

    /**
     * Clean up the mpg123 library
     */
    public static void cleanupLib() {
        ncleanupLib();
    }

    /**
     * Takes no argument and returns the native result as is.
     */
    public static int initFeed() {
        return ninitFeed();
    }

    /**
     * Cleanup mp3 decoder
     */
    public static void cleanupMp3() {
        Logger.info("Mp3 CleanUP");
        ncleanupMP3();
    }

    /**
     * Takes no handle, unlike the feed and decode calls.
     */
    public static int seekTo(int position) {
        return nseekTo(position);
    }

    /**
     * @param m Mp3 file path to be decoded
     * @return Handle for each individual mp3 file passed to be decoded
     */
    public static int initMp3(String m) {
        return ninitMP3(m);
    }

    /**
     * The argument order is swapped relative to nfeedmp3, which takes the handle first.
     */
    public static int feedMp3(byte[] data, int handle) {
        return nfeedmp3(handle, data);
    }

    /**
     * The whole array is passed and no length is sent, unlike the FFmpeg wrappers.
     */
    public static int decodeMp3(int handle, byte data[]) {
        return ndecodeMP3(handle, data);
    }
}
