/*
 * Checks through the app's own screens that a pack created with originFlag "0" turns away a clip
 * file found on the device and takes one recorded in RecordActivity. The test signs in, creates
 * the pack with a direct backend call, then walks the UI: the file row's 上传 entry, the pack picker
 * and its confirm dialog, first for the device clip and then for a recording. The private call
 * helper and voices() read what the server stored, so the assertions do not rest on the screen
 * alone. Both helpers send token, so it must be read first.
 */
package swin.com.iapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.filelist.VoiceFileFragment;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.PrefsUtil;

/** Uploads into one of my packs: an original pack takes a clip recorded in the app and no other. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Device id used both for the UI sign-in and for every direct backend call, so both act as the
     * same user.
     */
    private static final String DEVICE = "dev-upload";

    /**
     * Read from preferences once sign-in has finished; it is null before that, and call sends it
     * as userToken.
     */
    private String token;

    /**
     * Wraps TestAccount.call with this test's device and token, then decrypts the envelope's data
     * string with the same key and parses it as JSON; an answer without a data string makes the
     * test fail here.
     */
    private JsonElement call(String path, String key, String... pairs) throws Exception {
        String data = TestAccount.call(path, key, DEVICE, token, pairs).get("data").getAsString();
        return JsonParser.parseString(AesUtil.decrypt(key, data));
    }

    /** The voices that the server holds in the user's only pack. */
    private JsonArray voices() throws Exception {
        // Index 0 is the pack this test created, since the user owns exactly one pack.
        String pack = call("voice/v1/selectSelfVoiceFloder", AppConfig.encryptKey).getAsJsonArray().get(0)
                .getAsJsonObject().get("id").getAsString();
        // Asks for the pack's voices without a page parameter and returns the voiceList array from
        // the decrypted answer.
        return call("voice/v1/getVoiceList", AppConfig.ENCRYPT_KEY, "floderId", pack).getAsJsonObject().getAsJsonArray("voiceList");
    }

    /** Picks the pack in the upload screen and confirms the upload. */
    private static void upload(SelectVoiceFloderActivity select) throws Exception {
        // The name matches the pack created in the test; tapping its row raises a confirm dialog,
        // which the next line accepts.
        LocalClipsTest.row(select.findViewById(R.id.rv_yuyinbao), "我的原创").performClick();
        LocalClipsTest.button(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void anOriginalPackRefusesAClipOfTheDeviceAndTakesARecording() throws Exception {
        // The directory may not exist on a fresh run, and Files.write would fail without it; the
        // .mp3 name is what the file list shows and what row finds.
        new File(FileUtils.getDefaultGroupDir()).mkdirs();
        Files.write(new File(FileUtils.getDefaultGroupDir(), "晚风.mp3").toPath(), new byte[] {'I', 'D', '3', 3, 0, 0, 7});
        MainActivity main = LocalClipsTest.signedIn(DEVICE, "13516000401", 1);
        LocalClipsTest.button(DialogInterface.BUTTON_NEGATIVE); // the storage reminder: granted already
        token = PrefsUtil.getString(main, "user_token", "");
        // The create call needs the token just read, so it must follow the sign-in.
        TestAccount.call("voice/v1/createVoiceFloder", AppConfig.key, DEVICE, token, "name", "我的原创",
                "imageUrl", "/cover/a.png", "floderType", "e_gao", "originFlag", "0");
        View fragment = VoiceFileFragment.getInstance().getView();

        // Tapping the name opens the clip's item menu, from which the next line picks 上传.
        LocalClipsTest.row(fragment.findViewById(R.id.recyclerview), "晚风.mp3").findViewById(R.id.tv_voice_name).performClick();
        LocalClipsTest.item("上传");
        SelectVoiceFloderActivity select = AppHost.next(main);
        AppHost.settle();
        LocalClipsTest.button(DialogInterface.BUTTON_POSITIVE); // the upload agreement: 同意
        upload(select);
        // The refusal appears as dialog text, and the server check below confirms nothing was
        // stored.
        assertTrue(AppHost.dialogTexts().contains("原创语音包只可上传在千变语音中自己录制的语音"));
        assertEquals(0, voices().size());

        // ll_upload opens the recorder screen.
        fragment.findViewById(R.id.ll_upload).performClick();
        RecordActivity record = AppHost.next(main);
        // The first tap starts recording and the second stops it; the 500 ms sleep gives the
        // recorder time to capture audio between them.
        record.findViewById(R.id.rl_record).performClick(); // 开始录制
        Thread.sleep(500);
        record.findViewById(R.id.rl_record).performClick();
        Thread.sleep(300); // the recorder's thread writes the file
        AppHost.settle();
        // Finishing raises a name dialog; the name 晨歌 becomes both the saved file's name and the
        // uploaded voice's name, as the assertions below check.
        record.findViewById(R.id.iv_finish).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("晨歌");
        LocalClipsTest.button(DialogInterface.BUTTON_POSITIVE); // 上传
        // The picker opens from the recorder this time, so the next activity is read from record,
        // not main.
        select = AppHost.next(record);
        AppHost.settle();
        upload(select);
        assertEquals("上传成功，审核通过后展示", ShadowToast.getTextOfLatestToast());

        JsonArray uploaded = voices();
        assertEquals(1, uploaded.size());
        JsonObject voice = uploaded.get(0).getAsJsonObject();
        assertEquals("晨歌", voice.get("name").getAsString());
        // Downloads the uploaded voice and compares it with 晨歌.wav in the record group directory,
        // proving the server holds the recording byte for byte.
        try (InputStream in = new URL(voice.get("voiceUrl").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(FileUtils.getRecordGroupDir(), "晨歌.wav").toPath()), in.readAllBytes());
        }
    }
}
