package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import swin.com.iapp.server.BackendServer;

/** 首页: the label tabs, the banners and the sections' 更多. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        BackendServer server = AppHost.boot();
        TestAccount.signIn(server, "d15-home", "13900015601");
        main = AppHost.mainScreen();
    }

    @Test
    public void aLabelTabListsItsPacks() throws Exception {
        View home = Steps.tab(main, 0);
        AppHost.tap(home.findViewById(R.id.tab), "游戏");
        RecyclerView list = Steps.page(home, R.id.vp_floder_page).findViewById(R.id.recyclerview);
        assertTrue(Steps.column(list, R.id.tv_title).contains("王者开黑"));
    }

    @Test
    public void aBannerOpensItsPack() throws Exception {
        ViewGroup banner = main.findViewById(R.id.banner);
        Intent target = null;
        for (int i = 0; i < banner.getChildCount() && target == null; i++) {
            banner.getChildAt(i).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            target = opened.getComponent().getClassName().equals(FloderDetailActivity.class.getName()) ? opened : null;
        }
        FloderDetailActivity detail = AppHost.start(target);
        AppHost.settle();
        assertFalse(((TextView) detail.findViewById(R.id.tv_floder_name)).getText().toString().isEmpty());
        assertTrue(((RecyclerView) detail.findViewById(R.id.recyclerview)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void aSectionsMoreListsThatSection() throws Exception {
        List<String> section = Steps.column((RecyclerView) main.findViewById(R.id.rv_origin), R.id.tv_title);
        main.findViewById(R.id.ll_origin_more).performClick();
        FloderMoreActivity more = AppHost.next(main);
        AppHost.settle();
        assertFalse(section.isEmpty());
        assertEquals(section, Steps.column((RecyclerView) more.findViewById(R.id.recyclerview), R.id.tv_title));
    }
}
