// Stand-in for Banner (com.youth.banner): shows its items one at a time through the ImageLoader,
// turning to the next after the delay while it is on screen.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Items are stacked ImageViews switched by visibility, so there is no swiping, page animation or
 * indicator dots, all of which the library's Banner gives through its ViewPager.
 */
public class Banner extends FrameLayout {
    private final List<Object> items = new ArrayList<>();
    private ImageLoader imageLoader;
    private int delayTime = 2000;
    private boolean started;
    private int current;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 1) {
                getChildAt(current).setVisibility(View.GONE);
                current = (current + 1) % getChildCount();
                getChildAt(current).setVisibility(View.VISIBLE);
                postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner setImageLoader(ImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    public Banner setDelayTime(int ms) {
        delayTime = ms;
        return this;
    }

    /** Replaces the items; shown at once when the banner has started. */
    public void update(List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        if (started) {
            show();
        }
    }

    public Banner start() {
        started = true;
        show();
        return this;
    }

    private void show() {
        removeCallbacks(turn);
        removeAllViews();
        current = 0;
        for (int i = 0; i < items.size(); i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), items.get(i), image);
            }
        }
        if (isAttachedToWindow()) {
            postDelayed(turn, delayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            removeCallbacks(turn);
            postDelayed(turn, delayTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
