/*
 * Declares a chainable permission request: setters return a request for chaining, request() starts
 * it, and outcomes reach PermissionCallback with the request code, while RequestResultListener
 * receives raw per-permission grant results.
 */
package swin.com.iapp.permission;

import android.app.Activity;
import android.support.annotation.NonNull;

public interface PermissionRequest {
    PermissionRequest setRequestCode(int requestCode);
    PermissionRequest setCallback(PermissionCallback callback);
    PermissionRequest setPermissions(String... permissions);
    void request();
    Activity getActivity();
    int getRequestCode();

    public interface PermissionCallback {
        void onGranted(int requestCode, String... permissions);
        void onDenied(int requestCode, String... permissions);
    }

    public interface RequestResultListener {
        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                @NonNull int[] grantResults);
    }
}
