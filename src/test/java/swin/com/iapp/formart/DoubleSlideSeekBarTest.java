/*
 * Opens CutVoiceActivity on AppHost's backend, gives its range bar a 100-second maximum and drags
 * the end thumb with synthetic touch events, then reads the playback label. launchToken is set
 * before the activity is built.
 */
package swin.com.iapp.formart;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import swin.com.iapp.AppConfig;
import swin.com.iapp.AppHost;
import swin.com.iapp.R;

/** In the cut screen, dragging the range's end thumb to the middle makes the cut end half the clip. */
@RunWith(RobolectricTestRunner.class)
public class DoubleSlideSeekBarTest {

    @Test
    public void draggingTheEndThumbToTheMiddleEndsTheCutAtHalfTheClip() throws Exception {
        AppHost.boot();
        AppConfig.launchToken = "test";
        CutVoiceActivity cut = Robolectric.buildActivity(CutVoiceActivity.class).setup().get();
        DoubleSlideSeekBar bar = cut.findViewById(R.id.doubleslide_withrule);
        bar.setBigValue(100); // as the screen does once a 100 s clip is loaded

        // The end thumb starts at the bar's right edge, so the press lands on it.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth());
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.7f);
        // The move overshoots to 0.7 of the width and the release comes at half, so the expected
        // label shows that the release point sets the end: half of 100 s gives 00:50.
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f);

        assertEquals("播放:00:00/00:50", ((TextView) cut.findViewById(R.id.tv_bofang)).getText().toString());
    }

    /**
     * Each event sits at the bar's vertical centre, with its down time equal to its event time,
     * and is recycled after dispatch.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
