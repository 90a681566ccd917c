/*
 * Stores the login token and user id in a private SharedPreferences file through one shared
 * instance. Call init with a Context first. Before that, every read returns an empty string and
 * every write is silently dropped.
 */
package com.solnevia.doodleview.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 白板(v1)登录信息: token 与用户 id, 存于 SharedPreferences
 */
public class SettingUtils {
    private static final String SP_NAME = "mia_board_setting";
    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_USER_ID = "key_user_id";
    /**
     * Eager singleton; mSp stays null until init runs.
     */
    private static final SettingUtils sInstance = new SettingUtils();
    private SharedPreferences mSp;

    public static SettingUtils getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // MODE_PRIVATE keeps the file to this app. Calling init again replaces the handle but
        // points to the same file.
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        // A missing key and a missing init both return "", never null.
        return mSp == null ? "" : mSp.getString(key, "");
    }

    private void put(String key, String value) {
        if (mSp != null) {
            // apply() writes in the background. A later read on this instance still sees the new
            // value at once.
            mSp.edit().putString(key, value).apply();
        }
    }

    public String getKeyToken() {
        return get(KEY_TOKEN);
    }

    public void setKeyToken(String token) {
        put(KEY_TOKEN, token);
    }

    public String getKeyUserId() {
        return get(KEY_USER_ID);
    }

    public void setKeyUserId(String userId) {
        put(KEY_USER_ID, userId);
    }

    public boolean isKeyTokenValid() {
        // Checks only that a token is present and non-empty, not that the server accepts it.
        return !TextUtils.isEmpty(getKeyToken());
    }

    /**
     * 本机在白板服务中的用户 id
     */
    public String ownUid() {
        return getKeyUserId();
    }
}
