// Stand-in for OkGo (com.lzy.okgo), the HTTP library the app calls, written over OkHttp 3.
// The system property "okgo.server" (e.g. "http://127.0.0.1:8080"), when set, sends every request
// to that server, keeping path and query.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final Handler delivery = new Handler(Looper.getMainLooper());

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /** The client needs nothing from the application; kept for the callers' start-up call. */
    public OkGo init(Application app) {
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** Runs r on the main thread. */
    public Handler getDelivery() {
        return delivery;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /** The url with scheme, host and port of the server named by "okgo.server", if it is set. */
    public static HttpUrl route(String url) {
        HttpUrl parsed = HttpUrl.get(url);
        String server = System.getProperty("okgo.server");
        if (server == null || server.isEmpty()) {
            return parsed;
        }
        HttpUrl base = HttpUrl.get(server);
        return parsed.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }
}
