/*
 * Keeps login state and drawing-tool settings in two SharedPreferences files, held by one
 * process-wide instance. init must run with the Application before any getter or setter, because
 * every accessor goes through mUserSetting or mAppSetting, and both stay null until then. Account
 * data (uuid, token, token due time, user id) goes to the user file. Messaging limits, board
 * limits and the per-tool stroke, color and shape choices go to the app file. Tool keys carry a
 * "comment" or "board" suffix, so the two drawing modes keep separate values. Writes use apply, so
 * a getter sees a new value at once while the disk write happens later.
 */
package com.prilalio.doodle.content;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prilalio.doodle.utils.BoardLog;

public class Preference {

    /****************************** kv **********************************/
    private static final String KEY_UUID = "uuid";
    /**
     * These key strings are what is stored on disk. If one is renamed, its getter falls back to
     * the default as though nothing had ever been saved.
     */
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOKEN_DUE = "token_due";
    private static final String KEY_USER_UID = "user_id";
    private static final String KEY_IM_COUNT = "im_count";
    private static final String KEY_IM_INTERVAL = "im_interval";
    private static final String KEY_MAX_WB = "max_wb";
    private static final String KEY_MAX_WB_PAGE = "max_wb_page";
    private static final String KEY_PEN_STROKE = "pen_stroke";
    private static final String KEY_PEN_COLOR = "pen_color";
    private static final String KEY_MARKER_STROKE = "marker_stroke";
    private static final String KEY_MARKER_COLOR = "marker_color";
    private static final String KEY_SHAPE_STROKE = "shape_stroke";
    private static final String KEY_SHAPE_COLOR = "shape_color";
    private static final String KEY_SHAPE_INDEX = "shape_index";
    private static final String KEY_TEXT_COLOR = "text_color";

    /**
     * Suffixes appended to the tool keys. For example, "pen_stroke" + "comment" gives
     * "pen_strokecomment", so comment-mode and board-mode values never overwrite each other.
     */
    private static final String KEY_COMMENT = "comment";
    private static final String KEY_BOARD = "board";

    public static final String SP_USER = "user_prilalio";
    public static final String SP_APP = "app_prilalio";

    private static final String TAG = "JhkWbPreference";

    private static volatile Preference sInstance;
    protected Application mContext;

    protected SharedPreferences mUserSetting;
    protected SharedPreferences mAppSetting;

    private Preference() {

    }

    /**
     * Creates the single instance on first call. It is synchronized so two threads cannot each
     * create one. The returned object has no files until init is called.
     */
    public static synchronized Preference getInstance() {
        if (sInstance == null) {
            sInstance = new Preference();
        }
        return sInstance;
    }

    /**
     * Must run before any accessor. A second call points both files at the new context.
     */
    public void init(Application context) {
        mContext = context;
        // File names are each constant with "prilalio" appended again, e.g.
        // "user_jhkboardjhkboard". Changing either part opens a new, empty file and the stored
        // values are no longer read.
        mUserSetting = this.mContext.getSharedPreferences(SP_USER + "prilalio", Context.MODE_PRIVATE);
        mAppSetting = this.mContext.getSharedPreferences(SP_APP + "prilalio", Context.MODE_PRIVATE);
    }

    public SharedPreferences getUserPref() {
        return mUserSetting;
    }

    public SharedPreferences geAppPref() {
        return mAppSetting;
    }

    /**
     * 设置uuid
     * @param value 数据
     */
    public void setUuid(String value) {
        getUserPref().edit().putString(KEY_UUID, value).apply();
    }

    /**
     * 获取uuid
     */
    public String getUuid() {
        // Returns "" when no uuid has been saved.
        return getUserPref().getString(KEY_UUID, "");
    }

    /**
     * 设置token
     * @param value 数据
     */
    public void setToken(String value) {
        getUserPref().edit().putString(KEY_TOKEN, value).apply();
    }

    /**
     * 获取token
     */
    public String getToken() {
        return getUserPref().getString(KEY_TOKEN, "");
    }

    /**
     * Returns "" when no id was ever stored, and also after reset, which writes "".
     */
    public String getUserId() {
        return getUserPref()
                .getString(KEY_USER_UID, "");
    }

    /**
     * For callers that need a non-empty id: "" or null becomes "0", so after reset this returns
     * "0".
     */
    public String optUserId(){
        String userId = getUserId();
        return TextUtils.isEmpty(userId) ? "0" : userId;
    }

    public void setUserId(String userId) {
        getUserPref()
                .edit()
                .putString(KEY_USER_UID, userId)
                .apply();
    }

    /**
     * 设置token due
     * @param value 数据
     */
    public void setTokenDue(long value) {
        getUserPref().edit().putLong(KEY_TOKEN_DUE, value).apply();
    }

    /**
     * 获取token due
     */
    public long getTokenDue() {
        // Returns 0 when no due time has been stored.
        return getUserPref().getLong(KEY_TOKEN_DUE, 0);
    }

    /**
     * This default and those of the next three getters (5, 100, 10, 500) apply only while nothing
     * is stored. A set call replaces the default from then on.
     */
    public int getImCount() {
        return geAppPref().getInt(KEY_IM_COUNT, 5);
    }

    public void setImCount(int count) {
        geAppPref().edit().putInt(KEY_IM_COUNT, count).apply();
    }

    public int getImInterval() {
        return geAppPref().getInt(KEY_IM_INTERVAL, 100);
    }

    public void setImInterval(int interval) {
        geAppPref().edit().putInt(KEY_IM_INTERVAL, interval).apply();
    }

    public int getWbMax() {
        return geAppPref().getInt(KEY_MAX_WB, 10);
    }

    public void setWbMax(int max) {
        geAppPref().edit().putInt(KEY_MAX_WB, max).apply();
    }

    public int getWbPageMax() {
        return geAppPref().getInt(KEY_MAX_WB_PAGE, 500);
    }

    public void setWbPageMax(int max) {
        geAppPref().edit().putInt(KEY_MAX_WB_PAGE, max).apply();
    }

    /**
     * The key is built from the mode. For example, isComment=false reads "pen_strokeboard", with
     * default 2.
     */
    public int getPenStroke(boolean isComment) {
        return geAppPref().getInt(KEY_PEN_STROKE + (isComment ? KEY_COMMENT : KEY_BOARD), 2);
    }

    public void setPenStroke(int value, boolean isComment) {
        geAppPref().edit().putInt(KEY_PEN_STROKE + (isComment ? KEY_COMMENT : KEY_BOARD), value).apply();
    }

    public int getPenColor(boolean isComment) {
        // The default differs by mode: 2 for comment and 0 for board. Marker, shape and text
        // colors follow the same rule.
        return geAppPref().getInt(KEY_PEN_COLOR + (isComment ? KEY_COMMENT : KEY_BOARD), isComment ? 2 : 0);
    }

    public void setPenColor(int value, boolean isComment) {
        geAppPref().edit().putInt(KEY_PEN_COLOR + (isComment ? KEY_COMMENT : KEY_BOARD), value).apply();
    }

    public int getMarkerStroke(boolean isComment) {
        // Marker stroke defaults to 0 in both modes, unlike pen and shape stroke, which default to
        // 2.
        return geAppPref().getInt(KEY_MARKER_STROKE + (isComment ? KEY_COMMENT : KEY_BOARD), 0);
    }

    public void setMarkerStroke(int value, boolean isComment) {
        geAppPref().edit().putInt(KEY_MARKER_STROKE + (isComment ? KEY_COMMENT : KEY_BOARD), value).apply();
    }

    public int getMarkerColor(boolean isComment) {
        return geAppPref().getInt(KEY_MARKER_COLOR + (isComment ? KEY_COMMENT : KEY_BOARD), isComment ? 2 : 0);
    }

    public void setMarkerColor(int value, boolean isComment) {
        geAppPref().edit().putInt(KEY_MARKER_COLOR + (isComment ? KEY_COMMENT : KEY_BOARD), value).apply();
    }

    public int getShapeStroke(boolean isComment) {
        return geAppPref().getInt(KEY_SHAPE_STROKE + (isComment ? KEY_COMMENT : KEY_BOARD), 2);
    }

    public void setShapeStroke(int value, boolean isComment) {
        geAppPref().edit().putInt(KEY_SHAPE_STROKE + (isComment ? KEY_COMMENT : KEY_BOARD), value).apply();
    }

    public int getShapeColor(boolean isComment) {
        return geAppPref().getInt(KEY_SHAPE_COLOR + (isComment ? KEY_COMMENT : KEY_BOARD), isComment ? 2 : 0);
    }

    public void setShapeColor(int value, boolean isComment) {
        geAppPref().edit().putInt(KEY_SHAPE_COLOR + (isComment ? KEY_COMMENT : KEY_BOARD), value).apply();
    }

    /**
     * The selected shape is stored per mode and defaults to 0.
     */
    public int getShapeIndex(boolean isComment) {
        return geAppPref().getInt(KEY_SHAPE_INDEX + (isComment ? KEY_COMMENT : KEY_BOARD), 0);
    }

    public void setShapeIndex(int value, boolean isComment) {
        geAppPref().edit().putInt(KEY_SHAPE_INDEX + (isComment ? KEY_COMMENT : KEY_BOARD), value).apply();
    }

    public int getTextColor(boolean isComment) {
        return geAppPref().getInt(KEY_TEXT_COLOR + (isComment ? KEY_COMMENT : KEY_BOARD), isComment ? 2 : 0);
    }

    public void setTextColor(int value, boolean isComment) {
        geAppPref().edit().putInt(KEY_TEXT_COLOR + (isComment ? KEY_COMMENT : KEY_BOARD), value).apply();
    }

    /**
     * Checks only that a non-empty token string is stored. The stored due time plays no part. It
     * never returns null.
     */
    public Boolean isTokenValid() {
        String token = getUserPref().getString(KEY_TOKEN, "");
        return token != null && !token.isEmpty();
    }

    /**
     * Needs both a non-empty token and a non-empty user id. After reset both are "", so this
     * becomes false.
     */
    public boolean isLogin(){
        String userId = getUserId();
        return !TextUtils.isEmpty(getToken()) && !TextUtils.isEmpty(userId);
    }

    /**
     * Writes "" instead of removing the keys, so the getters return "" and optUserId returns "0".
     * The uuid and token due time are kept.
     */
    public void reset() {
        BoardLog.e(TAG, "reset account info");
        setToken("");
        setUserId("");
    }

}
