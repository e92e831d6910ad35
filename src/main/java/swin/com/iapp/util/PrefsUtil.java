/*
 * Reads and writes boolean, string and int values in the private "config" preferences file.
 * Whichever method runs first caches the SharedPreferences handle in a static field, using the
 * Context from that call. Later calls reuse the handle, so any method can be called first.
 */
package swin.com.iapp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    private static String tag = "n";
    private static SharedPreferences prefs;

    public static void putBoolean(Context ctx, String key, boolean val) {
        if (null == prefs) prefs = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get that follows sees the new value.
        prefs.edit().putBoolean(key, val).apply();
    }
    public static void putString(Context ctx, String key, String val) {
        if (null == prefs) prefs = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        prefs.edit().putString(key, val).apply();
    }

    public static void putInt(Context ctx, String key, int val) {
        if (null == prefs) prefs = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        prefs.edit().putInt(key, val).apply();
    }

    public static String getString(Context ctx, String key, String defValue) {
        if (null == prefs) prefs = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static int getInt(Context ctx, String key, int defValue) {
        if (null == prefs) prefs = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        if (null == prefs) prefs = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }
}
