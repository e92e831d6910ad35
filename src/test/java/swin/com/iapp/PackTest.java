/*
 * Exercises a pack's detail page against the test backend: the voice list, reporting, liking,
 * batch download for non-VIP and VIP accounts, rewards and their ranking, and the owner's move,
 * featured and delete tools. Each UI step is checked against the server through direct API calls,
 * mostly via Steps.pack, which returns the pack with its voiceList and floderInfo. upload puts
 * clips into a pack the way the upload screen does. rewardSheet and reward open and use the reward
 * popup.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.UpyunUploader;

/** A pack's page: its voices, report, like, batch download, reward, and the owner's own tools. */
@RunWith(RobolectricTestRunner.class)
public class PackTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.boot();
    }

    /**
     * Collects one field from every voiceList entry in server order; getAsString fails if an entry
     * lacks the field.
     */
    private static List<String> names(JsonObject pack, String field) {
        List<String> names = new ArrayList<>();
        for (JsonElement voice : pack.getAsJsonArray("voiceList")) {
            names.add(voice.getAsJsonObject().get(field).getAsString());
        }
        return names;
    }

    @Test
    public void thePageListsTheVoicesStoresAReportAndCountsALikeOnce() throws Exception {
        String token = TestAccount.signIn(server, "d15-pack", "13900015604");
        FloderDetailActivity detail = Steps.openPack(AppHost.mainScreen(), "网抑云", "网抑云时间");
        String id = Steps.floderId(detail);
        RecyclerView voices = detail.findViewById(R.id.recyclerview);
        List<String> shown = Steps.column(voices, R.id.tv_voice_name);
        // Only the laid-out rows are read, so the server's names are cut to the same count and
        // must match in order.
        assertEquals(names(Steps.pack("d15-pack", token, id), "name").subList(0, shown.size()), shown);

        voices.getChildAt(0).findViewById(R.id.tv_report).performClick();
        // The first report reason is chosen from the list shown, and the server must store it in
        // the first voice's reportMsg.
        LocalClipsTest.item(AppConfig.REPORT_REASONS[0]);
        assertTrue(names(Steps.pack("d15-pack", token, id), "reportMsg").get(0).contains(AppConfig.REPORT_REASONS[0]));

        int likes = Integer.parseInt(((TextView) detail.findViewById(R.id.tv_zan)).getText().toString());
        detail.findViewById(R.id.ll_zan).performClick();
        AppHost.settle();
        // The second tap must not count again: both the on-screen count and the server's likeCount
        // end one above the start.
        detail.findViewById(R.id.ll_zan).performClick();
        AppHost.settle();
        assertEquals(String.valueOf(likes + 1), ((TextView) detail.findViewById(R.id.tv_zan)).getText().toString());
        assertEquals(likes + 1, Steps.pack("d15-pack", token, id).getAsJsonObject("floderInfo").get("likeCount").getAsInt());
    }

    @Test
    public void batchDownloadAsksANonVipToOpenVip() throws Exception {
        TestAccount.signIn(server, "d15-batch1", "13900015605");
        Steps.openPack(AppHost.mainScreen(), "御姐", "御姐撩人").findViewById(R.id.btn_jiajing).performClick();
        AppHost.settle();
        // A non-VIP gets the open-VIP dialog instead of a download.
        assertTrue(AppHost.dialogTexts().containsAll(Arrays.asList("开通会员可以批量下载语音包哦", "开通会员")));
    }

    @Test
    public void batchDownloadGivesAVipEveryVoiceInTheChosenGroup() throws Exception {
        String token = TestAccount.signInAsVip(server, "d15-batch2", "13900015606");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File group = new File(FileUtils.getGroupDir(), "批量");
        // mkdirs returns true only when it creates the folder, so the group starts empty and every
        // file in it comes from this download.
        assertTrue(group.mkdirs());

        FloderDetailActivity detail = Steps.openPack(AppHost.mainScreen(), "御姐", "御姐撩人");
        detail.findViewById(R.id.btn_jiajing).performClick();
        AppHost.settle();
        // Choosing the 批量 row in the group dialog saves the pack's voices into that folder.
        Steps.row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_recycleview), "批量").performClick();
        AppHost.settle();
        List<String> saved = new ArrayList<>();
        for (String file : group.list()) {
            // Extensions are dropped before comparing. A file name without a dot would make
            // lastIndexOf return -1 and substring throw.
            saved.add(file.substring(0, file.lastIndexOf('.')));
        }
        List<String> voices = names(Steps.pack("d15-batch2", token, Steps.floderId(detail)), "name");
        Collections.sort(saved);
        Collections.sort(voices);
        // Both lists are sorted, so the check is that each voice is saved exactly once with
        // nothing extra, in any order.
        assertEquals(voices, saved);
    }

    /**
     * Reads an account's coin balance from the server: Steps.data unwraps the response with
     * YINBI_KEY, and yinbiAmount is taken from it.
     */
    private static int coins(String device, String token) throws Exception {
        return Steps.data(TestAccount.call("user/v1/getYinbiInfo", AppConfig.ENCRYPT_KEY, device, token), AppConfig.YINBI_KEY)
                .getAsJsonObject().get("yinbiAmount").getAsInt();
    }

    /** Taps 打赏 and returns the reward sheet. */
    private static View rewardSheet(FloderDetailActivity detail) throws InterruptedException {
        detail.findViewById(R.id.tv_dashang).performClick();
        AppHost.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Chooses a reward tile on the sheet and confirms; in these tests R.id.rl_two is the 5-coin
     * tile.
     */
    private static void reward(FloderDetailActivity detail, int tile) throws InterruptedException {
        View sheet = rewardSheet(detail);
        sheet.findViewById(tile).performClick();
        sheet.findViewById(R.id.tv_dashang).performClick();
        AppHost.settle();
    }

    @Test
    public void aRewardMovesCoinsToTheOwnerAShortPurseLeadsToTheCoinScreenAndTheRankingGoesByAmountOrTime() throws Exception {
        String owner = TestAccount.signIn(server, "d15-owner", "13800000002"); // 阿哲 owns 网抑云时间
        String rival = TestAccount.signIn(server, "d15-rival", "13900015608");
        // The rival is given 10 coins and rewards all of them through the API, so the ranking
        // holds a 10 before the giver's 5.
        server.credit("13900015608", 10, 0);
        String token = TestAccount.signIn(server, "d15-giver", "13900015607");
        FloderDetailActivity detail = Steps.openPack(AppHost.mainScreen(), "网抑云", "网抑云时间");
        TestAccount.call("user/v1/yinbiReward", AppConfig.ENCRYPT_KEY, "d15-rival", rival,
                "floderId", Steps.floderId(detail), "rewardAmount", "10");

        reward(detail, R.id.rl_two); // 5 coins from an empty purse
        // With nothing in the purse the app asks to recharge, and the positive button opens the
        // coin screen.
        LocalClipsTest.button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.started(detail).contains(MusicIconActivity.class.getName()));

        // Checking in fills the purse. Both balances are read right before the reward, so the
        // 5-coin move is measured exactly.
        TestAccount.call("user/v1/sign", AppConfig.SIGN_AES_KEY, "d15-giver", token);
        int purse = coins("d15-giver", token);
        int earned = coins("d15-owner", owner);
        reward(detail, R.id.rl_two);
        assertEquals(purse - 5, coins("d15-giver", token));
        assertEquals(earned + 5, coins("d15-owner", owner));

        rewardSheet(detail).findViewById(R.id.tv_look_bangdan).performClick();
        FloderRewardRecordActivity ranking = AppHost.next(detail);
        AppHost.settle();
        RecyclerView rows = ranking.findViewById(R.id.recyclerview);
        // The ranking first goes by amount, largest first.
        assertEquals(Arrays.asList("10", "5"), Steps.column(rows, R.id.tv_reward));
        AppHost.tap(ranking.findViewById(R.id.title_bar), "最热"); // the sort shown; a tap turns it to 最新
        assertEquals(Arrays.asList("打赏排行", "最新"), AppHost.visibleTexts(ranking.findViewById(R.id.title_bar)));
        // After the switch to 最新, the giver's later 5 comes before the rival's earlier 10.
        assertEquals(Arrays.asList("5", "10"), Steps.column(rows, R.id.tv_reward));
        List<String> times = Steps.column(rows, R.id.tv_user_introduce);
        // The times are fixed-width and zero-padded, so comparing the strings orders them like the
        // times. Equal is allowed, since both rewards can fall in the same minute.
        assertTrue(times.toString(), times.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d") && times.get(0).compareTo(times.get(1)) >= 0);
    }

    /** Puts a clip into one of the owner's packs as the upload screen does: the file, then uploadVoice. */
    static void upload(String device, String token, String packId, String name) throws Exception {
        File clip = File.createTempFile("clip", ".wav");
        // The file holds only RIFF and the clip's name, and the server knows it by the key built
        // from the temp file's name.
        Files.write(clip.toPath(), ("RIFF " + name).getBytes(StandardCharsets.UTF_8));
        String key = "/upload/pack-test/" + clip.getName();
        // The file goes to the uploader first, and settle lets that finish. uploadVoice then ties
        // the stored key to the pack under the given name plus .wav.
        new UpyunUploader().upload(clip.getPath(), key, null);
        AppHost.settle();
        TestAccount.call("voice/v1/uploadVoice", AppConfig.encryptKey, device, token, "floderId", packId,
                "fileName", name + ".wav", "voiceUrl", key);
    }

    @Test
    public void theOwnerMovesChosenVoicesAppliesForFeaturedAndDeletesAVoice() throws Exception {
        String token = TestAccount.signIn(server, "d15-own", "13800000001"); // 小鹿 owns 广西靓仔日常 and 王者开黑
        String from = null, to = null;
        // Finds the two packs by name in the owner's list; an id stays null if its pack is
        // missing.
        for (JsonElement pack : Steps.data(TestAccount.call("voice/v2/getSelfFloder", AppConfig.AES_KEY, "d15-own", token),
                AppConfig.AES_KEY).getAsJsonObject().getAsJsonArray("floderList")) {
            String name = pack.getAsJsonObject().get("name").getAsString();
            from = name.equals("广西靓仔日常") ? pack.getAsJsonObject().get("id").getAsString() : from;
            to = name.equals("王者开黑") ? pack.getAsJsonObject().get("id").getAsString() : to;
        }
        // Two fresh clips are added to the source pack, so the move and delete below act on known
        // voices.
        upload("d15-own", token, from, "移走");
        upload("d15-own", token, from, "删掉");
        MainActivity main = AppHost.mainScreen();
        AppHost.tap(Steps.tab(main, 3), "我的作品");
        MyUploadActivity mine = AppHost.next(main);
        AppHost.settle();
        Steps.row((RecyclerView) mine.findViewById(R.id.recyclerview), "广西靓仔日常").performClick();
        FloderDetailActivity detail = AppHost.next(mine);
        AppHost.settle();
        RecyclerView voices = detail.findViewById(R.id.recyclerview);

        // Ticking a row's checkbox selects it for the batch move.
        Steps.row(voices, "移走").findViewById(R.id.rl_checkbox).performClick();
        detail.findViewById(R.id.btn_jiaocheng).performClick(); // 批量移动
        MoveVoiceFloderActivity move = AppHost.next(detail);
        AppHost.settle();
        Steps.row((RecyclerView) move.findViewById(R.id.rv_yuyinbao), "王者开黑").performClick();
        // Confirming the target pack moves the chosen voice, and the server must then list it in
        // the target pack.
        LocalClipsTest.button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(names(Steps.pack("d15-own", token, to), "name").contains("移走"));

        detail.findViewById(R.id.btn_jiajing).performClick(); // 申请加精
        AppHost.settle();
        assertEquals("已提交申请，请等待审核", ShadowToast.getTextOfLatestToast());

        // Deleting a voice needs confirming, after which the server no longer lists it in its
        // pack.
        Steps.row(voices, "删掉").findViewById(R.id.tv_delete).performClick();
        LocalClipsTest.button(DialogInterface.BUTTON_POSITIVE);
        assertFalse(names(Steps.pack("d15-own", token, from), "name").contains("删掉"));
    }

    @Test
    public void theRankingRefreshesAfterAnAnswerWithNoDataAndAsksAFailedPageAgain() throws Exception {
        // The pack id is fetched once, with the first giver's token, as the first pack of type
        // qb_yujie; the test expects this to be the pack opened below.
        String id = null;
        for (int i = 0; i < 21; i++) {
            // %02d gives the 21 givers distinct numbers ending 00 to 20. Each is credited 10 coins
            // and rewards all 10, so the ranking should end with 21 rows.
            String mobile = String.format("139000256%02d", i);
            String token = TestAccount.signIn(server, "d25-giver" + i, mobile);
            if (id == null) {
                id = Steps.data(TestAccount.call("voice/v1/getFloder", AppConfig.AES_KEY, "d25-giver0", token,
                        "floderType", "qb_yujie"), AppConfig.AES_KEY).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
            }
            server.credit(mobile, 10, 0);
            TestAccount.call("user/v1/yinbiReward", AppConfig.ENCRYPT_KEY, "d25-giver" + i, token, "floderId", id, "rewardAmount", "10");
        }
        FloderDetailActivity detail = Steps.openPack(AppHost.mainScreen(), "御姐", "御姐撩人");
        rewardSheet(detail).findViewById(R.id.tv_look_bangdan).performClick();
        FloderRewardRecordActivity ranking = AppHost.next(detail);
        AppHost.settle();
        RecyclerView rows = ranking.findViewById(R.id.recyclerview);
        // The first refresh gets the no-data answer, and the try block closes that override before
        // the list is scrolled.
        try (AutoCloseable empty = AppHost.answering("00000")) {
            AppHost.pull(ranking.findViewById(R.id.refreshLayout), true);
        }
        // Scrolling near the end sets up the next pull to load the following page.
        rows.scrollToPosition(19);
        AppHost.settle();
        // That page request meets the failing answer. The plain pull after it must ask for the
        // page again and bring the list to all 21 rewards, none lost or doubled.
        try (AutoCloseable failing = AppHost.answering(null)) {
            AppHost.pull(ranking.findViewById(R.id.refreshLayout), false);
        }
        AppHost.pull(ranking.findViewById(R.id.refreshLayout), false);
        assertEquals(21, rows.getAdapter().getItemCount());
    }

    @Test
    public void aDeletedVoiceLeavesTheOwnersPage() throws Exception {
        String token = TestAccount.signIn(server, "d25-own", "13800000001"); // 小鹿 owns 广西靓仔日常 and 王者开黑
        // Uses the first pack in the owner's list, whatever its name, and later finds its row by
        // that name.
        JsonElement pack = Steps.data(TestAccount.call("voice/v2/getSelfFloder", AppConfig.AES_KEY, "d25-own", token),
                AppConfig.AES_KEY).getAsJsonObject().getAsJsonArray("floderList").get(0);
        upload("d25-own", token, pack.getAsJsonObject().get("id").getAsString(), "删我");
        upload("d25-own", token, pack.getAsJsonObject().get("id").getAsString(), "留我");
        MainActivity main = AppHost.mainScreen();
        AppHost.tap(Steps.tab(main, 3), "我的作品");
        MyUploadActivity mine = AppHost.next(main);
        AppHost.settle();
        Steps.row((RecyclerView) mine.findViewById(R.id.recyclerview), pack.getAsJsonObject().get("name").getAsString()).performClick();
        FloderDetailActivity detail = AppHost.next(mine);
        AppHost.settle();
        RecyclerView voices = detail.findViewById(R.id.recyclerview);
        Steps.row(voices, "删我").findViewById(R.id.tv_delete).performClick();
        LocalClipsTest.button(DialogInterface.BUTTON_POSITIVE);
        // Only the deleted clip leaves the list; the other clip uploaded alongside it stays.
        assertFalse(AppHost.visibleTexts(voices).contains("删我"));
        assertTrue(AppHost.visibleTexts(voices).contains("留我"));
    }
}
