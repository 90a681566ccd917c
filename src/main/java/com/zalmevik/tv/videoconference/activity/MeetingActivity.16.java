package com.zalmevik.tv.videoconference.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.entity.SubtitleModel;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.rtc.model.SignInModel;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.meetingboard.JniLib;
import com.zalmevik.miaboard.ui.WbBaseFragment;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.business.IMeetingActivityBusiness;
import com.zalmevik.tv.videoconference.business.VirtualSceneManager;
import com.zalmevik.tv.videoconference.dialog.ChatDialog;
import com.zalmevik.tv.videoconference.dialog.MeetingSecondDisplay;
import com.zalmevik.tv.videoconference.dialog.PermitsDialog;
import com.zalmevik.tv.videoconference.dialog.SaveImageDialog;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.layout.DragRelativeLayout;
import com.zalmevik.tv.videoconference.util.PollCtrlHelper;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.TouchRelativeLayout;

/**
 * Meeting screen that receives conference, chat, device and user-change callbacks and switches the
 * layout between video windows, remote screen share and the whiteboard.
 */
public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback,
        ConferenceManager.UserChangeEvent, ChatButtonLayout.ClickListener,
        ConferenceManager.ConferenceChatCallback, ConferenceManager.DeviceChangeCallback,
        DialogInterface.OnDismissListener, IMeetView, ScreenShareDialog.OnButtonClickListener,
        View.OnClickListener {

    private ConstraintLayout mRootCl;
    private TouchRelativeLayout mTouchRl;
    private DragRelativeLayout mPipSmallRl;
    private RelativeLayout mFullScreenRl;
    private ChatWindowLayout mPip;
    private ChatWindowLayout mShareWindow;
    private String mRtcUserId;
    private String mShareUser = "";
    @LayoutMode
    private int mLayoutMode = 0;
    /**
     * 当前共享用户
     */
    private Customer mMasterShareCustomer;
    private String mMasterShareRtcId;
    private RelativeLayout mWhiteBoardRl;
    private Intent mScreenCaptureIntent;
    private Fragment mWBFragment;
    private boolean mIsSharing;
    private boolean misShareScreen;
    private String lastSignSender;

    private SaveImageDialog mSaveBoardDialog;
    private TextView mShareNameTv;

    private String mBoardEnlargeId = "";
    private IMeetingActivityBusiness mBusiness;
    //聊天
    private ChatDialog mChatDialog;
    private MeetingSecondDisplay mMeetingSecondDisplay;

    private boolean mOpenSubtitle = false;

    private PermitsDialog mPermitsDialog;

    /**
     * Pushes a renamed user into every place that shows a copy of the name: share window,
     * whiteboard header, subtitles, second display and comment window.
     */
    private void changeName(String rtcId, String name) {
        // The share window is renamed only for the user who is sharing. Otherwise, in whiteboard
        // mode, the board header is renamed.
        if (isShareMode() && rtcId.equals(mShareUser)) {
            mShareWindow.setName(name);
        } else if (isWBShareMode()) {
            boolean isBroadCustomer = rtcId.equals(getConferenceModel().getBoardShareUserId());
            if (getConferenceModel().isMiaBoard) {
                if (isMiaWBSharing()) {
                    final Customer customer = findCustomer(rtcId);
                    if (customer.isLocalUser() || isBroadCustomer) {
                        ((WbBaseFragment) mWBFragment).updateName(rtcId.equals(mRtcUserId), name);
                        if (isBroadCustomer) {
                            ViewUtil.setEmojiCompatText(mShareNameTv, name);
                        }
                    }
                }
            } else {
                if (isBroadCustomer) {
                    ((TextView) (mWBFragment.getView().findViewById(R.id.tv_name))).setText(name);
                }
            }
        }

        // Subtitle entries keep their own copy of the name, so each entry is rewritten and the
        // subtitles are rendered again.
        if (mOpenSubtitle) {
            for (SubtitleModel subtitleModel : getConferenceManager().getSubtitleList()) {
                if (rtcId.equals(subtitleModel.mRtcId)) {
                    subtitleModel.customerName = name;
                }
            }
            onSubtitleMessage(false);
        }

        refreshSecondDisplayInfo(rtcId, name);
        if (isComment()) {
            getShareWindow().updateName(rtcId.equals(mRtcUserId), name);
        }
    }

    /**
     * Does nothing without a second display. An empty name never overwrites the share name shown
     * there.
     */
    private void refreshSecondDisplayInfo(final String rtcId, final String name) {
        if (mMeetingSecondDisplay == null) {
            return;
        }
        if (TextUtils.equals(rtcId, mMeetingSecondDisplay.getShareUser())) {
            if (!TextUtils.isEmpty(name)) {
                mMeetingSecondDisplay.setShareName(name);
            }
        } else if (TextUtils.equals(rtcId, mMeetingSecondDisplay.getUser())) {
            mMeetingSecondDisplay.refreshUser();
        }
    }

    /**
     * Dispatches server broadcasts by event code. The callback may arrive off the UI thread, so
     * view work is posted with runOnUiThread.
     */
    @Override
    public void onCustomerInfoUpdateBroadcast(final Parameter.CustomerInfoUpdateBroadcast broadcast) {
        // Stays "" when the broadcast names no applying customer. Cases that need a user test for
        // that.
        String eventId = "";
        if (broadcast.applyCustomerInfo != null) {
            final Parameter.ComCustomerInfo applyCustomerInfo = broadcast.applyCustomerInfo;
            eventId = RtcUserUtil.getRtcUserId(applyCustomerInfo.deviceId,
                    applyCustomerInfo.deviceType, applyCustomerInfo.customerId);
        }
        LogUtil.i("MeetingActivity", "onInfoPriBroadcast, broadcast:", broadcast.eventCode
                , ", apply by:", eventId, " eventParam:",
                broadcast.eventParam, ", boardEditList:", broadcast.boardEditList);
        switch (broadcast.eventCode) {
            // nick name changed
            case "030100":
                LogUtil.i("MeetingActivity", "onInfoPriBroadcast modify my name:", broadcast.eventParam);
                String newName = RtcUserUtil.resolveParam(broadcast.eventParam, "meeting_nick_name");
                // Without an applying customer no name is changed, but the lists below are still
                // refreshed.
                if (!TextUtils.isEmpty(eventId)) {
                    final Customer customer = findCustomer(eventId);
                    customer.setMeetingNickName(newName);
                    getWindow(eventId).setName(newName);
                    changeName(eventId, newName);
                    if (customer.isLocalUser()) {
                        getConferenceManager().updateQosReportInfo(newName);

                        if (isShareMode()) {
                            mShareWindow.setWaterMarkText(getWaterMarkText());
                        } else if (secondDisplayShowing()) {
                            mMeetingSecondDisplay.showWaterMark();
                        }
                    }
                }
                runOnUiThread(() -> {
                    refreshCustomerList(false);
                    if (mChatDialog != null) {
                        mChatDialog.refreshData();
                    }
                    refreshSignInDialog();
                });
                break;
            // white board opened
            case "030701":
                // The video wall ignores board events. The return leaves the whole callback.
                if (isVideoWall()) {
                    return;
                }
                if (!TextUtils.isEmpty(eventId) && !VirtualSceneManager.get().inSignMode()) {
                    ToastUtil.showTV(getString(R.string.open_share, RtcUserUtil.getRoleOrNick(findCustomer(eventId))));
                }
                // en_board_edit of 1 turns board editing on for this device.
                final boolean noEdit = RtcUserUtil.resolveParamInt(broadcast.eventParam, "en_board_edit") == 1;
                setEnableBoardEdit(noEdit, false);

                final String boardSdk = RtcUserUtil.resolveParam(broadcast.eventParam, "board_sdk");
                final int boardEdit = RtcUserUtil.resolveParamInt(broadcast.eventParam, "current_edit_control");
                // Permit 1 means only the users in boardEditList may edit, so the list is applied
                // only then. 030704, 030703 and 030702 below set 2, 1 and 0.
                if (boardEdit == 1) {
                    updateUserWbPermit(broadcast.boardEditList);
                }
                getConferenceModel().setCommentPermit(boardEdit);
                getConferenceModel().editControlLimit = RtcUserUtil.resolveParamInt(broadcast.eventParam, "edit_control_limit");
                // A board_sdk of "jhk" marks the board as a Mia board.
                final boolean isMiaBoard = TextUtils.equals("jhk", boardSdk);
                getConferenceModel().isMiaBoard = isMiaBoard;
                final String boardRoomCode = RtcUserUtil.resolveParam(broadcast.eventParam, "board_room_code");
                getConferenceModel().boardRoomCode = boardRoomCode;
                getConferenceModel().setBoardShareUserId(eventId);
                // eventId is reassigned above, so the lambda needs this final copy.
                final String shareBoardRtcId = eventId;

                final String miaBoardVer = RtcUserUtil.resolveParam(broadcast.eventParam, "ver");
                // The board is ours when the sharer is the local user. A ver of "v2" selects the
                // v2 Mia board.
                runOnUiThread(() -> startBoard(TextUtils.equals(shareBoardRtcId, mRtcUserId),
                        TextUtils.equals("v2", miaBoardVer)));
                break;
            // white board closed
            case "030700":
                if (isVideoWall()) {
                    return;
                }
                // A not_remind of 0 means the close toast is shown.
                int notRemind = RtcUserUtil.resolveParamInt(broadcast.eventParam, "not_remind");
                boolean needRemind = notRemind == 0;
                if (!TextUtils.isEmpty(eventId) && needRemind && !VirtualSceneManager.get().inSignMode()) {
                    ToastUtil.showTV(getString(R.string.close_share, RtcUserUtil.getRoleOrNick(findCustomer(eventId))));
                }
                closeShareBoard();
                break;
            // share opened
            case "030601":
            case "030501":
                if (isVideoWall()) {
                    return;
                }
                // Set before the own-screen return. closeShareBoard reads it to keep the board
                // share user and to stop before restoring the layout.
                mIsSharing = true;
                //本地共享屏幕
                if (isShareOwnScreen()) {
                    refreshShareBtnStatus(true);
                    getConferenceManager().startShareLocalScreen(mScreenCaptureIntent);
                    return;
                }
                // 030501 is a screen share with comment permits. 030601 skips them and forces
                // permit 3.
                misShareScreen = "030501".equals(broadcast.eventCode);
                final String maybeFullPacket = broadcast.eventParam;
                if (misShareScreen) {
                    final boolean noScreenEdit = RtcUserUtil.resolveParamInt(broadcast.eventParam, "en_board_edit") == 1;
                    setEnableBoardEdit(noScreenEdit, false);
                    final int screenCommentPermit = RtcUserUtil.resolveParamInt(broadcast.eventParam,
                            "current_edit_control");
                    if (screenCommentPermit == 1) {
                        updateUserWbPermit(broadcast.boardEditList);
                    }
                    getConferenceModel().setCommentPermit(screenCommentPermit);
                    final int editName = RtcUserUtil.resolveParamInt(broadcast.eventParam, "editor_name");
                    getConferenceModel().showBoardEditName = editName == 1;

                    final int masterCustomerId = RtcUserUtil.resolveParamInt(maybeFullPacket, "master_customer_id");
                    // A master_customer_id of 0 means the field is absent, and mMasterShareRtcId
                    // keeps its previous value.
                    if (masterCustomerId != 0) {
                        final int masterDeviceType = RtcUserUtil.resolveParamInt(maybeFullPacket, "master_device_type");
                        final String masterDeviceId = RtcUserUtil.resolveParam(maybeFullPacket, "master_device_id");
                        mMasterShareRtcId = RtcUserUtil.getRtcUserId(masterDeviceId,
                                masterDeviceType, masterCustomerId);
                    }
                } else {
                    getConferenceModel().setCommentPermit(3);
                }

                // switch_share 0 is a plain share and lets openShareScreen remind. For any other
                // value that reminder is suppressed and a switch toast is shown: 1 means someone
                // started a new share, anything else means a new share ended yours.
                final int switchShare = RtcUserUtil.resolveParamInt(maybeFullPacket, "switch_share");
                getConferenceModel().setSubStreamUserId(eventId);
                openShareScreen(eventId, true, switchShare == 0);
                if (switchShare != 0) {
                    ToastUtil.showTV(getString(switchShare == 1 ? R.string.someone_start_new_share : R.string.someone_start_new_to_finish_yours_share,
                            RtcUserUtil.getRoleOrNick(mMasterShareCustomer)));
                }
                break;
            // share closed
            case "030500":
            case "030600":
                // These reuse the variables declared in the 030700 case. Switch cases share one
                // scope, so they are assigned, not redeclared.
                notRemind = RtcUserUtil.resolveParamInt(broadcast.eventParam, "not_remind");
                needRemind = notRemind == 0;
                getConferenceModel().setSubStreamUserId(null);
                openShareScreen(eventId, false, needRemind);
                break;
            // Everyone may edit: permit 2, and editing is on.
            case "030704":
                setEnableBoardEdit(true, false);
                getConferenceModel().setCommentPermit(2);
                break;
            // Only the listed users may edit: permit 1.
            case "030703":
                getConferenceModel().setCommentPermit(1);
                updateUserWbPermit(broadcast.boardEditList);
                LogUtil.d("MeetingActivity", "mBoardUserInfos:", broadcast.boardEditList);
                break;
            // No one may edit: permit 0, and editing is off.
            case "030702":
                getConferenceModel().setCommentPermit(0);
                setEnableBoardEdit(false, false);
                break;
            // 030706 and 030705 switch local editing on or off without touching the permit.
            case "030706":
                setEnableBoardEdit(true, false);
                break;

            case "030705":
                setEnableBoardEdit(false, false);
                break;
            // board edit state
            case "030730":
                final int screenCommentPermit = RtcUserUtil.resolveParamInt(broadcast.eventParam,
                        "current_edit_control");
                if (screenCommentPermit == 1) {
                    updateUserWbPermit(broadcast.boardEditList);
                }
                boolean screenEdit = screenCommentPermit == 2;
                // Only called when the state really changes, because each call shows a toast when
                // the sharer is remote.
                if (getConferenceModel().enableBoardEdit ^ screenEdit) {
                    setEnableBoardEdit(screenEdit, false);
                }
                getConferenceModel().setCommentPermit(screenCommentPermit);
                final int editName = RtcUserUtil.resolveParamInt(broadcast.eventParam, "editor_name");
                getConferenceModel().showBoardEditName = editName == 1;
                if (getShareWindow() != null) {
                    getShareWindow().setEditName(getConferenceModel().showBoardEditName);
                }
                break;
            // video insert
            case "031401":
            case "031400":
                // 031401 sets 1, 031400 sets 0.
                findCustomer(eventId).videoInsert = "031401".equals(broadcast.eventCode) ? 1 : 0;
                runOnUiThread(() -> {
                    refreshCustomerList(false);
                });
                break;
            // audio insert
            case "031301":
            case "031300":
                findCustomer(eventId).audioInsert = "031301".equals(broadcast.eventCode) ? 1 : 0;
                runOnUiThread(() -> {
                    refreshCustomerList(false);
                });
                break;
            case "031900":
                final String eventName = RtcUserUtil.resolveParam(broadcast.eventParam, "eventParam");
                if ("CaptureScreen".equals(eventName)) {
                    captureScreen(false);
                } else if ("SignSuccess".equals(eventName)) {
                    final String shareCode = RtcUserUtil.resolveParam(broadcast.eventParam, "shareCode");
                    // The first shareCode is remembered, and repeats from it do nothing. A
                    // different sender triggers signSuccess on the main thread after 2000 ms. For
                    // example, A then A does nothing, while A then B fires once. lastSignSender
                    // stays A, so a later C fires too. It is cleared in closeShareBoard.
                    if (TextUtils.isEmpty(lastSignSender) || TextUtils.equals(lastSignSender, shareCode)) {
                        lastSignSender = shareCode;
                    } else {
                        TaskService.getInstance().postTaskInMain(() -> VirtualSceneManager.get().signSuccess(), 2000);
                    }
                }

                break;
            // sign in
            case "032000":
            case "032001":
                final SignInModel model = JsonUtil.fromJson(broadcast.eventParam, SignInModel.class);
                // 032000 gives type 0, 032001 gives type 1.
                model.type = "032000".equals(broadcast.eventCode) ? 0 : 1;
                runOnUiThread(() -> {
                    addSignModel(model);
                    refreshSignInDialog();
                });
                break;
            // phone call
            case "032101":
                changeUserPhoneCall(true, eventId);
                break;
            case "032100":
                changeUserPhoneCall(false, eventId);
                break;
            // window share status
            case "030610":
            case "030611":
                // 030610 means sharing (1), 030611 means not (0). The UI is touched only when the
                // status changes.
                final int isSharing = "030610".equals(broadcast.eventCode) ? 1 : 0;
                if (isSharing != getConferenceModel().windowShareStatus) {
                    getConferenceModel().windowShareStatus = isSharing;
                    if (getShareWindow() != null) {
                        runOnUiThread(() -> {
                            getShareWindow().setShareStatus(isSharing);
                        });
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * The flag is set on the calling thread. Window updates are posted to the UI thread.
     */
    private void changeUserPhoneCall(boolean isInPhone, String rtcId) {
        Customer customer = findCustomer(rtcId);
        if (customer != null) {
            customer.isInPhone = isInPhone;
        }
        runOnUiThread(() -> {
            ChatWindowLayout window = getWindow(rtcId);
            if (window != null) {
                window.changeInPhoneCall();
            }
            if (secondDisplayShowing() && mMeetingSecondDisplay.getUserWindow() != null) {
                mMeetingSecondDisplay.getUserWindow().changeInPhoneCall();
            }
            refreshCustomerList(false);
        });
    }

    /**
     * A null array leaves the current lists untouched. An empty array clears them. A listed local
     * user turns editing on, but being absent never turns it off. Unknown ids are skipped.
     */
    private void updateUserWbPermit(Parameter.BoardUserInfo[] boardUserInfoArray) {
        if (boardUserInfoArray == null) {
            return;
        }
        getConferenceManager().clearBoardUserInfos();
        for (Parameter.BoardUserInfo info : boardUserInfoArray) {
            LogUtil.d("MeetingActivity", "boardUserId：", info.userId);
            final Customer customer = findCustomer(info.userId);
            if (customer != null && customer.isLocalUser()) {
                setEnableBoardEdit(true, false);
            }
            if (customer != null) {
                getConferenceModel().mBoardUserInfos.add(customer);
                getConferenceModel().mBoardUserInfosServer.add(customer);
            }
        }
    }

    /**
     * The flag is always stored. The UI follows only while a Mia board or a share window is open,
     * and the Mia board takes precedence. The toast is skipped for the local sharer and for
     * sign-triggered changes.
     */
    private void setEnableBoardEdit(boolean screenEdit, boolean fromSign) {
        getConferenceModel().enableBoardEdit = screenEdit;
        final ChatWindowLayout shareWindow = getShareWindow();
        if (isMiaWBSharing() || shareWindow != null) {
            final Customer customer = isMiaWBSharing() ? findCustomer(getConferenceModel().getBoardShareUserId()) : shareWindow.mCustomer;
            if (customer != null && !customer.isLocalUser() && !fromSign) {
                ToastUtil.showTV(StringUtils.jointString((customer.getMeetingNickName()),
                        getString(screenEdit ? R.string.open : R.string.close),
                        getString(shareWindow != null ? R.string.comment_edit_permit : R.string.board_edit_permit)));
            }
            if (isMiaWBSharing()) {
                ((WbBaseFragment) mWBFragment).refreshCommentEdit(screenEdit, fromSign);
            } else {
                shareWindow.setEnableBoardEdit(screenEdit, fromSign);
            }
        }
    }

    /**
     * The board share user is cleared only when no screen share is running. Sign mode is read
     * before posting, and the sign sender is reset so the next board starts fresh.
     */
    private void closeShareBoard() {
        LogUtil.i("MeetingActivity", "closeShareBoard");
        if (!mIsSharing) {
            getConferenceModel().setBoardShareUserId(null);
        }
        final boolean inSignMode = VirtualSceneManager.get().inSignMode();
        lastSignSender = null;
        runOnUiThread(() -> {
            mBusiness.closeBoardDialog();
            WhiteBoardProxy.closeBoard();
            dismissShareDialog(mRtcUserId);
            replaceSecondDisplay(false, true);
            // Kept so polling can be restarted below if restoring the layout replaced the
            // controller.
            final PollCtrlHelper pollCtrl = getPollCtrl();
            if (mWBFragment != null) {
                // Removed synchronously so the views reset below no longer belong to the fragment.
                // Allowing state loss lets this run after the state is saved.
                getSupportFragmentManager().beginTransaction().remove(mWBFragment).commitNowAllowingStateLoss();
                JniLib.removeForbidArea(mPipSmallRl);
                mPipSmallRl.setStopMovingCallback(null);
                mTouchRl.setVisibility(View.VISIBLE);
                mWBFragment = null;
                // A screen share is still running. This return ends the whole posted block, so the
                // list refresh, dialog dismissal and pairing notice below are skipped too.
                if (mIsSharing) {
                    return;
                }
                mPip = null;
                recoverLayoutMode();
                // In focus or look-him mode that user's window is enlarged again, using layout 1.
                if (isFocusMode() || isLookHimMode()) {
                    setEnlarge(getWindow(isFocusMode() ? getFocusRtcId() : getLookHimRtcId()));
                    setLayoutMode(1);
                }

                // Video of the user enlarged during the board was muted and is resumed here, if
                // that window can show remote video.
                if (!TextUtils.isEmpty(mBoardEnlargeId) && getWindow(mBoardEnlargeId).canRemoteVideo()) {
                    getConferenceManager().muteRemoteVideo(mBoardEnlargeId, false);
                }
                // The board container may have been switched to the VR layer. Go back to the
                // normal one.
                if (mWhiteBoardRl.getId() == R.id.rl_vr_layer_board) {
                    mWhiteBoardRl = findViewById(R.id.rl_white_board);
                }
                if (!getConferenceModel().isMiaBoard) {
                    ViewUtil.removeParent(mWhiteBoardRl);
                    // Reinserted right after the full-screen layer, so it draws just above it.
                    mRootCl.addView(mWhiteBoardRl, mRootCl.indexOfChild(mFullScreenRl) + 1);
                }
                // Sign mode always returns to layout 0.
                if (inSignMode) {
                    mLayoutMode = 0;
                }
                if (pollCtrl != null && pollCtrl != getPollCtrl()) {
                    runOnUiThread(this::startPollCtrl);
                }
                refreshLayout();
            }
            refreshCustomerList(false);

            if (mPermitsDialog != null && mPermitsDialog.isShowing()) {
                mPermitsDialog.dismiss();
            }
            if (mSaveBoardDialog != null && mSaveBoardDialog.isShowing()) {
                mSaveBoardDialog.dismiss();
            }
            refreshShareBtnStatus(false);
            refreshFinishTimer();
            PairManager.get().sendMeetingControl("shareBoard", 0);
        });
    }

    /**
     * Passes false for the middle argument.
     */
    private void startBoard(boolean myBoard, final boolean isMiaBoardV2) {
        startBoard(myBoard, false, isMiaBoardV2);
    }

}
