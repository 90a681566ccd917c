package com.zalmevik.tv.videoconference.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.FastClickChecker;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.business.PadController;
import com.zalmevik.tv.videoconference.capture.Capture;
import com.zalmevik.tv.videoconference.capture.VHDHdmiCapture;
import com.zalmevik.tv.videoconference.dialog.RemindDialog;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.layout.DragRelativeLayout;
import com.zalmevik.tv.videoconference.layout.KeyTipLayout;
import com.zalmevik.tv.videoconference.layout.VideoSettingPanel;
import com.zalmevik.tv.videoconference.util.ChatLayoutHelper;
import com.zalmevik.tv.videoconference.util.TvConst;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.GridRelativeLayout;
import com.zalmevik.tv.videoconference.widget.TouchRelativeLayout;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import com.zalmevik.tv.videoconference.widget.recycler.TryLinearLayoutManager;
import java.util.TreeMap;

public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback,
        ConferenceManager.UserChangeEvent, ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback,
        ConferenceManager.DeviceChangeCallback, DialogInterface.OnDismissListener, IMeetView,
        ScreenShareDialog.OnButtonClickListener, View.OnClickListener {

    private TextView mMeetingIdTv;
    private ConstraintLayout mRootCl;
    private FocusKeepRecyclerView mWindowRv;
    private WindowAdapter mWindowAdapter;
    private DragRelativeLayout mPipSmallRl;
    private ChatButtonLayout mChatButtonRl;
    private ChatWindowLayout mShareWindow;//当前的共享窗口
    private KeyTipLayout mKeyTipRl;
    private TouchRelativeLayout mTouchRl;
    private GridRelativeLayout mGridRl;
    private RelativeLayout mButtonRl;
    private VHDHdmiCapture vhdCapture;

    public final TreeMap<String, ChatWindowLayout> mWindows = new TreeMap<>();//普通窗口
    public final TreeMap<String, ChatWindowLayout> mSubStreamWindows = new TreeMap<>();//辅流窗口
    @ChatLayoutHelper.Flag
    public int mLayoutFlag = ChatLayoutHelper.getGridDefault();//布局
    public ConferenceConfig mConfig;
    public boolean mForceFinish;//用户请求退出会议

    private boolean mFullScreen = false;//是否全屏模式
    private boolean mValidPage = false;//是否有效已经成功加入第一页
    private boolean mSpeechRecognize = false;
    private int mDistanceY;
    private boolean isFirst;
    private boolean mScrollMode = false;
    private int mScrollDistanceY, mScrollDistanceX;
    private int mDistanceX;
    private boolean mIsVr = false;
    private FastClickChecker mPcClickChecker = new FastClickChecker();

    @Capture
    private int mCapType = -1;

    public boolean mHaveSendCloudRecordingApply = false;

    private Runnable mHideFocusRunnable;

    private final Runnable mHideKeyTipRunnable;
    private final Runnable mHideButtonRunnable;

    private final Runnable reOpenCameraRunnable;
    Runnable mInspireRunnable;
    private View mFocusV;
    private View mHideFocusV;

    private void initView() {
        LogUtil.e("MeetingActivity", "initView");
        mMeetingIdTv.setText(getString(R.string.meeting_code, mConfig.conferenceId));
        mWindowRv.setLayoutManager(new TryLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mWindowAdapter = new WindowAdapter();
        mWindowRv.setAdapter(mWindowAdapter);
        //根据状态设置展会图片
        mWindowRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    flipImageShow();
                }
            }
        });

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mPipSmallRl.getLayoutParams();
        Resources resources = getResources();
        // The PiP's top margin is smaller in touch mode (px_28) than with a remote (px_100).
        params.setMargins(
                0,
                resources.getDimensionPixelOffset(mRootCl.isInTouchMode() ? R.dimen.px_28 : R.dimen.px_100),
                resources.getDimensionPixelOffset(R.dimen.px_28),
                resources.getDimensionPixelOffset(R.dimen.px_28)
        );
        mPipSmallRl.setLayoutParams(params);
        mChatButtonRl.setClickListener(this);
        mChatButtonRl.resumeFocus();

        mTouchRl.setClickAndScrollListener(new TouchRelativeLayout.OnClickAndScrollListener() {

            @Override
            public void onUp(MotionEvent ev) {
                if (!isSpeakMode()){
                    return;
                }
                // Snapping applies only in speak mode and only when there are more customers than
                // the current layout shows at once.
                if (getCustomerList().size() > ChatLayoutHelper.getMaxCount(mLayoutFlag)) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mWindowRv.getLayoutManager();
                    boolean bw;
                    // Layout flag 16 scrolls vertically, so direction comes from Y. Every other
                    // flag uses X.
                    if (mLayoutFlag == 16) {
                        bw = mScrollDistanceY - ev.getY() > 0;
                    } else {
                        bw = mScrollDistanceX  - ev.getX() > 0;
                    }
                    int pos;
                    // If the finger moved toward the start, the snap goes to the last visible
                    // item, otherwise to the first. A pos of -1 means nothing is visible, so no
                    // snap happens.
                    if (bw) {
                        pos = layoutManager.findLastVisibleItemPosition();
                    } else {
                        pos = layoutManager.findFirstVisibleItemPosition();
                    }
                    LogUtil.i("MeetingActivity", "mTouchRl ACTION_UP, flag:", mLayoutFlag, ", bw:", bw, ", pos:", pos);
                    if ( pos >= 0) mWindowRv.smoothScrollToPosition(pos);
                }
            }

            @Override
            public void onDown(MotionEvent ev) {
                // The start point feeds both the incremental drag (mDistance*) and the release
                // direction (mScrollDistance*). isFirst allows only one page turn per gesture.
                mDistanceY = (int) ev.getY();
                mDistanceX = (int) ev.getX();
                mScrollDistanceY = (int) ev.getY();
                mScrollDistanceX = (int) ev.getX();
                isFirst = true;
            }

            @Override
            public boolean onClick(MotionEvent ev) {
                if(!isWBShareMode()){
                    isShowButtonRl();
                }
                showCommentBtn(true);

                // Returning false leaves the tap unconsumed.
                return false;
            }

            @Override
            public void onDoubleClick(MotionEvent ev) {
                // In share mode the sub-stream windows are tested first, and the first hit
                // returns. A normal window under the same point is then not clicked.
                if (isShareMode()) {
                    for (ChatWindowLayout wl : mSubStreamWindows.values()) {
                        if (wl.contains(ev)) {
                            wl.performClick();
                            return;
                        }
                    }
                }
                // TreeMap iterates in key order, so the first window in key order that contains
                // the point gets the click.
                for (ChatWindowLayout wl : mWindows.values()) {
                    if (wl.contains(ev)) {
                        wl.performClick();
                        break;
                    }
                }
            }

            @Override
            public void onScroll(MotionEvent e1, MotionEvent e2) {
                //全屏之后 不允许用户滑动
                if (mFullScreen) {
                    return;
                }
                // The double-tap slop is the minimum travel before a swipe turns a page.
                int touchSlop = ViewConfiguration.get(MeetingActivity.this).getScaledDoubleTapSlop();
                if(isGridBase()){
                    float d = e1.getX() - e2.getX();
                    if (isFirst && Math.abs(d) > touchSlop) {
                        // A finger moving right pages with FOCUS_LEFT, and a finger moving left
                        // pages with FOCUS_RIGHT.
                        if (e1.getX() < e2.getX()) {
                            goNextPagerByScroll(View.FOCUS_LEFT);
                        } else {
                            goNextPagerByScroll(View.FOCUS_RIGHT);
                        }
                        isFirst = false;
                    }
                }else if(isSpeakMode()){
                    if (mLayoutFlag == 16) {
                        // With flag 16, swipes count only to the right of px_1600.
                        if (e2.getX() > getResources().getDimensionPixelOffset(R.dimen.px_1600)) {
                            float d = e1.getY() - e2.getY();
                            LogUtil.i("MeetingActivity", "onScroll:isSpeakMode distance", d);
                            // In scroll mode the list follows the finger by the step since the
                            // last event. Otherwise one page turn is made per gesture.
                            if(mScrollMode){
                                mWindowRv.scrollBy(0, mDistanceY == 0 ? 0 : mDistanceY - (int) e2.getY());
                                mDistanceY = (int) e2.getY();
                            }else {
                                if (isFirst && Math.abs(d) > touchSlop) {
                                    scrollToNextPager(d > 0);
                                    isFirst = false;
                                }
                            }
                        }
                    }else if(mLayoutFlag == 32 ?
                            e2.getY() < getResources().getDimensionPixelOffset(R.dimen.px_180) :mLayoutFlag == 48 ?
                            e2.getY() > getResources().getDimensionPixelOffset(R.dimen.px_900) :
                            // 没按键显示的时候的范围区域,(810,990)可绘制
                            e2.getY() > getResources().getDimensionPixelOffset(R.dimen.px_810) &&
                            e2.getY() < getResources().getDimensionPixelOffset(R.dimen.px_990) ) {
                        if(mScrollMode){
                            mWindowRv.scrollBy(mDistanceX == 0 ? 0 : mDistanceX - (int) e2.getX(), 0);
                            mDistanceX = (int) e2.getX();
                        }else {
                            float d = e1.getX() - e2.getX();
                            LogUtil.i("MeetingActivity", "onScroll:isSpeakMode distance", d);
                            if (isFirst && Math.abs(d) > touchSlop) {
                                scrollToNextPager(d > 0);
                                isFirst = false;
                            }
                        }
                    }
                    if (isShowButtonRl()) {
                        controlButton();
                    }
                }
            }

            @Override
            public void onLongPress(MotionEvent ev) {

            }
        });

        // Focus landing on this view resets the second key tip to 0.
        mHideFocusV.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                changeKeyTipSecond(0);
            }
        });
    }

    private void changeKeyTipSecond(@KeyTipLayout.Type int type) {
        int second;
        // While sharing with secondReplacing() true, the second tip is always 0 whatever type is
        // passed.
        if (secondReplacing() && isSharing()) {
            second = 0;
        } else {
            second = type;
        }
        mKeyTipRl.changeSecond(second);
    }

    private void scrollToNextPager(boolean isUp) {
        LogUtil.i("MeetingActivity", "scrollToNextPager  isUp: ", isUp);
        LinearLayoutManager layoutManager = (LinearLayoutManager) mWindowRv.getLayoutManager();
        if (isUp) {
            // This jumps six items past the edge in view, clamped to the list. For example, last
            // visible 3 with 8 items gives min(9, 7) = 7, and first visible 4 backwards gives
            // max(-2, 0) = 0.
            int min = Math.min(layoutManager.findLastVisibleItemPosition() + 6, mWindowAdapter.mCustomerList.size() - 1);
            LogUtil.i("MeetingActivity", "scrollToNextPager  min: ", min);
            mWindowRv.scrollToPosition(min);
        } else {
            int max = Math.max(layoutManager.findFirstVisibleItemPosition() - 6, 0);
            LogUtil.i("MeetingActivity", "scrollToNextPager  max: ", max);
            mWindowRv.scrollToPosition(max);
        }
    }

    /**
     * 无条件退出
     */
    public void forceFinish() {
        // This is set before finish() so that finish() skips reopening EnterActivity.
        mForceFinish = true;
        finish();
    }

    @Override
    public void finish() {
        LogUtil.i("MeetingActivity", "finish called from:", BaseUtil.getCallStack());
        PadController.get().removeActionListener(mPadControl);
        if (isMiaWBSharing()) {//白板分享mia停止
            WhiteBoardProxy.closeBoard();
        }
        if (mCapType >= 0) {
            openLocalShare(mCapType, false);//停止共享本地
        }
        if (vhdCapture != null) {
            vhdCapture.stopCapture(true);
        }
        dismissAllDialog();
        mHaveSendCloudRecordingApply = false;
        releaseRtc();

        // EnterActivity is brought back only when it is still tracked, a config exists and the
        // user did not force the exit. It also needs either no first page to have been joined or a
        // session that is not customer service.
        if ((!mValidPage || !isCustomerService())
                && AppExitManager.getInstance().find(EnterActivity.class) != null && !mForceFinish && null != mConfig) {
            // It starts from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
            // REORDER_TO_FRONT reuses the existing EnterActivity instance. Any Throwable is
            // swallowed so that finish() still reaches super.finish().
            try {
                Context app = BaseUtil.sApp;
                app.startActivity(new Intent(app, EnterActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                );
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        dismissFloatMenu();
        cancelVideoWallPool();
        super.finish();
    }

    private void releaseRtc() {
        // The public parameters are reset right after leaving the meeting. Pending camera-reopen
        // and inspire runnables are removed so they cannot run after leaving.
        getConferenceManager().leaveMeeting();
        getConferenceManager().setPublicParameter(TvUtil.getLicense(),
                !PairManager.isPublicEnv(), SPUtil.getInstance().getToken(), SPUtil.getInstance().getCustomerId());
        mGridRl.removeCallbacks(reOpenCameraRunnable);
        mRootCl.removeCallbacks(mInspireRunnable);
        getConferenceManager().removeDeviceChangeCallback(this);
        getConferenceManager().setConferenceCallback(null);
        getConferenceManager().removeUserChangeCallback(this);

        getConferenceManager().removeTranslateLang(-1);
        // Speech recognition is stopped only if this activity started it.
        if (mSpeechRecognize) {
            getConferenceManager().stopSpeechRecognize();
        }
    }

    /**
     * 客户踢出提醒
     */
    private void customerServiceKickTip() {
        // The dialog is built on the application context, not the activity.
        RemindDialog remindDialog = new RemindDialog(BaseUtil.sApp);
        remindDialog.show();
        remindDialog.setRemind(getString(R.string.meeting_fw_close_tip), null, false, 0);
    }


    /**
     * 获取所有操作事件
     *
     * @param event 事件源
     * @return boolean
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key press pushes back the 10 s hide timers for the button bar and the key tip.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            mButtonRl.removeCallbacks(mHideButtonRunnable);
            mButtonRl.removeCallbacks(mHideFocusRunnable);
            mButtonRl.postDelayed(mHideButtonRunnable, 10000L);//10秒后隐藏按钮
            mKeyTipRl.removeCallbacks(mHideKeyTipRunnable);
            mKeyTipRl.postDelayed(mHideKeyTipRunnable, 10000L);//10秒后隐藏按键提醒
            if (mShareWindow != null) {
                mShareWindow.showShareName();
            }
            refreshFinishTimer();
            if (!isTipShowing() && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {//没有显示过
                showTipLayout(true);
            }
            int keyCode = event.getKeyCode();
            boolean showButtonRl = isShowButtonRl();
            // This is true when the PiP holds a child, is visible and does not have focus yet. UP,
            // DOWN, LEFT and RIGHT then move focus into it.
            boolean bottomFocus = mPipSmallRl.getChildAt(0) != null && !mPipSmallRl.hasFocus() && mPipSmallRl.getVisibility() == View.VISIBLE;
            LogUtil.i("MeetingActivity", "dispatchKeyEvent, keyCode:", keyCode, ", focus:", mFocusV);
            // On these devices the listed keys are consumed here and never reach the generic
            // handling below.
            if (TvUtil.isVhd()
                    || BaseUtil.isRk3588()
            ) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENDCALL:
                        showMeetingFinishDialog();
                        return true;
                    case KeyEvent.KEYCODE_MUTE:
                    case KeyEvent.KEYCODE_VOLUME_MUTE:
                    case 276:
                        onClick("mic");
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_TOP_MENU:
                    case 277:
                    case 287:
                        // This debounces the HDMI toggle. A second press within 1000 ms is
                        // consumed but ignored.
                        if (!mPcClickChecker.isFastClick(1000L)) {
                            onHdmiIn();
                        }
                        return true;
                    case KeyEvent.KEYCODE_PAIRING:
                    case 279:
                    case 289:
                        if (!mIsVr) {
                            onClick("switchLayout");
                        }
                        return true;
                    case KeyEvent.KEYCODE_SLEEP:
                    case 278:
                    case 288:
                        onVhdCustomCam();
                        // Only key 278 on these devices also sends the built-in camera type to the
                        // pad, after a 1000 ms delay on the main thread.
                        if (BaseUtil.isC8C9() && event.getKeyCode() == 278) {
                            TaskService.getInstance().postTaskInMain(() -> PairManager.get().sendSet("setting.av",
                                    "builtCameraType", VideoSettingPanel.getPadBuiltCameraType()), 1000L);
                        }
                        return true;
                    default:
                        break;
                }
            } else if (BaseUtil.isUT()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        onClick("camera");
                        return true;
                    case KeyEvent.KEYCODE_F2:
                        controlButton();
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_MUTE:
                        onClick("mic");
                        return true;
                    case KeyEvent.KEYCODE_F4:
                        if (!mPcClickChecker.isFastClick(1000L)) {
                            onHdmiIn();
                        }
                        return true;
                    case KeyEvent.KEYCODE_F5:
                        controlButton();
                        return true;
                    case KeyEvent.KEYCODE_F6:
                        // On this model F6 returns false at once. The key is not consumed and
                        // skips both the generic handling and super.
                        if (BaseUtil.isUT30()) {
                            return false;
                        }
                        showMeetingFinishDialog();
                        return true;
                    case KeyEvent.KEYCODE_F7:
                        showMeetingFinishDialog();
                        return true;
                    default:
                        break;
                }
            }
            if (keyCode != KeyEvent.KEYCODE_UNKNOWN && keyCode != KeyEvent.KEYCODE_SOFT_LEFT) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    controlButton();
                    return true;
                }

                // LEFT, RIGHT and all other keys return inside this switch. Only UP and DOWN fall
                // through to switchFocusView().
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (!isVr() && !showButtonRl && bottomFocus) {//如果在底部View
                            mPipSmallRl.requestFocus();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (showButtonRl) {
                            return false;
                        }
                        if (bottomFocus) {
                            mPipSmallRl.requestFocus();
                            return true;
                        }
                        return goNextPager(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : View.FOCUS_RIGHT);
                    default:
                        return super.dispatchKeyEvent(event);
                }
            }
            if (switchFocusView()) {
                return true;
            }

        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // On key release the button bar takes focus back if it is shown but lost focus.
            if (isShowButtonRl() && !mButtonRl.hasFocus()) {
                mButtonRl.requestFocus();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean isHdmiSharing() {//正在分享Hdmi
        // mCapType is -1 when nothing is shared. The >= 0 check keeps a negative HDMI cap type
        // from counting as an active HDMI share.
        return (mCapType >= 0 && mCapType == TvUtil.getHdmiCapType());
    }

    public void onHdmiIn() {
        onHdmiIn(false);
    }

    public void onHdmiIn(boolean notShareMeetingRoom) {
        int capType = TvUtil.getHdmiCapType();
        LogUtil.i("MeetingActivity", "onHdmiIn:", capType, " -> ", mCapType);
        // A negative cap type means there is no HDMI capture, so nothing happens.
        if (capType < 0) {
            return;
        }
        // Without a plugged HDMI input, only the guide is shown, except on devices excluded by the
        // device check.
        if (!TvConst.HDMI_IN_PLUGGED && !BaseUtil.isDahua()) {
            showHdmiGuide(true);
            return;
        }
        // Pressing again with the same source already shared stops the share, so the key acts as a
        // toggle.
        if (mCapType == capType) {
            openLocalShare(capType, false, notShareMeetingRoom);//停止
        } else {
            showHdmiGuide(false);
            openLocalShare(capType, true, notShareMeetingRoom);
        }
    }

    /**
     * VHD快捷键切换摄像头
     */
    public void onVhdCustomCam() {
        if (!BaseUtil.isVhd()) {
            LogUtil.e("MeetingActivity", "onVhdCustomCam, device not supported");
            return;
        }
        // Only this VHD variant switches cameras. Other VHD devices pass the check and do nothing.
        if (BaseUtil.isVhdT()) {
            getConferenceManager().switchCamera();
        }
    }

}
