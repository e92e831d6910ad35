/*
 * Base fragment with the same helpers as BaseActivity, using getActivity() in place of a stored
 * context. Every lifecycle override only calls super, so subclasses can override any of them
 * without losing behaviour here. Unlike the activity versions, the link dialogs leave the host
 * open after starting the viewer. The wrong-build dialog also uses fixed text for its title,
 * buttons and toast rather than string resources. The helpers need the fragment to be attached,
 * because getActivity() returns null once it is detached.
 */
package swin.com.iapp.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import swin.com.iapp.AppConfig;
import swin.com.iapp.BindMobileActivity;
import swin.com.iapp.R;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.util.ClipboardUtil;
import swin.com.iapp.util.DeviceUtil;
import swin.com.iapp.util.PrefsUtil;
import swin.com.iapp.util.ToastUtil;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected void showUpdateDialog(final String url) {
        // Non-cancelable confirm dialog on the host activity; the positive action opens url with
        // ACTION_VIEW, and any exception, such as no app handling the link, is only printed.
        CommonDialog.getInstance().showConfirmDialog(getActivity(), "提示", "请更新至最新版本", false, "", "去更新", new CommonDialog.DialogClickListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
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

            @Override
            public void onNegative(DialogInterface dialog) {

            }
        });
    }

    protected void showWrongTipDialog(final String url) {
        // Fragment.getResources throws IllegalStateException when the fragment is not attached, so
        // this must be called while it is.
        String tip = String.format(getResources().getString(R.string.app_wrong_tip), url);
        CommonDialog.getInstance().showConfirmDialog(getActivity(), "提示", tip, false, "复制官网", "去下载", new CommonDialog.DialogClickListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    // The host activity is not finished here, so the user returns to the same
                    // screen after viewing the link.
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                // The negative button copies url to the clipboard and confirms with a fixed toast
                // message instead of opening it.
                ClipboardUtil.copyToClipboard(getActivity(), url);
                ToastUtil.showSystemToast("官网地址已复制");
            }
        });
    }

    protected void logout(String message) {
        // Credentials are cleared through the host activity before the dialog is shown; pressing
        // the button then finishes every activity recorded in ActivityStack.
        PrefsUtil.putString(getActivity(), "user_token", "");
        PrefsUtil.putString(getActivity(), "user_deviceid", "");
        PrefsUtil.putString(getActivity(), "bind_qq", "");
        PrefsUtil.putString(getActivity(), "floating_icon", "");
        CommonDialog.getInstance().showConfirmDialog(getActivity(), "提示", message, false, "", "确定", new CommonDialog.DialogClickListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                ActivityStack.getInstance().finishAll();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
            }
        });
    }

    protected HashMap<String, Object> getRequestParams() {
        // Same keys and sources as the activity version, but read through getActivity(). It builds
        // a new map on each call, with a fresh millisecond timeStamp.
        HashMap<String, Object> params = new HashMap<>();
        String userToken = PrefsUtil.getString(getActivity(), "user_token", "");
        String channel = DeviceUtil.getChannel(getActivity(), DeviceUtil.CHANNEL_KEY);
        String deviceId = PrefsUtil.getString(getActivity(), "user_deviceid", "");
        String macId = PrefsUtil.getString(getActivity(), "user_macid", "");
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
        // Reads from the context passed in, not getActivity(), so it can be called with any
        // context. When no token is stored it also opens BindMobileActivity.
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
        // isDestroyed exists only from API 17, so below that only null and isFinishing decide the
        // result.
        return mActivity == null || mActivity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && mActivity.isDestroyed());
    }

}
