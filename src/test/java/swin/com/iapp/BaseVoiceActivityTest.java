/*
 * Boots the backend, sets a launch token, signs in and grants storage permissions, then creates
 * the 收藏 group folder. mkdirs must return true, so that folder must not exist beforehand. A search
 * for 晚安 is built directly and the first result's download icon is clicked. In the group picker
 * dialog the row named 收藏 is clicked. The test expects the 下载完成！ toast and exactly one non-empty
 * file in that folder whose name starts with 晚安 and a dot.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.FileUtils;

/** A found voice's download button asks the server for its address and saves it into the group picked. */
@RunWith(RobolectricTestRunner.class)
public class BaseVoiceActivityTest {

    @Test
    public void downloadSavesTheVoiceIntoThePickedGroup() throws Exception {
        BackendServer server = AppHost.boot();
        AppConfig.launchToken = "test";
        TestAccount.signIn(server, "dev-download", "13900000063");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File group = new File(FileUtils.getGroupDir(), "收藏");
        assertTrue(group.mkdirs());

        SearchVoiceActivity search = Robolectric.buildActivity(SearchVoiceActivity.class,
                new android.content.Intent().putExtra("searchContent", "晚安")).setup().get();
        AppHost.settle();
        RecyclerView voices = search.findViewById(R.id.rv_yuyin);
        voices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_download).performClick();
        AppHost.settle();

        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView groups = picker.findViewById(R.id.rv_recycleview);
        // Only rows already laid out as children are searched; if 收藏 were off screen, nothing
        // would be clicked and the assertions below would fail.
        for (int i = 0; i < groups.getChildCount(); i++) {
            View row = groups.getChildAt(i);
            if ("收藏".equals(((TextView) row.findViewById(R.id.tv_floder_name)).getText().toString())) {
                row.performClick();
            }
        }
        AppHost.settle();

        assertEquals("下载完成！", ShadowToast.getTextOfLatestToast());
        String[] saved = group.list();
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].startsWith("晚安."));
        assertTrue(new File(group, saved[0]).length() > 0);
    }
}
