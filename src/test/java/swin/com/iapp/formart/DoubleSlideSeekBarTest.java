package swin.com.iapp.formart;

import static org.junit.Assert.assertArrayEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Dragging the end thumb of the cut range reports the new range when the finger lifts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DoubleSlideSeekBarTest {

    @Test
    public void draggingTheEndThumbToTheMiddleReportsHalfTheScale() {
        DoubleSlideSeekBar bar = new DoubleSlideSeekBar(RuntimeEnvironment.getApplication());
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        bar.setBigValue(100);
        final float[] range = new float[2];
        bar.setOnRangeListener((start, end) -> { range[0] = start; range[1] = end; });

        touch(bar, MotionEvent.ACTION_DOWN, 1000);
        touch(bar, MotionEvent.ACTION_MOVE, 700);
        touch(bar, MotionEvent.ACTION_UP, 500);

        assertArrayEquals(new float[]{0f, 50f}, range, 0.01f);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 90, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
