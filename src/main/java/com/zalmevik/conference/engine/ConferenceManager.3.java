package com.zalmevik.conference.engine;
import android.os.Handler;
import android.text.TextUtils;
import androidx.collection.ArrayMap;

import com.zalnovia.himtgsig.IMtgSignal;
import com.zalnovia.himtgsig.IMtgSignalCallback;
import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.conference.engine.event.ConferenceErrorEvent;
import com.zalmevik.conference.engine.event.SignalingRoomEvent;
import com.zalmevik.conference.engine.model.ConferenceDeparture;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.ConferenceUsers;
import com.zalmevik.conference.engine.model.Feedback;
import com.zalmevik.conference.engine.model.MeetingInformation;
import com.zalmevik.conference.engine.model.MeetingRightInfo;
import com.zalmevik.conference.engine.model.NotifyEvent;
import com.zalmevik.conference.engine.model.RejoinEvent;
import com.zalmevik.conference.engine.model.SignInMembers;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.RtcUserUtil;
import com.zalmevik.conference.engine.utils.SpeechManager;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.UserUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.report.ReportExecutor;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.NumberUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ConferenceManager extends IMtgSignalCallback {

    private static final String TAG = "ConferenceManager";
    public static boolean sEnableImChat;
    public static final Object sInfoLock = new Object();
    public long mCloudRecordTime;
    // 会议控制权限信息
    private MeetingRightInfo mMeetingInfo;
    private MeetingJoinCallback mMeetingJoinCallback;
    // 自己的信息：包括本地服务端userId deviceId
    private int userId;
    public volatile boolean mOriginalInspire = false;
    private boolean purePrivate;//纯私有云标记
    private final ConferenceUsers conferenceUsers;
    private String deviceId;
    private String mRtcId;
    private List<ConferenceUser> mBoardUserInfos = new ArrayList<>();
    private MeetingInformation meetingStatusInfo;
    private final ConferenceDeparture conferenceDeparture;
    private final NotifyEvent mNotifyEvent;
    private volatile int mSwitchShare;
    private final StoreUtil storeUtil;
    private int mCustomerColor = 0;
    private final int deviceType;
    private String mShortUrl;

    private final Handler handler;
    private IMtgSignal signaling;
    private SignalStatus signalingStatus;

    private boolean mAudioEnableFromServer = false;
    private SignInMembers mSignInMembers;

    public volatile boolean mAutoReportUploaded = false;
    public boolean mRecordingCloud;
    public boolean mPauseCloudRecord;

    // 对比信令返回的参会用户列表与本地列表，增删用户并更新已有用户信息
    private void checkNewUserList(Parameter.FullCustomerInfo[] joiners) {
        final List<ConferenceUser> newUsers = new ArrayList<>();
        final List<ConferenceUser> removeUsers = new ArrayList<>();
        final List<ConferenceUser> currentUsers = new ArrayList<>();
        final List<ConferenceUser> oldHiChatList = new ArrayList<>();
        conferenceUsers.getModels((model) -> {
                    ConferenceUser user = (ConferenceUser) model;
                    if (BaseUtil.isHiChat()) {
                        LogUtil.d(TAG, "checkNewUserList item:", model);
                    }
                    currentUsers.add(user);
                    removeUsers.add(user);
                    if (BaseUtil.isHiChat()) {
                        if (!user.isInMeeting()) {
                            oldHiChatList.add(user);
                        }
                    }
                }
        );
        LogUtil.d(TAG, "checkNewUserList oldHiChatList:", oldHiChatList);
        for (Parameter.FullCustomerInfo joiner : joiners) {
            // Only joiners with deviceStatus 1 count as present. A local user whose joiner has any
            // other status stays in removeUsers and is dropped.
            if (joiner.deviceStatus == 1) {
                ConferenceUser user = new ConferenceUser(joiner, handler.getLooper());
                newUsers.add(user);
                // For HiChat, a local user who was not in the meeting but is listed again is taken
                // out of currentUsers. It then survives the removeAll below and is added again as
                // a fresh object with a new color.
                if (BaseUtil.isHiChat()
                        && oldHiChatList.contains(user)) {
                    currentUsers.remove(user);
                }
            }
        }
        LogUtil.d("checkNewUserList", "信令返回最新的参会用户列表:", newUsers.size(), "个 ", newUsers.toString());
        // removeAll and contains compare through ConferenceUser.equals, so a user rebuilt from the
        // signal matches a local entry only through that equality. After this line, removeUsers
        // holds the local users that are missing from the server's in-meeting list.
        removeUsers.removeAll(newUsers);
        newUsers.removeAll(currentUsers);
        LogUtil.d("checkNewUserList", "需要删除的用户:", removeUsers.size(), "个 ", removeUsers.toString());
        LogUtil.d("checkNewUserList", "需要添加的用户:", newUsers.size(), "个 ", newUsers.toString());

        for (ConferenceUser item : newUsers) {
            item.color = mCustomerColor;
            ++mCustomerColor;
            conferenceUsers.addUser(item);
        }

        for (ConferenceUser item : removeUsers) {
            boolean removeUser = conferenceUsers.removeUser(item);
            if (BaseUtil.isHiChat()) {
                LogUtil.d(TAG, "checkNewUserList need remove removeUser:", removeUser);
            }
        }

        conferenceUsers.getModels((model) -> {
            if (BaseUtil.isHiChat()) {
                LogUtil.d(TAG, "checkNewUserList all info item:", model);
            }
            ConferenceUser item = (ConferenceUser) model;
            if (BaseUtil.useRtc()) {
                RtcManager.get().updateRtcInfo(item);
            }
            // This pass runs after the add and remove steps, so it refreshes newly added users
            // too. The lookup uses every joiner, whatever its deviceStatus.
            Parameter.FullCustomerInfo painter = findUserFromRejoinJoiners(joiners, item);
            if (painter != null) {
                // The nickname must be compared before updateUser overwrites it. Otherwise a
                // rename of the local user would never reach the QoS report.
                if (BaseUtil.useRtc() && item.isLocal()
                        && !TextUtils.equals(painter.meetingNickName, item.getMeetingNickName())) {
                    RtcManager.get().updateQosReportInfo(mMeetingInfo, mRtcId, painter.meetingNickName);
                }
                item.updateUser(painter);
            }
        });
    }

    /**
     * Matches by the RTC user id built from deviceId, deviceType and customerId, and returns the
     * first hit. Returns null when no joiner matches.
     */
    private Parameter.FullCustomerInfo findUserFromRejoinJoiners(
            Parameter.FullCustomerInfo[] users, ConferenceUser user) {
        for (Parameter.FullCustomerInfo customerInfo : users) {
            if (TextUtils.equals(RtcUserUtil.getRtcUserId(customerInfo.customerInfo.deviceId,
                            customerInfo.customerInfo.deviceType, customerInfo.customerInfo.customerId),
                    user.getRtcUserId())) {
                return customerInfo;
            }
        }
        return null;
    }

    private Parameter.MeetingPublicParameter getPublicParameter(String token) {
        return getPublicParameter(token, true);
    }

    private Parameter.MeetingPublicParameter getPublicParameter(String token, boolean checkPair) {
        // Privatization is 3 for pure private cloud, else 1 when private, else 0.
        return getPublicParameter(token, purePrivate ? 3 : isPrivate() ? 1 : 0, checkPair);
    }

    /**
     * purePrivate overrides the given privatization value with 3.
     */
    private Parameter.MeetingPublicParameter getPublicParameter(String token, int privatization) {
        return getPublicParameter(token, purePrivate ? 3 : privatization, true);
    }

    /**
     * 会议或白板
     *
     * @param token     会议授权token
     * @param checkPair false - 在pad上并且有pair设备时，使用pair设备；
     */
    private Parameter.MeetingPublicParameter getPublicParameter(String token, int privatization, boolean checkPair) {
        final String customerId = storeUtil.getCustomerId();
        String appId = storeUtil.getSubscriberId();
        // An empty subscriber id is sent as "0" so the numeric field always gets a parsable value.
        appId = TextUtils.isEmpty(appId) ? "0" : appId;
        Parameter.PairDevice pairRemote = PairManager.getPairRemoteDevice();
        // The paired remote device's identity is used only on a pad with a pairing and checkPair
        // false. The overloads without checkPair pass true, so they always use the local device.
        boolean useLocal = pairRemote == null || BaseUtil.isNotPad() || checkPair;
        if (pairRemote != null) {
            LogUtil.i(TAG, "getPublicParameter from pairRemote:", pairRemote);
        }
        Parameter.MeetingPublicParameter parameter = new Parameter.MeetingPublicParameter();
        // 环境参数
        parameter.env = BaseUtil.getHttpEnv();
        parameter.privatization = privatization;
        parameter.customerId = NumberUtil.str2Int(customerId); // 客户id
        parameter.subscriberId = NumberUtil.str2Int(appId); // 应用id
        parameter.deviceId = useLocal ? storeUtil.getDeviceId() : pairRemote.deviceId;
        parameter.deviceType = useLocal ? BaseUtil.getDeviceType() : pairRemote.deviceType;
        // 0：中文 1：英文
        parameter.languageId = BaseUtil.isChinese() ? 0 : 1;
        // 客户端app版本号
        parameter.appVersion = "t.54.01.000.001";
        // 包名
        parameter.appPackageName = BaseUtil.getPkgName();
        // 应用版本名
        parameter.appVersionName = BaseUtil.getVersionName();
        // 应用版本号
        parameter.appVersionCode = BaseUtil.getVersionCode();
        // 设备扩展信息
        parameter.deviceExt = BaseUtil.getDeviceModel();
        parameter.license = token;
        parameter.token = storeUtil.getToken();
        parameter.deviceExt = useLocal ? BaseUtil.getDeviceModel() : pairRemote.deviceName;
        parameter.productCode = BaseUtil.isHiChat() ? "hichat" : (BaseUtil.isJlClass() ? "classroom" : "meeting");
        LogUtil.i(TAG, "getPublicParameter:", parameter);
        return parameter;
    }

    public interface MeetingJoinCallback {

        /**
         * 信令房间状态回调
         *
         * @param event 信令房间状态
         */
        void onSignalingRoom(SignalingRoomEvent event);

        /**
         * 加入会议
         *
         * @param imGroupInfo IM信息
         */
        void onJoinedMeeting(Parameter.IMGroupInfo imGroupInfo);

        /**
         * ConferenceError
         *
         * @param error 信令错误事件
         */
        void onConferenceError(ConferenceErrorEvent error);

        void onSigPassword();
    }

    /**
     * The shown transitions are Joining to Ready on the request answer, Ready to Meeting on a
     * successful join, and Error when the password join fails.
     */
    private enum SignalStatus {
        Idle, Joining, Ready, Meeting, Leaving, Reconnecting,
        Error
    }

    private String getRoleOrNick(ConferenceUser user) {
        // A null user gives an empty string. Authorized users show their role, except in JlClass,
        // which always shows the nickname.
        if (user != null) {
            return user.isAuthorized()
                     && !BaseUtil.isJlClass() ? getRoleString(user) : user.getMeetingNickName();
        }
        return "";
    }

    private List<Feedback> parseFeedbackIssues(String issues) {
        return JsonUtil.fromJsonArray(issues, Feedback[].class);
    }

    private void clearInternal() {
        clearInternal(true);
    }

    /**
     * With false, users and the meetingStatusInfo object are kept, though its monitors are still
     * unregistered. mMeetingInfo and the per-meeting hints are cleared in both cases.
     */
    private void clearInternal(boolean unregisterListener) {
        LogUtil.d(TAG, "clearInternal setNull:", unregisterListener);
        conferenceDeparture.reset();
        if (unregisterListener) {
            conferenceUsers.reset();
        }
        ChatMessageManager.get().resetMessage();
        // meetingStatusInfo is read and replaced under sInfoLock.
        synchronized (sInfoLock) {
            if (meetingStatusInfo != null) {
                meetingStatusInfo.unregisterAllMonitors();
            }
            if (unregisterListener) {
                meetingStatusInfo = null;
            }
        }
        mMeetingInfo = null;

        clearOpenAudioRequest();
        clearOpenVideoRequest();
        clearSignInFinishHint();
        clearSetHostHint();
        clearReconnectStatus();
        clearRetrieveHostByStarter();
        mNotifyEvent.unregisterAllMonitors();
        mShortUrl = null;
        if (mBoardUserInfos != null) {
            mBoardUserInfos.clear();
        }
        mAutoReportUploaded = false;
        if (mSignInMembers != null) {
            mSignInMembers.reset();
            mSignInMembers = null;
        }
        if (BaseUtil.useRtc()) {
            RtcManager.get().stopTimer();
        }
    }

    // 更新远端已开视频用户的RTC层级，忽略传入的用户
    private void updateLayersInternal(ConferenceUser cUser) {
        if (!BaseUtil.useRtc()) {
            return;
        }

        conferenceUsers.getModels((model) -> {
                    ConferenceUser user = (ConferenceUser) model;
                    if (cUser != null
                            && UserUtil.equals(user.getRtcUserId(), cUser.getRtcUserId())) {
                        LogUtil.d(TAG, "updateLayersInternal ignore user:", cUser.getRtcUserId());
                        return;
                    }
                    if (!user.isLocal() && user.getVideoStatus()) {
                        int selectedLayer = RtcManager.get().selectLayerIndexInternal(user);
                        RtcManager.get().updateRemoteLayerInternal(user.getRtcUserId(), selectedLayer);
                    }
                }
        );
    }

    @Override
    public void onRequestMeeting(final int err, Parameter.MeetingInfo info) {
        handler.post(() -> {
            LogUtil.d(TAG, "OnRequestMeeting companyName:", info.companyName,
                    ",err:", err);
            // mMeetingInfo is set before the error check, so it holds the server info even when
            // err is non-zero. RTC parameters are applied in that case as well.
            mMeetingInfo = new MeetingRightInfo(info, handler.getLooper());
            if (BaseUtil.useRtc()) {
                RtcManager.get().setRtcParameters();
            }
            if (err != 0) {
                return;
            }
            // Only a request answer that arrives while Joining moves on to Ready. Late or repeated
            // answers are logged and ignored.
            if (signalingStatus != SignalStatus.Joining) {
                LogUtil.e(TAG, "wrong status when receiving request meeting response!!");
                return;
            }
            signalingStatus = SignalStatus.Ready;

            mMeetingInfo = new MeetingRightInfo(info, handler.getLooper());
            WhiteBoardProxy.setServiceParam(info.boardServiceId, info.boardServiceKey);
            String password = "";
            boolean result = signaling.joinMeetingWithPassword(password);
            LogUtil.d(TAG, "onRequestMeeting result:", result);
            // A failed join moves the status to Error. The error goes to the join callback if one
            // is set, and only otherwise to EventBus, never to both.
            if (!result) {
                signalingStatus = SignalStatus.Error;
                ConferenceErrorEvent event = new ConferenceErrorEvent(0, 65537,
                        201, "set password failed");
                if (mMeetingJoinCallback != null) {
                    mMeetingJoinCallback.onConferenceError(event);
                } else {
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    /**
     * Signaling errors go to the join callback when set, and otherwise to EventBus.
     */
    private void sendConferenceErrorEvent(int errId) {
        ConferenceErrorEvent errorEvent = new ConferenceErrorEvent(0, 65540,
                errId, "signaling error event");
        LogUtil.d(TAG, "sendConferenceErrorEvent err:", errorEvent.errorEvent);
        if (mMeetingJoinCallback != null) {
            mMeetingJoinCallback.onConferenceError(errorEvent);
        } else {
            EventBus.getDefault().post(errorEvent);
        }
    }

    @Override
    public void onJoinedMeeting(Parameter.JoinedMeetingResponse response) {
        if (response == null) {
            return;
        }
        // These two steps run on the caller's thread, before the posted block updates any meeting
        // state. The IM chat flag is true only for a non-empty groupId.
        if (mMeetingJoinCallback != null
                && response.imGroupInfo != null) {
            mMeetingJoinCallback.onJoinedMeeting(response.imGroupInfo);
        }
        sEnableImChat = response.imGroupInfo != null &&
                !TextUtils.isEmpty(response.imGroupInfo.groupId);
        handler.post(() -> {
            mAudioEnableFromServer = response.isOpenAudio;

            Parameter.CurMeetingInfo curMeetingInfo = response.curMeetingInfo;
            LogUtil.i(TAG, "OnJoinedMeeting:", curMeetingInfo, "-", response.resultCode);
            LogUtil.d(TAG, "response.isOpenAudio:", response.isOpenAudio, ",resultCode:",
                    response.resultCode, ",resultDetail", response.resultDetail, ",");

            LogUtil.d(TAG, "signalingStatus:", signalingStatus);
            // Any non-zero cloud record status counts as recording. Status 1 means paused, so a
            // paused recording still sets mRecordingCloud.
            mRecordingCloud = curMeetingInfo.cloudRecordStatus != 0;
            mPauseCloudRecord = curMeetingInfo.cloudRecordStatus == 1;

            if (mRecordingCloud) {
                mCloudRecordTime = curMeetingInfo.cloudRecordDuration;
            }
            // Ready means this is the first join answer. Meeting means a rejoin, whose user list
            // is merged by checkNewUserList instead of being rebuilt.
            if (signalingStatus == SignalStatus.Ready) {
                // Users, status and RTC room are set up only for result 0. The record call and the
                // SignalingRoomEvent below still run, and the event carries success false.
                if (response.resultCode == 0) {
                    createSignInMembers();
                    signalingStatus = SignalStatus.Meeting;
                    if (mNotifyEvent != null && mNotifyEvent.getReconnectStatus() == 1) {
                        mNotifyEvent.setReconnectStatus(0);
                    }

                    Parameter.FullCustomerInfo[] joiners = response.customerInfoArray;
                    LogUtil.d(TAG, "room user number:", joiners.length);

                    if (curMeetingInfo != null) {
                        LogUtil.d(TAG, "joinMeetingMute:",
                                JsonUtil.toJson(curMeetingInfo),
                                ",eventRemind:",
                                curMeetingInfo.setRemindReceiver);
                    }

                    if (BaseUtil.useRtc()) {
                        SpeechManager.get().clearSubTitle();
                    }
                    meetingStatusInfo = new MeetingInformation(curMeetingInfo, handler.getLooper());
                    LogUtil.d(TAG, "meetingStatusInfo:", meetingStatusInfo.toString());

                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = storeUtil.getDeviceId();
                    }
                    for (Parameter.FullCustomerInfo ctmInfo : joiners) {
                        //1:在会场
                        if (ctmInfo.deviceStatus == 1) {
                            ConferenceUser user = new ConferenceUser(ctmInfo, handler.getLooper());
                            LogUtil.d(TAG, "onJoin customerInfo:", ctmInfo);

                            if (isLocal(ctmInfo)) {
                                user.setLocal(true);
                                conferenceUsers.setLocalUser(user);
                                LogUtil.d(TAG, "onJoin, self, share:",
                                        meetingStatusInfo.allowShare());
                            }
                            // 入会后，需要同步焦点信息 判断焦点是不是当前加入的用户
                            if (UserUtil.equals(this.meetingStatusInfo.getFocusedRtcId(), ctmInfo.customerInfo)) {
                                user.setFocusStatus(true);
                            }
                            // Each added user takes the next color number. clearInternal leaves
                            // mCustomerColor unchanged, so colors keep counting across joins.
                            user.color = mCustomerColor;
                            ++mCustomerColor;
                            conferenceUsers.addUser(user);
                            LogUtil.d(TAG, "add user:", user);
                        }
                    }

                    String meetingId = getMeetingId();
                    // The RTC room is entered only with a non-empty meeting id. Otherwise the join
                    // stays signaling-only.
                    if (BaseUtil.useRtc() && !TextUtils.isEmpty(meetingId)) {
                        RtcManager.get().init2UseFrontCamera();
                        RtcManager.get().initRoom(mMeetingInfo, mRtcId, getLocalUser() == null ? ""
                                : getLocalUser().getMeetingNickName());
                        LogUtil.d(TAG, "rtc enterRoom:", meetingId);
                    } else {
                        LogUtil.w(TAG, "invalid meetingId or is pad controller:", meetingId);
                    }
                }

                recordMeetingInternal(getMeetingId(true),
                        String.valueOf(userId));

                SignalingRoomEvent event = new SignalingRoomEvent(true,
                        response.resultCode == 0,
                        response.resultDetail);
                if (mMeetingJoinCallback != null) {
                    mMeetingJoinCallback.onSignalingRoom(event);
                } else {
                    EventBus.getDefault().post(event);
                }
                if (BaseUtil.useRtc()) {
                    mOriginalInspire = storeUtil.isInspire();
                    if (mOriginalInspire) {
                        RtcManager.get().reportInspire(true);
                    }
                    RtcManager.get().syncCloseAllAudioState();
                }
                if (needAutoLogReport()) {
                    setReReportFeedback("", "", storeUtil.getPhone());
                }
            } else if (signalingStatus == SignalStatus.Meeting) {
                // The local user is read before the merge so the share check below uses the entry
                // that existed before this rejoin.
                ConferenceUser selfUser = getLocalUser();

                if (meetingStatusInfo == null) {
                    return;
                }

                clearSignInfo();
                clearCountDownInfo();

                checkNewUserList(response.customerInfoArray);
                if (selfUser == null) {
                    LogUtil.d(TAG, "onJoinedMeeting local user null");
                    return;
                }

                // The server still lists us as screen sharer while local state shows no share. The
                // stale share is dropped, and the stop is announced before setData can apply it.
                if (UserUtil.equals(selfUser.getRtcUserId(), curMeetingInfo.screenShareInfo)
                        && TextUtils.isEmpty(meetingStatusInfo.getScreenSharedRtcId())) {
                    LogUtil.i(TAG, "screen share is already stopped");
                    curMeetingInfo.screenShareInfo = null;
                    sendCustomerInfoUpdateMessage("030500", "");
                }

                if (curMeetingInfo != null && meetingStatusInfo != null) {
                    meetingStatusInfo.setMeetingPassword(curMeetingInfo.meetingPassword);
                }
                meetingStatusInfo.setData(curMeetingInfo, true);
                LogUtil.d(TAG, "meetingStatusInfo:", meetingStatusInfo.toString());

                // With no share user left, the share switch state returns to 0.
                if (getShareUser() == null) {
                    mSwitchShare = 0;
                }
                final String focusId = getConferenceInfo().getFocusedRtcId();
                if (!TextUtils.isEmpty(focusId)) {
                    ConferenceUser user = getUsersAll().findUser(focusId);
                    user.setFocusStatus(true);
                }
                EventBus.getDefault().post(new RejoinEvent());

                if (BaseUtil.useRtc()) {
                    LogUtil.d(TAG, "meetingTheme:", curMeetingInfo.meetingTheme, ", mCloseAllAduio:", RtcManager.get().getCloseAllAudio());
                    RtcManager.get().syncCloseAllAudioState();
                }
            } else {
                LogUtil.e(TAG, "wrong status when receiving join response!!");
            }

            if (BaseUtil.useRtc()
                    && meetingStatusInfo != null
                    && meetingStatusInfo.getMeetingLanguageArray() != null) {
                for (int item : meetingStatusInfo.getMeetingLanguageArray()) {
                    SpeechManager.get().addTranslateLang(item);
                }
            }
        });
    }

    /**
     * On non-pad devices the local user is matched by userId, deviceId and deviceType. On a pad,
     * only deviceId is compared, against the paired TV, and a missing pairing means no local user.
     */
    private boolean isLocal(Parameter.FullCustomerInfo joiner) {
        if (BaseUtil.isNotPad()) {
            return UserUtil.equals(
                    new Parameter.ComCustomerInfo(userId, deviceId, deviceType),
                    joiner.customerInfo);
        } else {
            Parameter.ComCustomerInfo cominfo = PairManager.get().getTvPairInfo();
            LogUtil.d(TAG, "isLocal tvPairInfo:", cominfo, ",customerInfo", joiner.customerInfo);
            return cominfo != null && TextUtils.equals(cominfo.deviceId, joiner.customerInfo.deviceId);
        }
    }

    private void reportGetUrlFail(int errorCode) {
        LogUtil.d(TAG, "reportGetUrlFail:", errorCode);
        Map<String, String> map = new ArrayMap<>();
        map.put("eventresult", "0");
        map.put("errorcode", String.valueOf(errorCode));
        map.put("errormessage", "");
        // The field is read once into a local, so the null check and the use see the same object
        // even if clearInternal nulls the field meanwhile.
        MeetingRightInfo meetingInfo = mMeetingInfo;
        map.put("globalmeetingid", meetingInfo != null ? meetingInfo.getGlobalMeetingId() : "");
        map.put("meetingid", getMeetingId());
        // shorturl may be null here, since clearInternal resets mShortUrl.
        map.put("shorturl", mShortUrl);
        map.put("invitetype", "5");
        ReportExecutor.getInstance().reportInvite(map);
    }
}
