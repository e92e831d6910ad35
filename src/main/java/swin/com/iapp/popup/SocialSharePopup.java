/*
 * Shows a bottom share sheet that lists the given SocialBean items in a four-column grid and
 * reports the tapped item's package and app id through OnShareListener. The constructor only
 * builds the sheet; show() dims the window to 0.7 and places it, and every dismissal restores full
 * opacity.
 */
package swin.com.iapp.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.List;

import swin.com.iapp.R;
import swin.com.iapp.adapter.FullyGridLayoutManager;
import swin.com.iapp.adapter.SocialAdapter;
import swin.com.iapp.bean.SocialBean;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * 一定义的Popup弹窗
 */
public class SocialSharePopup {

    private PopupWindow popupWindow;
    private Activity activity;
    public OnShareListener listener;
    private List<SocialBean> socialBeans;


    public SocialSharePopup(Activity activity, List<SocialBean> beans) {
        this.activity = activity;
        this.socialBeans = beans;

        initPopup();
    }

    /**
     * Does nothing unless the sheet is showing.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    private void initPopup() {
        if (popupWindow != null && popupWindow.isShowing())
            return;
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_social, null);
        popupWindow = new PopupWindow(view, MATCH_PARENT, WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Focusable so the sheet takes key input while shown.
        popupWindow.setFocusable(true);
        RecyclerView socialList = view.findViewById(R.id.rv_recyclerview);
        // The grid is built with four columns in vertical, non-reversed order.
        socialList.setLayoutManager(new FullyGridLayoutManager(activity,4, GridLayoutManager.VERTICAL, false));
        SocialAdapter mAdapter = new SocialAdapter(activity);
        socialList.setAdapter(mAdapter);
        mAdapter.replaceItems(socialBeans);
        mAdapter.setListener(new SocialAdapter.SocialClickListener() {
            @Override
            public void onFunctionClick(String pkg, String appId) {
                // Without a listener a tap does nothing and the sheet stays open; with one, the
                // share is reported first and the sheet then closes.
                if (listener != null) {
                    listener.onShare(pkg, appId);
                    dismiss();
                }
            }
        });


        //在dismiss中恢复透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

    }

    /**
     * Reports false when no popup window exists.
     */
    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    public void show() {
        if (popupWindow != null) {
            // Dims first, then anchors to the first child of the content view at the bottom,
            // centred horizontally; the activity layout must already be set.
            setWindowAlpha(0.7f);
            popupWindow.showAtLocation(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }


    /**
     * 设置窗口透明度
     *
     * @param alpha ：透明度值
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        // Exactly 1f clears FLAG_DIM_BEHIND, and any other value, such as 0.7f from show(), adds
        // it; setAttributes applies the change.
        if (alpha == 1f)
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        else
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }

    public void setListener(OnShareListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the package and app id strings exactly as the adapter's click reports them.
     */
    public interface OnShareListener {
        void onShare(String pkg, String appId);
    }

}
