// Stand-in for XUpdate's IUpdateHttpService (com.xuexiang.xupdate.c.e, the short name the callers
// use): the http service that the app hands to XUpdate (http2.OkGoHttpManager).
package com.xuexiang.xupdate.c;

import java.io.File;
import java.util.Map;

public interface e {
    /** asyncGet */
    void a(String url, Map<String, Object> params, a callBack);

    /** asyncPost */
    void b(String url, Map<String, Object> params, a callBack);

    /** download url into path/fileName */
    void a(String url, String path, String fileName, b callback);

    /** cancelDownload */
    void a(String url);

    /** Answer of asyncGet/asyncPost. */
    interface a {
        void a(String result);
    }

    /** Download progress: start, done, failed, progress. */
    interface b {
        void a();

        void a(File file);

        void a(Throwable throwable);

        void a(float progress, long total);
    }
}
