package swin.com.iapp;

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

import org.robolectric.RuntimeEnvironment;

import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.PrefsUtil;

/** A device signed in on the backend stand-in through its SMS sign-in, as BindMobileActivity does. */
public final class TestAccount {

    private TestAccount() {
    }

    /** Signs the device in with the mobile and keeps the token where the app reads it. */
    public static String signIn(BackendServer server, String deviceId, String mobile) throws Exception {
        call("bind/v1/sendCaptcha", AppConfig.SECRET_KEY, deviceId, "", "mobile", mobile);
        JsonObject answer = call("bind/v2/bindMobile", AppConfig.SECRET_KEY, deviceId, "",
                "mobile", mobile, "captchaCode", server.captchas.get(mobile));
        String token = answer.getAsJsonObject("data").get("userToken").getAsString();
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "user_deviceid", deviceId);
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "user_token", token);
        return token;
    }

    /** Signs a device in and makes its user VIP as the app offers: three invitees take its code, then the free month. */
    public static String signInAsVip(BackendServer server, String deviceId, String mobile) throws Exception {
        String token = signIn(server, deviceId, mobile);
        String info = AesUtil.decrypt(AppConfig.ENCRYPT_KEY,
                call("user/v1/getInviteInfo", AppConfig.ENCRYPT_KEY, deviceId, token).get("data").getAsString());
        String code = JsonParser.parseString(info).getAsJsonObject().get("inviteCode").getAsString();
        for (int i = 1; i <= 3; i++) {
            call("user/v1/bindInviteCode", AppConfig.ENCRYPT_KEY, deviceId + i,
                    signIn(server, deviceId + i, "147" + mobile.substring(4) + i), "parentInviteCode", code);
        }
        signIn(server, deviceId, mobile); // the user's own device again
        call("user/v1/openActiveVip", AppConfig.ENCRYPT_KEY, deviceId, token);
        return token;
    }

    /** POSTs key = AES(key, JSON of deviceId, userToken and the pairs) and returns the envelope. */
    public static JsonObject call(String path, String key, String deviceId, String token, String... pairs) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("userToken", token);
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        String form = "key=" + URLEncoder.encode(AesUtil.encrypt(key, JsonUtil.toJson(params)), "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("okgo.server") + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject();
        }
    }
}
