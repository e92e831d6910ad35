package swin.com.iapp.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.VersionBean;
import swin.com.iapp.server.BackendServer;

/** The backup version check as MainActivity sends it: the answer reaches the callback as BaseResultEntity<VersionBean>. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackupVersionCheckTest {

    @Test
    public void newerReleaseArrivesAsUpdateWithItsApk() throws Exception {
        BackendServer server = BackendServer.start();
        server.latestVersion = 2;
        server.forceUpdate = true;
        server.latestNote = "新版本";
        final List<BaseResultEntity<VersionBean>> answers = new ArrayList<>();
        HttpParams httpParams = new HttpParams();
        httpParams.put("deviceId", "device-v");
        httpParams.put("versionCode", "1");
        httpParams.put("type", "");
        try {
            OkGo.<BaseResultEntity<VersionBean>>post("http://fallback-one.example/bak/v1/bcv").params(httpParams)
                    .execute(new JsonCallback<BaseResultEntity<VersionBean>>((Activity) null) {
                        @Override
                        public void onSuccess(Response<BaseResultEntity<VersionBean>> response) {
                            answers.add(response.body());
                        }
                    });
            for (int i = 0; i < 500 && answers.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.latestVersion = 0;
            server.forceUpdate = false;
        }
        BaseResultEntity<VersionBean> answer = answers.get(0);
        assertEquals("11111", answer.getCode());
        assertEquals("新版本", answer.getMessage());
        assertTrue(answer.getData().isShowDialog());
        assertTrue(answer.getData().getApkUrl().endsWith("/release/app-2.apk"));
    }
}
