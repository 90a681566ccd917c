/*
 * Bridges Java to a native IM layer: the native methods take a handle stored by registerNative,
 * and each jni* wrapper returns -1 (or does nothing) until registration has happened. The javaOn*
 * event methods fan incoming events out to the WsCallback, to the OnConnectedCallback set by
 * IMManage, and to per-group IMCallbacks. jniJoin fills the groupId-to-callback map that join,
 * send and message events look up. Leave events remove entries and ask the manager singleton
 * whether to disconnect.
 */
package com.zalnovia.im;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMJni {
    private static final String TAG = "IMJni";
    private OnConnectedCallback connectedCallback;
    private long nativeHandle;
    /**
     * Held while the handle and registered flag are written, so registerNative and
     * unregisterNative do not interleave.
     */
    private final ReentrantLock nativeRegisterLock = new ReentrantLock();
    private boolean nativeRegistered = false;
    private WsCallback wsCallback;
    /**
     * Maps groupId to the callback given at join. A later join with the same groupId replaces the
     * earlier callback, and a leave event removes it, after which send and message events for that
     * group are dropped.
     */
    private final Map<String, IMCallback> groupCallbacks = new HashMap<>();

    public native int init(long handle, String version);

    public native int connect(long handle, IMSDK.ConnectParam ctx, boolean isPublic);

    public native void disconnect(long handle, boolean isPublic);

    public native int join(long handle, IMSDK.JoinParam ctx, boolean isPublic);

    public native int leave(long handle, String ctx, boolean isPublic);

    public native int send(long handle, IMSDK.Msg ctx, boolean isPublic);

    interface OnConnectedCallback {
        void onConnected(boolean isPublic);

        void onDisconnected(boolean isPublic);
    }

    public void printVersion() {
        if (wsCallback != null) { // 打印版本号
            wsCallback.onLog(true, "IMJniSDK, VERSION:2.0.0.6, BUILD_TIME:2023-02-28 08:40:32, BUILD_COMMIT:");
        }
    }


    /**
     * The application callback is notified before the internal one, so the application sees the
     * connection before IMManage flushes its queued joins.
     */
    public void javaOnConnected(boolean isPublic) {
        javaOnLog(false, "javaOnConnected:" + isPublic);
        if (wsCallback != null) {
            wsCallback.onConnected(isPublic);
        }
        if (connectedCallback != null) {
            connectedCallback.onConnected(isPublic);
        }
    }

    /**
     * ws断开
     *
     * @param isPublic 是否公区
     */
    public void javaOnDisconnected(boolean isPublic, boolean isLink) {
        // isLink reaches only the application callback; the internal callback just clears
        // IMManage's connected flag.
        if (wsCallback != null) {
            wsCallback.onDisconnected(isPublic, isLink);
        }
        if (connectedCallback != null) {
            connectedCallback.onDisconnected(isPublic);
        }
    }

    /**
     * 心跳回调
     *
     * @param isPublic 是否公区
     * @param rc       返回码
     * @param msg      消息
     */
    public void javaOnPingError(boolean isPublic, int rc, String msg) {
        if (wsCallback != null) {
            wsCallback.onPingError(isPublic, rc, msg);
        }
    }

    /**
     * log回调
     *
     * @param level 是否致命错误
     * @param event 事件
     */
    public void javaOnLog(boolean level, String event) {
        if (wsCallback != null) {
            wsCallback.onLog(level, event);
        }
    }

    /**
     * 针对加入群组的返回做处理
     *
     * @param data 返回值
     * @return group ID
     */
    private List<String> getGroupId(String data) {
        // Reads the groups array of a JSON payload and keeps each entry's groupId, skipping
        // entries without one; e.g. {"groups":[{"groupId":"g1"},{"userId":"u"}]} gives [g1]. On
        // malformed input the error is logged and whatever was collected so far is returned,
        // possibly an empty list.
        List<String> result = new ArrayList<>();
        try {
            JSONObject ctx = new JSONObject(data);
            JSONArray arr = ctx.getJSONArray("groups");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject it = arr.getJSONObject(i);
                if (!it.has("groupId")) {
                    continue;
                }
                result.add(it.optString("groupId"));
            }
        } catch (Throwable t) {
            Log.e(TAG, "getGroupId err:", t);
        }
        return result;
    }

    /**
     * 加入房间回调
     *
     * @param code    错误码
     * @param message 消息
     * @param ctx     room id
     */
    public void javaOnJoin(int code, String message, String ctx) {
        javaOnLog(false, "javaOnJoin:" + ctx);
        // ctx is the whole JSON payload, not a single id; every group in it that has a registered
        // callback gets onJoin with the same full payload.
        List<String> groupIds = getGroupId(ctx);
        for (String groupId : groupIds) {

            if (groupCallbacks.containsKey(groupId)) {
                groupCallbacks.get(groupId).onJoin(code, message, ctx);
            }

        }
    }

    /**
     * 离开房间回调
     *
     * @param code    错误码
     * @param message 消息
     * @param ctx     room id
     */
    public void javaOnLeave(int code, String message, String ctx) {
        javaOnLog(false, "javaOnLeave:" + ctx + " | " + groupCallbacks.keySet());
        List<String> groupIds = getGroupId(ctx);
        for (String groupId : groupIds) {
            if (groupCallbacks.containsKey(groupId)) {
                javaOnLog(false, "javaOnLeave onLeave:" + groupId);
                // Removing while notifying means each group's onLeave fires at most once.
                groupCallbacks.remove(groupId).onLeave(code, message, ctx);
            }
            // Runs for every group in the payload, even one without a callback; IMManage.get()
            // resolves to the IHiIM singleton, and autoDisconnect logs and ignores groups not
            // marked as leaving.
            IMManage.get().autoDisconnect(groupId);
        }
    }

    /**
     * 消息发送回调
     *
     * @param code    错误码
     * @param message 消息
     * @param ctx     消息
     */
    public void javaOnSend(int code, String message, IMSDK.Msg ctx) {
        // Dispatch is keyed on the message's groupId; with no registered callback the result is
        // dropped without notice.
        if (groupCallbacks.containsKey(ctx.groupId)) {
            groupCallbacks.get(ctx.groupId).onSend(code, message, ctx);
        }
    }

    /**
     * 消息回调
     *
     * @param ctx 消息
     */
    public void javaOnMessage(IMSDK.Msg ctx) {
        if (groupCallbacks.containsKey(ctx.groupId)) {
            groupCallbacks.get(ctx.groupId).onMessage(ctx);
        }
    }

    /**
     * 注册
     */
    public void registerNative(long nativeHandle) {
        // Stores the handle that every native call passes and opens the jni* wrappers; before this
        // runs they return -1 and both setters ignore their argument.
        nativeRegisterLock.lock();
        this.nativeHandle = nativeHandle;
        Log.e(TAG, "registerNative:" + nativeHandle);
        nativeRegistered = true;
        nativeRegisterLock.unlock();
    }

    public void unregisterNative() {
        nativeRegisterLock.lock();
        // Clearing the flag makes later wrapper calls return -1 instead of passing the zeroed
        // handle.
        nativeRegistered = false;
        nativeHandle = 0;
        nativeRegisterLock.unlock();
    }

    public void setCallback(WsCallback callback) {
        // Ignored before registerNative, so a callback set too early is lost and must be set
        // again.
        if (nativeRegistered) {
            wsCallback = callback;
        }
    }

    public void setConnectedCallback(OnConnectedCallback callback) {
        if (nativeRegistered) {
            connectedCallback = callback;
        }
    }

    public int jniInit(String version) {
        if (!nativeRegistered) {
            return -1;
        }
        Log.e(TAG, "jniInit:" + version);
        return init(nativeHandle, version);
    }

    public int jniConnect(IMSDK.ConnectParam ctx, boolean isPublic) {
        if (!nativeRegistered) {
            return -1;
        }
        return connect(nativeHandle, ctx, isPublic);
    }

    public void jniDisconnect(boolean isPublic) {
        if (!nativeRegistered) {
            return;
        }
        disconnect(nativeHandle, isPublic);
    }

    public int jniJoin(IMSDK.JoinParam ctx, boolean isPublic) {
        if (!nativeRegistered) {
            return -1;
        }
        // Callbacks are recorded before the native join so a join event arriving during the call
        // can already find them; ctx.groupInfo must be non-null here.
        for (IMSDK.GroupInfo group : ctx.groupInfo) {
            javaOnLog(false, "jniJoin:" + group.groupId + " -> " + group.callback);
            groupCallbacks.put(group.groupId, group.callback);
        }

        return join(nativeHandle, ctx, isPublic);
    }

    public int jniLeave(String ctx, boolean isPublic) {
        if (!nativeRegistered) {
            return -1;
        }
        return leave(nativeHandle, ctx, isPublic);
    }

    public int jniSend(IMSDK.Msg ctx, boolean isPublic) {
        if (!nativeRegistered) {
            return -1;
        }
        return send(nativeHandle, ctx, isPublic);
    }
}
