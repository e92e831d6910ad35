/*
 * Shows a bottom share sheet with a caption built from shareDesc and five targets for shareUrl.
 * Four targets pass the URL to ShareUtil.share and one copies it to the clipboard, and every
 * target closes the sheet afterwards. Unlike the other popups here, it dims the activity in show()
 * rather than at construction, and it restores the window through the dismiss listener.
 */
package swin.com.iapp.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import swin.com.iapp.R;
import swin.com.iapp.util.ClipboardUtil;
import swin.com.iapp.util.ShareUtil;
import swin.com.iapp.util.ToastUtil;

public class SharePopup {
    private Activity activity;
    /**
     * The only value the share targets act on; every button works with it.
     */
    private String shareUrl;
    /**
     * Inserted into the share_desc string resource by String.format to form the caption.
     */
    private String shareDesc;
    private String shareTitle;
    private String shareContent;
    private String shareImage;
    private String shareExtra;
    private PopupWindow popupWindow;

    private LinearLayout wxButton;
    private LinearLayout circleButton;
    private LinearLayout qqButton;
    private LinearLayout qzoneButton;
    private LinearLayout linkButton;

    // The seventh argument is accepted but not stored.
    public SharePopup(Activity activity, String shareDesc, String shareUrl, String shareTitle, String shareContent,
                      String shareImage, String wechatId, String shareExtra) {
        this.activity = activity;
        this.shareUrl = shareUrl;
        this.shareDesc = shareDesc;
        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
        this.shareImage = shareImage;
        this.shareExtra = shareExtra;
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
        // build() does no dimming, so creating the object leaves the activity untouched until
        // show() is called.
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_share, null);
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        TextView tv_share_desc = view.findViewById(R.id.tv_share_desc);
        // The resource string serves as the format pattern, with shareDesc as its only argument.
        tv_share_desc.setText(String.format(activity.getResources().getString(R.string.share_desc), shareDesc));

        wxButton = view.findViewById(R.id.ll_share_wx);
        circleButton = view.findViewById(R.id.ll_share_circle);
        qqButton = view.findViewById(R.id.ll_share_qq);
        qzoneButton = view.findViewById(R.id.ll_share_qzone);
        linkButton = view.findViewById(R.id.ll_share_link);

        // This button and the next three all make the same ShareUtil.share(activity, shareUrl)
        // call, so which one is tapped does not change the arguments passed.
        wxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.share(activity, shareUrl);
                // Closes after handing off, which also fires the dismiss listener and undoes the
                // dim.
                dismiss();
            }
        });
        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.share(activity, shareUrl);
                dismiss();
            }
        });
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.share(activity, shareUrl);
                dismiss();
            }
        });
        qzoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.share(activity, shareUrl);
                dismiss();
            }
        });
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the link instead of sharing it, and confirms with a system toast before
                // closing.
                ClipboardUtil.copyToClipboard(activity, shareUrl);
                ToastUtil.showSystemToast("链接已复制！");
                dismiss();
            }
        });
        // Every close path ends here, resetting the alpha and the dim flag that show() set.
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
            // Dims before showing so the activity is already darkened when the sheet appears.
            // Because build() does not dim, each show and dismiss cycle dims and restores exactly
            // once.
            setWindowAlpha(0.7f);
            popupWindow.showAtLocation(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Alpha 1.0f clears FLAG_DIM_BEHIND and any other value sets it; setAttributes then applies
     * the changed params.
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
}
