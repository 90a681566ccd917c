package com.zalmevik.conference.engine;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.zalnovia.himtgsig.IMtgSignalCallback;
import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.event.ConferenceErrorEvent;
import com.zalmevik.conference.engine.event.MeetingDataApiEvent;
import com.zalmevik.conference.engine.event.SigPasswordEvent;
import com.zalmevik.conference.engine.event.SignalingRoomEvent;
import com.zalmevik.conference.engine.model.ConferenceDeparture;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.ConferenceUsers;
import com.zalmevik.conference.engine.model.MeetingInformation;
import com.zalmevik.conference.engine.model.NotifyEvent;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.engine.utils.UserUtil;
import com.zalmevik.conference.rtc.RtcErrorHandler;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conferencebase.R;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the meeting signalling callbacks, keeps the signalling status, the user list and the
 * departure reason in step with them, and forwards results to the join callback or EventBus.
 */
public class ConferenceManager extends IMtgSignalCallback {

    /**
     * Read and reset by getCloseCloudRecordTip.
     */
    public boolean mHaveApplyCloudRecord;

    private final Application context;
    private MeetingJoinCallback mMeetingJoinCallback;
    private HiChatSignalCallback mHiChatSignalCallback;


    private enum SignalStatus {
        Idle, Joining, Ready, Meeting, Leaving, Reconnecting, Error
    }

    /**
     * Written only inside handler-posted blocks in this class.
     */
    private SignalStatus signalingStatus;

    private final Handler handler;

    private final ConferenceDeparture conferenceDeparture;
    private final ConferenceUsers conferenceUsers;

    private final NotifyEvent mNotifyEvent;

    /* current meeting status info. */
    private MeetingInformation meetingStatusInfo;

    /* Start from 0, each user might have a unique color identifier.*/
    private int mCustomerColor = 0;

    //过智能白板上传的user
    private List<ConferenceUser> mBoardUserInfos = new ArrayList<>();
    private int userId;
    /**
     * Request callbacks kept until a reply or failure arrives through onStatus.
     */
    private Callback<List<Parameter.Contact>> mGetContactsCallback;
    private Callback<List<Parameter.MeetingContactUser>> mGetMeetingUserCallback;
    private Callback<Parameter.SignInInfo> mOnGetSignInfoCallback;
    private Callback<Boolean> mOnSignInfoCallback;

    @Override
    public void onStatus(@Parameter.Status int status, int code, int methodId) {
        // Every signalling callback is re-posted to this handler, so the status checks and updates
        // here run in post order on the handler's thread, not on the thread that delivered the
        // callback.
        handler.post(() -> {
            LogUtil.d("ConferenceManager", "onStatus: ", status, " ", code, ", methodId:", methodId, ", status:", signalingStatus);
            ConferenceErrorEvent event = null;
            switch (status) {
                case 100:
                    if (BaseUtil.useRtc())
                        RtcManager.get().quitRtcInternal();

                    signalingStatus = SignalStatus.Idle;
                    // A departure already set to 4 (network loss) is kept, so a later status 100
                    // does not overwrite it with 2.
                    if (conferenceDeparture.getDeparture().getEvent() != 4) {
                        conferenceDeparture.setDeparture(2, "");
                    }

                    break;
                case 101:
                    // On pads, the environment switch is skipped while reconnecting and for codes
                    // 1006 and 10002.
                    if (!BaseUtil.isNotPad() && signalingStatus != SignalStatus.Reconnecting && code != 1006 && code != 10002) {
                        switchSignalEnv(false);
                    }
                    if (code != 100047 && !Parameter.isMeetingApi(methodId)
                            && signalingStatus != SignalStatus.Meeting && signalingStatus != SignalStatus.Reconnecting) {
                        recordMeetingInternal(getMeetingId(true), String.valueOf(userId));
                    }
                    // The order of this chain decides each code's meaning. 100006 in Meeting or
                    // Reconnecting is a normal finish; in any other state it reaches the error
                    // list below. 100005 while Reconnecting is a network departure, in other
                    // states except Meeting it is an error event, and in Meeting it falls through
                    // to the generic branch.
                    if (code == 100044 && (signalingStatus == SignalStatus.Reconnecting || signalingStatus == SignalStatus.Meeting)) {
                        // 被踢
                        if (BaseUtil.useRtc())
                            RtcManager.get().quitRtcInternal();
                        String description = context.getString(R.string.you_are_kicked);
                        conferenceDeparture.setDeparture(1, description);
                    } else if (code == 100005 && signalingStatus == SignalStatus.Reconnecting) {
                        // 网络断开
                        if (BaseUtil.useRtc())
                            RtcManager.get().quitRtcInternal();
                        conferenceDeparture.setDeparture(4, "");
                    } else if (code == 100006 && (signalingStatus == SignalStatus.Reconnecting || signalingStatus == SignalStatus.Meeting)) {
                        // 正常结束
                        if (BaseUtil.useRtc())
                            RtcManager.get().quitRtcInternal();
                        String description = context.getString(R.string.meeting_finished);
                        conferenceDeparture.setDeparture(2, description);
                    } else if (code == 100024) {
                        //需要会议密码
                        if (this.mMeetingJoinCallback != null) {
                            this.mMeetingJoinCallback.onSigPassword();
                        } else {
                            EventBus.getDefault().post(new SigPasswordEvent());
                        }
                        signalingStatus = SignalStatus.Idle;
                    } else if (code == 100006 || code == 100002 || code == 100054 || code == 100022 || code == 100023 || code == 100008 ||
                            code == 100045 || code == 100046 || code == 100053 || code == 100047 || code == 100051 || (code == 100005 && signalingStatus != SignalStatus.Meeting)
                            || (code == 501 && methodId == 1)) {
                        signalingStatus = SignalStatus.Idle;
                        sendConferenceErrorEvent(code);
                    } else if (code == 20000) {
                        if (this.mHiChatSignalCallback != null) {
                            this.mHiChatSignalCallback.onErrInvalidToken();
                        }
                        // The invalid-token event is posted even when a HiChat callback exists, so
                        // both listeners are notified.
                        MeetingDataApiEvent meetingDataApiEvent = new MeetingDataApiEvent(4099, null);
                        EventBus.getDefault().post(meetingDataApiEvent);
                    } else if (code == 20001) {
                        sendErrorToast(code);
                    } else if (code == 10201 && mGetContactsCallback != null) {
                        mGetContactsCallback.callback(null);
                    } else {
                        if (!Parameter.isMeetingApi(methodId)) {
                            setAutoToMeetingInfo(null);
                        }
                        if (methodId == 61) {
                            sendErrorToast(-1, methodId);
                            reportGetUrlFail(code);
                            // This early return skips the move to Error and the error event below,
                            // so a failure of method 61 only shows a toast and is reported.
                            return;
                        } else if (methodId == 65) {
                            if (this.mGetMeetingUserCallback != null) {
                                this.mGetMeetingUserCallback.callback(null);
                                // This callback is cleared after one failure reply, so it fires at
                                // most once per request. The sign-in callbacks are not cleared
                                // here.
                                this.mGetMeetingUserCallback = null;
                            }
                        } else if (methodId == 71) {
                            sendErrorToast(code);

                            if (this.mOnSignInfoCallback != null) {
                                this.mOnSignInfoCallback.callback(false);
                            }
                        } else if (methodId == 70) {
                            if (code == 10224) {
                                sendErrorToast(code);
                            }
                            if (mOnGetSignInfoCallback != null) {
                                Parameter.SignInInfo signInInfo = new Parameter.SignInInfo();
                                signInInfo.signCode = String.valueOf(code);
                                mOnGetSignInfoCallback.callback(signInInfo);
                            }
                        }

                        // Only the first non-meeting-API failure moves to Error and builds an
                        // event. Later failures in Error send no more events until the status
                        // changes again.
                        if (signalingStatus != SignalStatus.Error && !Parameter.isMeetingApi(methodId)) {
                            signalingStatus = SignalStatus.Error;
                            if (BaseUtil.useRtc())
                                RtcManager.get().quitRtcInternal();
                            event =
                                    new ConferenceErrorEvent(
                                            0,
                                            65540,
                                            203,
                                            "signaling error event");

                            sendErrorToast(code);
                            LogUtil.d("ConferenceManager", "doErrorLeave");
                            conferenceDeparture.setDeparture(2, "");
                        }
                    }
                    break;
                case 103:
                    if (code == 150) {
                        // A reconnect that starts while joining or ready keeps that status, so
                        // only an established meeting becomes Reconnecting. Code 151 always sets
                        // Meeting, whatever the status was before.
                        if (signalingStatus != SignalStatus.Joining && signalingStatus != SignalStatus.Ready) {
                            signalingStatus = SignalStatus.Reconnecting;
                        }
                        LogUtil.d("ConferenceManager", "Parameter.ReconnectStatus.ReconnectStart:", signalingStatus);
                        mNotifyEvent.setReconnectStatus(1);
                    } else if (code == 151) {
                        LogUtil.d("ConferenceManager", "Parameter.ReconnectStatus.ReconnectEnd");
                        signalingStatus = SignalStatus.Meeting;
                        mNotifyEvent.setReconnectStatus(0);
                    }
                    break;
                case 104:
                    LogUtil.d("ConferenceManager", "StatusDisconnected");
                    // A disconnect after the room was entered counts as a network departure (4).
                    // Earlier disconnects are reported as error 100006 instead. Either way the
                    // status ends as Idle.
                    if (signalingStatus == SignalStatus.Ready || signalingStatus == SignalStatus.Meeting
                            || signalingStatus == SignalStatus.Leaving || signalingStatus == SignalStatus.Reconnecting) {
                        // 网络断开
                        if (BaseUtil.useRtc())
                            RtcManager.get().quitRtcInternal();
                        conferenceDeparture.setDeparture(4, "");
                    } else {
                        sendConferenceErrorEvent(100006);
                    }
                    signalingStatus = SignalStatus.Idle;
                    break;
                default:
                    break;

            }
            // Only the generic error branch of status 101 sets an event. Every other path ends
            // here without dispatching anything.
            if (event == null) {
                return;
            }
            if (this.mMeetingJoinCallback != null) {
                this.mMeetingJoinCallback.onConferenceError(event);
            } else {
                EventBus.getDefault().post(event);
            }
        });
    }

    public String getCloseCloudRecordTip() {
        // the local user created the meeting
        boolean isKeeper = (this.meetingStatusInfo != null && TextUtils.equals(StoreUtil.getInstance().getCustomerId(), String.valueOf(this.meetingStatusInfo.creatorId)));
        // The local user is the keeper when the stored customer id matches the creator id as text.
        // The keeper always gets the reminder. Anyone else gets it once per application for cloud
        // recording, because the flag is cleared on read. Otherwise the result is "".
        if (isKeeper) {
            return context.getString(R.string.phone_check_recording_file_remind);
        } else {
            if (this.mHaveApplyCloudRecord) {
                this.mHaveApplyCloudRecord = false;
                return context.getString(R.string.get_record_video_remind);
            }
        }

        return "";
    }

    private void sendErrorToast(int code) {
        sendErrorToast(code, -1);
    }

    private void sendErrorToast(int code, int methodId) {
        Intent intent = new Intent();
        intent.setAction("errorToast");
        // -1 is the sentinel for "omit this extra". A real code or method id of -1 can't be sent,
        // and sendErrorToast(-1, methodId) sends only the method id.
        if (code != -1) {
            intent.putExtra("showErrorToast", code);
        }
        if (methodId != -1) {
            intent.putExtra("showErrorMethodToast", methodId);
        }
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    @Override
    public void onJoinedMTGBroadcast(final Parameter.JoinedMeetingBroadcast jmt) {
        handler.post(() -> {
            LogUtil.d("ConferenceManager", "OnJoinedMTGBroadcast:", jmt.addCustomerInfo.customerInfo.deviceId, "-",
                    jmt.addCustomerInfo.meetingNickName, "-", jmt.addCustomerInfo.customerInfo.customerId);
            LogUtil.d("ConferenceManager", "signalingStatus:", signalingStatus);
            // Join broadcasts are ignored unless the meeting is fully established. Broadcasts that
            // arrive while joining or reconnecting add no user.
            if (signalingStatus == SignalStatus.Meeting) {
                if (jmt.addCustomerInfo != null) {
                    LogUtil.d("ConferenceManager", "OnJoinedMTGBroadcast audioInsert:", jmt.addCustomerInfo.audioInsert, ",addCustomerInfo:", jmt.addCustomerInfo);
                }
                // Allocate a user.
                ConferenceUser user = new ConferenceUser(jmt.addCustomerInfo, handler.getLooper());
                user.color = mCustomerColor;
                mCustomerColor++;
                conferenceUsers.addUser(user);

                if (BaseUtil.useRtc())
                    RtcManager.get().updateRtcInfo(user);

                if (!user.isLocal() && noticeInOut()) {
                    String message = StringUtils.jointString(user.getMeetingNickName(), context.getString(R.string.add_conference));
                    showToast(message);
                }

                if (BaseUtil.isNotPad()) {
                    updateLayersInternal(null);
                }
                LogUtil.d("ConferenceManager", "addUser rtcId:", user.getRtcUserId());
            } else {
                LogUtil.e("ConferenceManager", "wrong status when receiving user join broadcast!!");
            }
        });
    }

    @Override
    public void onLeaveMTGResponse(Parameter.ResponseParameter rsp) {
        handler.post(() -> {
            LogUtil.d("ConferenceManager", "OnLeaveMTGResponse:", rsp.resultCode, "-", rsp.resultDetail);
            {
                // Any non-zero leave result leaves the status in Error, but RTC is quit and the
                // room event is sent in both cases.
                if (rsp.resultCode == 0) {//leave success
                    signalingStatus = SignalStatus.Idle;
                } else {
                    signalingStatus = SignalStatus.Error;
                }
                if (BaseUtil.useRtc())
                    RtcManager.get().quitRtcInternal();

                SignalingRoomEvent event = new SignalingRoomEvent(false, rsp.resultCode == 0, rsp.resultDetail);
                // When a join callback is set, it receives the event instead of EventBus; the two
                // are never both notified.
                if (this.mMeetingJoinCallback != null)
                    this.mMeetingJoinCallback.onSignalingRoom(event);
                else
                    EventBus.getDefault().post(event);
                LogUtil.d("ConferenceManager", "OnLeaveMTGResponse done");
            }
        });
    }

    @Override
    public void onLeftMTGBroadcast(final Parameter.LeftMeetingBroadcast lmt) {
        handler.post(() -> {
            Parameter.ComCustomerInfo cinfo = lmt.customerInfo;
            LogUtil.i("ConferenceManager", "OnLeftMTGBroadcast:", cinfo.deviceId, "-", cinfo.customerId, "-", lmt.leaveType);
            if (signalingStatus == SignalStatus.Meeting) {
                // The user is looked up before removal so its RTC id and nickname are still
                // available for substream and subscription cleanup.
                ConferenceUser leaveUser = conferenceUsers.findUser(cinfo);
                if (BaseUtil.isHiChat() && mHiChatSignalCallback != null) {
                    mHiChatSignalCallback.onLeftMTGBroadcast(leaveUser);
                }
                if (leaveUser != null) {
                    if (!leaveUser.isLocal() && noticeInOut()) {
                        String message = StringUtils.jointString(
                                leaveUser.getMeetingNickName(), context.getString(R.string.leave_meeting));
                        showToast(message);
                    }
                    if (BaseUtil.useRtc()) {
                        if (meetingStatusInfo != null) {
                            // The remote substream is stopped only if the leaving user owned the
                            // current screen share or window share.
                            boolean closeRemoteSubStream = UserUtil.equals(meetingStatusInfo.getScreenSharedRtcId(), leaveUser) || UserUtil.equals(meetingStatusInfo.getWindowSharedRtcId(), leaveUser);
                            if (closeRemoteSubStream) {
                                LogUtil.d("ConferenceManager", "leave user close substream");
                                RtcManager.get().execStopRemoteSubStream(leaveUser.getRtcUserId());
                            }
                        }
                        RtcManager.get().closeSubscribe(leaveUser.getRtcUserId());
                    }

                    ConferenceUser user = conferenceUsers.removeUser(cinfo);
                    LogUtil.d("ConferenceManager", "onLeftMTGBroadcast removeUser leaveUser:", leaveUser, ",user:", user);

                    if (mBoardUserInfos != null && mBoardUserInfos.contains(leaveUser)) {
                        mBoardUserInfos.remove(leaveUser);
                        LogUtil.d("ConferenceManager", "enableboard user leave");
                    }

                    String message = StringUtils.jointString(
                            leaveUser.getMeetingNickName(), " ", context.getString(R.string.leave_meeting));

                    updateLayersInternal(null);

                    // On pads, a leave broadcast for the local user ends the meeting locally with
                    // departure 2.
                    if (!BaseUtil.isNotPad()) {
                        if (leaveUser.isLocal()) {
                            leaveMeetingInternal();
                            conferenceDeparture.setDeparture(2, "");
                        }
                    }
                } else {
                    LogUtil.w("ConferenceManager", "OnLeftMTGBroadcast can not find leave user. deviceId:", cinfo.deviceId,
                            ", deviceType:", cinfo.deviceType, ", customerId:", cinfo.customerId);
                }
            } else {
                LogUtil.e("ConferenceManager", "wrong status when receiving user left broadcast!!");
            }
        });
    }

    /**
     * With no meeting info, eventRemind defaults to 1. Mode 1 notifies authorized users, 2
     * notifies role 1 and 3 notifies role 2. Without a local user there is never a notice.
     */
    private boolean noticeInOut() {
        MeetingInformation mtgInfo = getConferenceInfo();
        ConferenceUser user = getLocalUser();
        int eventRemind = mtgInfo == null ? 1 : mtgInfo.getEventRemind();

        if (user != null) {
            if (eventRemind == 1 && user.isAuthorized()
                    || eventRemind == 2 && user.getRole() == 1
                    || eventRemind == 3 && user.getRole() == 2)
                return true;
        }

        return false;
    }

    @Override
    public void onMeetingPrivilegeManageResponse(Parameter.PrivilegeResponse response) {
        handler.post(() -> {
            // the password update carries the password in its parameters
            LogUtil.d("ConferenceManager", "OnMeetingPrivilegeManageResponse:", "eventCode:", response.eventCode,
                    ",resultCode:", response.resultCode, ",eventParam:",
                    "010100".equals(response.eventCode) ? "***" : response.eventParam, ",resultDetail:", response.resultDetail);

            // Privilege responses are dropped outside Meeting, so state changes made while
            // reconnecting are not applied here.
            if (signalingStatus != SignalStatus.Meeting) {
                LogUtil.w("ConferenceManager", "onMeetingPrivilegeManageResponse wrong signalingStatus:", signalingStatus);
                return;
            }

            String code = response.eventCode;
            if (response.resultCode == 0) {
                MeetingInformation info = meetingStatusInfo;
                switch (code) {
                    case "010300":  //leave meeting
                        resetSignalingStatus();
                        if (BaseUtil.useRtc())
                            RtcManager.get().quitRtcInternal();
                        conferenceDeparture.setDeparture(2, "");
                        break;
                    case "010100"://update psd
                        String psd = JsonUtil.parseSignalParamStr(response.eventParam, "password");
                        // An empty or missing password in the parameters leaves the stored
                        // password unchanged.
                        if (!TextUtils.isEmpty(psd)) {
                            info.setMeetingPassword(psd);
                        }
                        break;
                    case "010101"://remove psd
                        info.setMeetingPassword(null);
                        break;
                    // Join-mute codes 010400, 010401 and 010402 map to modes 0, 1 and 2.
                    case "010400":
                        info.setJoinMute(0);
                        break;
                    case "010401":
                        info.setJoinMute(1);
                        break;
                    case "010402":
                        info.setJoinMute(2);
                        break;
                    case "010600"://disable share
                        info.setMeetingAllowShare(false);
                        break;
                    case "010601"://enable share
                        info.setMeetingAllowShare(true);
                        break;
                    case "010700"://disable microphone
                        info.setAudioSwitchEnable(false);
                        break;
                    case "010701"://enable microphone
                        info.setAudioSwitchEnable(true);
                        break;
                    case "010710"://disable camera
                        info.setVideoSwitchEnable(false);
                        break;
                    case "010711"://enable camera
                        info.setVideoSwitchEnable(true);
                        break;
                    case "010900":
                        if (BaseUtil.isNotPad()) {
                            showToast(R.string.send_mute_remove);
                        }

                        break;
                    case "010901":
                        if (BaseUtil.isNotPad()) {
                            showToast(R.string.send__mute_all);
                        }

                        break;
                    case "010910":
                        if (BaseUtil.isNotPad()) {
                            showToast(R.string.send_video_close);
                        }

                        break;
                    case "010911":
                        if (BaseUtil.isNotPad()) {
                            showToast(R.string.send_video_open);
                        }

                        break;
                    case "011800"://disable watermark
                        info.setWatermarkOn(false);
                        break;
                    case "011801"://enable watermark
                        info.setWatermarkOn(true);
                        break;
                    case "011901"://start sign in
                        ConferenceUser user = getLocalUser();
                        if (user != null) {
                            user.setCompleteSignIn(true);
                        }

                        break;
                    case "011900":
                        break;
                    case "011902":
                        break;
                    case "012002": //countdown start
                        info.setMeetingCountdownStart(true);
                        break;
                    case "012000"://countdown stop
                        info.setMeetingCountdownStart(false);
                        break;
                    case "010500":
                        break;
                    default:
                        break;
                }

            } else {
                // Specific failure codes get their own message. Any other result code is turned
                // into text by RtcErrorHandler.
                if (("010402".equals(code) || "010400".equals(code))
                        && response.resultCode == 100042) {
                    showToast(R.string.mute_mode_not_allowed);
                } else if ("011301".equals(code)
                        && response.resultCode == 100038) {
                    showToast(R.string.error_39);

                } else if ("011901".equals(code)) {
                    showToast(R.string.launch_check_in_unsuccessfully);
                } else if ("011900".equals(code)) {
                    showToast(R.string.end_check_in_unsuccessfully);
                } else if ("012202".equals(code)) {
                    showToast(R.string.cloud_record_unsuccessfully);
                } else if (response.resultCode == 100014) {
                    showToast(context.getString(R.string.unauthorized));
                } else {
                    showToast(RtcErrorHandler.error2String(response.resultCode));
                }
            }
        });

        // This runs on the calling thread straight away, outside the posted block. The HiChat
        // listener can therefore see the response before the meeting info has been updated, and it
        // gets it even when the status is not Meeting or the result is a failure.
        if (mHiChatSignalCallback != null) {
            mHiChatSignalCallback.onMeetingPrivilegeManageResponse(response);
        }
    }

    /**
     * When set, this receives the room, error and password events in place of the matching
     * EventBus posts.
     */
    public interface MeetingJoinCallback {
        void onSignalingRoom(SignalingRoomEvent event);

        void onConferenceError(ConferenceErrorEvent event);

        void onJoinedMeeting(Parameter.IMGroupInfo info); //join success

        void onSigPassword();
    }

    public interface HiChatSignalCallback {
        void onLeftMTGBroadcast(ConferenceUser leaveUser);

        void onMeetingPrivilegeManageResponse(Parameter.PrivilegeResponse response);

        void onGetSysconfig(Parameter.MeetingSysConfig sysConfig);

        void onErrInvalidToken();

        void onGetUserInfo(Parameter.MeetingUserInfo userInfo);

        void onMeetingPrivilegeManageBroadcast(Parameter.MeetingPrivilegeBroadcast broadcast);
    }
}
