/*
 * Shows a bottom sheet for a profile entry, with one of two modes picked by the editable flag. In
 * edit mode the user types a description and a contact ID. Submit validates them and hands them to
 * the PutListener, and a balance row leads to MusicIconActivity. In read-only mode the given text
 * and ID are shown in disabled fields, with a copy action for the ID. Construction inflates the
 * view and dims the activity at once, and the dismiss listener restores the window.
 */
package swin.com.iapp.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import swin.com.iapp.MusicIconActivity;
import swin.com.iapp.R;
import swin.com.iapp.util.ClipboardUtil;
import swin.com.iapp.util.ToastUtil;

public class LoveBoxPutPopup {
    private Activity activity;
    private PopupWindow popupWindow;
    /**
     * The listener is read only when submit is tapped, so it may be set after construction, either
     * through setListener or directly. With a null listener a valid submit does nothing.
     */
    public PutListener listener;

    private String title;
    /**
     * Chooses the mode in build(). buttonText and balanceText are used only when it is true, and
     * introText and wechatId only when it is false.
     */
    private boolean editable;
    private String buttonText;
    private String introText;
    private String wechatId;
    private String balanceText;

    public LoveBoxPutPopup(Activity activity, String title, boolean editable, String buttonText, String introText, String wechatId, String balanceText) {
        this.activity = activity;
        this.title = title;
        this.editable = editable;
        this.buttonText = buttonText;
        this.introText = introText;
        this.wechatId = wechatId;
        this.balanceText = balanceText;
        build();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void build() {
        if (null != popupWindow && popupWindow.isShowing()) {
            return;
        }
        setWindowAlpha(0.7f);
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_lovebox_put, null);
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        TextView tv_lovebox_title = view.findViewById(R.id.tv_lovebox_title);
        // Declared final because the anonymous click listener below reads its text at click time.
        final EditText et_putdesc = view.findViewById(R.id.et_putdesc);
        final EditText et_wx = view.findViewById(R.id.et_wechat);
        TextView tv_copy = view.findViewById(R.id.tv_copy);
        Button btn_put = view.findViewById(R.id.btn_lovebox_put);
        LinearLayout layoutBalance = view.findViewById(R.id.ll_balance);
        TextView balance = view.findViewById(R.id.tv_balance);

        if (editable) {
            layoutBalance.setVisibility(View.VISIBLE);
            tv_copy.setVisibility(View.GONE);
            tv_lovebox_title.setText(String.format(activity.getResources().getString(R.string.lovebox_put_title), title));
            btn_put.setText(buttonText);
            balance.setText(balanceText);
            // Leaving through the balance row closes the sheet first and then opens
            // MusicIconActivity.
            layoutBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    MusicIconActivity.start(activity);
                }
            });

            btn_put.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    String introtxt = et_putdesc.getText().toString();
                    String wechat = et_wx.getText().toString();
                    // Length counts UTF-16 chars, so a 4-character description is rejected and a
                    // 5-character one passes. The checks run in order, so only the first failing
                    // one shows a toast.
                    if (introtxt.length() < 5) {
                        ToastUtil.showBottomToast("交友简介必须大于5个字");
                    } else if (TextUtils.isEmpty(wechat)) {
                        ToastUtil.showBottomToast("联系方式必须填写");
                    } else if (listener != null) {
                        listener.onSubmit(introtxt, wechat);
                    }
                }
            });
        } else {
            // Read-only mode shows the values passed to the constructor and disables both fields
            // so they cannot be changed.
            et_putdesc.setText(introText);
            et_wx.setText(wechatId);
            et_putdesc.setEnabled(false);
            et_wx.setEnabled(false);
            layoutBalance.setVisibility(View.GONE);
            tv_copy.setVisibility(View.VISIBLE);
            tv_lovebox_title.setText(String.format(activity.getResources().getString(R.string.lovebox_result_title), title));
            // With its label cleared, the button still closes the sheet when tapped.
            btn_put.setText("");
            btn_put.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            tv_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the wechatId given to the constructor rather than reading the field.
                    // That is the same value, since the field was filled from it and disabled.
                    ClipboardUtil.copyToClipboard(activity, wechatId);
                    ToastUtil.showBottomToast("微信号已复制");
                }
            });
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    public boolean isShowing() {
        if (null != popupWindow) {
            return popupWindow.isShowing();
        } else {
            return false;
        }
    }

    public void show() {
        if (null != popupWindow) {
            popupWindow.showAtLocation(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Sets the activity window's alpha, turning FLAG_DIM_BEHIND off for exactly 1.0f and on for
     * any other value. setAttributes pushes the changed params back so the window updates.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        if(alpha == 1.0f){
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(layoutParams);
    }

    public void setListener(PutListener listener) {
        this.listener = listener;
    }

    /**
     * Edit-mode callback, called only with a description of at least five characters and a
     * non-empty contact ID.
     */
    public interface PutListener {
        void onSubmit(String introText, String wechatId);
    }
}
