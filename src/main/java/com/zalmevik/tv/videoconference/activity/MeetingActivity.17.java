package com.zalmevik.tv.videoconference.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.conference.engine.model.ControlApply;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.im.IMManager;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcErrorHandler;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.PhotoBitmapUtils;
import com.zalmevik.meetingboard.JniLib;
import com.zalmevik.miaboard.event.MBBtnEvent;
import com.zalmevik.miaboard.event.MBFoldEvent;
import com.zalmevik.miaboard.event.MBFoldTapEvent;
import com.zalmevik.miaboard.event.MBLoadingEvent;
import com.zalmevik.miaboard.event.MBNicknameEvent;
import com.zalmevik.miaboard.event.MBSaveBoardEvent;
import com.zalmevik.miaboard.event.MBStartEvent;
import com.zalmevik.miaboard.event.MBToastEvent;
import com.zalmevik.miaboard.event.MBTranslationEvent;
import com.zalmevik.miaboard.ui.WbBaseFragment;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.business.VirtualSceneManager;
import com.zalmevik.tv.videoconference.dialog.InnerSettingDialog2;
import com.zalmevik.tv.videoconference.dialog.PermitsDialog;
import com.zalmevik.tv.videoconference.dialog.SaveImageDialog;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.layout.DragRelativeLayout;
import com.zalmevik.tv.videoconference.util.PollCtrlHelper;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.MiniMenuLayout;
import com.zalmevik.tv.videoconference.widget.TouchRelativeLayout;
import com.prilalio.doodle.api.PrilaLioKit;
import java.util.List;
import java.util.TreeMap;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback,
        ConferenceManager.UserChangeEvent, ChatButtonLayout.ClickListener,
        ConferenceManager.ConferenceChatCallback, ConferenceManager.DeviceChangeCallback,
        DialogInterface.OnDismissListener, IMeetView, ScreenShareDialog.OnButtonClickListener,
        View.OnClickListener {
    private static final String TAG = "MeetingActivity";

    public ConferenceConfig mConfig;

    /**
     * Read once when the activity is created. Later changes to the setting do not reach this
     * instance.
     */
    private boolean mActivateEnabled = SPUtil.getInstance().isVoiceActivate();

    private String mCurActivated = "";

    public ChatWindowLayout mLocal;
    /**
     * Keyed by RTC user id (see the removal of mRtcUserId on leave).
     */
    public final TreeMap<String, ChatWindowLayout> mWindows = new TreeMap<>();
    private ChatWindowLayout mEnlarge;
    private ChatWindowLayout mPip;
    private boolean mFlipPip = false;
    private boolean mIsSharing;

    private String mBoardEnlargeId = "";

    private RelativeLayout mFullScreenRl;
    private TouchRelativeLayout mTouchRl;

    private ConstraintLayout mRootCl;

    private RelativeLayout mWhiteBoardRl;
    private Fragment mWBFragment;
    private boolean mCommentStarter;
    private TextView mShareNameTv;

    private InnerSettingDialog2 mSettingDialog;
    private PermitsDialog mPermitsDialog;
    private ScreenShareDialog mScreenShareDialog;
    private SaveImageDialog mSaveBoardDialog;

    private DragRelativeLayout mPipSmallRl;
    private MiniMenuLayout mMiniMenuML;

    private boolean mIsVr = false;
    public boolean mHaveSendCloudRecordingApply = false;
    private String mRtcUserId;

    private MBTranslationEvent mFoldTranslation;

    /**
     * Builds and shows the MiaBoard whiteboard fragment. Returns at once when isWBShareMode() is
     * already true. Any other board type only logs an error.
     */
    private void startBoard(boolean isAuthorized, boolean inVRMode, boolean isSelfShare) {
        LogUtil.i(TAG, "startBoard ", (isSelfShare ? "v2" : "v1"),
                ", canDraw:", isAuthorized, ", isShareScreen:", mIsSharing);
        if (isWBShareMode()) {
            return;
        }
        // Reuse the container from the layout if it exists. Otherwise create one with the same id
        // so the fragment transaction below can target it.
        if (mWhiteBoardRl == null) {
            mWhiteBoardRl = findViewById(R.id.rl_white_board);
        }
        if (mWhiteBoardRl == null) {
            mWhiteBoardRl = new RelativeLayout(this);
            mWhiteBoardRl.setId(R.id.rl_white_board);
            mFullScreenRl.addView(mWhiteBoardRl, getMatchParentLp());
        }
        // Captured before the board starts so it can be compared with getPollCtrl() further down.
        PollCtrlHelper pollCtrlHelper = getPollCtrl();
        boolean isMiaBoard = getConferenceModel().isMiaBoard;

        boolean inVRScene = VirtualSceneManager.get().inSignMode();
        String shareUserId = getConferenceModel().getBoardShareUserId();
        boolean meShare = mRtcUserId.equals(shareUserId);
        String shareName = findCustomer(shareUserId).getMeetingNickName();
        if (isMiaBoard) {
            if (inVRScene) {
                LogUtil.i(TAG, "startBoard in vr screen");
                // In the virtual scene the board goes into the scene's own parent view, and the
                // board kit is sized to that parent rather than to full screen.
                mWhiteBoardRl = VirtualSceneManager.get().getBoardParent();
                mWhiteBoardRl.setVisibility(View.VISIBLE);
                PrilaLioKit.setSize(mWhiteBoardRl.getWidth(), mWhiteBoardRl.getHeight());
            }
            PrilaLioKit.get().inSignMod = inVRMode;
            String boardSerialNumber = getConferenceModel().boardRoomCode;
            // With no board room code, the conference id is used as the board serial number.
            if (TextUtils.isEmpty(boardSerialNumber)) {
                boardSerialNumber = mConfig.conferenceId;
            }
            // The native layer is enabled only on a Hisense TV when this device shares the board
            // itself.
            JniLib.enable(TvUtil.isHisense() && isSelfShare);

            boolean online = !getConferenceManager().isPrivate(mConfig.conferenceId);
            IMManager.get().setEnv(online, 20000);

            // The board counts as a board share only when no screen share is running. Otherwise it
            // is an annotation layer over the shared screen.
            final boolean isBoardShare = !mIsSharing;
            final boolean defaultFold = true;
            mWBFragment = WhiteBoardProxy.startJhkFragment(boardSerialNumber, isBoardShare,
                    defaultFold,
                    meShare, isAuthorized,
                    mLocal.mCustomer.getMeetingNickName(),
                    mLocal.mCustomer.getCustomerId(), inVRMode, false, isSelfShare);
            mWhiteBoardRl.setFocusable(true);
            mWhiteBoardRl.setFocusableInTouchMode(true);
            // A tap on the board undoes a flipped picture-in-picture, so the board is back in the
            // main area.
            mWhiteBoardRl.setOnClickListener(v -> {
                LogUtil.i(TAG, "onclick whiteboard, flip:", mFlipPip);
                if (mFlipPip) {
                    mFlipPip = false;
                    notifyPipWindow();
                }
            });

            replaceSecondDisplay(false, false);
            ViewUtil.setEmojiCompatText(mShareNameTv, shareName);

            // The small PiP window is marked as an area where the board takes no input. The area
            // is registered again each time the window stops being dragged, so it follows the new
            // position.
            JniLib.addForbidArea(mPipSmallRl);
            mPipSmallRl.setStopMovingCallback(v -> JniLib.addForbidArea(mPipSmallRl));
            // Outside the virtual scene the container is moved to the top of mFullScreenRl. In the
            // scene it keeps the parent set above.
            if (isMiaBoard && !inVRScene) { // in the vr scene the board keeps its own parent
                ViewUtil.removeParent(mWhiteBoardRl);
                mFullScreenRl.addView(mWhiteBoardRl, getMatchParentLp());
            }

            LogUtil.i(TAG, "startBoard in:", mWhiteBoardRl, ", p:", mWhiteBoardRl.getParent());
            // commitNow runs the transaction at once, so the fragment exists before the cast and
            // setFoldTranslation below. The AllowingStateLoss form does not throw if the state was
            // already saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(mWhiteBoardRl.getId(), mWBFragment)
                    .commitNowAllowingStateLoss();
            if (!isMiaBoard) {
                ConstraintLayout.LayoutParams lp =
                        (ConstraintLayout.LayoutParams) mWhiteBoardRl.getLayoutParams();
                if (mIsSharing) {
                    mWhiteBoardRl.requestLayout();
                    return;
                } else {
                    lp.setMargins(0, 0, 0, 0);
                    mWhiteBoardRl.requestLayout();
                }
            } else {
                mWhiteBoardRl.requestLayout();
                ((WbBaseFragment) mWBFragment).setFoldTranslation(mFoldTranslation);
            }

            final boolean showMediaBtn = true;
            boolean canControl = canControlBoard();
            refreshShareBtnStatus(canControl,
                    getString(canControl ? R.string.board_finish : R.string.btn_share_screen));
            // showMediaBtn is true here, so the first call updates the mic button and the second
            // updates the camera button.
            refreshMediaButtonStatus(showMediaBtn, mLocal.mMicOn);
            refreshMediaButtonStatus(!showMediaBtn, mLocal.mCameraOn);

            rememberLayoutMode();

            // A poll controller that differs from the one captured earlier means a poll is
            // running, so its UI is started again on the UI thread.
            if (pollCtrlHelper != null && pollCtrlHelper != getPollCtrl()) { // have poll
                runOnUiThread(this::startPollCtrl);
            }
            if (secondDisplayShowing() && isMiaBoard) {
                replaceSecondDisplay(true, false);
            } else {
                // With voice activation on and a current speaker known, the existing PiP is
                // activated and stays as it is. Without them, the PiP becomes the board sharer's
                // window. A PiP that is also the enlarged window is un-enlarged first.
                if (mActivateEnabled && !TextUtils.isEmpty(mCurActivated)) {
                    if (mPip != null) {
                        LogUtil.i(TAG, "startBoard, activate pip:", mPip);
                        if (mEnlarge == mPip) {
                            setEnlarge(null);
                        }
                        mPip.activate(false);
                    }
                } else {
                    mPip = getWindow(shareUserId);
                }
                mFlipPip = false;
                setLayoutMode(2);
                refreshNoFullLayout();
            }

            // An enlarged window other than the PiP is hidden behind the board. Its remote video
            // is muted and its id kept in mBoardEnlargeId.
            if (mEnlarge != null && mEnlarge != mPip) {
                mBoardEnlargeId = mEnlarge.mCustomer.getRtcUserId();
                getConferenceManager().muteRemoteVideo(mBoardEnlargeId, true);
                mEnlarge.resetRenderedInfo();
            }
            if (mScreenShareDialog != null && mScreenShareDialog.isShowing()) {
                mScreenShareDialog.dismiss();
            }

            refreshCustomerList(false);
            if (isShowButtonRl()) {
                controlButton();
            }

            refreshFinishTimer();
            // Tells the paired device about the board share: 2 when this user shares, 1 when
            // someone else does.
            PairManager.get().sendMeetingControl("shareBoard", meShare ? 2 : 1);
        } else {
            LogUtil.e(TAG, "startBoard, legacy do not support");
        }
    }


    private void clearMbScreen(boolean slef) {
        ChatWindowLayout chatWindowLayout = getShareWindow();
        if (isMiaWBSharing()) {
            ((WbBaseFragment) mWBFragment).clearScreen(slef);
        } else if (chatWindowLayout != null && chatWindowLayout.isShareBoard()) {
            chatWindowLayout.clearMbScreen(slef);
        }
    }

    private void refreshMediaButtonStatus(boolean showMic, boolean enable) {
        if (isMiaWBSharing()) {
            ((WbBaseFragment) mWBFragment).refreshMediaButtonStatus(showMic, enable);
        }
    }


    private void showPermitsDialog() {
        if (mPermitsDialog == null) {
            mPermitsDialog = new PermitsDialog(this);
        }
        mPermitsDialog.show();
        mPermitsDialog.refreshData();
    }

    /**
     * bitmaps must not be empty; onMBSaveImage checks this. A single page is saved directly. On a
     * screen-share annotation it is first combined with the shared video frame. Several pages open
     * the dialog so the user can choose.
     */
    private void showSaveDialog(List<MBSaveBoardEvent.BitmapBean> bitmaps) {
        if (mSaveBoardDialog == null) {
            mSaveBoardDialog = new SaveImageDialog(this);
        }
        if (bitmaps.size() == 1) {
            Bitmap boardBitmap = bitmaps.get(0).bitmap;
            ChatWindowLayout chatWindowLayout = getShareWindow();
            if (chatWindowLayout != null && chatWindowLayout.isShareBoard()) {
                Bitmap bitmap = PhotoBitmapUtils.toConfirmBitmap(chatWindowLayout.getTextureBitmap(), boardBitmap);
                mSaveBoardDialog.saveOneImage(bitmap, true);
            } else {
                mSaveBoardDialog.saveOneImage(boardBitmap);
            }
        } else {
            mSaveBoardDialog.show();
            mSaveBoardDialog.refreshData(bitmaps, mLocal.mCustomer.customerId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMBToast(MBToastEvent event) {
        LogUtil.i(TAG, "onMBToast:", event.text);
        // Board toasts and loading states are not shown while mIsVr is set.
        if (!mIsVr) {
            ToastUtil.showTV(event.text);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMBLoading(MBLoadingEvent event) {
        LogUtil.i(TAG, "onMBLoading:", event.loading);
        if (!mIsVr) {
            setLoading(event.loading);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMBSaveImage(MBSaveBoardEvent event) {
        LogUtil.i(TAG, "onMBSaveImage");
        // A null or empty list means there is nothing to save. The user is told and the board page
        // is refreshed.
        if (event.bitmaps == null || event.bitmaps.size() == 0) {
            ToastUtil.showTV(R.string.no_board_need_save);
            refreshBoardPage();
            return;
        }
        showSaveDialog(event.bitmaps);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMBFoldTap(MBFoldTapEvent event) {
        LogUtil.i(TAG, "onMBFoldTap");
        // In touch mode the fold tap shows the comment button. With remote control it goes to the
        // button bar instead.
        if (mMiniMenuML.isInTouchMode()) {
            showCommentBtn(true);
        } else {
            controlButton();
        }
        if (isComment() && !isSecondShare()) {
            onOneClickWindow(getShareWindow());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMBStartEvent(MBStartEvent event) {
        LogUtil.i(TAG, "onMBStartEvent");
        String starterUserId = getConferenceModel().getBoardShareUserId();
        Customer starterCustomer = findCustomer(starterUserId);
        // The starter or the local customer may not be known yet. Then the event is dropped.
        if (mLocal.mCustomer == null || starterCustomer == null) {
            return;
        }
        if (mIsSharing) {
            ChatWindowLayout shareWindow = getShareWindow();
            if (shareWindow != null) {
                shareWindow.setEnableBoardEdit(getConferenceModel().enableBoardEdit, true);
                // On a screen-share annotation, the panel stays open only for the device that
                // started commenting. mCommentStarter applies to one start event only.
                shareWindow.fold(!mCommentStarter, true);
                shareWindow.setEditName(getConferenceModel().showBoardEditName);
                mCommentStarter = false;
            }
        } else {
            WbBaseFragment wbBaseFragment = (WbBaseFragment) mWBFragment;
            wbBaseFragment.setStarterName(starterCustomer.getMeetingNickName());
            setEnableBoardEdit(getConferenceModel().enableBoardEdit, true);
            // Only the starter or an authorized local user gets the close-board control.
            boolean canControl = starterCustomer.isLocalUser() || mLocal.mCustomer.isAuthorized();
            updateMbCloseBoard(canControl);
        }
    }

    /**
     * No thread mode is given, so this runs on the thread that posted the event.
     */
    @Subscribe
    public void onMBBtn(MBBtnEvent event) {
        int type = event.type;
        LogUtil.i(TAG, "onMBBtn, type:", type);
        // 0 closes, 1 opens permissions, 3 clears comments, 4 toggles the button bar, 5 camera, 6
        // mic. Other types are ignored.
        if (type == 0) { // close board
            if (event.closeDirectly) {
                onStopBoardShare();
            } else {
                showRemindDialog(3,
                        getString(R.string.cancel_share_board_ask), 0, aBoolean -> {
                            if (aBoolean) {
                                onStopBoardShare();
                            }
                        });
            }
        } else if (type == 1) {
            showPermitsDialog();
        } else if (type == 4) {
            controlButton();
        } else if (type == 6) {
            onClick("mic");
        } else if (type == 5) {
            onClick("camera");
        } else if (type == 3) { // clear comments
            showRemindDialog(3, getString(
                    event.clearType == 1
                            ? R.string.clear_myself_comment_tip
                            : R.string.clear_all_comment_tip),
                    0, aBoolean -> {
                        if (aBoolean) {
                            // clearType 1 shows the "own comments" tip and passes false. Any other
                            // clear type passes true.
                            clearMbScreen(event.clearType != 1);
                        }
                    });
        }
    }

    @Subscribe
    public void onMBPanelFold(MBFoldEvent event) {
        boolean fold = event.fold;
        LogUtil.i(TAG, "onMBPanelFold, fold:", fold);
        onBoardPanelFold(fold);
    }

    @Subscribe
    public void onMBNickname(MBNicknameEvent event) {
        // The text view is held by reference and may already be gone. The event is then ignored.
        if (event == null || event.tvRef == null || event.tvRef.get() == null) return;
        ViewUtil.setEmojiCompatText(event.tvRef.get(), event.text);
    }

    @Subscribe
    public void onMBTranlationEvent(MBTranslationEvent event) {
        mFoldTranslation = event;
    }

    public void onBoardPanelFold(boolean fold) {
        if (!fold && isShowButtonRl()) {
            controlButton();
        }
        if (mIsSharing) {
            showCommentBtn(fold);
        }
        // The touch overlay is hidden on every fold change, folded or not.
        mTouchRl.setVisibility(View.GONE);
    }

    @Override
    public void onCustomerPrivilegeApplyResponse(Parameter.PrivilegeResponse privilegeResponse,
                                                 Parameter.ComCustomerInfo customerInfo) {
        boolean agree = privilegeResponse.resultCode == 0;
        LogUtil.d(TAG, "onCustomerPrivilegeApplyResponse:",
                privilegeResponse.eventCode, ", result:", privilegeResponse.resultCode);

        Customer customer = findCustomer(customerInfo);
        // A customer that cannot be found is treated as the host (role 1).
        boolean isHost = customer == null || customer.getRole() == 1;
        String applyPeople = getString(isHost ? R.string.host : R.string.admin);
        String eventCode = privilegeResponse.eventCode;
        // Stays empty for event codes not listed, including cloud record, so the toast then names
        // no type.
        String applyTypeName = "";
        if ("040200".equals(eventCode)) {
            applyTypeName = getString(com.zalmevik.conferencebase.R.string.apply_type_record_s);
        } else if ("040400".equals(eventCode)) {
            applyTypeName = getString(com.zalmevik.conferencebase.R.string.apply_type_audio_s);
        } else if ("040300".equals(eventCode)) {
            applyTypeName = getString(com.zalmevik.conferencebase.R.string.apply_type_share_s);
        } else if ("040500".equals(eventCode)) {
            applyTypeName = getString(com.zalmevik.conferencebase.R.string.apply_type_video_s);
        }
        // An approved cloud record request marks mHaveSendCloudRecordingApply. Result 100043 means
        // the request type is unsupported. Every other result gets a toast.
        if (agree && "040600".equals(eventCode)) {
            ToastUtil.showTV(getString(R.string.have_start_cloud_record, applyPeople));
            mHaveSendCloudRecordingApply = true;
        } else if (privilegeResponse.resultCode == 100043) {
            showRemindDialog(getString(R.string.request_apply_unsupported), false);
        } else {
            String rejectInfo = getString(R.string.request_apply_response,
                    applyPeople, getString(agree ? R.string.agree : R.string.no_agree), applyTypeName);
            ToastUtil.showTV(rejectInfo);
        }
        // Runs for any approval, whichever message was shown above.
        if (agree) {
            applyAction(privilegeResponse);
        }
    }

    @Override
    public void onCustomerPrivilegeApplyBroadcast(Parameter.PrivilegeBroadcast privilegeBroadcast,
                                                  Parameter.ComCustomerInfo customerInfo) {
        // Codes not listed keep type 3, the same as record.
        int type = 3;
        switch (privilegeBroadcast.eventCode) {
            case "040200": // record
                type = 3;
                break;
            case "040400": // audio
                type = 1;
                break;
            case "040500": // video
                type = 4;
                break;
            case "040300": // share
                type = 2;
                break;
            case "040600": // cloud record
                type = 5;
                break;
        }
        ControlApply temp = new ControlApply(type, findCustomer(privilegeBroadcast.applyCustomerInfo));
        LogUtil.w(TAG, "onCustomerPrivilegeApplyBroadcast remove:", temp);
        getConferenceModel().removeApply(temp);
    }

    @Override
    public void onMeetingPrivilegeManageResponse(Parameter.PrivilegeResponse privilegeResponse) {
        String eventCode = privilegeResponse.eventCode;
        int errorCode = privilegeResponse.resultCode;
        LogUtil.d(TAG, "OnMeetingPrivilegeManageResponse:", eventCode, ", result:",
                errorCode, ", eventParam:", privilegeResponse.eventParam,
                ", resultDetail:", privilegeResponse.resultDetail);
        // This callback may arrive off the UI thread, so finish() is posted to it. The local
        // window is taken out of mWindows first.
        if ("010300".equals(eventCode)) {
            mWindows.remove(mRtcUserId);
            runOnUiThread(this::finish);
        } else if ("010401".equals(eventCode)
                || "010402".equals(eventCode)
                || "010400".equals(eventCode)) {
            if (errorCode == 100042) {
                ToastUtil.showTV(R.string.mute_mode_not_allowed);
            }
        } else if ("011301".equals(eventCode) && errorCode != 0) {
            ToastUtil.showTV(RtcErrorHandler.error2String(errorCode));
            if (mSettingDialog != null && mSettingDialog.isShowing()) {
                // The settings dialog is refreshed 200 ms after the failure toast. It is not
                // refreshed at once.
                mRootCl.postDelayed(() -> mSettingDialog.refreshData(), 200);
            }
        } else if ("011901".equals(eventCode) && errorCode != 0) {
            ToastUtil.showTV(R.string.launch_check_in_unsuccessfully);
        } else if ("011900".equals(eventCode) && errorCode != 0) {
            ToastUtil.showTV(R.string.end_check_in_unsuccessfully);
        } else if ("010500".equals(eventCode)) {
            refreshOptionDialog();
        } else if ("012202".equals(eventCode) && errorCode != 0) {
            ToastUtil.showTV(R.string.cloud_record_unsuccessfully);
        } else {
            // Any other event with result 0 shows nothing.
            if (errorCode != 0) {
                ToastUtil.showTV(RtcErrorHandler.error2String(errorCode));
            }
        }
    }
}
