// Stand-in for FFmpegCommand's FFmpegUtils: builds ffmpeg command lines.
package com.coder.ffmpeg.utils;

public final class FFmpegUtils {
    private FFmpegUtils() {
    }

    /** The output's extension picks the format. */
    public static String[] transformAudio(String in, String out) {
        return new String[]{"ffmpeg", "-y", "-i", in, out};
    }

    /** To AAC, at 16 kHz or else 44.1 kHz. */
    public static String[] transformAudio(String in, String out, boolean is16k) {
        return new String[]{"ffmpeg", "-y", "-i", in, "-vn", "-c:a", "aac", "-ar", is16k ? "16000" : "44100", out};
    }

    /** To raw 16-bit mono PCM at the given sample rate. */
    public static String[] decodeAudio(String in, String out, int sampleRate) {
        return new String[]{"ffmpeg", "-y", "-i", in, "-vn", "-f", "s16le", "-acodec", "pcm_s16le",
                "-ac", "1", "-ar", String.valueOf(sampleRate), out};
    }

    /** To raw 16-bit mono PCM at 24 kHz, the rate SILK voice clips use. */
    public static String[] decodeAudio(String in, String out) {
        return decodeAudio(in, out, 24000);
    }

    /** The audio track as AAC. */
    public static String[] extractAudio(String in, String out) {
        return new String[]{"ffmpeg", "-y", "-i", in, "-vn", "-c:a", "aac", out};
    }

    /** Cuts duration seconds from start second. */
    public static String[] cutAudio(String in, int start, int duration, String out) {
        return new String[]{"ffmpeg", "-y", "-i", in, "-ss", String.valueOf(start), "-t", String.valueOf(duration), out};
    }
}
