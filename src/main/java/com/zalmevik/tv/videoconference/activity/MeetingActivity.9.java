package com.zalmevik.tv.videoconference.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.vr.VirtualSceneData;
import com.zalmevik.meetingboard.JniLib;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.business.VirtualSceneManager;
import com.zalmevik.tv.videoconference.dialog.MeetingSecondDisplay;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.layout.DragRelativeLayout;
import com.zalmevik.tv.videoconference.layout.KeyTipLayout;
import com.zalmevik.tv.videoconference.util.ChatLayoutHelper;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.FloatParticipantLayout;
import com.zalmevik.tv.videoconference.widget.GridRelativeLayout;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MeetingActivity extends RtcBaseActivity
        implements ConferenceManager.ConferenceCallback, ConferenceManager.UserChangeEvent,
        ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback,
        ConferenceManager.DeviceChangeCallback, DialogInterface.OnDismissListener, IMeetView,
        ScreenShareDialog.OnButtonClickListener, View.OnClickListener {

    public final TreeMap<String, ChatWindowLayout> mWindows = new TreeMap<>();

    private String mRtcUserId;
    private FocusKeepRecyclerView mWindowRv;
    private WindowAdapter mWindowAdapter;
    public ChatWindowLayout mLocal;
    private GridRelativeLayout mGridRl;
    private ChatWindowLayout mEnlarge;
    private ChatWindowLayout mEnlarge2;
    private long mRefreshLayoutDelayTs;
    private KeyTipLayout mKeyTipRl;
    private RelativeLayout mSubtitleRl;
    private RelativeLayout mSubtitleSpeakerRl;
    private ChatWindowLayout mFullScrWindow;
    private RelativeLayout mFullScreenRl;
    private RelativeLayout mPresenterLargeRl;
    private RelativeLayout mPresenterLarge2Rl;
    private DragRelativeLayout mPipSmallRl;
    @ChatLayoutHelper.Flag
    public int mLayoutFlag = ChatLayoutHelper.getGridDefault();
    @ChatLayoutHelper.Flag
    public int mPadLayoutFlag = -1;
    private ChatWindowLayout mPip;
    private boolean mActivateEnabled = SPUtil.getInstance().isVoiceActivate();
    private boolean mFullScrRefresh = false;
    private String mCurActivated = "";
    private String mLastActivated = "";
    private boolean mFullScreen = false;
    private boolean mOpenSubtitle = false;
    private boolean mFlipPip = false;
    private MeetingSecondDisplay mMeetingSecondDisplay;
    private boolean mSaveLastMode;
    private boolean mCustomPos;
    private VirtualSceneData mVrData;
    private RelativeLayout mVirtualParent;
    protected FloatParticipantLayout mFloatParticipantV;
    private boolean mIsVr = false;
    private TextView tvToast;

    /**
     * Rebuilds every container for the current mode. It is synchronized so that two refreshes
     * cannot interleave their view changes. With no customers it returns after refreshing the
     * list, before any view is touched.
     */
    private synchronized void refreshLayout(boolean refreshAll, boolean fullScrRefresh) {
        refreshList();
        // The timestamp is recorded on every call, including the early return for an empty list.
        mRefreshLayoutDelayTs = System.currentTimeMillis();
        int n = getCustomerList().size();
        LogUtil.i("MeetingActivity", "refreshLayout, num:", n, ", cs:", BaseUtil.getCallStack());
        boolean notShare = notShare();

        if (n == 0) {
            return;
        }
        // With one customer and no share, the grid default is forced. The first time, the current
        // mode is remembered and mSaveLastMode is set so it can be restored later. After that, the
        // mode is only reset if it has drifted from the grid base.
        if (n == 1 && notShare) {
            if (!mSaveLastMode) {
                rememberLayoutMode();
                mSaveLastMode = true;
                setLayoutMode(0);
                setLayoutFlag(ChatLayoutHelper.getGridDefault());
            } else if (!isGridMode() || !isGridBase()) {
                setLayoutMode(0);
                setLayoutFlag(ChatLayoutHelper.getGridDefault());
            }
        } else {
            // The restore is skipped in focus or look-him mode. mSaveLastMode stays set in that
            // case, so a later refresh can still restore the remembered mode.
            if (mSaveLastMode && notShare && !isFocusMode() && !isLookHimMode()) {
                mSaveLastMode = false;
                recoverLayoutMode();
            }
        }

        // In VR without share, only grid is allowed, so any other mode is forced to mode 0.
        if (isVr()) {
            if (!isShareMode() && !isGridMode()) {
                LogUtil.e("MeetingActivity", "refreshLayout, vr no share force grid");
                setLayoutMode(0);
            }
        }

        // If the second display shows the local user and others are present, it switches to its
        // single layout.
        if (!isVr() && secondDisplayShowing() && TextUtils.equals(mRtcUserId, mMeetingSecondDisplay.getUser()) && n > 1) {
            mMeetingSecondDisplay.changeSingleLayout();
        }

        boolean isPollCtrl = isPollCtrl();
        // Under poll control a refresh is never deferred, even in full screen.
        fullScrRefresh = fullScrRefresh & !isPollCtrl;
        // In full screen, a deferred refresh only sets mFullScrRefresh and returns before any
        // layout work. Otherwise full screen is reapplied to mFullScrWindow first.
        if (mFullScreen) {
            if (fullScrRefresh) {
                mFullScrRefresh = true;
                LogUtil.i("MeetingActivity", "refreshLayout, keep full screen");
                return; //延时再刷新
            } else {
                handleFullScreen(mFullScrWindow);
            }
        }

        // The window list is hidden in grid, pip and WB share modes, and never takes focus.
        boolean showRv = isGridMode() || isPipMode() || isWBShareMode();
        mWindowRv.setVisibility(showRv ? View.GONE : View.VISIBLE);
        mWindowRv.setFocusable(false);
        boolean showPip = false;
        // Pip is shown only when voice activation is on and someone is currently activated.
        if (mActivateEnabled && !TextUtils.isEmpty(mCurActivated)) {
            showPip = true;
        }

        if (refreshAll && showPip) {
            refreshActivateView(mCurActivated, true, false);
        }

        if (isPollCtrl) {//轮询
            mFullScreenRl.removeAllViews();
            mPresenterLargeRl.removeAllViews();
            mPresenterLarge2Rl.removeAllViews();
            mEnlarge2 = null;
            mPipSmallRl.removeAllViews();
            refreshPollCtrl();
            mWindowAdapter.mCustomerList = null;//清掉旧的pool
            mWindowRv.removeAllViews();
        } else if (!isGridMode() && !VirtualSceneManager.get().inSignMode()) {
            if (isSpeakMode() || (isShareMode() && !isPipMode())) {//演讲者或共享模式
                mFlipPip = false;
                mFullScreenRl.removeAllViews();
                mGridRl.removeAllViews();
                mPipSmallRl.removeAllViews();
                if (mEnlarge != null) {
                    if (mEnlarge.mCustomer == null) {
                        LogUtil.e("MeetingActivity", "refreshLayout, enlarge.mCustomer = null");
                        setEnlarge(null);
                    } else {
                        // An enlarged window is kept in share mode, when its user is the last
                        // activated speaker with voice activation on, or when its user is at
                        // position 0. Otherwise it is cleared. A window with no customer is always
                        // cleared.
                        boolean showActivate = mActivateEnabled && TextUtils.equals(mLastActivated, mEnlarge.mCustomer.getRtcUserId());
                        boolean legalEnlarge = isShareMode() || showActivate
                                || getIdFromPos(0).equals(mEnlarge.mCustomer.getRtcUserId());
                        if (!legalEnlarge) {
                            LogUtil.i("MeetingActivity", "refreshLayout, setEnlarge(null)");
                            setEnlarge(null);
                        }
                    }
                }
                refreshPresenter(n);
            } else {//非网格非演讲者模式
                mWindowAdapter.mCustomerList = null;//清掉旧的pool
                mGridRl.removeAllViews();
                mWindowRv.removeAllViews();
                // The enlarge survives only in share mode, with custom positions, or while an
                // activated pip is shown.
                if (!isShareMode() && !mCustomPos && !showPip) {
                    setEnlarge(null);
                }
                mPresenterLarge2Rl.removeAllViews();
                mEnlarge2 = null;
                //语音激励开启且共享时保留pip
                showPip = showPip || (mActivateEnabled && isShareMode());
                if (!showPip) {
                    mPip = null;
                }
                refreshPip();
            }
        } else {//网格模式
            mFlipPip = false;
            mFullScreenRl.removeAllViews();
            mPresenterLargeRl.removeAllViews();
            mPresenterLarge2Rl.removeAllViews();
            mEnlarge2 = null;
            mPipSmallRl.removeAllViews();
            // Custom positions and look-him mode keep the local window where it is.
            if (!mCustomPos && !isLookHimMode()) {
                changeWindowPos(mLocal.mCustomer, getLocalOrderPos());//将本地窗口移到其排序位置
            }
            if (mIsVr) {
                mVirtualParent.setVisibility(View.VISIBLE);
                refreshVirtual();
            } else {
                mVirtualParent.setVisibility(View.GONE);
                refreshGrid(n);
            }
            mWindowAdapter.mCustomerList = null;//清掉旧的pool
            mWindowRv.removeAllViews();
        }

        if (mOpenSubtitle) {
            if (mFullScreen) {
                mSubtitleRl.setVisibility(View.GONE);
                mSubtitleSpeakerRl.setVisibility(View.VISIBLE);
            } else {
                // Under poll control, subtitle placement follows the poll grid rather than the
                // layout mode.
                boolean gridMode = isPollCtrl ? isPollGrid() : isGridMode();
                mSubtitleRl.setVisibility(gridMode ? View.VISIBLE : View.GONE);
                mSubtitleSpeakerRl.setVisibility(gridMode ? View.GONE : View.VISIBLE);
            }
            onSubtitleMessage(false);
            setSubtitleBottom();
        }
        flipImageShow();
        setFlipImageLocation();
        changeParticipantVTop(mKeyTipRl.isHigher());

        if (mEnlarge != null && mEnlarge.identificationIsShowing()) {
            setIdentificationTop(mEnlarge);
        }

        // mPadLayoutFlag starts at -1, so the first refresh sends any flag other than -1. After
        // that, the flag is sent to the paired device only when it changes.
        if (mPadLayoutFlag != mLayoutFlag) {
            mPadLayoutFlag = mLayoutFlag;
            PairManager.get().sendMeetingControl("switchLayout", mPadLayoutFlag);
        }

        ChatWindowLayout shareWindow = getShareWindow();
        // For a board share, the small pip area is passed to JniLib as a forbid area, but only
        // when JniLib reports valid.
        if (shareWindow != null && shareWindow.isShareBoard() && JniLib.isValid()) {
            JniLib.addForbidArea(mPipSmallRl);
        }
    }

    private void setSubtitleBottom() {
        // Only full screen or non-grid layouts move the speaker subtitle. Its bottom margin is
        // px_280 in dual mode, px_239 for flag 48, and otherwise px_200 when the button row shows
        // or px_160 when it does not. In full screen, the button-row rule always applies.
        if (mFullScreen || !isGridMode()) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mSubtitleSpeakerRl.getLayoutParams();
            int bottom;
            if (isDualMode() && !mFullScreen) {
                bottom = getResources().getDimensionPixelSize(R.dimen.px_280);
            } else if (mLayoutFlag == 48 && !mFullScreen) {
                bottom = getResources().getDimensionPixelSize(R.dimen.px_239);
            } else {
                bottom = isShowButtonRl() ? getResources().getDimensionPixelSize(R.dimen.px_200) : getResources().getDimensionPixelSize(R.dimen.px_160);
            }
            int left = getResources().getDimensionPixelSize(R.dimen.px_40);
            params.setMargins(left, 0, 0, bottom);
            mSubtitleSpeakerRl.setLayoutParams(params);
        }
    }

    /**
     * Windows that fail checkVrRender refresh at once. The rest are refreshed and placed in the
     * dynamic scene only when mVrData is set.
     */
    private void refreshVirtual() {
        List<Customer> noDynamicVideo = new ArrayList<>();
        for (Customer c : getCustomerList()) {
            ChatWindowLayout window = getWindow(c.getRtcUserId());
            window.mCustomer = c;
            if (!window.checkVrRender()) {
                window.refreshUser();
            } else {
                noDynamicVideo.add(c);
            }
        }

        boolean dynamic = (mVrData != null);
        List<ChatWindowLayout> dynamicList = new ArrayList<>();
        if (dynamic) {
            for (int i = 0; i < noDynamicVideo.size(); i++) {
                Customer c = noDynamicVideo.get(i);
                ChatWindowLayout window = getWindow(c.getRtcUserId());
                window.mCustomer = c;
                dynamicList.add(window);
                window.refreshUser();
            }
            LogUtil.i("MeetingActivity", "refreshVirtual dynamic");
            VirtualSceneManager.get().init(mVirtualParent, mVrData);
            boolean dynamicSuccess = VirtualSceneManager.get().showDynamic(getWindow(mRtcUserId), dynamicList);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mFloatParticipantV.getLayoutParams();
            // The participant list sits lower, at px_204, when the dynamic scene is shown, and at
            // px_124 otherwise. The toast is hidden only on success.
            params.topMargin = getResources().getDimensionPixelSize(dynamicSuccess ? R.dimen.px_204 : R.dimen.px_124);
            if (dynamicSuccess) {
                tvToast.setVisibility(View.GONE);
            }
            mFloatParticipantV.requestLayout();
        }

        String virtualShareRtcId = getVirtualShareRtcId();
        for (ChatWindowLayout window : mWindows.values()) {
            if (window.mCustomer != null) {
                String rtcUserId = window.mCustomer.getRtcUserId();
                if (TextUtils.isEmpty(rtcUserId)) continue;
                // Every window except the virtual share user has its remote video muted.
                if (!TextUtils.equals(virtualShareRtcId, rtcUserId)) {
                    LogUtil.i("MeetingActivity", "refreshVirtual, stopVideo:", rtcUserId);
                    muteRemoteVideo(window, true);
                }
                if (!isGridBase() && rtcUserId.equals(dynamicList.get(0).mCustomer.getRtcUserId())) {
                    changeVideoStream(window.mCustomer, true);
                } else {
                    changeVideoStream(window.mCustomer, mIsVr);
                }
                showIdentification(window, false);
            }
        }
    }

}
