package com.zalmevik.conference.engine;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.zalnovia.himtgsig.IMtgSignalCallback;
import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.model.ConferenceDeparture;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.ConferenceUsers;
import com.zalmevik.conference.engine.model.MeetingInformation;
import com.zalmevik.conference.engine.model.MeetingRightInfo;
import com.zalmevik.conference.engine.model.NotifyEvent;
import com.zalmevik.conference.engine.model.OpenOrCloseVideoEvent;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.engine.utils.UserUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conferencebase.R;

import org.greenrobot.eventbus.EventBus;

public class ConferenceManager extends IMtgSignalCallback {
    public interface HiChatSignalCallback {
        void onGetUserInfo(Parameter.MeetingUserInfo info);

        void onGetSysconfig(Parameter.MeetingSysConfig conf);

        void onMeetingPrivilegeManageBroadcast(Parameter.MeetingPrivilegeBroadcast broadcast);

        void onLeftMTGBroadcast(ConferenceUser user);

        void onErrInvalidToken();

        void onMeetingPrivilegeManageResponse(Parameter.PrivilegeResponse response);
    }

    private final Application context;
    private String mRtcId;
    private HiChatSignalCallback mHiChatSignalCallback;
    private SignalStatus signalingStatus;
    private final Handler handler;
    private MeetingRightInfo mMeetingInfo;
    private final NotifyEvent mNotifyEvent;
    private MeetingInformation meetingStatusInfo;
    private final ConferenceUsers conferenceUsers;
    private final ConferenceDeparture conferenceDeparture;


    private enum SignalStatus {
        Idle,
        Joining,
        Ready,
        Meeting,
        Leaving,
        Reconnecting,
        Error
    }


    @Override
    public void onCustomerPrivilegeManageResponse(Parameter.CustomerPrivilegeResponse response, Parameter.ComCustomerInfo toUser) {
        // The work is posted to the handler, so every model change in this class happens on that
        // one thread, in order of arrival. The status check runs when the task executes, not when
        // the callback arrives, so a response that lands after the meeting has ended is dropped.
        handler.post(() -> {
            LogUtil.d("ConferenceManager", "OnCustomerPrivilegeManageResponse:", "eventCode:", response.eventCode, ",resultCode:", response.resultCode, ",eventParam:", response.eventParam, ",resultDetail:", response.resultDetail);

            if (signalingStatus != SignalStatus.Meeting) {
                LogUtil.w("ConferenceManager", "onCustomerPrivilegeManageResponse signalingStatus:", signalingStatus);
                return;
            }

            conferenceUsers.getLocalUser();
            ConferenceUser toUserModel = null;
            if (toUser != null) {
                LogUtil.d("ConferenceManager", " to customerId:", toUser.customerId, ",deviceId:", toUser.deviceId, ",deviceType:", toUser.deviceType);
                toUserModel = conferenceUsers.findUser(toUser);
            }

            if (response.resultCode == 0) {
                switch (response.eventCode) {
                    case "020100": {
                        ConferenceUser finalToUserModel = toUserModel;
                        // Role 1 is exclusive. Every role-1 user in getUsersAll() is demoted to 3
                        // before the target gets 1, so at most one user holds role 1 afterwards.
                        getUsersAll().getModels(base -> {
                            ConferenceUser user = (ConferenceUser) base;
                            if (user.getRole() == 1)
                                user.setRole(3);
                        });
                        if (finalToUserModel != null) {
                            finalToUserModel.setRole(1);
                            if (finalToUserModel.isLocal() && BaseUtil.isNotPad())
                                showToast(R.string.you_have_taken_back_the_host);
                        }
                    }
                    break;
                    case "020101":
                        if (toUserModel != null) {
                            toUserModel.setRole(2);
                        }
                        break;
                    case "020102":
                    case "021001":
                        if (toUserModel != null) {
                            toUserModel.setRole(3);
                        }
                        break;
                    case "021000":
                        if (toUserModel != null) {
                            toUserModel.setRole(4);
                            // A role-4 remote user has its stream subscription closed. The local
                            // user has no remote subscription to close.
                            if (BaseUtil.useRtc() && !toUserModel.isLocal()) {
                                RtcManager.get().closeSubscribe(toUserModel.getRtcUserId());
                            }
                        }
                        break;
                    case "020701":
                        // Only one user can be focused. The previous focus and any manual
                        // selection are cleared before the target is focused.
                        ConferenceUser selectedFocusUser = conferenceUsers.getFocusedUser();
                        if (null != selectedFocusUser) {
                            selectedFocusUser.setFocusStatus(false);
                        }
                        ConferenceUser curSelected = conferenceUsers.getSelectUser();
                        if (curSelected != null) {
                            curSelected.setSelectStatus(false);
                        }
                        if (null != toUserModel) {
                            toUserModel.setFocusStatus(true);
                        }
                        break;
                    case "020700":
                        selectedFocusUser = conferenceUsers.getFocusedUser();
                        if (null != selectedFocusUser) {
                            selectedFocusUser.setFocusStatus(false);
                        }
                        break;
                }
            } else if ("021001".equals(response.eventCode) && response.resultCode == 100041) {
                showToast(R.string.guest_max);
            } else if (response.resultCode == 100048 || response.resultCode == 100049) {
                Intent intent = new Intent();
                // The result code goes into the extra so the receiver can tell the two failure
                // codes apart. LocalBroadcastManager delivers it within this process only.
                intent.putExtra("setHostAdminExtra", response.resultCode);
                intent.setAction("setHostAdminFail");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if (response.resultCode == 100014) {
                showToast(context.getString(R.string.unauthorized));
            }

            // This second switch runs after the role switch above, for success and for 100040.
            // 100040 sets isAgree to false, so the refusal strings are used. Any other non-zero
            // result only logs here.
            if (response.resultCode == 0 || response.resultCode == 100040) {
                boolean isAgree = response.resultCode == 0;
                // If the target is not in the user list, the toast falls back to a generic noun
                // instead of failing.
                String toNickName = (toUserModel == null ? context.getString(R.string.object) : toUserModel.getName());
                switch (response.eventCode) {
                    case "020201":
                        showToast(isAgree ? R.string.agree_open_mic : R.string.refuse_open_mic, toNickName);
                        break;
                    case "020301":
                        showToast(isAgree ? R.string.agree_open_camera : R.string.refuse_open_camera, toNickName);
                        break;
                    case "020900":
                        // An accepted 020900 reuses the open-mic wording; only a refusal has its
                        // own string.
                        if (isAgree) showToast(R.string.agree_open_mic, toNickName);
                        else showToast(R.string.refuse_speak, toNickName);
                        break;
                }
            } else {
                LogUtil.e("ConferenceManager", "onCustomerPrivilegeManageResponse unexpected error:", response.resultCode, ", ", response.eventParam);
            }


        });
    }

    @Override
    public void onCustomerPrivilegeManageBroadcast(Parameter.CustomerPrivilegeBroadcast broadcast, Parameter.ComCustomerInfo toUser) {
        // As with the response callback, all model updates run on the handler thread and are
        // dropped unless the status is still Meeting when the task runs.
        handler.post(() -> {
            LogUtil.d("ConferenceManager", "onCustomerPrivilegeManageBroadcast:", "eventCode:", broadcast.eventCode, ",eventParam:", broadcast.eventParam);

            if (signalingStatus != SignalStatus.Meeting) {
                LogUtil.w("ConferenceManager", "onCustomerPrivilegeManageBroadcast signalingStatus:", signalingStatus);
                return;
            }

            ConferenceUser localUser = conferenceUsers.getLocalUser();
            if (localUser == null) {
                LogUtil.d("ConferenceManager", "onCustomerPrivilegeManageBroadcast localUser == null");
                return;
            }

            ConferenceUser applyUserModel = null;
            if (broadcast.applyCustomerInfo != null) {
                applyUserModel = conferenceUsers.findUser(broadcast.applyCustomerInfo);
                if (null != applyUserModel) {
                    LogUtil.d("ConferenceManager", "applyUser:", applyUserModel.getDesc());
                }
            }

            ConferenceUser toUserModel = null;
            if (toUser != null) {
                LogUtil.d("ConferenceManager", " to customerId:", toUser.customerId, ",deviceId:", toUser.deviceId, ",deviceType:", toUser.deviceType);
                toUserModel = conferenceUsers.findUser(toUser);
            }

            // Cases store their notice here instead of showing it. It is shown once at the end,
            // and only when the target resolved to a known user. Cases that return early never
            // reach that point.
            String toastContent = null;
            switch (broadcast.eventCode) {
                case "020100":
                    // retrieve == 1 selects the take-back path. Any other value, including a
                    // missing key, takes the transfer path further down.
                    final int models = JsonUtil.parseSignalParamInt(broadcast.eventParam, "retrieve");
                    LogUtil.d("ConferenceManager", "retrieve:", models, ",applyUser:", applyUserModel, ",toUser:", toUserModel);
                    if (models == 1) {
                        if (!applyUserModel.isLocal() || !BaseUtil.isNotPad()) {
                            ConferenceUser finalApplyUserModel = applyUserModel;
                            getUsersAll().getModels(base -> {
                                ConferenceUser user = (ConferenceUser) base;
                                if (user.getRole() == 1) {
                                    user.setRole(3);
                                    // This flag is raised only when the local user loses role 1 to
                                    // someone else, not when it takes the role back itself.
                                    if (user.isLocal() && !finalApplyUserModel.isLocal()) {
                                        mNotifyEvent.setRetrieveHostByStarter(true);
                                    }
                                }
                            });
                            if (null != applyUserModel) {
                                applyUserModel.setRole(1);
                            }
                        }
                        // On the take-back path the transfer block below is always skipped. A
                        // local applicant on a pad gets the toast directly and returns, which
                        // bypasses the shared toast at the end.
                        if (BaseUtil.isNotPad() || !applyUserModel.isLocal()) {
                            break;
                        } else {
                            showToast(R.string.you_have_taken_back_the_host);
                            return;
                        }
                    }
                    // In a transfer, the current host is demoted to 3 before the target is
                    // promoted to 1, which keeps role 1 exclusive. With no known applicant and the
                    // local user as target, a server-assigned notice is raised instead.
                    if (null != applyUserModel) {
                        ConferenceUser hostGoingToBeTakenOff = getUsersAll().getHostUser();
                        if (hostGoingToBeTakenOff != null) {
                            hostGoingToBeTakenOff.setRole(3);
                            if (toUserModel != null && toUserModel.isLocal()) {
                                toastContent = context.getString(R.string.transfer_notice, hostGoingToBeTakenOff.getMeetingNickName());
                            }
                        }
                    } else if (UserUtil.equals(localUser.getRtcUserId(), toUser)) {
                        mNotifyEvent.setSetHostByServer(context.getString(R.string.you_become_host));
                    }
                    if (toUserModel != null) {
                        toUserModel.setRole(1);
                        if (BaseUtil.useRtc()) {
                            RtcManager.get().updateMediaStatusForRightsChanged(toUserModel);
                        }
                    }
                    break;
                case "020101":
                    // Role 2 is also exclusive: any existing role-2 user is demoted to 3 first.
                    conferenceUsers.getModels(base -> {
                        ConferenceUser user = (ConferenceUser) base;
                        if (user.getRole() == 2)
                            user.setRole(3);
                    });
                    if (null != toUserModel) {
                        toUserModel.setRole(2);
                        if (BaseUtil.useRtc()) {
                            RtcManager.get().updateMediaStatusForRightsChanged(toUserModel);
                        }
                        if (toUserModel.isLocal()) {
                            toastContent = context.getString(R.string.set_manager_notice);
                        }
                    }
                    break;
                case "020102":
                    if (null != toUserModel) {
                        toUserModel.setRole(3);
                        if (toUserModel.isLocal()) {
                            toastContent = context.getString(R.string.remove_manager_notice);
                        }
                    }
                    break;
                case "021001":
                    if (toUserModel != null) {
                        toUserModel.setRole(3);
                        if (BaseUtil.useRtc()) {
                            RtcManager.get().updateMediaStatusForRightsChanged(toUserModel);
                            // After promotion to role 3, a remote user whose audio is not muted is
                            // resumed in playback.
                            if (!toUserModel.isLocal() && !toUserModel.isAudioMute()) {
                                RtcManager.get().muteRemoteAudio(toUserModel.getRtcUserId(), false);
                            }
                        }
                    }
                    break;
                case "021000":
                    if (toUserModel != null) {
                        toUserModel.setRole(4);
                        if (BaseUtil.useRtc() && !toUserModel.isLocal()) {
                            RtcManager.get().closeSubscribe(toUserModel.getRtcUserId());
                        }
                    }
                    break;
                case "020200":
                    // Only the local target is muted. For other targets the broadcast leaves local
                    // state unchanged.
                    if (toUser != null && UserUtil.equals(localUser.getRtcUserId(), toUser)) {
                        if (BaseUtil.useRtc()) {
                            RtcManager.get().muteLocalAudioInternal(true);
                        }
                        toastContent = context.getString(R.string.mute_other_notice, getRoleString(applyUserModel));
                    }
                    break;
                case "020201":
                case "020900": {
                    // 020201 and 020900 share this flow and differ only in their strings. A local
                    // applicant who targets itself gets the request prompt. A local applicant who
                    // targets someone else gets a sent notice. Any other applicant prompts only
                    // when the local user is the target.
                    boolean isOpenAudio = "020900".equals(broadcast.eventCode);
                    if (toUser != null) {
                        if (UserUtil.equals(localUser.getRtcUserId(), applyUserModel)) {
                            if (UserUtil.equals(applyUserModel.getRtcUserId(), toUserModel)) {
                                mNotifyEvent.requestMic(applyUserModel, context.getString(isOpenAudio ? R.string.request_speak : R.string.request_audio, getRoleString(applyUserModel)), broadcast.eventCode, broadcast.requestId);
                            } else {
                                toastContent = context.getString(isOpenAudio ? R.string.send_speak_notice : R.string.send_mute_other_notice);
                            }
                        } else {
                            if (UserUtil.equals(localUser.getRtcUserId(), toUser)) {
                                mNotifyEvent.requestMic(applyUserModel, context.getString(isOpenAudio ? R.string.request_speak : R.string.request_audio, getRoleString(applyUserModel)), broadcast.eventCode, broadcast.requestId);
                            }
                        }
                        LogUtil.d("ConferenceManager", "OpenOtherAudio:", broadcast.requestId);
                    }
                }
                break;
                case "020301": {
                    if (toUser != null) {
                        if (UserUtil.equals(localUser.getRtcUserId(), applyUserModel)) {
                            if (UserUtil.equals(applyUserModel.getRtcUserId(), toUserModel)) {
                                mNotifyEvent.requestCamera(applyUserModel, context.getString(R.string.request_video, getRoleString(applyUserModel)), broadcast.eventCode, broadcast.requestId);
                            } else if (BaseUtil.isNotPad()) {
                                toastContent = context.getString(R.string.send_camera_other_notice);
                            }
                        } else if (UserUtil.equals(localUser.getRtcUserId(), toUser)) {
                            ConferenceUser toMiniUserModel = getUsersAll().findUser(toUser);
                            if (null != applyUserModel) {
                                toMiniUserModel.setMuteVideoByRtcUserId("");
                            }
                            mNotifyEvent.requestCamera(applyUserModel, context.getString(R.string.request_video, getRoleString(applyUserModel)), broadcast.eventCode, broadcast.requestId);
                        }
                        LogUtil.d("ConferenceManager", "OpenOtherVideo");
                    }
                }
                break;
                case "020300":
                    if (UserUtil.equals(localUser.getRtcUserId(), toUser)) {
                        if (BaseUtil.useRtc()) {
                            RtcManager.get().stopLocalVideoInternal();
                        }
                        if (null != applyUserModel) {
                            // This records which user closed the local camera.
                            toUserModel.setMuteVideoByRtcUserId(applyUserModel.getRtcUserId());
                            toastContent = context.getString(R.string.close_camera_other_notice, getRoleString(applyUserModel));
                        }
                    }
                    break;
                case "020202":
                    if (!BaseUtil.useRtc()) {
                        showToast(context.getString(R.string.cancel_mute_other_notice, context.getString(R.string.host)));
                    } else if (localUser != null && !localUser.micOn()) {
                        // When audio is closed for everyone, or the mic permission is missing, the
                        // handler returns with the mic still muted and shows no toast.
                        if (RtcManager.get().getCloseAllAudio() || !checkAudioPermission()) {
                            return;
                        } else {
                            showToast(context.getString(R.string.cancel_mute_other_notice, context.getString(R.string.host)));
                            RtcManager.get().muteLocalAudio(false);
                        }
                    }
                    break;
                case "020302":
                    if (BaseUtil.isNotPad()) {
                        if (localUser != null && !localUser.cameraOn()) {
                            // Without camera permission the handler returns without a toast.
                            // Otherwise opening is requested through EventBus rather than started
                            // here. On a pad only the notice is shown.
                            if (!checkCameraPermission()) {
                                return;
                            }
                            showToast(context.getString(R.string.open_camera_other_notice, context.getString(R.string.host)));
                            OpenOrCloseVideoEvent event = new OpenOrCloseVideoEvent();
                            event.open = true;
                            EventBus.getDefault().post(event);
                        }
                    } else {
                        showToast(context.getString(R.string.open_camera_other_notice, context.getString(R.string.host)));
                    }
                    break;
                case "020500":
                    if (UserUtil.equals(localUser.getRtcUserId(), toUser)) {
                        // The status is reset before RTC is torn down and the departure is
                        // recorded with code 1.
                        resetSignalingStatus();
                        if (BaseUtil.useRtc()) {
                            RtcManager.get().quitRtcInternal();
                        }
                        String departureDesc = context.getString(R.string.remove_notice, getRoleString(applyUserModel));
                        conferenceDeparture.setDeparture(1, departureDesc);
                    } else {
                        if (null != toUserModel) {
                            // A removed remote user is unsubscribed before being dropped from the
                            // list, and only then reported to the callback.
                            if (BaseUtil.useRtc()) {
                                RtcManager.get().closeSubscribe(toUserModel.getRtcUserId());
                            }
                            conferenceUsers.removeUser(toUserModel);
                            if (null != mHiChatSignalCallback) {
                                mHiChatSignalCallback.onLeftMTGBroadcast(toUserModel);
                            }
                        }
                    }
                    break;
                case "020600":
                    String newNickName = JsonUtil.parseSignalParamStr(broadcast.eventParam, "meeting_nick_name");
                    // An empty nickname is ignored. A change with no known applicant uses the
                    // invalid-nickname wording. Only the local user's QoS report takes the new
                    // name.
                    if (!TextUtils.isEmpty(newNickName) && toUserModel != null) {
                        toUserModel.setMeetingNickName(newNickName);
                        if (toUserModel.isLocal()) {
                            toastContent = (applyUserModel == null) ? context.getString(R.string.meeting_nickname_invalid_toast, toUserModel.getMeetingNickName()) : context.getString(R.string.modify_nickname_notice, getRoleString(applyUserModel), toUserModel.getMeetingNickName());
                            if (BaseUtil.useRtc()) {
                                RtcManager.get().updateQosReportInfo(mMeetingInfo, mRtcId, newNickName);
                            }
                        }
                    }
                    break;
                // 020800, 021200 and any unknown code are ignored. The cases after default are
                // still matched by their labels.
                case "020800":
                case "021200":
                default:
                    break;
                case "020700":
                    if (toUserModel != null) {
                        toUserModel.setFocusStatus(false);
                        updateLayersInternal(null);
                    }
                    if (UserUtil.equals(localUser.getRtcUserId(), applyUserModel)) {
                        if (BaseUtil.isNotPad()) {
                            toastContent = context.getString(R.string.cancel_focus_video_tip);
                        }
                    } else if (toUserModel != null) {
                        toastContent = context.getString(R.string.broadcast_video_cancel, toUserModel.getMeetingNickName());
                    }
                    break;
                case "020701":
                    ConferenceUser selectedFocusUser = conferenceUsers.getFocusedUser();
                    if (UserUtil.equals(localUser.getRtcUserId(), applyUserModel)) {
                        LogUtil.d("ConferenceManager", "SetAllLookAtHim same applyer, current focus:", selectedFocusUser);
                        // If the local user re-focuses the user who is already focused, the
                        // handler returns: nothing is cleared and no toast is shown.
                        if (toUserModel != null && toUserModel.equals(selectedFocusUser)) {
                            LogUtil.e("ConferenceManager", "SetAllLookAtHim same applyer, already focused");
                            return;
                        }
                    }
                    // Focus is exclusive and also clears any manual selection before the target is
                    // focused.
                    if (null != selectedFocusUser) {
                        selectedFocusUser.setFocusStatus(false);
                    }
                    ConferenceUser curSelected = conferenceUsers.getSelectUser();
                    if (null != curSelected) {
                        curSelected.setSelectStatus(false);
                    }
                    if (null != toUserModel) {
                        toUserModel.setFocusStatus(true);
                        updateLayersInternal(null);
                    }
                    if (UserUtil.equals(localUser.getRtcUserId(), applyUserModel)) {
                        if (BaseUtil.isNotPad()) {
                            toastContent = context.getString(R.string.focus_video_tip);
                        }
                    } else {
                        if (UserUtil.equals(localUser.getRtcUserId(), toUserModel)) {
                            toastContent = context.getString(R.string.set_focus_notice, getRoleString(applyUserModel));
                        } else if (toUserModel != null) {
                            toastContent = context.getString(R.string.broadcast_video_to_everyone, toUserModel.getMeetingNickName());
                        }
                    }
                    break;
                case "021400":
                    // sign_role is applied only when the local user is the target. For any other
                    // target the value is forced to 1.
                    final int role = JsonUtil.parseSignalParamInt(broadcast.eventParam, "sign_role");
                    if (null != toUserModel && toUserModel.isLocal()) {
                        getConferenceInfo().setIsPartyA(role);
                    } else {
                        getConferenceInfo().setIsPartyA(1);
                    }
                    break;
                case "020401":
                    LogUtil.d("ConferenceManager", "close share screen by host/manager");
                    // 关闭屏幕共享
                    if (null != meetingStatusInfo) {
                        if (BaseUtil.useRtc()) {
                            // The remote sub-stream is stopped with the stored id before that id
                            // is cleared, so this order must not be swapped.
                            RtcManager.get().execStopRemoteSubStream(meetingStatusInfo.getScreenSharedRtcId());
                        }
                        meetingStatusInfo.setScreenSharedRtcId(null);
                    }

                    // The notice is suppressed when the local user closed the share itself.
                    if (!UserUtil.equals(applyUserModel.getRtcUserId(), getLocalUser())) {
                        toastContent = StringUtils.jointString(getRoleOrNick(applyUserModel), context.getString(R.string.close_share_screen));
                    }
                    break;
                case "020402":
                    // 关闭窗口共享
                    if (null != meetingStatusInfo) {
                        if (BaseUtil.useRtc()) {
                            RtcManager.get().execStopRemoteSubStream(meetingStatusInfo.getWindowSharedRtcId());
                        }
                        meetingStatusInfo.setWindowSharedRtcId(null);
                    }

                    if (!UserUtil.equals(applyUserModel.getRtcUserId(), getLocalUser())) {
                        toastContent = StringUtils.jointString(getRoleOrNick(applyUserModel), context.getString(R.string.close_share_screen));
                    }
                    break;
                case "020403":
                    // 关闭白板共享
                    if (null != meetingStatusInfo) {
                        meetingStatusInfo.setBoardSharedRtcId(null);
                    }

                    if (!UserUtil.equals(applyUserModel.getRtcUserId(), getLocalUser())) {
                        if (BaseUtil.isSign())
                            toastContent = context.getString(R.string.end_contract);
                        else
                            toastContent = StringUtils.jointString(getRoleOrNick(applyUserModel), context.getString(R.string.close_share_board));
                    }
                    break;
            }

            // A notice is shown only when the target resolved to a known user, even if a case has
            // set toastContent.
            if (null != toastContent && null != toUserModel) {
                showToast(toastContent);
            }
        });
    }
}
