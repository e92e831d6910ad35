package swin.com.iapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.flyco.tablayout.CommonTabLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import swin.com.iapp.filelist.HomeFragment;
import swin.com.iapp.filelist.ProfileFragment;
import swin.com.iapp.filelist.SearchTabFragment;
import swin.com.iapp.filelist.VoiceFileFragment;
import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.PrefsUtil;

/** A user who signs in and starts the app from the launcher, then moves through it by clicks. */
final class Mine {

    private Mine() {
    }

    /**
     * Signs the device in, starts the app in a new process (the main screen's page singletons
     * made afresh), agrees on a first run and answers the main screen.
     */
    static MainActivity start(BackendServer server, String deviceId, String mobile) throws Exception {
        for (Class<?> page : new Class<?>[] {HomeFragment.class, VoiceFileFragment.class, SearchTabFragment.class, ProfileFragment.class}) {
            for (Field f : page.getDeclaredFields()) {
                if (f.getType() == page && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        TestAccount.signIn(server, deviceId, mobile);
        boolean firstRun = PrefsUtil.getBoolean(RuntimeEnvironment.getApplication(), "first_install_add", true);
        Activity splash = AppHost.start(AppHost.launcherIntent());
        AppHost.settle();
        if (firstRun) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        MainActivity main = AppHost.next(splash);
        AppHost.settle();
        return main;
    }

    /** start(...), then the 我的 tab. */
    static MainActivity open(BackendServer server, String deviceId, String mobile) throws Exception {
        return tab(start(server, deviceId, mobile), 3);
    }

    /** Taps a tab of the main screen. */
    static MainActivity tab(MainActivity main, int index) throws Exception {
        ViewGroup screen = (ViewGroup) main.findViewById(R.id.iv_start).getParent(); // the pages hold a "tab" too
        ((CommonTabLayout) screen.getChildAt(screen.getChildCount() - 1)).getChildAt(index).performClick();
        AppHost.settle();
        return main;
    }

    /** Clicks a view of a screen and answers the screen that it opens, started. */
    static <T extends Activity> T click(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        AppHost.settle();
        T next = AppHost.next(from);
        AppHost.settle();
        return next;
    }
}
