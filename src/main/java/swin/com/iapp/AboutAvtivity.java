/*
 * Provides the About screen, which shows the app version, links to channel-specific agreement and
 * privacy pages, a personalized-recommendation switch, an update check and an account
 * cancellation. initViews wires every control to this activity's onClick or to inline listeners,
 * and onClick sends each tap to a page, a server call or a confirmation dialog. The update check
 * and the cancellation both copy the base activity's request parameters into a map, serialize it
 * to JSON, AES-encrypt it with AppConfig.AES_KEY and post it as one "key" field, then branch on
 * the response code string. The recommendation switch keeps its state in the "user_tuijian"
 * preference and reports each change to the server.
 */
package swin.com.iapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.xuexiang.xupdate.XUpdate;

import java.util.HashMap;

import swin.com.iapp.base.ActivityStack;
import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.VersionBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.DeviceUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.PrefsUtil;
import swin.com.iapp.util.ToastUtil;

/**
 * Handles clicks for its own views; the version long-press and the switch use separate anonymous
 * listeners.
 */
public class AboutAvtivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both fields are assigned in initViews, so it must run before anything reads them.
     */
    private ImageView ivLogo;
    private TextView tvVersion;
    private TextView tvCancelAccount;
    private Switch switchRecommend;

    /**
     * Launches this screen from any caller's context with no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, AboutAvtivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // initViews must come first because showVersion writes into tvVersion, which is only
        // assigned there.
        initViews();
        showVersion();
    }

    private void initViews() {
        ivLogo = findViewById(R.id.iv_img_iapp);
        tvVersion = findViewById(R.id.tv_version);
        tvCancelAccount = findViewById(R.id.tv_zhuxiao);
        TextView tvCheck = findViewById(R.id.tv_check);
        switchRecommend = findViewById(R.id.tool_switch);
        TextView tvPrivate = findViewById(R.id.tv_yinsi);
        TextView tvServiceAgreement = findViewById(R.id.tv_fuwu);
        View vLine = findViewById(R.id.v_line);

        ivLogo.setOnClickListener(this);
        tvVersion.setOnClickListener(this);
        tvCancelAccount.setOnClickListener(this);
        tvCheck.setOnClickListener(this);
        tvServiceAgreement.setOnClickListener(this);
        tvPrivate.setOnClickListener(this);

        // A long press on the version text shows only the ends of AppConfig.APP_KEY in a toast.
        tvVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String key = AppConfig.APP_KEY;
                int keylen = key.length();
                // Keeps the first four and last four characters with "****" between them; for a
                // 12-character key "abcd1234wxyz" this gives "abcd****wxyz". The key needs at
                // least four characters, or substring throws.
                String encodekey = key.substring(0, 4) + "****" + key.substring(keylen - 4);
                ToastUtil.showSystemToast(encodekey);
                // Returning false leaves the long press unconsumed; onClick has no case for
                // tv_version, so a following click changes nothing.
                return false;
            }
        });

        // On the "meizu" channel the service-agreement link and its divider are hidden, and the
        // privacy link gets a different label.
        String channel = DeviceUtil.getChannel(context, DeviceUtil.CHANNEL_KEY);
        if (TextUtils.equals(channel, "meizu")) {
            tvServiceAgreement.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
            tvPrivate.setText("用户隐私声明");
        }
        // Underlining is applied on every channel, including to a link that has just been hidden.
        underlineText(tvServiceAgreement);
        underlineText(tvPrivate);

        // A missing preference defaults to "1", so the switch starts on until the user turns it
        // off.
        String isReCommend = PrefsUtil.getString(context, "user_tuijian", "1");
        // The checked state is set before the listener is attached, so restoring it does not fire
        // a toast, write the preference or send a request.
        switchRecommend.setChecked(TextUtils.equals(isReCommend, "1") ? true : false);
        switchRecommend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores "1" for on and "2" for off, both in the preference and in the "isOpen"
                // field sent to the server.
                HttpParams params = new HttpParams();
                if (isChecked) {
                    ToastUtil.showSystemToast("个性化推荐已开启");
                    PrefsUtil.putString(context, "user_tuijian", "1");
                    params.put("isOpen", "1");
                } else {
                    ToastUtil.showSystemToast("个性化推荐已关闭");
                    PrefsUtil.putString(context, "user_tuijian", "2");
                    params.put("isOpen", "2");
                }
                // Results are ignored: the local preference is already written, whether or not the
                // request succeeds.
                OkGo.<BaseResultEntity<String>>post("https://api.service.example/invite/v1/networkCheck")
                        .tag("networkcheck").params(params).execute(new JsonCallback<BaseResultEntity<String>>(AboutAvtivity.this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {

                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {

                    }
                });
            }
        });
    }

    /**
     * Shows the installed version name after a "V" prefix.
     */
    private void showVersion() {
        String versionName = DeviceUtil.getVersionName(context);
        tvVersion.setText("版本号：V" + versionName);
    }

    private void underlineText(TextView tv) {
        // setFlags replaces every paint flag with only the underline flag, which clears
        // anti-aliasing; the next line turns it back on.
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv.getPaint().setAntiAlias(true);//抗锯齿
    }

    @Override
    public void onClick(View v) {
        // Each tap branches on the id of the view that was clicked.
        switch (v.getId()) {
            case R.id.iv_img_iapp:
                // Tapping the logo shows the raw channel string at the bottom of the screen.
                ToastUtil.showBottomToast(DeviceUtil.getChannel(context, DeviceUtil.CHANNEL_KEY));
                break;
            case R.id.tv_check:
                checkVersion();
                break;
            case R.id.tv_fuwu:
                // The channel chooses the agreement page: "hw", "oppo" and "xiaomi" each have
                // their own page, and any other value, including "meizu", opens the generic one.
                String channelid = DeviceUtil.getChannel(context, DeviceUtil.CHANNEL_KEY);
                if (TextUtils.equals(channelid, "hw")) {
                    WebViewActivity.start(context, "https://api.service.example/helpme/agreement_hw.html");
                } else if (TextUtils.equals(channelid, "oppo")) {
                    WebViewActivity.start(context, "https://api.service.example/helpme/agreement_op.html");
                } else if (TextUtils.equals(channelid, "xiaomi")) {
                    WebViewActivity.start(context, "https://api.service.example/helpme/agreement_xm.html");
                } else {
                    WebViewActivity.start(context, "https://api.service.example/helpme/agreement.html");
                }
                break;
            case R.id.tv_yinsi:
                // Uses the same channel-to-page choice as the agreement link, applied to the
                // privacy pages.
                String channelid2 = DeviceUtil.getChannel(context, DeviceUtil.CHANNEL_KEY);
                if (TextUtils.equals(channelid2, "hw")) {
                    WebViewActivity.start(context, "https://api.service.example/helpme/privatement_hw.html");
                } else if (TextUtils.equals(channelid2, "oppo")) {
                    WebViewActivity.start(context, "https://api.service.example/helpme/privatement_op.html");
                } else if (TextUtils.equals(channelid2, "xiaomi")) {
                    WebViewActivity.start(context, "https://api.service.example/helpme/privatement_xm.html");
                } else {
                    WebViewActivity.start(context, "https://api.service.example/helpme/privatement.html");
                }
                break;
            case R.id.tv_zhuxiao:
                // Cancellation starts only from the positive button; the negative button just
                // closes the dialog.
                CommonDialog.getInstance().showConfirmDialog(context, "提示", getString(R.string.zhuxiao_tip), "我再想想", "确定注销", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        cancelAccount();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {

                    }
                });
                break;
        }
    }

    /**
     * Posts the encrypted base parameters to the version endpoint, tagged with this activity, and
     * shows an update prompt, a message or a toast depending on the returned code.
     */
    private void checkVersion() {
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());

        HttpParams params = new HttpParams();
        // The request map is sent only as AES ciphertext in the single "key" field, not as
        // separate form fields.
        String encryptReq = AesUtil.encrypt(AppConfig.AES_KEY, JsonUtil.toJson(map));
        params.put("key", encryptReq);
        OkGo.<BaseResultEntity<VersionBean>>post("https://api.service.example/user/v1/checkVersion")
                .tag(this).params(params).execute(new JsonCallback<BaseResultEntity<VersionBean>>(AboutAvtivity.this) {
            @Override
            public void onSuccess(Response<BaseResultEntity<VersionBean>> response) {
                // A missing response or body ends the callback with no message.
                if (response == null || response.body() == null) {
                    return;
                }
                String code = response.body().getCode();
                String message = response.body().getMessage();
                // A null data object is replaced with an empty VersionBean so the getters below do
                // not throw.
                final VersionBean versionBean = response.body().getData() == null ? new VersionBean() : response.body().getData();
                final String apkUrl = versionBean.getApkUrl();
                String updateStr = versionBean.getUpdateStr();
                // The "00000" and "11111" branches both offer an update: a non-empty updateStr
                // goes to XUpdate as the update URL, otherwise a dialog shows the server message
                // with a button that opens apkUrl.
                if (TextUtils.equals("00000", code)) {
                    //有新版本
                    if (isDestroyed()) {
                        return;
                    }
                    // The XUpdate prompt is styled with the app theme color, a top image, white
                    // button text and 70% of the screen width.
                    if (!TextUtils.isEmpty(updateStr)) {
                        //有更新内容
                        XUpdate.newBuild(context).updateUrl(updateStr)
                                .promptThemeColor(getResources().getColor(R.color.update_theme_color))
                                .promptTopDrawable(getResources().getDrawable(R.mipmap.xupdate_bg_app_top))
                                .promptButtonTextColor(Color.WHITE)
                                .promptWidthRatio(0.7f)
                                .update();
                    } else {
                        //更新提示框，建议更新
                        CommonDialog.getInstance().showConfirmDialog(context, "提示", message, false,
                                "暂不更新", "去更新", new CommonDialog.DialogClickListener() {
                                    @Override
                                    public void onPositive(DialogInterface dialog) {

                                        // Opening apkUrl with ACTION_VIEW can fail, for example if
                                        // no app can handle it; the error is printed and the
                                        // dialog just closes.
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            Uri content_url = Uri.parse(apkUrl);
                                            intent.setData(content_url);
                                            startActivity(intent);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialog) {

                                    }
                                });
                    }
                } else if (TextUtils.equals("11111", code)) {
                    //有新版本
                    if (!TextUtils.isEmpty(updateStr)) {
                        //有更新内容
                        XUpdate.newBuild(context).updateUrl(updateStr)
                                .promptThemeColor(getResources().getColor(R.color.update_theme_color))
                                .promptTopDrawable(getResources().getDrawable(R.mipmap.xupdate_bg_app_top))
                                .promptButtonTextColor(Color.WHITE)
                                .promptWidthRatio(0.7f)
                                .update();
                    } else {
                        //更新提示框，简易提示
                        CommonDialog.getInstance().showConfirmDialog(context, "提示", message, false,
                                "", "去更新", new CommonDialog.DialogClickListener() {
                                    // This dialog passes empty text for the negative button,
                                    // unlike the "00000" branch, which offers "暂不更新".
                                    @Override
                                    public void onPositive(DialogInterface dialog) {

                                        // Opens apkUrl in the same way as the "00000" branch, with
                                        // the same catch.
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            Uri content_url = Uri.parse(apkUrl);
                                            intent.setData(content_url);
                                            startActivity(intent);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialog) {

                                    }
                                });
                    }
                } else if (TextUtils.equals("66666", code)){
                    //弹出提示信息
                    showWrongTipDialog(message);
                } else {
                    //当前已是最新版本
                    ToastUtil.showBottomToast("当前已是最新版本！");
                }
            }

            @Override
            public void onError(Response<BaseResultEntity<VersionBean>> response) {
                // A failed request shows the same "already up to date" toast as an unknown code.
                ToastUtil.showBottomToast("当前已是最新版本！");
            }
        });
    }

    /**
     * Created on first use in showLoading and reused for each later call.
     */
    private LoadingDialog loadingDialog;

    private void cancelAccount() {
        // The loading dialog stays up until one of the callbacks below dismisses it.
        showLoading("账号注销中...");
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());

        HttpParams params = new HttpParams();
        String encryptReq = AesUtil.encrypt(AppConfig.AES_KEY, JsonUtil.toJson(map));
        params.put("key", encryptReq);
        // Sends the same encrypted parameter envelope as checkVersion, this time to the device
        // cancellation endpoint.
        OkGo.<BaseResultEntity<String>>post("https://api.service.example/bind/v1/deviceZhuxiao")
                .tag(this).params(params).execute(new JsonCallback<BaseResultEntity<String>>(AboutAvtivity.this) {
            @Override
            public void onSuccess(Response<BaseResultEntity<String>> response) {
                // Dismisses first so the dialog closes even when the body is missing and the
                // method returns early.
                dismissLoading();
                if (response == null || response.body() == null) {
                    return;
                }
                String code = response.body().getCode();
                String message = response.body().getMessage();
                // On "00000" the token, device id, QQ binding and floating-icon preferences are
                // reset to empty strings, then every activity tracked by ActivityStack is
                // finished.
                if (TextUtils.equals("00000", code)) {
                    PrefsUtil.putString(context, "user_token", "");
                    PrefsUtil.putString(context, "user_deviceid", "");
                    PrefsUtil.putString(context, "bind_qq", "");
                    PrefsUtil.putString(context, "floating_icon", "");
                    //清除完毕
                    ActivityStack.getInstance().finishAll();
                } else {
                    // Any other code shows the server message and leaves stored data unchanged.
                    ToastUtil.showBottomToast(message);
                }
            }

            @Override
            public void onError(Response<BaseResultEntity<String>> response) {
                // On a network error the dialog is dismissed with no message.
                dismissLoading();
            }
        });
    }

    private void showLoading(String content) {
        // The dialog is built once and can be cancelled by the user; later calls only change its
        // text.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(content);
        if (loadingDialog != null) {
            // show() is guarded so that an exception from it is printed instead of crashing the
            // screen.
            try {
                loadingDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Does nothing if showLoading has never been called.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

}
