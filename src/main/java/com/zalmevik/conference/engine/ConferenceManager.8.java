package com.zalmevik.conference.engine;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalnovia.himtgsig.IMtgSignal;
import com.zalnovia.himtgsig.IMtgSignalCallback;
import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.event.MeetingDataApiEvent;
import com.zalmevik.conference.engine.model.AutoLogReport;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.ConferenceUsers;
import com.zalmevik.conference.engine.model.ControlApply;
import com.zalmevik.conference.engine.model.Feedback;
import com.zalmevik.conference.engine.model.MeetingInformation;
import com.zalmevik.conference.engine.model.NotifyEvent;
import com.zalmevik.conference.engine.model.PrivateRoomRange;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.SpeechManager;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.speechrecognize.Translator;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.conferencebase.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ConferenceManager extends IMtgSignalCallback {
    private static ConferenceManager conferenceManager;
    private final ConferenceUsers conferenceUsers;
    public SignalCallback mSignalCallback;
    private ToastCallback mToastCallback;
    private IMtgSignal signaling;
    private final NotifyEvent mNotifyEvent;
    private final Application context;
    private final Handler handler;

    private MeetingInformation meetingStatusInfo;
    public boolean mHaveApplyCloudRecord;
    private SignalStatus signalingStatus;

    private final StoreUtil storeUtil;
    private final int deviceType;

    private HiChatSignalCallback mHiChatSignalCallback;

    /**
     * The default of 5 holds until a system config supplies a positive interval.
     */
    private int heartbeatInterval = 5;
    private int reconnectTimeout;
    private int serviceReportInterval;

    private Parameter.MeetingSysConfig mSysConfigPublic;
    private Parameter.MeetingSysConfig mSysConfigPrivate;

    private Callback<List<Parameter.Contact>> mGetContactsCallback;
    private Callback<Parameter.AppointmentsInfo> mAppointMeetingCallback;
    private Callback<Parameter.MeetingHistoryInfo> mMeetingHistoryCallback;
    private Callback<Boolean> mDownloadHistoryCallback;
    private Callback<Boolean> mDeleteMeetingHistoryCallback;
    private Callback<Boolean> mDeleteMeetingCallback;
    private AddOrUpdateAppointmentMeetingCallback mAddOrUpdateMeetingCallback;
    private List<PrivateRoomRange> mPrivateRoomRanges;
    private List<Feedback> mFeedbackIssues = new ArrayList<>();
    private boolean mAutoLogReport = false;

    /**
     * These are volatile so that reads on threads other than the handler's see the flags set in
     * onGetSysConfig.
     */
    private volatile boolean mHasGetPublicSysConfig = false;
    private volatile boolean mHasGetPrivateSysConfig = false;

    public interface SignalCallback {
        void onBeautyEnable(boolean enable);

        void onVrEnable(boolean enable);
    }

    public interface ToastCallback {
        void onToast(String text, boolean longDuration);
    }

    public interface AddOrUpdateAppointmentMeetingCallback {
        void onAddAppointmentMeeting(Parameter.AppointmentsInfo meetingInfo, int errorCode);

        void onUpdateAppointmentMeeting(int appointmentID, int errorCode);
    }

    public interface HiChatSignalCallback {

        void onLeftMTGBroadcast(ConferenceUser conferenceUser);

        void onErrInvalidToken();

        void onGetSysconfig(Parameter.MeetingSysConfig meetingSysConfig);

        void onMeetingPrivilegeManageResponse(Parameter.PrivilegeResponse privilegeResponse);

        void onMeetingPrivilegeManageBroadcast(Parameter.MeetingPrivilegeBroadcast meetingPrivilegeBroadcast);

        void onGetUserInfo(Parameter.MeetingUserInfo userInfo);
    }

    private enum SignalStatus {
        Idle,
        Joining,
        Ready,
        Meeting,
        Leaving,
        Reconnecting,
        Error;
    }

    @Override
    public void onCustomerPrivilegeApplyResponse(Parameter.PrivilegeResponse privilegeResponse,
                                                 Parameter.ComCustomerInfo customerInfo) {
        // All the work runs on the handler's thread, so signalingStatus and the meeting state are
        // read and changed there rather than on the signaling thread.
        handler.post(() -> {
            String event_code = privilegeResponse.eventCode;
            int result_code = privilegeResponse.resultCode;
            LogUtil.d("ConferenceManager", "onCustomerPrivilegeApplyResponse:", event_code, ", result:", result_code,
                    ", param:", privilegeResponse.eventParam, ", detail:", privilegeResponse.resultDetail);
            // Responses that arrive outside an active meeting are logged and dropped.
            if (signalingStatus != SignalStatus.Meeting) {
                LogUtil.w("ConferenceManager", "OnCustomerPrivilegeApplyResponse signalingStatus:", signalingStatus);
                return;
            }
            if (Parameter.isCustomerApplyValid(event_code)) {
                // A result code of 0 means the request was granted. Any other code counts as
                // refused.
                boolean agree = (result_code == 0);
                LogUtil.d("ConferenceManager", "onCustomerPrivilegeApplyResponse:", event_code, ", success:", agree);
                ConferenceUser responseUser = conferenceUsers.findUser(customerInfo);
                // a responder whose role is not 1 is shown as admin, otherwise as host
                boolean isAdmin = responseUser != null && responseUser.getRole() != 1;
                String adminName = context.getString(isAdmin ? R.string.admin : R.string.host);
                String typeName = "";
                if ("040200".equals(event_code)) {
                    typeName = context.getString(R.string.apply_type_record_s);
                } else if ("040400".equals(event_code)) {
                    typeName = context.getString(R.string.apply_type_audio_s);
                } else if ("040300".equals(event_code)) {
                    typeName = context.getString(R.string.apply_type_share_s);
                } else if ("040500".equals(event_code)) {
                    typeName = context.getString(R.string.apply_type_video_s);
                } else if ("040600".equals(event_code)) {
                    typeName = context.getString(R.string.apply_type_cloud_record_s);
                }
                // An agreed cloud-record request gets its own toast and sets
                // mHaveApplyCloudRecord. Result 100043 reports the request as unsupported,
                // whatever the event. Every other case shows a generic toast, and typeName stays
                // empty for codes not listed above.
                if (agree && "040600".equals(event_code)) {
                    showToast(R.string.have_start_cloud_record, adminName);
                    mHaveApplyCloudRecord = true;
                } else if (result_code == 100043) {
                    mNotifyEvent.notifyCloudRecordUnsupport(context.getString(R.string.request_apply_unsupported));
                } else {
                    showToast(R.string.request_apply_response, adminName,
                            context.getString(agree ? R.string.agree : R.string.no_agree), typeName);
                }
                // Only granted requests are posted to EventBus. Refusals end with the toast.
                if (agree) {
                    EventBus.getDefault().post(privilegeResponse);
                }
            }
        });

    }

    @Override
    public void onCustomerPrivilegeApplyBroadcast(Parameter.PrivilegeBroadcast privilegeBroadcast,
                                                  Parameter.ComCustomerInfo customerInfo) {
        handler.post(() -> {
        LogUtil.d("ConferenceManager", "onCustomerPrivilegeApplyBroadcast:event:",
                privilegeBroadcast.eventCode, ",resultCode:", privilegeBroadcast.resultCode,
                ",param:", privilegeBroadcast.eventParam, ",detail:", privilegeBroadcast.resultDetail,
                ", info:", privilegeBroadcast.applyCustomerInfo.deviceId);
        if (signalingStatus != SignalStatus.Meeting) {
            LogUtil.w("ConferenceManager", "onCustomerPrivilegeApplyBroadcast signalingStatus:", signalingStatus);
            return;
        }

        String event = privilegeBroadcast.eventCode;
        if (Parameter.isCustomerApplyValid(event)) {
            // maps the event code to the apply type
            int type = 3;
            switch (event) {
                case "040200":
                    type = 3;
                    break;
                case "040300":
                    type = 2;
                    break;
                case "040400":
                    type = 1;
                    break;
                case "040500":
                    type = 4;
                    break;
                case "040600":
                    type = 5;
                    break;
            }
            ControlApply controlApply = new ControlApply(type, conferenceUsers.findUser(privilegeBroadcast.applyCustomerInfo));
            LogUtil.w("ConferenceManager", "onCustomerPrivilegeApplyBroadcast remove:", controlApply);
            // The broadcast ends the pending apply of this type for this user, so it is dropped
            // from the meeting's list.
            meetingStatusInfo.removeApply(controlApply);
        }
        });
    }

    /**
     * Errors while formatting the resource are logged and swallowed, so a wrong argument never
     * reaches the caller.
     */
    public void showToast(int resId, Object... param) {
        try {
            showToast(context.getString(resId, param));
        } catch (Exception e) {
            LogUtil.d("ConferenceManager", "showToast e:", e);
        }
    }

    /**
     * When no ToastCallback is set, the text goes out as a local broadcast. Receivers must listen
     * for action "toast" and read the extra "showToast".
     */
    public void showToast(String text) {
        LogUtil.d("ConferenceManager", "showToast");
        if (mToastCallback != null) {
            mToastCallback.onToast(text, false);
        } else {
            LogUtil.d("ConferenceManager", "showToast sendToastBroadcast");
            sendToastBroadcast(text);
        }
    }

    private void sendToastBroadcast(String text) {
        Intent intent = new Intent();
        intent.setAction("toast");
        intent.putExtra("showToast", text);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onCustomerPrivilegeApply(Parameter.CustPrivilegeApply customPrivilegeApply) {
        handler.post(() -> {
        LogUtil.d("ConferenceManager", "onPrivilegeApply:", customPrivilegeApply, ",event", customPrivilegeApply.applyEvent, ",requestId:", customPrivilegeApply.requestId);
        int msgEvent;
        String uid;
        if (customPrivilegeApply.applyCustomerInfo != null) {
            uid = com.zalmevik.conference.rtc.RtcUserUtil.getRtcUserId(customPrivilegeApply.applyCustomerInfo.deviceId,
                    customPrivilegeApply.applyCustomerInfo.deviceType, customPrivilegeApply.applyCustomerInfo.customerId);
        } else {
            // With no applicant info, the lookup runs with an empty id.
            uid = "";
        }
        ConferenceUser conferenceUser = getUsersAll().findUser(uid);
        // maps the event code to the apply type
        switch (customPrivilegeApply.applyEvent) {
            case "040200":
                msgEvent = 3;
                break;
            case "040300":
                msgEvent = 2;
                break;
            case "040400":
                msgEvent = 1;
                break;
            case "040500":
                msgEvent = 4;
                break;
            case "040600":
                msgEvent = 5;
                break;
            default:
                msgEvent = 3;
                break;
        }
        // Only users who are not yet authorized get an apply queued. The requestId is kept with it
        // so it can be matched later.
        if (!conferenceUser.isAuthorized()) {
            ControlApply controlApply = new ControlApply(msgEvent, conferenceUser);
            controlApply.requestId = customPrivilegeApply.requestId;
            meetingStatusInfo.addApply(controlApply);
        }
        });
    }

    public void decodeTransSpeechKey(String key, int type) {
        // The arguments are passed in the reverse order from this method's own parameters: type
        // first, then key.
        signaling.decodeEncryptKey(type, key);
    }

    @Override
    public void onGetSysConfig(Parameter.MeetingSysConfig meetingSysConfig) {
        handler.post(() -> {
            boolean openBeauty;
            boolean openVr;
            if (meetingSysConfig != null) {
                LogUtil.d("ConferenceManager", "OnGetSysConfig:", meetingSysConfig);
                // A config counts as private when its invitationUrl contains "hisense", else
                // public. This test must stay identical to the one in handleSysConfig, or the
                // config would be cached under one slot and its store values written under the
                // other.
                if (!TextUtils.isEmpty(meetingSysConfig.invitationUrl) && meetingSysConfig.invitationUrl.contains("hisense")) {
                    mHasGetPrivateSysConfig = true;
                    mSysConfigPrivate = meetingSysConfig;
                    storeUtil.setSysConfig(2, JsonUtil.toJson(mSysConfigPrivate));
                } else {
                    mHasGetPublicSysConfig = true;
                    mSysConfigPublic = meetingSysConfig;
                    storeUtil.setSysConfig(1, JsonUtil.toJson(mSysConfigPublic));
                }
                // The config is cached and persisted before it is applied and before listeners are
                // told, so listeners can read the stored copy.
                handleSysConfig(meetingSysConfig);
                if (mHiChatSignalCallback != null) {
                    mHiChatSignalCallback.onGetSysconfig(meetingSysConfig);
                }

                // The 4096 system-config event is posted only on this device type. The user-info
                // event 4097 below is posted on every device.
                if (BaseUtil.isZigongPhone()) {
                    EventBus.getDefault().post(new MeetingDataApiEvent(4096, meetingSysConfig));
                }

                // Only the value 1 turns beauty or the virtual background on. Any other value
                // turns it off.
                openBeauty = NumberUtil.str2Int(meetingSysConfig.enableBeauty) == 1;
                openVr = NumberUtil.str2Int(meetingSysConfig.enableVirtualBg) == 1;
                if (mSignalCallback != null) {
                    mSignalCallback.onBeautyEnable(openBeauty);
                    mSignalCallback.onVrEnable(openVr);
                }
            } else {
                LogUtil.w("ConferenceManager", "OnGetSysConfig null");
            }
        });
    }

    private void handleSysConfig(Parameter.MeetingSysConfig meetingSysConfig) {
        if (meetingSysConfig == null) {
            LogUtil.d("ConferenceManager", "handleSysConfig config == null");
            return;
        }
        // 2 for the private server config, 1 for the public one
        int type;
        if (!TextUtils.isEmpty(meetingSysConfig.invitationUrl) && meetingSysConfig.invitationUrl.contains("hisense")) {
            type = 2;
        } else {
            type = 1;
        }
        LogUtil.d("ConferenceManager", "handleSysConfig:", meetingSysConfig);
        // A zero or negative value keeps the previous one, so the heartbeat stays 5 and the other
        // two stay 0 until a config gives a positive value.
        if (meetingSysConfig.heartbeatInterval > 0) {
            heartbeatInterval = meetingSysConfig.heartbeatInterval;
        }
        if (meetingSysConfig.reconnectTimeout > 0) {
            reconnectTimeout = meetingSysConfig.reconnectTimeout;
        }
        if (meetingSysConfig.serviceReportInterval > 0) {
            serviceReportInterval = meetingSysConfig.serviceReportInterval;
        }
        // Unlike the store values written below, these fields and the timers above are single
        // copies shared by the public and private configs, so whichever config arrives last wins.
        mFeedbackIssues = parseFeedbackIssues(meetingSysConfig.feedbackIssues);
        String versionCode = BaseUtil.getVersionCode();
        LogUtil.d("ConferenceManager", "versionCode:", versionCode);
        mAutoLogReport = AutoLogReport.parseAndCheckAutoLogReport(
                meetingSysConfig.autoLogReport, deviceType, versionCode);
        // parse private room range
        parsePrivateRoomRange(meetingSysConfig.privateRoomRange);
        // This local variable shadows the storeUtil field.
        StoreUtil storeUtil = StoreUtil.getInstance();
        storeUtil.setInvitationUrl(meetingSysConfig.invitationUrl, type);
        storeUtil.setTipAskService(meetingSysConfig.tipsAskService, type);
        storeUtil.setTipAskCloudRecord(meetingSysConfig.tipsAskCloudRecord, type);
        storeUtil.setAccountRightsHint(meetingSysConfig.tipsUserRight, type);
        storeUtil.setSelectRoomRangeTips(meetingSysConfig.selectRoomRangeTips, type);
        storeUtil.seUseRandomMeetingId(meetingSysConfig.useRandomMeetingId, type);
        storeUtil.setUseCloudRecord(TextUtils.equals(meetingSysConfig.useCloudRecord, "1"), type);
        storeUtil.setPasswordType(NumberUtil.str2Int(meetingSysConfig.pwdLimit), type);

        // The speech key is decoded as type 2 and the translator key as type 1.
        decodeTransSpeechKey(meetingSysConfig.microSoftSpeechKey, 2);
        decodeTransSpeechKey(meetingSysConfig.microSoftSTranslatorKey, 1);
        storeUtil.setMicroSoftSpeechRegion(meetingSysConfig.microSoftSpeechRegion, type);
        storeUtil.setMicroTransSoftSpeechRegion(meetingSysConfig.microSoftTranslatorRegion, type);
        Translator.TRANS_REGION = meetingSysConfig.microSoftTranslatorRegion;
        // This is sent last, so receivers of "getSysConfig" read store values that are already
        // updated.
        sendBroadCast("getSysConfig");
    }

    private void parsePrivateRoomRange(String privateRoomRange) {
        // Each call replaces the whole list. Ranges from an earlier config are not merged.
        mPrivateRoomRanges = JsonUtil.fromJsonArray(privateRoomRange, PrivateRoomRange[].class);
        LogUtil.d("ConferenceManager", "parsePrivateRoomRange mPrivateRoomRanges:", mPrivateRoomRanges);
    }

    @Override
    public void onGetUserInfo(Parameter.MeetingUserInfo userInfo) {
        handler.post(() -> {
            LogUtil.d("ConferenceManager", "OnGetUserInfo:nickname:", userInfo.nickName, ",meetingId:", userInfo.roomId);
            onUserInfo(userInfo);
            if (mHiChatSignalCallback != null) {
                mHiChatSignalCallback.onGetUserInfo(userInfo);
            }

            EventBus.getDefault().post(new MeetingDataApiEvent(4097, userInfo));
        });
    }

    @Override
    public void onModifyNickname(boolean b) {
        handler.post(() -> {
            LogUtil.d("ConferenceManager", "OnModifyNickname:", b);
            EventBus.getDefault().post(new MeetingDataApiEvent(4098, b));
        });
    }

    @Override
    public void onCustomerMessageBroadcast(Parameter.CustomerMessageBroadcast customerMessageBroadcast) {
        // This is not posted to the handler, so SpeechManager is called on the signaling caller's
        // thread.
        LogUtil.i("ConferenceManager", "onCustomerMessageBroadcast:", customerMessageBroadcast == null ? "" : ("from:" + customerMessageBroadcast.sendCustomer + ", msgId:" + customerMessageBroadcast.messageId));
        if (BaseUtil.useRtc()) {
            SpeechManager.get().onCustomerMessageBroadcast(customerMessageBroadcast);
        }
    }

    @Override
    public void onGetContactsInfo(Parameter.ContactsInfo contactsInfo) {
        LogUtil.d("ConferenceManager", "onGetContactsInfo:num ", contactsInfo != null ? contactsInfo.numMembers : 0);
        if (contactsInfo == null) {
            return;
        }
        ArrayList<Parameter.Contact> contacts = new ArrayList<>();
        Collections.addAll(contacts, contactsInfo.contacts);
        // This is a one-shot callback: it is cleared after the first response, so a pending
        // request must set it before the reply arrives, and any further reply is dropped.
        if (mGetContactsCallback != null) {
            mGetContactsCallback.callback(contacts);
            mGetContactsCallback = null;
        }
    }

    @Override
    public void onAddMeetingAppointment(Parameter.AppointmentsInfo appointment, int error) {
        LogUtil.d("ConferenceManager", "onAddMeetingAppointment:", appointment, ", result:", error);
        if (mAddOrUpdateMeetingCallback != null) {
            mAddOrUpdateMeetingCallback.onAddAppointmentMeeting(appointment, error);
            mAddOrUpdateMeetingCallback = null;
        }
    }

    @Override
    public void onGetMeetingAppointment(Parameter.AppointmentsInfo appointmentsInfo) {
        LogUtil.d("ConferenceManager", "onGetMeetingAppointment:", appointmentsInfo);
        if (mAppointMeetingCallback != null) {
            mAppointMeetingCallback.callback(appointmentsInfo);
            mAppointMeetingCallback = null;
        }
    }

    @Override
    public void onGetMeetingHistoryInfo(Parameter.MeetingHistoryInfo meetingHistoryInfo) {
        LogUtil.d("ConferenceManager", "onGetMeetingHistoryInfo:", "meetingHistoryInfo:", meetingHistoryInfo);
        if (mMeetingHistoryCallback != null) {
            mMeetingHistoryCallback.callback(meetingHistoryInfo);
            mMeetingHistoryCallback = null;
        }
    }

    @Override
    public void onDownLoadHistoryInfo(boolean result) {
        LogUtil.d("ConferenceManager", "onDownLoadHistoryInfo:", "success:", result);
        if (mDownloadHistoryCallback != null) {
            mDownloadHistoryCallback.callback(result);
            mDownloadHistoryCallback = null;
        }
    }

    @Override
    public void onUpdateMeetingAppointment(int appointmentID, int error) {
        LogUtil.d("ConferenceManager", "onUpdateMeetingAppointment:", "result:", error);
        // The callback is not cleared here, unlike in onAddMeetingAppointment, so it also receives
        // every later update response until it is replaced.
        if (mAddOrUpdateMeetingCallback != null) {
            mAddOrUpdateMeetingCallback.onUpdateAppointmentMeeting(appointmentID, error);
        }
    }

    @Override
    public void onDeleteMeetingAppointment(int errorCode, boolean success) {

        // Only the success flag is passed on; errorCode is not forwarded.
        if (mDeleteMeetingCallback != null) {
            mDeleteMeetingCallback.callback(success);
            mDeleteMeetingCallback = null;
        }
    }

    @Override
    public void onDeleteMeetingHistory(int[] array, boolean result) {
        LogUtil.d("ConferenceManager", "onDeleteMeetingHistory b:", result);
        if (mDeleteMeetingHistoryCallback != null) {
            // The callback is kept after use, so each later delete response reaches it too.
            mDeleteMeetingHistoryCallback.callback(result);
        }
    }

    /**
     * 0 means no share, 1 a screen or window share, and 2 a whiteboard share.
     */
    public @interface ShareType {
        int NONE = 0;
        int Screen = 1;
        int Board = 2;
    }

    public @ConferenceManager.ShareType
    int getShareType() {
        MeetingInformation info = conferenceManager.getConferenceInfo();
        int shareType = ShareType.NONE;
        if (info != null) {
            if (!info.hasShare()) {
                shareType = ShareType.NONE;
            } else if (info.getScreenSharedRtcId() != null || info.getWindowSharedRtcId() != null)
                shareType = ShareType.Screen;
            else if (info.getBoardSharedRtcId() != null)
                shareType = ShareType.Board;
        }
        return shareType;
    }

    public boolean isBoardStarter() {
        // This compares references, so when there is no local user and no board share, both sides
        // are null and the result is true.
        return getLocalUser() == getShareUser(ShareType.Board);
    }

    public ConferenceUser getShareUser(@ShareType int type) {
        MeetingInformation info = conferenceManager.getConferenceInfo();
        if (info == null) {
            return null;
        }
        if (type == ShareType.Screen) {
            // a window share takes precedence over a screen share
            if (info.getWindowSharedRtcId() != null) {
                return getUsersAll().findUser(info.getWindowSharedRtcId(), true);
            } else if (info.getScreenSharedRtcId() != null) {
                return getUsersAll().findUser(info.getScreenSharedRtcId(), true);
            }

        } else if (type == ShareType.Board) {
            if (info.getBoardSharedRtcId() != null) {
                return getUsersAll().findUser(info.getBoardSharedRtcId(), true);
            }
        }
        return null;
    }

    /**
     * The order is screen, then window, then whiteboard. This returns null whenever hasShare() is
     * false, even if share ids are still set.
     */
    public ConferenceUser getShareUser() {
        MeetingInformation info = conferenceManager.getConferenceInfo();
        if (info != null) {
            if (!info.hasShare()) {
                return null;
            } else if (info.getScreenSharedRtcId() != null) {
                return getUsersAll().findUser(info.getScreenSharedRtcId(), true);
            } else if (info.getWindowSharedRtcId() != null) {
                return getUsersAll().findUser(info.getWindowSharedRtcId(), true);
            } else if (info.getBoardSharedRtcId() != null) {
                return getUsersAll().findUser(info.getBoardSharedRtcId(), true);
            }
        }
        return null;
    }

}
