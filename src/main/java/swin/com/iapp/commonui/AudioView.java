/*
 * Draws the latest chunk of 16-bit PCM as one stroked path across the view. setWaveData decodes
 * the bytes into a new short array and swaps it in. It then requests a redraw with postInvalidate,
 * which may be called off the UI thread. onDraw reduces the samples to one peak per pixel column.
 */
package swin.com.iapp.commonui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音波形：把录音时收到的一段 16 位 PCM 数据画成一条波形
 */
public class AudioView extends View {

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private short[] samples = new short[0];

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wavePaint.setColor(Color.parseColor("#FF37B19E"));
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param data little-endian 16-bit PCM, as the recorder hands it over
     */
    public void setWaveData(byte[] data) {
        // A null input gives an empty array, and an odd trailing byte is dropped.
        short[] next = new short[data == null ? 0 : data.length / 2];
        for (int i = 0; i < next.length; i++) {
            // The low byte is masked to stop sign extension, and the shifted high byte keeps the
            // sign, so bytes 0x00, 0x80 give -32768.
            next[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        }
        samples = next;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float centerY = getHeight() / 2f;
        wavePath.reset();
        wavePath.moveTo(0, centerY);
        if (samples.length > 0 && width > 0) {
            // One point per pixel column: the loudest sample of the samples that fall in it
            for (int x = 0; x < width; x++) {
                // Column x covers samples from x*n/width up to (x+1)*n/width. The long math stops
                // x*n from overflowing. With 1000 samples and 250 columns, column 3 covers samples
                // 12 to 15. With fewer samples than columns, each column still takes at least one
                // sample.
                int from = (int) ((long) x * samples.length / width);
                int to = Math.max(from + 1, (int) ((long) (x + 1) * samples.length / width));
                int peak = 0;
                for (int i = from; i < to && i < samples.length; i++) {
                    // Keeps the sample with the largest magnitude, with its sign, so the line
                    // swings above or below the centre.
                    if (Math.abs(samples[i]) > Math.abs(peak)) {
                        peak = samples[i];
                    }
                }
                // A sample of 32767 reaches almost the top edge, and -32768 reaches the bottom
                // edge.
                wavePath.lineTo(x, centerY - peak * centerY / 32768f);
            }
        } else {
            // With no data or zero width, the path is a flat centre line.
            wavePath.lineTo(width, centerY);
        }
        canvas.drawPath(wavePath, wavePaint);
    }
}
