package com.zalmevik.tv.videoconference.activity;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.business.PadController;
import com.zalmevik.tv.videoconference.capture.Capture;
import com.zalmevik.tv.videoconference.dialog.InnerSettingDialog2;
import com.zalmevik.tv.videoconference.dialog.MeetingManageDialog;
import com.zalmevik.tv.videoconference.dialog.MeetingSecondDisplay;
import com.zalmevik.tv.videoconference.dialog.ModeSelectionDialog;
import com.zalmevik.tv.videoconference.dialog.RecordModeSelectionDialog;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.dialog.ServiceMenuDialog;
import com.zalmevik.tv.videoconference.dialog.SignInDetialDialog;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.layout.DragRelativeLayout;
import com.zalmevik.tv.videoconference.media.ScreenRecorder;
import com.zalmevik.tv.videoconference.media.UsbDriveReceiver;
import com.zalmevik.tv.videoconference.service.ControlMeetingWc;
import com.zalmevik.tv.videoconference.util.ChatLayoutHelper;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.PollCtrlHelper;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import java.util.List;

public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback,
        ConferenceManager.UserChangeEvent, ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback,
        ConferenceManager.DeviceChangeCallback, DialogInterface.OnDismissListener, IMeetView,
        ScreenShareDialog.OnButtonClickListener, View.OnClickListener {

    public ConferenceConfig mConfig;

    private InnerSettingDialog2 mSettingDialog;
    private SignInDetialDialog mSignInDetialDialog;
    private ServiceMenuDialog mMenuDialog;
    private RecordModeSelectionDialog mReccordSelectDialog;
    private MeetingManageDialog mManageDialog;
    private ModeSelectionDialog mModeSelectionDialog;
    private MeetingSecondDisplay mMeetingSecondDisplay;

    private ChatButtonLayout mChatButtonRl;
    private ControlMeetingWc mControlMeetingWc;
    private DragRelativeLayout mPipSmallRl;
    public ChatWindowLayout mLocal;
    private ChatWindowLayout mEnlarge;
    private ChatWindowLayout mEnlarge2;
    private ChatWindowLayout mPip;
    private ChatWindowLayout mShareWindow;
    private String mRtcUserId;
    private boolean mCustomPos;
    private boolean mHideAudioWindow;
    private boolean mIsSharing;
    private boolean misShareScreen;
    private boolean isFront = false;
    /**
     * Read once when the activity is created; later changes to the stored preference are not seen
     * here.
     */
    private boolean mActivateEnabled = SPUtil.getInstance().isVoiceActivate();
    private String mCurActivated = "";
    @Capture
    private int mCapType = -1;
    private boolean userChangeBackCamera;


    public boolean mIsSigned;

    @ChatLayoutHelper.Flag
    public int mLayoutFlag = ChatLayoutHelper.getGridDefault();


    /**
     * Null means the connection state is not yet known.
     */
    private Boolean mCameraDisconnect;
    Boolean mMicDisconnect;
    private boolean mLayoutControl;

    /**
     * Under layout control, both poll control and the poll lock are required. Otherwise poll
     * control alone locks the layout.
     */
    public boolean isLayoutLock() {
        if (mLayoutControl) {
            return isPollCtrl() && PollCtrlHelper.isLock();
        }
        return isPollCtrl();
    }


    private boolean mPendingAssistApplyMic;

    private RelativeLayout mRecordCloudRl;
    private TextView mRecordCloudTv;

    private ScreenRecorder.RecorderConnection mRecorderConnection;

    public void checkStartUsbScreenRecord() {
        // Refuses while mCapType is 4, which the log and toast report as sharing.
        if (mCapType == 4) {
            LogUtil.e("MeetingActivity", "usbScreenRecord, sharing");
            ToastUtil.showTV(R.string.usb_cap_screen_sharing);
            return;
        }
        if (!UsbDriveReceiver.hasUsbDrive()) {
            showRemindDialog(getString(R.string.usb_cap_no_drive), false);
            return;
        }
        long space = UsbDriveReceiver.getAvaliableSpace();
        // 500 * 1024 * 1024 is 524,288,000, which still fits in an int before the comparison with
        // the long free-space value.
        if (space < 500 * 1024 * 1024) {
            showRemindDialog(getString(R.string.usb_cap_lack_space), false);
            return;
        }

        // Worked example: 1,000 MB free gives 1,000 / 400 = 2 hours, shown as 120 minutes. 799 MB
        // gives only 60, because integer division drops the remainder. The 500 MB floor above
        // means the figure is never below 60.
        int mb = (int) (space / (1024 * 1024));
        String mbString = mb + "MB";
        int hour = (int) (mb / 400);

        int i = hour * 60;
        showRemindDialog(getString(R.string.usb_cap_confirm, mbString, i),
            true, (ok) -> {if (ok) usbScreenRecord(true);});
    }

    /**
     * Stop is a no-op without a live connection. Clearing it makes a repeated stop harmless.
     */
    public void usbScreenRecord(boolean on) {
        LogUtil.i("MeetingActivity", "usbScreenRecord:", on);
        if (on) {
            ScreenRecorder.requestRecord(this, 18);
        } else if (mRecorderConnection != null) {
            ScreenRecorder.stopRecord(this, mRecorderConnection);
            mRecorderConnection = null;
        }
    }

    @Override
    public void onClick(String btn) {
        onClick(btn, false);
    }

    /**
     * cloudRecordSelect lets the mic and camera actions skip their permission gates; the
     * one-argument form always passes false.
     */
    public void onClick(String btn, boolean cloudRecordSelect) {
        LogUtil.i("MeetingActivity", "onClick:", btn);
        switch (btn) {
            case "setting": {
                showOptionDialog(true);
                break;
            }
            case "switchLayout": {
                if (isLayoutLock()) {
                    ToastUtil.showTV(R.string.poll_ctrl_not_support_switch_layout);
                    break;
                }
                List<Customer> list = getCustomerList();
                boolean polling = isPolling();
                // Parsed as (single participant in grid mode) || polling. Both shake the button,
                // but only polling shows the toast.
                if (list.size() == 1 && isGridMode() || polling) {
                    ViewUtil.shakeHorizontal(mChatButtonRl.loadButton(btn));
                    if (polling) {
                        ToastUtil.showTV(R.string.switching_windows_is_not_supported);
                    }
                } else {
                    // Created once and reused, so the selection callback is registered only on the
                    // first open. The current flag and options are loaded each time it is shown.
                    if (mModeSelectionDialog == null) {
                        mModeSelectionDialog = new ModeSelectionDialog(MeetingActivity.this);
                        mModeSelectionDialog.setModeSelectedCallback(this::userSetLayoutFlag);
                    }
                    mModeSelectionDialog.show();
                    mModeSelectionDialog.setData(mLayoutFlag, mHideAudioWindow, mCustomPos);
                }
                break;
            }
            case "exit": {
                showMeetingFinishDialog();
                break;
            }
            case "shareScreen": {
                // Branch order matters: ending our own screen share comes first, then the
                // whiteboard, then another user's share, then starting a new share.
                if (isShareOwnScreen()) {
                    // Stops with the current capture type, then clears the sharing flag.
                    int cap = mCapType;
                    openLocalShare(cap, false);
                    mIsSharing = false;
                } else if (isWBShareMode()) {
                    if (canControlBoard()) {
                        showRemindDialog(3, getString(R.string.cancel_share_board_ask),
                            0, (ok) -> {if(ok) onStopBoardShare();});
                    } else if (getConferenceManager().isPrivate(getConferenceModel().getConferenceId())) {
                        showScreenShareDialog();
                        showTipLayout(false);
                    } else {
                        ToastUtil.showTV(R.string.share_disable_tips);
                    }
                } else if (isSharing()) {
                    Customer customer = getConferenceModel().getShareUser();
                    // Needs mRtcUserId and the share user to be non-null. The sharer ends their
                    // own share locally, while an authorized user ends someone else's through a
                    // rights request chosen by misShareScreen.
                    boolean self = mRtcUserId.equals(customer.getRtcUserId());
                    if (self || mLocal.mCustomer.isAuthorized()) {
                        String name = customer.getMeetingNickName();
                        showRemindDialog(3, getString(R.string.are_you_sure_finish_share, name),
                                0, ok -> {
                                    if (ok) {
                                        if (self) openLocalShare(mCapType, false);
                                        else {
                                            String right = misShareScreen ? "020401" : "020402";
                                            getConferenceManager().manageUserRight(right, "",
                                                    customer.getCustomerId(),
                                                    customer.getDeviceType(), customer.getDeviceId());
                                        }
                                    }
                                });
                    } else if (getConferenceManager().isPrivate(getConferenceModel().getConferenceId())) {
                        showScreenShareDialog();
                        showTipLayout(false);
                    } else {
                        ToastUtil.showTV(R.string.share_disable_tips);
                    }
                } else {
                    // A non-empty board share user reopens the board, as owner only when it is
                    // this user.
                    if (!TextUtils.isEmpty(getConferenceModel().getBoardShareUserId())) {
                        startBoard(mRtcUserId.equals(getConferenceModel().getBoardShareUserId()),
                                   getConferenceModel().useV2Board);
                    } else {
                        showScreenShareDialog();
                        showTipLayout(false);
                    }
                }
                break;
            }
            case "member": {
                showParticipantDialog(true);
                showTipLayout(false);
                break;
            }
            case "chat": {
                showChatDialog();
                showTipLayout(false);
                break;
            }
            case "invite": {
                showInviteDialog();
                showTipLayout(false);
                break;
            }
            case "meeting_manage": {
                showMeetingManageDialog();
                showTipLayout(false);
                break;
            }
            case "hand": {
                showParticipantDialog(false);
                break;
            }
            case "mic": {
                checkPermissionRemind(ok -> {
                            if (!ok) {
                                return;
                            }
                            // Without mic permission, clickMic runs only after checkMic reports
                            // the mic available. The refresh happens first so the check sees the
                            // current permission.
                            if (!DeviceStatusManager.get().hasMicPermission()) {
                                DeviceStatusManager.get().refreshMicPermission();
                                DeviceStatusManager.get().checkMic(true, new NoMicCallback() {
                                    @Override
                                    protected void onNoMicChanged() {
                                        refreshMicBtn();
                                    }

                                    @Override
                                    protected void onMicAvailable() {
                                        super.onMicAvailable();
                                        clickMic(cloudRecordSelect);
                                    }
                                });
                            } else {
                                clickMic(cloudRecordSelect);
                            }
                        },
                        5);
                break;
            }
            case "camera": {
                // A null disconnect state counts as connected; only an explicit TRUE blocks the
                // click.
                if (Boolean.TRUE.equals(mCameraDisconnect)) {
                    ToastUtil.showTV(getResources().getString(R.string.camera_disconnect));
                    return;
                }
                checkPermissionRemind(ok -> {
                            if (!ok) {
                                return;
                            }
                            // Only guests are gated here, and only when the meeting forbids
                            // cameras and theirs is off. A cloud-record selection skips the gate.
                            if (!cloudRecordSelect && mLocal.mCustomer.isGuest() && !getConferenceModel().isAllowOpenCamera() && !mConfig.openCamera) {
                                showRemindDialog(6, getString(R.string.dialog_apply_video),
                                        ok1 -> {
                                            if (ok1) {
                                                getConferenceManager().requestApply("040500", "");
                                                ToastUtil.showTV(R.string.video_request_send);
                                            }
                                            // Sent after the apply dialog closes, whether the user
                                            // accepted or not.
                                            PairManager.get().sendAction("applyDialog", "2_1");
                                        });
                            } else {
                                // When the camera is already marked open and isFront is false, the
                                // first click keeps it open instead of toggling it.
                                // userChangeBackCamera then makes every later click a plain
                                // toggle.
                                if (!isFront && mConfig.openCamera && !userChangeBackCamera) {
                                    LogUtil.i("MeetingActivity", "onClickCamera, user change onStop camera");
                                    userChangeBackCamera = true;
                                    mConfig.openCamera = true;
                                } else {
                                    mConfig.openCamera = !mConfig.openCamera;
                                }
                                boolean open = mConfig.openCamera;
                                boolean noCamera = Camera.getNumberOfCameras() == BaseUtil.noCameraCount();
                                LogUtil.i("MeetingActivity", "onClickCamera:", open);
                                // With no camera, startLocalVideo is still called, but openCamera
                                // is then forced back to false and no toast is shown.
                                if (noCamera || (open && !getConferenceManager().rtcUseCamera())) {
                                    startLocalVideo();
                                }
                                if (noCamera) {
                                    mConfig.openCamera = false;
                                } else {
                                    // Attendees start or stop the video stream, while other roles
                                    // only mute or unmute it.
                                    if (mLocal.mCustomer.isAttendee()) {
                                        if (open) {
                                            startLocalVideo();
                                        } else {
                                            getConferenceManager().stopLocalVideo();
                                        }
                                    } else {
                                        getConferenceManager().muteLocalVideo(!open);
                                    }
                                    // Only the closing case updates the local window's camera
                                    // status here.
                                    if (!open) {
                                        mLocal.setCameraStatus(open);
                                    }
                                    ToastUtil.showTV(getString(R.string.already_camera,
                                                               getString(open ? R.string.open : R.string.close)));
                                }
                            }
                        },
                        4);
                break;
            }

            case "switchVr": {
                getConferenceManager().queryVRScenes(true);
                break;
            }
            case "dual_screen_mode": {
                showDualScreenModeDialog();
                break;
            }

            case "sign_in":
                if (mIsSigned) {
                    showSignInDetialDialog();
                } else {
                    ChatWindowLayout local = mLocal;
                    Customer customer = local.mCustomer;
                    String content = JsonUtil.getStartSignInParam(customer.getRtcUserId(),
                                                                  getContact(),
                                                                  customer.getMeetingNickName(),
                                                                  customer.getDeviceType());
                    getConferenceManager().manageMeetingRight("011901", content);
                }
                break;
            case "cloud_record":
                if (mLocal.mCustomer.isAuthorized()) {
                    if (mRecordingCloud) {
                        getConferenceManager().manageMeetingRight("012200", "");
                        // The stop request is sent regardless; a recorded time under 10000 only
                        // adds a reminder.
                        if (mCloudRecordTime < 10000) {
                            showRemindDialog(getString(R.string.cloud_record_duration_short_remind), false);
                        }
                    } else {
                        showSelectRecordModeDialog(null);
                    }
                } else if (mRecordingCloud){
                    ToastUtil.showTV(R.string.cloud_recording_in_progress);
                } else {
                    showRemindDialog(8, getString(R.string.dialog_apply_record_cloud),
                            ok -> {
                                if (ok) {
                                    getConferenceManager().requestApply("040600", "");
                                    ToastUtil.showTV(R.string.record_cloud_request_send);
                                }
                            });
                }
                break;
            case "pause_cloud_record":
                // Resuming re-sends the open request with the last chosen layout and the resume
                // flag, rather than a separate resume right.
                if (mPauseCloudRecord) {
                    sendOpenRecord(mCloudRecordLayout, true);
                } else {
                    getConferenceManager().manageMeetingRight("012201", "");
                }
                break;
            case "service": {
                showServiceDialog();
                break;
            }
        }
    }

    /**
     * Audio detection is stopped and the settings dialog paused before any toggle or apply prompt.
     */
    final void clickMic(boolean cloudRecordSelect) {
        if (Boolean.TRUE.equals(mMicDisconnect)) {
            ToastUtil.showTV(getResources().getString(R.string.mic_disconnect));
            return;
        }
        PadController.get().stopAudioDetect();
        if (mSettingDialog != null) {
            mSettingDialog.pause();
        }
        Customer customer = mLocal.mCustomer;
        // Turning the mic off is always allowed because mConfig.openMic is true then. Opening it
        // needs a cloud-record selection, authorization, or a meeting that allows open mics.
        // Otherwise the user must apply.
        if (cloudRecordSelect || customer.isAuthorized() || getConferenceModel().allowOpenMic() || mConfig.openMic) {
            // The toast appears only when the mic state actually changed; realSwitchMic returns
            // false when no mic is found.
            if (realSwitchMic()) {
                ToastUtil.showTV(getString(R.string.already_mic,
                        getString(mConfig.openMic ? R.string.audio_open : R.string.audio_close)));
            }
        } else {
            onUsbMicHid(false);
            showRemindDialog(5, getString(R.string.dialog_apply_audio),
                    ok -> {
                        PairManager.get().sendAction("applyDialog", "1_1");
                        if (ok) {
                            getConferenceManager().requestApply("040400", "");
                            ToastUtil.showTV(R.string.audio_request_send);
                        }
                    });
            // The "1_0" action goes out at most once per pending assist request, because the flag
            // is cleared whether or not it was set.
            if (mPendingAssistApplyMic) {
                PairManager.get().sendAction("applyDialog", "1_0");
            }
            mPendingAssistApplyMic = false;
        }
    }

    private void showMeetingManageDialog() {
        if (mManageDialog == null) {
            mManageDialog = new MeetingManageDialog(MeetingActivity.this);
        }
        mManageDialog.show();
        mManageDialog.refreshData();
    }

    private void dismissMeetingManageDialog() {
        if (mManageDialog != null && mManageDialog.isShowing()) {
            mManageDialog.dismiss();
        }
    }

    private void refreshMeetingManageDialog() {
        if (mManageDialog != null && mManageDialog.isShowing()) {
            // The refresh is posted to the UI thread; the showing check runs on the caller's
            // thread.
            runOnUiThread(() -> mManageDialog.refreshData());
        }
    }

    private String mCloudRecordApplyId;
    private long mCloudRecordTime;
    private int mCloudRecordLayout;
    public boolean mRecordingCloud = false;
    public boolean mPauseCloudRecord = false;

    /**
     * The apply id is kept for the selection callback, and the menu button passes null. The
     * callback is registered only when the dialog is first created.
     */
    public void showSelectRecordModeDialog(String applyId) {
        mCloudRecordApplyId = applyId;
        if (mReccordSelectDialog == null) {
            mReccordSelectDialog = new RecordModeSelectionDialog(MeetingActivity.this);
            mReccordSelectDialog.setModeSelectedCallback((layout, isOpenRecord) -> {
                if (isOpenRecord) {
                    sendOpenRecord(layout, false);
                } else {
                    cloudRecordApply(false);
                }
            });
        }
        mReccordSelectDialog.show();
    }

    private void dismissRecordModeDialog() {
        if (mReccordSelectDialog != null && mReccordSelectDialog.isShowing()) {
            mReccordSelectDialog.dismiss();
        }
    }

    private void sendOpenRecord(int layout, boolean resume) {
        int l;
        // Stored so that a later resume reuses the same layout.
        mCloudRecordLayout = layout;
        // Maps the selected record layout to the value sent to the server
        switch (layout) {
            // Layout 2 sends 2 and 16 sends 3; 1 and any other value send 1.
            case 2:
                l = 2;
                break;
            case 16:
                l = 3;
                break;
            case 1:
            default:
                l = 1;
                break;
        }

        String content = JsonUtil.getOpenCloudRecordParam(l, resume);
        getConferenceManager().manageMeetingRight("012202", content);
    }

    public void pauseCloudRecord() {
        refreshMenuDialog();
        refreshRecordLayout();
        // The timer runs only while recording is not paused.
        startRecordTimer(!mPauseCloudRecord);
    }

    public void openCloudRecord() {
        refreshMenuDialog();
        refreshRecordLayout();
        startRecordTimer(mRecordingCloud);
        if (mEnlarge != null && mEnlarge.identificationIsShowing()) {
            setIdentificationTop(mEnlarge);
        }
    }

    private void refreshRecordLayout() {
        mRecordCloudRl.setVisibility(mRecordingCloud ? View.VISIBLE : View.GONE);
        mRecordCloudTv.setText(mPauseCloudRecord ? R.string.cloud_record_pause : R.string.cloud_recording);
        mRecordCloudTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                mPauseCloudRecord ? R.drawable.icon_cloud_record_pause : R.drawable.icon_cloud_recording,
                0, 0,0);
    }

    private void refreshMenuDialog() {
        if (mMenuDialog != null && mMenuDialog.isShowing()) {
            mMenuDialog.refreshData();
        }
    }

    private void showServiceDialog() {
        if (mMenuDialog == null) {
            mMenuDialog = new ServiceMenuDialog(MeetingActivity.this);
            mMenuDialog.setClickListener(this);
        }
        mMenuDialog.show();
        // The elapsed time is pushed to the menu only while recording is active and not paused.
        if (mRecordingCloud && !mPauseCloudRecord) {
            mMenuDialog.refreshRecordTime(mCloudRecordTime);
        }
    }

    private void showSignInDetialDialog() {
        if (mSignInDetialDialog == null) {
            mSignInDetialDialog = new SignInDetialDialog(MeetingActivity.this);
        }
        mSignInDetialDialog.show();
        mSignInDetialDialog.refreshList();
    }

    private void userSetLayoutFlag(int layoutFlag, boolean hideAudio, boolean customPos) {
        LogUtil.i("MeetingActivity", "userSetLayoutFlag:", mLayoutFlag, " -> ", layoutFlag, ", hide:", hideAudio, ", auto:", customPos);

        List<Customer> list = getCustomerList();
        // The flag is read as bit groups. Any bit in 0xf00 together with a changed flag resets the
        // small picture-in-picture position. This happens before the early return below, so it
        // applies even when nothing else changes.
        if ((layoutFlag & 0xf00) != 0 && mLayoutFlag != layoutFlag) {
            mPipSmallRl.resetLocation();
        }
        // With at most one participant and no share, the hide-audio and custom-position choices
        // are not stored. Poll control is not released either.
        if (list.size() <= 1 && notShare()) {
            return;
        }
        // An explicit user choice takes the layout back from poll control and clears
        // mLayoutControl, so isLayoutLock stops requiring the poll lock.
        if (mLayoutControl) {
            onPollCtrl(null);
            mLayoutControl = false;
        }
        reportViewMode(layoutFlag);
        mHideAudioWindow = hideAudio;
        mCustomPos = customPos;
        if (mCustomPos && isLookHimMode()) {
            clearLookHim();
        }
        // The low nibble wins: 0x03 selects mode 0 even if 0xf0 bits are also set. 0x20 alone
        // selects mode 1, and a flag with neither group set falls through to mode 2.
        boolean needEnlarge = (layoutFlag & 0xf0) != 0;
        if ((layoutFlag & 0xf) != 0) {
            setLayoutMode(0);
        } else if (needEnlarge) {
            setLayoutMode(1);
            if (mCustomPos) {
                setEnlarge(isShareMode() ? mShareWindow : null);
                mEnlarge2 = null;
            }
            if (mLayoutFlag == 64 && isComment()) {
                getShareWindow().fold(true, true);
            }
        } else {
            setLayoutMode(2);
            if (mCustomPos) {
                refreshList();
                setEnlarge(getWindow(getIdFromPos(0)));
                // A custom picture-in-picture window here comes with a notice while voice
                // activation is enabled.
                if (mActivateEnabled) {
                    ToastUtil.showTV(R.string.activate_disable_custom_pip);
                }
            } else {
                mPip = null;
            }
        }
        rememberLayoutMode();
        refreshNoFullLayout();

        // With voice activation on and nobody activated yet, the second display and the controller
        // are switched back to their default window.
        if (mActivateEnabled && TextUtils.isEmpty(mCurActivated)) {
            if(secondDisplayShowing()) {
                mMeetingSecondDisplay.changeSingleLayout();
            }
            if(mControlMeetingWc != null) {
                mControlMeetingWc.changeWindow(null);
            }
        }
    }

    /**
     * Returns false with no state change when no mic is present. Otherwise it flips the stored
     * state, then updates the window, the engine mute (the inverse of open), speech recognition
     * and the button.
     */
    private boolean realSwitchMic() {
        if (checkNoMic()) {
            return false;
        }
        mConfig.openMic = !mConfig.openMic;
        boolean open = mConfig.openMic;
        LogUtil.i("MeetingActivity", "onClickMic:", open);
        mLocal.setVoiceStatus(open);
        getConferenceManager().muteLocalAudio(!open);
        refreshSpeechRecognize();
        refreshMicBtn();
        return true;
    }
}
