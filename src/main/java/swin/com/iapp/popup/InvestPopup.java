/*
 * Shows a bottom payment sheet for a top-up, with the price shown as "¥" plus money and the amount
 * followed by "音币"; money "6" and amount "60" give "¥6" and "60音币". The constructor builds the
 * sheet and dims the window to 0.7 at once. Either payment row reports its method code and the
 * money string through PayListener before closing. The close icon only closes, and any dismissal
 * restores full opacity.
 */
package swin.com.iapp.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import swin.com.iapp.R;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * 一定义的Popup弹窗
 */
public class InvestPopup {

    private PopupWindow popupWindow;
    private Activity activity;
    private String money, amount;
    private TextView priceView, amountView;
    private LinearLayout wechatPayLayout, alipayLayout;
    private ImageView closeIcon;
    /**
     * Public and nullable; a payment tap without a listener still closes the sheet.
     */
    public PayListener listener;

    public InvestPopup(Activity activity, String money, String amount) {
        this.activity = activity;
        this.money = money;
        this.amount = amount;

        initPopup();
    }

    /**
     * Does nothing unless the popup is showing, so repeated calls are allowed.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    private void initPopup() {
        if (popupWindow != null && popupWindow.isShowing())
            return;
        setWindowAlpha(0.7f);
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_invest, null);
        popupWindow = new PopupWindow(view, MATCH_PARENT, WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        priceView = view.findViewById(R.id.tv_price_money);
        amountView = view.findViewById(R.id.tv_amount_yinbi);
        wechatPayLayout = view.findViewById(R.id.ll_wechatpay);
        alipayLayout = view.findViewById(R.id.ll_alipay);
        closeIcon = view.findViewById(R.id.iv_close);
        priceView.setText("¥"+money);
        amountView.setText(amount+"音币");

        // The listener runs before dismiss, so the window is still dimmed while onPay executes.
        wechatPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPay("wx", money);
                dismiss();
            }
        });
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPay("alipay", money);
                dismiss();
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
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

    public void show() {
        if (popupWindow != null) {
            // Anchors to the first child of the activity's content view, so the layout must
            // already be set; the sheet sits at the bottom, centred horizontally.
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
        // Only exactly 1f clears FLAG_DIM_BEHIND; other values add it, and setAttributes applies
        // the new alpha.
        if (alpha == 1f)
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        else
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    /**
     * payMethod is "wx" or "alipay" as sent by this popup; price is the money string passed to the
     * constructor.
     */
    public interface PayListener {
        void onPay(String payMethod, String price);
    }

}
