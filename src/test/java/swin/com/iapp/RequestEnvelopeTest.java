package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import swin.com.iapp.bean.DownloadUrlBean;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;

/** The request envelope: a parameter map as JSON, AES-encrypted under a 16-byte key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestEnvelopeTest {

    private static final String KEY = "0123456789abcdef";

    @Test
    public void encryptedParamsDecryptBackToTheSameJson() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("deviceId", "dev-1");
        params.put("floderId", "42");
        String json = JsonUtil.toJson(params);

        String key = AesUtil.encrypt(KEY, json);
        assertNotEquals(json, key);
        assertEquals(json, AesUtil.decrypt(KEY, key));
        assertNotEquals(json, AesUtil.decrypt("fedcba9876543210", key));
    }

    @Test
    public void decryptedListParsesIntoBeans() {
        String body = AesUtil.encrypt(KEY, "[{\"voiceCode\":\"7\",\"downLoadUrl\":\"http://h/a.mp3\"}]");
        java.util.List<DownloadUrlBean> list = JsonUtil.fromJsonList(AesUtil.decrypt(KEY, body), DownloadUrlBean.class);
        assertEquals(1, list.size());
        assertEquals("7", list.get(0).getVoiceCode());
        assertEquals("http://h/a.mp3", list.get(0).getDownLoadUrl());
    }
}
