/*
 * Lets a user become a member, either by redeeming an activation code or by paying for a price
 * plan. onCreate wires every clickable view to one onClick switch, then posts to the price
 * endpoint; the reply fills the price cards, payment buttons and agreement checkbox, or sends the
 * user to mobile binding. Each request adds its own fields to getRequestParams(), serializes them
 * to JSON, AES-encrypts that under a single "key" form field, and decrypts the reply's data before
 * parsing it. A payment stores chargeId, hands the decrypted charge to Pingpp, and
 * onActivityResult later polls the query endpoint with that id. selectedPrice, priceList, buyTip
 * and showCheckBox are shared state: the price reply sets them and the click handlers read them.
 */
package swin.com.iapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.pingplusplus.android.Pingpp;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.BuyTipBean;
import swin.com.iapp.bean.VipBaseBean;
import swin.com.iapp.bean.VipPriceBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.DeviceUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.PrefsUtil;
import swin.com.iapp.util.ToastUtil;

/**
 * One View.OnClickListener (this activity) serves every registered view, so each id passed to
 * setOnClickListener in initViews needs a matching case in onClick or its taps do nothing.
 */
public class OpenVipActivity extends BaseActivity implements View.OnClickListener {


    private TitleBar titleBar;
    private EditText cdkInput;
    private Button activateButton;
    private Button buyButton;
    private TextView introduceText;
    private TextView contactText;

    private LinearLayout priceLayout;
    private RelativeLayout priceOneLayout;
    private RelativeLayout priceTwoLayout;
    private TextView titleOneText;
    private TextView titleTwoText;
    private TextView priceOneText;
    private TextView priceTwoText;
    private LinearLayout payOneLayout;
    private LinearLayout payTwoLayout;
    private LinearLayout alipayLayout;
    private LinearLayout wechatPayLayout;
    private LinearLayout qqPayLayout;

    private TextView priceOneOldText;
    private TextView priceTwoOldText;

    private CheckBox agreementCheckBox;
    private TextView agreementText;
    private TextView introducePayText;
    private TextView contactPayText;

    /**
     * Built once in onCreate from model, manufacturer and system version, and sent only with code
     * activation requests.
     */
    private String deviceInfo;

    /**
     * Help page opened by the buy flow; callers append "?" plus the current time in milliseconds,
     * so each opened URL is distinct.
     */
    private String helpUrl = "https://app.voicepack.example/helpme/openvipone.html";
    /**
     * Stays null until the price reply succeeds; while null, or while its support number is empty,
     * the buy button opens the help page directly without a dialog.
     */
    private BuyTipBean buyTip;
    /**
     * Filled from the price reply; the two price cards read entries 0 and 1, and the price reply
     * always reads entry 0.
     */
    private List<VipPriceBean> priceList;
    private TextView vipLimitText;
    /**
     * Created lazily by showLoading and reused by every request, so only one loading dialog exists
     * per activity.
     */
    private LoadingDialog loadingDialog;

    /**
     * Launches the screen with no extras; everything it shows comes from the price request made in
     * onCreate.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, OpenVipActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openvip);

        // Assembled before any request, because activateCdk sends this string.
        deviceInfo = "手机型号：" + DeviceUtil.getDeviceModel() + "--手机厂商:" + DeviceUtil.getManufacturer()
                + "--系统版本:" + DeviceUtil.getSystemVersion();
        // Views must be bound before loadVipPrice, because its callback writes straight into these
        // fields.
        initViews();
        loadVipPrice();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        vipLimitText = findViewById(R.id.tv_vip_limit);
        cdkInput = findViewById(R.id.et_input);
        activateButton = findViewById(R.id.btn_activate);
        buyButton = findViewById(R.id.btn_buy);
        introduceText = findViewById(R.id.tv_introduce);
        contactText = findViewById(R.id.tv_contact);

        priceLayout = findViewById(R.id.ll_price);
        priceOneLayout = findViewById(R.id.rl_price_one);
        titleOneText = findViewById(R.id.tv_title_one);
        priceOneText = findViewById(R.id.tv_price_one);

        priceTwoLayout = findViewById(R.id.rl_price_two);
        titleTwoText = findViewById(R.id.tv_title_two);
        priceTwoText = findViewById(R.id.tv_price_two);

        payOneLayout = findViewById(R.id.ll_pay_one);
        payTwoLayout = findViewById(R.id.ll_pay_two);
        alipayLayout = findViewById(R.id.ll_alipay);
        wechatPayLayout = findViewById(R.id.ll_wechatpay);
        qqPayLayout = findViewById(R.id.ll_qqpay);

        agreementCheckBox = findViewById(R.id.cb_checkbox);
        agreementText = findViewById(R.id.tv_xieyi);
        introducePayText = findViewById(R.id.tv_introduce_pay);
        contactPayText = findViewById(R.id.tv_contact_pay);

        priceOneOldText = findViewById(R.id.tv_price_one_old);
        priceTwoOldText = findViewById(R.id.tv_price_two_old);

        // The four link-style texts are underlined and the two old prices are struck through once,
        // here, before any text is set by the price reply.
        underline(introducePayText);
        underline(contactPayText);
        underline(introduceText);
        underline(contactText);
        strikeThrough(priceOneOldText);
        strikeThrough(priceTwoOldText);

        // The title bar's right text shares the ll_qqpay case in onClick, which opens the
        // activation code dialog.
        titleBar.setRightTxtListener(this);
        activateButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        introduceText.setOnClickListener(this);
        contactText.setOnClickListener(this);
        priceOneLayout.setOnClickListener(this);
        priceTwoLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wechatPayLayout.setOnClickListener(this);
        qqPayLayout.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        introducePayText.setOnClickListener(this);
        contactPayText.setOnClickListener(this);
    }

    /**
     * Paint.setFlags replaces the whole flag set rather than adding to it, so anti-aliasing is
     * switched on again afterwards.
     */
    private void underline(TextView textView) {
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        textView.getPaint().setAntiAlias(true);//抗锯齿
    }

    /**
     * Also replaces all paint flags, leaving only strike-through; guarded against a missing view,
     * unlike underline.
     */
    private void strikeThrough(TextView textView) {
        if (textView != null) {
            textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Dispatches on the clicked view's id; the price and payment cases depend on the state left by
     * loadVipPrice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_activate:
                // Trimmed first, so an input of only spaces counts as empty and only shows the
                // toast.
                String code = cdkInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showBottomToast("复制购买的卡密！");
                } else {
                    activateCdk(code);
                }
                break;
            case R.id.btn_buy:
                // A dialog appears only when the price reply supplied a tip with a non-empty
                // support number; the positive handler opens the help page in a browser and the
                // negative handler opens the support chat for that number.
                if (buyTip != null && !TextUtils.isEmpty(buyTip.getKefuQQ())) {
                    CommonDialog.getInstance().showConfirmDialog(context, "提示",
                            buyTip.getTipMsg(), "联系客服", "直接购买", new CommonDialog.DialogClickListener() {
                                @Override
                                public void onPositive(DialogInterface dialog) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    // The timestamp query makes every launch use a different URL.
                                    Uri content_url = Uri.parse(helpUrl + "?" + System.currentTimeMillis());
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }

                                @Override
                                public void onNegative(DialogInterface dialog) {
                                    openQqChat(buyTip.getKefuQQ());
                                }
                            });
                } else {
                    // Without a tip or support number the help page opens at once, by the same
                    // view intent as the dialog's positive handler.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(helpUrl + "?" + System.currentTimeMillis());
                    intent.setData(content_url);
                    startActivity(intent);
                }
                break;
            // Both intro texts show the same informational dialog; the first label is empty and
            // both handlers do nothing, so it only closes.
            case R.id.tv_introduce:
            case R.id.tv_introduce_pay:
                CommonDialog.getInstance().showConfirmDialog(context, "语音包会员特权说明", getResources().getString(R.string.vip_introduce),
                        "", "我知道了", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {

                            }
                        });

                break;
            // The positive handler opens the in-app help page, passing the system version as a
            // query parameter; the negative handler opens the support chat.
            case R.id.tv_contact:
                CommonDialog.getInstance().showConfirmDialog(context, "提示", getResources().getString(R.string.contract_tip1),
                        "联系客服", "图文教程", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                WebViewActivity.start(context, "https://share.voicepack.example/help?systemVersion=" + DeviceUtil.getSystemVersion());
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                // The number comes from preferences rather than from buyTip; when
                                // nothing was stored the default is empty and the tap does
                                // nothing.
                                String qqNum = PrefsUtil.getString(context, "kefu_qq", "");
                                if (!TextUtils.isEmpty(qqNum)) {
                                    openQqChat(qqNum);
                                }
                            }
                        });
                break;
            // Single-action dialog whose positive handler opens the same stored support number as
            // the contact text.
            case R.id.tv_contact_pay:
                CommonDialog.getInstance().showConfirmDialog(context, "提示", getResources().getString(R.string.tv_contact_pay_tip),
                        "", "联系客服", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                String qqNum = PrefsUtil.getString(context, "kefu_qq", "");
                                if (!TextUtils.isEmpty(qqNum)) {
                                    openQqChat(qqNum);
                                }
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {

                            }
                        });
                break;
            // Picks plan 0 as the amount startPay will send and swaps the backgrounds, so only one
            // card looks selected; loadVipPrice also triggers this case through performClick.
            case R.id.rl_price_one:
                selectedPrice = priceList.get(0).getPrice();
                priceOneLayout.setBackgroundResource(R.drawable.shape_open_vip_select);
                priceTwoLayout.setBackgroundResource(R.drawable.shape_open_vip_normal);
                break;
            // Same as the first card but for plan 1, with the backgrounds swapped the other way.
            case R.id.rl_price_two:
                selectedPrice = priceList.get(1).getPrice();
                priceOneLayout.setBackgroundResource(R.drawable.shape_open_vip_normal);
                priceTwoLayout.setBackgroundResource(R.drawable.shape_open_vip_select);
                break;
            // Sets a title suffix, then falls into the next case, so this button opens the
            // activation code dialog and does not start a payment; payHint is never cleared, so
            // later opens from the title bar keep the suffix.
            case R.id.ll_qqpay:
                payHint = "（支持Q支付）";
                // falls through to the CDK activation dialog
            case R.id.title_bar_right_txt:
                // Builds a code entry dialog from the shared edit layout, hiding its name label so
                // only the code field shows.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("CDK激活会员" + payHint);
                View view = View.inflate(context, R.layout.dialog_edit, null);
                builder.setView(view);
                TextView nameText = view.findViewById(R.id.tv_name);
                final EditText codeInput = view.findViewById(R.id.et_input);
                nameText.setVisibility(View.GONE);
                codeInput.setHint("请输入激活码");
                // The neutral button opens the purchase page with a timestamp query, like the buy
                // flow.
                builder.setNeutralButton("购买cdk", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse("https://app.voicepack.example/helpme/openvipone.html" + "?" + System.currentTimeMillis());
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });

                // The empty handler still gives the button its default behaviour of closing the
                // dialog.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setPositiveButton("激活", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Not trimmed here, so whitespace passes the empty check; activateCdk
                        // trims the code before sending.
                        String code = codeInput.getText().toString();
                        if (!TextUtils.isEmpty(code)) {
                            activateCdk(code);
                        } else {
                            ToastUtil.showBottomToast("激活码不能为空");
                        }
                    }
                });
                builder.create();
                builder.show();
                break;
            // Payment runs only when canPay allows it; it sends whatever selectedPrice holds,
            // which is the "¥18" default until the price reply or a card tap changes it.
            case R.id.ll_alipay:
                if (canPay()) {
                    startPay(payChannelAlipay, selectedPrice);
                } else {
                    ToastUtil.showBottomToast("请先同意会员服务协议");
                }
                break;
            // Same gate as the alipay case, differing only in the channel code passed to startPay.
            case R.id.ll_wechatpay:
                if (canPay()) {
                    startPay(payChannelWechat, selectedPrice);
                } else {
                    ToastUtil.showBottomToast("请先同意会员服务协议");
                }
                break;
            // Opens the membership service agreement in the in-app web view.
            case R.id.tv_xieyi:
                WebViewActivity.start(context, "https://app.voicepack.example/helpme/vipservice.html");
                break;
        }
    }

    /**
     * True when the checkbox is ticked, or when the server asked for no checkbox. Example: with
     * showCheckBox false this returns true even if the box is unticked; the field starts false, so
     * before the price reply arrives payment is allowed.
     */
    private boolean canPay() {
        return (agreementCheckBox != null && agreementCheckBox.isChecked()) || !showCheckBox;
    }

    /**
     * Redeems a code: it shows the loading dialog, sends the trimmed code and device description,
     * and on success stores the member flag and reloads prices so the screen reflects the new
     * status.
     */
    private void activateCdk(String code) {
        showLoading("卡密激活中...");
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        params.put("screatId", code.trim());
        params.put("deviceInfo", deviceInfo);
        HttpParams httpParams = new HttpParams();
        // The whole parameter map travels encrypted as one field; the server decrypts "key" with
        // the same AppConfig key.
        httpParams.put("key", AesUtil.encrypt(AppConfig.aesKey, JsonUtil.toJson(params)));

        // Tagged with this activity so OkGo can find the request by that tag.
        OkGo.<BaseResultEntity<String>>post("https://app.voicepack.example/user/v1/openVip").tag(this)
                .params(httpParams).execute(new JsonCallback<BaseResultEntity<String>>(this) {
            @Override
            public void onSuccess(Response<BaseResultEntity<String>> response) {
                // The dialog is dismissed first, so it closes on every reply, even when the
                // activity turns out to be destroyed.
                hideLoading();
                if (response != null && response.body() != null) {
                    String resultCode = response.body().getCode();
                    String message = response.body().getMessage();
                    // Checked after hiding the dialog and before any view or toast work, because
                    // the reply can arrive after the screen is gone.
                    if (isDestroyed()) {
                        return;
                    }
                    // "00000" marks success; the server message is shown whether or not data came
                    // back, and any other code also just shows the message.
                    if (TextUtils.equals("00000", resultCode)) {
                        String secretData = response.body().getData();
                        if (!TextUtils.isEmpty(secretData)) {
                            String dataJson = AesUtil.decrypt(AppConfig.aesKey, secretData);
                            VipBaseBean vipBaseBean = JsonUtil.fromJson(dataJson, VipBaseBean.class);
                            PrefsUtil.putBoolean(context, "user_isvip", vipBaseBean.isVip());
                            // Reloading re-opens the loading dialog and refreshes the member limit
                            // text and price UI from the new status.
                            loadVipPrice();
                        }
                        ToastUtil.showBottomToast(message);
                    } else {
                        ToastUtil.showBottomToast(message);
                    }
                }
            }

            @Override
            public void onError(Response<BaseResultEntity<String>> response) {
                // Network or parse failures only close the dialog; the user gets no message.
                hideLoading();
            }
        });
    }

    /**
     * Reuses the single dialog and replaces its text each time; an empty text, as loadVipPrice
     * passes, shows it without a message.
     */
    private void showLoading(String text) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(text);
        if (loadingDialog != null) {
            // Any exception from show() is printed and ignored, so a failed dialog never stops the
            // request that follows.
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Safe to call before any dialog exists; onDestroy relies on this.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Server flag saying whether the agreement checkbox is shown and must be ticked; false until
     * the price reply sets it.
     */
    private boolean showCheckBox;

    /**
     * Fetches member status and price plans; the reply decides whether prices and direct payment
     * show (payType "1") or only the alternative layout, and may route to mobile binding.
     */
    private void loadVipPrice() {
        showLoading("");
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());

        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.aesKey, JsonUtil.toJson(params)));

        OkGo.<BaseResultEntity<String>>post("https://app.voicepack.example/user/v1/getVipPrice").tag(this)
                .params(httpParams).execute(new JsonCallback<BaseResultEntity<String>>(this) {
            @Override
            public void onSuccess(Response<BaseResultEntity<String>> response) {
                hideLoading();
                if (response != null && response.body() != null) {
                    String resultCode = response.body().getCode();
                    String message = response.body().getMessage();
                    if (isDestroyed()) {
                        return;
                    }
                    // Four outcomes: "00000" fills the screen, "55555" shows a tip dialog whose
                    // link comes in the plain data field, "11113" goes to mobile binding, and
                    // anything else shows the message.
                    if (TextUtils.equals("00000", resultCode)) {
                        String secretData = response.body().getData();
                        if (!TextUtils.isEmpty(secretData)) {
                            String dataJson = AesUtil.decrypt(AppConfig.aesKey, secretData);
                            VipBaseBean vipBaseBean = JsonUtil.fromJson(dataJson, VipBaseBean.class);
                            // Stored before the binding check, so the member flag updates even
                            // when the screen then closes.
                            PrefsUtil.putBoolean(context, "user_isvip", vipBaseBean.isVip());
                            buyTip = vipBaseBean.getBuyTip();
                            String payType = vipBaseBean.getPayType();
                            showCheckBox = vipBaseBean.isShowCheckBox();
                            agreementText.setText(vipBaseBean.getXieyiDesc());
                            // An unbound user is sent to BindMobileActivity and this screen
                            // finishes, leaving the price UI unfilled.
                            if (!vipBaseBean.isBindMobile()) {
                                BindMobileActivity.start(context);
                                finish();
                            } else {
                                vipLimitText.setText(vipBaseBean.getVipLimit());
                                priceList = vipBaseBean.getPriceList();
                                // Defaults the amount to plan 0 for every pay type, even when the
                                // price cards stay hidden.
                                selectedPrice = priceList.get(0).getPrice();
                                // Pay type "1" shows both price cards and the direct payment row;
                                // any other value hides them and shows payTwoLayout instead.
                                if (TextUtils.equals(payType, "1")) {
                                    priceLayout.setVisibility(View.VISIBLE);
                                    titleOneText.setText(priceList.get(0).getPriceName());
                                    priceOneText.setText(priceList.get(0).getPrice());
                                    priceOneOldText.setText(priceList.get(0).getPriceOld());
                                    titleTwoText.setText(priceList.get(1).getPriceName());
                                    priceTwoText.setText(priceList.get(1).getPrice());
                                    priceTwoOldText.setText(priceList.get(1).getPriceOld());
                                    // Runs the rl_price_one case of onClick, marking card one as
                                    // selected and setting selectedPrice from entry 0 again.
                                    priceOneLayout.performClick();
                                    payOneLayout.setVisibility(View.VISIBLE);
                                    payTwoLayout.setVisibility(View.GONE);
                                    // Each payment button is only made visible, never hidden here,
                                    // so its layout default decides the off state.
                                    if (vipBaseBean.isWechatPay()) {
                                        wechatPayLayout.setVisibility(View.VISIBLE);
                                    }
                                    if (vipBaseBean.isAliPay()) {
                                        alipayLayout.setVisibility(View.VISIBLE);
                                    }
                                    if (vipBaseBean.isQqPay()) {
                                        qqPayLayout.setVisibility(View.VISIBLE);
                                    }
                                    // Matches the rule in canPay: the box shows exactly when the
                                    // server requires ticking it.
                                    agreementCheckBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
                                } else {
                                    priceLayout.setVisibility(View.GONE);
                                    payOneLayout.setVisibility(View.GONE);
                                    payTwoLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A success code with empty data is treated as a message-only reply.
                            ToastUtil.showBottomToast(message);
                        }
                    } else if (TextUtils.equals("55555", resultCode)) {
                        String url = response.body().getData();
                        showTipDialog(message, url);
                    } else if (TextUtils.equals("11113", resultCode)) {
                        BindMobileActivity.start(context);
                        finish();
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

    /**
     * Opens a chat deep link with the number appended to a fixed URI; startActivity throws when no
     * app handles the link, which is caught and returned as false; callers ignore the result.
     */
    private boolean openQqChat(String qqNum) {
        Intent intent = new Intent();
        String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqNum;
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks the server for a charge for the chosen channel code and amount string, such as "wx" and
     * "¥18", then launches the Pingpp payment flow with it.
     */
    private void startPay(String payType, String price) {
        showLoading("正在发起支付...");
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        params.put("payChannel", payType);
        params.put("payAmount", price);
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.aesKey, JsonUtil.toJson(params)));

        OkGo.<BaseResultEntity<String>>post("https://app.voicepack.example/pay/v1/pay").tag(this)
                .params(httpParams).execute(new JsonCallback<BaseResultEntity<String>>(this) {
            @Override
            public void onSuccess(Response<BaseResultEntity<String>> response) {
                hideLoading();
                if (response != null && response.body() != null) {
                    String resultCode = response.body().getCode();
                    String message = response.body().getMessage();
                    if (isDestroyed()) {
                        return;
                    }
                    if (TextUtils.equals("00000", resultCode)) {
                        String secretData = response.body().getData();
                        if (!TextUtils.isEmpty(secretData)) {
                            String dataJson = AesUtil.decrypt(AppConfig.aesKey, secretData);

                            // The charge id is pulled from the decrypted JSON's "id" for the later
                            // status query; if parsing fails, chargeId keeps its earlier value and
                            // the payment still starts.
                            try {
                                JSONObject o = new JSONObject(dataJson);
                                chargeId = o.getString("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The full decrypted charge JSON is handed to Pingpp, which returns
                            // its result through onActivityResult with REQUEST_CODE_PAYMENT.
                            Pingpp.createPayment(OpenVipActivity.this, dataJson);
                        }
                    } else if (TextUtils.equals("55555", resultCode)) {
                        String url = response.body().getData();
                        showTipDialog(message, url);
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

    /**
     * Set by the pay reply and read by queryPayResult; null until the first payment starts.
     */
    private String chargeId;
    /**
     * Amount string sent as payAmount; it holds the price text exactly as the server returned it
     * for the chosen plan.
     */
    private String selectedPrice = "¥18";
    /**
     * Suffix for the activation dialog title; set only by the ll_qqpay case.
     */
    private String payHint = "";
    /**
     * Channel codes sent as payChannel; startPay receives the alipay and wx codes from their
     * buttons.
     */
    private final String payChannelAlipay = "alipay";
    private final String payChannelWechat = "wx";
    private final String payChannelQq = "qpay";

    /**
     * Checks the status of the last charge; does nothing when no charge id exists, and its
     * callbacks close the dialog opened in onActivityResult.
     */
    private void queryPayResult() {
        if (!TextUtils.isEmpty(chargeId)) {
            HashMap<String, Object> params = new HashMap<>();
            params.putAll(getRequestParams());
            params.put("chargeId", chargeId);
            HttpParams httpParams = new HttpParams();
            httpParams.put("key", AesUtil.encrypt(AppConfig.aesKey, JsonUtil.toJson(params)));

            OkGo.<BaseResultEntity<String>>post("https://app.voicepack.example/pay/v1/queryPay").tag(this)
                    .params(httpParams).execute(new JsonCallback<BaseResultEntity<String>>(this) {
                @Override
                public void onSuccess(Response<BaseResultEntity<String>> response) {
                    hideLoading();
                    if (response != null && response.body() != null) {
                        String resultCode = response.body().getCode();
                        String message = response.body().getMessage();
                        if (isDestroyed()) {
                            return;
                        }
                        // Both "00000" and "00001" refresh the limit text and member flag from the
                        // data and show the server message; any other code is ignored without a
                        // message.
                        if (TextUtils.equals("00000", resultCode) || TextUtils.equals("00001", resultCode)) {
                            String secretData = response.body().getData();
                            if (!TextUtils.isEmpty(secretData)) {
                                String dataJson = AesUtil.decrypt(AppConfig.aesKey, secretData);
                                VipBaseBean vipBaseBean = JsonUtil.fromJson(dataJson, VipBaseBean.class);
                                vipLimitText.setText(vipBaseBean.getVipLimit());
                                PrefsUtil.putBoolean(context, "user_isvip", vipBaseBean.isVip());
                                ToastUtil.showBottomToast(message);
                            } else {
                                ToastUtil.showBottomToast(message);
                            }
                        }
                    }
                }

                @Override
                public void onError(Response<BaseResultEntity<String>> response) {
                    hideLoading();
                }
            });
        }
    }

    /**
     * Handles only Pingpp's payment result; other request codes pass through untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            //支付页面返回处理
            String result = data.getExtras().getString("pay_result");
            data.getExtras().getString("error_msg");
            data.getExtras().getString("extra_msg");
            // The result string chooses the response: success schedules a status query, while
            // fail, cancel and invalid each show a toast.
            switch (result) {
                case "success":
                    // The null check ties the delayed query to a bound view, whose message queue
                    // runs the Runnable on the main thread.
                    if (priceLayout != null) {
                        showLoading("结果查询中...");
                        // The query starts 1900 ms after the success result, with the loading
                        // dialog already showing.
                        priceLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryPayResult();
                            }
                        }, 1900);
                    }
                    break;
                case "fail":
                    ToastUtil.showBottomToast("支付失败");
                    break;
                case "cancel":
                    ToastUtil.showBottomToast("支付已取消");
                    break;
                case "invalid":
                    ToastUtil.showBottomToast("客户端未安装");
                    break;
            }
        }
    }

    /**
     * Dismisses the shared loading dialog so it does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
    }
}
