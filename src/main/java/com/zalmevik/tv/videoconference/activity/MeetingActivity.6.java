package com.zalmevik.tv.videoconference.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.report.ReportExecutor;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.vr.VirtualSceneData;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.dialog.BeCallJoinDialog;
import com.zalmevik.tv.videoconference.dialog.InnerSettingDialog2;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.service.ControlMeetingWc;
import com.zalmevik.tv.videoconference.util.ChatLayoutHelper;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.UsbHidUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.FloatParticipantLayout;
import com.zalmevik.tv.videoconference.widget.GridRelativeLayout;
import com.zalmevik.tv.videoconference.widget.MiniMenuLayout;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback,
        ConferenceManager.UserChangeEvent,ChatButtonLayout.ClickListener,
        ConferenceManager.ConferenceChatCallback, ConferenceManager.DeviceChangeCallback,
        DialogInterface.OnDismissListener, IMeetView,
        ScreenShareDialog.OnButtonClickListener, View.OnClickListener {

    public @interface LayoutMode {
        int GRID = 0;
        int SPEAKER = GRID + 1;
        int PIP = GRID + 2;
    }

    /**
     * Iterators see a snapshot, so reading while callbacks change the list does not throw
     * ConcurrentModificationException.
     */
    private final List<Customer> mParticipantList = new CopyOnWriteArrayList<>();

    @ChatLayoutHelper.Flag
    public int mStoreFlag = ChatLayoutHelper.getGridDefault();

    //所有布局共享的parent对象
    private ConstraintLayout mRootCl;
    //grid mode
    private GridRelativeLayout mGridRl;
    //local user's window
    public ChatWindowLayout mLocal;
    //enlarged window
    private ChatWindowLayout mEnlarge;
    private ChatButtonLayout mChatButtonRl;
    //pip/speaker mode sharer/speaker customer list.
    protected FloatParticipantLayout mFloatParticipantV;
    //view to engage button control clicking when buttons hiding && float customer list is invisible.
    private View mHideFocusV;
    private MiniMenuLayout mMiniMenuML;
    private InnerSettingDialog2 mSettingDialog;
    private ControlMeetingWc mControlMeetingWc;

    @LayoutMode
    private int mLayoutMode = LayoutMode.GRID;
    @LayoutMode
    private int mLastLayoutMode = LayoutMode.GRID;


    @ChatLayoutHelper.Flag
    private int mLastLayoutFlag = ChatLayoutHelper.getGridDefault();
    //整体布局类型@ChatLayoutHelper.Flag
    @ChatLayoutHelper.Flag
    public int mLayoutFlag = ChatLayoutHelper.getGridDefault();
    private boolean mIsVr = false;
    private VirtualSceneData mVrData;
    public ConferenceConfig mConfig;

    Boolean mMicDisconnect;
    private Boolean mCameraDisconnect;
    private boolean mMicAvailable = true;
    /**
     * -1 is never a sent status, so the first notify always reaches the pad.
     */
    public int padStatusCamera = -1;
    public int padStatusMic = -1;
    private void refreshCameraBtn(Boolean cameraOpen) {
        Customer self = mLocal.mCustomer;

        boolean isGuest = self.isGuest();
        boolean notAllow = isGuest && !getConferenceModel().isAllowOpenCamera();
        // A null argument means "use the local customer's current state".
        boolean openCamera = cameraOpen != null ? cameraOpen : self.cameraOn();

        LogUtil.i("MeetingActivity", "refreshCameraBtn, isGuest:", isGuest, ", notAllow:", notAllow, ", openMic:", openCamera);

        mChatButtonRl.setButtonSwitch("camera", openCamera);
        mMiniMenuML.refreshCameraStatus(openCamera);

        if (mControlMeetingWc != null) {
            mControlMeetingWc.refreshCameraStatus(openCamera);
        }
        notifyPadCamera(openCamera ? 1 : 0);

        if (isWBShareMode()) {
            refreshMediaButtonStatus(false, openCamera);
        }
        refreshCustomerList(false);
    }
    private void refreshMicBtn() {
        refreshMicBtn(null);
    }

    private void refreshMicBtn(Boolean micOpen) {
        // Posted to the UI thread, so callers on any thread may use it.
        runOnUiThread(() -> {
            Customer self = mLocal.mCustomer;

            boolean isAttendee = self.isAttendee();
            boolean notAllow = !self.isAuthorized() && !getConferenceModel().allowOpenMic();
            boolean openMic = micOpen != null ? micOpen : self.micOn();

            LogUtil.i("MeetingActivity", "refreshMicBtn, isAttendee:", isAttendee, ", notAllow:", notAllow, ", openMic:", openMic);

            // With no mic present the mic button, menu and pad are left as they were; only the
            // whiteboard share state gets "closed".
            if (checkNoMic()) {
                openMic = false;
            } else {
                mChatButtonRl.setButtonText("mic",
                        getString(!openMic && notAllow? R.string.apply_type_audio : R.string.btn_mic));

                mChatButtonRl.setButtonSwitch("mic", openMic, mMicAvailable);
                refreshMenuMic(openMic);
                notifyPadMic(openMic ? 1 : 0);
            }
            if (isWBShareMode()) {
                refreshMediaButtonStatus(true, openMic);
            }

            refreshCustomerList(false);
        });
    }

    private void refreshMenuMic(boolean openMic) {
        mMiniMenuML.refreshMicStatus(openMic, mMicAvailable);

        if (mControlMeetingWc != null) {
            mControlMeetingWc.refreshMicStatus(openMic);
        }
    }

    private void notifyPadCamera(int statusCamera) {
        // A disconnected camera always reports 2 and overrides the open/closed value; as with the
        // mic, an unchanged status is not sent again.
        if (Boolean.TRUE.equals(mCameraDisconnect)) {
            statusCamera = 2;
        }
        if (statusCamera != padStatusCamera) {
            padStatusCamera = statusCamera;
            PairManager.get().sendMeetingControl("camera", padStatusCamera);
        }
    }

    private void notifyPadMic(int statusMic) {
        int status = statusMic;
        if (Boolean.TRUE.equals(mMicDisconnect)) {
            status = 2;
        }
        // The pad gets a message only when the status changes; starting from -1 makes the first
        // call always send. A disconnected mic is sent as 2 whatever was requested.
        if (status != padStatusMic) {
            padStatusMic = status;
            PairManager.get().sendMeetingControl("mic", padStatusMic);
        }

        // the USB HID state follows the requested mic state, not the disconnect state
        boolean micOpen = (mSettingDialog != null && mSettingDialog.mTestingMic) || statusMic == 1;
        onUsbMicHid(micOpen);
    }

    private void onUsbMicHid(boolean micOpen) {
        // Only mic type 1 follows the mute state; any other type always gets onJoinMeeting(false).
        if (SPUtil.getInstance().getMicType() == 1) {
            UsbHidUtil.get().onMute(!micOpen);
        } else {
            UsbHidUtil.get().onJoinMeeting(false);
        }
    }


    private void refreshCustomerList(boolean force) {
        if (force) {
            long diff = System.currentTimeMillis() - mRefreshCustomerDelayTs;
            LogUtil.i("MeetingActivity", "refreshCustomerList:", diff);
            mRootCl.removeCallbacks(mRefreshListRunnable);
            // A forced refresh cancels any pending run, so bursts collapse into one. It runs at
            // once if more than 2000 ms have passed since mRefreshCustomerDelayTs, otherwise after
            // 500 ms.
            mRootCl.postDelayed(mRefreshListRunnable, diff > 2000L ? 0L : 500L);
        } else {
            LogUtil.i("MeetingActivity", "refreshCustomerList");
            // A non-forced refresh does not cancel pending runs; it only moves the refresh after
            // the current UI work.
            mRootCl.post(mRefreshListRunnable);
        }
    }
    private void showParticipant() {
        // The list shows only in touch mode and never in VR with scene data loaded.
        boolean show = mRootCl.isInTouchMode() && (!mIsVr || mVrData == null);
        boolean showing = mFloatParticipantV.getVisibility() == View.VISIBLE;
        LogUtil.i("MeetingActivity", "showParticipant:", show, ", showing:", showing);

        // With no visibility change, a visible list is only refreshed.
        if (showing == show) {
            if (showing) {
                mFloatParticipantV.refresh();
            }
            return;
        }

        if (show) {
            mFloatParticipantV.setVisibility(View.VISIBLE);
            // The shared participant list is bound once, on first show.
            if (mFloatParticipantV.getList() == null) {
                mFloatParticipantV.setList(mParticipantList);
            }
            mFloatParticipantV.refresh();
        } else {
            mFloatParticipantV.setVisibility(View.GONE);
        }
        updateHideFocus();
    }

    private boolean updateHideFocus() {
        // The hidden focus view takes focus only when the buttons are hidden and the participant
        // list is not visible.
        boolean focusable = !isShowButtonRl() && (mFloatParticipantV.getVisibility() != View.VISIBLE);
        mHideFocusV.setFocusable(focusable);
        return focusable;
    }

    public List<Customer> getParticipantList() {
        return mParticipantList;
    }

    private void setLayoutFlag(@ChatLayoutHelper.Flag int flag) {
        if (mLayoutFlag != flag) {
            mLayoutFlag = flag;
        }
    }

    private void setLayoutFlagMode(@ChatLayoutHelper.Flag int flag) {
        mLayoutFlag = flag;
        // Each mode owns one nibble: grid 0xF, speaker 0xF0, pip 0xF00. They are tested low to
        // high, so 0x110 gives SPEAKER; a flag of 0 leaves the mode unchanged.
        if ((mLayoutFlag & 0xF) != 0) {
            mLayoutMode = LayoutMode.GRID;
        } else if ((mLayoutFlag & 0xF0) != 0) {
            mLayoutMode = LayoutMode.SPEAKER;
        } else if ((mLayoutFlag & 0xF00) != 0) {
            mLayoutMode = LayoutMode.PIP;
        }

        LogUtil.i("MeetingActivity", "setLayoutFlagMode:", flag, ", mode:", mLayoutMode);
    }

    /**
     * Stores a changed layout flag and reports the matching view type.
     *
     * @param flag the new layout flag
     */
    private void reportViewMode(@ChatLayoutHelper.Flag int flag) {
        LogUtil.i("MeetingActivity", "reportViewMode setModeSelectedCallback mLayoutFlag:", mLayoutFlag, " ,flag:", flag);
        // An unchanged flag is neither persisted nor reported.
        if (mLayoutFlag == flag) {
            return;
        }

        mLayoutFlag = flag;
        mStoreFlag = mLayoutFlag;
        LogUtil.i("MeetingActivity", "storeLayoutFlag:", mStoreFlag);
        SPUtil.getInstance().setLayoutFlag(mStoreFlag);

        // Maps the flag to the reported viewtype, e.g. 48 gives "7" and 256 gives "4"; any
        // unlisted flag reports "1".
        String viewMode = "1";
        if (flag == 2) {
            viewMode = "2";
        } else if (flag == 3) {
            viewMode = "3";
        } else if (flag == 16) {
            viewMode = "6";
        } else if (flag == 32) {
            viewMode = "8";
        } else if (flag == 48) {
            viewMode = "7";
        } else if (flag == 64) {
            viewMode = "9";
        } else if (flag == 256) {
            viewMode = "4";
        } else if (flag == 512) {
            viewMode = "5";
        }

        Map<String, String> map = new ArrayMap<>();
        map.put("eventresult", "1");
        map.put("errorcode", "");
        map.put("errormessage", "");
        map.put("globalmeetingid", getConferenceModel().getGlobalMeetingId());
        map.put("meetingid", getConferenceModel().getConferenceId());
        map.put("viewtype", viewMode);
        ReportExecutor.getInstance().reportViewMode(map);
    }

    private void setLayoutMode(@LayoutMode int newMode) {
        LogUtil.i("MeetingActivity", "setLayoutMode:", newMode, ", flag:", mLayoutFlag);

        // In VR, speaker mode becomes pip while sharing, otherwise grid.
        if (mIsVr && newMode == LayoutMode.SPEAKER) {
            newMode = isShareMode() ? LayoutMode.PIP : LayoutMode.GRID;
        }

        // Polling always forces grid with flag 4 and ignores the requested mode.
        if (isPolling()) {
            mLayoutMode = LayoutMode.GRID;
            setLayoutFlag(4);
            return;
        }

        // The current flag is kept if it already lies in the new mode's nibble; only otherwise is
        // that mode's default set.
        if (newMode == LayoutMode.GRID) {
            if ((mLayoutFlag & 0xF) == 0) {
                setLayoutFlag(ChatLayoutHelper.getGridDefault());
            }
        } else if (LayoutMode.SPEAKER == newMode) {
            if ((mLayoutFlag & 0xF0) == 0) {
                setLayoutFlag(16);
            }
        } else if (LayoutMode.PIP <= newMode) {
            if ((mLayoutFlag & 0xF00) == 0) {
                setLayoutFlag(256);
            }
        }
        mLayoutMode = newMode;
    }

    private void setEnlarge(ChatWindowLayout win) {
        LogUtil.i("MeetingActivity", "setEnlarge:", win, " <- ", BaseUtil.getCallStack());
        mEnlarge = win;

        // Not applied on link TV.
        if (!TvUtil.isLinkTv() && win != null) {
            win.activate(false);
        }
    }

    private void rememberLayoutMode() {
        LogUtil.i("MeetingActivity", "rememberLayoutMode:", mLayoutMode, ", flag:", mLayoutFlag);
        mLastLayoutMode = mLayoutMode;
        mLastLayoutFlag = mLayoutFlag;
    }

    private void recoverLayoutMode() {
        LogUtil.i("MeetingActivity", "recoverLayoutMode:", mLastLayoutMode, ", flag:", mLastLayoutFlag);
        // The flag must be restored before the mode, so setLayoutMode keeps it instead of falling
        // back to the mode default.
        setLayoutFlag(mLastLayoutFlag);
        setLayoutMode(mLastLayoutMode);
    }

    private void checkBoard() {
        mGridRl.removeCallbacks(mBoardCheck);
        // Debounced: the board check runs 2000 ms after the last call only.
        mGridRl.postDelayed(mBoardCheck, 2000);
    }

    private int getWindowPos(ChatWindowLayout win) {
        // -1 when the window or its customer is null, or the customer is not in the list.
        return win != null && win.mCustomer != null ? getCustomerList().indexOf(win.mCustomer) : -1;
    }

    private boolean parseIntent() {
        Intent intent = getIntent();
        // Without an intent or a ConferenceConfig extra the activity finishes and the caller must
        // stop setup.
        if (intent == null) {
            LogUtil.e("MeetingActivity", "****** parseIntent Param_Print——————> intent is null");
            finish();
            return false;
        }

        Object param = intent.getSerializableExtra("key_jump_meeting");
        if (param instanceof ConferenceConfig) {
            mConfig = (ConferenceConfig) param;
        } else {
            finish();
            return false;
        }
        LogUtil.i("MeetingActivity", "****** parseIntent Param_Print——————>", mConfig);

        // An empty user id is replaced by "0".
        if (TextUtils.isEmpty(mConfig.userId)) {
            mConfig.userId = "0";
        }
        mIsCustomerService = mConfig.meetingType == 2;

        if (!TextUtils.isEmpty(intent.getStringExtra("inviter"))) {
            new BeCallJoinDialog(this).show();
        }

        return true;
    }

    private boolean mIsCustomerService;
    private boolean mCustomerServiceBackTask;
    public boolean isCustomerService() {
        return mIsCustomerService;
    }
    public boolean noAutoFront() {
        return mCustomerServiceBackTask || showingFloatMenu();
    }

    private long mRefreshCustomerDelayTs;

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        LogUtil.i("MeetingActivity", "onSaveInstanceState:", getIntent());
        // Clearing the intent makes any later parseIntent on this instance finish the activity.
        setIntent(null);

        savedInstanceState.putBoolean("killed", true);
        super.onSaveInstanceState(savedInstanceState);
    }
}
