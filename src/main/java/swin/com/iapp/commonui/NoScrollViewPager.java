/*
 * A ViewPager whose swiping between pages is off until setSlide(true) turns it on; when it is off,
 * both touch handlers return false without passing the event to ViewPager.
 */
package swin.com.iapp.commonui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

    private boolean slideEnabled = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlide(boolean slide) {
        this.slideEnabled = slide;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && short-circuits, so ViewPager sees no touch events at all while sliding is off.
        return slideEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return slideEnabled && super.onInterceptTouchEvent(ev);
    }
}
