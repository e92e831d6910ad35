/*
 * Daily check-in screen that shows a seven-day streak, a check-in button and two tasks, watching a
 * video and sharing a pack, each with its progress. onCreate reads the stored device id, fills
 * signList with seven placeholder days and attaches a CheckInProgress adapter that reads signList
 * on every call. loadSignInfo then posts the encrypted parameters and, from the decrypted
 * SignInfoBean, replaces signList, the button state and the task counts. A tap on check-in posts
 * to the sign endpoint and, on success, reloads through loadSignInfo. The adapter reads the field
 * rather than a copy, so assigning a new list and calling notifyDataSetChanged is enough to redraw
 * the streak.
 */
package swin.com.iapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lishang.checkin.CheckInProgress;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.CheckIn;
import swin.com.iapp.bean.SignInfoBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.AppStatus;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.PrefsUtil;
import swin.com.iapp.util.ToastUtil;

/**
 * 签到
 */
public class PrizeActivity extends BaseVoiceActivity implements View.OnClickListener {

    private RelativeLayout videoLayout, shareLayout;
    private TextView videoText, shareText;
    private Button signInButton, videoButton, shareButton;
    private CheckInProgress checkInProgressView;    // 签到进度条

    /**
     * Replaced by the server's ad type on each successful load; the video button acts only on "2",
     * so with this initial "1" its taps do nothing.
     */
    private String adType = "1";    // 广告类型：2 视频广告
    /**
     * Read from preferences with an empty default and sent unencrypted as "token2", with the sign
     * request only.
     */
    private String deviceId;  // 设备id

    /**
     * Starts with the seven placeholder days from initCheckInData and is reassigned as a whole on
     * each successful load; the progress adapter reads whichever list the field holds at the time.
     */
    private List<CheckIn> signList = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, PrizeActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize);

        // Read before any request so that signIn can send it.
        deviceId = PrefsUtil.getString(context, "user_deviceid", "");

        initViews();        // 初始化视图

        // The placeholders must exist before the adapter is attached, so the progress view has
        // seven entries to draw while the first request is pending.
        initCheckInData();          // 初始化签到数据
        initCheckInProgress();      // 初始化签到视图
        loadSignInfo();             // 加载签到数据
    }

    // 初始化视图及点击监听
    private void initViews() {
        checkInProgressView = findViewById(R.id.cp_sign_in);
        signInButton = findViewById(R.id.btn_signin);

        videoLayout = findViewById(R.id.rl_video);
        shareLayout = findViewById(R.id.rl_share);

        videoText = findViewById(R.id.tv_video);
        shareText = findViewById(R.id.tv_share);

        videoButton = findViewById(R.id.btn_video);
        shareButton = findViewById(R.id.btn_share);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setRightTxtListener(this);

        signInButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    // 加载签到信息
    private void loadSignInfo() {
        // Runs on entry and again after each successful check-in; every call shows the loading
        // dialog again.
        showLoading("加载中...");

        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());

        HttpParams httpParams = new HttpParams();
        String json = JsonUtil.toJson(params);
        // The request is encrypted with AES_KEY, but the data in the reply is decrypted with
        // SIGN_AES_KEY below.
        httpParams.put("key", AesUtil.encrypt(AppConfig.AES_KEY, json));

        OkGo.<BaseResultEntity<String>>post("https://app.voiceservice.example/user/v1/getSignInfo")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        // The dialog is dismissed first, then a destroyed activity returns before
                        // any view is touched.
                        dismissLoading();
                        if (isDestroyed()) {
                            return;
                        }
                        if (response == null || response.body() == null) {
                            return;
                        }
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        if (TextUtils.equals("00000", code)) {
                            String data = response.body().getData();
                            // 解密
                            data = AesUtil.decrypt(AppConfig.SIGN_AES_KEY, data);
                            SignInfoBean signInfo = JsonUtil.fromJson(data, SignInfoBean.class);
                            if (signInfo != null) {
                                // Replaces the placeholders with the server's streak; the view
                                // redraws from this list at the notifyDataSetChanged call below.
                                signList = signInfo.getSignList(); // 连续签到信息

                                adType = signInfo.getAdType();

                                // When today is already signed the button is disabled, grey and
                                // reads "已签到"; otherwise it is enabled, blue and reads "签到".
                                boolean checkIn = signInfo.isTodaySign();

                                // 今日是否已签到
                                signInButton.setEnabled(!checkIn);
                                signInButton.setText(!checkIn ? "签到" : "已签到");
                                signInButton.setBackgroundResource(!checkIn ? R.drawable.shape_btn_invite_blue : R.drawable.shape_btn_invite_gray);

                                // 刷新签到
                                checkInProgressView.getAdapter().notifyDataSetChanged();

                                String videoCount = signInfo.getVideoCount();   // 观看视频次数
                                String videoLimit = signInfo.getVideoLimit();   // 观看视频上限
                                String shareCount = signInfo.getShareCount();   // 分享语音包次数
                                String shareLimit = signInfo.getShareLimit();   // 分享语音包上限

                                // The task rows are made visible on every successful load.
                                videoLayout.setVisibility(View.VISIBLE);
                                shareLayout.setVisibility(View.VISIBLE);

                                videoText.setText("观看视频（" + videoCount + "/" + videoLimit + "）");
                                // Completion is plain string equality of count and limit: "3" and
                                // "3" give a grey, disabled "已完成", while "2" and "3" give a blue,
                                // enabled "去完成".
                                videoButton.setText(TextUtils.equals(videoCount, videoLimit) ? "已完成" : "去完成");
                                videoButton.setBackgroundResource(TextUtils.equals(videoCount, videoLimit) ? R.drawable.shape_btn_invite_gray : R.drawable.shape_btn_invite_blue);
                                videoButton.setEnabled(!TextUtils.equals(videoCount, videoLimit));

                                shareText.setText("分享语音包（" + shareCount + "/" + shareLimit + "）");
                                shareButton.setText(TextUtils.equals(shareCount, shareLimit) ? "已完成" : "去完成");
                                shareButton.setBackgroundResource(TextUtils.equals(shareCount, shareLimit) ? R.drawable.shape_btn_invite_gray : R.drawable.shape_btn_invite_blue);
                                shareButton.setEnabled(!TextUtils.equals(shareCount, shareLimit));

                                // The screen video ad settings from the reply are passed to
                                // handleVoiceType.
                                handleVoiceType(signInfo.getScreenVideoAd());
                            } else {
                                // A reply whose data does not parse into a SignInfoBean closes the
                                // screen.
                                finish();
                            }
                        } else if (TextUtils.equals("11113", code)) {
                            BindMobileActivity.start(context);
                            finish();
                        } else if (TextUtils.equals("11111", code)) {
                            showUpdateDialog(message);
                        } else {
                            ToastUtil.showBottomToast(message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        // A failure only hides the dialog; the placeholder streak or the last
                        // loaded state stays on screen.
                        dismissLoading();
                    }
                });
    }

    // 初始化连续签到数据
    private void initCheckInData() {
        // Seven days labelled "1天" to "7天", each with score "0" and none checked, shown until the
        // server list arrives.
        signList.add(new CheckIn("1天", "0", false));
        signList.add(new CheckIn("2天", "0", false));
        signList.add(new CheckIn("3天", "0", false));
        signList.add(new CheckIn("4天", "0", false));
        signList.add(new CheckIn("5天", "0", false));
        signList.add(new CheckIn("6天", "0", false));
        signList.add(new CheckIn("7天", "0", false));
    }

    // 初始化签到视图
    private void initCheckInProgress() {
        // 设置适配器
        checkInProgressView.setAdapter(new CheckInProgress.Adapter() {

            // 设置item日期
            @Override
            public String getDate(int position) {
                // Positions run from 0 to getCount() - 1 over the list the field holds at that
                // moment.
                return signList.get(position).getCheckDate();
            }

            // 设置item积分
            @Override
            public String getScore(int position) {
                return signList.get(position).getCheckScore();
            }

            // 设置每个item是否签到
            @Override
            public boolean isCheckIn(int position) {
                return signList.get(position).isCheckIn();
            }

            @Override
            public boolean isCurrentDay(int position) {
                // No day is ever marked as the current one.
                return false;
            }

            @Override
            public int getCount() {
                return signList.size();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_right_txt:
                MusicIconActivity.start(this);
                break;
            case R.id.btn_signin:       // 签到
                signIn();
                break;
            case R.id.btn_video:
                // The video task runs only when the ad type is "2" and AppStatus reports it is
                // initialized; otherwise the tap is silently ignored.
                if (TextUtils.equals("2", adType)) {
                    if (AppStatus.getInstance().isInitialized()) {
                        showVideoAd();
                    }
                }
                break;
            case R.id.btn_share:
                // Only explains how to share; both callbacks are empty, so confirming just closes
                // the dialog and nothing is counted here.
                CommonDialog.getInstance().showConfirmDialog(
                        context, "分享语音包", "打开首页中任意语音包，点\"分享\"按钮",
                        false, "", "确定", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onPositive(DialogInterface dialogInterface) {

                            }

                            @Override
                            public void onNegative(DialogInterface dialogInterface) {

                            }
                        });
                break;
            default:
                break;
        }
    }

    // 签到
    private void signIn() {
        showLoading("请稍后...");

        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());

        HttpParams httpParams = new HttpParams();
        String json = JsonUtil.toJson(params);
        // Unlike the request in loadSignInfo, this one is encrypted with SIGN_AES_KEY and carries
        // the device id as a separate plain field, "token2".
        httpParams.put("key", AesUtil.encrypt(AppConfig.SIGN_AES_KEY, json));
        httpParams.put("token2", deviceId);

        OkGo.<BaseResultEntity>post("https://app.voiceservice.example/user/v1/sign")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity> response) {
                        // This check comes before any dismissal, so a destroyed activity returns
                        // with the dialog still showing.
                        if (isDestroyed()) {
                            return;
                        }
                        if (response == null || response.body() == null) {
                            return;
                        }
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        // On success the dialog stays up because loadSignInfo shows it again with
                        // its own message and dismisses it in its callbacks; the error branches
                        // dismiss it here.
                        if (TextUtils.equals("00000", code)) {
                            ToastUtil.showBottomToast(message);
                            loadSignInfo();                                 // 重新加载签到信息
                        } else if (TextUtils.equals("11111", code)) {
                            dismissLoading();
                            showUpdateDialog(message);
                        } else {
                            dismissLoading();
                            ToastUtil.showBottomToast(message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity> response) {
                        dismissLoading();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly with finish instead of going through the back handling in
        // super.
        finish();
    }

    private void showVideoAd() {
    }
}
