package swin.com.iapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import swin.com.iapp.filelist.HomeFragment;
import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.PrefsUtil;

/** A user who signs in and starts the app from the launcher, then moves through it by clicks. */
final class Mine {

    private Mine() {
    }

    /** Signs the device in, starts the app from the launcher and answers the main screen. */
    static MainActivity start(BackendServer server, String deviceId, String mobile) throws Exception {
        TestAccount.signIn(server, deviceId, mobile);
        if (PrefsUtil.getBoolean(RuntimeEnvironment.getApplication(), "first_install_add", true)) {
            return AppHost.mainScreen();
        }
        Activity splash = AppHost.start(AppHost.launcherIntent()); // a later run: the main screen after a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        MainActivity main = AppHost.next(splash);
        AppHost.settle();
        return main;
    }

    /** start(...), then the 我的 tab. */
    static MainActivity open(BackendServer server, String deviceId, String mobile) throws Exception {
        MainActivity main = start(server, deviceId, mobile);
        AccountTest.tab(main, "我的");
        AppHost.settle();
        return main;
    }

    /** Taps the home tab's banners in turn until one opens a screen of the class, and starts that screen. */
    static <T extends Activity> T banner(MainActivity main, Class<T> screen) throws Exception {
        ViewGroup banner = HomeFragment.getInstance().getView().findViewById(R.id.banner);
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                T opened = AppHost.start(next);
                AppHost.settle();
                return opened;
            }
        }
        throw new AssertionError("no banner opens " + screen.getSimpleName());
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
