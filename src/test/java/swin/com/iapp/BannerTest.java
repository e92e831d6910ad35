/*
 * Signs in and walks the home banner once per child view. Each round clicks whichever children are
 * visible, records the next started activity, then advances the main looper six seconds so the
 * banner turns to its next slide. An intent with a component is recorded by its short class name;
 * one without it is recorded by its data URI's path. The nine results must match the expected
 * screens in order.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home banners: each seeded banner, tapped as it turns up, opens the screen of its type. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void eachBannerTypeOpensItsScreen() throws Exception {
        TestAccount.signIn(AppHost.boot(), "dev-banner", "13900000072");
        MainActivity main = AppHost.mainScreen();
        ViewGroup banner = main.findViewById(R.id.banner);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < banner.getChildCount(); i++) {
            for (int j = 0; j < banner.getChildCount(); j++) {
                if (banner.getChildAt(j).getVisibility() == View.VISIBLE) {
                    banner.getChildAt(j).performClick();
                }
            }
            Intent intent = shadowOf(main).getNextStartedActivity();
            opened.add(intent.getComponent() == null ? intent.getData().getPath() : intent.getComponent().getShortClassName());
            // Six seconds of looper time are what move the banner on; with less, the same slide
            // would be tapped again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        }
        assertEquals(Arrays.asList(".FloderDetailActivity", ".OpenVipActivity", ".WebViewActivity", ".BindMobileActivity",
                ".InviteActivity", "/helpme/notice.html", ".VoiceAuthActivity", ".PrizeActivity", ".LoveBoxActivity"), opened);
    }
}
