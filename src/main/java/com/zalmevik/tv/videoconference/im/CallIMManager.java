/*
 * Keeps one IM group connection for the TV client: it gathers group and token details from the RTC
 * engine, saves them for the current customer, and joins once every needed field is present.
 * saveIMInfo is the hub: setIMInfo, tryJoinWallGroup and refreshTokenJoin all end there, and it
 * calls join only while the static CONNECT flag is false. onJoin then marks the link up, schedules
 * a token refresh at 70% of the token lifetime and requests recent history. onLeave clears the
 * flag and, during a group switch, starts the join to the new group. Invites from live messages or
 * from a msgList in onSend reach handleInvite on the main thread, which either joins the meeting
 * silently or denies the call in the background.
 */
package com.zalmevik.tv.videoconference.im;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.zalnovia.himtgsig.Parameter;
import com.zalnovia.im.IMCallback;
import com.zalnovia.im.IMSDK;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.entity.IMInfo;
import com.zalmevik.conference.im.IMManager;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.util.MeetingUtil;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallIMManager implements IMCallback {

    private static final String TAG = CallIMManager.class.getSimpleName();

    /**
     * Created on the first get() call while the class lock is held.
     */
    private static CallIMManager sInstance;

    /**
     * The single IMInfo this class reads and changes in place; join reloads it from preferences
     * only when it is null.
     */
    private IMInfo mIMInfo = new IMInfo();
    /**
     * Static flag, set true by a successful onJoin and false by a successful onLeave; send
     * transmits only while it is true, and saveIMInfo auto-joins only while it is false.
     */
    private static boolean CONNECT = false;

    /**
     * The one pending token-refresh task; leave and checkReconnect cancel it before clearing or
     * replacing it, so at most one stays queued.
     */
    private TaskService.InternalDelayRunnable mRefreshTokenRunnable;
    /**
     * Set when leaving one group for another, so that onLeave knows to join the new group; onLeave
     * clears it again.
     */
    private boolean mGroupChanging = false;

    /**
     * The method reference binds to whichever setIMInfo overload matches the callback's parameter
     * type.
     */
    public CallIMManager() {
        //注册android外部设置im信息的回调
        RtcWrapper.rtcEngine().setSysConfigCallback(this::setIMInfo);
    }

    public static CallIMManager get() {
        // Locking on the class makes the null check and the creation one step, so concurrent first
        // calls still share one instance.
        synchronized (CallIMManager.class) {
            if (sInstance == null) {
                sInstance = new CallIMManager();
            }
            return sInstance;
        }
    }

    /**
     * Hands the stored group, user ids and token to IMManager with this object as the callback;
     * the code is returned as is, and the real outcome arrives later in onJoin. A null mIMInfo is
     * rebuilt from the JSON that saveIMInfo stored for the current customer.
     */
    public int join() {
        boolean zigongPolice = TvUtil.isZigongPolice();
        IMManager.get().setEnv(zigongPolice, mIMInfo.IMHeartbeatInterval);

        if (mIMInfo == null) {
            final SPUtil spUtil = SPUtil.getInstance();
            mIMInfo = JsonUtil.fromJson(spUtil.getIMInfo(spUtil.getCustomerId()), IMInfo.class);
        }
        return IMManager.get().join(zigongPolice, mIMInfo.businessTag, "client", mIMInfo.uuid,
                mIMInfo.token, mIMInfo.groupId, mIMInfo.groupUid, this);
    }

    /**
     * Returns -1 without calling IMManager when there is no info; otherwise it cancels the
     * scheduled refresh first so it cannot fire after the leave, and the outcome arrives in
     * onLeave.
     */
    public int leave() {
        if (mIMInfo == null) {
            LogUtil.e(TAG, "leave error");
            return -1;
        }

        if (mRefreshTokenRunnable != null) {
            TaskService.getInstance().removeOneDelayBackTask(mRefreshTokenRunnable);
            mRefreshTokenRunnable = null;
        }

        LogUtil.i(TAG, "leave:", BaseUtil.getCallStack());
        return IMManager.get().leave(mIMInfo.groupId);
    }

    public void checkReconnect() {
        if (mIMInfo == null) {
            LogUtil.d(TAG, "checkReconnect error");
            return;
        }

        // Drops any refresh scheduled by an earlier join, so repeated successful joins leave only
        // the newest one pending.
        if (mRefreshTokenRunnable != null) {
            TaskService.getInstance().removeOneDelayBackTask(mRefreshTokenRunnable);
            mRefreshTokenRunnable = null;
        }
        // Refresh at 70% of the token lifetime: tokenExpiredTs 3,600,000 gives a delay of
        // 2,520,000, and the cast drops any fraction.
        long refreshTokenTime = (long) (mIMInfo.tokenExpiredTs * 0.7d);
        LogUtil.i(TAG, "checkReconnect, refreshTokenTime:", refreshTokenTime);
        TaskService.getInstance().doOneDelayBackTask(mRefreshTokenRunnable = new TaskService.InternalDelayRunnable() {
            @Override
            public void run() {
                refreshTokenJoin();
            }
        }, refreshTokenTime);
    }

    /**
     * The start is 60 * 1000 timestamp units before now, e.g. now 1,700,000 gives startTime
     * 1,640,000.
     */
    public void getHistoryMsg() {
        Map<String, Object> params = new ArrayMap<>();
        params.put("startTime", TimeUtil.getTimeStamp() - 60 * 1000L);
        send(Type.Request, Method.HISTORY_MSG, params);
    }

    /**
     * Serialises params to JSON and addresses it to the current group and group user; while
     * CONNECT is false the message is only logged as an error and dropped, not queued.
     */
    public void send(@Type String type, @Method String api, Map<String, Object> params) {
        String message = JsonUtil.toJson(params);
        if (CONNECT) {
            LogUtil.lv(TAG, "send ", type, " >> ", api, " >> ", message);
            IMSDK.Msg msg = new IMSDK.Msg();
            msg.groupId = mIMInfo.groupId;
            msg.groupUserId = mIMInfo.groupUid;
            msg.type = type;
            msg.api = api;
            msg.message = message;
            IMManager.get().send(msg);
        } else {
            LogUtil.e(TAG, "send ", type, " ", api, " error not connecting");
        }
    }

    /**
     * Clearing token and groupId before saveIMInfo keeps its auto-join condition false, so the
     * device stays out of any group until new info arrives.
     */
    public void resetVideoWallIM() {
        LogUtil.i(TAG, "resetVideoWallIM");
        leave();
        mIMInfo.groupId = "";
        mIMInfo.token = "";
        saveIMInfo();
    }

    /**
     * Acts only for a digital room with a positive digital device number and a non-empty stored
     * group id; otherwise the current info is left unchanged.
     */
    public void setVideoWallIMInfo() {
        if (!SPUtil.getInstance().getDigitalRoom()) {
            return;
        }
        String group = SPUtil.getInstance().getDigitalGroupId();
        LogUtil.i(TAG, "setVideoWallIMInfo, group:", group, ", token:", mIMInfo.token);
        if (SPUtil.getInstance().getDigitalDevice() <= 0 || TextUtils.isEmpty(group)) {
            return;
        }

        mIMInfo.businessTag = "201";
        // When already connected to another group, this only leaves and records the new group. The
        // join to the new group starts in onLeave once the leave succeeds, with a token fetched
        // for that group.
        if (CONNECT && !TextUtils.equals(group, mIMInfo.groupId)) {
            mGroupChanging = true;
            leave();
            mIMInfo.groupId = group;
            mIMInfo.token = "";
        } else {
            mIMInfo.groupId = group;
            tryJoinWallGroup();
        }
    }

    /**
     * Reuses the token unless it is empty or older than 90% of its lifetime: with tokenCreateTs 0,
     * tokenExpiredTs 1000 and now 950, 950 > 900, so a new token is fetched. The fetch runs on a
     * background task, and saveIMInfo then joins only if the stored token is non-empty.
     */
    private void tryJoinWallGroup() {
        if (TextUtils.isEmpty(mIMInfo.token) || (System.currentTimeMillis() -
                mIMInfo.tokenCreateTs) > mIMInfo.tokenExpiredTs * 0.9d) {
            String rtcUserId = RtcUserUtil.getRtcUserId(BaseUtil.getDeviceId(), BaseUtil.getDeviceType(),
                    SPUtil.getInstance().getCameraId());
            // Group user id and uuid both become the RTC user id built from device id, device type
            // and camera id, and they must be set before the background fetch reads them.
            mIMInfo.groupUid = rtcUserId;
            mIMInfo.uuid = rtcUserId;
            TaskService.getInstance().doBackTask(() -> {
                Parameter.IMTokenInfo tokenInfo = RtcWrapper.rtcEngine().getSignal().getGroupMemberTokenSync("gettoken"
                        + System.currentTimeMillis(), mIMInfo.groupId, mIMInfo.businessTag,
                        mIMInfo.uuid, mIMInfo.groupUid);
                // A non-zero errorCode empties the token, which stops saveIMInfo from joining with
                // the old one.
                if (tokenInfo.errorCode != 0) {
                    LogUtil.e(TAG, "setVideoWallIMInfo invalid im token:", tokenInfo);
                    mIMInfo.token = "";
                    saveIMInfo();
                } else {
                    LogUtil.i(TAG, "setVideoWallIMInfo im token:", tokenInfo);
                    mIMInfo.token = tokenInfo.token;
                    mIMInfo.tokenCreateTs = tokenInfo.tokenCreateTs;
                    mIMInfo.tokenExpiredTs = tokenInfo.tokenExpiredTs;
                    saveIMInfo();
                }
            });
        } else {
            // The token is still fresh, so saving is enough; saveIMInfo joins if not already
            // connected.
            saveIMInfo();
        }
    }

    /**
     * Ignored unless both the group and token sections are present, so a partial update never
     * overwrites half the state; the engine's guid becomes uuid.
     */
    public void setIMInfo(Parameter.MeetingUserInfo info) {
        if (info == null || info.imGroupInfo == null || info.imTokenInfo == null) {
            return;
        }

        mIMInfo.businessTag = info.imGroupInfo.businessTag;
        mIMInfo.groupId = info.imGroupInfo.groupId;
        mIMInfo.groupUid = info.imGroupInfo.groupUid;
        mIMInfo.uuid = info.imGroupInfo.guid;

        mIMInfo.token = info.imTokenInfo.token;
        mIMInfo.tokenCreateTs = info.imTokenInfo.tokenCreateTs;
        mIMInfo.tokenExpiredTs = info.imTokenInfo.tokenExpiredTs;

        LogUtil.i(TAG, "setIMInfo, user info:", mIMInfo.token);
        saveIMInfo();
    }

    /**
     * The heartbeat count is multiplied by 1000, and 0 falls back to 20 * 1000: 15 becomes 15000
     * and 0 becomes 20000. setVideoWallIMInfo then lets a digital room take its group before the
     * info is saved and possibly joined.
     */
    public void setIMInfo(Parameter.MeetingSysConfig config) {
        if (config == null) {
            return;
        }

        mIMInfo.hichatAppId = config.hichatAppId;
        mIMInfo.hichatAppUrl = config.hichatAppUrl;
        mIMInfo.IMHeartbeatInterval = config.IMHeartbeatInterval == 0 ? 20 * 1000
                : config.IMHeartbeatInterval * 1000;

        LogUtil.i(TAG, "setIMInfo, sys config:", mIMInfo.IMHeartbeatInterval);
        get().setVideoWallIMInfo();
        saveIMInfo();
    }

    /**
     * Saves the whole IMInfo under the customer id that join reads back. It then joins when not
     * connected, when the user is logged in or the device is a digital room, when token, groupId
     * and businessTag are non-empty, and when the heartbeat is positive.
     */
    private void saveIMInfo() {
        final SPUtil spUtil = SPUtil.getInstance();
        spUtil.setIMInfo(mIMInfo.toString(), spUtil.getCustomerId());

        if (!CONNECT && (LoginModule.getInstance().getInfo().isLogin() || SPUtil.getInstance().getDigitalRoom())
                && !TextUtils.isEmpty(mIMInfo.token) && !TextUtils.isEmpty(mIMInfo.groupId)
                && !TextUtils.isEmpty(mIMInfo.businessTag) && mIMInfo.IMHeartbeatInterval > 0) {
            LogUtil.i(TAG, "save, autoJoin");
            join();
        }
    }

    public IMInfo getIMInfo() {
        return mIMInfo;
    }

    @Override
    public void onJoin(int code, String errorID, String errorMsg) {
        LogUtil.i(TAG, "onJoin:", code, ", ", errorID, ", msg:", errorMsg);
        // Only code 0 counts as joined; 1004 triggers a token refresh and rejoin, and any other
        // code is only logged, leaving CONNECT unchanged.
        if (code == 0) {
            CONNECT = true;
            checkReconnect();
            // 主动去拉历史消息
            getHistoryMsg();
        } else if (code == 1004) {
            refreshTokenJoin();
        }
    }

    /**
     * Leaves the group, then fetches a new token for the same group and ids in the background;
     * saveIMInfo rejoins with it only if onLeave has set CONNECT to false by then.
     */
    private void refreshTokenJoin() {
        LogUtil.d(TAG, "refreshTokenJoin");
        if (mIMInfo != null) {
            leave();
        }

        TaskService.getInstance().doBackTask(() -> {
            Parameter.IMTokenInfo tokenInfo = RtcWrapper.rtcEngine().getSignal().getGroupMemberTokenSync("gettoken" +
                    System.currentTimeMillis(), mIMInfo.groupId, mIMInfo.businessTag, mIMInfo.uuid, mIMInfo.groupUid);

            if (tokenInfo.errorCode != 0) {
                LogUtil.e(TAG, "setVideoWallIMInfo invalid im token:", tokenInfo);
                mIMInfo.token = "";
                saveIMInfo();
            } else {
                LogUtil.i(TAG, "setVideoWallIMInfo im token:", tokenInfo);
                mIMInfo.token = tokenInfo.token;
                mIMInfo.tokenCreateTs = tokenInfo.tokenCreateTs;
                mIMInfo.tokenExpiredTs = tokenInfo.tokenExpiredTs;
                saveIMInfo();
            }
        });
    }

    @Override
    public void onLeave(int code, String errorID, String errorMsg) {
        LogUtil.i(TAG, "onLeave:", code, ", ", errorID, ", msg:", errorMsg);
        // A failed leave keeps CONNECT and mGroupChanging as they were.
        if (code == 0) {
            CONNECT = false;
            if (mGroupChanging) {
                mGroupChanging = false;
                tryJoinWallGroup();
            }
        }
    }

    @Override
    public void onMessage(IMSDK.Msg msg) {
        LogUtil.d(TAG, "onMessage msg:", msg);
        // Only INVITE is acted on; RECEIVE, REJECT and MEETING_END show a toast, and any other api
        // is only logged.
        if (Method.INVITE.equals(msg.api)) {
            CallMeetingMsg callMeetingMsg = JsonUtil.fromJson(msg.message, CallMeetingMsg.class);
            // Auto-answer rule: with TvUtil.isZigongPolice() the stored autoReceiveCall setting
            // decides; otherwise only invites sent in the stored digital group are answered.
            boolean isCallMsgAutoReceive = TvUtil.isZigongPolice() ? SPUtil.getInstance().autoReceiveCall() :
                    TextUtils.equals(msg.groupId, SPUtil.getInstance().getDigitalGroupId());
            TaskService.getInstance().postTaskInMain(() -> handleInvite(callMeetingMsg, isCallMsgAutoReceive));
        } else if (Method.RECEIVE.equals(msg.api)) {
            ToastUtil.showTV(R.string.have_received);
        } else if (Method.REJECT.equals(msg.api)) {
            ToastUtil.showTV(R.string.remote_busy);
        } else if (Method.MEETING_END.equals(msg.api)) {
            ToastUtil.showTV(R.string.meeting_canceled);
        }
    }

    /**
     * Joins silently only when auto-answer applies and no MeetingActivity exists. In every other
     * case, including an invite that arrives during a meeting, the call is denied through a
     * background denyHiChatCallSync.
     */
    private void handleInvite(CallMeetingMsg msg, boolean isCallMsgAutoReceive) {
        MeetingActivity meetingActivity = AppExitManager.getInstance().find(MeetingActivity.class);
        if (isCallMsgAutoReceive && meetingActivity == null) {
            ConferenceConfig conferenceConfig = new ConferenceConfig();
            conferenceConfig.conferenceId = msg.meetingId;
            conferenceConfig.password = msg.password;
            conferenceConfig.nickName = SPUtil.getInstance().getCustomerNickName();
            int digitalDevice = SPUtil.getInstance().getDigitalDevice();
            // The device number picks the media defaults: 301–399 turns camera and mic off,
            // 201–299 turns the camera on and the mic off, and anything else turns both on. For
            // example, 250 gives camera on and mic off.
            if (digitalDevice > 300 && digitalDevice < 400) {
                conferenceConfig.openCamera = false;
                conferenceConfig.openMic = false;
            } else if (digitalDevice > 200 && digitalDevice < 300) {
                conferenceConfig.openCamera = true;
                conferenceConfig.openMic = false;
            } else {
                conferenceConfig.openCamera = true;
                conferenceConfig.openMic = true;
            }
            if (TextUtils.isEmpty(conferenceConfig.nickName)) {
                // Without a saved nickname, a positive device number such as 250 becomes the name
                // "250"; otherwise the device model is used.
                conferenceConfig.nickName = digitalDevice > 0 ? String.valueOf(digitalDevice) : BaseUtil.getDeviceModel();
            }
            // Missing permissions can only switch media off, never on; a single missing entry
            // turns off the matching mic or camera.
            ArrayList<String> lackPermission = BaseTvActivity.checkLackPermission(0);
            if (lackPermission.size() == 2) { // RECORD_AUDIO and CAMERA both missing
                conferenceConfig.openMic = false;
                conferenceConfig.openCamera = false;
            } else if (lackPermission.size() == 1) {
                String audioOrCamera = lackPermission.get(0);
                if (conferenceConfig.openMic) {
                    conferenceConfig.openMic = !TextUtils.equals(audioOrCamera, "android.permission.RECORD_AUDIO");
                }
                if (conferenceConfig.openCamera) {
                    conferenceConfig.openCamera = !TextUtils.equals(audioOrCamera, "android.permission.CAMERA");
                }
            }
            // The inviter is the first member whose openId differs from this customer's id; if
            // every member matches, or the list is null, inviter stays unset.
            if (msg.members != null) {
                for (CallMeetingMsg.Member member : msg.members) {
                    if (TextUtils.equals(member.openId, String.valueOf(SPUtil.getInstance().getCustomerId()))) {
                        continue;
                    }

                    conferenceConfig.inviter = member.name;
                    break;
                }
            }
            MeetingUtil.silentJoinMeeting(conferenceConfig, false);
        } else {
            // The deny request carries this device and customer along with the meeting, global
            // meeting and message ids of the invite being refused.
            TaskService.getInstance().doBackTask(() -> {
                Parameter.DenyCallParam denyCallParam = new Parameter.DenyCallParam();
                final SPUtil spUtil = SPUtil.getInstance();
                denyCallParam.customerInfo = new Parameter.ComCustomerInfo(NumberUtil.str2Int(spUtil.getCustomerId()),
                        BaseUtil.getDeviceId(), BaseUtil.getDeviceType());
                denyCallParam.appVersionCode = BaseUtil.getVersionCode();
                denyCallParam.appVersionName = BaseUtil.getVersionName();
                denyCallParam.deviceMsg = BaseUtil.getDeviceModel();
                denyCallParam.subscriberId = NumberUtil.object2Int(spUtil.getSubscriberId());
                denyCallParam.token = spUtil.getToken();
                denyCallParam.globalMeetingId = msg.globalMeetingId;
                denyCallParam.groupUserId = mIMInfo.groupUid;
                denyCallParam.meetingId = msg.meetingId;
                denyCallParam.messageId = msg.msgId;
                denyCallParam.openId = spUtil.getCustomerId();
                denyCallParam.productCode = "meeting";
                RtcWrapper.rtcEngine().getSignal().denyHiChatCallSync(denyCallParam);
            });
        }
    }

    @Override
    public void onSend(int code, String errorID, IMSDK.Msg message) {
        LogUtil.d(TAG, "onSend:", code, ", ", errorID, ", msg:", message);
        if (message == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message.message);
            String msgList = jsonObject.optString("msgList");
            if (TextUtils.isEmpty(msgList)) {
                return;
            }
            List<CallMeetingMsg> msgItems = JsonUtil.fromJsonArray(msgList, CallMeetingMsg[].class);
            if (msgItems.isEmpty()) {
                return;
            }
            List<CallMeetingMsg> needShowList = new ArrayList<>();
            // 遍历取绝对是邀请消息的项
            for (CallMeetingMsg call : msgItems) {
                if (TextUtils.equals(call.identifier, Method.INVITE)) {
                    needShowList.add(call);
                }
                // After these steps the list holds exactly the items whose identifier is
                // Method.INVITE, in their original order.
                if (!needShowList.contains(call)) {
                    continue;
                }
                if (!TextUtils.equals(call.identifier, Method.INVITE)) {
                    needShowList.remove(call);
                }
            }
            LogUtil.d(TAG, "needShowList:", needShowList);
            boolean isCallMsgAutoReceive = SPUtil.getInstance().autoReceiveCall();
            for (CallMeetingMsg item : needShowList) {
                if (item.members == null || item.members.isEmpty()) {
                    continue;
                }
                TaskService.getInstance().postTaskInMain(() -> handleInvite(item, isCallMsgAutoReceive));
            }
        } catch (JSONException e) {
            LogUtil.d(TAG, "onSend e:", e);
        }
    }

    /**
     * Constants in an annotation type are implicitly public static final, so these serve as plain
     * string values for a message's type field.
     */
    public @interface Type {
        String Send = "send";
        String Request = "req";
        String Response = "rsp";
    }

    /**
     * API names matched against msg.api in onMessage and against identifier in onSend, and used as
     * the api of outgoing requests.
     */
    public @interface Method {
        String Ping = "ping";
        String INVITE = "hichat.call.invite";
        String CANCEL = "hichat.call.cancel";
        String RECEIVE = "hichat.call.receive";
        String TIMEOUT = "hichat.call.timeout";
        String REJECT = "hichat.call.reject";
        String REMOVE = "hichat.call.remove";
        String MEETING_END = "hichat.meeting.end";
        String HISTORY_MSG = "hichat.history.msg";
    }

    /**
     * Integer call states; the call outcomes take 10 to 14, apart from 0 and 1.
     */
    public @interface CallStatus {
        int NONE = 0;
        int IN_MEETING = 1;
        int CALLING = 10;
        int CALL_TIME_OUT = 11;
        int CALL_CANCELED = 12;
        int CALL_REJECTED = 13;
        int CALL_REMOVED = 14;
    }
}
