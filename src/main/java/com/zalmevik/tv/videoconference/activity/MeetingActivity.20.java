package com.zalmevik.tv.videoconference.activity;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.conference.rtc.model.ConferenceModel;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.rtc.model.SignInModel;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.conference.vr.VirtualSceneData;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.dialog.BaseDialog;
import com.zalmevik.tv.videoconference.dialog.MeetingInviteDialog;
import com.zalmevik.tv.videoconference.dialog.MeetingInviteDialog2;
import com.zalmevik.tv.videoconference.dialog.MeetingSecondDisplay;
import com.zalmevik.tv.videoconference.dialog.ParticipantDialog;
import com.zalmevik.tv.videoconference.dialog.RemindDialog;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.dialog.VirtualGroupSelectDialog;
import com.zalmevik.tv.videoconference.dialog.VrTipDialog;
import com.zalmevik.tv.videoconference.entity.RemindEvent;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.layout.QrImageLayout;
import com.zalmevik.tv.videoconference.util.ScreenCaptureManager;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Meeting screen that reacts to conference, chat, device and privilege callbacks.
 */
public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback,
        ConferenceManager.UserChangeEvent, ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback,
        ConferenceManager.DeviceChangeCallback, DialogInterface.OnDismissListener, IMeetView,
        ScreenShareDialog.OnButtonClickListener, View.OnClickListener {
    /**
     * 签到是否已开启
     */
    public boolean mIsSigned;
    /**
     * 标记 我是否已经申请云录制
     */
    public boolean mHaveSendCloudRecordingApply = false;
    /**
     * 是不是云录制状态
     */
    public boolean mRecordingCloud = false;
    /**
     * 云录制文件是否暂停
     */
    public boolean mPauseCloudRecord = false;
    /**
     * Keyed by RTC user id; the dissolve branch removes the local entry by mRtcUserId.
     */
    public final TreeMap<String, ChatWindowLayout> mWindows = new TreeMap<>();
    private boolean mIsVr = false;
    private String mSignCreatorId;
    private VirtualSceneData mVrData;
    private VirtualGroupSelectDialog mVrGroupSelectDialog;
    private VrTipDialog mVrTipDialog;

    /**
     * 大屏幕数据展示界面
     */
    private MeetingSecondDisplay mMeetingSecondDisplay;
    public ChatWindowLayout mLocal;
    private int mCloudRecordLayout;
    private RemindDialog mCloudRecordRemindDialog;
    private long mCloudRecordTime;
    private ChatWindowLayout mFullScrWindow;
    private BaseDialog mInviteDialog;
    private boolean mLayoutControl;
    private ParticipantDialog mParticipantDialog;
    private String mRtcUserId;
    private ScreenShareDialog mScreenShareDialog;
    private ChatWindowLayout mShareWindow;
    private QrImageLayout mSignQl;
    private RelativeLayout mSignQrLayout;
    private ScreenCaptureManager screenCaptureManager;


    /**
     * Dispatches a privilege broadcast by its eventCode. Branches that touch dialogs or views post
     * to the UI thread, and unknown codes are ignored.
     */
    @Override
    public void onMeetingPrivilegeManageBroadcast(Parameter.MeetingPrivilegeBroadcast meetingPrivilegeBroadcast) {
        ConferenceModel conferenceModel = getConferenceModel();
        String applyId;
        if (meetingPrivilegeBroadcast.applyCustomerInfo != null) {
            Parameter.ComCustomerInfo applyCustomerInfo = meetingPrivilegeBroadcast.applyCustomerInfo;
            applyId = RtcUserUtil.getRtcUserId(applyCustomerInfo.deviceId, applyCustomerInfo.deviceType,
                    applyCustomerInfo.customerId);
        } else {
            applyId = "";
        }

        String broadcast = meetingPrivilegeBroadcast.eventCode;
        LogUtil.i("MeetingActivity", "onMeetingPrivilegeBroadcast, broadcast:", broadcast, ", apply by:", applyId);
        Resources resources = getResources();
        Customer applyCustomer = findCustomer(applyId);
        switch (broadcast) {
            case "010100":
            case "010101":
                final String MODIFY_PWD = "010100";
                final boolean isModifyPwd = MODIFY_PWD.equals(broadcast);
                // isFirst must be read before the password is overwritten below. It decides
                // between the "set" and "modify" wording, so moving it after setConferencePassword
                // would always pick "modify".
                final boolean isFirst = TextUtils.isEmpty(getConferenceModel().getConferencePassword());
                if (isModifyPwd) {
                    String eventParam = meetingPrivilegeBroadcast.eventParam;
                    LogUtil.i("MeetingActivity", "onPrivilegeBroadcast modifyPwd:", eventParam);
                    String pwd = RtcUserUtil.resolveParam(eventParam, "password");
                    getConferenceModel().setConferencePassword(pwd);
                } else {
                    // The other code of this pair removes the password.
                    getConferenceModel().setConferencePassword("");
                }
                // The toast wording depends on whether the local user changed the password.
                // Otherwise it names the applicant's role.
                if (mRtcUserId.equals(applyId)) { //是我修改的密码
                    int text = isModifyPwd ? (isFirst ? R.string.setting_password_send :
                            R.string.modify_password_send) : R.string.delete_password_send;
                    ToastUtil.showTV(text);
                } else {
                    String role = RtcUserUtil.getRoleString(applyCustomer);

                    int text = isModifyPwd ? (isFirst ? R.string.setting_password_notice :
                            R.string.modify_password_notice) : R.string.delete_password_notice;
                    ToastUtil.showTV(resources.getString(text, role));
                }

                if (mInviteDialog != null) {
                    // The password refresh runs on the UI thread. Only the two invite dialog types
                    // are refreshed; any other dialog is left as is.
                    runOnUiThread(() -> {
                        if (mInviteDialog instanceof MeetingInviteDialog) {
                            MeetingInviteDialog meetingInviteDialog = (MeetingInviteDialog) mInviteDialog;
                            meetingInviteDialog.refreshPassword();
                        } else if (mInviteDialog instanceof MeetingInviteDialog2) {
                            MeetingInviteDialog2 meetingInviteDialog2 = (MeetingInviteDialog2) mInviteDialog;
                            meetingInviteDialog2.refreshPassword();
                        }
                    });
                }
                refreshOptionDialog();
                break;
            case "010300":
                //收到解散会议通知
                String creatorName = "";
                List<Customer> adderList = getAdderList();
                // The adder list is iterated under its own lock. If several customers have role 1
                // the last one wins. If none does, the name stays empty.
                synchronized (adderList) {
                    //找到主持人的昵称
                    for (Customer customer : adderList) {
                        if (customer.getRole() == 1) {
                            creatorName = customer.getMeetingNickName();
                        }
                    }
                }

                mWindows.remove(mRtcUserId);
                // Only a dissolution by someone else names who stopped the meeting. The flag
                // passed to sendFinishRemindEvent marks whether the local user did it.
                if (!mRtcUserId.equals(applyId)) {
                    LogUtil.e("MeetingActivity", "onPrivilegeBroadcast, dissolution by:", creatorName);
                    if (!isCustomerService()) {
                        EventBus.getDefault().post(new RemindEvent(3,
                                getString(R.string.user_stop, creatorName)));
                    } else {
                        customerServiceKickTip();
                    }

                    sendFinishRemindEvent(false);
                } else {
                    sendFinishRemindEvent(true);
                }
                // finish is posted to the UI thread, as are the other UI changes in this callback.
                runOnUiThread(this::finish);
                break;
            case "010900":
            case "010901":
                boolean requestOpen = "010900".equals(broadcast);
                boolean isApplySelf = mRtcUserId.equals(applyId);
                if (requestOpen) {
                    // A request to open is ignored when the local user made it or the mic is
                    // already on.
                    if (!isApplySelf && !mLocal.mCustomer.micOn()) {
                        if (TvUtil.isZigongPolice()) {
                            checkMicPermissionRemind();
                        } else {
                            String role = RtcUserUtil.getRoleString(applyCustomer);
                            // The pairing action is sent whether or not the user confirms. The mic
                            // permission check runs only after a confirm.
                            showRemindDialog(1, getString(R.string.request_audio, role), confirm -> {

                                PairManager.get().sendAction("invitedDialog", "4_1");
                                if (!confirm) {
                                    return;
                                }

                                checkMicPermissionRemind();
                            });
                        }
                    }
                } else {
                    List<Customer> customerList = getAdderList();
                    synchronized (customerList) {
                        for (Customer customer : customerList) {
                            if (!customer.isLocalUser()) {
                                if (!customer.isAuthorized()) { //被授权的设备不能关闭
                                    customer.setVoiceStatus(false);
                                    ChatWindowLayout window = getWindow(customer.getRtcUserId());
                                    window.setVoiceStatus(customer.micOn());
                                }
                            }
                        }
                    }
                    conferenceModel.setMuteEnterMode(1); //全员禁言
                    // The local mic is closed only for a non-authorized device, matching the rule
                    // applied to the remote customers above.
                    if (!mLocal.mCustomer.isAuthorized()) {
                        openOrCloseLocalMic(false);
                    }

                    if (!isApplySelf) {
                        String role = RtcUserUtil.getRoleString(applyCustomer);
                        ToastUtil.showTV(getString(R.string.have_bean_all_mute, role));
                    }
                    refreshCustomerList(false);
                    //  是否允许非管理员开麦 (1:允许 0:不允许)
                    String allow = RtcUserUtil.resolveParam(meetingPrivilegeBroadcast.eventParam,
                            "remove_audio_mute");
                    LogUtil.i("MeetingActivity", "OpenAllMute, broadcast:", broadcast, " eventParam:",
                            meetingPrivilegeBroadcast.eventParam);
                    // Only the literal "1" allows opening the mic. A missing or different value
                    // disallows it.
                    conferenceModel.setAllowOpenMic("1".equals(allow));
                    refreshMicBtn();
                }
                refreshOptionDialog();
                break;
            case "010601":
            case "010600":
                boolean allowShare = "010601".equals(broadcast);
                conferenceModel.setAllCanShare(allowShare);
                // The toast goes only to others; the local user's own change is not announced.
                if (!applyCustomer.isLocalUser()) {
                    String role = RtcUserUtil.getRoleString(applyCustomer);
                    if (allowShare) {
                        ToastUtil.showTV(resources.getString(R.string.allow_screen_share_open, role));
                    } else {
                        ToastUtil.showTV(R.string.allow_screen_share_close);
                    }
                }
                // The share dialog is closed only when sharing is revoked, the local device is not
                // authorized, and the dialog is actually showing.
                if (!allowShare
                        && !mLocal.mCustomer.isAuthorized()
                        && mScreenShareDialog != null
                        && mScreenShareDialog.isShowing()) {
                    mScreenShareDialog.closeWindows();
                }
                refreshOptionDialog();
                break;
            case "010700":
                //关闭自由发言
                conferenceModel.setAllowOpenMic(false);
                getWindow("").mForceMicRole = RtcUserUtil.getRoleString(applyCustomer);
                refreshMicBtn();
                if (!applyCustomer.isLocalUser()) {
                    String applyName = applyCustomer.getMeetingNickName();
                    String speakRole = RtcUserUtil.getRoleString(applyCustomer);
                    applyName = resources.getString(R.string.customer_close_relieve_mute, speakRole, applyName);
                    ToastUtil.showTV(applyName);
                }
                refreshOptionDialog();
                break;
            case "010701":
                conferenceModel.setAllowOpenMic(true);
                refreshMicBtn();
                if (!applyCustomer.isLocalUser()) {
                    String applyName = applyCustomer.getMeetingNickName();

                    String speakRole = RtcUserUtil.getRoleString(applyCustomer);
                    applyName = resources.getString(R.string.customer_open_relieve_mute, speakRole, applyName);
                    ToastUtil.showTV(applyName);
                }
                refreshOptionDialog();
                break;
            case "010710":
                conferenceModel.setAllowOpenCamera(false);
                refreshCameraBtn();
                if (!applyCustomer.isLocalUser() && mLocal.mCustomer.isGuest()) { //只对我自己来宾进行提示
                    String applyName = applyCustomer.getMeetingNickName();
                    String speakRole = RtcUserUtil.getRoleString(applyCustomer);
                    applyName = resources.getString(R.string.customer_close_relieve_video_mute, speakRole, applyName);
                    ToastUtil.showTV(applyName);
                }
                refreshOptionDialog();
                break;
            case "010711":
                conferenceModel.setAllowOpenCamera(true);
                refreshCameraBtn();
                if (!applyCustomer.isLocalUser() && mLocal.mCustomer.isGuest()) { //只对我自己来宾进行提示
                    String applyName = applyCustomer.getMeetingNickName();
                    String speakRole = RtcUserUtil.getRoleString(applyCustomer);
                    applyName = resources.getString(R.string.customer_open_relieve_video_mute, speakRole, applyName);
                    ToastUtil.showTV(applyName);
                }
                refreshOptionDialog();
                break;
            case "010301":
                if (!isCustomerService()) {
                    EventBus.getDefault().post(new RemindEvent(4,
                            getString(R.string.creator_finish_meeting)));
                }
                sendFinishRemindEvent(false);
                runOnUiThread(this::finish);
                break;
            //语音识别字幕
            case "011000":
                LogUtil.i("MeetingActivity", "CloseSpeechRecognition:", meetingPrivilegeBroadcast.eventParam);
                openSubtitleRecognize(false);
                break;
            case "011001":
                LogUtil.i("MeetingActivity", "OpenSpeechRecognition:", meetingPrivilegeBroadcast.eventParam);
                openSubtitleRecognize(true);
                break;
            case "011101": //添加语种广播
                LogUtil.i("MeetingActivity", "AddLanguage:", meetingPrivilegeBroadcast.eventParam);
                getConferenceManager().addTranslateLang(NumberUtil.str2Int(meetingPrivilegeBroadcast.eventParam));
                break;
            case "011100": //删除语种广播
                LogUtil.i("MeetingActivity", "RemoveLanguage:", meetingPrivilegeBroadcast.eventParam);
                getConferenceManager().removeTranslateLang(NumberUtil.str2Int(meetingPrivilegeBroadcast.eventParam));
                break;
            case "010102": //修改会议主题
                LogUtil.i("MeetingActivity", "UpdateTheme:", meetingPrivilegeBroadcast.eventParam);
                getConferenceModel().setMeetingTheme(meetingPrivilegeBroadcast.eventParam);
                break;
            case "011301":
            case "011300":
                //true表示开启智能纪要，false表示关闭智能纪要
                boolean isOpen = "011301".equals(broadcast);
                LogUtil.i("MeetingActivity", "Minutes:", isOpen, "eventParam:", meetingPrivilegeBroadcast.eventParam);
                //控制会议纪要的开关
                getConferenceManager().mUseMeetingMinutes = isOpen ? 1 : 0;
                refreshOptionDialog();
                break;
            case "010911":
            case "010910":
                //应该用申请者做判断 而不是收到广播的人
                String applyName = RtcUserUtil.getRoleString(applyCustomer);
                final boolean openAll = "010911".equals(broadcast);
                LogUtil.i("MeetingActivity", "OpenAllCamera:", openAll, "eventParam:", meetingPrivilegeBroadcast.eventParam);
                // Authorized devices ignore this pair completely. The return leaves the method, so
                // the participant dialog refresh at the end of this case is skipped too.
                if (mLocal.mCustomer.isAuthorized()) { //是否是被授权的设备
                    return;
                }
                if (openAll) {
                    if (!mLocal.mCustomer.cameraOn()) {
                        if (TvUtil.isZigongPolice()) {
                            // In this branch no request dialog is shown and the permission check
                            // runs directly. The camera opens only if it is granted.
                            checkPermissionRemind(allow -> {
                                if (!allow) return;
                                openOrCloseLocalCamera(true);
                            }, 4);
                        } else {
                            showRemindDialog(2, getString(R.string.request_video, applyName),
                                    confirm -> {
                                        PairManager.get().sendAction("invitedDialog", "2_1");
                                        if (!confirm) {
                                            return;
                                        }
                                        checkPermissionRemind(allow -> {
                                            if (!allow) return;
                                            openOrCloseLocalCamera(true);
                                        }, 4);
                                    });
                        }
                    }
                } else {
                    // The camera is closed and the notice shown only if it was on, so repeats are
                    // silent.
                    if (mLocal.mCustomer.cameraOn()) {
                        openOrCloseLocalCamera(false);
                        String tipText = getString(R.string.close_camera_other_notice, applyName);
                        ToastUtil.showTV(tipText);
                    }
                }
                if (mParticipantDialog != null && mParticipantDialog.isShowing()) {
                    runOnUiThread(() -> mParticipantDialog.closeMoreWindow());
                }
                break;
            // Leaving VR clears the state before changeVrMode, then closes VR dialogs and the
            // screen picture dialog.
            case "011600": //退出全景
                mIsVr = false;
                mVrData = null;
                getConferenceManager().changeVrMode(mIsVr);
                if (mVrTipDialog != null && mVrTipDialog.isShowing()) {
                    mVrTipDialog.dismiss();
                }

                if (mVrGroupSelectDialog != null && mVrGroupSelectDialog.isShowing()) {
                    mVrGroupSelectDialog.dismiss();
                }
                if (screenCaptureManager != null) {
                    screenCaptureManager.closeScreenPicDialog();
                }
                refreshVrMode(true);
                break;
            case "011601"://全景
                VirtualSceneData vrData = JsonUtil.fromJson(meetingPrivilegeBroadcast.eventParam, VirtualSceneData.class);
                LogUtil.i("MeetingActivity", "dynamic virtual data:", vrData);
                // The event is dropped when the payload does not parse, sceneId is 0, or the
                // device lacks VR support. Existing VR state is left untouched in that case.
                if (vrData == null || vrData.sceneId == 0 || !BaseUtil.supportVR()) {
                    break;
                }
                if (screenCaptureManager != null) {
                    screenCaptureManager.closeScreenPicDialog();
                }
                if (mVrGroupSelectDialog != null && mVrGroupSelectDialog.isShowing()) {
                    mVrGroupSelectDialog.dismiss();
                }
                showTipLayout(false);
                // 全景模式没有全屏 全屏全景主视角
                if (mFullScrWindow != null) {
                    handleFullScreen(mFullScrWindow);
                }
                // process() is called on the new data before logos, seats and waitingList are
                // read.
                vrData.process();
                boolean alreadySelect = false;
                // Group selection applies only when the scene has more than one logo. With one
                // logo no dialog is shown and mIsVr is still set.
                if (vrData.logos.size() > 1) {
                    for (VirtualSceneData.Seat seat : vrData.seats) {
                        if (TextUtils.equals(seat.uuid, mRtcUserId)) { //已分组
                            alreadySelect = true;
                            break;
                        }
                    }
                    // The waiting list is consulted only when assignSeat is 1. A match there fixes
                    // my group and counts as already selected.
                    if (!alreadySelect && vrData.assignSeat == 1 && vrData.waitingList != null && !vrData.waitingList.isEmpty()) {
                        for (VirtualSceneData.NoSeat noSeat : vrData.waitingList) {
                            if (TextUtils.equals(noSeat.uuid, mRtcUserId)) {
                                LogUtil.i("MeetingActivity", "dynamic virtual waiting me:", noSeat.group);
                                vrData.setMyGroup(noSeat.group);
                                alreadySelect = true;
                                break;
                            }
                        }
                    }
                    // Only one group dialog exists at a time. The dismiss override nulls the
                    // field, so a later broadcast can build a fresh dialog with new scene data.
                    if (!alreadySelect && mVrGroupSelectDialog == null) {
                        mVrGroupSelectDialog = new VirtualGroupSelectDialog(this, vrData) {
                            @Override
                            public void onSelect(String group) {
                                LogUtil.i("MeetingActivity", "dynamic virtual select group:", group, ", isVr:",
                                        MeetingActivity.this.mIsVr);
                                // mIsVr is read when the user selects a group, not when the dialog
                                // was built. After a leave broadcast clears it, a late selection
                                // sends nothing.
                                if (MeetingActivity.this.mIsVr) { //isVr的时候才选
                                    getConferenceManager().manageMeetingRight("011610",
                                            String.format("{\"group\":\"%s\"}", group));
                                }
                            }

                            @Override
                            public void dismiss() {
                                super.dismiss();
                                MeetingActivity.this.mVrGroupSelectDialog = null;
                            }
                        };
                        mVrGroupSelectDialog.show();
                    }
                }
                mVrData = vrData;
                // firstVr is computed before mIsVr becomes true, so it is true only when entering
                // VR. A repeated full-view broadcast replaces mVrData and calls
                // refreshVrMode(false).
                boolean firstVr = !mIsVr; //第一次进VR
                mIsVr = true;
                getConferenceManager().changeVrMode(mIsVr);
                refreshVrMode(firstVr);
                break;
            case "012002": //开始倒计时
                //开始时间
                final String timingStart = RtcUserUtil.resolveParam(meetingPrivilegeBroadcast.eventParam, "timing_start");
                final String countdown = RtcUserUtil.resolveParam(meetingPrivilegeBroadcast.eventParam, "countdown");

                // The cancel code reuses startCountDown with zero values and false.
                runOnUiThread(() -> startCountDown(NumberUtil.str2Long(timingStart), NumberUtil.str2Long(countdown), true));
                break;
            case "012000": //取消倒计时
                runOnUiThread(() -> startCountDown(0L, 0L, false));
                break;
            case "011801": //开启水印
            case "011800": //关闭水印
                final boolean open = "011801".equals(broadcast);
                getConferenceModel().openWaterMark = open;
                // The watermark flag is always stored. The visible watermark is synced only while
                // sharing, either in the share window or on the second display.
                if (isSharing()) {
                    //共享模式下同步水印
                    if (isShareMode()) {
                        mShareWindow.showWaterMark(open);
                    } else if (secondDisplayShowing()) {
                        mMeetingSecondDisplay.showWaterMark();
                    }
                }
                refreshOptionDialog();
                break;
            case "010400":
            case "010401":
            case "010402":
                // This sends the model's current muteEnterMode, not a value taken from this
                // broadcast, then falls through to the shared option refresh.
                PairManager.get().sendSet("meeting.setting", "muteMode", getConferenceModel().getMuteEnterMode());
                // fall through
            case "010500":
                refreshOptionDialog();
                break;
            case "011901":
                //房主叫开签到
                runOnUiThread(() -> {
                    // The sign list is cleared before new data arrives, and mIsSigned is set last,
                    // after the QR code is loaded.
                    getConferenceManager().getSignList().clear();
                    mSignCreatorId = RtcUserUtil.resolveParam(meetingPrivilegeBroadcast.eventParam, "creator_uuid");
                    String qrUrl = RtcUserUtil.resolveParam(meetingPrivilegeBroadcast.eventParam, "sign_short_url");
                    mSignQrLayout.setVisibility(View.VISIBLE);
                    refreshMenuDialog();

                    mSignQl.loadQr(qrUrl);
                    mIsSigned = true;
                });
                break;
            case "011900":
                //房主叫停签到
                runOnUiThread(() -> {
                    // Sign-in is closed for everyone. Only a close by someone else is announced: a
                    // dialog for users with sign-in permission, otherwise a toast.
                    closeSignIn();
                    if (!applyCustomer.isLocalUser()) {
                        if (hasPermissionSignIn()) {
                            showRemindDialog(getString(R.string.sign_in_was_closed_by_someone, RtcUserUtil.getRoleOrNick(applyCustomer)), false);
                        } else {
                            ToastUtil.showTV(getString(R.string.sign_in_was_closed_by_someone, RtcUserUtil.getRoleOrNick(applyCustomer)));
                        }
                    }
                });
                break;
            case "011902": {
                runOnUiThread(() -> {
                    mIsSigned = true;
                    getConferenceManager().getSignList().clear();
                    mSignCreatorId = RtcUserUtil.resolveParam(meetingPrivilegeBroadcast.eventParam, "creator_uuid");
                    //将sign_list转换成已签到列表
                    String signListStr = RtcUserUtil.resolveParam(meetingPrivilegeBroadcast.eventParam, "sign_list");
                    // A null or empty list adds nothing; the QR code is still shown.
                    List<SignInModel> signInModels = JsonUtil.fromJsonArray(signListStr, SignInModel[].class);
                    String qrUrl = RtcUserUtil.resolveParam(meetingPrivilegeBroadcast.eventParam, "sign_short_url");
                    mSignQrLayout.setVisibility(View.VISIBLE);
                    mSignQl.loadQr(qrUrl);
                    if (signInModels != null && signInModels.size() > 0) {
                        for (SignInModel model : signInModels) {
                            addSignModel(model);
                        }
                    }
                    refreshMenuDialog();
                    refreshSignInDialog();
                });
                break;
            }
            case "012200": {
                // 结束云录制
                mRecordingCloud = false;
                mPauseCloudRecord = false;
                runOnUiThread(() -> {
                    // 弹窗提示 停止录制时长大于10秒的需要提示
                    openCloudRecord();
                    // mCloudRecordTime is compared with 10000, the 10-second threshold in the
                    // comment above. At 9999 no dialog appears, at 10000 it does. The counter is
                    // reset to 0 afterwards either way.
                    if (mCloudRecordTime >= 10000) {
                        String hintStr = "";
                        // The room creator is matched by customer id. The creator always gets the
                        // file notice. A user who applied for recording gets the other notice, and
                        // the flag is cleared so that notice appears only once.
                        boolean isGuanliyuan = mLocal.mCustomer.getCustomerId() == getConferenceModel().mCreateCustomerId;
                        if (isGuanliyuan) { //房主
                            hintStr = getString(R.string.check_recording_file_remind);
                        } else if (mHaveSendCloudRecordingApply) {//主动申请云录制的人
                            hintStr = getString(R.string.get_record_video_remind);
                            mHaveSendCloudRecordingApply = false;
                        }

                        if (!TextUtils.isEmpty(hintStr)) {
                            showRemindDialog(hintStr, false);
                        }
                    }
                    mCloudRecordTime = 0;
                });
            }
            break;

            case "012202": {
                //开始云录制
                runOnUiThread(() -> {
                    // A start broadcast while already recording is treated as leaving the paused
                    // state. Only the pause flag changes and the apply is not sent again.
                    if (mRecordingCloud) {
                        mPauseCloudRecord = false;
                        pauseCloudRecord();
                    } else {
                        mRecordingCloud = true;
                        mCloudRecordTime = 0L;
                        openCloudRecord();
                        cloudRecordApply(true);
                    }
                });
            }
            break;

            case "012201": {// 云录制暂停
                // The pause flag is set before the UI refresh is posted, so pauseCloudRecord sees
                // it.
                mPauseCloudRecord = true;
                runOnUiThread(this::pauseCloudRecord);
            }
            break;

            case "012203": {
                int right = RtcUserUtil.resolveParamInt(meetingPrivilegeBroadcast.eventParam, "right");
                // With no right, the no-right dialog is shown and the apply withdrawn. The method
                // returns before "free" is read.
                if (right == 0) {//无云录制权限,提示跟管理员申请权限
                    showNoRightCloudRecordDialog();
                    cloudRecordApply(false);
                    return;
                }
                //空间 为0时 提示没空间
                int free = RtcUserUtil.resolveParamInt(meetingPrivilegeBroadcast.eventParam, "free");
                runOnUiThread(() -> {
                    // Any positive free space offers to start recording with mCloudRecordLayout,
                    // and declining withdraws the apply. Zero or negative shows the no-space
                    // notice instead.
                    if (free > 0) {
                        mCloudRecordRemindDialog = showRemindDialog(getString(R.string.cloud_space_remaining_remind, CommonUtils.getSpaceShow(free, false), BaseUtil.getCloudRecordDuration(free)), true, isOk -> { // 是否开始录制
                            if (isOk) {
                                sendOpenRecord(mCloudRecordLayout, true);
                            } else {
                                cloudRecordApply(false);
                            }
                        });
                        mCloudRecordRemindDialog.setRemindBtnText(getString(R.string.start_record), null);
                    } else {
                        cloudRecordApply(false);
                        showRemindDialog(getString(R.string.have_not_cloud_space_remaining_remind), false)
                                .setRemindBtnText(getString(R.string.okay), null);
                    }
                });
            }
            break;

            case "012701":
                String controlCmd = meetingPrivilegeBroadcast.eventParam;
                onPollCtrl(controlCmd); //轮询自动布局
                // onPollCtrl receives the raw event parameter. The cancel code passes null, and
                // mLayoutControl tracks which of the two came last.
                mLayoutControl = true;
                break;
            case "012700": //取消轮询布局
                onPollCtrl(null);
                mLayoutControl = false;
                break;
            case "012800":
                runOnUiThread(() -> closeComment(false));
                break;
            case "012801":
                // The board room code is stored before startComment is posted, so it is available
                // when commenting starts.
                getConferenceModel().boardRoomCode = RtcUserUtil.resolveParam(meetingPrivilegeBroadcast.eventParam, "board_room_code");
                runOnUiThread(this::startComment);
                break;

            // "011610" is the code that group selection sends through manageMeetingRight. When it
            // comes back as a broadcast it is deliberately ignored.
            case "011610":
            default:
                break;
        }
    }
}
