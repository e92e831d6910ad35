/*
 * Covers the app's start: the privacy dialog on first launch, the direct route on later launches,
 * VIEW links into MainActivity, the bottom tabs and the version check. setUp boots the server and
 * resets its version fields, so each test starts with version 0, an empty note and no forced
 * update. Tests then set these fields to steer what the server answers. dialogsAtStart builds a
 * new MainActivity and returns the visible texts of only the dialogs that start showed, so whole
 * dialogs can be compared as lists.
 */
package swin.com.iapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.CommonTabLayout;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.server.BackendServer;

/** The start: first run, later runs, links into the app, the main screen's tabs, the version check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.boot();
        // With version 0 the first check in the version test answers 当前已是最新版本！.
        server.latestVersion = 0;
        server.latestNote = "";
        server.forceUpdate = false;
    }

    /**
     * Settles first so the dialog the splash posts is shown before the latest dialog is read.
     */
    private AlertDialog privacyDialog(Activity splash) throws Exception {
        AppHost.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstRunRefusingClosesTheApp() throws Exception {
        Activity splash = AppHost.start(AppHost.launcherIntent());
        privacyDialog(splash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertTrue(splash.isFinishing());
        // Nothing was started from the splash, so refusing never reaches the main screen.
        assertTrue(AppHost.started(splash).isEmpty());
    }

    @Test
    public void agreeingOpensTheMainScreenAndLaterRunsGoStraightThereAfterTheDelay() throws Exception {
        Activity splash = AppHost.start(AppHost.launcherIntent());
        privacyDialog(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Activity main = AppHost.next(splash);
        assertTrue(main instanceof MainActivity);
        assertTrue(splash.isFinishing());

        // Counting shown dialogs before the second start shows the privacy dialog is not shown
        // again after agreeing.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Activity again = AppHost.start(AppHost.launcherIntent());
        AppHost.settle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Nothing is started yet; only after the main looper idles one second is MainActivity
        // started.
        assertNull(shadowOf(again).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aViewLinkOpensTheUserOrThePack() throws Exception {
        Intent userLink = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/u?userId=7"));
        userLink.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, userLink).setup();
        AppHost.settle();
        // The userId query routes the link to UserDetailActivity.
        assertTrue(AppHost.started(controller.get()).contains(UserDetailActivity.class.getName()));

        // newIntent delivers the second link to the activity already built, and the floderId query
        // routes it to FloderDetailActivity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/f?floderId=3")));
        assertTrue(AppHost.started(controller.get()).contains(FloderDetailActivity.class.getName()));
    }

    @Test
    public void theTabsSwitchThePages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        ViewGroup screen = (ViewGroup) main.findViewById(R.id.vp_home_page).getParent(); // its pages have a "tab" of their own
        // The tab bar is taken as the last child of that parent, so this relies on the bar being
        // its final child.
        CommonTabLayout tabs = (CommonTabLayout) screen.getChildAt(screen.getChildCount() - 1);
        ViewPager pages = main.findViewById(R.id.vp_home_page);
        // Tabs are clicked out of order, so each check needs a real change of page.
        for (int tab : new int[] {3, 1, 2, 0}) {
            tabs.getChildAt(tab).performClick();
            AppHost.settle();
            assertEquals(tab, pages.getCurrentItem());
        }
        // Setting the pager directly must select the matching tab, so tabs and pages stay in step
        // both ways.
        pages.setCurrentItem(2);
        assertTrue(tabs.getChildAt(2).isSelected());
    }

    @Test
    public void theVersionCheckAnswersUpToDateAReleaseAForcedOneOrAPromptThatDownloadsAndInstalls() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        // With version 0 the main screen's start shows no 去更新 dialog.
        assertFalse(AppHost.dialogTexts().contains("去更新"));
        AppHost.tap(main.getWindow().getDecorView(), "我的");
        main.findViewById(R.id.tv_about).performClick();
        Activity about = AppHost.next(main);
        about.findViewById(R.id.tv_check).performClick();
        AppHost.settle();
        assertEquals("当前已是最新版本！", ShadowToast.getTextOfLatestToast());

        // With latestVersion 99 a start shows an update dialog that can be put off with 暂不更新.
        server.latestVersion = 99;
        assertTrue(dialogsAtStart().contains(Arrays.asList("温馨提示", "发现新版本，请更新后使用", "暂不更新", "去更新")));
        server.forceUpdate = true;
        // With forceUpdate set, the dialogs keep only the 去更新 button.
        List<List<String>> forced = dialogsAtStart();
        assertTrue(forced.contains(Arrays.asList("温馨提示", "发现新版本，请更新后使用", "去更新")));
        assertFalse(forced.toString().contains("暂不更新"));
        assertEquals(2, Collections.frequency(forced, Arrays.asList("温馨提示", "发现新版本（版本号99），请更新后使用", "去更新"))); // the backup checks
        server.latestNote = "修复了播放问题";
        // Once a note is set, the prompt shows 1.99 for latestVersion 99, then the size, the note
        // and a single button.
        List<String> prompt = Arrays.asList("是否升级到1.99版本？", "新版本大小：4KB", "修复了播放问题", "立即更新");
        assertTrue(dialogsAtStart().contains(prompt));
        // Each shown dialog whose texts equal the prompt must not be cancelable, so back or an
        // outside tap cannot dismiss a forced update.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (AppHost.visibleTexts(shown.getWindow().getDecorView()).equals(prompt)) {
                assertFalse(shadowOf(shown).isCancelable());
            }
        }

        // Without forceUpdate, the prompt from the about screen adds 关闭 after 立即更新.
        server.forceUpdate = false;
        about.findViewById(R.id.tv_check).performClick();
        AppHost.settle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(Arrays.asList("是否升级到1.99版本？", "新版本大小：4KB", "修复了播放问题", "立即更新", "关闭"), AppHost.visibleTexts(dialog));
        AppHost.tap(dialog, "立即更新");
        // The install intent must be a VIEW of the package archive type, served through the app's
        // FileProvider authority with a read grant.
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("swin.com.iapp.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The bytes behind the content URI must equal what the server serves for app-99.apk.
        try (InputStream served = new URL(server.base + "/files/release/app-99.apk").openStream();
                InputStream file = about.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(served.readAllBytes(), file.readAllBytes());
        }
    }

    @Test
    public void versionChecksThatAnswerACodeWithoutDataStillShowIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        AppHost.tap(main.getWindow().getDecorView(), "我的");
        main.findViewById(R.id.tv_about).performClick();
        Activity about = AppHost.next(main);
        // The forced code 00001 applies only inside the try block, and the check still ends in the
        // up-to-date toast.
        try (AutoCloseable upToDate = AppHost.answering("00001")) {
            about.findViewById(R.id.tv_check).performClick();
            AppHost.settle();
        }
        assertEquals("当前已是最新版本！", ShadowToast.getTextOfLatestToast());

        try (AutoCloseable noData = AppHost.answering("11113")) { // the main and the backup checks: sign in first
            Robolectric.buildActivity(MainActivity.class).setup();
            AppHost.settle();
            assertTrue(AppHost.dialogTexts().contains("去登录"));
        }
    }

    /** The texts of each dialog that a start of the main screen shows. */
    private static List<List<String>> dialogsAtStart() throws Exception {
        // Dialogs shown before this start are skipped by taking the sublist from this index.
        int before = ShadowDialog.getShownDialogs().size();
        // Each call builds a new MainActivity, so its start-up checks run again against the
        // server's current fields.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.settle();
        List<List<String>> dialogs = new java.util.ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            dialogs.add(AppHost.visibleTexts(dialog.getWindow().getDecorView()));
        }
        return dialogs;
    }
}
