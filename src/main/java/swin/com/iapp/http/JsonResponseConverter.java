/*
 * Turns an OkHttp response into T by target type: String, JSONObject and JSONArray are built from
 * the raw body text, while other classes and generic types are parsed by Gson through a streaming
 * reader. A BaseResultEntity<Void> target is first read as a SimpleResponse and converted, so such
 * bodies still map. The target comes from the constructor or, failing that, from the generic
 * superclass of a subclass.
 */
package swin.com.iapp.http;

import com.google.gson.stream.JsonReader;
import com.lzy.okgo.convert.Converter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.SimpleResponse;
import swin.com.iapp.util.GsonUtil;

/**
 * Http返回结果处理
 */
public class JsonResponseConverter<T> implements Converter<T> {
    /**
     * Set by the constructor or resolved on the first convertResponse and kept for later calls.
     */
    private Type type;
    private Class<T> clazz;

    public JsonResponseConverter() {
    }

    public JsonResponseConverter(Type type) {
        this.type = type;
    }

    public JsonResponseConverter(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convertResponse(Response response) throws JSONException, java.io.IOException {
        //以下代码是通过泛型解析实际参数,泛型必须传
        if (type == null) {
            if (clazz == null) {
                // 如果没有通过构造函数传进来,就自动解析父类泛型
                Type genType = getClass().getGenericSuperclass();
                // Works only when this instance is a subclass with a concrete type argument; a
                // plain instance built with the no-arg constructor fails this cast.
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            } else {
                // 如果添加了构造函数,就解析手动传入的Class
                return parseClass(response, clazz);
            }
        }
        // E.g. a target BaseResultEntity<User> is a ParameterizedType, User alone is a Class, and
        // anything else, such as a wildcard or type variable, goes to parseType.
        if (type instanceof ParameterizedType) {
            return parseParameterized(response, (ParameterizedType) type);
        } else if (type instanceof Class) {
            return parseClass(response, (Class<?>) type);
        } else {
            return parseType(response, type);
        }
    }

    private T parseType(Response response, Type type) {
        if (type == null) return null;
        ResponseBody body = response.body();
        // With no body the result is null and no parsing happens.
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        // 当前使用Gson进行json解析
        T data = (T) GsonUtil.fromJson(jsonReader, type);
        response.close();
        return data;
    }

    private T parseClass(Response response, Class<?> rawType) throws JSONException, java.io.IOException {
        if (rawType == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        // For String, JSONObject and JSONArray the whole body is read at once with body.string().
        if (rawType == String.class) {
            // noinspection unchecked
            return (T) body.string();
        } else if (rawType == JSONObject.class) {
            // noinspection unchecked
            return (T) new JSONObject(body.string());
        } else if (rawType == JSONArray.class) {
            // noinspection unchecked
            return (T) new JSONArray(body.string());
        } else {
            // 当前使用Gson进行json解析
            T data = (T) GsonUtil.fromJson(jsonReader, rawType);
            response.close();
            return data;
        }

    }

    private T parseParameterized(Response response, ParameterizedType type) {
        if (type == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        Type rawType = type.getRawType();     // 泛型的实际类型
        Type typeArgument = type.getActualTypeArguments()[0]; // 泛型的参数
        // Only BaseResultEntity gets special handling; any other generic type, e.g. List<Foo>, is
        // handed to Gson whole.
        if (rawType != BaseResultEntity.class) {
            // 当前使用Gson进行json解析
            T data = (T) GsonUtil.fromJson(jsonReader, type);
            response.close();
            return data;
        } else {
            // The argument is compared to Void.class only; any other argument, such as
            // BaseResultEntity<String>, takes the Gson branch below.
            if (typeArgument == Void.class) {
                // noinspection unchecked
                SimpleResponse simpleResponse = (SimpleResponse) GsonUtil.fromJson(jsonReader, SimpleResponse.class);
                response.close();
                return (T) simpleResponse.toBaseResponse();
            } else {
                // 当前使用Gson进行json解析
                // noinspection unchecked
                BaseResultEntity result = (BaseResultEntity) GsonUtil.fromJson(jsonReader, type);
                response.close();
                return (T) result;
            }
        }
    }
}
