/*
 * Renders AudioView into an offscreen bitmap after feeding it PCM bytes, then checks single
 * pixels. NATIVE graphics mode makes Robolectric draw real pixels, which getPixel depends on. The
 * view is measured and laid out at 200 by 100 so that its size matches the bitmap that draw fills.
 */
package swin.com.iapp.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A loud recording chunk reaches the top of the view; silence stays on the middle line. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioViewTest {

    @Test
    public void loudPcmDrawsTheWaveUpToTheTop() {
        AudioView view = new AudioView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);

        // 800 bytes make 400 samples, all at the peak value.
        byte[] pcm = new byte[800];
        for (int i = 0; i < pcm.length; i += 2) {      // 16-bit little endian, full scale +32767
            pcm[i] = (byte) 0xff;
            pcm[i + 1] = 0x7f;
        }
        view.setWaveData(pcm);
        // Column 100 is the horizontal middle and row 0 is the top edge.
        assertNotEquals(Color.TRANSPARENT, draw(view).getPixel(100, 0));

        // All-zero bytes are silent samples: row 50 is the vertical middle, where the flat line is
        // drawn, while row 0 must stay untouched.
        view.setWaveData(new byte[800]);
        Bitmap silent = draw(view);
        assertEquals(Color.TRANSPARENT, silent.getPixel(100, 0));
        assertNotEquals(Color.TRANSPARENT, silent.getPixel(100, 50));
    }

    /**
     * A fresh transparent bitmap on each call, so pixels from the loud drawing cannot carry into
     * the silent one.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
