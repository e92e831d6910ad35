package swin.com.iapp.http2;

import android.support.annotation.NonNull;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.io.File;
import java.util.Map;

import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.LogUtil;

/**
 * Only the file download issues a network request; both url-only calls below send nothing and pass
 * the url straight to the callback.
 */
public class OkGoHttpManager implements IUpdateHttpService {

    // No request is sent: the url itself is handed back as the result
    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, Object> params, @NonNull Callback callBack) {
        LogUtil.logError("ppppp", "asyncGet===" + url);
        callBack.onSuccess(url);
    }

    // No request is sent: the url itself is handed back as the result
    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, Object> params, @NonNull Callback callBack) {
        LogUtil.logError("ppppp", "asyncPost===" + url);
        callBack.onSuccess(url);
    }

    // Downloads the url into the given path and file name, reporting to the callback
    @Override
    public void download(@NonNull String url, @NonNull String path, @NonNull String fileName, @NonNull final DownloadCallback callback) {
        // The url doubles as the request tag, so downloads of the same url share one tag.
        OkGo.<File>get(url)
                .tag(url)
                .execute(new FileCallback(path, fileName) {

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                        File file = response.body();
                        // Only a value of 200 from response.code() hands the file on; any other value
                        // deletes the file and nothing is passed to the callback.
                        if (response.code() == 200) {
                            callback.onSuccess(file);
                        } else {
                            // drop the file of a failed response
                            FileUtils.deleteFile(file.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<File> response) {
                        callback.onError(response.getException());
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        // Fraction of bytes received so far, e.g. 512 of 2048 gives 0.25.
                        float progressValue = (float) progress.currentSize / progress.totalSize;
                        callback.onProgress(progressValue, progress.totalSize);
                    }
                });
    }

    @Override
    public void cancelDownload(@NonNull String url) {

    }
}
