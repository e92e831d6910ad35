package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.server.BackendServer;

/** 恋爱盒子, reached from 开始: putting a note, drawing one of a gender, the records of both. */
@RunWith(RobolectricTestRunner.class)
public class LoveBoxTest {

    /** Starts the app for a user with coins and opens the love box from the 开始 platforms. */
    private static LoveBoxActivity loveBox(BackendServer server, String mobile, int coins) throws Exception {
        AppHost.boot(); // each user starts the app in a new process
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Mine.start(server, "dev-" + mobile, mobile);
        server.credit(mobile, coins, 0);
        main.findViewById(R.id.iv_start).performClick();
        AppHost.settle();
        RecyclerView platforms = popup().findViewById(R.id.rv_recyclerview);
        for (int i = 0; i < platforms.getChildCount(); i++) {
            if (AppHost.visibleTexts(platforms.getChildAt(i)).contains("恋爱盒子")) {
                platforms.getChildAt(i).findViewById(R.id.ll_item_function).performClick();
            }
        }
        return AppHost.next(main);
    }

    private static View popup() {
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
    public void aNoteIsPutWithItsIntroAndWechatThenDrawnByAnotherUserOfThatGender() throws Exception {
        BackendServer server = AppHost.boot();
        String intro = "喜欢唱歌和旅行";
        LoveBoxActivity box = loveBox(server, "13516000301", 5);
        box.findViewById(R.id.btn_female_put).performClick();
        AppHost.settle();
        assertEquals("交友简介必须大于5个字", put("", ""));
        assertEquals("联系方式必须填写", put(intro, ""));
        assertEquals("放入成功", put(intro, "wx_sing"));
        LoveBoxRecordActivity putRecords = Mine.click(box, R.id.tv_put_history);
        assertTrue(AppHost.visibleTexts(putRecords.findViewById(R.id.rv_lovebox_record)).contains(intro));

        box = loveBox(server, "13516000302", 20);
        assertEquals("盒子空了，晚点再来", draw(box, R.id.btn_male_get));
        draw(box, R.id.btn_female_get);
        assertEquals(intro, text(popup(), R.id.et_putdesc));
        assertEquals("wx_sing", text(popup(), R.id.et_wechat));
        assertEquals("盒子空了，晚点再来", draw(box, R.id.btn_female_get));
        LoveBoxRecordActivity drawn = Mine.click(box, R.id.tv_get_history);
        assertTrue(AppHost.visibleTexts(drawn.findViewById(R.id.rv_lovebox_record)).contains(intro));
    }
}
