package com.zalmevik.tv.videoconference.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArraySet;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.task.CustomTimer;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.capture.Capture;
import com.zalmevik.tv.videoconference.dialog.MeetingSecondDisplay;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.dialog.ServiceMenuDialog;
import com.zalmevik.tv.videoconference.entity.PollSetting;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.media.ScreenRecorder;
import com.zalmevik.tv.videoconference.util.AnimationUtil;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.PollCtrlHelper;
import com.zalmevik.tv.videoconference.util.ScreenCaptureManager;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.MiniMenuLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback
        , ConferenceManager.UserChangeEvent, ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback
        , ConferenceManager.DeviceChangeCallback, DialogInterface.OnDismissListener, IMeetView
        , ScreenShareDialog.OnButtonClickListener, View.OnClickListener {

    private Map<Integer, RelativeLayout> posEmptyFillList;

    private RelativeLayout mParentRl;
    private ChatButtonLayout mChatButtonRl;
    private MiniMenuLayout mMiniMenuML;
    private ServiceMenuDialog mMenuDialog;
    private MeetingSecondDisplay mMeetingSecondDisplay;

    public ChatWindowLayout mLocal;
    public final TreeMap<String, ChatWindowLayout> mWindows = new TreeMap<>();

    private ImageView mNetStatusImg;
    private ObjectAnimator mRotation;

    private String mRtcUserId;

    public boolean mIsTiming;
    private long mCountDownTime;
    private CustomTimer mCustomTimer;

    private boolean mIsPolling;
    private boolean mPollCtrl;

    private boolean mMicAvailable = true;
    private PollCtrlHelper mPollHelper = null;
    private PollCtrlHelper mPollShareHelper = null;
    private MediaProjectionManager mediaProjectionManager;
    private ScreenCaptureManager screenCaptureManager;

    private ScreenRecorder.RecorderConnection mRecorderConnection;

    // Assigned in the constructor.
    private final Runnable mPollingRunnable;
    private final Runnable mPollingCtrlRunnable;
    private final Runnable mCheckMicRunnable;
    private final CountDownTimer mFinishTimer;

    public boolean isSharingScreen(@Capture int captureType) {
        return captureType == 6 || captureType == 4;
    }

    @Override
    public void onRtcWarning(HiCloudRTCCode.HiCloudRTCWarningCode code, String s) {
    }

    @Override
    public boolean prohibit() {
        return true;
    }

    private void requestScreenCapture(boolean open) {
        LogUtil.d("MeetingActivity", "requestScreenCapture");
        if (open) {
            ScreenRecorder.requestRecord(this, 16);
        } else {
            if (null != mRecorderConnection) {
                ScreenRecorder.stopRecord(this, mRecorderConnection);
                mRecorderConnection = null;
            }
        }
    }

    private void refreshAnim(boolean animating) {
        if (mRotation == null) {
            // 360 and 0 look the same, so this is two full turns per second, repeated until
            // cancelled.
            mRotation = ObjectAnimator.ofFloat(mNetStatusImg, "rotation", 0f + 360f, 360f * 3f);
            mRotation.setDuration(1000L);
            mRotation.setRepeatMode(ValueAnimator.RESTART);
            mRotation.setRepeatCount(ValueAnimator.INFINITE);
        }
        if (animating) {
            if (!mRotation.isRunning()) {
                mRotation.start();
            }
        } else {
            if (mRotation.isRunning()) {
                // Rotation is reset before cancelling so the icon is not left at an angle.
                mNetStatusImg.setRotation(0);
                mRotation.cancel();
            }
        }
    }

    private int mPageNum;
    private long mPollingDuration = 20L;

    private boolean isVideoWallShare() {
        return false;
    }

    private void startPolling(boolean polling) {
        LogUtil.i("MeetingActivity", "startPolling:", polling);
        // Turning polling on needs the second display. In copy mode the user is asked to switch,
        // and polling is retried after confirming. If extending is on but no second display shows,
        // the request is dropped without a prompt. Turning polling off is never blocked here.
        if (polling && !secondDisplayShowing()) {
            if (!isDualScreenExtending()) {
                showRemindDialog(getString(R.string.copy_mode_cannot_open_meeting_polling_remind)
                        , true, confirm -> {
                            if (confirm) {
                                switchDualScreenMode(true);
                                startPolling(true);
                            }
                        });
            }
            return;
        }
        mIsPolling = polling;
        mPageNum = 0;
        if (mIsPolling) {
            rememberLayoutMode();
            setLayoutMode(0);
            setLayoutFlag(4);
            schedulePolling();
        } else {
            mParentRl.removeCallbacks(mPollingRunnable);
            recoverLayoutMode();
        }
        ToastUtil.showTV(getString(R.string.meeting_polling,
                getString(polling ? R.string.open : R.string.close)));
        refreshLayout();
    }


    private void schedulePolling() {
        // Removing first keeps at most one pending polling runnable, so repeated calls do not
        // stack ticks.
        mParentRl.removeCallbacks(mPollingRunnable);
        mParentRl.postDelayed(mPollingRunnable, mPollingDuration * 1000);
    }

    private void scheduleCtrlPolling(boolean immediately) {

        mParentRl.removeCallbacks(mPollingCtrlRunnable);
        long period;
        PollCtrlHelper ctrl = getPollCtrl();
        if (ctrl != null) {
            int duration = ctrl.getSetting().duration;
            // duration is in seconds. A value of 0 or less turns control polling off, and a run
            // that is not immediate is posted with no delay.
            if (duration > 0) {
                period = duration * 1000;
            } else {
                period = 0;
                mPollCtrl = false;
            }
        } else {
            // With no helper, the period falls back to 20 s, the same as mPollingDuration.
            period = 20 * 1000;
        }
        LogUtil.i("MeetingActivity", "scheduleCtrlPolling, first:", immediately);
        if (immediately) {
            // The first run happens synchronously on the calling thread rather than being posted.
            mPollingCtrlRunnable.run();
            boolean videoWall = isVideoWall();
            if (videoWall) {
                refreshCustomerList(false);
            }
        } else {
            mParentRl.postDelayed(mPollingCtrlRunnable, period);
        }
    }

    private void micErrorRemind(boolean error) {
        LogUtil.i("MeetingActivity", "micErrorRemind:", error);
        // With the permission missing, the mic counts as available and no error tip is shown.
        if (checkLackPermission(5).size() > 0) {
            LogUtil.i("MeetingActivity", "no permission:");
            mMicAvailable = true;
            return;
        }

        mMicAvailable = !error;
        mChatButtonRl.post(new Runnable() {

            @Override
            public void run() {
                if (error) {
                    int tipId;
                    if (DeviceStatusManager.checkRecordingConflict()) {
                        tipId = R.string.audio_occupied;
                    } else {
                        tipId = R.string.audio_undetected;
                    }
                    String tip = getString(tipId);
                    mChatButtonRl.showTip("mic", tip);
                    mMiniMenuML.showMicTip(tip);
                    mParentRl.removeCallbacks(mCheckMicRunnable);
                    // While the error lasts, the mic is checked again every 5 s. Clearing the
                    // error cancels the pending check.
                    mParentRl.postDelayed(mCheckMicRunnable, 5000L);
                } else {
                    mChatButtonRl.showTip("mic", null);
                    mMiniMenuML.showMicTip(null);
                    mParentRl.removeCallbacks(mCheckMicRunnable);
                }
                mChatButtonRl.setButtonSwitch("mic", mLocal.mMicOn, mMicAvailable);
                refreshMenuMic(mLocal.mMicOn);
                // Pad mic state: 2 is error, 1 is on, 0 is off. Error takes priority over the on
                // or off state.
                notifyPadMic(error ? 2 : mLocal.mMicOn ? 1 : 0);
            }
        });

    }

    private void refreshFinishTimer() {
        // The finish timer runs only when the adder list has exactly one entry and nothing is
        // being shared. Cancelling before start restarts the full countdown rather than continuing
        // it.
        if (getAdderList().size() == 1 && !isSharing() && !isMiaWBSharing()) {
            mFinishTimer.cancel();
            mFinishTimer.start();
        } else {
            mFinishTimer.cancel();
        }
        mDownTimerLayout.setVisibility(View.GONE);
    }

    private long mOverTime = 0L;

    private CustomTimer mRecordTimer;
    private long mCloudRecordTime;

    private TextView mCountDownTv;
    private RelativeLayout mDownTimerLayout;


    public void captureScreen(boolean isFromMessage) {
        if (screenCaptureManager != null) {
            if (screenCaptureManager.checkScreenCapture()) {
                // The user info change is sent only when the capture was asked for by a message.
                // Request code 17 identifies the result in onActivityResult.
                if (isFromMessage) {
                    getConferenceManager().applyChangeUserInfo("031900", "{\"eventParam\":\"CaptureScreen\"}");
                }
                startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 17);
            }
        }
    }

    private void showCountDownView(long time, boolean isAdd, boolean show) {
        LogUtil.i("MeetingActivity", "startCountDown  showCountDownView", time);
        mIsTiming = show;
        if (!show) {
            if (mCountDownTv.getAnimation() != null) {
                mCountDownTv.clearAnimation();
            }
            mCountDownTv.setVisibility(View.GONE);
            mOverTime = 0L;
            return;
        }
        // time is narrowed to int before dividing, so values above Integer.MAX_VALUE ms overflow.
        String formatTime = TimeUtil.getHourMinSecond((int) time / 1000);
        String timeText = getString(isAdd ? R.string.remaining_time : R.string.overtime, formatTime);
        SpannableStringBuilder builder = new SpannableStringBuilder(timeText);
        // Digit highlighting applies only to remaining-time text. Overtime text keeps one style.
        if (isAdd) {
            for (int i = 0; i < timeText.length(); i++) {
                if (Character.isDigit(timeText.charAt(i))) {
                    builder.setSpan(new TextAppearanceSpan(this, R.style.number_text_color), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        mCountDownTv.setText(builder);
        mCountDownTv.setBackground(getResources().getDrawable(isAdd ? R.drawable.shape_rect_countdown_normal : R.drawable.shape_rect_countdown_overtime));
        mCountDownTv.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = mCountDownTv.getLayoutParams();
        params.width = getCountDownWidth(time);
        mCountDownTv.setLayoutParams(params);
    }

    private int getCountDownWidth(long time) {
        int width;
        // Widths by range: up to 60000 ms uses px_256, up to 3600000 ms uses px_316, and anything
        // longer uses px_386.
        if (time <= 1000 * 60) {
            width = getResources().getDimensionPixelOffset(R.dimen.px_256);
        } else if (time <= 1000 * 60 * 60) {
            width = getResources().getDimensionPixelOffset(R.dimen.px_316);
        } else {
            width = getResources().getDimensionPixelOffset(R.dimen.px_386);
        }
        return width;
    }

    private void startCountDown(long startTime, long time, boolean timing) {
        if (mCustomTimer == null) {
            mCustomTimer = new CustomTimer();
        } else {
            mCustomTimer.stopTimer();
        }
        long delay = 0L;
        if (!timing) {
            showCountDownView(0, false, false);
        } else {

            long nowTime = com.zalmevik.tv.videoconference.util.TimeUtil.getCurrentTime();
            long spend = nowTime - startTime;
            // If the meeting started before now, spend is positive; if it starts in the future,
            // spend is negative. For example, time 600000 and spend 630000 give mCountDownTime
            // -30000 and mOverTime 30000.
            mCountDownTime = time - spend;
            mOverTime = 0L;
            if (spend > time) {
                mOverTime = spend - time;
            }
            // When the start lies ahead, the view stays hidden and the timer waits: startTime
            // 60000 ms after now gives delay 60000, so the first tick comes 60 s later with the
            // full time left.
            if (spend < 0) {
                delay = startTime - nowTime;
                mCountDownTime = time;
            } else {
                showCountDownView(mCountDownTime, true, true);
            }
            LogUtil.i("MeetingActivity", "startCountDown  startTime:", startTime, " ,time:", time, ",nowtime:", nowTime, "delay", delay);
            // delay is narrowed to int before dividing, so it must stay below Integer.MAX_VALUE
            // milliseconds. The division also drops any part of a second.
            mCustomTimer.startTimer((int) delay / 1000, 1, new CustomTimer.CountDownListener() {
                @Override
                public void onTimeTick() {
                    try {
                        LogUtil.i("MeetingActivity", "mCustomTimer mCountDownTime:", mCountDownTime, " ,mOverTime:", mOverTime
                                , "nowtime:", com.zalmevik.tv.videoconference.util.TimeUtil.getCurrentTime());
                        runOnUiThread(() -> {
                            // A negative remainder means overtime, so each tick adds one second to
                            // mOverTime and shows the overtime style instead.
                            if (mCountDownTime < 0) {
                                mOverTime += 1000L;
                                showCountDownView(mOverTime, false, true);
                            } else {
                                showCountDownView(mCountDownTime, true, true);
                            }
                            mCountDownTime -= 1000L;
                            // The blink runs while the remainder is in (-1000, 10000], from the
                            // last ten seconds through the tick that crosses zero. Outside that
                            // range it is cleared.
                            if (mCountDownTime <= 10000 && mCountDownTime > -1000) {
                                if (mCountDownTv.getAnimation() == null) {
                                    mCountDownTv.startAnimation(AnimationUtil.getAlphaAnimation(getApplicationContext()));
                                }
                            } else {
                                if (mCountDownTv.getAnimation() != null) {
                                    mCountDownTv.clearAnimation();
                                }
                            }
                        });
                    } catch (Exception e) {
                        LogUtil.d("MeetingActivity", "onTimeTick error:", e);
                    }
                }
            });
        }

    }

    private void startRecordTimer(boolean recording) {
        LogUtil.i("MeetingActivity", "startRecordTimer ");
        if (mRecordTimer == null) {
            mRecordTimer = new CustomTimer();
        } else {
            // Any running timer is stopped first, so false just stops it. mCloudRecordTime is not
            // reset, so a restart continues from the stored value.
            mRecordTimer.stopTimer();
        }
        if (!recording) {
            return;
        }
        mRecordTimer.startTimer(0, 1, new CustomTimer.CountDownListener() {
            @Override
            public void onTimeTick() {
                try {
                    LogUtil.i("MeetingActivity", "mCustomTimer mRecordTime:", mCloudRecordTime, "nowtime:",
                            com.zalmevik.tv.videoconference.util.TimeUtil.getCurrentTime());
                    mCloudRecordTime += 1000L;
                    // The menu is refreshed only while it is showing. The time still advances when
                    // it is hidden.
                    if (mMenuDialog != null && mMenuDialog.isShowing()) {
                        runOnUiThread(() -> mMenuDialog.refreshRecordTime(mCloudRecordTime));
                    }
                } catch (Exception e) {
                    LogUtil.d("MeetingActivity", "onTimeTick error:", e);
                }
            }
        });
    }

    public String findDefaultExtendActId(Collection<Customer> users) {
        String id = null;
        List<Customer> attendees = new ArrayList<>(getAdderList());
        // With a single attendee, that id is returned without the users, empty-id or local-user
        // checks below.
        if (attendees.size() == 1) {
            return attendees.get(0).getRtcUserId();
        }
        try {
            // Order: camera on first, then mic on, then the higher getNoLocalActiveSortFlag first.
            // A sort failure is only logged, and the scan below still runs.
            Collections.sort(attendees, (customer, t1) -> {
                if (customer.cameraOn() ^ t1.cameraOn()) {
                    return customer.cameraOn() ? -1 : 1;
                }
                if (customer.micOn() ^ t1.micOn()) {
                    return customer.micOn() ? -1 : 1;
                }
                return t1.getNoLocalActiveSortFlag() - customer.getNoLocalActiveSortFlag();
            });
        } catch (Exception e) {
            LogUtil.e("MeetingActivity", "findDefaultExtendActId sort error:", e);
        }
        // This returns the first attendee not in users, with a non-empty id, that is not the local
        // user. It returns null if none qualifies.
        for (Customer attendee : attendees) {
            String attendeeId = attendee.getRtcUserId();
            if (users != null && users.contains(attendee)) {
                continue;
            }
            if (TextUtils.isEmpty(attendeeId)) {
                continue;
            }
            if (TextUtils.equals(attendeeId, mRtcUserId)) {
                continue;
            }
            LogUtil.i("MeetingActivity", "findDefaultExtendActId found:", attendeeId);
            id = attendeeId;
            break;
        }
        return id;
    }

    public void onPollCtrl(String json) {
        LogUtil.i("MeetingActivity", "onPollCtrl:", json);
        // The empty-position map is dropped on every call, whether polling starts or stops.
        posEmptyFillList = null;
        // An empty json stops control polling. It resets both helpers and cursors, restores the
        // single layout when focus or look-him mode has no share, and closes remote subscriptions
        // opened for attendees.
        if (TextUtils.isEmpty(json)) {
            mPollHelper = null;
            mPollShareHelper = null;
            mPollCursor = 0;
            mPollNextCursor = 0;
            if ((isFocusMode() || isLookHimMode()) && notShare()) {
                if (secondDisplayShowing()) {
                    mMeetingSecondDisplay.changeSingleLayout();
                } else if (isDualMode()) {
                    setLayoutFlag(16);
                }
                setLayoutMode(1);
            }
            mParentRl.removeCallbacks(mPollingCtrlRunnable);
            runOnUiThread(() -> refreshLayout());
            for (ChatWindowLayout window : mWindows.values()) {
                Customer customer = window.mCustomer;
                if (customer != null && customer.isAttendee() && customer.startRemoteVideo) {
                    LogUtil.i("MeetingActivity", "onPollCtrl stop, release attendee:", customer.getRtcUserId());
                    getConferenceManager().closeSubscribe(customer.getRtcUserId());
                }
            }
        } else {
            Pair<?, ?> pair = PollCtrlHelper.parsePollSettings(json);
            // The first element of the pair is the general poll helper, and the second is the one
            // used while sharing.
            mPollHelper = (PollCtrlHelper) pair.first;
            mPollShareHelper = (PollCtrlHelper) pair.second;
            startPollCtrl();
        }
    }

    private int mPollCursor;
    private int mPollNextCursor;

    private void startPollCtrl() {
        final PollCtrlHelper ctrl = getPollCtrl();
        if (ctrl != null) {
            runOnUiThread(() -> {
                // mode above 0 turns control polling on. dualScreen 1 forces the second display
                // out of replacing, 2 forces it into replacing, and any other value leaves it as
                // it is.
                mPollCtrl = ctrl.getSetting().mode > 0;
                int dual = ctrl.getSetting().dualScreen;
                boolean replace = secondReplacing();
                LogUtil.i("MeetingActivity", "startPollCtrl, poll:", mPollCtrl, ", dual:", dual
                        , ", replacing:", replace);
                if (dual == 1 && replace) {
                    switchReplaceSecond();
                } else if (dual == 2 && !replace) {
                    switchReplaceSecond();
                }
                scheduleCtrlPolling(true);
            });

        }
    }

    private final Set<String> mVideoWallUuidPool = new ArraySet<>();
    private boolean mVideoWall;

    /**
     * Synchronized so concurrent pool updates do not interleave clear and addAll on the set.
     */
    private synchronized void onVideoWallPool(String json) {
        if (TextUtils.isEmpty(json)) {
            cancelVideoWallPool();
            return;
        }
        try {
            JSONObject jo = new JSONObject(json);
            JSONArray uuids = jo.getJSONArray("uuids");
            // Each message replaces the whole pool instead of merging into it.
            mVideoWallUuidPool.clear();
            mVideoWallUuidPool.addAll(JsonUtil.fromJsonArray(uuids.toString(), String[].class));
            LogUtil.i("MeetingActivity", "onVideoWallPool, pool size:", mVideoWallUuidPool.size());
            PollSetting setting = JsonUtil.fromJson(json, PollSetting.class);
            // An empty uuid list forces mode 2 regardless of the mode in the json.
            if (mVideoWallUuidPool.isEmpty()) {
                setting.mode = 2;
            }
            mPollHelper = PollCtrlHelper.genVideoWallHelper(setting);
            mVideoWall = true;
            if (isSharing()) {
                String uuid = getConferenceModel().getSubStreamUserId();
                openShareScreen(uuid, isVideoWallShare(), false);
            }
            startPollCtrl();
        } catch (Throwable e) {
            LogUtil.e("MeetingActivity", "onVideoWallPool, e:", e);
            cancelVideoWallPool();
        }
    }

    private void cancelVideoWallPool() {
        mVideoWall = false;
        mVideoWallUuidPool.clear();
        // Passing an empty json here also clears the poll helpers, cursors and scheduled control
        // polling.
        onPollCtrl("");
    }

    public class ControlReceiver extends BroadcastReceiver {

        public static final String ACTION_TV_EXIT = "com.zalmevik.tv.videoconference.EXIT_MEETING";
        public static final String ACTION_TV_BOX = "com.zalmevik.tvbox_entry";
        private MeetingActivity mActivity;

        public ControlReceiver(MeetingActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("MeetingActivity", "ControlReceiver onReceive:", intent);
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // A tv box state above 0 ends the meeting. The exit action ends it only when isExit is
            // true. In both cases the finish-remind event is sent before finishing.
            if (ACTION_TV_BOX.equals(action)) {
                int mode = intent.getIntExtra("tvbox_mode_state", 0);
                LogUtil.i("MeetingActivity", "ControlReceiver detect tv box, state:", mode);
                if (mode > 0) {
                    sendFinishRemindEvent(true);
                    MeetingActivity.this.finish();
                }
            } else if (ACTION_TV_EXIT.equals(action)) {
                boolean isExit = intent.getBooleanExtra("isExit", false);
                if (isExit) {
                    sendFinishRemindEvent(true);
                    MeetingActivity.this.finish();
                }
            }
        }
    }
}
