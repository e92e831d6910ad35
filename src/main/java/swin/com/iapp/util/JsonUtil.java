/*
 * Converts objects to JSON and back with one static Gson. The static block creates it at class
 * load, so the null checks in toJson and fromJson always pass.
 */
package swin.com.iapp.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {
    private static Gson gson = null;


    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * 把对象转换成json字符串
     */
    public static String toJson(Object object) {
        String gsonString = null;
        if (gson != null) {
            gsonString = gson.toJson(object);
        }
        return gsonString;
    }

    /**
     * 把json字符串解析成对象
     */
    public static <T> T fromJson(String gsonString, Class<T> cls) {
        T t = null;
        if (gson != null) {
            t = gson.fromJson(gsonString, cls);
        }
        return t;
    }

    /**
     * 把json字符串解析成list
     */
    public static <T> List<T> fromJsonList(String gsonString, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        JsonParser parser = new JsonParser();
        // The text must be a JSON array, since getAsJsonArray throws otherwise. Each element is
        // converted on its own with cls, because List<T> carries no element type at runtime.
        JsonElement jArray = parser.parse(gsonString);//创建JsonElement  
        for (JsonElement obj : jArray.getAsJsonArray()) {
            T bean = gson.fromJson(obj, cls);
            list.add(bean);
        }
        return list;
    }


}
