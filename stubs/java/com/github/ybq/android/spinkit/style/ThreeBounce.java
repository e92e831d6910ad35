// Stand-in for SpinKit's ThreeBounce sprite: a loading drawable of three dots that grow and shrink
// in turn while it runs.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class ThreeBounce extends Drawable implements Animatable, Runnable {
    private static final long FRAME_MS = 50;
    private static final long CYCLE_MS = 1400;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime;
    private boolean running;

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float step = b.width() / 3f;
        float maxRadius = Math.min(step, b.height()) / 2f;
        long t = running ? SystemClock.uptimeMillis() - startTime : 0;
        for (int i = 0; i < 3; i++) {
            double phase = ((t + i * CYCLE_MS / 6) % CYCLE_MS) / (double) CYCLE_MS;
            float scale = (float) Math.abs(Math.sin(phase * Math.PI));
            canvas.drawCircle(b.left + step * (i + 0.5f), b.exactCenterY(), maxRadius * scale, paint);
        }
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
