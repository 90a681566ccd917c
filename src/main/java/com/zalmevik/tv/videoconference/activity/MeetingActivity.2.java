package com.zalmevik.tv.videoconference.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.QosShowHelper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.HdmiUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.business.PadController;
import com.zalmevik.tv.videoconference.capture.Capture;
import com.zalmevik.tv.videoconference.dialog.DualScreenModeDialog;
import com.zalmevik.tv.videoconference.dialog.InnerSettingDialog2;
import com.zalmevik.tv.videoconference.dialog.MeetingSecondDisplay;
import com.zalmevik.tv.videoconference.dialog.ModeSelectionDialog;
import com.zalmevik.tv.videoconference.dialog.ParticipantDialog;
import com.zalmevik.tv.videoconference.dialog.RemindDialog;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.entity.RemindEvent;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.util.ChatLayoutHelper;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.LayoutPosHelper;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.GridRelativeLayout;
import com.zalmevik.tv.videoconference.widget.MiniMenuLayout;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback,
        ConferenceManager.UserChangeEvent, ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback,
        ConferenceManager.DeviceChangeCallback, DialogInterface.OnDismissListener, IMeetView,
        ScreenShareDialog.OnButtonClickListener, View.OnClickListener {
    private ChatButtonLayout mChatButtonRl;
    public ConferenceConfig mConfig;
    private boolean mCustomPos;
    private RelativeLayout mDownTimerLayout;
    private TextView mDownTimerTv;
    private DualScreenModeDialog mDualScreenModeDialog;
    private ChatWindowLayout mEnlarge;
    private View mFocusV;
    private GridRelativeLayout mGridRl;
    private boolean mHideAudioWindow;
    private View mHideFocusV;
    private Customer mMasterShareCustomer;
    private MiniMenuLayout mMiniMenuML;
    private ModeSelectionDialog mModeSelectionDialog;
    private RelativeLayout mParentRl;
    private ParticipantDialog mParticipantDialog;
    private RelativeLayout mPresenterLargeRl;
    private long mRefreshCustomerDelayTs;
    private InnerSettingDialog2 mSettingDialog;
    private ChatWindowLayout mShareWindow;
    private FocusKeepRecyclerView mSubtitleSpeakerRv;
    int tryGetCameraTimes;
    /**
     * Copy-on-write lets readers iterate this list while it is rebuilt from another thread.
     */
    private final List<Customer> mParticipantList = new CopyOnWriteArrayList<>();
    private final List<Customer> mVideoWallList = new ArrayList<>();
    /**
     * Windows are keyed by RTC user id and kept in sorted key order.
     */
    public final TreeMap<String, ChatWindowLayout> mWindows = new TreeMap<>();
    @ChatLayoutHelper.Flag
    public int mLayoutFlag = ChatLayoutHelper.getGridDefault();
    private boolean mReconnectCamera = false;
    private boolean mDualExtend = true;
    private boolean mFullScreen = false;
    private boolean mCameraChangeClosing = false;
    @Capture
    private int mCapType = -1;
    /**
     * Stays -1 until the pad sends a camera or mic command.
     */
    public int padStatusCamera = -1;
    public int padStatusMic = -1;


    private int mPageNum;
    private boolean mReportingInspire;
    private String mLastInspire;
    private String mRtcUserId;
    private MeetingSecondDisplay mMeetingSecondDisplay;
    private final int MAIN_STREAM_ENCODER_NUMBER = 2;

    private Runnable mHideSubtitleRunnable = new Runnable() {
        @Override
        public void run() {
            mSubtitleSpeakerRv.setVisibility(View.GONE);
        }
    };

    /**
     * Reporting repeats only while the last reported inspire user is the local user. Otherwise the
     * flag is cleared so a later report can start a new cycle.
     */
    Runnable mInspireRunnable = () -> {
        if (TextUtils.equals(mLastInspire, mRtcUserId)) {
            reportInspirePeriodic();
        } else {
            mReportingInspire = false;
        }
    };

    private final Runnable mRefreshRunnable = this::refreshLayout;

    /**
     * Picks the view to remember as focused: the first grid window, then the first large speaker
     * window, then whatever holds focus next to the hidden focus view. Focus moves to the hidden
     * view only if updateHideFocus agrees.
     */
    private Runnable mHideFocusRunnable = () -> {
        // cal focus view.
        if (isGridMode() && mGridRl != null && mGridRl.mOldWindows.size() != 0) {
            mFocusV = mGridRl.mOldWindows.get(0);
        } else if (isSpeakMode() && mPresenterLargeRl != null && mPresenterLargeRl.getChildCount() != 0) {
            mFocusV = mPresenterLargeRl.getChildAt(0);
        } else {
            // The hidden focus view's parent must be a ViewGroup for this cast to hold. findFocus
            // may return null when nothing in that parent has focus.
            mFocusV = ((ViewGroup) mHideFocusV.getParent()).findFocus();
        }
        if (updateHideFocus()) {
            mHideFocusV.requestFocus();
        }
    };

    private final Runnable mHideKeyTipRunnable = () -> {
        if (isTipShowing()) {
            showTipLayout(false);
        }
    };

    private final Runnable mHideButtonRunnable = () -> {
        if (isShowButtonRl()) {
            controlButton();
        } else {
            mHideFocusV.post(mHideFocusRunnable);
        }
    };

    private final Runnable mHideCommentButtonRunnable = () -> showCommentBtn(false);

    private final Runnable reOpenCameraRunnable = () -> {
        LogUtil.i("MeetingActivity", "reOpenCameraRunnable, try:", tryGetCameraTimes);
        if (getConferenceManager().getCameraCount() == BaseUtil.noCameraCount()) {
            LogUtil.i("MeetingActivity", "reopenCamera, no camera");
            // reOpenCamera is retried only while the counter is 0, 1 or 2, so at most three
            // retries. The counter keeps growing afterwards, which stops further retries until a
            // camera is found and it is reset.
            if (tryGetCameraTimes < 3) {
                reOpenCamera();
            }
            tryGetCameraTimes++;
            return;
        }
        // A camera is present, so the retry state is reset and any camera reminder is closed
        // before the camera is reopened.
        tryGetCameraTimes = 0;
        mReconnectCamera = false;
        Dialog dialog = getCameraRemindDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        openOrCloseLocalCamera(true);
        getConferenceManager().setCamera(true);
        LogUtil.i("MeetingActivity", "reOpenCameraRunnable stop");
    };

    Runnable mStartComment = () -> startComment();

    View.OnClickListener mWindowClickListener = view -> onOneClickWindow((ChatWindowLayout) view);

    View.OnFocusChangeListener mWindowFocusListener = (view, hasFocus) -> {
        if (!hasFocus) {
            return;
        }
        mHideFocusV.setFocusable(false);
        if (!mFullScreen) {
            if (isGridMode()) {
                // With one customer or fewer in grid mode, the key tip is left unchanged.
                if (getCustomerList().size() > 1) {
                    changeKeyTipSecond(16);
                }
            } else if (view == mEnlarge) {
                changeKeyTipSecond(16);
            } else if (isSpeakMode()) {
                changeKeyTipSecond(32);
            } else if (isPipMode()) {
                changeKeyTipSecond(16);
            }
        } else {
            changeKeyTipSecond(48);
        }
    };

    private final QosShowHelper.QosDesc mQosDesc = new QosShowHelper.QosDesc() {
        @Override
        public void onGeneral(String userId, String desc, boolean share) {
            // QoS callbacks are applied on the UI thread because they update window views.
            runOnUiThread(() -> {
                // For share streams, the main share window is preferred. The second display's
                // share window is used only while that display is showing; otherwise the update is
                // dropped.
                ChatWindowLayout window = share ? (mShareWindow != null ? mShareWindow
                        : (secondDisplayShowing() ? mMeetingSecondDisplay.getShareWindow() : null)) : mWindows.get(
                        userId);
                if (window != null) {
                    window.updateQosUser(desc);
                }
            });
        }

        @Override
        public void onVideo(String userId, String desc, boolean share) {
            runOnUiThread(() -> {
                ChatWindowLayout window = share ? (mShareWindow != null ? mShareWindow
                        : (secondDisplayShowing() ? mMeetingSecondDisplay.getShareWindow() : null)) : mWindows.get(
                        userId);
                if (window != null) {
                    window.updateQosVideo(desc);
                }
            });
        }

        @Override
        public void onAudio(String userId, String desc) {
            runOnUiThread(() -> {
                ChatWindowLayout window = mWindows.get(userId);
                if (window != null) {
                    window.updateQosAudio(desc);
                }
            });
        }
    };

    private boolean userChangeBackCamera = false;
    private boolean restoreVideo = false;
    private boolean restoreAudio = false;
    private boolean stopSurface = false;

    private final Runnable changeHdmiRunnable = new Runnable() {
        @Override
        public void run() {
            // Extend mode waits until the dual display is actually up, checking again every 200 ms
            // with no retry limit. removeCallbacks keeps a single pending check.
            if (mDualExtend && !HdmiUtil.dualDisplay()) {
                mParentRl.removeCallbacks(changeHdmiRunnable);
                mParentRl.postDelayed(changeHdmiRunnable, 200L);
                LogUtil.i("MeetingActivity", "changeHdmiRunnable too early");
                return;
            }
            mChatButtonRl.setButtonAvailable("dual_screen_mode", mDualExtend);
            mMiniMenuML.refreshMenu();
            switchDualScreenMode(mDualExtend);
            if (mDualScreenModeDialog != null) {
                mDualScreenModeDialog.showExtendOption(mDualExtend, true);
            }
        }
    };

    private final Runnable mPollingRunnable = new Runnable() {
        @Override
        public void run() {
            // The page is advanced before the refresh, so each refresh shows the next page.
            mPageNum++;
            LogUtil.i("MeetingActivity", "mPollingRunnable:", mPageNum);
            refreshLayout();
            schedulePolling();
        }
    };

    private boolean mPollCtrl;
    private int mPollCursor, mPollNextCursor;

    private final Runnable mPollingCtrlRunnable = () -> {
        LogUtil.i("MeetingActivity", "mPollingCtrlRunnable");
        // The cursor takes the value prepared for the next round before the layout is refreshed.
        // Rescheduling continues only while mPollCtrl stays set.
        mPollCursor = mPollNextCursor;
        refreshLayout();
        if (mPollCtrl) {
            scheduleCtrlPolling(false);
        }
    };

    /**
     * notify.value is cast to int or String by key. A value of another type throws a
     * ClassCastException here.
     */
    private final Callback<PadController.Notify> mPadControl = notify -> {
        if ("action".equals(notify.method)) {
            String key = notify.key;
            showOptionDialog(false);
            if ("audioOutTest".equals(key)) {
                PadController.get().mSendVolume = (int) notify.value == 1;
                mSettingDialog.directTestSpeaker();
            } else if ("audioInTest".equals(key)) {
                PadController.get().mSendVolume = (int) notify.value == 1;
                mSettingDialog.directTestMic();
            } else if ("exitMeeting".equals(key)) {
                exit((int) notify.value == 1);
            } else if ("applyDialog".equals(key) || "invitedDialog".equals(key)) {
                // should close remind dialog
                Pair<Integer, Integer> pair = PairManager.getDialogPopVal(notify.value);
                // The pair's second value 1 means close. Command 4 maps to reminder "1" for both
                // keys. Other apply commands are shifted by 4, e.g. applyDialog with 2 closes "6",
                // while invitedDialog with 2 closes "2".
                if (pair != null && pair.second == 1) {
                    int cmd = pair.first;
                    if (cmd == 4) {
                        cmd = 1;
                    } else if ("applyDialog".equals(key)) {
                        cmd += 4;
                    }
                    dismissRemindDialog(String.valueOf(cmd));
                }
            } else if ("commonDialog".equals(key)) {
                // should close common dialog
                Pair<Integer, Integer> pair = PairManager.getDialogPopVal(notify.value);
                if (pair != null && pair.second == 1) {
                    dismissCommonDialog(pair.first);
                }
            } else if ("canSharing".equals(notify.key)) {
                getConferenceModel().forceAllowShare((int) notify.value == 2);
            }
        }
        if ("meeting.control".equals(notify.method)) {
            String key = notify.key;
            if ("dualScreen".equals(key)) {
                mDualExtend = (int) notify.value == 2;
                switchDualScreenMode(mDualExtend);
                if (mDualScreenModeDialog != null) {
                    mDualScreenModeDialog.showExtendOption(mDualExtend, true);
                }
            } else if ("dualSwitch".equals(key)) {
                if ((int) notify.value == 1) {
                    switchReplaceSecond();
                }
            } else if ("switchLayout".equals(key)) {
                runOnUiThread(() -> {
                    userSetLayoutFlag((int) notify.value, false, false);
                    if (mModeSelectionDialog != null && mModeSelectionDialog.isShowing()) {
                        mModeSelectionDialog.setData(mLayoutFlag, mHideAudioWindow, mCustomPos);
                    }
                });
            } else if ("camera".equals(key)) {
                boolean open = (int) notify.value == 1;
                // The toggle runs only when the requested state differs from the current one. This
                // keeps a repeated pad command from flipping the camera back.
                if (mConfig.openCamera ^ open) {
                    padStatusCamera = (int) notify.value;
                    onClick("camera", true);
                }
            } else if ("mic".equals(key)) {
                boolean open = (int) notify.value == 1;
                // Same rule as the camera: the mic is toggled only on a real state change.
                if (mConfig.openMic ^ open) {
                    padStatusMic = (int) notify.value;
                    onClick("mic", true);
                }
            } else if ("localFocus".equals(key)) {
                String userId = (String) notify.value;
                // An empty user id falls back to the current look-him user.
                if (TextUtils.isEmpty(userId)) {
                    userId = getLookHimRtcId();
                }
                showLookHim(findCustomer(userId));
            }
        } else if ("meeting.setting".equals(notify.method)) {
            String key = notify.key;
            if ("hdmiShare".equals(key)) {
                boolean isLocal = mMasterShareCustomer != null && mMasterShareCustomer.isLocalUser();
                LogUtil.i("MeetingActivity", "pair HdmiShare mCapType", mCapType, "isSharing:", isSharing(),
                        "islocal", isLocal);
                // While the local user shares from a non-HDMI source, the share is reopened with
                // the current capture type. Otherwise HDMI sharing is toggled only when it differs
                // from the requested state.
                if (isSharing() && !isHdmiSharing() && isLocal) {
                    openLocalShare(mCapType, false, true);
                } else {
                    boolean open = (int) notify.value == 1;
                    if (isHdmiSharing() ^ open) {
                        getConferenceModel().forceAllowShare(true);
                        onHdmiIn(true);
                    }
                }
                // HDMI share and volume return early, so they do not open the option dialog.
                return;
            } else if ("systemVolume".equals(key)) {
                TvUtil.setSystemVolume((int) notify.value, true);
                return;
            }
            showOptionDialog(false);
            if ("password".equals(key)) {
                String pw = String.valueOf(notify.value);
                // Only 4 to 6 digits are kept as a password. For example "1234" is set, while
                // "12ab" or "123" clears the password.
                if (!pw.matches("\\d{4,6}")) {
                    pw = "";
                }
                if (TextUtils.isEmpty(pw)) {
                    getConferenceManager().manageMeetingRight("010101", "");
                } else {
                    getConferenceManager().manageMeetingRight("010100", pw);
                }
            } else if ("subtitle".equals(key)) {
                try {
                    String subtitle = String.valueOf(notify.value);
                    // Subtitle values have the form "source>target", e.g. "1>3" enables subtitles
                    // with languages 1 and 3. Any other value turns subtitles off.
                    if (!TextUtils.isEmpty(subtitle) && subtitle.matches("\\d+>\\d+")) {
                        String[] language = subtitle.split(">");
                        mSettingDialog.setInnerSwitch("opensubtitle", 1, false);
                        mSettingDialog.setSubtitle(Integer.parseInt(language[0]), Integer.parseInt(language[1]));
                    } else {
                        mSettingDialog.setInnerSwitch("opensubtitle", 0, false);
                    }
                    refreshOptionDialog();
                } catch (Exception e) {
                    LogUtil.e("MeetingActivity", "pad control, get subtitle wrong:", notify.value, e);
                }
            } else {
                mSettingDialog.setInnerSwitch(PadController.padKey2Sp(key), (int) notify.value, false);
                refreshOptionDialog();
            }
        } else if ("meeting.av".equals(notify.method)) {
            String key = notify.key;
            showOptionDialog(false);
            if ("audioOut".equals(key)) {
                mSettingDialog.directSetSpeaker((int) notify.value);
            } else if ("audioIn".equals(key)) {
                mSettingDialog.directSetMic((int) notify.value);
            } else if ("videoSwitch".equals(key)) {
                // The chosen camera id is stored first so that setCamera reopens the new camera.
                // It stays closed if a camera change is closing it.
                SPUtil.getInstance().setCameraId(PadController.pairId2CameraId((int) notify.value));
                getConferenceManager().setCamera(!mCameraChangeClosing);
                mSettingDialog.directSetCamera((int) notify.value);
            } else if ("videoMirror".equals(key)) {
                SPUtil.getInstance().setMirrorImage((int) notify.value == 1);
                getConferenceManager().notifyLocalVideoMirror();
                refreshOptionDialog();
            } else if ("musicMode".equals(key)) {
                mSettingDialog.setInnerSwitch(PadController.padKey2Sp(key), (int) notify.value, false);
                refreshOptionDialog();
            } else if ("videoClarityFirst".equals(key)) {
                mSettingDialog.setInnerSwitch(PadController.padKey2Sp(key), (int) notify.value, false);
                refreshOptionDialog();
            }
        }
    };

    private final Runnable mRefreshListRunnable = () -> {
        // The timestamp records when the participant list was last rebuilt.
        mRefreshCustomerDelayTs = System.currentTimeMillis();
        ArrayList<Customer> adderList = new ArrayList<>();
        ArrayList<Customer> onlineList = new ArrayList<>();
        boolean hasAttendee = false;
        try {
            List<Customer> src = isVideoWall() ? mVideoWallList : getAdderList();
            // The source is copied before iteration so later changes to it do not affect this
            // pass.
            List<Customer> copyList = new ArrayList<>(src);
            for (Customer customer : copyList) {
                adderList.add(customer);
                if (customer.micOn()) {
                    onlineList.add(customer);
                }
                if (!hasAttendee && customer.isAttendee()) {
                    hasAttendee = true;
                }
            }
        } catch (Throwable t) {
            LogUtil.e("MeetingActivity", "refreshCustomer, err:", t);
        }
        // Sorting is done outside the lock so that the locked section stays short.
        LayoutPosHelper.sortParticipant(adderList);
        LayoutPosHelper.sortParticipant(onlineList);
        // Clearing, refilling and refreshing the dialog run under the list's monitor, so code
        // synchronized on it never sees the empty gap.
        synchronized (mParticipantList) {
            mParticipantList.clear();
            mParticipantList.addAll(adderList);
            if (mParticipantDialog != null) {
                mParticipantDialog.refreshCustomer(hasAttendee, onlineList);
            }
        }
        showParticipant();
    };

    private final Runnable mBoardCheck = () -> {
        String shareUserId = getConferenceModel().getBoardShareUserId();
        boolean boardSharing = isWBShareMode();
        LogUtil.i("MeetingActivity", "mBoardCheck:", shareUserId, ", boardSharing:", boardSharing);
        if (!TextUtils.isEmpty(shareUserId)) {
            // A non-empty share id starts the board, as local when the id is the local user's. An
            // empty id closes a board that is still shown.
            startBoard(mRtcUserId.equals(shareUserId), getConferenceModel().useV2Board);
        } else if (boardSharing) {
            closeShareBoard();
        }
    };

    private boolean mPendingAssistApplyMic;

    private final Callback<byte[]> mUsbHidCallback = bytes -> {
        // This handler expects at least two bytes. It acts only with mic type 1 and this exact
        // two-byte prefix.
        if (SPUtil.getInstance().getMicType() == 1 && bytes[0] == 1 && bytes[1] == 7) {
            RemindDialog dialog = getRemindDialog(String.valueOf(1));
            // A showing reminder "1" is confirmed. Otherwise the mic is toggled and the pending
            // flag marks the request for later handling.
            if (dialog != null && dialog.isShowing()) {
                dialog.findViewById(R.id.fb_confirm).performClick();
            } else {
                mPendingAssistApplyMic = true;
                onClick("mic");
            }
        }
    };

    private final Runnable mCheckMicRunnable = () -> {
        LogUtil.i("MeetingActivity", "mCheckMicRunnable");
        boolean assistMic = SPUtil.getInstance().getMicType() == 1;
        // built-in commercial mic, or a linked TV with a built-in mic and no assist mic: check recording conflict
        if (TvUtil.isCommercialBuiltInMic() || (TvUtil.isLinkTv() && !TvUtil.noBuiltInMic() && !assistMic)) {
            micErrorRemind(DeviceStatusManager.checkRecordingConflict());
        } else {
            // Other setups use the general mic check.
            DeviceStatusManager.get().checkMic();
        }
    };

    /**
     * Runs for 3600000 ms (one hour) and ticks each second.
     */
    private final CountDownTimer mFinishTimer = new CountDownTimer(3600000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The countdown shows only in the last minute. For example, 45000 ms left displays
            // "45" seconds.
            if (millisUntilFinished <= 60000) {
                String str = String.valueOf((int) (millisUntilFinished / 1000));
                mDownTimerTv.setText(getString(R.string.second, str));
                mDownTimerLayout.setVisibility(View.VISIBLE);
            } else {
                mDownTimerLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFinish() {
            // On expiry the reminder is posted and the finish event is sent before the activity
            // closes.
            EventBus.getDefault().post(new RemindEvent(getString(R.string.auto_finish_meeting_remind)));
            sendFinishRemindEvent(false);
            finish();
        }
    };

}
