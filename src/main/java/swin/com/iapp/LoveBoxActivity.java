/*
 * Runs a two-sided box screen where the user can put a message into, or draw a message from, a
 * male or female box, and can open their put and get histories. Each put or get button calls
 * checkBox with a put flag and a gender code; checkBox fetches price and balance and opens either
 * the put popup or the draw popup. Submitting the put popup calls putBox, and confirming the draw
 * popup calls getBox, whose result appears in a read-only popup. All three requests send their
 * parameters as AES-encrypted JSON under one "key" field and decrypt response data with the same
 * key, sharing one loading dialog that each callback closes first.
 */
package swin.com.iapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.LoveBoxCheckBean;
import swin.com.iapp.bean.LoveBoxResultBean;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.popup.LoveBoxKnowPopup;
import swin.com.iapp.popup.LoveBoxPopup;
import swin.com.iapp.popup.LoveBoxPutPopup;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

public class LoveBoxActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private Button putMaleBtn, getMaleBtn, putFemaleBtn, getFemaleBtn;
    private TextView knowsTv, putHistoryTv, getHistoryTv;

    /**
     * Popups are kept in fields so a second tap while one is showing does not stack another copy;
     * putBox's callback also dismisses putDialog, and getBox's callback dismisses boxGetDialog.
     */
    private LoveBoxKnowPopup tipDialog;
    private LoveBoxPopup boxGetDialog;
    /**
     * Reuses the put popup class with its flag set to false to display a drawn message.
     */
    private LoveBoxPutPopup getResultDialog;
    private LoveBoxPutPopup putDialog;

    /**
     * Created on first use by showLoading and reused afterwards.
     */
    protected LoadingDialog loadingDialog;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoveBoxActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lovebox);

        initViews();

        setListeners();
    }

    private void initViews() {
        backIv = findViewById(R.id.iv_back);
        putMaleBtn = findViewById(R.id.btn_male_put);
        getMaleBtn = findViewById(R.id.btn_male_get);
        putFemaleBtn = findViewById(R.id.btn_female_put);
        getFemaleBtn = findViewById(R.id.btn_female_get);
        knowsTv = findViewById(R.id.tv_konws);
        putHistoryTv = findViewById(R.id.tv_put_history);
        getHistoryTv = findViewById(R.id.tv_get_history);
    }

    private void setListeners() {
        backIv.setOnClickListener(this);
        putMaleBtn.setOnClickListener(this);
        getMaleBtn.setOnClickListener(this);
        putFemaleBtn.setOnClickListener(this);
        getFemaleBtn.setOnClickListener(this);
        knowsTv.setOnClickListener(this);
        putHistoryTv.setOnClickListener(this);
        getHistoryTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Gender codes are "0" for the female buttons and "1" for the male buttons; the popups
            // pick their label text by whether the code equals "1".
            case R.id.btn_female_get:
                checkBox(false, "0");
                break;
            case R.id.btn_female_put:
                checkBox(true, "0");
                break;
            case R.id.btn_male_get:
                checkBox(false, "1");
                break;
            case R.id.btn_male_put:
                checkBox(true, "1");
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_get_history:
                LoveBoxRecordActivity.start(LoveBoxActivity.this, LoveBoxRecordActivity.GET_TYPE);
                break;
            case R.id.tv_konws:
                // A new popup is built only when none exists, the previous one is no longer
                // showing, or the activity is destroyed; otherwise the tap is ignored. The other
                // popups use the same guard.
                if (tipDialog == null || !tipDialog.isShowing() || isDestroyed()) {
                    tipDialog = new LoveBoxKnowPopup(LoveBoxActivity.this);
                    tipDialog.show();
                }
                break;
            case R.id.tv_put_history:
                LoveBoxRecordActivity.start(LoveBoxActivity.this, LoveBoxRecordActivity.PUT_TYPE);
                break;
            default:
                break;
        }
    }

    protected void showLoading(String msg) {
        // The dialog is cancelable, so back can close it before the response arrives; nothing here
        // cancels the request itself.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(msg);
        if (loadingDialog != null) {
            // Any exception thrown by show is printed and swallowed, so a failed show does not
            // stop the request that follows.
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Sends the message, gender code and contact handle typed into the put popup, together with
     * the common parameters from getRequestParams.
     */
    private void putBox(final String content, final String gender, final String wechatno) {
        showLoading("");

        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        params.put("content", content);
        params.put("gender", gender);
        params.put("wechatno", wechatno);
        // The request parameters are sent as encrypted JSON under "key"
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.AES_KEY, JsonUtil.toJson(params)));

        OkGo.<BaseResultEntity>post("https://api.service.example/box/v1/putBox")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity> response) {
                        dismissLoading();
                        // Once the activity is destroyed, the callback stops right after closing
                        // the loading dialog, so no popup or other activity is touched.
                        if (isDestroyed()) return;
                        if (response == null || response.body() == null) return;
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        // The server message is toasted for every code, success included; codes
                        // not matched below get only this toast.
                        ToastUtil.showBottomToast(message);
                        // On "00000" only the put popup closes and the screen stays open.
                        if (TextUtils.equals("00000", code)) {
                            if (putDialog != null) {
                                putDialog.dismiss();
                            }
                        } else if (TextUtils.equals("11113", code)) {
                            ToastUtil.showBottomToast(message);
                            // On "11113" the user is sent to BindMobileActivity and this screen
                            // finishes.
                            BindMobileActivity.start(context);
                            finish();
                        } else if (TextUtils.equals("66666", code)) {
                            if (putDialog != null) {
                                // On "66666" the put popup closes and MusicIconActivity starts
                                // without finishing this screen.
                                putDialog.dismiss();
                            }
                            MusicIconActivity.start(LoveBoxActivity.this);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity> response) {
                        // On failure only the loading dialog closes, so the put popup stays open
                        // with its input for another try.
                        dismissLoading();
                    }
                });
    }

    /**
     * Fetches the prices and balance shown in the popups. Only the common parameters are sent, so
     * the gender is used here to build the popup and later passed on to putBox or getBox.
     */
    private void checkBox(final boolean isPut, final String gender) {
        showLoading("");

        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.AES_KEY, JsonUtil.toJson(params)));

        OkGo.<BaseResultEntity<String>>post("https://api.service.example/box/v1/checkBox")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                        if (response == null || response.body() == null) return;
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        if (TextUtils.equals("00000", code)) {
                            String data = response.body().getData();
                            // Empty data on "00000" opens no popup, and codes other than "00000"
                            // only toast the message.
                            if (!TextUtils.isEmpty(data)) {
                                data = AesUtil.decrypt(AppConfig.AES_KEY, data);
                                LoveBoxCheckBean checkBean = JsonUtil.fromJson(data, LoveBoxCheckBean.class);
                                if (isPut) {
                                    if (putDialog == null || !putDialog.isShowing() || isDestroyed()) {
                                        // After the label text come true (this is the put form;
                                        // the drawn-result popup passes false), the put price, two
                                        // empty strings in the content and contact slots, and the
                                        // balance.
                                        putDialog = new LoveBoxPutPopup(LoveBoxActivity.this,
                                                TextUtils.equals(gender, "1") ? "男生" : "女生",
                                                true,
                                                checkBean.getPutPrice(),
                                                "",
                                                "",
                                                checkBean.getBlance());
                                        putDialog.show();
                                        // The listener is attached after show, and the captured
                                        // gender is what putBox sends, since the check request
                                        // carried none.
                                        putDialog.setListener(new LoveBoxPutPopup.PutListener() {
                                            @Override
                                            public void onSubmit(String content, String wechatno) {
                                                putBox(content, gender, wechatno);
                                            }
                                        });
                                    }
                                } else {
                                    if (boxGetDialog == null || !boxGetDialog.isShowing() || isDestroyed()) {
                                        // The draw popup shows the get price and balance, and its
                                        // onGet starts getBox for the same gender.
                                        boxGetDialog = new LoveBoxPopup(LoveBoxActivity.this, TextUtils.equals(gender, "1") ? "男生" : "女生",
                                                checkBean.getGetPrice(), checkBean.getBlance());
                                        boxGetDialog.show();
                                        boxGetDialog.setListener(new LoveBoxPopup.GetListener() {
                                            @Override
                                            public void onGet() {
                                                getBox(gender);
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            ToastUtil.showBottomToast(message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                    }
                });
    }

    /**
     * Draws a message from the box of the given gender and shows its content and contact handle.
     */
    private void getBox(final String gender) {
        showLoading("");

        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        params.put("gender", gender);
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.AES_KEY, JsonUtil.toJson(params)));

        OkGo.<BaseResultEntity<String>>post("https://api.service.example/box/v1/getBox")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                        if (isDestroyed()) return;
                        if (response == null || response.body() == null) return;
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        // The draw popup closes for every code, as long as the activity is alive
                        // and the body is present.
                        if (boxGetDialog != null) {
                            boxGetDialog.dismiss();
                        }
                        if (TextUtils.equals("00000", code)) {
                            String data = response.body().getData();
                            if (!TextUtils.isEmpty(data)) {
                                data = AesUtil.decrypt(AppConfig.AES_KEY, data);
                                LoveBoxResultBean resultBean = JsonUtil.fromJson(data, LoveBoxResultBean.class);
                                if (getResultDialog == null || !getResultDialog.isShowing() || isDestroyed()) {
                                    // Empty strings fill the price and balance slots, while
                                    // content and wechatno come from the decrypted
                                    // LoveBoxResultBean.
                                    getResultDialog = new LoveBoxPutPopup(LoveBoxActivity.this,
                                            TextUtils.equals(gender, "1") ? "男生" : "女生",
                                            false,
                                            "",
                                            resultBean.getContent(),
                                            resultBean.getWechatno(),
                                            "");
                                    getResultDialog.show();
                                }
                            }
                        } else if (TextUtils.equals("11113", code)) {
                            // The "11113" and "66666" branches match putBox: the bind-mobile
                            // screen and finish, or MusicIconActivity without finishing.
                            ToastUtil.showBottomToast(message);
                            BindMobileActivity.start(context);
                            finish();
                        } else if (TextUtils.equals("66666", code)) {
                            ToastUtil.showBottomToast(message);
                            MusicIconActivity.start(LoveBoxActivity.this);
                        } else {
                            ToastUtil.showBottomToast(message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        // On failure only the loading dialog closes; the draw popup stays open, so
                        // the user can confirm again.
                        dismissLoading();
                    }
                });
    }

}
