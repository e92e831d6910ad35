// Stand-in for FFmpegCommand's FFmpegUtils (com.coder.ffmpeg.b.a, the short name the callers use):
// builds ffmpeg command lines.
package com.coder.ffmpeg.b;

public final class a {
    private a() {
    }

    /** transcode: the output's extension picks the format. */
    public static String[] a(String in, String out) {
        return new String[]{"ffmpeg", "-y", "-i", in, out};
    }

    /** to AAC, at 16 kHz or else 44.1 kHz. */
    public static String[] a(String in, String out, boolean is16k) {
        return new String[]{"ffmpeg", "-y", "-i", in, "-vn", "-c:a", "aac", "-ar", is16k ? "16000" : "44100", out};
    }

    /** to raw 16-bit mono PCM at the given sample rate. */
    public static String[] a(String in, String out, int sampleRate) {
        return new String[]{"ffmpeg", "-y", "-i", in, "-vn", "-f", "s16le", "-acodec", "pcm_s16le",
                "-ac", "1", "-ar", String.valueOf(sampleRate), out};
    }

    /** to raw 16-bit mono PCM at 24 kHz, the rate SILK voice clips use. */
    public static String[] b(String in, String out) {
        return a(in, out, 24000);
    }

    /** extract the audio track as AAC. */
    public static String[] c(String in, String out) {
        return new String[]{"ffmpeg", "-y", "-i", in, "-vn", "-c:a", "aac", out};
    }

    /** cut duration seconds from start second. */
    public static String[] a(String in, int start, int duration, String out) {
        return new String[]{"ffmpeg", "-y", "-i", in, "-ss", String.valueOf(start), "-t", String.valueOf(duration), out};
    }
}
