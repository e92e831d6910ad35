/*
 * Drives the running app to the share hall's second tab and plays the first voice listed there,
 * using data from AppHost's booted backend. The first test counts the PCM bytes that
 * ShadowAudioTrack reports written and waits for the playing track to be released. The second
 * starts a preview, sends the activity through pause and stop, then moves the main clock past the
 * preview length and checks that the end notice never shows. AppHost.settle runs pending work
 * between steps.
 */
package swin.com.iapp.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioTrack;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import swin.com.iapp.AppHost;
import swin.com.iapp.MainActivity;
import swin.com.iapp.R;
import swin.com.iapp.adapter.HomePagerAdapter;
import swin.com.iapp.adapter.ShareTabPagerAdapter;

/** The share hall (音圈): a SILK voice plays through AudioTrack, decoded frame by frame; a preview ended by leaving says nothing later. */
@RunWith(RobolectricTestRunner.class)
public class OnlineVoiceFragmentTest {

    @Test
    public void aSilkVoiceInTheShareHallPlaysPcmOfItsLength() throws Exception {
        AppHost.boot();
        Activity main = AppHost.mainScreen();
        ViewPager home = main.findViewById(R.id.vp_home_page);
        home.setCurrentItem(2); // 音圈
        ViewPager hall = ((HomePagerAdapter) home.getAdapter()).getFragment(2).getView().findViewById(R.id.vp_floder_page);
        hall.setCurrentItem(1); // 最新
        AppHost.settle();

        // Atomic holders are used because the listener is called from the playback task's thread
        // while the test thread reads them.
        final AtomicInteger written = new AtomicInteger();
        final AtomicReference<AudioTrack> played = new AtomicReference<>();
        // Registered before the click so no written buffer is missed; the last track seen is kept
        // so its state can be watched.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            played.set(track);
            written.addAndGet(data.length);
        });
        RecyclerView voices = ((ShareTabPagerAdapter) hall.getAdapter()).getFragment(1).getView().findViewById(R.id.recyclerview);
        // Row 0 is the first voice the backend returns; the name check makes sure the click hits
        // the expected clip.
        View row = voices.getChildAt(0);
        assertEquals("早上好", ((TextView) row.findViewById(R.id.tv_voice_name)).getText().toString());
        row.findViewById(R.id.rl_play).performClick();
        AppHost.settle();
        // the task releases the track when it has played the clip
        for (int i = 0; i < 200 && (played.get() == null || played.get().getState() != AudioTrack.STATE_UNINITIALIZED); i++) {
            // Up to 200 rounds of 50 ms, about ten seconds, pumping the main looper each time so
            // callbacks posted by the task can run. With 48000 bytes less two 20 ms frames of 960
            // bytes each, about 46080 bytes are expected, inside the 46000 to 48000 bound.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // one second at 24 kHz, 16-bit: 48000 bytes, less the codec's look-ahead of two 20 ms frames
        assertTrue(String.valueOf(written.get()), written.get() >= 46000 && written.get() <= 48000);
    }

    @Test
    public void aPreviewStoppedByLeavingTheAppDoesNotAnnounceItsEndLater() throws Exception {
        AppHost.boot();
        // An ActivityController, unlike the first test's AppHost.mainScreen, lets the test drive
        // pause and stop itself.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.settle();
        ViewPager home = main.get().findViewById(R.id.vp_home_page);
        home.setCurrentItem(2); // 音圈
        ViewPager hall = ((HomePagerAdapter) home.getAdapter()).getFragment(2).getView().findViewById(R.id.vp_floder_page);
        hall.setCurrentItem(1); // 最新
        AppHost.settle();
        RecyclerView voices = ((ShareTabPagerAdapter) hall.getAdapter()).getFragment(1).getView().findViewById(R.id.recyclerview);
        voices.getChildAt(0).findViewById(R.id.rl_play).performClick(); // a preview of 5 s, as for anyone not VIP
        AppHost.settle();
        main.pause().stop(); // the user leaves the app: the preview stops
        // Six seconds of main-looper time is one more than the five-second preview, so an end
        // notice still scheduled would have fired by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The preview's end notice is pre_play_desc, which must be absent from every dialog text.
        assertFalse(AppHost.dialogTexts().contains(main.get().getString(R.string.pre_play_desc)));
    }
}
