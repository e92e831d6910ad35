/*
 * Exercises the local-clip management tab end to end: files are seeded into sandbox storage, the
 * app is launched through its splash, and each test drives dialogs, popups and follow-on
 * activities. Each test then checks both the files under FileUtils' group directories and the
 * visible rows. The static helpers are shared with other tests: open launches the app and picks a
 * tab, and signedIn adds a sign-in and permission grants first. button, item, row and until let a
 * test act on the latest dialog, find a row by its text and wait for background work. Files are
 * written before the app starts so the tab's first listing sees them.
 */
package swin.com.iapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.filelist.VoiceFileFragment;
import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.FileUtils;

/** The 管理 tab's jobs on the clips kept on the device: first grant, groups, clip menu, import, batch, record. */
@RunWith(RobolectricTestRunner.class)
public class LocalClipsTest {

    /** Starts the app from its launcher, takes the first-run "agree" and opens a tab of the main screen. */
    static MainActivity open(int tab) throws Exception {
        // The splash's first dialog is the first-run agreement, and its positive button must be
        // taken before the main screen appears.
        Activity splash = AppHost.start(AppHost.launcherIntent());
        AppHost.settle();
        button(DialogInterface.BUTTON_POSITIVE);
        MainActivity main = AppHost.next(splash);
        AppHost.settle();
        // The tab bar is found as the last child of the pager's parent, so the tab index counts
        // within that bar; index 1 is the tab the clip tests use.
        ViewGroup screen = (ViewGroup) main.findViewById(R.id.vp_home_page).getParent(); // the tab bar ends it
        ((CommonTabLayout) screen.getChildAt(screen.getChildCount() - 1)).getChildAt(tab).performClick();
        AppHost.settle();
        return main;
    }

    /** A signed-in user who has granted storage opens the app. */
    static MainActivity signedIn(String device, String mobile, int tab) throws Exception {
        TestAccount.signIn(AppHost.boot(), device, mobile);
        // Granting these on the shadow application before launch lets the storage and microphone
        // checks pass without a system prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        return open(tab);
    }

    /** Opens the 管理 tab and turns its storage reminder down (storage is granted already). */
    private static MainActivity clips(String device, String mobile) throws Exception {
        MainActivity main = signedIn(device, mobile, 1);
        // The tab still shows its storage reminder even with storage granted, so the negative
        // button dismisses it and leaves the clips tab ready.
        button(DialogInterface.BUTTON_NEGATIVE);
        return main;
    }

    private static View tab(int id) {
        // Views are looked up through the fragment's static instance, so this only works after
        // open has shown that tab.
        return VoiceFileFragment.getInstance().getView().findViewById(id);
    }

    static void button(int which) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Settling after each click lets the dialog's handler run before the caller checks its
        // effects.
        AppHost.settle();
    }

    /** Picks an entry of the latest list dialog by its label. */
    static void item(String label) throws InterruptedException {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Labels are compared after trimming, the first exact match wins, and a label not
            // offered fails the test instead of clicking nothing.
            if (label.equals(list.getItemAtPosition(i).toString().trim())) {
                // getChildAt only returns entries that are laid out, so the wanted entry must be
                // within the visible part of the list.
                list.performItemClick(list.getChildAt(i), i, i);
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError(label + " is not offered");
    }

    /** Types into the latest dialog's input and confirms it. */
    private static void enter(String text) throws InterruptedException {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText(text);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    /** The shown row of a list that holds the text. */
    static View row(View list, String text) throws InterruptedException {
        // Settling first lets a pending adapter update lay out its rows; only rows attached to the
        // RecyclerView are searched, so an item scrolled off screen is reported as not shown.
        AppHost.settle();
        RecyclerView rv = (RecyclerView) list;
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (AppHost.visibleTexts(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not shown");
    }

    /** Idles the main looper until the condition holds (work on other threads, ffmpeg...). */
    static void until(Callable<Boolean> done) throws Exception {
        // Polls for up to 20 seconds and idles the main looper between checks so callbacks posted
        // from other threads can run; on timeout it returns without failing, leaving the caller's
        // assertion to report it.
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        AppHost.settle();
    }

    private static List<String> names(String dir) {
        String[] names = new File(dir).list();
        // File.list gives no fixed order, so sorting makes the list comparisons in the tests
        // stable.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private static File clip(String dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        // Each fake clip holds its own name as bytes, which lets the import test compare the
        // copied file's contents with the source.
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    @Test
    public void theFirstStorageGrantBringsTheDefaultClipsIntoTheDefaultGroup() throws Exception {
        AppHost.boot();
        MainActivity main = open(1);
        button(DialogInterface.BUTTON_POSITIVE); // 存储权限提醒: 确定
        // The permissions the app actually asked for are granted, and the result callback is
        // invoked by hand because no system dialog answers it; the grant array has two entries,
        // matching a request for two permissions.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        main.onRequestPermissionsResult(321, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AppHost.settle();
        // containsAll allows other files in the default group; only the three bundled clips must
        // be there after the grant.
        assertTrue(names(FileUtils.getDefaultGroupDir()).containsAll(Arrays.asList("你好.amr", "收到.wav", "晚安.wav")));
    }

    @Test
    public void groupsAreCreatedRenamedAndDeletedAndATakenNameIsRefused() throws Exception {
        clips("dev-groups", "13900001501");
        View menu = tab(R.id.ll_group);
        View groups = tab(R.id.rv_floder);
        // The repeated B must be refused, so the toast checked after the loop comes from the third
        // entry.
        for (String name : new String[]{"A", "B", "B"}) {
            menu.performClick();
            item("新建分组");
            enter(name);
        }
        assertEquals("分组名称已存在！", ShadowToast.getTextOfLatestToast());
        // Selecting a row makes it the current group that the rename and delete entries act on.
        row(groups, "A").performClick();
        menu.performClick();
        item("重命名当前分组");
        // Renaming A to the existing B is refused with the same toast, and the rename to C after
        // it succeeds.
        enter("B");
        assertEquals("分组名称已存在！", ShadowToast.getTextOfLatestToast());
        menu.performClick();
        item("重命名当前分组");
        enter("C");
        row(groups, "B").performClick();
        menu.performClick();
        item("删除当前分组");
        button(DialogInterface.BUTTON_POSITIVE);
        // Deletion completes asynchronously, so the test waits for its toast before reading the
        // directory.
        until(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
        List<String> left = names(FileUtils.getGroupDir());
        // Both the directories on disk and the visible list are checked: C must exist, while A
        // (renamed) and B (deleted) must be gone.
        assertTrue(left.contains("C") && !left.contains("A") && !left.contains("B"));
        assertTrue(AppHost.visibleTexts(groups).contains("C"));
        assertFalse(AppHost.visibleTexts(groups).contains("B"));
    }

    @Test
    public void theClipMenuDeletesAClip() throws Exception {
        // The clip is written before the app starts, so the first listing of the default group
        // includes it.
        File clip = clip(FileUtils.getDefaultGroupDir(), "bye.mp3");
        clips("dev-clip-delete", "13900001502");
        View list = tab(R.id.recyclerview);
        // Tapping the clip's name rather than the row opens the clip's menu.
        row(list, "bye.mp3").findViewById(R.id.tv_voice_name).performClick();
        item("删除");
        button(DialogInterface.BUTTON_POSITIVE);
        assertFalse(clip.exists());
        assertFalse(AppHost.visibleTexts(list).contains("bye.mp3"));
    }

    @Test
    public void theClipMenuUploadsAClipIntoOneOfMyPacks() throws Exception {
        File clip = clip(FileUtils.getDefaultGroupDir(), "mine.mp3");
        MainActivity main = clips("dev-clip-upload", "13800000002"); // 阿哲, owner of 网抑云时间
        row(tab(R.id.recyclerview), "mine.mp3").findViewById(R.id.tv_voice_name).performClick();
        item("上传");
        // Upload opens a pack picker; the first dialog there is the upload agreement and the
        // second confirms the chosen pack.
        SelectVoiceFloderActivity select = AppHost.next(main);
        AppHost.settle();
        button(DialogInterface.BUTTON_POSITIVE); // the upload agreement: 同意
        row(select.findViewById(R.id.rv_yuyinbao), "网抑云时间").performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("上传成功，审核通过后展示", ShadowToast.getTextOfLatestToast());
        assertTrue(select.isFinishing());
        // Uploading leaves the local file in place.
        assertTrue(clip.exists());
    }

    @Test
    public void importCopiesAClipIntoTheCurrentGroupAndUnpacksAZipIntoANewGroup() throws Exception {
        // Both import sources sit at the external storage root: a plain clip and a zip holding two
        // entries.
        File root = Environment.getExternalStorageDirectory();
        clip(root.getPath(), "song.mp3");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "pack.zip")))) {
            for (String name : new String[]{"a.mp3", "b.wav"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
            }
        }
        // Group G exists on disk before launch and is then selected, so the plain clip must land
        // in it.
        new File(FileUtils.getGroupDir(), "G").mkdirs();
        MainActivity main = clips("dev-import", "13900001503");
        row(tab(R.id.rv_floder), "G").performClick();
        tab(R.id.ll_daoru).performClick();
        // Import opens a popup window rather than a dialog, and its local-file entry starts the
        // import screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_local_file).performClick();
        ImportVoiceActivity importer = AppHost.next(main);
        AppHost.settle();
        for (String name : new String[]{"song.mp3", "pack.zip"}) {
            row(importer.findViewById(R.id.recyclerview), name).performClick();
            button(DialogInterface.BUTTON_POSITIVE); // 是否立即导入？
            // Import finishes asynchronously, so each file waits for the success toast; resetting
            // the toast afterwards keeps the second wait from passing on the first file's toast.
            until(() -> "导入成功！".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        assertArrayEquals("song.mp3".getBytes(), Files.readAllBytes(new File(FileUtils.getGroupDir(), "G/song.mp3").toPath()));
        // The zip is unpacked into a new group named after the archive without its extension,
        // holding exactly its two entries.
        assertEquals(Arrays.asList("a.mp3", "b.wav"), names(FileUtils.getGroupDir() + "/pack"));
    }

    @Test
    public void batchMovesTheChosenClipsToAGroupAndDeletesOthers() throws Exception {
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            clip(FileUtils.getDefaultGroupDir(), name);
        }
        new File(FileUtils.getGroupDir(), "G").mkdirs();
        MainActivity main = clips("dev-batch", "13900001504");
        tab(R.id.ll_piliang).performClick();
        BatchActivity batch = AppHost.next(main);
        AppHost.settle();
        View list = batch.findViewById(R.id.recyclerview);
        row(list, "a.mp3").performClick();
        row(list, "b.mp3").performClick();
        // Move offers the groups as a list dialog, and picking G moves the two selected clips
        // there.
        batch.findViewById(R.id.action_move).performClick();
        item("G");
        row(list, "c.mp3").performClick();
        // Delete asks for confirmation before removing the one clip now selected.
        batch.findViewById(R.id.action_delete).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("a.mp3", "b.mp3"), names(FileUtils.getGroupDir() + "/G"));
        // With two clips moved and the third deleted, the default group must be empty.
        assertEquals(Arrays.asList(), names(FileUtils.getDefaultGroupDir()));
    }

    @Test
    public void aRecordingIsSavedIntoTheRecordGroupButNotUnderAnEmptyName() throws Exception {
        MainActivity main = clips("dev-record", "13900001505");
        tab(R.id.ll_upload).performClick();
        RecordActivity record = AppHost.next(main);
        View area = record.findViewById(R.id.rl_record);
        area.performClick(); // 开始录制
        // The sleeps give the recorder real time to capture audio, so the saved file holds more
        // than a header.
        Thread.sleep(500);
        area.performClick(); // stop
        Thread.sleep(300); // the recorder's thread writes the file
        AppHost.settle();
        record.findViewById(R.id.iv_finish).performClick();
        button(DialogInterface.BUTTON_NEGATIVE); // 保存, with no name
        assertEquals("语音名字不能为空", ShadowToast.getTextOfLatestToast());
        // An empty name would give a file named only by its extension, and that file must not
        // exist.
        assertFalse(new File(FileUtils.getRecordGroupDir(), ".wav").exists());
        record.findViewById(R.id.iv_finish).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("hi");
        button(DialogInterface.BUTTON_NEGATIVE);
        File saved = new File(FileUtils.getRecordGroupDir(), "hi.wav");
        // The length must exceed the threshold, showing that recorded audio was written and not
        // just an empty file.
        assertTrue(saved.length() > 44 + 8000);
    }

    @Test
    public void aFinishedClipLeftAndCameBackToOffersANewRecordingAndIsSavedAgainUnderANewName() throws Exception {
        MainActivity main = clips("dev-record2", "13900001506");
        tab(R.id.ll_upload).performClick();
        // Building the activity through a controller, from the intent the tab started, lets the
        // test drive its lifecycle below.
        ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        RecordActivity record = screen.get();
        View area = record.findViewById(R.id.rl_record);
        area.performClick(); // 开始录制
        Thread.sleep(500);
        area.performClick(); // stop: 点击播放
        Thread.sleep(300);
        AppHost.settle();
        screen.pause().stop().restart().start().resume(); // away and back
        // After coming back, the record button shows the start label again.
        assertEquals("开始录制", ((TextView) record.findViewById(R.id.tv_record)).getText().toString());
        // The second save, under a new name, must still write the recording made before leaving.
        for (String name : new String[] {"hi", "hi2"}) {
            record.findViewById(R.id.iv_finish).performClick();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText(name);
            button(DialogInterface.BUTTON_NEGATIVE);
        }
        assertTrue(new File(FileUtils.getRecordGroupDir(), "hi2.wav").length() > 44 + 8000);
    }

    @Test
    public void aMicrophoneRefusedForGoodOpensTheAppsSettings() throws Exception {
        MainActivity main = clips("dev-refused", "13900001590");
        // Denying after sign-in overrides the grant made in signedIn, so the record screen has to
        // ask again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        tab(R.id.ll_upload).performClick();
        RecordActivity record = AppHost.next(main);
        String[] asked = shadowOf(record).getLastRequestedPermission().requestedPermissions;
        record.onRequestPermissionsResult(321, asked, new int[]{PackageManager.PERMISSION_DENIED}); // "don't ask again"
        // AppHost.started lists what the activity launched, and the app's details settings screen
        // must be among them.
        assertTrue(AppHost.started(record).contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
    }
}
