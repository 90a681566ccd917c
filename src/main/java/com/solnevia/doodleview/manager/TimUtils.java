/*
 * Process-wide singleton that drives the Tencent IM SDK through init, login and group join for one
 * room, then relays whiteboard and chat payloads over that group. The int field state records the
 * stage. stateCheck dispatches on it, and each asynchronous success calls stateCheck again, so one
 * call can run the whole chain NOT_INIT → WAIT_LOGIN → WAIT_GROUP → IN_GROUP. tencentInfo (set via
 * setLoginInfo) and mRoomId (set via applyJoinGroup) feed that chain, and reset tears the SDK down
 * while keeping both. Incoming custom messages are parsed as JSON: chat types go to
 * OnChatMessageListener, and vector and page-switch data go to BoardManagerControl. sendVectors
 * sends through the joined group conversation.
 */
package com.solnevia.doodleview.manager;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.solnevia.doodleview.bean.WsJoinReply;
import com.solnevia.doodleview.net.JsonUtil;
import com.solnevia.doodleview.utils.BoardLog;
import com.solnevia.doodleview.utils.SettingUtils;
import com.solnevia.doodleview.utils.Util;
import com.solnevia.tim.TimMsg;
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

public class TimUtils {

    /**
     * The counter changes only through addNotReadMessageCount and resetReadMessageCount; message
     * arrival here does not touch it.
     */
    public int getNotReadMessageCount() {
        return mNotReadMessageCount;
    }

    public void resetReadMessageCount() {
        this.mNotReadMessageCount = 0;
    }

    public void addNotReadMessageCount(){
        mNotReadMessageCount++;
    }
    public void setOnChatMessageListener(OnChatMessageListener onChatMessageListener) {
        this.onChatMessageListener = onChatMessageListener;
    }

    /**
     * Stage results. For join, code is the SDK error code, 0 for a plain success or an empty room
     * id, and 10013 is also reported as success.
     */
    public interface OnTimListener {
        void onTimInitResult(boolean success);
        void onTimLoginResult(boolean success);
        void onTimJoinGroupResult(boolean success, int code);
    }

    public interface OnChatMessageListener {
        void onReceiveMessage(TimMsg message);
        void onSendMessage(TimMsg message);
    }

    private static TimUtils sInstance;

    List<TIMMessage> localMessage;

    /**
     * Set to the IM user id only on login success and blanked by reset; stateCheck compares it
     * with SettingUtils' own uid to detect an account switch.
     */
    private String currentUserId;

    OnTimListener mStateListener;
    OnChatMessageListener onChatMessageListener;
    private WsJoinReply.TimLoginInfo tencentInfo;
    private int mNotReadMessageCount;

    /**
     * Non-null only after a successful join; it gates both sending and the forwarding of incoming
     * vector and page messages.
     */
    TIMConversation mConversation = null;
    private String mRoomId;
    private static String TAG = "TimUtils";

    /**
     * Registered in initTim after a successful init and removed in reset before unInit. Elements
     * that are not custom, not a JSON object, or lack either "type" or "data" are skipped
     * silently.
     */
    TIMMessageListener timMessageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgList) {

            BoardLog.d(TAG, "onNewMessages size:" + msgList.size());

            for (int i = 0, size = msgList.size(); i < size; i++) {
                TIMMessage msg = msgList.get(i);
                for (int ii = 0; ii < msg.getElementCount(); ii++) {
                    TIMElem elem = msg.getElement(ii);
                    if (elem.getType() == TIMElemType.Custom && elem instanceof TIMCustomElem) {
                        TIMCustomElem custom = (TIMCustomElem) elem;
                        // Decoded with the platform default charset, matching the default-charset
                        // getBytes used by sendVectors.
                        String data = new String(custom.getData());
                        BoardLog.v(TAG, "onNewMessages data:" + data);
                        JsonElement parsed;
                        try {
                            parsed = JsonParser.parseString(data);
                        } catch (JsonParseException e) {
                            continue;
                        }
                        if (parsed == null || !parsed.isJsonObject()) {
                            continue;
                        }
                        JsonObject jsonObject = parsed.getAsJsonObject();
                        if (!jsonObject.has("data") || !jsonObject.has("type")) {
                            continue;
                        }
                        String type = jsonObject.get("type").getAsString();

                        if (type.equalsIgnoreCase(TimMsg.TYPE_TEXT) ||
                            type.equalsIgnoreCase(TimMsg.TYPE_IMAGE) ||
                            type.equalsIgnoreCase(TimMsg.TYPE_GIFT)) {
                            // Chat types deserialize the whole payload, not just "data", into
                            // TimMsg.
                            TimMsg chatMsg = JsonUtil.fromJson(data, TimMsg.class);
                            if (chatMsg != null && onChatMessageListener != null) {
                                onChatMessageListener.onReceiveMessage(chatMsg);
                            }
                        } else if (type.equalsIgnoreCase(TimMsg.TYPE_VECTOR) ||
                                   type.equalsIgnoreCase(TimMsg.TYPE_SWITCH_PAGE)) {

                            // Only the "data" member is re-serialized and forwarded, and only
                            // while a group conversation exists.
                            if (mConversation != null) {
                                JsonElement  msgElem = jsonObject.get("data");
                                BoardManagerControl.getInstance().onFromDataTim(type,msgElem.toString());
                            }
                        }

                    }
                }
            }
            return false;
        }
    };

    public TimUtils() {
        currentUserId = null;
    }

    public static synchronized TimUtils getInstance() {
        if (sInstance == null) {
            sInstance = new TimUtils();
        }
        return sInstance;
    }

    public void setStateListener(OnTimListener listener)
    {
        mStateListener = listener;
    }
    /**
     * Numeric order matters: the can* checks below test ranges over these values.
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

    protected int state = TIM_NOT_INIT;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TIM_State {
    }


    /**
     * The range [2,3) admits only TIM_WAIT_LOGIN.
     */
    public boolean canLogin() {
        return state >= TIM_WAIT_LOGIN && state < TIM_LOGIN_ING;
    }
    /**
     * True for TIM_WAIT_GROUP, TIM_JOIN_ING and TIM_IN_GROUP (4–6), i.e. whenever login has
     * succeeded.
     */
    public boolean canLogout() {
        return state >= TIM_WAIT_GROUP && state < TIM_QUIT_ING;
    }
    /**
     * True for 4 and 5: waiting for or already joining a group.
     */
    public boolean canJoin() {
        return state >= TIM_WAIT_GROUP && state < TIM_IN_GROUP;
    }
    /**
     * TIM_INIT_ERR is not counted here.
     */
    public boolean isError() {
        return state == TIM_LOGIN_ERR || state ==TIM_JOIN_ERR;
    }
    public boolean isInGroup()
    {
        return state == TIM_IN_GROUP;
    }

    /**
     * Clears the conversation and current user, then logs out if logged in. Both logout outcomes
     * still drop to NOT_INIT, unregister the message listener and uninit, then forward that
     * outcome. Otherwise it uninits only an initialized SDK and reports success synchronously.
     * mRoomId and tencentInfo survive, so a callback that calls stateCheck can rebuild the chain
     * from init.
     */
    public void reset(final TIMCallBack callback) {
        mConversation = null;
        currentUserId = "";

        if (canLogout()) {
            // TIM_LOGGING_OUT lies outside every can* range, blocking new logins and joins until
            // the logout callback fires.
            state = TIM_LOGGING_OUT;
            TIMManager.getInstance().logout(new TIMCallBack() {
                @Override
                public void onError(int i, String s) {

                    state = TIM_NOT_INIT;

                    TIMManager.getInstance().removeMessageListener(timMessageListener);
                    TIMManager.getInstance().unInit();
                    if (callback != null) {
                        callback.onError(i,s);
                    }
                }

                @Override
                public void onSuccess() {

                    state = TIM_NOT_INIT;

                    TIMManager.getInstance().removeMessageListener(timMessageListener);
                    TIMManager.getInstance().unInit();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });

        } else {
            if (TIMManager.getInstance().isInited()) {
                state = TIM_NOT_INIT;
                TIMManager.getInstance().removeMessageListener(timMessageListener);
                TIMManager.getInstance().unInit();
            }
            if (callback != null) {
                callback.onSuccess();
            }

        }
    }


    /**
     * Must be set before refreshLoginInfo or applyJoinGroup can get past init; quitGroup clears it
     * again.
     */
    public void setLoginInfo(WsJoinReply.TimLoginInfo userinfo) {
        tencentInfo = userinfo;
    }

    /**
     * Acts only before or after a failed init, or when no login info exists. Without info it
     * reports init failure; otherwise it starts stateCheck. In any other state it does nothing.
     */
    public void refreshLoginInfo() {
        BoardLog.i(TAG, "refreshLoginInfo:"+tencentInfo);
        if(state == TIM_NOT_INIT || state == TIM_INIT_ERR || tencentInfo == null) {

            if(tencentInfo == null) {
                if (mStateListener != null) {
                    mStateListener.onTimInitResult(false);
                }
            } else {
                stateCheck();
            }
        }
    }

    /**
     * Before dispatching, it resets on an empty own uid, or on an own uid that differs from the
     * logged-in user. In the second case it rechecks after the reset.
     */
    private void stateCheck() {
        BoardLog.i(TAG, "stateCheck state::" + state);

        String currentUid = SettingUtils.getInstance().ownUid();
        if (TextUtils.isEmpty(currentUid)) {
            reset(null);
            return;
        }

        // currentUserId is empty until the first login and after every reset, so this fires only
        // while a different account is logged in.
        if (!TextUtils.isEmpty(currentUserId) && !currentUserId.equals(currentUid)) {
            reset(new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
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
                if (tencentInfo == null) {
                    if (mStateListener != null) {
                        mStateListener.onTimInitResult(false);
                    }
                } else {
                    if (state == TIM_INIT_ERR) { // retry init
                        state = TIM_NOT_INIT;
                    }
                    initTim();
                }
                break;
            case TIM_LOGIN_ERR:
            case TIM_WAIT_LOGIN:
                // With tencentInfo null, refreshLoginInfo reports init failure. If only userId or
                // userSig is missing, refreshLoginInfo's condition is false in these states and
                // nothing further happens.
                if (tencentInfo != null && tencentInfo.userId != null && tencentInfo.userSig != null) {
                    if (state == TIM_LOGIN_ERR) { // retry login
                        state = TIM_WAIT_LOGIN;
                    }
                    loginTim();
                } else {
                    refreshLoginInfo();
                }
                break;
            case TIM_WAIT_GROUP:
                // Waits without error; applyJoinGroup later sets mRoomId and calls stateCheck
                // again.
                if(mRoomId == null || mRoomId.isEmpty()) {
                    BoardLog.e(TAG, "TIM_WAIT_GROUP, group id empty, not join");
                } else {
                    onJoinGroup();
                }
                break;
            // In-progress states and TIM_IN_GROUP take no action.
            default:
                break;
        }
    }


    private void initTim() {
        BoardLog.i(TAG, "initTim state:" + state);
        // Past init already, so it reports success without re-initializing.
        if (state != TIM_NOT_INIT && state != TIM_INIT_ERR) {
            if(mStateListener != null) {
                mStateListener.onTimInitResult(true);
            }
            return;
        }
        boolean isInit = false;
        // Outside the main process nothing is initialized, state is unchanged and no result is
        // reported.
        if (SessionWrapper.isMainProcess(Util.getApp())) {
            if(tencentInfo == null || tencentInfo.sdkAppId == null) {
                // A missing sdkAppId marks the init as failed without notifying the listener.
                state = TIM_INIT_ERR;
                return;
            }

        // sdkAppId must be a decimal int string, or Integer.valueOf throws here. SDK logs go under
        // external storage in "/mia/".
        TIMSdkConfig config = new TIMSdkConfig(Integer.valueOf(tencentInfo.sdkAppId))
                .enableLogPrint(false).setLogLevel(6).setLogPath(Environment.getExternalStorageDirectory().getPath() + "/mia/");

        isInit = TIMManager.getInstance().init(Util.getApp(), config);

            // A failed init returns to NOT_INIT, so a later refreshLoginInfo retries it.
            state = isInit ? TIM_WAIT_LOGIN : TIM_NOT_INIT;
            BoardLog.i(TAG, " isInit = "+isInit);

            if (mStateListener != null) {
                mStateListener.onTimInitResult(isInit);
            }
        }

        if (isInit) {
            // Forced-offline and signature-expiry events both reset and report a failed login,
            // whatever the logout outcome.
            TIMUserConfig userConfig = new TIMUserConfig().setUserStatusListener(new TIMUserStatusListener() {
                @Override
                public void onForceOffline() {
                    BoardLog.i(TAG, "onForceOffline");
                    reset(new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                            if (mStateListener != null) {
                                mStateListener.onTimLoginResult(false);
                            }
                        }
                        @Override
                        public void onSuccess() {
                            if (mStateListener != null) {
                                mStateListener.onTimLoginResult(false);
                            }
                        }
                    });
                }

                @Override
                public void onUserSigExpired() {
                    BoardLog.i(TAG, "onUserSigExpired");
                    reset(new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                            if (mStateListener != null) {
                                mStateListener.onTimLoginResult(false);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            if (mStateListener != null) {
                                mStateListener.onTimLoginResult(false);
                            }
                        }
                    });
                }
            }).setConnectionListener(new TIMConnListener() {
                @Override
                public void onConnected() {
                    BoardLog.i(TAG, "onConnected");
                }

                @Override
                public void onDisconnected(int code, String desc) {
                    BoardLog.i(TAG, "onDisconnected");
                }

                @Override
                public void onWifiNeedAuth(String name) {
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
            // The listener is registered before stateCheck starts login, so no message after login
            // is missed.
            TIMManager.getInstance().addMessageListener(timMessageListener);

            // State is now TIM_WAIT_LOGIN, so this proceeds to loginTim.
            stateCheck();
        }
    }

    private void loginTim() {
        if(tencentInfo == null) {
            if (mStateListener != null) {
                mStateListener.onTimLoginResult(false);
            }
            return;
        }
        String loggedTimUserId = TIMManager.getInstance().getLoginUser();

        // If the SDK is already logged in as a different user (compared case-insensitively), it
        // resets and restarts the chain.
        if (null != loggedTimUserId && !loggedTimUserId.equalsIgnoreCase(tencentInfo.userId)) {
            reset(new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    stateCheck();
                }

                @Override
                public void onSuccess() {
                    stateCheck();
                }
            });
            return;
        }
        // Only TIM_WAIT_LOGIN starts a login. Switching to TIM_LOGIN_ING makes repeated calls
        // no-ops until the callback runs.
        if (state == TIM_WAIT_LOGIN) {
            state = TIM_LOGIN_ING;

            BoardLog.i(TAG, "login tim getKeyTimUserId: " + tencentInfo.userId);
            TIMManager.getInstance().login(tencentInfo.userId, tencentInfo.userSig, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    BoardLog.e(TAG, "login failed. code: " + code + " errmsg: " + desc);
                    // These specific codes trigger a full reset and a fresh init and login. Every
                    // other code parks the state in TIM_LOGIN_ERR, which stateCheck retries from.
                    if (code == 6004 || code == 60013 || code == 7504 || code == 6017 || code == 6208) {
                        reset(new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {
                                stateCheck();
                            }
                            @Override
                            public void onSuccess() {
                                stateCheck();
                            }
                        });
                    } else {
                        state = TIM_LOGIN_ERR;
                        if (mStateListener != null) {
                            mStateListener.onTimLoginResult(false);
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    BoardLog.i(TAG, "tim login success");
                    // stateCheck then joins at once if a room id is already stored.
                    state = TIM_WAIT_GROUP;
                    currentUserId = tencentInfo.userId;
                    if (mStateListener != null) {
                        mStateListener.onTimLoginResult(true);
                    }
                    stateCheck();
                }
            });
        }
    }

    private void onJoinGroup() {
        // Joins only from TIM_WAIT_GROUP; TIM_JOIN_ING keeps a second call from sending a
        // duplicate request.
        if(mRoomId == null || mRoomId.isEmpty() || state != TIM_WAIT_GROUP) {
            return;
        }
        state = TIM_JOIN_ING;
        TIMGroupManager.getInstance().applyJoinGroup(mRoomId, "join",

                new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        BoardLog.e(TAG, "applyJoinGroup err code = " + code + ", desc = " + desc);
                        // Treated exactly like a success, but the join result carries this code.
                        if (code == 10013){
                            // TIM_ERR_ALREADY_IN_GROUP
                            mConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, mRoomId);
                            state = TIM_IN_GROUP;
                            // In TIM_IN_GROUP stateCheck falls to its default branch, so this only
                            // re-verifies the own uid.
                            stateCheck();
                            quitOtherGroup();
                            if (mStateListener != null) {
                                mStateListener.onTimJoinGroupResult(true, code);
                            }

                        } else if (code == 10010
                                || code == 10015
                                || code == 6014
                                ) {
                            // For these codes, a reset rebuilds init and login; mRoomId is kept,
                            // so the chain ends in another join.
                            reset(new TIMCallBack() {
                                @Override
                                public void onError(int i, String s) {
                                    stateCheck();
                                }
                                @Override
                                public void onSuccess() {
                                    stateCheck();
                                }
                            });
                        } else  {
                            // Back to TIM_WAIT_GROUP rather than TIM_JOIN_ERR, so a later
                            // applyJoinGroup or stateCheck retries directly.
                            state = TIM_WAIT_GROUP;
                            if (mStateListener != null) {
                                mStateListener.onTimJoinGroupResult(false, code);
                            }
                        }
                    }
                    @Override
                    public void onSuccess() {
                        BoardLog.i(TAG, "applyJoinGroup success");
                        mConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, mRoomId);
                        state = TIM_IN_GROUP;
                        stateCheck();
                        quitOtherGroup();
                        if (mStateListener != null) {
                            mStateListener.onTimJoinGroupResult(true, 0);
                        }
                    }
                });

    }

    /**
     * Leaves the current room only when in a group. Either outcome clears the conversation, room
     * and login info and returns to TIM_WAIT_GROUP, while the IM login stays active.
     */
    public void quitGroup() {
        BoardLog.i(TAG, "quitGroup:"+mRoomId);

        if (mConversation == null || mRoomId == null || state != TIM_IN_GROUP) {
            return;
        }

        TIMGroupManager.getInstance().quitGroup(
                mRoomId,
                new TIMCallBack() {
                    @Override
                    public void onSuccess() {

                        BoardLog.i(TAG, "quitGroup onSuccess ");
                        mConversation = null;
                        mRoomId = null;
                        state = TIM_WAIT_GROUP;
                        tencentInfo = null;
                    }

                    @Override
                    public void onError(int code, String desc) {
                        BoardLog.e(TAG, "quitGroup err code = " + code + ", desc = " + desc);
                        mConversation = null;
                        mRoomId = null;
                        state = TIM_WAIT_GROUP;
                        tencentInfo = null;
                    }
                }
        );
    }

    /**
     * Leaves every joined group whose id differs, case-insensitively, from mRoomId. The list error
     * and each quit's outcome are ignored.
     */
    private void quitOtherGroup() {

        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
                                                       @Override
                                                       public void onError(int code, String errmsg) {
                                                       }

                                                       @Override
                                                       public void onSuccess(List<TIMGroupBaseInfo> groupList) {
                                                           if(groupList.size() > 0) {
                                                               for(TIMGroupBaseInfo info : groupList) {
                                                                   boolean quit = true;
                                                                   if(mRoomId != null && info.getGroupId().equalsIgnoreCase(mRoomId)) {
                                                                       quit = false;
                                                                   }
                                                                   if(quit) {
                                                                       TIMGroupManager.getInstance().quitGroup(info.getGroupId(),null);
                                                                   }
                                                               }
                                                           }
                                                       }
                                                   });
    }

    /**
     * An empty room id reports failure with code 0. Otherwise the state is normalized before
     * joining. From TIM_IN_GROUP (6) or TIM_JOIN_ING (5) it goes to TIM_WAIT_GROUP and rejoins.
     * From TIM_NOT_INIT (1) it keeps its state, so stateCheck starts init first. From TIM_INIT_ERR
     * or TIM_LOGIN_ERR it resets and then rebuilds.
     */
    public void applyJoinGroup(String roomId) {
        BoardLog.i(TAG, "applyJoinGroup:"+roomId);

        if(roomId == null || roomId.isEmpty()) {
            if (mStateListener != null) {
                mStateListener.onTimJoinGroupResult(false, 0);
            }
            return;
        }

        mConversation = null;
        int lastState = state;
        if (lastState < TIM_WAIT_GROUP || lastState > TIM_IN_GROUP) {
            if (state == TIM_JOIN_ERR) {
                state = TIM_WAIT_GROUP;
            } else if (state == TIM_INIT_ERR || state == TIM_LOGIN_ERR) {
                reset(new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        // The room is stored once the reset has finished, and stateCheck then runs
                        // init, login and join in turn.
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
        } else {
            state = TIM_WAIT_GROUP;
        }
        // Reached from TIM_WAIT_LOGIN, TIM_LOGIN_ING and TIM_LOGGING_OUT too, which keep their
        // state; stateCheck acts on them only as the switch allows.
        mRoomId = roomId;
        stateCheck();
    }

    /**
     * messages must be non-null; blank text is rejected. The payload travels as a custom element's
     * bytes, which timMessageListener on the receiving side decodes back into JSON.
     */
    public boolean sendVectors(String messages, final TIMCallBack messageListener){
        if (TextUtils.isEmpty(messages.trim())) {
            BoardLog.e(TAG, "sendVectors empty");
            return false;
        }
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData((messages).getBytes());

        // A non-zero result from addElement counts as failure, and nothing is sent.
        if(msg.addElement(elem) != 0) {
            BoardLog.d(TAG, "sendVectors addElement failed");
            return false;
        }
        BoardLog.d(TAG, "sendVectors");
        // A true result means the message was built. Sending happens only when a group
        // conversation exists, and only then does the callback report the outcome.
        if (mConversation != null) {
            mConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String desc) {
                    BoardLog.e(TAG, "sendVectors fail:" + code + ", desc:" + desc);
                    if(messageListener != null) {
                        messageListener.onError(code, desc);
                    }
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    BoardLog.d(TAG, "sendVectors success:" + timMessage.getMsgId());
                    if (messageListener != null) {
                        messageListener.onSuccess();
                    }
                }
            });
        }
        return true;
    }

    /**
     * Joins at most three frames, indices 4 to 6, each followed by " -> "; a shallower stack
     * yields fewer frames or an empty string.
     */
    public static String getStack() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder(512);
        for (int i = 4; (i < stackTrace.length) && (i < 7); i++) {
            sb.append(stackTrace[i].toString()).append(" -> ");
        }
        return sb.toString();
    }
}
