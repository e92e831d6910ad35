/*
 * Hands a URL as plain text to the system's share chooser, titled 分享.
 */
package swin.com.iapp.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享：交给系统的分享面板
 */
public class ShareUtil {

    public static void share(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            // createChooser makes the system show the app picker each time instead of a remembered
            // default.
            activity.startActivity(Intent.createChooser(intent, "分享"));
        } catch (Exception e) {
            // Failures such as ActivityNotFoundException are only printed, so the caller is never
            // told.
            e.printStackTrace();
        }
    }
}
