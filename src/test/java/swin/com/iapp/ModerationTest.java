/*
 * Signs in as the seeded moderator and works through the review queues reached from 我的; each queue
 * is opened by a click on an entry that must be visible to this account. decide finds a row by its
 * shown text, climbs to the RecyclerView's direct child, then taps a button in it or the row
 * itself and picks a dialog choice. The effects are checked on other screens, such as a pack page
 * opened through FloderDetailActivity.start with an id looked up by search. The second test shows
 * that the profile queue refreshes after a no-data answer once a user's edit reaches the server.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.util.AesUtil;

/** 我的's four review queues, signed in as the seeded moderator (README), on what the seeded users uploaded, reported and edited. */
@RunWith(RobolectricTestRunner.class)
public class ModerationTest {

    /**
     * Both tests set this before calling open or pack, which launch their screens from it.
     */
    private MainActivity main;

    @Test
    public void theModeratorPassesAndRefusesVoicesHandlesAReportAndPassesAPackAndAProfileEdit() throws Exception {
        TestAccount.signIn(AppHost.boot(), "dev-moderator", "13800000009");
        main = AppHost.mainScreen();
        AppHost.tap(main.getWindow().getDecorView(), "我的");

        Activity voices = open(R.id.tv_yuyin);
        decide(voices, "老表来了", "审核", "通过");
        decide(voices, "下次一定", "审核", "拒绝");
        // The passed voice must appear on its pack's page and the refused one must not.
        List<String> pack = AppHost.visibleTexts(AppHost.layOut(pack("广西靓仔日常").getWindow().getDecorView()));
        assertTrue(pack.toString(), pack.contains("老表来了"));
        assertFalse(pack.contains("下次一定"));

        Activity reports = open(R.id.tv_report);
        decide(reports, "生而为人", "审核", "忽略");
        assertEquals("已处理", ShadowToast.getTextOfLatestToast());
        // Reopening the report queue shows that the handled report has left it.
        assertFalse(AppHost.visibleTexts(AppHost.layOut(open(R.id.tv_report).getWindow().getDecorView())).contains("生而为人"));

        // In the pack queue the row itself is tapped, and in the profile queue a pass button is
        // tapped with no dialog after it.
        decide(open(R.id.tv_yuyinbao), "阿哲的新歌", null, "通过");
        decide(open(R.id.tv_userverify), "阿哲", "通过", null);
        Activity packDetail = pack("阿哲的新歌");
        packDetail.findViewById(R.id.ll_user).performClick();
        Activity user = AppHost.next(packDetail);
        AppHost.settle();
        List<String> profile = AppHost.visibleTexts(AppHost.layOut(user.getWindow().getDecorView()));
        assertTrue(profile.toString(), profile.contains("每天分享一点好声音"));
        assertTrue(profile.contains("阿哲的新歌"));
    }

    @Test
    public void theProfileQueueRefreshesAgainAfterAnAnswerWithNoData() throws Exception {
        swin.com.iapp.server.BackendServer server = AppHost.boot();
        // The ordinary user signs in first so its token can be used for the profile edit below.
        String token = TestAccount.signIn(server, "dev-renamed", "13900001701");
        TestAccount.signIn(server, "dev-moderator", "13800000009");
        main = AppHost.mainScreen();
        AppHost.tap(main.getWindow().getDecorView(), "我的");
        Activity profiles = open(R.id.tv_userverify);
        try (AutoCloseable noData = AppHost.answering("00000")) {
            AppHost.pull(profiles.findViewById(R.id.refreshLayout), true);
        }
        // The edit is sent after the stubbed refresh, so only a refresh that still works can show
        // the new nickname.
        TestAccount.call("user/v1/modifyUserInfo", AppConfig.key, "dev-renamed", token,
                "userNickName", "改了名的用户", "userAvatar", "", "userDesc", "新的简介");
        AppHost.pull(profiles.findViewById(R.id.refreshLayout), true);
        assertTrue(AppHost.visibleTexts(AppHost.layOut(profiles.getWindow().getDecorView())).contains("改了名的用户"));
    }

    private Activity open(int entry) throws Exception {
        // Checking visibility first makes an entry hidden from this account fail here, instead of
        // on a click that does nothing.
        assertEquals(View.VISIBLE, main.findViewById(entry).getVisibility());
        main.findViewById(entry).performClick();
        Activity queue = AppHost.next(main);
        AppHost.settle();
        return queue;
    }

    /** Taps the button of the row that shows the name (or the row), then the dialog's choice. */
    private static void decide(Activity queue, String name, String button, String choice) throws Exception {
        View row = AppHost.find(AppHost.layOut(queue.getWindow().getDecorView()), name);
        // Climbing to the RecyclerView's direct child makes the row the whole item, so the button
        // search covers every view in it.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        if (button == null) {
            row.performClick();
        } else {
            AppHost.tap(row, button);
        }
        AppHost.settle();
        if (choice != null) {
            AppHost.tapInDialogs(choice);
            AppHost.settle();
        }
    }

    /** A pack's page, opened as its banner or list item opens it. */
    private Activity pack(String name) throws Exception {
        VoiceFloderBean bean = new VoiceFloderBean();
        bean.setId(packId(name));
        // Only the id is set on the bean, so the detail page has to load the rest of the pack
        // itself.
        FloderDetailActivity.start(main, bean, false);
        Activity detail = AppHost.next(main);
        AppHost.settle();
        return detail;
    }

    /** The id of a shown pack, as search finds it. */
    private static String packId(String name) throws Exception {
        // Search is called with an empty token; its decrypted data is an array, and the first
        // match's id is taken.
        JsonObject found = TestAccount.call("voice/v1/searchVoiceFloder", AppConfig.aesKey, "dev-moderator", "", "keyWords", name);
        return JsonParser.parseString(AesUtil.decrypt(AppConfig.aesKey, found.get("data").getAsString()))
                .getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
    }
}
