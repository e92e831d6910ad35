package swin.com.iapp.util;

import android.util.Log;

/**
 * 日志打印工具类
 */
public class LogUtil {

    private static boolean debugEnabled = true; // 是否显示日志

    /**
     * 打印错误日志
     *
     * @param tag     日志标签
     * @param message 日志消息
     */
    public static void logError(String tag, String message) {
        if (debugEnabled) {
            Log.e(tag, message);
        }
    }

    /**
     * 打印错误日志
     *
     * @param tag 日志标签
     * @param obj 日志消息对象
     */
    public static void logError(String tag, Object obj) {
        // 将对象转换为字符串后打印
        if (debugEnabled) {
            Log.e(tag, obj.toString());
        }
    }

}
