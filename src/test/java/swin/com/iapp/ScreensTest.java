/*
 * Opens every activity declared in the app's manifest after a launcher start has settled. Each
 * activity is built with setup(), and it fails if it throws or finishes itself. Screens that need
 * extras get an Intent from a map keyed by simple class name, and all others get an empty Intent.
 * Failures are gathered instead of thrown, so one run lists every screen that broke.
 */
package swin.com.iapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import swin.com.iapp.bean.VoiceFloderBean;

/** Every activity of the manifest opens, with the extras its start(...) gives, after the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    @SuppressWarnings("unchecked")
    public void everyScreenOpens() throws Exception {
        AppHost.boot();
        AppHost.start(AppHost.launcherIntent());
        AppHost.settle();
        VoiceFloderBean floder = new VoiceFloderBean();
        floder.setId("1");
        floder.setName("floder");
        // Each Intent here is used for one activity and is then given that activity's class name
        // below.
        Map<String, Intent> extras = new HashMap<>();
        extras.put("FloderDetailActivity", new Intent().putExtra("voiceFloderBean", floder));
        extras.put("FloderMoreActivity", new Intent().putExtra("floderType", "day_more"));
        extras.put("QrcodeActivity", new Intent().putExtra("url", "http://share.voiceapp.example/home"));
        extras.put("WebViewActivity", new Intent().putExtra("weburl", "http://server.example/helpme/invitedesc.html"));
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ArrayList<String> failures = new ArrayList<>();
        // GET_ACTIVITIES fills the activities array from the manifest Robolectric loaded for the
        // app.
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities) {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
            Intent intent = extras.containsKey(cls.getSimpleName()) ? extras.get(cls.getSimpleName()) : new Intent();
            intent.setClassName(pkg, info.name);
            // Cleared so that getNextStartedActivity below returns only what this screen started,
            // not a leftover from the screen before.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            try {
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                AppHost.settle();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // A screen that sends a user without a bound mobile to sign in closes: the app's own gate
                if (activity.isFinishing() && (next == null || !next.getComponent().getClassName().equals(BindMobileActivity.class.getName()))) {
                    failures.add(cls.getSimpleName() + ": finishing");
                }
            } catch (Throwable e) {
                failures.add(cls.getSimpleName() + ": " + e);
                e.printStackTrace();
            }
        }
        assertTrue(failures.size() + " screens failed:\n" + String.join("\n", failures), failures.isEmpty());
    }
}
