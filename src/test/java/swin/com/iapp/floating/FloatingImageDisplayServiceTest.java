package swin.com.iapp.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.DocumentsContract;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zly.media.silk.SilkDecoder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.AppConfig;
import swin.com.iapp.AppHost;
import swin.com.iapp.MainActivity;
import swin.com.iapp.R;
import swin.com.iapp.TestAccount;
import swin.com.iapp.adapter.FloatingFolderAdapter;
import swin.com.iapp.adapter.FloatingVoiceAdapter;
import swin.com.iapp.adapter.SocialAdapter;
import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.FileUtilsTest;
import swin.com.iapp.util.PrefsUtil;

/** The floating window: started by the "开始" flow, it lists the groups and clips and puts a clip into the target app's folder. */
@RunWith(RobolectricTestRunner.class)
public class FloatingImageDisplayServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private ServiceController<FloatingImageDisplayService> controller;

    @Before
    public void setUp() throws Exception {
        server = AppHost.boot();
    }

    private static File clip(String dir, String name, byte[] bytes) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Starts the service with an intent and taps its icon; returns the panel. */
    private View openPanel(Intent intent) {
        controller = Robolectric.buildService(FloatingImageDisplayService.class, intent).create().startCommand(0, 1);
        AppHost.overlay(R.id.iv_floating_icon).performClick();
        return AppHost.overlay(R.id.rv_floating_voice);
    }

    /** The service that the flow started once its checks, some on threads of their own, are done. */
    /** The main screen's 开始, then a platform of its popup. */
    private void startFromTheMainScreen(String platform) throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();

        main.findViewById(R.id.iv_start).performClick();
        AppHost.settle();
        RecyclerView platforms = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_recyclerview);
        ((SocialAdapter) platforms.getAdapter()).listener.onFunctionClick(platform, "");
    }

    private Intent startedService() throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            AppHost.settle();
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }

    private static FloatingVoiceAdapter voices(View panel) {
        return (FloatingVoiceAdapter) ((RecyclerView) panel.findViewById(R.id.rv_floating_voice)).getAdapter();
    }

    @Test
    public void listsTheGroupsDefaultFirstAndTheirClipsAndStops() throws Exception {
        clip(FileUtils.getDefaultGroupDir(), "hello.mp3", new byte[]{1});
        clip(FileUtils.getGroupDir() + "/搞笑", "laugh.mp3", new byte[]{1});
        View panel = openPanel(null);
        assertTrue(FloatingImageDisplayService.isStarted);

        FloatingFolderAdapter floders = (FloatingFolderAdapter) ((RecyclerView) panel.findViewById(R.id.rv_floating_floder)).getAdapter();
        assertEquals(2, floders.getItemCount());
        assertEquals("默认分组", floders.getItems().get(0).getFileName());
        assertEquals("hello.mp3", voices(panel).getItems().get(0).getFileName());
        floders.listener.onFolderSelected("搞笑");
        assertEquals(1, voices(panel).getItemCount());
        assertEquals("laugh.mp3", voices(panel).getItems().get(0).getFileName());

        controller.destroy();
        assertFalse(FloatingImageDisplayService.isStarted);
        assertEquals(null, AppHost.overlay(R.id.iv_floating_icon));
        assertEquals(null, AppHost.overlay(R.id.rv_floating_voice));
    }

    @Test
    public void theQqFlowStartsItAndASentClipLandsInTheAccountsVoiceFolderAfterTheDelay() throws Exception {
        String qqDir = server.socialDirs.get("qqDir");
        Robolectric.setupContentProvider(FileUtilsTest.ExternalStorageDocuments.class, "com.android.externalstorage.documents");
        app.getContentResolver().takePersistableUriPermission(DocumentsContract.buildTreeDocumentUri(
                "com.android.externalstorage.documents", "primary:" + FileUtils.QQ_DATA_DIR),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        File ptt = new File(FileUtils.getStoragePath() + qqDir + "/12345/ptt");
        ptt.mkdirs();
        PrefsUtil.putString(app, "bind_qq", "12345");
        PrefsUtil.putInt(app, "delay_time", 2);
        startFromTheMainScreen("qq");
        Intent started = startedService();
        assertEquals(FloatingImageDisplayService.class.getName(), started.getComponent().getClassName());

        File source = clip(FileUtils.getDefaultGroupDir(), "hello.slk", "\u0002#!SILK_V3".getBytes()); // QQ's format: not converted
        voices(openPanel(started)).listener.onNameClick("hello.slk", source.getPath(), 0);
        File sent = new File(ptt, "hello.slk");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(sent.exists());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(source.length(), sent.length());
        assertTrue(FileUtilsTest.ExternalStorageDocuments.created.contains("primary:" + FileUtils.QQ_DATA_DIR + "/Tencent/MobileQQ/12345/ptt/hello.slk"));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherHandsATappedClipToTheSystemShareSheet() throws Exception {
        startFromTheMainScreen("other");
        Intent started = startedService();

        File source = clip(FileUtils.getDefaultGroupDir(), "hello.mp3", new byte[]{1});
        voices(openPanel(started)).listener.onNameClick("hello.mp3", source.getPath(), 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(FileProvider.getUriForFile(app, "swin.com.iapp.fileprovider", source), send.getParcelableExtra(Intent.EXTRA_STREAM));
        controller.destroy();
    }

    @Test
    public void soulGetsTheClipAsPcmAtItsChatSampleRate() throws Exception {
        PrefsUtil.putString(app, "user_click_tag", "soul");
        PrefsUtil.putString(app, "user_soul_type", "soul_chat");
        PrefsUtil.putInt(app, "soul_chat_samplerate", 8000);
        AppConfig.autoSoul = true;
        AppConfig.androidEleven = "0";
        AppConfig.soulChatDir = "/" + FileUtils.SOUL_DATA_DIR + "/files/voice";
        // one second of 16 kHz 16-bit mono silence as WAV
        byte[] wav = new byte[44 + 32000];
        System.arraycopy("RIFF".getBytes(), 0, wav, 0, 4);
        System.arraycopy("WAVEfmt ".getBytes(), 0, wav, 8, 8);
        wav[4] = 0x24; wav[5] = 0x7d;
        wav[16] = 16; wav[20] = 1; wav[22] = 1; wav[24] = (byte) 0x80; wav[25] = 0x3e;
        wav[28] = 0; wav[29] = 0x7d; wav[32] = 2; wav[34] = 16;
        System.arraycopy("data".getBytes(), 0, wav, 36, 4);
        wav[40] = 0; wav[41] = 0x7d;
        File source = clip(FileUtils.getDefaultGroupDir(), "quiet.wav", wav);

        voices(openPanel(null)).listener.onNameClick("quiet.wav", source.getPath(), 0);
        File sent = new File(FileUtils.getStoragePath() + AppConfig.soulChatDir, "quiet.16k_soul");
        for (int i = 0; i < 200 && !sent.exists(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(16000, sent.length());
    }

    @Test
    public void aWavClipSentToWeChatLandsAsSilkThatDecodesToItsLength() throws Exception {
        String wxDir = FileUtils.WECHAT_DATA_DIR + "/MicroMsg";
        server.socialDirs.put("wxNewDir", wxDir);
        TestAccount.signInAsVip(server, "dev-wechat", "13900000141");
        Robolectric.setupContentProvider(FileUtilsTest.ExternalStorageDocuments.class, "com.android.externalstorage.documents");
        app.getContentResolver().takePersistableUriPermission(DocumentsContract.buildTreeDocumentUri(
                "com.android.externalstorage.documents", "primary:" + FileUtils.WECHAT_DATA_DIR),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        File voice2 = new File(FileUtils.getStoragePath() + "/" + wxDir + "/0123456789abcdef0123456789abcdef/voice2");
        voice2.mkdirs();
        startFromTheMainScreen("wechat");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 我已知晓
        Intent started = startedService();
        assertEquals(FloatingImageDisplayService.class.getName(), started.getComponent().getClassName());

        // one second of a 440 Hz tone, 16 kHz 16-bit mono WAV
        ByteBuffer wav = ByteBuffer.allocate(44 + 32000).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 32000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(32000);
        for (int i = 0; i < 16000; i++) {
            wav.putShort((short) (Math.sin(2 * Math.PI * 440 * i / 16000) * 8000));
        }
        File source = clip(FileUtils.getDefaultGroupDir(), "tone.wav", wav.array());
        voices(openPanel(started)).listener.onNameClick("tone.wav", source.getPath(), 0);
        File sent = new File(voice2, "tone.amr");
        for (int i = 0; i < 200 && !"发送成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(FileUtils.isSilkHeader(sent.getPath()));

        // decoded as AudioPlayTask reads it: frames after the 10-byte header, 24 kHz 16-bit PCM
        DataInputStream in = new DataInputStream(new FileInputStream(sent));
        in.skipBytes(10);
        SilkDecoder decoder = new SilkDecoder(24000, SilkDecoder.getSampleRate());
        int pcm = 0;
        for (short length; in.available() > 0 && (length = Short.reverseBytes(in.readShort())) > 0; ) {
            byte[] frame = new byte[length];
            in.readFully(frame);
            pcm += decoder.decodeFrame(frame, length);
        }
        assertTrue(String.valueOf(pcm), pcm >= 46000 && pcm <= 48000);
        controller.destroy();
    }
}
