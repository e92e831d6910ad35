/*
 * Holds a single listener for the runtime permission results of one activity. BaseActivity
 * forwards each result here, and the helper passes it on only when a listener is set. Setting a
 * listener replaces the previous one, and results that arrive while none is set are dropped.
 */
package swin.com.iapp.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;

import swin.com.iapp.permission.PermissionRequest;

/**
 * 权限帮助类
 */

public class PermissionHelper {
    private Activity activity;
    private PermissionRequest.RequestResultListener callback;

    public PermissionHelper(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * 权限结果返回
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void dispatchPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (callback != null) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 权限结果callback
     * @param callback
     */
    public void setPermissionCallback(@NonNull PermissionRequest.RequestResultListener callback) {
        this.callback = callback;
    }
}
