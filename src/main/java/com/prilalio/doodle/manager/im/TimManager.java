/*
 * Keeps one Tencent IM session in step with the drawing board by moving an integer state through
 * init, login, group join and in-group, with stateCheck as the single driver that each step calls
 * again after it changes state. setLoginInfo and applyJoinGroup feed in credentials and the room,
 * and SDK callbacks advance or roll back the state. Some failures go through reset, which tears
 * the SDK down and re-runs stateCheck from the start. Incoming custom elements are parsed as JSON
 * and forwarded to BoardManager. sendVectors pushes JSON text into the joined group's
 * conversation.
 */
package com.prilalio.doodle.manager.im;

import android.os.Environment;
import android.text.TextUtils;

import com.prilalio.doodle.bean.tim.TimMsg;
import com.prilalio.doodle.bean.ws.WsJoinReply;
import com.prilalio.doodle.content.Preference;
import com.prilalio.doodle.manager.BoardManager;
import com.prilalio.doodle.utils.BoardLog;
import com.prilalio.doodle.utils.Util;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.session.SessionWrapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class TimManager {
    private static final String TAG = TimManager.class.getSimpleName();
    /**
     * States are ordered so that range checks work: 1 to 3 is before login, 4 to 6 is logged in,
     * and 7 and above are transitional or error states.
     */
    private static final int TIM_NOT_INIT = 1;
    private static final int TIM_WAIT_LOGIN = 2;
    private static final int TIM_LOGIN_ING = 3;
    private static final int TIM_WAIT_GROUP = 4;
    private static final int TIM_JOIN_ING = 5;
    private static final int TIM_IN_GROUP = 6;
    private static final int TIM_QUIT_ING = 7;
    private static final int TIM_LOGGING_OUT = 8;
    private static final int TIM_INIT_ERR = 9;
    private static final int TIM_LOGIN_ERR = 10;
    private static final int TIM_JOIN_ERR = 11;
    private static TimManager sInstance;
    private WsJoinReply.TimLoginInfo mTimLoginInfo;
    /**
     * Join retries already spent on failure codes 9518 to 9520; only onTimJoinFail increments it.
     */
    private int mTimRetry = 0;
    private String mRoomId;
    /**
     * Non-null only after a group join succeeds or reports it is already in the group; sendVectors
     * and handleNewMessages treat null as not in a group.
     */
    TIMConversation mConversation = null;
    private static final int MAX_JOIN_RETRY = 3;
    protected int state = TIM_NOT_INIT;
    /**
     * TIM user id recorded on login success; reset sets it to an empty string so the user-change
     * check in stateCheck is skipped on the next pass.
     */
    private String mUserId = null;
    AbsOnTimListener mStateListener;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TIM_State {
    }

    public static synchronized TimManager getInstance() {
        if (sInstance == null) {
            sInstance = new TimManager();
        }
        return sInstance;
    }

    public TimManager() {
    }

    public void setStateListener(AbsOnTimListener listener) {
        this.mStateListener = listener;
    }

    /**
     * True for WAIT_LOGIN and LOGIN_ING (2 and 3).
     */
    public boolean canLogin() {
        return (state >= TIM_WAIT_LOGIN && state < TIM_WAIT_GROUP);
    }

    public boolean canLogout() {
        // True for WAIT_GROUP, JOIN_ING and IN_GROUP (4 to 6), the states in which reset calls SDK
        // logout.
        return (state >= TIM_WAIT_GROUP && state < TIM_QUIT_ING);
    }

    public boolean canJoin() {
        return (state >= TIM_WAIT_GROUP && state < TIM_IN_GROUP);
    }

    public boolean isError() {
        // INIT_ERR is not counted here, so callers see init failure only through onTimInitResult.
        return state == TIM_LOGIN_ERR || state == TIM_JOIN_ERR;
    }

    public boolean isInGroup() {
        return state == TIM_IN_GROUP;
    }

    /**
     * Default init and login handlers act only on failure, logging the call stack and funnelling
     * into onTimError; a subclass must supply join and error handling.
     */
    public abstract static class AbsOnTimListener {
        protected void onTimInitResult(boolean success) {
            if(!success) {
                BoardLog.i(TAG, "onTimInitResult fail:" + Util.getStack());
                onTimError();
            }
        }
        protected void onTimLoginResult(boolean success) {
            if(!success) {
                BoardLog.i(TAG, "onTimLoginResult fail:" + Util.getStack());
                onTimError();
            }
        }
        protected abstract void onTimJoinGroupResult(boolean success, int code);
        protected abstract void onTimError();
    }

    public interface OnChatMessageListener{
        void onReceiveMessage(JSONObject msg);
        void onSendMessage(TimMsg msg);
    }

    /**
     * Tears the session down and reports through callback once done. The conversation and user id
     * are cleared at once, but mRoomId and mTimLoginInfo are kept, so a stateCheck in the callback
     * re-inits, logs in and rejoins the same room.
     */
    public void reset(final TIMCallBack callback) {
        mConversation = null;
        mUserId = "";
        // Logged in, so logout is asynchronous; the message listener is removed and the SDK
        // uninitialised in both outcomes before the caller is told.
        if(canLogout()) {
            state = TIM_LOGGING_OUT;
            TIMManager.getInstance().logout(new TIMCallBack() {//接口回调
                @Override
                public void onError(int code, String desc) {
                    state = TIM_NOT_INIT;
                    TIMManager.getInstance().removeMessageListener(timMessageListener);
                    TIMManager.getInstance().unInit();
                    if(callback!=null) {
                        callback.onError(code, desc);
                    }
                }

                @Override
                public void onSuccess() {
                    state = TIM_NOT_INIT;
                    TIMManager.getInstance().removeMessageListener(timMessageListener);
                    TIMManager.getInstance().unInit();
                    if(callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        }else {
            // Not logged in: uninit happens synchronously and only if the SDK was inited,
            // otherwise state is left as it was. The callback gets onSuccess before reset returns.
            if (TIMManager.getInstance().isInited()) {
                state = TIM_NOT_INIT;
                TIMManager.getInstance().removeMessageListener(timMessageListener);
                TIMManager.getInstance().unInit();
            }

            if(callback != null) {
                callback.onSuccess();
            }
        }
    }

    public void setLoginInfo(WsJoinReply.TimLoginInfo loginInfo) {
        this.mTimLoginInfo = loginInfo;
    }

    /**
     * Starts the chain only from NOT_INIT or INIT_ERR, or when no login info exists. When
     * stateCheck reaches here from WAIT_LOGIN with info present, it returns at once, which stops
     * the two methods from calling each other in a loop.
     */
    public void refreshLoginInfo() {
        BoardLog.i(TAG, "refreshLoginInfo:" + mTimLoginInfo);
        if(state != TIM_NOT_INIT
                && state != TIM_INIT_ERR
                && ((mTimLoginInfo != null))) {
            return;
        }

        if(mTimLoginInfo != null) {
            stateCheck();
        }

        if(mTimLoginInfo == null && mStateListener != null) {
            mStateListener.onTimInitResult(false);
        }
    }

    /**
     * Each custom element's bytes are decoded with the platform default charset, matching the
     * encoding used in sendVectors. Elements of other types are skipped.
     */
    TIMMessageListener timMessageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            BoardLog.d(TAG, "onNewMessages size:" + list.size());
            int size = list.size();
            for (int i = 0; i < size; i++) {
                TIMMessage tmpMsg = list.get(i);
                final int elemCount = tmpMsg.getElementCount();
                for (int j = 0; j < elemCount; j++) {
                    TIMElem elem = tmpMsg.getElement(j);
                    if (elem.getType() == TIMElemType.Custom) {
                        if (elem instanceof TIMCustomElem) {
                            TIMCustomElem customElem = (TIMCustomElem) elem;
                            String data = new String(customElem.getData());
                            handleNewMessages(data);
                        }
                    }
                }
            }
            return false;
        }
    };

    /**
     * Re-entrant dispatcher that does the next step for the current state. LOGIN_ING, JOIN_ING,
     * QUIT_ING, LOGGING_OUT and JOIN_ERR have no case, so a pass in those states does nothing
     * beyond the user checks.
     */
    private void stateCheck() {
        BoardLog.i(TAG, "stateCheck state::" + state);

        String sp_userId = Preference.getInstance().getUserId();
        if(TextUtils.isEmpty(sp_userId)) {//已经退出登录了
            reset(null);
            return;
        }
        // After reset, mUserId is empty, so the repeated stateCheck in either callback gets past
        // this check and restarts from NOT_INIT.
        if(!TextUtils.isEmpty(mUserId) && !mUserId.equals(sp_userId)) {
            //已经不是原来的用户了
            reset(new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    stateCheck();
                }

                @Override
                public void onSuccess() {
                    stateCheck();
                }
            });
            return;
        }
        switch (state) {
            case TIM_NOT_INIT:
            case TIM_INIT_ERR:
                if (mTimLoginInfo == null) {
                    if(mStateListener != null)
                        mStateListener.onTimInitResult(false);
                } else {
                    // INIT_ERR is cleared first because initTim treats any other state as already
                    // inited.
                    if(state == TIM_INIT_ERR)
                        state = TIM_NOT_INIT;
                    initTim();
                }
                break;
            case TIM_WAIT_LOGIN:
            case TIM_LOGIN_ERR:
                // Login needs both the user id and the signature. If either is missing it falls
                // back to refreshLoginInfo, which returns immediately while state is WAIT_LOGIN.
                if (mTimLoginInfo != null && mTimLoginInfo.userId != null && mTimLoginInfo.userSig != null) {
                    if(state == TIM_LOGIN_ERR) {
                        state = TIM_WAIT_LOGIN;
                    }
                    loginTim();
                } else {
                    refreshLoginInfo();
                }
                break;
            case TIM_WAIT_GROUP:
                // Without a room the session rests in WAIT_GROUP until applyJoinGroup sets mRoomId
                // and calls stateCheck again.
                if (mRoomId != null && !mRoomId.isEmpty()) {
                    onJoinGroup();
                } else {
                    BoardLog.e(TAG, "TIM_WAIT_GROUP, group id empty, not join");
                }
                break;
            case TIM_IN_GROUP:
                break;
        }
    }

    /**
     * Any state past init is reported as success without touching the SDK. A real init happens
     * only in the main process; elsewhere isInit stays false and no result is reported.
     */
    private void initTim() {
        BoardLog.i(TAG, "initTim state:" + state);
        if(state != TIM_NOT_INIT && state != TIM_INIT_ERR) {
            if(mStateListener != null) {
                mStateListener.onTimInitResult(true);
            }
            return;
        }
        boolean isInit = false;
        if (SessionWrapper.isMainProcess(Util.getApp())) {
            // A missing sdkAppId sets INIT_ERR with no listener call. stateCheck or applyJoinGroup
            // can retry from this state once login info arrives.
            if(mTimLoginInfo == null || mTimLoginInfo.sdkAppId == null) {
                state = TIM_INIT_ERR;
                return;
            }
            //初始化SDK基本配置
            TIMSdkConfig config = new TIMSdkConfig(Integer.parseInt(mTimLoginInfo.sdkAppId))
                    .enableLogPrint(false) //debug 开启控制台打印 release 请调用关闭方法关闭打印
                    .setLogLevel(6)
                    .setLogPath(Environment.getExternalStorageDirectory().getPath() + "/tim/");//日志写入路径
            // 初始化IMSDK
            isInit = TIMManager.getInstance().init(Util.getApp(), config);
            // A failed init goes back to NOT_INIT rather than INIT_ERR, so the next stateCheck
            // with login info tries again.
            state = isInit ? TIM_WAIT_LOGIN: TIM_NOT_INIT;
            BoardLog.i(TAG, "initTim, isInit:"  + isInit);
            if(mStateListener != null) {
                mStateListener.onTimInitResult(isInit);
            }
        }
        // User config, listeners and the message listener are registered only after a successful
        // init, and before login, so no group message can arrive before the listener exists.
        if(isInit) {
            TIMUserConfig userConfig = new TIMUserConfig();
            // Force-offline and signature expiry both tear the session down and report a login
            // failure whatever the logout result, leaving the listener to restart the flow.
            userConfig.setUserStatusListener(new TIMUserStatusListener() {
                @Override
                public void onForceOffline() {
                    BoardLog.i(TAG, "onForceOffline");
                    reset(new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                            if(mStateListener != null)
                                mStateListener.onTimLoginResult(false);
                        }

                        @Override
                        public void onSuccess() {
                            if(mStateListener != null)
                                mStateListener.onTimLoginResult(false);
                        }
                    });
                }

                @Override
                public void onUserSigExpired() {
                    BoardLog.i(TAG, "onUserSigExpired");
                    reset(new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                            if(mStateListener != null)
                                mStateListener.onTimLoginResult(false);
                        }

                        @Override
                        public void onSuccess() {
                            if(mStateListener != null)
                                mStateListener.onTimLoginResult(false);
                        }
                    });
                }
            }).setConnectionListener(new TIMConnListener() {
                @Override
                public void onConnected() {
                    BoardLog.i(TAG, "onConnected");
                }

                @Override
                public void onDisconnected(int i, String s) {
                    BoardLog.i(TAG, "onDisconnected");
                }

                @Override
                public void onWifiNeedAuth(String s) {
                    BoardLog.i(TAG, "onWifiNeedAuth");
                }
            }).setGroupEventListener(new TIMGroupEventListener() {
                @Override
                public void onGroupTipsEvent(TIMGroupTipsElem timGroupTipsElem) {
                    BoardLog.i(TAG, "onGroupTipsEvent, type: " + timGroupTipsElem.getTipsType());
                }
            });
            userConfig.enableReadReceipt(true);

            TIMManager.getInstance().setUserConfig(userConfig);

            // reset removes this same listener instance, so each init adds it again.
            TIMManager.getInstance().addMessageListener(this.timMessageListener);

            // State is now WAIT_LOGIN, so this pass goes on to loginTim.
            stateCheck();
        }
    }

    private void loginTim() {
        if(mTimLoginInfo == null) {
            if(mStateListener != null)
                mStateListener.onTimLoginResult(false);
            return;
        }

        // If the SDK already holds a different user (compared case-insensitively), the session is
        // reset and the flow restarts rather than logging in over it.
        String userId = TIMManager.getInstance().getLoginUser();
        if (userId != null && !userId.equalsIgnoreCase(mTimLoginInfo.userId)) {
            reset(new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    stateCheck();
                }

                @Override
                public void onSuccess() {
                    stateCheck();
                }
            });
            return;
        }

        // The switch to LOGIN_ING blocks a second login call until this one's callback runs.
        if (state == TIM_WAIT_LOGIN) {
            state = TIM_LOGIN_ING;
            BoardLog.i(TAG, "tim login timUserId:" + mTimLoginInfo.userId);
            TIMManager.getInstance().login(mTimLoginInfo.userId, mTimLoginInfo.userSig, new TIMCallBack() {//接口回调
                @Override
                public void onError(int code, String desc) {
                    BoardLog.e(TAG, "tim login failed code: " + code + " desc: " + desc);
                    // The listed codes lead to a full reset and a new attempt. Any other code
                    // parks the session in LOGIN_ERR and reports failure to the listener.
                    switch(code) {
                        case 6004:
                        case 60013:
                        case 7504:
                        case 6017:
                        case 6208:
                            reset(new TIMCallBack() {
                                @Override
                                public void onError(int code, String desc) {
                                    stateCheck();
                                }

                                @Override
                                public void onSuccess() {
                                    stateCheck();
                                }
                            });
                            break;
                        default:
                            state = TIM_LOGIN_ERR;
                            if(mStateListener != null) {
                                mStateListener.onTimLoginResult(false);
                            }
                            break;
                    }

                }

                @Override
                public void onSuccess() {
                    BoardLog.i(TAG, "tim login success");
                    state = TIM_WAIT_GROUP;
                    // stateCheck compares this value with the stored preference user id on later
                    // passes.
                    mUserId = mTimLoginInfo.userId;
                    if(mStateListener != null)
                        mStateListener.onTimLoginResult(true);
                    // Now in WAIT_GROUP, so this joins the group at once if mRoomId is already
                    // known.
                    stateCheck();
                }
            });
        }
    }

    /**
     * Joins only from WAIT_GROUP with a room set. The switch to JOIN_ING stops repeated stateCheck
     * passes from sending a second request.
     */
    private void onJoinGroup() {
        if (mRoomId != null && !mRoomId.isEmpty()
                && state == TIM_WAIT_GROUP) {
            state = TIM_JOIN_ING;
            TIMGroupManager.getInstance().applyJoinGroup(mRoomId, "join", new TIMCallBack() {
                @Override
                public void onError(final int code, final String desc) {//接口返回了错误码code和错误描述desc，可用于定位请求失败原因
                    BoardLog.e(TAG, "applyJoinGroup err code:" + code + ", desc:" + desc);
                    if(code == 10013){//已经在群里
                        mConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, mRoomId);
                        // The success path and this already-in-group path do the same work. The
                        // conversation is bound before state becomes IN_GROUP, so sendVectors can
                        // use it straight away. quitOtherGroup then leaves every other group.
                        state = TIM_IN_GROUP;
                        stateCheck();
                        quitOtherGroup();
                        if(mStateListener != null) {
                            mStateListener.onTimJoinGroupResult(true, code);
                        }
                    } else if(code == 6013 || code == 6014 || code == 10015 || code == 10010){
                        reset(new TIMCallBack() {
                            @Override
                            public void onError(int code, String desc) {
                                stateCheck();
                            }

                            @Override
                            public void onSuccess() {
                                stateCheck();
                            }
                        });

                    } else {
                        // Other failures go back to WAIT_GROUP, so a later applyJoinGroup or
                        // stateCheck can try again.
                        state = TIM_WAIT_GROUP;
                        onTimJoinFail(code);
                    }
                }

                @Override
                public void onSuccess() {
                    BoardLog.i(TAG, "applyJoinGroup success");
                    mConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, mRoomId);
                    state = TIM_IN_GROUP;
                    stateCheck();
                    quitOtherGroup();
                    if(mStateListener != null)
                        mStateListener.onTimJoinGroupResult(true, 0);
                }
            });
        }
    }

    /**
     * Only codes 9518 to 9520 are retried, through applyJoinGroup, at most MAX_JOIN_RETRY times in
     * total. For example, with mTimRetry at 0 a code 9519 raises it to 1 and retries; once it
     * reaches 3, the next such failure calls onTimError. Any other code, including the 0 passed
     * when the room is empty, has no effect here.
     */
    public void onTimJoinFail(int code) {
        BoardLog.i(TAG, "timInit, onTimJoinFail:" + code + Util.getStack());
        if (code >= 9518 && code <= 9520) {
            if(mTimRetry<MAX_JOIN_RETRY) {
                mTimRetry++;
                TimManager.getInstance().applyJoinGroup();
            } else {
                if(mStateListener != null) {
                    mStateListener.onTimError();
                }
            }
        }
    }

    /**
     * The listener is cleared straight away, so the quit result and any later login or join
     * results reach no listener.
     */
    public void quit() {
        quitGroup();
        mStateListener = null;
    }

    /**
     * Acts only when in a group. Success and failure both clear the conversation, room and login
     * info and return to WAIT_GROUP, so setLoginInfo must be called again before the next
     * applyJoinGroup.
     */
    private void quitGroup() {
        BoardLog.i(TAG, "quitGroup:" + mRoomId);
        if(mConversation != null && mRoomId != null) {
            if (state == TIM_IN_GROUP) {
                TIMGroupManager.getInstance().quitGroup(mRoomId, new TIMCallBack() {
                    @Override
                    public void onSuccess() {//成功
                        BoardLog.i(TAG, "quitGroup onSuccess");
                        mConversation = null;
                        mRoomId = null;
                        state = TIM_WAIT_GROUP;
                        mTimLoginInfo = null;
                    }

                    @Override
                    public void onError(int code, String desc) {//失败
                        BoardLog.e(TAG, "quitGroup err code:" + code + ", desc:"+ desc);
                        mConversation = null;
                        mRoomId = null;
                        state = TIM_WAIT_GROUP;
                        mTimLoginInfo = null;
                    }
                });
            }
        }
    }

    /**
     * Lists the groups the user has joined and quits every one whose id differs from mRoomId
     * (compared case-insensitively), without waiting for results. If mRoomId is null at that
     * moment, every group is quit.
     */
    private void quitOtherGroup() {
        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onError(int code, String desc) {
                BoardLog.e(TAG, "quitOtherGroup err code:" + code + ", desc:"+ desc);

            }

            @Override
            public void onSuccess(List<TIMGroupBaseInfo> timGroupBaseInfos) {
                if(timGroupBaseInfos.size() > 0) {
                    for (TIMGroupBaseInfo groupBaseInfo : timGroupBaseInfos) {
                        boolean quit = true;
                        if(mRoomId != null && groupBaseInfo.getGroupId().equalsIgnoreCase(mRoomId)) {
                            quit = false;
                        }
                        if(quit) {
                            TIMGroupManager.getInstance().quitGroup(groupBaseInfo.getGroupId(), null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Requires setLoginInfo first, since the room id is read from mTimLoginInfo. From WAIT_GROUP,
     * JOIN_ING, IN_GROUP or JOIN_ERR, the state drops back to WAIT_GROUP so stateCheck sends a
     * fresh join. After an init or login error, the session is reset first. In the other states,
     * the room is stored and joined once login reaches WAIT_GROUP.
     */
    public void applyJoinGroup() {
        final String roomId = mTimLoginInfo.roomId;
        BoardLog.i(TAG, "applyJoinGroup:" + roomId);
        if (null == roomId || roomId.isEmpty()) {
            onTimJoinFail(0);
        }else {
            mConversation = null;
            // Rejoining while IN_GROUP does not quit the old group here; quitOtherGroup does so
            // after the new join succeeds.
            if(state >= TIM_WAIT_GROUP && state <= TIM_IN_GROUP) {
                state = TIM_WAIT_GROUP;
            } else if(state == TIM_JOIN_ERR){
                state = TIM_WAIT_GROUP;
            } else if(state == TIM_INIT_ERR || state == TIM_LOGIN_ERR) {
                reset(new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        // The room is set inside the callback because reset may finish
                        // asynchronously through logout.
                        mRoomId = roomId;
                        stateCheck();
                    }

                    @Override
                    public void onSuccess() {
                        mRoomId = roomId;
                        stateCheck();
                    }
                });
                return;
            }
            mRoomId = roomId;
            stateCheck();
        }
    }

    /**
     * Returns false for blank text or when the element cannot be added. It still returns true when
     * mConversation is null, and in that case nothing is sent and messageListener is never called.
     */
    public boolean sendVectors(String vectors, final TIMCallBack messageListener) {
        if(TextUtils.isEmpty(vectors.trim())) {
            BoardLog.e(TAG, "sendVectors empty");
            return false;
        }
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        // The string's bytes are sent in the platform default charset; the receiving listener
        // decodes them the same way.
        elem.setData(vectors.getBytes());
        if(msg.addElement(elem)!=0) {
            BoardLog.d(TAG, "sendVectors addElement failed");
            return false;
        }
        BoardLog.d(TAG, "sendVectors");
        if(mConversation != null){
            mConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String desc) {//发送消息失败
                    BoardLog.e(TAG, "sendVectors fail:" + code + ", desc:" + desc);
                    if(messageListener!=null) {
                        messageListener.onError(code, desc);
                    }

                }

                @Override
                public void onSuccess(TIMMessage msg) {//发送消息成功
                    BoardLog.d(TAG, "sendVectors success:" + msg.getMsgId());
                    if(messageListener!=null) {
                        messageListener.onSuccess();
                    }
                }
            });
        }
        return true;
    }

    /**
     * Expects JSON with a string "type" and an object "data". A missing key or a non-object "data"
     * throws JSONException, which is logged and the message dropped. Only "vector" and
     * "switchPage" (matched case-insensitively) are forwarded, and only while a group conversation
     * is bound.
     */
    private void handleNewMessages(String msgs) {
        try {
            JSONObject json = new JSONObject(msgs);
            String type = json.getString("type");
            if(TextUtils.isEmpty(type))
                return;
            if(!type.equalsIgnoreCase("vector") && !type.equalsIgnoreCase("switchPage")) {
                return;
            }

            if (mConversation != null) {
                JSONObject data = json.getJSONObject("data");
                BoardManager.getInstance().onFromTimData(type, data);
            }
        } catch (JSONException e) {
            BoardLog.e(TAG, "handleNewMessages err:" + e + " -> " + msgs);
        }
    }
}
