/*
 * Grid layout manager that computes its own size from item sizes so the whole grid can be measured
 * as content. onMeasure walks every item, asks measureItem for a width and height including
 * margins, and sums one item per row (vertical) or per column (horizontal), taking the cross-axis
 * size from the first item. The shared measuredSize array carries each result back and is read
 * right after each call. An EXACTLY spec replaces the computed size on that axis.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

//自定义GridLayoutManager
public class FullyGridLayoutManager extends GridLayoutManager {
    /**
     * Scratch output reused on every call: index 0 is measured width plus horizontal margins,
     * index 1 is height plus vertical margins; if measuring fails it keeps its previous values.
     */
    private int[] measuredSize = new int[2];

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        int count = getItemCount();
        int span = getSpanCount();
        for (int i = 0; i < count; i++) {
            measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i,
                    View.MeasureSpec.UNSPECIFIED), measuredSize);
            // In horizontal mode each column's first item adds width, and the first item alone
            // fixes the height.
            if (getOrientation() == GridLayoutManager.HORIZONTAL) {
                if (i % span == 0) {
                    width = width + measuredSize[0];
                }
                if (i == 0) {
                    height = measuredSize[1];
                }
            } else {
                // Only items 0, span, 2*span and so on add: with span 3 and 7 items, indices 0, 3
                // and 6 add, so height is three times measuredSize[1].
                if (i % span == 0) {
                    height = height + measuredSize[1];
                }
                if (i == 0) {
                    width = measuredSize[0];
                }
            }
        }
        // EXACTLY assigns and then falls into empty cases, so only EXACTLY changes the value;
        // AT_MOST and UNSPECIFIED keep the computed size.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Separate State object owned by this manager; measureItem checks positions against its item
     * count.
     */
    final RecyclerView.State state = new RecyclerView.State();

    private void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec,
                             int heightSpec, int[] measuredDimension) {
        if (position < state.getItemCount()) {
            try {
                View view = recycler.getViewForPosition(0);
                if (view != null) {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft()
                            + getPaddingRight(), p.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop()
                            + getPaddingBottom(), p.height);
                    view.measure(childWidthSpec, childHeightSpec);
                    measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                    // The measured view is handed back to the recycler so it can be reused for
                    // layout.
                    recycler.recycleView(view);
                }
            } catch (Exception e) {
                // Any failure while obtaining or measuring the view is printed and swallowed,
                // leaving measuredDimension unchanged.
                e.printStackTrace();
            }
        }
    }
}
