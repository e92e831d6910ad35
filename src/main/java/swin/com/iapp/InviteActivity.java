/*
 * Shows the user's invitation dashboard. onCreate looks up the views, routes most taps through one
 * shared click handler, then posts an encrypted request for invite data and fills the screen from
 * the decrypted reply. The reply's code picks one outcome: fill in the stats and level, show a
 * dialog that leads to OpenVipActivity, send the user to BindMobileActivity, or hide the action
 * buttons and toast the message. Only that reply sets inviteCode, parentInviteCode and
 * inviteLimit, and the long-press copy, the free-screen request and the parent-code dialogs read
 * them later. A successful bind or any RESULT_OK activity result runs the load again.
 */
package swin.com.iapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;

import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.InviteBean;
import swin.com.iapp.bean.VipBaseBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.ClipboardUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.PrefsUtil;
import swin.com.iapp.util.ShareUtil;
import swin.com.iapp.util.ToastUtil;

/**
 * 邀请码信息页面
 */
public class InviteActivity extends BaseVoiceActivity implements View.OnClickListener {

    /**
     * Set only by a successful invite-info reply, so it stays null until then; the long-press copy
     * and openVip read it.
     */
    private String inviteCode;
    private String inviteUrl;
    private String inviteCount;
    /**
     * Shown with 元 appended; a float, so whole amounts print with a trailing .0.
     */
    private float inviteMoney;

    /**
     * Chooses what a tap on tv_parent_code does: an empty value opens the input dialog, otherwise
     * the info dialog.
     */
    private String parentInviteCode;//上级邀请码
    /**
     * Substituted into the free-screen tip text only when the reply enables the free-screen
     * button.
     */
    private int inviteLimit;//邀请数上限
    private String levelDesc;//段位说明

    private Button copyLinkButton;//复制邀请链接
    private Button freeScreenButton;//免费去屏
    private Button withdrawButton;//申请提现
    private Button inviteCardButton;//邀请名片

    private LinearLayout inviteCodeLayout;//邀请码布局
    private TextView inviteCodeText;//邀请码
    private LinearLayout inviteNumLayout;
    private TextView inviteNumText;//邀请数
    private LinearLayout inviteMoneyLayout;
    private TextView inviteMoneyText;//获得奖励

    private LinearLayout withdrawLayout;//可提现布局
    private TextView withdrawMoneyText;//可提现金额
    private TextView tipText;//状态提示文字
    private LinearLayout buyLayout;//vip用户布局
    private TextView buyNumText;//会员用户数

    private ImageView levelImage;//级别图标
    private TextView levelText;
    private TextView levelDescText;//段位说明
    private TextView parentCodeText;//绑定邀请码


    private LinearLayout shareWxLayout;
    private LinearLayout shareCircleLayout;
    private LinearLayout shareQqLayout;
    private LinearLayout shareQzoneLayout;
    private LinearLayout shareLinkLayout;

    /**
     * Plain launcher with no extras; everything on the screen comes from the network load.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, InviteActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        // Views must be looked up before listeners are bound, and before the load callback writes
        // to them.
        initViews();
        bindListeners();

        // Asynchronous: until the reply arrives, the text views keep their layout defaults.
        loadInviteInfo();
    }

    private void initViews() {
        copyLinkButton = findViewById(R.id.btn_copy_invite_link);
        inviteCardButton = findViewById(R.id.btn_invite_card);
        freeScreenButton = findViewById(R.id.btn_free_screat);
        withdrawButton = findViewById(R.id.btn_withdraw);
        inviteCodeLayout = findViewById(R.id.ll_invite_code);
        inviteCodeText = findViewById(R.id.tv_invite_code);
        inviteNumLayout = findViewById(R.id.ll_invite_num);
        inviteNumText = findViewById(R.id.tv_invite_num);
        inviteMoneyLayout = findViewById(R.id.ll_invite_money);
        inviteMoneyText = findViewById(R.id.tv_invite_money);
        withdrawLayout = findViewById(R.id.ll_withdraw);
        withdrawMoneyText = findViewById(R.id.tv_withdraw_money);
        tipText = findViewById(R.id.tv_invite_tip);
        levelImage = findViewById(R.id.iv_level_image);
        levelText = findViewById(R.id.tv_invite_level);
        buyLayout = findViewById(R.id.ll_buy);
        buyNumText = findViewById(R.id.tv_buy_num);
        levelDescText = findViewById(R.id.tv_level_desc);//段位说明
        parentCodeText = findViewById(R.id.tv_parent_code);//绑定邀请码
        shareWxLayout = findViewById(R.id.ll_share_wx);
        shareCircleLayout = findViewById(R.id.ll_share_circle);
        shareQqLayout = findViewById(R.id.ll_share_qq);
        shareQzoneLayout = findViewById(R.id.ll_share_qzone);
        shareLinkLayout = findViewById(R.id.ll_share_link);
        //添加下划线
        underlineText(levelDescText);
        underlineText(parentCodeText);
    }

    /**
     * setFlags replaces every paint flag with the underline flag alone, which clears antialiasing,
     * so the next line turns it back on.
     */
    private void underlineText(TextView textview) {
        textview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textview.getPaint().setAntiAlias(true);//抗锯齿
    }

    private void bindListeners() {
        copyLinkButton.setOnClickListener(this);
        inviteCardButton.setOnClickListener(this);
        freeScreenButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        levelDescText.setOnClickListener(this);
        parentCodeText.setOnClickListener(this);
        inviteCodeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies only once a code has been loaded; before that the press is swallowed
                // without feedback.
                if (!TextUtils.isEmpty(inviteCode)) {
                    ClipboardUtil.copyToClipboard(context, inviteCode);
                    ToastUtil.showSystemToast("邀请码已复制！");
                }

                // Returning true consumes the long press, so it produces no further click.
                return true;
            }
        });
        // These layouts share the activity's onClick switch with the buttons above.
        inviteNumLayout.setOnClickListener(this);
        inviteMoneyLayout.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        withdrawLayout.setOnClickListener(this);

        shareWxLayout.setOnClickListener(this);
        shareCircleLayout.setOnClickListener(this);
        shareQqLayout.setOnClickListener(this);
        shareQzoneLayout.setOnClickListener(this);
        shareLinkLayout.setOnClickListener(this);
    }

    /**
     * The common request params are serialized to JSON, AES-encrypted with the app key and sent as
     * the single form field "key"; the reply's data string is decrypted with the same key before
     * it is parsed.
     */
    private void loadInviteInfo() {
        showLoading("");

        HashMap<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());
        HttpParams params = new HttpParams();
        String key = AesUtil.encrypt(AppConfig.ENCRYPT_KEY, JsonUtil.toJson(map));
        params.put("key", key);

        // Tagged with this activity, so the request is grouped under it in OkGo.
        PostRequest<BaseResultEntity<String>> request = OkGo.<BaseResultEntity<String>>post("https://server.example/user/v1/getInviteInfo").tag(this);
        request.params(params);
        request.execute(new JsonCallback<BaseResultEntity<String>>(this) {
            @Override
            public void onSuccess(Response<BaseResultEntity<String>> response) {
                dismissLoading();

                // An empty reply returns after only closing the loading dialog, so the buttons
                // keep their layout visibility.
                if (response == null || response.body() == null) {
                    return;
                }

                String code = response.body().getCode();
                String message = response.body().getMessage();
                // Only this code parses the data payload; every other branch uses the message
                // alone.
                if (TextUtils.equals("00000", code)) {

                    String data = response.body().getData();
                    data = AesUtil.decrypt(AppConfig.ENCRYPT_KEY, data);
                    InviteBean bean = JsonUtil.fromJson(data, InviteBean.class);
                    // A payload that fails to parse returns before any field is assigned, so
                    // values from an earlier load remain.
                    if (bean == null) {
                        return;
                    }

                    inviteCode = bean.getInviteCode();
                    parentInviteCode = bean.getParentInviteCode();
                    inviteUrl = bean.getShareUrl();
                    inviteCount = bean.getInviteCount();
                    inviteMoney = bean.getInviteMoney();
                    inviteLimit = bean.getInviteLimit();
                    // These three values are kept only as locals; nothing outside this callback
                    // reads them.
                    int withdrawMoney = bean.getWithDraw();
                    int inviteBuyCount = bean.getInviteBuyCount();
                    int level = bean.getInviteLevel();
                    levelDesc = bean.getLevelDesc();

                    // The share info and ad setting go to the base class before any view is
                    // filled.
                    setShareInfo(bean.getShareInfo());//分享数据
                    handleVoiceType(bean.getScreenVideoAd());

                    inviteCodeText.setText(inviteCode);//邀请码
                    inviteNumText.setText(inviteCount);//邀请数
                    // Float concatenation: 12.5 shows as "12.5元" and 3 as "3.0元".
                    inviteMoneyText.setText(inviteMoney + "元");//获得佣金数
                    withdrawLayout.setVisibility(View.VISIBLE);
                    withdrawMoneyText.setText(withdrawMoney + "元");//可提现金额
                    buyLayout.setVisibility(View.VISIBLE);
                    // Capped for display: 1000 gives "999+人" and 999 gives "999人".
                    String num = inviteBuyCount > 999 ? "999+人" : inviteBuyCount + "人";
                    buyNumText.setText(num);//会员用户数
                    // Only 2, 3 and 4 have their own icon and label (platinum, gold, diamond); 1,
                    // 0 or any other value falls to the bronze default.
                    switch (level) {
                        case 2:
                            levelImage.setImageResource(R.mipmap.ic_level_bj);
                            levelText.setText("当前段位：白金");
                            break;
                        case 3:
                            levelImage.setImageResource(R.mipmap.ic_level_hj);
                            levelText.setText("当前段位：黄金");
                            break;
                        case 4:
                            levelImage.setImageResource(R.mipmap.ic_level_zs);
                            levelText.setText("当前段位：钻石");
                            break;
                        default:
                            levelImage.setImageResource(R.mipmap.ic_level_qt);
                            levelText.setText("当前段位：青铜");
                            break;
                    }

                    // After a good load the copy-link and withdraw buttons are hidden and the
                    // invite card is shown; withdrawal is still reachable by tapping the reward
                    // amount.
                    copyLinkButton.setVisibility(View.GONE);
                    inviteCardButton.setVisibility(View.VISIBLE);
                    withdrawButton.setVisibility(View.GONE);

                    //是否显示免费去屏
                    String showFree = bean.getShowFree();
                    // Only the exact string "1" enables the free-screen button; null or any other
                    // value takes the member tip branch.
                    if (TextUtils.equals(showFree, "1")) {
                        freeScreenButton.setVisibility(View.VISIBLE);//免费去屏按钮

                        String tip = getResources().getString(R.string.invite_introduce);
                        // Both format arguments are inviteLimit as text, so a limit of 5 puts "5"
                        // into each placeholder the string defines.
                        tipText.setText(String.format(tip, "" + inviteLimit, "" + inviteLimit));//设置提示文字
                    } else {
                        freeScreenButton.setVisibility(View.GONE);//免费去屏按钮

                        String tip = getResources().getString(R.string.invite_introduce_vip);
                        // Passed through the formatter with no arguments.
                        tipText.setText(String.format(tip));//设置提示文字
                    }
                    tipText.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("77777", code)) {
                    copyLinkButton.setVisibility(View.GONE);
                    inviteCardButton.setVisibility(View.GONE);
                    freeScreenButton.setVisibility(View.GONE);

                    CommonDialog.getInstance().showConfirmDialog(context, "提示", message, false, "", "开通会员",
                            new CommonDialog.DialogClickListener() {
                                @Override
                                public void onPositive(DialogInterface dialog) {
                                    OpenVipActivity.start(InviteActivity.this);
                                    finish();
                                }

                                @Override
                                public void onNegative(DialogInterface dialog) {

                                }
                            });
                } else if (TextUtils.equals("11113", code)) {//未绑定手机号
                    // After the toast, the bind-mobile screen opens and this one finishes, so Back
                    // does not return to an unfilled dashboard.
                    ToastUtil.showBottomToast(message);
                    BindMobileActivity.start(context);
                    finish();
                } else {
                    // Any other code hides the action buttons and shows the server's message.
                    copyLinkButton.setVisibility(View.GONE);
                    inviteCardButton.setVisibility(View.GONE);
                    freeScreenButton.setVisibility(View.GONE);

                    ToastUtil.showSystemToast(message);
                }
            }

            @Override
            public void onError(Response<BaseResultEntity<String>> response) {
                // A failed request hides the same three buttons as an error code but shows no
                // message.
                dismissLoading();

                copyLinkButton.setVisibility(View.GONE);
                inviteCardButton.setVisibility(View.GONE);
                freeScreenButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; any id not listed is ignored.
        switch (v.getId()) {
            case R.id.btn_copy_invite_link://复制邀请链接
                // Copies to the clipboard first, then opens a system share chooser with the same
                // text; an exception from starting the chooser is only logged.
                ClipboardUtil.copyToClipboard(context, inviteUrl);
                ToastUtil.showSystemToast("已复制到剪切板！");

                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, inviteUrl);
                    startActivity(Intent.createChooser(intent, "分享"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_free_screat://免费去屏
                openVip();
                break;
            case R.id.btn_invite_card://邀请名片
                // The QR screen opens only when shareUrl is non-empty; otherwise the tap does
                // nothing.
                if (!TextUtils.isEmpty(shareUrl)) {
                    QrcodeActivity.start(context, shareUrl);
                }
                break;
            case R.id.btn_withdraw://申请提现
            // Falls through, so both the withdraw button and the reward-amount layout open
            // WithDrawActivity.
            case R.id.ll_invite_money://获得奖励
                WithDrawActivity.start(this);
                break;
            case R.id.ll_buy://会员用户
                InviteRecordActivity.start(context, InviteRecordActivity.TYPE_BUY);
                break;
            case R.id.ll_invite_num://邀请用户
                InviteRecordActivity.start(context, InviteRecordActivity.TYPE_INVITE);
                break;

            // The four share layouts make the same call with the same shareUrl; only the link
            // layout below copies the URL instead.
            case R.id.ll_share_wx:
                ShareUtil.share(this, shareUrl);
                break;
            case R.id.ll_share_circle:
                ShareUtil.share(this, shareUrl);
                break;
            case R.id.ll_share_qq:
                ShareUtil.share(this, shareUrl);
                break;
            case R.id.ll_share_qzone:
                ShareUtil.share(this, shareUrl);
                break;
            case R.id.ll_share_link:
                ClipboardUtil.copyToClipboard(context, shareUrl);
                ToastUtil.showSystemToast("分享链接已复制到剪切板！");
                break;
            // This layout opens the withdrawal record list, not the withdraw screen.
            case R.id.ll_withdraw://提现记录
                WithDrawRecordActivity.start(context, WithDrawRecordActivity.TYPE_WITHDRAW);
                break;
            case R.id.tv_level_desc:
                WebViewActivity.start(context, "https://server.example/helpme/invitedesc.html");
                break;
            case R.id.tv_parent_code:
                // With a bound parent code it only shows that code; with none it offers the
                // six-character input dialog.
                if (!TextUtils.isEmpty(parentInviteCode)) {
                    showParentCodeDialog(parentInviteCode);
                } else {
                    showInputInviteCodeDialog();
                }
                break;
        }
    }

    /**
     * Posts the loaded inviteCode together with the common params, encrypted the same way as the
     * info load.
     */
    private void openVip() {
        showLoading("VIP开通中...");

        HashMap<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());
        map.put("inviteCode", inviteCode);
        HttpParams params = new HttpParams();
        String key = AesUtil.encrypt(AppConfig.ENCRYPT_KEY, JsonUtil.toJson(map));
        params.put("key", key);

        PostRequest<BaseResultEntity<String>> request = OkGo.<BaseResultEntity<String>>post("https://server.example/user/v1/openActiveVip").tag(this);
        request.params(params);
        request.execute(new JsonCallback<BaseResultEntity<String>>(this) {
            @Override
            public void onSuccess(Response<BaseResultEntity<String>> response) {
                dismissLoading();

                if (response == null || response.body() == null) {
                    return;
                }

                String code = response.body().getCode();
                String message = response.body().getMessage();
                // The reply can arrive after the activity is gone, so nothing, dialogs included,
                // is shown for a destroyed activity.
                if (isDestroyed()) {
                    return;
                } else if (TextUtils.equals("00000", code)) {
                    String data = response.body().getData();
                    data = AesUtil.decrypt(AppConfig.ENCRYPT_KEY, data);

                    VipBaseBean bean = JsonUtil.fromJson(data, VipBaseBean.class);
                    // The VIP flag is stored in preferences before the dialog appears, so it is
                    // kept even if the user never taps the button.
                    PrefsUtil.putBoolean(context, "user_isvip", bean.isVip());
                    CommonDialog.getInstance().showConfirmDialog(context, "提示", message, false, "", "我知道了",
                            new CommonDialog.DialogClickListener() {
                                @Override
                                public void onPositive(DialogInterface dialog) {
                                    // Acknowledging the success dialog closes the dashboard.
                                    finish();
                                }

                                @Override
                                public void onNegative(DialogInterface dialog) {

                                }
                            });
                } else if (TextUtils.equals("11111", code)) {
                    // These two codes hand the message to dialogs provided by the base class; any
                    // other code only toasts it.
                    showUpdateDialog(message);
                } else if (TextUtils.equals("66666", code)) {
                    showWrongTipDialog(message);
                } else {
                    ToastUtil.showSystemToast(message);
                }
            }

            @Override
            public void onError(Response<BaseResultEntity<String>> response) {
                dismissLoading();
            }
        });
    }

    /**
     * Every reply's message is toasted whatever its code; only a successful bind reloads the
     * dashboard, which refreshes parentInviteCode so the next tap shows the info dialog instead of
     * the input one.
     */
    private void bindParentCode(String parentInviteCode) {
        showLoading("绑定中...");

        HashMap<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());
        map.put("parentInviteCode", parentInviteCode);
        HttpParams params = new HttpParams();
        String key = AesUtil.encrypt(AppConfig.ENCRYPT_KEY, JsonUtil.toJson(map));
        params.put("key", key);

        PostRequest<BaseResultEntity<String>> request = OkGo.<BaseResultEntity<String>>post("https://server.example/user/v1/bindInviteCode").tag(this);
        request.params(params);
        request.execute(new JsonCallback<BaseResultEntity<String>>(this) {
            @Override
            public void onSuccess(Response<BaseResultEntity<String>> response) {
                dismissLoading();

                if (response == null || response.body() == null) {
                    return;
                }

                String code = response.body().getCode();
                String message = response.body().getMessage();
                ToastUtil.showSystemToast(message);
                if (TextUtils.equals("00000", code)) {
                    loadInviteInfo();
                }
            }

            @Override
            public void onError(Response<BaseResultEntity<String>> response) {
                dismissLoading();
                // Network or parse failures show a fixed retry message rather than a server
                // message.
                ToastUtil.showSystemToast("系统异常，稍后重试");
            }
        });
    }

    /**
     * 输入邀请码
     */
    private void showInputInviteCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("邀请码");
        final AlertDialog dialog = builder.create();

        // The custom view is set on the built dialog, and the buttons are added to the dialog
        // itself rather than through the builder.
        View view = View.inflate(context, R.layout.dialog_edit, null);
        dialog.setView(view);
        final TextView name = view.findViewById(R.id.tv_name);
        final EditText input = view.findViewById(R.id.et_input);
        // Only the input field is used; the label from the shared layout is hidden.
        name.setVisibility(View.GONE);
        // Empty callback: the dialog closes with nothing bound.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "没有邀请码", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inviteCode = input.getText().toString();
                // Any six characters pass, for example "ABC123"; "12345" is rejected. The
                // AlertDialog closes on either button anyway, so a rejected code only shows the
                // toast and the user must tap the text again.
                if (!TextUtils.isEmpty(inviteCode) && inviteCode.length() == 6) {
                    bindParentCode(inviteCode);
                } else {
                    ToastUtil.showSystemToast("请输入正确的六位邀请码");
                }
            }
        });
        // Back and outside taps are ignored, so only the two buttons can close the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 显示上级邀请码
     */
    private void showParentCodeDialog(String parentInviteCode) {
        // Both callbacks are empty, so acknowledging the message has no further effect.
        String message = "您的上级邀请码为：" + parentInviteCode + ",无需再次绑定！";
        CommonDialog.getInstance().showConfirmDialog(context, "提示", message, "", "我知道了",
                new CommonDialog.DialogClickListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {

                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {

                    }
                });
    }

    /**
     * The request code is ignored: any activity that returns RESULT_OK triggers a full reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            loadInviteInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a loading dialog that is still open when the activity is destroyed.
        dismissLoading();
    }
}
