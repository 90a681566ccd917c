/*
 * Builds whiteboard, comment and annotation fragments through reflection, naming each class as a
 * string. Each start method packs room and user settings into a Bundle, and a matching get method
 * looks up the fragment class by name and calls its constructor. A start method returns null when
 * roomId is null or empty, and a get method returns null when the class or constructor cannot be
 * found or the instance cannot be made. The last four methods call static methods of the board's
 * main class by name through ReflectUtil.
 */
package com.zalmevik.conference.board;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.ReflectUtil;

import java.lang.reflect.Constructor;

public class WhiteBoardProxy {

    private static final String TAG = "WhiteBoardProxy";
    private static final String CLS_BOARD = "com.zalmevik.miaboard.BoardMain";

    /**
     * This overload fixes isVR and isPartyA to false, so the fragment chosen depends only on
     * useV2Board: false gives MiaWbFragment and true gives JhkWbFragment.
     */
    public static Fragment startJhkFragment(String roomId, boolean isWb, boolean isTv, boolean isStarter, boolean canDraw, String shareName, long customerId, boolean useV2Board) {
        return startJhkFragment(roomId, isWb, isTv, isStarter, canDraw, shareName, customerId, false, false, useV2Board);
    }

    public static Fragment startJhkFragment(String roomId, boolean isWb, boolean isTv, boolean isStarter, boolean canDraw, String shareName, long customerId, boolean isVR, boolean isPartyA, boolean useV2Board) {
        LogUtil.i(TAG, "startJhkFragment:", roomId, ", isWb:", isWb, ", isTv:", isTv, ",isStarter:", isStarter ,",canDraw:", canDraw ,", name:",shareName,", customerId:",customerId);
        // TextUtils.isEmpty is true for both null and "", so either value skips building the
        // Bundle and returns null.
        if (!TextUtils.isEmpty(roomId)) {
            Bundle args = new Bundle();
            //wb服务号
            args.putString("roomId", roomId);
            //是否显示画板
            args.putBoolean("isWb", isWb);
            //是否显示TV画面
            args.putBoolean("isTv", isTv);
            //是否主白板标志
            args.putBoolean("isStarter", isStarter);
            //是否VR标志
            args.putBoolean("isVr", isVR);
            //是否可画图
            args.putBoolean("canDraw", canDraw);
            //用户名
            args.putString("shareName", shareName);
            //用户ID
            args.putLong("customerId", customerId);
            // isPartyA is stored only for VR; without VR the Bundle has no isPartyA key, and
            // whoever reads it gets the Bundle's default value.
            if (isVR) {
                args.putBoolean("isPartyA", isPartyA);
            }
                // The first-generation fragment is used only when isVR and useV2Board are both
                // false. For example, isVR=true with useV2Board=false still takes the V2 path, and
                // so does isVR=false with useV2Board=true.
                return (!isVR && !useV2Board) ? getPrilaLioClass(args) : getPrilaLioV2Class(args);
        }
        return null;
    }

    /**
     * Unlike the other factories, a failure here is printed as a stack trace instead of being sent
     * to LogUtil; null is still returned.
     */
    public static Fragment getBoardFragmentClass(Bundle arg) {
        try {
            Class clazz = Class.forName("com.zalmevik.hisenseboardapidemo.note.NoteViewFragment");
            Constructor constructor = clazz.getConstructor(new Class[]{Bundle.class});
            return (Fragment) constructor.newInstance(arg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Fragment getPrilaLioClass(Bundle arg) {
        try {
            Class clazz = Class.forName("com.zalmevik.miaboard.ui.MiaWbFragment");
            // getConstructor matches parameter types exactly, so the target must declare (Bundle,
            // Boolean) with the boxed type; the false below is autoboxed to Boolean.FALSE.
            Constructor constructor = clazz.getConstructor(new Class[]{Bundle.class, Boolean.class});
            return (Fragment) constructor.newInstance(arg, false);
        } catch (Exception e) {
            LogUtil.e(TAG, "getPrilaLioClass err:", e);
        }
        return null;
    }

    /**
     * Needs a constructor that takes a single Bundle; any reflective failure is logged and turned
     * into null, including an exception thrown inside the constructor.
     */
    public static Fragment getPrilaLioV2Class(Bundle arg) {
        try {
            Class clazz = Class.forName("com.zalmevik.miaboard.ui.JhkWbFragment");
            Constructor constructor = clazz.getConstructor(new Class[]{Bundle.class});
            return (Fragment) constructor.newInstance(arg);
        } catch (Exception e) {
            LogUtil.e(TAG, "getPrilaLioClass err:", e);
        }
        return null;
    }
    
    public static Fragment getJhkCommentClass(Bundle arg) {
        try {
            Class clazz = Class.forName("com.zalmevik.miaboard.ui.JhkCommentFragment");
            Constructor constructor = clazz.getConstructor(new Class[]{Bundle.class});
            return (Fragment) constructor.newInstance(arg);
        } catch (Exception e) {
            LogUtil.e(TAG, "getPrilaLioClass err:", e);
        }
        return null;
    }
    
    /**
     * Fixes isWb to false, isTv to true and isVr to true, so the caller chooses only the room, the
     * starter flag, the drawing permission and the user.
     */
    public static Fragment startCommentFragment(String roomId, boolean isStarter, boolean canDraw, String shareName, long customerId) {
        LogUtil.i(TAG, "startCommentFragment:", roomId,",isStarter:", isStarter, ",canDraw:", canDraw, ", shareName:", shareName);
        if (!TextUtils.isEmpty(roomId)) {
            Bundle args = new Bundle();
            //wb服务号
            args.putString("roomId", roomId);
            //是否显示画板
            args.putBoolean("isWb", false);
            //是否显示TV画面
            args.putBoolean("isTv", true);
            //是否主白板标志
            args.putBoolean("isStarter", isStarter);
            //是否VR标志
            args.putBoolean("isVr", true);
            //是否可画图
            args.putBoolean("canDraw", canDraw);
            //用户名
            args.putString("shareName", shareName);
            //用户ID
            args.putLong("customerId", customerId);
            
            return getJhkCommentClass(args);
        }
        return null;
    }

    public static Fragment getAnnotationBoardClass(Bundle arg) {
        try {
            Class clazz = Class.forName("com.zalmevik.miaboard.ui.JhkCommentPhoneFragment");
            Constructor constructor = clazz.getConstructor(new Class[]{Bundle.class});
            return (Fragment) constructor.newInstance(arg);
        } catch (Exception e) {
            LogUtil.e(TAG, "getAnnotationBoardClass err:", e);
        }
        return null;
    }

    /**
     * Differs from startCommentFragment in that isWb and isTv are both false, no isVr key is
     * written, and the result is a JhkCommentPhoneFragment.
     */
    public static Fragment startAnnotationBoard(String roomId, boolean isStarter, boolean canDraw, String shareName, long customerId) {
        LogUtil.i(TAG, "startAnnotationBoard:", roomId,",isStarter:", isStarter, ",canDraw:", canDraw, ", shareName:", shareName);
        if (!TextUtils.isEmpty(roomId)) {
            Bundle args = new Bundle();
            //wb服务号
            args.putString("roomId", roomId);
            //是否显示画板
            args.putBoolean("isWb", false);
            //是否显示TV画面
            args.putBoolean("isTv", false);
            //是否主白板标志
            args.putBoolean("isStarter", isStarter);
            //是否可画图
            args.putBoolean("canDraw", canDraw);
            //用户名
            args.putString("shareName", shareName);
            //用户ID
            args.putLong("customerId", customerId);

            return getAnnotationBoardClass(args);
        }
        return null;
    }

    /**
     * Each of these calls a static method of CLS_BOARD by name, so a rename there is not caught at
     * compile time; what happens when the class or method is missing depends on ReflectUtil.
     */
    public static void closeBoard() {
        ReflectUtil.invokeStatic(CLS_BOARD, "close", null, true);
    }

    public static void setServiceParam(String key, String value) {
        ReflectUtil.invokeStatic(CLS_BOARD, "setServiceParam", null, key, value);
    }

    public static void setLogPath(String path) {
        ReflectUtil.invokeStatic(CLS_BOARD, "setLogPath", null, path);
    }

    public static void flushLog() {
        ReflectUtil.invokeStatic(CLS_BOARD, "flushLog", null);
    }
}
