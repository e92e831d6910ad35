/*
 * Works the owner's pack list. One test creates a pack through the create and label screens and
 * checks what the server stored; the other seeds an approved pack through API calls and deletes it
 * from the list. Activity results are not delivered on their own under Robolectric, so each result
 * is handed back with receiveResult before the calling screen is checked.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.AesUtil;

/** My packs: a created pack (cover uploaded, labels chosen) awaits review; deleting a pack removes it. */
@RunWith(RobolectricTestRunner.class)
public class MyPacksTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.boot();
    }

    /**
     * Reads the adapter's items rather than the rows on screen, so the checks see the whole list
     * the screen holds. The cast assumes the list's adapter is a BeanListAdapter of packs.
     */
    @SuppressWarnings("unchecked")
    private static List<VoiceFloderBean> packs(MyUploadActivity mine) {
        return ((swin.com.iapp.adapter.BeanListAdapter<VoiceFloderBean>) ((RecyclerView) mine.findViewById(R.id.recyclerview)).getAdapter()).getItems();
    }

    @Test
    public void aCreatedPackWithAnUploadedCoverAndChosenLabelsAwaitsReview() throws Exception {
        TestAccount.signIn(server, "dev-create", "13900000121");
        // Storage permissions are granted before the flow starts, since the cover pick below works
        // with image files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = AccountTest.open("我的");
        main.findViewById(R.id.tv_my_upload).performClick();
        MyUploadActivity mine = AppHost.next(main);
        AppHost.settle();
        mine.findViewById(R.id.btn_guanzhu).performClick();
        CreateVoicePacketActivity create = AppHost.next(mine);
        // Opening the create screen brings up a dialog, which is confirmed before the form is
        // filled.
        AccountTest.confirm();

        ((EditText) create.findViewById(R.id.et_voicepacket_name)).setText("我的新包");
        ((EditText) create.findViewById(R.id.et_voicepacket_intro)).setText("自己录的");
        create.findViewById(R.id.riv_voice_packet).performClick();
        // Picking the image uploads it at once, so the toast confirms the cover upload, not the
        // pack.
        AccountTest.pickImage(create);
        assertEquals("封面图片上传成功", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.tv_voicepacket_tag).performClick();
        LabelAvtivity labels = AppHost.next(create);
        ViewGroup chips = labels.findViewById(R.id.label_type);
        // The first two chips are chosen in order. The form shows their names joined by &, while
        // the server stores the matching type codes joined the same way.
        chips.getChildAt(0).performClick();
        chips.getChildAt(1).performClick();
        labels.findViewById(R.id.title_bar_right_txt).performClick();
        // Passes the label screen's result back to the create screen, which fills the tag field
        // from it.
        shadowOf(create).receiveResult(labels.getIntent(), shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        assertEquals("广西靓仔&网抑云", ((TextView) create.findViewById(R.id.tv_voicepacket_tag)).getText().toString());
        create.findViewById(R.id.title_bar_right_txt).performClick();
        AppHost.settle();
        // Saving finishes the create screen, and its result is then passed to the list screen so
        // that it reloads.
        assertTrue(create.isFinishing());
        shadowOf(mine).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        AppHost.settle();

        VoiceFloderBean pack = packs(mine).get(0);
        assertEquals("我的新包", pack.getName());
        assertEquals("guangxi_liangzai&ease_net", pack.getFloderType());
        // The cover URL must point into the test server's cover files, which shows the picked
        // image was uploaded there.
        assertTrue(pack.getImageUrl(), pack.getImageUrl().startsWith(server.base + "/files/cover/"));
        // A new pack is listed as 审核中, and tapping it only toasts that review is pending.
        assertTrue(AppHost.visibleTexts(mine.findViewById(R.id.recyclerview)).contains("审核中"));
        ((RecyclerView) mine.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        assertEquals("语音包正在审核中，请耐心等待！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingAnApprovedEmptyPackRemovesIt() throws Exception {
        // Both tokens are kept for the direct API calls below.
        String moderator = TestAccount.signIn(server, "dev-moderator", "13800000009");
        String token = TestAccount.signIn(server, "dev-delete-pack", "13900000122");
        MainActivity main = AccountTest.open("我的");
        // an approved pack without voices, created the way the app does (under n-lib's key)
        TestAccount.call("voice/v1/createVoiceFloder", AppConfig.key, "dev-delete-pack", token,
                "name", "要删的包", "imageUrl", server.base + "/files/seed/cover1.png", "floderType", "ease_net");
        // The data field is AES-encrypted JSON. Decrypting it gives floderList, whose first entry
        // is the only pack this account has.
        String id = JsonParser.parseString(AesUtil.decrypt(AppConfig.AES_KEY, TestAccount.call("voice/v2/getSelfFloder",
                AppConfig.AES_KEY, "dev-delete-pack", token).get("data").getAsString())).getAsJsonObject()
                .getAsJsonArray("floderList").get(0).getAsJsonObject().get("id").getAsString();
        // The moderator marks the pack through handelVoiceFloder, making it the approved pack the
        // test relies on.
        TestAccount.call("voice/v1/handelVoiceFloder", AppConfig.aesKey, "dev-moderator", moderator, "id", id, "floderFlag", "1");

        main.findViewById(R.id.tv_my_upload).performClick();
        MyUploadActivity mine = AppHost.next(main);
        AppHost.settle();
        assertEquals(1, packs(mine).size());
        ((RecyclerView) mine.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        // Tapping an approved pack asks to delete it. After confirming, both the screen's items
        // and the server's list must be empty.
        AccountTest.confirm();
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertTrue(packs(mine).isEmpty());
        assertTrue(JsonParser.parseString(AesUtil.decrypt(AppConfig.AES_KEY, TestAccount.call("voice/v2/getSelfFloder",
                AppConfig.AES_KEY, "dev-delete-pack", token).get("data").getAsString())).getAsJsonObject()
                .getAsJsonArray("floderList").isEmpty());
    }
}
