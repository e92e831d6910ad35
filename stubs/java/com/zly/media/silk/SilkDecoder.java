// Stand-in for SilkDecoder (com.zly.media.silk), a native SILK codec. No served package decodes or
// encodes SILK, so this one cannot: decoding reports an error at the first frame and encoding
// reports failure. Only the members the app calls are here.
package com.zly.media.silk;

public class SilkDecoder {
    private static final int OUTPUT_RATE = 24000;

    /** The sample rate of decoded PCM. */
    public static int a() {
        return OUTPUT_RATE;
    }

    /** Encodes the PCM file src into the SILK file dst; false: not possible here. */
    public static boolean a(String src, String dst) {
        return false;
    }

    public SilkDecoder(int inputRate, int outputRate) {
    }

    /** Decodes one frame of length bytes; a negative count: not possible here. */
    public int a(byte[] frame, int length) {
        return -1;
    }

    /** The PCM of the last decoded frame: none here. */
    public byte[] b() {
        return new byte[0];
    }
}
