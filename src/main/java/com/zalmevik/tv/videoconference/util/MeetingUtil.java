/*
 * Decides how a TV client joins or starts a conference and sends the join request to the RTC
 * engine. checkPrivate combines login state with whether the meeting is private into a code from 0
 * to 5, and checkJoinEnv uses that code to pick a path. It can ask the caller to switch accounts,
 * sign in anonymously on a background task and re-check, or join straight away. silentJoinMeeting
 * is the entry point: it stores creation settings or runs that check, then calls joinMeeting,
 * which builds a MeetingRequestParam and reacts to the engine's result. When a failed join came
 * from a paired pad, the retry state is parked in sJoinHolder until padRejoinMeeting sends it
 * again.
 */
package com.zalmevik.tv.videoconference.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.model.MeetingRequestParam;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceError;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcErrorHandler;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.conference.util.SpTool;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.LoginActivity;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.activity.SettingTvActivity;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.service.ControlMeetingWc;
import com.zalmevik.tv.videoconference.service.LoginModule;

public class MeetingUtil {
    public static final String TAG = "MeetingUtil";
    /**
     * Retry state stored when a pad-originated join fails with a rejoinable or password error;
     * padRejoinMeeting reads it once and clears it.
     */
    private static JoinProcessHolder sJoinHolder;

    public static ConferenceManager getManager() {
        return RtcWrapper.rtcEngine();
    }

    /**
     * 检查会议室属性
     *
     * @param conferenceId 会议号
     * @return 登录状态与会议属性组合类型（0-5），奇数为私有会议
     */
    public static int checkPrivate(String conferenceId) {
        // Codes: not logged in gives 0 or 1, private login gives 2 or 3, public login gives 4 or
        // 5, with the higher code of each pair meaning the meeting is private. For example, a
        // public login joining a private meeting returns 5.
        LoginModule loginModule = LoginModule.getInstance();
        int type;
        if (!loginModule.getInfo().isLogin()) {
            if (getManager().isPrivate(conferenceId)) {
                type = 1;
            } else {
                type = 0;
            }
        } else {
            if (loginModule.isPrivateLogin()) {  // 私有登录
                if (getManager().isPrivate(conferenceId)) {
                    type = 3;
                } else {
                    type = 2;
                }
            } else {  // 公有登录
                if (getManager().isPrivate(conferenceId)) {
                    type = 5;
                } else {
                    type = 4;
                }
            }
        }
        LogUtil.i(TAG, "checkPrivate type: ", type);
        return type;
    }

    public static void checkJoinEnv(ConferenceConfig config, JoinEnvHandler callback) {
        int enterType = checkPrivate(config.conferenceId);
        checkJoinEnv(enterType, callback);
    }

    /**
     * Codes 2 and 5 pair one kind of account with the other kind of meeting, so the caller decides
     * what to do. Codes 1 and 0 sign in anonymously on the other cloud when the login kind does
     * not match. All other cases join directly when the user is valid or the account app is used;
     * otherwise they sign in anonymously first.
     */
    public static void checkJoinEnv(int enterType, JoinEnvHandler callback) {
        boolean privateUser = LoginModule.getInstance().isPrivateLogin();
        boolean userValid = LoginModule.getInstance().getInfo().isUserValid();
        LogUtil.i(TAG, "checkJoinEnv userValid:", userValid, ", enterType:", enterType, ", privateUser:", privateUser);
        if (enterType == 2) {
            callback.onOAAccountToPublic();
        } else if (enterType == 1 && !privateUser) {
            signInAndJoinMeeting(2, callback);
        } else if (enterType == 0 && privateUser) {
            signInAndJoinMeeting(1, callback);
        } else if (enterType == 5) {
            callback.onJuAccountToPrivate();
        } else {
            callback.onLoading(true);
            if (userValid || TvUtil.useAccountApp()) {
                callback.join(privateUser, null);
            } else {
                // Runs off the main thread. Passes enterType so the result can be checked against
                // the meeting's privacy once sign-in completes.
                TaskService.getInstance().doBackTask(() -> signInWithAnonymous(true, 2, enterType, callback));
            }
        }
    }

    /**
     * Passes enterType -1 so that signInWithAnonymous skips its parity check and joins with
     * whatever account the sign-in produced.
     */
    private static void signInAndJoinMeeting(int cloudType, JoinEnvHandler callback) {
        callback.onLoading(true);
        TaskService.getInstance().doBackTask(() -> signInWithAnonymous(false, cloudType, -1, callback));
    }

    /**
     * cloudType 2 means a private sign-in and any other value a public one. needSave is passed
     * through to the SDK sign-in unchanged.
     */
    private static void signInWithAnonymous(boolean needSave, int cloudType, int enterType, JoinEnvHandler callback) {
        LogUtil.d(TAG, "signInWithAnonymous needSave:", needSave, " cloudType:", cloudType, ", enterType:", enterType);
        LoginModule.getInstance().sdkSignInAnonymous(cloudType, needSave,
                new LoginModule.OnResultListener() {
                    @Override
                    public void onSuccessResult(CustomerInfo userInfo) {
                        boolean privateUser = cloudType == 2;
                        // An odd enterType marks a private meeting. If that does not match the
                        // account just created, the whole decision runs again. For example,
                        // enterType 0 with cloudType 2 gives false != true, so checkJoinEnv(0) is
                        // called again instead of joining.
                        if (enterType >= 0 && (enterType % 2 == 1 ? true : false) != privateUser) {
                            checkJoinEnv(enterType, callback);
                        } else {
                            callback.join(privateUser, userInfo);
                        }
                    }

                    @Override
                    public void onErrorResult(ErrorInfo errorInfo) {
                        // The error toast and onLoading(false) are the only feedback; join is not
                        // called, so the attempt ends here.
                        ToastUtil.showTV(R.string.net_error_setting);
                        callback.onLoading(false);
                    }
                });
    }

    public static void silentJoinMeeting(ConferenceConfig config, boolean fromPad) {
        LogUtil.i(TAG, "onSilentJoinMeeting:", config, ", fromPad:", fromPad);
        Context context = BaseUtil.sApp;
        // Joining an existing meeting goes through the environment check; creating a meeting skips
        // it and applies the config's settings first.
        if (!config.isCreate) {
            checkJoinEnv(config, new JoinEnvHandler() {
                @Override
                public void onOAAccountToPublic() {
                    // The OA-to-public case signs in on cloud 1 and the other mismatch on cloud 2,
                    // both through JoinEnvHandler's default signInAndJoin.
                    signInAndJoin(1);
                }

                @Override
                public void onJuAccountToPrivate() {
                    signInAndJoin(2);
                }

                @Override
                public void join(boolean privateUser, CustomerInfo userInfo) {
                    if (userInfo != null) {
                        // userInfo is non-null only after an anonymous sign-in, so its id replaces
                        // any user id already in config.
                        config.userId = String.valueOf(userInfo.customerId);
                    }
                    joinMeeting(privateUser, config, fromPad);
                }
            });
        } else {
            // Negative values mean "not specified" and leave the stored setting alone. remindInOut
            // is the exception: it tests >= -1, so -1 is still stored.
            if (config.scope >= 0) {
                SPUtil.getInstance().setAllowRange(config.scope);
            }
            if (config.videoMute >= 0) {
                SPUtil.getInstance().setCameraMuteEnter(config.videoMute);
            }
            if (config.watermark >= 0) {
                CustomerInfo user = LoginModule.getInstance().getInfo();
                SPUtil.getInstance().setOpenWaterMark(config.watermark == 1, String.valueOf(user.customerId));
            }
            if (config.meetingMinutes >= 0) {
                SPUtil.getInstance().setUseMeetingMinutes(config.meetingMinutes == 1);
            }
            if (config.remindInOut >= -1) {
                SPUtil.getInstance().setMeetingRemind(config.remindInOut);
            }
            // If the meeting user info is stale, it is fetched first and silentJoinMeeting is
            // called again from the callback; a null result stops the flow after logging.
            if (!LoginModule.getInstance().isMeetingUserInfoValid()) {
                LoginModule.getInstance().getMeetingUserInfo(userInfo -> {
                    if (userInfo == null) {
                        LogUtil.e(TAG, "onReceive, jump meeting invalid user info");
                        return;
                    }
                    if (config.isCreate) {
                        if (LoginModule.getInstance().getInfo().isLogin()) {// 发起会议不用再判断用户信息
                            silentJoinMeeting(config, fromPad);
                        } else {
                            LoginModule.getInstance().showLoginPage(context, null);
                        }
                    } else if (LoginModule.getInstance().isUserValid()) {// 加入会议需要再判断用户信息是否有效
                        silentJoinMeeting(config, fromPad);
                    }
                });
            } else {
                // An anonymous session cannot create a meeting, so the login page is shown
                // instead.
                if (LoginModule.getInstance().getInfo().loginStatus == CustomerInfo.LoginStatus.ANONYMITY) {
                    LoginModule.getInstance().showLoginPage(context, null);
                } else {
                    joinMeeting(false, config, fromPad);
                }
            }
        }
    }

    private static void joinMeeting(boolean isPrivate, ConferenceConfig config, boolean fromPad) {
        LogUtil.i(TAG, "joinMeeting, private:", isPrivate, ", config:", config, ", fromPad:", fromPad);

        // Meeting type 2 appears to be customer service. When a MeetingActivity already exists, no
        // new request is sent: the user gets a busy toast or, for an ongoing customer-service
        // call, is taken back to it.
        if (config.meetingType == 2) {
            MeetingActivity meetingActivity = AppExitManager.getInstance().find(MeetingActivity.class);
            if (meetingActivity != null) {
                if (meetingActivity.showingFloatMenu()) {
                    ToastUtil.showTV(R.string.meeting_busy_cs_cs);
                } else if (meetingActivity.isCustomerService()) {
                    ControlMeetingWc.back2Meeting();
                } else {
                    ToastUtil.showTV(R.string.meeting_busy_jl_cs);
                }
                return;
            }
        }
        Context context = BaseUtil.sApp;
        CustomerInfo userInfo;
        // Joining uses the account that matches the meeting's privacy, while creating always uses
        // the current login.
        if (!config.isCreate) {
            userInfo = LoginModule.getInstance().getInfo(isPrivate);
        } else {
            userInfo = LoginModule.getInstance().getInfo();
        }
        config.userId = String.valueOf(userInfo.customerId);
        if (TextUtils.isEmpty(config.nickName)) {
            // A per-user alias saved under "alias" plus the user id takes priority over the
            // account nickname.
            config.nickName = SpTool.getString("alias" + config.userId, userInfo.nickName);
        }
        if (TextUtils.isEmpty(config.nickName) && config.meetingType == 2) {
            String deviceId = BaseUtil.getDeviceId();
            // Falls back to the device model plus the last six characters of the device id.
            config.nickName = BaseUtil.getDeviceModel() + deviceId.substring(deviceId.length() - 6);
        }
        int userId = NumberUtil.str2Int(config.userId);

        final MeetingRequestParam param = new MeetingRequestParam();
        TvUtil.addHiChatInfo(param);
        // Captured so the failure handler can resend with the same token and subscriber id.
        final CustomerInfo capturedInfo = userInfo;
        ConferenceManager.ConferenceJoinCallback callback = new ConferenceManager.ConferenceJoinCallback() {
            @Override
            public void onMeetingJoined() {
                LogUtil.i(TAG, "onMeetingJoined");
            }

            @Override
            public void onMeetingSuccess() {
                LogUtil.i(TAG, "onMeetingSuccess");
                // Clears the engine's join callback before launching, and both the settings screen
                // close and the MeetingActivity launch are posted to the main thread.
                RtcWrapper.rtcEngine().setJoinCallback(null);
                TaskService.getInstance().postTaskInMain(() -> {
                    SettingTvActivity settingActivity = AppExitManager.getInstance().find(SettingTvActivity.class);
                    if (settingActivity != null) {
                        settingActivity.finish();
                    }
                    MeetingActivity.launch(context, config);
                });
                if (fromPad) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.add("errorCode", new JsonPrimitive(0));
                    jsonObject.add("actionId", new JsonPrimitive(config.actionId));
                    PairManager.get().sendAction("joinMeeting", jsonObject.toString());
                }
            }

            @Override
            public void onMeetingFailed(ConferenceError errorData, int errorCode) {
                LogUtil.i(TAG, "joinMeeting, fail:", errorCode);
                JsonObject jsonObject = new JsonObject();
                // Password errors stop a non-pad join with a toast, while a pad join gets the
                // error back and can resend with a password. Rejoinable codes switch the request
                // to a different joinType and retry.
                boolean passwordError = 100024 == errorCode || 100008 == errorCode;
                boolean reJoinable = 100002 == errorCode || 100054 == errorCode;
                // For a non-pad join, a password error goes to the final else, so the immediate
                // resend below happens only for rejoinable codes.
                if (fromPad || !passwordError) {
                    if (reJoinable || passwordError) {
                        if (reJoinable) {
                            // forceIn > 0 turns the retry into a create request with joinType 2;
                            // otherwise it stays a join with joinType 3. The camera setting is
                            // also copied back into param.
                            config.isCreate = config.forceIn > 0;
                            param.joinType = !config.isCreate ? 3 : 2;
                            param.openVideo = config.openCamera;
                        }
                        if (fromPad) {
                            // Passing this keeps the same callback for the resent request, so a
                            // later failure goes through this same handling.
                            sJoinHolder = new JoinProcessHolder(config.isCreate, this, param, capturedInfo.token, capturedInfo.subscriberId);
                            if (reJoinable) {
                                Parameter.MeetingInfo meetingInfo = RtcWrapper.rtcEngine().meetingInfo;
                                // Tells the pad which meeting is already in progress so the user
                                // can choose before padRejoinMeeting runs.
                                jsonObject.add("conferenceId", new JsonPrimitive(meetingInfo.ongoingMeetingId));
                                String ongoingTheme = meetingInfo.ongoingTheme;
                                if (ongoingTheme != null) {
                                    jsonObject.add("theme", new JsonPrimitive(ongoingTheme));
                                }
                            }
                        } else {
                            if (config.isCreate) {
                                getManager().requestMeeting(this, param);
                            } else {
                                getManager().requestMeeting(this, param, capturedInfo.token, String.valueOf(capturedInfo.subscriberId));
                            }
                        }
                    } else if (100045 == errorCode) {
                        // For a pad join the dialogs are skipped; the pad gets the error code,
                        // plus the company name for 100045.
                        BaseTvActivity activity = (BaseTvActivity) AppExitManager.getInstance().currentActivity();
                        if (!fromPad && activity != null) {
                            onScopeLimitRemind(activity, config);
                        }
                    } else if (100051 == errorCode) {
                        // Stores the room-range limit flag before showing the reminder.
                        SPUtil.getInstance().setMeetingRangeLimit(1);
                        BaseTvActivity activity = (BaseTvActivity) AppExitManager.getInstance().currentActivity();
                        if (!fromPad && activity != null) {
                            onRoomRangeRemind(activity);
                        }
                    } else {
                        if (100046 == errorCode) {// 重新获取会议用户信息
                            LoginModule.getInstance().getMeetingUserInfo(null);
                        }
                        int msgId = RtcErrorHandler.error2String(errorCode);
                        // For customer-service meetings, error_5 is replaced by a
                        // customer-service-offline message; an unmapped code (msgId <= 0) shows a
                        // generic error.
                        if (config.meetingType == 2 && msgId == R.string.error_5) {
                            msgId = R.string.error_customer_service_offline;
                        }
                        ToastUtil.showTV(msgId > 0 ? msgId : R.string.produce_exception);
                    }
                } else {
                    ToastUtil.showTV(R.string.password_not_null);
                }
                // Every pad-originated failure is reported back over the pair channel with the
                // same actionId, whatever branch ran above.
                if (fromPad) {
                    jsonObject.add("errorCode", new JsonPrimitive(errorCode));
                    jsonObject.add("actionId", new JsonPrimitive(config.actionId));
                    if (errorCode == 100045) {
                        jsonObject.add("companyName", new JsonPrimitive(RtcWrapper.rtcEngine().meetingInfo.companyName));
                    }
                    PairManager.get().sendAction("joinMeeting", jsonObject.toString());
                }
            }
        };
        param.userId = userId;
        param.meetingId = config.conferenceId;
        param.password = config.password;
        param.nickName = config.nickName;
        param.openVideo = config.openCamera;
        param.openAudio = config.openMic;
        param.theme = config.theme;
        param.launchType = config.launchType;
        param.appointmentId = config.appointId;

        if (config.isCreate) {
            if (TextUtils.isEmpty(config.conferenceId)) {
                config.conferenceId = SPUtil.getInstance().getMeetingId();
            }
            // joinType 1 creates a meeting. An empty conference id falls back to the stored
            // meeting id.
            param.joinType = 1;
            param.meetingId = config.conferenceId;
            getManager().requestMeeting(callback, param);
        } else {
            // joinType 0 is set only when a conference id exists; otherwise the value from the
            // constructor or addHiChatInfo is kept.
            if (!TextUtils.isEmpty(config.conferenceId)) {
                param.joinType = 0;
            }
            getManager().requestMeeting(callback, param, userInfo.token, String.valueOf(userInfo.subscriberId));
        }
    }

    /**
     * Answers a pad's choice after a failed join. A null isPrivate keeps the joinType chosen in
     * onMeetingFailed; true sets 2, and false sets 3 and targets the ongoing meeting's id. An
     * empty password keeps the old one.
     */
    public static void padRejoinMeeting(Boolean isPrivate, String password) {
        JoinProcessHolder holder = sJoinHolder;
        if (holder != null) {
            MeetingRequestParam param = holder.param;
            // Cleared before resending, so each holder is used once; a second call only logs an
            // error.
            sJoinHolder = null;
            if (isPrivate != null) {
                param.joinType = isPrivate ? 2 : 3;
                if (!isPrivate) {
                    param.meetingId = RtcWrapper.rtcEngine().meetingInfo.ongoingMeetingId;
                }
            }
            if (!TextUtils.isEmpty(password)) {
                param.password = password;
            }
            if (holder.create) {
                getManager().requestMeeting(holder.callback, param);
            } else {
                getManager().requestMeeting(holder.callback, param, holder.token, String.valueOf(holder.subscriberId));
            }
        } else {
            LogUtil.e(TAG, "padRejoinMeeting no join holder");
        }
    }

    // 使能范围受限自动加入前提示框
    public static void onScopeLimitRemind(BaseTvActivity activity, ConferenceConfig config) {
        String totalName = RtcWrapper.rtcEngine().getCompanyName(activity.getString(R.string.ellipse));
        int enterType = checkPrivate(config.conferenceId);
        String otherAccount = enterType == 1 ? activity.getString(R.string.login_hisense_account) : (enterType == 0 ? activity.getString(R.string.login) : (enterType == 5 ? activity.getString(R.string.login_oa_account) : activity.getString(R.string.login_other_account)));
        activity.showPrivateRemindDialog(enterType % 2 == 0 ? activity.getString(R.string.add_internal_conference_remind, totalName) : activity.getString(R.string.add_hisense_internal_conference_remind),
                activity.getString(R.string.know), otherAccount, true, clickAble -> {
                    if (!clickAble) {
                        if (enterType % 2 == 0) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("mode", 2);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("mode", 1);
                            activity.startActivity(intent);
                        }
                    }
                });
    }

    public static void onRoomRangeRemind(BaseTvActivity activity) {
        // Tips are stored per cloud: 2 for a private login and 1 otherwise. The Chinese text is
        // resolved, and a generic hint is used when it is empty.
        int sCompanyId = LoginModule.getInstance().isPrivateLogin() ? 2 : 1;
        String roomRangeTips = RtcUserUtil.resolveParam(SPUtil.getInstance().getRoomRangeTips(sCompanyId), "zh");
        activity.showRemindDialog(TextUtils.isEmpty(roomRangeTips) ? activity.getString(R.string.set_all_fail_hint) : roomRangeTips, false);
    }

    /**
     * Holds everything needed to resend a failed request: whether it is a create request, the
     * callback, the request itself and the join credentials.
     */
    private static class JoinProcessHolder {
        public boolean create;
        public ConferenceManager.ConferenceJoinCallback callback;
        public MeetingRequestParam param;
        public String token;
        public long subscriberId;

        public JoinProcessHolder(boolean create, ConferenceManager.ConferenceJoinCallback callback, MeetingRequestParam param, String token, long subscriberId) {
            this.create = create;
            this.callback = callback;
            this.param = param;
            this.token = token;
            this.subscriberId = subscriberId;
        }
    }

    /**
     * Callers implement the two account-mismatch callbacks and join. onLoading defaults to doing
     * nothing, and signInAndJoin defaults to an anonymous sign-in on the given cloud followed by
     * join.
     */
    public interface JoinEnvHandler {
        default void onLoading(boolean loading) {
        }

        void onOAAccountToPublic();

        void onJuAccountToPrivate();

        default void signInAndJoin(int cloudType) {
            signInAndJoinMeeting(cloudType, this);
        }

        void join(boolean privateUser, CustomerInfo userInfo);
    }

}
