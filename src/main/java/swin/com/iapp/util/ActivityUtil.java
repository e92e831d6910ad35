package swin.com.iapp.util;

import android.app.Activity;

import swin.com.iapp.base.ActivityStack;

/**
 * 把 Activity 登记到 ActivityStack，启动校验失败时随 finishAll() 一并结束
 */
public class ActivityUtil {

    public static void register(Activity activity) {
        ActivityStack.getInstance().recordActivity(activity);
    }
}
