package com.zalmevik.conference.chat;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.zalnovia.himtgsig.Parameter;
import com.zalnovia.im.IMCallback;
import com.zalnovia.im.IMSDK;
import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.entity.IMInfo;
import com.zalmevik.conference.im.IMManager;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.Base64Util;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.conference.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton that joins the chat group through IMManager and receives its callbacks. It keeps one
 * chat list, oldest message first, and reports changes to each registered WSCallback.
 */
public class ChatIMManager implements IMCallback {

    private static final String TAG = "ChatIMManager";
    private IMInfo mIMInfo = new IMInfo();
    private List<WSCallback> mWSCallbackList = new ArrayList<>();
    private static ChatIMManager sInstance;
    /**
     * Static and shared by every caller. It is set true on a successful join and false on a
     * successful leave, and send() only logs and drops messages while it is false.
     */
    private static boolean CONNECT;
    /**
     * The blocked flags record work deferred while the network was down; reconnect() and
     * refreshIMToken() replay it.
     */
    private boolean mIsReconnectBlocked = false;
    private boolean mRefreshTokenBlocked = false;
    private TaskService.InternalDelayRunnable mRefreshTokenRunnable;
    private final List<ChatMessage> mChatMessageList = new ArrayList<>();
    private String mReqId = GetMsgType.GET_LATEST;
    private volatile boolean mHasMore7;
    private volatile boolean mNoMore;

    public static ChatIMManager get() {
        synchronized (ChatIMManager.class) {
            if (sInstance == null) {
                sInstance = new ChatIMManager();
            }
            return sInstance;
        }
    }

    public int join() {
        boolean isPublicEnv = !ConferenceManager.get().isPrivate();
        IMManager.get().setEnv(isPublicEnv, mIMInfo.IMHeartbeatInterval);
        if (mIMInfo == null) {
            StoreUtil storeUtil = StoreUtil.getInstance();
            mIMInfo = JsonUtil.fromJson(storeUtil.getIMInfo(storeUtil.getCustomerId()), IMInfo.class);
        }
        return IMManager.get().join(isPublicEnv, mIMInfo.businessTag, "client", mIMInfo.uuid, mIMInfo.token, mIMInfo.groupId, mIMInfo.groupUid, this);
    }

    public void reconnect() {
        LogUtil.d(TAG, "reconnect mIsReconnectBlocked:", mIsReconnectBlocked, ",mRefreshTokenBlocked:", mRefreshTokenBlocked);
        // A pending token refresh wins over a plain rejoin because refreshTokenJoin() rejoins
        // itself once a new token arrives.
        if (mRefreshTokenBlocked) {
            refreshIMToken();
        } else if (mIsReconnectBlocked) {
            mIsReconnectBlocked = false;
            join();
        }
    }

    public void refreshIMToken() {
        LogUtil.d(TAG, "refreshIMToken mRefreshTokenBlocked:", mRefreshTokenBlocked);
        if (mRefreshTokenBlocked) {
            mRefreshTokenBlocked = false;
            refreshTokenJoin();
        }
    }

    /**
     * With fromReconnect true, listeners, messages, paging state and blocked flags survive, so a
     * token-refresh rejoin continues the same session. With false, everything is reset. Returns -1
     * without leaving when there is no IM info.
     */
    public int leave(boolean fromReconnect) {
        if (!fromReconnect) {
            mIsReconnectBlocked = false;
            mRefreshTokenBlocked = false;
        }
        if (mIMInfo == null) {
            LogUtil.d(TAG, "leave error");
            return -1;
        }
        // Cancel the pending refresh timer so it cannot fire and rejoin after this leave.
        if (mRefreshTokenRunnable != null) {
            TaskService.getInstance().removeOneDelayBackTask(mRefreshTokenRunnable);
            mRefreshTokenRunnable = null;
        }
        LogUtil.i(TAG, "leave:", BaseUtil.getCallStack(), ",fromReconnect:", fromReconnect);
        if (!fromReconnect) {
            mWSCallbackList.clear();
            mChatMessageList.clear();
            mHasMore7 = false;
            mNoMore = false;
        }
        return IMManager.get().leave(mIMInfo.groupId);
    }


    public void checkReconnect() {
        if (mIMInfo == null) {
            LogUtil.d(TAG, "checkReconnect error");
            return;
        }
        // Only one refresh timer exists at a time; rearming on every successful join replaces the
        // old one.
        if (mRefreshTokenRunnable != null) {
            TaskService.getInstance().removeOneDelayBackTask(mRefreshTokenRunnable);
            mRefreshTokenRunnable = null;
        }
        // The refresh fires at 70% of tokenExpiredTs, so a value of 100000 gives a delay of 70000.
        final long refreshTokenTime = (long) (mIMInfo.tokenExpiredTs * 0.7);
        LogUtil.i(TAG, "checkReconnect, refreshTokenTime:", refreshTokenTime);
        mRefreshTokenRunnable = new TaskService.InternalDelayRunnable() {
            @Override
            public void run() {
                refreshTokenJoin();
            }
        };
        TaskService.getInstance().doOneDelayBackTask(mRefreshTokenRunnable, refreshTokenTime);
    }

    public void getHistoryMsg(boolean getLatest) {
        LogUtil.d(TAG, "getHistoryMsg getLatest:", getLatest);
        Map<String, Object> params = new ArrayMap<>();
        // Paging older history anchors on the oldest held message's time. The latest page anchors
        // on the current time.
        long startTime = !getLatest && mChatMessageList.size() > 0 ? mChatMessageList.get(0).timeStamp : TimeUtil.getTimeStamp();
        params.put("startTime", startTime);
        params.put("queryType", 1);
        params.put("limit", 20);
        // Only the most recent request kind is remembered. onSend uses it to tell a latest reply
        // from a paging reply, so a second request sent before the first reply arrives overwrites
        // it.
        mReqId = getLatest ? GetMsgType.GET_LATEST : GetMsgType.MORE_HISTORY;
        params.put("reqId", mReqId);
        if (mChatMessageList.size() > 0) {
            params.put("exMsgId", mChatMessageList.get(0).msgId);
        }
        send(Type.Request, Method.HISTORY_MSG, params);
    }

    public void recallMsg(ChatMessage chatMsg) {
        LogUtil.d(TAG, "recallMsg chatMsg:", chatMsg);
        Map<String, Object> params = new ArrayMap<>();
        params.put("msgId", chatMsg.msgId);
        params.put("from", chatMsg.fromUserId);
        params.put("flag", OpMsgType.RCL);
        send(Type.Request, Method.OP_MSG, params);
    }

    /**
     * The message is added locally even when send() drops it for lack of a connection. Because it
     * is already listed, onMessage discards the echo with the same msgId and flag.
     */
    public void sendMsg(ChatMessage chatMsg) {
        LogUtil.d(TAG, "sendMsg chatMsg:", chatMsg);
        send(Type.Send, Method.SR_MSG, chatMsg.toJsonString());
        synchronized (mChatMessageList) {
            if (!mChatMessageList.contains(chatMsg)) {
                mChatMessageList.add(chatMsg);
            }
        }
    }

    /**
     * Requires mIMInfo to carry groupId and groupUid from setIMInfo.
     */
    public void send(@Type String type, @Method String api, String msg) {
        if (CONNECT) {
            LogUtil.lv(TAG, "send ", type, " >> ", api, " >> ", msg);
            IMSDK.Msg message = new IMSDK.Msg();
            message.groupId = mIMInfo.groupId;
            message.groupUserId = mIMInfo.groupUid;
            message.type = type;
            message.api = api;
            message.message = msg;
            IMManager.get().send(message);
        } else {
            LogUtil.e(TAG, "send ", type, " ", api, " error not connecting");
        }
    }

    public void send(@Type String type, @Method String api, Map<String, Object> params) {
        send(type, api, JsonUtil.toJson(params));
    }

    public void setIMInfo(Parameter.IMGroupInfo imGroupInfo) {
        LogUtil.d(TAG, "setIMInfo imGroupInfo:", imGroupInfo);
        if (imGroupInfo == null) {
            return;
        }
        mIMInfo.businessTag = imGroupInfo.businessTag;
        mIMInfo.groupId = imGroupInfo.groupId;
        mIMInfo.groupUid = imGroupInfo.groupUid;
        mIMInfo.uuid = imGroupInfo.guid;
        // The token is fetched on a background task; join happens only after that task succeeds.
        getTokenAndJoin();
    }

    private void getTokenAndJoin() {
        // The token call is synchronous, so it must stay off the calling thread.
        TaskService.getInstance().doBackTask(() -> {
            Parameter.IMTokenInfo imTokenInfo = BaseUtil.getSignal().getGroupMemberTokenSync("gettoken" + System.currentTimeMillis(), mIMInfo.groupId, mIMInfo.businessTag, mIMInfo.uuid, mIMInfo.groupUid);
            if (imTokenInfo.errorCode != 0) {
                LogUtil.e(TAG, "onJoinedMeeting invalid im token:", imTokenInfo);
                return;
            }
            mIMInfo.token = imTokenInfo.token;
            mIMInfo.tokenCreateTs = imTokenInfo.tokenCreateTs;
            // The expiry is narrowed to int before checkReconnect() scales it.
            mIMInfo.tokenExpiredTs = (int) imTokenInfo.tokenExpiredTs;

            // The sys config refreshes the heartbeat and the new token is persisted before
            // joining. If the config is null, the token stays in memory only and no join happens.
            Parameter.MeetingSysConfig meetingSysConfig = ConferenceManager.get().getSysConfig(ConferenceManager.get().isPrivate());
            if (meetingSysConfig != null) {
                setIMInfo(meetingSysConfig);
                saveIMInfo();
                join();
            } else {
                LogUtil.d(TAG, "setIMInfo sys config is null");
            }
        });
    }

    public void setIMInfo(Parameter.MeetingSysConfig meetingSysConfig) {
        if (meetingSysConfig == null) {
            return;
        }
        // The config gives seconds and the SDK gets milliseconds, so 15 becomes 15000. A value of
        // 0 falls back to 20000 ms.
        mIMInfo.IMHeartbeatInterval = meetingSysConfig.IMHeartbeatInterval == 0 ? 20000 : meetingSysConfig.IMHeartbeatInterval * 1000;
        saveIMInfo();
    }

    private void saveIMInfo() {
        StoreUtil storeUtil = StoreUtil.getInstance();
        storeUtil.setIMInfo(mIMInfo.toString(), storeUtil.getCustomerId());
    }

    public IMInfo getIMInfo() {
        return mIMInfo;
    }

    @Override
    public void onJoin(int code, String msg, String uid) {
        LogUtil.i(TAG, "onJoin:", code, ", ", msg, ", msg:", uid);
        // On success: mark connected, arm the token refresh timer, then load the latest history
        // page. Code 1004 goes through the same refresh-and-rejoin path as an expired token.
        if (code == 0) {
            CONNECT = true;
            checkReconnect();
            getHistoryMsg(true);
        } else if (code == 1004) {
            refreshTokenJoin();
        }
    }

    private void refreshTokenJoin() {
        final boolean netWorkAvailable = NetworkUtil.isNetWorkAvailable();
        LogUtil.d(TAG, "refreshTokenAndReConnect netWorkAvailable:", netWorkAvailable);
        // Without a network, the refresh is deferred until reconnect() or refreshIMToken() is
        // called.
        if (!netWorkAvailable) {
            mRefreshTokenBlocked = true;
        } else {
            if (mIMInfo != null) {
                // Leave as a reconnect so messages and listeners are kept across the rejoin.
                leave(true);
            }
            getTokenAndJoin();// token 过期，需要重新获取token
        }
    }

    @Override
    public void onLeave(int code, String msg, String uid) {
        if (code == 0) {
            CONNECT = false;
        }
    }

    @Override
    public void onMessage(IMSDK.Msg msg) {
        LogUtil.d(TAG, "onMessageV2 msg:", msg);
        if (msg != null) {
            // Group release notifications carry no chat message and are ignored.
            if (TextUtils.equals(msg.api, Method.GROUP_RELEASE)) {
                return;
            }
            ChatMessage chatMessage = JsonUtil.fromJson(msg.message, ChatMessage.class);
            boolean add = true;
            synchronized (mChatMessageList) {
                // Duplicates are detected by msgId plus flag, so a recall of a listed message is
                // not a duplicate of the original.
                if (mChatMessageList.contains(chatMessage)) {
                    LogUtil.d(TAG, "onMessageV2 has show one error");
                    return;
                }
                if (TextUtils.equals(chatMessage.flag, OpMsgType.RCL)) {
                    // The original must be removed before its flag changes, because equality
                    // includes flag and removal after the change would miss it. It is reinserted
                    // at its old position, or at the front when it was not found.
                    chatMessage = findDelMsg(chatMessage);
                    int index = mChatMessageList.indexOf(chatMessage);
                    mChatMessageList.remove(chatMessage);
                    chatMessage.flag = OpMsgType.RCL;
                    mChatMessageList.add(index == -1 ? 0 : index, chatMessage);
                    add = false;
                } else if (TextUtils.equals(chatMessage.flag, OpMsgType.NORMAL)) {
                    // Normal message content may arrive base64 encoded and is stored decoded.
                    if (Base64Util.isBase64Encode(chatMessage.cotent)) {
                        chatMessage.cotent = Base64Util.base64Decode(chatMessage.cotent, "UTF-8");
                    }
                }
                chatMessage.isNew = true;
                if (add) {
                    mChatMessageList.add(chatMessage);
                }
            }
            if (mWSCallbackList != null && mWSCallbackList.size() > 0) {
                for (WSCallback wsCallback : mWSCallbackList) {
                    wsCallback.onOneMessage(chatMessage);
                }
            }
        }
    }

    private ChatMessage findDelMsg(ChatMessage sourceMsg) {
        if (sourceMsg == null) {
            return null;
        }
        synchronized (mChatMessageList) {
            for (ChatMessage delMsg : mChatMessageList) {
                if (TextUtils.equals(delMsg.msgId, sourceMsg.msgId)) {
                    LogUtil.d(TAG, "delMsg:", delMsg);
                    return delMsg;
                }
            }
        }
        return null;
    }

    @Override
    public void onSend(int code, String msg, IMSDK.Msg message) {
        LogUtil.d(TAG, "onSend:", code, ", ", msg, ", msg:", message, ",mChatMessageList:", mChatMessageList);
        if (message == null) {
            return;
        }
        // Chat send acks are ignored because sendMsg already listed the message.
        if (TextUtils.equals(message.api, Method.SR_MSG)) {
            return;
        }
        // 3001 and 3002 are passed to listeners as send errors and nothing else in the ack is
        // processed.
        if (code == 3002 || code == 3001) {
            if (mWSCallbackList != null && mWSCallbackList.size() > 0) {
                for (WSCallback wsCallback : mWSCallbackList) {
                    wsCallback.onSendError(code);
                }
            }
            return;
        }
        synchronized (mChatMessageList) {
            // A recall ack is applied exactly like a recall received in onMessage.
            if (TextUtils.equals(message.api, Method.OP_MSG)) {
                ChatMessage sourceMessage = JsonUtil.fromJson(message.message, ChatMessage.class);
                if (mChatMessageList.contains(sourceMessage)) {
                    LogUtil.d(TAG, "onSend has show one error");
                    return;
                }
                if (TextUtils.equals(sourceMessage.flag, OpMsgType.RCL)) {
                    ChatMessage delMsg = findDelMsg(sourceMessage);
                    int index = mChatMessageList.indexOf(delMsg);
                    mChatMessageList.remove(delMsg);
                    delMsg.flag = OpMsgType.RCL;
                    mChatMessageList.add(index == -1 ? 0 : index, delMsg);
                    if (mWSCallbackList != null && mWSCallbackList.size() > 0) {
                        for (WSCallback wsCallback : mWSCallbackList) {
                            wsCallback.onOneMessage(delMsg);
                        }
                    }
                }
            } else {
                List<ChatMessage> result = null;
                try {
                    JSONObject jsonObject = new JSONObject(message.message);
                    result = JsonUtil.fromJsonArray(jsonObject.optString("msgList"), ChatMessage[].class);
                    // If every returned message is already held, nothing is added. For a paging
                    // request, listeners are told loading has finished.
                    if (result.size() > 0 && mChatMessageList.containsAll(result)) {
                        if (!TextUtils.equals(mReqId, GetMsgType.GET_LATEST) && mWSCallbackList != null && mWSCallbackList.size() > 0) {
                            for (WSCallback wsCallback : mWSCallbackList) {
                                wsCallback.onFinishLoad();
                            }
                        }
                        LogUtil.d(TAG, "onSend has show all error");
                        return;
                    }
                } catch (Exception e) {
                    LogUtil.d(TAG, "onSend e:", e);
                }
                if (result == null) {
                    result = new ArrayList<>();
                } else {
                    for (ChatMessage chatMessage : result) {//展示消息是历史消息
                        if (TextUtils.equals(chatMessage.flag, OpMsgType.NORMAL) && Base64Util.isBase64Encode(chatMessage.cotent)) {
                            chatMessage.cotent = Base64Util.base64Decode(chatMessage.cotent, "UTF-8");
                        }
                        // Everything in a history reply is marked as history.
                        chatMessage.hasGone = true;
                    }
                }
                boolean getLatest = TextUtils.equals(mReqId, GetMsgType.GET_LATEST);
                // An empty latest page keeps the current list and notifies no one.
                if (getLatest && result.size() <= 0) {
                    return;
                }
                if (result.size() > 0) {
                    // Sorted oldest first to match the list order.
                    Collections.sort(result, (o1, o2) -> o1.timeStamp - o2.timeStamp < 0 ? -1 : 1);
                }
                if (getLatest) {
                    if (result.size() > 0) {
                        // A latest page replaces the whole list.
                        mChatMessageList.clear();
                        mChatMessageList.addAll(result);
                    }
                } else {
                    // An empty older page when the oldest held message is at least 7 days old
                    // (604800000 ms) prepends a single NONE_BEFORE_7 marker. Later pages prepend
                    // nothing, and mNoMore is not set in this branch.
                    if (result.size() <= 0 && mChatMessageList.size() > 0 && TimeUtil.getTimeStamp() - mChatMessageList.get(0).timeStamp >= 7 * 24 * 60 * 60 * 1000L) {
                        if (!isHasMore7()) {
                            result = new ArrayList<>();
                            ChatMessage chatMessage = new ChatMessage();
                            chatMessage.flag = OpMsgType.NONE_BEFORE_7;
                            result.add(chatMessage);
                        }
                        mChatMessageList.addAll(0, result);
                    } else if (result.size() > 0) {
                        mChatMessageList.addAll(0, result);
                    } else if (result.size() <= 0) {
                        mNoMore = true;
                    }
                }
                if (mWSCallbackList != null && mWSCallbackList.size() > 0) {
                    for (WSCallback wsCallback : mWSCallbackList) {
                        // Latest replies pass the full list; paging replies pass only the
                        // prepended page.
                        wsCallback.onMultiMessage(getLatest, getLatest ? mChatMessageList : result);
                    }
                }
            }
        }
    }

    /**
     * Once the marker is seen, the result is cached so later calls skip the scan.
     */
    public boolean isHasMore7() {
        if (mHasMore7) {
            return true;
        }
        for (ChatMessage chatMessage : mChatMessageList) {
            if (TextUtils.equals(chatMessage.flag, OpMsgType.NONE_BEFORE_7)) {
                mHasMore7 = true;
                return true;
            }
        }
        return mHasMore7;
    }

    public boolean isNoMore() {
        return mNoMore;
    }

    public void addWSCallback(WSCallback wsCallback) {
        // Remove then add keeps each listener registered once and moves it to the end.
        mWSCallbackList.remove(wsCallback);
        mWSCallbackList.add(wsCallback);
    }

    public void removeWSCallback(WSCallback wsCallback) {
        mWSCallbackList.remove(wsCallback);
    }

    public static boolean isJoining() {
        return CONNECT;
    }

    /**
     * This is the live list. Iterate it under its own lock, as this class does.
     */
    public List<ChatMessage> getChatMessageList() {
        return mChatMessageList;
    }

    public void readChatMessageDone(ChatMessage chatMessage) {
        synchronized (mChatMessageList) {
            chatMessage.isNew = false;
        }
    }

    public void readAllChatMessage() {
        synchronized (mChatMessageList) {
            for (ChatMessage chatMessage : mChatMessageList) {
                chatMessage.isNew = false;
            }
        }
    }

    public void clearMessage() {
        synchronized (mChatMessageList) {
            mChatMessageList.clear();
        }
    }

    public int getPrivateNewMessageSize() {
        return getNewMessageSize(true);
    }

    public int getAllNewMessageSize() {
        return getNewMessageSize(false);
    }

    /**
     * Counts from the first unread message to the end, minus own sent messages after it. For
     * [read, unread, sent, received] that is index 1, 3 messages, minus 1 sent, giving 2.
     */
    private int getNewMessageSize(boolean isPrivate) {
        synchronized (mChatMessageList) {
            ChatMessage chat = null;
            for (ChatMessage chatMessage : mChatMessageList) {
                if (isUnread(chatMessage, isPrivate)) {
                    chat = chatMessage;
                    break;
                }
            }
            int size = 0;
            if (chat != null) {
                int index = mChatMessageList.indexOf(chat);
                size = index != -1 ? mChatMessageList.size() - index : 0;
                for (int i = index + 1; i < mChatMessageList.size(); i++) {
                    final ChatMessage chatMessage = mChatMessageList.get(i);
                    if (chatMessage.isSent) {
                        size--;
                    }
                }
                LogUtil.d(TAG, "getAllNewMessageSize index:", index, ",size:", size, ",getSize:", mChatMessageList.size());
            }
            return size;
        }
    }

    private boolean isUnread(ChatMessage chatMessage, boolean isPrivate) {
        // Private counting also requires isPrivate; counting all ignores it.
        return !chatMessage.isSent && chatMessage.isNew && (!isPrivate || chatMessage.isPrivate);
    }

    public List<ChatMessage> findChatMsg(String fromUserId) {
        List<ChatMessage> ret = new ArrayList<>();
        for (ChatMessage chatMessage : mChatMessageList) {
            if (TextUtils.equals(chatMessage.fromUserId, fromUserId)) {
                ret.add(chatMessage);
            }
        }
        return ret;
    }

    public interface WSCallback {
        void onOneMessage(ChatMessage chatMessage);

        void onMultiMessage(boolean getLatest, List<ChatMessage> messageList);

        void onSendError(int code);

        default void onFinishLoad() {

        }
    }

    /**
     * Wire api names used in IMSDK.Msg.api.
     */
    public @interface Method {
        String HISTORY_MSG = "msg.get";
        String SR_MSG = "msg.chat";
        String OP_MSG = "msg.opn";
        String Ping = "ping";
        String GROUP_RELEASE = "group.release";
    }

    public @interface Type {
        String Request = "req";
        String Send = "send";
        String Response = "rsp";
    }

    public @interface MsgType {
        int TEXT = 0;
        int FILE = 1;
        int IMAGE = 2;
    }

    public @interface OpMsgType {
        String RCL = "rcl";
        String DEL = "del";
        String NORMAL = "";
        String NONE_BEFORE_7 = "noneBefore7";
    }

    public @interface GetMsgType {
        String GET_LATEST = "getLatest";
        String MORE_HISTORY = "moreHistory";
    }
}
