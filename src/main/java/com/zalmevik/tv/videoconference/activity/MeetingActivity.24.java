package com.zalmevik.tv.videoconference.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArraySet;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.QosShowHelper;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.task.CustomTimer;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.vr.VirtualSceneData;
import com.zalmevik.miaboard.ui.WbBaseFragment;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.api.strategy.StrategyFactory;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.business.IMeetingActivityBusiness;
import com.zalmevik.tv.videoconference.business.VirtualSceneManager;
import com.zalmevik.tv.videoconference.capture.Capture;
import com.zalmevik.tv.videoconference.dialog.InnerSettingDialog2;
import com.zalmevik.tv.videoconference.dialog.MeetingSecondDisplay;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.dialog.UpdateConfirmDialog;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.layout.DragRelativeLayout;
import com.zalmevik.tv.videoconference.layout.KeyTipLayout;
import com.zalmevik.tv.videoconference.service.ControlMeetingWc;
import com.zalmevik.tv.videoconference.service.ExternalProvider;
import com.zalmevik.tv.videoconference.util.AppState;
import com.zalmevik.tv.videoconference.util.ChatLayoutHelper;
import com.zalmevik.tv.videoconference.util.CheckUpdateUtil;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.HdmiChangeEvent;
import com.zalmevik.tv.videoconference.util.PollCtrlHelper;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.UsbHidUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.FloatParticipantLayout;
import com.zalmevik.tv.videoconference.widget.GridRelativeLayout;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// Meeting screen activity.
public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback,
                                                                ConferenceManager.UserChangeEvent, ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback, ConferenceManager.DeviceChangeCallback,
        DialogInterface.OnDismissListener, IMeetView, ScreenShareDialog.OnButtonClickListener, View.OnClickListener{

    public static boolean SHOW_RESOLUTION = false;


    private final Set<String> mVideoWallUuidPool = new ArraySet<>();

    private RelativeLayout mParentRl;

    private ConstraintLayout mRootCl;
    private ImageView mRightImg;
    private ImageView mLeftImg;
    private FocusKeepRecyclerView mWindowRv;

    protected ImageView mLoadingIv;
    protected RelativeLayout mLoadingRl;

    private DragRelativeLayout mCommentRl;

    @LayoutMode
    private int mLayoutMode = 0;   // layout mode(grid/speaker/pip)

    @ChatLayoutHelper.Flag
    public int mLayoutFlag = ChatLayoutHelper.getGridDefault();  //grid style

    private int mMaxWindow = ChatLayoutHelper.getMaxCount(ChatLayoutHelper.getGridDefault());
    private int mPageNum;
    private GridRelativeLayout mGridRl;
    private RelativeLayout mButtonRl;    //button bar

    protected FloatParticipantLayout mFloatParticipantV;  //Float button to show participant
    private KeyTipLayout mKeyTipRl;        //hot key tip
    private RelativeLayout mRecordCloudRl;   //prompt layout
    public ChatWindowLayout mLocal;  //local user window
    private ChatWindowLayout mShareWindow;
    /**
     * Keyed by string, so iteration runs in sorted key order.
     */
    public final TreeMap<String, ChatWindowLayout> mWindows = new TreeMap<>();  //windows
    public final TreeMap<String, ChatWindowLayout> mSubStreamWindows = new TreeMap<>();  //sub-windows

    private @Capture
    int mCapType = -1;
    private boolean isFront = false;
    private boolean mDualExtend = true; //dual extend
    private boolean mFullScreen = false;  //full screen mode
    private boolean mOpenSubtitle = false;  //subtitle open or not
    private boolean mCameraChangeClosing = false;  //camera closing
    private boolean mIsPolling;  //poll ongoing
    private boolean mIsSharing;
    private boolean mVideoWall;
    private boolean mIsCustomerService;
    private boolean mCustomerServiceBackTask;
    private boolean mExit;
    /**
     * Has three states. Null means nothing has been recorded; onResume reopens the camera only on
     * FALSE.
     */
    private Boolean mCameraDisconnect;
    private VirtualSceneData mVrData;   //virtual data
    private boolean mIsVr = false;   //virtual scene enter or not
    private PollCtrlHelper mPollHelper = null;  //poll helper
    private PollCtrlHelper mPollShareHelper = null;

    public ConferenceConfig mConfig;

    private WindowAdapter mWindowAdapter;
    private InnerSettingDialog2 mSettingDialog;
    private MeetingSecondDisplay mMeetingSecondDisplay;
    private Fragment mWBFragment;
    private ControlMeetingWc mControlMeetingWc;
    private ControlReceiver mControlReceiver;
    private CustomTimer mCustomTimer;

    private IMeetingActivityBusiness mBusiness;

    private Runnable mHideFocusRunnable;
    Runnable mStartComment;
    private final QosShowHelper.QosDesc mQosDesc;

    private boolean userChangeBackCamera;
    private boolean restoreVideo;
    private boolean restoreAudio;
    /**
     * Set at the end of onStop and cleared in onResume. While it is true, further onStop calls
     * return early.
     */
    private boolean stopSurface;

    private final Runnable changeHdmiRunnable;

    private final Runnable mHideButtonRunnable;

    private final CountDownTimer mFinishTimer;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch-down restarts the 10-second auto-hide of the button bar, cancels a pending
        // focus hide and refreshes the finish timer. It also re-shows the share name, comment
        // button and participant view. The event is still passed to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mButtonRl.removeCallbacks(mHideButtonRunnable);
            mButtonRl.removeCallbacks(mHideFocusRunnable);
            mButtonRl.postDelayed(mHideButtonRunnable, 10_000);
            if (mShareWindow != null) {
                mShareWindow.showShareName();
            }
            if (mCommentRl.getVisibility() != View.VISIBLE) {
                showCommentBtn(true);
            }
            refreshFinishTimer();
            if (mFloatParticipantV.getVisibility() != View.VISIBLE) {
                showParticipant();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // In grid mode the arrows flip pages; in other modes they scroll the window list.
        if (id == R.id.image_right) {
            if (isGridMode()) {
                goNextPagerByScroll(View.FOCUS_RIGHT);
            } else {
                scrollToNextPager(true);
            }
        } else if (id == R.id.image_left) {
            if (isGridMode()) {
                goNextPagerByScroll(View.FOCUS_LEFT);
            } else {
                scrollToNextPager(false);
            }
        }
    }

    //flip image show and hide
    private void flipImageShow() {
        boolean showButtonRl = isShowButtonRl();
        int maxWindow = mMaxWindow;
        // The arrows are never shown in a virtual scene or while polling.
        if (mIsVr || isPoll()) {
            mRightImg.setVisibility(View.GONE);
            mLeftImg.setVisibility(View.GONE);
        } else {
            if (mFullScreen || !isGridBase() || showButtonRl) {
                if (isSpeakMode() && mLayoutFlag != 16 && !mFullScreen && !showButtonRl) {
                    // Any failure here, such as the layout manager cast or the adapter list
                    // access, is logged and leaves the arrows as they were.
                    try {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) mWindowRv.getLayoutManager();
                        boolean isEndPosition = layoutManager.findLastVisibleItemPosition() == (mWindowAdapter.mCustomerList.size() - 1);
                        // A value of 1 means hide. The right arrow is hidden once the last item is
                        // visible, or when there are at most 6 items. The left arrow below mirrors
                        // this using the first item.
                        int showT = isEndPosition || mWindowAdapter.mCustomerList.size() <= 6 ? 1 : 0;
                        mRightImg.setVisibility(showT == 0 ? View.VISIBLE : View.GONE);
                        boolean isTopPosition = layoutManager.findFirstVisibleItemPosition() == 0;
                        int showB = isTopPosition || mWindowAdapter.mCustomerList.size() <= 6 ? 1 : 0;
                        mLeftImg.setVisibility(showB == 0 ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e("MeetingActivity", "flipImageShow error,cause:", e.getCause(), " ,message:", e.getMessage());
                    }
                } else {
                    mRightImg.setVisibility(View.GONE);
                    mLeftImg.setVisibility(View.GONE);
                }
            } else {
                // A next page exists when items remain after the current one. Example: with 9
                // windows per page, page 1 covers items 9 to 17; with 19 items, 19 > 18, so the
                // right arrow shows.
                boolean hasNextPager = getCustomerList().size() > mPageNum * maxWindow + maxWindow;
                int showT = hasNextPager ? 1 : 0;
                mRightImg.setVisibility(showT != 0 ? View.VISIBLE : View.GONE);
                // The left arrow shows on any page after the first, since mPageNum starts at 0.
                mLeftImg.setVisibility(mPageNum > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void setFlipImageLocation() {
        ConstraintLayout.LayoutParams paramsR = (ConstraintLayout.LayoutParams) mRightImg.getLayoutParams();
        ConstraintLayout.LayoutParams paramsL = (ConstraintLayout.LayoutParams) mLeftImg.getLayoutParams();
        if (isGridBase()) {
            // With subtitles open, the right arrow's end margin widens from px_27 to px_519.
            paramsR.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.px_523), getResources().getDimensionPixelOffset(mOpenSubtitle ? R.dimen.px_519 : R.dimen.px_27), 0);
            paramsL.setMargins(getResources().getDimensionPixelOffset(R.dimen.px_27), getResources().getDimensionPixelOffset(R.dimen.px_523), 0, 0);
        } else if (isSpeakMode() || (isShareMode() && !isPipMode())) {
            // Layout flag 16 hides both arrows. Flags 48 and 32 and dual mode each use their own
            // top offset; any other flag uses top 0.
            if (mLayoutFlag != 16) {
                int top = 0;
                if (mLayoutFlag == 48) {
                    top = getResources().getDimensionPixelOffset(R.dimen.px_973);
                } else if (mLayoutFlag == 32) {
                    top = getResources().getDimensionPixelOffset(R.dimen.px_73);
                } else if (isDualMode()) {
                    top = getResources().getDimensionPixelOffset(R.dimen.px_883);
                }
                paramsR.setMargins(0, top, getResources().getDimensionPixelOffset(R.dimen.px_27), 0);
                paramsL.setMargins(getResources().getDimensionPixelOffset(R.dimen.px_27), top, 0, 0);
            } else {
                mRightImg.setVisibility(View.GONE);
                mLeftImg.setVisibility(View.GONE);
            }
        } else {
            mRightImg.setVisibility(View.GONE);
            mLeftImg.setVisibility(View.GONE);
        }

        // Params are reapplied even in branches that only hid the arrows; in that case the margins
        // stay as before.
        mRightImg.setLayoutParams(paramsR);
        mLeftImg.setLayoutParams(paramsL);
    }

    private boolean isVideoWall() {
        // True if any video-wall uuid is pooled, even when mVideoWall is false.
        return !mVideoWallUuidPool.isEmpty() || mVideoWall;
    }

    public boolean isShowButtonRl() {
        return mButtonRl.getVisibility() == View.VISIBLE;
    }

    private boolean isGridMode() {
        return mLayoutMode == 0;
    }

    private boolean isPollCtrl() {
        PollCtrlHelper helper = getPollCtrl();
        // A poll helper applies only when its dual-screen setting matches whether the second
        // display is currently showing.
        return helper != null && (helper.getSetting().isDualScreen() == secondDisplayShowing());
    }

    private boolean isPoll() {
        return mIsPolling || isPollCtrl();
    }

    private boolean isPollGrid() {
        // Counts as grid polling when any of the low four bits of the setting flag is set.
        return isPollCtrl() && (getPollCtrl().getSetting().flag & 0xf) != 0;
    }

    private PollCtrlHelper getPollCtrl() {
        // The share helper is used while sharing or in whiteboard share mode; otherwise the normal
        // helper is used.
        return !(isSharing() || isWBShareMode()) ? mPollHelper : mPollShareHelper;
    }

    private boolean isGridBase() {
        return ChatLayoutHelper.isGridBase(mLayoutFlag);
    }

    private boolean isDualMode() {
        return mLayoutFlag == 64;
    }

    public boolean isShareMode() {
        return mShareWindow != null;
    }

    public boolean isSharing() {
        // Also true when only the second display has a share user, even with no local share
        // window.
        return isShareMode() || (secondDisplayShowing() && !TextUtils.isEmpty(mMeetingSecondDisplay.getShareUser()));
    }

    public boolean isWBShareMode() {
        // A whiteboard fragment counts as whiteboard share only while mIsSharing is false.
        return mWBFragment != null && !mIsSharing;
    }

    public boolean isMiaWBSharing() {
        return mWBFragment instanceof WbBaseFragment;
    }

    public boolean isComment() {
        ChatWindowLayout window = getShareWindow();
        return window != null && window.isShareBoard();
    }

    public boolean isPipMode() {
        return mLayoutMode == 2;
    }

    private boolean isSpeakMode() {
        return mLayoutMode == 1;
    }

    public boolean isShareOwnScreen() {
        return mCapType == 4 || mCapType == 6;
    }

    public boolean notShare() {
        return !isWBShareMode() && !isShareMode();
    }

    public boolean isSecondShare() {
        return mMeetingSecondDisplay != null && mMeetingSecondDisplay.isInShareMode;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        usbScreenRecord(false);
        PairManager.get().sendSet("meeting.status", "status", 0);

        dismissAllDialog();

        getConferenceManager().removeChatCallback(this);
        // RTC is released only when the adder list is non-empty.
        if (getAdderList().size() != 0) releaseRtc();
        mBusiness.onDestroy();
        mGridRl.removeCallbacks(mBoardCheck);
        mGridRl.removeCallbacks(mStartComment);
        if (mControlReceiver != null) {
            // unregisterReceiver throws for a receiver that was never registered, so this runs
            // only when one was created.
            unregisterReceiver(mControlReceiver);
        }
        if (mCustomTimer != null) {
            mCustomTimer.stopTimer();
        }
        mFinishTimer.cancel();

        EventBus.getDefault().unregister(this);

        stopNotificationService();

        DeviceStatusManager.get().stopListen(cameraListener);
        DeviceStatusManager.get().stopListen(micListener);

        if (getConferenceManager().needAutoLogReport()) {
            getConferenceManager().autoReportLog();
        }

        VirtualSceneManager.get().release();
        // The flag is cleared after triggering, so each request causes one update check.
        if (getConferenceManager().needCheckUpdate()) {
            StrategyFactory.getStrategy().checkUpdate();
            getConferenceManager().setNeedCheckUpdate(false);
        }
        TvUtil.onMeetingStop();
        if (CheckUpdateUtil.sUpdateAfterMeeting) {
            UpdateConfirmDialog.showUpdateDialog(CheckUpdateUtil.INFO, UpdateConfirmDialog.Stage.INSTALL);
        }

        // Broadcasts that the meeting ended; the isExit extra carries mExit.
        BaseUtil.sApp.sendBroadcast(new Intent("com.zalmevik.tv.videoconference.EXIT_MEETING").putExtra("isExit", mExit));
        ExternalProvider.notifyInMeeting();
        UsbHidUtil.get().setReadListener(null);
        UsbHidUtil.get().onJoinMeeting(false);

        // Queued as a back task after all the teardown above.
        TaskService.getInstance().doBackTask(() -> RtcWrapper.rtcEngine().getSysConfig(0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBusiness.onResume();
        isFront = true;
        stopSurface = false;
        // When the settings dialog handles the restart, it takes precedence over every camera
        // restore below.
        if (mSettingDialog != null && mSettingDialog.isShowing() && mSettingDialog.onActivityStart()) {
            LogUtil.i("MeetingActivity", "onResume handle by setting");
        } else if (restoreVideo) {
            if (!userChangeBackCamera) {
                startLocalVideo();
            }
            restoreVideo = false;
        } else if (Boolean.FALSE.equals(mCameraDisconnect)) {
            reOpenCamera();
        }
        if (restoreAudio) {
            mConfig.openMic = true;
            getConferenceManager().startLocalAudio();
            getConferenceManager().enableDetectMic(true);
        }
        // Both restore flags are one-shot. They are cleared on every resume, so a later resume
        // without a matching background stop restores nothing.
        userChangeBackCamera = false;
        restoreAudio = false;
        QosShowHelper.get().start(mQosDesc);
        // Removes the floating control window that onStop may have shown during customer-service
        // screen sharing.
        dismissFloatMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBusiness.onPause();
        QosShowHelper.get().stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        showSecondDisplay();
        checkShowSecondSharing();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBusiness.onStop();
        isFront = false;
        if (isFinishing()) {
            // The second display is dismissed only when finishing; onRestart shows it again after
            // an ordinary stop.
            dismissSecondDisplay();
        }
        // Guards against a second onStop before the next onResume. Without it, the restore flags
        // saved on the first stop would be overwritten with the already-stopped state. Returning
        // here also skips the float menu and the back-task reset below.
        if (stopSurface) {
            return;
        }
        boolean appActive = AppState.getInstance().isAppActive();
        LogUtil.i("MeetingActivity", "onStop , appActive", appActive);
        // When the app has gone to the background, camera and mic state are recorded so onResume
        // can restore them once. Video is always stopped. On commercial devices restoreAudio stays
        // false, so the mic is neither stopped nor restored.
        if (!appActive) {
            // remember camera/mic state so onResume can restore it
            boolean commercial = TvUtil.isCommercial();
            // While a camera change is closing the camera, mCameraOn does not show the user's
            // choice, so the earlier restoreVideo value is kept.
            if (!mCameraChangeClosing) {
                restoreVideo = mLocal.mCameraOn;
            }
            restoreAudio = !commercial && mLocal.mMicOn;
            getConferenceManager().stopLocalVideo();
            if (restoreAudio) {
                mConfig.openMic = false;
                getConferenceManager().stopLocalAudio();
                getConferenceManager().enableDetectMic(false);
            }
        } else {
            // The app is still active, so onResume skips restarting local video.
            userChangeBackCamera = true;
        }
        // For a customer-service session that is still sharing the screen, a floating control
        // window is shown while the activity is hidden. It is never shown when finishing.
        if (mIsCustomerService && isSharingScreen(mCapType) && !isFinishing()) {
            showFloatMenu();
        }
        mCustomerServiceBackTask = false;
        stopSurface = true;
    }

    private void showFloatMenu() {
        if (mIsCustomerService) {
            mControlMeetingWc = new ControlMeetingWc(this);
            mControlMeetingWc.show();
            mControlMeetingWc.changeWindow(null);
            // Posted so the mic and camera status refresh runs on the float menu view's message
            // queue.
            mControlMeetingWc.getView().post(() -> {
                mControlMeetingWc.refreshMicStatus(mLocal.mCustomer.micOn());
                mControlMeetingWc.refreshCameraStatus(mLocal.mCustomer.cameraOn());
            });
        }
    }

    private void dismissFloatMenu() {
        if (mControlMeetingWc != null) {
            mControlMeetingWc.remove();
            mControlMeetingWc = null;
        }
    }

    public boolean showingFloatMenu() {
        return mControlMeetingWc != null && mControlMeetingWc.isShowing();
    }

    private void showTipLayout(boolean show) {
        // The key tip is never shown in a virtual scene.
        mKeyTipRl.setVisibility(show && !mIsVr ? View.VISIBLE : View.GONE);
        // A participant view the user has dragged keeps its position.
        if (!mFloatParticipantV.isMoved()) {
            changeParticipantVTop(mKeyTipRl.isHigher());
        }
    }

    // move the participant float view below the key tip / record prompt
    private void changeParticipantVTop(boolean higher) {
        // Skipped entirely while virtual scene data is present.
        if (mVrData != null) {
            return;
        }
        int top = getResources().getDimensionPixelOffset(R.dimen.px_10);
        // Layout flag 256 uses a fixed top regardless of the key tip. Otherwise, with the tip
        // visible, the top is px_150 or px_100 depending on the tip height, plus px_50 when the
        // record prompt is also visible. Example: a lower tip with the prompt gives px_100 +
        // px_50.
        if (mLayoutFlag == 256) {
            top = getResources().getDimensionPixelOffset(R.dimen.px_290);
        } else if (mKeyTipRl.getVisibility() == View.VISIBLE) {
            top = getResources().getDimensionPixelOffset(higher ? R.dimen.px_150 : R.dimen.px_100);
            if (mRecordCloudRl.getVisibility() == View.VISIBLE) {
                top += getResources().getDimensionPixelOffset(R.dimen.px_50);
            }
        }
        LogUtil.i("MeetingActivity", "changeParticipantVTop mKeyTipRl height:", top);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mFloatParticipantV.getLayoutParams();
        params.topMargin = top;
        mFloatParticipantV.setLayoutParams(params);
    }

    private boolean isTipShowing() {
        return mKeyTipRl.getVisibility() == View.VISIBLE;
    }

    public void debugWindowLog() {
        StringBuilder builder = new StringBuilder("Windows:\n");
        for (ChatWindowLayout window : mWindows.values()) {
            builder.append(window.getDescUI());
            builder.append("\n");
        }
        builder.append("SubWindows:\n");
        for (ChatWindowLayout window : mSubStreamWindows.values()) {
            builder.append(window.getDescUI());
            builder.append("\n");
        }
        TextView v = getHintTextView();
        v.setText(builder.toString());
        // Constrained to all four sides of the root so the text is centered. It is removed after
        // 10 seconds.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = mRootCl.getId();
        params.rightToRight = mRootCl.getId();
        params.topToTop = mRootCl.getId();
        params.bottomToBottom = mRootCl.getId();
        mRootCl.addView(v, params);
        mRootCl.postDelayed(() -> ViewUtil.removeParent(v), 10_000);
    }

    public void showResolution() {
        // The flag is static, so the toggle is shared by all instances. Sub-stream windows and
        // windows without a customer are not updated.
        SHOW_RESOLUTION = !SHOW_RESOLUTION;
        for (ChatWindowLayout window : mWindows.values()) {
            if (window.mCustomer != null) {
                window.showQos(SHOW_RESOLUTION);
            }
        }
    }

    public void setLoading(boolean isLoading) {
        LogUtil.i("MeetingActivity", "setLoading, loading:", isLoading);
        // Posted to the loading view so it may be called from any thread. The drawable must be an
        // AnimationDrawable. start is skipped when the animation is already running, so it does
        // not restart.
        mLoadingRl.post(() -> {
            mLoadingRl.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            AnimationDrawable ad = (AnimationDrawable) mLoadingIv.getDrawable();
            if (isLoading) {
                if (!ad.isRunning()) {
                    ad.start();
                }
            } else {
                ad.stop();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHdmiChange(HdmiChangeEvent event) {
        boolean open = showDualScreen();
        LogUtil.i("MeetingActivity", "onHdmiChange detect hdmi, open:", open);
        TvUtil.setSpeakerType(null);

        mDualExtend = open;
        // Turning dual extend off applies at once; turning it on applies after 200 ms.
        if (!mDualExtend) {
            changeHdmiRunnable.run();
        } else {
            mParentRl.postDelayed(changeHdmiRunnable, 200);
        }
        // Poll control is re-evaluated after every HDMI change.
        onPollCtrl(null);
    }

}
