package com.zalmevik.tv.videoconference.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.miaboard.BoardMain;
import com.zalmevik.miaboard.ui.WbBaseFragment;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.business.IMeetingActivityBusiness;
import com.zalmevik.tv.videoconference.business.MeetingBusiness;
import com.zalmevik.tv.videoconference.dialog.InnerSettingDialog2;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.service.ExternalProvider;
import com.zalmevik.tv.videoconference.service.FrontService;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.UsbHidUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.GridRelativeLayout;

import org.greenrobot.eventbus.EventBus;

public class MeetingActivity extends RtcBaseActivity
        implements ConferenceManager.ConferenceCallback, ConferenceManager.UserChangeEvent,
        ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback,
        ConferenceManager.DeviceChangeCallback, DialogInterface.OnDismissListener,
        IMeetView, ScreenShareDialog.OnButtonClickListener, View.OnClickListener {
    private final static String TAG = "MeetingActivity";

    private IMeetingActivityBusiness mBusiness;
    public ConferenceConfig mConfig;
    private String mRtcUserId;

    private GridRelativeLayout mGridRl;
    private ConstraintLayout mRootCl;

    private boolean mIsCustomerService;
    Boolean mMicDisconnect;
    public ChatWindowLayout mLocal;
    private InnerSettingDialog2 mSettingDialog;
    private Fragment mWBFragment;
    private MediaProjectionManager mediaProjectionManager;

    private boolean mReconnectCamera = false;
    private boolean mReconnectMic = false;
    private boolean isFront = false;
    /**
     * Read once when the activity is created; later preference changes are not picked up by this
     * field.
     */
    private boolean mActivateEnabled = SPUtil.getInstance().isVoiceActivate();
    private String mCurActivated = "";

    public String getCurrentActivated() {
        return mCurActivated;
    }

    public boolean isVoiceActivating() {
        return mActivateEnabled;
    }

    public String getRtcUserId() {
        return mRtcUserId;
    }

    @Override
    public void onDeviceChange(String s, HiCloudRTCBase.DeviceType deviceType,
            HiCloudRTCBase.DeviceState deviceState) {
        boolean isCamera =
                deviceType == HiCloudRTCBase.DeviceType.Camera ||
                        deviceType == HiCloudRTCBase.DeviceType.CameraMic;
        boolean isMic =
                deviceType == HiCloudRTCBase.DeviceType.Mic ||
                        deviceType == HiCloudRTCBase.DeviceType.CameraMic ||
                        deviceType == HiCloudRTCBase.DeviceType.SpeakerMic;
        LogUtil.i(TAG, "onDeviceChange:", s, ", ", deviceType, ":", deviceState, ", camera:",
                isCamera, ", mic:", isMic);
        switch (deviceState) {
        case Add:
            if (isCamera) {
                LogUtil.w(TAG, "onDeviceChange, camera, camera change closing:",
                        mCameraChangeClosing);
                if (mConfig.openCamera) {
                    // A camera Add during a switch is only recorded; onCameraChange(false)
                    // performs the reopen once the switch has ended, so the two paths never both
                    // restart video.
                    if (!mCameraChangeClosing) {
                        reOpenCamera();
                    } else {
                        mNeedReopenCameraAfterChange = true;
                    }
                }
            }
            break;
        case Disconnect:
            if (isCamera) {
                if (BaseUtil.isRk3588()) {
                    int id = NumberUtil.str2Int(getConferenceManager().getCurrentCameraId());
                    if (id == 0) {
                        // camera 0 on rk3588 is the hdmi input, not a removable camera
                        LogUtil.w(TAG, "onDeviceChange, ignore rk3588 hdmi camera");
                        return;
                    }
                }
                String tip =
                        getString(R.string.device_type_camera) + getString(R.string.device_state_remove);
                // The camera is closed and mReconnectCamera set so a later Add brings it back; the
                // reminder dialog is only shown while in front.
                openOrCloseLocalCamera(false);
                mReconnectCamera = true;
                runOnUiThread(() -> {
                    if (isFront) {
                        showCameraRemindDialog(tip, false);
                    }
                });
            }
            break;
        default:
            break;
        }
    }

    public void reOpenCamera() {
        // Only a camera closed by a Disconnect is reopened, and only while the activity is in
        // front.
        if (mReconnectCamera) {
            if (!isFront) {
                return;
            }
            LogUtil.i(TAG, "reopenCamera, stack:", BaseUtil.getCallStack());
            // Removing the pending runnable before posting debounces bursts of Add events into one
            // reopen 500 ms after the last one.
            mGridRl.removeCallbacks(reOpenCameraRunnable);
            mGridRl.postDelayed(reOpenCameraRunnable, 500);
        }
    }

    private final Runnable reOpenCameraRunnable;

    public void reOpenMic() {
        // The flag makes this a one-shot reopen per mic loss; it is cleared so a second connect
        // event does not toggle the mic again.
        if (mReconnectMic) {
            openOrCloseLocalMic(true);
            mReconnectMic = false;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (!isTipShowing()) {
            // The tip layout is restored only for key or remote navigation and only if not already
            // showing.
            if (!mRootCl.isInTouchMode()) {
                showTipLayout(true);
            }
        }
    }

    private FrontService.NotificationBinder mNotificationBinder;

    private void startNotificationService() {
        if (BaseUtil.isMeetingBox()) {
            return;
        }
        LogUtil.i(TAG, "startNotificationService");
        bindService(new Intent(this, FrontService.class), mConnection,
                Context.BIND_AUTO_CREATE);
    }

    private void stopNotificationService() {
        // unbindService throws IllegalArgumentException when nothing is bound, as on a meeting box
        // where binding is skipped; the catch keeps teardown going.
        try {
            if (mNotificationBinder != null) {
                // The foreground notification is only closed on API 26 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mNotificationBinder.closeNotification();
                    mNotificationBinder.stopForegroundNotification();
                }
            }
            if (mConnection != null) {
                unbindService(mConnection);
                mNotificationBinder = null;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "stopNotificationService crash:", e.getMessage());
        }
    }

    public boolean canStopShare() {
        ChatWindowLayout shareWindow = getShareWindow();
        if (shareWindow == null) {
            return false;
        }
        // Only the sharer itself or an authorized local user may stop a share; with no share
        // window nothing can be stopped.
        return shareWindow.mCustomer.isLocalUser() ||
                mLocal.mCustomer.isAuthorized();
    }

    @Override
    public boolean canControlBoard() {
        return TextUtils.equals(getConferenceModel().getBoardShareUserId(), mRtcUserId) ||
                mLocal.mCustomer.isAuthorized();
    }

    @Override
    public void onStopBoardShare() {
        Customer shareUser = findCustomer(getConferenceModel().getBoardShareUserId());
        // A local sharer updates its own info; a remote sharer is stopped through a rights request
        // addressed to that user.
        if (shareUser.isLocalUser()) {
            getConferenceManager().applyChangeUserInfo("030700", "");
        } else {
            getConferenceManager().manageUserRight("020403", "",
                    shareUser.getCustomerId(), shareUser.getDeviceType(), shareUser.getDeviceId());
        }
    }

    @Override
    public void onNeedApplyShare() {
        Customer mCustomer = mLocal.mCustomer;
        showRemindDialog(7,
                getString(R.string.dialog_apply_share), confirm -> {
                    if (confirm) {
                        getConferenceManager().requestApply("040300",
                                "");
                        ToastUtil.showTV(R.string.share_request_send);
                    }
                    PairManager.get().sendAction("applyDialog",
                            "3_1");
                });
    }

    @Override
    public void onBoardShareClick() {
        LogUtil.i(TAG, "onBoardShareClick, id:", getConferenceModel().getBoardShareUserId());
        // Taking over while anything else is shared needs confirmation in a private conference and
        // is refused in a public one.
        if (isWBShareMode() || isSharing() || isShareOwnScreen()) {
            Customer shareUser = getConferenceModel().getShareUser();
            String shareTip =
                    shareUser == null ? getString(R.string.share_other) : shareUser.getMeetingNickName();
            if (getConferenceManager()
                    .isPrivate(getConferenceModel().getConferenceId())) {
                showRemindDialog(
                        getString(R.string.stop_other_share_to_start_share, shareTip),
                        positive -> {
                            if (positive) {
                                getConferenceModel().setBoardShareUserId(mRtcUserId);
                                getConferenceManager()
                                        .applyChangeUserInfo("030701", "");
                            }
                        });
            } else {
                ToastUtil.showTV(R.string.share_disable_tips);
            }
        } else {
            getConferenceModel().setBoardShareUserId(mRtcUserId);
            getConferenceManager().applyChangeUserInfo("030701", "");
        }
    }

    @Override
    public void onHdmiShareClick() {
        onHdmiIn();
    }

    @Override
    public void onScreenShareClick() {
        // Matching devices use the local share path instead of a MediaProjection capture request.
        if (TvUtil.isHisense()) {
            if (TvUtil.matchDevice("hi.+v811")) {
                openLocalShare(6, true);
                return;
            }
        }
        requestScreenCapture(true);
    }

    public void refreshBoardPage() {
        if (isMiaWBSharing()) {
            ((WbBaseFragment) mWBFragment).refreshCurrentPage();
        }
    }

    public static void launch(Context context, ConferenceConfig config) {
        LogUtil.w(TAG, "launch:", context);
        // HDMI display is left first so the meeting does not start underneath it.
        HdmiShowActivity.exitHdmi();
        Intent intent = new Intent(context, MeetingActivity.class);
        // Required because context may be a non-Activity context such as a service or the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_jump_meeting", config);
        intent.putExtra("inviter", config.inviter);
        context.startActivity(intent);
    }

    public static boolean exist() {
        return AppExitManager.getInstance().find(MeetingActivity.class) != null;
    }

    private boolean mValidPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate:", savedInstanceState);

        // Keeps the display on for the whole meeting.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // MediaProjectionManager exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaProjectionManager =
                    (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        setContentView(R.layout.activity_meeting);

        mBusiness = new MeetingBusiness(this);
        TvUtil.setMicDevice(null);

        // The UI is built before the restore check so finish() on a killed restore leaves a valid
        // content view.
        initUI();
        // A restore flagged "killed" cannot resume the meeting, so the user is sent back to
        // EnterActivity.
        if (savedInstanceState != null) {
            boolean killed = savedInstanceState.getBoolean("killed");
            if (killed) {
                LogUtil.e(TAG, "onCreate, finish killed");
                startActivity(new Intent(this, EnterActivity.class));
                finish();
                return;
            }
        }
        if (!parseIntent()) {
            return;
        }
        mRtcUserId =
                RtcUserUtil.getRtcUserId(BaseUtil.getDeviceId(), BaseUtil.getDeviceType(),
                        NumberUtil.str2Int(mConfig.userId));
        LogUtil.i(TAG, "initData, local rtcUserId:", mRtcUserId, " - ",
                getConferenceManager().getLocalRtcUserId());

        // An empty adder list means the activity was started without a joined meeting; mValidPage
        // stays false in that case and in the early returns above.
        if (getAdderList().size() == 0) {
            LogUtil.e(TAG, "onCreate, killed wrong start");
            startActivity(new Intent(this, EnterActivity.class));
            finish();
            return;
        }

        mValidPage = true;
        // The board is public exactly when the conference is not private.
        boolean publicBoard = !getConferenceManager().isPrivate(mConfig.conferenceId);
        BoardMain.init(BaseUtil.sApp, mRtcUserId, BaseUtil.getDeviceType(), BaseUtil.getDeviceId(),
                publicBoard);

        // mLocal must be set before initView and initData, which read the local window and
        // customer.
        mLocal = getWindow(mRtcUserId);
        mLocal.mCustomer = getConferenceManager().findCustomer(mRtcUserId);
        LogUtil.i(TAG, "initData, local:", mLocal.mCustomer);

        initView();

        initData();

        mBusiness.onCreate(this);

        EventBus.getDefault().register(this);

        startNotificationService();

        registerReceiver();

        TvUtil.onMeetingStart();
        refreshFinishTimer();
        ExternalProvider.notifyInMeeting();
        UsbHidUtil.get().setReadListener(mUsbHidCallback);
        UsbHidUtil.get().onJoinMeeting(SPUtil.getInstance().getMicType() == 1);

        if (mIsCustomerService) {
            checkPermissionRemind((granted) -> {
                if (mConfig.openCamera) {
                    openOrCloseLocalCamera(true);
                }
                if (mConfig.openMic) {
                    openOrCloseLocalMic(true);
                }
            }, 6);
        }
    }

    public void onMicChange(boolean connected, boolean hasMic) {
        onMicChange(connected, hasMic, true);
    }

    public void onStopMicAvoidConflict() {
        onMicChange(false, false, false);
    }

    /**
     * connected false means a local stop rather than a device event: no user-info update, no
     * toast, and no reopen. onStopMicAvoidConflict uses this to silence audio and mic detection
     * without a reminder.
     */
    private void onMicChange(boolean connected, boolean hasMic, boolean remindMic) {
        LogUtil.e(TAG, "onMicChange, onConnection:", connected, ", hasMic:", hasMic, ", remindMic:",
                remindMic);
        if (connected) {
            mMicDisconnect = !hasMic;
            getConferenceManager().applyChangeUserInfo(
                    hasMic ? "031301" : "031300", "");
        }
        if (!hasMic) {
            // An open mic is switched off and marked for reopen; local audio is stopped in every
            // no-mic case, even when the mic was already closed.
            if (mConfig.openMic) {
                realSwitchMic();
                mReconnectMic = true;
                if (connected) {
                    ToastUtil.showTV(R.string.device_err_mic_disconnect);
                }
            }
            getConferenceManager().stopLocalAudio();
        }

        if (remindMic) {
            micErrorRemind(!hasMic);
        }
        getConferenceManager().enableDetectMic(hasMic);
        // Reopen only once a real device is present again, after detection is re-enabled.
        if (connected && hasMic) {
            reOpenMic();
        }
    }

    private boolean mCameraChangeClosing = false;
    private boolean mNeedReopenCameraAfterChange = false;
    private boolean restoreVideo;

    public void onCameraChange(boolean change) {
        // While the settings dialog is open and a switch is already under way, repeated
        // notifications are ignored so restoreVideo is not overwritten with the already stopped
        // state.
        if (mSettingDialog != null && mSettingDialog.isShowing()) {
            if (mCameraChangeClosing) {
                LogUtil.i(TAG, "onCameraChange settingDialog is showing");
                return;
            }
        }
        LogUtil.e(TAG, "DeviceStatusManager, onCameraChange:", change,
                ", restoreVideo:", restoreVideo, ", needReopen:", mNeedReopenCameraAfterChange);
        // Entering a camera switch remembers whether video was on and stops it; leaving it either
        // runs a reopen deferred by a device Add or restarts video only if it was on before, then
        // clears restoreVideo so a later switch starts fresh.
        mCameraChangeClosing = change;
        if (mCameraChangeClosing) {
            restoreVideo = mConfig.openCamera;
            getConferenceManager().stopLocalVideo();
        } else {
            if (mNeedReopenCameraAfterChange) {
                reOpenCamera();
                mNeedReopenCameraAfterChange = false;
            } else {
                if (restoreVideo) {
                    startLocalVideo();
                }
            }
            restoreVideo = false;
        }
    }
}
