/*
 * Reads the device's build properties and, through the package manager, the app's own version name
 * and a manifest meta-data value. Both package lookups return an empty string when they fail.
 */
package swin.com.iapp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * 设备与渠道信息
 */
public class DeviceUtil {

    /** Name of the manifest's application meta-data that holds the channel. */
    public static final String CHANNEL_KEY = "APP_CHANNEL";

    /**
     * 读取清单中 application 的 meta-data 渠道值，读不到时返回 ""
     */
    public static String getChannel(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing bundle or a key with no value falls through to the empty string.
            if (metaData != null && metaData.get(key) != null) {
                // String.valueOf also handles values the manifest stores as numbers, which
                // getString would return as null.
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** 系统版本 */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 手机型号 */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** 手机品牌 */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /** 手机厂商 */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /** 应用版本名 */
    public static String getVersionName(Context context) {
        try {
            // versionName can itself be null when the manifest sets none; only a failed lookup
            // gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
