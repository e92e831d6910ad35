// Stand-in for XUpdate's IUpdateHttpService: the http service that the app hands to XUpdate
// (http2.OkGoHttpManager).
package com.xuexiang.xupdate.proxy;

import java.io.File;
import java.util.Map;

public interface IUpdateHttpService {
    void asyncGet(String url, Map<String, Object> params, Callback callBack);

    void asyncPost(String url, Map<String, Object> params, Callback callBack);

    /** Downloads url into path/fileName. */
    void download(String url, String path, String fileName, DownloadCallback callback);

    void cancelDownload(String url);

    /** Answer of asyncGet/asyncPost. */
    interface Callback {
        void onSuccess(String result);
    }

    interface DownloadCallback {
        void onStart();

        void onSuccess(File file);

        void onError(Throwable throwable);

        void onProgress(float progress, long total);
    }
}
