/*
 * Runs the pre-join screen: onCreate binds views, fills mConfig from intent extras and the stored
 * alias, and can auto-press the join button. A join press goes setupConfig (subclass) →
 * checkDataValid → enterAfterCheckData → checkPermissionRemind → onCheckedPermission →
 * enterAfterPermission (subclass). Subclasses start the join; the engine then reports back through
 * onMeetingSuccess or onMeetingFailed. mConfig is the one piece of state every step reads or
 * changes, and it is finally handed to MeetingActivity.launch.
 */
package com.zalmevik.tv.videoconference.activity.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceError;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcErrorHandler;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.conference.util.SpTool;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.EnterActivity;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.camera.CameraCheck;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.MeetingUtil;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import com.zalnovia.himtgsig.Parameter;

import java.util.ArrayList;

/**
 * Base page shown before joining a meeting: collects the nickname and camera/mic settings,
 * checks network, camera and permissions, then enters the meeting.
 */
public abstract class AbsConferencePrepareActivity extends RtcBaseActivity
        implements BaseTvActivity.PermissionListener, ConferenceManager.ConferenceJoinCallback, View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG = "AbsConferencePrepareActivity";

    protected FocusButton mAdvancedFb;
    protected TextView mTitle;
    protected TextView mFirstLabel;
    protected EditText mFirstEdit;

    protected TextView mSecondLabel;
    protected TextView mThirdLabel;
    protected EditText mThirdEdit;
    protected TextView mOperation;
    protected EditText mSecondEdit;
    protected View mCameraIcon;
    protected View mMicIcon;
    protected LinearLayout mControlLl;
    protected ImageView mHistoryIv;
    protected RelativeLayout mHistoryLayoutRl;
    protected FocusKeepRecyclerView mHistoryListRv;
    protected ImageView mLoadingIv;
    protected RelativeLayout mLoadingRl;

    /**
     * Shared by every step: initData seeds it, the toggles flip its camera and mic flags,
     * setupConfig fills it, permission results can turn flags off, and enterConferencePage passes
     * it to the meeting page.
     */
    protected ConferenceConfig mConfig = new ConferenceConfig();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window so the focused field stays visible when the soft keyboard opens, instead
        // of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.conference_prepare);
        // initView must run first because every later step reads the bound view fields; initData
        // runs before setCamera and setMic so the icons show the flags taken from the intent.
        initView();
        initLabels();
        initData();
        setCamera();
        setMic();
        // When the "auto" extra is true, the join runs through the same click path as a user
        // press, once views and config are ready.
        boolean auto = getIntent().getBooleanExtra("auto", false);
        if (auto) {
            mOperation.performClick();
        }
        if (NetworkUtil.isNetWorkAvailable()) {
            TvUtil.startDetectNetwork();
        }
    }

    private void initView() {
        mTitle = findViewById(R.id.title);
        mFirstLabel = findViewById(R.id.first_label);
        mFirstEdit = findViewById(R.id.first_edit);
        mSecondLabel = findViewById(R.id.second_label);
        mThirdLabel = findViewById(R.id.third_label);
        mThirdEdit = findViewById(R.id.third_edit);
        mOperation = findViewById(R.id.operation);
        mAdvancedFb = findViewById(R.id.btn_advanced_set);
        mSecondEdit = findViewById(R.id.second_edit);
        mCameraIcon = findViewById(R.id.rl_camera_switch);
        mMicIcon = findViewById(R.id.rl_mic_switch);
        mControlLl = findViewById(R.id.ll_control);
        mHistoryIv = findViewById(R.id.iv_history);
        mHistoryLayoutRl = findViewById(R.id.rl_history);
        mHistoryListRv = findViewById(R.id.rv_history);
        mLoadingIv = findViewById(R.id.img_loading);
        mLoadingRl = findViewById(R.id.layout_loading);

        mOperation.setOnClickListener(this);
        mCameraIcon.setOnClickListener(this);
        mMicIcon.setOnClickListener(this);
        mCameraIcon.setOnFocusChangeListener(this);
        mMicIcon.setOnFocusChangeListener(this);

        // Only when TvUtil.isXZTW() is true is the history icon tinted while it has focus; on
        // other devices it keeps its normal look.
        if (TvUtil.isXZTW()) {
            mHistoryIv.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    int red = getResources().getColor(R.color.color_9a0004);
                    mHistoryIv.getDrawable().setColorFilter(red, PorterDuff.Mode.SRC_IN);
                } else {
                    mHistoryIv.getDrawable().clearColorFilter();
                }
            });
        }
    }

    /**
     * Intent extras override the ConferenceConfig defaults. The nickname comes from the first
     * source that has one: a non-empty "name" extra, then the alias stored under "alias" +
     * customerId for a logged-in user, then the shared "alias" key, with "" as the last fallback.
     * enterAfterCheckData writes these same keys.
     */
    protected void initData() {
        Intent intent = getIntent();
        String oldName = intent.getStringExtra("name");
        boolean defaultMic = mConfig.openMic,
                defaultCam = mConfig.openCamera;
        boolean oldOpenCamera = intent.getBooleanExtra("cameraOn", defaultCam);
        boolean oldOpenMic = intent.getBooleanExtra("micOn", defaultMic);
        LogUtil.i(TAG, "initData, intent:", intent.getExtras());
        mConfig.openCamera = oldOpenCamera;
        mConfig.openMic = oldOpenMic;
        String theme = intent.getStringExtra("theme");
        mConfig.theme = theme;
        CustomerInfo info = LoginModule.getInstance().getInfo();
        if (!TextUtils.isEmpty(oldName))
            mConfig.nickName = oldName;
        else if (info.isLogin())
            mConfig.nickName = SpTool.getString("alias" + info.customerId, "");
        else
            mConfig.nickName = SpTool.getString("alias", "");
    }

    /**
     * Subclasses set title and label text here; it runs after initView, so the view fields are
     * already bound.
     */
    abstract protected void initLabels();

    /**
     * Checks run in a fixed order and the first failure returns false: network (toast plus
     * recordMeeting), an existing meeting, the camera in use (dialog), then the nickname.
     * checkNameValid returns a positive string resource id when the name is rejected, and that id
     * is shown as a toast.
     */
    protected boolean checkDataValid() {
        if (!NetworkUtil.isNetWorkAvailable()) {
            ToastUtil.showTV(R.string.network_disconnect);
            recordMeeting();
            return false;
        }
        if (checkInMeeting()) {
            return false;
        }
        if (CameraCheck.checkCameraIsUsing()) {
            LogUtil.e(TAG, "****** checkDataValid Param_Print————> camera is using,cannot enter meeting");
            showCameraConflictTip();
            return false;
        }
        int tip = RtcErrorHandler.checkNameValid(mConfig.nickName);
        if (tip > 0) {
            ToastUtil.showTV(tip);
            return false;
        }
        return true;
    }

    /**
     * Records only when both conferenceId and userId are non-empty; userId is turned into an int
     * with NumberUtil.str2Int first.
     */
    public void recordMeeting() {
        LogUtil.i(TAG, "recordMeeting :", mConfig);
        if (mConfig != null && !TextUtils.isEmpty(mConfig.conferenceId) && !TextUtils.isEmpty(mConfig.userId)) {
            getConferenceManager().recordMeeting(mConfig.conferenceId, NumberUtil.str2Int(mConfig.userId), false);
        } else
            LogUtil.i(TAG, "recordMeeting fail");
    }

    /**
     * If the user confirms and the camera is still busy, the other call is hung up and entry goes
     * straight to enterAfterCheckData without running checkDataValid again. If the user declines,
     * or the camera was freed in the meantime, nothing further happens and the join must be
     * pressed again.
     */
    private void showCameraConflictTip() {
        showRemindDialog(getString(R.string.camera_device_used), ok -> {
            if (ok && CameraCheck.checkCameraIsUsing()) {
                CameraCheck.hangupHiChat(AbsConferencePrepareActivity.this);
                enterAfterCheckData();
            }
        });
    }

    /**
     * Returns true whenever a MeetingActivity is already alive, so a second meeting is never
     * started. A customer-service meeting only gets a toast; otherwise the running meeting is
     * brought forward.
     */
    protected boolean checkInMeeting() {
        MeetingActivity meetingActivity = AppExitManager.getInstance().find(MeetingActivity.class);
        if (meetingActivity != null) {
            LogUtil.i(TAG, "checkInMeeting, already in:", meetingActivity.isCustomerService());
            if (meetingActivity.isCustomerService()) {
                ToastUtil.showTV(R.string.meeting_busy_cs_jl);
            } else {
                // bring the running meeting back to front
                Context context = BaseUtil.sApp;
                // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK.
                // REORDER_TO_FRONT brings forward the existing MeetingActivity instead of creating
                // a new one.
                context.startActivity(new Intent(context, MeetingActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
            return true;
        }
        return false;
    }

    /**
     * The work is posted to the view, so join callbacks can call this from any thread. While
     * loading, the join button is disabled and dimmed and focus moves to the overlay; afterwards
     * focus returns to the button.
     */
    public void setLoading(boolean status) {
        LogUtil.i(TAG, "setLoading, loading:", status);
        mLoadingRl.post(() -> {
            mLoadingRl.setVisibility(status ? View.VISIBLE : View.GONE);
            mOperation.setEnabled(!status);
            mOperation.setAlpha(status ? 0.5f : 1f);
            if (!status)
                mOperation.requestFocus();
            else
                mLoadingRl.requestFocus();
            // Assumes the loading image's drawable is an AnimationDrawable, or the cast throws.
            // start is skipped when the animation is already running, so it does not restart.
            AnimationDrawable mAnim = (AnimationDrawable) mLoadingIv.getDrawable();
            if (status) {
                if (!mAnim.isRunning())
                    mAnim.start();
            } else {
                mAnim.stop();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.operation) {
            // setupConfig must come before validation because checkDataValid reads
            // mConfig.nickName, which the subclass copies in from its fields.
            setupConfig();
            if (checkDataValid())
                enterAfterCheckData();
        } else if (id == R.id.rl_camera_switch) {
            // A toggle only flips the flag and redraws the icon; nothing is saved until
            // onCheckedPermission.
            mConfig.openCamera = !mConfig.openCamera;
            setCamera();
        } else if (id == R.id.rl_mic_switch) {
            mConfig.openMic = !mConfig.openMic;
            setMic();
        }
    }

    /**
     * Subclasses copy their input fields into mConfig here, before any validation runs.
     */
    protected abstract void setupConfig();

    /**
     * Persists the nickname under the same key scheme initData reads, then asks for camera and
     * audio permissions with this activity as the listener, which leads to onCheckedPermission.
     */
    private void enterAfterCheckData() {
        LogUtil.i(TAG, "enterAfterCheckData");
        // When USB integrated audio is connected, mic and speaker are switched through
        // DeviceStatusManager before the permission request.
        if (DeviceStatusManager.checkConnectingUsbIntegratedAudio()) {
            DeviceStatusManager.autoChangeMic(1, true);
            DeviceStatusManager.autoChangeSpeaker(2, true);
        }
        CustomerInfo info = LoginModule.getInstance().getInfo();
        if (info.isLogin()) {
            SpTool.putString("alias" + info.customerId, mConfig.nickName);
        } else
            SpTool.putString("alias", mConfig.nickName);
        checkPermissionRemind(this, RequestPermissionType.CameraAndAudio);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // ViewUtil.setViewSize runs for each view this listener is registered on; the tint below
        // applies only to the camera and mic buttons on XZTW devices.
        ViewUtil.setViewSize(v);
        if ((v == mCameraIcon || v == mMicIcon) && TvUtil.isXZTW()) {
            ViewGroup parent = (ViewGroup) v;
            // Assumes the button's first child is its ImageView.
            ImageView iv = (ImageView) parent.getChildAt(0);
            if (hasFocus) {
                iv.setColorFilter(getResources().getColor(R.color.color_850000), PorterDuff.Mode.SRC_IN);
            } else {
                iv.clearColorFilter();
            }

        }
    }


    @Override
    protected boolean showBack() {
        return true;
    }

    /**
     * The theme attribute is resolved to a drawable resource id, so the icon follows the current
     * theme; setMic works the same way.
     */
    protected void setCamera() {
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(mConfig.openCamera ? R.attr.camera_on : R.attr.camera_off, value, true);
        ImageView ivCamera = mCameraIcon.findViewById(R.id.iv_camera_switch);
        ivCamera.setImageResource(value.resourceId);
    }

    protected void setMic() {
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(mConfig.openMic ? R.attr.mic_on : R.attr.mic_off, value, true);
        ImageView ivMic = mMicIcon.findViewById(R.id.iv_mic_switch);
        ivMic.setImageResource(value.resourceId);
    }

    /**
     * When need is false, the user's chosen flags are saved before any change, then flags are
     * turned off for missing permissions. Two missing turns both off. With one missing, only the
     * matching flag is cleared: camera and mic on with RECORD_AUDIO missing gives openMic false
     * and openCamera true. When need is true, the 720P check runs first, and if the mic permission
     * is not yet known, enterAfterPermission(true) waits for a mic check.
     */
    @Override
    public void onCheckedPermission(boolean need) {
        LogUtil.i(TAG, "onCheckedPermission:", need);
        if (!need) {
            if (mConfig != null) {
                SpTool.putBoolean("switchCamera", mConfig.openCamera);
                SpTool.putBoolean("switchMic", mConfig.openMic);
                ArrayList<String> list = checkLackPermission(RequestPermissionType.CameraAndAudio);
                if (list.size() == 2) {
                    mConfig.openMic = false;
                    mConfig.openCamera = false;
                } else if (list.size() == 1) {
                    String permission = list.get(0);
                    if (mConfig.openMic) {
                        mConfig.openMic = !TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO);
                    }
                    if (mConfig.openCamera) {
                        mConfig.openCamera = !TextUtils.equals(permission, Manifest.permission.CAMERA);
                    }
                }
            }
            // runOnUiThread makes sure the subclass hook runs on the main thread whichever thread
            // delivered the callback.
            runOnUiThread(() -> enterAfterPermission(false));
        } else {
            EnterActivity.checkSupport720P(supported -> {
                LogUtil.i(TAG, "onCheckedPermission after checkSupport720P");
                if (!DeviceStatusManager.get().hasMicPermission()) {
                    DeviceStatusManager.get().refreshMicPermission();
                    DeviceStatusManager.get().checkMic(true, new DeviceStatusManager.MicListener() {
                        @Override
                        protected void onStatus(boolean ok) {
                            LogUtil.i(TAG, "onCheckedPermission after checkMic");
                            // The listener removes itself before continuing, so a later mic status
                            // cannot enter a second time.
                            DeviceStatusManager.get().stopListen(this);
                            runOnUiThread(() -> enterAfterPermission(true));
                        }
                    });
                } else
                    runOnUiThread(() -> enterAfterPermission(true));
            });
        }
    }

    /**
     * Receives the need flag from onCheckedPermission; subclasses start the actual join from here.
     */
    protected abstract void enterAfterPermission(boolean granted);

    @Override
    public void onMeetingJoined() {
        LogUtil.i(TAG, "onMeetingJoined");
    }

    /**
     * Hides loading, opens the meeting page on the UI thread and finishes. The join callback is
     * then cleared so this finishing activity gets no more engine events.
     */
    @Override
    public void onMeetingSuccess() {
        LogUtil.i(TAG, "onMeetingSuccess");
        setLoading(false);
        runOnUiThread(this::enterConferencePage);
        finish();
        getConferenceManager().setJoinCallback(null);
    }

    /**
     * Ignored once the activity is finishing. Otherwise loading is hidden and the engine's public
     * parameters are set again from the license, the environment flag, and the stored token and
     * customer id. Then the case is chosen by errorDetail. Meeting-exists and in-progress codes go
     * to onMeetingUnderway, need-password goes to onMeetingPasswordRequire, internal-only goes to
     * a scope reminder, and 100051 sets the range limit to 1 and shows a room reminder. Every
     * other code ends in a toast.
     */
    @Override
    public void onMeetingFailed(ConferenceError errorCode, int errorDetail) {
        if (isFinishing()) {
            return;
        }
        LogUtil.i(TAG, "onMeetingFailed:", errorCode, ", detail:", errorDetail);
        setLoading(false);
        SPUtil sp = SPUtil.getInstance();
        getConferenceManager().setPublicParameter(TvUtil.getLicense(), !PairManager.isPublicEnv(), sp.getToken(), sp.getCustomerId());
        if (Parameter.ErrCode.ErrMeetingAlreadyExitst == errorDetail || Parameter.ErrCode.ErrMeetingInProgress == errorDetail) {
            // Only this branch is moved onto the UI thread; the other branches call their handlers
            // directly on the callback's thread.
            runOnUiThread(this::onMeetingUnderway);
        } else if (Parameter.ErrCode.ErrMeetingNeedPassword == errorDetail) {
            onMeetingPasswordRequire();
        } else if (Parameter.ErrCode.ErrOnlyInternalMmemberAllowed == errorDetail) {
            MeetingUtil.onScopeLimitRemind(AbsConferencePrepareActivity.this, mConfig);
        } else if (100051 == errorDetail) {
            SPUtil.getInstance().setMeetingRangeLimit(1);
            MeetingUtil.onRoomRangeRemind(AbsConferencePrepareActivity.this);
        } else {
            // these codes are handled and still show the error toast
            if (Parameter.ErrCode.ErrMeetingPassword == errorDetail) {
                onMeetingPasswordRequire();
            } else if (Parameter.ErrCode.ErrAffiliatedCompanyChanged == errorDetail) {
                LoginModule.getInstance().getMeetingUserInfo(null);
            }
            // error2String returns 0 or less for unmapped codes, and in that case the generic
            // produce_exception message is shown.
            int errorString = RtcErrorHandler.error2String(errorDetail);
            ToastUtil.showTV(errorString > 0 ? errorString : R.string.produce_exception);
        }
    }

    /**
     * An empty hook that subclasses override to react to a meeting that is already running.
     */
    public void onMeetingUnderway() {
    }

    /**
     * An empty hook for password prompts; it is reached both for a missing password and for
     * ErrMeetingPassword.
     */
    public void onMeetingPasswordRequire() {
    }

    protected void enterConferencePage() {
        LogUtil.i(TAG, "****** method exe:" + "enterConferencePage");
        MeetingActivity.launch(AbsConferencePrepareActivity.this, mConfig);
        // A transition of (0, 0) turns off the activity switch animation.
        overridePendingTransition(0, 0);
    }

}
