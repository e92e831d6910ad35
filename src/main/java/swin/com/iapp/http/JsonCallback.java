/*
 * OkGo callback that adds fixed headers and parameters to every request at start and turns the
 * response into T through JsonResponseConverter. T is read from the subclass's generic superclass,
 * so it must be used as a concrete subclass, typically an anonymous one such as new
 * JsonCallback<Foo>(this){...}; a raw subclass makes the ParameterizedType cast fail.
 */
package swin.com.iapp.http;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

import org.json.JSONException;

public abstract class JsonCallback<T> extends AbsCallback<T> {
    private Type type;
    private Class<T> clazz;

    public JsonCallback(Fragment fragment) {

    }

    public JsonCallback(Activity activity) {

    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
        // 添加请求头和公共参数
        request.headers("header1", "HeaderValue1")//
                .params("params1", "ParamsValue1")//
                .params("token", "YOUR_TOKEN");
    }

    @Override
    public T convertResponse(Response response) throws JSONException, java.io.IOException {
        //以下代码是通过泛型解析实际参数,泛型必须传

        if (type == null) {
            if (clazz == null) {
                //如果没有通过构造函数传进来,就自动解析父类泛型
                Type genType = getClass().getGenericSuperclass();
                // Cached in type, so later responses skip the reflection and go straight to the
                // converter.
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
                return new JsonResponseConverter<T>(type).convertResponse(response);
            } else {
                //如果添加了构造函数,就解析手动传入的Class
                return new JsonResponseConverter<T>(clazz).convertResponse(response);
            }
        } else {
            return new JsonResponseConverter<T>(type).convertResponse(response);
        }
    }

}
