/*
 * Drives the app's account screens under Robolectric and checks both what the views show and what
 * the BackendServer recorded, such as pending edits, captchas, user ids and the recommend flag.
 * Each test reaches the main screen from the launcher through AppHost, then taps its way to the
 * screen under test. The static helpers open, tab, confirm and pickImage are shared steps. The
 * ones that act let AppHost settle afterwards, so the app's HTTP calls and looper tasks finish
 * before any assertion.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.commonui.QianbianEditText;
import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.PrefsUtil;

/** The account: the profile and its edit, the sign-in's wrong captcha, logout and deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Reassigned before every test by setUp.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.boot();
    }

    /** The main screen reached from the launcher, on one of its tabs (首页, 管理, 音圈, 我的). */
    static MainActivity open(String tab) throws Exception {
        // Goes through the splash screen and accepts the privacy dialog before any tab can be
        // tapped.
        MainActivity main = AppHost.mainScreen();
        tab(main, tab);
        return main;
    }

    /** Taps a tab of the main screen's tab bar (past the pages' own "tab"). */
    static void tab(MainActivity main, String tab) throws Exception {
        // The tab bar is taken as the last child of the pager's parent. Searching only there keeps
        // AppHost.tap from matching a same-labelled view inside a page, which its depth-first
        // search could otherwise reach first.
        ViewGroup column = (ViewGroup) main.findViewById(R.id.vp_home_page).getParent();
        AppHost.tap(column.getChildAt(column.getChildCount() - 1), tab);
    }

    /** Clicks the positive button of the dialog shown last and lets the app run. */
    static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the request that the button starts complete before the caller asserts.
        AppHost.settle();
    }

    /** Answers the image picker that an activity started with a picked PNG file. */
    static File pickImage(Activity from) throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // The picked image is fetched from the server's seed files. The test can then compare it
        // byte for byte with the uploaded avatar.
        try (InputStream in = new URL(System.getProperty("okgo.server") + "/files/seed/cover3.png").openStream()) {
            Files.copy(in, png.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        Intent pick = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers a file: Uri as the picker's result. This runs the activity's own
        // onActivityResult path, just as a real gallery answer would.
        shadowOf(from).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AppHost.settle();
        return png;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsTheServersUserAndAnEditWithAnUploadedAvatarAwaitsReview() throws Exception {
        // Storage read and write are granted up front, as for a user who already allowed them.
        String token = TestAccount.signIn(server, "dev-profile", "13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = open("我的");
        assertEquals("小鹿", text(main, R.id.tv_user_name));
        assertEquals(server.userIdOf("dev-profile"), text(main, R.id.tv_user_id));
        assertEquals("喜欢收集好玩的声音", text(main, R.id.tv_user_introduce));
        assertEquals("2", text(main, R.id.tv_chuangzuo));
        // The expected follow and fan counts come from getUserInfo, AES-decrypted with SECRET_KEY.
        // The test therefore compares with whatever the server holds rather than fixed numbers.
        JsonObject info = JsonParser.parseString(AesUtil.decrypt(AppConfig.SECRET_KEY, TestAccount.call(
                "user/v1/getUserInfo", AppConfig.SECRET_KEY, "dev-profile", token).get("data").getAsString())).getAsJsonObject();
        assertEquals(info.get("followCount").getAsString(), text(main, R.id.tv_follow));
        assertEquals(info.get("fansCount").getAsString(), text(main, R.id.tv_fensi));

        main.findViewById(R.id.btn_edit).performClick();
        ModifyInfoActivity edit = AppHost.next(main);
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("小鹿鹿");
        ((EditText) edit.findViewById(R.id.et_selfIntroduction)).setText("新的介绍");
        edit.findViewById(R.id.riv_user_avatar).performClick();
        File picked = pickImage(edit);
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.title_bar_right_txt).performClick();
        AppHost.settle();

        assertTrue(edit.isFinishing());
        Map<String, String> pending = server.pendingInfo("13800000001");
        assertEquals("小鹿鹿", pending.get("name"));
        assertEquals("新的介绍", pending.get("intro"));
        // The URL must end in /files/header/, an 8-digit directory, a 32-character lowercase hex
        // name (the shape HashUtil.hash produces) and .png. The first argument prints the actual
        // URL on failure.
        assertTrue(pending.get("avatar"), pending.get("avatar").matches(".*/files/header/\\d{8}/[0-9a-f]{32}\\.png"));
        try (InputStream in = new URL(pending.get("avatar")).openStream()) {
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(picked.toPath()), in.readAllBytes()));
        }
        // Hands the edit screen's result code back to the main screen with no data, as the system
        // does when the edit finishes.
        shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        AppHost.settle();
        // The name is unchanged because the edit is only pending on the server.
        assertEquals("小鹿", text(main, R.id.tv_user_name));
    }

    @Test
    public void aWrongCaptchaGetsItsMessage() throws Exception {
        MainActivity main = open("我的");
        main.findViewById(R.id.tv_user_login).performClick();
        BindMobileActivity signIn = AppHost.next(main);
        AppHost.settle();
        ((QianbianEditText) signIn.findViewById(R.id.register_input_phone)).getEditText().setText("13900001602");
        signIn.findViewById(R.id.cb_checkbox).performClick();
        QianbianEditText code = signIn.findViewById(R.id.register_input_code);
        code.getCountDown().performClick();
        AppHost.settle();
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // Picks a code sure to differ from the one issued: 000000, or 111111 when the server
        // issued 000000.
        code.getEditText().setText(server.captchas.get("13900001602").equals("000000") ? "111111" : "000000");
        signIn.findViewById(R.id.btn_bind).performClick();
        AppHost.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A failed sign-in must leave no token stored; the empty default means the key is absent
        // or empty.
        assertEquals("", PrefsUtil.getString(signIn, "user_token", ""));
    }

    @Test
    public void logoutClearsTheAccountOnTheDeviceAndTheServer() throws Exception {
        String token = TestAccount.signIn(server, "dev-logout", "13900001603");
        MainActivity main = open("我的");
        main.findViewById(R.id.ll_bindmobile).performClick();
        BindMobileActivity mobile = AppHost.next(main);
        AppHost.settle();
        // The bind screen shows the signed-in number.
        assertEquals("13900001603", ((QianbianEditText) mobile.findViewById(R.id.qet_user_phone)).getText().toString());
        AppHost.tap(mobile.getWindow().getDecorView(), "退出登录");
        AppHost.tapInDialogs("确定退出");
        assertEquals("", PrefsUtil.getString(main, "user_token", ""));
        // Logging out also finishes the main screen.
        assertTrue(main.isFinishing());
        // After logout, the server answers checkMobile for the old token with code 22222.
        assertEquals("22222", TestAccount.call("bind/v1/checkMobile", AppConfig.SECRET_KEY, "dev-logout", token).get("code").getAsString());
    }

    @Test
    public void aboutsCancelAccountDeletesIt() throws Exception {
        TestAccount.signIn(server, "dev-delete", "13900001604");
        MainActivity main = open("我的");
        main.findViewById(R.id.tv_about).performClick();
        AboutAvtivity about = AppHost.next(main);
        about.findViewById(R.id.tv_zhuxiao).performClick();
        confirm();
        assertEquals("", PrefsUtil.getString(main, "user_token", ""));
        // userIdOf returns null once the server has deleted the account.
        assertNull(server.userIdOf("dev-delete"));
    }

    @Test
    public void aboutsRecommendationSwitchIsStoredOnTheServer() throws Exception {
        MainActivity main = open("我的");
        main.findViewById(R.id.tv_about).performClick();
        AboutAvtivity about = AppHost.next(main);
        about.findViewById(R.id.tool_switch).performClick();
        AppHost.settle();
        // Each tap flips the server's recommend value: the first tap stores 2, the second stores 1
        // again.
        assertEquals("2", server.recommend);
        about.findViewById(R.id.tool_switch).performClick();
        AppHost.settle();
        assertEquals("1", server.recommend);
    }
}
