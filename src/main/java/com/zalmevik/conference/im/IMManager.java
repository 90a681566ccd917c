/*
 * Wraps the IM SDK in a lazily created singleton that joins chat groups, sends to them and leaves
 * them, over either a public or a private websocket connection. setEnv passes connection
 * parameters to the SDK. join records each group it joins successfully in the public or private
 * map, and send and leave later choose the connection by looking the group id up in the public
 * map. As the SDK's WsCallback it logs connection events and, after an unexpected disconnect,
 * schedules reconnects with a backoff counter that only reset() clears.
 */
package com.zalmevik.conference.im;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.zalnovia.im.IHiIM;
import com.zalnovia.im.IMCallback;
import com.zalnovia.im.IMSDK;
import com.zalnovia.im.WsCallback;
import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;

public class IMManager implements WsCallback {
    private static final String TAG = "IMManager";
    /**
     * Created on first call to get() and kept for the life of the process.
     */
    private static IMManager sManager = null;
    /**
     * Groups joined on the public connection, keyed by group id; a group id found here makes send
     * and leave use the public connection.
     */
    private final ArrayMap<String, IMSDK.GroupInfo> mPubGroupMap = new ArrayMap<>();
    /**
     * Groups joined on the private connection; onDisconnected reconnects only while the map for
     * that connection is not empty.
     */
    private final ArrayMap<String, IMSDK.GroupInfo> mPriGroupMap = new ArrayMap<>();
    private IHiIM IM;
    /**
     * Backoff exponent for reconnect delays, shared by both connections; each disconnect raises it
     * until the delay reaches the cap.
     */
    private int mReconnectRetry;
    private Callback<Boolean> mDisconnectCallback;
    /**
     * When set, this address replaces the host in the websocket URL, while pm.host keeps the
     * chosen host name.
     */
    public String mPrivaterIp;

    private IMManager() {
        IM = IHiIM.get();
        // The SDK is initialised once, with the app's signal storage path, before any parameters
        // or joins reach it.
        IM.init(FileUtil.getSignalPath(BaseUtil.sApp));
    }

    public static IMManager get() {
        // The class lock makes concurrent first calls create only one instance.
        synchronized (IMManager.class) {
            if (sManager == null) {
                sManager = new IMManager();
            }
        }
        return sManager;
    }


    public void setPrivateIp(String ip) {
        mPrivaterIp = ip;
    }

    public void setEnv(boolean pu, long ping) {
        IMSDK.ConnectParam pm = new IMSDK.ConnectParam();
        String host;
        // pu picks the public host; a non-empty private IP still overrides it in the URL.
        if (!pu) {
            host = "im-private.example";
        } else {
            host = "im-public.example";
        }
        pm.url = String.format("wss://%s/nmconn/v2/ws",
                TextUtils.isEmpty(mPrivaterIp) ? host : mPrivaterIp);
        pm.host = host;
        pm.ping = (int) ping;
        pm.env = BaseUtil.getHttpEnv();
        // Flag values are inverted relative to pu: a public connection sends 0, a private one
        // sends 1.
        pm.privatization = pu ? 0 : 1;
        IM.setParameter(pm, this, pu);
    }


    public int join(boolean pub,
                    String tag,
                    @Role String role,
                    String guid,
                    String token,
                    String groupId,
                    String groupUserId,
                    IMCallback callback) {
        // Builds a join request for exactly one group, carrying device and app version details
        // along with the caller's tag, role and token.
        IMSDK.JoinParam pm = new IMSDK.JoinParam();
        pm.guid = guid;
        pm.versionCode = BaseUtil.getVersionCode();
        pm.versionName = BaseUtil.getVersionName();
        pm.deviceExt = BaseUtil.getDeviceModel();
        pm.deviceId = BaseUtil.getDeviceId();
        pm.tag = tag;
        pm.role = role;
        pm.token = token;
        pm.groupInfo = new IMSDK.GroupInfo[1];
        IMSDK.GroupInfo gi = new IMSDK.GroupInfo();
        gi.groupId = groupId;
        gi.groupUserId = groupUserId;
        gi.callback = callback;
        pm.groupInfo[0] = gi;
        int ret = IM.join(pm, pub);
        LogUtil.i(TAG, "join:", pm, ", ret:", ret);
        // Only a zero return records the group, so a failed join leaves send and leave unaware of
        // it.
        if (ret == 0) {
            ArrayMap<String, IMSDK.GroupInfo> map = pub ? mPubGroupMap : mPriGroupMap;
            map.put(groupId, gi);
        }
        return ret;
    }

    public int send(IMSDK.Msg msg) {
        // Any group not in the public map, including one never joined, is sent on the private
        // connection.
        boolean pub = mPubGroupMap.containsKey(msg.groupId);
        return IM.send(msg, pub);
    }

    public int leave(String groupId) {
        boolean pub = mPubGroupMap.containsKey(groupId);
        ArrayMap<String, IMSDK.GroupInfo> map = pub ? mPubGroupMap : mPriGroupMap;
        // The group leaves the map before the SDK call, so it stays untracked even if IM.leave
        // fails.
        IMSDK.GroupInfo gi = map.remove(groupId);
        // -1 is returned when the group was not in the map, and the SDK is not called.
        int ret = -1;
        if (gi != null) {
            ret = IM.leave(gi, pub);
            LogUtil.i(TAG, "leave:", groupId, ", ret:", ret);
        }
        return ret;
    }

    public void reset() {
        // Sets the next reconnect delay back to 200 ms.
        mReconnectRetry = 0;
    }

    @Override
    public void onConnected(boolean pub) {
        LogUtil.i(TAG, "onConnected ", pub ? "public" : "private");
    }

    @Override
    public void onDisconnected(boolean pub, boolean close) {
        LogUtil.w(TAG, "onDisconnected ", pub ? "public" : "private", ":", close);
        // close true means an intended shutdown, so no reconnect is scheduled; the callback below
        // still runs.
        if (!close) {
            ArrayMap<String, IMSDK.GroupInfo> map = pub ? mPubGroupMap : mPriGroupMap;
            int size = map.size();
            if (size > 0) {
                // exponential backoff, capped at 8 seconds
                long delay = (long) (200.0D * Math.pow(2.0D, mReconnectRetry));
                if (delay > 8000) {
                    delay = 8000;
                } else {
                    mReconnectRetry++;
                }
                // The reconnect runs later as a background task and does not block the SDK
                // callback thread.
                TaskService.getInstance().doBackTask(() -> IM.reconnect(pub), delay);
            }
        }
        // Runs on every disconnect, whether or not a reconnect was scheduled.
        if (mDisconnectCallback != null) {
            mDisconnectCallback.callback(close);
        }
    }

    @Override
    public void onLog(boolean error, String log) {
        if (error) {
            LogUtil.e(TAG, "LOG:", log);
        } else {
            LogUtil.i(TAG, "LOG:", log);
        }
    }

    @Override
    public void onPingError(boolean pub, int code, String msg) {
        LogUtil.i(TAG, "onPingError ", pub ? "public" : "private", ":", code, ", ", msg);

    }

    public void setDisconnectCallback(Callback<Boolean> callback) {
        mDisconnectCallback = callback;
    }

    /**
     * Role values are plain strings; join sends the chosen one to the SDK as is.
     */
    public @interface Role {
        String Client = "client";
        String Assist = "assist";
        String Terminal = "terminal";
    }
}
