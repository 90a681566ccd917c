package com.zalmevik.conference.engine;

import android.app.Application;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalnovia.himtgsig.IMtgSignal;
import com.zalnovia.himtgsig.IMtgSignalCallback;
import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.conference.engine.event.ConferenceErrorEvent;
import com.zalmevik.conference.engine.event.SignalingRoomEvent;
import com.zalmevik.conference.engine.model.AutoToMeetingInfo;
import com.zalmevik.conference.engine.model.ConferenceDeparture;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.ConferenceUsers;
import com.zalmevik.conference.engine.model.Feedback;
import com.zalmevik.conference.engine.model.MeetingInformation;
import com.zalmevik.conference.engine.model.MeetingRequestParam;
import com.zalmevik.conference.engine.model.MeetingRightInfo;
import com.zalmevik.conference.engine.model.NotifyEvent;
import com.zalmevik.conference.engine.model.PrivateRoomRange;
import com.zalmevik.conference.engine.model.SignInMembers;
import com.zalmevik.conference.engine.model.UserRequest;
import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conferencebase.R;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议引擎类 与信令交互的接口类
 */
public class ConferenceManager extends IMtgSignalCallback {
    public static final Object sInfoLock = new Object();
    public static final int MAX_DB_NUM = 100;
    private static final String TAG = "ConferenceManager";
    public static boolean sEnableImChat = false;
    private static ConferenceManager conferenceManager;
    private static volatile boolean sHasGetUserInfo = false;
    private final Application context;
    private final Handler handler;
    private final NotifyEvent mNotifyEvent;
    private final ConferenceUsers conferenceUsers;
    private final ConferenceDeparture conferenceDeparture;
    private final StoreUtil storeUtil;
    private final int deviceType;
    private int appointId;
    private IMtgSignal signaling;
    private MeetingRightInfo mMeetingInfo;   //会中权限信息
    private SignInMembers mSignInMembers;      //签到的所有参会人员信息
    private MeetingInformation meetingStatusInfo;
    private String deviceId;
    private String conferenceId;
    private String mRtcId;
    private int userId;
    /**
     * Each request type keeps only its latest callback in a single field. Starting the same
     * request again before the reply arrives replaces the earlier callback, so only the last
     * caller is answered.
     */
    private AddOrUpdateAppointmentMeetingCallback mAddOrUpdateMeetingCallback;
    private MeetingJoinCallback mMeetingJoinCallback;
    private Callback<Parameter.AppointmentsInfo> mAppointMeetingCallback;
    private Callback<Parameter.MeetingHistoryInfo> mMeetingHistoryCallback;
    private Callback<Boolean> mDeleteMeetingCallback;
    private Callback<Boolean> mDeleteMeetingHistoryCallback;
    private Callback<List<Parameter.Contact>> mGetContactsCallback;
    private Callback<List<Parameter.MeetingContactUser>> mGetMeetingUserCallback;
    private Callback<String> mOnGetShortUrlCallback;
    private Callback<Parameter.SignInInfo> mOnGetSignInfoCallback;
    private Callback<Boolean> mOnSignInfoCallback;
    private Callback<List<Parameter.DepartmentInfo>> mGetDepartmentInfoCallBack;
    private Callback<List<Parameter.MeetingContactUser>> mGetDepartmentUserCallBack;
    private Callback<Boolean> mDownloadHistoryCallback;
    private SignalStatus signalingStatus = SignalStatus.Idle;
    private ToastCallback mToastCallback;
    private boolean purePrivate;
    private String mShortUrl;
    public boolean mRecordingCloud = false;
    public boolean mPauseCloudRecord = false;
    public boolean mHaveApplyCloudRecord = false;
    public long mCloudRecordTime;
    public String mCloudRecordApplyId;
    public int mCloudRecordSpace;
    public int mCloudRecordLayout;
    public volatile boolean mOriginalInspire;
    private volatile int mSwitchShare;
    private volatile int mNetLevel;
    private volatile boolean mHasGetPrivateSysConfig = false;
    private volatile boolean mHasGetPublicSysConfig = false;
    private boolean mAudioEnableFromServer = false;
    private Parameter.MeetingSysConfig mSysConfigPublic, mSysConfigPrivate;
    public SignalCallback mSignalCallback;
    private HiChatSignalCallback mHiChatSignalCallback;
    private List<Feedback> mFeedbackIssues = new ArrayList<>();
    private boolean mAutoLogReport = false;
    public volatile boolean mAutoReportUploaded = false;
    private AutoToMeetingInfo mAutoToMeetingInfo;
    private CountDownTimer mPollingTimer;
    private int mCustomerColor = 0;//客户化颜色
    private List<ConferenceUser> mBoardUserInfos = new ArrayList<>();
    private List<ConferenceUser> mBoardUserInfosServer = new ArrayList<>();//服务端数据
    private List<PrivateRoomRange> mPrivateRoomRanges;
    /**
     * With the default heartbeat of 5, reconnectTimeout is 5 * 6 = 30 and serviceReportInterval is
     * 5. Both are computed once here, so changing heartbeatInterval later does not update them.
     */
    private int heartbeatInterval = 5;
    private int reconnectTimeout = heartbeatInterval * 6;
    private int serviceReportInterval = heartbeatInterval;
    private boolean mHasAttendeePublish = false;
    private boolean mHasRetryRequestMeeting = false;

    private ConferenceManager(@NonNull Application context) {
        this.context = context;
        // The HandlerThread gives this manager one private looper, so every task posted to handler
        // runs one at a time, in posting order, off the main thread. ConferenceUsers,
        // ConferenceDeparture and NotifyEvent get the same looper, so their messages are ordered
        // with the posted tasks.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        conferenceUsers = new ConferenceUsers(handler.getLooper());
        conferenceDeparture = new ConferenceDeparture(handler.getLooper());
        mNotifyEvent = new NotifyEvent(handler.getLooper());
        storeUtil = StoreUtil.getInstance();

        signaling = BaseUtil.getSignal();
        // Only when isNotPad is true is the signaling object given a log path, this instance
        // registered as its callback, and public parameters sent with caller "0". On the other
        // branch none of that happens here and deviceType is fixed to 7.
        if (BaseUtil.isNotPad()) {
            String path = FileUtil.getSignalPath(this.context);
            LogUtil.i(TAG, "log path:", path);
            signaling.init(path);
            signaling.setCallback(this);
            setPublicParameters(getPublicParameter("0"));
            deviceType = BaseUtil.getDeviceType();
            WhiteBoardProxy.setLogPath(FileUtil.getBoardPath(this.context));
        } else {
            deviceType = 7;
        }

        if (BaseUtil.isHiChat()) {
            LogUtil.d(TAG, "HiChatSdk version:", 240009, ",BUILD_TIME:", "2023-03-01 12:07:59");
        }
    }

    /**
     * The class lock makes concurrent first calls build only one instance, using BaseUtil.sApp as
     * its Application.
     */
    public static ConferenceManager get() {
        synchronized (ConferenceManager.class) {
            if (conferenceManager == null) {
                conferenceManager = new ConferenceManager(BaseUtil.sApp);
            }
            return conferenceManager;
        }
    }

    /**
     * The instance is disposed and cleared under the same lock as get(), so the next get() builds
     * a fresh instance with a new HandlerThread.
     */
    public static void destroyInstance() {
        LogUtil.d(TAG, "destroyInstance");
        synchronized (ConferenceManager.class) {
            if (conferenceManager != null) {
                conferenceManager.dispose();
                conferenceManager = null;
                LogUtil.d(TAG, "synchronized destroyInstance");
            }
        }
    }

    /**
     * 设置 toast callback
     *
     * @param toastCallback
     */
    public void setToastCallback(ToastCallback toastCallback) {
        // The assignment happens later on the handler thread, so code reading mToastCallback right
        // after this call returns may still see the old callback.
        this.handler.post(() -> {
            LogUtil.d(TAG, "setToastCallback");
            synchronized (ConferenceManager.this) {
                this.mToastCallback = toastCallback;
            }
        });
    }

    /**
     * 设置device id
     *
     * @param deviceId
     */
    public void setDeviceId(String deviceId) {
        // The id is stored on the handler thread, but getDeviceId reads it directly, so a read
        // right after this call may still return the previous value.
        this.handler.post(() -> {
            LogUtil.d(TAG, "setDeviceId:", deviceId);
            this.deviceId = deviceId;
        });
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    /**
     * Set directly on the caller thread, unlike the handler-posted setters.
     */
    public void setPurePrivate(boolean isPurePrivate) {
        this.purePrivate = isPurePrivate;
    }

    public int getAppointId() {
        return this.appointId;
    }


    public void setPublicParameters(boolean appType) {
        setPublicParameters("0", appType);
    }

    public void setPublicParameters(String caller, boolean appType) {
        LogUtil.d(TAG, "setPublicParameters private:", appType, ",callStack:", BaseUtil.getCallStack());
        // appType true becomes 1 and false becomes 0. The parameters are built and sent on the
        // handler thread.
        this.handler.post(() -> setPublicParameters(getPublicParameter(caller, appType ? 1 : 0)));
    }

    private void setPublicParameters(Parameter.MeetingPublicParameter publicParameter) {
        signaling.setPublicParameter(publicParameter, true);
    }

    public ConferenceDeparture getConferenceDeparture() {
        return conferenceDeparture;
    }

    public NotifyEvent getConferenceEvent() {
        return mNotifyEvent;
    }

    public void clearOpenVideoRequest() {
        this.handler.post(mNotifyEvent::resetCameraHint);
    }

    public void clearOpenAudioRequest() {
        this.handler.post(mNotifyEvent::resetMicHint);
    }

    public void clearSetHostHint() {
        handler.post(mNotifyEvent::resetSetHostByServer);
    }

    public void clearAudioDeviceChangeHint() {
        handler.post(mNotifyEvent::resetAudioDeviceChangeHint);
    }

    public void clearSignInFinishHint() {
        handler.post(mNotifyEvent::resetSignInFinishHint);
    }

    public void clearCloudRecordHint() {
        handler.post(mNotifyEvent::resetCloseCloudRecordHint);
    }

    public void clearRecordUnsupportHint() {
        handler.post(mNotifyEvent::resetRecordUnsupportHint);
    }

    public void clearReconnectStatus() {
        handler.post(mNotifyEvent::resetReconnectStatus);
    }

    public void clearRetrieveHostByStarter() {
        handler.post(mNotifyEvent::resetRetrieveHostByStarter);
    }

    /**
     * 设置是否选择用户
     *
     * @param user
     * @param select
     */
    public void selectUser(final ConferenceUser user, final boolean select) {
        // A null user is ignored; otherwise the layers are rebuilt so the new selection shows.
        handler.post(() -> {
            if (user != null) {
                user.setSelectStatus(select);
                updateLayersInternal(null);
            }
        });
    }

    /**
     * 设置用户为单分屏样式大图
     *
     * @param user
     * @param isMode1
     */
    public void setUserMode(final ConferenceUser user, final boolean isMode1) {
        LogUtil.d(TAG, "setUserMode, user:", ((user == null) ? "null" : user.getDesc()), ", large:", isMode1);
        handler.post(() -> {
            // The current mode-1 user is reset first so at most one user is in mode 1. A null user
            // or isMode1 false only clears it and refreshes the layers.
            ConferenceUser modeOneUser = conferenceUsers.getModeOneUser();
            if (modeOneUser != null) {
                modeOneUser.setUserMode(0);
            }
            if (null != user && isMode1) {
                user.setUserMode(1);
            }
            updateLayersInternal(null);
        });
    }

    /**
     * 获取用户信息
     *
     * @param uid
     * @return
     */
    public ConferenceUser getUser(String uid) {
        // The share user is checked first, so a uid equal to its rtc id returns the share entry,
        // not whatever findUser holds for that id.
        ConferenceUser shareUser = conferenceUsers.getShareUser();
        if (null != shareUser) {
            if (TextUtils.equals(uid, shareUser.getRtcUserId()))
                return shareUser;
        }
        return conferenceUsers.findUser(uid);
    }

    public ConferenceUser getLocalUser() {
        return conferenceUsers.getLocalUser();
    }

    public ConferenceUsers getUsersAll() {
        return conferenceUsers;
    }

    public SignInMembers getSignInMembersAll() {
        return mSignInMembers;
    }

    public MeetingInformation getConferenceInfo() {
        // Read under sInfoLock, the same lock that must be held whenever meetingStatusInfo is
        // replaced, so readers get a consistent reference.
        synchronized (sInfoLock) {
            return this.meetingStatusInfo;
        }
    }

    public MeetingRightInfo getMeetingRightsInfo() {
        return mMeetingInfo;
    }

    public String getMeetingId() {
        return getMeetingId(false);
    }

    public String getLocalRtcId() {
        return mRtcId;
    }

    /**
     * With ignoreStatus false this returns an empty string unless the status is Meeting, so
     * callers get "" while joining, reconnecting or leaving. With true it returns the stored id as
     * is, which is null if none was ever set.
     */
    public String getMeetingId(boolean ignoreStatus) {
        if (ignoreStatus)
            return conferenceId;
        synchronized (ConferenceManager.this) {
            return signalingStatus == SignalStatus.Meeting ? conferenceId : "";
        }
    }

    /**
     * 申请加入会议
     *
     * @param meetingParam
     */
    public void requestMeeting(final MeetingRequestParam meetingParam) {
        requestMeeting(meetingParam, null);
    }

    public void requestMeeting(final MeetingRequestParam meetingParam, MeetingJoinCallback callback) {
        // Stored on the caller thread and replaces any earlier callback; the one-argument overload
        // stores null.
        this.mMeetingJoinCallback = callback;
        // Falls back to the stored device id only when none is set. The fallback is applied
        // through the handler, after this method has already continued.
        if (TextUtils.isEmpty(getDeviceId())) {
            setDeviceId(StoreUtil.getInstance().getDeviceId());
        }
        joinMeetingInternal(meetingParam);
    }

    /**
     * 离开或结束会议
     */
    public void leaveMeeting() {
        // Signaling is left before RTC is quit, both in the same handler task.
        this.handler.post(() -> {
            leaveMeetingInternal();
            // 使用rtc
            if (BaseUtil.useRtc()) {
                RtcManager.get().quitRtcInternal();
            }
        });
    }

    public void manageMeetingRight(final String action, final String rtcId, final String requestId) {
        // This runs as a TaskService background task, not on handler, so it is not ordered with
        // tasks posted to handler.
        TaskService.getInstance().doBackTask(() -> {
            LogUtil.d(TAG, "manageMeetingRight, event:", action, ", toUser:", rtcId, ", param:", requestId, ",sIsPhone:", BaseUtil.isNotPad());
            if (Parameter.isMeetingPrivValid(action)) {
                LogUtil.d(TAG, "manageMeetingRight isMeetingPrivValid");
                Parameter.ComCustomerInfo customerInfo = null;
                // Customer info is built only for a non-empty rtcId; an empty or null rtcId sends
                // null customer info.
                if (!TextUtils.isEmpty(rtcId)) {
                    ConferenceUser user = conferenceUsers.findUser(rtcId);
                    customerInfo = new Parameter.ComCustomerInfo(user.getCustomerId(), user.getDeviceId(), user.getDeviceType());
                }
                // The last argument is true exactly when isNotPad is false; manageApply and
                // responseApply pass the same flag.
                signaling.meetingPrivilegeManage(new Parameter.RequestParameter(action, requestId), customerInfo, !BaseUtil.isNotPad());
                // While reconnecting, sending action "010300" also leaves the meeting locally
                // right after the request goes out.
                if (signalingStatus == SignalStatus.Reconnecting && TextUtils.equals(action, "010300"))
                    leaveMeetingInternal();
            } else {
                LogUtil.d(TAG, "manageMeetingRight, wrong meeting event:", action);
            }
        });
    }

    public void manageApply(final String action, final String requestId) {
        TaskService.getInstance().doBackTask(() -> {
            LogUtil.d(TAG, "manageApply, event:", action, ", param:", requestId);
            if (Parameter.isCustomerApplyValid(action)) {
                signaling.customerPrivilegeApply(new Parameter.RequestParameter(action, requestId), !BaseUtil.isNotPad());
                // Only these four action codes show a toast; other valid codes are sent without
                // one.
                if ("040400".equals(action))
                    showToast(R.string.audio_request_send);
                else if ("040300".equals(action))
                    showToast(R.string.share_request_send);
                else if ("040500".equals(action))
                    showToast(R.string.video_request_send);
                else if ("040600".equals(action))
                    showToast(R.string.record_cloud_request_send);
            } else {
                LogUtil.d(TAG, "manageApply, wrong share event:", action);
            }
        });
    }

    /**
     * 回复customer上层申请
     *
     * @param request
     * @param granted
     */
    public void responseCustomerPrivilegeRequest(@NonNull UserRequest request, boolean granted) {
        LogUtil.d(TAG, "responseCustomerPrivilegeRequest, request:", request.id, ", allow:", granted, ", user:", request.user);
        // Nothing is sent when the request has no user; an empty request id also sends nothing.
        if (request.user == null) {
            return;
        }
        TaskService.getInstance().doBackTask(() -> {
            // Granted selects "031001", rejected selects "031000".
            String event = granted ? "031001" : "031000";
            if (!TextUtils.isEmpty(request.id)) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("request_id", request.id);
                    obj.put("customer_id", request.user.getCustomerId());
                    obj.put("device_id", request.user.getDeviceId());
                    obj.put("device_type", request.user.getDeviceType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String param = obj.toString();
                LogUtil.d(TAG, "responseCustomerPrivilegeRequest param:", param);
                sendCustomerInfoUpdateMessage(event, param);
            }
        });
    }

    /**
     * 上传用户信息
     *
     * @param event
     * @param param
     * @param specifyUsers
     */
    public void applyChangeUserInfo(String event, String param, List<ConferenceUser> specifyUsers) {
        TaskService.getInstance().doBackTask(() -> {
            LogUtil.d(TAG, "applyChangeUserInfo, event:", event, ", param:", param);
            sendCustomerInfoUpdateMessage(event, param, specifyUsers);
        });
    }

    public void applyChangeUserInfo(String event, String param) {
        TaskService.getInstance().doBackTask(() -> {
            LogUtil.d(TAG, "applyChangeUserInfo, event:", event, ", param:", param);
            sendCustomerInfoUpdateMessage(event, param, null);
        });
    }

    /**
     * 向会议信令发送私有消息
     *
     * @param event
     * @param user
     * @param param
     */
    public void manageUserRight(String event, ConferenceUser user, String param) {
        TaskService.getInstance().doBackTask(() -> manageUserRightInternal(event, user, param));
    }

    /**
     * 向会议信令发送个人权限信息
     *
     * @param right
     * @param userId
     * @param userId2
     */
    public void manageUserRight(final String right, final String userId, final String userId2) {
        TaskService.getInstance().doBackTask(() -> {
            ConferenceUser user = conferenceUsers.findUser(userId);
            ConferenceManager.this.manageUserRightInternal(right, user, userId2);
        });
    }

    /**
     * 回复权限申请
     *
     * @param action
     * @param id
     * @param granted
     */
    public void responseApply(final String action, final String id, final boolean granted) {
        TaskService.getInstance().doBackTask(() -> {
            LogUtil.d(TAG, "responseApply, event:", action, ", requestId:", id, (granted) ? " granted" : " rejected");
            if (Parameter.isCustomerApplyValid(action)) {
                // Granted maps to code 1 with "granted", anything else to code 2 with "rejected".
                signaling.custPrivilegeReply(
                        new Parameter.ResponseParameter((granted) ? 1 : 2, (granted) ? "granted" : "rejected"),
                        id,
                        !BaseUtil.isNotPad()
                );
            } else {
                LogUtil.d(TAG, "responseApply wrong event:", action);
            }
        });
    }

    /**
     * 检测用户权限
     *
     * @param right
     * @return
     */
    public boolean checkUserRight(int right) {
        boolean result = false;
        // Only rights 0 to 22 inclusive reach the signaling check; anything outside returns false
        // without calling it.
        if (right >= 0 && right <= 22) {
            result = signaling.checkPrivilege(right);
        } else {
            LogUtil.d(TAG, "checkUserRight wrong right:", right);
        }
        LogUtil.d(TAG, "checkUserRight:", right, ", ", result);
        return result;
    }

    /**
     * 上报自己视频状态
     */
    public void reportLocalVideoStatus() {
        // The event is chosen from the local camera state and sent with an empty param; nothing is
        // sent when there is no local user. The work hops from the handler to a background task.
        this.handler.post(() -> {
            ConferenceUser localUser = getLocalUser();
            if (localUser != null) {
                applyChangeUserInfo((localUser.cameraOn()) ? "031201" : "031200", "");
            }
        });
    }

    /**
     * 添加会议预约
     *
     * @param appointment
     * @param callback
     */
    public void addMeetingAppointment(Parameter.MeetingAppointmentParam appointment, AddOrUpdateAppointmentMeetingCallback callback) {
        addOrUpdateMeetingAppointment(false, appointment, callback);
    }

    public void updateMeetingAppointment(Parameter.MeetingAppointmentParam appointment, AddOrUpdateAppointmentMeetingCallback callback) {
        addOrUpdateMeetingAppointment(true, appointment, callback);
    }

    private void addOrUpdateMeetingAppointment(boolean isEdit, Parameter.MeetingAppointmentParam appointment, AddOrUpdateAppointmentMeetingCallback callback) {
        handler.post(() -> {
            try {
                LogUtil.i(TAG, "addOrUpdateMeetingAppointment:", appointment);
                // The callback is stored before the request is sent. If the call throws, the error
                // is only logged and the callback stays stored.
                this.mAddOrUpdateMeetingCallback = callback;
                if (isEdit) {
                    signaling.updateMeetingAppointment(appointment);
                } else {
                    signaling.addMeetingAppointment(appointment);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.i(TAG, "addOrUpdateMeetingAppointment error", e.getMessage());
            }
        });
    }

    /**
     * 删除会议预约
     *
     * @param id
     * @param callback
     */
    public void deleteMeetingAppointment(final int id, final Callback callback) {
        TaskService.getInstance().doBackTask(() -> {
            LogUtil.d(TAG, "deleteMeetingAppointment ", "appointmentId:", id);
            mDeleteMeetingCallback = callback;
            // In JlClass builds the delete also carries the third-party token and "classroom".
            if (BaseUtil.isJlClass())
                signaling.deleteMeetingAppointment(id, StoreUtil.getInstance().getThirdToken(), "classroom");
            else
                signaling.deleteMeetingAppointment(id);
        });
    }

    public void deleteMeetingHistory(int[] ids, Callback callback) {
        TaskService.getInstance().doBackTask(() -> {
            // Only the first id is logged, or 0 when the array is null or empty; the array itself
            // is passed on unchanged.
            LogUtil.d(TAG, "deleteHistoryMeeting ", "id:", (ids == null || ids.length <= 0) ? 0 : ids[0]);
            mDeleteMeetingHistoryCallback = callback;
            signaling.deleteMeetingHistory(ids);
        });
    }

    /**
     * 获取会议预约列表
     *
     * @param param
     * @param callback
     */
    public void getMeetingAppointments(Parameter.GetAppointmentParam param, final Callback<Parameter.AppointmentsInfo> callback) {
        this.handler.post(() -> {
            LogUtil.d(TAG, "getMeetingAppointments:", param);
            this.mAppointMeetingCallback = callback;
            signaling.getMeetingAppointments(param);
        });
    }

    /**
     * 获取 获取账号下所有联系人信息
     *
     * @param limit
     * @param contactId
     * @param callback
     */
    public void getContactsInfo(int limit, long contactId, final Callback<List<Parameter.Contact>> callback) {
        handler.post(() -> {
            LogUtil.i(TAG, "getContactsInfo");
            mGetContactsCallback = callback;
            signaling.getContactsInfo(limit, contactId);
        });
    }


    /**
     * 获取账号下所有曾经呼过的用户信息
     *
     * @param updatedAt
     * @param callback
     */
    public void getFrequentUsers(int updatedAt, final Callback<List<Parameter.MeetingContactUser>> callback) {
        handler.post(() -> {
            LogUtil.i(TAG, "getFrequentUsers page:", updatedAt);
            mGetMeetingUserCallback = callback;
            signaling.getFrequentUsers(updatedAt);
        });
    }


    /**
     * 获取企业通讯录
     *
     * @param departmentId
     * @param departmentName
     * @param callback
     */
    public void getDepartmentInfo(String departmentId, String departmentName, final Callback<List<Parameter.DepartmentInfo>> callback) {
        handler.post(() -> {
            // departmentName is only logged and is not sent to signaling.
            LogUtil.i(TAG, "getDepartmentInfo id:", departmentId, " ,name:", departmentName);
            mGetDepartmentInfoCallBack = callback;
            signaling.getDepartmentInfo(departmentId);
        });
    }


    /**
     * 获取部门子用户信息
     *
     * @param departmentId
     * @param departmentName
     * @param updatedAt
     * @param callback
     */
    public void getDepartmentUsers(String departmentId, String departmentName, int updatedAt, final Callback<List<Parameter.MeetingContactUser>> callback) {
        handler.post(() -> {
            LogUtil.i(TAG, "getDepartmentUsers page:", updatedAt, " ,id:", departmentId, " ,name:", departmentName);
            mGetDepartmentUserCallBack = callback;
            signaling.getDepartmentUsers(departmentId, updatedAt);
        });
    }

    public interface MeetingJoinCallback {
        void onJoinedMeeting(Parameter.IMGroupInfo groupInfo);

        void onConferenceError(ConferenceErrorEvent event);

        void onSignalingRoom(SignalingRoomEvent event);

        void onSigPassword();
    }

    public interface ToastCallback {
        void onToast(String msg, boolean longToast);
    }

    public interface SignalCallback {
        void onVrEnable(boolean enable);

        void onBeautyEnable(boolean beauty);
    }

    public interface HiChatSignalCallback {

        void onMeetingPrivilegeManageResponse(Parameter.PrivilegeResponse response);//回复被授权人

        void onMeetingPrivilegeManageBroadcast(Parameter.MeetingPrivilegeBroadcast broadcast);//广播信息给所有人

        void onErrInvalidToken();//token失效

        void onGetUserInfo(Parameter.MeetingUserInfo meetingUserInfo);//更新用户信息

        void onLeftMTGBroadcast(ConferenceUser user);//离开会议广播

        void onGetSysconfig(Parameter.MeetingSysConfig meetingSysConfig);//获取系统配置
    }

    public interface AddOrUpdateAppointmentMeetingCallback {
        void onAddAppointmentMeeting(Parameter.AppointmentsInfo info, int status);
        void onUpdateAppointmentMeeting(int meetingId, int status);
    }

    /**
     * getMeetingId treats only Meeting as being in a meeting; every other state yields an empty
     * id.
     */
    private enum SignalStatus {
        Idle,
        Joining,
        Ready,
        Meeting,
        Leaving,
        Reconnecting,
        Error
    }
}
