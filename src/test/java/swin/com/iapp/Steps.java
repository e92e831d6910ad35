package swin.com.iapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.util.AesUtil;

/** A user's steps through the app's real views, shared by the job tests. */
final class Steps {

    private Steps() {
    }

    /** The view of a pager's current page. */
    static View page(View root, int pagerId) {
        ViewPager pager = root.findViewById(pagerId);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Opens a main-screen tab (0 首页 ... 3 我的) and returns its page. */
    static View tab(MainActivity main, int index) throws InterruptedException {
        ViewGroup screen = (ViewGroup) main.findViewById(R.id.vp_home_page).getParent();
        ((ViewGroup) screen.getChildAt(screen.getChildCount() - 1)).getChildAt(index).performClick(); // the tab bar
        AppHost.settle();
        return page(main.getWindow().getDecorView(), R.id.vp_home_page);
    }

    /** Opens a pack from its label's tab on 首页. */
    static FloderDetailActivity openPack(MainActivity main, String label, String pack) throws Exception {
        View home = tab(main, 0);
        AppHost.tap(home.findViewById(R.id.tab), label);
        row((RecyclerView) page(home, R.id.vp_floder_page).findViewById(R.id.recyclerview), pack).performClick();
        FloderDetailActivity detail = AppHost.next(main);
        AppHost.settle();
        return detail;
    }

    /** The row of a list that shows the text, scrolled into view. */
    static View row(RecyclerView list, String text) {
        for (int at = 0; at < list.getAdapter().getItemCount(); at++) {
            list.scrollToPosition(at);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppHost.visibleTexts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError(text + " is not in the list");
    }

    /** The texts of one view in the shown rows of a list. */
    static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** A pack as getVoiceList answers the user (floderInfo, voiceList, shareInfo). */
    static JsonObject pack(String device, String token, String id) throws Exception {
        return data(TestAccount.call("voice/v1/getVoiceList", AppConfig.ENCRYPT_KEY, device, token, "floderId", id,
                "page", "1"), AppConfig.ENCRYPT_KEY).getAsJsonObject();
    }

    /** Makes a pack of a label for a signed-in device, has the moderator pass it, and returns its id. */
    static String passedPack(String device, String token, String moderatorDevice, String moderator, String name,
                             String label) throws Exception {
        TestAccount.call("voice/v1/createVoiceFloder", AppConfig.key, device, token,
                "name", name, "imageUrl", "cover", "floderType", label);
        JsonArray packs = data(TestAccount.call("voice/v2/getSelfFloder", AppConfig.AES_KEY, device, token),
                AppConfig.AES_KEY).getAsJsonObject().getAsJsonArray("floderList");
        String id = packs.get(packs.size() - 1).getAsJsonObject().get("id").getAsString();
        TestAccount.call("voice/v1/handelVoiceFloder", AppConfig.aesKey, moderatorDevice, moderator, "id", id, "floderFlag", "0");
        return id;
    }

    static String floderId(FloderDetailActivity detail) {
        return ((VoiceFloderBean) detail.getIntent().getSerializableExtra("voiceFloderBean")).getId();
    }

    /** The data of a raw call's answer, decrypted with the key. */
    static JsonElement data(JsonObject answer, String key) {
        return JsonParser.parseString(AesUtil.decrypt(key, answer.get("data").getAsString()));
    }
}
