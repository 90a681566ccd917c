package com.zalmevik.conference.engine;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalnovia.himtgsig.IMtgSignal;
import com.zalnovia.himtgsig.IMtgSignalCallback;
import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.chat.ChatIMManager;
import com.zalmevik.conference.engine.model.AutoToMeetingInfo;
import com.zalmevik.conference.engine.model.ConferenceModelBase;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.ConferenceUsers;
import com.zalmevik.conference.engine.model.Feedback;
import com.zalmevik.conference.engine.model.MeetingInformation;
import com.zalmevik.conference.engine.model.NotifyEvent;
import com.zalmevik.conference.engine.model.PrivateRoomRange;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.SpeechManager;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.report.ReportExecutor;
import com.zalmevik.conference.speechrecognize.Translator;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.LogUploadHelper;
import com.zalmevik.conferencebase.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConferenceManager extends IMtgSignalCallback {
    /**
     * Static, so the flag is shared by every instance.
     */
    private static volatile boolean sHasGetUserInfo = false;
    private AddOrUpdateAppointmentMeetingCallback mAddOrUpdateMeetingCallback;
    private int appointId;
    private MeetingJoinCallback mMeetingJoinCallback;
    private MeetingInformation meetingStatusInfo;
    private String conferenceId;
    private final NotifyEvent mNotifyEvent;
    private final Handler handler;
    private final Application context;

    private final StoreUtil storeUtil;
    private List<Feedback> mFeedbackIssues = new ArrayList<>();

    private boolean mAutoLogReport = false;
    public volatile boolean mAutoReportUploaded = false;

    private IMtgSignal signaling;

    private SignalStatus signalingStatus;
    private volatile int mSwitchShare;

    private ToastCallback mToastCallback;
    private CountDownTimer mPollingTimer;
    private Callback<List<Parameter.DepartmentInfo>> mGetDepartmentInfoCallBack;
    private Callback<List<Parameter.MeetingContactUser>> mGetDepartmentUserCallBack;
    private Callback<List<Parameter.MeetingContactUser>> mGetMeetingUserCallback;

    private Callback<String> mOnGetShortUrlCallback;
    private String mShortUrl;

    private Callback<Boolean> mOnSignInfoCallback;
    private Callback<Parameter.SignInInfo> mOnGetSignInfoCallback;
    private List<PrivateRoomRange> mPrivateRoomRanges;
    private volatile int mNetLevel;
    private boolean mHasAttendeePublish;
    private AutoToMeetingInfo mAutoToMeetingInfo;
    private Parameter.MeetingSysConfig mSysConfigPublic;
    private Parameter.MeetingSysConfig mSysConfigPrivate;

    private volatile boolean mHasGetPublicSysConfig = false;
    private volatile boolean mHasGetPrivateSysConfig = false;

    @Override
    public void onGetShortUrl(String shortUrl, long errorCode) {
        // Runs on the handler so the pending callback is read and cleared on one thread. The
        // result is delivered once; errorCode is not checked.
        handler.post(() -> {
            if (mOnGetShortUrlCallback != null) {
                // The short URL is kept only when a caller is waiting for it.
                mShortUrl = shortUrl;
                mOnGetShortUrlCallback.callback(shortUrl);
                mOnGetShortUrlCallback = null;
            }
        });
    }

    /**
     * Returns an empty string when there is no meeting info.
     */
    public String getLongUrl() {
        MeetingInformation mMeetingInfo = getConferenceInfo();
        if (mMeetingInfo == null) {
            return "";
        }
        Map<String, String> params = new HashMap<>();
        params.put("meetingId", getMeetingId());
        params.put("nickname", getLocalUser() == null ? "" : getLocalUser().getMeetingNickName());
        params.put("pwd", getMeetingPassword() == null ? "" : getMeetingPassword());
        String theme = mMeetingInfo.getMeetingTheme();
        // The creator's name is used as the theme when the theme is empty, or when it already
        // holds the launch_meeting text and a local user exists. Either way, the creator must be
        // found among the users. For example, creator nickname "N" gives "N" followed by the
        // launch_meeting text.
        if ((TextUtils.isEmpty(theme) || (getLocalUser() != null && theme.contains(context.getString(R.string.launch_meeting)))) && getUser(mMeetingInfo.getCreatorRtcId()) != null) {
            theme = getUser(mMeetingInfo.getCreatorRtcId()).getMeetingNickName() + context.getString(R.string.launch_meeting);
        }
        LogUtil.d("ConferenceManager", "meetingTheme:", theme);
        // URLEncoder.encode turns spaces into '+', so they are rewritten as %20 for the link. For
        // example "A B" becomes "A+B" and then "A%20B". The one-argument encode uses the platform
        // default charset.
        String meetingThemeEncode = URLEncoder.encode(theme);
        params.put("title", meetingThemeEncode.replaceAll("\\+", "%20"));
        // The appointment id is added only when it is positive.
        if (appointId > 0) {
            params.put("appointmentId", String.valueOf(appointId));
        }
        LogUtil.d("ConferenceManager", "meetingTheme:", meetingThemeEncode.replaceAll("\\+", "%20"));
        String url = StoreUtil.getInstance().getInvitationUrl(getCloudType());
        LogUtil.d("ConferenceManager", "original url：", url);
        // Only the title is percent-encoded; the other values are appended as they are. HashMap
        // iteration order is not fixed, so the order of the query parameters can vary.
        StringBuilder stringBuilder = new StringBuilder(url);
        stringBuilder.append('?');
        for (Map.Entry<String, String> entry : params.entrySet()) {
            stringBuilder.append(entry.getKey())
                    .append('=')
                    .append(entry.getValue())
                    .append('&');
        }
        LogUtil.d("ConferenceManager", "url :", url);
        // Drops the trailing '&' left by the loop. The map always holds at least meetingId,
        // nickname, pwd and title, so the last character is always '&'.
        String encodeUrl = stringBuilder.substring(0, stringBuilder.length() - 1);
        LogUtil.d("ConferenceManager", "encode longUrl after :", encodeUrl);
        return encodeUrl;
    }

    /**
     * 用来制定完整的分享短链，包含会议主题、链接、会议号和密码
     */
    public String makeShortUrl(String shortUrl, boolean appName, String conferenceIdStr) {
        String TAB = context.getString(R.string.enter);
        String meetingPassword = getMeetingPassword();
        boolean hasPw = !TextUtils.isEmpty(meetingPassword);
        // Returns an empty string when there is no meeting info, even though the password was
        // already read.
        if (meetingStatusInfo == null) {
            return "";
        }
        String theme = meetingStatusInfo.getMeetingTheme();
        // Unlike getLongUrl, the creator name replaces the theme only when the theme is empty.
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
        // Replaces every occurrence of the app label in the whole message, not only in one field.
        if (appName) {
            Resources resources = BaseUtil.sApp.getResources();
            String appNameStr = resources.getString(R.string.app_label);
            String invite_replacer_str = resources.getString(R.string.invite_replacer);
            shortUrlStr = shortUrlStr.replace(appNameStr, invite_replacer_str);
        }
        LogUtil.d("ConferenceManager", "shortUrl:", shortUrlStr);
        return shortUrlStr;
    }

    @Override
    public void onWriteLog(int logLevel, String log) {
        // SDK的日志全部输出
        switch (logLevel) {
            // SDK levels 1, 2 and 3 map to debug, warn and error. Any other level is dropped.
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

    public List<Feedback> getFeedbackIssues() {
        return mFeedbackIssues;
    }

    @Override
    public void onDecodeEncryptKey(int type, String decodedKey) {
        // Only the key length is logged, never the key itself.
        LogUtil.d("ConferenceManager", "onDecodeEncryptKey  type", type, ", decodedKey:", decodedKey.length());
        // Type 2 and type 1 go to separate stores, and type 1 is also set on Translator. Any other
        // type is ignored.
        if (type == 2) {
            StoreUtil.getInstance().setMicroSoftSpeechKey(decodedKey);
        } else if (type == 1) {
            StoreUtil.getInstance().setMicroTransSoftSpeechKey(decodedKey);
            Translator.TRANS_KEY = decodedKey;
        }
    }

    @Override
    public boolean onUnlimitedTimeReconnect(int errorCode) {
        boolean isPhoneCalling = CommonUtils.isTelephonyCalling();
        LogUtil.d("ConferenceManager", "onUnlimitedTimeReconnect phoneCall:", isPhoneCalling);
        // Returns true only while telephony reports a call in progress.
        return isPhoneCalling;
    }

    @Override
    public int OnGetCustomerNetLevel() {
        // With RTC enabled, the level is reported only during Meeting or ReMeeting and is 0
        // otherwise. Without RTC, the last stored level is always returned.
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

    @Override
    public void onGetDepartmentInfo(Parameter.MeetingDepartments departmentInfos) {
        LogUtil.d("ConferenceManager", "onGetDepartmentInfo ");
        // A missing response or array gives the callback null. An empty array gives an empty list.
        // The callback fires once and is then cleared.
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

    @Override
    public void onQueryUsers(Parameter.MeetingUsers meetingUsers) {
        LogUtil.d("ConferenceManager", "onQueryUsers ");
        if (meetingUsers == null || meetingUsers.users == null) {
            // Frequent-user and query-user results share one callback. Whichever response arrives
            // first consumes it, and the other is dropped.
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

    public void signIn(final Parameter.SignInParam param, Callback callback) {
        LogUtil.d("ConferenceManager", "signIn param:", param);
        // The callback is stored on the handler thread just before the request, so the result
        // handler can find it.
        handler.post(() -> {
            mOnSignInfoCallback = callback;
            signaling.signIn(param);
        });
    }

    public void getSignInfo(String urlTag, Callback callback) {
        LogUtil.d("ConferenceManager", "getSignInfo urlTag:", urlTag);
        handler.post(() -> {
            mOnGetSignInfoCallback = callback;
            signaling.getSignInInfo(urlTag);
        });
    }

    @Override
    public void onGetSignInInfo(Parameter.SignInInfo signInInfo) {
        super.onGetSignInInfo(signInInfo);
        if (mOnGetSignInfoCallback != null) {
            mOnGetSignInfoCallback.callback(signInInfo);
            mOnGetSignInfoCallback = null;
        }
    }

    @Override
    public void onSignIn(int errorCode) {
        super.onSignIn(errorCode);
        boolean result = (errorCode == 0);
        if (result) {
            showToast(context.getString(R.string.signed_in_successfully));
        } else {
            showToast(context.getString(R.string.signed_in_unsuccessfully));
        }
        // This callback is not cleared after it fires, so a later sign-in result reaches it as
        // well.
        if (mOnSignInfoCallback != null) {
            mOnSignInfoCallback.callback(result);
        }
    }

    /**
     * Blocking call made on the caller's thread; unlike signIn it is not posted to the handler.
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

    public boolean isInspire() {
        return meetingStatusInfo != null && (meetingStatusInfo.mInspire);
    }

    public void unRegisterConferenceUserMonitor() {
        ConferenceUsers mConferenceUsers = getUsersAll();
        if (mConferenceUsers != null) {
            mConferenceUsers.unregisterAllMonitors();
            // Removes monitors from the collection and from each user, but leaves the share user
            // and meeting info untouched.
            mConferenceUsers.getModels(element -> {
                ConferenceUser user = ((ConferenceUser) element);
                user.unregisterAllMonitors();
            });
        }
    }

    public void release() {
        handler.post(() -> {
            LogUtil.d("ConferenceManager", "release meetingStatusInfo:", meetingStatusInfo);
            ChatIMManager.get().leave(false);
            // With no meeting info only the chat leave above runs; monitors, RTC callbacks, the
            // timer and the join callback are left as they are.
            if (meetingStatusInfo == null) {
                return;
            }
            // 0 marks sharing as off; isShareSwitch treats only 1 as on.
            mSwitchShare = 0;
            ConferenceUsers mConferenceUsers = getUsersAll();
            if (mConferenceUsers != null) {
                // Each user's monitors are removed first, then the collection's own monitors.
                List<ConferenceModelBase> models = mConferenceUsers.getModels();
                if (models != null) {
                    for (ConferenceModelBase model : models) {
                        model.unregisterAllMonitors();
                    }
                }
                mConferenceUsers.unregisterAllMonitors();
            }
            ((ConferenceUsers) mConferenceUsers).resetShareUser();
            if (meetingStatusInfo != null) {
                meetingStatusInfo.unregisterAllMonitors();
            }
            if (mNotifyEvent != null) {
                mNotifyEvent.unregisterAllMonitors();
            }
            clearInternal(false);
            // The RTC callbacks are cleared before RtcManager and SpeechManager are released
            // further down.
            if (BaseUtil.useRtc()) {
                RtcManager.get()
                        .setInspiredCallback(null);
                RtcManager.get().setConnectionCallback(null);
            }
            mToastCallback = null;
            if (BaseUtil.useRtc()) {
                RtcManager.get().setRtcAllUsersReport(null);
            }
            // The leave request is sent whenever signaling is not in Error. The status is reset
            // right after, whichever branch ran.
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
            // The join callback is cleared last, after signaling has been left and reset.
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
        LogUploadHelper mLogUploadHelper = new LogUploadHelper();
        // The report is sent only when the upload succeeds. The server path goes in only when the
        // auto-report part also succeeded; otherwise an empty path is sent.
        mLogUploadHelper.uploadLog(1, (uploadSuc, uploadAutoReportSuc, serverPath) -> {
            LogUtil.d("ConferenceManager", "uploadLogAndReport:", uploadSuc, ", ", uploadAutoReportSuc, ", serverPath:", serverPath);
            if (uploadSuc) {
                mAutoReportUploaded = uploadAutoReportSuc;
                String path = uploadAutoReportSuc ? serverPath : "";
                ReportExecutor.getInstance().feedbackLogAutoReport(path);
                clearReReportFeedback();
            }
        });
    }

    public boolean autoReportUploaded() {
        return mAutoReportUploaded;
    }

    public boolean isPrivate() {
        return isPrivate(conferenceId);
    }

    public boolean isPrivate(String mConferenceId) {
        LogUtil.d("ConferenceManager", "isPrivate meetingId:", mConferenceId, ",mPrivateRoomRanges:", mPrivateRoomRanges);
        try {
            long meetingId = Long.parseLong(mConferenceId);
            // With no ranges loaded, every id is public.
            if (mPrivateRoomRanges == null) {
                return false;
            }
            for (PrivateRoomRange range : mPrivateRoomRanges) {
                // Both range bounds are inclusive. For example, with F=1000 and T=1999, ids 1000
                // and 1999 both count as private.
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
     * 2 stands for a private room and 1 for a public one. This value selects the invitation URL
     * base and the stored system config.
     */
    public int getCloudType() {
        return isPrivate() ? 2 : 1;
    }

    public int getCloudType(String mConferenceId) {
        return isPrivate(mConferenceId) ? 2 : 1;
    }

    public void setAutoToMeetingInfo(AutoToMeetingInfo autoToMeetingInfo) {
        LogUtil.d("ConferenceManager", "setAutoToMeetingInfo autoToMeetingInfo:", autoToMeetingInfo, ", callStack:", BaseUtil.getCallStack());
        mAutoToMeetingInfo = autoToMeetingInfo;
    }

    public AutoToMeetingInfo getAutoToMeetingInfo() {
        return mAutoToMeetingInfo;
    }

    public void doGetSysConfig(boolean isSwitchPrivate) {
        LogUtil.d("ConferenceManager", "doGetSysConfig privatization:", isSwitchPrivate, ", got private:", mHasGetPrivateSysConfig, ", got public:", mHasGetPublicSysConfig);
        // Once a config of this kind has been fetched and flagged, it is reapplied from memory
        // with no store read and no background request.
        if (((isSwitchPrivate && mHasGetPrivateSysConfig) || (!isSwitchPrivate && mHasGetPublicSysConfig))) {
            handleSysConfig(isSwitchPrivate ? mSysConfigPrivate : mSysConfigPublic);
            return;
        }
        String sysConfig = null;
        if (isSwitchPrivate) {
            sysConfig = storeUtil.getSystemConfig(2);
        } else {
            sysConfig = storeUtil.getSystemConfig(1);
        }
        // The stored copy is parsed and applied only once, while no server result or parsed copy
        // exists yet. It gives an early value until the background request finishes.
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
        // Reached on every path except the early return above, so a refresh is requested even
        // after the cached copy was applied.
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

    public boolean isShareSwitch() {
        return mSwitchShare == 1;
    }

    public interface AddOrUpdateAppointmentMeetingCallback {
        void onAddAppointmentMeeting(Parameter.AppointmentsInfo appointmentsInfo, int code);

        void onUpdateAppointmentMeeting(int appointmentId, int code);
    }

    private enum SignalStatus {
        Idle, Joining, Ready, Meeting, Leaving, Reconnecting, Error;
    }
}
