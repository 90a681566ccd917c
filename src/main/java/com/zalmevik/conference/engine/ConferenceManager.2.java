package com.zalmevik.conference.engine;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.zalnovia.himtgsig.IMtgSignal;
import com.zalnovia.himtgsig.IMtgSignalCallback;
import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.event.ConferenceErrorEvent;
import com.zalmevik.conference.engine.event.SignalingRoomEvent;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.ConferenceUsers;
import com.zalmevik.conference.engine.model.MeetingInformation;
import com.zalmevik.conference.engine.model.MeetingRequestParam;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.RtcUserUtil;
import com.zalmevik.conference.engine.utils.SpeechManager;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.record.MeetingRecord;
import com.zalmevik.conference.record.MeetingRecorder;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.conferencebase.R;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ConferenceManager extends IMtgSignalCallback {

    private static final String TAG = "ConferenceManager";
    private final int deviceType;
    private volatile int mNetLevel;
    private boolean mHasRetryRequestMeeting;
    private final ConferenceUsers conferenceUsers;

    private enum SignalStatus {
        Idle,
        Joining,
        Ready,
        Meeting,
        Leaving,
        Reconnecting,
        Error
    }

    /**
     * Written mostly on the handler thread. leaveMeetingInternal and the delayed join also change
     * it from their caller's thread.
     */
    private SignalStatus signalingStatus;

    private volatile boolean mHasGetPublicSysConfig = false;
    private Parameter.MeetingSysConfig mSysConfigPublic;

    private final StoreUtil storeUtil;
    private final Application context;

    /**
     * Heartbeat interval passed to every requestMeeting call.
     */
    private int heartbeatInterval = 5;
    private int reconnectTimeout;
    private int userId;
    private String conferenceId;
    private int appointId;
    private String deviceId;
    private final Handler handler;
    private IMtgSignal signaling;
    //接口回调
    private Callback<List<Parameter.MeetingContactUser>> mGetMeetingUserCallback;
    private Callback<Parameter.MeetingHistoryInfo> mMeetingHistoryCallback;
    private Callback<Boolean> mDownloadHistoryCallback;
    private Callback<String> mOnGetShortUrlCallback;
    private MeetingInformation meetingStatusInfo;
    private MeetingJoinCallback mMeetingJoinCallback;

    /**
     * Replaced only by non-empty board lists passed to sendCustomerInfoUpdateMessage.
     */
    private List<ConferenceUser> mBoardUserInfos = new ArrayList<>();
    private String mRtcId;

    public interface MeetingJoinCallback {
        /**
         * 返回request的结果
         *
         * @param errorEvent
         */
        void onConferenceError(ConferenceErrorEvent errorEvent);

        /**
         * 加入会议通知
         *
         * @param imGroupInfo
         */
        void onJoinedMeeting(Parameter.IMGroupInfo imGroupInfo);

        /**
         * 服务器返回创建房间
         *
         * @param signalingRoomEvent
         */
        void onSignalingRoom(SignalingRoomEvent signalingRoomEvent);

        /**
         * 需要会议密码回调
         */
        void onSigPassword();
    }

    public void getMeetingHistory(int roomId, String timeId, int pageSize, Callback<Parameter.MeetingHistoryInfo> callback) {
        handler.post(() -> {
            LogUtil.d(TAG, "getMeetingHistory customerId:", roomId, ",startRow:", timeId, ",type:", pageSize);
            // Only one callback of each kind is kept. A new request replaces a pending callback
            // before the earlier reply arrives.
            mMeetingHistoryCallback = callback;
            signaling.getMeetingHistoryInfo(roomId, timeId, pageSize);
        });
    }

    /**
     * Unlike the other requests, this runs on a TaskService background thread rather than the
     * handler.
     */
    public void downloadMeetingHistory(String url, String saveName, Callback<Boolean> callback) {
        LogUtil.d(TAG, "downloadMeetingHistory notesUrl:", url, ",fileName:", saveName);
        TaskService.getInstance().doBackTask(() -> {
            mDownloadHistoryCallback = callback;
            signaling.downloadMeetingNotes(url, saveName);
        });
    }

    public void getSysConfig(long version, boolean isPrivate) {
        handler.post(() -> {
            LogUtil.d(TAG, "getSysConfig:lastVersion ", version, ",", "isFirst ", isPrivate);
            signaling.getSysConfig(version, isPrivate);
        });
    }

    public void getUserInfo(boolean isFirst) {
        handler.post(() -> {
            int customerId = StoreUtil.getCustomerIdI();
            LogUtil.d(TAG, "getUserInfo customerId:", customerId);
            // A customer id of 0 means no stored user, so nothing is requested.
            if (customerId != 0)
                signaling.getUserInfo(customerId, isFirst);
        });
    }

    public void getUserInfo(boolean isFirst, boolean isPrivate) {
        handler.post(() -> {
            int customerId = StoreUtil.getCustomerIdI();
            LogUtil.d(TAG, "getUserInfo customerId:", customerId);
            if (customerId != 0) {
                // Parameters are set before the request so the user info query uses them.
                setPublicParameters(isPrivate);
                signaling.getUserInfo(customerId, isFirst);
            }
        });
    }

    /**
     * 查询联系人
     *
     * @param keyword
     * @param offset
     */
    public void queryUsers(String keyword, int offset, Callback<List<Parameter.MeetingContactUser>> callback) {
        handler.post(() -> {
            LogUtil.i(TAG, "getDepartmentUsers page:", offset, " ,pattern:", keyword);
            mGetMeetingUserCallback = callback;
            signaling.queryUsers(keyword, offset);
        });
    }

    public void modifyNickname(int customerId, String nickname) {
        handler.post(() -> {
            LogUtil.d(TAG, "modifyNickname: id[", customerId, "]'s name to ", nickname);
            signaling.modifyNickname(customerId, nickname);
        });
    }

    /**
     * A null user or an invalid privilege event is only logged and nothing is sent. The request
     * goes to exactly one recipient.
     */
    private void manageUserRightInternal(String ctrRight, ConferenceUser user, String extra) {
        if (user != null) {
            LogUtil.d(TAG, "manageUserRight, event:", ctrRight, ", param:", extra, ", toUser:", user);

            if (Parameter.isCustomerPrivValid(ctrRight)) {
                Parameter.ComCustomerInfo toInfo = new Parameter.ComCustomerInfo(user.getCustomerId(),
                        user.getDeviceId(), user.getDeviceType());

                Parameter.ComCustomerInfo[] toInfos = {toInfo};
                Parameter.CustomerPrivilegeRequest request = new Parameter.CustomerPrivilegeRequest(
                        BaseUtil.createUUID(), ctrRight, extra);

                // The last flag is true only when BaseUtil.isNotPad() is false.
                signaling.customerPrivilegeManage(request, toInfos, !BaseUtil.isNotPad());
                if ("020900".equals(ctrRight)) {
                    showToast(R.string.send_speak_notice);
                }
            } else {
                LogUtil.d(TAG, "manageUserRight, wrong Customer Privilege event:", ctrRight);
            }
        } else {
            LogUtil.d(TAG, "manageUserRight, without user with event:", ctrRight);
        }
    }

    /**
     * Runs on the handler: it releases the signaling instance, removes every pending post and
     * quits the looper. After that, later handler.post calls no longer run.
     */
    private void dispose() {
        LogUtil.d(TAG, "dispose");
        handler.post(() -> {
            IMtgSignal.releaseMtgSinalInstance();
            signaling = null;
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quitSafely();
            LogUtil.d(TAG, "post dispose");
        });
    }

    /**
     * Sent directly on the caller's thread, not through the handler.
     */
    public void sendCustomerMessage(Parameter.CustomerMessage message) {
        LogUtil.i(TAG, "sendCustomerMessage", message.messageId);
        signaling.sendCustomerMessage(message);
    }

    private void sendCustomerInfoUpdateMessage(String event, String param) {
        sendCustomerInfoUpdateMessage(event, param, null);
    }

    public void sendCustomerInfoUpdateMessage(String event, String param,
                                              List<ConferenceUser> boardUserInfos) {
        LogUtil.d(TAG, "sendCustomerInfoUpdateMessage:", event, ", param:", param,
                ", boardUserList", boardUserInfos);
        int boardUserCount = 0;
        Parameter.BoardUserInfo[] boardUserList = null;
        // A null or empty list sends count 0 with a null array and leaves mBoardUserInfos
        // unchanged. A non-empty list replaces it by reference.
        if (boardUserInfos != null && boardUserInfos.size() > 0) {
            mBoardUserInfos = boardUserInfos;
            boardUserCount = boardUserInfos.size();
            boardUserList = new Parameter.BoardUserInfo[boardUserInfos.size()];
            ConferenceUser user = null;
            for (int i = 0; i < boardUserInfos.size(); i++) {
                user = boardUserInfos.get(i);
                Parameter.BoardUserInfo boardUserInfo = new Parameter.BoardUserInfo();
                boardUserInfo.userId = user.getRtcUserId();
                boardUserInfo.customerInfo = new Parameter.ComCustomerInfo(user.getCustomerId(),
                        user.getDeviceId(), user.getDeviceType());
                boardUserList[i] = boardUserInfo;
            }
        }
        if (Parameter.isCustomerInfoValid(event)) {
            Parameter.CustomerInfoUpdateRequest request = new Parameter.CustomerInfoUpdateRequest(
                    BaseUtil.createUUID(),
                    event,
                    param,
                    boardUserCount,
                    boardUserList);
            signaling.customerInfoUpdate(request, !BaseUtil.isNotPad());

            // After event "030700" is sent, the locally recorded board sharer is cleared.
            if ("030700".equals(event)) {
                meetingStatusInfo.setBoardSharedRtcId(null);
            }
        } else {
            LogUtil.d(TAG, "sendCustomerInfoUpdateMessage, wrong UserInfo event:", event);
        }
    }

    /**
     * 加入会议
     *
     * @param requestInfo meeting info
     */
    private void joinMeetingInternal(MeetingRequestParam requestInfo) {
        handler.post(() -> {
            LogUtil.d(TAG, "joinMeeting:", requestInfo, ", status:", signalingStatus);

            // A join is accepted only from Idle or Error. Joining, Meeting, Leaving, Ready and
            // Reconnecting all drop the request without a callback.
            switch (signalingStatus) {
                case Idle:
                case Error:
                    clearInternal();
                    // Inside the lambda, this is the manager, so these fields are guarded by the
                    // same monitor as the synchronized getters.
                    synchronized (this) {
                        conferenceId = requestInfo.meetingId;
                        StoreUtil.getInstance().setRoomId(requestInfo.meetingId);
                        userId = requestInfo.userId;
                        appointId = requestInfo.appointmentId;
                    }
                    // The network level starts from 0 for every new meeting.
                    mNetLevel = 0;

                    // Without a system config the join is postponed by 2000 ms on a TaskService
                    // background thread, so the getSysConfig request fired by checkGetSysConfig
                    // can go out first. In that case doJoinMeetingInternal runs off the handler
                    // thread.
                    if (checkGetSysConfig()) {
                        mHasRetryRequestMeeting = false;
                        doJoinMeetingInternal(requestInfo);
                    } else {
                        //delay doJoinMeetingInternal, make getSysConfig earlier than doJoinMeetingInternal
                        TaskService.getInstance().doBackTask(() -> {
                            LogUtil.d(TAG, "delay doJoinMeetingInternal");
                            mHasRetryRequestMeeting = false;
                            doJoinMeetingInternal(requestInfo);
                        }, 2000);
                    }
                    break;

                case Joining:
                    LogUtil.d(TAG, "signalingStatus:Joining");
                    break;

                case Meeting:
                    LogUtil.d(TAG, "signalingStatus:Meeting");
                    break;

                case Leaving:
                    LogUtil.d(TAG, "signalingStatus:Leaving");
                    break;

                default:
                    break;
            }
            LogUtil.d(TAG, "signalingStatus:", signalingStatus);
        });
    }


    /**
     * Asks the server to join or create the meeting. A failed request is retried once: the flag is
     * set before a leave request and a recursive call, so recursion is at most two deep. A second
     * failure sets Error, shows a toast, and delivers the error to mMeetingJoinCallback, or to
     * EventBus when no callback is set. Success only moves the status to Joining.
     */
    private void doJoinMeetingInternal(MeetingRequestParam requestInfo) {
        // Public parameters and the system config are refreshed before each join request is built,
        // including the retry.
        setPublicParameters(getPublicParameter("0"));
        doGetSysConfig(isPrivate());

        int companyId = storeUtil.getCompanyId();
        int rightType = storeUtil.getRightType();
        int rightId = storeUtil.getRightId();
        String token = storeUtil.getToken();
        int subscribeId = NumberUtil.str2Int(storeUtil.getSubscriberId());
        // Stored hint values are shifted down by one, e.g. 3 gives 2. Value 4 bypasses this below:
        // it turns reminders off and uses receiver 2.
        int showWarn = storeUtil.getHintMeetingInOut() - 1;
        boolean isAllowRemoveMute = storeUtil.getAllowRemoveMute();

        // The device id is read from the store only once and then kept for later joins.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = storeUtil.getDeviceId();
        }

        LogUtil.d(TAG, "companyId:", companyId, ", rightType:", rightType, ", rightId:", rightId,
                ", subscribeId:", subscribeId, "hintMeetingInOut:", showWarn, ",allowRemoveMute:",
                isAllowRemoveMute);

        // The RTC user id is derived from device id, device type and user id, and stored so the
        // local user can be found later.
        mRtcId = RtcUserUtil.getRtcUserId(deviceId, deviceType, userId);
        StoreUtil.getInstance().setLocalUserRtcId(mRtcId);

        Parameter.ComCustomerInfo customerInfo = new Parameter.ComCustomerInfo(userId, deviceId, deviceType);

        Parameter.MInfoReqParamsExpand expand = new Parameter.MInfoReqParamsExpand();
        expand.meetingType = requestInfo.meetingType;
        expand.launchType = requestInfo.launchType;
        expand.callType = requestInfo.callType;
        expand.appointId = requestInfo.appointmentId;
        expand.useMeetingMinutes = requestInfo.meetingMinutes;

        expand.subscriberId = subscribeId;
        expand.appVersionCode = BaseUtil.getVersionCode();
        expand.appVersionName = BaseUtil.getVersionName();
        expand.deviceMsg = BaseUtil.getPhoneModel();
        expand.token = token;
        expand.vrAbility = BaseUtil.supportVR() ? 1 : 0;
        expand.joinAudioMute = requestInfo.joinAudioMute;
        expand.joinAndLeaveRemind = 0;
        expand.allCanShare = requestInfo.allowAllShare;
        expand.removeAudioMute = isAllowRemoveMute;
        expand.localLanguage = BaseUtil.useRtc() ? SpeechManager.get().getLanguageSpeaking() : 2;
        expand.videoStatus = requestInfo.openVideo ? 2 : 1; //1-> close; 2->open;
        expand.audioStatus = requestInfo.openAudio ? 2 : 1;
        expand.maxWindow = 0;
        if (BaseUtil.isSign()) {
            expand.extra = "{\"sign\":1}";
        }
        // Pads join with their pair code in the assist role.
        if (!BaseUtil.isNotPad()) {
            expand.pairCode = PairManager.getPairInfo().pairCode;
            expand.pairRole = "assist";
        }

        if (storeUtil.getHintMeetingInOut() == 4) {
            expand.noMeetingRemind = 1;
            expand.setRemindReceiver = 2;
        } else {
            expand.noMeetingRemind = 0;
            expand.setRemindReceiver = showWarn;
        }

        expand.prilaLioAbility = 2;
        expand.shareAddWatermark = requestInfo.shareWatermark ? 1 : 0;

        // Scope comes from the store for the current cloud type only when this is not an
        // appointment (appointmentId <= 0) and not HiChat. Otherwise the request's own scope is
        // used. It is sent only when creating a meeting.
        int scopeMeeting = requestInfo.appointmentId <= 0 && !BaseUtil.isHiChat() ? storeUtil.getMeetingScope(getCloudType())
                : requestInfo.meetingScope;
        if (requestInfo.isCreate()) {
            expand.meetingScope = scopeMeeting;
            expand.joinVideoMute = requestInfo.joinVideoMute;
        }

        LogUtil.d(TAG, "joinMeetingInternal expand:", expand);

        Parameter.MeetingInfoReqParams meetingInfoReqParam = new Parameter.MeetingInfoReqParams();
        // On a pad with a paired TV, the terminal is the TV's device. The customer id comes from
        // the store instead of the TV when switching environment.
        if (!BaseUtil.isNotPad() && PairManager.get().getTvPairInfo() != null) {
            Parameter.ComCustomerInfo cinfoTv = PairManager.get().getTvPairInfo();

            meetingInfoReqParam.terminalInfo = new Parameter.ComCustomerInfo(
                    requestInfo.isSwitchEnv ? NumberUtil.str2Int(StoreUtil.getInstance().getCustomerId()) : cinfoTv.customerId,
                    cinfoTv.deviceId, cinfoTv.deviceType);
            LogUtil.d(TAG, "cinfoTv:", meetingInfoReqParam.terminalInfo);
        }
        if (!TextUtils.isEmpty(requestInfo.theme)) {
            meetingInfoReqParam.theme = requestInfo.theme;
        }

        meetingInfoReqParam.customerInfo = customerInfo;
        meetingInfoReqParam.meetingId = requestInfo.meetingId;
        meetingInfoReqParam.meetingPswd = requestInfo.password;
        meetingInfoReqParam.companyId = companyId;
        meetingInfoReqParam.joinType = requestInfo.joinType;
        meetingInfoReqParam.customerRightId = rightId;
        meetingInfoReqParam.customerRightType = rightType;
        meetingInfoReqParam.meetingNickName = requestInfo.nickName;
        meetingInfoReqParam.expand = expand;
        if (BaseUtil.isZigongPhone() || BaseUtil.isHiChat()) {
            meetingInfoReqParam.setHiChatInfo(requestInfo.hiChatInfo);
            meetingInfoReqParam.productCode = BaseUtil.isZigongPhone() ? "meeting" : "hichat";

            // The default theme is written back into requestInfo, so a retried request reuses the
            // same theme.
            if (TextUtils.isEmpty(requestInfo.theme)) {
                // 默认会议主题
                requestInfo.theme = StringUtils.jointString(requestInfo.nickName, context.getString(R.string.launch_meeting));
            }
            meetingInfoReqParam.theme = requestInfo.theme;
        }
        ConferenceErrorEvent event = null;
        boolean result = signaling.requestMeeting(meetingInfoReqParam, heartbeatInterval, reconnectTimeout);
        LogUtil.d(TAG, "result:", result, ",params:", meetingInfoReqParam, ",mHasRetryRequestMeeting:", mHasRetryRequestMeeting);
        if (result) {
            signalingStatus = SignalStatus.Joining;
        } else {
            if (mHasRetryRequestMeeting) {
                signalingStatus = SignalStatus.Error;
                showToast(R.string.requestMeetingFail);
                event = new ConferenceErrorEvent(0, 65537, 200, "join meeting failed");
            } else {
                mHasRetryRequestMeeting = true;
                signaling.leaveMeetingReq();
                doJoinMeetingInternal(requestInfo);
            }
        }
        if (null == event) {
            return;
        }
        if (mMeetingJoinCallback != null) {
            mMeetingJoinCallback.onConferenceError(event);
        } else {
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Loads the cached config (store key 1) into memory only while mSysConfigPublic is still null,
     * and runs it through handleSysConfig. If nothing is cached, a public config request is sent.
     * The result is still false then, because the reply arrives asynchronously.
     */
    public boolean checkGetSysConfig() {
        LogUtil.d(TAG, "checkGetSysConfig mHasGetPublicSysConfig:", mHasGetPublicSysConfig, ",mSysConfigPublic:", mSysConfigPublic);
        String configString = storeUtil.getSystemConfig(1);
        boolean saveSysConfig = !TextUtils.isEmpty(configString);
        if (saveSysConfig && mSysConfigPublic == null) {
            mSysConfigPublic = JsonUtil.fromJson(configString, Parameter.MeetingSysConfig.class);
            handleSysConfig(mSysConfigPublic);
        }
        LogUtil.d(TAG, "checkGetSysConfig mHasGetPublicSysConfig:", mHasGetPublicSysConfig, ",mSysConfigPublic:", mSysConfigPublic,
                ",saveSysConfig:", saveSysConfig);
        if (mSysConfigPublic == null) {
            doGetSysConfig(false);
        }

        return mSysConfigPublic != null;
    }

    /**
     * 获取会议密码
     */
    public synchronized String getMeetingPassword() {

        // Returns an empty string when no meeting info exists.
        return meetingStatusInfo != null ? meetingStatusInfo.getMeetingPassword() : "";
    }

    private boolean mAudioEnableFromServer = false;

    public synchronized boolean getLocalAudioFromServer() {
        return mAudioEnableFromServer;
    }

    public void resetMeetingStatus() {
        handler.post(() -> {
            LogUtil.d(TAG, "resetMeetingStatus");
            // Only a meeting that is not already Idle or Error is left.
            if (signalingStatus != SignalStatus.Error && signalingStatus != SignalStatus.Idle) {
                LogUtil.d(TAG, "quit meeting");
                leaveMeeting();
            }
        });
    }

    public void getShortUrl(String originUrl, Callback shortUrlCb) {
        handler.post(() -> {
            mOnGetShortUrlCallback = shortUrlCb;
            // The product code is appended with "&", so originUrl is expected to already carry a
            // query part.
            if (BaseUtil.isJlClass()) {
                StringBuilder sb = new StringBuilder(originUrl);
                sb.append("&productCode=").append("classroom");
                signaling.getShortUrl(sb.toString(), 2);

            } else {
                signaling.getShortUrl(originUrl, 2);
            }
        });
    }

    public void clearDns() {
        handler.post(() -> {
            signaling.clearDns();
        });
    }

    /**
     * Runs on the caller's thread, not the handler. Ready, Joining, Meeting and Reconnecting send
     * a leave request, end in Idle and return true. Leaving, Idle and Error return false. Leaving
     * is held only for the duration of this call.
     */
    public boolean leaveMeetingInternal() {
        LogUtil.d(TAG, "leaveMeetingInternal:",signalingStatus);
        boolean isNormal = false;
        switch (signalingStatus) {
            case Ready:
            case Joining:
            case Meeting:
            case Reconnecting:
                LogUtil.d(TAG, "signalingStatus:Ready | Joining | Meeting");
                signalingStatus = SignalStatus.Leaving;
                // On a pad the environment is switched to the pad user for the leave request and
                // back to the pair user afterwards. Both switches must wrap the request in this
                // order.
                if (!BaseUtil.isNotPad()) {
                    switchSignalEnv(true);
                }
                signaling.leaveMeetingReq();
                if (!BaseUtil.isNotPad()) {
                    switchSignalEnv(false);
                }
                signalingStatus = SignalStatus.Idle;
                isNormal = true;
                break;

            case Leaving:
                LogUtil.d(TAG, "signalingStatus:Leaving");
                break;

            default:
                LogUtil.d(TAG, "signalingStatus:Error");
                break;
        }
        // RTC会议结束时，画面应该需要回收
        if (BaseUtil.useRtc()) {
            conferenceUsers.getModels(user -> ((ConferenceUser) user).getVideoProxy().clearVideoView());
        }

        conferenceUsers.setLocalUser(null);
        LogUtil.d(TAG, "signalingStatus:",signalingStatus);
        return isNormal;
    }

    public void switchSignalEnv(boolean padFlag) {
        // 默认保存_self的用户信息
        switchSignalEnv(padFlag, true);
    }

    public void switchSignalEnv(boolean padFlag, boolean hasSelf) {
        LogUtil.d(TAG, "switchSignalEnv switchPad:", padFlag, ",callStack", BaseUtil.getCallStack(), ",keepSelfInfo:", hasSelf);

        // true switches the store to the pad user and false to the pair user. Public parameters
        // are then rebuilt, keeping self info when hasSelf is set.
        if (padFlag) {
            storeUtil.switchPadUser();
        } else {
            storeUtil.switchPairUser();
        }
        setPublicParameters(getPublicParameter("0", hasSelf));
    }

    public void switchSignalEnvByAccount(boolean accountFlag) {
        // The account flag is passed on as key 1 or 0.
        int key = accountFlag ? 1 : 0;
        setPublicParameters(getPublicParameter("0", key));
    }

    private void resetSignalingStatus() {
        LogUtil.d(TAG, "resetSignalingStatus");
        signalingStatus = SignalStatus.Idle;
    }

    public void recordMeeting(final String meetingId, final String nickName) {
        LogUtil.d(TAG, "recordMeeting");
        handler.post(() ->
                recordMeetingInternal(meetingId, nickName));
    }

    private void recordMeetingInternal(String meetingId, String nickName) {
        LogUtil.d(TAG, "recordMeetingInternal");

        // Records without a meeting id or nickname are skipped.
        if (TextUtils.isEmpty(meetingId) || TextUtils.isEmpty(nickName)) {
            return;
        }
        MeetingRecord record = new MeetingRecord();
        record.setCustomerId(nickName);
        record.setMeetingId(meetingId);
        record.setDate(new Date());
        MeetingRecorder recorder = MeetingRecorder.get();
        LogUtil.d(TAG, "recordMeetingInternal record:", record.toString());
        // At 100 or more records, removeAndInsert is used. Below that, an existing record with the
        // same meeting id is replaced.
        if (recorder.getCount() >= 100) {
            recorder.removeAndInsert(record);
        } else {
            recorder.insertOrReplaceByMeetingId(record);
        }
    }

    private static volatile boolean sHasGetUserInfo = false;

    /**
     * Static. Only status 1 writes the user info into the store and sets sHasGetUserInfo. Any
     * other status only logs the current stored values.
     */
    public static void onUserInfo(Parameter.MeetingUserInfo meetingUserInfo) {
        LogUtil.d(TAG, "onUserInfo info:", meetingUserInfo);
        StoreUtil storeUtil = StoreUtil.getInstance();

        switch (meetingUserInfo.status) {
            case 1:
                sHasGetUserInfo = true;

                storeUtil.setMeetingId(meetingUserInfo.roomId);
                storeUtil.setCompanyId(meetingUserInfo.companyId);
                storeUtil.setCompanyName(meetingUserInfo.companyName);
                storeUtil.setRightType(meetingUserInfo.rightType);
                storeUtil.setRightId(meetingUserInfo.rightId);
                storeUtil.setRightSubtitle(meetingUserInfo.hasRightSubtitle);
                storeUtil.setExpiredTime(meetingUserInfo.rightExpired);
                storeUtil.setCapacity(meetingUserInfo.rightCapacity);
                storeUtil.setPersionalInvitationUrl(meetingUserInfo.fixedMeetingUrl);
                storeUtil.setMeetRangeLimit(meetingUserInfo.meetRangeLimit);
                // The SMS switch is on only for value 1, and the remainder flag is true only for a
                // positive count.
                storeUtil.setSmsSwitch(meetingUserInfo.smsSwitch == 1 ? true : false);
                storeUtil.setSmsRemain(meetingUserInfo.smsRemain > 0 ? true : false);
                break;
        }

        LogUtil.d(TAG, "onUserInfo meetingId:", storeUtil.getMeetingId(),
                ",companyId:", storeUtil.getCompanyId(),
                ",companyName:", storeUtil.getCompanyName(),
                ",setRightType:", storeUtil.getRightType(),
                ",rightId:", storeUtil.getRightId(),
                ",rightExpired:", storeUtil.getExpiredTime(),
                ",rightCapacity:", storeUtil.getCapacity());
    }

    /**
     * A null user yields the host label. Role 1 is host, role 2 is manager, and any other role
     * gives an empty string.
     */
    public String getRoleString(ConferenceUser user) {
        if (user == null) {
            return context.getString(R.string.conference_host);
        }

        LogUtil.d(TAG, "getRoleString, user:", user.getDesc());
        String roleText = "";
        if (user.getRole() == 1) {
            roleText = context.getString(R.string.conference_host);
        } else if (user.getRole() == 2) {
            roleText = context.getString(R.string.manager);
        }
        return roleText;
    }

}
