package com.zalmevik.tv.videoconference.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.HdmiUtil;
import com.zalmevik.conference.vr.VirtualSceneData;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.business.PadController;
import com.zalmevik.tv.videoconference.business.VirtualSceneManager;
import com.zalmevik.tv.videoconference.capture.Capture;
import com.zalmevik.tv.videoconference.dialog.DualScreenModeDialog;
import com.zalmevik.tv.videoconference.dialog.MeetingSecondDisplay;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.dialog.VirtualGroupSelectDialog;
import com.zalmevik.tv.videoconference.dialog.VrTipDialog;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.layout.DragRelativeLayout;
import com.zalmevik.tv.videoconference.layout.KeyTipLayout;
import com.zalmevik.tv.videoconference.layout.QrImageLayout;
import com.zalmevik.tv.videoconference.media.ScreenRecorder;
import com.zalmevik.tv.videoconference.util.ChatLayoutHelper;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.OverlayPermissionHelper;
import com.zalmevik.tv.videoconference.util.ScreenCaptureManager;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.FloatParticipantLayout;
import com.zalmevik.tv.videoconference.widget.GridRelativeLayout;
import com.zalmevik.tv.videoconference.widget.MiniMenuLayout;
import com.zalmevik.tv.videoconference.widget.TouchRelativeLayout;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import java.util.TreeMap;

/**
 * Meeting screen. initData registers it with ConferenceManager for conference, chat, user-change
 * and device-change callbacks, and with PadController for pad actions.
 */
public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback,
        ConferenceManager.UserChangeEvent, ChatButtonLayout.ClickListener,
        ConferenceManager.ConferenceChatCallback, ConferenceManager.DeviceChangeCallback,
        DialogInterface.OnDismissListener, IMeetView, ScreenShareDialog.OnButtonClickListener,
        View.OnClickListener {

    public ConferenceConfig mConfig;

    private RelativeLayout mParentRl;
    private ConstraintLayout mRootCl;
    public ChatWindowLayout mLocal;
    private RelativeLayout mFullScreenRl;
    private GridRelativeLayout mGridRl;
    private RelativeLayout mPresenterLargeRl, mPresenterLarge2Rl;
    private DragRelativeLayout mPipSmallRl;
    private DragRelativeLayout mCommentRl;
    /**
     * Speaker id passed back to handleVoiceActivate when VR ends.
     */
    private String mIngoreActivated = "";
    /**
     * Keyed by string, so iteration follows key order, not join order.
     */
    public final TreeMap<String, ChatWindowLayout> mWindows = new TreeMap<>();
    private String mShareUser = "";

    @ChatLayoutHelper.Flag
    public int mLayoutFlag = ChatLayoutHelper.getGridDefault();

    private QrImageLayout mSignQl;
    private RelativeLayout mSignQrLayout;
    private View mCommentIv;
    private boolean mIsVr = false;

    private TextView mDownTimerTv;
    private RelativeLayout mDownTimerLayout;
    private ImageView mLeftImg, mRightImg;
    private ChatWindowLayout mShareWindow;
    private TouchRelativeLayout mTouchRl;
    boolean mDualModeActivate = true;
    private ChatButtonLayout mChatButtonRl;
    private RelativeLayout mButtonRl;//按钮布局主要用于显示、定时隐藏
    private MeetingSecondDisplay mMeetingSecondDisplay;

    private TextView mMeetingIdTv;
    private TextView mMeetingThemeTv;

    private View mGradientView;
    private KeyTipLayout mKeyTipRl;
    private View mHideFocusV;

    private FocusKeepRecyclerView mSubtitleGrilRv;
    private RelativeLayout mSubtitleRl;

    private RelativeLayout mWhiteBoardRl;
    private boolean mCommentStarter;
    private FocusKeepRecyclerView mWindowRv;
    private RelativeLayout mMoreDialogBgRl;
    private HiCloudRTCBase.NetworkQuality mNetStatus = HiCloudRTCBase.NetworkQuality.Excellent;
    private TextView mNetStatusTv;
    private ImageView mNetStatusImg;
    private LinearLayout mNetStatusLayout;
    protected ImageView mLoadingIv;
    protected RelativeLayout mLoadingRl;
    private FocusKeepRecyclerView mSubtitleSpeakerRv;
    private RelativeLayout mSubtitleSpeakerRl;
    private RelativeLayout mVirtualParent;
    private ScreenRecorder.RecorderConnection mRecorderConnection;
    private String mRecorderDir;// 录制目录
    private VirtualGroupSelectDialog mVrGroupSelectDialog;
    private TextView tvToast;
    @Capture
    private int mCapType = -1;
    private ScreenCaptureManager screenCaptureManager;
    private VrTipDialog mVrTipDialog;

    private VirtualSceneData mVrData;
    private MediaProjectionManager mediaProjectionManager;
    private Intent mScreenCaptureIntent;
    protected FloatParticipantLayout mFloatParticipantV;
    private LinearLayout mShareNameLl;
    private TextView mShareNameTv;

    private RelativeLayout mRecordCloudRl;
    private TextView mRecordCloudTv, mCountDownTv;

    private DualScreenModeDialog.DualScreenMode dualScreenMode = DualScreenModeDialog.DualScreenMode.EXTEND;

    private boolean mIsCustomerService;

    private boolean mIsReconnecting;

    private MiniMenuLayout mMiniMenuML;

    /**
     * Posted with a 10 s delay in initData to hide the button bar.
     */
    private final Runnable mHideButtonRunnable;

    private void initUI() {
        mParentRl = findViewById(R.id.rl_root);
        mRootCl = findViewById(R.id.cl_meeting);
        mNetStatusTv = findViewById(R.id.tv_net_status);
        mNetStatusImg = findViewById(R.id.img_net_status);
        mNetStatusLayout = findViewById(R.id.layout_net_status);
        mDownTimerTv = findViewById(R.id.tv_down_timer);
        mDownTimerLayout = findViewById(R.id.layout_down_timer);
        mLeftImg = findViewById(R.id.image_left);
        mRightImg = findViewById(R.id.image_right);
        mGridRl = findViewById(R.id.rl_grid_parent);
        mPresenterLargeRl = findViewById(R.id.fl_presenter_large);
        mPresenterLarge2Rl = findViewById(R.id.fl_presenter_large2);
        mPipSmallRl = findViewById(R.id.rl_pip_small);
        mWindowRv = findViewById(R.id.rv_presenter_window);
        mSubtitleGrilRv = findViewById(R.id.rv_subtitle);
        mSubtitleSpeakerRv = findViewById(R.id.rv_subtitle_speaker);
        mFullScreenRl = findViewById(R.id.rl_full_screen_parent);
        mWhiteBoardRl = findViewById(R.id.rl_white_board);
        mShareNameLl = findViewById(R.id.ll_name_share);
        mShareNameTv = findViewById(R.id.tv_share_name);

        mTouchRl = findViewById(R.id.rl_touch);
        mChatButtonRl = findViewById(R.id.cl_chat_control);
        mButtonRl = findViewById(R.id.rl_chat_control);
        mMeetingIdTv = findViewById(R.id.tv_meeting_id);
        mMeetingThemeTv = findViewById(R.id.tv_meeting_theme);
        mGradientView = findViewById(R.id.view_gradient);
        mKeyTipRl = findViewById(R.id.kt_tip);
        mHideFocusV = findViewById(R.id.v_focus);
        mSubtitleRl = findViewById(R.id.rl_subtitle);
        mSubtitleSpeakerRl = findViewById(R.id.rl_subtitle_speaker);

        mMoreDialogBgRl = findViewById(R.id.rl_more);
        mLoadingIv = findViewById(R.id.img_loading);
        mLoadingRl = findViewById(R.id.layout_loading);

        mVirtualParent = findViewById(R.id.rl_virtual_parent);
        mFloatParticipantV = findViewById(R.id.rl_sub_participant);
        mCountDownTv = findViewById(R.id.tv_count_down);

        mRightImg.setOnClickListener(this);
        mLeftImg.setOnClickListener(this);

        mSubtitleGrilRv.setNestedScrollingEnabled(false);
        mSubtitleSpeakerRv.setNestedScrollingEnabled(false);
        mSubtitleSpeakerRv.setFocusable(false);
        tvToast = findViewById(R.id.tv_vr_toast);
        mSignQrLayout = findViewById(R.id.rl_qr_sign);
        mSignQl = findViewById(R.id.ql_sign_in);

        mRecordCloudRl = findViewById(R.id.rl_record_cloud);
        mRecordCloudTv = findViewById(R.id.tv_record_cloud);

        mCommentRl = findViewById(R.id.rl_comment);
        mCommentIv = findViewById(R.id.iv_comment);

        mMiniMenuML = findViewById(R.id.ml_mini);
        // Checks run in order: reconnecting, comment permission, share window present, share
        // window large. Each failure shows a message or logs, then returns before any state
        // changes.
        mCommentIv.setOnClickListener(v -> {
            if (mIsReconnecting) {
                ToastUtil.showTV(R.string.net_reconnect_tip);
                return;
            }
            int commentPermit = getConferenceModel().getCommentPermit();
            // Permit 3 blocks comments for everyone. Permit 0 blocks them only when the sharer is
            // not the local user.
            boolean noAllowShare = commentPermit == 3;
            ChatWindowLayout shareWindow = getShareWindow();
            if (shareWindow == null) {
                LogUtil.e("MeetingActivity", "shareWindow is empty");
                return;
            }
            boolean localUser = shareWindow.mCustomer.isLocalUser();
            if (noAllowShare || (!localUser && commentPermit == 0)) {
                String content = noAllowShare ? getString(R.string.share_not_allow_comment) :
                        getString(R.string.comment_edit_no_permit);
                showRemindDialog(content, false)
                        .setRemindBtnText(getString(R.string.iknow), null);
                return;
            }
            if (shareWindow != null) {
                // Comments can start only from a share window shown large. A small one gets a
                // reminder instead.
                if (!shareWindow.isLargeWindow()) {
                    showRemindDialog(getString(R.string.comment_in_small_window), false)
                            .setRemindBtnText(getString(R.string.iknow), null);
                    return;
                }
                // A board share is folded in place. Any other share sends a change request and
                // sets mCommentStarter so this device is known as the one that asked.
                if (shareWindow.isShareBoard()) {
                    shareWindow.fold(false, true);
                } else {
                    mCommentStarter = true;
                    getConferenceManager().applyChangeUserInfo("030721", "");
                }
                // Layout flag 64 is switched to mode 2 and the non-full layout redrawn once a
                // comment is started.
                if (mLayoutFlag == 64) {
                    setLayoutMode(2);
                    refreshNoFullLayout();
                }
            }
        });

        mMiniMenuML.setActivity(this);
        mMiniMenuML.setClickListener(this);

        mKeyTipRl.setHeightChangeCallBack(this::changeParticipantVTop);
        // In touch mode the button bar and the comment button are shown at once instead of waiting
        // for key input.
        if (mMiniMenuML.isInTouchMode()) {
            if (isShowButtonRl()) {
                controlButton();
            }
            showCommentBtn(true);
        }
    }

    /**
     * Callbacks are registered before refreshJoinMeetingData so updates it triggers reach this
     * activity. Capture starts here only if the RTC engine is already ready.
     */
    private void initData() {
        boolean dualScreen = showDualScreen();
        LogUtil.w("MeetingActivity", "initData, dualScreen:", dualScreen);
        ConferenceManager manager = getConferenceManager();
        PadController.get().addActionListener(mPadControl);

        manager.addChatCallback(this);
        manager.setConferenceCallback(this);
        manager.addUserChangeCallback(this);
        manager.setDeviceChangeCallback(this);
        manager.setSpeechRecognitionParam();
        showSecondDisplay();
        if (manager.isRtcReady()) initAVCapture();
        refreshJoinMeetingData(false);
        mKeyTipRl.changeFirst(2);

        // Button bar hides on its own after 10 * 1000 ms, i.e. 10 s.
        mButtonRl.postDelayed(mHideButtonRunnable, 10 * 1000);

        // Only D-pad key-down events are consumed, and they bring focus back. Key-ups and all
        // other keys return false and pass on.
        mHideFocusV.setOnKeyListener((v, keyCode, event) -> {
            boolean ret = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        LogUtil.i("MeetingActivity", "hidefocus:", keyCode, ", keyCode -> ", event.getKeyCode());
                        ret = true;
                        resumeFocus();
                        break;
                }
            }
            return ret;
        });
        refreshLocalNetStatus(mNetStatus);
        mChatButtonRl.showButton(showDualScreen(), mIsVr && mVrData != null, canSwitchVr(), mIsCustomerService);
        showParticipant();
        manager.queryVRScenes(false);
        // Created last. onActivityResult checks it for null, so a capture result that arrives
        // earlier is dropped.
        screenCaptureManager = new ScreenCaptureManager(mVirtualParent);
    }

    private void initAVCapture() {
        LogUtil.i("MeetingActivity", "initAVCapture");
        // Posted to the UI thread so callers on any thread can start audio and the mic and camera
        // listeners.
        runOnUiThread(() -> {
            enableLocalAudio();
            DeviceStatusManager.get().listen(micListener, true);
            DeviceStatusManager.get().listen(cameraListener, true);
        });
    }

    /**
     * Needs both the activation flag and a second display. Either being false hides dual-screen
     * features.
     */
    public boolean showDualScreen() {
        return mDualModeActivate && HdmiUtil.hasMultiDisplay();
    }

    private void showVrTipDialog() {
        // Shown at most once at a time: skipped when the tip or the VR group dialog already
        // exists, or when pan-tilt is open.
        if (mIsVr && !TvUtil.openPanTilt() && mVrTipDialog == null && mVrGroupSelectDialog == null) {
            mVrTipDialog = new VrTipDialog(this);
            mVrTipDialog.show();
        }
    }

    public boolean canSwitchVr() {
        // Only the meeting creator may switch VR. The local id is compared as a string with the
        // creator id, rightVrSwitch must be 1, and the device must support VR.
        return TextUtils.equals(mConfig.userId, String.valueOf(getConferenceModel().mCreateCustomerId)) &&
                getConferenceModel().rightVrSwitch == 1 && BaseUtil.supportVR();
    }

    /**
     * refreshLayout is true when the VR state actually changed. Only then are windows updated, the
     * current layout remembered, and the second display reset.
     */
    private void refreshVrMode(boolean refreshLayout) {
        LogUtil.i("MeetingActivity", "refreshVrMode:", mIsVr, ", changed:", refreshLayout);
        mChatButtonRl.showButton(showDualScreen(), mIsVr && mVrData != null, canSwitchVr(), mIsCustomerService);
        refreshMenuDialog();
        if (refreshLayout) {
            for (ChatWindowLayout win : mWindows.values()) {
                win.setIsVr(mIsVr);
                win.setTransparent(mIsVr);
                if (mIsVr) {
                    // In VR each window is detached from its parent so it can be placed again.
                    ViewUtil.removeParent(win);
                }
            }
        }
        if (isShareMode()) {
            if (mIsVr) {
                // Remembering only on a real change keeps repeated calls from saving the VR layout
                // over the one to restore.
                if (refreshLayout) rememberLayoutMode();
                setLayoutMode(2);
                mLayoutFlag = 512;
            } else {
                recoverLayoutMode();
                if (isGridMode()) {
                    // Leaving VR while sharing and landing in grid: a positive capture type gives
                    // mode 1 with flag 48, otherwise mode 2.
                    if (mCapType > 0) {
                        setLayoutMode(1);
                        setLayoutFlag(48);
                    } else {
                        setLayoutMode(2);
                    }
                }
            }
        } else {
            if (mIsVr) {
                if (refreshLayout) {
                    rememberLayoutMode();
                }
                setLayoutMode(0);
            } else if (isFocusMode() || isLookHimMode()) {
                recoverLayoutMode();
                if (isGridMode() || isDualMode() || isPipMode()) {
                    rememberLayoutMode();
                    if (isDualMode()) {//dual要去掉flag
                        this.setLayoutFlag(16);
                    }
                    setLayoutMode(1);
                    refreshLayout();
                }
            } else {
                recoverLayoutMode();
            }
        }
        // VR clears the voice-activated speaker. Non-VR restores mIngoreActivated, releases the
        // virtual scene and hides the VR toast.
        if (mIsVr) {
            handleVoiceActivate(null, false);
            refreshCustomerList(false);
        } else {
            handleVoiceActivate(mIngoreActivated, true);
            VirtualSceneManager.get().release();
            tvToast.setVisibility(View.GONE);
        }
        showParticipant();
        // Local video fills its window in VR and fits it otherwise.
        mLocal.mRender.getRender().setScalingMode(mIsVr ? HiCloudRTCBase.VideoFillMode.Fill : HiCloudRTCBase.VideoFillMode.Fit);
        refreshLayout();
        // Extend mode only. While sharing, the second display is shown again with the share
        // layout. Without sharing it returns to single layout outside VR and is dismissed in VR.
        if (refreshLayout && isDualScreenExtending()) {
            LogUtil.i("MeetingActivity", "refreshVrMode, reset secondDisplay, share:", isSharing(), ", vr:", mIsVr);
            if (isSharing()) {
                _showSecondDisplay();
                if (secondDisplayShowing()) {
                    mMeetingSecondDisplay.refreshShareLayout();
                }
            } else {
                if (!mIsVr) {
                    _showSecondDisplay();
                    if (secondDisplayShowing()) {
                        mMeetingSecondDisplay.changeSingleLayout();
                    }
                } else {
                    dismissSecondDisplay();
                }
            }
        }
        updateHideFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("MeetingActivity", "onActivityResult:", requestCode, " -> ", resultCode, ", ", data);
        if (requestCode == 1) {
            if (OverlayPermissionHelper.isOverlayPermissionEnable(this)) {
                showSecondDisplay();
            }
        } else if (requestCode == 16) {
            if (resultCode == RESULT_OK) {
                mRecorderConnection = new ScreenRecorder.RecorderConnection();
                ScreenRecorder.startRecord(this, mRecorderConnection, resultCode, data, null);
                mScreenCaptureIntent = data;
            }
        } else if (requestCode == 17) {
            if (resultCode == RESULT_OK) {
                if (mediaProjectionManager != null && screenCaptureManager != null) {
                    MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                    screenCaptureManager.screenCapture(mediaProjection);
                }
            }
        } else if (requestCode == 18) {
            if (resultCode == RESULT_OK) {
                mRecorderConnection = new ScreenRecorder.RecorderConnection();
                // Recording directory is worked out once and reused by later recordings. An empty
                // theme falls back to the local nickname plus the launch_meeting text.
                if (mRecorderDir == null) {
                    String ongoingTheme = getConferenceManager().meetingInfo.ongoingTheme;
                    mRecorderDir = ScreenRecorder.getRecordName(TextUtils.isEmpty(ongoingTheme) ?
                            mLocal.mCustomer.getMeetingNickName() + getString(R.string.launch_meeting) : ongoingTheme);
                }
                ScreenRecorder.startRecord(this, mRecorderConnection, resultCode, data, mRecorderDir);
            }

        } else if (requestCode == 32) {
            if (resultCode == RESULT_OK) {
                onScreenShareClick();
            }
        }
    }

    /**
     * Returns early when the mode is unchanged. The one exception is extend mode with the second
     * display not showing, so extend can show it again.
     */
    public void switchDualScreenMode(boolean isExtend) {
        DualScreenModeDialog.DualScreenMode changeMode = isExtend ? DualScreenModeDialog.DualScreenMode.EXTEND
                : DualScreenModeDialog.DualScreenMode.COPY;
        if (dualScreenMode == changeMode && (!isDualScreenExtending() || secondDisplayShowing())) {
            return;
        }
        LogUtil.i("MeetingActivity", "switchDualScreenMode:", changeMode);
        if (changeMode == DualScreenModeDialog.DualScreenMode.COPY) {
            // Share user and window are read before the second display is dismissed. The share is
            // then reopened on the main display.
            String shareUserId = mMeetingSecondDisplay == null ? null : mMeetingSecondDisplay.getShareUser();
            ChatWindowLayout shareWindow = getShareWindow();
            dismissSecondDisplay();
            dualScreenMode = changeMode;
            if (!TextUtils.isEmpty(shareUserId)) {
                setEnlarge(null);
                recoverLayoutMode();
                openShareScreen(shareUserId, true, false);
                if (shareWindow != null && shareWindow.isShareBoard()) {
                    mShareWindow.addCommentLayout(shareWindow);
                }
                mShareWindow.setShareStatus(getConferenceModel().windowShareStatus);
            }
        } else if (changeMode == DualScreenModeDialog.DualScreenMode.EXTEND) {
            String shareUserId = mShareUser;
            // Capture type is saved and set to -1 while the share is closed. It is restored before
            // reopening, so the reopened share keeps the original type.
            int capType = mCapType;
            ChatWindowLayout shareWindow = getShareWindow();
            if (!TextUtils.isEmpty(shareUserId)) {
                setCapType(-1);
                openShareScreen(shareUserId, false, false, false, false);
            }
            dismissSecondDisplay();
            dualScreenMode = changeMode;
            showSecondDisplay();
            checkShowSecondSharing();
            if (!TextUtils.isEmpty(shareUserId)) {
                setCapType(capType);
                openShareScreen(shareUserId, true, false);
                if (shareWindow != null && shareWindow.isShareBoard()) {
                    getShareWindow().addCommentLayout(shareWindow);
                }
                getShareWindow().setShareStatus(getConferenceModel().windowShareStatus);
            }
        }
        // 0: single display, 1: copy, 2: extend
        PairManager.get().sendMeetingControl("dualScreen",
                HdmiUtil.hasMultiDisplay() ? isExtend ? 2 : 1 : 0);
        // Reports whether the second display is really showing after the switch, not which mode
        // was asked for.
        reportSecondDisplay(secondDisplayShowing());
    }

    private void checkShowSecondSharing() {
        // Skipped while a second-display replacement is already running. A substream share passes
        // true and a board-only share passes false.
        if (!secondReplacing()) {
            boolean isSub = !TextUtils.isEmpty(getConferenceModel().getSubStreamUserId());
            boolean isBoard = !TextUtils.isEmpty(getConferenceModel().getBoardShareUserId());
            if (isSub || isBoard) {
                replaceSecondDisplay(true, isSub);
            }
        }
    }

    public boolean isDualScreenExtending() {
        return dualScreenMode == DualScreenModeDialog.DualScreenMode.EXTEND;
    }

}
