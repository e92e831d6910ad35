/*
 * Shows the signed-in user's profile and a menu of account, storage clean-up and review actions,
 * and refetches the profile from an encrypted server call whenever the fragment resumes or becomes
 * visible. onCreateView binds the views, wires one shared click listener and paints cached
 * preferences. loadUserInfo then fetches a UserInfoBean, which showUserInfo renders and writes
 * back to preferences and to AppConfig static fields that the click handlers read later. Slow file
 * work runs on plain threads that report back through the handler, so results are handled on the
 * handler's looper thread. On the document-tree path, directory access needs a folder grant from
 * the system picker, and onActivityResult persists that grant.
 */
package swin.com.iapp.filelist;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swin.com.iapp.AboutAvtivity;
import swin.com.iapp.AppConfig;
import swin.com.iapp.BindMobileActivity;
import swin.com.iapp.InviteActivity;
import swin.com.iapp.LikeVoiceFloderActivity;
import swin.com.iapp.MainActivity;
import swin.com.iapp.ModifyInfoActivity;
import swin.com.iapp.MyAttentionActivity;
import swin.com.iapp.MyFansActivity;
import swin.com.iapp.MyUploadActivity;
import swin.com.iapp.OpenVipActivity;
import swin.com.iapp.R;
import swin.com.iapp.SelectPendantActivity;
import swin.com.iapp.UserVerifyActivity;
import swin.com.iapp.WebViewActivity;
import swin.com.iapp.WithDrawActivity;
import swin.com.iapp.YuyinReportVerifyActivity;
import swin.com.iapp.YuyinVerifyActivity;
import swin.com.iapp.YuyinbaoVerifyActivity;
import swin.com.iapp.base.BaseFragment;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.UserInfoBean;
import swin.com.iapp.bean.UserQQInfoBean;
import swin.com.iapp.commonui.BlurTransformation;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.permission.PermissionRequestImpl;
import swin.com.iapp.util.ClipboardUtil;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.PrefsUtil;
import swin.com.iapp.util.ToastUtil;
import swin.com.iapp.util.DeviceUtil;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.formart.FormartMainActivity;
import swin.com.iapp.http.JsonCallback;

/**
 * One shared instance is handed out by getInstance. The fragment itself is the click listener for
 * every wired entry, and onClick dispatches on the view id.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cached singleton returned by getInstance. onDestroy clears it only when it still points at
     * this object, so a replacement created later is not wiped.
     */
    private static ProfileFragment instance;
    /**
     * Inflated layout root, null until onCreateView runs. setUserVisibleHint checks it so that a
     * visibility change before the view exists does not start a request.
     */
    private View rootView;

    /**
     * Created lazily on the first showLoading call and reused for every later one, so hideLoading
     * can dismiss it whichever operation showed it.
     */
    private LoadingDialog loadingDialog;

    private ImageView blurAvatarView;
    private ImageView avatarView;//用户头像

    private TextView userNameView;
    private TextView userIdView;
    private TextView introduceView;

    private LinearLayout worksLayout;//创作
    private TextView worksCountView;
    private LinearLayout followLayout;//关注
    private TextView followCountView;
    private LinearLayout fansLayout;//粉丝
    private TextView fansCountView;

    private TextView likesView;//喜欢
    private Button editButton;//编辑资料
    private LinearLayout qqLayout;//选择QQ
    private ImageView qqAvatarView;
    private ImageView vipBadge;
    private LinearLayout floatingLayout;//切换悬浮窗图标
    private ImageView floatingAvatarView;
    private LinearLayout pendantLayout;//挂件
    private ImageView pendantAvatarView;
    private LinearLayout bindMobileLayout;//绑定手机号码
    private TextView bindMobileView;
    private TextView loginView;//登录

    //高级选项和操作
    private TextView openVipView;
    private TextView uploadView;
    private TextView inviteView;
    private TextView selectQqView;
    private TextView clearWechatView;
    private TextView clearQqView;
    private TextView helpPicView;
    private TextView qqGroupView;
    private TextView formartView;
    private TextView kefuView;
    private TextView aboutView;
    private TextView yuyinbaoView;
    private TextView yuyinView;
    private TextView reportView;
    private TextView userVerifyView;
    private TextView delayView;
    private TextView walletView;

    /**
     * userId, avatarUrl, userName and introduce are filled by showUserInfo from the last server
     * response. userId stays null until then, which the long-press copy handler checks. The other
     * three are handed to the edit screen.
     */
    private String userId;
    /**
     * Read from the bind_qq preference in onCreateView, only to seed the QQ avatar when the view
     * is first built.
     */
    private String boundQq = "";
    private String avatarUrl = "";
    private String userName = "";
    private String introduce = "";
    private boolean isReviewer = false;//是否语音审核员
    /**
     * Numbers listed by showQqPicker on the older storage path. They are kept in a field so the
     * dialog's item listener can map the tapped index back to its number.
     */
    private String[] qqNumbers;


    public static ProfileFragment getInstance() {
        if (instance == null) {
            instance = new ProfileFragment();
            Bundle bundle = new Bundle();
            instance.setArguments(bundle);
        }
        return instance;
    }

    /**
     * bindViews must run before setListeners and the image loads, because both dereference the
     * fields it fills. The cached QQ value and floating icon are painted from preferences.
     * showUserInfo(null) draws the default avatar and blur until loadUserInfo returns real data.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_four, container, false);
        bindViews();
        setListeners();

        boundQq = PrefsUtil.getString(getActivity(), "bind_qq", "");
        loadQqAvatar(TextUtils.isEmpty(boundQq) ? "" : ("" + boundQq + ""));
        loadFloatingIcon(PrefsUtil.getString(getActivity(), "floating_icon", ""));
        showUserInfo(null);
        return rootView;
    }

    /**
     * This can be called before onCreateView, so the rootView check keeps the request from
     * starting before any view exists. After that, every time the fragment becomes visible again
     * the profile is refetched.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && rootView != null) {
            loadUserInfo();
        }
    }

    /**
     * The pendant image is chosen from three stored preferences. With no pendant string, the
     * server-provided pendant_image saved by showUserInfo is shown. A string starting with http is
     * loaded as a URL. Any other string means the stored pendant_icon int is used as a drawable
     * resource id.
     */
    @Override
    public void onResume() {
        super.onResume();
        int pendantIcon = PrefsUtil.getInt(getActivity(), "pendant_icon", 0);
        String pendant = PrefsUtil.getString(getActivity(), "pendant", "");
        String pendantImage = PrefsUtil.getString(getActivity(), "pendant_image", "");
        if (TextUtils.isEmpty(pendant)) {
            if (!isActivityDestroyed(getActivity())) {
                Glide.with(getActivity()).load(pendantImage).into(pendantAvatarView);
            }
        } else if (pendant.startsWith("http")) {
            if (!isActivityDestroyed(getActivity())) {
                Glide.with(getActivity()).load(pendant).into(pendantAvatarView);
            }
        } else {
            // Any exception from applying the stored resource id is caught and logged, so onResume
            // still reaches the VIP and profile refresh below.
            try {
                pendantAvatarView.setImageResource(pendantIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both refreshes run on every resume, so changes made on screens started from here show up
        // when the user returns, with no manual reload.
        refreshVipState();
        //刷新用户信息
        loadUserInfo();
    }

    /**
     * Each field looked up here is used without a null check by setListeners and the load methods.
     * An id missing from fragment_four would therefore make those calls throw a
     * NullPointerException.
     */
    private void bindViews() {
        blurAvatarView = rootView.findViewById(R.id.iv_avatar_blur);
        avatarView = rootView.findViewById(R.id.riv_user_avatar);
        userNameView = rootView.findViewById(R.id.tv_user_name);
        userIdView = rootView.findViewById(R.id.tv_user_id);
        introduceView = rootView.findViewById(R.id.tv_user_introduce);
        worksLayout = rootView.findViewById(R.id.ll_chuangzuo);
        worksCountView = rootView.findViewById(R.id.tv_chuangzuo);
        followLayout = rootView.findViewById(R.id.ll_follow);
        followCountView = rootView.findViewById(R.id.tv_follow);
        fansLayout = rootView.findViewById(R.id.ll_fensi);
        fansCountView = rootView.findViewById(R.id.tv_fensi);

        likesView = rootView.findViewById(R.id.tv_my_xihuan);
        editButton = rootView.findViewById(R.id.btn_edit);
        qqLayout = rootView.findViewById(R.id.ll_qq);
        qqAvatarView = rootView.findViewById(R.id.riv_qq_avatar);
        vipBadge = rootView.findViewById(R.id.iv_vip);
        floatingLayout = rootView.findViewById(R.id.ll_floating);
        floatingAvatarView = rootView.findViewById(R.id.riv_floating_avatar);
        pendantLayout = rootView.findViewById(R.id.ll_pendant);
        pendantAvatarView = rootView.findViewById(R.id.riv_pendant_avatar);
        bindMobileLayout = rootView.findViewById(R.id.ll_bindmobile);
        bindMobileView = rootView.findViewById(R.id.tv_bindmobile);
        loginView = rootView.findViewById(R.id.tv_user_login);

        openVipView = rootView.findViewById(R.id.tv_open_vip);
        uploadView = rootView.findViewById(R.id.tv_my_upload);
        inviteView = rootView.findViewById(R.id.tv_invite);
        selectQqView = rootView.findViewById(R.id.tv_select_qq);
        clearWechatView = rootView.findViewById(R.id.tv_clear_wechat);
        clearQqView = rootView.findViewById(R.id.tv_clear_qq);
        helpPicView = rootView.findViewById(R.id.tv_help_pic);
        qqGroupView = rootView.findViewById(R.id.tv_qq_group);
        formartView = rootView.findViewById(R.id.tv_formart);
        kefuView = rootView.findViewById(R.id.tv_kefu);
        aboutView = rootView.findViewById(R.id.tv_about);
        yuyinbaoView = rootView.findViewById(R.id.tv_yuyinbao);
        yuyinView = rootView.findViewById(R.id.tv_yuyin);
        reportView = rootView.findViewById(R.id.tv_report);
        userVerifyView = rootView.findViewById(R.id.tv_userverify);
        delayView = rootView.findViewById(R.id.tv_delay);
        walletView = rootView.findViewById(R.id.tv_my_wallet);
    }

    /**
     * The four review entries (yuyinbao, yuyin, report, userverify) are not wired here. They get
     * this listener only when setAdminVisible or setReviewerVisible shows them, so their onClick
     * cases cannot fire before a server response allows it.
     */
    private void setListeners() {
        inviteView.setOnClickListener(this);
        editButton.setOnClickListener(this);
        openVipView.setOnClickListener(this);
        uploadView.setOnClickListener(this);
        likesView.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        floatingLayout.setOnClickListener(this);
        pendantLayout.setOnClickListener(this);
        bindMobileLayout.setOnClickListener(this);
        selectQqView.setOnClickListener(this);
        clearWechatView.setOnClickListener(this);
        clearQqView.setOnClickListener(this);
        helpPicView.setOnClickListener(this);
        qqGroupView.setOnClickListener(this);
        formartView.setOnClickListener(this);
        kefuView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        loginView.setOnClickListener(this);

        worksLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);


        delayView.setOnClickListener(this);
        walletView.setOnClickListener(this);
        //长按复制用户ID
        userIdView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!TextUtils.isEmpty(userId)) {
                    ClipboardUtil.copyToClipboard(getActivity(), userId);
                    ToastUtil.showSystemToast("用户ID已复制！");
                }
                return true;
            }
        });
    }

    /**
     * An empty path shows the default head drawable directly. Otherwise Glide loads the path with
     * the same drawable as placeholder. The load is skipped when isActivityDestroyed reports true,
     * because Glide.with rejects a destroyed activity.
     */
    private void loadQqAvatar(String path) {
        if (TextUtils.isEmpty(path)) {
            qqAvatarView.setImageResource(R.drawable.ic_head);
        } else {
            if (!isActivityDestroyed(getActivity())) {
                RequestOptions placeholderOptions = new RequestOptions().placeholder(R.drawable.ic_head);
                Glide.with(getActivity()).load(path).apply(placeholderOptions).into(qqAvatarView);
            }
        }
    }

    //展示用户信息
    private void showUserInfo(UserInfoBean resultBean) {
        // Both option objects are built before the view check so either branch can use them. With
        // a bean, the views, the shared AppConfig fields and three preferences are all updated.
        // With null, only the default avatar and blurred background are drawn, and the cached
        // fields keep their values.
        RequestOptions placeholderOptions = new RequestOptions().placeholder(R.mipmap.ic_launcher);
        RequestOptions blurOptions = new RequestOptions()
                .error(R.mipmap.ic_blur_default).placeholder(R.mipmap.ic_blur_default);
        // userNameView is null until bindViews runs, so returning here covers a call that arrives
        // before the views exist.
        if (userNameView == null) return;
        if (resultBean != null) {
            // These static fields are read elsewhere in this class. An androidEleven value of "1"
            // switches the clean-up, QQ selection and picker code to the document-tree path, so
            // those clicks depend on this response having arrived.
            AppConfig.androidEleven = resultBean.getAndroidEleven();
            AppConfig.socialKey = resultBean.getSocialKey();
            userId = resultBean.getUserId();
            userName = resultBean.getUserName();
            avatarUrl = resultBean.getUserAvatar();
            introduce = resultBean.getIntroduce();
            int worksCount = resultBean.getShareCount();
            int followCount = resultBean.getFollowCount();
            int fansCount = resultBean.getFansCount();
            if (!isActivityDestroyed(getActivity())) {
                Glide.with(getActivity()).load(avatarUrl).apply(placeholderOptions).into(avatarView);
                Glide.with(getActivity()).load(avatarUrl).apply(RequestOptions.bitmapTransform(new BlurTransformation(getActivity(), 25, 4))).apply(blurOptions).into(blurAvatarView);
            }
            userNameView.setText(userName);
            userIdView.setText("" + userId);
            introduceView.setText(introduce);
            worksCountView.setText(worksCount + "");
            followCountView.setText(followCount + "");
            fansCountView.setText(fansCount + "");
            // pendant_image is saved for onResume, which shows it when no pendant string is
            // stored.
            PrefsUtil.putString(getActivity(), "user_avatar", avatarUrl);
            PrefsUtil.putBoolean(getActivity(), "user_isvip", resultBean.isVip());
            PrefsUtil.putString(getActivity(), "pendant_image", resultBean.getPendantImage());
            // A mobile number counts as bound only when it is non-empty and differs from the fixed
            // string compared here. For example, an empty number hides the name, id, introduction,
            // edit button and bind row, and shows the login entry instead.
            boolean hasMobile = !TextUtils.isEmpty(resultBean.getUserMobile()) && !TextUtils.equals(resultBean.getUserMobile(), "qianbian_mobile");
            if (hasMobile) {
                bindMobileView.setText("");
                bindMobileLayout.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                userNameView.setVisibility(View.VISIBLE);
                userIdView.setVisibility(View.VISIBLE);
                introduceView.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.GONE);
            } else {
                bindMobileView.setText("");
                bindMobileLayout.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                userNameView.setVisibility(View.GONE);
                userIdView.setVisibility(View.GONE);
                introduceView.setVisibility(View.GONE);
                loginView.setVisibility(View.VISIBLE);
            }
            //延迟设置
            delayView.setVisibility(View.VISIBLE);
        } else {
            // With no bean, the launcher icon and a blurred default background are drawn, using
            // blur settings of their own.
            if (!isActivityDestroyed(getActivity())) {
                Glide.with(getActivity()).load(R.mipmap.ic_launcher).apply(placeholderOptions).into(avatarView);
                Glide.with(getActivity()).load(R.mipmap.ic_blur_default).apply(RequestOptions.bitmapTransform(new BlurTransformation(getActivity(), 20, 3))).into(blurAvatarView);
            }
        }
    }

    /**
     * The null check on yuyinbaoView stands in for all four views, since bindViews fills them
     * together. Showing also attaches the click listener, while hiding makes the views GONE so
     * they cannot be tapped. loadUserInfo calls this before setReviewerVisible, so for a non-admin
     * reviewer the yuyin entry is first hidden here and then shown again there.
     */
    private void setAdminVisible(boolean visible) {
        if (yuyinbaoView != null) {
            if (visible) {
                yuyinbaoView.setVisibility(View.VISIBLE);
                yuyinView.setVisibility(View.VISIBLE);
                reportView.setVisibility(View.VISIBLE);
                userVerifyView.setVisibility(View.VISIBLE);
                yuyinbaoView.setOnClickListener(this);
                yuyinView.setOnClickListener(this);
                reportView.setOnClickListener(this);
                userVerifyView.setOnClickListener(this);
            } else {
                yuyinbaoView.setVisibility(View.GONE);
                yuyinView.setVisibility(View.GONE);
                reportView.setVisibility(View.GONE);
                userVerifyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This only ever turns the yuyin entry on, never off; hiding is left to setAdminVisible, which
     * must run first. The flag is stored either way and passed to YuyinVerifyActivity when that
     * entry is tapped.
     */
    private void setReviewerVisible(boolean reviewer) {
        isReviewer = reviewer;
        if (reviewer) {
            if (yuyinView != null) {
                yuyinView.setVisibility(View.VISIBLE);
                yuyinView.setOnClickListener(this);
            }
        }
    }

    /**
     * Same pattern as loadQqAvatar, but with the launcher icon as default and placeholder. The
     * path comes from the floating_icon preference or from a freshly picked image.
     */
    private void loadFloatingIcon(String iconPath) {
        if (TextUtils.isEmpty(iconPath)) {
            floatingAvatarView.setImageResource(R.mipmap.ic_launcher);
        } else {
            if (!isActivityDestroyed(getActivity())) {
                RequestOptions placeholderOptions = new RequestOptions().placeholder(R.mipmap.ic_launcher);
                Glide.with(getActivity())
                        .load(iconPath)
                        .apply(placeholderOptions)
                        .into(floatingAvatarView);
            }
        }
    }

    /**
     * Needs the host activity to be MainActivity, or the cast throws ClassCastException. It is
     * called after the stored QQ binding is cleared, and it stops the floating service.
     */
    private void refreshMain() {
        ((MainActivity) getActivity()).stopFloatingService();
    }

    /**
     * Request code 999 is matched in onActivityResult to turn the picked image into the floating
     * icon. If starting the pick intent throws, the exception is only logged.
     */
    private void pickImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 999);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Most entries call checkLogin first and do nothing more when it returns false. The
     * bind-mobile/login, QQ group, floating icon, QQ version, customer service and about entries
     * skip that check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                if (checkLogin(getActivity())) {
                    ModifyInfoActivity.start(this, userName, avatarUrl, introduce);
                }
                break;
            case R.id.ll_qq:
                if (checkLogin(getActivity())) {
                    showQqPicker();
                }
                break;
            case R.id.ll_bindmobile:
            case R.id.tv_user_login:
                BindMobileActivity.start(getActivity());
                break;
            case R.id.tv_invite:
                if (checkLogin(getActivity())) {
                    InviteActivity.start(getActivity());
                }
                break;
            case R.id.tv_qq_group:
                // The group link comes from the group_qq preference and is opened by openUrl,
                // which reports a failure only through its return value.
                openUrl(PrefsUtil.getString(getActivity(), "group_qq", ""));
                break;
            case R.id.tv_my_xihuan://喜欢
                if (checkLogin(getActivity())) {
                    LikeVoiceFloderActivity.start(getActivity());
                }
                break;
            case R.id.ll_chuangzuo://创作
            case R.id.tv_my_upload:
                if (checkLogin(getActivity())) {
                    MyUploadActivity.start(getActivity());
                }
                break;
            case R.id.ll_fensi://粉丝
                if (checkLogin(getActivity())) {
                    MyFansActivity.start(getActivity(), "");
                }
                break;
            case R.id.ll_follow://关注
                if (checkLogin(getActivity())) {
                    MyAttentionActivity.start(getActivity(), "");
                }
                break;
            case R.id.tv_formart:
                if (checkLogin(getActivity())) {//转换格式
                    FormartMainActivity.start(getActivity());
                }
                break;
            case R.id.ll_floating://修改悬浮窗图标
                // This only checks the storage permissions and never requests them. Without both,
                // a toast tells the user to grant them in settings and no picker opens.
                if (PermissionRequestImpl.hasPermissions(getActivity(), new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                })) {
                    pickImage();
                } else {
                    ToastUtil.showBottomToast("请在权限管理中允许千变语音读取手机存储权限");
                }
                break;
            case R.id.ll_pendant://设置挂件
                if (checkLogin(getActivity())) {
                    SelectPendantActivity.start(getActivity());
                }
                break;
            case R.id.tv_report:
                if (checkLogin(getActivity())) {
                    YuyinReportVerifyActivity.start(getActivity());
                }
                break;
            case R.id.tv_yuyinbao://语音包审核
                if (checkLogin(getActivity())) {
                    YuyinbaoVerifyActivity.start(getActivity());
                }
                break;
            case R.id.tv_yuyin:
                if (checkLogin(getActivity())) {
                    YuyinVerifyActivity.start(getActivity(), isReviewer);
                }
                break;
            case R.id.tv_clear_wechat://清理微信数据缓存
                if (checkLogin(getActivity())) {
                    // On the document-tree path, clean-up needs a persisted grant on the WeChat
                    // data directory. Without one, this branch only requests the grant and runs no
                    // clean-up, so the user must tap the entry again afterwards.
                    if (TextUtils.equals(AppConfig.androidEleven, "1") && !FileUtils.hasPersistedPermission(FileUtils.WECHAT_DATA_DIR)) {
                        requestTreePermission(FileUtils.WECHAT_DATA_DIR);
                    } else {
                        CommonDialog.getInstance().showConfirmDialog(getActivity(), "", getResources().getString(R.string.clear_wechat_tip), "", "", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                showLoading("");
                                // Deletion runs on a plain thread so the UI stays responsive. The
                                // result comes back to the handler as message 99 or 100, which
                                // closes the loading dialog.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // androidEleven is read again inside the thread, so
                                            // this branch follows its value when the confirm
                                            // button is pressed, not when the entry was clicked.
                                            if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                                                boolean cleared = FileUtils.deleteWeChatVoiceDocs();
                                                handler.sendEmptyMessage(cleared ? 99 : 100);
                                            } else {
                                                List<String> hashNames;
                                                // Whether AppConfig.wechatDir is set decides which
                                                // directory listing is used. A null list skips
                                                // deletion but still reports success with 99.
                                                if (TextUtils.isEmpty(AppConfig.wechatDir)) {
                                                    hashNames = FileUtils.listMessageHashDirs();
                                                } else {
                                                    hashNames = FileUtils.listHashDirs();
                                                }
                                                if (hashNames != null) FileUtils.cleanupOldVoiceFiles(hashNames);
                                                handler.sendEmptyMessage(99);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            handler.sendEmptyMessage(100);
                                        }
                                    }
                                }).start();
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                            }
                        });
                    }
                }
                break;
            case R.id.tv_clear_qq:
                if (checkLogin(getActivity())) {
                    // The bound number and the version flag are read on the UI thread before the
                    // thread starts, and the inner classes capture them. Preference changes made
                    // after confirming therefore do not affect a clean-up already under way.
                    String qq = PrefsUtil.getString(getActivity(), "bind_qq", "");
                    boolean isLiteVersion = PrefsUtil.getBoolean(getActivity(), "", false);
                    CommonDialog.getInstance().showConfirmDialog(getActivity(), "", "是否清理当前使用的QQ" + qq + "", "", "", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            showLoading("");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // getPathFor returns a directory for both the true and the
                                        // false variant of this number, and both directories are
                                        // deleted.
                                        String mainPttPath = FileUtils.getQqPttDirFor(qq, isLiteVersion, true);
                                        String altPttPath = FileUtils.getQqPttDirFor(qq, isLiteVersion, false);
                                        FileUtils.deleteRecursive(mainPttPath);
                                        FileUtils.deleteRecursive(altPttPath);
                                        handler.sendEmptyMessage(99);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(100);
                                    }
                                }
                            }).start();
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {

                        }
                    });
                }
                break;
            case R.id.tv_select_qq:
                // On the document-tree path this dialog has one button. It clears the version flag
                // and the bound number, resets the avatar and stops the floating service.
                if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("")
                            .setMessage("")
                            .setCancelable(true)
                            .setNegativeButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PrefsUtil.putBoolean(getActivity(), "", false);
                                    PrefsUtil.putString(getActivity(), "bind_qq", "");
                                    loadQqAvatar("");
                                    refreshMain();
                                    ToastUtil.showBottomToast("");
                                }
                            })
                            .create()
                            .show();
                } else {
                    // On the older path the two buttons pick the standard or the lite client
                    // version. Each resets the bound number and stops the floating service only
                    // when the stored flag actually changes. For example, tapping lite while lite
                    // is already set just shows the toast.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("")
                            .setMessage("请选择你的QQ版本（默认原版）")
                            .setCancelable(true)
                            .setNegativeButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    boolean liteVersion = PrefsUtil.getBoolean(getActivity(), "", false);
                                    if (liteVersion) {
                                        PrefsUtil.putBoolean(getActivity(), "", false);
                                        PrefsUtil.putString(getActivity(), "bind_qq", "");
                                        loadQqAvatar("");
                                        refreshMain();
                                    }
                                    ToastUtil.showBottomToast("");
                                }
                            }).setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            boolean liteVersion = PrefsUtil.getBoolean(getActivity(), "", false);
                            if (!liteVersion) {
                                PrefsUtil.putBoolean(getActivity(), "", true);
                                PrefsUtil.putString(getActivity(), "bind_qq", "");
                                loadQqAvatar("");
                                refreshMain();
                            }
                            ToastUtil.showBottomToast("已选择QQ-极速版!");
                        }
                    }).create().show();
                }
                break;
            case R.id.tv_help_pic:
                if (checkLogin(getActivity())) {
                    // The system version is appended as a query parameter so the help page
                    // receives it.
                    WebViewActivity.start(getActivity(), "https://share.voice.example/help?systemVersion=" + DeviceUtil.getSystemVersion());
                }
                break;
            case R.id.tv_kefu:
                // Both buttons do something here: confirm opens the help page, and cancel opens
                // the kefu_qq link from preferences when one is stored.
                CommonDialog.getInstance().showConfirmDialog(getActivity(), "", getResources().getString(R.string.contract_tip2), "", "", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        WebViewActivity.start(getActivity(), "https://share.voice.example/help?systemVersion=" + DeviceUtil.getSystemVersion());
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        String kefuQq = PrefsUtil.getString(getActivity(), "kefu_qq", "");
                        if (!TextUtils.isEmpty(kefuQq)) {
                            openUrl(kefuQq);
                        }
                    }
                });
                break;
            case R.id.tv_about:
                AboutAvtivity.start(getActivity());
                break;
            case R.id.tv_my_wallet:
                if (checkLogin(getActivity())) {//我的钱包
                    WithDrawActivity.start(getActivity());
                }
                break;
            case R.id.tv_open_vip:
                if (checkLogin(getActivity())) {
                    OpenVipActivity.start(getActivity());
                }
                break;
            case R.id.tv_userverify:
                if (checkLogin(getActivity())) {
                    UserVerifyActivity.start(getActivity());
                }
                break;
            case R.id.tv_delay:
                if (checkLogin(getActivity())) {
                    // The index of the tapped row is stored as delay_time, not the row's text, so
                    // choosing the third row stores 2. The toast says the value applies only after
                    // the floating window restarts.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("设置悬浮窗内延时时间");
                    builder.setCancelable(true);
                    String[] items = new String[]{"", "", "", "", "", ""};
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String item = items[which];
                            PrefsUtil.putInt(getActivity(), "delay_time", which);
                            ToastUtil.showBottomToast(item + "，重启悬浮窗后生效");
                        }
                    }).create();
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
        }
    }

    //选择QQ号
    public void showQqPicker() {
        // This returns early when detached, since the dialog needs an activity. On the
        // document-tree path the number list is read on a background thread and sent to the
        // handler as message 131, which builds the dialog. Without a persisted grant on the QQ
        // data directory, the grant is requested instead and nothing is listed. The older path
        // lists directories synchronously on the UI thread.
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        if (TextUtils.equals(AppConfig.androidEleven, "1")) {
            if (FileUtils.hasPersistedPermission(FileUtils.QQ_DATA_DIR)) {
                showLoading("");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> qqCodes = FileUtils.listQqUinsFromTree();
                        Message msg = Message.obtain();
                        msg.obj = qqCodes;
                        // Message 131 carries the list in obj, and the handler casts it back to
                        // ArrayList<String>, so both sides must agree on that type.
                        msg.what = 131;
                        handler.sendMessage(msg);
                    }
                }).start();
            } else {
                requestTreePermission(FileUtils.QQ_DATA_DIR);
            }
        } else {
            boolean isLiteVersion = PrefsUtil.getBoolean(getActivity(), "", false);
            builder.setTitle("选择要使用的QQ号码" + (isLiteVersion ? "" : ""));
            List<String> qqNumberList = FileUtils.listQqUinDirs(isLiteVersion);
            qqNumbers = qqNumberList.toArray(new String[qqNumberList.size()]);
            // Picking an item sends that number to bindQq. The negative button opens manual entry
            // instead.
            builder.setItems(qqNumbers, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String item = qqNumbers[which];
                    bindQq(item);
                }
            }).setNegativeButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showQqInputDialog();
                }
            }).create();
            builder.create().show();
        }
    }

    //请求目录的持久访问权限
    private void requestTreePermission(String dir) {
        // A dialog explains the grant first. Confirm launches the system folder picker, starting
        // at the tree URI built from dir and asking for read, write, persistable and prefix
        // grants. The chosen folder comes back in onActivityResult under
        // REQUEST_CODE_OPEN_DIRECTORY, where the grant is persisted for later taps.
        CommonDialog.getInstance().showConfirmDialogWithView(getActivity(), "",
                getString(R.string.allow_permission_dialog),
                R.layout.dialog_allow_permission, false,
                "", "", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        ToastUtil.showBottomToast(getString(R.string.allow_permission));
                        Uri treeUri = Uri.parse(FileUtils.toDataTreeUri(dir));
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, treeUri);
                        startActivityForResult(intent, AppConfig.REQUEST_CODE_OPEN_DIRECTORY);
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {

                    }
                });
    }

    /**
     * The dialog is not cancelable, so it closes only through a button. Empty input is ignored
     * without a message. Any non-empty text is confirmed in a second dialog and then sent to
     * bindQq as typed.
     */
    private void showQqInputDialog() {
        AlertDialog.Builder qqInputBuilder = new AlertDialog.Builder(getActivity());
        qqInputBuilder.setTitle("请输入你的QQ号码");
        View inputView = View.inflate(getActivity(), R.layout.dialog_edit, null);
        qqInputBuilder.setView(inputView);
        qqInputBuilder.setCancelable(false);
        TextView hintView = inputView.findViewById(R.id.tv_name);
        EditText codeInput = inputView.findViewById(R.id.et_input);
        hintView.setVisibility(View.GONE);
        qqInputBuilder.setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        qqInputBuilder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String qq = codeInput.getText().toString();
                if (!TextUtils.isEmpty(qq)) {
                    CommonDialog.getInstance().showConfirmDialog(getActivity(), "", "" + qq + "作为使用千变语音的QQ号？", false, "", "", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            bindQq(qq);
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {

                        }
                    });
                }
            }
        });
        qqInputBuilder.show();
    }

    /**
     * The dialog is built once; later calls only update its message. show is wrapped in a try
     * because it can throw when the window is no longer attached, and that exception is logged
     * instead of propagating.
     */
    private void showLoading(String hint) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(hint);
        if (loadingDialog != null) {
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when showLoading has never run, which lets onDestroyView call it
     * unconditionally.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    /**
     * The intent carries only the parsed URI, leaving the system to resolve a handler. If starting
     * it throws, for example when nothing handles the URI, the method returns false instead of
     * throwing.
     */
    private boolean openUrl(String url) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("" + url));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //99: 清理完成，100: 清理失败，131: 读取到的QQ号列表
    private Handler handler = new Handler() {

        // Worker threads post here so their results are handled on the looper of the thread that
        // created this fragment, not on their own thread. Message 131 is ignored when
        // getActivity() returns null, because its dialog needs an activity.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 99) {
                hideLoading();
                ToastUtil.showBottomToast("清理缓存完成！");
            } else if (msg.what == 100) {
                hideLoading();
                ToastUtil.showBottomToast("");
            } else if (msg.what == 131 && getActivity() != null) {
                hideLoading();
                ArrayList<String> qqCodes = (ArrayList<String>) msg.obj;
                // The items and the listener share this array, so the tapped index maps straight
                // to the number passed to bindQq. The negative button opens manual entry, as on
                // the older path.
                String[] items = qqCodes.toArray(new String[qqCodes.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(true);
                builder.setTitle("选择要使用的QQ号码");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String item = items[which];
                        bindQq(item);
                    }
                }).setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showQqInputDialog();
                    }
                }).create();
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    };

    /**
     * 加载用户信息
     */
    public void loadUserInfo() {
        // Each request in this class uses the same envelope. The base parameters from
        // getRequestParams and the call-specific fields are serialized to JSON, AES-encrypted with
        // AppConfig.SECRET_KEY and sent as the single form field key. Tagging with this lets OkGo
        // cancel the request by that tag.
        String systemInfo = "" + DeviceUtil.getDeviceBrand() + "" +
                DeviceUtil.getDeviceModel() + "" + DeviceUtil.getSystemVersion();
        Map<String, Object> params = new HashMap<String, Object>();
        params.putAll(getRequestParams());
        params.put("deviceInfo", "" + systemInfo);
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.SECRET_KEY, JsonUtil.toJson(params)));
        OkGo.<BaseResultEntity<String>>post("https://app.voice.example/user/v1/getUserInfo").tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        // On the success code, the data string is decrypted with the same key and
                        // parsed into UserInfoBean. The bean is then rendered, and the admin and
                        // reviewer entries are set in that order. The logout code passes the
                        // server message to logout, and any other code is ignored.
                        if (response == null || response.body() == null) return;
                        BaseResultEntity<String> body = response.body();
                        String code = body.getCode();
                        String msg = body.getMessage();
                        boolean success = TextUtils.equals("00000", code);
                        boolean logout = TextUtils.equals("22222", code);
                        if (success) {
                            String data = body.getData();
                            if (!TextUtils.isEmpty(data)) {
                                String decrypt = AesUtil.decrypt(AppConfig.SECRET_KEY, data);
                                UserInfoBean userInfoBean = JsonUtil.fromJson(decrypt, UserInfoBean.class);
                                showUserInfo(userInfoBean);
                                setAdminVisible(userInfoBean.isAdmain());
                                setReviewerVisible(userInfoBean.isReviewer());
                            }
                        } else if (logout) {
                            logout(msg);
                        }
                    }

                    // Network and parse failures are dropped without a message, so the screen
                    // keeps whatever it last showed.
                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                    }
                });
    }

    /**
     * Uses the same encrypted envelope as loadUserInfo, with the chosen number added. On success,
     * the avatar comes from the reply and bind_qq is set to the reply's qqNo, so the stored number
     * is the one the server returned. A null parsed bean, a non-success code or a network error
     * shows a toast. An empty data field does nothing.
     */
    private void bindQq(String qq) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.putAll(getRequestParams());
        params.put("", qq);
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.SECRET_KEY, JsonUtil.toJson(params)));
        OkGo.<BaseResultEntity<String>>post("").tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        if (response == null || response.body() == null) return;
                        BaseResultEntity<String> baseResultEntity = response.body();
                        String code = baseResultEntity.getCode();
                        boolean success = TextUtils.equals("00000", code);
                        if (success) {
                            String resultInfo = baseResultEntity.getData();
                            if (!TextUtils.isEmpty(resultInfo)) {
                                String decrypt = AesUtil.decrypt(AppConfig.SECRET_KEY, resultInfo);
                                UserQQInfoBean userQQInfoBean = JsonUtil.fromJson(decrypt, UserQQInfoBean.class);
                                if (userQQInfoBean != null) {
                                    loadQqAvatar(userQQInfoBean.getAvatarUrl());
                                    PrefsUtil.putString(getActivity(), "bind_qq", userQQInfoBean.getQqNo());
                                } else {
                                    ToastUtil.showBottomToast("");
                                }
                            }
                        } else {
                            ToastUtil.showBottomToast("");
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        ToastUtil.showBottomToast("");
                    }
                });
    }

    //获取图片的真实路径
    private String getPathFromUri(Uri data) {
        // Content URIs are queried for the DATA column, and file URIs give their path directly.
        // Any other scheme or a failed query yields the empty string, which onActivityResult
        // treats as nothing picked. The cursor is closed in finally whether or not the query
        // succeeded.
        String path = "";
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(data.getScheme())) {
            String[] filePathColumn = {MediaStore.MediaColumns.DATA};
            Cursor cursor = null;
            try {
                cursor = getActivity().getContentResolver().query(data, filePathColumn, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    path = cursor.getString(columnIndex);
                }
            } catch (Exception e) {
                // 读取失败时返回空路径
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(data.getScheme())) {
            path = data.getPath();
        }
        return path;
    }

    /**
     * FileUtils.isVip decides whether the badge shows. Because onResume calls this, a VIP change
     * made on another screen appears when the user returns.
     */
    private void refreshVipState() {
        boolean isVip = FileUtils.isVip(getActivity());
        if (isVip) {
            vipBadge.setVisibility(View.VISIBLE);
            inviteView.setText("");
        } else {
            vipBadge.setVisibility(View.GONE);
            inviteView.setText("");
        }
    }

    /**
     * 控制挂件、绑定手机和会员相关入口的可见性
     */
    public void setVipSectionVisible(boolean visible) {
        // The null checks let a call made before onCreateView do nothing. The invite entry relies
        // on openVipView's null check and is shown or hidden together with it.
        if (pendantLayout != null) pendantLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (bindMobileLayout != null) bindMobileLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible && openVipView != null) {
            inviteView.setVisibility(View.VISIBLE);
            openVipView.setVisibility(View.VISIBLE);
        } else if (openVipView != null) {
            inviteView.setVisibility(View.GONE);
            openVipView.setVisibility(View.GONE);
        }
    }

    /**
     * Messages already queued on the handler are removed, so no posted result is handled after the
     * views go away. The loading dialog is dismissed so its window does not outlive the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        hideLoading();
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled image picker or folder chooser leaves
     * everything unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 999) {
                try {
                    // data.getData() is dereferenced inside the try. A missing intent or result
                    // URI therefore ends in the catch below, which closes the loading dialog and
                    // shows the file-permission toast.
                    String path = getPathFromUri(data.getData());//图片绝对路径
                    if (!TextUtils.isEmpty(path)) {
                        CommonDialog.getInstance().showConfirmDialog(getActivity(), "", "是否立即使用该图标？", "", "", new CommonDialog.DialogClickListener() {

                            @Override
                            public void onPositive(DialogInterface dialog) {
                                // The icon path is saved only after the user confirms. The toast
                                // tells the user the running floating window needs a restart to
                                // show it.
                                PrefsUtil.putString(getActivity(), "floating_icon", path);
                                loadFloatingIcon(path);
                                ToastUtil.showBottomToast("更换成功，重启悬浮窗生效！");
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                    ToastUtil.showSystemToast("无文件使用权限");
                }
            } else if (requestCode == 198) {
                //刷新用户信息
                loadUserInfo();
            } else if (requestCode == AppConfig.REQUEST_CODE_OPEN_DIRECTORY) {
                // A null intent means no folder came back, so there is no grant to persist.
                if (data == null) {
                    // 用户未选择任何文件，直接返回
                    return;
                }
                Uri treeUri = data.getData();
                if (treeUri != null) {
                    // 保存 Uri 以进行持久权限访问。
                    ContentResolver resolver = getActivity().getContentResolver();
                    // Only the read and write bits of the returned flags are kept, because
                    // takePersistableUriPermission accepts just those. For example, a result
                    // carrying read, write and persistable grants passes read|write. Without this
                    // call the grant would not survive a restart of the app process.
                    int modeFlags = (data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    resolver.takePersistableUriPermission(treeUri, modeFlags);
                }
            }
        }
    }

    /**
     * Clearing the static reference lets getInstance build a fresh fragment next time instead of
     * returning a destroyed one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
