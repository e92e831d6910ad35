/*
 * Uploads a local file to an UPYUN bucket through the SDK's form upload and reports the outcome
 * through UploadCallback. The request carries the bucket, the target save key, and the file's
 * length and MD5; the operator name and the MD5 of the secret are passed to the SDK. The SDK
 * result is mapped to exactly one callback call, and a null callback is allowed.
 */
package swin.com.iapp.util;

import com.upyun.library.common.UploadEngine;
import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.utils.UpYunUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpyunUploader {

    private String bucket = "YOUR_UPYUN_BUCKET";
    private String operator = "YOUR_UPYUN_OPERATOR";
    private String secret = "YOUR_UPYUN_SECRET";

    public interface UploadCallback {
        void onSuccess(String url);

        void onFailure();
    }

    public void upload(String filePath, String saveKey, final UploadCallback callback) {
        File file = new File(filePath);
        Map<String, Object> params = new HashMap<>();
        params.put("bucket", bucket);
        params.put("save-key", saveKey);
        // File.length returns 0 for a file that does not exist.
        params.put("content-length", file.length());
        params.put("content-md5", UpYunUtils.md5(file));

        UploadEngine.getInstance().formUpload(file, params, operator, UpYunUtils.md5(secret), new UpCompleteListener() {
            @Override
            public void onComplete(boolean success, String result) {
                if (success) {
                    try {
                        // Success needs both a successful transfer and a JSON body whose code is
                        // 200. A missing url or any parse error throws JSONException, which is
                        // reported as a failure.
                        JSONObject jsonObject = new JSONObject(result);
                        int statusCode = jsonObject.getInt("code");
                        if (statusCode == 200) {
                            String url = jsonObject.getString("url");
                            if (callback != null) {
                                callback.onSuccess(url);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        }, null);
    }
}
