/*
 * Shows a modal loading dialog with a three-dot animated indicator and up to two text lines;
 * touches outside it do not cancel it. The constructor applies the CustomProgressDialog style, and
 * setupDialog inflates progress_dialog and binds both text views. setMessage and setMessages then
 * show or hide each line depending on whether its text is empty.
 */
package swin.com.iapp.commonui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ybq.android.spinkit.style.ThreeBounce;

import swin.com.iapp.R;

/**
 * 定义的通用的loading dialog
 */
public class LoadingDialog extends Dialog {
    private TextView messageView;
    private TextView messageDetailView;

    public LoadingDialog(@NonNull Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context,
                         String message) {
        super(context, R.style.CustomProgressDialog);
        // The context is cast to Activity, so any other Context type throws ClassCastException.
        // The detail line starts empty and is therefore hidden.
        setupDialog(((Activity) context), message, "");
    }

    private void setupDialog(Activity activity,
                             String message,
                             String messageDetail) {
        // For a finishing activity nothing is inflated, so messageView stays null and later
        // setMessages calls return without effect.
        if (activity.isFinishing()) {
            dismiss();
            return;
        }
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.progress_dialog);
        messageView = findViewById(R.id.progress_message);
        messageDetailView = findViewById(R.id.progress_message_detail);
        // 使用 SpinKit 动画作为加载图标
        ProgressBar progress = findViewById(R.id.progress);
        ThreeBounce drawable = new ThreeBounce();
        drawable.setBounds(0, 0, 100, 100);
        drawable.setColor(Color.parseColor("#FF6D7B7C"));
        progress.setIndeterminateDrawable(drawable);
        setMessages(message, messageDetail);
    }

    public void setMessage(String message) {
        setMessages(message, "");
    }

    public void setMessages(String message,
                            String messageDetail) {
        // Covers the case where setupDialog returned early for a finishing activity.
        if (messageView == null) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }

        if (TextUtils.isEmpty(messageDetail)) {
            messageDetailView.setVisibility(View.GONE);
        } else {
            messageDetailView.setVisibility(View.VISIBLE);
            messageDetailView.setText(messageDetail);
        }
    }

    @Override // 不处理窗口焦点变化
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
