/*
 * For each of three import sources, creates one file in the folder the backend reports for that
 * app. It then opens 管理, opens the 导入 popup and taps the source's label, and expects the expected
 * name among the visible texts of the screen that opens. Each row holds a label, a key into
 * server.collectPaths, the file name created and the name that must be shown. In the 火花语音 row the
 * file created is v1001 but the listed name must be v1001.aac.
 */
package swin.com.iapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.FileUtils;

/** 管理's 导入 from another app: each source opens at the folder where that app keeps its voices. */
@RunWith(RobolectricTestRunner.class)
public class ImportSourcesTest {

    @Test
    public void neteaseHuohuaAndYiguanOpenAtTheirAppsVoiceFolders() throws Exception {
        BackendServer server = AppHost.boot();
        TestAccount.signIn(server, "dev-import-sources", "13900000073");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        String[][] sources = {{"网易云音乐", "neteaseCollectPath", "晚风.mp3", "晚风.mp3"}, {"火花语音", "huohuaCollectPath", "v1001", "v1001.aac"},
                {"一罐语音", "yiguanCollectPath", "v2001.m4a", "v2001.m4a"}};
        for (String[] source : sources) {
            File clip = new File(FileUtils.getStoragePath() + server.collectPaths.get(source[1]), source[2]);
            clip.getParentFile().mkdirs();
            clip.createNewFile();
        }
        MainActivity main = AppHost.mainScreen();
        AppHost.tap(main.getWindow().getDecorView(), "管理");
        for (String[] source : sources) {
            main.findViewById(R.id.ll_daoru).performClick();
            AppHost.tap(AppHost.layOut(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()), source[0]);
            Activity from = AppHost.next(main);
            AppHost.settle();
            List<String> listed = AppHost.visibleTexts(AppHost.layOut(from.getWindow().getDecorView()));
            assertTrue(listed.toString(), listed.contains(source[3]));
        }
    }
}
