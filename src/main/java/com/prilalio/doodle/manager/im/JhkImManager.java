/*
 * Runs a whiteboard's group messaging through the IMManage and IMSDK library. setParam configures
 * the library, setImInfo stores the login info from the join reply, and joinGroup joins its single
 * group; sendVectors and quit then use that group. Join and leave results come back on
 * mImCallback, which updates mInGroup and notifies the IMJoinListener. Send results are matched
 * back to their callers through mSendingMap by message id. Incoming messages of type "vector" or
 * "switchPage" are parsed and handed to BoardManager. All state lives in one lazily created
 * instance, with no locking beyond its creation.
 */
package com.prilalio.doodle.manager.im;

import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.zalnovia.im.IMCallback;
import com.zalnovia.im.IMManage;
import com.zalnovia.im.IMSDK;
import com.zalnovia.im.WsCallback;
import com.prilalio.doodle.api.PrilaLioKit;
import com.prilalio.doodle.bean.ws.WsJoinReply;
import com.prilalio.doodle.content.Constant;
import com.prilalio.doodle.content.Param;
import com.prilalio.doodle.content.Preference;
import com.prilalio.doodle.manager.BoardManager;
import com.prilalio.doodle.utils.BoardLog;
import com.prilalio.doodle.utils.Util;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class JhkImManager {
    private static final String TAG = "JhkImManager";
    /**
     * Written only by mImCallback: true after a join with code 0, false after a leave.
     */
    protected boolean mInGroup;
    /**
     * Captured from Preference in joinGroup and sent as groupUserId by sendVectors and quit. Those
     * calls therefore use the id from the last join, even if Preference has changed since.
     */
    private String mUserId;
    private String mRoomId;
    protected boolean mIsPublic;
    private WsJoinReply.ImLoginInfo loginInfo;
    /**
     * Pending sends keyed by message id. An entry is removed when onSend reports its result, or at
     * once if send returns non-zero.
     */
    private ArrayMap<String, IMInterface.IMCallBack> mSendingMap = new ArrayMap<>();
    /**
     * Alphabet for getRandomString: ten digits and 26 lowercase letters, 36 characters in all.
     */
    private static final String RANDOM_CHARS = "0123456789qwertyuiopasdfghjklzxcvbnm";

    IMInterface.IMJoinListener mListener;
    
    private static JhkImManager sInstance;

    private JhkImManager() {
        mUserId = null;
    }

    public static synchronized JhkImManager get() {
        if (sInstance == null) {
            sInstance = new JhkImManager();
        }
        return sInstance;
    }

    /**
     * Connection events are only logged. None of them changes mInGroup or notifies mListener.
     */
    private final WsCallback wsCallback = new WsCallback() {

        @Override
        public void onConnected(boolean connected) {
            BoardLog.i(TAG, "onConnected:" + connected);
        }

        @Override
        public void onDisconnected(boolean disconnected, boolean byUser) {
            BoardLog.i(TAG, "onDisconnected:" + disconnected + ", byUser:" + byUser);
        }

        @Override
        public void onPingError(boolean error, int code, String desc) {
            BoardLog.i(TAG, "onPingError:" + error + ", code:" + code);
        }

        @Override
        public void onLog(boolean isError, String log) {
            if(isError) {
                BoardLog.e(TAG, log);
            } else{
                BoardLog.i(TAG, log);
            }
        }
    };
    public void setStateListener(IMInterface.IMJoinListener listener) {
        mListener = listener;
    }

    public void setImInfo(WsJoinReply.ImLoginInfo imInfo) {
        loginInfo = imInfo;
    }

    /**
     * Needs setImInfo first; otherwise it logs and returns without calling the listener. With an
     * empty group id it reports onJoinGroup(false, 0) at once and never calls the library. The
     * flag is kept in mIsPublic for later sends and leaves.
     */
    public void joinGroup(boolean isPrivate) {
        WsJoinReply.ImLoginInfo loginInfo = this.loginInfo;
        if(loginInfo == null) {
            BoardLog.e(TAG, "joinGroup error, loginInfo is null");
            return;
        }
        mIsPublic = isPrivate;
        String group = loginInfo.groupId;
        BoardLog.i(TAG, "joinGroup:" + group);
        this.mUserId = Preference.getInstance().getUserId();
        if (TextUtils.isEmpty(group)) {
            if(mListener != null) {
                mListener.onJoinGroup(false, 0);
            }
            return;
        }
        this.mRoomId = group;
        IMSDK.JoinParam joinParam = new IMSDK.JoinParam();
        joinParam.tag = this.loginInfo.businessTag;
        joinParam.role = "sdk";
        joinParam.guid = this.loginInfo.guid;
        joinParam.deviceId = Constant.DEVICEID;
        joinParam.deviceExt = Build.DEVICE;
        joinParam.versionCode = String.valueOf(Param.VERSION_CODE);
        joinParam.versionName = Param.VERSION_NAME;
        joinParam.token = this.loginInfo.token;
        // Each join carries exactly one group. Its callback is mImCallback, which receives the
        // join, send and leave results and incoming messages.
        IMSDK.GroupInfo[] groupInfos = new IMSDK.GroupInfo[1];
        IMSDK.GroupInfo groupInfo = new IMSDK.GroupInfo();
        groupInfo.groupId = this.loginInfo.groupId;//白板id
        groupInfo.groupUserId = this.loginInfo.userId;//用户id
        groupInfo.callback = mImCallback;
        groupInfos[0] = groupInfo;
        joinParam.groupInfo = groupInfos;
        IMManage.get().join(joinParam, isPrivate);
    }

    public void setParam(boolean isPrivateDeploy) {
        IMManage.get().init(PrilaLioKit.getApp().getExternalFilesDir("jhkim").getAbsolutePath());
        IMSDK.ConnectParam param = new IMSDK.ConnectParam();
        String type = Util.getHttpDnsTag();
        // env: 2 = SIT, 3 = UT, 1 = default
        param.env = "SIT".equals(type) ? 2 :
                "UT".equals(type) ? 3 : 1;
        // Set to 0 for a private deployment and to 1 otherwise.
        param.privatization = isPrivateDeploy ? 0 : 1;
        String host = isPrivateDeploy ? "im-private.example" : "im-public.example";
        // A non-empty Constant.PRIVATE_IP replaces only the websocket address in url. param.host
        // keeps the host name chosen above.
        String ws = TextUtils.isEmpty(Constant.PRIVATE_IP) ? host : Constant.PRIVATE_IP;
        param.url = String.format("wss://%s/nmconn/v2/ws", ws);
        param.host = host;
        param.ping = 10000;
        IMManage.get().setParameter(param, wsCallback, isPrivateDeploy);
    }


    private final IMCallback mImCallback = new IMCallback() {

        @Override
        public void onJoin(int code, String desc, String ctx) {
            // Set from the join result, so isInGroup is true only after a successful join.
            mInGroup = code == 0;
            BoardLog.i(TAG, "onJoin:" + code + ", desc:" + desc);
            if (mListener != null) {
                mListener.onJoinGroup(code == 0, code);
            }
        }

        @Override
        public void onLeave(int code, String desc, String ctx) {
            mInGroup = false;
        }

        @Override
        public void onSend(int code, String desc, IMSDK.Msg msg) {
            // remove both fetches and clears the entry, so a repeated result for the same id finds
            // nothing and is dropped.
            IMInterface.IMCallBack callback = mSendingMap.remove(msg.id);
            if (callback != null) {
                if (code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(code, desc);
                }
            }
        }

        @Override
        public void onMessage(IMSDK.Msg imMsg) {
            handleNewMessages(imMsg.message);
        }
    };

    /**
     * Expects a JSON object with a string "type" and, for the handled types, an object "data". A
     * missing field throws JSONException, which is logged. Other types are ignored. The match is
     * case-insensitive, and type is passed on exactly as received, e.g. "Vector".
     */
    private void handleNewMessages(String json) {
        BoardLog.d(TAG,  "handleNewMessages json:" + json);
        try {
            JSONObject obj = new JSONObject(json);
            String type = obj.getString("type");
            if (TextUtils.isEmpty(type)) {
                return;
            }
            if (type.equalsIgnoreCase("vector") || type.equalsIgnoreCase("switchPage")) {
                JSONObject elem = obj.getJSONObject("data");
                BoardManager.getInstance().onFromTimData(type, elem);
            }
        } catch (JSONException e) {
            BoardLog.e(TAG, "handleNewMessages err:" + e +" -> "+ json);
        }
    }

    /**
     * Needs setImInfo first, since loginInfo.groupId is read directly, and joinGroup first, so
     * that mUserId is set. Returns true only when the library accepts the message. Delivery is
     * reported later through onSend.
     */
    public boolean sendVectors(String json, IMInterface.IMCallBack callback) {
        IMSDK.Msg msg = new IMSDK.Msg();
        msg.groupId = loginInfo.groupId;//白板id
        msg.groupUserId = mUserId;//用户id
        msg.message = json;
        msg.type = "send";
        msg.api = "wb.vector";
        msg.id = genRandomId();
        // Registered before sending, so a result that arrives during send still finds its
        // callback. If send fails, the entry is removed from the map.
        mSendingMap.put(msg.id, callback);
        int ret = IMManage.get().send(msg, mIsPublic);
        if (ret != 0) {
            mSendingMap.remove(msg.id);
        }
        return ret == 0;
    }

    public boolean isInGroup() {
        return mInGroup;
    }

    /**
     * Leaves the group from the last join. mInGroup is cleared only when onLeave arrives, not
     * here.
     */
    public void quit() {
        if (loginInfo == null) {
            BoardLog.e(TAG, "quit error, loginInfo is null");
            return;
        }
        IMSDK.GroupInfo info = new IMSDK.GroupInfo();
        info.groupId = loginInfo.groupId;
        info.groupUserId = mUserId;
        IMManage.get().leave(info, mIsPublic);
    }

    /**
     * Pads the id to a fixed length. A 13-digit millisecond time leaves 17 random characters,
     * giving a 31-character id. Two ids from the same millisecond differ only in the random part.
     */
    public static String genRandomId() {
        String time = String.valueOf(System.currentTimeMillis());
        String random = getRandomString(30 - time.length());
        return time + "_" + random;
    }

    /**
     * A len of zero or less gives "". A new Random is made on each call.
     */
    public static String getRandomString(int len) {
        Random random = new Random();
        StringBuilder builder = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            builder.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }
}
