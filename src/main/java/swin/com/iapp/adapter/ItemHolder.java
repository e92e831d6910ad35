/*
 * Row holder that gives rows without their own background a selectable background from the theme,
 * and caches child views by id.
 */
package swin.com.iapp.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;

public class ItemHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> cachedViews = new SparseArray<View>();


    public ItemHolder(View view) {
        super(view);
        if (view.getBackground() == null) {
            final TypedValue value = new TypedValue();
            final Resources.Theme theme = view.getContext().getTheme();
            // Padding is saved first because setting a background resource can apply the
            // drawable's own padding; restoring it below keeps the layout's padding.
            int paddingTop = view.getPaddingTop();
            int paddingBottom = view.getPaddingBottom();
            int paddingLeft = view.getPaddingLeft();
            int paddingRight = view.getPaddingRight();
            if (theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
                view.setBackgroundResource(value.resourceId);
            }
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }


    @SuppressWarnings("unchecked")
    public <T extends View> T findViewCached(int resId) {
        View view = cachedViews.get(resId);
        // A view that is not found stays null in the cache, so its id is searched again on every
        // call.
        if (view == null) {
            view = itemView.findViewById(resId);
            cachedViews.put(resId, view);
        }
        return (T) view;
    }

}
