/*
 * Screen for binding a phone number to the device, and for signing out. onCreate calls
 * checkMobile, whose answer shows either the bound layout with the number or the unbound form. In
 * the unbound form, edits to the phone and code fields update phoneValid, codeValid and counting.
 * These flags decide whether the send-code countdown and the bind button are enabled. Starting the
 * countdown calls sendCaptcha, and the bind button calls bindMobile; on success the token and
 * device id are stored in prefs. Every request except checkVersion sends one "key" parameter
 * holding AES-encrypted JSON built from getRequestParams plus the call's own fields.
 */
package swin.com.iapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

import swin.com.iapp.base.ActivityStack;
import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.UserLoginBean;
import swin.com.iapp.bean.UserTokenBean;
import swin.com.iapp.bean.VersionBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.commonui.CountDownButton;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.commonui.QianbianEditText;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.DeviceUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.PrefsUtil;
import swin.com.iapp.util.ToastUtil;

public class BindMobileActivity extends BaseActivity implements OnClickListener {

    private TitleBar titleBar;

    /**
     * Created lazily by showLoading and reused by every request on this screen.
     */
    private LoadingDialog loadingDialog;

    private QianbianEditText phoneInput;
    private QianbianEditText codeInput;
    private Button bindButton;

    private LinearLayout boundLayout;
    private LinearLayout unboundLayout;
    private QianbianEditText userPhoneText;
    private TextView changeMobileText;

    private TextView serviceText;
    private TextView privacyText;
    private CheckBox agreeCheckBox;

    /**
     * The bind button is enabled only when phoneValid and codeValid are both true.
     */
    private boolean phoneValid = false;
    private boolean codeValid = false;
    /**
     * Set on every countdown tick and cleared on finish, so the send-code button stays disabled
     * during a countdown even if the phone number is retyped.
     */
    private boolean counting = false;

    private Button logoutButton;

    public static void start(Context context) {
        Intent starter = new Intent(context, BindMobileActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindmobile);

        initViews();
        initListeners();

        // Decides which of the two layouts is shown; until it answers, both keep their layout
        // defaults.
        checkMobile();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);

        phoneInput = findViewById(R.id.register_input_phone);
        codeInput = findViewById(R.id.register_input_code);
        bindButton = findViewById(R.id.btn_bind);

        boundLayout = findViewById(R.id.ll_isbind);
        unboundLayout = findViewById(R.id.ll_tobind);
        userPhoneText = findViewById(R.id.qet_user_phone);
        changeMobileText = findViewById(R.id.tv_change_mobile);
        // Only switches to the unbound form locally; no request is sent.
        changeMobileText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unboundLayout.setVisibility(View.VISIBLE);
                boundLayout.setVisibility(View.GONE);
                titleBar.setTitle("手机快捷登录");
            }
        });

        agreeCheckBox = findViewById(R.id.cb_checkbox);
        serviceText = findViewById(R.id.tv_fuwu);
        privacyText = findViewById(R.id.tv_yinsi);

        logoutButton = findViewById(R.id.btn_logout);
    }

    private void initListeners() {
        // The initial call disables the send-code button while the phone field is still empty.
        updatePhoneState();

        // When the countdown ends the button may be re-enabled, but only if the current phone
        // number is still valid.
        codeInput.getCountDown().setCountDownFinishListener(new CountDownButton.CountDownFinishListener() {
            @Override
            public void onFinish() {
                counting = false;
                updatePhoneState();
                updateBindButton();
            }
        });
        codeInput.getCountDown().setOnCountDownListener(new CountDownButton.OnCountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                counting = true;
            }
        });
        // Sending the code is driven by the countdown's start event rather than by a separate
        // button listener.
        codeInput.getCountDown().setOnStartCountDownListener(new CountDownButton.OnStartCountDownListener() {
            @Override
            public void onStart() {
                sendCaptcha();
            }
        });
        phoneInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every phone edit re-validates the number and recomputes the bind button.
                updatePhoneState();
                updateBindButton();
            }
        });
        codeInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the code flag changes here; the phone flag keeps its last value.
                updateCodeState();
                updateBindButton();
            }
        });
        bindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bindMobile();
            }
        });

        serviceText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    private void updatePhoneState() {
        final String phone = phoneInput.getText().toString();
        phoneValid = isValidPhone(phone);
        boolean isCountDownEnable = phoneValid;
        // A running countdown overrides a valid number, so no second code can be requested before
        // it finishes.
        if (counting) isCountDownEnable = false;
        codeInput.getCountDown().setEnabled(isCountDownEnable);
    }

    private void updateCodeState() {
        final int codeLength = codeInput.getText().length();
        // Only the length is checked: "123" is invalid, while "1234" and "abcd" are both valid.
        if (codeLength >= 4) {
            codeValid = true;
        } else {
            codeValid = false;
        }
    }

    private void updateBindButton() {
        final boolean isBindButtonEnable = phoneValid && codeValid;
        bindButton.setEnabled(isBindButtonEnable);
    }

    private boolean isValidPhone(String phoneNumber) {
        // The empty and length checks run before the regex.
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
            return false;
        }

        // Needs "1", then a digit 3–9, then nine digits: 11 digits in total. String.matches tests
        // the whole string. "13812345678" passes; "12812345678" fails on its second digit.
        String regex = "[1][3-9]\\d{9}";
        return phoneNumber.matches(regex);
    }

    private void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            // Cancelable, so the user can dismiss it while a request is still pending.
            loadingDialog.setCancelable(true);
        }

        loadingDialog.setMessage(msg);

        if (loadingDialog != null) {
            // Any exception from show() is printed and ignored, so a failed dialog does not stop
            // the request.
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void sendCaptcha() {
        // Checked before the loading dialog opens, so a refusal leaves no spinner behind.
        if (!isAgreed()) {
            ToastUtil.showBottomToast("请先同意用户和隐私协议");
            return;
        }

        showLoading("");

        final String phoneNumber = phoneInput.getText().toString();

        // all request parameters are sent as one encrypted JSON value
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // The base parameters go in first; "mobile" is put afterwards and replaces any base entry
        // with the same key.
        paramMap.putAll(getRequestParams());
        paramMap.put("mobile", phoneNumber);
        HttpParams params = new HttpParams();
        // The server receives only this one encrypted value, not separate form fields.
        params.put("key", AesUtil.encrypt(AppConfig.SECRET_KEY, JsonUtil.toJson(paramMap)));

        OkGo.<BaseResultEntity<UserLoginBean>>post("https://host-main.example/bind/v1/sendCaptcha")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<BaseResultEntity<UserLoginBean>>(BindMobileActivity.this) {

                    @Override
                    public void onSuccess(Response<BaseResultEntity<UserLoginBean>> response) {
                        hideLoading();

                        if (response != null && response.body() != null) {

                            String code = response.body().getCode();
                            String message = response.body().getMessage();
                            // On this code the countdown is started and the server message is
                            // shown.
                            if (TextUtils.equals("00000", code)) {
                                if (codeInput != null) {
                                    codeInput.getCountDown().startCountDown();
                                }
                                ToastUtil.showBottomToast(message);
                            } else if (TextUtils.equals("99997", code)) {
                                UserLoginBean userLoginBean = response.body().getData();
                                if (userLoginBean != null) {
                                    String userToken = userLoginBean.getUserToken();
                                    // The token is stored exactly as received, while the device id
                                    // is read from its decrypted JSON using the same key as the
                                    // request.
                                    UserTokenBean tokenBean = JsonUtil.fromJson(AesUtil.decrypt(AppConfig.SECRET_KEY, userToken), UserTokenBean.class);
                                    PrefsUtil.putString(context, "user_token", userToken);
                                    PrefsUtil.putString(context, "user_deviceid", tokenBean.getDeviceId());

                                    ToastUtil.showBottomToast(message);
                                    finish();
                                }
                            } else {
                                ToastUtil.showBottomToast(message);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<UserLoginBean>> response) {
                        hideLoading();
                        // A failed request is followed by a background version check tagged
                        // "sendSms"; its result may show an update or notice dialog.
                        checkVersion("sendSms");
                    }

                });
    }

    private void checkMobile() {

        showLoading("");

        // Only the base parameters are sent; the server identifies the device from them.
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.putAll(getRequestParams());
        HttpParams params = new HttpParams();
        params.put("key", AesUtil.encrypt(AppConfig.SECRET_KEY, JsonUtil.toJson(paramMap)));

        OkGo.<BaseResultEntity>post("https://host-main.example/bind/v1/checkMobile")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<BaseResultEntity>(BindMobileActivity.this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity> response) {
                        hideLoading();

                        if (response != null && response.body() != null) {

                            String code = response.body().getCode();
                            String message = response.body().getMessage();

                            // The loading dialog is dismissed first, and views are left alone if
                            // the activity has already been destroyed.
                            if (isDestroyed()) {
                                return;
                            }

                            if (TextUtils.equals("00000", code)) {
                                unboundLayout.setVisibility(View.GONE);
                                boundLayout.setVisibility(View.VISIBLE);
                                titleBar.setTitle("我的手机号");
                                // In the bound case the message field carries the number to
                                // display.
                                userPhoneText.setText(message);
                            } else if (TextUtils.equals("22222", code)) {
                                // This code hands the server message to logout.
                                logout(message);
                            } else {
                                // Every other code shows the unbound form.
                                unboundLayout.setVisibility(View.VISIBLE);
                                boundLayout.setVisibility(View.GONE);
                                titleBar.setTitle("手机快捷登录");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity> response) {
                        hideLoading();

                        unboundLayout.setVisibility(View.VISIBLE);
                        boundLayout.setVisibility(View.GONE);
                        // On a transport failure the logout button is also hidden, unlike the
                        // unbound case on success.
                        logoutButton.setVisibility(View.GONE);
                        titleBar.setTitle("手机快捷登录");
                    }
                });
    }

    private void bindMobile() {

        // Same agreement check as sendCaptcha, done before any loading or request.
        if (!isAgreed()) {
            ToastUtil.showBottomToast("请先同意用户和隐私协议");
            return;
        }

        showLoading("登录/注册中...");

        final String phoneNumber = phoneInput.getText().toString();
        String code = codeInput.getText().toString();

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.putAll(getRequestParams());
        paramMap.put("mobile", phoneNumber);
        paramMap.put("captchaCode", code);
        HttpParams params = new HttpParams();
        params.put("key", AesUtil.encrypt(AppConfig.SECRET_KEY, JsonUtil.toJson(paramMap)));

        OkGo.<BaseResultEntity<UserLoginBean>>post("https://host-main.example/bind/v2/bindMobile")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<BaseResultEntity<UserLoginBean>>(BindMobileActivity.this) {

                    @Override
                    public void onSuccess(Response<BaseResultEntity<UserLoginBean>> response) {
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        // On this code the token and device id are stored exactly as in
                        // sendCaptcha's token branch, then a non-cancelable notice closes the
                        // screen once it is acknowledged.
                        if (TextUtils.equals("00000", code)) {
                            UserLoginBean userLoginBean = response.body().getData();
                            if (userLoginBean != null) {
                                String userToken = userLoginBean.getUserToken();
                                UserTokenBean tokenBean = JsonUtil.fromJson(AesUtil.decrypt(AppConfig.SECRET_KEY, userToken), UserTokenBean.class);
                                PrefsUtil.putString(context, "user_token", userToken);
                                PrefsUtil.putString(context, "user_deviceid", tokenBean.getDeviceId());
                            }

                            // The dialog is shown only if the activity still exists.
                            if (!isActivityDestroyed(BindMobileActivity.this)) {
                                CommonDialog.getInstance().showConfirmDialog(context, "提示", message, false, "", "我知道了", new CommonDialog.DialogClickListener() {
                                    @Override
                                    public void onPositive(DialogInterface dialog) {
                                        finish();
                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialog) {

                                    }
                                });
                            }

                        } else {
                            // On any other code the server message is shown and the form stays
                            // open for another try.
                            ToastUtil.showBottomToast(message);
                        }

                        // The loading dialog is dismissed only after the result has been handled.
                        hideLoading();
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<UserLoginBean>> response) {
                        ToastUtil.showBottomToast("登录/注册失败！");
                        hideLoading();
                    }

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fuwu: {
                // The build channel selects the agreement page. Three channel values have their
                // own page, and any other value, including null, falls back to the generic page.
                String channel = DeviceUtil.getChannel(context, DeviceUtil.CHANNEL_KEY);
                if (TextUtils.equals(channel, "hw")) {
                    WebViewActivity.start(context, "https://host-main.example/helpme/agreement_hw.html");
                } else if (TextUtils.equals(channel, "oppo")) {
                    WebViewActivity.start(context, "https://host-main.example/helpme/agreement_op.html");
                } else if (TextUtils.equals(channel, "xiaomi")) {
                    WebViewActivity.start(context, "https://host-main.example/helpme/agreement_xm.html");
                } else {
                    WebViewActivity.start(context, "https://host-main.example/helpme/agreement.html");
                }
            }
            break;
            case R.id.tv_yinsi: {
                // Same channel choice as above, applied to the privacy page.
                String channel = DeviceUtil.getChannel(context, DeviceUtil.CHANNEL_KEY);
                if (TextUtils.equals(channel, "hw")) {
                    WebViewActivity.start(context, "https://host-main.example/helpme/privatement_hw.html");
                } else if (TextUtils.equals(channel, "oppo")) {
                    WebViewActivity.start(context, "https://host-main.example/helpme/privatement_op.html");
                } else if (TextUtils.equals(channel, "xiaomi")) {
                    WebViewActivity.start(context, "https://host-main.example/helpme/privatement_xm.html");
                } else {
                    WebViewActivity.start(context, "https://host-main.example/helpme/privatement.html");
                }
            }
            break;
            case R.id.btn_logout: {
                // Signing out needs confirmation; only the positive button sends the request.
                CommonDialog.getInstance().showConfirmDialog(context, "提示", getString(R.string.logout_tip), "我再想想", "确定退出", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        deviceLogout();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {

                    }
                });
            }
            break;
        }
    }

    private void deviceLogout() {
        showLoading("");

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.putAll(getRequestParams());
        HttpParams params = new HttpParams();
        params.put("key", AesUtil.encrypt(AppConfig.SECRET_KEY, JsonUtil.toJson(paramMap)));

        OkGo.<BaseResultEntity<String>>post("https://host-main.example/bind/v1/deviceLogout")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<BaseResultEntity<String>>(BindMobileActivity.this) {

                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        hideLoading();

                        if (response != null && response.body() != null) {
                            String code = response.body().getCode();
                            String message = response.body().getMessage();
                            if (TextUtils.equals("00000", code)) {
                                // Each of the four stored values is cleared with an empty string
                                // rather than removed.
                                PrefsUtil.putString(context, "user_token", "");
                                PrefsUtil.putString(context, "user_deviceid", "");
                                PrefsUtil.putString(context, "bind_qq", "");
                                PrefsUtil.putString(context, "floating_icon", "");

                                // Closes every activity in the stack once the stored login data is
                                // gone.
                                ActivityStack.getInstance().finishAll();
                            } else {
                                ToastUtil.showBottomToast(message);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        hideLoading();
                    }

                });
    }

    private boolean isAgreed() {
        // Counts as not agreed when the checkbox is missing.
        boolean agreed = false;

        if (agreeCheckBox != null) {
            agreed = agreeCheckBox.isChecked();
        }

        return agreed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a loading dialog that may still be showing while a request is pending.
        hideLoading();
    }

    /**
     * 后台版本检测
     *
     * @param type "sendSms":短信发送异常
     */
    private void checkVersion(String type) {

        // Falls back to "" when no device id has been stored yet.
        String deviceId = PrefsUtil.getString(context, "user_deviceid", "");

        // Unlike the other requests, these are sent as plain form fields, without encryption.
        HttpParams params = new HttpParams();
        params.put("deviceId", deviceId);
        params.put("versionCode", AppConfig.versionCode);
        params.put("type", type);

        OkGo.<BaseResultEntity<VersionBean>>post("https://host-update.example/bak/v1/bcv")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<BaseResultEntity<VersionBean>>(BindMobileActivity.this) {

                    @Override
                    public void onSuccess(Response<BaseResultEntity<VersionBean>> response) {
                        if (response != null && response.body() != null) {
                            String code = response.body().getCode();
                            String msg = response.body().getMessage();

                            if (isDestroyed()) {
                                return;
                            }

                            if (TextUtils.equals("11111", code)) {
                                // apkUrl stays null when the response has no data.
                                final String apkUrl = response.body().getData() == null ? null : response.body().getData().getApkUrl();
                                // The update dialog has no cancel button. Opening the link and
                                // closing all activities share one try block, so if opening the
                                // link throws, the app stays open.
                                CommonDialog.getInstance().showConfirmDialog(context, "温馨提示", msg, false, "", "去更新", new CommonDialog.DialogClickListener() {
                                    @Override
                                    public void onPositive(DialogInterface dialog) {
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            Uri content_url = Uri.parse(apkUrl);
                                            intent.setData(content_url);
                                            startActivity(intent);
                                            ActivityStack.getInstance().finishAll();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialog) {

                                    }
                                });
                            } else if (TextUtils.equals("22222", code)) {
                                // This code shows the message only; neither button does anything.
                                CommonDialog.getInstance().showConfirmDialog(context, "温馨提示", msg, "", "我知道了", new CommonDialog.DialogClickListener() {
                                    @Override
                                    public void onPositive(DialogInterface dialog) {

                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialog) {

                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<VersionBean>> response) {

                    }

                });
    }

}
