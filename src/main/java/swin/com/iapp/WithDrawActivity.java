/*
 * Shows the user's withdrawable balance and lets them pick one of three server-supplied amounts
 * and submit a withdrawal. loadWithDrawInfo fetches the balance, amounts, saved account and
 * withdrawal type, fills the views and preselects the first amount. withDrawType then decides
 * whether the withdraw button goes straight to withdrawWechat or through the account form and a
 * confirm dialog to withdrawAlipay. Every request merges getRequestParams with its own fields,
 * AES-encrypts the JSON with AppConfig.secretKey and posts it as the single form field key. After
 * a successful withdrawal, or when a child screen returns RESULT_OK, the info is reloaded, and
 * Back always returns RESULT_OK to the caller.
 */
package swin.com.iapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.InviteBean;
import swin.com.iapp.bean.WithDrawInfoBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

public class WithDrawActivity extends BaseVoiceActivity implements View.OnClickListener {


    private TextView tvTotal;
    private TextView tvVxTip;
    private TextView tvAlipayTip;
    private TextView tvMoneyTen;
    private TextView tvMoneyTwenty;
    private TextView tvMoneyFifty;
    private EditText etAlipay;
    private EditText etRealname;
    private Button btnWithdraw;
    private LinearLayout llYinbi;
    private TextView tvYinbi;

    /**
     * Balance from the last info load. An unhandled reply code resets it to 0, which makes both
     * submit paths stop at the balance check.
     */
    private float currentMoney = 0f;
    /**
     * The chosen amount, kept as the server's string. "0" means nothing is chosen and blocks
     * submission. It changes only when an amount chip is clicked, including the simulated click
     * after each load.
     */
    private String selectedMoney = "0";
    /**
     * Amount options from the server. The three chips read indexes 0, 1 and 2, so a non-empty list
     * needs at least three entries.
     */
    private List<String> withDrawList;

    /**
     * "1" routes the withdraw button through withdrawWechat, and "2" through the account form and
     * withdrawAlipay. For null or any other value the button does nothing.
     */
    private String withDrawType;

    /**
     * Started for a result with request code 202, so the caller hears back through the RESULT_OK
     * set in onBackPressed.
     */
    public static void start(Activity context) {
        Intent i = new Intent(context, WithDrawActivity.class);
        context.startActivityForResult(i, 202);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initViews();
        loadWithDrawInfo();
    }

    private void initViews() {
        tvTotal = findViewById(R.id.tv_total);
        tvMoneyTen = findViewById(R.id.tv_money_ten);
        tvMoneyTwenty = findViewById(R.id.tv_money_twenty);
        tvMoneyFifty = findViewById(R.id.tv_money_fifty);
        etAlipay = findViewById(R.id.et_alipay);
        etRealname = findViewById(R.id.et_realname);
        btnWithdraw = findViewById(R.id.btn_withdraw);
        tvVxTip = findViewById(R.id.tv_vx_tip);
        tvAlipayTip = findViewById(R.id.tv_alipay_tip);
        llYinbi = findViewById(R.id.ll_yinbi);
        tvYinbi = findViewById(R.id.tv_yinbi);
        tvMoneyTen.setOnClickListener(this);
        tvMoneyTwenty.setOnClickListener(this);
        tvMoneyFifty.setOnClickListener(this);
        btnWithdraw.setOnClickListener(this);
        llYinbi.setOnClickListener(this);
        TitleBar titleBar = findViewById(R.id.title_bar);
        // The title bar's right text shares this onClick. Its id, title_bar_right_txt, opens the
        // withdrawal records.
        titleBar.setRightTxtListener(this);
    }


    /**
     * Shows the loading indicator until a callback runs. onError only hides it and leaves the
     * views as they were.
     */
    private void loadWithDrawInfo() {
        showLoading("加载中...");
        HashMap<String, Object> finalParams = new HashMap<>();
        finalParams.putAll(getRequestParams());
        HttpParams httpParams = new HttpParams();
        // The server receives only the encrypted JSON under key. The plain params never go out as
        // separate fields.
        httpParams.put("key", AesUtil.encrypt(AppConfig.secretKey, JsonUtil.toJson(finalParams)));
        OkGo.<BaseResultEntity<WithDrawInfoBean>>post("https://app.example/user/v2/getWithDrawInfo")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<WithDrawInfoBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<WithDrawInfoBean>> response) {
                        dismissLoading();
                        // Skips every view update if the reply arrives after the activity is
                        // destroyed.
                        if (isDestroyed())
                            return;
                        if(response == null || response.body() == null)
                            return;
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        if (TextUtils.equals("00000", code)) {
                            WithDrawInfoBean bean = response.body().getData();
                            String alipayNo = bean.getWechatNumber();
                            String reason = bean.getReason();
                            withDrawList = bean.getWithDrawList();
                            currentMoney = bean.getCurrentMoney();
                            withDrawType = bean.getWithDrawType();

                            // The saved account number comes from getWechatNumber and prefills the
                            // account field. setSelection below then puts the cursor after it.
                            etAlipay.setText(alipayNo);
                            handleVoiceType(bean.getScreenVideoAd());

                            if (!TextUtils.isEmpty(alipayNo)) {
                                etAlipay.setSelection(alipayNo.length());
                            }

                            tvTotal.setText(currentMoney + "");
                            // A yinbi amount of "-1" hides the whole row. Any other value, null
                            // included, shows the row with that text.
                            boolean yinbiClose = TextUtils.equals(bean.getYinbiAmount(), "-1");
                            if (yinbiClose) {
                                llYinbi.setVisibility(View.GONE);
                            } else {
                                llYinbi.setVisibility(View.VISIBLE);
                                tvYinbi.setText(bean.getYinbiAmount());
                            }
                            // An empty or missing list leaves the chips as the layout set them,
                            // and selectedMoney keeps its previous value.
                            if (withDrawList != null && !withDrawList.isEmpty()) {
                                tvMoneyTen.setVisibility(View.VISIBLE);
                                tvMoneyTwenty.setVisibility(View.VISIBLE);
                                tvMoneyFifty.setVisibility(View.VISIBLE);
                                tvMoneyTen.setText(withDrawList.get(0) + "元");
                                tvMoneyTwenty.setText(withDrawList.get(1) + "元");
                                tvMoneyFifty.setText(withDrawList.get(2) + "元");
                                // Simulates a tap on the first chip so that selectedMoney and the
                                // chip styling agree. Because this runs on every load, a reload
                                // always resets the choice to the first amount.
                                tvMoneyTen.performClick();
                            }
                            // Type "1" hides the account and name fields and shows tvVxTip. Type
                            // "2" shows the fields and tvAlipayTip. Any other type leaves their
                            // visibility untouched.
                            if (TextUtils.equals("1", withDrawType)) {
                                etAlipay.setVisibility(View.GONE);
                                etRealname.setVisibility(View.GONE);
                                tvVxTip.setVisibility(View.VISIBLE);
                                tvAlipayTip.setVisibility(View.GONE);
                            } else if (TextUtils.equals("2", withDrawType)) {
                                etAlipay.setVisibility(View.VISIBLE);
                                etRealname.setVisibility(View.VISIBLE);
                                tvVxTip.setVisibility(View.GONE);
                                tvAlipayTip.setVisibility(View.VISIBLE);
                                // Under type "2", a non-empty reason appears in a dialog whose
                                // button callbacks are empty, so it only informs.
                                if (!TextUtils.isEmpty(reason)) {
                                    CommonDialog.getInstance().showConfirmDialog(context, "提示", reason, false, "", "我知道了", new CommonDialog.DialogClickListener() {
                                        @Override
                                        public void onPositive(DialogInterface dialog) {
                                        }

                                        @Override
                                        public void onNegative(DialogInterface dialog) {
                                        }
                                    });
                                }
                            }
                        } else if (TextUtils.equals("11113", code)) {
                            // This reply code toasts the message, opens BindMobileActivity and
                            // closes this screen.
                            ToastUtil.showBottomToast(message);
                            BindMobileActivity.start(context);
                            finish();
                        } else if (TextUtils.equals("11111", code)) {
                            showUpdateDialog(message);
                        } else {
                            // Any other code zeroes both the shown and the stored balance, so a
                            // failed load blocks withdrawal until a later load succeeds.
                            currentMoney = 0;
                            tvTotal.setText("0");
                            ToastUtil.showBottomToast(message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<WithDrawInfoBean>> response) {
                        dismissLoading();

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each chip case stores its list entry and restyles all three chips: white text on the
        // select shape for the chosen one, colorPrimary on the normal shape for the others.
        switch (v.getId()) {
            case R.id.tv_money_ten:
                // Indexes follow chip order: ten is 0, twenty is 1, fifty is 2. The amounts shown
                // come from the list, so the values need not match the ids' names.
                selectedMoney = withDrawList.get(0);
                tvMoneyTen.setTextColor(getResources().getColor(R.color.white));
                tvMoneyTen.setBackgroundResource(R.drawable.shape_btn_money_select);
                tvMoneyTwenty.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvMoneyTwenty.setBackgroundResource(R.drawable.shape_btn_money_normal);
                tvMoneyFifty.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvMoneyFifty.setBackgroundResource(R.drawable.shape_btn_money_normal);
                break;
            case R.id.tv_money_twenty:
                selectedMoney = withDrawList.get(1);
                tvMoneyTen.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvMoneyTen.setBackgroundResource(R.drawable.shape_btn_money_normal);
                tvMoneyTwenty.setTextColor(getResources().getColor(R.color.white));
                tvMoneyTwenty.setBackgroundResource(R.drawable.shape_btn_money_select);
                tvMoneyFifty.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvMoneyFifty.setBackgroundResource(R.drawable.shape_btn_money_normal);
                break;
            case R.id.tv_money_fifty:
                selectedMoney = withDrawList.get(2);
                tvMoneyTen.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvMoneyTen.setBackgroundResource(R.drawable.shape_btn_money_normal);
                tvMoneyTwenty.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvMoneyTwenty.setBackgroundResource(R.drawable.shape_btn_money_normal);
                tvMoneyFifty.setBackgroundResource(R.drawable.shape_btn_money_select);
                tvMoneyFifty.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.btn_withdraw:
                // Type "1" runs its checks inside withdrawWechat. Type "2" checks here, because
                // the confirm dialog needs the account and the name.
                if (TextUtils.equals("1", withDrawType)) {
                    withdrawWechat();
                } else if (TextUtils.equals("2", withDrawType)) {
                    //alipay
                    final String alipayNo = etAlipay.getText().toString();
                    final String realname = etRealname.getText().toString();
                    // Checks run in order and stop at the first failure, each with its own toast:
                    // an amount chosen, a non-zero balance, the account filled, the name filled.
                    if (TextUtils.equals(selectedMoney, "0")) {
                        ToastUtil.showBottomToast("请选择提现金额！");
                        return;
                    }
                    if (currentMoney == 0) {
                        ToastUtil.showBottomToast("余额不足！");
                        return;
                    }
                    if (TextUtils.isEmpty(alipayNo)) {
                        ToastUtil.showBottomToast("请填写支付宝账号！");
                        return;
                    }
                    if (TextUtils.isEmpty(realname)) {
                        ToastUtil.showBottomToast("请填写支付宝实名！");
                        return;
                    }
                    // The formatted tip receives the account first, then the real name. Confirming
                    // submits both, while the other button clears the two fields for re-entry.
                    CommonDialog.getInstance().showConfirmDialog(context, "提示", String.format(getString(R.string.withdraw_alipay_tip), alipayNo, realname), false, "重新填写", "确认无误", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            withdrawAlipay(alipayNo, realname);
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            etAlipay.setText("");
                            etRealname.setText("");

                        }
                    });
                }

                break;

            case R.id.ll_yinbi:
                //音币记录
                MusicIconActivity.start(this);
                break;
            case R.id.title_bar_right_txt:
                WithDrawRecordActivity.start(context, WithDrawRecordActivity.TYPE_WITHDRAW);
                break;
        }

    }

    /**
     * Makes the same amount and balance checks as the type "2" path, but with no account fields.
     * It then submits with the fixed openId "oppo".
     */
    private void withdrawWechat() {
        //weichat
        if (TextUtils.equals(selectedMoney, "0")) {
            ToastUtil.showBottomToast("请选择提现金额！");
            return;
        }
        if (currentMoney == 0) {
            ToastUtil.showBottomToast("余额不足！");
            return;
        }
        withdrawWechatByOpenId("oppo");
    }

    /**
     * Sends money, aliPayNo and realName on top of the base params. The amount is whatever
     * selectedMoney holds when the dialog is confirmed.
     */
    private void withdrawAlipay(String aliPayNo, String realname) {
        showLoading("请稍后...");
        HashMap<String, Object> finalParams = new HashMap<>();
        finalParams.putAll(getRequestParams());
        finalParams.put("money", selectedMoney);
        finalParams.put("aliPayNo", aliPayNo);
        finalParams.put("realName", realname);
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.secretKey, JsonUtil.toJson(finalParams)));
        OkGo.<BaseResultEntity<InviteBean>>post("https://app.example/user/v1/withDraw")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<InviteBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<InviteBean>> response) {
                        dismissLoading();
                        if (isDestroyed())
                            return;
                        if(response == null || response.body() == null)
                            return;
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        if (TextUtils.equals("00000", code)) {
                            CommonDialog.getInstance().showConfirmDialog(context, "提示", message, false, "", "我知道了", new CommonDialog.DialogClickListener() {
                                @Override
                                public void onPositive(DialogInterface dialog) {
                                }

                                @Override
                                public void onNegative(DialogInterface dialog) {
                                }
                            });
                            // The info reloads while the success dialog is still showing, so the
                            // balance and chips refresh behind it and the selection returns to the
                            // first amount.
                            loadWithDrawInfo();
                        } else if (TextUtils.equals("11113", code)) {
                            ToastUtil.showBottomToast(message);
                            BindMobileActivity.start(context);
                            finish();
                        } else {
                            // Other codes only toast the message, and the form keeps its input for
                            // another try.
                            ToastUtil.showBottomToast(message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<InviteBean>> response) {
                        dismissLoading();

                    }
                });
    }

    /**
     * Posts money and openId to its own endpoint. The reply is handled exactly as in
     * withdrawAlipay.
     */
    private void withdrawWechatByOpenId(String openid) {
        showLoading("请稍后...");
        HashMap<String, Object> finalParams = new HashMap<>();
        finalParams.putAll(getRequestParams());
        finalParams.put("money", selectedMoney);
        finalParams.put("openId", openid);
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.secretKey, JsonUtil.toJson(finalParams)));
        OkGo.<BaseResultEntity<InviteBean>>post("https://app.example/user/v2/withDraw")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<InviteBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<InviteBean>> response) {
                        dismissLoading();
                        if (isDestroyed())
                            return;
                        if(response == null || response.body() == null)
                            return;
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        if (TextUtils.equals("00000", code)) {
                            CommonDialog.getInstance().showConfirmDialog(context, "提示", message, false, "", "我知道了", new CommonDialog.DialogClickListener() {
                                @Override
                                public void onPositive(DialogInterface dialog) {
                                }

                                @Override
                                public void onNegative(DialogInterface dialog) {
                                }
                            });
                            loadWithDrawInfo();
                        } else if (TextUtils.equals("11113", code)) {
                            ToastUtil.showBottomToast(message);
                            BindMobileActivity.start(context);
                            finish();
                        } else {
                            ToastUtil.showBottomToast(message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<InviteBean>> response) {
                        dismissLoading();

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child result of RESULT_OK triggers a reload, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            loadWithDrawInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK, so the caller can refresh after every visit, whether or
        // not a withdrawal happened.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
