/*
 * Checks the 音圈 tab of the main screen against the running server. For each of three sub-tabs, it
 * fetches page 1 of getVoice with that tab's type. It compares those names in order with the names
 * shown in the tab's list, which may show fewer rows than the server sent. It then downloads the
 * first voice of the last tab into a group picked in a dialog. One non-empty file named after the
 * voice must land there.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonElement;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.FileUtils;

/** 音圈: its tabs list the server's voices, and a download lands in the chosen group. */
@RunWith(RobolectricTestRunner.class)
public class ShareHallTest {

    @Test
    public void theTabsListTheServersVoicesAndADownloadLandsInTheChosenGroup() throws Exception {
        BackendServer server = AppHost.boot();
        String token = TestAccount.signIn(server, "d15-hall", "13900015602");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File group = new File(FileUtils.getGroupDir(), "音圈下载");
        // mkdirs must create the folder, so it starts empty and the single file counted below is
        // the download.
        assertTrue(group.mkdirs());
        View hall = Steps.tab(AppHost.mainScreen(), 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // 最热 loads after two seconds
        AppHost.settle();
        RecyclerView list = null;
        // Each pair holds the tab's label and the type sent to getVoice; after the loop, list
        // holds the last tab's list.
        for (String[] tab : new String[][] {{"最热", "zui_re"}, {"最新", "zui_xin"}, {"微信", "we_chat"}}) {
            AppHost.tap(hall.findViewById(R.id.tab), tab[0]);
            list = Steps.page(hall, R.id.vp_floder_page).findViewById(R.id.recyclerview);
            List<String> held = new ArrayList<>();
            for (JsonElement voice : Steps.data(TestAccount.call("voice/v1/getVoice", AppConfig.AES_KEY, "d15-hall", token,
                    "type", tab[1], "page", "1"), AppConfig.AES_KEY).getAsJsonArray()) {
                held.add(voice.getAsJsonObject().get("name").getAsString());
            }
            List<String> shown = Steps.column(list, R.id.tv_voice_name);
            assertFalse(tab[0], shown.isEmpty());
            // Only rows the RecyclerView has laid out are read, so the server's list is cut to
            // that many names before the in-order comparison.
            assertEquals(tab[0], held.subList(0, shown.size()), shown);
        }

        String name = Steps.column(list, R.id.tv_voice_name).get(0);
        // getChildAt(0) is the first laid-out row, the same row whose name was read at index 0.
        list.getChildAt(0).findViewById(R.id.iv_download).performClick();
        AppHost.settle();
        Steps.row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_recycleview), "音圈下载").performClick();
        AppHost.settle();
        String[] saved = group.list();
        assertEquals(1, saved.length);
        // The saved file keeps the voice's name and adds an extension after a dot.
        assertTrue(saved[0], saved[0].startsWith(name + "."));
        assertTrue(new File(group, saved[0]).length() > 0);
    }
}
