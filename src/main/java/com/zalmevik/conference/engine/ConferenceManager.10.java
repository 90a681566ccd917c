package com.zalmevik.conference.engine;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import androidx.core.content.ContextCompat;

import com.zalnovia.himtgsig.IMtgSignal;
import com.zalnovia.himtgsig.IMtgSignalCallback;
import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.event.ConferenceErrorEvent;
import com.zalmevik.conference.engine.event.SignalingRoomEvent;
import com.zalmevik.conference.engine.model.ConferenceDeparture;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.MeetingInformation;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NumberUtil;

public class ConferenceManager extends IMtgSignalCallback {

    private final Application context;
    private final Handler handler;
    private final StoreUtil storeUtil;
    private final ConferenceDeparture conferenceDeparture;
    public SignalCallback mSignalCallback;
    private IMtgSignal signaling;
    private HiChatSignalCallback mHiChatSignalCallback;
    private SignalStatus signalingStatus;
    private MeetingInformation meetingStatusInfo;
    /**
     * Volatile so that a level written by setNetLevel on one thread is seen by readers on other
     * threads.
     */
    private volatile int mNetLevel;
    private int reconnectTimeout;
    private int serviceReportInterval;

    public void setReReportFeedback(String content, String issues, String phone) {
        int mNewRecoverState = storeUtil.getRecoverState();
        // Sets only bit 1 (value 2) and keeps every other bit, so a stored state of 0x5 becomes
        // 0x7; clearReReportFeedback uses the same mask.
        mNewRecoverState |= (1 << 1);

        LogUtil.d("ConferenceManager", "setReReportFeedback newFlag:", Integer.toHexString(mNewRecoverState), ",", mNewRecoverState);
        storeUtil.setRecoverState(mNewRecoverState);

        // Null arguments are stored as empty strings, so the stored feedback fields are never
        // null.
        if (content == null) {
            content = "";
        }
        if (issues == null) {
            issues = "";
        }
        if (phone == null) {
            phone = "";
        }

        storeUtil.setFeedbackContent(content);
        storeUtil.setFeedbackIssues(issues);
        storeUtil.setFeedbackPhone(phone);
    }

    public void clearReReportFeedback() {
        // Uses the same 1 << 1 mask that setReReportFeedback sets, and then empties the three
        // feedback fields it wrote.
        int resetFlag = NumberUtil.resetRecoverState(1 << 1, storeUtil.getRecoverState());
        LogUtil.i("ConferenceManager", "clearReReportFeedback resetFlag", Integer.toHexString(resetFlag), ",", resetFlag);
        storeUtil.setRecoverState(resetFlag);
        storeUtil.setFeedbackContent("");
        storeUtil.setFeedbackIssues("");
        storeUtil.setFeedbackPhone("");
    }

    private boolean checkCameraPermission() {
        final boolean hasCameraPermission = ContextCompat.checkSelfPermission(this.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        LogUtil.i("ConferenceManager", "checkCameraPermission hasCameraPermission:", hasCameraPermission);
        return hasCameraPermission;
    }

    private boolean checkAudioPermission() {
        final boolean hasAUdioPermission = ContextCompat.checkSelfPermission(this.context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        // RtcManager is queried only when RTC is in use, and only for the log line; it does not
        // change the result.
        LogUtil.i("ConferenceManager", "checkAudioPermission hasAUdioPermission:", hasAUdioPermission, ",mCloseAllAduio:", BaseUtil.useRtc() ? RtcManager.get().getCloseAllAudio() : "");
        return hasAUdioPermission;
    }

    public boolean isIdleSignalingStatus() {
        return this.signalingStatus == SignalStatus.Idle;
    }

    public boolean isSignalIdle() {
        // Unlike isIdleSignalingStatus, this also counts Error as idle.
        return this.signalingStatus == SignalStatus.Error || this.signalingStatus == SignalStatus.Idle;
    }

    public void clearShareScreen() {
        // The shared screen id is cleared only while reconnecting; in any other state this call
        // does nothing.
        if (signalingStatus == SignalStatus.Reconnecting) {
            meetingStatusInfo.setScreenSharedRtcId(null);
            LogUtil.i("ConferenceManager", "stopScreenCapture when reconnecting");
        }
    }

    public int getReconnectTimeout() {
        return reconnectTimeout;
    }

    public int getServiceReportInterval() {
        return serviceReportInterval;
    }

    public void setDepartureForDisconnected() {
        // Posted to the handler, so the departure is recorded later on the handler's thread, not
        // before this method returns.
        handler.post(() -> conferenceDeparture.setDeparture(
                4, ""));
    }

    public void setNetLevel(int networkLevel) {
        this.mNetLevel = networkLevel;
    }

    public Handler getHandler() {
        return handler;
    }

    public IMtgSignal getSignaling() {
        return signaling;
    }

    public void setHiChatSignalCallback(HiChatSignalCallback callback) {
        this.mHiChatSignalCallback = callback;
    }

    public void setSignalCallback(SignalCallback mSignalCallback) {
        this.mSignalCallback = mSignalCallback;
    }

    public boolean isEnableVr(boolean isPrivate) {
        Parameter.MeetingSysConfig config = getSysConfig(isPrivate);
        LogUtil.d("ConferenceManager", "isEnableVr config is null:", config == null, ",isPrivate:", isPrivate);
        // A missing config counts as enabled; otherwise only a value that str2Int turns into 1
        // enables it.
        return config == null || NumberUtil.str2Int(config.enableVirtualBg) == 1;
    }

    /**
     * 是否打开美颜
     */
    public boolean isEnableBeauty(boolean isPrivate) {
        Parameter.MeetingSysConfig config = getSysConfig(isPrivate);
        LogUtil.d("ConferenceManager", "isEnableBeauty config is null:", config == null, ",isPrivate:", isPrivate);
        //没查询到系统默认是打开
        return config == null || NumberUtil.str2Int(config.enableBeauty) == 1;
    }

    private enum SignalStatus {
        Idle,
        Joining,
        Ready,
        Meeting,
        Leaving,
        Reconnecting,
        Error,
    }

    /**
     * Customer message responses and channel open or close events are ignored here.
     */
    @Override
    public void onCustomerMessageResponse(Parameter.CustomerMessageResponse responseBean) {

    }

    @Override
    public void onMessageChannelClosed(boolean result) {

    }

    @Override
    public void onMessageChannelOpened(boolean result) {

    }

    public interface ToastCallback {

        void onToast(String msg, boolean longDuraion);
    }

    public interface MeetingJoinCallback {
        void onConferenceError(final ConferenceErrorEvent error);

        void onSignalingRoom(SignalingRoomEvent event);

        void onSigPassword();

        void onJoinedMeeting(Parameter.IMGroupInfo data);

    }

    public interface AddOrUpdateAppointmentMeetingCallback {
        void onAddAppointmentMeeting(Parameter.AppointmentsInfo data, int index);

        void onUpdateAppointmentMeeting(int id, int status);
    }

    public interface RtcAllUsersReportCallback {

        void onRtcAllUsersReport();
    }

    /**
     * Plain int constants: 0 means no share, 1 screen, 2 board.
     */
    public @interface ShareType {

        int NONE = 0;

        int Screen = 1;

        int Board = 2;
    }

    public interface RtcConnectionCallback {
        void onConnection(boolean isAutolink, boolean isSuccess);
    }

    public interface HiChatSignalCallback {

        void onErrInvalidToken();

        void onGetSysconfig(Parameter.MeetingSysConfig data);

        void onGetUserInfo(Parameter.MeetingUserInfo data);

        void onLeftMTGBroadcast(ConferenceUser data);

        void onMeetingPrivilegeManageResponse(Parameter.PrivilegeResponse data);

        void onMeetingPrivilegeManageBroadcast(Parameter.MeetingPrivilegeBroadcast data);
    }

    public interface SignalCallback {

        void onVrEnable(boolean isEnable);

        void onBeautyEnable(boolean isEnable);
    }
}
