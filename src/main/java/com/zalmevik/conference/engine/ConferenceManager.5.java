package com.zalmevik.conference.engine;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import com.zalnovia.himtgsig.IMtgSignalCallback;
import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.event.CommentStateEvent;
import com.zalmevik.conference.engine.model.CloudRemindEvent;
import com.zalmevik.conference.engine.model.ConferenceDeparture;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.ConferenceUsers;
import com.zalmevik.conference.engine.model.MeetingInformation;
import com.zalmevik.conference.engine.model.NotifyEvent;
import com.zalmevik.conference.engine.model.SignInMembers;
import com.zalmevik.conference.engine.model.SignInfo;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.SpeechManager;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.engine.utils.UserUtil;
import com.zalmevik.conference.entity.CountDownInfo;
import com.zalmevik.conference.entity.SignInMember;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.conferencebase.R;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signalling callback for a conference. Broadcasts are handled on the handler's thread, where
 * meeting state, users and cloud-recording fields are updated before listeners are told.
 */
public class ConferenceManager extends IMtgSignalCallback {

    private final NotifyEvent mNotifyEvent;

    private MeetingInformation meetingStatusInfo;

    private final ConferenceDeparture conferenceDeparture;

    private HiChatSignalCallback mHiChatSignalCallback;

    //录制空间
    public int mCloudRecordSpace;
    //录制成员申请数据ID
    public String mCloudRecordApplyId;
    //云录制时长
    public long mCloudRecordTime;
    //是否正在云录制
    public boolean mRecordingCloud;
    //云录制是否暂停
    public boolean mPauseCloudRecord;

    /**
     * Listener for the UI layer. onMeetingPrivilegeManageBroadcast is called only after this class
     * has applied the broadcast to its own state.
     */
    public interface HiChatSignalCallback {

        void onGetUserInfo(Parameter.MeetingUserInfo info);

        void onGetSysconfig(Parameter.MeetingSysConfig info);

        void onLeftMTGBroadcast(ConferenceUser user);

        void onErrInvalidToken();


        void onMeetingPrivilegeManageResponse(Parameter.PrivilegeResponse privilegeResponse);

        void onMeetingPrivilegeManageBroadcast(Parameter.MeetingPrivilegeBroadcast broadcast);
    }


    /**
     * Broadcasts are acted on only in Meeting. In every other state they are logged and dropped.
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


    private SignalStatus signalingStatus;  //信令主状态机

    private SignInMembers mSignInMembers;

    @Override
    public void onMeetingPrivilegeManageBroadcast(Parameter.MeetingPrivilegeBroadcast broadcast) {
        // Posting keeps all state changes on the handler's thread, so the switch below never runs
        // alongside other handler work.
        handler.post(() -> {

            LogUtil.d("ConferenceManager", "onMeetingPrivilegeManageBroadcast:", "eventCode:", broadcast.eventCode,
                    ",eventParam:", broadcast.eventParam, ",applyCustomerInfo:", broadcast.applyCustomerInfo);

            // Events that arrive while joining, leaving or reconnecting are discarded, not queued.
            if (signalingStatus != SignalStatus.Meeting){
                LogUtil.w("ConferenceManager", "onMeetingPrivilegeManageBroadcast wrong signalingStatus:", signalingStatus);
                return;
            }

            final ConferenceUser localUser = conferenceUsers.getLocalUser();

            ConferenceUser applyUser = conferenceUsers.findUser(broadcast.applyCustomerInfo);
            String applyUserNickName = getRoleString(applyUser);

            String param = broadcast.eventParam;

            // Snapshot taken once. A null meeting info drops the whole event, so the listener
            // below is not called either.
            final MeetingInformation info = meetingStatusInfo;
            if (info == null) {
                LogUtil.d("ConferenceManager", "onMeetingPrivilegeManageBroadcast info == null");
                return;
            }

            LogUtil.d("ConferenceManager", "onMeetingPrivilegeManageBroadcast applyUser:", applyUser==null?applyUser:applyUser.getDesc());

            // An applicant missing from the user list counts as remote. This means the "someone
            // else did it" paths and prompts run for it.
            boolean isLocalApply = applyUser != null && TextUtils.equals(localUser.getRtcUserId(), applyUser.getRtcUserId());

            String applyUserName = applyUser==null?"":applyUser.getMeetingNickName();

            String eventCode = broadcast.eventCode;
            String toastStr = null;
            switch (eventCode){
                //创建者结束会议
                case "010301":
                    // Signalling is reset before RTC quits and the departure is set. Departure
                    // code 3 is the creator ending the meeting; dissolution below uses 2.
                    resetSignalingStatus();
                    if (BaseUtil.useRtc()){
                        RtcManager.get().quitRtcInternal();
                    }
                    conferenceDeparture.setDeparture(3, context.getString(R.string.creator_finish_meeting));
                    break;

                //解散会议
                case "010300":
                    resetSignalingStatus();
                    if (BaseUtil.useRtc()){
                        RtcManager.get().quitRtcInternal();
                    }
                    String dissolveUser = StringUtils.jointString(applyUserNickName, applyUserName);
                    //非本地发起时提示解散
                    if (BaseUtil.isNotPad()){
                        // On non-pad devices, the user who dissolved the meeting gets no departure
                        // notice. On pads everyone gets it.
                        if (!UserUtil.equals(localUser.getRtcUserId(), broadcast.applyCustomerInfo)) {
                            String dissolveNotice = context.getString(R.string.dissolution_conference_notice, dissolveUser);
                            LogUtil.d("ConferenceManager", "setDeparture:", dissolveNotice);
                            conferenceDeparture.setDeparture(2, dissolveNotice);
                        }
                    }else {
                        String dissolveNotice = context.getString(R.string.dissolution_conference_notice, dissolveUser);
                        LogUtil.d("ConferenceManager", "setDeparture:", dissolveNotice);
                        conferenceDeparture.setDeparture(2, dissolveNotice);
                    }
                    break;
                //会议设置密码
                case "010100":
                    String passWord = JsonUtil.parseSignalParamStr(param, "password");

                    // An empty password or an unknown applicant leaves the stored password
                    // unchanged and shows no toast.
                    if (!TextUtils.isEmpty(passWord) && applyUser != null) {

                        // Read before the new password is stored, so the toast can tell a first
                        // setting from a change.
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

                    // not_modify == 1 locks the join-mute choice. Nothing in this handler sets it
                    // back to allowed.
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
                    // not_meeting_remind == 1 maps to 4. Otherwise set_remind_receiver is shifted
                    // by one, e.g. receiver 0 gives 1 and receiver 2 gives 3.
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
                    // The mic prompt is shown only to a remote-issued unmute, for a user who is
                    // muted and not authorized. Hosts and admins are never prompted.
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

                    // Only non-authorized users are force-muted, and never by their own command.
                    if (BaseUtil.useRtc() && !isLocalApply && !localUser.isAuthorized()) {
                        RtcManager.get().muteLocalAudio(true);
                    }

                    MeetingInformation conferenceInfo = getConferenceInfo();

                    LogUtil.d("ConferenceManager", "param:", param);
                    String reMuteRes = JsonUtil.parseSignalParamStr(param, "remove_audio_mute");
                    if (!TextUtils.isEmpty(reMuteRes)) {
                        LogUtil.d("ConferenceManager", "removeAudioMute:", reMuteRes);
                        //为0时表示不允许自行解除静音
                        LogUtil.d("ConferenceManager", "audioSwitchEnable before:", conferenceInfo.isAudioSwitchEnable());
                        // Any non-empty value other than "0" allows self-unmute. Whenever the
                        // parameter is present, join-mute is also forced to 1.
                        conferenceInfo.setAudioSwitchEnable(!reMuteRes.equals("0"));
                        LogUtil.d("ConferenceManager", "audioSwitchEnable after", conferenceInfo.isAudioSwitchEnable());

                        conferenceInfo.setJoinMute(1);
                    }
                    break;

                //下发 新增语音翻译语言
                case "011101":
                    LogUtil.i("ConferenceManager", "AddLanguage:", broadcast.eventParam);
                    if (BaseUtil.useRtc()) {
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
                        // This break leaves the whole switch. The user who issued the command
                        // never has their own camera stopped.
                        break;
                    }

                    // The camera is stopped only if it is on and the user is not authorized. The
                    // toast is shown before the stop.
                    if (localUser != null && !localUser.isVideoMute() && !localUser.isAuthorized()) {
                        showToast(R.string.close_camera_other_notice, applyUserNickName);
                        if (BaseUtil.useRtc()) {
                            RtcManager.get().stopLocalVideo();
                        }
                    }
                    break;
                //下发 请求开启视频
                case "010911":

                    // A remote request to an authorized user, or to one whose camera is already
                    // on, shows nothing.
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
                            // Local completion follows the broadcast status: 1 marks it complete,
                            // and any other value clears it.
                            localUser.setCompleteSignIn(signInfo.status == 1);
                        }
                    }

                    // Sign-in is marked started even when the parameter is empty and no SignInfo
                    // was stored.
                    info.setSignInStart(true);

                    break;
                //下发 结束签到
                case "011900":

                    info.setSignInStart(false);

                    //本地清除签到记录
                    if (localUser != null) {
                        localUser.setCompleteSignIn(false);
                    }


                    //清空签到成员信息
                    if (mSignInMembers != null) {
                        mSignInMembers.reset();
                    }

                    // A remote applicant is named by role if authorized, otherwise by nickname. An
                    // unknown applicant is named as the host. The local applicant gives an empty
                    // name, so no notice is shown.
                    String localRole = applyUser != null && !applyUser.isLocal() ?
                            (applyUser.isAuthorized() ? applyUserNickName : applyUser.getMeetingNickName())
                            : (applyUser == null ? context.getString(R.string.conference_host) : "");
                    if (!TextUtils.isEmpty(localRole)){
                        String endNotice = context.getString(R.string.end_check_in_by, localRole);

                        // Authorized users and the sign-in starter get a finish notification.
                        // Everyone else gets a plain toast.
                        if ((applyUser == null || !applyUser.isLocal())
                                && (localUser.isAuthorized() || localUser.isSignInStarter())) {
                            mNotifyEvent.notifySignInFinish(endNotice);
                        } else {
                            showToast(endNotice);
                        }
                    }

                    // Cleared only after the notice, because isSignInStarter is read above.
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
                        // Remaining time is countdown minus the time since timingStart, all in the
                        // unit of TimeUtil.getTimeStamp. For example, a countdown of 600000 that
                        // started 15000 ago leaves 585000.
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
                    // The same code means start or resume. Only a fresh start resets the elapsed
                    // time and approves a pending record application.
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
                    // The record state passed on is 2 for recording, 1 for paused (012201) and 0
                    // for stopped (012200).
                    info.refreshCloudRecord(2);
                    break;
                //云录制停止
                case "012200":
                    mRecordingCloud = false;
                    mPauseCloudRecord = false;
                    info.refreshCloudRecord(0);
                    // The close tip is shown only when at least 10 * 1000 = 10000 has been counted
                    // in mCloudRecordTime. Shorter recordings stop silently.
                    if (mCloudRecordTime >= 10 * 1000){
                        mNotifyEvent.notifyCloseCloudRecord(getCloseCloudRecordTip());
                    }

                    // Reset after the threshold check, because the check needs the old value.
                    mCloudRecordTime = 0;
                    break;
                //云录制暂停
                case "012201":
                    mPauseCloudRecord = true;
                    info.refreshCloudRecord(1);
                    break;
                //云录制空间与权限提醒
                case "012203":
                    mCloudRecordSpace = JsonUtil.parseSignalParamInt(broadcast.eventParam, "free");
                    int cloudAuth = JsonUtil.parseSignalParamInt(broadcast.eventParam, "right");
                    // Without record rights (right == 0), a pending application is rejected and
                    // then forgotten.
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
                    // stop blanks it. The event carries 1 for start and 2 for stop.
                    boolean commentStart = "012801".equals(eventCode);
                    if (commentStart) {
                        meetingStatusInfo.commentRoomCode = JsonUtil.parseSignalParamStr(broadcast.eventParam, "board_room_code");
                    } else {
                        meetingStatusInfo.commentRoomCode = "";
                    }
                    EventBus.getDefault().post(new CommentStateEvent(commentStart ? 1 : 2));
                    break;

            }

            // Runs for every event that passed the early checks, including unknown codes, and
            // before any toast collected above.
            if (mHiChatSignalCallback != null){
                mHiChatSignalCallback.onMeetingPrivilegeManageBroadcast(broadcast);
            }

            if (toastStr != null) {
                showToast(toastStr);
            }

        });
    }

    /**
     * Does nothing when there is no meeting info.
     */
    private void clearCountDownInfo() {
        if (meetingStatusInfo != null) {
            meetingStatusInfo.setCountdownTime(0);
            meetingStatusInfo.setCountDownInfo(null);
            meetingStatusInfo.setMeetingCountdownStart(false);
        }
    }


    private final Application context;

    private final ConferenceUsers conferenceUsers;

    private final Handler handler;

    /**
     * Created lazily on the handler's looper. An existing instance is kept as it is.
     */
    private void createSignInMembers(){
        if (mSignInMembers == null){
            mSignInMembers = new SignInMembers(handler.getLooper());
        }
    }

    /**
     * Needs meetingStatusInfo to be non-null, since it is used without a check.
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
     * Replaces the sign-in state with the full result in param. An empty param changes nothing.
     * The starter flag is moved before the SignInfo is parsed, so it is reassigned even if parsing
     * yields null.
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

        if (signInfo == null) return;

        // Needs meetingStatusInfo to be non-null. Sign-in is marked started even though this is a
        // result event.
        meetingStatusInfo.setSignInfo(signInfo);
        meetingStatusInfo.setSignInStart(true);

        // Reused lists are cleared, so the new sign_list replaces the old one instead of adding to
        // it.
        if (mSignInMembers == null) {
            mSignInMembers = new SignInMembers(handler.getLooper());
        }else {
            mSignInMembers.clear();
        }

        // If sign_list is missing or malformed, the member list stays empty while the SignInfo set
        // above remains.
        try {
            JSONObject jsonObject = new JSONObject(param);
            JSONArray jsonArray = jsonObject.getJSONArray("sign_list");
            String arrayStr = jsonArray.toString();

            LogUtil.d("ConferenceManager", "buildSignInfo arrayStr:", arrayStr);

            List<SignInMember> members = JsonUtil.fromJsonArray(arrayStr, SignInMember[].class);

            mSignInMembers.addAll(members);

            ConferenceUser localUser = getLocalUser();

            // Only sets completion to true. A local user missing from sign_list keeps its previous
            // flag.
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
        // Clears only the one user that getSignInStarter returns.
        ConferenceUser signInStarter = conferenceUsers.getSignInStarter();

        if (signInStarter != null) {
            signInStarter.setSignInStarter(false);
        }
    }

}
