/*
 * Checks following from the UI against what the test backend stores: follow and unfollow from a
 * found user's page, unfollow and refollow from the follows list, the fans list, and both lists
 * refreshing after a no-data answer. Accounts are set up with signIn. Follows made outside the UI
 * go through the follow helper, and results are read back with the follows helper.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.AesUtil;

/** People: following from a user's page, unfollowing and following again from the follows list, the fans list. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.boot();
    }

    /** The names of the users that a signed-in device follows, as the server has them. */
    private static List<String> follows(String deviceId, String token) throws Exception {
        // Calls myFollowList for the device and token, decrypts the data field with AES_KEY and
        // collects each user's userName from the JSON array.
        List<String> names = new ArrayList<>();
        for (JsonElement u : JsonParser.parseString(AesUtil.decrypt(AppConfig.AES_KEY, TestAccount.call(
                "follow/v1/myFollowList", AppConfig.AES_KEY, deviceId, token).get("data").getAsString())).getAsJsonArray()) {
            names.add(u.getAsJsonObject().get("userName").getAsString());
        }
        return names;
    }

    /**
     * An addFollow call with followState "0" is how these tests make a follow without the UI;
     * mobile names the user to follow.
     */
    private static void follow(String deviceId, String token, String mobile) throws Exception {
        TestAccount.call("follow/v1/addFollow", AppConfig.AES_KEY, deviceId, token, "mobile", mobile, "followState", "0");
    }

    @Test
    public void followingThenUnfollowingAFoundUserIsStored() throws Exception {
        String token = TestAccount.signIn(server, "dev-follow", "13900000101");
        MainActivity main = AccountTest.open("音圈");
        main.findViewById(R.id.tv_search).performClick();
        SearchActivity search = AppHost.next(main);
        EditText words = search.findViewById(R.id.et_search);
        words.setText("阿哲");
        // Firing the search action on the field runs the search, as the keyboard's search key
        // would.
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();
        ((RecyclerView) search.findViewById(R.id.rv_yonghu)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first row of the user results was tapped, opening that user's page.
        UserDetailActivity page = AppHost.next(search);
        AppHost.settle();

        Button follow = page.findViewById(R.id.btn_guanzhu);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        AppHost.settle();
        // The label flips to 取消关注 after the server answers, and the server's list then holds only
        // the found user.
        assertEquals("取消关注", follow.getText().toString());
        assertEquals(Arrays.asList("阿哲"), follows("dev-follow", token));
        follow.performClick();
        AppHost.settle();
        // A second tap unfollows: the label returns and the server list is empty.
        assertEquals("关注", follow.getText().toString());
        assertTrue(follows("dev-follow", token).isEmpty());
    }

    @Test
    public void unfollowingAndFollowingAgainFromTheFollowsListIsStored() throws Exception {
        String token = TestAccount.signIn(server, "dev-follows", "13900000102");
        follow("dev-follows", token, "13800000001");
        MainActivity main = AccountTest.open("我的");
        main.findViewById(R.id.ll_follow).performClick();
        MyAttentionActivity list = AppHost.next(main);
        AppHost.settle();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // A row shows the user's name, intro and the button, in that order.
        assertEquals(Arrays.asList("小鹿", "喜欢收集好玩的声音", "取消关注"), AppHost.visibleTexts(rows.getChildAt(0)));
        rows.getChildAt(0).findViewById(R.id.btn_guanzhu).performClick();
        AppHost.settle();
        assertTrue(follows("dev-follows", token).isEmpty());
        // The row stays after an unfollow, with the button relabelled 去关注 so the user can be
        // followed again right there.
        Button again = rows.getChildAt(0).findViewById(R.id.btn_guanzhu);
        assertEquals("去关注", again.getText().toString());
        again.performClick();
        AppHost.settle();
        assertEquals(Arrays.asList("小鹿"), follows("dev-follows", token));
        // Refollowing stores the follow and brings the 取消关注 label back.
        assertEquals("取消关注", ((Button) rows.getChildAt(0).findViewById(R.id.btn_guanzhu)).getText().toString());
    }

    @Test
    public void theFansListShowsTheFans() throws Exception {
        TestAccount.signIn(server, "dev-star", "13900000103");
        // Each fan signs in on its own device and follows the star by mobile.
        follow("dev-fan1", TestAccount.signIn(server, "dev-fan1", "13800000001"), "13900000103");
        follow("dev-fan2", TestAccount.signIn(server, "dev-fan2", "13800000002"), "13900000103");
        // The star signs in again after the fans, so the star's sign-in is the latest one when the
        // 我的 screen opens.
        TestAccount.signIn(server, "dev-star", "13900000103");
        MainActivity main = AccountTest.open("我的");
        main.findViewById(R.id.ll_fensi).performClick();
        MyFansActivity fans = AppHost.next(main);
        AppHost.settle();
        List<String> names = new ArrayList<>();
        RecyclerView rows = fans.findViewById(R.id.recyclerview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The first text in each row is the name. Names are sorted because the list order is
            // not checked.
            names.add(AppHost.visibleTexts(rows.getChildAt(i)).get(0));
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("小鹿", "阿哲"), names);
    }

    @Test
    public void theFollowsAndFansListsRefreshAgainAfterAnAnswerWithNoData() throws Exception {
        String fan = TestAccount.signIn(server, "dev-fan3", "13800000001");
        String token = TestAccount.signIn(server, "dev-lists", "13900000104");
        MainActivity main = AccountTest.open("我的");
        main.findViewById(R.id.ll_follow).performClick();
        MyAttentionActivity follows = AppHost.next(main);
        main.findViewById(R.id.ll_fensi).performClick();
        MyFansActivity fans = AppHost.next(main);
        AppHost.settle();
        // Both lists are opened while empty and first refreshed with the no-data answer, scoped to
        // the try block.
        try (AutoCloseable noData = AppHost.answering("00000")) {
            AppHost.pull(follows.findViewById(R.id.refreshLayout), true);
            AppHost.pull(fans.findViewById(R.id.refreshLayout), true);
        }
        // Adding a follow and a fan afterwards and pulling again shows that a no-data answer does
        // not stop later refreshes from loading.
        follow("dev-lists", token, "13800000002");
        follow("dev-fan3", fan, "13900000104");
        AppHost.pull(follows.findViewById(R.id.refreshLayout), true);
        AppHost.pull(fans.findViewById(R.id.refreshLayout), true);
        assertTrue(AppHost.visibleTexts(follows.findViewById(R.id.recyclerview)).contains("阿哲"));
        assertTrue(AppHost.visibleTexts(fans.findViewById(R.id.recyclerview)).contains("小鹿"));
    }
}
