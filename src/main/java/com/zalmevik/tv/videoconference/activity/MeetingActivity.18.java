package com.zalmevik.tv.videoconference.activity;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import androidx.collection.ArraySet;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.dialog.ChatDialog;
import com.zalmevik.tv.videoconference.dialog.CustomerSelectDialog;
import com.zalmevik.tv.videoconference.dialog.MeetingFinishDialog;
import com.zalmevik.tv.videoconference.dialog.MeetingSecondDisplay;
import com.zalmevik.tv.videoconference.dialog.ModeSelectionDialog;
import com.zalmevik.tv.videoconference.dialog.ParticipantDialog;
import com.zalmevik.tv.videoconference.dialog.RemindDialog;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.entity.RemindEvent;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.service.ControlMeetingWc;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.PollCtrlHelper;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.GridRelativeLayout;
import com.zalmevik.tv.videoconference.widget.MiniMenuLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Meeting screen activity. It reacts to conference, user, chat and device callbacks as well as
 * dialog and button events, and keeps the window, layout and role state of the meeting in step
 * with them.
 */
public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback, ConferenceManager.UserChangeEvent, ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback, ConferenceManager.DeviceChangeCallback, DialogInterface.OnDismissListener, IMeetView, ScreenShareDialog.OnButtonClickListener, View.OnClickListener {
    /**
     * Boxed on purpose: null means no device report yet. Checks use Boolean.TRUE.equals, so null
     * counts as connected.
     */
    private Boolean mCameraDisconnect;
    private ChatButtonLayout mChatButtonRl;
    private ChatDialog mChatDialog;
    private RemindDialog mCloudRecordRemindDialog;
    private ControlMeetingWc mControlMeetingWc;
    private boolean mCustomPos;
    private ChatWindowLayout mEnlarge;
    private ChatWindowLayout mEnlarge2;
    private MeetingFinishDialog mFinishDialog;
    private ChatWindowLayout mFullScrWindow;
    private GridRelativeLayout mGridRl;
    private String mJustClosedFocusId;
    private boolean mLayoutControl;
    public ChatWindowLayout mLocal;
    private Customer mMasterShareCustomer;
    private MeetingSecondDisplay mMeetingSecondDisplay;
    /**
     * Same null handling as mCameraDisconnect: only TRUE blocks a remote "open voice" broadcast.
     */
    Boolean mMicDisconnect;
    private MiniMenuLayout mMiniMenuML;
    private ModeSelectionDialog mModeSelectionDialog;
    private ParticipantDialog mParticipantDialog;
    private ConstraintLayout mRootCl;
    private String mRtcUserId;
    private ChatWindowLayout mShareWindow;
    /**
     * A set, so a uuid that is added twice is kept once. Empty uuids are never added.
     */
    private final Set<String> mVideoWallUuidPool = new ArraySet<>();
    private boolean mIsVr = false;
    /**
     * Holds the value 20 until a 021101 or 021102 broadcast replaces it with the parsed
     * "polling_duration".
     */
    private long mPollingDuration = 20L;
    /**
     * Focus-video handling removes this from mGridRl before it lays out the focus window.
     */
    private final Runnable mRefreshRunnable;

    /************************************************************
     ************************会议界面交互*************************
     *************************************************************/
    // 会控权限广播处理
    @Override
    public void onCustomerPrivilegeManageBroadcast(Parameter.CustomerPrivilegeBroadcast broadcast, Parameter.ComCustomerInfo eventSource) {
        // Dispatches one privilege broadcast. userId is the target of the event and applyId is the
        // customer who caused it. Either one is "" when its info object is null, so comparisons
        // with mRtcUserId are false instead of throwing. View work is mostly wrapped in
        // runOnUiThread.
        String userId;
        if (eventSource != null) {
            userId = RtcUserUtil.getRtcUserId(eventSource.deviceId, eventSource.deviceType, eventSource.customerId);
        } else {
            userId = "";
        }
        String applyId;
        if (broadcast.applyCustomerInfo != null) {
            applyId = RtcUserUtil.getRtcUserId(broadcast.applyCustomerInfo.deviceId, broadcast.applyCustomerInfo.deviceType, broadcast.applyCustomerInfo.customerId);
        } else {
            applyId = "";
        }
        String eventCode = broadcast.eventCode;
        LogUtil.i("MeetingActivity", "onCustomerPrivilegeManageBroadcast, broadcast:", eventCode, ", id:", userId, ", apply by:", applyId, ",eventParam:", broadcast.eventParam);
        Resources resources = getResources();
        // A switch on a String throws NullPointerException when eventCode is null, so the
        // broadcast must carry a code.
        switch (eventCode) {
            //设置主持人/管理员
            case "020100":
            case "020101": {
                // The host code maps to role 1 and the other code to role 2. The role is then
                // moved, never duplicated.
                boolean setHost = "020100".equals(eventCode);
                int targetRole;
                if (setHost) {
                    targetRole = 1;
                } else {
                    targetRole = 2;
                }
                // Order matters. First every current holder of targetRole is demoted to 3, then
                // the target is promoted in the second loop. Promoting first would let the
                // demotion loop undo it when the target already held that role.
                List<Customer> adderList = getAdderList();
                // Read before any role changes, so it tells whether the local user was host before
                // this broadcast.
                boolean host = mLocal.mCustomer.isHost();
                // Both loops run under the list's own lock. Any code that changes the list must
                // lock the same object.
                synchronized (adderList) {
                    for (Customer customer : adderList) {
                        if (customer.getRole() == targetRole) {
                            customer.setRole(3);
                            getWindow(customer.getRtcUserId()).refreshUser();
                            runOnUiThread(() -> refreshSecondDisplayInfo(customer.getRtcUserId(), null));
                            if (customer.isLocalUser()) {
                                runOnUiThread(() -> {
                                    mChatButtonRl.setButtonAvailable("meeting_manage", false);//参会设置禁用
                                    mMiniMenuML.refreshMenu();
                                    dismissMeetingManageDialog();
                                });
                            }
                        }
                    }

                    // A value of 1 selects the "taken back" toast and dialog instead of the
                    // transfer notices.
                    int retrieve = RtcUserUtil.resolveParamInt(broadcast.eventParam, "retrieve");

                    for (Customer customer : adderList) {
                        if (customer.getRtcUserId().equals(userId)) {
                            // The video is started before the role changes, while isAttendee()
                            // still reports the old role. The local user and customers with the
                            // camera off are skipped.
                            if (customer.isAttendee() && !userId.equals(mRtcUserId) && customer.cameraOn()) {
                                ChatWindowLayout videoWindow = getWindow(userId);
                                getConferenceManager().startRemoteVideo(userId, videoWindow.mRender, getLayers(userId, isMax(userId)));
                            }
                            customer.setRole(targetRole);//重新设置参会人的角色
                            if (mRtcUserId.equals(userId)) {
                                //本地角色发生变化
                                if (retrieve == 1) {
                                    ToastUtil.showTV(R.string.you_have_taken_back_the_host);
                                } else {
                                    String name = findCustomer(applyId).getMeetingNickName();
                                    if (!TextUtils.isEmpty(name)) {
                                        ToastUtil.showTV(resources.getString(setHost ? R.string.transfer_notice : R.string.set_manager_notice, name));
                                    } else if (setHost) {
                                        ToastUtil.showTV(R.string.you_become_host);
                                    }
                                }
                                int role = targetRole;
                                runOnUiThread(() -> {
                                    if (mFinishDialog != null) {
                                        mFinishDialog.setRole(role);
                                    }
                                    mChatButtonRl.setButtonAvailable("meeting_manage", true);//参会设置启用
                                    mMiniMenuML.refreshMenu();
                                    //刷新共享权限
                                    if (isSharing() || isWBShareMode()) {
                                        refreshShareBtnStatus(true);
                                    }
                                });
                            } else {
                                //其他参会人的角色切换
                                if (!mLocal.mCustomer.isAuthorized()) {
                                    if (host && retrieve == 1) {
                                        showCommonDialog(1, getString(R.string.retrieve_host_by_starter), null);
                                    }
                                    //关闭云录制回放对话框
                                    dismissRecordModeDialog();
                                    if (null != mCloudRecordRemindDialog && mCloudRecordRemindDialog.isShowing()) {
                                        dismissRemindDialog(String.valueOf(mCloudRecordRemindDialog.hashCode()));
                                    }
                                    //禁用共享按钮
                                    updateShareBtnNoAuth();
                                }
                            }
                            //虚拟屏切换居中
                            if (isSharing() && mIsVr) {
                                //当前虚拟屏共享中
                                boolean b = secondDisplayShowing();
                                LogUtil.i("MeetingActivity", "nameAdmin when vr sharing, dual extending:", b);
                                if (b) {//扩展屏模式
                                    mMeetingSecondDisplay.changeSingleLayout(getVirtualShareRtcId());
                                } else {//普通模式
                                    refreshLayout();
                                }
                            }
                        }
                    }
                }
                //若为发言人模式
                if (isSpeakMode() && !mCustomPos && !isFocusMode() && !isLookHimMode() && !isShareMode()) {
                    setEnlarge(null);
                    mEnlarge2 = null;
                }
                refreshLayout();
                refreshMicBtn();
                refreshCameraBtn();
                // Closing the board is allowed only for the user who shares it or for an
                // authorized local user.
                updateMbCloseBoard(mRtcUserId.equals(getConferenceModel().getBoardShareUserId()) || mLocal.mCustomer.isAuthorized());
                if (mParticipantDialog != null) {
                    runOnUiThread(() -> {
                        mParticipantDialog.refreshLocalRole(mLocal.mCustomer);
                        refreshCustomerList(false);
                    });
                }
                runOnUiThread(() -> {
                    refreshMenuDialog();//刷新页面菜单项
                    refreshSecondDisplayInfo(userId, null);
                    if (!hasPermissionSignIn()) {
                        dismissSignInDialog();
                    }
                });
                break;
            }
            //取消管理员
            case "020102": {
                Customer customer = findCustomer(userId);
                // The role is set before the UI runnable is posted, so the runnable sees role 3 in
                // mFinishDialog.setRole.
                customer.setRole(3);
                runOnUiThread(() -> {
                    if (customer.isLocalUser()) {
                        ToastUtil.showTV(R.string.remove_manager_notice);
                        if (mFinishDialog != null) {
                            mFinishDialog.setRole(customer.getRole());
                        }
                        mChatButtonRl.setButtonAvailable("meeting_manage", false);
                        mMiniMenuML.refreshMenu();
                        dismissMeetingManageDialog();
                        //禁用共享按钮
                        updateShareBtnNoAuth();
                    }
                    if (mParticipantDialog != null) {
                        mParticipantDialog.refreshLocalRole(mLocal.mCustomer);
                        refreshCustomerList(false);
                    }
                    refreshMenuDialog();//刷新页面菜单项
                });
                getWindow(userId).refreshUser();
                runOnUiThread(() -> refreshSecondDisplayInfo(userId, null));
                break;
            }
            //设为参会人
            case "021001": {
                Customer customer = findCustomer(userId);
                // Captured before setRole(3), because afterwards isAttendee() reflects the new
                // role.
                boolean isAuditor = customer.isAttendee();
                customer.setRole(3);
                if (mRtcUserId.equals(userId)) {
                    if (isAuditor) {
                        getConferenceManager().publishLocalVideo(true);
                    }
                    // The info change is reported only when the camera is already on.
                    if (customer.cameraOn()) {
                        getConferenceManager().applyChangeUserInfo("031201", "");
                    }
                    LogUtil.i("MeetingActivity", "NameGuest: getSavedVoice:", customer.getSavedVoice());
                    // Voice comes back only if it was saved as on. Otherwise the mic stays off
                    // after the role change.
                    if (customer.getSavedVoice()) {
                        mLocal.setVoiceStatus(true);
                        getConferenceManager().startLocalAudio();
                        getConferenceManager().muteLocalAudio(false);
                    }
                    mChatButtonRl.setButtonText("mic", getString(R.string.btn_mic));
                    refreshCustomerList(false);
                    refreshMicBtn();
                    refreshCameraBtn();
                } else {
                    userJoin(userId, customer.getMeetingNickName(), true);
                }
                break;
            }
            //设为旁听
            case "021000": {
                Customer customer = findCustomer(userId);
                // Captured before setRole(4), for the same reason as in the case above.
                boolean isVisitor = !customer.isAttendee();
                customer.setRole(4);
                if (mRtcUserId.equals(userId)) {
                    if (isVisitor) {
                        getConferenceModel().forceAllowShare(false);
                    }
                    if (isVisitor && !customer.cameraOn()) {
                        getConferenceManager().publishLocalVideo(false);
                    }
                    getConferenceManager().applyChangeUserInfo("031200", "");
                    if (customer.micOn()) {
                        ToastUtil.showTV(R.string.be_muted);
                        openOrCloseLocalMic(false);
                        getConferenceManager().stopLocalAudio();
                    }
                    refreshMicBtn();
                    refreshCameraBtn();
                } else {
                    if (mFullScrWindow != null && userId.equals(mFullScrWindow.mCustomer.getRtcUserId())) {
                        // Leaving full screen is delayed by 500 ms on the root view instead of
                        // running at once.
                        mRootCl.postDelayed(() -> handleFullScreen(null), 500);
                    }
                    if (customer.isLookHim()) {
                        // 状态为"仅看他"时保留窗口展示
                        getWindow(userId).attendeeShow();
                        // Return, not break: the customer-list refresh at the end of this case is
                        // skipped for a look-him window.
                        return;
                    }
                    EventBus.getDefault().post(new CustomerSelectDialog.RefreshEvent(false, customer));
                    // During polling the window and its subscription stay in place, and only a
                    // refresh is queued.
                    if (!isPoll()) {
                        removeWindow(userId, true, true);
                        getConferenceManager().closeSubscribe(customer.getRtcUserId());
                    }
                    delayRefresh();
                }
                refreshCustomerList(false);
                break;
            }
            //移出会议
            case "020500": {
                if (mRtcUserId.equals(userId)) {
                    //本人被移出会议
                    if (!isCustomerService()) {
                        String role = RtcUserUtil.getRoleString(findCustomer(applyId));
                        EventBus.getDefault().post(new RemindEvent(2, getString(R.string.remove_notice, role)));
                    } else {
                        customerServiceKickTip();
                    }
                    // The finish event is posted before the activity finishes, so listeners still
                    // see a live activity.
                    sendFinishRemindEvent(false);
                    runOnUiThread(this::finish);
                } else {
                    Customer customer = findCustomer(userId);

                    //其他人被移出，移除窗口
                    if (mFullScrWindow != null && userId.equals(mFullScrWindow.mCustomer.getRtcUserId())) {
                        mRootCl.postDelayed(() -> handleFullScreen(null), 500);
                    }
                    //大窗为被移出者时，取消仅看他并移除窗口
                    if (mEnlarge != null && TextUtils.equals(mEnlarge.mCustomer.getRtcUserId(), userId)) {
                        customer.setLookHim(false);
                        removeWindow(userId, true);
                        setEnlarge(null);
                    } else {
                        removeWindow(userId, true);
                    }
                    delayRefresh();
                    refreshCustomerList(false);
                    //扩展屏显示时同步移除
                    if (secondDisplayShowing()) {
                        mMeetingSecondDisplay.onUserLeave(userId);
                    }
                    if (mControlMeetingWc != null) {
                        mControlMeetingWc.onUserLeave(userId);
                    }
                }
                break;
            }
            //本人或其他人改名
            case "020600": {
                String modifyName = broadcast.eventParam;
                LogUtil.i("MeetingActivity", "onPrivilegeBroadcast modifyName:", modifyName);
                // The raw eventParam is logged first. The nickname is then taken from its
                // "meeting_nick_name" field.
                modifyName = RtcUserUtil.resolveParam(modifyName, "meeting_nick_name");
                // With an empty userId no customer or window is renamed. The list, chat and
                // sign-in refresh below still run.
                if (!TextUtils.isEmpty(userId)) {
                    Customer customer = findCustomer(userId);
                    customer.setMeetingNickName(modifyName);
                    ChatWindowLayout renameWindow = getWindow(userId);
                    renameWindow.setName(modifyName);
                    changeName(userId, modifyName);
                    if (customer.isLocalUser()) {
                        getConferenceManager().updateQosReportInfo(modifyName);
                        if (isShareMode()) {
                            mShareWindow.setWaterMarkText(getWaterMarkText());
                        } else if (secondDisplayShowing()) {
                            mMeetingSecondDisplay.showWaterMark();
                        }
                    }
                }
                runOnUiThread(() -> {
                    refreshCustomerList(false);
                    if (null != mChatDialog) {
                        mChatDialog.refreshData();
                    }
                    refreshSignInDialog();
                });

                LogUtil.i("MeetingActivity", "ModifyOtherNickName modifyName:", modifyName, "  rtcId :", userId, "  mRtcUserId:", mRtcUserId);
                if (mRtcUserId.equals(userId)) {
                    getConferenceModel().setConferenceName(modifyName);
                    Customer customer = findCustomer(applyId);
                    // An applier without an rtc user id gets the "nickname invalid" toast instead
                    // of the role-based notice.
                    if (TextUtils.isEmpty(customer.getRtcUserId())) {
                        ToastUtil.showTV(resources.getString(R.string.meeting_nickname_invalid_toast, modifyName));
                    } else {
                        String role = RtcUserUtil.getRoleString(customer);
                        ToastUtil.showTV(resources.getString(R.string.modify_nickname_notice, role, modifyName));
                    }
                }
                break;
            }
            //发起焦点视频
            case "020701": {
                // While poll control is locked, the whole focus broadcast is ignored, so no
                // customer gets the focus flag.
                if (isPollCtrl()) {
                    if (PollCtrlHelper.isLock()) {
                        LogUtil.i("MeetingActivity", "PollCtrlHelper isLock");
                        return;
                    }
                    onPollCtrl(null);//结束轮询
                }
                // The layout is saved only when it is not already focus, look-him or poll.
                // Cancelling focus then restores the layout from before any of these, not an
                // intermediate one.
                if (!isFocusMode() && !isLookHimMode() && !isPoll()) {
                    rememberLayoutMode();
                }
                List<Customer> adderList = getAdderList();
                synchronized (adderList) {
                    // All old focus and look-him flags are cleared so that only the new target
                    // holds focus afterwards.
                    for (Customer c : adderList) {
                        //关闭上一个焦点视频
                        if (c.isFocus()) {
                            c.setFocus(false);
                        }
                        //释放上一次仅看他
                        if (c.isLookHim()) {
                            c.setLookHim(false);
                            PairManager.get().sendSet("meeting.control", "localFocus", "");
                            String lastLookHimId = c.getRtcUserId();
                            // Only a window shown just for look-him (attendeeShow) is removed and
                            // unsubscribed. Ordinary windows stay.
                            if (getWindow(lastLookHimId).isAttendeeShow()) {
                                removeWindow(lastLookHimId, false, true);
                                getConferenceManager().closeSubscribe(lastLookHimId);
                            }
                        }
                    }
                }
                Customer focusCustomer = findCustomer(userId);
                focusCustomer.setFocus(true);
                // During polling only the flag is set. The poll keeps control of the layout, and
                // no toast is shown.
                if (isPoll()) {
                    return;
                }
                // No toast when the local user started the focus.
                if (!mRtcUserId.equals(applyId)) {
                    if (mRtcUserId.equals(userId)) {
                        String ano = RtcUserUtil.getRoleString(findCustomer(applyId));
                        ToastUtil.showTV(resources.getString(R.string.broadcast_your_video_to_everyone, ano));
                    } else {
                        ToastUtil.showTV(resources.getString(R.string.broadcast_video_to_everyone, focusCustomer.getMeetingNickName()));
                    }
                }
                //移除之前焦点的角标
                if (mEnlarge != null) {
                    runOnUiThread(() -> showIdentification(mEnlarge, false));
                }
                ChatWindowLayout windowLayout = getWindow(userId);
                setEnlarge(windowLayout);
                //刷新焦点视频布局
                if (secondDisplayShowing()) {
                    mMeetingSecondDisplay.changeSingleLayout();
                } else if (isDualMode()) {
                    setLayoutFlag(0x0010);
                }
                setLayoutMode(1);
                // Any queued delayed refresh is dropped so it cannot redraw over the focus layout
                // set just above.
                mGridRl.removeCallbacks(mRefreshRunnable);
                runOnUiThread(() -> {
                    refreshNoFullLayout();
                    if (!secondDisplayShowing()) {
                        mEnlarge.setIdentification(getString(R.string.rights_focus_video));
                        showIdentification(mEnlarge, true);
                    }
                });
                refreshCustomerList(false);
                if (mModeSelectionDialog != null) {
                    runOnUiThread(() -> mModeSelectionDialog.dismiss());
                }
                break;
            }
            //取消焦点视频
            case "020700": {
                // The flag clearing and the layout restore run together on the UI thread. The
                // toast below does not wait for them.
                runOnUiThread(() -> {
                    List<Customer> adderList = getAdderList();
                    synchronized (adderList) {
                        for (Customer c : adderList) {
                            if (c.isFocus()) {
                                c.setFocus(false);
                                showIdentification(getWindow(c.getRtcUserId()), false);
                            }
                        }
                    }

                    // In share mode the share layout stays, and the saved layout is not restored.
                    if (!isShareMode()) {
                        recoverLayoutMode();
                        delayRefresh();
                    }
                    setEnlarge(null);
                    if (secondDisplayShowing()) {
                        mMeetingSecondDisplay.changeSingleLayout();
                    }
                    refreshCustomerList(false);
                });
                if (!mRtcUserId.equals(applyId)) {
                    // Remembered only when someone else cancelled the focus.
                    mJustClosedFocusId = userId;
                    ToastUtil.showTV(resources.getString(R.string.broadcast_video_cancel, findCustomer(userId).getMeetingNickName()));
                }
                break;
            }
            //取消共享 本人或其他人
            case "020403": {
                // With no applier info, applyId is "" and no toast is shown. The board is closed
                // either way.
                if (!TextUtils.isEmpty(applyId)) {
                    ToastUtil.showTV(getString(R.string.close_share, findCustomer(applyId).getMeetingNickName()));
                }
                closeShareBoard();
                break;
            }
            //共享 本人或其他人
            case "020401":
            case "020402": {
                mMasterShareCustomer = findCustomer(applyId);
                // The sub-stream user is cleared before the new share opens.
                getConferenceModel().setSubStreamUserId(null);
                if (mRtcUserId.equals(userId) && !mRtcUserId.equals(applyId)) {
                    ToastUtil.showTV(getString(R.string.close_your_share, RtcUserUtil.getRoleOrNick(findCustomer(applyId))));
                }
                // The last argument is true when someone other than the local user started the
                // share.
                openShareScreen(userId, false, !mMasterShareCustomer.isLocalUser());
                break;
            }
            //开启语音
            case "020202": {
                ArrayList<String> lackPermission = checkLackPermission(5);
                // Ignored without any reply when the mic is disconnected or a permission for code
                // 5 is missing. Code 5 is also the code used for the mic in checkPermissionRemind
                // below.
                if (Boolean.TRUE.equals(mMicDisconnect) || lackPermission.size() > 0) {
                    break;
                }
                openOrCloseLocalMic(true);
                String ano = RtcUserUtil.getRoleString(findCustomer(applyId));
                ToastUtil.showTV(resources.getString(R.string.cancel_mute_other_notice, ano));
                break;
            }
            //请求发言/打开语音、静音
            case "020201":
            case "020900":
            case "020200": {
                // 020201 and 020900 are requests, and only 020900 is a speak request. 020200 gives
                // isRequest == false, which is the mute path.
                boolean isRequest = !"020200".equals(eventCode);
                boolean isSpeak = "020900".equals(eventCode);
                refreshCustomerList(false);
                // For a request sent by the local user to someone else, only a confirmation toast
                // is shown and no state changes.
                if (mRtcUserId.equals(applyId) && !mRtcUserId.equals(userId)) {
                    //本人向他人发起
                    if (isRequest) {
                        ToastUtil.showTV(isSpeak ? R.string.send_speak_notice : R.string.send_mute_other_notice);
                    }
                    break;
                }
                if (mRtcUserId.equals(userId)) {
                    String ano = RtcUserUtil.getRoleString(findCustomer(applyId));
                    if (isRequest) {
                        // The dialog, and so the reply, appears only while the local mic is off.
                        if (!mLocal.mCustomer.micOn()) {
                            showRemindDialog(1, getString(isSpeak ? R.string.request_speak : R.string.request_audio, ano), isOpen -> {
                                PairManager.get().sendAction("invitedDialog", "1_1");
                                LogUtil.i("MeetingActivity", "OpenOtherAudio: agree: ", isOpen);
                                Parameter.ComCustomerInfo applyCustomerInfo = broadcast.applyCustomerInfo;
                                if (isOpen) {
                                    checkPermissionRemind(status -> {
                                        if (!status) {
                                            if (applyCustomerInfo != null) {
                                                getConferenceManager().responsePrivilegeRequest(broadcast.requestId, applyCustomerInfo.customerId, applyCustomerInfo.deviceId, applyCustomerInfo.deviceType, false);
                                            }
                                            return;
                                        }
                                        // Without mic permission it is refreshed and checked
                                        // again. A micStatus of 0 counts as refused, and the reply
                                        // is sent in both cases.
                                        if (!DeviceStatusManager.get().hasMicPermission()) {
                                            DeviceStatusManager.get().refreshMicPermission();
                                            DeviceStatusManager.get().checkMic(true, new DeviceStatusManager.OnMicStatusCheckListener() {
                                                @Override
                                                public void onMicStatus(int micStatus) {
                                                    boolean allowed = micStatus != 0;
                                                    if (allowed) {
                                                        openOrCloseLocalMic(true);
                                                    }
                                                    getConferenceManager().responsePrivilegeRequest(broadcast.requestId, applyCustomerInfo.customerId, applyCustomerInfo.deviceId, applyCustomerInfo.deviceType, allowed);
                                                }
                                            });
                                        } else {
                                            openOrCloseLocalMic(true);
                                            getConferenceManager().responsePrivilegeRequest(broadcast.requestId, applyCustomerInfo.customerId, applyCustomerInfo.deviceId, applyCustomerInfo.deviceType, true);
                                        }
                                    }, 5);
                                } else if (applyCustomerInfo != null) {
                                    getConferenceManager().responsePrivilegeRequest(broadcast.requestId, applyCustomerInfo.customerId, applyCustomerInfo.deviceId, applyCustomerInfo.deviceType, isOpen);
                                }
                            });
                        }
                        break;
                    }
                    //自己被静音
                    openOrCloseLocalMic(false);
                    ToastUtil.showTV(resources.getString(R.string.mute_other_notice, ano));
                    break;
                }
                //别人被静音
                if (!isRequest) {
                    // isRequest is always false here, so the remote window is shown as muted.
                    getWindow(userId).setVoiceStatus(isRequest);
                }
                break;
            }
            //开启视频
            case "020302": {
                ArrayList<String> lackPermission = checkLackPermission(4);
                // Same silent skip as for voice, using permission code 4 for the camera.
                if (Boolean.TRUE.equals(mCameraDisconnect) || lackPermission.size() > 0) {
                    break;
                }
                openOrCloseLocalCamera(true);
                String ano = RtcUserUtil.getRoleString(findCustomer(applyId));
                ToastUtil.showTV(resources.getString(R.string.open_camera_other_notice, ano));
                break;
            }
            //请求打开视频、关闭视频
            case "020301":
            case "020300": {
                boolean isRequest = "020301".equals(eventCode);
                getWindow(userId);
                if (mRtcUserId.equals(userId)) {
                    String ano = RtcUserUtil.getRoleString(findCustomer(applyId));
                    if (isRequest) {
                        // The dialog appears only while the local camera is off. The reply carries
                        // the permission result, so a refused permission answers false.
                        if (!mLocal.mCustomer.cameraOn()) {
                            showRemindDialog(2, getString(R.string.request_video, ano), isOpen -> {
                                PairManager.get().sendAction("invitedDialog", "2_1");
                                Parameter.ComCustomerInfo applyCustomerInfo = broadcast.applyCustomerInfo;
                                if (isOpen) {
                                    checkPermissionRemind(status -> {
                                        if (status) {
                                            openOrCloseLocalCamera(true);
                                        }
                                        if (applyCustomerInfo != null) {
                                            getConferenceManager().responsePrivilegeRequest(broadcast.requestId, applyCustomerInfo.customerId, applyCustomerInfo.deviceId, applyCustomerInfo.deviceType, status);
                                        }
                                    }, 4);
                                } else if (applyCustomerInfo != null) {
                                    getConferenceManager().responsePrivilegeRequest(broadcast.requestId, applyCustomerInfo.customerId, applyCustomerInfo.deviceId, applyCustomerInfo.deviceType, isOpen);
                                }
                            });
                        }
                        break;
                    }
                    //自己被关闭视频
                    openOrCloseLocalCamera(isRequest);
                    ToastUtil.showTV(getString(R.string.close_camera_other_notice, ano));
                }
                break;
            }
            //定时轮询
            case "021101":
                // The duration is stored before polling starts so the poll uses the new value.
                // 021102 only updates it.
                mPollingDuration = RtcUserUtil.resolveParamInt(broadcast.eventParam, "polling_duration");
                startPolling(true);
                break;

            case "021100":
                startPolling(false);
                break;

            case "021102":
                mPollingDuration = RtcUserUtil.resolveParamInt(broadcast.eventParam, "polling_duration");
                break;

            case "021302":
                onPollCtrl(broadcast.eventParam);
                break;

            case "021300":
                // While mLayoutControl is set, a 021300 broadcast does not end poll control.
                if (mLayoutControl) {
                    break;
                }
                onPollCtrl(null);
                break;

            //视频墙轮询
            case "021320":
                onVideoWallPool(broadcast.eventParam);
                break;
            //视频墙新增
            case "021321":
                // On malformed JSON the error is only logged, and delayRefresh is skipped because
                // it is inside the try block.
                try {
                    String uuid = new JSONObject(broadcast.eventParam).optString("uuid");
                    if (!TextUtils.isEmpty(uuid)) {
                        mVideoWallUuidPool.add(uuid);
                        LogUtil.i("MeetingActivity", "onVideoWallPoolAdd:", uuid);
                    }
                    delayRefresh();
                } catch (Throwable e) {
                    LogUtil.e("MeetingActivity", "onVideoWallPoolAdd, e:", e);
                }

                break;
            default:
                break;
        }
    }
}
