/*
 * Drives the liked-packs screen and the voice-author request against the booted backend, mixing
 * direct API calls made through TestAccount with clicks on the real activities. Each test signs in
 * through Mine and reads the session token the app stored under user_token. It uses that token to
 * change server state, such as liking, creating or approving a pack, before checking what the UI
 * shows. The author test signs the moderator in first so that account's token can approve the new
 * pack. The refresh test wraps one pull in AppHost.answering, so the next, unwrapped pull shows
 * whether the list recovers.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.PrefsUtil;

/** 我的喜欢 lists the liked packs; a voice-author request is granted once a pack of the user has passed review. */
@RunWith(RobolectricTestRunner.class)
public class LikesAndAuthorTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The booted server is kept so the Mine helpers can sign each test's user into it.
        server = AppHost.boot();
    }

    @Test
    public void likedPacksListWhatWasLiked() throws Exception {
        MainActivity main = Mine.open(server, "dev-likes", "13516000501");
        String token = PrefsUtil.getString(main, "user_token", "");
        // The category's pack list comes back AES-encrypted in the data field, so it is decrypted
        // with the same key before its first entry is taken as the pack to like.
        String data = TestAccount.call("voice/v1/getFloder", AppConfig.AES_KEY, "dev-likes", token, "floderType", "qb_tuwei")
                .get("data").getAsString();
        JsonElement liked = JsonParser.parseString(AesUtil.decrypt(AppConfig.AES_KEY, data)).getAsJsonArray().get(0);
        // The like goes through the API rather than a click, so the likes screen opened next must
        // load it from the server.
        TestAccount.call("voice/v1/likeFloder", AppConfig.ENCRYPT_KEY, "dev-likes", token,
                "floderId", liked.getAsJsonObject().get("id").getAsString());

        LikeVoiceFloderActivity likes = Mine.click(main, R.id.tv_my_xihuan);
        RecyclerView packs = likes.findViewById(R.id.rv_yuyinbao);
        // Exactly one row shows that the list holds only the liked pack, and its first visible
        // text must be that pack's name.
        assertEquals(1, packs.getChildCount());
        assertEquals(liked.getAsJsonObject().get("name").getAsString(), AppHost.visibleTexts(packs.getChildAt(0)).get(0));
    }

    @Test
    public void aVoiceAuthorRequestFromItsBannerNeedsAPassedPack() throws Exception {
        String moderator = TestAccount.signIn(server, "dev-moderator", "13800000009");
        MainActivity main = Mine.start(server, "dev-author", "13516000511");
        VoiceAuthActivity auth = Mine.banner(main, VoiceAuthActivity.class);
        // This first attempt comes before the user has any pack, so the refusal toast checked
        // below is expected.
        auth.findViewById(R.id.btn_voice_auth).performClick();
        AppHost.settle();
        assertEquals("至少有一个审核通过的语音包才能申请认证", ShadowToast.getTextOfLatestToast());

        String token = PrefsUtil.getString(main, "user_token", "");
        // The pack is created through the API as the same user; it has not been reviewed until the
        // moderator acts on it.
        TestAccount.call("voice/v1/createVoiceFloder", AppConfig.key, "dev-author", token,
                "name", "认证的包", "imageUrl", "/cover/a.png", "floderType", "e_gao");
        // The decrypted getSelfFloder data is an object whose floderList holds the user's packs,
        // and the first entry is taken as the pack just created.
        String id = JsonParser.parseString(AesUtil.decrypt(AppConfig.AES_KEY, TestAccount.call("voice/v2/getSelfFloder",
                AppConfig.AES_KEY, "dev-author", token).get("data").getAsString())).getAsJsonObject()
                .getAsJsonArray("floderList").get(0).getAsJsonObject().get("id").getAsString();
        // The moderator's token handles the new pack with floderFlag 1, and after that the same
        // button is expected to succeed.
        TestAccount.call("voice/v1/handelVoiceFloder", AppConfig.aesKey, "dev-moderator", moderator, "id", id, "floderFlag", "1");
        auth.findViewById(R.id.btn_voice_auth).performClick();
        AppHost.settle();
        assertEquals("认证成功，打赏收益将计入钱包", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likedPacksRefreshAgainAfterAnAnswerWithNoData() throws Exception {
        MainActivity main = Mine.open(server, "dev-likes2", "13516000502");
        String token = PrefsUtil.getString(main, "user_token", "");
        LikeVoiceFloderActivity likes = Mine.click(main, R.id.tv_my_xihuan);
        // Only this pull sees the stubbed answer; closing the resource ends the stub, so the later
        // pull reaches the real server.
        try (AutoCloseable empty = AppHost.answering("00000")) {
            AppHost.pull(likes.findViewById(R.id.refreshLayout), true);
        }
        String data = TestAccount.call("voice/v1/getFloder", AppConfig.AES_KEY, "dev-likes2", token, "floderType", "qb_tuwei")
                .get("data").getAsString();
        TestAccount.call("voice/v1/likeFloder", AppConfig.ENCRYPT_KEY, "dev-likes2", token, "floderId",
                JsonParser.parseString(AesUtil.decrypt(AppConfig.AES_KEY, data)).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString());
        // The like is added after the stubbed refresh, so an item count of 1 shows the list still
        // refreshes instead of staying stuck after the no-data answer.
        AppHost.pull(likes.findViewById(R.id.refreshLayout), true);
        assertEquals(1, ((RecyclerView) likes.findViewById(R.id.rv_yuyinbao)).getAdapter().getItemCount());
    }
}
