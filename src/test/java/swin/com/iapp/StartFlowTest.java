/*
 * Runs the 开始 flow once per row of platforms(), as a VIP with storage and overlay permissions and
 * a tree grant over Android/data. Each row gives the label tapped in the popup, an optional mode
 * tapped in a dialog, the server.socialDirs key of the target folder, and a path under it. After
 * the taps, the test runs the started service through Robolectric, opens the floating icon and
 * taps the seeded clip. The clip's bytes must then appear unchanged in the target folder.
 */
package swin.com.iapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.DocumentsContract;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import swin.com.iapp.floating.FloatingImageDisplayService;
import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.FileUtilsTest;
import swin.com.iapp.util.PrefsUtil;

/**
 * The 开始 flow for a VIP, for each platform the stand-in lists that has a voice folder (QQ's is in
 * FloatingImageDisplayServiceTest): the platform, its mode, then a clip tapped in the floating window
 * lands in the target app's folder, as the stand-in names it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * UIN is the 32-character folder name placed between the message dir and voice2; QQ is stored
     * as bind_qq and names the folder under qqDir.
     */
    private static final String UIN = "0123456789abcdef0123456789abcdef", QQ = "12345";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> platforms() {
        // Columns are the popup label, the dialog text to tap (or null to skip that step), the
        // socialDirs key, and the path appended under that folder.
        return Arrays.asList(new Object[][]{
                {"微信", "我已知晓", "wxNewDir", "/" + UIN + "/voice2"},
                {"Soul", "私聊", "souChatlDir", ""},
                {"最右", "聊天", "zyChatDir", ""},
                {"火花", "评论", "hhCommentDir", ""},
                {"皮皮搞笑", "私聊", "ppChatDir", ""},
                {"比心", null, "bxChatDir", ""},
                {"钉钉", null, "ddDir", ""},
                {"一罐", null, "ygChatDynamicDir", ""},
                {"QQ空间", null, "qqZoneDir", ""},
                {"QQ扩列", "扩列镇楼音", "qqDir", "/" + QQ + "/ptt"},
                {"QQ闪照", null, "shanzhaoDir", ""},
        });
    }

    private final String platform, mode, dirName, under;
    private final Application app = RuntimeEnvironment.getApplication();

    public StartFlowTest(String platform, String mode, String dirName, String under) {
        this.platform = platform;
        this.mode = mode;
        this.dirName = dirName;
        this.under = under;
    }

    @Test
    public void aClipTappedInTheFloatingWindowLandsInThePlatformsFolder() throws Exception {
        BackendServer server = AppHost.boot();
        TestAccount.signInAsVip(server, "dev-start-vip", "13900000071");
        // The storage root, then the server's relative dir for the key, then the row's suffix; for
        // the 微信 row that is the wxNewDir path followed by /UIN/voice2.
        File folder = new File(FileUtils.getStoragePath() + server.socialDirs.get(dirName) + under);
        folder.mkdirs(); // the target app makes its folder once a voice is sent in it
        // The provider is registered before the grant, so tree URIs under this authority resolve
        // to FileUtilsTest's provider.
        Robolectric.setupContentProvider(FileUtilsTest.ExternalStorageDocuments.class, "com.android.externalstorage.documents");
        app.getContentResolver().takePersistableUriPermission(DocumentsContract.buildTreeDocumentUri(
                "com.android.externalstorage.documents", "primary:Android/data"),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Overlay permission lets the flow go on to start the floating window service.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = AppHost.mainScreen();
        // bind_qq must equal QQ so that the 扩列 row's folder, /12345/ptt under qqDir, is the one
        // written to.
        PrefsUtil.putString(main, "bind_qq", QQ);
        byte[] silk = "#!SILK_V3 voice".getBytes("UTF-8"); // a clip no platform converts
        new File(FileUtils.getDefaultGroupDir()).mkdirs();
        // The clip is placed in the default group, where the floating list shows it by its file
        // name.
        Files.write(new File(FileUtils.getDefaultGroupDir(), "hello.slk").toPath(), silk);

        main.findViewById(R.id.iv_start).performClick();
        AppHost.settle();
        AppHost.tap(AppHost.layOut(shadowOf(app).getLatestPopupWindow().getContentView()), platform);
        // Rows with a null mode have no dialog to answer.
        if (mode != null) {
            AppHost.settle();
            AppHost.tapInDialogs(mode);
        }
        Intent started = null;
        // The assignment in the condition keeps the intent, and at most 100 settles are spent
        // waiting for the flow to start the service.
        for (int i = 0; i < 100 && (started = shadowOf(app).getNextStartedService()) == null; i++) {
            AppHost.settle();
        }
        assertNotNull(started);

        // Building the service from the captured intent and giving it startId 1 creates the
        // overlay views that AppHost.overlay looks up.
        Robolectric.buildService(FloatingImageDisplayService.class, started).create().startCommand(0, 1);
        AppHost.overlay(R.id.iv_floating_icon).performClick();
        AppHost.tap(AppHost.layOut(AppHost.overlay(R.id.rv_floating_voice)), "hello.slk");
        AppHost.settle();
        // Byte-for-byte equality shows the clip was copied as it was, with no conversion.
        assertArrayEquals(silk, Files.readAllBytes(new File(folder, "hello.slk").toPath()));
    }
}
