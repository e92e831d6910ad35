package swin.com.iapp;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.xuexiang.xupdate.XUpdate;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import swin.com.iapp.adapter.HomePagerAdapter;
import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.PopWindowBean;
import swin.com.iapp.bean.SocialBaseBean;
import swin.com.iapp.bean.SocialBean;
import swin.com.iapp.bean.TabEntity;
import swin.com.iapp.bean.TipsBean;
import swin.com.iapp.bean.UserFlagBean;
import swin.com.iapp.bean.VersionBean;
import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.filelist.HomeFragment;
import swin.com.iapp.filelist.ProfileFragment;
import swin.com.iapp.filelist.SearchTabFragment;
import swin.com.iapp.floating.FloatingImageDisplayService;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.permission.PermissionRequest;
import swin.com.iapp.permission.PermissionRequestImpl;
import swin.com.iapp.popup.InvitePopup;
import swin.com.iapp.popup.SocialSharePopup;
import swin.com.iapp.util.ActivityUtil;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.ApkSha1Util;
import swin.com.iapp.util.AppStatus;
import swin.com.iapp.util.DeviceUtil;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.LogUtil;
import swin.com.iapp.util.PrefsUtil;
import swin.com.iapp.util.ToastUtil;

public class MainActivity extends BaseVoiceActivity {


    private CommonTabLayout tabLayout;
    private HomeFragment homeFragment;
    private SearchTabFragment shareFragment;
    private TextView startButton;
    private ViewPager viewPager;
    private ProfileFragment mineFragment;
    private Intent floatingIntent;

    private String[] tabTitles = {"首页", "管理", "音圈", "我的"};
    private int[] unselectedIcons = {R.mipmap.shouye_unselect, R.mipmap.gongxiang_unselect, R.mipmap.zaixian_unselect, R.mipmap.wode_unselect};
    private int[] selectedIcons = {R.mipmap.shouye_select, R.mipmap.gongxiang_select, R.mipmap.zaixian_select, R.mipmap.wode_select};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();


    static {
        System.loadLibrary("n-lib");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConfig.key = a(context);
        AppConfig.versionCode = v(context);
        AppConfig.nativeQ = q(context);
        AppConfig.nativeT = t(context);
        AppConfig.signatureSha1 = getSignatureSha1(context);
        AppConfig.apkSha1 = ApkSha1Util.computeApkSha1(context);
        AppConfig.launchToken = java.util.UUID.randomUUID().toString();
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], selectedIcons[i], unselectedIcons[i]));
        }

        ActivityUtil.register(this);
        setContentView(R.layout.activity_main);
        initViews();
        initTabs();
        floatingIntent = new Intent(this, FloatingImageDisplayService.class);
        initUser();
        checkVersion();
        checkBackupVersion("");
        checkSecondBackupVersion();
        onNewIntent(getIntent());
        if (PermissionRequestImpl.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            moveCacheFiles();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                String userId = uri.getQueryParameter("userId");
                String floderId = uri.getQueryParameter("floderId");
                if (!TextUtils.isEmpty(userId)) {
                    trackEvent("qinnbian_user_share");
                    UserDetailActivity.start(context, "", userId, "", "");
                } else if (!TextUtils.isEmpty(floderId)) {
                    trackEvent("qinnbian_floder_share");
                    VoiceFloderBean floderBean = new VoiceFloderBean();
                    floderBean.setId(floderId);
                    FloderDetailActivity.start(context, floderBean, false);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initViews() {
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.vp_home_page);
        startButton = findViewById(R.id.iv_start);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionRequestImpl.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    fetchUserSocial();
                } else {
                    requestStoragePermission();
                }
            }
        });
    }

    private void initTabs() {
        HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);

        homeFragment = (HomeFragment) adapter.getFragment(0);
        shareFragment = (SearchTabFragment) adapter.getFragment(2);
        mineFragment = (ProfileFragment) adapter.getFragment(3);

        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    dismissLoading();
                    ToastUtil.showBottomToast("请重新启动悬浮窗，并同意文件访问权限的申请");
                    break;
                case 121:
                    dismissLoading();
                    openWeChat();
                    break;
                case 122:
                    dismissLoading();
                    ToastUtil.showBottomToast("启动失败，请确认当前微信为8.0.30以下版本");
                    break;
                case 123:
                    dismissLoading();
                    ToastUtil.showBottomToast("微信启动失败，请重新启动");
                    break;
                case 124:
                    dismissLoading();
                    ToastUtil.showBottomToast(getResources().getString(R.string.wechat_not_login));
                    break;
                case 131:
                    dismissLoading();
                    String qq1 = (String) msg.obj;
                    openQq(qq1);
                    break;
                case 132:
                case 142:
                case 152:
                    dismissLoading();
                    ToastUtil.showBottomToast("请确保绑定的Q号是正在使用的Q号码，或者卸载重装QQ，然后再使用千变");
                    break;
                case 141:
                    dismissLoading();
                    openShanzhao();
                    break;
                case 151:
                    dismissLoading();
                    String qq2 = (String) msg.obj;
                    openQqKuolie(qq2);
                    break;

                case 161:
                    dismissLoading();
                    openDingTalk();
                    break;
                case 162:
                    dismissLoading();
                    ToastUtil.showBottomToast("请先在钉钉中随便发条语音，然后手机重启一下");
                    break;
                case 171:
                    dismissLoading();
                    startSoulFloating();
                    break;
                case 172:
                    dismissLoading();
                    ToastUtil.showBottomToast("请先在Soul中随便发条语音，然后手机重启一下");
                    break;
                case 181:
                    dismissLoading();
                    openQqZone();
                    break;
                case 182:
                    dismissLoading();
                    ToastUtil.showBottomToast("请确认QQ空间客户端已安装");
                    break;
                case 221:
                case 201:
                    dismissLoading();
                    startZuiyouFloating();
                    break;
                case 202:
                    dismissLoading();
                    ToastUtil.showBottomToast("请先在评论中随便发条语音，然后手机重启一下");
                    break;
                case 203:
                    dismissLoading();
                    startHuahuaFloating();
                    break;
                case 204:
                    dismissLoading();
                    ToastUtil.showBottomToast("请先在评论中随便发条语音，然后手机重启一下");
                    break;
                case 211:
                    dismissLoading();
                    startPipiFloating();
                    break;
                case 212:
                    dismissLoading();
                    ToastUtil.showBottomToast("请先在评论中随便发条语音，然后手机重启一下");
                    break;
                case 222:
                    dismissLoading();
                    ToastUtil.showBottomToast("请先在聊天中随便发条语音，然后手机重启一下");
                break;
                case 1222:
                    dismissLoading();
                    ToastUtil.showBottomToast("启动失败，请确认当前微信为8.0.30以下版本");
                    break;

                case 1223:
                    dismissLoading();
                    ToastUtil.showBottomToast("启动失败，请确认当前微信为8.0.30以下版本");
                    break;
            }
        }
    };

    private void showSocialDialog(final List<SocialBean> list, final String rewardCode, final String rewardMessage, String screenVideoAd) {
        PrefsUtil.putString(context, "user_qq", "");
        PrefsUtil.putString(context, "user_wechat", "");
        PrefsUtil.putString(context, "user_qq_kuoelie", "");
        PrefsUtil.putString(context, "user_soul", "");
        PrefsUtil.putString(context, "user_soul_type", "");
        PrefsUtil.putString(context, "user_zuiyou_dynamic", "");
        PrefsUtil.putString(context, "user_zuiyou_comment", "");

        PrefsUtil.putString(context, "user_zuiyou_chat", "");
        PrefsUtil.putString(context, "user_dingtalk", "");
        PrefsUtil.putString(context, "user_bixin", "");
        PrefsUtil.putString(context, "user_huohua_dynamic", "");
        PrefsUtil.putString(context, "user_huohua_comment", "");
        PrefsUtil.putString(context, "user_yiguan", "");
        PrefsUtil.putString(context, "user_qqzone", "");
        PrefsUtil.putString(context, "user_pp_comment", "");

        PrefsUtil.putString(context, "user_pp_chat", "");
        if (socialDialog != null) {
            if (socialDialog.isShowing()) {
                return;
            }
        }
        if (isDestroyed()) {
            return;
        }
        socialDialog = new SocialSharePopup(this, list);
        socialDialog.show();
        socialDialog.setListener(new SocialSharePopup.OnShareListener() {
            @Override
            public void onShare(final String type, String platformName) {
                final String qq = PrefsUtil.getString(context, "bind_qq", "");
                PrefsUtil.putString(context, "user_click_tag", type);
                if (TextUtils.equals(type, "qq")) {
                    if (!TextUtils.isEmpty(AppConfig.qqDir)) {
                        if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                            boolean hasPermission = FileUtils.hasPersistedPermission(FileUtils.QQ_DATA_DIR);
                            if (!hasPermission) {
                                showDataPermissionDialog(FileUtils.QQ_DATA_DIR);
                                return;
                            }
                        }
                        if (!TextUtils.isEmpty(qq)) {
                            if (TextUtils.equals("2", rewardCode) && AppStatus.getInstance().isInitialized()) {
                                onBindResult(qq, rewardMessage);
                                return;
                            }
                            if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                                showLoading("启动中...");
                                checkQqThread(qq);
                            } else {
                                openQq(qq);
                            }
                        } else {
                            if (viewPager != null) {
                                viewPager.setCurrentItem(3);
                                viewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mineFragment != null) {
                                            mineFragment.showQqPicker();
                                        }
                                    }
                                }, 500);
                            }
                            ToastUtil.showBottomToast("请先选择变音要使用的QQ号码");
                        }
                    } else {
                        showVipDialog("该功能为会员特权，开通vip可以使用！");
                    }
                } else if (TextUtils.equals(type, "record")) {
                    RecordActivity.start(context);
                } else if (TextUtils.equals(type, "lovebox")) {
                    LoveBoxActivity.start(context);
                } else if (TextUtils.equals(type, "shanzhao")) {
                    if (TextUtils.isEmpty(AppConfig.shanzhaoDir)) {
                        showVipDialog("该功能为会员特权，开通vip可以使用！");
                        trackEvent("qq_shanzhao_no_use");
                    } else {
                        if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                            boolean hasPermission = FileUtils.hasPersistedPermission(FileUtils.QQ_DATA_DIR);
                            if (!hasPermission) {
                                showDataPermissionDialog(FileUtils.QQ_DATA_DIR);
                                return;
                            }
                        }
                        if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                            showLoading("启动中...");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    int result = FileUtils.prepareShanzhaoDocument();
                                    if (result == 1) {
                                        handler.sendEmptyMessage(141);
                                    } else if (result == 2) {
                                        handler.sendEmptyMessage(142);
                                    } else {
                                        handler.sendEmptyMessage(101);
                                    }
                                }
                            }).start();
                        } else {
                            openShanzhao();
                        }
                    }

                } else {
                    boolean isVip = FileUtils.isVip(context);
                    if (!isVip) {
                        showVipDialog("该功能为会员特权，开通vip可以使用！");
                        return;
                    }
                    switch (type) {
                        case "wechat":
                            CommonDialog.getInstance().showConfirmDialogWithView(context, "微信版本提示", getString(R.string.wechat_newtip_dialog),
                                    0, false, "下载", "我已知晓", new CommonDialog.DialogClickListener() {

                                        @Override
                                        public void onPositive(DialogInterface dialogInterface) {     // 我已知晓
                                            if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                                                boolean result = FileUtils.hasPersistedPermission(FileUtils.WECHAT_DATA_DIR);
                                                if (!result) {
                                                    showDataPermissionDialog(FileUtils.WECHAT_DATA_DIR);
                                                } else {
                                                    showLoading("启动中...");
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            int result = FileUtils.prepareWeChatVoiceRoot();
                                                            if (result == 3) {
                                                                checkPermission(FileUtils.hashDirNames);
                                                            } else if (result == 2) {
                                                                handler.sendEmptyMessage(122);
                                                            } else {
                                                                handler.sendEmptyMessage(101);
                                                            }
                                                        }
                                                    }).start();
                                                }
                                            } else {
                                                showLoading("启动中...");
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        int result = FileUtils.collectHashDirNames();
                                                        if (result == 3) {
                                                            checkPermission(FileUtils.hashDirNames);
                                                        } else if (result == 2) {
                                                            handler.sendEmptyMessage(124);
                                                        } else {
                                                            handler.sendEmptyMessage(124);
                                                        }
                                                    }
                                                }).start();
                                            }
                                        }

                                        @Override
                                        public void onNegative(DialogInterface dialogInterface) {    // 下载
                                            WebViewActivity.start(context, "https://main-server.example/helpme/oldversion.html");
                                        }
                                    });
                            break;
                        case "soul":
                            if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                                boolean result = FileUtils.hasPersistedPermission(FileUtils.SOUL_DATA_DIR);
                                if (!result) {
                                    showDataPermissionDialog(FileUtils.SOUL_DATA_DIR);
                                    return;
                                }
                            }
                            //Soul悬浮窗
                            PrefsUtil.putString(context, "user_soul", "soul_tag");
                            if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                                new AlertDialog.Builder(context)
                                        .setTitle("用前必读")
                                        .setMessage(getResources().getString(R.string.floating_soul_tip))
                                        .setCancelable(false)
                                        .setNegativeButton("瞬间", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                PrefsUtil.putString(context, "user_soul_type", "soul_dynamic");
                                                showLoading("启动中...");
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        int result = FileUtils.prepareSoulDocument(AppConfig.soulDynamicDir);
                                                        if (result == 1) {
                                                            handler.sendEmptyMessage(171);
                                                        } else if (result == 2) {
                                                            handler.sendEmptyMessage(172);
                                                        } else {
                                                            handler.sendEmptyMessage(101);
                                                        }
                                                    }
                                                }).start();
                                            }
                                        })
                                        .setPositiveButton("私聊", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                PrefsUtil.putString(context, "user_soul_type", "soul_chat");
                                                showLoading("启动中...");
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        int result = FileUtils.prepareSoulDocument(AppConfig.soulChatDir);
                                                        if (result == 1) {
                                                            handler.sendEmptyMessage(171);
                                                        } else if (result == 2) {
                                                            handler.sendEmptyMessage(172);
                                                        } else {
                                                            handler.sendEmptyMessage(101);
                                                        }
                                                    }
                                                }).start();
                                            }
                                        }).create().show();
                            } else {
                                startSoulFloating();
                            }
                            break;
                        case "zuiyou":
                            //最右悬浮窗
                            new AlertDialog.Builder(context)
                                    .setTitle("用前必读")
                                    .setMessage(getResources().getString(R.string.floating_zuiyouchat_tip))
                                    .setCancelable(true)
                                    .setNeutralButton("聊天", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            boolean isAndroidData = AppConfig.zuiyouChatDir.startsWith("/Android/data");

                                            if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                                                if (isAndroidData) {
                                                    boolean result = FileUtils.hasPersistedPermission(FileUtils.ZUIYOU_ZH_DATA_DIR);
                                                    if (!result) {
                                                        showDataPermissionDialog(FileUtils.ZUIYOU_ZH_DATA_DIR);
                                                        return;
                                                    } else {
                                                        showLoading("启动中...");
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                int result = FileUtils.prepareZhDynamicDoc(AppConfig.zuiyouChatDir);
                                                                if (result == 1) {
                                                                    handler.sendEmptyMessage(221);
                                                                } else if (result == 2) {
                                                                    handler.sendEmptyMessage(222);
                                                                } else {
                                                                    handler.sendEmptyMessage(101);
                                                                }
                                                            }
                                                        }).start();
                                                    }
                                                } else {
                                                    startZuiyouFloating();
                                                }
                                            } else {
                                                startZuiyouFloating();
                                            }
                                            PrefsUtil.putString(context, "user_zuiyou_chat", "zuiyou_tag");
                                        }
                                    }).setNegativeButton("帖子", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    boolean isAndroidData = AppConfig.zuiyouDynamicDir.startsWith("/Android/data");
                                    if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                                        if (isAndroidData) {
                                            boolean result = FileUtils.hasPersistedPermission(FileUtils.ZUIYOU_ZH_DATA_DIR);
                                            if (!result) {
                                                showDataPermissionDialog(FileUtils.ZUIYOU_ZH_DATA_DIR);
                                                return;
                                            } else {
                                                showLoading("启动中...");
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        int result = FileUtils.prepareZhDynamicDoc(AppConfig.zuiyouDynamicDir);
                                                        if (result == 1) {
                                                            handler.sendEmptyMessage(201);
                                                        } else if (result == 2) {
                                                            handler.sendEmptyMessage(202);
                                                        } else {
                                                            handler.sendEmptyMessage(101);
                                                        }
                                                    }
                                                }).start();
                                            }
                                        } else {
                                            startZuiyouFloating();
                                        }
                                    } else {
                                        startZuiyouFloating();
                                    }
                                    PrefsUtil.putString(context, "user_zuiyou_dynamic", "zuiyou_tag");
                                }
                            }).setPositiveButton("评论", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    boolean isAndroidData = AppConfig.zuiyouCommentDir.startsWith("/Android/data");
                                    if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                                        if (isAndroidData) {
                                            boolean result = FileUtils.hasPersistedPermission(FileUtils.ZUIYOU_ZH_DATA_DIR);
                                            if (!result) {
                                                showDataPermissionDialog(FileUtils.ZUIYOU_ZH_DATA_DIR);
                                                return;
                                            } else {
                                                showLoading("启动中...");
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        int result = FileUtils.prepareZhDynamicDoc(AppConfig.zuiyouCommentDir);
                                                        if (result == 1) {
                                                            handler.sendEmptyMessage(201);
                                                        } else if (result == 2) {
                                                            handler.sendEmptyMessage(202);
                                                        } else {
                                                            handler.sendEmptyMessage(101);
                                                        }
                                                    }
                                                }).start();
                                            }
                                        } else {
                                            startZuiyouFloating();
                                        }
                                    } else {
                                        startZuiyouFloating();
                                    }
                                    PrefsUtil.putString(context, "user_zuiyou_comment", "zuiyou_tag");
                                }
                            }).create().show();

                            break;
                        case "huohua":
                            //火花悬浮窗
                            CommonDialog.getInstance().showConfirmDialog(context, "用前必读", "请选择在火花中使用的模式，模式选择错误会影响使用！", true, "动态", "评论", new CommonDialog.DialogClickListener() {
                                @Override
                                public void onPositive(DialogInterface dialogInterface) {            //评论
                                    boolean isAndroidData = AppConfig.huahuaCommentDir.startsWith("/Android/data");
                                    if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                                        if (isAndroidData) {
                                            showLoading("启动中...");
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    int result = FileUtils.prepareZhDynamicDoc(AppConfig.huahuaCommentDir);
                                                    if (result == 1) {
                                                        handler.sendEmptyMessage(203);
                                                    } else if (result == 2) {
                                                        handler.sendEmptyMessage(204);
                                                    } else {
                                                        handler.sendEmptyMessage(101);
                                                    }
                                                }
                                            }).start();
                                        } else {
                                            startHuahuaFloating();
                                        }
                                    } else {
                                        startHuahuaFloating();
                                    }
                                    PrefsUtil.putString(context, "user_huohua_comment", "huahua_tag");
                                }

                                @Override
                                public void onNegative(DialogInterface dialogInterface) {            //动态
                                    boolean isAndroidData = AppConfig.huahuaDynamicDir.startsWith("/Android/data");
                                    if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                                        if (isAndroidData) {
                                            showLoading("启动中...");
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    int result = FileUtils.prepareZhDynamicDoc(AppConfig.huahuaDynamicDir);
                                                    if (result == 1) {
                                                        handler.sendEmptyMessage(203);
                                                    } else if (result == 2) {
                                                        handler.sendEmptyMessage(204);
                                                    } else {
                                                        handler.sendEmptyMessage(101);
                                                    }
                                                }
                                            }).start();
                                        } else {
                                            startHuahuaFloating();
                                        }
                                    } else {
                                        startHuahuaFloating();
                                    }
                                    PrefsUtil.putString(context, "user_huohua_dynamic", "huahua_tag");
                                }
                            });
                            break;
                        case "pipi":
                            //皮皮搞笑悬浮窗
                            CommonDialog.getInstance().showConfirmDialog(context, "用前必读", "请选择在皮皮搞笑中使用的模式，模式选择错误会影响使用！", true, "评论", "私聊", new CommonDialog.DialogClickListener() {
                                @Override
                                public void onPositive(DialogInterface dialogInterface) {            //私聊
                                    boolean isAndroidData = AppConfig.pipiChatDir.startsWith("/Android/data");
                                    if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                                        if (isAndroidData) {
                                            boolean result = FileUtils.hasPersistedPermission(FileUtils.ZUIYOU_DATA_DIR);
                                            if (!result) {
                                                showDataPermissionDialog(FileUtils.ZUIYOU_DATA_DIR);
                                                return;
                                            } else {
                                                showLoading("启动中...");
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        int result = FileUtils.preparePipiDocument(AppConfig.pipiChatDir);
                                                        if (result == 1) {
                                                            handler.sendEmptyMessage(211);
                                                        } else if (result == 2) {
                                                            handler.sendEmptyMessage(212);
                                                        } else {
                                                            handler.sendEmptyMessage(101);
                                                        }
                                                    }
                                                }).start();
                                            }
                                        } else {
                                            startPipiFloating();
                                        }
                                    } else {
                                        startPipiFloating();
                                    }
                                    PrefsUtil.putString(context, "user_pp_chat", "pipi_tag");
                                }

                                @Override
                                public void onNegative(DialogInterface dialogInterface) {            //评论
                                    boolean isAndroidData = AppConfig.pipiCommentDir.startsWith("/Android/data");
                                    if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                                        if (isAndroidData) {
                                            boolean result = FileUtils.hasPersistedPermission(FileUtils.ZUIYOU_DATA_DIR);
                                            if (!result) {
                                                showDataPermissionDialog(FileUtils.ZUIYOU_DATA_DIR);
                                                return;
                                            } else {
                                                showLoading("启动中...");
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        int result = FileUtils.preparePipiDocument(AppConfig.pipiCommentDir);
                                                        if (result == 1) {
                                                            handler.sendEmptyMessage(211);
                                                        } else if (result == 2) {
                                                            handler.sendEmptyMessage(212);
                                                        } else {
                                                            handler.sendEmptyMessage(101);
                                                        }
                                                    }
                                                }).start();
                                            }
                                        } else {
                                            startPipiFloating();
                                        }
                                    } else {
                                        startPipiFloating();
                                    }
                                    PrefsUtil.putString(context, "user_pp_comment", "pipi_tag");
                                }
                            });
                            break;
                        case "bixin":
                            //比心悬浮窗
                            PrefsUtil.putString(context, "user_bixin", "biixn_tag");
                            startFloatingService();
                            if (PrefsUtil.getBoolean(context, "float_bixin_tip" + currentDate, true)) {
                                CommonDialog.getInstance().showConfirmDialog(context, "用前必读",
                                        getResources().getString(R.string.floating_bixin_tip),
                                        false, "不再提示", "我知道了",
                                        new CommonDialog.DialogClickListener() {
                                            @Override
                                            public void onPositive(DialogInterface dialogInterface) {
                                            }

                                            @Override
                                            public void onNegative(DialogInterface dialogInterface) {//不再提示
                                                PrefsUtil.putBoolean(context, "float_bixin_tip" + currentDate, false);
                                            }
                                        });
                            }
                            break;
                        case "dingtalk":
                            //钉钉悬浮窗
                            if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                                boolean result = FileUtils.hasPersistedPermission(FileUtils.DINGTALK_DATA_DIR);
                                if (!result) {
                                    showDataPermissionDialog(FileUtils.DINGTALK_DATA_DIR);
                                } else {
                                    if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                                        showLoading("启动中...");
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                int result = FileUtils.prepareDingTalkDocument();
                                                if (result == 1) {
                                                    handler.sendEmptyMessage(161);
                                                } else if (result == 2) {
                                                    handler.sendEmptyMessage(162);
                                                } else {
                                                    handler.sendEmptyMessage(101);
                                                }
                                            }
                                        }).start();
                                    } else {
                                        openDingTalk();
                                    }
                                }
                            } else {
                                openDingTalk();
                            }
                            break;
                        case "yiguan":
                            PrefsUtil.putString(context, "user_yiguan", "yiguan_tag");
                            startFloatingService();
                            if (PrefsUtil.getBoolean(context, "float_yiguan_tip" + currentDate, true)) {
                                CommonDialog.getInstance().showConfirmDialog(context, "用前必读",
                                        getResources().getString(R.string.floating_yiguan_tip),
                                        false, "不再提示", "我知道了",
                                        new CommonDialog.DialogClickListener() {
                                            @Override
                                            public void onPositive(DialogInterface dialogInterface) {
                                            }

                                            @Override
                                            public void onNegative(DialogInterface dialogInterface) {//不再提示
                                                PrefsUtil.putBoolean(context, "float_yiguan_tip" + currentDate, false);
                                            }
                                        });
                            }
                            break;
                        case "qqzone":
                            if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                                boolean result = FileUtils.hasPersistedPermission(FileUtils.QZONE_DATA_DIR);
                                if (!result) {
                                    showDataPermissionDialog(FileUtils.QZONE_DATA_DIR);
                                } else {
                                    if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                                        showLoading("启动中...");
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                int result = FileUtils.prepareQzoneDocument();
                                                if (result == 1) {
                                                    handler.sendEmptyMessage(181);
                                                } else if (result == 2) {
                                                    handler.sendEmptyMessage(182);
                                                } else {
                                                    handler.sendEmptyMessage(101);
                                                }
                                            }
                                        }).start();
                                    } else {
                                        openQqZone();
                                    }
                                }
                            } else {
                                openQqZone();
                            }
                            break;
                        case "kuolie":
                            if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                                boolean result = FileUtils.hasPersistedPermission(FileUtils.QQ_DATA_DIR);
                                if (!result) {
                                    showDataPermissionDialog(FileUtils.QQ_DATA_DIR);
                                    return;
                                }
                            }
                            if (!TextUtils.isEmpty(qq)) {
                                if (TextUtils.equals(AppConfig.androidEleven, "1")) {
                                    showLoading("启动中...");
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            int result = FileUtils.prepareQqPttSecondDoc(qq);
                                            if (result == 1) {
                                                Message message = Message.obtain();
                                                message.what = 151;
                                                message.obj = qq;
                                                handler.sendMessage(message);
                                            } else if (result == 2) {
                                                handler.sendEmptyMessage(152);
                                            } else {
                                                handler.sendEmptyMessage(101);
                                            }
                                        }
                                    }).start();
                                } else {
                                    openQqKuolie(qq);
                                }
                            } else {
                                if (viewPager != null) {
                                    viewPager.setCurrentItem(3);
                                    viewPager.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mineFragment != null) {
                                                mineFragment.showQqPicker();
                                            }
                                        }
                                    }, 500);
                                }
                                ToastUtil.showBottomToast("请先选择变音要使用的QQ号码");
                            }
                            break;

                        case "other":
                            startFloatingService();
                            break;
                        default:
                            ToastUtil.showBottomToast("请升级至最新版本体验此功能");
                            break;

                    }
                }
            }
        });
    }

    private void openWeChat() {
        PrefsUtil.putString(context, "user_wechat", "weChatList.get(0)");
        startFloatingService();
        if (PrefsUtil.getBoolean(context, "float_wechat_tip" + currentDate, true)) {
            new AlertDialog.Builder(context)
                    .setTitle("用前必读")
                    .setMessage(getResources().getString(R.string.floating_wechat_tip))
                    .setCancelable(false)
                    .setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrefsUtil.putBoolean(context, "float_wechat_tip" + currentDate, false);
                            launchApp("com.tencent.mm");
                        }
                    })
                    .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            launchApp("com.tencent.mm");
                        }
                    }).create().show();
        } else {
            launchApp("com.tencent.mm");
        }
    }


    private void showDataPermissionDialog(final String path) {
        CommonDialog.getInstance().showConfirmDialogWithView(context, "Android data授权提醒",
                getString(R.string.allow_permission_dialog), R.layout.dialog_allow_permission,
                false, "取消", "去授权", new CommonDialog.DialogClickListener() {

                    @Override
                    public void onPositive(DialogInterface dialogInterface) {        // 去授权
                        FileUtils.requestTreeAccess(MainActivity.this, path, AppConfig.REQUEST_TREE_ACCESS);
                    }

                    @Override
                    public void onNegative(DialogInterface dialogInterface) {    // 取消
                    }
                });

    }

    private void openShanzhao() {
        startFloatingService();
        trackEvent("qq_shanzhao_use");
        HttpParams httpParams = new HttpParams();
        httpParams.put("tipType", "shanzhao");
        OkGo.<BaseResultEntity<TipsBean>>post("https://main-server.example/invite/v1/getTips")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<TipsBean>>(this) {

                    @Override
                    public void onSuccess(Response<BaseResultEntity<TipsBean>> response) {
                        if (response == null || response.body() == null) {
                            return;
                        }
                        String code = response.body().getCode();
                        if (TextUtils.equals("00000", code)) {
                            final TipsBean tipsBean = response.body().getData();
                            CommonDialog.getInstance().showConfirmDialog(context, "用前必读", tipsBean.getTipsDesc(),
                                    tipsBean.isCancelable(), "下载旧版QQ", "我知道了", new CommonDialog.DialogClickListener() {

                                        @Override
                                        public void onPositive(DialogInterface dialogInterface) {

                                        }

                                        @Override
                                        public void onNegative(DialogInterface dialogInterface) {
                                            if (!TextUtils.isEmpty(tipsBean.getDownLoadUrl())) {
                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setData(Uri.parse(tipsBean.getDownLoadUrl()));
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<TipsBean>> response) {
                    }
                });
    }

    private void openQqKuolie(final String qq) {
        PrefsUtil.putString(context, "user_qq", qq);
        CommonDialog.getInstance().showConfirmDialog(context, "用前必读", getResources().getString(R.string.floating_qqkuolie_tip),
                true, "扩列镇楼音", "", new CommonDialog.DialogClickListener() {

                    @Override
                    public void onPositive(DialogInterface dialogInterface) {

                    }

                    @Override
                    public void onNegative(DialogInterface dialogInterface) {
                        startFloatingService();
                        PrefsUtil.putString(context, "user_qq_kuoelie", "qq_kuolie");
                        launchApp("com.tencent.mobileqq");
                    }
                });
    }

    private void openQq(String qq) {
        PrefsUtil.putString(context, "user_qq", qq);
        startFloatingService();
        if (PrefsUtil.getBoolean(context, "float_qq_tip" + currentDate, true)) {
            CommonDialog.getInstance().showConfirmDialog(context, "用前必读", getResources().getString(R.string.floating_qq_tip),
                    false, "不再提示", "我知道了",
                    new CommonDialog.DialogClickListener() {

                        @Override
                        public void onPositive(DialogInterface dialogInterface) { // 我知道了
                            launchApp("com.tencent.mobileqq");
                        }

                        @Override
                        public void onNegative(DialogInterface dialogInterface) {//不再提示
                            PrefsUtil.putBoolean(context, "float_qq_tip" + currentDate, false);
                            launchApp("com.tencent.mobileqq");
                        }
                    });
        } else {
            launchApp("com.tencent.mobileqq");
        }
    }

    private void checkQqThread(final String qq) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = FileUtils.prepareQqPttDocument(qq);
                if (result == 1) {
                    Message message = Message.obtain();
                    message.what = 131;
                    message.obj = qq;
                    handler.sendMessage(message);
                } else if (result == 2) {
                    handler.sendEmptyMessage(132);
                } else {
                    handler.sendEmptyMessage(101);
                }
            }
        }).start();
    }


    private void openDingTalk() {
        PrefsUtil.putString(context, "user_dingtalk", "dingtalk_tag");
        startFloatingService();
        if (PrefsUtil.getBoolean(context, "float_dingtalk_tip" + currentDate, true)) {
            CommonDialog.getInstance().showConfirmDialog(context, "用前必读", getResources().getString(R.string.floating_dingtalk_tip),
                    false, "不再提示", "我知道了", new CommonDialog.DialogClickListener() {

                        @Override
                        public void onPositive(DialogInterface dialogInterface) {

                        }

                        @Override
                        public void onNegative(DialogInterface dialogInterface) {//不再提示
                            PrefsUtil.putBoolean(context, "float_dingtalk_tip" + currentDate, false);
                        }
                    });
        }
    }

    private void startSoulFloating() {
        startFloatingService();
    }

    private void startZuiyouFloating() {
        startFloatingService();
    }

    private void startHuahuaFloating() {
        startFloatingService();
    }

    private void startPipiFloating() {
        startFloatingService();
    }

    private void openQqZone() {
        PrefsUtil.putString(context, "user_qqzone", "qqzone_tag");
        startFloatingService();
        if (PrefsUtil.getBoolean(context, "float_qqzone_tip" + currentDate, true)) {
            new AlertDialog.Builder(context)
                    .setTitle("用前必读")
                    .setMessage(getResources().getString(R.string.floating_qqzone_tip))
                    .setCancelable(false)
                    .setNeutralButton("旧版下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WebViewActivity.start(context, "https://main-server.example/helpme/oldversion.html");
                        }
                    })
                    .setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrefsUtil.putBoolean(context, "float_qqzone_tip" + currentDate, false);
                        }
                    }).setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            })
                    .create().show();
        }
    }

    private void startFloatingService() {
        if (!Settings.canDrawOverlays(this)) {
            // 启动Activity让用户授权
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 999);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showBottomToast("开启失败,请百度下相关品牌手机如何开启悬浮窗!");
            }
        } else {
            startService(floatingIntent);
        }
    }


    public void stopFloatingService() {
        if (floatingIntent != null) {
            stopService(floatingIntent);
        }
    }

    public void requestStoragePermission() {
        CommonDialog.getInstance().showConfirmDialog(context, "存储权限提醒", "使用该功能需开启存储权限，为了您的正常使用，请立即开启！", false,
                "取消", "确定", new CommonDialog.DialogClickListener() {

                    @Override
                    public void onPositive(DialogInterface dialogInterface) {
                        PermissionRequestImpl.ofContext(context).setRequestCode(321)
                                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .setCallback(new PermissionRequest.PermissionCallback() {
                                    @Override
                                    public void onGranted(int requestCode, String... permissions) {
                                        moveCacheFiles();
                                        LogUtil.logError("aaaa", "111111");
                                        File file = new File(FileUtils.getDefaultGroupDir());
                                        if (!FileUtils.isExistingFile(file)) {
                                            file.mkdirs();
                                            LogUtil.logError("aaaa", "2222222");
                                            downloadDefaultVoice("https://media-server.example/voice/default.zip");
                                        }
                                    }

                                    @Override
                                    public void onDenied(int requestCode, String... permissions) {
                                    }
                                }).request();
                    }

                    @Override
                    public void onNegative(DialogInterface dialogInterface) {

                    }
                });
    }

    private void moveCacheFiles() {
        File soulDir = new File(FileUtils.getSoulAssetsDir());
        File assetsDir = new File(FileUtils.getAppAssetsDir());
        if (FileUtils.isExistingFile(soulDir) && !FileUtils.isExistingFile(assetsDir)) {
            FileUtils.createAssetDirs(context);
            File file = new File(FileUtils.getYuyinDir());
            String dirName = FileUtils.getDefaultGroupDir();
            if (FileUtils.isExistingFile(file)) {
                File dir = new File(dirName);
                if (!FileUtils.isExistingFile(dir)) {
                    dir.mkdirs();
                }
                for (File f : file.listFiles()) {
                    if (f != null && f.isFile()) {
                        String oldPath = f.getAbsolutePath();
                        String name = f.getName();
                        String newPath = dirName + File.separator + name;
                        FileUtils.copyFileChannel(oldPath, newPath);
                    }
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File oldDir = new File(FileUtils.getStorageGroupDir());
                    String rootDir = FileUtils.getGroupDir();
                    if (FileUtils.isExistingFile(oldDir)) {
                        for (File file : oldDir.listFiles()) {
                            if (file != null && file.isDirectory()) {
                                String name = file.getName();
                                String dir = rootDir + File.separator + name;
                                File newDir = new File(dir);
                                LogUtil.logError("dddddd", "缓存文件夹创建===" + dir);
                                if (!FileUtils.isExistingFile(newDir)) {
                                    newDir.mkdir();
                                }
                                for (File f : file.listFiles()) {
                                    if (f != null && f.isFile()) {
                                        String oldPath = f.getAbsolutePath();
                                        String fileName = f.getName();
                                        String newPath = dir + File.separator + fileName;
                                        FileUtils.copyFileChannel(oldPath, newPath);
                                    }
                                }
                            }
                        }
                    }
                }
            }).start();
        } else {
            FileUtils.createAssetDirs(context);
        }
    }


    private void initUser() {
        showLoading("");
        String androidId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId = PrefsUtil.getString(context, "user_deviceid", "");
        if (!TextUtils.isEmpty(androidId) && TextUtils.isEmpty(deviceId)) {
            PrefsUtil.putString(context, "user_deviceid", androidId);
        }
        String qq = PrefsUtil.getString(context, "bind_qq", "");
        String model = "手机型号：" + DeviceUtil.getDeviceModel();
        String compony = "手机厂商:" + DeviceUtil.getManufacturer();
        String osVerson = "系统版本:" + DeviceUtil.getSystemVersion();
        String deviceInfo = model + "--" + compony + "--" + osVerson;
        Map<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());
        map.put("deviceInfo", deviceInfo);
        map.put("parentInviteCode", "");
        map.put("qqNo", qq);

        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.key, JsonUtil.toJson(map)));
        OkGo.<BaseResultEntity<String>>post("https://main-server.example/user/v1/initUser")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                        String result = response.body().getData();
                        if (!TextUtils.isEmpty(result)) {
                            String json = AesUtil.decrypt(AppConfig.key, result);
                            UserFlagBean userFlagBean = JsonUtil.fromJson(json, UserFlagBean.class);
                            if (userFlagBean != null) {
                                PrefsUtil.putBoolean(context, "user_isvip", userFlagBean.isVip());
                                PrefsUtil.putString(context, "kefu_qq", userFlagBean.getKefuQQ());
                                PrefsUtil.putString(context, "group_qq", userFlagBean.getQqGroup());
                                PrefsUtil.putString(context, "qb_fromart_url", userFlagBean.getQbFromartUrl());
                                AppConfig.inviteCode = userFlagBean.getInviteCode();
                                AppConfig.qqCollectDir = userFlagBean.getQqCollectDir();
                                AppConfig.socialKey = userFlagBean.getSocialKey();
                                AppConfig.showUploadOption = TextUtils.equals("1", userFlagBean.getCanUpload());
                                PrefsUtil.putString(context, "directDownload", userFlagBean.getDirectDownload());
                                PrefsUtil.putString(context, "show_splash_type", userFlagBean.getSplashAdType());
                                PrefsUtil.putString(context, "show_splash_ad", userFlagBean.getSplashAdId());
                                PrefsUtil.putString(context, "user_bindmobile", userFlagBean.getBindMobile());
                                PrefsUtil.putString(context, "user_token", userFlagBean.getUserToken());
                                PrefsUtil.putString(context, "user_deviceid", userFlagBean.getDeviceId());
                                PrefsUtil.putString(context, "user_deviceid", userFlagBean.getDeviceId());
                                PrefsUtil.putString(context, "user_deviceid", userFlagBean.getDeviceId());

                                PrefsUtil.putInt(context, "soul_chat_samplerate", userFlagBean.getChatSampleRate());
                                PrefsUtil.putInt(context, "soul_dynamic_samplerate", userFlagBean.getDynamicSampleRate());
                                updateVipTab(userFlagBean.isShowVip());
                                boolean isNew = TextUtils.equals("1", userFlagBean.getUserFirst());
                                if (isNew) {
                                    reportDeviceInfo();
                                }
                                PopWindowBean bean = userFlagBean.getPopBean();
                                if (bean != null) {
                                    boolean isLogin = checkLogin(MainActivity.this);
                                    if (!isLogin) {
                                        InvitePopup popup = new InvitePopup(MainActivity.this, bean);
                                        popup.show();
                                    }
                                }
                                showScreenVideoAd(userFlagBean.getScreenVideoAd());

                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                        checkBackupVersion("inituser");
                    }
                });
    }

    private void checkVersion() {
        Map<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.key, JsonUtil.toJson(map)));
        OkGo.<BaseResultEntity<VersionBean>>post("https://main-server.example/user/v1/checkVersion")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<VersionBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<VersionBean>> response) {
                        if (response == null || response.body() == null) {
                            return;
                        }
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        final VersionBean data = response.body().getData() == null ? new VersionBean() : response.body().getData();
                        boolean showDialog = data.isShowDialog();
                        String apkUrl = data.getApkUrl();
                        String updateDesc = data.getUpdateStr();
                        if (isDestroyed()) {
                            return;
                        }
                        if (TextUtils.equals("00000", code)) {
                            if (!TextUtils.isEmpty(updateDesc)) {
                                XUpdate.newBuild(context).updateUrl(updateDesc).promptThemeColor(MainActivity.this.getResources().getColor(R.color.update_theme_color))
                                        .promptTopDrawable(MainActivity.this.getResources().getDrawable(R.mipmap.xupdate_bg_app_top)).promptButtonTextColor(Color.WHITE).promptWidthRatio(0.7F).update();
                            } else {
                                if (showDialog) {
                                    CommonDialog.getInstance().showConfirmDialog(context, "温馨提示", message, false, "暂不更新", "去更新",
                                            new CommonDialog.DialogClickListener() {

                                                @Override
                                                public void onPositive(DialogInterface dialogInterface) {

                                                    try {
                                                        Intent intent = new Intent();
                                                        intent.setAction(Intent.ACTION_VIEW);
                                                        intent.setData(Uri.parse(apkUrl));
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onNegative(DialogInterface dialogInterface) {
                                                }
                                            });
                                }
                            }
                        } else if (TextUtils.equals("11111", code)) {
                            if (!TextUtils.isEmpty(updateDesc)) {
                                XUpdate.newBuild(context).updateUrl(updateDesc).promptThemeColor(MainActivity.this.getResources().getColor(R.color.update_theme_color))
                                        .promptTopDrawable(MainActivity.this.getResources().getDrawable(R.mipmap.xupdate_bg_app_top)).promptButtonTextColor(Color.WHITE).promptWidthRatio(0.7F).update();
                            } else {
                                CommonDialog.getInstance().showConfirmDialog(context, "温馨提示", message, false, "", "去更新", new CommonDialog.DialogClickListener() {

                                    @Override
                                    public void onPositive(DialogInterface dialogInterface) {

                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(apkUrl));
                                            startActivity(intent);
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        finish();
                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialogInterface) {
                                    }
                                });
                            }
                        } else if (TextUtils.equals("11113", code)) {
                            CommonDialog.getInstance().showConfirmDialog(context, "温馨提示", message, false, "就不登录", "去登录",
                                    new CommonDialog.DialogClickListener() {

                                        @Override
                                        public void onPositive(DialogInterface dialogInterface) {
                                            BindMobileActivity.start(context);
                                        }

                                        @Override
                                        public void onNegative(DialogInterface dialogInterface) {
                                        }
                                    });
                        } else if (TextUtils.equals("66666", code)) {
                            showNoticeMessage(message);
                        } else if (TextUtils.equals("77777", code)) {
                            if (!TextUtils.isEmpty(message)) {
                                CommonDialog.getInstance().showConfirmDialog(context, "提示", message, false, "", "我知道了", new CommonDialog.DialogClickListener() {
                                    @Override
                                    public void onPositive(DialogInterface dialogInterface) {
                                        finish();
                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialogInterface) {
                                    }
                                });
                            } else {
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<VersionBean>> response) {
                    }
                });
    }

    private void checkBackupVersion(String type) {
        String deviceId = PrefsUtil.getString(context, "user_deviceid", "");
        HttpParams httpParams = new HttpParams();
        httpParams.put("deviceId", deviceId);
        httpParams.put("versionCode", AppConfig.versionCode);
        httpParams.put("type", type);
        OkGo.<BaseResultEntity<VersionBean>>post("https://fallback-one.example/bak/v1/bcv")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<VersionBean>>(MainActivity.this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<VersionBean>> response) {
                        if (response == null || response.body() == null) {
                            return;
                        }
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        final VersionBean data = response.body().getData() == null ? new VersionBean() : response.body().getData();
                        String apkUrl = data.getApkUrl();
                        String updateDesc = data.getUpdateStr();
                        if (isDestroyed()) {
                            return;
                        }
                        if (TextUtils.equals("11111", code)) {        // 有新版本
                            if (!TextUtils.isEmpty(updateDesc)) {
                                XUpdate.newBuild(context).updateUrl(updateDesc).promptThemeColor(MainActivity.this.getResources().getColor(R.color.update_theme_color))
                                        .promptTopDrawable(MainActivity.this.getResources().getDrawable(R.mipmap.xupdate_bg_app_top)).promptButtonTextColor(Color.WHITE).promptWidthRatio(0.7F).update();
                            } else {
                                CommonDialog.getInstance().showConfirmDialog(context, "温馨提示", message, false, "", "去更新", new CommonDialog.DialogClickListener() {

                                    @Override
                                    public void onPositive(DialogInterface dialogInterface) {

                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(apkUrl));
                                            startActivity(intent);
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialogInterface) {
                                    }
                                });
                            }
                        } else if (TextUtils.equals("22222", code)) {
                            CommonDialog.getInstance().showConfirmDialog(context, "温馨提示", message, "", "我知道了",
                                    new CommonDialog.DialogClickListener() {

                                        @Override
                                        public void onPositive(DialogInterface dialogInterface) {
                                        }

                                        @Override
                                        public void onNegative(DialogInterface dialogInterface) {
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<VersionBean>> response) {
                    }
                });
    }

    private void checkSecondBackupVersion() {
        String deviceId = PrefsUtil.getString(context, "user_deviceid", "");
        HttpParams httpParams = new HttpParams();
        httpParams.put("deviceId", deviceId);
        httpParams.put("versionCode", AppConfig.versionCode);

        OkGo.<BaseResultEntity<VersionBean>>post("https://fallback-two.example/bak/v1/bcv")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<VersionBean>>(MainActivity.this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<VersionBean>> response) {
                        if (response == null || response.body() == null) {
                            return;
                        }
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        if (isDestroyed()) {
                            return;
                        }
                        if (TextUtils.equals("11111", code)) {        // 有新版本
                            String url = response.body().getData() == null ? null : response.body().getData().getApkUrl();
                            CommonDialog.getInstance().showConfirmDialog(context, "温馨提示", message, false, "", "去更新", new CommonDialog.DialogClickListener() {

                                @Override
                                public void onPositive(DialogInterface dialogInterface) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(url));
                                        startActivity(intent);
                                        finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onNegative(DialogInterface dialogInterface) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<VersionBean>> response) {
                    }
                });
    }

    private void reportDeviceInfo() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("deviceId", PrefsUtil.getString(context, "user_deviceid", ""));
        httpParams.put("versionCode", AppConfig.versionCode);
        OkGo.<BaseResultEntity>post("https://main-server.example/bak/v1/cdi")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity>(MainActivity.this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity> response) {
                    }

                    @Override
                    public void onError(Response<BaseResultEntity> response) {
                    }
                });
    }

    private void fetchUserSocial() {
        if (FloatingImageDisplayService.isStarted) {
            stopService(floatingIntent);
        }
        showLoading("");
        Map<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.key, JsonUtil.toJson(map)));
        OkGo.<BaseResultEntity<String>>post("https://main-server.example/user/v1/getUserSocial")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        if (response == null || response.body() == null) {
                            return;
                        }
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        dismissLoading();
                        if (TextUtils.equals("00000", code)) {
                            String data = response.body().getData();
                            if (!TextUtils.isEmpty(data)) {
                                if (!TextUtils.isEmpty(AppConfig.socialKey)) {
                                    SocialBaseBean baseBean = null;
                                    try {
                                        String json = AesUtil.decrypt(AppConfig.socialKey, data);
                                        baseBean = JsonUtil.fromJson(json, SocialBaseBean.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (baseBean != null) {
                                        final List<SocialBean> list = baseBean.getSocialList();
                                        AppConfig.qqDir = baseBean.getQqDir();
                                        AppConfig.wxOldDir = baseBean.getWxOldDir();
                                        AppConfig.wxNewDir = baseBean.getWxNewDir();
                                        AppConfig.ddDir = baseBean.getDdDir();
                                        AppConfig.soulDir = baseBean.getSoulDir();
                                        AppConfig.soulChatDir = baseBean.getSouChatlDir();
                                        AppConfig.soulDynamicDir = baseBean.getSouDynamiclDir();
                                        AppConfig.zuiyouChatDir = baseBean.getZyChatDir();
                                        AppConfig.zuiyouDynamicDir = baseBean.getZyDynamicDir();
                                        AppConfig.zuiyouCommentDir = baseBean.getZyCommentDir();
                                        AppConfig.bixinChatDir = baseBean.getBxChatDir();
                                        AppConfig.bixinDynamicDir = baseBean.getBxDynamicDir();
                                        AppConfig.huahuaChatDir = baseBean.getHhChatDir();
                                        AppConfig.huahuaDynamicDir = baseBean.getHhDynamicDir();
                                        AppConfig.huahuaCommentDir = baseBean.getHhCommentDir();
                                        AppConfig.yiguanChatDynamicDir = baseBean.getYgChatDynamicDir();
                                        AppConfig.yiguanChatDir = baseBean.getYgChatDir();
                                        AppConfig.yiguanDynamicDir = baseBean.getYgDynamicDir();
                                        AppConfig.qqZoneDir = baseBean.getQqZoneDir();
                                        AppConfig.pipiCommentDir = baseBean.getPpCommentDir();
                                        AppConfig.pipiChatDir = baseBean.getPpChatDir();
                                        AppConfig.shanzhaoDir = baseBean.getShanzhaoDir();

                                        AppConfig.voiceMsgCount = baseBean.getVoiceMsgCount();
                                        AppConfig.androidEleven = baseBean.getAndroidEleven();


                                        AppConfig.autoStart = baseBean.isAutoStart();
                                        AppConfig.autoWeChat = baseBean.isAutoWeChat();
                                        AppConfig.autoSoul = baseBean.isAutoSoul();
                                        AppConfig.autoQQSilk = baseBean.isAutoQQSilk();


                                        boolean isvip = !TextUtils.isEmpty(AppConfig.wxNewDir);
                                        PrefsUtil.putBoolean(context, "user_isvip", isvip);
                                        PrefsUtil.putBoolean(context, "selint_upload", !TextUtils.isEmpty(baseBean.getSelintUpload()));
                                        AppConfig.wxOldPackage = baseBean.getWxOldPackahge();
                                        showSocialDialog(list, baseBean.getRewardCode(),
                                                baseBean.getRewardMessage(),
                                                baseBean.getScreenVideoAd());
                                    } else {
                                        finish();
                                    }
                                } else {
                                    finish();
                                }
                            }
                        } else if (TextUtils.equals("99999", code)) {
                            String data = response.body().getData();
                            if (!TextUtils.isEmpty(data)) {
                                if (!TextUtils.isEmpty(AppConfig.socialKey)) {
                                    SocialBaseBean baseBean = null;
                                    try {
                                        String json = AesUtil.decrypt(AppConfig.socialKey, data);
                                        baseBean = JsonUtil.fromJson(json, SocialBaseBean.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (baseBean != null) {
                                        final List<SocialBean> list = baseBean.getSocialList();
                                        AppConfig.qqDir = baseBean.getQqDir();
                                        AppConfig.wxOldDir = baseBean.getWxOldDir();
                                        AppConfig.wxNewDir = baseBean.getWxNewDir();
                                        AppConfig.ddDir = baseBean.getDdDir();
                                        AppConfig.soulDir = baseBean.getSoulDir();
                                        AppConfig.zuiyouChatDir = baseBean.getZyChatDir();
                                        AppConfig.zuiyouDynamicDir = baseBean.getZyDynamicDir();
                                        AppConfig.zuiyouCommentDir = baseBean.getZyCommentDir();
                                        AppConfig.bixinChatDir = baseBean.getBxChatDir();
                                        AppConfig.bixinDynamicDir = baseBean.getBxDynamicDir();
                                        AppConfig.huahuaChatDir = baseBean.getHhChatDir();
                                        AppConfig.huahuaDynamicDir = baseBean.getHhDynamicDir();
                                        AppConfig.huahuaCommentDir = baseBean.getHhCommentDir();
                                        AppConfig.yiguanChatDynamicDir = baseBean.getYgChatDynamicDir();
                                        AppConfig.qqZoneDir = baseBean.getQqZoneDir();
                                        AppConfig.pipiCommentDir = baseBean.getPpCommentDir();
                                        AppConfig.pipiChatDir = baseBean.getPpChatDir();
                                        AppConfig.shanzhaoDir = baseBean.getShanzhaoDir();
                                        AppConfig.voiceMsgCount = baseBean.getVoiceMsgCount();
                                        AppConfig.androidEleven = baseBean.getAndroidEleven();

                                        AppConfig.autoStart = baseBean.isAutoStart();
                                        AppConfig.autoWeChat = baseBean.isAutoWeChat();
                                        AppConfig.autoSoul = baseBean.isAutoSoul();
                                        AppConfig.autoQQSilk = baseBean.isAutoQQSilk();

                                        PrefsUtil.putBoolean(context, "user_isvip", false);
                                        PrefsUtil.putString(context, "home_url", baseBean.getHomeUrl());
                                        PrefsUtil.putBoolean(context, "selint_upload", !TextUtils.isEmpty(baseBean.getSelintUpload()));
                                        showSocialDialog(list, baseBean.getRewardCode(),
                                                baseBean.getRewardMessage(),
                                                baseBean.getScreenVideoAd());
                                    } else {
                                        finish();
                                    }
                                } else {
                                    finish();
                                }
                            }
                        } else if (TextUtils.equals("11111", code)) {
                            showUpgradeMessage(message);
                        } else if (TextUtils.equals("55555", code)) {
                            String text = response.body().getData();
                            showNoticeWithData(message, text);
                        } else if (TextUtils.equals("66666", code)) {
                            showNoticeMessage(message);
                        } else if (TextUtils.equals("66688", code)) {
                            ToastUtil.showBottomToast("用户信息失效，请重新打开软件");
                            finish();
                        } else if (TextUtils.equals("11113", code)) {
                            BindMobileActivity.start(context);
                        } else if (TextUtils.equals("77777", code)) {
                            if (!TextUtils.isEmpty(message)) {
                                CommonDialog.getInstance().showConfirmDialog(context, "提示", message, false, "", "我知道了", new CommonDialog.DialogClickListener() {
                                    @Override
                                    public void onPositive(DialogInterface dialogInterface) {
                                        finish();
                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialogInterface) {
                                    }
                                });
                            } else {
                                finish();
                            }
                        } else if (TextUtils.equals("22222", code)) {
                            showTipMessage(message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        checkBackupVersion("getUserSocial");
                        dismissLoading();
                    }
                });
    }


    private void checkPermission(final String sha) {
        Map<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());
        map.put("shaCode", sha);
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.key, JsonUtil.toJson(map)));
        OkGo.<BaseResultEntity<String>>post("https://main-server.example/bind/v1/checkPermission")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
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
                            if (!TextUtils.isEmpty(data)) {
                                String uins = AesUtil.decrypt(AppConfig.key, data);
                                final List<String> uinList = JsonUtil.fromJsonList(uins, String.class);
                                if (uinList != null && !uinList.isEmpty()) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            FileUtils.uinList = uinList;
                                            if (TextUtils.equals(AppConfig.androidEleven, "1")) {   //android 11以上
                                                int code = FileUtils.prepareVoice2Documents(uinList);
                                                if (code == 1) {
                                                    handler.sendEmptyMessage(121);
                                                } else if (code == 2) {
                                                    handler.sendEmptyMessage(1222);
                                                } else {
                                                    handler.sendEmptyMessage(1223);
                                                }
                                            } else {
                                                handler.sendEmptyMessage(121);
                                            }
                                        }
                                    }).start();
                                } else {
                                    handler.sendEmptyMessage(123);
                                }
                            } else {
                                handler.sendEmptyMessage(123);
                            }
                        } else {
                            handler.sendEmptyMessage(123);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        handler.sendEmptyMessage(123);
                    }
                });

    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    private void downloadDefaultVoice(String url) {
        if (!PermissionRequestImpl.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LogUtil.logError("aaaa", "4444444444");
        String dir = FileUtils.getAssetsRoot();
        String houzui = url.substring(url.lastIndexOf("."));
        OkGo.<File>get(url)
                .tag(this)
                .execute(new FileCallback(dir, "default" + houzui) {
                    @Override
                    public void onStart(Request<File, ? extends Request> request) {

                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        if (response.body() != null) {
                            String path = response.body().getAbsolutePath();
                            FileUtils.unzipTo(path, FileUtils.getDefaultGroupDir());
                            FileUtils.deleteFile(path);
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        if (response.body() != null) {
                            FileUtils.deleteFile(response.body().getAbsolutePath());
                        }
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        int mProgress = (int) (progress.fraction * 10000);
                        LogUtil.logError("xxxxx", "downloadProgress" + mProgress);
                    }
                });
    }




    private void updateVipTab(boolean isShowVip) {
        if (mineFragment != null) {
            mineFragment.setVipSectionVisible(isShowVip);
            mineFragment.loadUserInfo();
        }
    }

    public static native String a(Context context);

    public static native String q(Context context);

    public static native String t(Context context);

    public static native String v(Context context);

    //SHA1签名
    private String getSignatureSha1(Context context) {
        try {
            Signature[] signaturearr = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            Signature sig = signaturearr[0];
            byte[] sh1s = MessageDigest.getInstance("SHA1").digest(sig.toByteArray());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < sh1s.length; i++) {
                String h = Integer.toHexString(sh1s[i] & 0xFF).toUpperCase(Locale.US);    //将每个之间用:隔开
                if (h.length() == 1) {
                    sb.append("0");
                }
                sb.append(h).append(":");
            }
            String rr = sb.toString();
            return rr.substring(0, rr.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }


    private void trackEvent(String event){

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 999) {
            try {
                if (!Settings.canDrawOverlays(this)) {//未允许
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Settings.canDrawOverlays(MainActivity.this)) {
                                startService(floatingIntent);
                            }
                        }
                    }, 2000);
                } else {
                    startService(floatingIntent);
                    ToastUtil.showBottomToast("悬浮窗打开成功!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == AppConfig.REQUEST_TREE_ACCESS) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            if (uri != null) {
                int modeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(uri, modeFlags);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected LoadingDialog loadingDialog;

    @Override
    protected void showLoading(String tips) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(tips);
        if (loadingDialog != null) {
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void updateLoading(String tips) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(tips);
        }
    }

    @Override
    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void launchApp(final String packageName) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.autoStart && FloatingImageDisplayService.isStarted && Settings.canDrawOverlays(MainActivity.this)) {
                    try {
                        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    private SocialSharePopup socialDialog;

    private void onBindResult(String qq, String reward) {

    }
}
