package swin.com.iapp.http2;

import android.support.annotation.NonNull;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.xuexiang.xupdate.c.e;

import java.io.File;
import java.util.Map;

import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.LogUtil;

/**
 * Only the file download issues a network request; both url-only calls below send nothing and pass
 * the url straight to the callback.
 */
public class OkGoHttpManager implements e {

    // No request is sent: the url itself is handed back as the result
    @Override
    public void a(@NonNull String url, @NonNull Map<String, Object> params, @NonNull e.a callBack) {
        LogUtil.logError("ppppp", "asyncGet===" + url);
        callBack.a(url);
    }

    // No request is sent: the url itself is handed back as the result
    @Override
    public void b(@NonNull String url, @NonNull Map<String, Object> params, @NonNull e.a callBack) {
        LogUtil.logError("ppppp", "asyncPost===" + url);
        callBack.a(url);
    }

    // Downloads the url into the given path and file name, reporting to the callback
    @Override
    public void a(@NonNull String url, @NonNull String path, @NonNull String fileName, @NonNull final e.b callback) {
        // The url doubles as the request tag, so downloads of the same url share one tag.
        OkGo.<File>get(url)
                .tag(url)
                .execute(new FileCallback(path, fileName) {

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        callback.a();
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                        File file = response.body();
                        // Only a value of 200 from response.code() hands the file on; any other value
                        // deletes the file and nothing is passed to the callback.
                        if (response.code() == 200) {
                            callback.a(file);
                        } else {
                            // drop the file of a failed response
                            FileUtils.deleteFile(file.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<File> response) {
                        callback.a(response.getException());
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        // Fraction of bytes received so far, e.g. 512 of 2048 gives 0.25.
                        float progressValue = (float) progress.currentSize / progress.totalSize;
                        callback.a(progressValue, progress.totalSize);
                    }
                });
    }

    @Override
    public void a(@NonNull String url) {

    }
}
