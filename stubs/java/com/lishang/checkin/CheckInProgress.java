// Stand-in for CheckInProgress (com.lishang.checkin): a row of check-in days, each showing its score
// above its date, marked when checked in, as the adapter tells.
package com.lishang.checkin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CheckInProgress extends LinearLayout {
    private static final int CHECKED = 0xFFFF9800;
    private static final int OPEN = 0xFFBDBDBD;
    private Adapter adapter;

    /** The check-in days. */
    public abstract static class Adapter {
        private CheckInProgress view;

        public abstract String getDate(int position);

        public abstract String getScore(int position);

        public abstract boolean isCheckIn(int position);

        /** Whether the day is shown as the current day. */
        public abstract boolean isCurrentDay(int position);

        /** The number of days. */
        public abstract int getCount();

        public void notifyDataSetChanged() {
            if (view != null) {
                view.rebuild();
            }
        }
    }

    public CheckInProgress(Context context) {
        this(context, null);
    }

    public CheckInProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.view = this;
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    private void rebuild() {
        removeAllViews();
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            boolean checked = adapter.isCheckIn(i);
            TextView score = new TextView(getContext());
            score.setGravity(Gravity.CENTER);
            score.setPadding(pad, pad, pad, pad);
            score.setText(adapter.getScore(i));
            score.setTextColor(Color.WHITE);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(checked ? CHECKED : OPEN);
            score.setBackground(dot);
            TextView date = new TextView(getContext());
            date.setGravity(Gravity.CENTER);
            date.setText(adapter.getDate(i));
            date.setTextColor(checked ? CHECKED : Color.GRAY);
            if (adapter.isCurrentDay(i)) {
                date.setTypeface(Typeface.DEFAULT_BOLD);
            }
            LinearLayout day = new LinearLayout(getContext());
            day.setOrientation(VERTICAL);
            day.setGravity(Gravity.CENTER_HORIZONTAL);
            day.addView(score);
            day.addView(date);
            addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
