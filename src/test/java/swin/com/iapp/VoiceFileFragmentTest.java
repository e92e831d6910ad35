/*
 * Exercises the 管理 tab of the main screen through Robolectric: renaming and deleting the current
 * group, and the 收藏 screen's sync of QQ's collected voices. Each test writes its files into app
 * storage first, then calls openTab, which sets main and tab for the helpers. groupMenu opens the
 * group menu, asserts which group it names as current and picks or dismisses an entry, so the same
 * helper both drives an action and checks the state after it. The sync test encodes a real SILK
 * file from a generated tone, so playback can be measured in bytes written to an AudioTrack.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioTrack;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.zly.media.silk.SilkDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.filelist.VoiceFileFragment;
import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.FileUtils;

/** The group tab (管理): renaming and deleting the current group, and 收藏's sync of QQ's collected voices, which then play. */
@RunWith(RobolectricTestRunner.class)
public class VoiceFileFragmentTest {

    /**
     * main and tab are null until openTab runs; groupMenu and refreshedList read tab.
     */
    private BackendServer server;
    private MainActivity main;
    private View tab;

    @Before
    public void setUp() throws Exception {
        // Storage permissions are granted before any screen opens, so the tests read and write
        // external storage with both held.
        server = AppHost.boot();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Taps the 管理 label anywhere in the main window and takes the fragment's view from its shared
     * instance.
     */
    private void openTab() throws Exception {
        main = AppHost.mainScreen();
        AppHost.tap(main.getWindow().getDecorView(), "管理");
        tab = VoiceFileFragment.getInstance().getView();
    }

    /**
     * Passes whether the directory already existed or was just made; the three bytes are
     * arbitrary, as the tests look only at names and paths.
     */
    private static void clip(File dir, String name) throws Exception {
        assertTrue(dir.isDirectory() || dir.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(new byte[] {1, 2, 3});
        }
    }

    /** Opens 分组's menu, checks the current group it names, and picks an entry (-1: none). */
    private void groupMenu(String current, int pick) throws Exception {
        tab.findViewById(R.id.ll_group).performClick();
        AppHost.settle();
        // The failure message holds every dialog text, so a wrong current group shows what the
        // menu did say.
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().contains("当前：" + current));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        if (pick < 0) {
            menu.dismiss();
        } else {
            // Clicks the list entry at pick with no view; the tests below use 2 for rename and 1
            // for delete.
            menu.getListView().performItemClick(null, pick, pick);
        }
        AppHost.settle();
    }

    /** The files listed after the user pulls the list to refresh. */
    private java.util.List<String> refreshedList() throws Exception {
        // Calls the refresh listener directly, as a pull gesture would, so the list is rebuilt
        // from the files on disk.
        VoiceFileFragment.getInstance().onRefresh();
        AppHost.settle();
        return AppHost.visibleTexts(tab.findViewById(R.id.recyclerview));
    }

    @Test
    public void renamingTheCurrentGroupStaysOnIt() throws Exception {
        clip(new File(FileUtils.getGroupDir(), "旅行"), "海边.mp3");
        openTab();
        // Tapping the group's label makes 旅行 the current group before its menu is opened.
        AppHost.tap(tab, "旅行");
        groupMenu("旅行", 2);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_input)).setText("出行");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // The menu now names 出行 as current, showing the rename kept the selection; it is dismissed
        // unused.
        groupMenu("出行", -1);
        View renamed = LocalClipsTest.row(tab.findViewById(R.id.rv_floder), "出行").findViewById(R.id.ll_floder);
        // The current group's row is marked by a gray_tint background, so this checks the
        // highlight followed the rename.
        assertEquals(main.getResources().getColor(R.color.gray_tint), ((ColorDrawable) renamed.getBackground()).getColor());
        // the listed clip is the one in the renamed group: its own 重命名 finds it
        AppHost.tap(tab, "海边.mp3");
        LocalClipsTest.item("重命名");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("沙滩");
        LocalClipsTest.button(DialogInterface.BUTTON_POSITIVE);
        // The clip's rename landed inside the renamed directory, so the listed clip points at the
        // new group path.
        assertTrue(new File(FileUtils.getGroupDir(), "出行/沙滩.mp3").exists());
    }

    @Test
    public void deletingTheCurrentGroupGoesBackToTheDefaultGroup() throws Exception {
        // A clip in the default group gives the fallback list something to show.
        clip(new File(FileUtils.getDefaultGroupDir()), "默认.mp3");
        File group = new File(FileUtils.getGroupDir(), "旅行");
        clip(group, "海边.mp3");
        openTab();
        AppHost.tap(tab, "旅行");
        groupMenu("旅行", 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settles at most 100 times while the directory still exists, so a deletion that never
        // ends fails at the checks below instead of hanging.
        for (int i = 0; i < 100 && group.exists(); i++) {
            AppHost.settle();
        }
        AppHost.settle();
        groupMenu("默认分组", -1);
        assertTrue(refreshedList().contains("默认.mp3"));
    }

    @Test
    public void collectOffersToSyncQqsCollection() throws Exception {
        TestAccount.signIn(server, "dev-collect", "13900001204");
        // The source path joins the storage root with the qqCollectPath the server hands out, so
        // the sync looks where this file is written.
        File collected = new File(FileUtils.getStoragePath() + server.collectPaths.get("qqCollectPath"), "收藏的.slk");
        collected.getParentFile().mkdirs();
        ByteBuffer tone = ByteBuffer.allocate(48000).order(ByteOrder.LITTLE_ENDIAN); // one second at 24 kHz
        // 24000 samples of a 440 Hz sine at amplitude 8000, two bytes each, fill the 48000-byte
        // buffer exactly.
        for (int i = 0; i < 24000; i++) {
            tone.putShort((short) (Math.sin(2 * Math.PI * 440 * i / 24000) * 8000));
        }
        File pcm = File.createTempFile("tone", ".pcm");
        Files.write(pcm.toPath(), tone.array());
        // The temporary PCM file serves only as encoder input and is deleted once the SILK file
        // exists.
        assertTrue(SilkDecoder.encode(pcm.getPath(), collected.getPath()));
        pcm.delete();
        openTab();
        tab.findViewById(R.id.ll_collect).performClick();
        MyCollectActivity collect = AppHost.next(main);
        AppHost.settle();
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().contains("同步QQ收藏的语音到本地"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settles until the completion toast appears, at most 100 times, then asserts it so a sync
        // that never ends fails.
        for (int i = 0; i < 100 && !"QQ收藏的语音已同步完成！".equals(ShadowToast.getTextOfLatestToast()); i++) {
            AppHost.settle();
        }
        assertEquals("QQ收藏的语音已同步完成！", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(FileUtils.getCollectionDir(), "收藏的.slk").exists());

        // the synced QQ voice plays: decoded from SILK and written to an AudioTrack
        final AtomicInteger written = new AtomicInteger();
        final AtomicReference<AudioTrack> played = new AtomicReference<>();
        // Counts every byte handed to any AudioTrack and remembers the last track, so the loop
        // below can watch for its release.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            played.set(track);
            written.addAndGet(data.length);
        });
        LocalClipsTest.row(collect.findViewById(R.id.recyclerview), "收藏的.slk").findViewById(R.id.iv_icon).performClick();
        // the task releases the track when it has played the clip
        for (int i = 0; i < 200 && (played.get() == null || played.get().getState() != AudioTrack.STATE_UNINITIALIZED); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // 48000 bytes, less the codec's look-ahead of two 20 ms frames
        assertTrue(String.valueOf(written.get()), written.get() >= 46000 && written.get() <= 48000);
    }
}
