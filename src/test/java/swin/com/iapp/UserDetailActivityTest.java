/*
 * Opens MainActivity from a VIEW intent carrying the server's /share/user link and checks that it
 * forwards to UserDetailActivity, where the follow button works. The first sign-in gives the
 * account to be followed. The second makes a different account the current user, since each signIn
 * overwrites the stored device id and token. A second tap then meets a success reply that carries
 * no follow state.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.AesUtil;

/** A user's page opened from a shared link: following the user. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

    @Test
    public void aUserOpenedFromALinkCanBeFollowed() throws Exception {
        BackendServer server = AppHost.boot();
        String token = TestAccount.signIn(server, "dev-followed", "13900001205");
        // The token decrypts with SECRET_KEY to JSON holding userId, which is how the test learns
        // the id to put in the link.
        String userId = JsonParser.parseString(AesUtil.decrypt(AppConfig.SECRET_KEY, token))
                .getAsJsonObject().get("userId").getAsString();
        TestAccount.signIn(server, "dev-follower", "13900001206");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.base + "/share/user?userId=" + userId));
        // Setting the class makes the intent explicit, so Robolectric starts MainActivity with the
        // link as its data.
        link.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        AppHost.settle();
        UserDetailActivity user = AppHost.next(main);
        AppHost.settle();
        Button follow = user.findViewById(R.id.btn_guanzhu);
        follow.performClick();
        AppHost.settle();
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("取消关注", follow.getText().toString());

        try (AutoCloseable noData = AppHost.answering("00000")) { // a success that sends no follow state back
            follow.performClick();
            AppHost.settle();
        }
        // The reply's code is shown as the toast, and with no follow state in it the button keeps
        // its 取消关注 label.
        assertEquals("00000", ShadowToast.getTextOfLatestToast());
        assertEquals("取消关注", follow.getText().toString());
    }
}
