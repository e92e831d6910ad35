/*
 * Loads each banner image with Glide and makes it clickable, dispatching on the banner's type code
 * to an in-app page, a web page or the system browser. Types "1" and "5" append the system version
 * and the user token to the banner's URL as query parameters; "2" opens the phone-binding page
 * directly; the other known types first require a stored user token through hasToken. Type "9"
 * reuses the URL field as a folder id. A type code matching no case does nothing on tap.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

import swin.com.iapp.BindMobileActivity;
import swin.com.iapp.FloderDetailActivity;
import swin.com.iapp.InviteActivity;
import swin.com.iapp.LoveBoxActivity;
import swin.com.iapp.OpenVipActivity;
import swin.com.iapp.PrizeActivity;
import swin.com.iapp.VoiceAuthActivity;
import swin.com.iapp.WebViewActivity;
import swin.com.iapp.bean.BannerBean;
import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.util.DeviceUtil;
import swin.com.iapp.util.PrefsUtil;

// 广告
public class GlideImageLoader extends ImageLoader {
    public final static String TO_WEB_VIEW = "1";//打开内部链接
    public final static String TO_BINDMOBILE = "2";//绑定手机页面
    public final static String TO_OPEN_VIP = "3";//vip开通
    public final static String TO_INVITE = "4";//邀请页面
    public final static String TO_NATIVE_WEB_VIEW = "5";//用浏览器打开
    public final static String TO_VOICE_AUTH = "6";//录音认证
    public final static String TO_SIGNUP = "7";//打开签到页
    public final static String TO_LOVEBOX = "8";// 影音盒子页面
    public final static String TO_VOICEFLODER = "9";// 语音文件夹详情

    /**
     * Returns true only when a non-empty user_token is stored; otherwise it opens the
     * phone-binding page as a side effect and returns false, so callers just skip their own
     * navigation.
     */
    protected boolean hasToken(Context context) {
        if (TextUtils.isEmpty(PrefsUtil.getString(context, "user_token", ""))) {
            BindMobileActivity.start(context);
            return false;
        } else return true;
    }

    @Override
    public void displayImage(final Context context, Object path, ImageView imageView) {
        // Read once when the banner is displayed, so URLs built on tap carry the token as it was
        // at display time, not at click time.
        final String token = PrefsUtil.getString(context, "user_token", "");
        // The banner library passes each item of its image list here; an item that is not a
        // BannerBean makes this cast throw.
        BannerBean banner = (BannerBean) path;
        final String imageUrl = banner.getImageUrl();
        final String type = banner.getType();
        final String webViewUrl = banner.getWebViewUrl();
        Glide.with(
                context).
                load(imageUrl).
                into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case TO_WEB_VIEW:
                        // The parameters are joined with "?", e.g. a base URL U becomes
                        // U?systemVersion=<version>&userToken=<token>.
                        WebViewActivity.start(context, webViewUrl +
                                "?systemVersion=" + DeviceUtil.getSystemVersion() +
                                "&userToken=" + token);
                        break;
                    case TO_BINDMOBILE:
                        BindMobileActivity.start(context);
                        break;
                    case TO_OPEN_VIP:
                        if (hasToken(context))
                            OpenVipActivity.start(context);
                        break;
                    case TO_INVITE:
                        if (hasToken(context))
                            InviteActivity.start(context);
                        break;
                    case TO_NATIVE_WEB_VIEW:
                        // Skipped when the banner has no URL; if starting the VIEW intent throws,
                        // the exception is only printed.
                        if (!TextUtils.isEmpty(webViewUrl)) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(webViewUrl +
                                        "?systemVersion=" + DeviceUtil.getSystemVersion()
                                        + "&userToken=" + token);
                                intent.setData(content_url);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case TO_VOICE_AUTH:
                        if (hasToken(context))
                            VoiceAuthActivity.start(context);
                        break;
                    case TO_SIGNUP:
                        if (hasToken(context))
                            PrizeActivity.start(context);
                        break;
                    case TO_LOVEBOX:
                        if (hasToken(context))
                            LoveBoxActivity.start(context);
                        break;
                    // Only the id is set on a fresh VoiceFloderBean, taken from webViewUrl; false
                    // is passed through to FloderDetailActivity unchanged.
                    case TO_VOICEFLODER: {
                        if (hasToken(context)) {
                            VoiceFloderBean bean = new VoiceFloderBean();
                            bean.setId(webViewUrl);
                            FloderDetailActivity.start(context, bean, false);
                        }
                        break;
                    }
                }
            }
        });
    }
}
