/*
 * Drives a meeting over a signaling SDK. Requests such as join, leave, privilege and info updates,
 * appointments, contacts and system config go out through an IMtgSignal. The SDK's answers arrive
 * by overriding IMtgSignalCallback, and most are posted to one private HandlerThread, where they
 * update the shared models: ConferenceUsers, MeetingInformation, MeetingRightInfo, NotifyEvent and
 * ConferenceDeparture. A private SignalStatus field gates that work, and most in-meeting callbacks
 * are dropped unless it is Meeting. A join runs requestMeeting, joinMeetingInternal,
 * doJoinMeetingInternal, then onRequestMeeting (Joining to Ready) and onJoinedMeeting (Ready to
 * Meeting). Outcomes reach the UI through a MeetingJoinCallback when one is set, otherwise through
 * EventBus, local broadcasts and toasts.
 */
package com.zalmevik.conference.engine;

import android.app.Application;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalnovia.himtgsig.IMtgSignal;
import com.zalnovia.himtgsig.IMtgSignalCallback;
import com.zalnovia.account.Constants;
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
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.conference.engine.utils.SpeechManager;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.record.MeetingRecord;
import com.zalmevik.conference.record.MeetingRecorder;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.NumberUtil;
import java.util.Date;
import org.greenrobot.eventbus.EventBus;
import androidx.collection.ArrayMap;
import com.zalmevik.conference.engine.model.RejoinEvent;
import com.zalmevik.conference.engine.utils.UserUtil;
import com.zalmevik.conference.report.ReportExecutor;
import java.util.Map;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.zalmevik.conference.engine.event.MeetingDataApiEvent;
import com.zalmevik.conference.engine.event.ConferenceEventId;
import com.zalmevik.conference.engine.event.SigPasswordEvent;
import com.zalmevik.conference.rtc.RtcErrorHandler;
import com.zalmevik.conference.engine.event.CommentStateEvent;
import com.zalmevik.conference.engine.model.CloudRemindEvent;
import com.zalmevik.conference.engine.model.SignInfo;
import com.zalmevik.conference.entity.CountDownInfo;
import com.zalmevik.conference.entity.SignInMember;
import com.zalmevik.conference.util.TimeUtil;
import org.json.JSONArray;
import com.zalmevik.conference.engine.model.OpenOrCloseVideoEvent;
import com.zalmevik.conference.engine.event.ShareStateEvent;
import java.util.Arrays;
import com.zalmevik.conference.engine.model.AutoLogReport;
import com.zalmevik.conference.engine.model.ControlApply;
import com.zalmevik.conference.speechrecognize.Translator;
import java.util.Collections;
import android.content.res.Resources;
import com.zalmevik.conference.chat.ChatIMManager;
import com.zalmevik.conference.engine.model.ConferenceModelBase;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.conference.util.LogUploadHelper;
import java.net.URLEncoder;
import java.util.HashMap;
import android.Manifest;
import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;

/**
 * 会议引擎类 与信令交互的接口类
 */
public class ConferenceManager extends IMtgSignalCallback {
    /**
     * Monitor held by getConferenceInfo and clearInternal while they read or reset
     * meetingStatusInfo. getConferenceInfo returns the reference itself, so callers keep using the
     * object after the lock is released.
     */
    public static final Object sInfoLock = new Object();
    /**
     * Cap on stored meeting records. Once MeetingRecorder reports 100 or more rows,
     * recordMeetingInternal switches from insertOrReplaceByMeetingId to removeAndInsert.
     */
    public static final int MAX_DB_NUM = 100;
    private static final String TAG = "ConferenceManager";
    /**
     * Set in onJoinedMeeting on the SDK callback thread, before the posted block runs. It is true
     * only when the join response carries an imGroupInfo with a non-empty groupId, and is
     * overwritten with false by any later join response without one.
     */
    public static boolean sEnableImChat = false;
    /**
     * Process-wide instance. get() creates it lazily and destroyInstance() clears it, both under
     * the class lock.
     */
    private static ConferenceManager conferenceManager;
    /**
     * Raised by onUserInfo when the user-info status is 1 and never lowered in this class. Read
     * through geHasGetUserInfo.
     */
    private static volatile boolean sHasGetUserInfo = false;
    private final Application context;
    /**
     * Bound to the looper of the private HandlerThread named TAG. Every handler.post block runs on
     * that one thread in posting order, which serializes signalingStatus changes and model
     * updates. The user, departure, notify, rights and sign-in models are built on the same
     * looper.
     */
    private final Handler handler;
    private final NotifyEvent mNotifyEvent;
    private final ConferenceUsers conferenceUsers;
    private final ConferenceDeparture conferenceDeparture;
    private final StoreUtil storeUtil;
    /**
     * Fixed at construction: BaseUtil.getDeviceType() when isNotPad(), otherwise the constant 7.
     * It feeds the local rtc id, the customer info in join requests and the isLocal match on
     * phones.
     */
    private final int deviceType;
    /**
     * Copied from MeetingRequestParam.appointmentId when a join starts. getLongUrl adds it as the
     * appointmentId parameter only when it is greater than 0.
     */
    private int appointId;
    /**
     * Obtained from BaseUtil.getSignal() in the constructor. dispose() releases the SDK instance
     * and sets this field to null in the last handler block it runs.
     */
    private IMtgSignal signaling;
    // 会议控制权限信息
    //当前会议信息
    private MeetingRightInfo mMeetingInfo;   //会中权限信息
    //签到列表
    private SignInMembers mSignInMembers;      //签到的所有参会人员信息
    /* current meeting status info. */
    private MeetingInformation meetingStatusInfo;
    /**
     * Local device id. When empty it is filled from StoreUtil: by requestMeeting through the
     * posted setDeviceId, and again in doJoinMeetingInternal and onJoinedMeeting.
     */
    private String deviceId;
    /**
     * Meeting number of the current or last join, set when a join starts. getMeetingId() hides it
     * unless the status is Meeting, and isPrivate() parses it against mPrivateRoomRanges.
     */
    private String conferenceId;
    //当前用户rtc id
    private String mRtcId;
    // 自己的信息：包括本地服务端userId deviceId
    private int userId;
    /**
     * Pending-request callbacks. Each request method stores its callback before calling the SDK,
     * and the matching SDK callback delivers the result. Most of them null the field afterwards. A
     * second request sent before the first answer overwrites the first caller's callback, so only
     * the latest caller hears back.
     */
    private AddOrUpdateAppointmentMeetingCallback mAddOrUpdateMeetingCallback;
    private MeetingJoinCallback mMeetingJoinCallback;
    private Callback<Parameter.AppointmentsInfo> mAppointMeetingCallback;
    private Callback<Parameter.MeetingHistoryInfo> mMeetingHistoryCallback;
    private Callback<Boolean> mDeleteMeetingCallback;
    private Callback<Boolean> mDeleteMeetingHistoryCallback;
    private Callback<List<Parameter.Contact>> mGetContactsCallback;
    //接口回调
    private Callback<List<Parameter.MeetingContactUser>> mGetMeetingUserCallback;
    private Callback<String> mOnGetShortUrlCallback;
    private Callback<Parameter.SignInInfo> mOnGetSignInfoCallback;
    private Callback<Boolean> mOnSignInfoCallback;
    private Callback<List<Parameter.DepartmentInfo>> mGetDepartmentInfoCallBack;
    private Callback<List<Parameter.MeetingContactUser>> mGetDepartmentUserCallBack;
    private Callback<Boolean> mDownloadHistoryCallback;
    /**
     * Written mostly on the handler thread. leaveMeetingInternal also changes it from its
     * caller's thread.
     */
    /**
     * Written only inside handler-posted blocks in this class.
     */
    //信令主状态机
    //信令状态
    private SignalStatus signalingStatus = SignalStatus.Idle;
    /**
     * Receives toasts when set. When null, showToast falls back to a local broadcast with action
     * toast. setToastCallback writes it from the handler and release() clears it.
     */
    private ToastCallback mToastCallback;
    //纯私有云标记
    private boolean purePrivate;
    /**
     * Short link kept from the last onGetShortUrl that had a waiting callback. reportGetUrlFail
     * sends it with a failure report, and clearInternal resets it at every join and release.
     */
    private String mShortUrl;
    //是否正在云录制
    public boolean mRecordingCloud = false;
    //云录制是否暂停
    public boolean mPauseCloudRecord = false;
    /**
     * Set when the server agrees to the local user's cloud-record apply (040600).
     * getCloseCloudRecordTip reads it and clears it, so the get-record hint appears once.
     */
    public boolean mHaveApplyCloudRecord = false;
    //云录制时长
    public long mCloudRecordTime;
    //录制成员申请数据ID
    public String mCloudRecordApplyId;
    //录制空间
    public int mCloudRecordSpace;
    public int mCloudRecordLayout;
    /**
     * Captured from StoreUtil.isInspire() after the first join succeeds under RTC. When true,
     * RtcManager.reportInspire(true) is also called at that point.
     */
    public volatile boolean mOriginalInspire;
    /**
     * switch_share value from the latest share-start broadcast. Share-stop broadcasts, release()
     * and a rejoin that finds no share user set it back to 0. isShareSwitch() tests it for 1.
     */
    private volatile int mSwitchShare;
    /**
     * Network level handed to the SDK by OnGetCustomerNetLevel. setNetLevel writes it from any
     * thread, and it is reset to 0 when a join starts.
     */
    private volatile int mNetLevel;
    /**
     * Each flag becomes true once that cloud's config has arrived from the server in
     * onGetSysConfig. doGetSysConfig then reapplies the in-memory config instead of reading the
     * cache and requesting again.
     */
    private volatile boolean mHasGetPrivateSysConfig = false;
    private volatile boolean mHasGetPublicSysConfig = false;
    /**
     * Copied from the join response's isOpenAudio on every onJoinedMeeting, including rejoins.
     */
    private boolean mAudioEnableFromServer = false;
    /**
     * In-memory system configs, one per cloud. The public one may come from the StoreUtil cache
     * (checkGetSysConfig, doGetSysConfig) before the server answers. onGetSysConfig replaces
     * either one with the server copy.
     */
    private Parameter.MeetingSysConfig mSysConfigPublic, mSysConfigPrivate;
    /**
     * Told whether beauty and virtual background are enabled each time a non-null config arrives
     * in onGetSysConfig.
     */
    public SignalCallback mSignalCallback;
    private HiChatSignalCallback mHiChatSignalCallback;
    /**
     * Parsed from the config's feedbackIssues by handleSysConfig each time a config is applied.
     * getFeedbackIssues returns this list.
     */
    private List<Feedback> mFeedbackIssues = new ArrayList<>();
    /**
     * Result of AutoLogReport.parseAndCheckAutoLogReport for the latest applied config. When true,
     * a successful first join calls setReReportFeedback with the stored phone.
     */
    private boolean mAutoLogReport = false;
    /**
     * Outcome of the last attempted automatic log upload. clearInternal resets it to false at each
     * join and release.
     */
    public volatile boolean mAutoReportUploaded = false;
    private AutoToMeetingInfo mAutoToMeetingInfo;
    /**
     * Only cancelled and cleared by release().
     */
    private CountDownTimer mPollingTimer;
    /* Start from 0, each user might have a unique color identifier.*/
    private int mCustomerColor = 0;//客户化颜色
    /**
     * Replaced only by non-empty board lists passed to sendCustomerInfoUpdateMessage.
     */
    //过智能白板上传的user
    private List<ConferenceUser> mBoardUserInfos = new ArrayList<>();
    /**
     * Editor list last confirmed by the server, through a 030703 broadcast or a successful 030703
     * response. A failed 030703 request copies it back into mBoardUserInfos.
     */
    private List<ConferenceUser> mBoardUserInfosServer = new ArrayList<>();//服务端数据
    /**
     * Meeting-number ranges parsed from the config's privateRoomRange. isPrivate() tests
     * conferenceId against each of them.
     */
    private List<PrivateRoomRange> mPrivateRoomRanges;
    /**
     * Defaults passed with requestMeeting. The initializers run once, so reconnectTimeout starts
     * at 5 * 6 = 30 and serviceReportInterval at 5. handleSysConfig later replaces each value
     * separately with any positive config value, so a new heartbeatInterval of 10 does not rescale
     * reconnectTimeout.
     */
    private int heartbeatInterval = 5;
    private int reconnectTimeout = heartbeatInterval * 6;
    private int serviceReportInterval = heartbeatInterval;
    /**
     * Only reset by release().
     */
    private boolean mHasAttendeePublish = false;
    /**
     * Allows a single retry. The first failed signaling.requestMeeting sets it and retries; a
     * second failure turns the status to Error. Both join paths in joinMeetingInternal reset it to
     * false before calling doJoinMeetingInternal.
     */
    private boolean mHasRetryRequestMeeting = false;

    /**
     * Runs once per instance, on the thread that first calls get(). Only when isNotPad() does it
     * init the SDK with a log path, register this object as the SDK callback, push public
     * parameters with token 0 and set the board log path. On pads none of that happens here, and
     * deviceType is fixed to 7.
     */
    private ConferenceManager(@NonNull Application context) {
        this.context = context;
        // The thread is started before the models are built because each model is constructed with
        // its looper.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        conferenceUsers = new ConferenceUsers(handler.getLooper());
        conferenceDeparture = new ConferenceDeparture(handler.getLooper());
        mNotifyEvent = new NotifyEvent(handler.getLooper());
        storeUtil = StoreUtil.getInstance();

        signaling = BaseUtil.getSignal();
        if (BaseUtil.isNotPad()) {
            String path = FileUtil.getSignalPath(this.context);
            LogUtil.i(TAG, "log path:", path);
            signaling.init(path);
            signaling.setCallback(this);
            // Called directly here, while the public setPublicParameters overloads post to the
            // handler.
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
     * Locks the class on every call. The first call builds the instance from BaseUtil.sApp.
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
     * dispose() only posts its work, so the static field is nulled at once while the SDK release
     * still waits in the old handler queue. A get() after this builds a new instance with a new
     * HandlerThread.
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
        // Posted, so the write is ordered after earlier handler work. The monitor of this object
        // is also taken around the assignment.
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
        // Posted, so getDeviceId() can return the old value until this block runs. requestMeeting
        // posts the join afterwards, so the join block sees the new id.
        this.handler.post(() -> {
            LogUtil.d(TAG, "setDeviceId:", deviceId);
            this.deviceId = deviceId;
        });
    }

    /**
     * Read without synchronization from any thread.
     */
    public String getDeviceId() {
        return this.deviceId;
    }

    /**
     * When true, every getPublicParameter overload forces privatization to 3 whatever its
     * argument. The flag reaches the SDK only with the next setPublicParameters call.
     */
    public void setPurePrivate(boolean isPurePrivate) {
        this.purePrivate = isPurePrivate;
    }

    public int getAppointId() {
        return this.appointId;
    }


    /**
     * Uses the string 0 as the token. appType true maps to privatization 1 and false to 0, unless
     * purePrivate overrides it.
     */
    public void setPublicParameters(boolean appType) {
        setPublicParameters("0", appType);
    }

    /**
     * The caller argument is passed as the token and ends up in MeetingPublicParameter.license.
     * The parameters are built inside the posted block, so they read StoreUtil and PairManager as
     * they are when the block runs.
     */
    public void setPublicParameters(String caller, boolean appType) {
        LogUtil.d(TAG, "setPublicParameters private:", appType, ",callStack:", BaseUtil.getCallStack());
        this.handler.post(() -> setPublicParameters(getPublicParameter(caller, appType ? 1 : 0)));
    }

    /**
     * Calls the SDK on whichever thread calls this. Callers reach it both from handler blocks and
     * directly, as switchSignalEnv does.
     */
    private void setPublicParameters(Parameter.MeetingPublicParameter publicParameter) {
        signaling.setPublicParameter(publicParameter, true);
    }

    public ConferenceDeparture getConferenceDeparture() {
        return conferenceDeparture;
    }

    public NotifyEvent getConferenceEvent() {
        return mNotifyEvent;
    }

    /**
     * The clear methods below each post a NotifyEvent reset to the handler. When called from a
     * handler block, as clearInternal does, the reset runs after that block finishes.
     */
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
        // A null user is ignored. After the flag changes, RTC layers of the remote users with
        // video are recomputed, which does nothing without RTC.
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
        // On the handler, the current mode-one user, if any, drops to mode 0 first. The given user
        // rises to mode 1 only when isMode1 is true, so a null user or false just clears. Layers
        // are recomputed either way.
        LogUtil.d(TAG, "setUserMode, user:", ((user == null) ? "null" : user.getDesc()), ", large:", isMode1);
        handler.post(() -> {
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
        // Runs on the caller's thread. The share user is checked first and matched by rtc id;
        // otherwise findUser decides.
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

    /**
     * Null before the first successful join and after clearInternal(true).
     */
    public MeetingInformation getConferenceInfo() {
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
     * With ignoreStatus the stored id is returned even outside a meeting, which
     * recordMeetingInternal needs after errors. Otherwise the result is empty unless the status is
     * Meeting, read under this object's monitor.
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

    /**
     * The callback replaces any previous one and is cleared by release(). Passing null routes join
     * errors and room events to EventBus instead. A missing device id is set through the handler
     * before the join block is posted, so the join sees it.
     */
    public void requestMeeting(final MeetingRequestParam meetingParam, MeetingJoinCallback callback) {
        this.mMeetingJoinCallback = callback;
        if (TextUtils.isEmpty(getDeviceId())) {
            setDeviceId(StoreUtil.getInstance().getDeviceId());
        }
        joinMeetingInternal(meetingParam);
    }

    /**
     * 离开或结束会议
     */
    public void leaveMeeting() {
        // Both steps run in one handler block, so the signaling leave request is issued before RTC
        // is quit.
        this.handler.post(() -> {
            leaveMeetingInternal();
            // 使用rtc
            if (BaseUtil.useRtc()) {
                RtcManager.get().quitRtcInternal();
            }
        });
    }

    /**
     * Runs on a TaskService background thread, not the handler. A non-empty rtcId is resolved
     * through the current user list to the target's customer id, device id and device type. The
     * final SDK flag is true on pads. For action 010300 while reconnecting, the manager also
     * leaves locally right after sending.
     */
    public void manageMeetingRight(final String action, final String rtcId, final String requestId) {
        TaskService.getInstance().doBackTask(() -> {
            LogUtil.d(TAG, "manageMeetingRight, event:", action, ", toUser:", rtcId, ", param:", requestId, ",sIsPhone:", BaseUtil.isNotPad());
            if (Parameter.isMeetingPrivValid(action)) {
                LogUtil.d(TAG, "manageMeetingRight isMeetingPrivValid");
                Parameter.ComCustomerInfo customerInfo = null;
                if (!TextUtils.isEmpty(rtcId)) {
                    ConferenceUser user = conferenceUsers.findUser(rtcId);
                    customerInfo = new Parameter.ComCustomerInfo(user.getCustomerId(), user.getDeviceId(), user.getDeviceType());
                }
                signaling.meetingPrivilegeManage(new Parameter.RequestParameter(action, requestId), customerInfo, !BaseUtil.isNotPad());
                if (signalingStatus == SignalStatus.Reconnecting && TextUtils.equals(action, "010300"))
                    leaveMeetingInternal();
            } else {
                LogUtil.d(TAG, "manageMeetingRight, wrong meeting event:", action);
            }
        });
    }

    /**
     * Runs in the background; invalid actions are only logged. For four apply codes a confirmation
     * toast follows the send, picking the audio, share, video or cloud-record request string by
     * code. Any other valid code is sent without a toast.
     */
    public void manageApply(final String action, final String requestId) {
        TaskService.getInstance().doBackTask(() -> {
            LogUtil.d(TAG, "manageApply, event:", action, ", param:", requestId);
            if (Parameter.isCustomerApplyValid(action)) {
                signaling.customerPrivilegeApply(new Parameter.RequestParameter(action, requestId), !BaseUtil.isNotPad());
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
        // Requests without a user are dropped before any thread hop, and requests without an id
        // are dropped on the background thread. The update event is 031001 when granted and 031000
        // when refused. Its parameter is a JSON object with request_id, customer_id, device_id and
        // device_type. A JSONException is only printed, so the fields put before it are still
        // sent.
        LogUtil.d(TAG, "responseCustomerPrivilegeRequest, request:", request.id, ", allow:", granted, ", user:", request.user);
        if (request.user == null) {
            return;
        }
        TaskService.getInstance().doBackTask(() -> {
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
        // Both overloads send on a TaskService background thread. A non-empty specifyUsers list
        // also replaces the board editor list, as described in sendCustomerInfoUpdateMessage.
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
        // Runs in the background. A null user is only logged by manageUserRightInternal.
        TaskService.getInstance().doBackTask(() -> manageUserRightInternal(event, user, param));
    }

    /**
     * 向会议信令发送个人权限信息
     *
     * @param right
     * @param userId
     * @param param
     */
    public void manageUserRight(final String right, final String userId, final String param) {
        // The user id is resolved on the background thread. An unknown id yields null, and the
        // request is then only logged.
        TaskService.getInstance().doBackTask(() -> {
            ConferenceUser user = conferenceUsers.findUser(userId);
            ConferenceManager.this.manageUserRightInternal(right, user, param);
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
        // The reply status is 1 with text granted, or 2 with text rejected. Invalid actions are
        // only logged. Runs in the background, and the final flag is true on pads.
        TaskService.getInstance().doBackTask(() -> {
            LogUtil.d(TAG, "responseApply, event:", action, ", requestId:", id, (granted) ? " granted" : " rejected");
            if (Parameter.isCustomerApplyValid(action)) {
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
        // Only 0 through 22 inclusive reach the SDK. Any other value, such as 23 or -1, returns
        // false without a call.
        boolean result = false;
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
        // Two hops: the camera state is read on the handler, then applyChangeUserInfo sends 031201
        // for camera on or 031200 for off on a background thread. Nothing is sent without a local
        // user.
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

    /**
     * The callback is stored in the handler block before the SDK call, so an answer arriving on
     * the SDK thread afterwards finds it. SDK exceptions are logged, and the callback stays
     * stored.
     */
    private void addOrUpdateMeetingAppointment(boolean isEdit, Parameter.MeetingAppointmentParam appointment, AddOrUpdateAppointmentMeetingCallback callback) {
        handler.post(() -> {
            try {
                LogUtil.i(TAG, "addOrUpdateMeetingAppointment:", appointment);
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
        // Runs in the background. When isJlClass(), the SDK also gets the third-party token and
        // the product string classroom.
        TaskService.getInstance().doBackTask(() -> {
            LogUtil.d(TAG, "deleteMeetingAppointment ", "appointmentId:", id);
            mDeleteMeetingCallback = callback;
            if (BaseUtil.isJlClass())
                signaling.deleteMeetingAppointment(id, StoreUtil.getInstance().getThirdToken(), "classroom");
            else
                signaling.deleteMeetingAppointment(id);
        });
    }

    /**
     * Only the first id is logged, or 0 for a null or empty array; the whole array goes to the
     * SDK.
     */
    public void deleteMeetingHistory(int[] ids, Callback callback) {
        TaskService.getInstance().doBackTask(() -> {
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
        // The stored callback is delivered and cleared by onGetMeetingAppointment.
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
        // onGetContactsInfo delivers and clears this callback. onStatus calls it with null for
        // error code 10201 without clearing it.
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
        // Shares mGetMeetingUserCallback with queryUsers. Whichever of the two was requested last
        // receives the next frequent-users or query-users answer.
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
        // Only departmentId goes to the SDK; departmentName is logged.
        handler.post(() -> {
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
        // updatedAt is passed to the SDK with the department id as the paging value; the name is
        // only logged.
        handler.post(() -> {
            LogUtil.i(TAG, "getDepartmentUsers page:", updatedAt, " ,id:", departmentId, " ,name:", departmentName);
            mGetDepartmentUserCallBack = callback;
            signaling.getDepartmentUsers(departmentId, updatedAt);
        });
    }

    /**
     * Join-phase listener. When one is set, errors, room events and password prompts go here
     * instead of EventBus. onJoinedMeeting is called only when the response has imGroupInfo, and
     * it runs on the SDK callback thread, while the other methods are called from handler blocks.
     */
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

    /**
     * Toast sink. showToast calls it on the caller's thread with longToast false.
     */
    public interface ToastCallback {
        void onToast(String msg, boolean longToast);
    }

    /**
     * Told in onGetSysConfig whether the config's enableBeauty and enableVirtualBg parse to 1.
     */
    public interface SignalCallback {
        void onVrEnable(boolean enable);

        void onBeautyEnable(boolean beauty);
    }

    /**
     * Mirror of selected SDK events. onMeetingPrivilegeManageResponse is called on the SDK thread
     * even when the manager drops the response; the other methods are called from handler blocks.
     */
    public interface HiChatSignalCallback {

        void onMeetingPrivilegeManageResponse(Parameter.PrivilegeResponse response);//回复被授权人

        void onMeetingPrivilegeManageBroadcast(Parameter.MeetingPrivilegeBroadcast broadcast);//广播信息给所有人

        void onErrInvalidToken();//token失效

        void onGetUserInfo(Parameter.MeetingUserInfo meetingUserInfo);//更新用户信息

        void onLeftMTGBroadcast(ConferenceUser user);//离开会议广播

        void onGetSysconfig(Parameter.MeetingSysConfig meetingSysConfig);//获取系统配置
    }

    /**
     * One listener serves both add and update answers. onAddMeetingAppointment clears it after
     * use, but onUpdateMeetingAppointment leaves it set.
     */
    public interface AddOrUpdateAppointmentMeetingCallback {
        void onAddAppointmentMeeting(Parameter.AppointmentsInfo info, int status);
        void onUpdateAppointmentMeeting(int meetingId, int status);
    }

    /**
     * Signaling state. Idle and Error allow a new join. requestMeeting moves to Joining,
     * onRequestMeeting to Ready and onJoinedMeeting to Meeting. A reconnect start enters
     * Reconnecting and its end returns to Meeting. leaveMeetingInternal passes through Leaving
     * back to Idle, and onStatus errors end in Idle or Error.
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

    /**
     * The parameters are logged under other labels, but roomId, timeId and pageSize are passed to
     * the SDK in that order. onGetMeetingHistoryInfo delivers and clears the callback.
     */
    public void getMeetingHistory(int roomId, String timeId, int pageSize, Callback<Parameter.MeetingHistoryInfo> callback) {
        handler.post(() -> {
            LogUtil.d(TAG, "getMeetingHistory customerId:", roomId, ",startRow:", timeId, ",type:", pageSize);
            mMeetingHistoryCallback = callback;
            signaling.getMeetingHistoryInfo(roomId, timeId, pageSize);
        });
    }

    /**
     * Runs in the background. onDownLoadHistoryInfo delivers and clears the callback.
     */
    public void downloadMeetingHistory(String url, String saveName, Callback<Boolean> callback) {
        LogUtil.d(TAG, "downloadMeetingHistory notesUrl:", url, ",fileName:", saveName);
        TaskService.getInstance().doBackTask(() -> {
            mDownloadHistoryCallback = callback;
            signaling.downloadMeetingNotes(url, saveName);
        });
    }

    /**
     * The answer arrives in onGetSysConfig. doGetSysConfig always calls this with version 0 and
     * isPrivate true.
     */
    public void getSysConfig(long version, boolean isPrivate) {
        handler.post(() -> {
            LogUtil.d(TAG, "getSysConfig:lastVersion ", version, ",", "isFirst ", isPrivate);
            signaling.getSysConfig(version, isPrivate);
        });
    }

    /**
     * The customer id comes from StoreUtil when the block runs. A value of 0 sends nothing.
     */
    public void getUserInfo(boolean isFirst) {
        handler.post(() -> {
            int customerId = StoreUtil.getCustomerIdI();
            LogUtil.d(TAG, "getUserInfo customerId:", customerId);
            if (customerId != 0)
                signaling.getUserInfo(customerId, isFirst);
        });
    }

    /**
     * Same as the other overload, but first pushes public parameters with privatization 1 for
     * isPrivate or 0 otherwise, or 3 when purePrivate, before requesting.
     */
    public void getUserInfo(boolean isFirst, boolean isPrivate) {
        handler.post(() -> {
            int customerId = StoreUtil.getCustomerIdI();
            LogUtil.d(TAG, "getUserInfo customerId:", customerId);
            if (customerId != 0) {
                setPublicParameters(getPublicParameter("0", isPrivate ? 1 : 0));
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
        // Replaces any pending frequent-users callback, since both requests share
        // mGetMeetingUserCallback. onStatus delivers null to it when the query fails.
        handler.post(() -> {
            LogUtil.i(TAG, "getDepartmentUsers page:", offset, " ,pattern:", keyword);
            mGetMeetingUserCallback = callback;
            signaling.queryUsers(keyword, offset);
        });
    }

    /**
     * The result comes back through onModifyNickname as a ModifyUserName event.
     */
    public void modifyNickname(int customerId, String nickname) {
        handler.post(() -> {
            LogUtil.d(TAG, "modifyNickname: id[", customerId, "]'s name to ", nickname);
            signaling.modifyNickname(customerId, nickname);
        });
    }

    /**
     * Sends one privilege request to one user, with a fresh UUID as request id and extra as the
     * parameter; the final flag is true on pads. After a 020900 request the sender sees the
     * send_speak_notice toast. Null users and invalid codes are only logged.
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
     * Posted, so it runs after work already queued. Inside the block, removeCallbacksAndMessages
     * drops anything queued behind it, and quitSafely stops the looper, so later posts to this
     * handler never run.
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
     * Calls the SDK directly on the caller's thread.
     */
    public void sendCustomerMessage(Parameter.CustomerMessage message) {
        LogUtil.i(TAG, "sendCustomerMessage", message.messageId);
        signaling.sendCustomerMessage(message);
    }

    private void sendCustomerInfoUpdateMessage(String event, String param) {
        sendCustomerInfoUpdateMessage(event, param, null);
    }

    /**
     * Works on the caller's thread. A non-null, non-empty board list replaces mBoardUserInfos with
     * that same list object and is converted to BoardUserInfo entries; otherwise a count of 0 and
     * a null array are sent. Example: two users give a boardUserCount of 2 and two entries, each
     * with rtc id and customer info.
     */
    public void sendCustomerInfoUpdateMessage(String event, String param,
                                              List<ConferenceUser> boardUserInfos) {
        LogUtil.d(TAG, "sendCustomerInfoUpdateMessage:", event, ", param:", param,
                ", boardUserList", boardUserInfos);
        int boardUserCount = 0;
        Parameter.BoardUserInfo[] boardUserList = null;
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
        // Only valid info codes are sent, each with a fresh UUID; the final flag is true on pads.
        // After sending 030700 the board share id is cleared locally without waiting for the
        // response.
        if (Parameter.isCustomerInfoValid(event)) {
            Parameter.CustomerInfoUpdateRequest request = new Parameter.CustomerInfoUpdateRequest(
                    BaseUtil.createUUID(),
                    event,
                    param,
                    boardUserCount,
                    boardUserList);
            signaling.customerInfoUpdate(request, !BaseUtil.isNotPad());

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
        // Only Idle and Error start a join. In any other status the request is logged and dropped,
        // so a second requestMeeting during Joining or Meeting does nothing. Starting a join first
        // clears all per-meeting state, then records this attempt's meeting id, user id and
        // appointment id.
        handler.post(() -> {
            LogUtil.d(TAG, "joinMeeting:", requestInfo, ", status:", signalingStatus);

            switch (signalingStatus) {
                case Idle:
                case Error:
                    clearInternal();
                    synchronized (this) {
                        conferenceId = requestInfo.meetingId;
                        StoreUtil.getInstance().setRoomId(requestInfo.meetingId);
                        userId = requestInfo.userId;
                        appointId = requestInfo.appointmentId;
                    }
                    // Reset so the SDK gets 0 until setNetLevel reports a new value.
                    mNetLevel = 0;

                    // Without a system config the join is postponed by 2000 ms on the handler,
                    // so the getSysConfig request fired by checkGetSysConfig can go out first.
                    if (checkGetSysConfig()) {
                        mHasRetryRequestMeeting = false;
                        doJoinMeetingInternal(requestInfo);
                    } else {
                        //delay doJoinMeetingInternal, make getSysConfig earlier than doJoinMeetingInternal
                        handler.postDelayed(() -> {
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
     * Runs on the handler thread. It reapplies public parameters and the system config for the
     * target cloud, builds MeetingInfoReqParams from StoreUtil account data and the request, and
     * calls the SDK synchronously. A true return only means the request went out; the answer comes
     * in onRequestMeeting.
     */
    private void doJoinMeetingInternal(MeetingRequestParam requestInfo) {
        setPublicParameters(getPublicParameter("0"));
        doGetSysConfig(isPrivate());

        int companyId = storeUtil.getCompanyId();
        int rightType = storeUtil.getRightType();
        int rightId = storeUtil.getRightId();
        String token = storeUtil.getToken();
        int subscribeId = NumberUtil.str2Int(storeUtil.getSubscriberId());
        // StoreUtil keeps the join/leave reminder setting, and subtracting 1 gives the
        // remind-receiver value sent to the server, so a stored 2 sends 1 and a stored 1 sends 0.
        // A stored 4 instead sends noMeetingRemind 1 with setRemindReceiver fixed at 2. The 010500
        // broadcast maps back by adding 1 to set_remind_receiver.
        int showWarn = storeUtil.getHintMeetingInOut() - 1;
        boolean isAllowRemoveMute = storeUtil.getAllowRemoveMute();

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = storeUtil.getDeviceId();
        }

        LogUtil.d(TAG, "companyId:", companyId, ", rightType:", rightType, ", rightId:", rightId,
                ", subscribeId:", subscribeId, "hintMeetingInOut:", showWarn, ",allowRemoveMute:",
                isAllowRemoveMute);

        // The local rtc id is derived from device id, device type and user id, then cached here
        // and in StoreUtil. findUserFromRejoinJoiners and the share and focus checks compare
        // against ids built the same way.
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
        // With RTC the speaking language comes from SpeechManager; without it the fixed value 2 is
        // sent.
        expand.localLanguage = BaseUtil.useRtc() ? SpeechManager.get().getLanguageSpeaking() : 2;
        expand.videoStatus = requestInfo.openVideo ? 2 : 1; //1-> close; 2->open;
        expand.audioStatus = requestInfo.openAudio ? 2 : 1;
        expand.maxWindow = 0;
        // isSign() builds add a JSON extra with sign set to 1.
        if (BaseUtil.isSign()) {
            expand.extra = "{\"sign\":1}";
        }
        // On pads the request carries the pair code from PairManager and the pair role assist.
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

        // The stored per-cloud scope is used only for a non-appointment join (appointmentId 0 or
        // less) outside isHiChat(); otherwise the request's own scope is used. Scope and join
        // video mute are sent only when the request creates a meeting.
        int scopeMeeting = requestInfo.appointmentId <= 0 && !BaseUtil.isHiChat() ? storeUtil.getMeetingScope(getCloudType())
                : requestInfo.meetingScope;
        if (requestInfo.isCreate()) {
            expand.meetingScope = scopeMeeting;
            expand.joinVideoMute = requestInfo.joinVideoMute;
        }

        LogUtil.d(TAG, "joinMeetingInternal expand:", expand);

        Parameter.MeetingInfoReqParams meetingInfoReqParam = new Parameter.MeetingInfoReqParams();
        // On a pad paired with a TV, the terminal is the TV's device. Its customer id is replaced
        // by the stored account id when the request switches environment.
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
        // For isZigongPhone() and isHiChat() builds the product code is meeting or hichat. An
        // empty theme defaults to the nickname followed by the launch_meeting string, and the
        // default is written back into the request, so a retry reuses it.
        if (BaseUtil.isZigongPhone() || BaseUtil.isHiChat()) {
            meetingInfoReqParam.setHiChatInfo(requestInfo.hiChatInfo);
            meetingInfoReqParam.productCode = BaseUtil.isZigongPhone() ? "meeting" : "hichat";

            if (TextUtils.isEmpty(requestInfo.theme)) {
                // 默认会议主题
                requestInfo.theme = StringUtils.jointString(requestInfo.nickName, context.getString(R.string.launch_meeting));
            }
            meetingInfoReqParam.theme = requestInfo.theme;
        }
        ConferenceErrorEvent event = null;
        // Example: the first call returns false, so mHasRetryRequestMeeting becomes true, the SDK
        // is told to leave and this method calls itself once. If that returns true the status is
        // Joining. If it returns false the status becomes Error, a toast shows and a
        // SignalingJoinMeetingEvent error is reported.
        boolean result = signaling.requestMeeting(meetingInfoReqParam, heartbeatInterval, reconnectTimeout);
        LogUtil.d(TAG, "result:", result, ",params:", meetingInfoReqParam, ",mHasRetryRequestMeeting:", mHasRetryRequestMeeting);
        if (result) {
            signalingStatus = SignalStatus.Joining;
        } else {
            if (mHasRetryRequestMeeting) {
                signalingStatus = SignalStatus.Error;
                showToast(R.string.requestMeetingFail);
                event = new ConferenceErrorEvent(ConferenceErrorEvent.ErrorModule.Signal, ConferenceErrorEvent.ErrorCode.ExecuteFailed, ConferenceEventId.SignalingJoinMeetingEvent, "join meeting failed");
            } else {
                mHasRetryRequestMeeting = true;
                signaling.leaveMeetingReq();
                doJoinMeetingInternal(requestInfo);
            }
        }
        // Success and the retry path return here. Only the second failure reports an error: to the
        // join callback when one is set, otherwise on EventBus.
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
     * Called before a join. If the public config is not in memory and StoreUtil has a cached JSON
     * copy, that copy is parsed and applied; if there is still none, a server request starts. The
     * return value says whether a public config is in memory, which decides in joinMeetingInternal
     * whether the join waits.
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

        // Empty string when there is no meeting info.
        return meetingStatusInfo != null ? meetingStatusInfo.getMeetingPassword() : "";
    }

    /**
     * Value of isOpenAudio from the latest join response.
     */
    public synchronized boolean getLocalAudioFromServer() {
        return mAudioEnableFromServer;
    }

    /**
     * Posts a check. Outside Idle and Error it calls leaveMeeting, which posts again, so the leave
     * runs as a later handler block.
     */
    public void resetMeetingStatus() {
        handler.post(() -> {
            LogUtil.d(TAG, "resetMeetingStatus");
            if (signalingStatus != SignalStatus.Error && signalingStatus != SignalStatus.Idle) {
                LogUtil.d(TAG, "quit meeting");
                leaveMeeting();
            }
        });
    }

    /**
     * onGetShortUrl delivers and clears the callback. On failure onStatus only toasts and reports
     * for GetShortUrlID without calling it. isJlClass() builds append &productCode=classroom to
     * the URL, and the second SDK argument is the fixed value 2.
     */
    public void getShortUrl(String originUrl, Callback shortUrlCb) {
        handler.post(() -> {
            mOnGetShortUrlCallback = shortUrlCb;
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
     * Active states (Ready, Joining, Meeting, Reconnecting) pass through Leaving to Idle around a
     * synchronous leave request and return true. Leaving, Idle and Error send nothing and return
     * false. Either way RTC video views are cleared and the local user is dropped, so
     * getLocalUser() is null afterwards.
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
                // On pads the leave goes out with the pad account's public parameters, and the
                // pair account's parameters are restored right after, so the pair of calls has to
                // stay around the SDK call.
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

    /**
     * Switches the active account in StoreUtil, to the pad account for padFlag true or the pair
     * account for false, then pushes rebuilt public parameters through the handler. hasSelf
     * becomes checkPair, so false makes a pad with a paired remote device report that device.
     */
    public void switchSignalEnv(boolean padFlag, boolean hasSelf) {
        LogUtil.d(TAG, "switchSignalEnv switchPad:", padFlag, ",callStack", BaseUtil.getCallStack(), ",keepSelfInfo:", hasSelf);

        if (padFlag) {
            storeUtil.switchPadUser();
        } else {
            storeUtil.switchPairUser();
        }
        setPublicParameters(getPublicParameter("0", hasSelf));
    }

    /**
     * true gives privatization 1 and false gives 0; purePrivate still forces 3.
     */
    public void switchSignalEnvByAccount(boolean accountFlag) {
        int key = accountFlag ? 1 : 0;
        setPublicParameters(getPublicParameter("0", key));
    }

    /**
     * Sets Idle without sending a leave request. Used by the server-driven exits and by release().
     */
    private void resetSignalingStatus() {
        LogUtil.d(TAG, "resetSignalingStatus");
        signalingStatus = SignalStatus.Idle;
    }

    /**
     * Handler-posted; see recordMeetingInternal.
     */
    public void recordMeeting(final String meetingId, final String nickName) {
        LogUtil.d(TAG, "recordMeeting");
        handler.post(() ->
                recordMeetingInternal(meetingId, nickName));
    }

    /**
     * An empty meeting id or second argument skips the record. Callers in this class pass the user
     * id as nickName, and it is stored as the record's customer id together with the current date.
     */
    private void recordMeetingInternal(String meetingId, String nickName) {
        LogUtil.d(TAG, "recordMeetingInternal");

        if (TextUtils.isEmpty(meetingId) || TextUtils.isEmpty(nickName)) {
            return;
        }
        MeetingRecord record = new MeetingRecord();
        record.setCustomerId(nickName);
        record.setMeetingId(meetingId);
        record.setDate(new Date());
        MeetingRecorder recorder = MeetingRecorder.get();
        LogUtil.d(TAG, "recordMeetingInternal record:", record.toString());
        // At 100 stored records or more, the next one goes through removeAndInsert; below that,
        // insertOrReplaceByMeetingId is used.
        if (recorder.getCount() >= MAX_DB_NUM) {
            recorder.removeAndInsert(record);
        } else {
            recorder.insertOrReplaceByMeetingId(record);
        }
    }

    /**
     * Static, so it can be used without an instance. Only status 1 copies the room, company,
     * rights, capacity, invitation URL and range limit into StoreUtil and raises sHasGetUserInfo.
     * smsSwitch becomes true only when it equals 1, and smsRemain only when it is above 0. Any
     * other status changes nothing and just logs the stored values.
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
     * A null user yields the host label. HOST gives the host label, ADMIN the manager label, and
     * any other role an empty string.
     */
    public String getRoleString(ConferenceUser user) {
        if (user == null) {
            return context.getString(R.string.conference_host);
        }

        LogUtil.d(TAG, "getRoleString, user:", user.getDesc());
        String roleText = "";
        if (user.getRole() == ConferenceUser.Role.HOST) {
            roleText = context.getString(R.string.conference_host);
        } else if (user.getRole() == ConferenceUser.Role.ADMIN) {
            roleText = context.getString(R.string.manager);
        }
        return roleText;
    }

    // 对比信令返回的参会用户列表与本地列表，增删用户并更新已有用户信息
    private void checkNewUserList(Parameter.FullCustomerInfo[] joiners) {
        // Example: local users {A, B}, joiners B and C in the venue (deviceStatus 1), and a third
        // joiner D with another status. removeUsers becomes {A} and newUsers becomes {C}. A is
        // removed, C is added with the next color, and B stays and is refreshed from its joiner; D
        // never becomes a user. Matching relies on ConferenceUser equality between a fresh object
        // and the listed one.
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
                    // For isHiChat() builds, listed users marked as not in the meeting are
                    // collected so that, if they reappear among the joiners, they are treated as
                    // new.
                    if (BaseUtil.isHiChat()) {
                        if (!user.isInMeeting()) {
                            oldHiChatList.add(user);
                        }
                    }
                }
        );
        LogUtil.d(TAG, "checkNewUserList oldHiChatList:", oldHiChatList);
        for (Parameter.FullCustomerInfo joiner : joiners) {
            if (joiner.deviceStatus == 1) {
                ConferenceUser user = new ConferenceUser(joiner, handler.getLooper());
                newUsers.add(user);
                // Taking such a user out of currentUsers keeps the fresh object in newUsers.
                // Because it is in newUsers it is also dropped from removeUsers, so it is added
                // again rather than removed.
                if (BaseUtil.isHiChat()
                        && oldHiChatList.contains(user)) {
                    currentUsers.remove(user);
                }
            }
        }
        LogUtil.d("checkNewUserList", "信令返回最新的参会用户列表:", newUsers.size(), "个 ", newUsers.toString());
        removeUsers.removeAll(newUsers);
        newUsers.removeAll(currentUsers);
        LogUtil.d("checkNewUserList", "需要删除的用户:", removeUsers.size(), "个 ", removeUsers.toString());
        LogUtil.d("checkNewUserList", "需要添加的用户:", newUsers.size(), "个 ", newUsers.toString());

        // Each added user takes the next color index. mCustomerColor is never reset in this class,
        // so indexes keep increasing across meetings.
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

        // Second pass over the reconciled list. With RTC each user's RTC info is refreshed, then
        // each user found among the joiners is updated from that joiner. A changed local nickname
        // is pushed to the RTC QoS report before updateUser overwrites the old name.
        conferenceUsers.getModels((model) -> {
            if (BaseUtil.isHiChat()) {
                LogUtil.d(TAG, "checkNewUserList all info item:", model);
            }
            ConferenceUser item = (ConferenceUser) model;
            if (BaseUtil.useRtc()) {
                RtcManager.get().updateRtcInfo(item);
            }
            Parameter.FullCustomerInfo painter = findUserFromRejoinJoiners(joiners, item);
            if (painter != null) {
                if (BaseUtil.useRtc() && item.isLocal()
                        && !TextUtils.equals(painter.meetingNickName, item.getMeetingNickName())) {
                    RtcManager.get().updateQosReportInfo(mMeetingInfo, mRtcId, painter.meetingNickName);
                }
                item.updateUser(painter);
            }
        });
    }

    /**
     * Searches every joiner, whatever its deviceStatus, and returns the first whose rtc id, built
     * with RtcUserUtil, equals the user's. Returns null when none does.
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

    /**
     * Defaults checkPair to true, so the local device is always reported.
     */
    private Parameter.MeetingPublicParameter getPublicParameter(String token) {
        return getPublicParameter(token, true);
    }

    /**
     * Privatization is 3 for purePrivate, 1 when the current meeting id is in a private range, and
     * 0 otherwise.
     */
    private Parameter.MeetingPublicParameter getPublicParameter(String token, boolean checkPair) {
        return getPublicParameter(token, purePrivate ? 3 : isPrivate() ? 1 : 0, checkPair);
    }

    /**
     * The given privatization is used unless purePrivate forces 3; checkPair is true.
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
        // Account ids are read from StoreUtil at call time, and an empty subscriber id becomes 0.
        final String customerId = storeUtil.getCustomerId();
        String appId = storeUtil.getSubscriberId();
        appId = TextUtils.isEmpty(appId) ? "0" : appId;
        Parameter.PairDevice pairRemote = PairManager.getPairRemoteDevice();
        // The paired remote device replaces the local identity only on a pad that has a pair
        // remote and is called with checkPair false. In every other case device id, type and model
        // are local.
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
        // The token argument goes into license, while token holds the stored account token.
        parameter.license = token;
        parameter.token = storeUtil.getToken();
        // deviceExt is assigned twice. This later assignment wins, so a paired remote contributes
        // its device name.
        parameter.deviceExt = useLocal ? BaseUtil.getDeviceModel() : pairRemote.deviceName;
        // Product code: hichat for isHiChat(), otherwise classroom for isJlClass(), otherwise
        // meeting.
        parameter.productCode = BaseUtil.isHiChat() ? "hichat" : (BaseUtil.isJlClass() ? "classroom" : "meeting");
        LogUtil.i(TAG, "getPublicParameter:", parameter);
        return parameter;
    }

    /**
     * Authorized users outside isJlClass() builds are shown by role via getRoleString, which is
     * empty for roles other than HOST and ADMIN. Everyone else is shown by meeting nickname. Null
     * yields an empty string.
     */
    private String getRoleOrNick(ConferenceUser user) {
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
     * With unregisterListener true (the join path) the user list is reset and meetingStatusInfo
     * dropped. With false (release) the list and the info object are kept and only their monitors
     * are removed. Either way departure, chat messages, rights info, hints, short URL, board list,
     * auto-report flag and sign-in members are reset, and the RTC timer stops.
     */
    private void clearInternal(boolean unregisterListener) {
        LogUtil.d(TAG, "clearInternal setNull:", unregisterListener);
        conferenceDeparture.reset();
        if (unregisterListener) {
            conferenceUsers.reset();
        }
        ChatMessageManager.get().resetMessage();
        synchronized (sInfoLock) {
            if (meetingStatusInfo != null) {
                meetingStatusInfo.unregisterAllMonitors();
            }
            if (unregisterListener) {
                meetingStatusInfo = null;
            }
        }
        mMeetingInfo = null;

        // These resets are posted, so when clearInternal runs on the handler they happen after the
        // current block but before any block posted later.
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
        // Nothing happens without RTC. Otherwise each remote user with video gets its layer
        // recomputed and applied; the local user and the user passed in are skipped. Every caller
        // in this class passes null.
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

    /**
     * Handler-posted answer to requestMeeting. Rights info is built and RTC parameters set even
     * when err is non-zero, but the join proceeds only for err 0 in Joining status. It then stores
     * the board service keys and sends joinMeetingWithPassword with an empty password; a false
     * return sets Error and reports a SignalingSetMeetingPasswordEvent error.
     */
    @Override
    public void onRequestMeeting(final int err, Parameter.MeetingInfo info) {
        handler.post(() -> {
            LogUtil.d(TAG, "OnRequestMeeting companyName:", info.companyName,
                    ",err:", err);
            mMeetingInfo = new MeetingRightInfo(info, handler.getLooper());
            if (BaseUtil.useRtc()) {
                RtcManager.get().setRtcParameters();
            }
            if (err != 0) {
                return;
            }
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
            if (!result) {
                signalingStatus = SignalStatus.Error;
                ConferenceErrorEvent event = new ConferenceErrorEvent(ConferenceErrorEvent.ErrorModule.Signal, ConferenceErrorEvent.ErrorCode.ExecuteFailed,
                        ConferenceEventId.SignalingSetMeetingPasswordEvent, "set password failed");
                if (mMeetingJoinCallback != null) {
                    mMeetingJoinCallback.onConferenceError(event);
                } else {
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    /**
     * Wraps a server error id as a Signal ErrorEvent and routes it to the join callback when one
     * is set, otherwise to EventBus.
     */
    private void sendConferenceErrorEvent(int errId) {
        ConferenceErrorEvent errorEvent = new ConferenceErrorEvent(ConferenceErrorEvent.ErrorModule.Signal, ConferenceErrorEvent.ErrorCode.ErrorEvent,
                errId, "signaling error event");
        LogUtil.d(TAG, "sendConferenceErrorEvent err:", errorEvent.errorEvent);
        if (mMeetingJoinCallback != null) {
            mMeetingJoinCallback.onConferenceError(errorEvent);
        } else {
            EventBus.getDefault().post(errorEvent);
        }
    }

    /**
     * Answers both the first join (status Ready) and a rejoin after reconnect (status Meeting).
     * The join callback and sEnableImChat are handled on the SDK thread before the rest is posted.
     */
    @Override
    public void onJoinedMeeting(Parameter.JoinedMeetingResponse response) {
        if (response == null) {
            return;
        }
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
            // Any non-zero cloudRecordStatus counts as recording, and 1 also counts as paused.
            // Example: 1 gives recording and paused, 2 gives recording and not paused, 0 gives
            // neither. The duration is taken only while recording.
            mRecordingCloud = curMeetingInfo != null && curMeetingInfo.cloudRecordStatus != 0;
            mPauseCloudRecord = curMeetingInfo != null && curMeetingInfo.cloudRecordStatus == 1;

            if (mRecordingCloud) {
                mCloudRecordTime = curMeetingInfo.cloudRecordDuration;
            }
            // First join. Only resultCode 0 builds the meeting and moves to Meeting. A non-zero
            // code leaves the status at Ready, yet the meeting is still recorded and a
            // SignalingRoomEvent with success false is sent.
            if (signalingStatus == SignalStatus.Ready) {
                if (response.resultCode == 0) {
                    createSignInMembers();
                    signalingStatus = SignalStatus.Meeting;
                    // A reconnect flag left at 1 from an earlier attempt is cleared.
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
                    // Created before the users are added, because the focus check in the loop
                    // reads its focused rtc id.
                    meetingStatusInfo = new MeetingInformation(curMeetingInfo, handler.getLooper());
                    LogUtil.d(TAG, "meetingStatusInfo:", meetingStatusInfo.toString());

                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = storeUtil.getDeviceId();
                    }
                    // Only joiners with deviceStatus 1 become users, and the one matching isLocal
                    // is also stored as the local user.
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
                            user.color = mCustomerColor;
                            ++mCustomerColor;
                            conferenceUsers.addUser(user);
                            LogUtil.d(TAG, "add user:", user);
                        }
                    }

                    // The status is Meeting now, so getMeetingId returns the real id. RTC is
                    // entered only when that id is non-empty.
                    String meetingId = getMeetingId();
                    if (BaseUtil.useRtc() && !TextUtils.isEmpty(meetingId)) {
                        RtcManager.get().init2UseFrontCamera();
                        RtcManager.get().initRoom(mMeetingInfo, mRtcId, getLocalUser() == null ? ""
                                : getLocalUser().getMeetingNickName());
                        LogUtil.d(TAG, "rtc enterRoom:", meetingId);
                    } else {
                        LogUtil.w(TAG, "invalid meetingId or is pad controller:", meetingId);
                    }
                }

                // Uses the raw id because this also runs when resultCode is non-zero and the
                // status is still Ready.
                recordMeetingInternal(getMeetingId(true),
                        String.valueOf(userId));

                // The first flag marks an entry event and the second carries success.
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
                // When the config asks for automatic log reporting, a pending re-report is flagged
                // with the stored phone and empty content.
                if (needAutoLogReport()) {
                    setReReportFeedback("", "", storeUtil.getPhone());
                }
            } else if (signalingStatus == SignalStatus.Meeting) {
                // Rejoin after reconnect. Without meeting info nothing happens. Sign-in and
                // countdown state are cleared first, the user list is reconciled, and then the
                // server's current meeting info overwrites the local one.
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

                // The server still lists the local user as screen sharer while the local state has
                // no screen share. The share is reported stopped with 030500 and dropped from the
                // incoming info before setData applies it.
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

                // With no share user after the rejoin, the switch-share value is reset to 0.
                if (getShareUser() == null) {
                    mSwitchShare = 0;
                }
                // The user named as focused by the refreshed info is marked focused; other users'
                // focus flags are not cleared here.
                final String focusId = getConferenceInfo().getFocusedRtcId();
                if (!TextUtils.isEmpty(focusId)) {
                    ConferenceUser user = getUsersAll().findUser(focusId);
                    if (user != null) {
                        user.setFocusStatus(true);
                    }
                }
                // A RejoinEvent is posted only after the users and meeting info have been updated.
                EventBus.getDefault().post(new RejoinEvent());

                if (BaseUtil.useRtc()) {
                    LogUtil.d(TAG, "meetingTheme:", curMeetingInfo.meetingTheme, ", mCloseAllAduio:", RtcManager.get().getCloseAllAudio());
                    RtcManager.get().syncCloseAllAudioState();
                }
            } else {
                LogUtil.e(TAG, "wrong status when receiving join response!!");
            }

            // Runs for both first join and rejoin: every language in the meeting info is added to
            // the translation set.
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
     * Phones match the full customer id, device id and device type against the local identity.
     * Pads match only the device id of the paired TV, so on a pad the TV counts as the local user.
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

    /**
     * Builds an invite failure report with eventresult 0, the error code, the global and current
     * meeting ids, the last short URL and invitetype 5.
     */
    private void reportGetUrlFail(int errorCode) {
        LogUtil.d(TAG, "reportGetUrlFail:", errorCode);
        Map<String, String> map = new ArrayMap<>();
        map.put("eventresult", "0");
        map.put("errorcode", String.valueOf(errorCode));
        map.put("errormessage", "");
        MeetingRightInfo meetingInfo = mMeetingInfo;
        map.put("globalmeetingid", meetingInfo != null ? meetingInfo.getGlobalMeetingId() : "");
        map.put("meetingid", getMeetingId());
        map.put("shorturl", mShortUrl);
        map.put("invitetype", "5");
        ReportExecutor.getInstance().reportInvite(map);
    }

    /**
     * Central status handler, posted to the handler. It maps SDK status and error codes to
     * departures, error events, callbacks and the signaling status. Within the error case at most
     * one branch of the if-chain runs, tested in order.
     */
    @Override
    public void onStatus(@Parameter.Status int status, int code, int methodId) {
        handler.post(() -> {
            LogUtil.d("ConferenceManager", "onStatus: ", status, " ", code, ", methodId:", methodId, ", status:", signalingStatus);
            ConferenceErrorEvent event = null;
            switch (status) {
                case Parameter.Status.Leaving:
                    // Server-side leave: RTC is quit, the status goes Idle and a departure is
                    // recorded.
                    if (BaseUtil.useRtc())
                        RtcManager.get().quitRtcInternal();

                    signalingStatus = SignalStatus.Idle;
                    // A departure already set to DepartureDisconnect (network loss) is kept, so a
                    // later status 100 does not overwrite it with DepartureDissolution.
                    if (conferenceDeparture.getDeparture().getEvent() != ConferenceDeparture.DepartureReason.DepartureDisconnect) {
                        conferenceDeparture.setDeparture(ConferenceDeparture.DepartureReason.DepartureDissolution, "");
                    }

                    break;
                case Parameter.Status.Error:
                    // On pads, the pair account's public parameters are restored after an error,
                    // unless reconnecting or the code is 1006 or 10002.
                    if (!BaseUtil.isNotPad() && signalingStatus != SignalStatus.Reconnecting && code != 1006 && code != 10002) {
                        switchSignalEnv(false);
                    }
                    // A failed non-meeting-API call before the meeting is entered still records
                    // the meeting, except for code 100047.
                    if (code != 100047 && !Parameter.isMeetingApi(methodId)
                            && signalingStatus != SignalStatus.Meeting && signalingStatus != SignalStatus.Reconnecting) {
                        recordMeetingInternal(getMeetingId(true), String.valueOf(userId));
                    }
                    // Example of the chain order: code 100005 while Reconnecting matches the
                    // disconnect branch. While Joining it fails that test and matches the list
                    // further down (Idle plus error event). While Meeting it matches neither and
                    // falls to the final else.
                    if (code == 100044 && (signalingStatus == SignalStatus.Reconnecting || signalingStatus == SignalStatus.Meeting)) {
                        // 被踢
                        if (BaseUtil.useRtc())
                            RtcManager.get().quitRtcInternal();
                        String description = context.getString(R.string.you_are_kicked);
                        conferenceDeparture.setDeparture(ConferenceDeparture.DepartureReason.DepartureKickOff, description);
                    } else if (code == 100005 && signalingStatus == SignalStatus.Reconnecting) {
                        // 网络断开
                        if (BaseUtil.useRtc())
                            RtcManager.get().quitRtcInternal();
                        conferenceDeparture.setDeparture(ConferenceDeparture.DepartureReason.DepartureDisconnect, "");
                    } else if (code == 100006 && (signalingStatus == SignalStatus.Reconnecting || signalingStatus == SignalStatus.Meeting)) {
                        // 正常结束
                        if (BaseUtil.useRtc())
                            RtcManager.get().quitRtcInternal();
                        String description = context.getString(R.string.meeting_finished);
                        conferenceDeparture.setDeparture(ConferenceDeparture.DepartureReason.DepartureDissolution, description);
                    } else if (code == 100024) {
                        //需要会议密码
                        if (this.mMeetingJoinCallback != null) {
                            // Password needed: the join callback or a SigPasswordEvent prompts for
                            // it, and the status returns to Idle so a new requestMeeting with the
                            // password can start.
                            this.mMeetingJoinCallback.onSigPassword();
                        } else {
                            EventBus.getDefault().post(new SigPasswordEvent());
                        }
                        signalingStatus = SignalStatus.Idle;
                    } else if (code == 100006 || code == 100002 || code == 100054 || code == 100022 || code == 100023 || code == 100008 ||
                            code == 100045 || code == 100046 || code == 100053 || code == 100047 || code == 100051 || (code == 100005 && signalingStatus != SignalStatus.Meeting)
                            || (code == 501 && methodId == Parameter.NativeMethodId.RequestMeetingID)) {
                        // The listed codes end the attempt: status Idle, and the code itself is
                        // sent as the error event id.
                        signalingStatus = SignalStatus.Idle;
                        sendConferenceErrorEvent(code);
                    } else if (code == 20000) {
                        // Invalid token: the HiChat callback is told and an ErrInvalidToken event
                        // is posted; the signaling status is left unchanged.
                        if (this.mHiChatSignalCallback != null) {
                            this.mHiChatSignalCallback.onErrInvalidToken();
                        }
                        EventBus.getDefault().post(new MeetingDataApiEvent(ConferenceEventId.ErrInvalidToken, null));
                    } else if (code == 20001) {
                        // 20001 only shows the error toast.
                        sendErrorToast(code);
                    } else if (code == 10201 && mGetContactsCallback != null) {
                        // 10201 answers a pending contacts request with null, and the callback
                        // stays stored.
                        mGetContactsCallback.callback(null);
                    } else {
                        // Remaining codes. Any non-meeting-API failure first clears the auto-join
                        // info.
                        if (!Parameter.isMeetingApi(methodId)) {
                            setAutoToMeetingInfo(null);
                        }
                        if (methodId == Parameter.NativeMethodId.GetShortUrlID) {
                            // Short-URL failure: the toast broadcast carries only the method id,
                            // since code -1 omits the code extra. A failure report goes out, and
                            // the block returns before any status change.
                            sendErrorToast(-1, methodId);
                            reportGetUrlFail(code);
                            return;
                        } else if (methodId == Parameter.NativeMethodId.QueryUsersID) {
                            if (this.mGetMeetingUserCallback != null) {
                                // Query failure answers the shared user-list callback with null
                                // and clears it.
                                this.mGetMeetingUserCallback.callback(null);
                                this.mGetMeetingUserCallback = null;
                            }
                        } else if (methodId == Parameter.NativeMethodId.SignInID) {
                            sendErrorToast(code);

                            // Sign-in failure answers false and keeps mOnSignInfoCallback stored.
                            if (this.mOnSignInfoCallback != null) {
                                this.mOnSignInfoCallback.callback(false);
                            }
                        } else if (methodId == Parameter.NativeMethodId.GetSignInInfoID) {
                            // Sign-info failure: a toast shows only for 10224, and the callback
                            // gets a SignInInfo whose signCode is the error code as text. The
                            // callback stays stored.
                            if (code == 10224) {
                                sendErrorToast(code);
                            }
                            if (mOnGetSignInfoCallback != null) {
                                Parameter.SignInInfo signInInfo = new Parameter.SignInInfo();
                                signInInfo.signCode = String.valueOf(code);
                                mOnGetSignInfoCallback.callback(signInInfo);
                            }
                        }

                        // A non-meeting-API failure moves to Error once: RTC is quit, a toast
                        // shows, a dissolution departure is recorded and the event routed at the
                        // end is built. Repeats while already in Error do nothing more.
                        if (signalingStatus != SignalStatus.Error && !Parameter.isMeetingApi(methodId)) {
                            signalingStatus = SignalStatus.Error;
                            if (BaseUtil.useRtc())
                                RtcManager.get().quitRtcInternal();
                            event =
                                    new ConferenceErrorEvent(
                                            ConferenceErrorEvent.ErrorModule.Signal,
                                            ConferenceErrorEvent.ErrorCode.ErrorEvent,
                                            ConferenceEventId.SignalingStatusEvent,
                                            "signaling error event");

                            sendErrorToast(code);
                            LogUtil.d("ConferenceManager", "doErrorLeave");
                            conferenceDeparture.setDeparture(ConferenceDeparture.DepartureReason.DepartureDissolution, "");
                        }
                    }
                    break;
                case Parameter.Status.Reconnecting:
                    // A reconnect start during Joining or Ready keeps that status so the join can
                    // finish; otherwise the status becomes Reconnecting. Start and end set the
                    // NotifyEvent reconnect flag to 1 and 0.
                    if (code == Parameter.ReconnectStatus.ReconnectStart) {
                        if (signalingStatus != SignalStatus.Joining && signalingStatus != SignalStatus.Ready) {
                            signalingStatus = SignalStatus.Reconnecting;
                        }
                        LogUtil.d("ConferenceManager", "Parameter.ReconnectStatus.ReconnectStart:", signalingStatus);
                        mNotifyEvent.setReconnectStatus(1);
                    } else if (code == Parameter.ReconnectStatus.ReconnectEnd) {
                        LogUtil.d("ConferenceManager", "Parameter.ReconnectStatus.ReconnectEnd");
                        signalingStatus = SignalStatus.Meeting;
                        mNotifyEvent.setReconnectStatus(0);
                    }
                    break;
                case Parameter.Status.Disconnected:
                    LogUtil.d("ConferenceManager", "StatusDisconnected");
                    // A disconnect after the room was entered counts as a network departure
                    // (DepartureDisconnect). Earlier disconnects are reported as error 100006 instead.
                    // Either way the status ends as Idle.
                    if (signalingStatus == SignalStatus.Ready || signalingStatus == SignalStatus.Meeting
                            || signalingStatus == SignalStatus.Leaving || signalingStatus == SignalStatus.Reconnecting) {
                        // 网络断开
                        if (BaseUtil.useRtc())
                            RtcManager.get().quitRtcInternal();
                        conferenceDeparture.setDeparture(ConferenceDeparture.DepartureReason.DepartureDisconnect, "");
                    } else {
                        sendConferenceErrorEvent(100006);
                    }
                    signalingStatus = SignalStatus.Idle;
                    break;
                default:
                    break;

            }
            // Only the final else branch sets event; every other path returns here.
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

    /**
     * The local user counts as keeper when the stored customer id equals the meeting's creatorId
     * as text. Keepers always get the recording-file hint. Others get the get-record hint once
     * after their own apply was approved, and an empty string afterwards.
     */
    public String getCloseCloudRecordTip() {
        // the local user created the meeting
        boolean isKeeper = (this.meetingStatusInfo != null && TextUtils.equals(StoreUtil.getInstance().getCustomerId(), String.valueOf(this.meetingStatusInfo.creatorId)));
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

    /**
     * -1 for either argument omits that extra, so the receiver sees only the values supplied.
     */
    private void sendErrorToast(int code, int methodId) {
        Intent intent = new Intent();
        intent.setAction("errorToast");
        if (code != -1) {
            intent.putExtra("showErrorToast", code);
        }
        if (methodId != -1) {
            intent.putExtra("showErrorMethodToast", methodId);
        }
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * Another user joined. Only in Meeting status is a user built from the broadcast, given the
     * next color, added and, with RTC, registered. A join notice is toasted for remote users when
     * noticeInOut allows, and phones recompute layers.
     */
    @Override
    public void onJoinedMTGBroadcast(final Parameter.JoinedMeetingBroadcast jmt) {
        handler.post(() -> {
            LogUtil.d("ConferenceManager", "OnJoinedMTGBroadcast:", jmt.addCustomerInfo.customerInfo.deviceId, "-",
                    jmt.addCustomerInfo.meetingNickName, "-", jmt.addCustomerInfo.customerInfo.customerId);
            LogUtil.d("ConferenceManager", "signalingStatus:", signalingStatus);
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

    /**
     * resultCode 0 gives Idle and anything else Error. RTC is quit in both cases, and a
     * SignalingRoomEvent with the entry flag false is sent.
     */
    @Override
    public void onLeaveMTGResponse(Parameter.ResponseParameter rsp) {
        handler.post(() -> {
            LogUtil.d("ConferenceManager", "OnLeaveMTGResponse:", rsp.resultCode, "-", rsp.resultDetail);
            {
                if (rsp.resultCode == 0) {//leave success
                    signalingStatus = SignalStatus.Idle;
                } else {
                    signalingStatus = SignalStatus.Error;
                }
                if (BaseUtil.useRtc())
                    RtcManager.get().quitRtcInternal();

                SignalingRoomEvent event = new SignalingRoomEvent(false, rsp.resultCode == 0, rsp.resultDetail);
                if (this.mMeetingJoinCallback != null)
                    this.mMeetingJoinCallback.onSignalingRoom(event);
                else
                    EventBus.getDefault().post(event);
                LogUtil.d("ConferenceManager", "OnLeaveMTGResponse done");
            }
        });
    }

    /**
     * Handled only in Meeting status. The HiChat callback is told first, with null when the leaver
     * is unknown. For a known user: a leave toast when allowed; with RTC, its sub-stream is
     * stopped if it was screen or window sharing and its subscription is closed; then it is
     * removed from the list and the board editor list, and layers are updated.
     */
    @Override
    public void onLeftMTGBroadcast(final Parameter.LeftMeetingBroadcast lmt) {
        handler.post(() -> {
            Parameter.ComCustomerInfo cinfo = lmt.customerInfo;
            LogUtil.i("ConferenceManager", "OnLeftMTGBroadcast:", cinfo.deviceId, "-", cinfo.customerId, "-", lmt.leaveType);
            if (signalingStatus == SignalStatus.Meeting) {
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

                    // On a pad the local user is the paired TV, so its leaving ends the pad's
                    // meeting: the pad leaves locally and records a dissolution departure.
                    if (!BaseUtil.isNotPad()) {
                        if (leaveUser.isLocal()) {
                            leaveMeetingInternal();
                            conferenceDeparture.setDeparture(ConferenceDeparture.DepartureReason.DepartureDissolution, "");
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
     * notifies HOST and 3 notifies ADMIN. Without a local user there is never a notice.
     */
    private boolean noticeInOut() {
        MeetingInformation mtgInfo = getConferenceInfo();
        ConferenceUser user = getLocalUser();
        // Example: a 010500 broadcast with not_meeting_remind 1 stores 4, which matches none of
        // the three modes, so no join or leave toasts appear.
        int eventRemind = mtgInfo == null ? 1 : mtgInfo.getEventRemind();

        if (user != null) {
            if (eventRemind == 1 && user.isAuthorized()
                    || eventRemind == 2 && user.getRole() == ConferenceUser.Role.HOST
                    || eventRemind == 3 && user.getRole() == ConferenceUser.Role.ADMIN)
                return true;
        }

        return false;
    }

    /**
     * Answer to the local user's own meeting-level request. The HiChat callback at the end runs on
     * the SDK thread right away, before this posted block, and even when the block drops the
     * response outside Meeting.
     */
    @Override
    public void onMeetingPrivilegeManageResponse(Parameter.PrivilegeResponse response) {
        handler.post(() -> {
            // the password update carries the password in its parameters
            LogUtil.d("ConferenceManager", "OnMeetingPrivilegeManageResponse:", "eventCode:", response.eventCode,
                    ",resultCode:", response.resultCode, ",eventParam:",
                    "010100".equals(response.eventCode) ? "***" : response.eventParam, ",resultDetail:", response.resultDetail);

            if (signalingStatus != SignalStatus.Meeting) {
                LogUtil.w("ConferenceManager", "onMeetingPrivilegeManageResponse wrong signalingStatus:", signalingStatus);
                return;
            }

            String code = response.eventCode;
            // Success updates the local MeetingInformation for the code sent. The mute and video
            // codes only show a confirmation, and only on phones.
            if (response.resultCode == 0) {
                MeetingInformation info = meetingStatusInfo;
                switch (code) {
                    case "010300":  //leave meeting
                        resetSignalingStatus();
                        if (BaseUtil.useRtc())
                            RtcManager.get().quitRtcInternal();
                        conferenceDeparture.setDeparture(ConferenceDeparture.DepartureReason.DepartureDissolution, "");
                        break;
                    case "010100"://update psd
                        // The new password is read from eventParam; an empty one leaves the stored
                        // password unchanged.
                        String psd = JsonUtil.parseSignalParamStr(response.eventParam, "password");
                        if (!TextUtils.isEmpty(psd)) {
                            info.setMeetingPassword(psd);
                        }
                        break;
                    case "010101"://remove psd
                        info.setMeetingPassword(null);
                        break;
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
                        // A successful 011901 marks the local user as having completed sign-in.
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
                // Failures map to specific toasts by event code and result. Otherwise 100014
                // toasts unauthorized, and anything else toasts the text from RtcErrorHandler.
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

        if (mHiChatSignalCallback != null) {
            mHiChatSignalCallback.onMeetingPrivilegeManageResponse(response);
        }
    }

    /**
     * Meeting-level change made by any participant. It is ignored outside Meeting or without
     * meeting info. The applicant is resolved from the user list, and toasts are collected in
     * toastStr and shown after the HiChat callback.
     */
    @Override
    public void onMeetingPrivilegeManageBroadcast(Parameter.MeetingPrivilegeBroadcast broadcast) {
        handler.post(() -> {

            LogUtil.d("ConferenceManager", "onMeetingPrivilegeManageBroadcast:", "eventCode:", broadcast.eventCode,
                    ",eventParam:", broadcast.eventParam, ",applyCustomerInfo:", broadcast.applyCustomerInfo);

            if (signalingStatus != SignalStatus.Meeting){
                LogUtil.w("ConferenceManager", "onMeetingPrivilegeManageBroadcast wrong signalingStatus:", signalingStatus);
                return;
            }

            final ConferenceUser localUser = conferenceUsers.getLocalUser();

            ConferenceUser applyUser = conferenceUsers.findUser(broadcast.applyCustomerInfo);
            // This holds the applicant's role label: host for a HOST or an unknown applicant,
            // manager for ADMIN, empty for others.
            String applyUserNickName = getRoleString(applyUser);

            String param = broadcast.eventParam;

            final MeetingInformation info = meetingStatusInfo;
            if (info == null) {
                LogUtil.d("ConferenceManager", "onMeetingPrivilegeManageBroadcast info == null");
                return;
            }

            LogUtil.d("ConferenceManager", "onMeetingPrivilegeManageBroadcast applyUser:", applyUser==null?applyUser:applyUser.getDesc());

            // True only when the applicant is known and has the local rtc id.
            boolean isLocalApply = applyUser != null && TextUtils.equals(localUser.getRtcUserId(), applyUser.getRtcUserId());

            String applyUserName = applyUser==null?"":applyUser.getMeetingNickName();

            String eventCode = broadcast.eventCode;
            String toastStr = null;
            switch (eventCode){
                //创建者结束会议
                case "010301":
                    // 010301: the status goes Idle without a leave request, and the departure
                    // carries the creator_finish_meeting text.
                    resetSignalingStatus();
                    if (BaseUtil.useRtc()){
                        RtcManager.get().quitRtcInternal();
                    }
                    conferenceDeparture.setDeparture(ConferenceDeparture.DepartureReason.DepartureReCreator, context.getString(R.string.creator_finish_meeting));
                    break;

                //解散会议
                case "010300":
                    resetSignalingStatus();
                    if (BaseUtil.useRtc()){
                        RtcManager.get().quitRtcInternal();
                    }
                    // The notice names the applicant as role plus nickname. On phones a
                    // dissolution started by the local user sets no departure here; on pads the
                    // departure is always set.
                    String dissolveUser = StringUtils.jointString(applyUserNickName, applyUserName);
                    //非本地发起时提示解散
                    if (BaseUtil.isNotPad()){
                        if (!UserUtil.equals(localUser.getRtcUserId(), broadcast.applyCustomerInfo)) {
                            String dissolveNotice = context.getString(R.string.dissolution_conference_notice, dissolveUser);
                            LogUtil.d("ConferenceManager", "setDeparture:", dissolveNotice);
                            conferenceDeparture.setDeparture(ConferenceDeparture.DepartureReason.DepartureDissolution, dissolveNotice);
                        }
                    }else {
                        String dissolveNotice = context.getString(R.string.dissolution_conference_notice, dissolveUser);
                        LogUtil.d("ConferenceManager", "setDeparture:", dissolveNotice);
                        conferenceDeparture.setDeparture(ConferenceDeparture.DepartureReason.DepartureDissolution, dissolveNotice);
                    }
                    break;
                //会议设置密码
                case "010100":
                    String passWord = JsonUtil.parseSignalParamStr(param, "password");

                    // Needs a non-empty password and a known applicant. Whether a password existed
                    // is read before it is overwritten, to choose between the set and modify
                    // texts, each with a self and an other variant.
                    if (!TextUtils.isEmpty(passWord) && applyUser != null) {

                        boolean noSetBefore = TextUtils.isEmpty(info.getMeetingPassword());

                        info.setMeetingPassword(passWord);

                        if (noSetBefore){
                            toastStr = isLocalApply ? context.getString(R.string.setting_password_send) :
                                    context.getString(R.string.setting_password_notice, applyUserNickName);
                        }
                        else {
                            toastStr = isLocalApply ? context.getString(R.string.modify_password_send) :
                                    context.getString(R.string.modify_password_notice, applyUserNickName);
                        }
                    }
                    break;
                //会议删除密码
                case "010101":
                    info.setMeetingPassword(null);
                    toastStr = isLocalApply ? context.getString(R.string.delete_password_send) :
                            context.getString(R.string.delete_password_notice, applyUserNickName);
                    break;
                //入会静音模式 0
                case "010400":
                    info.setJoinMute(0);
                    break;
                //入会静音模式 1
                case "010401":
                    info.setJoinMute(1);

                    // With not_modify 1, participants may no longer change the join-mute mode.
                    if (JsonUtil.parseSignalParamInt(broadcast.eventParam, "not_modify") == 1) {
                        info.setJoinMuteAllow(false);
                    }
                    break;
                //入会静音模式 2
                case "010402":
                    info.setJoinMute(2);
                    break;

                //下发会议提醒设置
                case "010500":
                    // Example: not_meeting_remind 1 stores 4. Otherwise set_remind_receiver 0, 1
                    // or 2 stores 1, 2 or 3, the modes noticeInOut checks.
                    if (JsonUtil.parseSignalParamInt(broadcast.eventParam, "not_meeting_remind") == 1) {
                        info.setEventRemind(4);
                    }else {
                        info.setEventRemind(1 + JsonUtil.parseSignalParamInt(broadcast.eventParam, "set_remind_receiver"));
                    }
                    break;
                //下发 取消会议共享屏幕
                case "010600":
                    info.setMeetingAllowShare(false);
                    toastStr = isLocalApply ? null : context.getString(R.string.allow_screen_share_close_format, applyUserNickName);
                    break;
                //下发 会议允许共享屏幕
                case "010601":
                    info.setMeetingAllowShare(true);
                    //闭麦名单成员收到开启共享不提示
                    toastStr = getUsersAll().getLocalUser().isAttendee() || isLocalApply ? null : context.getString(R.string.allow_screen_share_open, applyUserNickName);
                    break;
                //关闭自助解除静音
                case "010700":
                    info.setAudioSwitchEnable(false);
                    toastStr = isLocalApply ? null : context.getString(R.string.customer_close_relieve_mute, applyUserNickName, applyUserName);
                    break;
                //开启自助解除静音
                case "010701":
                    info.setAudioSwitchEnable(true);
                    toastStr = isLocalApply ? null : context.getString(R.string.customer_open_relieve_mute, applyUserNickName, applyUserName);
                    break;
                //下发 全部解除静音
                case "010900":
                    LogUtil.d("ConferenceManager", "CloseAllMute");
                    // A mic prompt appears only when someone else applied and the local user is
                    // muted and not authorized. Example: a muted normal user gets requestMic, an
                    // authorized user gets nothing, and the applicant gets a toast on phones.
                    boolean confMuteRes = isLocalApply || !localUser.isAudioMute() || localUser.isAuthorized();

                    if (!confMuteRes){
                        mNotifyEvent.requestMic(applyUser, context.getString(R.string.request_audio, applyUserNickName), eventCode, "");
                        LogUtil.d("ConferenceManager", "CloseAllMute", "local no host,no admin,audioStatus false");
                    }else if (isLocalApply){
                        if (BaseUtil.isNotPad()) {
                            showToast(R.string.send_mute_remove);
                        }
                    }
                    break;
                //下发 全部静音
                case "010901":
                    LogUtil.d("ConferenceManager", "OpenAllMute");
                    //本地发起
                    if (isLocalApply) {
                        if (BaseUtil.isNotPad()) {
                            showToast(R.string.send__mute_all);
                        }
                    }
                    //其他人发起
                    else {
                        showToast(R.string.all_mute_by, applyUserNickName);
                    }

                    // With RTC, unauthorized users are muted locally when someone else applied.
                    if (BaseUtil.useRtc() && !isLocalApply && !localUser.isAuthorized()) {
                        RtcManager.get().muteLocalAudio(true);
                    }

                    MeetingInformation conferenceInfo = getConferenceInfo();

                    LogUtil.d("ConferenceManager", "param:", param);
                    // A non-empty remove_audio_mute updates self-unmute: 0 disables it and any
                    // other value enables it. Join mute is then set to 1.
                    String reMuteRes = JsonUtil.parseSignalParamStr(param, "remove_audio_mute");
                    if (!TextUtils.isEmpty(reMuteRes)) {
                        LogUtil.d("ConferenceManager", "removeAudioMute:", reMuteRes);
                        //为0时表示不允许自行解除静音
                        LogUtil.d("ConferenceManager", "audioSwitchEnable before:", conferenceInfo.isAudioSwitchEnable());
                        conferenceInfo.setAudioSwitchEnable(!reMuteRes.equals("0"));
                        LogUtil.d("ConferenceManager", "audioSwitchEnable after", conferenceInfo.isAudioSwitchEnable());

                        conferenceInfo.setJoinMute(1);
                    }
                    break;

                //下发 新增语音翻译语言
                case "011101":
                    LogUtil.i("ConferenceManager", "AddLanguage:", broadcast.eventParam);
                    if (BaseUtil.useRtc()) {
                        // The broadcast parameter is the language id as text.
                        SpeechManager.get().addTranslateLang(NumberUtil.str2Int(broadcast.eventParam));
                    }
                    break;
                //下发 删除语音翻译语言
                case "011100":
                    LogUtil.i("ConferenceManager", "RemoveLanguage:", broadcast.eventParam);
                    if (BaseUtil.useRtc()) {
                        SpeechManager.get().removeTranslateLang(NumberUtil.str2Int(broadcast.eventParam));
                    }
                    break;
                //下发 关闭语音识别
                case "011000":
                    LogUtil.i("ConferenceManager", "CloseSpeechRecognition:", broadcast.eventParam);
                    MeetingInformation speechConferenceInfo = this.meetingStatusInfo;
                    if (speechConferenceInfo != null) {
                        speechConferenceInfo.setSpeechRecognitionEnable(false);
                    }
                    if (BaseUtil.useRtc()) {
                        SpeechManager.get().stopSpeechRecognize();
                    }
                    break;
                //下发 开启语音识别
                case "011001":
                    LogUtil.i("ConferenceManager", "OpenSpeechRecognition:", broadcast.eventParam);
                    MeetingInformation openSpeechConferenceInfo = this.meetingStatusInfo;
                    if (openSpeechConferenceInfo != null) {
                        openSpeechConferenceInfo.setSpeechRecognitionEnable(true);
                    }
                    if (BaseUtil.useRtc()) {
                        SpeechManager.get().startSpeechRecognize();
                    }
                    break;
                //下发 开启会议纪要
                case "011301":
                    LogUtil.i("ConferenceManager", "OpenMinutes:", broadcast.eventParam);
                    // getConferenceInfo() returns the same object as info here.
                    getConferenceInfo().setUseMeetingMinutes(1);
                    break;
                //下发 关闭会议纪要
                case "011300":
                    LogUtil.i("ConferenceManager", "CloseMinutes:", broadcast.eventParam);
                    getConferenceInfo().setUseMeetingMinutes(0);
                    break;
                //关闭自助解除禁视
                case "010710":
                    info.setVideoSwitchEnable(false);
                    toastStr = !isLocalApply && !getLocalUser().isAttendee() ? context.getString(R.string.customer_close_relieve_video_mute, applyUserNickName, applyUserName) : null;
                    break;
                //开启自助解除禁视
                case "010711":
                    info.setVideoSwitchEnable(true);
                    toastStr = !isLocalApply && !getLocalUser().isAttendee() ? context.getString(R.string.customer_open_relieve_video_mute, applyUserNickName, applyUserName) : null;
                    break;

                //下发 关闭视频
                case "010910":
                    if (isLocalApply) {
                        if (BaseUtil.isNotPad()) {
                            showToast(R.string.send_video_close);
                        }
                        break;
                    }

                    // Remote close request: only a non-authorized local user with video on gets
                    // the toast and, with RTC, has local video stopped.
                    if (localUser != null && !localUser.isVideoMute() && !localUser.isAuthorized()) {
                        showToast(R.string.close_camera_other_notice, applyUserNickName);
                        if (BaseUtil.useRtc()) {
                            RtcManager.get().stopLocalVideo();
                        }
                    }
                    break;
                //下发 请求开启视频
                case "010911":

                    // A muted, non-authorized local user gets a camera prompt when someone else
                    // applied. The applicant sees a toast on phones.
                    if (!isLocalApply && localUser.isVideoMute() && !localUser.isAuthorized()){
                        mNotifyEvent.requestCamera(applyUser, context.getString(R.string.request_video, applyUserNickName), eventCode, "");
                        break;
                    }

                    if (isLocalApply && BaseUtil.isNotPad()) {
                        showToast(R.string.send_video_open);
                    }
                    break;

                //下发 取消会议水印
                case "011800":
                    info.setWatermarkOn(false);
                    break;
                //下发 开启会议水印
                case "011801":
                    info.setWatermarkOn(true);
                    break;

                //下发 开启签到
                case "011901":

                    //清除之前的签到发起者标记
                    clearSignInStarter();

                    // The sign info JSON becomes the meeting's sign info. The user named by
                    // creatorUuid is marked as starter, and the local user counts as signed in
                    // when status is 1. Sign-in starts even with an empty parameter.
                    if (!TextUtils.isEmpty(param)) {
                        SignInfo signInfo = JsonUtil.fromJson(param, SignInfo.class);

                        info.setSignInfo(signInfo);

                        LogUtil.d("ConferenceManager", "signInfo:", signInfo);

                        ConferenceUser starterUser = conferenceUsers.findUser(signInfo.creatorUuid);

                        if (starterUser != null){
                            starterUser.setSignInStarter(true);
                        }

                        LogUtil.d("ConferenceManager", "starter:", starterUser);

                        if (localUser != null) {
                            localUser.setCompleteSignIn(signInfo.status == 1);
                        }
                    }

                    info.setSignInStart(true);

                    break;
                //下发 结束签到
                case "011900":

                    // The end of sign-in clears local completion and the member list.
                    info.setSignInStart(false);

                    //本地清除签到记录
                    if (localUser != null) {
                        localUser.setCompleteSignIn(false);
                    }


                    //清空签到成员信息
                    if (mSignInMembers != null) {
                        mSignInMembers.reset();
                    }

                    // Notice subject: a remote applicant's role label if authorized, else its
                    // nickname; host for an unknown applicant; empty for a local applicant, which
                    // suppresses the notice. Example: a remote ADMIN gives manager.
                    String localRole = applyUser != null && !applyUser.isLocal() ?
                            (applyUser.isAuthorized() ? applyUserNickName : applyUser.getMeetingNickName())
                            : (applyUser == null ? context.getString(R.string.conference_host) : "");
                    if (!TextUtils.isEmpty(localRole)){
                        String endNotice = context.getString(R.string.end_check_in_by, localRole);

                        // Authorized users and the sign-in starter get a NotifyEvent finish notice
                        // when someone else ended it; everyone else gets a toast.
                        if ((applyUser == null || !applyUser.isLocal())
                                && (localUser.isAuthorized() || localUser.isSignInStarter())) {
                            mNotifyEvent.notifySignInFinish(endNotice);
                        } else {
                            showToast(endNotice);
                        }
                    }

                    clearSignInStarter();

                    break;
                //下发 签到结果
                case "011902":
                    buildSignInfo(param);
                    break;

                //下发 会议倒计时信息
                case "012002":

                    if (!TextUtils.isEmpty(param)) {
                        CountDownInfo countDownInfo = JsonUtil.fromJson(param, CountDownInfo.class);
                        LogUtil.d("ConferenceManager", "countDownInfo:", countDownInfo, ",TimeUtil.getTimeStamp():", TimeUtil.getTimeStamp());

                        info.setCountDownInfo(countDownInfo);
                        // Remaining time is countdown minus the time elapsed since timingStart.
                        // Example: countdown 600 with a current timestamp 100 after timingStart
                        // stores 500.
                        info.setCountdownTime(countDownInfo.countdown - (TimeUtil.getTimeStamp()-countDownInfo.timingStart));

                        info.setMeetingCountdownStart(true);
                    }

                    break;

                //下发 清除会议倒计时
                case "012000":
                    clearCountDownInfo();
                    break;

                //云录制开始或恢复
                case "012202":
                    // If already recording, this is a resume, so only the pause flag clears.
                    // Otherwise a fresh start resets the duration and approves any pending
                    // cloud-record apply id, then clears it.
                    if (mRecordingCloud){
                        mPauseCloudRecord = false;
                    }else {
                        mRecordingCloud = true;
                        mPauseCloudRecord = false;
                        mCloudRecordTime = 0;
                        if (!TextUtils.isEmpty(mCloudRecordApplyId)){
                            responseApply("040600", mCloudRecordApplyId, true);
                            mCloudRecordApplyId = null;
                        }
                    }
                    info.refreshCloudRecord(2);
                    break;
                //云录制停止
                case "012200":
                    mRecordingCloud = false;
                    mPauseCloudRecord = false;
                    info.refreshCloudRecord(0);
                    // The close notice appears only when mCloudRecordTime reached 10 * 1000 =
                    // 10000. The duration resets afterwards.
                    if (mCloudRecordTime >= 10 * 1000){
                        mNotifyEvent.notifyCloseCloudRecord(getCloseCloudRecordTip());
                    }

                    mCloudRecordTime = 0;
                    break;
                //云录制暂停
                case "012201":
                    mPauseCloudRecord = true;
                    info.refreshCloudRecord(1);
                    break;
                //云录制空间与权限提醒
                case "012203":
                    // Stores the free space. A right of 0 refuses a pending cloud-record apply. A
                    // CloudRemindEvent with the right value is posted either way.
                    mCloudRecordSpace = JsonUtil.parseSignalParamInt(broadcast.eventParam, "free");
                    int cloudAuth = JsonUtil.parseSignalParamInt(broadcast.eventParam, "right");
                    if (cloudAuth == 0 && !TextUtils.isEmpty(mCloudRecordApplyId)){
                        responseApply("040600", mCloudRecordApplyId, false);
                        mCloudRecordApplyId = null;
                    }
                    EventBus.getDefault().post(new CloudRemindEvent(cloudAuth));
                    break;
                //批注开启或关闭
                case "012801":
                case "012800":
                    // Both comment codes share this branch. Start stores the board room code and
                    // stop blanks it. The event carries START for start and END for stop.
                    boolean commentStart = "012801".equals(eventCode);
                    if (commentStart) {
                        meetingStatusInfo.commentRoomCode = JsonUtil.parseSignalParamStr(broadcast.eventParam, "board_room_code");
                    } else {
                        meetingStatusInfo.commentRoomCode = "";
                    }
                    EventBus.getDefault().post(new CommentStateEvent(commentStart ? CommentStateEvent.StateCode.START : CommentStateEvent.StateCode.END));
                    break;

            }

            // Here the HiChat callback runs on the handler, and only for broadcasts that passed
            // the checks above.
            if (mHiChatSignalCallback != null){
                mHiChatSignalCallback.onMeetingPrivilegeManageBroadcast(broadcast);
            }

            if (toastStr != null) {
                showToast(toastStr);
            }

        });
    }

    /**
     * No-op without meeting info.
     */
    private void clearCountDownInfo() {
        if (meetingStatusInfo != null) {
            meetingStatusInfo.setCountdownTime(0);
            meetingStatusInfo.setCountDownInfo(null);
            meetingStatusInfo.setMeetingCountdownStart(false);
        }
    }

    /**
     * Creates the members model on the handler looper once; later calls keep the existing one.
     */
    private void createSignInMembers(){
        if (mSignInMembers == null){
            mSignInMembers = new SignInMembers(handler.getLooper());
        }
    }

    /**
     * Needs meetingStatusInfo; the rejoin path checks it before calling.
     */
    private void clearSignInfo(){
        clearSignInStarter();
        meetingStatusInfo.setSignInfo(null);
        meetingStatusInfo.setSignInStart(false);

        if (mSignInMembers != null){
            mSignInMembers.clear();
        }

        if (getLocalUser() != null){
            getLocalUser().setCompleteSignIn(false);
        }
    }

    /**
     * Applies a 011902 sign-in result. An empty param returns early. The previous starter is
     * cleared before the new creator is marked, the member list is rebuilt from sign_list, and the
     * local user is then marked complete if listed.
     */
    private void buildSignInfo(String param) {
        LogUtil.d("ConferenceManager", "buildSignInfo param:", param);

        if (TextUtils.isEmpty(param)) return;

        String creatorUuid = JsonUtil.parseSignalParamStr(param, "creator_uuid");

        //清除之前签到者信息
        clearSignInStarter();

        ConferenceUser createUser = conferenceUsers.findUser(creatorUuid);

        if (createUser != null){
            createUser.setSignInStarter(true);
        }


        SignInfo signInfo = JsonUtil.fromJson(param, SignInfo.class);

        // When the JSON does not parse into SignInfo, the starter change stands and nothing else
        // changes.
        if (signInfo == null) return;

        meetingStatusInfo.setSignInfo(signInfo);
        meetingStatusInfo.setSignInStart(true);

        if (mSignInMembers == null) {
            mSignInMembers = new SignInMembers(handler.getLooper());
        }else {
            mSignInMembers.clear();
        }

        // A missing sign_list throws JSONException, which is only logged. The member list then
        // stays empty after the clear above.
        try {
            JSONObject jsonObject = new JSONObject(param);
            JSONArray jsonArray = jsonObject.getJSONArray("sign_list");
            String arrayStr = jsonArray.toString();

            LogUtil.d("ConferenceManager", "buildSignInfo arrayStr:", arrayStr);

            List<SignInMember> members = JsonUtil.fromJsonArray(arrayStr, SignInMember[].class);

            mSignInMembers.addAll(members);

            ConferenceUser localUser = getLocalUser();

            if (localUser != null && mSignInMembers.hasSignInMember(localUser.getRtcUserId())) {
                localUser.setCompleteSignIn(true);
            }

        } catch (JSONException e) {
            LogUtil.d("ConferenceManager", "buildSignInfo e:", e);
            e.printStackTrace();
        }
    }

    //清除签到的被发起者标记
    private void clearSignInStarter(){
        ConferenceUser signInStarter = conferenceUsers.getSignInStarter();

        if (signInStarter != null) {
            signInStarter.setSignInStarter(false);
        }
    }


    /**
     * Answer to a per-user privilege request the local user sent, handled only in Meeting. Success
     * codes change roles or focus on the target. A second switch then toasts agree or refuse for
     * mic, camera and speak requests.
     */
    @Override
    public void onCustomerPrivilegeManageResponse(Parameter.CustomerPrivilegeResponse response, Parameter.ComCustomerInfo toUser) {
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
                        // HOST is exclusive. Every HOST in getUsersAll() is demoted to NORMAL
                        // before the target gets HOST, so at most one user is HOST afterwards.
                        getUsersAll().getModels(base -> {
                            ConferenceUser user = (ConferenceUser) base;
                            if (user.getRole() == ConferenceUser.Role.HOST)
                                user.setRole(ConferenceUser.Role.NORMAL);
                        });
                        if (finalToUserModel != null) {
                            finalToUserModel.setRole(ConferenceUser.Role.HOST);
                            if (finalToUserModel.isLocal() && BaseUtil.isNotPad())
                                showToast(R.string.you_have_taken_back_the_host);
                        }
                    }
                    break;
                    case "020101":
                        if (toUserModel != null) {
                            toUserModel.setRole(ConferenceUser.Role.ADMIN);
                        }
                        break;
                    case "020102":
                    case "021001":
                        if (toUserModel != null) {
                            toUserModel.setRole(ConferenceUser.Role.NORMAL);
                        }
                        break;
                    case "021000":
                        if (toUserModel != null) {
                            toUserModel.setRole(ConferenceUser.Role.ATTENDEE);
                            if (BaseUtil.useRtc() && !toUserModel.isLocal()) {
                                RtcManager.get().closeSubscribe(toUserModel.getRtcUserId());
                            }
                        }
                        break;
                    case "020701":
                        // Focus moves: the old focus and any selected user are cleared before the
                        // target is focused.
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
                // Failures: 021001 with 100041 toasts guest_max; 100048 and 100049 go out as a
                // setHostAdminFail local broadcast carrying the code; 100014 toasts unauthorized.
                showToast(R.string.guest_max);
            } else if (response.resultCode == 100048 || response.resultCode == 100049) {
                Intent intent = new Intent();
                intent.putExtra("setHostAdminExtra", response.resultCode);
                intent.setAction("setHostAdminFail");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if (response.resultCode == 100014) {
                showToast(context.getString(R.string.unauthorized));
            }

            // 100040 is treated as a refusal. Example: 020201 with 100040 toasts refuse_open_mic
            // with the target's name, or with the object label when the target is unknown.
            if (response.resultCode == 0 || response.resultCode == 100040) {
                boolean isAgree = response.resultCode == 0;
                String toNickName = (toUserModel == null ? context.getString(R.string.object) : toUserModel.getName());
                switch (response.eventCode) {
                    case "020201":
                        showToast(isAgree ? R.string.agree_open_mic : R.string.refuse_open_mic, toNickName);
                        break;
                    case "020301":
                        showToast(isAgree ? R.string.agree_open_camera : R.string.refuse_open_camera, toNickName);
                        break;
                    case "020900":
                        if (isAgree) showToast(R.string.agree_open_mic, toNickName);
                        else showToast(R.string.refuse_speak, toNickName);
                        break;
                }
            } else {
                LogUtil.e("ConferenceManager", "onCustomerPrivilegeManageResponse unexpected error:", response.resultCode, ", ", response.eventParam);
            }


        });
    }

    /**
     * Per-user privilege change sent to the meeting, handled only in Meeting with a local user.
     * Applicant and target are resolved from the user list. toastContent is shown at the end only
     * when the target is known.
     */
    @Override
    public void onCustomerPrivilegeManageBroadcast(Parameter.CustomerPrivilegeBroadcast broadcast, Parameter.ComCustomerInfo toUser) {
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

            String toastContent = null;
            switch (broadcast.eventCode) {
                case "020100":
                    // retrieve 1 means the applicant takes back HOST. The demotion loop is skipped
                    // only on phones when the applicant is local. Phones and non-local applicants
                    // then stop here, while a pad with a local applicant toasts and returns,
                    // skipping the final toast.
                    final int models = JsonUtil.parseSignalParamInt(broadcast.eventParam, "retrieve");
                    LogUtil.d("ConferenceManager", "retrieve:", models, ",applyUser:", applyUserModel, ",toUser:", toUserModel);
                    if (models == 1) {
                        if (applyUserModel == null || !applyUserModel.isLocal() || !BaseUtil.isNotPad()) {
                            ConferenceUser finalApplyUserModel = applyUserModel;
                            getUsersAll().getModels(base -> {
                                ConferenceUser user = (ConferenceUser) base;
                                if (user.getRole() == ConferenceUser.Role.HOST) {
                                    user.setRole(ConferenceUser.Role.NORMAL);
                                    // This flag is raised only when the local user loses HOST to
                                    // someone else, not when it takes the role back itself.
                                    if (user.isLocal() && (finalApplyUserModel == null || !finalApplyUserModel.isLocal())) {
                                        mNotifyEvent.setRetrieveHostByStarter(true);
                                    }
                                }
                            });
                            if (null != applyUserModel) {
                                applyUserModel.setRole(ConferenceUser.Role.HOST);
                            }
                        }
                        if (BaseUtil.isNotPad() || applyUserModel == null || !applyUserModel.isLocal()) {
                            break;
                        } else {
                            showToast(R.string.you_have_taken_back_the_host);
                            return;
                        }
                    }
                    // In a transfer, the current host is demoted to NORMAL before the target is
                    // promoted to HOST, which keeps HOST exclusive. With no known applicant and the
                    // local user as target, a server-assigned notice is raised instead.
                    if (null != applyUserModel) {
                        ConferenceUser hostGoingToBeTakenOff = getUsersAll().getHostUser();
                        if (hostGoingToBeTakenOff != null) {
                            hostGoingToBeTakenOff.setRole(ConferenceUser.Role.NORMAL);
                            if (toUserModel != null && toUserModel.isLocal()) {
                                toastContent = context.getString(R.string.transfer_notice, hostGoingToBeTakenOff.getMeetingNickName());
                            }
                        }
                    } else if (UserUtil.equals(localUser.getRtcUserId(), toUser)) {
                        mNotifyEvent.setSetHostByServer(context.getString(R.string.you_become_host));
                    }
                    // With RTC the new host's media state is refreshed for its new rights.
                    if (toUserModel != null) {
                        toUserModel.setRole(ConferenceUser.Role.HOST);
                        if (BaseUtil.useRtc()) {
                            RtcManager.get().updateMediaStatusForRightsChanged(toUserModel);
                        }
                    }
                    break;
                case "020101":
                    // ADMIN is also exclusive: any existing ADMIN is demoted to NORMAL first.
                    conferenceUsers.getModels(base -> {
                        ConferenceUser user = (ConferenceUser) base;
                        if (user.getRole() == ConferenceUser.Role.ADMIN)
                            user.setRole(ConferenceUser.Role.NORMAL);
                    });
                    if (null != toUserModel) {
                        toUserModel.setRole(ConferenceUser.Role.ADMIN);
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
                        toUserModel.setRole(ConferenceUser.Role.NORMAL);
                        if (toUserModel.isLocal()) {
                            toastContent = context.getString(R.string.remove_manager_notice);
                        }
                    }
                    break;
                // Restoring a user to NORMAL re-enables its remote audio with RTC when it is not
                // muted.
                case "021001":
                    if (toUserModel != null) {
                        toUserModel.setRole(ConferenceUser.Role.NORMAL);
                        if (BaseUtil.useRtc()) {
                            RtcManager.get().updateMediaStatusForRightsChanged(toUserModel);
                            if (!toUserModel.isLocal() && !toUserModel.isAudioMute()) {
                                RtcManager.get().muteRemoteAudio(toUserModel.getRtcUserId(), false);
                            }
                        }
                    }
                    break;
                case "021000":
                    if (toUserModel != null) {
                        toUserModel.setRole(ConferenceUser.Role.ATTENDEE);
                        if (BaseUtil.useRtc() && !toUserModel.isLocal()) {
                            RtcManager.get().closeSubscribe(toUserModel.getRtcUserId());
                        }
                    }
                    break;
                // Only the targeted local user is muted and told who did it.
                case "020200":
                    if (toUser != null && UserUtil.equals(localUser.getRtcUserId(), toUser)) {
                        if (BaseUtil.useRtc()) {
                            RtcManager.get().muteLocalAudioInternal(true);
                        }
                        toastContent = context.getString(R.string.mute_other_notice, getRoleString(applyUserModel));
                    }
                    break;
                case "020201":
                case "020900": {
                    // 020900 uses the speak strings and 020201 the audio ones. A local applicant
                    // who is also the target gets the prompt itself. A local applicant targeting
                    // another user gets a sent toast. A local target of someone else gets the
                    // prompt with the request id.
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
                            // With a known applicant, the record of who muted the local video is
                            // cleared first; then the local target gets a camera prompt.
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
                // With RTC the targeted local user's video is stopped. With a known applicant it
                // records who closed it and prepares a toast.
                case "020300":
                    if (UserUtil.equals(localUser.getRtcUserId(), toUser)) {
                        if (BaseUtil.useRtc()) {
                            RtcManager.get().stopLocalVideoInternal();
                        }
                        if (null != applyUserModel) {
                            toUserModel.setMuteVideoByRtcUserId(applyUserModel.getRtcUserId());
                            toastContent = context.getString(R.string.close_camera_other_notice, getRoleString(applyUserModel));
                        }
                    }
                    break;
                // Without RTC only a toast shows. With RTC and the local mic off, nothing happens
                // while close-all-audio is on or recording permission is missing; otherwise the
                // toast shows and the mic is unmuted.
                case "020202":
                    if (!BaseUtil.useRtc()) {
                        showToast(context.getString(R.string.cancel_mute_other_notice, context.getString(R.string.host)));
                    } else if (localUser != null && !localUser.micOn()) {
                        if (RtcManager.get().getCloseAllAudio() || !checkAudioPermission()) {
                            return;
                        } else {
                            showToast(context.getString(R.string.cancel_mute_other_notice, context.getString(R.string.host)));
                            RtcManager.get().muteLocalAudio(false);
                        }
                    }
                    break;
                // On phones, a camera-off local user with permission gets a toast and an
                // OpenOrCloseVideoEvent with open true. Pads only toast.
                case "020302":
                    if (BaseUtil.isNotPad()) {
                        if (localUser != null && !localUser.cameraOn()) {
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
                // Local removal resets the status without a leave request and records a kick-off
                // departure naming the remover. Another user's removal drops it from the list and
                // tells the HiChat callback.
                case "020500":
                    if (UserUtil.equals(localUser.getRtcUserId(), toUser)) {
                        resetSignalingStatus();
                        if (BaseUtil.useRtc()) {
                            RtcManager.get().quitRtcInternal();
                        }
                        String departureDesc = context.getString(R.string.remove_notice, getRoleString(applyUserModel));
                        conferenceDeparture.setDeparture(ConferenceDeparture.DepartureReason.DepartureKickOff, departureDesc);
                    } else {
                        if (null != toUserModel) {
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
                    // A known target with a non-empty new name is renamed. The local target gets a
                    // toast, the invalid-name one when no applicant is known, and with RTC the QoS
                    // report name is updated.
                    String newNickName = JsonUtil.parseSignalParamStr(broadcast.eventParam, "meeting_nick_name");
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
                // These labels share the default no-op; the cases after default are still matched
                // as usual.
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
                    // When the local applicant focuses the user already focused, the broadcast is
                    // ignored early.
                    if (UserUtil.equals(localUser.getRtcUserId(), applyUserModel)) {
                        LogUtil.d("ConferenceManager", "SetAllLookAtHim same applyer, current focus:", selectedFocusUser);
                        if (toUserModel != null && toUserModel.equals(selectedFocusUser)) {
                            LogUtil.e("ConferenceManager", "SetAllLookAtHim same applyer, already focused");
                            return;
                        }
                    }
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
                    // A local target stores sign_role; every other case stores 1.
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
                            RtcManager.get().execStopRemoteSubStream(meetingStatusInfo.getScreenSharedRtcId());
                        }
                        meetingStatusInfo.setScreenSharedRtcId(null);
                    }

                    if (applyUserModel == null || !UserUtil.equals(applyUserModel.getRtcUserId(), getLocalUser())) {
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

                    if (applyUserModel == null || !UserUtil.equals(applyUserModel.getRtcUserId(), getLocalUser())) {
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

            // A toast needs both text and a known target, so a branch with a null target shows
            // nothing here.
            if (null != toastContent && null != toUserModel) {
                showToast(toastContent);
            }
        });
    }

    /**
     * Answer to an info update the local user sent, handled only in Meeting. Success updates local
     * share, comment and sign-in state and returns. Failures toast or broadcast by result code.
     */
    @Override
    public void onCustomerInfoUpdateResponse(com.zalnovia.himtgsig.Parameter.CustomerInfoUpdateResponse infoResponse) {
        handler.post(() -> {
            LogUtil.d("ConferenceManager", "OnCustomerInfoUpdateResponse:", "eventCode:", infoResponse.eventCode, ",resultCode:", infoResponse.resultCode, ",eventParam:", infoResponse.eventParam, ",resultDetail:", infoResponse.resultDetail, ",shareCode:", infoResponse.shareCode);

            if (signalingStatus != SignalStatus.Meeting) {
                LogUtil.w("ConferenceManager", "onCustomerInfoUpdateResponse signalingStatus:", signalingStatus);
                return;
            }
            ConferenceUser localUser = conferenceUsers.getLocalUser();

            if (infoResponse.resultCode == 0) {
                switch (infoResponse.eventCode) {
                    //会议内改名
                    case "030100":
                        String meetingNick = JsonUtil.parseSignalParamStr(infoResponse.eventParam, "meeting_nick_name");
                        if (!TextUtils.isEmpty(meetingNick)) {
                            localUser.setMeetingNickName(meetingNick);
                        }
                        break;
                    //取消电脑共享
                    case "030500":
                        meetingStatusInfo.setScreenSharedRtcId(null);
                        break;
                    //取消多窗口共享
                    case "030600":
                        meetingStatusInfo.setWindowSharedRtcId(null);
                        break;
                    //取消画板共享
                    case "030700":
                        meetingStatusInfo.setBoardSharedRtcId(null);
                        break;

                    //开始共享电脑桌面
                    case "030501":
                        meetingStatusInfo.setScreenSharedRtcId(localUser.getRtcUserId());
                        break;

                    //允许批注
                    case "030704":
                        // Comment permission 2 and 0 clear the editor list. Permission 1 confirms
                        // the requested list by copying it into the server copy.
                        meetingStatusInfo.commentPermit = 2;
                        clearBoardUserInfos();
                        break;

                    //指定用户批注别人不可批注
                    case "030703":
                        meetingStatusInfo.commentPermit = 1;
                        syncBoardList(mBoardUserInfos, mBoardUserInfosServer);
                        LogUtil.d("ConferenceManager", "mBoardUserInfos:", mBoardUserInfos);
                        break;

                    //不允许批注
                    case "030702":
                        meetingStatusInfo.commentPermit = 0;
                        clearBoardUserInfos();
                        break;
                    //签到完成
                    case "032000":
                        if (localUser != null) {
                            localUser.setCompleteSignIn(true);
                        }
                        break;
                    case "030721":
                        // A SELF_START comment event is posted only when a comment room code is
                        // stored.
                        if (!TextUtils.isEmpty(meetingStatusInfo.commentRoomCode)) {
                            EventBus.getDefault().post(new CommentStateEvent(CommentStateEvent.StateCode.SELF_START));
                        }
                        break;
                    case "030601":
                    case "030400":
                    case "030401":
                    case "030800":
                    case "030901":
                    case "030900":
                    default:
                        break;
                }
                return;
            }

            //resultCode!= 0的情况
            if (infoResponse.resultCode == 100026) {
                showToast(R.string.share_all_close);

            } else if (infoResponse.resultCode == 100025) {
                showToast(R.string.block_share);

            } else if (infoResponse.resultCode == 100039) {
                // 100039 is sent as the modifyNameFailInMeeting local broadcast.
                Intent conflictIntent = new Intent();
                conflictIntent.setAction("modifyNameFailInMeeting");
                LocalBroadcastManager.getInstance(context).sendBroadcast(conflictIntent);

            } else if (BaseUtil.useRtc() && infoResponse.resultCode == 100037) {
                // With RTC, 100037 sends recognitionNoRights and stops speech recognition.
                Intent conflictIntent = new Intent();
                conflictIntent.setAction("recognitionNoRights");
                LocalBroadcastManager.getInstance(context).sendBroadcast(conflictIntent);
                SpeechManager.get().stopSpeechRecognize();

            } else if (infoResponse.resultCode == 100043) {
                showToast(context.getString(R.string.current_version_not_support));
            } else if (infoResponse.resultCode == 100061) {
                showToast(context.getString(R.string.scene_error_tip));
            } else {

                //指定批注用户失败，用服务端的批注名单恢复本地名单
                if ("030703".equals(infoResponse.eventCode)) {
                    syncBoardList(mBoardUserInfosServer, mBoardUserInfos);
                }

                LogUtil.d("ConferenceManager", "onCustomerInfoUpdateResponse fail");
            }

        });
    }

    /**
     * 生成批注的用户列表
     *
     * @param boardEditList 有批注权限的用户
     */
    public void updateBoardUserInfos(List<ConferenceUser> boardEditList) {
        // Replaces the contents of mBoardUserInfos with the given users; the list object itself
        // stays the same.
        syncBoardList(boardEditList, mBoardUserInfos);
    }

    /**
     * 批注列表的同步
     *
     * @param src  源列表
     * @param dest 目标列表
     */
    private void syncBoardList(List<ConferenceUser> src, List<ConferenceUser> dest) {
        // Clears dest, then adds every element of src.
        dest.clear();
        dest.addAll(src);
    }

    /**
     * 清除批注列表
     */
    private void clearBoardUserInfos() {

        if (mBoardUserInfos != null && mBoardUserInfos.size() > 0) {
            mBoardUserInfos.clear();
        }
    }


    /**
     * Info change broadcast, handled only in Meeting. The applicant, executeCustomer, is null when
     * unknown; some branches check it and others use it directly. A collected toast is shown at
     * the end except in isSign() builds.
     */
    @Override
    public void onCustomerInfoUpdateBroadcast(com.zalnovia.himtgsig.Parameter.CustomerInfoUpdateBroadcast commandBroadcast, com.zalnovia.himtgsig.Parameter.ComCustomerInfo all) {
        handler.post(() -> {
            final String eventParam = commandBroadcast.eventParam;
            final Parameter.BoardUserInfo[] boardEditList = commandBroadcast.boardEditList;
            LogUtil.d("ConferenceManager", "onCustomerInfoUpdateBroadcast:", "eventCode:", commandBroadcast.eventCode, ",eventParam:", eventParam, ", boardEditList:", Arrays.toString(boardEditList));
            if (signalingStatus != SignalStatus.Meeting) {
                LogUtil.w("ConferenceManager", "onCustomerInfoUpdateBroadcast signalingStatus:", signalingStatus);
                return;
            }

            //找到用户
            ConferenceUser executeCustomer = conferenceUsers.findUser(commandBroadcast.applyCustomerInfo);
            LogUtil.d("ConferenceManager", "executeCustomer:", executeCustomer);
            String toastTip = null;
            switch (commandBroadcast.eventCode) {
                //用户会议内改名
                case "030100":
                    String meetingNick = JsonUtil.parseSignalParamStr(eventParam, "meeting_nick_name");
                    if (!TextUtils.isEmpty(meetingNick)) {
                        executeCustomer.setMeetingNickName(meetingNick);
                        if (BaseUtil.useRtc() && executeCustomer.isLocal()) {
                            //更新
                            RtcManager.get().updateQosReportInfo(mMeetingInfo, mRtcId, meetingNick);
                        }
                    }
                    break;

                //关闭窗口共享
                case "030600":
                    // The sub-stream is stopped with the old sharer id before that id is cleared.
                    // When not_remind is 0, the toast names the sharer if the applicant is the
                    // sharer, else the applicant's role or nickname.
                    if (BaseUtil.useRtc()) {
                        RtcManager.get().execStopRemoteSubStream(meetingStatusInfo.getWindowSharedRtcId());
                    }
                    if (JsonUtil.parseSignalParamInt(eventParam, "not_remind") == 0) {
                        String who = executeCustomer != null && TextUtils.equals(meetingStatusInfo.getWindowSharedRtcId(), executeCustomer.getRtcUserId()) ? executeCustomer.getMeetingNickName() : getRoleOrNick(executeCustomer);
                        toastTip = StringUtils.jointString(who, context.getString(R.string.close_share_screen));
                    }
                    meetingStatusInfo.setWindowSharedRtcId(null);
                    mSwitchShare = 0;
                    break;
                //关闭电脑共享
                case "030500":
                    if (BaseUtil.useRtc()) {
                        RtcManager.get().execStopRemoteSubStream(meetingStatusInfo.getScreenSharedRtcId());
                    }
                    if (JsonUtil.parseSignalParamInt(eventParam, "not_remind") == 0) {
                        String who = TextUtils.equals(meetingStatusInfo.getScreenSharedRtcId(), executeCustomer.getRtcUserId()) ? executeCustomer.getMeetingNickName() : getRoleOrNick(executeCustomer);
                        toastTip = StringUtils.jointString(who, context.getString(R.string.close_share_screen));
                    }
                    meetingStatusInfo.setScreenSharedRtcId(null);
                    // Ending a screen share also ends board edit and resets the edit control to
                    // -1.
                    meetingStatusInfo.enableBoardEdit = false;
                    meetingStatusInfo.boardEditControl = -1;
                    mSwitchShare = 0;
                    break;
                //开始窗口共享
                case "030601":
                    meetingStatusInfo.enableBoardEdit = false;
                    meetingStatusInfo.boardEditControl = -1;
                    meetingStatusInfo.windowShareState = 0;
                    meetingStatusInfo.setWindowSharedRtcId(executeCustomer.getRtcUserId());
                    mSwitchShare = JsonUtil.parseSignalParamInt(eventParam, "switch_share");
                    // Phones, and pads with a remote sharer, toast a plain start when switch_share
                    // is 0. Other cases go to doShareRequest, which ignores local and null
                    // sharers.
                    if ((BaseUtil.isNotPad() || (!BaseUtil.isNotPad() && !executeCustomer.isLocal())) && mSwitchShare == 0) {
                        toastTip = StringUtils.jointString(executeCustomer.getMeetingNickName(), context.getString(R.string.open_share_screen));
                    } else {
                        doShareRequest(executeCustomer, mSwitchShare);
                    }
                    break;
                //关闭画板共享
                case "030700":
                    if (JsonUtil.parseSignalParamInt(eventParam, "not_remind") == 0) {
                        String who = TextUtils.equals(meetingStatusInfo.getBoardSharedRtcId(), executeCustomer.getRtcUserId()) ? executeCustomer.getMeetingNickName() : getRoleOrNick(executeCustomer);
                        toastTip = StringUtils.jointString(who, context.getString(R.string.close_share_board));
                    }
                    meetingStatusInfo.setBoardSharedRtcId(null);
                    if (BaseUtil.isSign() && !TextUtils.equals(getLocalRtcId(), executeCustomer.getRtcUserId())) {
                        showToast(R.string.end_contract);
                    }
                    mSwitchShare = 0;
                    break;
                //开始电脑共享
                case "030501":
                    meetingStatusInfo.windowShareState = 0;
                    // Parameters longer than 10 characters carry the master sharer and edit
                    // settings. Edit is allowed when the control is 2, or 1 with en_board_edit 1.
                    // Example: 1 and 0 gives false, 2 and 0 gives true.
                    if (eventParam.length() > 10) {
                        int masterShareUserId = JsonUtil.parseSignalParamInt(eventParam, "master_customer_id");
                        int masterDeviceType = JsonUtil.parseSignalParamInt(eventParam, "master_device_type");
                        String masterDeviceId = JsonUtil.parseSignalParamStr(eventParam, "master_device_id");
                        int boardEditControl = JsonUtil.parseSignalParamInt(eventParam, "current_edit_control");
                        int enableBoardEdit = JsonUtil.parseSignalParamInt(eventParam, "en_board_edit");
                        int showBoardEditName = JsonUtil.parseSignalParamInt(eventParam, "editor_name");
                        // A zero master customer id leaves the previous master unchanged.
                        if (masterShareUserId != 0) {
                            meetingStatusInfo.masterShareUserId = RtcUserUtil.getRtcUserId(masterDeviceId, masterDeviceType, masterShareUserId);
                        }
                        meetingStatusInfo.boardEditControl = boardEditControl;
                        meetingStatusInfo.enableBoardEdit = boardEditControl == 2 || ((boardEditControl == 1)
                                && enableBoardEdit == 1);
                        meetingStatusInfo.showBoardEditName = (showBoardEditName == 1);
                    }
                    meetingStatusInfo.setScreenSharedRtcId(executeCustomer.getRtcUserId());
                    mSwitchShare = JsonUtil.parseSignalParamInt(eventParam, "switch_share");
                    if ((BaseUtil.isNotPad() || (!BaseUtil.isNotPad() && !executeCustomer.isLocal())) && mSwitchShare == 0) {
                        toastTip = StringUtils.jointString(executeCustomer.getMeetingNickName(), context.getString(R.string.open_share_screen));
                    } else {
                        doShareRequest(executeCustomer, mSwitchShare);
                    }
                    break;
                //开始画板共享
                case "030701":
                    meetingStatusInfo.windowShareState = 0;
                    //打开画板共享添加画板共享权限
                    int enableBoardEdit = JsonUtil.parseSignalParamInt(eventParam, "en_board_edit");
                    meetingStatusInfo.enableBoardEdit = enableBoardEdit == 1;

                    int commentPermit = JsonUtil.parseSignalParamInt(eventParam, "current_edit_control");
                    if (commentPermit == 1) {
                        updateUserWbPermit(boardEditList);
                    }

                    meetingStatusInfo.editControlLimit = JsonUtil.parseSignalParamInt
                            (eventParam, "edit_control_limit");
                    meetingStatusInfo.setCommentPermit(commentPermit);


                    String boardSdk = JsonUtil.parseSignalParamStr(eventParam, "board_sdk");
                    // miaBoardShare is true only when board_sdk equals the literal compared here,
                    // and useV2Board only when ver is v2.
                    meetingStatusInfo.miaBoardShare = TextUtils.equals("jhk", boardSdk);
                    String boardRoomCode = JsonUtil.parseSignalParamStr(eventParam, "board_room_code");
                    meetingStatusInfo.miaBoardRoomCode = boardRoomCode;
                    String boardVersion = JsonUtil.parseSignalParamStr(eventParam, "ver");
                    meetingStatusInfo.useV2Board = TextUtils.equals("v2", boardVersion);

                    LogUtil.d("ConferenceManager", "mBoardUserInfos:", mBoardUserInfos);
                    meetingStatusInfo.setBoardSharedRtcId(executeCustomer.getRtcUserId());
                    mSwitchShare = JsonUtil.parseSignalParamInt(eventParam, "switch_share");
                    // A pad whose own board share starts gets neither a toast nor doShareRequest.
                    if (BaseUtil.isNotPad() || (!BaseUtil.isNotPad() && !executeCustomer.isLocal())) {
                        if (mSwitchShare == 0) {
                            toastTip = StringUtils.jointString(executeCustomer.getMeetingNickName(), context.getString(R.string.open_share_board));
                        } else {
                            doShareRequest(executeCustomer, mSwitchShare);
                        }
                    }
                    break;

                //允许批注
                case "030704":
                    meetingStatusInfo.setEnableBoardEdit(true);
                    meetingStatusInfo.setCommentPermit(2);
                    break;

                //指定用户批注别人不可批注
                case "030703":
                    meetingStatusInfo.setCommentPermit(1);
                    updateUserWbPermit(boardEditList);
                    LogUtil.d("ConferenceManager", "mBoardUserInfos:", mBoardUserInfos);
                    break;

                //不允许批注
                case "030702":
                    meetingStatusInfo.setCommentPermit(0);
                    meetingStatusInfo.setEnableBoardEdit(false);
                    break;

                //打开画板编辑
                case "030706":
                    meetingStatusInfo.setEnableBoardEdit(true);
                    break;

                //关闭画板编辑
                case "030705":
                    meetingStatusInfo.setEnableBoardEdit(false);
                    break;

                //打开摄像头插拔广播
                case "031401":
                    // Insert flags: raising applies to any known user, lowering only to remote
                    // users.
                    if (executeCustomer != null) {
                        executeCustomer.setVideoInsert(true);
                    }
                    break;
                //打开语音插拔广播
                case "031301":
                    if (executeCustomer != null) {
                        executeCustomer.setAudioInsert(true);
                    }
                    break;

                //收回摄像头插拔
                case "031400":
                    if (executeCustomer != null && !executeCustomer.isLocal()) {
                        executeCustomer.setVideoInsert(false);
                    }
                    break;
                //关闭语音插拔广播
                case "031300":
                    if (executeCustomer != null && !executeCustomer.isLocal()) {
                        executeCustomer.setAudioInsert(false);
                    }
                    break;

                //签到完成
                case "032000":
                    // A completed sign-in marks the local user when it applied, and the member is
                    // added with type 0. An expired one is added with type 1.
                    if (executeCustomer != null && executeCustomer.isLocal()) {
                        executeCustomer.setCompleteSignIn(true);
                    }
                    //签到用户列表
                    addSignInMember(eventParam, 0);
                    break;
                //签到过期
                case "032001":
                    //签到用户列表
                    addSignInMember(eventParam, 1);
                    break;

                case "032100":
                    executeCustomer.setInPhoneCall(false);
                    break;

                case "032101":
                    executeCustomer.setInPhoneCall(true);
                    break;
                case "031900":
                    String data = commandBroadcast.eventParam;
                    meetingStatusInfo.setSignContractEvent(data);
                    break;
                case "030730":
                    // Comment edit change: allowed when control is 2, or 1 with en_board_edit 1,
                    // as in 030501. A toast naming the applicant, or system when unknown, appears
                    // unless control is 3.
                    int currentEditControl = JsonUtil.parseSignalParamInt(eventParam, "current_edit_control");
                    int enableBoardEdit2 = JsonUtil.parseSignalParamInt(eventParam, "en_board_edit");
                    int showBoardEditName2 = JsonUtil.parseSignalParamInt(eventParam, "editor_name");
                    meetingStatusInfo.boardEditControl = currentEditControl;
                    boolean allowComment = currentEditControl == 2 || ((currentEditControl == 1) && enableBoardEdit2 == 1);
                    meetingStatusInfo.showBoardEditName = (showBoardEditName2 == 1);
                    meetingStatusInfo.refreshCommentEdit(allowComment);
                    if (currentEditControl != 3) {
                        String content;
                        if (executeCustomer != null) {
                            content = executeCustomer.getMeetingNickName();
                        } else {
                            content = context.getString(R.string.system);
                        }
                        content = allowComment ? context.getString(R.string.tips_open_comment_permission, content) :
                                context.getString(R.string.tips_close_comment_permission, content);
                        showToast(content);
                    }
                    break;
                case "030610":
                case "030611":
                    // 030610 gives state 1 and 030611 state 0. ShareStateEvent is posted only when
                    // the state changes.
                    boolean share = "030610".equals(commandBroadcast.eventCode);
                    int windowShareState = share ? 1 : 0;
                    LogUtil.i("ConferenceManager", "windowShareState:", meetingStatusInfo.windowShareState, ",state:", windowShareState);
                    if (windowShareState != meetingStatusInfo.windowShareState) {
                        meetingStatusInfo.windowShareState = windowShareState;
                        EventBus.getDefault().post(new ShareStateEvent(meetingStatusInfo.windowShareState));
                    }
                    break;

                default:
                    break;
            }

            if (toastTip != null && !BaseUtil.isSign()) {
                showToast(toastTip);
            }
        });
    }


    /**
     * Phones only. The member is parsed from the JSON parameter, tagged with the type and added.
     */
    private void addSignInMember(String eventParam, int type) {
        if (!TextUtils.isEmpty(eventParam) && BaseUtil.isNotPad()) {
            com.zalmevik.conference.entity.SignInMember member = JsonUtil.fromJson(eventParam, SignInMember.class);
            if (member != null) {
                member.type = type;
                LogUtil.d("ConferenceManager", "addSignInMember member:", member);
                mSignInMembers.addSignMember(member);
            }
        }
    }

    /**
     * 上台共享切换
     *
     * @param executeCustomer 操作者
     * @param switch_share    切换方式
     */
    private void doShareRequest(ConferenceUser executeCustomer, int switch_share) {
        // Null and local sharers are ignored. switch_share 1 toasts that a new share started, 2
        // that a new share ended yours, and other values toast nothing. An empty name is left as
        // an empty string in the text.
        if (executeCustomer == null || executeCustomer.isLocal()) {
            return;
        }
        if (switch_share == 1) {
            String name = "";
            if (!TextUtils.isEmpty(executeCustomer.getMeetingNickName())) {
                name = executeCustomer.getMeetingNickName();
            }
            showToast(context.getString(R.string.someone_start_new_share, name));
        } else if (switch_share == 2) {
            String name = "";
            if (!TextUtils.isEmpty(executeCustomer.getMeetingNickName())) {
                name = executeCustomer.getMeetingNickName();
            }
            showToast(context.getString(R.string.someone_start_new_to_finish_yours_share, name));
        }
    }


    /**
     * 更新有批注权限的用户
     *
     * @param boardUserInfos 有批注权限的用户信息
     */
    private void updateUserWbPermit(Parameter.BoardUserInfo[] boardUserInfos) {
        // A null array keeps the current editors. Otherwise both the local and server editor lists
        // are rebuilt from users found by rtc id, skipping unknown ids. A local match enables
        // board edit, which this method never disables.
        if (boardUserInfos == null) {
            return;
        }
        clearBoardUserInfos();

        mBoardUserInfosServer.clear();
        for (Parameter.BoardUserInfo userInfo : boardUserInfos) {
            LogUtil.d("ConferenceManager", "boardUserId：", userInfo.userId);
            ConferenceUser member = getUsersAll().findUser(userInfo.userId);
            if (member != null && member.isLocal()) {
                meetingStatusInfo.enableBoardEdit = true;
            }
            if (member != null) {
                mBoardUserInfos.add(member);
                mBoardUserInfosServer.add(member);
            }
        }
    }

    /**
     * 批注角色用户获取
     *
     * @return 有批注权限的用户列表
     */
    public List<ConferenceUser> getBoardUserInfos() {
        // Returns the live list; changes by callers affect what is sent and synced here.
        return mBoardUserInfos;
    }

    /**
     * Answer to the local user's own apply, handled only in Meeting and only for valid apply
     * codes.
     */
    @Override
    public void onCustomerPrivilegeApplyResponse(Parameter.PrivilegeResponse privilegeResponse,
                                                 Parameter.ComCustomerInfo customerInfo) {
        handler.post(() -> {
            String event_code = privilegeResponse.eventCode;
            int result_code = privilegeResponse.resultCode;
            LogUtil.d("ConferenceManager", "onCustomerPrivilegeApplyResponse:", event_code, ", result:", result_code,
                    ", param:", privilegeResponse.eventParam, ", detail:", privilegeResponse.resultDetail);
            if (signalingStatus != SignalStatus.Meeting) {
                LogUtil.w("ConferenceManager", "OnCustomerPrivilegeApplyResponse signalingStatus:", signalingStatus);
                return;
            }
            if (Parameter.isCustomerApplyValid(event_code)) {
                boolean agree = (result_code == 0);
                LogUtil.d("ConferenceManager", "onCustomerPrivilegeApplyResponse:", event_code, ", success:", agree);
                ConferenceUser responseUser = conferenceUsers.findUser(customerInfo);
                // a responder whose role is not 1 is shown as admin, otherwise as host
                boolean isAdmin = responseUser != null && responseUser.getRole() != ConferenceUser.Role.HOST;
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
                // An approved cloud-record apply toasts that recording started and sets
                // mHaveApplyCloudRecord. 100043 raises an unsupported notice. Every other outcome
                // toasts the responder, agree or refuse, and the apply type.
                if (agree && "040600".equals(event_code)) {
                    showToast(R.string.have_start_cloud_record, adminName);
                    mHaveApplyCloudRecord = true;
                } else if (result_code == 100043) {
                    mNotifyEvent.notifyCloudRecordUnsupport(context.getString(R.string.request_apply_unsupported));
                } else {
                    showToast(R.string.request_apply_response, adminName,
                            context.getString(agree ? R.string.agree : R.string.no_agree), typeName);
                }
                // Approved responses are also posted on EventBus as the raw PrivilegeResponse.
                if (agree) {
                    EventBus.getDefault().post(privilegeResponse);
                }
            }
        });

    }

    /**
     * Handled only in Meeting. For a valid apply code, the matching pending apply is removed from
     * the meeting info.
     */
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
            int type = ControlApply.Type.RECORD;
            switch (event) {
                case "040200":
                    type = ControlApply.Type.RECORD;
                    break;
                case "040300":
                    type = ControlApply.Type.SHARE;
                    break;
                case "040400":
                    type = ControlApply.Type.AUDIO;
                    break;
                case "040500":
                    type = ControlApply.Type.CAMERA;
                    break;
                case "040600":
                    type = ControlApply.Type.CLOUDRECORD;
                    break;
            }
            ControlApply controlApply = new ControlApply(type, conferenceUsers.findUser(privilegeBroadcast.applyCustomerInfo));
            LogUtil.w("ConferenceManager", "onCustomerPrivilegeApplyBroadcast remove:", controlApply);
            meetingStatusInfo.removeApply(controlApply);
        }
        });
    }

    /**
     * Formatting or resource errors are logged and swallowed.
     */
    public void showToast(int resId, Object... param) {
        try {
            showToast(context.getString(resId, param));
        } catch (Exception e) {
            LogUtil.d("ConferenceManager", "showToast e:", e);
        }
    }

    /**
     * Runs on the caller's thread; the callback gets longToast false.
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

    /**
     * Local broadcast with action toast and the text under showToast.
     */
    private void sendToastBroadcast(String text) {
        Intent intent = new Intent();
        intent.setAction("toast");
        intent.putExtra("showToast", text);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Apply from another user. Only known, non-authorized applicants are queued, with the request
     * id so responseApply can answer it. Unknown codes map to RECORD.
     */
    @Override
    public void onCustomerPrivilegeApply(Parameter.CustPrivilegeApply customPrivilegeApply) {
        handler.post(() -> {
        LogUtil.d("ConferenceManager", "onPrivilegeApply:", customPrivilegeApply, ",event", customPrivilegeApply.applyEvent, ",requestId:", customPrivilegeApply.requestId);
        int applyType;
        String uid;
        if (customPrivilegeApply.applyCustomerInfo != null) {
            uid = com.zalmevik.conference.rtc.RtcUserUtil.getRtcUserId(customPrivilegeApply.applyCustomerInfo.deviceId,
                    customPrivilegeApply.applyCustomerInfo.deviceType, customPrivilegeApply.applyCustomerInfo.customerId);
        } else {
            uid = "";
        }
        ConferenceUser conferenceUser = getUsersAll().findUser(uid);
        // maps the event code to the apply type
        switch (customPrivilegeApply.applyEvent) {
            case "040200":
                applyType = ControlApply.Type.RECORD;
                break;
            case "040300":
                applyType = ControlApply.Type.SHARE;
                break;
            case "040400":
                applyType = ControlApply.Type.AUDIO;
                break;
            case "040500":
                applyType = ControlApply.Type.CAMERA;
                break;
            case "040600":
                applyType = ControlApply.Type.CLOUDRECORD;
                break;
            default:
                applyType = ControlApply.Type.RECORD;
                break;
        }
        if (conferenceUser != null && !conferenceUser.isAuthorized()) {
            ControlApply controlApply = new ControlApply(applyType, conferenceUser);
            controlApply.requestId = customPrivilegeApply.requestId;
            meetingStatusInfo.addApply(controlApply);
        }
        });
    }

    /**
     * Decoding is asynchronous; the result arrives in onDecodeEncryptKey.
     */
    public void decodeTransSpeechKey(String key, int type) {
        signaling.decodeEncryptKey(type, key);
    }

    /**
     * Server config arrived. A config whose invitationUrl contains the fixed substring checked
     * here counts as private, and every other one as public. It is cached in memory and as JSON in
     * StoreUtil, then applied.
     */
    @Override
    public void onGetSysConfig(Parameter.MeetingSysConfig meetingSysConfig) {
        handler.post(() -> {
            boolean openBeauty;
            boolean openVr;
            if (meetingSysConfig != null) {
                LogUtil.d("ConferenceManager", "OnGetSysConfig:", meetingSysConfig);
                if (!TextUtils.isEmpty(meetingSysConfig.invitationUrl) && meetingSysConfig.invitationUrl.contains("hisense")) {
                    mHasGetPrivateSysConfig = true;
                    mSysConfigPrivate = meetingSysConfig;
                    storeUtil.setSysConfig(Constants.CloudType.PrivateCloud, JsonUtil.toJson(mSysConfigPrivate));
                } else {
                    mHasGetPublicSysConfig = true;
                    mSysConfigPublic = meetingSysConfig;
                    storeUtil.setSysConfig(Constants.CloudType.PublicCloud, JsonUtil.toJson(mSysConfigPublic));
                }
                handleSysConfig(meetingSysConfig);
                if (mHiChatSignalCallback != null) {
                    mHiChatSignalCallback.onGetSysconfig(meetingSysConfig);
                }

                // The SystemConfigEvent is posted only on this device type. The UserInfoEvent
                // below is posted on every device.
                if (BaseUtil.isZigongPhone()) {
                    EventBus.getDefault().post(new MeetingDataApiEvent(ConferenceEventId.SystemConfigEvent, meetingSysConfig));
                }

                // Each feature is on only when its string value parses to 1.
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

    /**
     * Applies a config. The cloud type is chosen by the same invitationUrl test as onGetSysConfig,
     * and positive interval values override the current ones. Feedback issues, auto-report,
     * private ranges, stored settings and speech keys are refreshed, and a getSysConfig local
     * broadcast ends it.
     */
    private void handleSysConfig(Parameter.MeetingSysConfig meetingSysConfig) {
        if (meetingSysConfig == null) {
            LogUtil.d("ConferenceManager", "handleSysConfig config == null");
            return;
        }
        // PrivateCloud for the private server config, PublicCloud for the public one
        int cloudType;
        if (!TextUtils.isEmpty(meetingSysConfig.invitationUrl) && meetingSysConfig.invitationUrl.contains("hisense")) {
            cloudType = Constants.CloudType.PrivateCloud;
        } else {
            cloudType = Constants.CloudType.PublicCloud;
        }
        LogUtil.d("ConferenceManager", "handleSysConfig:", meetingSysConfig);
        // Example: heartbeatInterval 0 keeps the previous value, while 8 replaces it.
        if (meetingSysConfig.heartbeatInterval > 0) {
            heartbeatInterval = meetingSysConfig.heartbeatInterval;
        }
        if (meetingSysConfig.reconnectTimeout > 0) {
            reconnectTimeout = meetingSysConfig.reconnectTimeout;
        }
        if (meetingSysConfig.serviceReportInterval > 0) {
            serviceReportInterval = meetingSysConfig.serviceReportInterval;
        }
        mFeedbackIssues = parseFeedbackIssues(meetingSysConfig.feedbackIssues);
        String versionCode = BaseUtil.getVersionCode();
        LogUtil.d("ConferenceManager", "versionCode:", versionCode);
        mAutoLogReport = AutoLogReport.parseAndCheckAutoLogReport(
                meetingSysConfig.autoLogReport, deviceType, versionCode);
        // parse private room range
        parsePrivateRoomRange(meetingSysConfig.privateRoomRange);
        StoreUtil storeUtil = StoreUtil.getInstance();
        storeUtil.setInvitationUrl(meetingSysConfig.invitationUrl, cloudType);
        storeUtil.setTipAskService(meetingSysConfig.tipsAskService, cloudType);
        storeUtil.setTipAskCloudRecord(meetingSysConfig.tipsAskCloudRecord, cloudType);
        storeUtil.setAccountRightsHint(meetingSysConfig.tipsUserRight, cloudType);
        storeUtil.setSelectRoomRangeTips(meetingSysConfig.selectRoomRangeTips, cloudType);
        storeUtil.seUseRandomMeetingId(meetingSysConfig.useRandomMeetingId, cloudType);
        storeUtil.setUseCloudRecord(TextUtils.equals(meetingSysConfig.useCloudRecord, "1"), cloudType);
        storeUtil.setPasswordType(NumberUtil.str2Int(meetingSysConfig.pwdLimit), cloudType);

        // Keys are decoded asynchronously, while the regions are stored right away.
        decodeTransSpeechKey(meetingSysConfig.microSoftSpeechKey, Parameter.EncryptKeyType.SpeechKey);
        decodeTransSpeechKey(meetingSysConfig.microSoftSTranslatorKey, Parameter.EncryptKeyType.TranslotorKey);
        storeUtil.setMicroSoftSpeechRegion(meetingSysConfig.microSoftSpeechRegion, cloudType);
        storeUtil.setMicroTransSoftSpeechRegion(meetingSysConfig.microSoftTranslatorRegion, cloudType);
        Translator.TRANS_REGION = meetingSysConfig.microSoftTranslatorRegion;
        sendBroadCast("getSysConfig");
    }

    /**
     * Replaces the ranges with the parsed list each time a config is applied.
     */
    private void parsePrivateRoomRange(String privateRoomRange) {
        mPrivateRoomRanges = JsonUtil.fromJsonArray(privateRoomRange, PrivateRoomRange[].class);
        LogUtil.d("ConferenceManager", "parsePrivateRoomRange mPrivateRoomRanges:", mPrivateRoomRanges);
    }

    /**
     * Persists the account info through onUserInfo, forwards it to the HiChat callback and posts a
     * UserInfoEvent.
     */
    @Override
    public void onGetUserInfo(Parameter.MeetingUserInfo userInfo) {
        handler.post(() -> {
            LogUtil.d("ConferenceManager", "OnGetUserInfo:nickname:", userInfo.nickName, ",meetingId:", userInfo.roomId);
            onUserInfo(userInfo);
            if (mHiChatSignalCallback != null) {
                mHiChatSignalCallback.onGetUserInfo(userInfo);
            }

            EventBus.getDefault().post(new MeetingDataApiEvent(ConferenceEventId.UserInfoEvent, userInfo));
        });
    }

    @Override
    public void onModifyNickname(boolean isSuccess) {
        handler.post(() -> {
            LogUtil.d("ConferenceManager", "OnModifyNickname:", isSuccess);
            EventBus.getDefault().post(new MeetingDataApiEvent(ConferenceEventId.ModifyUserName, isSuccess));
        });
    }

    /**
     * Runs on the SDK thread. Only RTC builds forward it to SpeechManager.
     */
    @Override
    public void onCustomerMessageBroadcast(Parameter.CustomerMessageBroadcast customerMessageBroadcast) {
        LogUtil.i("ConferenceManager", "onCustomerMessageBroadcast:", customerMessageBroadcast == null ? "" : ("from:" + customerMessageBroadcast.sendCustomer + ", msgId:" + customerMessageBroadcast.messageId));
        if (BaseUtil.useRtc()) {
            SpeechManager.get().onCustomerMessageBroadcast(customerMessageBroadcast);
        }
    }

    /**
     * Runs on the SDK thread, not the handler. A null answer leaves the callback pending;
     * otherwise every contact is copied into a list and the callback is cleared after delivery.
     */
    @Override
    public void onGetContactsInfo(Parameter.ContactsInfo contactsInfo) {
        LogUtil.d("ConferenceManager", "onGetContactsInfo:num ", contactsInfo != null ? contactsInfo.numMembers : 0);
        if (contactsInfo == null) {
            return;
        }
        ArrayList<Parameter.Contact> contacts = new ArrayList<>();
        Collections.addAll(contacts, contactsInfo.contacts);
        if (mGetContactsCallback != null) {
            mGetContactsCallback.callback(contacts);
            mGetContactsCallback = null;
        }
    }

    /**
     * Runs on the SDK thread; the shared callback is cleared after the add answer.
     */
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

    /**
     * Runs on the SDK thread; the callback stays stored after an update answer.
     */
    @Override
    public void onUpdateMeetingAppointment(int appointmentID, int error) {
        LogUtil.d("ConferenceManager", "onUpdateMeetingAppointment:", "result:", error);
        if (mAddOrUpdateMeetingCallback != null) {
            mAddOrUpdateMeetingCallback.onUpdateAppointmentMeeting(appointmentID, error);
        }
    }

    /**
     * errorCode is not passed on. Only success reaches the callback, which is then cleared.
     */
    @Override
    public void onDeleteMeetingAppointment(int errorCode, boolean success) {

        if (mDeleteMeetingCallback != null) {
            mDeleteMeetingCallback.callback(success);
            mDeleteMeetingCallback = null;
        }
    }

    /**
     * The callback stays stored after use.
     */
    @Override
    public void onDeleteMeetingHistory(int[] array, boolean result) {
        LogUtil.d("ConferenceManager", "onDeleteMeetingHistory b:", result);
        if (mDeleteMeetingHistoryCallback != null) {
            mDeleteMeetingHistoryCallback.callback(result);
        }
    }

    /**
     * Share kinds reported by getShareType.
     */
    public @interface ShareType {
        int NONE = 0;
        int Screen = 1;
        int Board = 2;
    }

    /**
     * A window or screen share counts as Screen, otherwise a board share as Board. No share or no
     * info gives NONE.
     */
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

    /**
     * Compares by reference with the board sharer.
     */
    public boolean isBoardStarter() {
        return getLocalUser() == getShareUser(ShareType.Board);
    }

    /**
     * For Screen, a window share wins over a screen share. The lookups pass true as the second
     * findUser argument.
     */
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
     * Untyped lookup in another order: screen, then window, then board.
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

    /**
     * The short URL is kept only when a callback was waiting.
     */
    @Override
    public void onGetShortUrl(String shortUrl, long errorCode) {
        handler.post(() -> {
            if (mOnGetShortUrlCallback != null) {
                mShortUrl = shortUrl;
                mOnGetShortUrlCallback.callback(shortUrl);
                mOnGetShortUrlCallback = null;
            }
        });
    }

    /**
     * Builds the invitation link from the stored URL for the current cloud, with meetingId,
     * nickname, pwd, title and, for a positive appointId, appointmentId. The parameters come from
     * a HashMap, so their order is not fixed.
     */
    public String getLongUrl() {
        MeetingInformation meetingInfo = getConferenceInfo();
        if (meetingInfo == null) {
            return "";
        }
        Map<String, String> params = new HashMap<>();
        params.put("meetingId", getMeetingId());
        params.put("nickname", getLocalUser() == null ? "" : getLocalUser().getMeetingNickName());
        params.put("pwd", getMeetingPassword() == null ? "" : getMeetingPassword());
        String theme = meetingInfo.getMeetingTheme();
        // An empty theme, or with a local user one containing the launch_meeting text, becomes the
        // creator's nickname plus that text when the creator is known.
        if ((TextUtils.isEmpty(theme) || (getLocalUser() != null && theme.contains(context.getString(R.string.launch_meeting)))) && getUser(meetingInfo.getCreatorRtcId()) != null) {
            theme = getUser(meetingInfo.getCreatorRtcId()).getMeetingNickName() + context.getString(R.string.launch_meeting);
        }
        LogUtil.d("ConferenceManager", "meetingTheme:", theme);
        // Only the title is URL-encoded. The form encoder turns spaces into plus signs, which are
        // swapped for %20. Example: Team sync becomes Team%20sync.
        String meetingThemeEncode = URLEncoder.encode(theme);
        params.put("title", meetingThemeEncode.replaceAll("\\+", "%20"));
        if (appointId > 0) {
            params.put("appointmentId", String.valueOf(appointId));
        }
        LogUtil.d("ConferenceManager", "meetingTheme:", meetingThemeEncode.replaceAll("\\+", "%20"));
        String url = StoreUtil.getInstance().getInvitationUrl(getCloudType());
        LogUtil.d("ConferenceManager", "original url：", url);
        StringBuilder stringBuilder = new StringBuilder(url);
        stringBuilder.append('?');
        for (Map.Entry<String, String> entry : params.entrySet()) {
            stringBuilder.append(entry.getKey())
                    .append('=')
                    .append(entry.getValue())
                    .append('&');
        }
        LogUtil.d("ConferenceManager", "url :", url);
        // Drops the last character, the & after the final parameter.
        String encodeUrl = stringBuilder.substring(0, stringBuilder.length() - 1);
        LogUtil.d("ConferenceManager", "encode longUrl after :", encodeUrl);
        return encodeUrl;
    }

    /**
     * 用来制定完整的分享短链，包含会议主题、链接、会议号和密码
     */
    public String makeShortUrl(String shortUrl, boolean appName, String conferenceIdStr) {
        // Builds the share text. Lines are joined with the enter string, and isHiChat() builds
        // omit the tail line. A null conferenceIdStr uses getMeetingId(). With appName the app
        // label is replaced by the invite_replacer text.
        String TAB = context.getString(R.string.enter);
        String meetingPassword = getMeetingPassword();
        boolean hasPw = !TextUtils.isEmpty(meetingPassword);
        // Missing meeting info returns an empty string.
        if (meetingStatusInfo == null) {
            return "";
        }
        String theme = meetingStatusInfo.getMeetingTheme();
        // An empty theme falls back to the creator's nickname plus launch_meeting when there is a
        // local user and the creator is known.
        if (TextUtils.isEmpty(theme) && getLocalUser() != null) {
            ConferenceUser creator = getUser(meetingStatusInfo.getCreatorRtcId());
            if (creator != null) {
                theme = creator.getMeetingNickName() + context.getString(R.string.launch_meeting);
            }
        }
        String themeStr = StringUtils.jointString(context.getString(R.string.meeting_theme_colon), context.getString(R.string.theme_format, theme), TAB);
        String shortUrlStr = StringUtils
                .jointString(getLocalUser() == null ? "" : getLocalUser().getMeetingNickName(), context.getString(R.string.invite_launcher), TAB, themeStr,//会议主题
                        context.getString(R.string.invite_hint), TAB, shortUrl,
                        BaseUtil.isHiChat() ? "" : TAB,
                        (BaseUtil.isHiChat() ? "" : context.getString(R.string.invite_tail, context.getString(R.string.and_password))),
                        TAB,
                        context.getString(R.string.conference_num),
                        conferenceIdStr == null ? getMeetingId() : conferenceIdStr,
                        TAB,
                        context.getString(R.string.join_conference_password_colon),
                        hasPw ? meetingPassword : context.getString(R.string.no_pwd));
        if (appName) {
            Resources resources = BaseUtil.sApp.getResources();
            String appNameStr = resources.getString(R.string.app_label);
            String invite_replacer_str = resources.getString(R.string.invite_replacer);
            shortUrlStr = shortUrlStr.replace(appNameStr, invite_replacer_str);
        }
        LogUtil.d("ConferenceManager", "shortUrl:", shortUrlStr);
        return shortUrlStr;
    }

    /**
     * Level 1 logs as debug, 2 as warning and 3 as error; other levels are dropped.
     */
    @Override
    public void onWriteLog(int logLevel, String log) {
        // SDK的日志全部输出
        switch (logLevel) {
            case 1:
                LogUtil.d("ConferenceManager", log);
                break;
            case 2:
                LogUtil.w("ConferenceManager", log);
                break;
            case 3:
                LogUtil.e("ConferenceManager", log);
                break;
            default:
                break;
        }
    }

    /**
     * Replaced each time a config is applied.
     */
    public List<Feedback> getFeedbackIssues() {
        return mFeedbackIssues;
    }

    @Override
    public void onDecodeEncryptKey(int type, String decodedKey) {
        LogUtil.d("ConferenceManager", "onDecodeEncryptKey  type", type, ", decodedKey:", decodedKey.length());
        // SpeechKey and TranslotorKey go to separate stores, and TranslotorKey is also set on
        // Translator. Any other type is ignored.
        if (type == Parameter.EncryptKeyType.SpeechKey) {
            StoreUtil.getInstance().setMicroSoftSpeechKey(decodedKey);
        } else if (type == Parameter.EncryptKeyType.TranslotorKey) {
            StoreUtil.getInstance().setMicroTransSoftSpeechKey(decodedKey);
            Translator.TRANS_KEY = decodedKey;
        }
    }

    /**
     * Answers the SDK with whether a telephony call is in progress.
     */
    @Override
    public boolean onUnlimitedTimeReconnect(int errorCode) {
        boolean isPhoneCalling = CommonUtils.isTelephonyCalling();
        LogUtil.d("ConferenceManager", "onUnlimitedTimeReconnect phoneCall:", isPhoneCalling);
        return isPhoneCalling;
    }

    /**
     * With RTC, the level is reported only while RTC is in Meeting or ReMeeting, and 0 otherwise.
     * Without RTC the stored level is always returned.
     */
    @Override
    public int OnGetCustomerNetLevel() {
        if (BaseUtil.useRtc()) {
            RtcManager.RtcStatus rtcStatus = RtcManager.get().getRtcStatus();
            if (rtcStatus == RtcManager.RtcStatus.Meeting || rtcStatus == RtcManager.RtcStatus.ReMeeting) {
                LogUtil.d("ConferenceManager", "OnGetCustomerNetLevel mNetLevel:", mNetLevel);
                return mNetLevel;
            } else {
                return 0;
            }
        }
        return mNetLevel;
    }

    /**
     * Runs on the SDK thread. A null answer, or one without departments, delivers null; otherwise
     * a list copy is delivered. The callback is cleared either way.
     */
    @Override
    public void onGetDepartmentInfo(Parameter.MeetingDepartments departmentInfos) {
        LogUtil.d("ConferenceManager", "onGetDepartmentInfo ");
        if (departmentInfos == null || departmentInfos.departments == null) {
            if (mGetDepartmentInfoCallBack != null) {
                mGetDepartmentInfoCallBack.callback(null);
                mGetDepartmentInfoCallBack = null;
            }
            return;
        }
        LogUtil.d("ConferenceManager", "onGetDepartmentInfo length:", departmentInfos.departments.length);
        List<Parameter.DepartmentInfo> list = new ArrayList<>();
        Collections.addAll(list, departmentInfos.departments);
        if (mGetDepartmentInfoCallBack != null) {
            mGetDepartmentInfoCallBack.callback(list);
            mGetDepartmentInfoCallBack = null;
        }
    }

    /**
     * Same pattern as onGetDepartmentInfo, for department users.
     */
    @Override
    public void onGetDepartmentUsers(Parameter.MeetingUsers meetingUsers) {
        LogUtil.d("ConferenceManager", "onGetDepartmentUsers ");
        if (meetingUsers == null || meetingUsers.users == null) {
            if (mGetDepartmentUserCallBack != null) {
                mGetDepartmentUserCallBack.callback(null);
                mGetDepartmentUserCallBack = null;
            }
            return;
        }
        LogUtil.d("ConferenceManager", "onGetDepartmentUsers length:", meetingUsers.users.length);
        List<Parameter.MeetingContactUser> list = new ArrayList<>();
        Collections.addAll(list, meetingUsers.users);
        if (mGetDepartmentUserCallBack != null) {
            mGetDepartmentUserCallBack.callback(list);
            mGetDepartmentUserCallBack = null;
        }
    }

    /**
     * Same pattern, using the callback shared with queryUsers.
     */
    @Override
    public void onGetFrequentUsers(Parameter.MeetingUsers meetingUsers) {
        LogUtil.d("ConferenceManager", "onGetFrequentUsers ");
        if (meetingUsers == null || meetingUsers.users == null) {
            if (mGetMeetingUserCallback != null) {
                mGetMeetingUserCallback.callback(null);
                mGetMeetingUserCallback = null;
            }
            return;
        }
        LogUtil.d("ConferenceManager", "onGetFrequentUsers length:", meetingUsers.users.length);
        List<Parameter.MeetingContactUser> list = new ArrayList<>();
        Collections.addAll(list, meetingUsers.users);
        if (mGetMeetingUserCallback != null) {
            mGetMeetingUserCallback.callback(list);
            mGetMeetingUserCallback = null;
        }
    }

    /**
     * Same pattern, using the callback shared with getFrequentUsers.
     */
    @Override
    public void onQueryUsers(Parameter.MeetingUsers meetingUsers) {
        LogUtil.d("ConferenceManager", "onQueryUsers ");
        if (meetingUsers == null || meetingUsers.users == null) {
            if (mGetMeetingUserCallback != null) {
                mGetMeetingUserCallback.callback(null);
                mGetMeetingUserCallback = null;
            }
            return;
        }
        LogUtil.d("ConferenceManager", "onQueryUsers length:", meetingUsers.users.length);
        List<Parameter.MeetingContactUser> list = new ArrayList<>();
        Collections.addAll(list, meetingUsers.users);
        if (mGetMeetingUserCallback != null) {
            mGetMeetingUserCallback.callback(list);
            mGetMeetingUserCallback = null;
        }
    }

    /**
     * onSignIn answers with success and keeps the callback stored; onStatus answers false on
     * failure.
     */
    public void signIn(final Parameter.SignInParam param, Callback callback) {
        LogUtil.d("ConferenceManager", "signIn param:", param);
        handler.post(() -> {
            mOnSignInfoCallback = callback;
            signaling.signIn(param);
        });
    }

    /**
     * Answered by onGetSignInInfo, which clears the callback, or by onStatus on failure.
     */
    public void getSignInfo(String urlTag, Callback callback) {
        LogUtil.d("ConferenceManager", "getSignInfo urlTag:", urlTag);
        handler.post(() -> {
            mOnGetSignInfoCallback = callback;
            signaling.getSignInInfo(urlTag);
        });
    }

    /**
     * Runs on the SDK thread after the superclass handling.
     */
    @Override
    public void onGetSignInInfo(Parameter.SignInInfo signInInfo) {
        super.onGetSignInInfo(signInInfo);
        if (mOnGetSignInfoCallback != null) {
            mOnGetSignInfoCallback.callback(signInInfo);
            mOnGetSignInfoCallback = null;
        }
    }

    /**
     * Toasts the outcome, with errorCode 0 counting as success.
     */
    @Override
    public void onSignIn(int errorCode) {
        super.onSignIn(errorCode);
        boolean result = (errorCode == 0);
        if (result) {
            showToast(context.getString(R.string.signed_in_successfully));
        } else {
            showToast(context.getString(R.string.signed_in_unsuccessfully));
        }
        if (mOnSignInfoCallback != null) {
            mOnSignInfoCallback.callback(result);
        }
    }

    /**
     * Synchronous SDK calls on the caller's thread.
     */
    public List<Parameter.HiChatUser> queryHiChatUserInfoSync(List<String> openIds) {
        LogUtil.d("ConferenceManager", "queryHiChatUserInfoSync openIds:", openIds);
        return signaling.queryHiChatUserInfoSync(openIds);
    }

    public int denyHiChatCallSync(Parameter.DenyCallParam param) {
        LogUtil.d("ConferenceManager", "denyHiChatCallSync param:", param);
        return signaling.denyHiChatCallSync(param);
    }

    public void sendBroadCast(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * False without meeting info.
     */
    public boolean isInspire() {
        return meetingStatusInfo != null && (meetingStatusInfo.mInspire);
    }

    /**
     * Removes monitors from the user list and from each user in it.
     */
    public void unRegisterConferenceUserMonitor() {
        ConferenceUsers users = getUsersAll();
        if (users != null) {
            users.unregisterAllMonitors();
            users.getModels(element -> {
                ConferenceUser user = ((ConferenceUser) element);
                user.unregisterAllMonitors();
            });
        }
    }

    /**
     * Posted teardown. The IM chat is left first, and without meeting info nothing else happens.
     * Otherwise monitors are removed, state is cleared with the users kept, RTC callbacks and the
     * toast callback are dropped, the meeting is left unless in Error, the status is reset, the
     * polling timer is cancelled, RTC and speech are released, and the join callback is cleared.
     */
    public void release() {
        handler.post(() -> {
            LogUtil.d("ConferenceManager", "release meetingStatusInfo:", meetingStatusInfo);
            ChatIMManager.get().leave(false);
            if (meetingStatusInfo == null) {
                return;
            }
            mSwitchShare = 0;
            ConferenceUsers users = getUsersAll();
            if (users != null) {
                List<ConferenceModelBase> models = users.getModels();
                if (models != null) {
                    for (ConferenceModelBase model : models) {
                        model.unregisterAllMonitors();
                    }
                }
                users.unregisterAllMonitors();
            }
            users.resetShareUser();
            if (meetingStatusInfo != null) {
                meetingStatusInfo.unregisterAllMonitors();
            }
            if (mNotifyEvent != null) {
                mNotifyEvent.unregisterAllMonitors();
            }
            clearInternal(false);
            if (BaseUtil.useRtc()) {
                RtcManager.get()
                        .setInspiredCallback(null);
                RtcManager.get().setConnectionCallback(null);
            }
            mToastCallback = null;
            if (BaseUtil.useRtc()) {
                RtcManager.get().setRtcAllUsersReport(null);
            }
            // The condition is true for every status except Error.
            if (signalingStatus != SignalStatus.Error || signalingStatus == SignalStatus.Idle) {
                leaveMeetingInternal();
            }
            resetSignalingStatus();
            if (mPollingTimer != null) {
                mPollingTimer.cancel();
                mPollingTimer = null;
            }
            mHasAttendeePublish = false;

            if (BaseUtil.useRtc()) {
                RtcManager.get().release();
                SpeechManager.get().release();
            }
            mMeetingJoinCallback = null;
        });
    }

    public void setAddOrUpdateMeetingCallback(AddOrUpdateAppointmentMeetingCallback mAddOrUpdateMeetingCallback) {
        this.mAddOrUpdateMeetingCallback = mAddOrUpdateMeetingCallback;
    }

    public void setOnGetShortUrlCallback(Callback mOnGetShortUrlCallback) {
        this.mOnGetShortUrlCallback = mOnGetShortUrlCallback;
    }

    public boolean needAutoLogReport() {
        LogUtil.d("ConferenceManager", "needAutoLogReport:", mAutoLogReport);
        return mAutoLogReport;
    }

    public void autoReportLog() {
        LogUploadHelper logHelper = new LogUploadHelper();
        // The report is sent only when an upload was attempted. The server path goes in only when
        // the upload succeeded; otherwise an empty path is sent.
        logHelper.uploadLog(LogUploadHelper.Type.AUTO, (isAttempt, success, serverPath) -> {
            LogUtil.d("ConferenceManager", "uploadLogAndReport:", isAttempt, ", ", success, ", serverPath:", serverPath);
            if (isAttempt) {
                mAutoReportUploaded = success;
                String path = success ? serverPath : "";
                ReportExecutor.getInstance().feedbackLogAutoReport(path);
                // Clears the re-report flag and the stored feedback text after each attempt.
                clearReReportFeedback();
            }
        });
    }

    public boolean autoReportUploaded() {
        return mAutoReportUploaded;
    }

    /**
     * Uses the current conferenceId.
     */
    public boolean isPrivate() {
        return isPrivate(conferenceId);
    }

    /**
     * The id must parse as a long and fall within a range, ends included. Example: range 100 to
     * 199 makes 150 and 199 private but not 200. A null or non-numeric id, or no ranges, gives
     * false.
     */
    public boolean isPrivate(String conferenceId) {
        LogUtil.d("ConferenceManager", "isPrivate meetingId:", conferenceId, ",mPrivateRoomRanges:", mPrivateRoomRanges);
        try {
            long meetingId = Long.parseLong(conferenceId);
            if (mPrivateRoomRanges == null) {
                return false;
            }
            for (PrivateRoomRange range : mPrivateRoomRanges) {
                if (meetingId >= range.getF() && meetingId <= range.getT()) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.d("ConferenceManager", "invalid meetingId id");
        }
        return false;
    }


    /**
     * Private or public, decided by the current meeting id.
     */
    public int getCloudType() {
        return isPrivate() ? Constants.CloudType.PrivateCloud : Constants.CloudType.PublicCloud;
    }

    public int getCloudType(String conferenceId) {
        return isPrivate(conferenceId) ? Constants.CloudType.PrivateCloud : Constants.CloudType.PublicCloud;
    }

    /**
     * onStatus clears this for any non-meeting-API error in its final branch.
     */
    public void setAutoToMeetingInfo(AutoToMeetingInfo autoToMeetingInfo) {
        LogUtil.d("ConferenceManager", "setAutoToMeetingInfo autoToMeetingInfo:", autoToMeetingInfo, ", callStack:", BaseUtil.getCallStack());
        mAutoToMeetingInfo = autoToMeetingInfo;
    }

    public AutoToMeetingInfo getAutoToMeetingInfo() {
        return mAutoToMeetingInfo;
    }

    /**
     * If that cloud's config already came from the server, it is reapplied and nothing is
     * requested. Otherwise the cached copy is parsed and applied when memory is empty, and a
     * server request is queued in the background. That request always passes version 0 and
     * isPrivate true.
     */
    public void doGetSysConfig(boolean isSwitchPrivate) {
        LogUtil.d("ConferenceManager", "doGetSysConfig privatization:", isSwitchPrivate, ", got private:", mHasGetPrivateSysConfig, ", got public:", mHasGetPublicSysConfig);
        if (((isSwitchPrivate && mHasGetPrivateSysConfig) || (!isSwitchPrivate && mHasGetPublicSysConfig))) {
            handleSysConfig(isSwitchPrivate ? mSysConfigPrivate : mSysConfigPublic);
            return;
        }
        String sysConfig = null;
        if (isSwitchPrivate) {
            sysConfig = storeUtil.getSystemConfig(Constants.CloudType.PrivateCloud);
        } else {
            sysConfig = storeUtil.getSystemConfig(Constants.CloudType.PublicCloud);
        }
        if (!isSwitchPrivate && !mHasGetPublicSysConfig && !TextUtils
                .isEmpty(sysConfig) && mSysConfigPublic == null) {  //先用缓存的
            mSysConfigPublic = JsonUtil.fromJson(sysConfig, Parameter.MeetingSysConfig.class);
            handleSysConfig(mSysConfigPublic);
        }
        if (isSwitchPrivate && !mHasGetPrivateSysConfig && !TextUtils
                .isEmpty(sysConfig) && mSysConfigPrivate == null) {
            mSysConfigPrivate = JsonUtil.fromJson(sysConfig, Parameter.MeetingSysConfig.class);
            handleSysConfig(mSysConfigPrivate);
        }
        // getSysConfig posts again, so the request is sent from the handler thread.
        TaskService.getInstance().doBackTask(() -> getSysConfig(0L, true));
    }

    public void switchPublicSysConfig() {
        handleSysConfig(mSysConfigPublic);
    }

    public Parameter.MeetingSysConfig getSysConfig(boolean isSwitchPrivate) {
        return isSwitchPrivate ? mSysConfigPrivate : mSysConfigPublic;
    }

    public boolean geHasGetUserInfo() {
        return sHasGetUserInfo;
    }

    /**
     * True only for switch_share 1.
     */
    public boolean isShareSwitch() {
        return mSwitchShare == 1;
    }

    /**
     * Sets bit 1 << 1 (value 2) of the stored recover state. Example: 5 becomes 7. Null texts are
     * stored as empty strings.
     */
    public void setReReportFeedback(String content, String issues, String phone) {
        int mNewRecoverState = storeUtil.getRecoverState();
        mNewRecoverState |= (1 << 1);

        LogUtil.d("ConferenceManager", "setReReportFeedback newFlag:", Integer.toHexString(mNewRecoverState), ",", mNewRecoverState);
        storeUtil.setRecoverState(mNewRecoverState);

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

    /**
     * Passes the same mask to NumberUtil.resetRecoverState and empties the stored feedback fields.
     */
    public void clearReReportFeedback() {
        int resetFlag = NumberUtil.resetRecoverState(1 << 1, storeUtil.getRecoverState());
        LogUtil.i("ConferenceManager", "clearReReportFeedback resetFlag", Integer.toHexString(resetFlag), ",", resetFlag);
        storeUtil.setRecoverState(resetFlag);
        storeUtil.setFeedbackContent("");
        storeUtil.setFeedbackIssues("");
        storeUtil.setFeedbackPhone("");
    }

    /**
     * Checked before reacting to a host's request to open the camera.
     */
    private boolean checkCameraPermission() {
        final boolean hasCameraPermission = ContextCompat.checkSelfPermission(this.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        LogUtil.i("ConferenceManager", "checkCameraPermission hasCameraPermission:", hasCameraPermission);
        return hasCameraPermission;
    }

    /**
     * Checked before unmuting for a host's request.
     */
    private boolean checkAudioPermission() {
        final boolean hasAUdioPermission = ContextCompat.checkSelfPermission(this.context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        LogUtil.i("ConferenceManager", "checkAudioPermission hasAUdioPermission:", hasAUdioPermission, ",mCloseAllAduio:", BaseUtil.useRtc() ? RtcManager.get().getCloseAllAudio() : "");
        return hasAUdioPermission;
    }

    /**
     * Reads the status without synchronization.
     */
    public boolean isIdleSignalingStatus() {
        return this.signalingStatus == SignalStatus.Idle;
    }

    /**
     * True for Idle or Error, the two states that let joinMeetingInternal start a join.
     */
    public boolean isSignalIdle() {
        return this.signalingStatus == SignalStatus.Error || this.signalingStatus == SignalStatus.Idle;
    }

    /**
     * Runs on the caller's thread and acts only while reconnecting.
     */
    public void clearShareScreen() {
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

    /**
     * Posted to the handler; records a network departure with empty text.
     */
    public void setDepartureForDisconnected() {
        handler.post(() -> conferenceDeparture.setDeparture(
                ConferenceDeparture.DepartureReason.DepartureDisconnect, ""));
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

    /**
     * No config counts as enabled; otherwise only an enableVirtualBg value parsing to 1 does.
     * Example: 0 gives false.
     */
    public boolean isEnableVr(boolean isPrivate) {
        Parameter.MeetingSysConfig config = getSysConfig(isPrivate);
        LogUtil.d("ConferenceManager", "isEnableVr config is null:", config == null, ",isPrivate:", isPrivate);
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

    @Override
    public void onCustomerMessageResponse(Parameter.CustomerMessageResponse responseBean) {

    }

    @Override
    public void onMessageChannelClosed(boolean result) {

    }

    @Override
    public void onMessageChannelOpened(boolean result) {

    }

    public interface RtcAllUsersReportCallback {

        void onRtcAllUsersReport();
    }

    public interface RtcConnectionCallback {
        void onConnection(boolean isAutolink, boolean isSuccess);
    }}
