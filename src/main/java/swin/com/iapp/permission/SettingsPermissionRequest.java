/*
 * Sends the user to this app's system details screen, where permissions can be changed, and hands
 * activity, request code and setters to the wrapped request.
 */
package swin.com.iapp.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingsPermissionRequest implements PermissionRequest {
    private PermissionRequest host;

    public SettingsPermissionRequest(PermissionRequest host) {
        this.host = host;
    }

    @Override
    public void request() {
        // A "package" URI for this app opens the details screen on it; the screen is started for
        // result with the host's request code.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        getActivity().startActivityForResult(intent, getRequestCode());
    }

    public void onReturn() {
        // intentionally does nothing
    }

    @Override
    public Activity getActivity() {
        // Returns null when there is no host.
        if (host != null) {
            return host.getActivity();
        }
        return null;
    }

    @Override
    public int getRequestCode() {
        return host.getRequestCode();
    }

    /**
     * The setters forward to the host and return what it returns, not this object.
     */
    @Override
    public PermissionRequest setRequestCode(int requestCode) {
        return host.setRequestCode(requestCode);
    }

    @Override
    public PermissionRequest setPermissions(String... permissions) {
        return host.setPermissions(permissions);
    }

    @Override
    public PermissionRequest setCallback(PermissionCallback callback) {
        return host.setCallback(callback);
    }
}
