/*
 * Takes a screenshot by calling the platform's SurfaceControl screenshot method through
 * reflection, and picks the method signature by API level. isCaptureSupported looks up the
 * reflective objects and caches them in fields. It reports true only when a usable screenshot
 * method is in place. getScreenCapture runs that check before every capture and then invokes the
 * cached method under mLock. Below API 28 a SurfaceSession and a SurfaceControl surface are built
 * first and the two-int method is used; from 28 on, only the class and the Rect-plus-three-int
 * method are needed. Failures are logged and come back as false or null.
 */
package com.zalmevik.tv.videoconference.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import com.zalmevik.conference.engine.utils.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CaptureManager {

    private static final String TAG = CaptureManager.class.getSimpleName();

    private static final String CLASS_SURFACE_CONTROL = "android.view.SurfaceControl";
    private static final String CLASS_SURFACE_SESSION = "android.view.SurfaceSession";
    private static final String METHOD_NAME_SCREENSHOT = "screenshot";

    private static int FULL_RESOLUTION_WIDTH = 1920;
    private static int FULL_RESOLUTION_HEIGHT = 1080;
    /**
     * API level 28 is Android P: below it the two-int screenshot(width, height) signature is used,
     * and from it on the Rect-based one.
     */
    private static int SDK_BUILD_VERSION_P = 28;

    private final static int HIDDEN = 4;

    /**
     * Serializes invocations of the screenshot method; the lookups in isCaptureSupported run
     * without this lock.
     */
    private final Object mLock = new Object();

    /**
     * Pre-P only: the session object created here is passed to the SurfaceControl constructor
     * below.
     */
    private Class mSurfaceSessionClass = null;
    private Constructor<?> mSurfaceSessionConstructor = null;
    private Object mSurfaceSessionInstance = null;

    private Class mSurfaceControlClass = null;
    private Constructor<?> mSurfaceControlConstructor = null;
    private Object mSurfaceControlInstance = null;

    /**
     * A static method, so it is invoked with a null receiver; its parameter list depends on which
     * branch of isCaptureSupported resolved it.
     */
    private Method mSurfaceControlMethodScreenshot = null;


    public CaptureManager() {

    }

    /**
     * Returns null when capture is unsupported, when the method is missing, when invoke throws
     * IllegalAccessException or InvocationTargetException, or, from P on, when the platform
     * returns no bitmap. width and height give the output bitmap size.
     */
    public Bitmap getScreenCapture(Context context, int displayId, int width, int height) {

        if (!isCaptureSupported(context)) {
            Log.w(TAG, "getScreenCapture(), Capture is not supported.");
            return null;
        }

        synchronized (mLock) {
            // isCaptureSupported returns true only once this field is set, so null here means the
            // field is unset despite that check.
            if (mSurfaceControlMethodScreenshot == null) {
                Log.w(TAG, "getScreenCapture(), should never happened here with NULL objects.");
                return null;
            }

            try {
                Log.i(TAG, "getScreenCapture(), mSurfaceControlMethodScreenshot is invoked.");

                if (android.os.Build.VERSION.SDK_INT < SDK_BUILD_VERSION_P) {
                    return (Bitmap) mSurfaceControlMethodScreenshot.invoke(null, width, height);
                } else {
                    // The source crop is always the fixed 1920x1080 area from the top-left,
                    // whatever the requested output size.
                    Rect sourceCrop = new Rect(0, 0, FULL_RESOLUTION_WIDTH, FULL_RESOLUTION_HEIGHT);
                    Bitmap screenshot = (Bitmap) mSurfaceControlMethodScreenshot.invoke(null, sourceCrop, width, height, 0);
                    if (screenshot == null) {
                        Log.w(TAG, "getScreenCapture(), screenshot returned null.");
                        return null;
                    }
                    // Bitmap.copy returns a new immutable ARGB_8888 bitmap, so callers get that
                    // config whatever config the platform result had.
                    return screenshot.copy(Bitmap.Config.ARGB_8888, false);
                }
            } catch (IllegalAccessException e) {
                Log.w(TAG, "getScreenCapture(), IllegalAccessException = " + e);
            } catch (InvocationTargetException e) {
                Log.w(TAG, "getScreenCapture(), InvocationTargetException = " + e);
            }

            return null;
        }
    }


    /**
     * Each call retries the lookups whose fields are still null and reuses the ones already
     * cached. Any exception is logged and gives false.
     */
    public boolean isCaptureSupported(Context context) {

        boolean res = false;
        try {

            if (android.os.Build.VERSION.SDK_INT < SDK_BUILD_VERSION_P) {
                if (mSurfaceSessionClass == null) {
                    mSurfaceSessionClass = Class.forName(CLASS_SURFACE_SESSION);
                    mSurfaceSessionConstructor = mSurfaceSessionClass.getDeclaredConstructor();
                    mSurfaceSessionInstance = mSurfaceSessionConstructor.newInstance();
                }
                if (mSurfaceControlClass == null) {
                    mSurfaceControlClass = Class.forName(CLASS_SURFACE_CONTROL);
                    // Takes the session, a name and four ints; setAccessible is needed because the
                    // constructor is not public.
                    mSurfaceControlConstructor = mSurfaceControlClass.getDeclaredConstructor(
                            mSurfaceSessionClass, String.class, int.class, int.class, int.class, int.class);
                    mSurfaceControlConstructor.setAccessible(true);
                    // create a hidden surface used for capturing
                    mSurfaceControlInstance = mSurfaceControlConstructor.newInstance(
                            mSurfaceSessionInstance, "ScreenCapturer", 1280, 720, 4, 4); //android.view.SurfaceControl Status.HIDDEN
                }

                if (mSurfaceControlMethodScreenshot == null && mSurfaceControlClass != null) {
                    mSurfaceControlMethodScreenshot = mSurfaceControlClass.getMethod(METHOD_NAME_SCREENSHOT, Integer.TYPE, Integer.TYPE);
                }

                // Pre-P success needs both the hidden surface and the screenshot method.
                if (mSurfaceControlInstance != null && mSurfaceControlMethodScreenshot != null) {
                    res = true;
                }
            } else {
                LogUtil.d(TAG, "isCaptureSupported, call up reflect method begin");

                // From P on, no session or surface is created; only the class and the method are
                // resolved.
                if (mSurfaceControlClass == null) {
                    mSurfaceControlClass = Class.forName(CLASS_SURFACE_CONTROL);
                }
                if (mSurfaceControlMethodScreenshot == null && mSurfaceControlClass != null) {
                    mSurfaceControlMethodScreenshot = mSurfaceControlClass.getMethod(METHOD_NAME_SCREENSHOT, Rect.class, Integer.TYPE, Integer.TYPE, Integer.TYPE);
                }

                if (mSurfaceControlMethodScreenshot != null) {
                    Log.i(TAG, "isCaptureSupported, call up reflect method success!");
                    res = true;
                } else {

                    if (mSurfaceControlInstance == null) {
                        Log.w(TAG, "get mSurfaceControlInstance null!");
                    }

                    if (mSurfaceControlMethodScreenshot == null) {
                        Log.w(TAG, "get mSurfaceControlMethodScreenshot null!!!");
                    }

                }
            }

        } catch (Exception e) {
            String err = Log.getStackTraceString(e);
            Log.w(TAG, err);
        } finally {
            // Runs on every path, including after an exception, so the final result is always
            // logged.
            LogUtil.i(TAG, "isCaptureSupported(), res = ", res);
        }

        return res;
    }


}
