/*
 * Draws a horizontal track with two round thumbs marking a range from 0 to bigValue, labels each
 * thumb with its value cut to a whole number, and lets the user drag either thumb. Values map to
 * pixels linearly across the padded width, inset by the thumb radius so both thumbs stay fully
 * inside the view. Touch down picks a thumb. Each later event moves it, keeping start no greater
 * than end. Up or cancel reports the final range to the listener once.
 */
package swin.com.iapp.formart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 双滑块区间选择条：范围 0 到 bigValue（秒），拖动左右滑块选出剪切的起止时间，松手时回调
 */
public class DoubleSlideSeekBar extends View {

    public interface OnRangeListener {
        void onRangeChanged(float startValue, float endValue);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also insets the track at both ends, so a thumb centred on 0 or bigValue is not clipped.
     */
    private final float thumbRadius;
    private int bigValue;
    /**
     * The selected range in scale units; toValue and moveThumb keep 0 <= startValue <= endValue <=
     * bigValue.
     */
    private float startValue, endValue;
    // 0: none, 1: start thumb, 2: end thumb
    private int dragging;
    private OnRangeListener onRangeListener;

    public DoubleSlideSeekBar(Context context) {
        this(context, null);
    }

    public DoubleSlideSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleSlideSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and turned into pixels; at density 2 the thumb radius is 20 px and
        // each line is 8 px wide.
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.parseColor("#FFCCCCCC"));
        trackPaint.setStrokeWidth(4 * density);
        rangePaint.setColor(Color.parseColor("#FF37B19E"));
        rangePaint.setStrokeWidth(4 * density);
        textPaint.setColor(Color.parseColor("#FF333333"));
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRangeListener(OnRangeListener onRangeListener) {
        this.onRangeListener = onRangeListener;
    }

    /**
     * Sets the end of the scale; the whole scale becomes the selected range.
     */
    public void setBigValue(int bigValue) {
        // A negative end becomes 0, which leaves both thumbs at the left and makes onTouchEvent
        // ignore touches.
        this.bigValue = Math.max(0, bigValue);
        startValue = 0;
        endValue = this.bigValue;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Leaves room for a full thumb plus two text heights, so the label above the thumb fits.
        // The width is whatever the parent offers.
        int height = (int) (thumbRadius * 2 + textPaint.getTextSize() * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        // At least 1, so toValue never divides by zero when the view is narrower than its padding
        // and thumbs.
        return Math.max(1, getWidth() - getPaddingRight() - thumbRadius - left());
    }

    private float toX(float value) {
        // With bigValue 60 and a 300 px track starting at 20 px, value 15 maps to 20 + 0.25 * 300
        // = 95 px.
        return bigValue == 0 ? left() : left() + value / bigValue * trackWidth();
    }

    private float toValue(float x) {
        float value = (x - left()) / trackWidth() * bigValue;
        // Clamped, so a finger past either end pins the thumb to 0 or bigValue.
        return Math.max(0, Math.min(bigValue, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() - getPaddingBottom() - thumbRadius;
        canvas.drawLine(left(), y, left() + trackWidth(), y, trackPaint);
        float startX = toX(startValue), endX = toX(endValue);
        canvas.drawLine(startX, y, endX, y, rangePaint);
        canvas.drawCircle(startX, y, thumbRadius, rangePaint);
        canvas.drawCircle(endX, y, thumbRadius, rangePaint);
        float textY = y - thumbRadius - textPaint.getTextSize() / 2;
        canvas.drawText(String.valueOf((int) startValue), startX, textY, textPaint);
        canvas.drawText(String.valueOf((int) endValue), endX, textY, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no scale, returning false lets the parent handle the whole gesture.
        if (!isEnabled() || bigValue == 0) {
            return false;
        }
        float value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb follows the finger; on a tie the one on the finger's side
                if (Math.abs(value - startValue) < Math.abs(value - endValue)
                        || (startValue == endValue && value < startValue)) {
                    dragging = 1;
                } else {
                    dragging = 2;
                }
                // Stops a scrolling parent from taking over the horizontal drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps to the finger at once, not only on the first move.
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The up event carries the last position, so it is applied before the range is
                // reported.
                moveThumb(value);
                dragging = 0;
                if (onRangeListener != null) {
                    onRangeListener.onRangeChanged(startValue, endValue);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(float value) {
        if (dragging == 1) {
            // A thumb dragged past the other stops at it instead of crossing; start dragged to 50
            // with end at 40 stays at 40.
            startValue = Math.min(value, endValue);
        } else if (dragging == 2) {
            endValue = Math.max(value, startValue);
        }
        invalidate();
    }
}
