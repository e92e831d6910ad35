package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.AesUtil;

/** 邀请好友: binding an inviter's code, free VIP for enough invitees, the invitee records. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.boot();
    }

    /** Signs an inviter in and answers its invite code, as its invite screen shows it. */
    private String inviter(String mobile) throws Exception {
        String token = TestAccount.signIn(server, "dev-" + mobile, mobile);
        // The getInviteInfo answer carries its data as an AES-encrypted string under
        // AppConfig.ENCRYPT_KEY; it is decrypted and parsed as JSON to read inviteCode.
        String data = TestAccount.call("user/v1/getInviteInfo", AppConfig.ENCRYPT_KEY, "dev-" + mobile, token)
                .get("data").getAsString();
        return JsonParser.parseString(AesUtil.decrypt(AppConfig.ENCRYPT_KEY, data)).getAsJsonObject().get("inviteCode").getAsString();
    }

    private static String bind(InviteActivity invite, String code) throws Exception {
        invite.findViewById(R.id.tv_parent_code).performClick();
        // The click is expected to open the parent-code dialog as the latest dialog, which is then
        // filled in and confirmed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(code);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void anotherUsersCodeBindsOnceAndABadCodeIsRefused() throws Exception {
        String code = inviter("13516000201");
        InviteActivity invite = Mine.click(Mine.open(server, "dev-invited", "13516000202"), R.id.tv_invite);
        // The bad code is tried first, so a refused code must not use up the binding: the real
        // code still binds after it.
        assertEquals("邀请码无效", bind(invite, "000000"));
        assertEquals("绑定成功", bind(invite, code));
        // Once a code is bound, the same button only opens a dialog repeating the bound code.
        invite.findViewById(R.id.tv_parent_code).performClick();
        assertTrue(AppHost.dialogTexts().contains("您的上级邀请码为：" + code + ",无需再次绑定！"));
    }

    @Test
    public void threeInviteesGiveFreeVipAndTheRecordsListThem() throws Exception {
        String code = inviter("13516000211");
        for (String mobile : new String[] {"13516000212", "13516000213", "13516000214"}) {
            String token = TestAccount.signIn(server, "dev-" + mobile, mobile);
            // The invitees bind through the backend call, not through the screen, so only the
            // inviter's screens are under test.
            TestAccount.call("user/v1/bindInviteCode", AppConfig.ENCRYPT_KEY, "dev-" + mobile, token, "parentInviteCode", code);
        }
        MainActivity main = Mine.open(server, "dev-13516000211", "13516000211");
        InviteActivity invite = Mine.click(main, R.id.tv_invite);
        assertEquals("3", ((TextView) invite.findViewById(R.id.tv_invite_num)).getText().toString());

        InviteRecordActivity records = Mine.click(invite, R.id.ll_invite_num);
        assertEquals(3, AppHost.visibleTexts(records.findViewById(R.id.recyclerview)).stream().filter("普通用户"::equals).count());

        // With three invitees the free VIP button is shown; claiming it must show 领取成功, and the
        // VIP screen must then show an expiry date.
        assertEquals(View.VISIBLE, invite.findViewById(R.id.btn_free_screat).getVisibility());
        invite.findViewById(R.id.btn_free_screat).performClick();
        AppHost.settle();
        assertTrue(AppHost.dialogTexts().contains("领取成功"));
        OpenVipActivity vip = Mine.click(main, R.id.tv_open_vip);
        assertTrue(((TextView) vip.findViewById(R.id.tv_vip_limit)).getText().toString().startsWith("会员到期："));
    }

    @Test
    public void theScreenOutlastsAnAnswerWithNoDataAndTheRecordsRetryAFailedPage() throws Exception {
        String code = inviter("13516000221");
        for (int i = 0; i < 21; i++) {
            // %02d turns 0..20 into 13517000100 through 13517000120, giving 21 distinct numbers,
            // one more than a 20-row page.
            String mobile = String.format("135170001%02d", i);
            TestAccount.call("user/v1/bindInviteCode", AppConfig.ENCRYPT_KEY, "dev-" + mobile,
                    TestAccount.signIn(server, "dev-" + mobile, mobile), "parentInviteCode", code);
        }
        MainActivity main = Mine.open(server, "dev-13516000221", "13516000221");
        // The first open of the invite screen gets an empty answer; the screen must survive it,
        // and the second open must show the real count of 21.
        try (AutoCloseable noData = AppHost.answering("00000")) {
            Mine.click(main, R.id.tv_invite);
        }
        InviteActivity invite = Mine.click(main, R.id.tv_invite);
        assertEquals("21", ((TextView) invite.findViewById(R.id.tv_invite_num)).getText().toString());

        InviteRecordActivity records = Mine.click(invite, R.id.ll_invite_num);
        RecyclerView list = records.findViewById(R.id.recyclerview);
        // Scrolling to row 19 of the first 20 makes the next pull-up ask for page 2; that request
        // fails, and the following pull must ask for page 2 again, giving 21 rather than 20.
        list.scrollToPosition(19);
        AppHost.settle();
        try (AutoCloseable failing = AppHost.answering(null)) {
            AppHost.pull(records.findViewById(R.id.refreshLayout), false);
        }
        AppHost.pull(records.findViewById(R.id.refreshLayout), false);
        assertEquals(21, list.getAdapter().getItemCount()); // the failed page, not the one after it
    }
}
