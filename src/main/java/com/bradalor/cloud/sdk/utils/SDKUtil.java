package com.bradalor.cloud.sdk.utils;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the cloud SDK's services.
 */
public class SDKUtil {

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * The text as UTF-8 would carry it: characters that UTF-8 can't encode become '?'.
     */
    public static String toUTF_8(String text) {
        return text == null ? "" : new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    /**
     * The top-level members of a JSON object as text values; empty for text that isn't one.
     */
    public static Map<String, String> getMapFromJson(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException | NullPointerException e) {
            Log.w("HiCloudSDK", "not a JSON object: " + json);
        }
        return map;
    }
}
