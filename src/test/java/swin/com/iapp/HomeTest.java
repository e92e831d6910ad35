/*
 * Checks home screen lists against a seeded backend. Steps helpers publish packs passed by a
 * moderator account, pick a tab or pager page, and read one text column from a RecyclerView.
 * AppHost.answering changes the server's answer for the length of its try block: null makes
 * requests fail, and "00000" answers with no data. Each failed or empty pull is followed by a
 * normal pull, to show that the list recovers.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import swin.com.iapp.server.BackendServer;

/** 首页: a label's tab and a section's 更多. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void aLabelTabListsItsPacksAndLoadsMoreOnAPull() throws Exception {
        BackendServer server = AppHost.boot();
        String moderator = TestAccount.signIn(server, "d15-mod", "13800000009");
        String token = TestAccount.signIn(server, "d15-home", "13900015601");
        MainActivity main = AppHost.mainScreen();
        // 21 packs of 吃鸡, passed by the moderator: more than one page
        for (int i = 0; i < 21; i++) {
            Steps.passedPack("d15-home", token, "d15-mod", moderator, "吃鸡包" + i, "qb_chiji");
        }
        View home = Steps.tab(main, 0);
        AppHost.tap(home.findViewById(R.id.tab), "吃鸡");
        View page = Steps.page(home, R.id.vp_floder_page);
        RecyclerView list = page.findViewById(R.id.recyclerview);
        assertEquals("吃鸡包0", Steps.column(list, R.id.tv_title).get(0));
        // A page holds 20, so with 21 packs the first load shows 20 and the 21st is left for page
        // 2.
        assertEquals(20, list.getAdapter().getItemCount());

        // Scrolls to row 19, the last of the 20 loaded, before pulling up for more.
        list.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        try (AutoCloseable failing = AppHost.answering(null)) { // a load-more that fails asks for page 2 again
            AppHost.pull(page.findViewById(R.id.refreshLayout), false);
        }
        AppHost.pull(page.findViewById(R.id.refreshLayout), false);
        // 20 from page 1 plus the one pack on page 2 gives 21; had the failed request still moved
        // the page number on, the next pull would ask for page 3, get nothing, and leave 20.
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void aLabelTabsPullEndsWhenTheServerHasNoPacksToSend() throws Exception {
        BackendServer server = AppHost.boot();
        String moderator = TestAccount.signIn(server, "d15-mod", "13800000009");
        String token = TestAccount.signIn(server, "d15-home", "13900015601");
        View home = Steps.tab(AppHost.mainScreen(), 0);
        AppHost.tap(home.findViewById(R.id.tab), "大叔");
        View page = Steps.page(home, R.id.vp_floder_page);
        try (AutoCloseable empty = AppHost.answering("00000")) {
            AppHost.pull(page.findViewById(R.id.refreshLayout), true);
        }
        // The pack is published only after the empty refresh, so the second refresh shows that the
        // list still reloads after an answer with no data.
        Steps.passedPack("d15-home", token, "d15-mod", moderator, "大叔包0", "qb_dashu");
        AppHost.pull(page.findViewById(R.id.refreshLayout), true);
        assertEquals(Arrays.asList("大叔包0"), Steps.column(page.findViewById(R.id.recyclerview), R.id.tv_title));
    }

    @Test
    public void aSectionsMoreListsThatSection() throws Exception {
        AppHost.boot();
        MainActivity main = AppHost.mainScreen();
        List<String> section = Steps.column((RecyclerView) main.findViewById(R.id.rv_origin), R.id.tv_title);
        main.findViewById(R.id.ll_origin_more).performClick();
        FloderMoreActivity more = AppHost.next(main);
        AppHost.settle();
        // The non-empty check keeps the prefix comparison below from passing with an empty
        // section.
        assertFalse(section.isEmpty());
        // The home section's titles must be the first titles on its 更多 screen, in the same order.
        assertEquals(section, Steps.column((RecyclerView) more.findViewById(R.id.recyclerview), R.id.tv_title).subList(0, section.size()));
    }

    @Test
    public void aSectionsMoreRefreshesAgainAfterAnAnswerWithNoData() throws Exception {
        BackendServer server = AppHost.boot();
        String moderator = TestAccount.signIn(server, "d25-mod", "13800000009");
        String token = TestAccount.signIn(server, "d25-more", "13900025001");
        MainActivity main = AppHost.mainScreen();
        main.findViewById(R.id.ll_new_more).performClick();
        FloderMoreActivity more = AppHost.next(main);
        AppHost.settle();
        try (AutoCloseable empty = AppHost.answering("00000")) {
            AppHost.pull(more.findViewById(R.id.refreshLayout), true);
        }
        // The new pack must come first on the refresh after the empty answer, showing that the 更多
        // list reloads after it.
        Steps.passedPack("d25-more", token, "d25-mod", moderator, "新来的包", "d25_more");
        AppHost.pull(more.findViewById(R.id.refreshLayout), true);
        assertEquals("新来的包", Steps.column((RecyclerView) more.findViewById(R.id.recyclerview), R.id.tv_title).get(0));
    }
}
