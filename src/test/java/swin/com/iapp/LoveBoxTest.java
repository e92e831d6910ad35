/*
 * Exercises the love-box screen: one user puts notes of each gender, another draws them, and the
 * put and draw record lists are checked. loveBox boots the app again for each user, signs them in,
 * credits coins on the server and opens the box from the 开始 popup. put and draw both work through
 * the latest popup window and return the latest toast, so their results can be asserted directly.
 * The second test seeds 21 notes through the API to get a second page. It then uses
 * AppHost.answering to make one pull fail or return no data before checking that the next pull
 * recovers.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.PrefsUtil;

/** 恋爱盒子, reached from 开始: putting a note, drawing one of a gender, the records of both. */
@RunWith(RobolectricTestRunner.class)
public class LoveBoxTest {

    /** Starts the app for a user with coins and opens the love box from the 开始 platforms. */
    private static LoveBoxActivity loveBox(BackendServer server, String mobile, int coins) throws Exception {
        AppHost.boot(); // each user starts the app in a new process
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Mine.start(server, "dev-" + mobile, mobile);
        // Coins are credited after sign-in, so the account already exists when the server adds
        // them.
        server.credit(mobile, coins, 0);
        main.findViewById(R.id.iv_start).performClick();
        AppHost.settle();
        AppHost.tap(AppHost.layOut(popup()), "恋爱盒子");
        return AppHost.next(main);
    }

    private static View popup() {
        // The put form, the drawn note and the draw button all live in the most recent popup, so
        // every lookup goes through here.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String put(String intro, String wechat) throws Exception {
        ((EditText) popup().findViewById(R.id.et_putdesc)).setText(intro);
        ((EditText) popup().findViewById(R.id.et_wechat)).setText(wechat);
        popup().findViewById(R.id.btn_lovebox_put).performClick();
        AppHost.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String draw(LoveBoxActivity box, int button) throws Exception {
        box.findViewById(button).performClick();
        AppHost.settle();
        popup().findViewById(R.id.btn_get).performClick();
        AppHost.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aNoteNeedsAnIntroAndAWechatIdAndADrawGivesAnotherUsersNoteOfTheChosenGender() throws Exception {
        BackendServer server = AppHost.boot();
        LoveBoxActivity box = loveBox(server, "13516000301", 10);
        box.findViewById(R.id.btn_female_put).performClick();
        AppHost.settle();
        // The intro is checked before the contact, so an empty pair reports the intro rule.
        assertEquals("交友简介必须大于5个字", put("", ""));
        assertEquals("联系方式必须填写", put("爱唱歌的猫", ""));
        assertEquals("放入成功", put("爱唱歌的猫", "wx_sing")); // an intro of 5, as the put form allows
        box.findViewById(R.id.btn_male_put).performClick();
        AppHost.settle();
        assertEquals("放入成功", put("周末一起去爬山", "wx_hike"));
        LoveBoxRecordActivity putRecords = Mine.click(box, R.id.tv_put_history);
        List<String> put = AppHost.visibleTexts(putRecords.findViewById(R.id.rv_lovebox_record));
        assertTrue(put.toString(), put.contains("爱唱歌的猫") && put.contains("周末一起去爬山"));

        // A second user draws, so the notes put by the first user count as another user's notes.
        box = loveBox(server, "13516000302", 20);
        draw(box, R.id.btn_male_get); // the male note, though the female one went in first
        assertEquals("周末一起去爬山", text(popup(), R.id.et_putdesc));
        assertEquals("wx_hike", text(popup(), R.id.et_wechat));
        // Drawing male again after the only male note was taken reports an empty box, even though
        // the female note remains.
        assertEquals("盒子空了，晚点再来", draw(box, R.id.btn_male_get));
        LoveBoxRecordActivity drawn = Mine.click(box, R.id.tv_get_history);
        RecyclerView records = drawn.findViewById(R.id.rv_lovebox_record);
        assertEquals(1, records.getChildCount());
        assertEquals("周末一起去爬山", AppHost.visibleTexts(records).get(0));
    }

    @Test
    public void theRecordsRetryAFailedPageAndRefreshAgainAfterAnAnswerWithNoData() throws Exception {
        BackendServer server = AppHost.boot();
        LoveBoxActivity box = loveBox(server, "13516000303", 200);
        String token = PrefsUtil.getString(box, "user_token", "");
        // 21 notes fill a first page of 20 and put one on a second page, matching the counts
        // asserted below.
        for (int i = 0; i < 21; i++) {
            TestAccount.call("box/v1/putBox", AppConfig.AES_KEY, "dev-13516000303", token,
                    "content", "一起看电影吧" + i, "gender", "0", "wechatno", "wx_" + i);
        }
        LoveBoxRecordActivity putRecords = Mine.click(box, R.id.tv_put_history);
        RecyclerView records = putRecords.findViewById(R.id.rv_lovebox_record);
        View pull = putRecords.findViewById(R.id.refreshLayout);
        // Scrolling near the end makes the non-refresh pull load the next page.
        records.scrollToPosition(19);
        AppHost.settle();
        try (AutoCloseable failing = AppHost.answering(null)) {
            AppHost.pull(pull, false);
        }
        AppHost.pull(pull, false);
        // A count of 21 means the retry loaded the page that failed once, rather than skipping
        // past it.
        assertEquals(21, records.getAdapter().getItemCount()); // the failed page, not the one after it

        records.scrollToPosition(0);
        AppHost.settle();
        try (AutoCloseable noData = AppHost.answering("00000")) {
            AppHost.pull(pull, true);
        }
        AppHost.pull(pull, true);
        // A refresh after the no-data answer resets the list to the first page of 20.
        assertEquals(20, records.getAdapter().getItemCount()); // the first page again
    }
}
