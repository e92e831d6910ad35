/*
 * Drives the profile tab of MainActivity under Robolectric against the BackendServer that
 * AppHost.boot returns. The first test walks the sign-in screen end to end. It ticks the checkbox,
 * asks for a captcha through the countdown button, and reads back the code the server recorded for
 * that number. It then submits and checks the stored token, the 登录成功 dialog and the screen
 * closing. The second test signs in through TestAccount first, opens the works screen, and polls
 * until Glide's request on the blurred view completes.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import swin.com.iapp.commonui.QianbianEditText;
import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.PrefsUtil;

/** The profile tab's jobs: the phone sign-in, and 我的作品 with the user's avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * Both callers boot the server before calling this; it opens the main screen and taps the view
     * whose text is 我的 on the window's decor view.
     */
    private static MainActivity profileTab() throws Exception {
        MainActivity main = AppHost.mainScreen();
        AppHost.tap(main.getWindow().getDecorView(), "我的");
        return main;
    }

    @Test
    public void phoneSignInShowsTheServersMessageAndCloses() throws Exception {
        BackendServer server = AppHost.boot();
        MainActivity main = profileTab();
        main.findViewById(R.id.tv_user_login).performClick();
        BindMobileActivity signIn = AppHost.next(main);
        AppHost.settle();
        ((CheckBox) signIn.findViewById(R.id.cb_checkbox)).setChecked(true);
        QianbianEditText phone = signIn.findViewById(R.id.register_input_phone);
        QianbianEditText code = signIn.findViewById(R.id.register_input_code);
        phone.getEditText().setText("13900001202");
        // Tapping the countdown sends the captcha request; the settle lets the answer come back,
        // so server.captchas holds this number's code when it is read below.
        code.getCountDown().performClick();
        AppHost.settle();
        code.getEditText().setText(server.captchas.get("13900001202"));
        signIn.findViewById(R.id.btn_bind).performClick();
        AppHost.settle();

        // With an empty default, a token that was never saved gives length 0 and fails here.
        assertTrue(PrefsUtil.getString(RuntimeEnvironment.getApplication(), "user_token", "").length() > 0);
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().contains("登录成功"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void myWorksShowsTheUsersAvatarOnItsBlurredDefault() throws Exception {
        BackendServer server = AppHost.boot();
        TestAccount.signIn(server, "dev-works", "13900001203");
        MainActivity main = profileTab();
        main.findViewById(R.id.tv_my_upload).performClick();
        MyUploadActivity works = AppHost.next(main);
        ImageView avatar = works.findViewById(R.id.riv_user_avatar);
        ImageView blur = works.findViewById(R.id.iv_avatar_blur);
        // Glide keeps its Request in the view's tag, so the loop settles at most 100 times until
        // that tag is a Request that reports complete.
        for (int i = 0; i < 100 && !(blur.getTag() instanceof Request && ((Request) blur.getTag()).isComplete()); i++) {
            AppHost.settle();
        }
        // Glide's loads into both views: the blurred default is drawn, the avatar (none yet) was asked for
        assertTrue(((Request) blur.getTag()).isComplete());
        assertTrue(avatar.getTag() instanceof Request);
    }
}
