package swin.com.iapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.AesUtil;

/** 我的's 编辑资料: a picked avatar is uploaded under a key of its own, and the edit is stored for review. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    @Test
    public void anEditWithAPickedAvatarIsStoredForReviewWithTheUploadedPicture() throws Exception {
        BackendServer server = AppHost.boot();
        TestAccount.signIn(server, "dev-profile-edit", "13900000075");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "me.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        MainActivity main = AppHost.mainScreen();
        AppHost.tap(main.getWindow().getDecorView(), "我的");
        main.findViewById(R.id.btn_edit).performClick();
        Activity edit = AppHost.next(main);
        AppHost.settle();

        edit.findViewById(R.id.riv_user_avatar).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        AppHost.settle();
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("改过的名字");
        ((EditText) edit.findViewById(R.id.et_selfIntroduction)).setText("新的介绍");
        edit.findViewById(R.id.title_bar_right_txt).performClick();
        AppHost.settle();
        assertEquals("资料已提交，审核通过后生效", ShadowToast.getTextOfLatestToast());

        String token = TestAccount.signIn(server, "dev-moderator", "13800000009");
        JsonObject queue = TestAccount.call("voice/v1/getUnVerifyUserInfo", AppConfig.aesKey, "dev-moderator", token);
        for (JsonElement e : JsonParser.parseString(AesUtil.decrypt(AppConfig.aesKey, queue.get("data").getAsString())).getAsJsonArray()) {
            if (e.getAsJsonObject().get("userName").getAsString().equals("改过的名字")) {
                String avatar = e.getAsJsonObject().get("userAvatar").getAsString();
                assertTrue(avatar, avatar.matches(".*/files/header/\\d{8}/[0-9a-f]{32}\\.png"));
                try (InputStream in = new URL(avatar).openStream()) {
                    assertArrayEquals(Files.readAllBytes(picture.toPath()), readAll(in));
                }
                return;
            }
        }
        throw new AssertionError("the edit is not in the review queue");
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
