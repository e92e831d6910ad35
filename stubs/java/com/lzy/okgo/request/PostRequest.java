// Stand-in for OkGo's PostRequest (com.lzy.okgo.request): a POST with the parameters as a form body.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request generateRequest(HttpUrl url, Headers headers) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            for (String v : e.getValue()) {
                form.add(e.getKey(), v);
            }
        }
        return new okhttp3.Request.Builder().url(url).headers(headers).tag(tag).post(form.build()).build();
    }
}
