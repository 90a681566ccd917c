/*
 * One static Gson instance shared by all callers, which Gson supports across threads. Syntax
 * errors in the input are logged with the JSON text, and the method returns null. A null input
 * string also yields null, straight from Gson.
 */
package com.prilalio.doodle.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prilalio.doodle.utils.BoardLog;

import java.lang.reflect.Type;

/**
 * Gson 封装, 解析失败返回 null
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            BoardLog.e("JsonUtil", "fromJson:" + json, e);
            return null;
        }
    }

    /**
     * The Type overload serves generic targets such as a TypeToken's type, which a Class cannot
     * express.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            BoardLog.e("JsonUtil", "fromJson:" + json, e);
            return null;
        }
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
