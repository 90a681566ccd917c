/*
 * Returns the screen width, height and density for a Context. Each value is cached in a static
 * field on first success, so later calls skip the system lookup. All three getters go through
 * getDisplayMetrics(), which itself caches the metrics read from the window service's default
 * display. A getter returns 0 when no metrics can be had, and because only positive values are
 * treated as cached, a 0 is looked up again on the next call. logUtili logs when either the logcat
 * level or setDebug() allows it.
 */
package com.ju.lib.utils.screen;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.ju.lib.utils.log.LogUtil;

public class ScreenUtil {
    private static final String TAG = "ScreenUtil";
    /**
     * Read once at class load from the logcat level for this tag. setDebug() can turn logging on
     * alongside it but cannot turn this off.
     */
    private static final boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);
    private static boolean isDebug;
    private static final int DEFAULT_VALUE = 0;
    private static float sDensity;
    private static int sSceenWidth;
    private static int sSceenHeight;
    private static DisplayMetrics sDisplayMetrics;

    /**
     * 获取屏幕宽度
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        // The cache check comes before any use of context, so a stored width is returned even for
        // a null context. Example: a first call on a display with widthPixels 1080 stores 1080,
        // and every later call returns 1080 without a lookup.
        logUtili(TAG,"getScreenWidth, context =",context);
        if (sSceenWidth > 0){
            logUtili(TAG,"getScreenWidth, sSceenWidth > 0 , return =", sSceenWidth);
            return sSceenWidth;
        }
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        if (displayMetrics != null) {
            sSceenWidth =displayMetrics.widthPixels;
            logUtili(TAG,"getScreenWidth, from  displayMetrics, return =", sSceenWidth);
            return sSceenWidth;
        } else {
            logUtili(TAG,"getScreenWidth, from  DEFAULT_VALUE, return =", DEFAULT_VALUE);
            return DEFAULT_VALUE;
        }
    }

    public static int getScreenHeight(Context context) {
        logUtili(TAG,"getScreenHeight, context =",context);
        if (sSceenHeight > 0){
            logUtili(TAG,"getScreenHeight, sSceenHeight > 0 , return =", sSceenHeight);
            return sSceenHeight;
        }
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        if (displayMetrics != null) {
            sSceenHeight =displayMetrics.heightPixels ;
            logUtili(TAG,"getScreenHeight,  from  displayMetrics, return =", sSceenHeight);
            return sSceenHeight;
        } else {
            logUtili(TAG,"getScreenHeight, from  DEFAULT_VALUE, return =", DEFAULT_VALUE);
            return DEFAULT_VALUE;
        }
    }

    public static float getScreenDensity(Context context) {
        logUtili(TAG,"getScreenDensity, context =",context);
        if (sDensity > 0){
            logUtili(TAG,"getScreenDensity, sDensity > 0 , return =", sDensity);
            return sDensity;
        }
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        if (displayMetrics != null) {
            sDensity =displayMetrics.density;
            logUtili(TAG,"getScreenDensity,  from  displayMetrics, return =", sDensity);
            return sDensity;
        } else {
            logUtili(TAG,"getScreenDensity, from  DEFAULT_VALUE, return =", DEFAULT_VALUE);
            return DEFAULT_VALUE;
        }
    }


    public static DisplayMetrics getDisplayMetrics(Context context) {
        logUtili(TAG,"getDisplayMetrics,context=",context);
        // A null context returns null before the cache is consulted, so this method yields null
        // even when metrics were stored earlier.
        if (context == null){
            logUtili(TAG,"getDisplayMetrics,context is null,return null");
            return null;
        }
        if (sDisplayMetrics != null){
            logUtili(TAG,"getDisplayMetrics,sDisplayMetrics !=null,return ",sDisplayMetrics);
            return sDisplayMetrics;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Kept for the rest of the process, because nothing in this class clears it.
        sDisplayMetrics = displayMetrics;
        logUtili(TAG,"getDisplayMetrics,from WINDOW_SERVICE,DisplayMetrics=",sDisplayMetrics);
        return sDisplayMetrics;
    }


    private static void logUtili(String tag, Object... message) {
        if (isDebug || DEBUG) {
            LogUtil.i(tag, message);
        }
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

}
