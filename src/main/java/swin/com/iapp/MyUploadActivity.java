/*
 * Shows the signed-in user's profile and their own voice packs, and lets them refresh, delete,
 * share or create packs. onCreate wires the views and a three-column grid, shows a loading dialog
 * and calls loadData. loadData posts the encrypted request parameters and, on success, decrypts
 * the reply into a UserDetailBean that feeds bindUserInfo, setShareInfo and the folder adapter.
 * Pull-to-refresh, a finished deletion and any result with request code 101 all reload through
 * loadData. bindUserInfo fills userId and authPlan, which onClick later reads to choose where the
 * follow, fans and auth taps lead; until then userId is empty and the follow and fans taps do
 * nothing.
 */
package swin.com.iapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swin.com.iapp.adapter.FullyGridLayoutManager;
import swin.com.iapp.adapter.VoiceFolderAdapter2;
import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.UserDetailBean;
import swin.com.iapp.bean.UserInfoBean;
import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.commonui.BlurTransformation;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.popup.SharePopup;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

/**
 * MyUploadActivity:我的语音包界面
 */
public class MyUploadActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Created lazily by showLoading and reused for every later message; both request callbacks and
     * onDestroy dismiss it.
     */
    private LoadingDialog loadingDialog;

    private ImageView backImage;
    private ImageView avatarBlurImage;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView idText;
    private TextView introduceText;
    private Button createPackButton;
    private LinearLayout createdLayout;
    private TextView createdCountText;
    private LinearLayout followLayout;
    private TextView followCountText;
    private LinearLayout fansLayout;
    private TextView fansCountText;
    private Button shareButton;
    private Button authButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private VoiceFolderAdapter2 folderAdapter;

    /**
     * Stays empty until bindUserInfo stores the id from the server; onClick skips the follow and
     * fans screens while it is empty.
     */
    private String userId = "";
    /**
     * Plan code copied from the server by bindUserInfo: "1" and "2" show the auth button with
     * different labels and anything else hides it, while onClick treats only "1" differently.
     */
    private String authPlan = "";

    private SharePopup shareDialog;

    /**
     * Starts the screen with no extras; everything it shows comes from loadData.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MyUploadActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myupload);

        // Views must be found before listeners are attached, and the adapter must exist before the
        // reply from loadData calls replaceItems, so this order matters.
        initViews();    // 初始化视图
        initListeners();    // 初始化监听器

        initRecyclerView();    // 初始化列表

        showLoading("加载中...");   // 显示加载中提示框
        loadData();     // 加载数据
    }

    private void initViews() {
        backImage= findViewById(R.id.title_bar_left_img);

        avatarBlurImage = findViewById(R.id.iv_avatar_blur);
        avatarImage = findViewById(R.id.riv_user_avatar);

        nameText = findViewById(R.id.tv_user_name);
        idText = findViewById(R.id.tv_user_id);
        introduceText = findViewById(R.id.tv_user_introduce);
        createPackButton = findViewById(R.id.btn_guanzhu);

        createdLayout = findViewById(R.id.ll_chuangzuo);
        createdCountText = findViewById(R.id.tv_chuangzuo);

        followLayout = findViewById(R.id.ll_follow);
        followCountText = findViewById(R.id.tv_follow);

        fansLayout = findViewById(R.id.ll_fensi);
        fansCountText = findViewById(R.id.tv_fensi);

        shareButton = findViewById(R.id.btn_share);
        authButton = findViewById(R.id.btn_auth);

        recyclerView = findViewById(R.id.recyclerview);

        backImage.setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.swiperefreshlayout);

        swipeRefreshLayout.setOnRefreshListener(this);
        // The refresh spinner cycles through these three colours while a reload is running.
        swipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.red, R.color.black);
    }

    private void initListeners() {
        followLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        authButton.setOnClickListener(this);
        createPackButton.setOnClickListener(this);
    }

    private void initRecyclerView() {
        // Three-column vertical grid, so seven packs lay out as rows of 3, 3 and 1.
        FullyGridLayoutManager gridLayoutManager
                = new FullyGridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        folderAdapter = new VoiceFolderAdapter2(context);
        recyclerView.setAdapter(folderAdapter);

        folderAdapter.setListener(new VoiceFolderAdapter2.OnFolderClickListener() {
            @Override
            public void onFolderClick(VoiceFloderBean floderBean) {
                String flag = floderBean.getVerifyFlag();
                int voiceCount = floderBean.getVoiceCount();
                String floderId = floderBean.getId();
                // Routes a tap by review state: "0" and "9" open the pack, or offer deletion when
                // it holds no voices; "1" only shows a waiting toast; "2" offers deletion; any
                // other flag is ignored.
                switch (flag) {
                    case "0":
                    case "9":
                        if (voiceCount == 0) {              // 语音包下没有语音时，提示删除
                            showDeleteDialog(floderId, getResources().getString(R.string.voice_pack_tip));
                        } else {
                            // Opens the pack's detail screen, passing true as the third argument.
                            FloderDetailActivity.start(MyUploadActivity.this, floderBean, true);
                        }
                        break;
                    case "1":       // 审核中
                        ToastUtil.showSystemToast("语音包正在审核中，请耐心等待！");
                        break;
                    case "2":       // 审核失败，提示删除
                        showDeleteDialog(floderId, "语音包审核失败，是否删除该语音包？");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // 删除语音包弹出框
    private void showDeleteDialog(final String floderId, String msg) {
        // Two-button confirm in which only the positive "删除" button deletes; the negative callback
        // is empty, so cancelling just closes the dialog.
        CommonDialog.getInstance().showConfirmDialog(
                context, "提示", msg,
                "取消", "删除", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onPositive(DialogInterface dialogInterface) {
                        // floderId is declared final so this anonymous listener can capture it.
                        deleteFolder(floderId);
                    }

                    @Override
                    public void onNegative(DialogInterface dialogInterface) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_img:
                finish();
                break;
            case R.id.btn_share:     // 分享
                // Ignores the tap while a popup from an earlier tap is still showing on a live
                // activity; otherwise each tap builds a new SharePopup and replaces the reference.
                if (shareDialog != null && shareDialog.isShowing() && !isDestroyed()) {
                    return;
                }
                // Built from share fields that this class reads but does not declare, with a fixed
                // title string.
                shareDialog = new SharePopup(this, "「千变语音」", shareUrl, shareTitle, shareDescription, shareImage, null, shareType);
                shareDialog.show();
                break;
            case R.id.btn_auth:
                // Plan "1" opens the reward withdraw records; every other value, including the
                // empty initial one, starts the auth flow for a result.
                if (TextUtils.equals("1", authPlan)) {
                    WithDrawRecordActivity.start(context, WithDrawRecordActivity.TYPE_REWARD);
                } else {
                    VoiceAuthActivity.startForResult(this);
                }
                break;
            case R.id.ll_follow:        // 关注
                if (!TextUtils.isEmpty(userId)) {
                    MyAttentionActivity.start(context, userId);
                }
                break;
            case R.id.ll_fensi:     // 粉丝
                if (!TextUtils.isEmpty(userId)) {
                    MyFansActivity.start(context, userId);
                }
                break;
            case R.id.btn_guanzhu:       // 生成语音包
                // The same flag bindUserInfo uses to show or hide this button is checked again, so
                // a tap does nothing when creation is disabled.
                if (AppConfig.canCreateVoicePacket) {
                    CreateVoicePacketActivity.start(MyUploadActivity.this);
                }
                break;
        }
    }

    // 绑定用户信息
    private void bindUserInfo(UserInfoBean userBean) {
        // A null user takes the else branch, which only resets both avatar images; the text
        // fields, userId and authPlan keep their previous values.
        if (userBean != null) {
            userId = userBean.getUserId();              // 用户id
            String userName = userBean.getUserName();           // 用户昵称
            String userAvatar = userBean.getUserAvatar();       // 用户头像
            String introduce = userBean.getIntroduce();         // 用户简介

            // The "created" counter is filled from the share count.
            int createdCount = userBean.getShareCount();
            int followCount = userBean.getFollowCount();        // 关注人数
            int fansCount = userBean.getFansCount();            // 粉丝数量

            authPlan = userBean.getAuthPlan();

            loadAvatar(userName, userAvatar);               // 加载头像

            idText.setText("ID：" + userId);            // id
            introduceText.setText(introduce);               // 简介

            // The counts are ints, so appending "" turns, for example, 12 into the text "12" for
            // setText.
            createdCountText.setText(createdCount + "");    // 创作数量
            followCountText.setText(followCount + "");      // 关注数量
            fansCountText.setText(fansCount + "");          // 粉丝数量

            shareButton.setVisibility(View.VISIBLE);        // 分享一直显示

            if (AppConfig.canCreateVoicePacket) {
                createPackButton.setVisibility(View.VISIBLE);
            } else {
                createPackButton.setVisibility(View.GONE);
            }

            // For example, authPlan "1" shows the button as "作品收益", "2" shows it as "双赢计划", and
            // null or "0" hides it; TextUtils.equals accepts null without throwing.
            if (TextUtils.equals("1", authPlan)) {
                authButton.setVisibility(View.VISIBLE);
                authButton.setText("作品收益");
            } else if (TextUtils.equals("2", authPlan)) {   // 双赢计划
                authButton.setVisibility(View.VISIBLE);
                authButton.setText("双赢计划");
            } else {
                authButton.setVisibility(View.GONE);
            }
        } else {
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_launcher);
            // Glide loads are only started while the activity is not destroyed.
            if (!isActivityDestroyed(this)) {
                Glide.with(context)
                        .load(R.mipmap.ic_launcher)
                        .apply(options)
                        .into(avatarImage);
                // The default background goes through the same BlurTransformation used for real
                // avatars, so both cases get the same blurred look.
                Glide.with(context)
                        .load(R.mipmap.ic_blur_default)
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(context, 25, 4)))
                        .into(avatarBlurImage);
            }
        }
    }

    // 加载头像
    private void loadAvatar(String name, String avatar) {
        // The name is set even on a destroyed activity; only the image loads are guarded.
        nameText.setText(name);
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_launcher);
        if (!isActivityDestroyed(this)) {
            Glide.with(context).load(avatar).apply(options).into(avatarImage);

            // Glide模糊化
            if (!TextUtils.isEmpty(avatar)) {
                Glide.with(context).load(avatar)
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(context, 25, 4)))
                        .into(avatarBlurImage);
            } else {
                Glide.with(context).load(R.mipmap.ic_blur_default)
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(context, 25, 4)))
                        .into(avatarBlurImage);
            }
        }
    }

    // 加载语音包信息
    private void loadData() {
        // The common request parameters are copied into a fresh map, serialised to JSON and
        // encrypted with AES_KEY into the single form field "key", so no parameter is sent in
        // plain form.
        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        HttpParams httpParams = new HttpParams();
        String json = JsonUtil.toJson(params);
        httpParams.put("key", AesUtil.encrypt(AppConfig.AES_KEY, json));

        // Tagging the request with the activity lets OkGo cancel this screen's requests by tag.
        OkGo.<BaseResultEntity<String>>post("https://app.voiceservice.example/voice/v2/getSelfFloder")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        // Both callbacks stop the loading dialog and the pull-to-refresh spinner,
                        // so the first load, a refresh and the reload after a deletion all end the
                        // same way, even when the reply is empty.
                        dismissLoading();       // 隐藏加载提示框
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        if (response == null || response.body() == null) {
                            return;
                        }
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        // "00000" means success; "66666" shows the server message in a wrong-tip
                        // dialog, "11113" sends the user to bind a phone number and closes this
                        // screen, and any other code only toasts the message.
                        if (TextUtils.equals("00000", code)) {
                            String data = response.body().getData();
                            // Empty data on a success code leaves the screen unchanged.
                            if (!TextUtils.isEmpty(data)) {
                                // 解密
                                data = AesUtil.decrypt(AppConfig.AES_KEY, data);
                                UserDetailBean detailBean
                                        = JsonUtil.fromJson(data, UserDetailBean.class);
                                if (detailBean != null) {
                                    UserInfoBean userInfoBean = detailBean.getUserInfo();    // 用户信息

                                    List<VoiceFloderBean> floderBeans = detailBean.getFloderList();

                                    bindUserInfo(userInfoBean);
                                    setShareInfo(detailBean.getShareInfo());         // 分享配置

                                    // A null folder list keeps the current items, while an empty
                                    // list replaces them and clears the grid.
                                    if (floderBeans != null) {
                                        folderAdapter.replaceItems(floderBeans);
                                    }
                                }
                            }
                        } else if (TextUtils.equals("66666", code)) {
                            showWrongTipDialog(message);
                        } else if (TextUtils.equals("11113", code)) {
                            BindMobileActivity.start(context);
                            finish();
                        } else {
                            ToastUtil.showBottomToast(message);
                        }
                    }

                    // Network or parse failures only stop the indicators; the old content stays
                    // and no message is shown.
                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        dismissLoading();       // 隐藏加载提示框
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * 删除语音包
     */
    private void deleteFolder(String floderId) {
        // The loading dialog covers the delete request only; the reload after a success runs
        // without it.
        showLoading("语音包删除中...");

        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        // Same encrypted envelope as loadData, plus the pack id under "id".
        params.put("id", floderId);

        HttpParams httpParams = new HttpParams();
        String json = JsonUtil.toJson(params);
        httpParams.put("key", AesUtil.encrypt(AppConfig.AES_KEY, json));

        OkGo.<BaseResultEntity>post("https://app.voiceservice.example/voice/v1/deleteVoiceFloder")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity> response) {
                        dismissLoading();
                        if (response == null || response.body() == null) {
                            return;
                        }
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        // On success the server message is toasted and the whole page reloads so
                        // the deleted pack disappears; on failure only the message is toasted and
                        // the grid is untouched.
                        if (TextUtils.equals("00000", code)) {
                            ToastUtil.showBottomToast(message);
                            loadData();
                        } else {
                            ToastUtil.showBottomToast(message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity> response) {
                        dismissLoading();
                    }
                });
    }

    private void showLoading(String msg) {
        // The dialog is built once and reused, so later calls only change its message;
        // setCancelable(true) lets the user dismiss it with back.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(msg);

        if (loadingDialog != null) {
            // Exceptions from show() are caught and printed so a failed show does not bring down
            // the screen.
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissLoading() {
        // Does nothing if showLoading was never called.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the whole page, both the profile and the packs.
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any result with request code 101 reloads, whatever the resultCode or data; other request
        // codes are ignored and super is not called.
        if (requestCode == 101) {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog while the activity goes away so its window is not left attached to
        // a destroyed activity.
        dismissLoading();
    }
}
