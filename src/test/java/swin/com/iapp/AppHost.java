package swin.com.iapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.PrefsUtil;

/** Runs the app under Robolectric as Android would: backend stand-in, launcher intent, settling. */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Starts the backend stand-in and gives the installed package a signing certificate, as a
     * device does for an installed app (MainActivity reads its SHA-1).
     */
    public static BackendServer boot() throws Exception {
        // PrefsUtil keeps the SharedPreferences of the first context it saw: a new install has none.
        java.lang.reflect.Field prefs = PrefsUtil.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // in a new process: the pages' fragments, kept in static fields, are made anew
        for (String page : new String[] {"Home", "RecommendFloder", "OnlineVoice", "SearchTab", "VoiceFile", "FloderList", "Profile"}) {
            Class<?> cls = Class.forName("swin.com.iapp.filelist." + page + "Fragment");
            for (java.lang.reflect.Field field : cls.getDeclaredFields()) {
                if (field.getType() == cls && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // FileProvider keeps the roots of the first external storage it saw; each test has its own
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[] {new Signature("swin.com.iapp test certificate".getBytes())};
        return BackendServer.start();
    }

    /** The manifest's launcher intent, as a home screen sends it. */
    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Starts the activity that an intent names, as the system would after startActivity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity that this one started, started in turn. */
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : AppHost.<T>start(intent);
    }

    /** Lets the main looper and the app's HTTP calls run until both are quiet. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(30);
        }
    }

    /** The overlay window (a view added to the WindowManager) that holds a view, or null. */
    public static View overlay(int id) {
        org.robolectric.shadows.ShadowWindowManagerImpl wm = org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    /** The classes of the activities that one started, in order. */
    public static List<String> started(Activity from) {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    /** The main screen, reached from the launcher as on a first run: the privacy dialog's "agree". */
    public static MainActivity mainScreen() throws Exception {
        Activity splash = start(launcherIntent());
        settle();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        MainActivity main = next(splash);
        settle();
        return main;
    }

    /** Taps the visible text under a view as a user does: the nearest clickable view holding it. */
    public static void tap(View root, String text) throws InterruptedException {
        View view = find(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap: " + text + " in " + visibleTexts(root));
        }
        view.performClick();
        settle();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The visible texts of every dialog shown so far that is still showing. */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                texts.addAll(visibleTexts(dialog.getWindow().getDecorView()));
            }
        }
        return texts;
    }

    /** The texts of the visible TextViews under a view, in drawing order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Lays the view out on a screen tall enough for all its rows (a popup's, a list's), and returns it. */
    public static View layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return root;
    }

    /** Taps the button that shows the text in a showing dialog. */
    public static void tapInDialogs(String text) throws InterruptedException {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) {
                tap(dialog.getWindow().getDecorView(), text);
                return;
            }
        }
        throw new AssertionError("no dialog offers " + text + ": " + dialogTexts());
    }

    /**
     * Pulls a refresh layout as a finger does: down at the top of its list to refresh, up at the
     * end of it to load more; then settles.
     */
    public static void pull(View refreshLayout, boolean down) throws InterruptedException {
        long t = android.os.SystemClock.uptimeMillis();
        float to = down ? 700 : 100;
        refreshLayout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 400, 0));
        refreshLayout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, to, 0));
        refreshLayout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, 100, to, 0));
        settle();
    }

    /**
     * Until close(), the app's requests go to a server on this machine that answers each with the
     * code and no data, as a server does with nothing to send; with a null code it answers HTTP 500,
     * a failed request.
     */
    public static AutoCloseable answering(String code) throws IOException {
        String real = System.getProperty("okgo.server");
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            byte[] body = ("{\"code\":\"" + code + "\",\"message\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code == null ? 500 : 200, code == null ? -1 : body.length);
            if (code != null) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        other.start();
        System.setProperty("okgo.server", "http://127.0.0.1:" + other.getAddress().getPort());
        return () -> {
            System.setProperty("okgo.server", real);
            other.stop(0);
        };
    }
}
