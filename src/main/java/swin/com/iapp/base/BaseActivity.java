/*
 * Common base for the app's screens. On creation each activity registers itself in ActivityStack,
 * gets its own PermissionHelper and stores today's date string. setContentView styles the status
 * bar with ImmersionBar after the layout is inflated. onResume finishes every recorded activity
 * when AppConfig.launchToken is empty. Subclasses also share dialog helpers for update,
 * wrong-build, tip, membership and logout prompts, a builder for common request parameters read
 * from preferences, and a login check that opens BindMobileActivity when no token is stored.
 */
package swin.com.iapp.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import swin.com.iapp.AppConfig;
import swin.com.iapp.BindMobileActivity;
import swin.com.iapp.InviteActivity;
import swin.com.iapp.OpenVipActivity;
import swin.com.iapp.R;
import swin.com.iapp.bean.ShareInfoBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.util.ClipboardUtil;
import swin.com.iapp.util.DeviceUtil;
import swin.com.iapp.util.PrefsUtil;
import swin.com.iapp.util.ToastUtil;

/**
 * 基类Activity
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and null before that, so the helpers that use it must not
     * run earlier.
     */
    protected Context context;
    private PermissionHelper permissionHelper;
    /**
     * Filled in onCreate with a year-month-day pattern, formatted in the device's default time
     * zone; empty until then.
     */
    protected String currentDate = "";
    /**
     * Defaults used until setShareInfo replaces them all together; shareType has no default and
     * stays null until then.
     */
    protected String shareUrl = "https://share.voiceapp.example/home", shareTitle = "邀请你体验千变语音", shareDescription = "千变语音，你的语音你做主，QQ变音，微信发送一秒语音等你来", shareImage = AppConfig.defaultShareImage, shareType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any permission result can arrive, because onRequestPermissionsResult
        // forwards to it without a null check.
        permissionHelper = new PermissionHelper(this);
        ActivityStack.getInstance().recordActivity(this);
        context = this;
        currentDate = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Styling runs after super.setContentView because applyStatusBar looks up
        // R.id.status_bar_view in the layout just inflated.
        super.setContentView(layoutResID);
        if(shouldApplyStatusBar()) {
            applyStatusBar(true);
        }
    }

    /**
     * Subclasses return false here to leave the status bar unstyled when their layout is set.
     */
    protected boolean shouldApplyStatusBar() {
        return true;
    }

    protected void applyStatusBar(boolean withStatusBar) {
        // findViewById returns null when the layout has no view with this id, and that null is
        // passed to ImmersionBar as is.
        View customStatusView = findViewById(R.id.status_bar_view);
        if(withStatusBar) {
            // Only this branch sets the status bar font option, with false and an alpha of 0.2f;
            // the other branch keeps ImmersionBar's defaults for it.
            ImmersionBar.with(this)
                    .statusBarView(customStatusView)
                    .statusBarDarkFont(false, 0.2f).init();
        } else {
            ImmersionBar.with(this)
                    .statusBarView(customStatusView).init();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so any screen reaching the front without a launch token closes
        // every recorded activity, including itself.
        if(TextUtils.isEmpty(AppConfig.launchToken)) {
            ActivityStack.getInstance().finishAll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper's callback, if one is set, receives the same three arguments after the
        // framework's handling.
        permissionHelper.dispatchPermissionResult(requestCode, permissions, grantResults);
    }

    @NonNull
    public PermissionHelper getPermissionHelper() {
        return permissionHelper;
    }

    protected void showVipDialog(String content) {
        // Returns early once this activity is finishing or destroyed, so no dialog is attached to
        // a window that is going away.
        if (isActivityDestroyed(this)) return;
        // Not cancelable, so the user must press one of the three buttons; "取消" only dismisses,
        // and the other two start the invite or membership screen.
        new AlertDialog.Builder(context).setTitle("提示").setMessage(content).setCancelable(false).
                setNeutralButton("邀请赚奖励", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        InviteActivity.start(context);
                    }
                }).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).
                setPositiveButton("开通会员", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        OpenVipActivity.start(context);
                    }
                }).create().show();
    }

    //弹出更新提示
    protected void showUpdateDialog(final String url) {
        // Non-cancelable confirm dialog; the positive action opens url with ACTION_VIEW and then
        // closes this activity.
        CommonDialog.getInstance().showConfirmDialog(context, "提示", "请更新至最新版本", false, "", "去更新", new CommonDialog.DialogClickListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    // Reached only if startActivity did not throw; when no app handles the URL,
                    // the exception is printed and the activity stays open.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegative(DialogInterface dialog) {

            }
        });
    }

    protected void showWrongTipDialog(final String url) {
        // The app_wrong_tip resource is a format string that takes url as its single argument.
        String tip = String.format(getResources().getString(R.string.app_wrong_tip), url);
        CommonDialog.getInstance().showConfirmDialog(context, getResources().getString(R.string.dialog_tip), tip, false, getResources().getString(R.string.dialog_copy), getResources().getString(R.string.dialog_download), new CommonDialog.DialogClickListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                // The negative button copies url and confirms with a toast instead of opening it.
                ClipboardUtil.copyToClipboard(context, url);
                ToastUtil.showSystemToast(getResources().getString(R.string.dialog_already_copy));
            }
        });
    }

    protected void showTipDialog(String message, final String url) {
        CommonDialog.getInstance().showConfirmDialog(context, "提示", message, false, "", "我知道了", new CommonDialog.DialogClickListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                // When url equals this fixed marker the button only dismisses the dialog. Any
                // other value is opened with ACTION_VIEW, and unlike the update dialog the
                // activity stays open.
                if(!TextUtils.equals(url, "qianbian")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNegative(DialogInterface dialog) {
            }
        });
    }

    protected void logout(String message) {
        // Stored credentials are cleared before the dialog appears, so the session ends even if
        // the user never presses the button; confirming then finishes every recorded activity.
        PrefsUtil.putString(context, "user_token", "");
        PrefsUtil.putString(context, "user_deviceid", "");
        PrefsUtil.putString(context, "bind_qq", "");
        PrefsUtil.putString(context, "floating_icon", "");
        CommonDialog.getInstance().showConfirmDialog(context, "提示", message, false, "", "确定", new CommonDialog.DialogClickListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                ActivityStack.getInstance().finishAll();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
            }
        });
    }

    /**
     * A null bean leaves the current values untouched; a non-null bean overwrites all five fields,
     * even with null values it returns.
     */
    protected void setShareInfo(ShareInfoBean shareInfoBean) {
        if(shareInfoBean != null) {
            shareUrl = shareInfoBean.getShareUrl();
            shareTitle = shareInfoBean.getShareTitle();
            shareDescription = shareInfoBean.getShareDescription();
            shareImage = shareInfoBean.getShareImage();
            shareType = shareInfoBean.getShareType();
        }
    }


    /**
     * Builds a fresh map on each call. Preference values that were never stored come back as empty
     * strings, and timeStamp is the call time in milliseconds, so two calls never return equal
     * maps.
     */
    protected HashMap<String, Object> getRequestParams() {
        HashMap<String, Object> params = new HashMap<>();
        String userToken = PrefsUtil.getString(context, "user_token", "");
        String channel = DeviceUtil.getChannel(context, DeviceUtil.CHANNEL_KEY);
        String deviceId = PrefsUtil.getString(context, "user_deviceid", "");
        String macId = PrefsUtil.getString(context, "user_macid", "");
        params.put("deviceId", deviceId);
        params.put("userToken", userToken);
        params.put("macId", macId);
        params.put("channelName", channel);
        params.put("versionCode", AppConfig.versionCode);
        params.put("shaCode", AppConfig.shaCode);
        params.put("systemVersion", DeviceUtil.getSystemVersion());
        params.put("timeStamp", System.currentTimeMillis());
        return params;
    }

    /**
     * 检测是否已登录
     * @param context
     * @return false 未登录 true 已登录
     */
    protected boolean checkLogin(Context context) {
        // Besides returning false when no token is stored, this also starts BindMobileActivity
        // from the given context.
        String userToken = PrefsUtil.getString(context, "user_token", "");
        if (TextUtils.isEmpty(userToken)) {
            BindMobileActivity.start(context);
            return false;
        } else {
            return true;
        }
    }
    /**
     * 判断Activity是否Destroy
     */
    public static boolean isActivityDestroyed(Activity mActivity) {
        // isDestroyed exists only from API 17, so on older devices only null and isFinishing are
        // checked.
        return mActivity == null || mActivity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && mActivity.isDestroyed());
    }

}
