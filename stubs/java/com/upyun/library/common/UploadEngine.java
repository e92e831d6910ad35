// Stand-in for the Upyun SDK's UploadEngine. formUpload posts the file as a multipart form (the
// params as fields, the file as field "file") to "/upload" on the server named by the system
// property "okgo.server" (the same setting as the OkGo stand-in's). The server answers JSON such
// as {"code":200,"url":"..."}.
package com.upyun.library.common;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadEngine {
    private static final UploadEngine INSTANCE = new UploadEngine();
    private static final String UPLOAD_URL = "http://v0.api.upyun.com/upload";
    private final Handler main = new Handler(Looper.getMainLooper());

    public static UploadEngine getInstance() {
        return INSTANCE;
    }

    /**
     * operator and md5Secret sign requests to the real service; the server stand-in
     * asks for no signature, so they are not sent.
     */
    public void formUpload(File file, Map<String, Object> params, String operator, String md5Secret,
                           final UpCompleteListener complete, final UpProgressListener progress) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            form.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
        }
        form.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.get("application/octet-stream"), file));
        Request request;
        try {
            request = new Request.Builder().url(OkGo.route(UPLOAD_URL)).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            answer(complete, false, e.toString());
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(complete, false, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final String body = response.body().string();
                    final boolean ok = response.isSuccessful();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progress != null && ok) {
                                progress.onRequestProgress(file.length(), file.length());
                            }
                            complete.onComplete(ok, body);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    private void answer(final UpCompleteListener complete, final boolean ok, final String result) {
        main.post(new Runnable() {
            @Override
            public void run() {
                complete.onComplete(ok, result);
            }
        });
    }
}
