package swin.com.iapp.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playing a clip through the AudioTrack: the file is let go, and its end is told once, on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayTaskTest {

    private static void play(File clip, AudioPlayTask.PlaybackListener listener) throws Exception {
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);
        AudioPlayTask task = new AudioPlayTask(track, clip.getPath(), 4096);
        task.setListener(listener);
        task.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** This process's open descriptors of a file. */
    private static int opened(File file) throws IOException {
        int n = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                n += Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath()) ? 1 : 0;
            } catch (IOException closedMeanwhile) {
                // not ours
            }
        }
        return n;
    }

    @Test
    public void aPlayedSoulClipIsClosed() throws Exception {
        File clip = new File(FileUtils.getCacheDir(), "a.16k_soul");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[20000]);
        play(clip, null);
        assertEquals(0, opened(clip));
    }

    @Test
    public void aSilkClipThatEndsEarlyEndsOnceOnTheMainThread() throws Exception {
        File clip = new File(FileUtils.getCacheDir(), "cut.slk");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), "\u0002#!SILK_V3x".getBytes("ISO-8859-1")); // a frame length cut after one byte
        List<Thread> ends = Collections.synchronizedList(new ArrayList<Thread>());
        play(clip, () -> ends.add(Thread.currentThread()));
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), ends);
    }
}
