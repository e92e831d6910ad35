package swin.com.iapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.filelist.VoiceFileFragment;
import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.PrefsUtil;

/** A clip of 管理 uploaded through its menu's 上传 into one of the user's packs. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private static final String DEVICE = "dev-upload";

    private String token;

    private JsonElement call(String path, String key, String... pairs) throws Exception {
        String data = TestAccount.call(path, key, DEVICE, token, pairs).get("data").getAsString();
        return JsonParser.parseString(AesUtil.decrypt(key, data));
    }

    /** The id of the user's pack of that name. */
    private String pack(String name) throws Exception {
        for (JsonElement p : call("voice/v1/selectSelfVoiceFloder", AppConfig.encryptKey).getAsJsonArray()) {
            if (p.getAsJsonObject().get("name").getAsString().equals(name)) {
                return p.getAsJsonObject().get("id").getAsString();
            }
        }
        return null;
    }

    private JsonArray voices(String pack) throws Exception {
        return call("voice/v1/getVoiceList", AppConfig.ENCRYPT_KEY, "floderId", pack).getAsJsonObject().getAsJsonArray("voiceList");
    }

    private static void choosePack(SelectVoiceFloderActivity select, String name) throws Exception {
        RecyclerView packs = select.findViewById(R.id.rv_yuyinbao);
        for (int i = 0; i < packs.getChildCount(); i++) {
            if (AppHost.visibleTexts(packs.getChildAt(i)).contains(name)) {
                packs.getChildAt(i).performClick();
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    @Test
    public void aClipGoesIntoMyPackAndAnOriginalPackRefusesIt() throws Exception {
        BackendServer server = AppHost.boot();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File clip = new File(FileUtils.getDefaultGroupDir(), "晚风.mp3");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, 7, 7, 7});
        MainActivity main = Mine.start(server, DEVICE, "13516000401");
        token = PrefsUtil.getString(main, "user_token", "");
        for (String[] p : new String[][] {{"日常", "1"}, {"原创", "0"}}) {
            TestAccount.call("voice/v1/createVoiceFloder", AppConfig.key, DEVICE, token, "name", p[0],
                    "imageUrl", server.base + "/files/seed/cover0.png", "floderType", "e_gao", "originFlag", p[1]);
        }

        Mine.tab(main, 1);
        RecyclerView clips = VoiceFileFragment.getInstance().getView().findViewById(R.id.recyclerview);
        clips.getChildAt(0).findViewById(R.id.tv_voice_name).performClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("上传", menu.getAdapter().getItem(0));
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        SelectVoiceFloderActivity select = AppHost.next(main);
        AppHost.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 同意

        choosePack(select, "原创");
        assertTrue(AppHost.dialogTexts().contains("原创语音包只可上传在千变语音中自己录制的语音"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        choosePack(select, "日常");
        assertEquals("上传成功，审核通过后展示", ShadowToast.getTextOfLatestToast());
        assertTrue(select.isFinishing());

        assertEquals(0, voices(pack("原创")).size());
        JsonArray uploaded = voices(pack("日常"));
        assertEquals(1, uploaded.size());
        assertEquals("晚风", uploaded.get(0).getAsJsonObject().get("name").getAsString());
        try (InputStream in = new URL(uploaded.get(0).getAsJsonObject().get("voiceUrl").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(clip.toPath()), in.readAllBytes());
        }
    }
}
