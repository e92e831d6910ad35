/*
 * Covers SearchActivity, opened from the 音圈 tab, and its see-more screens for users, voices and
 * packs. The search helper types the words and fires IME_ACTION_SEARCH on the field. Tests seed
 * the server through TestAccount, Steps and PackTest. Two tests pull to refresh while
 * AppHost.answering forces a response code, change the data, then pull again to show the lists
 * still reload.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.AesUtil;

/** Search: the stored users, voices and packs that words find, a full list's further pages, a blank word. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.boot();
    }

    /** Opens the search from the 共享大厅 tab. */
    private static SearchActivity openSearch() throws Exception {
        MainActivity main = AccountTest.open("音圈");
        main.findViewById(R.id.tv_search).performClick();
        return AppHost.next(main);
    }

    private static void search(SearchActivity screen, String words) throws Exception {
        EditText field = screen.findViewById(R.id.et_search);
        field.setText(words);
        // Fires the search action on the field as the keyboard would; the settle lets the results
        // be shown before the caller reads them.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();
    }

    @Test
    public void wordsFindTheStoredPacksVoicesAndUsers() throws Exception {
        TestAccount.signIn(server, "dev-search", "13900000111");
        SearchActivity screen = openSearch();
        search(screen, "哈哈");
        List<String> texts = AppHost.visibleTexts(screen.getWindow().getDecorView());
        // 哈哈 must find a pack and a voice but not the user 小鹿, and the second search then shows
        // the earlier results are replaced, not added to.
        assertTrue(texts.toString(), texts.contains("沙雕日常") && texts.contains("哈哈哈") && !texts.contains("小鹿"));
        search(screen, "小鹿");
        texts = AppHost.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("小鹿") && !texts.contains("沙雕日常"));
    }

    @Test
    public void aFullListLoadsMoreWhenPulledUpAtItsEnd() throws Exception {
        // 21 accounts, one more than the first page of 20, so a second page exists; the %02d
        // suffix gives numbers 13900000200 to 13900000220.
        for (int i = 0; i < 21; i++) {
            TestAccount.signIn(server, "dev-many" + i, String.format("139000002%02d", i));
        }
        SearchActivity screen = openSearch();
        search(screen, "用户");
        screen.findViewById(R.id.tv_yonghu_more).performClick();
        SearchUserActivity users = AppHost.next(screen);
        AppHost.settle();
        RecyclerView list = users.findViewById(R.id.rv_yonghu);
        // The first page holds exactly 20 users.
        assertEquals(20, list.getAdapter().getItemCount());

        // Scrolling to row 19, the last of the 20 loaded, puts the list at its end before the
        // pull.
        list.scrollToPosition(19);
        AppHost.settle();
        AppHost.pull(users.findViewById(R.id.refreshLayout), false);
        assertTrue(list.getAdapter().getItemCount() > 20);
    }

    @Test
    public void theFoundUsersRefreshAgainAfterAnAnswerWithNoData() throws Exception {
        String gone = TestAccount.signIn(server, "dev-gone", "13900000300");
        // The user's name is 用户 followed by the userId inside the token, read by decrypting it
        // with AppConfig.SECRET_KEY and parsing the result as JSON.
        String name = "用户" + JsonParser.parseString(AesUtil.decrypt(AppConfig.SECRET_KEY, gone)).getAsJsonObject().get("userId").getAsString();
        TestAccount.signIn(server, "dev-finder", "13900000301");
        SearchActivity screen = openSearch();
        search(screen, name);
        screen.findViewById(R.id.tv_yonghu_more).performClick();
        SearchUserActivity users = AppHost.next(screen);
        AppHost.settle();
        assertTrue(AppHost.visibleTexts(users.findViewById(R.id.rv_yonghu)).contains(name));
        // The try block limits the forced code 00000 to this one refresh; closing it lets later
        // calls reach the server as usual.
        try (AutoCloseable noData = AppHost.answering("00000")) {
            AppHost.pull(users.findViewById(R.id.refreshLayout), true);
        }
        TestAccount.call("bind/v1/deviceZhuxiao", AppConfig.AES_KEY, "dev-gone", gone); // the found user deletes the account
        AppHost.pull(users.findViewById(R.id.refreshLayout), true);
        // The name can only vanish if the refresh after the forced answer still reloaded from the
        // server.
        assertFalse(AppHost.visibleTexts(users.findViewById(R.id.rv_yonghu)).contains(name));
    }

    @Test
    public void aBlankWordIsAskedFor() throws Exception {
        TestAccount.signIn(server, "dev-blank", "13900000112");
        SearchActivity screen = openSearch();
        search(screen, "  ");
        // Two spaces count as blank, so the words are trimmed before the empty check.
        assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreVoicesAndPacksRefreshAgainAfterAnAnswerWithNoData() throws Exception {
        // The moderator's token is used below to pass the new pack and its voice.
        String moderator = TestAccount.signIn(server, "dev-search-mod", "13800000009");
        String token = TestAccount.signIn(server, "dev-search-more", "13900000113");
        SearchActivity screen = openSearch();
        search(screen, "离谱");
        screen.findViewById(R.id.tv_yuyin_more).performClick();
        SearchVoiceActivity voices = AppHost.next(screen);
        // The voices screen stays open while the packs screen is opened from the same search, so
        // both can be refreshed in the same try block.
        screen.findViewById(R.id.tv_yuyinbao_more).performClick();
        SearchVoiceFloderActivity packs = AppHost.next(screen);
        AppHost.settle();
        try (AutoCloseable empty = AppHost.answering("00000")) {
            AppHost.pull(voices.findViewById(R.id.refreshLayout), true);
            AppHost.pull(packs.findViewById(R.id.refreshLayout), true);
        }
        // a new pack and a voice in it, both passed by the moderator, that 离谱 finds
        String pack = Steps.passedPack("dev-search-more", token, "dev-search-mod", moderator, "离谱合集", "e_gao");
        PackTest.upload("dev-search-more", token, pack, "离谱了");
        String voice = Steps.pack("dev-search-more", token, pack).getAsJsonArray("voiceList").get(0).getAsJsonObject().get("id").getAsString();
        // The moderator's call with voiceFlag 0 passes the uploaded voice so that the search can
        // find it.
        TestAccount.call("voice/v1/handelVoice", AppConfig.aesKey, "dev-search-mod", moderator, "id", voice, "voiceFlag", "0");
        AppHost.pull(voices.findViewById(R.id.refreshLayout), true);
        AppHost.pull(packs.findViewById(R.id.refreshLayout), true);
        // Each count of 2 includes the new voice or pack, so it holds only if both screens
        // refreshed again after the forced answer.
        assertEquals(2, ((RecyclerView) voices.findViewById(R.id.rv_yuyin)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) packs.findViewById(R.id.rv_yuyinbao)).getAdapter().getItemCount());
    }
}
