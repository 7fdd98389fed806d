/*
 * Encodes 1408 bytes of 16-bit PCM with LibalacNativeWrapper.encode and decodes the result with
 * RaopReceiver.decodeFrame. It checks the size and first byte of an uncompressed frame, and
 * whether the samples come back with their bytes swapped, depending on the boolean flag.
 */
package com.selrirex.allconnect.streammanager.internal.nativewrappers;

import org.junit.Test;

import standins.RaopReceiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class LibalacNativeWrapperTest {

    @Test
    public void verbatimFrameCarriesTheSamplesBigEndian() {
        byte[] pcm = new byte[1408];
        byte[] swapped = new byte[1408];
        // swapped holds each 16-bit sample with its two bytes exchanged. Decoding the frame
        // encoded with false is expected to give this back.
        for (int i = 0; i < pcm.length; i += 2) {
            pcm[i] = (byte) (i * 31);
            pcm[i + 1] = (byte) (i * 7 + 3);
            swapped[i] = pcm[i + 1];
            swapped[i + 1] = pcm[i];
        }
        // The 15 bytes beyond the sample data leave room for the frame's header bits and end tag.
        byte[] out = new byte[1408 + 15];
        int size = LibalacNativeWrapper.encode(pcm, out, false, pcm.length);
        // 3-bit element, 4+12 unused bits, 3 flags, the not-compressed bit, 16 bits a sample, end tag
        assertEquals((23 + 1408 * 8 + 3 + 7) / 8, size);
        assertEquals(0x20, out[0] & 0xff);
        assertArrayEquals(swapped, RaopReceiver.decodeFrame(out, 0, size));
        // Encoding with true instead decodes to pcm unchanged, so that flag decides whether the
        // bytes are swapped.
        assertArrayEquals(pcm, RaopReceiver.decodeFrame(out, 0, LibalacNativeWrapper.encode(pcm, out, true, pcm.length)));
    }
}
