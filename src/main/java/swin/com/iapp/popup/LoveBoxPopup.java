/*
 * Shows a bottom sheet for claiming a box, with a formatted title, the price and the current
 * balance. The constructor builds it and dims the window to 0.7 at once. The get button only
 * notifies GetListener and leaves the sheet open, so the caller closes it with dismiss(). The
 * balance row closes the sheet and opens MusicIconActivity. Every dismissal restores full opacity.
 */
package swin.com.iapp.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import swin.com.iapp.MusicIconActivity;
import swin.com.iapp.R;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * 一定义的Popup弹窗
 */
public class LoveBoxPopup {

    private PopupWindow popupWindow;
    private Activity activity;
    private String priceText, balance, boxTitle;
    /**
     * Public and nullable; without a listener the get button does nothing.
     */
    public GetListener listener;


    public LoveBoxPopup(Activity activity, String title, String amount, String balance) {
        this.activity = activity;
        this.boxTitle = title;
        this.priceText = amount;
        this.balance = balance;

        initPopup();
    }

    /**
     * Does nothing unless the sheet is showing, so callers such as onGet may call it more than
     * once.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    private void initPopup() {
        if (popupWindow != null && popupWindow.isShowing())
            return;
        setWindowAlpha(0.7f);
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_lovebox_get, null);
        popupWindow = new PopupWindow(view, MATCH_PARENT, WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        TextView tvTitle = view.findViewById(R.id.tv_lovebox_title);
        TextView tvAmount = view.findViewById(R.id.tv_get_price);
        Button btnGet = view.findViewById(R.id.btn_get);
        LinearLayout layoutBalace = view.findViewById(R.id.ll_balance);
        TextView tvBalance = view.findViewById(R.id.tv_balance);
        tvAmount.setText(priceText);
        // The lovebox_get_title resource is used as a format pattern with boxTitle as its only
        // argument; a pattern without a placeholder shows no title.
        tvTitle.setText(String.format(activity.getResources().getString(R.string.lovebox_get_title), boxTitle));
        tvBalance.setText(balance);
        layoutBalace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, which restores opacity, then starts the balance screen.
                dismiss();
                MusicIconActivity.start(activity);
            }
        });
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not dismiss; the listener decides whether the sheet stays open.
                if (listener != null)
                    listener.onGet();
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
            // Anchors to the first child of the content view, at the bottom and horizontally
            // centred; dimming was already applied at construction.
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
        // Exactly 1f clears FLAG_DIM_BEHIND; 0.7f from initPopup adds it.
        if (alpha == 1f)
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        else
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }

    public void setListener(GetListener listener) {
        this.listener = listener;
    }

    public interface GetListener {
        void onGet();
    }

}
