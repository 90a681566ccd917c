/*
 * Implements the IM client over IMJni with two independent channels, public and private, chosen by
 * isPub. Each channel has its own connect parameters, connected flag, pending-join queue,
 * joined-group map, leaving set and last join parameters. join either sends at once or queues and
 * connects, and the connect event flushes the queue. leave drops groups and, when connected, marks
 * them leaving until IMJni reports the leave and autoDisconnect closes a channel with nothing
 * joined or leaving. setParameter must run before join, leave or reconnect, which log through
 * wsCallback.
 */
package com.zalnovia.im;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMManage extends IHiIM {
    private static final String TAG = "IMManage";

    static {
        // Both libraries load when the class initializes, so they are in place before the
        // constructor calls nativeCreate.
        System.loadLibrary("HiAssist");
        System.loadLibrary("HiIMJni");
    }

    public static String WS_PRI_DOMAIN = "ws-private.example";
    private final IMJni jni;
    private IMSDK.ConnectParam wsPubParam;
    private IMSDK.ConnectParam wsPriParam;
    private WsCallback wsCallback;
    private boolean pubConnected;
    private boolean priConnected;
    /**
     * JoinParam does not override equals or hashCode, so these sets dedupe by identity: queuing
     * the same object twice keeps one entry, while two objects with equal fields keep two.
     */
    private final Set<IMSDK.JoinParam> pubWaitJoins = new HashSet<>();
    private final Set<IMSDK.JoinParam> priWaitJoins = new HashSet<>();
    /**
     * Keyed by groupId; realJoin adds entries before the native join and leave removes them, so
     * these maps track requested membership rather than confirmed joins.
     */
    private final Map<String, IMSDK.GroupInfo> pubGroups = new HashMap<>();
    private final Map<String, IMSDK.GroupInfo> priGroups = new HashMap<>();
    private final Set<String> pubLeavingGroups = new HashSet<>();
    private final Set<String> priLeavingGroups = new HashSet<>();
    /**
     * The connected flag is set before waitJoin so the channel counts as connected while queued
     * joins are sent.
     */
    final IMJni.OnConnectedCallback connectedCallback = new IMJni.OnConnectedCallback() {
        @Override
        public void onConnected(boolean isPublic) {
            if (isPublic) pubConnected = true;
            else priConnected = true;
            waitJoin(isPublic);
        }

        @Override
        public void onDisconnected(boolean isPublic) {
            if (isPublic) pubConnected = false;
            else priConnected = false;
        }
    };
    private IMSDK.JoinParam lastPubJoinParam, lastPriJoinParam;

    public native boolean nativeCreate(Object obj);

    public native boolean nativeDestroy();


    public IMManage() {
        jni = new IMJni();
        // The bridge goes to native code before the connected callback is set, and IMJni stores
        // that callback only if registerNative has already run.
        nativeCreate(jni);
        jni.setConnectedCallback(connectedCallback);
    }

    public void init(String version) {
        jni.jniInit(version);
        jni.printVersion();
    }

    public void setParameter(IMSDK.ConnectParam ctx, WsCallback callback, boolean isPub) {
        if (isPub) wsPubParam = ctx;
        else wsPriParam = ctx;
        wsCallback = callback;
        jni.setCallback(wsCallback);
    }

    public synchronized int join(IMSDK.JoinParam ctx, boolean isPub) {
        if (ctx == null || ctx.invalid()) {
            wsCallback.onLog(true, "join param err:" + ctx);
            return -1;
        }
        // 当前pub连接中的group
        Map<String, IMSDK.GroupInfo> groups = isPub ? pubGroups : priGroups;
        boolean connect = isPub ? pubConnected : priConnected;
        wsCallback.onLog(false, "join pub:" + isPub + ", connected:" + connect + ", groups:" + groups);
        // The direct path needs both a connection and at least one held group; e.g. a connected
        // channel with no groups still queues the join and calls connect again.
        if (!groups.isEmpty() && connect) {
            return realJoin(ctx, isPub);
        }
        // The connect result is only logged. The call returns 0 and the join stays queued until
        // onConnected flushes it.
        // Queued before connecting, so a connect that completes at once still flushes this join.
        (isPub ? pubWaitJoins : priWaitJoins).add(ctx);
        int ret = jni.jniConnect(isPub ? wsPubParam : wsPriParam, isPub);
        wsCallback.onLog(false, "join connect ret:" + ret);
        return 0;
    }

    private int realJoin(IMSDK.JoinParam ctx, boolean isPub) {
        Map<String, IMSDK.GroupInfo> groups = isPub ? pubGroups : priGroups;
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", ctx.deviceId);
            json.put("deviceExt", ctx.deviceExt);
            json.put("versionCode", ctx.versionCode);
            json.put("versionName", ctx.versionName);
            json.put("token", ctx.token);
            JSONArray arr = new JSONArray();
            for (IMSDK.GroupInfo gri : ctx.groupInfo) {
                JSONObject group = new JSONObject();
                group.put("groupId", gri.groupId);
                group.put("userId", gri.groupUserId);
                arr.put(group);
            }
            json.put("groups", arr);
            // The JSON payload is written onto the caller's ctx, so a queued or reused param
            // carries the last message built for it.
            ctx.message = json.toString();
            wsCallback.onLog(false, "join:" + ctx + "\ngroups:" + groups);
        } catch (JSONException e) {
            wsCallback.onLog(true, "join ctx err:" + e.getMessage());
            return -2;
        }
        // 更新当前连接groups
        for (IMSDK.GroupInfo gri : ctx.groupInfo) {
            // Groups are recorded whatever the native join returns, so a later leave or reconnect
            // still includes them.
            groups.put(gri.groupId, gri);
        }
        if (isPub) lastPubJoinParam = ctx;
        else lastPriJoinParam = ctx;
        return jni.jniJoin(ctx, isPub);
    }

    synchronized void waitJoin(boolean isPub) {
        // Each queued join is tried once and removed whatever realJoin returns, so a failed join
        // is not retried.
        Iterator<IMSDK.JoinParam> iterator = (isPub ? pubWaitJoins : priWaitJoins).iterator();
        while (iterator.hasNext()) {
            realJoin(iterator.next(), isPub);
            iterator.remove();
        }
    }

    public int leave(IMSDK.GroupInfo ctx, boolean isPub) {
        return leave(new IMSDK.GroupInfo[]{ctx}, isPub);
    }

    synchronized public int leave(IMSDK.GroupInfo[] ctx, boolean isPub) {
        WsCallback cb = wsCallback;
        int result;
        Map<String, IMSDK.GroupInfo> groups = isPub ? pubGroups : priGroups;
        try {
            JSONObject json = new JSONObject();
            JSONArray arr = new JSONArray();
            // Only groups this channel holds go into the payload; with none, an empty groups array
            // is still passed to the native leave.
            for (IMSDK.GroupInfo it : ctx) {
                if (groups.containsKey(it.groupId)) {
                    JSONObject group = new JSONObject();
                    group.put("groupId", it.groupId);
                    group.put("userId", it.groupUserId);
                    arr.put(group);
                }
            }
            json.put("groups", arr);
            result = jni.jniLeave(json.toString(), isPub);
            cb.onLog(false, "leave:" + json.toString() + " finished");
        } catch (JSONException e) {
            cb.onLog(false, "leave ctx err:" + e.getMessage());
            return -2;
        }
        // Every listed group is removed whether or not the channel is connected, but it is marked
        // leaving only when connected and held, so groups dropped while disconnected leave nothing
        // for autoDisconnect.
        boolean connect = isPub ? pubConnected : priConnected;
        cb.onLog(false, "leave, connected:" + connect);
        for (IMSDK.GroupInfo it : ctx) {
            boolean held = groups.remove(it.groupId) != null;
            if (connect && held)
                (isPub ? pubLeavingGroups : priLeavingGroups).add(it.groupId);
        }
        return result;
    }

    synchronized void autoDisconnect(String groupId) {
        final boolean isPub, containPub, containPri;
        containPub = pubLeavingGroups.contains(groupId);
        containPri = priLeavingGroups.contains(groupId);
        if (!containPub && !containPri) {
            wsCallback.onLog(true, "autoDisconnect, invalid groupId:" + groupId);
            return;
        }
        // A groupId marked in both channels is handled as public first; its private mark stays for
        // a later call.
        isPub = containPub;
        Map<String, IMSDK.GroupInfo> groups = containPub ? pubGroups : priGroups;
        Set<String> leavingGroups = isPub ? pubLeavingGroups : priLeavingGroups;
        leavingGroups.remove(groupId);
        // Disconnects only when this was the last pending leave and nothing is joined; e.g. with A
        // and B joined, leaving A gives leaving {A} and groups {B}, so autoDisconnect(A) skips and
        // B keeps the channel open. Clearing the last params then makes reconnect return -1 until
        // a new join.
        if (leavingGroups.isEmpty() && groups.isEmpty()) {
            wsCallback.onLog(false, "autoDisconnect pub:" + isPub);
            jni.jniDisconnect(isPub);
            if (isPub) lastPubJoinParam = null;
            else lastPriJoinParam = null;
        } else {
            wsCallback.onLog(false, "autoDisconnect skip:" + leavingGroups + " | " + groups.keySet());
        }
    }

    public int leave(boolean isPub) {
        return leave(getCurrentGroupInfos(isPub), isPub);
    }

    synchronized public int reconnect(boolean isPub) {
        IMSDK.JoinParam lastJoinParam = isPub ? lastPubJoinParam : lastPriJoinParam;
        if (lastJoinParam == null || lastJoinParam.groupInfo == null || lastJoinParam.groupInfo.length == 0) {
            wsCallback.onLog(true, "reconnect no need:" + lastJoinParam);
            return -1;
        }
        // Shallow copy with the message cleared and the group list replaced by the groups held
        // now, so groups left since the last join are not rejoined; join then sends directly or
        // queues and connects.
        IMSDK.JoinParam paramCopy = lastJoinParam.copy();
        paramCopy.message = "";
        paramCopy.groupInfo = getCurrentGroupInfos(isPub);
        if (paramCopy.groupInfo == null || paramCopy.groupInfo.length == 0) {
            wsCallback.onLog(true, "reconnect no group");
            return -1;
        }
        wsCallback.onLog(false, "reconnect:" + isPub + " " + Arrays.toString(paramCopy.groupInfo));
        return join(paramCopy, isPub);
    }

    private IMSDK.GroupInfo[] getCurrentGroupInfos(boolean isPub) {
        Collection<IMSDK.GroupInfo> groups = isPub ? pubGroups.values() : priGroups.values();
        IMSDK.GroupInfo[] result = new IMSDK.GroupInfo[groups.size()];
        int idx = 0;
        for (IMSDK.GroupInfo it : groups) {
            result[idx++] = it;
        }
        return result;
    }

    public int send(IMSDK.Msg ctx, boolean isPub) {
        return jni.jniSend(ctx, isPub);
    }

    public boolean destroy() {
        return nativeDestroy();
    }
}
