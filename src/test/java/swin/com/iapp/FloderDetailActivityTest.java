/*
 * Covers two ways into the pack detail screen. A signed-in user taps the 默认语音 pack on the main
 * screen. The test checks one pixel of the cover and one of the blurred background against the
 * seed's cover colour, and checks that the uploader avatar carries a Glide request as its tag. A
 * signed-out user arrives through a share link delivered to MainActivity; the detail screen must
 * then be finishing, having started the sign-in screen exactly once.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import swin.com.iapp.server.BackendServer;

/** A pack's detail screen: its images for a signed-in user, the sign-in for a signed-out one. */
@RunWith(RobolectricTestRunner.class)
public class FloderDetailActivityTest {

    @Test
    public void aSignedInUserSeesThePacksCoverOnItsBlurredBackground() throws Exception {
        BackendServer server = AppHost.boot();
        TestAccount.signIn(server, "dev-pack", "13900001201");
        MainActivity main = AppHost.mainScreen();
        AppHost.tap(main.getWindow().getDecorView(), "默认语音");
        FloderDetailActivity pack = AppHost.next(main);
        ImageView cover = pack.findViewById(R.id.riv_floder_avatar);
        ImageView blur = pack.findViewById(R.id.iv_floder_blur);
        // The blurred image arrives after the cover, so the looper is settled up to 100 times
        // until a BitmapDrawable appears; past that the loop gives up and the cast below fails.
        for (int i = 0; i < 100 && !(blur.getDrawable() instanceof BitmapDrawable); i++) {
            AppHost.settle();
        }
        // the seed's first cover is a plain #E57373 square
        assertEquals(0xFFE57373, ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(5, 5));
        assertEquals(0xFFE57373, ((BitmapDrawable) blur.getDrawable()).getBitmap().getPixel(5, 5));
        assertTrue(pack.findViewById(R.id.riv_user_avatar).getTag() instanceof Request);
    }

    @Test
    public void aSignedOutUserOpeningAPackLinkIsSentToSignInOnce() throws Exception {
        AppHost.boot();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/share/floder?floderId=1010"));
        link.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        AppHost.settle();
        FloderDetailActivity pack = AppHost.next(main);
        AppHost.settle();
        assertTrue(pack.isFinishing());
        // Counting the starts catches a screen that sends the user to sign in more than once for
        // the same link.
        assertEquals(1, Collections.frequency(AppHost.started(pack), BindMobileActivity.class.getName()));
    }
}
