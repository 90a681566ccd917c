/*
 * Static helpers shared by the widget code: a synchronized table of scene parameters keyed by
 * request name, a background HandlerThread plus main-thread handlers for posting work, orientation
 * bit tests, package lookups and activity launching, view-to-bitmap capture, and parsing of JSON
 * jump URLs. Scene parameters are stored with setSceneParams or addSceneParams and read back
 * through getJumpUrl, getBackgroundImage and getVoiceWord. switchSilo combines canJumpDirectly
 * with the orientation tests to choose a rotate direction, then broadcasts the caller's intent
 * wrapped in a switch event. Class loading starts the worker thread before its handler is built,
 * so work can be posted as soon as the class is used.
 */
package com.ju.widget.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalmevik.hitv.hicloud.util.StartAppUtil;
import com.ju.widget.sdk.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常用工具方法
 */
public class Tools {
    private static final String TAG = "WidgetTools";
    /**
     * PackageManager taken from the first non-null Context passed to a lookup and reused for all
     * later lookups.
     */
    private static PackageManager sActivityManager;
    private static final HandlerThread sWorker = new HandlerThread("WidgetEnv");
    /**
     * Keyed by request name; each inner map holds scene fields such as jumpUrl, backgroundImage
     * and voiceTitle.
     */
    private static final HashMap<String, HashMap<String, String>> DATA = new HashMap<>();
    /**
     * Cached {long side, short side} of the display, filled on the first getWindowSize call and
     * never recomputed.
     */
    private static int[] WINDOW_SIZE;


    public synchronized static void setSceneParams(HashMap<String, HashMap<String, String>> map) {
        if (map == null) return;
        // The limit of 80 entries only logs an error; the new entries are still added.
        if (DATA.size() >= 80) {
            Log.e(TAG, "too much scene params: ", DATA.size());
        }
        // A key that already exists gets its whole inner map replaced, not merged.
        DATA.putAll(map);
    }

    public synchronized static void addSceneParams(String key, HashMap<String, String> map) {
        if (map == null) return;
        if (DATA.size() >= 80) {
            Log.e(TAG, "too much scene params: ", DATA.size());
        }
        DATA.put(key, map);
    }

    /**
     * Returns the stored inner map itself, so changes made by the caller show up for every later
     * reader; null when the key was never added.
     */
    public synchronized static HashMap<String, String> getSceneParams(String key) {
        return DATA.get(key);
    }

    /**
     * Null when the request has no parameters or they lack a jumpUrl entry; the two getters below
     * behave the same way for their keys.
     */
    public synchronized static String getJumpUrl(String requestName) {
        HashMap map = getSceneParams(requestName);
        String url = null;
        if (map != null) {
            url = (String) map.get("jumpUrl");
        }
        return url;
    }

    public synchronized static String getBackgroundImage(String requestName) {
        HashMap map = getSceneParams(requestName);
        String image = null;
        if (map != null) {
            image = (String) map.get("backgroundImage");
        }
        return image;
    }

    public synchronized static String getVoiceWord(String requestName) {
        HashMap map = getSceneParams(requestName);
        String voice = null;
        if (map != null) {
            voice = (String) map.get("voiceTitle");
        }
        return voice;
    }

    static {
        // Must run before sWorkHandler is created, because HandlerThread.getLooper returns null
        // for a thread that has not started; static initializers run in textual order, so this
        // block comes first.
        sWorker.start();
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final Handler sWorkHandler = new Handler(sWorker.getLooper());

    public static final boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static final boolean isWorkThread() {
        return sWorker.getLooper() == Looper.myLooper();
    }

    public static final void runOnMainThread(Runnable runnable) {
        runOnMainThread(runnable, 0);
    }

    /**
     * Runs inline only when delay is zero or less and the caller is already on the main thread;
     * otherwise it is posted. For example, delay 0 from the worker thread is queued on the main
     * looper, while delay 0 on the main thread runs before this method returns.
     */
    public static final void runOnMainThread(Runnable runnable, int delay) {
        if (runnable == null) return;
        if (delay > 0 || !isMainThread()) {
            sMainHandler.postDelayed(runnable, delay);
        } else {
            runnable.run();
        }
    }

    public static final void runOnWorkThread(Runnable runnable) {
        runOnWorkThread(runnable, 0);
    }

    /**
     * Same rule as runOnMainThread, applied to the shared worker looper.
     */
    public static final void runOnWorkThread(Runnable runnable, int delay) {
        if (runnable == null) return;
        if (delay > 0 || !isWorkThread()) {
            sWorkHandler.postDelayed(runnable, delay);
        } else {
            runnable.run();
        }
    }

    /**
     * A separate handler on the shared worker looper lets a caller remove its own pending messages
     * without touching those posted through sWorkHandler.
     */
    public static final Handler newWorkHandler() {
        return new Handler(sWorker.getLooper());
    }

    public static final Handler getWorkHandler() {
        return sWorkHandler;
    }

    public static final Looper getWorkLooper() {
        return sWorker.getLooper();
    }

    public static final Handler newMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static final Handler getMainHandler() {
        return sMainHandler;
    }

    public static final Looper getMainLooper() {
        return Looper.getMainLooper();
    }

    public static final int getOrientation(boolean H) {
        if (H) {
            return Constants.ORIENTATION_H;
        } else {
            return Constants.ORIENTATION_V;
        }
    }

    /**
     * Bit tests, so a value of 3 with both bits set counts as both horizontal and vertical.
     */
    public static final boolean isHorizontal(int orientation) {
        return (orientation & Constants.ORIENTATION_H) == Constants.ORIENTATION_H;
    }

    public static final boolean isVertical(int orientation) {
        return (orientation & Constants.ORIENTATION_V) == Constants.ORIENTATION_V;
    }

    /**
     * True if either orientation bit is set; 0 or 4 gives false, 3 gives true.
     */
    public static final boolean isValidOrientation(int orientation) {
        return (orientation & Constants.ORIENTATION_MASK) != 0;
    }

    /**
     * True only when the masked current value is exactly H (1) or V (2) and the target shares that
     * bit: target 3 with current 1 is true, target 2 with current 1 is false, and any target with
     * current 3 is false.
     */
    public static final boolean canJumpDirectly(int targetOrientation, int currentOrientation) {
        int targetValue = targetOrientation & Constants.ORIENTATION_MASK;
        int currentValue = currentOrientation & Constants.ORIENTATION_MASK;
        boolean ret = false;
        if ((currentValue == Constants.ORIENTATION_H
                || currentValue == Constants.ORIENTATION_V)
                && (targetValue & currentValue) != 0) {
            ret = true;
        }

        Log.i(TAG, "canJumpDirectly: targetOrient=", targetValue,
                ", currentOrient=", currentValue, ", result=", ret);

        return ret;
    }

    /**
     * Null for a null context, an empty name, or any exception such as a package that is not
     * installed; GET_ACTIVITIES fills in the activity list.
     */
    public static final PackageInfo getPackageInfo(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return null;
        }

        try {
            if (null == sActivityManager) {
                sActivityManager = context.getPackageManager();
            }

            return sActivityManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static final ApplicationInfo getApplicationInfo(Context context,
                                                           String pkgName, int flag) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return null;
        }

        try {
            if (null == sActivityManager) {
                sActivityManager = context.getPackageManager();
            }

            return sActivityManager.getApplicationInfo(pkgName, flag);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the integer meta-data "support-widget"; gives -1 when the app is missing, has no
     * meta-data, or lacks the key.
     */
    public static final int getWidgetMetaData(Context context, String pkgName) {
        ApplicationInfo applicationInfo = getApplicationInfo(context, pkgName, PackageManager.GET_META_DATA);
        Bundle metaData = applicationInfo != null ? applicationInfo.metaData : null;
        return metaData != null ? metaData.getInt("support-widget", -1) : -1;
    }

    /**
     * Any exception thrown while starting, including one caused by a null context or intent, is
     * caught and reported as false.
     */
    public static final boolean startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    public static final boolean startActivityForResult(Activity activity, Intent intent, int code) {
        try {
            activity.startActivityForResult(intent, code);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    public static final boolean switchSilo(Context context, Intent intent, int targetOrient, int orient) {
        Log.i(TAG, "switchSilo: ", intent, targetOrient, orient);

        if (context == null || intent == null) {
            return false;
        }

        // Passes orient as the target and targetOrient as the current value, so orient becomes
        // targetOrient only when targetOrient is exactly 1 or 2 and orient shares its bit. For
        // example, orient 3 with targetOrient 2 becomes 2, giving "V"; orient 1 with targetOrient
        // 2 stays 1, giving "H".
        orient = canJumpDirectly(orient, targetOrient) ? targetOrient : orient;

        // The flag is added to the caller's own intent object before it is wrapped, so the caller
        // sees the change.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final Intent switchIntent = new Intent("com.fenmevik.tv.policy.SILO_SWITCH_EVENT");
        switchIntent.putExtra("app_switch_intent", intent);
        switchIntent.putExtra("silo_name", intent.getPackage());
        // H is tested first, so orient 3 sends "H"; a value with neither bit returns false before
        // any broadcast.
        if (isHorizontal(orient)) {
            Log.i(TAG, "rotateDirection: H - ", orient);
            switchIntent.putExtra("rotateDirection", "H");
        } else if (isVertical(orient)) {
            Log.i(TAG, "rotateDirection: V - ", orient);
            switchIntent.putExtra("rotateDirection", "V");
        } else {
            Log.i(TAG, "invalid target orientation: ", orient);
            return false;
        }

        context.sendBroadcast(switchIntent);

        return true;
    }

    /**
     * The drawing cache is copied with createBitmap, so the result stays usable after the cache is
     * destroyed below. The cache is torn down only if it was disabled on entry, which leaves the
     * view's original setting as it was.
     */
    public static Bitmap createBitmapFromView(View v) {
        if (v == null) {
            return null;
        }
        boolean isEnabled = v.isDrawingCacheEnabled();
        v.setDrawingCacheEnabled(true);
        v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Bitmap cache = v.getDrawingCache();
        Bitmap bmp = null;
        if (cache != null && !cache.isRecycled()) {
            bmp = Bitmap.createBitmap(cache);
        }
        if (!isEnabled) {
            v.destroyDrawingCache();
            v.setDrawingCacheEnabled(false);
        }

        return bmp;
    }

    public static Bitmap createBitmapFromView2(View v) {
        if (v == null) {
            return null;
        }
        // Draws the view at its current laid-out size; a view that has not been laid out has zero
        // width or height, and Bitmap.createBitmap throws IllegalArgumentException for that.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            v.draw(canvas);
            // Detaches the canvas from the bitmap once drawing is done.
            canvas.setBitmap(null);
        }
        return bitmap;
    }

    /**
     * Orders sides by size, so a 1080x1920 portrait display is stored as {1920, 1080}; later calls
     * return the same array regardless of context.
     */
    public static final int[] getWindowSize(Context context) {
        if (null == WINDOW_SIZE) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            WINDOW_SIZE = new int[2];
            if (dm.widthPixels >= dm.heightPixels) {
                WINDOW_SIZE[0] = dm.widthPixels;
                WINDOW_SIZE[1] = dm.heightPixels;
            } else {
                WINDOW_SIZE[0] = dm.heightPixels;
                WINDOW_SIZE[1] = dm.widthPixels;
            }
        }

        return WINDOW_SIZE;
    }

    /**
     * When the parsed intent has no package, the package comes from the component, then the
     * "packageName" extra, then launchPkg, in that order.
     */
    public static Intent getIntentFromJumpUrl(Context context, String jumpUrl, String launchPkg) {
        Log.d(TAG, "getIntentFromJumpUrl: jumpUrl = ", jumpUrl);
        final Intent intent = StartAppUtil.startAppIntent(context, jumpUrl);
        if (intent == null) {
            Log.w(TAG, "doJump: intent is null");
            return null;
        }
        if (intent.getPackage() == null) {
            if (intent.getComponent() != null) {
                intent.setPackage(intent.getComponent().getPackageName());
            } else {
                String pkgName = intent.getStringExtra("packageName");
                if (pkgName != null) {
                    intent.setPackage(pkgName);
                } else {
                    // If null, use launching package package
                    intent.setPackage(launchPkg);
                }
            }
        }

        return intent;
    }

    /**
     * 从jumpUrl中解析出objecttype及objectid
     *
     * @param values  输出typeAndId的集合
     * @param jumpUrl 输入jumpUrl的json格式字符串
     * @return true成功 false失败
     */
    public static boolean assembleTypeAndId(HashMap<String, String> values, String jumpUrl) {
        if (values == null) {
            return false;
        }
        if (TextUtils.isEmpty(jumpUrl)) {
            return false;
        }
        // Both fields default to "-1" and are written to values even when parsing fails, which is
        // why the method returns true once the inputs pass the checks.
        String objectType = "-1";
        String objectId = "-1";
        try {
            JSONObject jsonObject = new JSONObject(jumpUrl);
            JSONArray array = jsonObject.getJSONArray("startupUrl");
            boolean isFindObectType = false;
            boolean isFindObectId = false;
            for (int index = 0; index < array.length(); index++) {
                String keyStr = array.getJSONObject(index).optString("key");
                if ("superAppParam".equals(keyStr)) {
                    JSONObject valueObject = array.getJSONObject(index).optJSONObject("value");
                    // optString returns "" for a missing field, so a superAppParam entry without
                    // typeCode leaves objectType empty rather than "-1". A missing value object
                    // makes this line throw, and the catch keeps whatever was assigned so far.
                    objectType = valueObject.optString("typeCode");

                    String subTypeCode = valueObject.optString("subTypeCode");
                    if (!TextUtils.isEmpty(subTypeCode)) {
                        // For example, typeCode "5" with subTypeCode "2" gives "5_2".
                        objectType = objectType + "_" + subTypeCode;
                    }
                    // The id falls back to value.tabId, then to value.tab.id, and then to
                    // value.tabId again when tab.id is empty.
                    objectId = valueObject.optString("id");
                    if (TextUtils.isEmpty(objectId)) {
                        objectId = valueObject.optString("tabId");
                    }
                    if(TextUtils.isEmpty(objectId)){
                        JSONObject tab = valueObject.optJSONObject("tab");
                        if(null != tab){
                            objectId = tab.optString("id");
                            if (TextUtils.isEmpty(objectId)) {
                                objectId = valueObject.optString("tabId");
                            }
                        }
                    }
                    isFindObectType = !TextUtils.isEmpty(objectType);
                    isFindObectId = !TextUtils.isEmpty(objectId);
                    // Scanning continues while either field is empty, so a later superAppParam
                    // entry overwrites the earlier values.
                    if (isFindObectType && isFindObectId) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "widget objecttype:::", objectType, ",objectId::", objectId);
        values.put("objecttype", objectType);
        values.put("objectid", objectId);

        return true;
    }

    /**
     * 从jumpUrl中解析屏幕方向
     *
     * @param jumpUrl 输入jumpUrl的json格式字符串
     * @return 0默认，1横屏，2竖屏
     */
    public static int getOrientationFromJumpUrl(String jumpUrl) {
        if (TextUtils.isEmpty(jumpUrl)) {
            return 0;
        }
        int orientationValue = 0;
        try {
            JSONObject json = new JSONObject(jumpUrl);
            JSONArray array = json.optJSONArray("startupUrl");
            if (array == null) return 0;
            // Scans from the end, so the last "orientation" entry wins; optInt gives 0 for a
            // missing or non-numeric value and converts numeric strings such as "2".
            for (int index = array.length() - 1; index >= 0; index--) {
                JSONObject srb = array.optJSONObject(index);
                if (srb != null && "orientation".equals(srb.optString("key"))) {
                    orientationValue = srb.optInt("value");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "widget orientation:::", orientationValue);
        return orientationValue;
    }

    public final static boolean isKidsMode() {
        // Only the exact value "1" counts; an unset property reads as "" and gives false.
        String childModeValue = SystemProperties.get("persist.sys.vod.kidsmode", "");
        return TextUtils.equals("1", childModeValue);
    }

    public final static void openKidsMode(Context context, int id) {
        Intent intent = new Intent("android.intent.action.ju.app.main.ui");
        intent.setPackage("com.fenmevik.tv.vod");
        intent.putExtra("childMode", "1");
        // NEW_TASK lets this start from a non-Activity context; failures are swallowed by
        // startActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(context, intent);
    }

    /**
     * 系统是否已完成启动
     *
     * @return boolean
     */
    public final static boolean isBootCompleted() {
        // The default "1" means an unset property is treated as boot completed.
        String boot_completed = SystemProperties.get("sys.boot_completed", "1");
        return "1".equals(boot_completed);
    }
}
