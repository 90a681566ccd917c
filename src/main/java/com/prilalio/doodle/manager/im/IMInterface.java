/*
 * A static facade that sends every messaging call to one of two backends, chosen by the public
 * HIIM flag: JhkImManager when true, TimManager otherwise. The calls are meant to follow this
 * order: setLoginInfo with the join reply, setListener, joinGroup, then sendVectors while in the
 * group, and finally quit or reset. IMJoinListener and IMCallBack are the app-side callback types.
 * On the TimManager path they are wrapped in that backend's own listener and TIMCallBack. HIIM is
 * read on every call, so flipping it mid-session routes later calls to a backend that holds none
 * of the earlier state.
 */
package com.prilalio.doodle.manager.im;

import com.prilalio.doodle.bean.ws.WsJoinReply;
import com.prilalio.doodle.utils.BoardLog;
import com.tencent.imsdk.TIMCallBack;

public class IMInterface {
    private static final String TAG = "IMInterface";
    /**
     * Not final, and every method checks it at call time.
     */
    public static boolean HIIM = true; 
    
    /**
     * Only the field for the active backend, imLoginInfo or timLoginInfo, is taken from the reply.
     * A null reply is logged and ignored.
     */
    public static void setLoginInfo(WsJoinReply wsMsg) {
        if(wsMsg == null) {
            BoardLog.e(TAG, "setListener null");
            return;
        }
        if(HIIM) {
            JhkImManager.get().setImInfo(wsMsg.imLoginInfo);
        } else {
            TimManager.getInstance().setLoginInfo(wsMsg.timLoginInfo);
        }
    }
    
    /**
     * A null listener is ignored, leaving any earlier listener in place. On the TimManager path, a
     * TIM error reaches the listener as onError with an empty string.
     */
    public static void setListener(IMJoinListener listener) {
        if(listener == null) {
            BoardLog.e(TAG, "setListener null");
            return;
        }
        if(HIIM) {
            JhkImManager.get().setStateListener(listener);
        } else {
            TimManager.getInstance().setStateListener(new TimManager.AbsOnTimListener() {
                @Override
                protected void onTimError() {
                    listener.onError("");
                }

                @Override
                public void onTimJoinGroupResult(boolean isSuccess, int code) {
                    listener.onJoinGroup(isSuccess, code);
                }
            });
        }
    }

    /**
     * On the JhkImManager path, isPrivate is stored and reused for later sends and leaves. The
     * TimManager path does not use it.
     */
    public static void joinGroup(boolean isPrivate){
        BoardLog.i(TAG, "joinGroup:" + isPrivate);
        if(HIIM) {
            JhkImManager.get().joinGroup(isPrivate);
        } else{
            TimManager.getInstance().applyJoinGroup();
        }
    }

    /**
     * Returns whether the backend accepted the message. The delivery result arrives later through
     * callback.
     */
    public static boolean sendVectors(String params, IMCallBack callback){
        if(HIIM) {
            return JhkImManager.get().sendVectors(params, callback);
        } else{
            return TimManager.getInstance().sendVectors(params, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    callback.onError(code, desc);
                }

                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }
            });
        }
    }
    
    public static void quit() {
        BoardLog.i(TAG, "quit");
        if(HIIM) {
            JhkImManager.get().quit();
        } else{
            TimManager.getInstance().quit();
        }
    }

    /**
     * On the JhkImManager path this does the same as quit. TimManager gets its own reset with a
     * null argument.
     */
    public static void reset() {
        BoardLog.i(TAG, "reset");
        if(HIIM) {
            JhkImManager.get().quit();
        } else{
            TimManager.getInstance().reset(null);
        }
    }

    /**
     * On the JhkImManager path this returns the same value as isInGroup.
     */
    public static boolean canLogout() {
        if(HIIM) {
            return JhkImManager.get().isInGroup();
        } else{
            return TimManager.getInstance().canLogout();
        }
    }
    
    public static boolean isInGroup() {
        if(HIIM) {
            return JhkImManager.get().isInGroup();
        } else{
            return TimManager.getInstance().isInGroup();
        }
    }
    

    public static abstract class IMJoinListener {

        protected abstract void onError(String error);

        /**
         * imsdk=加入结果回调,业务可在加入成功之后再作其他业务逻辑操作
         *
         * code 为 0 表示加入成功
         */
        protected abstract void onJoinGroup(boolean isSuccess, int code);
    }

    /**
     * Result of one sendVectors call. On the JhkImManager path it fires at most once, because the
     * pending entry is removed when the result arrives.
     */
    public interface IMCallBack {
        void onSuccess();
        void onError(int code, String desc);
    }

}
