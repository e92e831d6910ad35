/*
 * A single-button screen that posts an encrypted request to the authVoiceUser endpoint and toasts
 * the server's message. The button shows a loading dialog, which either callback closes. The
 * screen can be started normally or for a result with request code 101. Pressing back always
 * finishes it with RESULT_OK.
 */
package swin.com.iapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

public class VoiceAuthActivity extends BaseActivity implements View.OnClickListener {

    private Button authButton;
    private LoadingDialog loadingDialog;

    public static void start(Context context){
        Intent intent = new Intent(context, VoiceAuthActivity.class);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity){
        Intent intent = new Intent(activity, VoiceAuthActivity.class);
        // 101 is the request code the caller's onActivityResult receives with this screen's
        // result.
        activity.startActivityForResult(intent, 101);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voiceauth);
        bindViews();
        bindListeners();
    }


    private void bindViews(){
        authButton = findViewById(R.id.btn_voice_auth);
    }

    private void bindListeners(){
        authButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_voice_auth:
                // The dialog is created non-cancelable in showLoading and closed by either
                // callback of requestVoiceAuth.
                showLoading("");
                requestVoiceAuth();
                break;
        }
    }


    /**
     * The request carries only the base params, AES-encrypted into the single key field; the
     * reply's data is ignored and only its message is shown.
     */
    private void requestVoiceAuth(){
        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.aesKey, JsonUtil.toJson(params)));
        OkGo.<BaseResultEntity<String>>post("https://api.voice.example/voice/v1/authVoiceUser")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                        if (response == null || response.body() == null)
                            return;
                        BaseResultEntity<String> body = response.body();
                        ToastUtil.showBottomToast(body.getMessage());
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                    }
                });
    }

    /**
     * Creates the dialog once and reuses it; an exception from show() is printed and otherwise
     * ignored.
     */
    private void showLoading(String text){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(text);
        if (loadingDialog != null) {
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing if the button was never pressed.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is returned whether the request ran, succeeded or failed, so a caller using
        // startForResult cannot tell these apart from the result code.
        setResult(Activity.RESULT_OK);
        finish();
    }

}
