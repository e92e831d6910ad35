package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The love box from 开始: an intro of 5 characters, which the put form lets through, is put in the box. */
@RunWith(RobolectricTestRunner.class)
public class LoveBoxIntroTest {

    @Test
    public void anIntroOfFiveCharactersIsPut() throws Exception {
        String token = TestAccount.signIn(AppHost.boot(), "dev-lovebox", "13900000074");
        TestAccount.call("user/v1/sign", AppConfig.SIGN_AES_KEY, "dev-lovebox", token); // the day's check-in coins
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = AppHost.mainScreen();
        main.findViewById(R.id.iv_start).performClick();
        AppHost.settle();
        AppHost.tap(AppHost.layOut(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()), "恋爱盒子");
        Activity box = AppHost.next(main);
        box.findViewById(R.id.btn_female_put).performClick();
        AppHost.settle();
        View form = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) form.findViewById(R.id.et_putdesc)).setText("爱唱歌的猫");
        ((EditText) form.findViewById(R.id.et_wechat)).setText("cat_2024");
        form.findViewById(R.id.btn_lovebox_put).performClick();
        AppHost.settle();
        assertEquals("放入成功", ShadowToast.getTextOfLatestToast());
    }
}
