package com.zalmevik.tv.videoconference.activity;

import android.content.DialogInterface;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.rtc.model.SignInModel;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.MultiVideoViewProxy;
import com.zalmevik.meetingboard.JniLib;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.business.IMeetingActivityBusiness;
import com.zalmevik.tv.videoconference.dialog.ImproveCapacityDialog;
import com.zalmevik.tv.videoconference.dialog.MeetingSecondDisplay;
import com.zalmevik.tv.videoconference.dialog.ParticipantDialog;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.dialog.SignInDetialDialog;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.layout.DragRelativeLayout;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.PollCtrlHelper;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.FloatParticipantLayout;
import com.zalmevik.tv.videoconference.widget.GridRelativeLayout;
import com.zalmevik.tv.videoconference.widget.TouchRelativeLayout;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import java.util.ArrayList;
import java.util.List;

public class MeetingActivity extends RtcBaseActivity
        implements ConferenceManager.ConferenceCallback, ConferenceManager.UserChangeEvent,
                   ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback,
                   ConferenceManager.DeviceChangeCallback, DialogInterface.OnDismissListener, IMeetView,
                   ScreenShareDialog.OnButtonClickListener, View.OnClickListener {

    public ConferenceConfig mConfig;
    private final List<Customer> mHideAudioList = new ArrayList<>();

    private IMeetingActivityBusiness mBusiness;

    private boolean mIsVr = false;
    public boolean mIsSigned;
    private String mSignCreatorId;
    private SignInDetialDialog mSignInDetialDialog;
    private RelativeLayout mSignQrLayout;
    private String mRtcUserId;

    /**
     * Set when startComment found no share window, so a later caller can start comments once one
     * exists; cleared on start and on close.
     */
    private boolean mStartCommnet = false;

    Runnable mStartComment;

    /**
     * Comments use the board room code as the room, or the conference id when that code is empty.
     * A missing share window only sets the pending flag. A window that is not yet attached reposts
     * this runnable every 100 ms until it is.
     */
    private void startComment() {
        String boardRoomCode = getConferenceModel().boardRoomCode;
        String roomId = TextUtils.isEmpty(boardRoomCode)
                ? mConfig.conferenceId : boardRoomCode;
        ChatWindowLayout win = getShareWindow();
        if (win == null) {
            LogUtil.i("MeetingActivity", "startComment shareWindow is null");
            mStartCommnet = true;
            return;
        } else if (win.isShareBoard()) {
            LogUtil.i("MeetingActivity", "startComment isShareBoard");
            return;
        } else if (!win.isAttachedToWindow()) {
            // retry once the share window is attached
            mGridRl.removeCallbacks(mStartComment);
            mGridRl.postDelayed(mStartComment, 100);
            return;
        }
        String shareUserId = isSecondShare() ? mMeetingSecondDisplay.getShareUser() : mShareUser;
        // The local user is host of the comment board only when it is the one sharing; the same
        // flag is passed for both role arguments.
        boolean isHostRole = TextUtils.equals(mRtcUserId, shareUserId);
        getConferenceModel().setBoardShareUserId(shareUserId);
        // The first argument is true when the conference is not private.
        win.startComment(!getConferenceManager().isPrivate(mConfig.conferenceId),
                roomId, isHostRole, isHostRole, mLocal.mCustomer.getMeetingNickName(),
                mLocal.mCustomer.getCustomerId(), getSupportFragmentManager());
        mStartCommnet = false;
    }

    /**
     * Clears the pending-start flag first, so a deferred start cannot reopen comments after this
     * close. When there is no share window, nothing else is torn down.
     */
    private void closeComment(boolean keepShareUser) {
        LogUtil.i("MeetingActivity", "closeComment");
        mStartCommnet = false;
        if (!keepShareUser) {
            getConferenceModel().setBoardShareUserId(null);
        }
        ChatWindowLayout window = getShareWindow();
        if (window == null) {
            LogUtil.i("MeetingActivity", "CommentBoardCreate shareWindow is null");
            return;
        }
        mBusiness.closeBoardDialog();
        WhiteBoardProxy.closeBoard();
        // The board layout is removed only from a window that is showing a board share.
        if (window.isShareBoard()) {
            window.removeBoardLayout(getSupportFragmentManager());
        }
        mTouchRl.setVisibility(View.VISIBLE);
    }

    /**
     * While set, the pip window is registered as a forbidden area again after every drag, so the
     * area follows the window's new position; clearing also drops that callback.
     */
    public void refreshCommentFbForbidPip(boolean set) {
        DragRelativeLayout pipView = mPipSmallRl;
        if (pipView == null) {
            return;
        }
        if (set) {
            JniLib.addForbidArea(pipView);
            pipView.setStopMovingCallback(ret -> JniLib.addForbidArea(pipView));
        } else {
            JniLib.removeForbidArea(pipView);
            pipView.setStopMovingCallback(null);
        }
    }

    /**
     * Without mic permission, the permission is refreshed and the mic rechecked, and this method
     * runs again from the check callback. The mic opens only once permission is held and the mic
     * is not reported disconnected.
     */
    private void checkMicPermissionRemind() {
        checkPermissionRemind(ret -> {
            if (!ret) {
                return;
            }
            if (!DeviceStatusManager.get().hasMicPermission()) {
                DeviceStatusManager.get().refreshMicPermission();
                DeviceStatusManager.get().checkMic(true, micNameList -> checkMicPermissionRemind());
            } else if (Boolean.TRUE.equals(mMicDisconnect)) {
                ToastUtil.showTV(getResources().getString(R.string.mic_disconnect));
            } else {
                openOrCloseLocalMic(true);
            }
        }, 5);
    }

    /**
     * A share on the second display takes precedence over the main share window; null when neither
     * exists.
     */
    public ChatWindowLayout getShareWindow() {
        if (isSecondShare()) {
            return mMeetingSecondDisplay.getShareWindow();
        }
        if (mShareWindow != null) {
            return mShareWindow;
        }
        return null;
    }

    /**
     * The dialog is created once and reused, so refreshData runs after every show.
     */
    private void showNoRightCloudRecordDialog() {
        if (mCapacityDialog == null) {
            mCapacityDialog = new ImproveCapacityDialog(this);
        }
        mCapacityDialog.show();
        mCapacityDialog.refreshData(1);
    }

    private String mCloudRecordApplyId;

    /**
     * Answers the stored apply id at most once; clearing it makes repeated calls do nothing until
     * a new id is stored.
     */
    private void cloudRecordApply(boolean allow) {
        if (!TextUtils.isEmpty(mCloudRecordApplyId)) {
            getConferenceManager().responseApply("040600", mCloudRecordApplyId, allow);
            mCloudRecordApplyId = null;
        }
    }

    private void closeSignIn() {
        mIsSigned = false;
        mSignCreatorId = null;
        mSignQrLayout.setVisibility(View.GONE);
        // Clears the manager's shared sign list in place, so every holder of that list sees it
        // empty.
        getConferenceManager().getSignList().clear();
        refreshMenuDialog();
        dismissSignInDialog();
    }

    private void refreshSignInDialog() {
        if (mSignInDetialDialog != null && mSignInDetialDialog.isShowing()) {
            mSignInDetialDialog.refreshList();
        }
    }

    private void dismissSignInDialog() {
        if (mSignInDetialDialog != null && mSignInDetialDialog.isShowing()) {
            mSignInDetialDialog.dismiss();
        }
    }

    /**
     * Duplicates are skipped by equals, so a repeated sign-in event adds the model only once.
     */
    private void addSignModel(SignInModel signInModel) {
        List<SignInModel> signList = getConferenceManager().getSignList();
        if (!signList.contains(signInModel)) {
            signList.add(signInModel);
        }
    }

    /**
     * Authorized users and the creator of the current sign-in may manage it.
     */
    public boolean hasPermissionSignIn() {
        return mLocal.mCustomer.isAuthorized() || TextUtils.equals(mSignCreatorId, mRtcUserId);
    }

    /**
     * Event codes not matched here, and the two matched without an action, leave state unchanged.
     */
    public void applyAction(Parameter.PrivilegeResponse privilegeResponse) {
        LogUtil.d("MeetingActivity", "applyAction:" , privilegeResponse.eventCode , ", param:" , privilegeResponse.eventParam);
        String eventCode = privilegeResponse.eventCode;
        if ("040200".equals(eventCode)) {
            // no action
        } else if ("040400".equals(eventCode)) {
            realSwitchMic();
        } else if ("040500".equals(eventCode)) {
            openOrCloseLocalCamera(true);
        } else if ("040300".equals(eventCode)) {
            getConferenceModel().forceAllowShare(true);
            PairManager.get().sendAction("canSharing", 2);
        } else if ("040600".equals(eventCode)) {
            // no action
        }
    }

    /**
     * The engine and model take a mute flag, the inverse of openMic. The config and local window
     * are updated before the engine call, and the mic button last.
     */
    final void openOrCloseLocalMic(boolean openMic) {
        LogUtil.i("MeetingActivity", "openOrCloseLocalMic:" , openMic);
        mConfig.openMic = openMic;
        mLocal.setVoiceStatus(openMic);
        getConferenceManager().muteLocalAudio(!openMic);
        getConferenceModel().setMuteStatus(!openMic);
        refreshSpeechRecognize();
        refreshMicBtn(openMic);
    }

    /**
     * Local video is started before unmuting. Closing only mutes the video and does not stop the
     * local video.
     */
    private void openOrCloseLocalCamera(boolean openCamera) {
        mConfig.openCamera = openCamera;
        if (openCamera) {
            startLocalVideo();
        }
        getConferenceManager().muteLocalVideo(!openCamera);
    }

    public void onParticipantOption(@ParticipantDialog.Menu int menu) {
        LogUtil.e("MeetingActivity", "onParticipantOption, menu:" , menu);
    }

    /**
     * Ignored for a null window, in VR and under poll control. Mode 0 toggles full screen, mode 1
     * handles focus and full screen, and mode 2 handles pip and the board.
     */
    public void onOneClickWindow(ChatWindowLayout window) {
        LogUtil.i("MeetingActivity", "onClickWindow, isFull:" , mFullScreen , ", window:" , window);
        if (window == null || mIsVr || isPollCtrl()) {
            return;
        }
        switch (mLayoutMode) {
            case 0:
                handleFullScreen(window);
                break;
            case 1:
                // Clicking the enlarged window, or any window in dual mode or full screen, toggles
                // full screen instead of changing focus.
                if (mEnlarge == window || isDualMode() || mFullScreen) {
                    handleFullScreen(window);
                    return;
                }
                if (isFocusMode() && !mFullScreen && !isShareMode()) {
                    ToastUtil.showTV(R.string.focus_click_forbid);
                    return;
                }
                // A window whose customer has camera status 0 cannot be focused outside share and
                // full screen.
                if (!mFullScreen && !isShareMode() && !window.mIsShare &&
                        window.mCustomer != null && window.mCustomer.getCameraStatus() == 0) {
                    ToastUtil.showTV(R.string.disenable_lock_see);
                    return;
                }
                if (!mFullScreen) {
                    setEnlarge(window);
                }
                if (!isSharing()) {
                    boolean isLookHimMode = isLookHimMode();
                    if (isLookHimMode) {
                        clearLookHim();
                    }
                    // The layout is remembered only when leaving a non-look-him layout, so
                    // restoring goes back to the layout before the first focus.
                    if (!isLookHimMode) {
                        rememberLayoutMode();
                    }
                    PairManager.get().sendSet("meeting.control", "localFocus", mEnlarge.mCustomer.getRtcUserId());
                    mEnlarge.mCustomer.setLookHim(true);
                    showIdentification(mEnlarge, true);
                    mEnlarge.setIdentification(getString(R.string.rights_select_video));
                    ToastUtil.showTV(R.string.select_video_tip);

                    if (secondDisplayShowing()) {
                        mMeetingSecondDisplay.changeSingleLayout();
                    }
                }

                refreshLayout(true, true);
                window.requestFocus();
                break;
            case 2:
                if (isWBShareMode() && !isMiaWBSharing()) {
                    ToastUtil.showTV(R.string.not_change_layout);
                } else if (window.getParent() == mPipSmallRl) {
                    // XOR with true toggles which window takes the pip slot.
                    mFlipPip ^= true;
                    notifyPipWindow();
                    changeKeyTipSecond(0);
                } else if (isMiaWBSharing()) {
                    controlButton();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every customer flagged look-him is unflagged and an empty focus is sent. A window shown only
     * as an attendee is also removed and its subscription closed.
     */
    private synchronized void clearLookHim() {
        List<Customer> adderList = getAdderList();
        for (Customer customer : adderList) {
            if (customer.isLookHim()) {
                PairManager.get().sendSet("meeting.control", "localFocus", "");
                customer.setLookHim(false);
                String rtcUserId = customer.getRtcUserId();
                ChatWindowLayout denotedWindow = getWindow(rtcUserId);
                showIdentification(denotedWindow, false);
                if (denotedWindow.isAttendeeShow()) {
                    removeWindow(rtcUserId, false, true);
                    getConferenceManager().closeSubscribe(rtcUserId);
                }
            }
        }
    }

    /**
     * Parent and layout params of the full-screen window, saved on entry and cleared after it is
     * put back.
     */
    private RelativeLayout.LayoutParams mFullScrLp;
    private ViewGroup mFullScrParent;
    private boolean mFullScrRefresh = false;

    /**
     * A null argument forces the exit path. Entering saves the window's parent and layout params
     * before detaching it, so exiting can put it back in the same place.
     */
    private void handleFullScreen(ChatWindowLayout full) {
        LogUtil.i("MeetingActivity", "handleFullScreen, full:" , mFullScreen , ", window:" , full);
        if (full == null) {
            mFullScreen = true;
        }
        if (mFullScreen) {
            mFullScreen = false;
            if (mFullScrWindow == null) {
                return;
            }
            mFullScrWindow.mRender.setZOrderMediaOverlay(false);
            boolean zoom = false;
            if (mFullScrParent != null) {
                Point size = CommonUtils.getScreenSize();
                // The stream is not lowered when a non-base grid cell is taller than half the
                // screen, e.g. a saved height over 540 on a 1080-high screen.
                if (isGridMode() && !isGridBase() && mFullScrLp.height > size.y / 2) {
                    zoom = true;
                }
                if (mEnlarge != mFullScrWindow && !zoom) {
                    changeVideoStream(mFullScrWindow.mCustomer, false);
                }
                if (mEnlarge != null) {
                    changeVideoStream(mEnlarge.mCustomer, true);
                }
                if (isDualMode() && mEnlarge2 != null) {
                    changeVideoStream(mEnlarge2.mCustomer, true);
                }
                ViewUtil.removeParent(mFullScrWindow);
                mFullScrParent.addView(mFullScrWindow, mFullScrLp);
                LogUtil.i("MeetingActivity", "handleFullScreen, full parent:" , mFullScrParent);
                mFullScrParent = null;
                mFullScrLp = null;
                mWindowRv.requestLayout();
            }
            mFullScrWindow.setFocusable(true);
            mFullScrWindow.requestFocus();
            mFullScrWindow = null;
            changeKeyTipSecond(16);
            // A layout refresh deferred during full screen, or an active voice-activation speaker,
            // forces a refresh on exit.
            if (mFullScrRefresh || mActivateEnabled && !TextUtils.isEmpty(mCurActivated)) {
                refreshLayout();
                mFullScrRefresh = false;
            }
        } else {
            // Full screen is refused when only one customer is listed and subtitles are off.
            if (getCustomerList().size() == 1 && !mOpenSubtitle) {
                return;
            }
            Customer customer = full.mCustomer;
            mFullScreen = true;
            changeKeyTipSecond(48);
            if (mEnlarge != null && mEnlarge != full) {
                changeVideoStream(mEnlarge.mCustomer, false);
            }
            changeVideoStream(customer, true);

            mFullScrWindow = full;
            mFullScrLp = (RelativeLayout.LayoutParams) mFullScrWindow.getLayoutParams();
            mFullScrParent = (RelativeLayout) mFullScrWindow.getParent();
            ViewUtil.removeParent(mFullScrWindow);
            // Z-order media overlay puts this render surface above the other video surfaces while
            // it fills the screen.
            mFullScrWindow.mRender.setZOrderMediaOverlay(true);
            mFullScreenRl.removeAllViews();
            mFullScreenRl.addView(mFullScrWindow, getMatchParentLp());
            // Voice activation highlighting is turned off for the full-screen window.
            if (mActivateEnabled) {
                mFullScrWindow.activate(false);
                ToastUtil.showTV(R.string.activate_disable_grid);
            }
        }
        flipImageShow();
        if (mOpenSubtitle && isGridMode()) {
            mSubtitleRl.setVisibility(mFullScreen ? View.GONE : View.VISIBLE);
            mSubtitleSpeakerRl.setVisibility(mFullScreen ? View.VISIBLE : View.GONE);
            onSubtitleMessage(false);
        }
        if (mOpenSubtitle) {
            setSubtitleBottom();
        }
    }

    private void setRemoteViewMode(String rtcUserId) {
        Customer customer = findCustomer(rtcUserId);
        LogUtil.i("MeetingActivity", "setRemoteViewMode userId:" , rtcUserId , ", deviceType:" , customer.deviceType);

        // these device types keep their aspect ratio instead of filling the window
        boolean fit = customer.deviceType == 2 || customer.deviceType == 7
                || customer.deviceType == 4 || customer.deviceType == 6;
        getConferenceManager().setRemoteViewMode(rtcUserId, !fit);
        final MultiVideoViewProxy renderView = getConferenceManager().getProxy(rtcUserId);
        // The scaling mode is applied on the UI thread with the same fit decision passed to the
        // engine.
        runOnUiThread(() -> renderView.setScalingMode(!fit ? HiCloudRTCBase.VideoFillMode.Fill : HiCloudRTCBase.VideoFillMode.Fit));
    }

    /**
     * Toggles focus on the customer; restore is true when it is already focused. New focus is
     * ignored while polling unless layout control is held.
     */
    public void showLookHim(Customer customer) {
        boolean restore = customer.isLookHim();
        boolean dualExtend = secondDisplayShowing();
        if (!restore && isPoll() && !mLayoutControl) {
            LogUtil.w("MeetingActivity", "showLookHim ignore when polling");
            return;
        }
        LogUtil.i("MeetingActivity", "showLookHim customer:" , customer , ", restore:" , restore , ", dualExtend:" , dualExtend);
        if (restore) {
            recoverLayoutMode();
            setEnlarge(null);
        } else {
            if (isPollCtrl()) {
                if (PollCtrlHelper.isLock()) {
                    ToastUtil.showTV(R.string.poll_ctrl_not_support_lock_him);
                    LogUtil.i("MeetingActivity", "PollCtrlHelper isLock");
                    return;
                }
                onPollCtrl(null);
            }

            // The layout is remembered only from a layout that is neither focus nor look-him, so
            // restore returns to the layout before focusing.
            if (!isFocusMode() && !isLookHimMode()) {
                rememberLayoutMode();
            }
            // With the second display extended, the local layout is left as is and the second
            // display switches to a single layout.
            if (!dualExtend) {
                if (isDualMode()) {
                    setLayoutFlag(16);
                }
                setLayoutMode(1);
            }
            clearLookHim();
            if (!dualExtend) {
                setEnlarge(getWindow(customer.getRtcUserId()));
                mEnlarge.setIdentification(getString(R.string.rights_select_video));
            }
        }
        ChatWindowLayout window = getWindow(customer.getRtcUserId());
        if (window.mCustomer == null) {
            window.mCustomer = customer;
        }
        // Flips the flag. The next line reads the new value, so identification shows only when
        // focus was just set.
        window.mCustomer.setLookHim(!customer.isLookHim());
        showIdentification(window, customer.isLookHim());
        if (dualExtend) {
            mMeetingSecondDisplay.changeSingleLayout();
        }
        refreshLayout(true, restore);
        refreshCustomerList(false);

        PairManager.get().sendSet("meeting.control", "localFocus", restore ? "" : customer.getRtcUserId());
    }

    public final List<Customer> mGuestList = new ArrayList<>();

    /**
     * List priority: hidden-audio list, then video wall, then all customers while polling, else
     * guests.
     */
    private List<Customer> getCustomerList() {
        if (mHideAudioWindow) {
            return mHideAudioList;
        }
        if (mVideoWall) {
            return mVideoWallList;
        }
        if (isPoll()) {
            return mAllList;
        } else {
            return mGuestList;
        }
    }
    private final List<Customer> mAllList = new ArrayList<>();
    private final List<Customer> mVideoWallList = new ArrayList<>();

    private boolean mVideoWall;

    @LayoutMode
    private int mLayoutMode = 0;

    /**
     * Empty outside VR. An admin wins, then the sharer while sharing, else the host. A target
     * whose window forbids non-VR is replaced by the local user.
     */
    public String getVirtualShareRtcId() {
        if (!isVr()) {
            return "";
        }
        List<Customer> adderList = getAdderList();
        // The adder list is locked while scanning, so it does not change during iteration.
        synchronized (adderList) {
            for (Customer customer : adderList) {
                if (customer.isAdmin()) {
                    return customer.getRtcUserId();
                }
            }
        }
        String target = getHostRtcUserId();
        if (isSharing()) {
            target = mShareWindow != null ? mShareUser : mMeetingSecondDisplay.getShareUser();
            LogUtil.i("MeetingActivity", "getVirtualShareRtcId sharing:" , target);
        }
        ChatWindowLayout shareWindow = getWindow(target);
        if (shareWindow != null && shareWindow.mForbidNonVr) {
            target = mRtcUserId;
            LogUtil.i("MeetingActivity", "getVirtualShareRtcId forbid to me:" , target);
        }
        return target;
    }

    /**
     * Falls back to the first adder when no host is flagged; null when the list is empty.
     */
    private String getHostRtcUserId() {
        List<Customer> adderList = getAdderList();
        synchronized (adderList) {
            for (Customer customer : adderList) {
                if (customer.isHost()) {
                    return customer.getRtcUserId();
                }
            }
        }
        return adderList.size() > 0 ? adderList.get(0).getRtcUserId() : null;
    }

    private boolean mActivateEnabled = SPUtil.getInstance().isVoiceActivate();

    /**
     * Focus is never offered while sharing. In grid mode it is always offered, otherwise only for
     * a customer not already focused.
     */
    public boolean canFocusTa(Customer customer) {
        if (isSharing()) {
            return false;
        }
        if (isGridMode()) {
            return true;
        }
        return !customer.isLookHim();
    }

    private String mShareUser = "";

    private String mCurActivated = "";

    private boolean mFullScreen = false;

    /**
     * Back closes the first open layer in order: button bar, floating participant list, full
     * screen, then the finish dialog.
     */
    @Override
    public void onBackPressed() {
        if (isShowButtonRl()) {
            controlButton();
        } else if (mFloatParticipantV.showing()) {
            mFloatParticipantV.show(false);
        } else if (mFullScreen) {
            onOneClickWindow(mFullScrWindow);
        } else {
            showMeetingFinishDialog();
        }
    }

    protected FloatParticipantLayout mFloatParticipantV;

    private boolean mOpenSubtitle = false;

    Boolean mMicDisconnect;

    private RelativeLayout mSubtitleSpeakerRl;

    private RelativeLayout mSubtitleRl;

    private boolean mFlipPip = false;

    private FocusKeepRecyclerView mWindowRv;

    private GridRelativeLayout mGridRl;
    private DragRelativeLayout mPipSmallRl;
    private RelativeLayout mFullScreenRl;
    private TouchRelativeLayout mTouchRl;

    private MeetingSecondDisplay mMeetingSecondDisplay;

    private ChatWindowLayout mShareWindow;

    public ChatWindowLayout mLocal;

    private ChatWindowLayout mEnlarge2;
    private ChatWindowLayout mEnlarge;
    private ChatWindowLayout mFullScrWindow;

    private boolean mLayoutControl;
    private boolean mHideAudioWindow;

    private ImproveCapacityDialog mCapacityDialog;
}
