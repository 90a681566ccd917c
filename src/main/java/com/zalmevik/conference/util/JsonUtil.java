/*
 * Wraps Gson and org.json so that JSON conversion never throws to the caller, except in
 * fromJsonElement. Every Gson helper shares one static Gson instance, which init() replaces with a
 * configured one. The parse helpers log failures and return a fallback instead: a default
 * instance, null, an empty list, "" or 0. The remaining methods build small signalling parameter
 * objects as JSON strings. They read the edit and comment settings from SPUtil and the current
 * timestamp from TimeUtil at call time.
 */
package com.zalmevik.conference.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.SPUtil;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class JsonUtil {

    private static final String TAG = "JsonUtil";
    /**
     * Shared by every Gson-based method. It starts as a default instance, so the modifier
     * exclusions apply only once init() has run.
     */
    private static Gson gson = new Gson();
    /**
     * Created on first use by fromJsonElement and reused after that.
     */
    private static JsonParser parser;

    public static void init() {
        GsonBuilder builder = new GsonBuilder();
        // Replaces Gson's default exclusion set, so final fields are now skipped in both
        // directions, in addition to transient and static fields.
        builder.excludeFieldsWithModifiers(Modifier.TRANSIENT,
                Modifier.STATIC, Modifier.FINAL);
        gson = builder.create();
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        T result = null;
        try {
            result = gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.e(TAG, "fromJson error:", e);
        } finally {
            // Runs after a thrown parse error and after a null result, which Gson returns for
            // empty input. Callers therefore usually get a default-constructed object; null comes
            // back only if reflective construction also fails.
            if (result == null) {
                try {
                    result = clazz.newInstance();
                } catch (Exception ie) {
                    LogUtil.e(TAG, "fromJson error:", ie);
                }
            }
        }
        return result;
    }

    public static <T> T fromJsonType(String json, Type type) {
        T result = null;
        try {
            // Unlike fromJson, there is no fallback here: malformed or empty input returns null,
            // which callers must check.
            result = gson.fromJson(json, type);
        } catch (Exception e) {
            LogUtil.e(TAG, "fromJson error:", e);
        }
        return result;
    }

    public static <T> List<T> fromJsonArray(String json, Class<T[]> clazz) {
        // For an array class, newInstance always throws, so a failed or empty parse reaches here
        // as null and becomes an empty list. A parsed array is wrapped as a fixed-size list backed
        // by that array.
        T[] array = fromJson(json, clazz);
        if (array == null) {
            return new ArrayList<>();
        } else {
            return Arrays.asList(array);
        }
    }

    public static JsonElement toJsonElement(Object obj) {
        return gson.toJsonTree(obj);
    }

    public static JsonElement fromJsonElement(String json) {
        if (parser == null) parser = new JsonParser();
        // Parse errors are not caught here and reach the caller, unlike in the other parsing
        // helpers.
        return parser.parse(json);
    }

    public static String toJson(Object obj) {
        String result = null;
        try {
            result = gson.toJson(obj);
        } catch (Exception e) {
            LogUtil.e(TAG, "toJson error:", e);
        }
        // A failed serialization becomes an empty string, so this method never returns null.
        if (result == null) {
            result = "";
        }
        return result;
    }

    public static String toJsonParam(String key, Object value) {
        try {
            JSONObject object = new JSONObject();
            object.put(key, value);
            return object.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "toJsonParam error:", e);
        }
        return "";
    }

    public static boolean isJson(String json) {
        boolean success = false;
        try {
            // Only whether parsing succeeds matters; the resulting tree is discarded, and null or
            // malformed input lands in the catch and yields false.
            JsonParser.parseString(json);
            success = true;
        } catch (Exception ignore) {
        }
        LogUtil.d(TAG, "isJson:", success);
        return success;
    }

    public static String parseSignalParamStr(String param, String key) {
        try {
            JSONObject object = new JSONObject(param);
            // Any failure, such as param not being a JSON object or the key being absent, falls
            // through to the empty-string result.
            return object.getString(key);
        } catch (Exception ignore) {
            LogUtil.e(TAG, "wrong parameter :", param, " for key ", key);
        }
        return "";
    }

    public static int parseSignalParamInt(String param, String key) {
        try {
            JSONObject object = new JSONObject(param);
            // Returns 0 when parsing fails or the key is missing, so a stored 0 and a failure look
            // the same to the caller.
            return object.getInt(key);
        } catch (Exception ignore) {
            LogUtil.e(TAG, "parseSignalParamInt wrong parameter:", param, " for key ", key);
        }
        return 0;
    }

    public static long parseSignalParamLong(String param, String key) {
        try {
            JSONObject object = new JSONObject(param);
            return object.getLong(key);
        } catch (Exception ignore) {
            LogUtil.e(TAG, "parseSignalParamLong wrong parameter:", param, " for key ", key);
        }
        return 0;
    }

    public static String getSignInParam(String sign_code, String contact) {
        try {
            JSONObject object = new JSONObject();
            object.put("sign_code", sign_code);
            object.put("contact", contact);
            object.put("time", TimeUtil.getTimeStamp());
            return object.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "getSignInParam error:", e);
        }
        return "";
    }

    public static String getShareScreenParam(boolean isFullEdit) {
        try {
            JSONObject object = new JSONObject();
            // Full edit wins and gives 3; otherwise the comment setting picks 2 or 0. For example,
            // isFullEdit false with comments allowed gives 2.
            int current_edit_control = isFullEdit ? 3 : SPUtil.getInstance().allowComment() ? 2 : 0;
            object.put("current_edit_control", current_edit_control);
            object.put("editor_name", SPUtil.getInstance().canEditName() ? 1 : 0);
            return object.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "getShareScreenParam error:", e);
        }
        return "";
    }

    public static String getModifyCommentParam() {
        try {
            JSONObject object = new JSONObject();
            // Same rule as getShareScreenParam without the full-edit case, so the value is only
            // ever 2 or 0, and en_board_edit is always sent as 0.
            int current_edit_control = SPUtil.getInstance().allowComment() ? 2 : 0;
            object.put("current_edit_control", current_edit_control);
            object.put("en_board_edit", 0);
            object.put("editor_name", SPUtil.getInstance().canEditName() ? 1 : 0);
            return object.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "getShareScreenParam error:", e);
        }
        return "";
    }

    public static String getSignStampParam(String shareCode) {
        try {
            JSONObject object = new JSONObject();
            object.put("shareCode", shareCode);
            object.put("eventParam", "SignSuccess");
            return object.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "getSignInParam error:", e);
        }
        return "";
    }

    public static String getSignPartyParam(boolean isHost) {
        try {
            JSONObject object = new JSONObject();
            // The host maps to 0, and every other participant maps to 1.
            object.put("sign_role", isHost ? 0 : 1);
            return object.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "getSignInParam error:", e);
        }
        return "";
    }

    public static String getStartSignInParam(String uuid, String contact, String nick) {
        // Defaults device_type to 2.
        return getStartSignInParam(uuid, contact, nick, 2);
    }

    public static String getStartSignInParam(String uuid, String contact, String nick, int term) {
        try {
            JSONObject object = new JSONObject();
            object.put("uuid", uuid);
            object.put("device_type", term);
            object.put("nick", nick);
            object.put("contact", contact);
            object.put("time", TimeUtil.getTimeStamp());
            return object.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "getSignInParam error:", e);
        }
        return "";
    }

    public static String getOpenCloudRecordParam(int layout, boolean force) {
        try {
            JSONObject object = new JSONObject();
            object.put("layout", layout);
            // The flag is sent as the number 1 or 0 rather than as a JSON boolean.
            object.put("force", force ? 1 : 0);
            return object.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "getOpenCloudRecordParam error:", e);
        }
        return "";
    }

}
