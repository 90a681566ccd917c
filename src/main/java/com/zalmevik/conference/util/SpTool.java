/*
 * Thin static wrapper over Android SharedPreferences obtained from BaseUtil.sApp. Each value type
 * has three overload levels that delegate downward: key-only calls use the file named "default",
 * calls with a file name add Context.MODE_PRIVATE, and the four-argument forms do the work. Every
 * put opens a new editor, writes one key and commits synchronously, returning commit's success
 * flag. Every get returns the stored value, or the given default when the key is absent.
 */
package com.zalmevik.conference.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SpTool {
    /**
     * Key-only puts all land in the "default" file; writing to another file needs the overload
     * taking spName.
     */
    public static boolean putInt(String key, int value) {
        return putInt(getSpName(), key, value);
    }

    public static boolean putString(String key, String value) {
        return putString(getSpName(), key, value);
    }

    public static boolean putBoolean(String key, boolean value) {
        return putBoolean(getSpName(), key, value);
    }

    public static boolean putFloat(String key, float value) {
        return putFloat(getSpName(), key, value);
    }

    public static boolean putLong(String key, long value) {
        return putLong(getSpName(), key, value);
    }

    /**
     * The raw Set is handed unchanged to the Set<String> overload below.
     */
    public static boolean putStringSet(String key, Set value) {
        return putStringSet(getSpName(), key, value);
    }

    public static boolean putInt(String spName, String key, int value) {
        return putInt(spName, key, value, Context.MODE_PRIVATE);
    }

    public static boolean putString(String spName, String key, String value) {
        return putString(spName, key, value, Context.MODE_PRIVATE);
    }

    public static boolean putBoolean(String spName, String key, boolean value) {
        return putBoolean(spName, key, value, Context.MODE_PRIVATE);
    }

    public static boolean putFloat(String spName, String key, float value) {
        return putFloat(spName, key, value, Context.MODE_PRIVATE);
    }

    public static boolean putLong(String spName, String key, long value) {
        return putLong(spName, key, value, Context.MODE_PRIVATE);
    }

    public static boolean putStringSet(String spName, String key, Set value) {
        return putStringSet(spName, key, value, Context.MODE_PRIVATE);
    }

    /**
     * commit() writes to disk on the calling thread and returns whether the write succeeded, so a
     * caller on the main thread waits for the disk write.
     */
    public static boolean putInt(String spName, String key, int value, int mode) {
        SharedPreferences.Editor editor = getEditor(spName, mode);
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean putString(String spName, String key, String value, int mode) {
        SharedPreferences.Editor editor = getEditor(spName, mode);
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean putBoolean(String spName, String key, boolean value, int mode) {
        SharedPreferences.Editor editor = getEditor(spName, mode);
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean putFloat(String spName, String key, float value, int mode) {
        SharedPreferences.Editor editor = getEditor(spName, mode);
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static boolean putLong(String spName, String key, long value, int mode) {
        SharedPreferences.Editor editor = getEditor(spName, mode);
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean putStringSet(String spName, String key, Set<String> value, int mode) {
        SharedPreferences.Editor editor = getEditor(spName, mode);
        editor.putStringSet(key, value);
        return editor.commit();
    }

    /**
     * Reads use the same "default" file as key-only puts, so a value stored with putInt(key, v) is
     * read back with getInt(key, def).
     */
    public static int getInt(String key, int defValue) {
        return getInt(getSpName(), key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getString(getSpName(), key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getLong(getSpName(), key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean(getSpName(), key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return getFloat(getSpName(), key, defValue);
    }

    public static Set<String> getStringSet(String key, Set<String> defValue) {
        return getStringSet(getSpName(), key, defValue);
    }

    public static int getInt(String spName, String key, int defValue) {
        return getInt(spName, key, defValue, Context.MODE_PRIVATE);
    }

    public static String getString(String spName, String key, String defValue) {
        return getString(spName, key, defValue, Context.MODE_PRIVATE);
    }

    public static long getLong(String spName, String key, long defValue) {
        return getLong(spName, key, defValue, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String spName, String key, boolean defValue) {
        return getBoolean(spName, key, defValue, Context.MODE_PRIVATE);
    }

    public static float getFloat(String spName, String key, float defValue) {
        return getFloat(spName, key, defValue, Context.MODE_PRIVATE);
    }

    public static Set<String> getStringSet(String spName, String key, Set<String> defValue) {
        return getStringSet(spName, key, defValue, Context.MODE_PRIVATE);
    }

    /**
     * Returns defValue when the key is missing; a key stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static int getInt(String spName, String key, int defValue, int mode) {
        return getSharedPreferences(spName, mode).getInt(key, defValue);
    }

    public static String getString(String spName, String key, String defValue, int mode) {
        return getSharedPreferences(spName, mode).getString(key, defValue);
    }

    public static long getLong(String spName, String key, long defValue, int mode) {
        return getSharedPreferences(spName, mode).getLong(key, defValue);
    }

    public static boolean getBoolean(String spName, String key, boolean defValue, int mode) {
        return getSharedPreferences(spName, mode).getBoolean(key, defValue);
    }

    public static float getFloat(String spName, String key, float defValue, int mode) {
        return getSharedPreferences(spName, mode).getFloat(key, defValue);
    }

    public static Set<String> getStringSet(String spName, String key, Set<String> defValue, int mode) {
        return getSharedPreferences(spName, mode).getStringSet(key, defValue);
    }

    /**
     * A fresh editor per call, so each put commits only its own key.
     */
    private static SharedPreferences.Editor getEditor(String spName, int mode) {
        return getSharedPreferences(spName, mode).edit();
    }

    /**
     * Public entry for callers that need the SharedPreferences object itself, for example to batch
     * several edits into one commit; always private mode.
     */
    public static SharedPreferences getSharedPreferences(String spName) {
        return getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Android caches the SharedPreferences instance per name within the process, so only the first
     * call for a name loads the file.
     */
    private static SharedPreferences getSharedPreferences(String spName, int mode) {
        return BaseUtil.sApp.getSharedPreferences(spName, mode);
    }

    /**
     * File name used by every overload that takes no spName argument.
     */
    private static final String DEFAULT_FILENAME = "default";

    private static String getSpName() {
        return DEFAULT_FILENAME;
    }
}
