/*
 * Checks and requests Android runtime permissions for a BaseActivity host and reports the outcome
 * through PermissionCallback. After the chained setters, request() either reports granted at once
 * or registers resultListener with the activity's permission helper and asks the platform. Results
 * come back through resultListener into handleResult. It reports granted or denied, or it first
 * sends the user to the app settings screen through settingsRequest; settingsOpened carries that
 * state between result rounds.
 */
package swin.com.iapp.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import swin.com.iapp.base.BaseActivity;

public class PermissionRequestImpl implements PermissionRequest {
    private Object host;
    private int requestCode;
    private String[] permissions;
    private String[] deniedPermissions;
    /**
     * request() and handleResult call it without a null check, so it must be set before request().
     */
    private PermissionCallback callback;
    /**
     * Routes platform results into handleResult; the code argument is ignored and the stored
     * requestCode is reported instead.
     */
    private RequestResultListener resultListener = new RequestResultListener() {

        @Override
        public void onRequestPermissionsResult(int code, @NonNull String[] permissions,
                @NonNull int[] grantResults) {
            handleResult(permissions, grantResults);
        }
    };

    private SettingsPermissionRequest settingsRequest
            = new SettingsPermissionRequest(this);
    /**
     * True after handleResult has opened the settings screen, and until the next result with
     * denials reports onDenied.
     */
    private boolean settingsOpened = false;

    private PermissionRequestImpl(Object host) {
        this.host = host;
    }

    public static PermissionRequest ofActivity(Activity activity) {
        return new PermissionRequestImpl(activity);
    }

    public static PermissionRequest ofContext(Context context) {
        return new PermissionRequestImpl(context);
    }

    @Override
    public PermissionRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    @Override
    public PermissionRequest setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    @Override
    public PermissionRequest setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * requestPermissions needs API 23; it is only reached when hasPermissions returned false,
     * which cannot happen below API 23.
     */
    @TargetApi(23)
    @Override
    public void request() {
        Activity activity = getActivity();
        if (hasPermissions(activity, permissions)) {
            callback.onGranted(requestCode, permissions);
        } else {
            // Only the runtime check is repeated here. A permission blocked by its app-op but
            // granted at runtime leaves this empty, and the request still reports onGranted below.
            deniedPermissions = getDeniedPermissions(activity, permissions);
            if (deniedPermissions.length > 0) {
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.getPermissionHelper().setPermissionCallback(resultListener);
                activity.requestPermissions(deniedPermissions, requestCode);
            } else {
                callback.onGranted(requestCode, permissions);
            }
        }
    }

    /**
     * Below API 23 everything counts as granted. A permission with no app-op mapping is skipped,
     * so an empty list gives true; a mapped one fails on an ignored app-op or a runtime check that
     * is not granted.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : permissions) {
            String op = AppOpsManagerCompat.permissionToOp(permission);
            if (!TextUtils.isEmpty(op)) {
                int result = AppOpsManagerCompat.noteProxyOp(
                        context, op, context.getPackageName());
                if (result == AppOpsManagerCompat.MODE_IGNORED) {
                    return false;
                }
                result = ContextCompat.checkSelfPermission(context, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when at least one permission gets false from shouldShowRequestPermissionRationale; with
     * two permissions where only the second lacks a rationale, the loop returns true on the
     * second. Below API 23 or for an empty list it returns false.
     */
    public static boolean anyDeniedForGood(@NonNull Activity activity, @NonNull String... permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        if (permissions.length <= 0) {
            return false;
        }
        for (String perm : permissions) {
            boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
            if (!rationale) {
                return true;
            }
        }
        return false;
    }

    private static String[] getDeniedPermissions(Context context, @NonNull String... permissions) {
        List<String> list = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                list.add(perm);
            }
        }
        String[] array = new String[list.size()];
        return list.toArray(array);
    }

    /**
     * Returns null for any host that is neither a support Fragment nor an Activity, such as a
     * plain Context passed to ofContext.
     */
    private Activity resolveActivity(@NonNull Object host) {
        if (host instanceof Fragment) {
            return ((Fragment) host).getActivity();
        } else if (host instanceof Activity) {
            return (BaseActivity) host;
        }
        return null;
    }

    /**
     * Throws IllegalArgumentException, naming the host class, when resolveActivity returns null or
     * an activity that is not a BaseActivity.
     */
    @Override
    public Activity getActivity() {
        Activity activity = resolveActivity(host);
        if (activity != null && activity instanceof BaseActivity) {
            return activity;
        }
        throw new IllegalArgumentException(host.getClass().getName() + " is not supported");
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    private void handleResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                list.add(permissions[i]);
            }
        }
        if (list.isEmpty()) {
            callback.onGranted(requestCode, permissions);
        } else {
            String[] array = list.toArray(new String[list.size()]);
            // The first round that has a permission without a rationale opens the settings screen
            // and reports nothing yet. The next round with denials, or any round where every
            // denied permission still shows a rationale, reports onDenied and clears the flag.
            if (anyDeniedForGood(getActivity(), array) && !settingsOpened) {
                settingsRequest.request();
                settingsOpened = true;
            } else {
                settingsRequest.onReturn();
                callback.onDenied(requestCode, array);
                settingsOpened = false;
            }
        }
    }
}
