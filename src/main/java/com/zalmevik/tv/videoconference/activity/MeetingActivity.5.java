package com.zalmevik.tv.videoconference.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.rtc.model.ConferenceModel;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.HdmiUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.business.PadController;
import com.zalmevik.tv.videoconference.business.VirtualSceneManager;
import com.zalmevik.tv.videoconference.capture.Capture;
import com.zalmevik.tv.videoconference.dialog.InnerSettingDialog2;
import com.zalmevik.tv.videoconference.dialog.MeetingSecondDisplay;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.util.ChatLayoutHelper;
import com.zalmevik.tv.videoconference.util.OverlayPermissionHelper;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.GridRelativeLayout;
import com.zalmevik.tv.videoconference.widget.MiniMenuLayout;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Meeting screen: it keeps the windows in mWindows keyed by RTC user id, moves the meeting UI
 * between the main screen and a second display, and restores layout, sharing, recording and
 * pairing state when the meeting data is refreshed.
 */
public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback, ConferenceManager.UserChangeEvent, ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback, ConferenceManager.DeviceChangeCallback, DialogInterface.OnDismissListener, IMeetView, ScreenShareDialog.OnButtonClickListener, View.OnClickListener {

    private static final String TAG = "MeetingActivity";

    /** 会议的配置 */
    public ConferenceConfig mConfig;

    /** 会议按钮 */
    private ChatButtonLayout mChatButtonRl;
    /** 迷你菜单 */
    private MiniMenuLayout mMiniMenuML;

    /** 网格区域 */
    private GridRelativeLayout mGridRl;
    /** 本地窗口 */
    public ChatWindowLayout mLocal;
    /** 白板界面 */
    private RelativeLayout mWhiteBoardRl;
    /** 演讲者区域 */
    private RelativeLayout mPresenterLargeRl;
    /** 全屏区域 */
    private RelativeLayout mFullScreenRl;
    /** 放大区域 */
    private ChatWindowLayout mEnlarge;

    /** 父布局 */
    private RelativeLayout mParentRl;
    /** 会议根布局 */
    private ConstraintLayout mRootCl;
    /** 倒计时 */
    private TextView mCountDownTv;
    private long mCountDownTime;
    /** 白板fragment */
    private Fragment mWBFragment;
    /** 会议主题 */
    private TextView mMeetingThemeTv;
    public boolean mIsSigned;
    private String mRtcUserId;

    /* 双流相关 */

    /** 是否共享屏幕 */
    private boolean misShareScreen;
    private boolean mIsSharing;
    private String mMasterShareRtcId;

    /* 布局相关 */

    public final TreeMap<String, ChatWindowLayout> mWindows = new TreeMap<>();
    /** 布局模式 */
    @LayoutMode
    private int mLayoutMode = 0;
    @ChatLayoutHelper.Flag
    public int mLayoutFlag = ChatLayoutHelper.getGridDefault();
    /** 第二显示是否是桌面扩展模式，默认是 */
    private boolean mDualExtend = true;

    /** 是否vr设备 */
    private boolean mIsVr = false;
    /** 是否pair控制 */
    private boolean mPairControl = true;
    /** 轮询持续的时间 */
    private long mPollingDuration = 20;
    /** 倒计时为负时使用的时长 */
    private long mOverTime = 0;
    /** 当前采集类型 */
    @Capture
    private int mCapType = -1;
    @Capture
    private int mLastCapType = -1;
    /** 设置面板 */
    private InnerSettingDialog2 mSettingDialog;
    /** 从副屏移到主屏的单窗口布局 */
    View mSecondDisplayWindow;
    /** 第二屏幕 */
    private MeetingSecondDisplay mMeetingSecondDisplay;
    /** 是否开启云录制 */
    public boolean mRecordingCloud = false;
    /** 是否暂停了云录制 */
    public boolean mPauseCloudRecord = false;
    private long mCloudRecordTime;
    /** 是否开启了评论 */
    private boolean mStartCommnet = false;

    private ControlReceiver mControlReceiver;

    private void dismissSecondDisplay() {
        if (secondDisplayShowing()) {
            mMeetingSecondDisplay.dismiss();
        }
        // Nulled so that ensureSecondDisplay builds a fresh instance next time.
        mMeetingSecondDisplay = null;
        // Polling stops whenever the second display goes away.
        if (isPolling()) {
            startPolling(false);
            getConferenceManager().applyChangeUserInfo("031800", null);
        }
        reportSecondDisplay(false);
        // Focus and look-him layouts are rebuilt for the main screen only, in layout mode 1.
        if (isFocusMode() || isLookHimMode()) {
            if (isDualMode()) {
                setLayoutFlag(16);
            }
            if (isFocusMode()) {
                ChatWindowLayout window = getWindow(getFocusRtcId());
                window.setIdentification(getString(R.string.rights_focus_video));
                showIdentification(window,true);
            }
            setLayoutMode(1);
            refreshLayout();
        }
    }

    private void showIdentification(ChatWindowLayout layout, boolean visibility) {
        layout.showIdentification(visibility);
        if (visibility) {
            setIdentificationTop(layout);
        }
    }

    /** 云录制时，认证信息需要下移 */
    private void setIdentificationTop(ChatWindowLayout window) {
        // The label is moved down only while cloud recording and the layout flag is not 32.
        window.setIdentificationTop(mRecordingCloud && mLayoutFlag != 32);
    }

    /**
     * 显示用于扩展的第二显示屏
     */
    private void showSecondDisplay() {
        LogUtil.i(TAG, "showSecondDisplay:",mIsVr,", ",isShareMode());
        if (!mIsVr || isShareMode()) {
            _showSecondDisplay();
        }
    }

    private void _showSecondDisplay() {
        // A dialog must not be attached to a finishing or destroyed activity, so nothing is shown
        // or dismissed then.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (showDualScreen()) {
            if (OverlayPermissionHelper.isOverlayPermissionEnable(this)) {
                try {
                    ensureSecondDisplay();
                    if (mMeetingSecondDisplay != null) {
                        mMeetingSecondDisplay.show();
                        reportSecondDisplay(true);
                    }
                } catch (Throwable e) {
                    LogUtil.e(TAG, "showSecondDisplay error:", e.getMessage());
                }
            } else {
                // Without overlay permission nothing is shown now; the user is sent to the
                // settings screen with request code 1.
                OverlayPermissionHelper.requestSettingCanDrawOverlays(this, 1);
            }
        } else {
            dismissSecondDisplay();
        }
    }

    /**
     * 主动告知服务器当前的双屏状态
     * @param dual 第二屏幕是否正在显示
     */
    private void reportSecondDisplay(boolean dual) {
        String cmd;
        // When extension is off or there is only one display, the same command is sent whatever
        // dual is.
        if (!mDualExtend || !HdmiUtil.hasMultiDisplay()) {
            cmd = "031700";
        } else if (dual) {
            cmd = "031702";
        } else {
            cmd = "031701";
        }
        getConferenceManager().applyChangeUserInfo(cmd, null);
    }

    /** 副屏幕是否正在显示 */
    public boolean secondDisplayShowing() {
        return mMeetingSecondDisplay != null && mMeetingSecondDisplay.isShowing();
    }

    /**
     * 会议界面是否已从主屏父布局移走(在副屏显示)
     */
    public boolean secondReplacing() {
        // The UI counts as moved out when cl_meeting is no longer found under mParentRl.
        boolean replacing = mParentRl.findViewById(R.id.cl_meeting) == null;
        LogUtil.i(TAG,"secondReplacing:",replacing);
        return replacing;
    }

    /**
     * 共享场景下第二屏幕是否显示白板
     */
    public boolean secondBoardShowing() {
        return secondDisplayShowing() && isWBShareMode();
    }

    /**
     * 在主屏和副屏之间交换会议界面与白板或共享UI
     * @param replace 是否把会议界面放到副屏
     * @param showWB 是否显示白板
     */
    public void replaceSecondDisplay(boolean replace, boolean showWB) {
        // Acts only while the second display is showing. Moving the UI back to the main screen is
        // always allowed; moving it out needs extending mode or the UI already being on the second
        // screen.
        if (secondDisplayShowing() && (!replace || isDualScreenExtending() || secondReplacing())) {
            LogUtil.i(TAG,"replaceSecondDisplay, replace:",replace,", flag:",showWB);
            // When moving out, showWB decides what comes to the main screen. When moving back, it
            // depends on whether a window was earlier taken from the second screen, which leaves
            // mSecondDisplayWindow non-null.
            boolean wbPlacing = replace ? showWB : mSecondDisplayWindow != null;
            // Both views are detached before being re-added to a new parent, because Android
            // refuses to add a view that still has a parent.
            ViewUtil.removeParent(mRootCl);
            ViewUtil.removeParent(mCountDownTv);
            // In VR sign mode the whiteboard view is never moved between screens; only the layout
            // mode changes.
            final boolean vr = isVr() && VirtualSceneManager.get().inSignMode();
            if (replace) {
                if (wbPlacing) {
                    // 把副屏的共享UI移到主屏
                    RelativeLayout wbUi = (RelativeLayout) mMeetingSecondDisplay.mParent.findViewById(R.id.layout_single_window);
                    if (wbUi != null) {
                        mSecondDisplayWindow = wbUi;
                        ViewUtil.removeParent(wbUi);
                        mParentRl.addView(wbUi, 0, getMatchParentLp());
                        wbUi.setOnClickListener((v) -> {
                            if (mMiniMenuML.isInTouchMode()) {
                                showCommentBtn(true);
                            } else {
                                controlButton();
                            }
                        });
                        LogUtil.w(TAG,"replaceSecondDisplay, sharing ui:",mFullScreenRl.getChildCount()," ", mGridRl.getChildCount()," ", mPresenterLargeRl.getChildCount());
                        // If the meeting containers are all empty, a refresh is posted so it runs
                        // after the view move, not during it.
                        if (mFullScreenRl.getChildCount() == 0 && mGridRl.getChildCount() == 0 && mPresenterLargeRl.getChildCount() == 0) {
                            LogUtil.e(TAG,"replaceSecondDisplay, empty main screen force refresh");
                            mParentRl.post(() -> refreshLayout());
                        }
                        // Uses RelativeLayout params here because wbUi is a RelativeLayout; the
                        // main-screen path below uses ConstraintLayout params for mRootCl.
                        wbUi.addView(mCountDownTv, getCountDownLp());
                        changeKeyTipSecond(0);
                    } else {
                        LogUtil.e(TAG,"replaceSecondDisplay, no sharing ui");
                    }
                } else {
                    // 将白板放到主屏幕
                    if (!vr) {
                        ViewUtil.removeParent(mWhiteBoardRl);
                        mParentRl.addView(mWhiteBoardRl, 0, getMatchParentLp());
                        mWhiteBoardRl.addView(mCountDownTv, getCountDownLp());
                    }
                    // 切换为网格布局并刷新
                    rememberLayoutMode();
                    setLayoutMode(0);
                    setLayoutFlag(isPolling() ? 4 : ChatLayoutHelper.getGridDefault());
                    refreshLayout();
                    mChatButtonRl.setButtonAvailable("switchLayout", false);
                }
                // 会议界面放到副屏
                mMeetingSecondDisplay.mParent.addView(mRootCl, getMatchParentLp());
            } else {
                // 主屏幕添加会议界面
                mParentRl.addView(mRootCl, 0, getMatchParentLp());
                mRootCl.addView(mCountDownTv, getCountDownConsLp());
                if (wbPlacing) {
                    View view = mSecondDisplayWindow;
                    // Cleared before the move, so a later return sees no window borrowed from the
                    // second screen.
                    mSecondDisplayWindow = null;
                    if (view != null) {
                        ViewUtil.removeParent(view);
                        mMeetingSecondDisplay.mParent.addView(view, getMatchParentLp());
                    }
                } else {
                    if (!vr) {
                        ViewUtil.removeParent(mWhiteBoardRl);
                    }
                    if (showWB) {
                        if (!vr) {
                            if (getConferenceModel().isMiaBoard) {
                                mFullScreenRl.addView(mWhiteBoardRl,getMatchParentLp());
                            } else {
                                // Index plus one puts the whiteboard just above mFullScreenRl in
                                // drawing order.
                                mRootCl.addView(mWhiteBoardRl, mRootCl.indexOfChild(mFullScreenRl) + 1);
                            }
                        }
                        setLayoutMode(2);
                        refreshLayout();
                        mChatButtonRl.setButtonAvailable("switchLayout", true);
                    } else {
                        if (!vr) {
                            mMeetingSecondDisplay.mParent.addView(mWhiteBoardRl, getMatchParentLp());
                        }
                        mChatButtonRl.setButtonAvailable("switchLayout", false);
                    }
                }
            }
        }
    }

    private RelativeLayout.LayoutParams getCountDownLp() {
        // While the countdown is negative, the width comes from mOverTime instead of
        // mCountDownTime.
        RelativeLayout.LayoutParams countDownLp = new RelativeLayout.LayoutParams(getCountDownWidth(mCountDownTime < 0 ? mOverTime : mCountDownTime),
                getResources().getDimensionPixelOffset(R.dimen.px_68));
        countDownLp.topMargin = getResources().getDimensionPixelOffset(R.dimen.px_11);
        countDownLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return countDownLp;
    }

    private ConstraintLayout.LayoutParams getCountDownConsLp() {
        ConstraintLayout.LayoutParams countDownLp = new ConstraintLayout.LayoutParams(getCountDownWidth(mCountDownTime < 0 ? mOverTime : mCountDownTime),
                getResources().getDimensionPixelOffset(R.dimen.px_68));
        countDownLp.topMargin = getResources().getDimensionPixelOffset(R.dimen.px_11);
        // Constrained to top, left and right of the root, so it is centred horizontally, like
        // CENTER_HORIZONTAL in getCountDownLp.
        countDownLp.topToTop = mRootCl.getId();
        countDownLp.rightToRight = mRootCl.getId();
        countDownLp.leftToLeft = mRootCl.getId();
        return countDownLp;
    }

    /**
     * 在主屏和副屏之间切换会议界面
     */
    public void switchReplaceSecond() {
        if (secondDisplayShowing() && isDualScreenExtending()) {
            LogUtil.i(TAG, "switchReplaceSecond， secondReplacing：", secondReplacing());
            if (secondReplacing()) {
                // 会议界面移回主屏
                replaceSecondDisplay(false,false);
            } else {
                // 会议界面移到副屏
                ConferenceModel model = getConferenceModel();
                // The whiteboard goes to the main screen when nobody shares a board, or when a sub
                // stream exists.
                replaceSecondDisplay(true, TextUtils.isEmpty(model.getBoardShareUserId()) || !TextUtils.isEmpty(model.getSubStreamUserId()));
            }
        }
    }

    /**
     * Reuses an existing instance. Otherwise it uses displays[1] and needs at least two displays;
     * with one it leaves the field null and the caller skips show().
     */
    private void ensureSecondDisplay() {
        if (mMeetingSecondDisplay != null) {
            return;
        }
        DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = dm.getDisplays();
        if (displays.length <= 1) {
            LogUtil.e(TAG, "ensureSecondDisplay with no second display");
            return;
        }
        mMeetingSecondDisplay = new MeetingSecondDisplay(this, displays[1]);
        // Below API 28 the dialog window gets TYPE_SYSTEM_OVERLAY; newer levels keep the dialog's
        // own window type.
        if (Build.VERSION.SDK_INT < 28) {
            mMeetingSecondDisplay.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY);
        }
    }

    private void refreshJoinMeetingData(boolean selfJoin) {
        // Windows created before the join carry no customer or an empty RTC id; they get theirs
        // filled here, and one delayed refresh covers all of them.
        mLocal.mCustomer = getConferenceManager().findCustomer(mRtcUserId);
        LogUtil.i(TAG, "refreshJoinMeetingData:", mLocal.mCustomer, ", rec:", selfJoin);
        // 补全加入会议前创建的窗口的用户信息
        boolean refreshGrid = false;
        for (Map.Entry<String, ChatWindowLayout> entry : mWindows.entrySet()) {
            Customer customer = entry.getValue().mCustomer;
            if (customer == null || TextUtils.isEmpty(customer.getRtcUserId())) {
                LogUtil.e(TAG, "getWindow before signal join meeting:", entry);
                entry.getValue().mCustomer = findCustomer(entry.getKey());
                refreshGrid = true;
            }
        }
        if (refreshGrid) {
            delayRefresh();
        }
        if (selfJoin) {
            if (mIsSigned) {
                closeSignIn();
            }
            startCountDown(0L, 0L, false);
            // The config flags mean "open", so they are inverted for the mute calls.
            getConferenceManager().muteLocalVideo(!mConfig.openCamera);
            getConferenceManager().muteLocalAudio(!mConfig.openMic);
            if (isComment()) {
                String roomId = getShareWindow().getRoomId();
                // 可能不在一个房间里面
                if (TextUtils.isEmpty(getConferenceModel().getBoardShareUserId()) || !TextUtils.equals(roomId, getConferenceModel().boardRoomCode)) {
                    closeComment(true);
                }
            }
        }
        String subStreamUserId = getConferenceModel().getSubStreamUserId();
        String focusUserId = getFocusRtcId();
        boolean isFocus = !TextUtils.isEmpty(focusUserId);

        if (!TextUtils.isEmpty(subStreamUserId)) {
            // 存在双流
            if (mWBFragment != null) {
                LogUtil.w(TAG, "refreshJoinMeetingData, share close board");
                closeShareBoard();
            }
            mIsSharing = getConferenceModel().isSharing;
            misShareScreen = getConferenceModel().isShareScreen;
            mMasterShareRtcId = getConferenceModel().masterShareUserId;
            if (!selfJoin) {
                // The saved layout is restored only on a refresh, not on the user's own join.
                restoreSavedFlag(true);
            }
            // Only the default grid on the main screen is switched to mode 1 with flag 48; other
            // modes are kept.
            if (!secondDisplayShowing() && mLayoutMode == 0) {
                setLayoutMode(1);
                setLayoutFlag(48);
            }
            if (mRtcUserId.equals(subStreamUserId)) {
                LogUtil.i(TAG, "refreshJoinMeetingData, restart local share:", mCapType, ", last:", mLastCapType);
                // Local capture is restarted with the last type only when none is active, where
                // mCapType is below zero.
                if (mCapType < 0) {
                    openLocalShare(mLastCapType, false);
                }
            } else {
                openShareScreen(subStreamUserId, true,false, true, true);
            }
            if (isFocus) {
                ChatWindowLayout window = getWindow(focusUserId);
                window.setIdentification(getString(R.string.rights_focus_video));
                showIdentification(window,true);
            }
            String boardShareUserId = getConferenceModel().getBoardShareUserId();
            if (mIsSharing && (mStartCommnet || !TextUtils.isEmpty(boardShareUserId))) {
                startComment();
            }
        } else {
            boolean restoreSharing = isSharing();
            if (restoreSharing) {
                if (!TextUtils.isEmpty(getConferenceModel().getBoardShareUserId())) {
                    closeComment(true);
                }
                openShareScreen(subStreamUserId,false, false, true, true);
            }
            if (!selfJoin) {
                restoreSavedFlag(restoreSharing);
            }
            if (isFocus) {
                setEnlarge(getWindow(focusUserId));
                mEnlarge.mCustomer = findCustomer(focusUserId);
                mEnlarge.setIdentification(getString(R.string.rights_focus_video));
                showIdentification(mEnlarge,true);
                setLayoutMode(1);
                refreshLayout();
            } else {
                refreshLayout();
            }
            if (secondDisplayShowing()) {
                mMeetingSecondDisplay.changeSingleLayout();
            }
        }
        if (!mIsSharing) {
            checkBoard();
        }
        if (getConferenceModel().openRecognition) {
            openSubtitleRecognize(true);
        }
        
        refreshMicBtn();
        refreshCameraBtn();
        mPollingDuration = mLocal.mCustomer.pollingDuration;

        boolean polling = mLocal.mCustomer.polling == 1;
        // XOR: polling is toggled only when the local state differs from the server's.
        if (isPolling() ^ polling) {
            startPolling(polling);
        }

        if (mLocal.mCustomer.isAttendee()) {
            LogUtil.i(TAG,"refreshJoinMeetingData, refresh attendee");
            // An attendee whose mic is reported on gets the local mic closed.
            if (mLocal.mCustomer.micOn()) {
                openOrCloseLocalMic(false);
            }
        }

        mChatButtonRl.setButtonAvailable("meeting_manage", mLocal.mCustomer.isAuthorized());
        mChatButtonRl.setButtonAvailable("sign_in", hasPermissionSignIn());
        mMiniMenuML.refreshMenu();
        // 显示会议主题
        if (BaseUtil.isRmrb()) {
            LogUtil.i(TAG,"show theme:", mConfig.theme);
            mMeetingThemeTv.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mConfig.theme)) {
                List<Customer> copyAdder = getAdderList();
                // Iterates while holding the returned list's lock. With several hosts the last one
                // sets the text; with none the text is left unchanged.
                synchronized (copyAdder) {
                    for (Customer customer : copyAdder) {
                        if (customer.isHost()) {
                            mMeetingThemeTv.setText(getString(R.string.meeting_theme_placer, customer.getName()));
                        }
                    }
                }
            } else {
                mMeetingThemeTv.setText(mConfig.theme);
            }
        }

        // 同步会议状态给配对设备
        if (mPairControl) {
            packSendMeetingStatus();
            PadController.get().packSendMeetingControl();
            packSendMeetingSetting();
            PadController.get().packSendAv(true);
        }

        int cloudRecordStatus = getConferenceModel().cloudRecordStatus;
        // Status 0 means not recording. Status 1 counts as recording and paused; any other value
        // means recording.
        mRecordingCloud = cloudRecordStatus != 0;
        mPauseCloudRecord = cloudRecordStatus == 1;
        if (mRecordingCloud) {
            mCloudRecordTime = getConferenceModel().cloudRecordDuration;
        }
        openCloudRecord();

        if (!selfJoin) {
            // A missing setting reads as false, so the music tip is then not shown.
            if ((boolean) SPUtil.getInstance().get("music_mode", false)) {
                showRemindDialog(getCommonDialogId(5), getString(R.string.music_meeting_tip),
                        confirm -> {
                            if (confirm) {
                                showOptionDialog(true);
                                mSettingDialog.selectTab("audio");
                            }
                        }, true, 3).cType = 5;
            }
        } else {
            ChatWindowLayout shareWindow = getShareWindow();
            if (shareWindow != null && shareWindow.mCustomer.isLocalUser()) {
                getConferenceManager().applyChangeUserInfo("030730", JsonUtil.getModifyCommentParam());
            }
        }

        // Runs for both own join and refresh, after the share window may have been reopened above.
        if (getShareWindow()!= null) { // 同步共享窗口的状态
            getShareWindow().setShareStatus(getConferenceModel().windowShareStatus);
            getShareWindow().setEditName(getConferenceModel().showBoardEditName);
        }
    }

    public void packSendMeetingStatus() {
        ConferenceModel model = getConferenceModel();
        // The status value 1 is sent together with id, password and the create flag to the paired
        // device.
        Map<String, Object> params = new ArrayMap<>();
        params.put("status",1);
        params.put("conferenceId", model.getConferenceId());
        params.put("password", model.getConferencePassword());
        params.put("isCreate", mConfig.isCreate);
        PairManager.get().send("set", "meeting.status", params);
    }

    public void packSendMeetingSetting() {
        // Must run before mSettingDialog is used on the next line.
        showOptionDialog(false);
        mSettingDialog.packSendMeetingSetting();
    }

    /** 是否已经保存了布局 */
    private boolean hasSavedLayoutFlag() {
        // Any flag above zero counts as saved.
        return SPUtil.getInstance().getLayoutFlag() > 0;
    }

    /**
     * 恢复布局，如果没有保存，则使用默认的
     */
    private void restoreSavedFlag(boolean needArrange) {
        int savedFlag = SPUtil.getInstance().getLayoutFlag();
        // Zero means nothing is saved. Mode 1 with flag 16 is chosen only for an extending second
        // display when arranging is asked; otherwise the default grid.
        if (savedFlag == 0) {
            if (secondDisplayShowing() && isDualScreenExtending() && needArrange) {
                setLayoutMode(1);
                savedFlag = 16;
            } else {
                setLayoutMode(0);
                savedFlag = ChatLayoutHelper.getGridDefault();
            }
            LogUtil.i(TAG, "restoreSavedFlag, no store, choose:", savedFlag);
        } else {
            LogUtil.i(TAG, "restoreSavedFlag, restore flag:", savedFlag);
        }
        // The flag is applied first, then the resulting mode is remembered.
        setLayoutFlagMode(savedFlag);
        rememberLayoutMode();
    }

    private void registerReceiver() {
        // A new receiver is made on each call and kept in mControlReceiver; it listens for the
        // tvbox entry and exit-meeting actions.
        mControlReceiver = new ControlReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalmevik.tvbox_entry");
        filter.addAction("com.zalmevik.tv.videoconference.EXIT_MEETING");
        registerReceiver(mControlReceiver, filter);
    }

    private void refreshCameraBtn() {
        refreshCameraBtn(null);
    }

}
