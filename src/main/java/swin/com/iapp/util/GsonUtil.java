package swin.com.iapp.util;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

/**
 * Reads JSON from a stream reader into any Type using one shared Gson, which a holder class
 * creates on first use.
 */
public class GsonUtil {

    private static Gson getGson() {
        return GsonInstance.gson;
    }

    private static class GsonInstance {
        private static Gson gson = new Gson();
    }

    public static <T> T fromJson(JsonReader reader, Type typeOfT) {
        return getGson().fromJson(reader,typeOfT);
    }
}
