// Stand-in for SilkDecoder (com.zly.media.silk), a native SILK codec: hands the work to npm's
// silk-wasm, run by node with the glue stubs/node/silk.js (the build installs both under
// target/silk; the system property silk.glue names the script). Only the members the app calls are here.
package com.zly.media.silk;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SilkDecoder {
    private static final String TAG = "SilkDecoder";
    private static final int OUTPUT_RATE = 24000;

    private final int outputRate;
    private Process node;
    private DataInputStream answers;
    private byte[] pcm = new byte[0];

    /** The sample rate of decoded PCM. */
    public static int getSampleRate() {
        return OUTPUT_RATE;
    }

    /** Encodes the 16-bit mono PCM file src (24 kHz) into the SILK file dst; false on failure. */
    public static boolean encode(String src, String dst) {
        try {
            Process p = glue("encode", src, dst, String.valueOf(OUTPUT_RATE)).redirectErrorStream(true).start();
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            try (InputStream in = p.getInputStream()) {
                int n;
                while ((n = in.read(buf)) != -1) {
                    log.write(buf, 0, n);
                }
            }
            int code = p.waitFor();
            if (code != 0) {
                Log.e(TAG, "silk encode exited with " + code + ": " + log);
            }
            return code == 0;
        } catch (Exception e) {
            Log.e(TAG, "cannot run node", e);
            return false;
        }
    }

    private static ProcessBuilder glue(String... args) {
        String[] cmd = new String[args.length + 2];
        cmd[0] = "node";
        cmd[1] = System.getProperty("silk.glue");
        System.arraycopy(args, 0, cmd, 2, args.length);
        return new ProcessBuilder(cmd);
    }

    public SilkDecoder(int inputRate, int outputRate) {
        this.outputRate = outputRate;
    }

    /**
     * Decodes one frame of length bytes; the count of PCM bytes that getPcm() then holds (none for the
     * first two frames: the codec answers each frame two frames later), or -1 on failure.
     */
    public int decodeFrame(byte[] frame, int length) {
        try {
            if (node == null) {
                node = glue("decode", String.valueOf(outputRate)).redirectError(ProcessBuilder.Redirect.INHERIT).start();
                answers = new DataInputStream(node.getInputStream());
            }
            OutputStream out = node.getOutputStream();
            out.write(length);
            out.write(length >> 8);
            out.write(frame, 0, length);
            out.flush();
            int count = Integer.reverseBytes(answers.readInt());
            if (count < 0) {
                return -1;
            }
            pcm = new byte[count];
            answers.readFully(pcm);
            return count;
        } catch (IOException e) {
            Log.e(TAG, "cannot run node", e);
            return -1;
        }
    }

    /** The PCM of the last decoded frame. */
    public byte[] getPcm() {
        return pcm;
    }
}
