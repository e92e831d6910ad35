/*
 * Coin (音币) screen: loads the balance and recharge options, builds one button per option, and each
 * button opens an InvestPopup whose chosen payment method starts an order in startPay. The
 * decrypted order data goes to Pingpp.createPayment, whose result comes back in onActivityResult,
 * where success reloads the balance and buttons. Each request uses the shared loading dialog and
 * an AES-encrypted "key" envelope of the common request params.
 */
package swin.com.iapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.pingplusplus.android.Pingpp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.InvestBean;
import swin.com.iapp.bean.YinbiInfoBean;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.popup.InvestPopup;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

/**
 * 我的音币：余额、充值（选择额度后支付）、音币记录
 */
public class MusicIconActivity extends BaseVoiceActivity {

    /**
     * Shows the coin balance from the last successful load.
     */
    private TextView yinbiView;
    /**
     * Holds one button per recharge option; rebuilt on each load.
     */
    private LinearLayout investLayout;

    public static void start(Activity context) {
        Intent i = new Intent(context, MusicIconActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_icon);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("我的音币");
        titleBar.setRightText("音币记录");
        titleBar.setRightTxtListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's right text opens the record list in its coin mode.
                WithDrawRecordActivity.start(context, WithDrawRecordActivity.TYPE_YINBI);
            }
        });
        yinbiView = findViewById(R.id.tv_yinbi);
        investLayout = findViewById(R.id.ll_invest);
        // Loads once on create; a successful payment loads again.
        loadYinbiInfo();
    }

    /**
     * 查询音币余额和充值额度
     */
    private void loadYinbiInfo() {
        showLoading("加载中...");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.putAll(getRequestParams());
        HttpParams params = new HttpParams();
        // The request is encrypted with ENCRYPT_KEY, but the answer's data is decrypted with
        // YINBI_KEY.
        params.put("key", AesUtil.encrypt(AppConfig.ENCRYPT_KEY, JsonUtil.toJson(paramMap)));
        OkGo.<BaseResultEntity<String>>post("https://app.example/user/v1/getYinbiInfo")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                        // isDestroyed guards against touching views of an activity that has
                        // already finished.
                        if (isDestroyed() || response == null || response.body() == null) {
                            return;
                        }
                        String code = response.body().getCode();
                        String msg = response.body().getMessage();
                        if (TextUtils.equals("00000", code)) {
                            String data = AesUtil.decrypt(AppConfig.YINBI_KEY, response.body().getData());
                            YinbiInfoBean infoBean = JsonUtil.fromJson(data, YinbiInfoBean.class);
                            if (infoBean != null) {
                                yinbiView.setText(infoBean.getYinbiAmount());
                                showInvestList(infoBean.getInvestList());
                            }
                        } else if (TextUtils.equals("11113", code)) {
                            // 11113 shows the server message, then opens the bind-mobile page.
                            ToastUtil.showBottomToast(msg);
                            BindMobileActivity.start(context);
                        } else if (TextUtils.equals("11111", code)) {
                            showUpdateDialog(msg);
                        } else {
                            ToastUtil.showBottomToast(msg);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                    }
                });
    }

    private void showInvestList(List<InvestBean> investList) {
        // Old buttons are removed first, so a reload after payment replaces the options instead of
        // adding a second set; a null list leaves the area empty.
        investLayout.removeAllViews();
        if (investList == null) {
            return;
        }
        for (final InvestBean invest : investList) {
            Button button = new Button(context);
            // Label example: 100 coins for 10 yuan reads "100音币  ¥10".
            button.setText(invest.getYinbiAmount() + "音币  ¥" + invest.getRmbAmount());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup gets this option's amounts; the method and price the user confirms
                    // go to startPay.
                    InvestPopup popup = new InvestPopup(MusicIconActivity.this, invest.getRmbAmount(), invest.getYinbiAmount());
                    popup.setListener(new InvestPopup.PayListener() {
                        @Override
                        public void onPay(String payMethod, String price) {
                            startPay(payMethod, price);
                        }
                    });
                    popup.show();
                }
            });
            investLayout.addView(button);
        }
    }

    /**
     * 创建支付订单，交给支付页面
     */
    private void startPay(String payChannel, String price) {
        showLoading("正在发起支付...");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.putAll(getRequestParams());
        paramMap.put("payChannel", payChannel);
        paramMap.put("payAmount", price);
        HttpParams params = new HttpParams();
        // Here aesKey both encrypts the request and decrypts the returned order data.
        params.put("key", AesUtil.encrypt(AppConfig.aesKey, JsonUtil.toJson(paramMap)));
        OkGo.<BaseResultEntity<String>>post("https://app.voicepack.example/pay/v1/pay")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                        if (isDestroyed() || response == null || response.body() == null) {
                            return;
                        }
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        if (TextUtils.equals("00000", code)) {
                            String data = response.body().getData();
                            if (!TextUtils.isEmpty(data)) {
                                // The decrypted order data is handed to Ping++, which runs the
                                // payment and returns its result through onActivityResult.
                                Pingpp.createPayment(MusicIconActivity.this, AesUtil.decrypt(AppConfig.aesKey, data));
                            }
                        } else if (TextUtils.equals("55555", code)) {
                            // 55555 shows the server message, with the response data passed along
                            // to showTipDialog.
                            showTipDialog(message, response.body().getData());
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only Ping++ results with data are handled; "success" reloads the balance, three other
        // values show a toast, and any other value is ignored.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && data != null) {
            String result = data.getExtras().getString("pay_result");
            if (TextUtils.equals("success", result)) {
                loadYinbiInfo();
            } else if (TextUtils.equals("fail", result)) {
                ToastUtil.showBottomToast("支付失败");
            } else if (TextUtils.equals("cancel", result)) {
                ToastUtil.showBottomToast("支付已取消");
            } else if (TextUtils.equals("invalid", result)) {
                ToastUtil.showBottomToast("客户端未安装");
            }
        }
    }
}
