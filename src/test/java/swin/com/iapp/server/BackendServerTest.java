package swin.com.iapp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;

/** The start's calls, built as the app builds them: initUser and the version check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackendServerTest {

    @Test
    public void initUserMakesADeviceAUserOnce() throws Exception {
        BackendServer.start();
        JsonObject first = JsonParser.parseString(AesUtil.decrypt(BackendServer.NLIB_KEY,
                call("user/v1/initUser", "device-a").get("data").getAsString())).getAsJsonObject();
        JsonObject again = JsonParser.parseString(AesUtil.decrypt(BackendServer.NLIB_KEY,
                call("user/v1/initUser", "device-a").get("data").getAsString())).getAsJsonObject();
        assertEquals("1", first.get("userFirst").getAsString());
        assertEquals("0", again.get("userFirst").getAsString());
        assertEquals("device-a", again.get("deviceId").getAsString());
        assertEquals(first.get("inviteCode"), again.get("inviteCode"));
        assertEquals(16, first.get("socialKey").getAsString().length());
        assertEquals("", first.get("userToken").getAsString()); // not signed in until a mobile is bound
    }

    @Test
    public void checkVersionOffersOnlyANewerRelease() throws Exception {
        BackendServer server = BackendServer.start();
        server.latestVersion = 0;
        assertFalse(call("user/v1/checkVersion", "device-b").getAsJsonObject("data").get("showDialog").getAsBoolean());
        server.latestVersion = 2;
        server.latestNote = "新版本";
        JsonObject answer = call("user/v1/checkVersion", "device-b");
        server.latestVersion = 0;
        assertEquals("00000", answer.get("code").getAsString());
        assertEquals("新版本", answer.get("message").getAsString());
        assertTrue(answer.getAsJsonObject("data").get("showDialog").getAsBoolean());
        assertNotEquals("", answer.getAsJsonObject("data").get("apkUrl").getAsString());
    }

    /** POSTs key = AES(n-lib's key, JSON of the common params) as the app's MainActivity does. */
    private static JsonObject call(String path, String deviceId) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("userToken", "");
        params.put("versionCode", "1");
        params.put("timeStamp", System.currentTimeMillis());
        params.put("deviceInfo", "手机型号：test--手机厂商:test--系统版本:15");
        String form = "key=" + URLEncoder.encode(AesUtil.encrypt(BackendServer.NLIB_KEY, JsonUtil.toJson(params)), "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("okgo.server") + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject();
        }
    }
}
