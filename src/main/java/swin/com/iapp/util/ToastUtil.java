/*
 * Shows short messages. Both bottom methods do the same thing: they style a ToastUtils toast with
 * the custom layout, placed at the bottom with a vertical offset of 300. showSystemToast shows a
 * plain long Android toast on the application context.
 */
package swin.com.iapp.util;

import android.view.Gravity;
import android.widget.Toast;

import com.hjq.toast.ToastUtils;

import swin.com.iapp.R;
import swin.com.iapp.base.BaseApplication;

public class ToastUtil {

    public static void showBottomToast(String text) {
        ToastUtils.setView(R.layout.toast_custom_view);
        ToastUtils.setGravity(Gravity.BOTTOM, 0, 300);
        ToastUtils.show(text);
    }

    public static void showBottomToastAlt(String text) {
        ToastUtils.setView(R.layout.toast_custom_view);
        ToastUtils.setGravity(Gravity.BOTTOM, 0, 300);
        ToastUtils.show(text);
    }

    public static void showSystemToast(String text) {
        Toast.makeText(BaseApplication.getAppContext(), text, Toast.LENGTH_LONG).show();
    }
}
