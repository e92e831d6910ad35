/*
 * Shows a centred promotional image popup described by a PopWindowBean and routes a tap on the
 * image by the bean's type. The image is loaded with Glide. A tap closes the popup, then opens a
 * web page in-app or in a browser, the bind-mobile screen, or one of three screens that first
 * require a stored user token. Dimming to 0.8 happens in show(), and dismissal restores full
 * opacity.
 */
package swin.com.iapp.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;

import swin.com.iapp.BindMobileActivity;
import swin.com.iapp.InviteActivity;
import swin.com.iapp.OpenVipActivity;
import swin.com.iapp.R;
import swin.com.iapp.VoiceAuthActivity;
import swin.com.iapp.WebViewActivity;
import swin.com.iapp.bean.PopWindowBean;
import swin.com.iapp.util.DeviceUtil;
import swin.com.iapp.util.PrefsUtil;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class InvitePopup {

    private PopupWindow popupWindow;
    private Activity activity;

    public InvitePopup(Activity activity, PopWindowBean bean) {
        this.activity = activity;

        initPopup(bean);
    }

    /**
     * Reads the token from preferences on each call. When it is empty, it opens the bind-mobile
     * screen and returns false so the caller skips its target screen.
     */
    protected boolean checkLogin(Context context) {
        String token = PrefsUtil.getString(context, "user_token", "");
        if (TextUtils.isEmpty(token)) {
            BindMobileActivity.start(context);
            return false;
        }
        return true;
    }

    private void initPopup(PopWindowBean bean) {
        // Read once while building the popup; types 1 and 5 append this captured value, even if
        // the stored token changes before the tap.
        String token = PrefsUtil.getString(activity, "user_token", "");
        if (popupWindow != null && popupWindow.isShowing())
            return;
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_invite, null);
        popupWindow = new PopupWindow(view, MATCH_PARENT, WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Not focusable and not closed by outside touches, so the close icon or a tap on the image
        // closes it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
       ImageView inviteImage  = view.findViewById(R.id.riv_invite);
        ImageView closeView = view.findViewById(R.id.iv_close);
        String imageUrl = bean.getImageUrl();
        String type = bean.getType();
        String webViewUrl = bean.getWebViewUrl();
        Glide.with(activity).load(imageUrl).into(inviteImage);
        inviteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Any other type string only closes the popup. For example, type "1" with web URL
                // u opens u?systemVersion=<system version>&userToken=<token> in WebViewActivity.
                switch (type){
                    case "1"://原生打开网页
                        WebViewActivity.start(activity, webViewUrl + "?systemVersion="+DeviceUtil.getSystemVersion()+"&userToken="+token);
                        break;
                    case "2"://绑定手机
                        // Opens without a login check, unlike types 3, 4 and 6.
                        BindMobileActivity.start(activity);
                        break;
                    case "3"://开通会员
                        if (checkLogin(activity))
                            OpenVipActivity.start(activity);
                        break;
                    case "4"://邀请好友
                        if (checkLogin(activity))
                            InviteActivity.start(activity);
                        break;
                    case "5"://浏览器打开网页
                        // Skipped entirely when the URL is empty; the popup is already closed
                        // either way.
                        if(!TextUtils.isEmpty(webViewUrl)){
                            // Guarded because starting ACTION_VIEW throws when no installed app
                            // can handle the URI; the failure is only printed.
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(webViewUrl + "?systemVersion="+ DeviceUtil.getSystemVersion()+"&userToken="+token));
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case "6"://声音认证
                        if(checkLogin(activity))
                            VoiceAuthActivity.start(activity);
                        break;
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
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
            // Dims before showing; the anchor is the first child of the content view, so the
            // activity's layout must already be set.
            setWindowAlpha(0.8f);
            popupWindow.showAtLocation(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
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
        // Exactly 1f clears FLAG_DIM_BEHIND, and other values such as 0.8f add it; setAttributes
        // applies the change.
        if (alpha == 1f)
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        else
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }

}
