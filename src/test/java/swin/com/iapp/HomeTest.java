package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonElement;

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
        passedPacks(token, moderator, 21, "吃鸡包", "qb_chiji");
        View home = Steps.tab(main, 0);
        AppHost.tap(home.findViewById(R.id.tab), "吃鸡");
        View page = Steps.page(home, R.id.vp_floder_page);
        RecyclerView list = page.findViewById(R.id.recyclerview);
        assertEquals("吃鸡包0", Steps.column(list, R.id.tv_title).get(0));
        assertEquals(20, list.getAdapter().getItemCount());

        list.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        try (AutoCloseable failing = AppHost.answering(null)) { // a load-more that fails asks for page 2 again
            AppHost.pull(page.findViewById(R.id.refreshLayout), false);
        }
        AppHost.pull(page.findViewById(R.id.refreshLayout), false);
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
        passedPacks(token, moderator, 1, "大叔包", "qb_dashu");
        AppHost.pull(page.findViewById(R.id.refreshLayout), true);
        assertEquals(Arrays.asList("大叔包0"), Steps.column(page.findViewById(R.id.recyclerview), R.id.tv_title));
    }

    /** Packs of a label made by d15-home, named name0, name1...; then the moderator passes d15-home's packs. */
    private static void passedPacks(String token, String moderator, int count, String name, String label) throws Exception {
        for (int i = 0; i < count; i++) {
            TestAccount.call("voice/v1/createVoiceFloder", AppConfig.key, "d15-home", token,
                    "name", name + i, "imageUrl", "cover", "floderType", label);
        }
        for (JsonElement pack : Steps.data(TestAccount.call("voice/v2/getSelfFloder", AppConfig.AES_KEY, "d15-home", token),
                AppConfig.AES_KEY).getAsJsonObject().getAsJsonArray("floderList")) {
            TestAccount.call("voice/v1/handelVoiceFloder", AppConfig.aesKey, "d15-mod", moderator,
                    "id", pack.getAsJsonObject().get("id").getAsString(), "floderFlag", "0");
        }
    }

    @Test
    public void aSectionsMoreListsThatSection() throws Exception {
        AppHost.boot();
        MainActivity main = AppHost.mainScreen();
        List<String> section = Steps.column((RecyclerView) main.findViewById(R.id.rv_origin), R.id.tv_title);
        main.findViewById(R.id.ll_origin_more).performClick();
        FloderMoreActivity more = AppHost.next(main);
        AppHost.settle();
        assertFalse(section.isEmpty());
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
        TestAccount.call("voice/v1/createVoiceFloder", AppConfig.key, "d25-more", token,
                "name", "新来的包", "imageUrl", "cover", "floderType", "d25_more");
        JsonElement pack = Steps.data(TestAccount.call("voice/v2/getSelfFloder", AppConfig.AES_KEY, "d25-more", token),
                AppConfig.AES_KEY).getAsJsonObject().getAsJsonArray("floderList").get(0);
        TestAccount.call("voice/v1/handelVoiceFloder", AppConfig.aesKey, "d25-mod", moderator,
                "id", pack.getAsJsonObject().get("id").getAsString(), "floderFlag", "0");
        AppHost.pull(more.findViewById(R.id.refreshLayout), true);
        assertEquals("新来的包", Steps.column((RecyclerView) more.findViewById(R.id.recyclerview), R.id.tv_title).get(0));
    }
}
