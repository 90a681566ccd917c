/*
 * Screen for starting a meeting as host, built on AbsConferencePrepareActivity, where the first
 * field is the nickname and the second the meeting password. initLabels sizes the password field
 * from the stored password type and may prefill it. setupConfig copies the fields and the stored
 * meeting id into mConfig, and checkDataValid rejects a short password. After permissions,
 * enterAfterPermission fetches the meeting id if it is missing, and createMeeting then sends a
 * request with join type 1. When onMeetingUnderway is called, it follows the "forceIn" extra or
 * asks the user. backMeeting then resends with join type 2 to create again, or 3 to join the
 * ongoing meeting. EventBus registration happens in initLabels and is undone in onDestroy.
 */
package com.zalmevik.tv.videoconference.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;

import com.zalmevik.conference.engine.event.ConferenceEventId;
import com.zalmevik.conference.engine.event.MeetingDataApiEvent;
import com.zalmevik.conference.engine.model.MeetingRequestParam;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.AbsConferencePrepareActivity;
import com.zalmevik.tv.videoconference.dialog.AdvancedSettingDialog;
import com.zalmevik.tv.videoconference.dialog.MeetingUnderwayDialog;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.util.LengthFilter;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 主动创建会议页面
 *
 */
public class CreateConferenceActivity extends AbsConferencePrepareActivity {

    private MeetingUnderwayDialog mMeetingUnderwayDialog;
    /**
     * True when the stored password type is 1. The hint then asks for 4 digits and input is capped
     * at 4; otherwise the cap is 6.
     */
    private boolean mIsFour;
    private AdvancedSettingDialog mSettingDialog;

    @Override
    protected void initData() {
        // Camera and mic default to on, and are set before super.initData runs.
        mConfig.openCamera = true;
        mConfig.openMic = true;
        super.initData();
        mFirstEdit.setText(mConfig.nickName);
        if (!TextUtils.isEmpty(mConfig.nickName)) {
            // With a nickname already known, focus goes straight to the start button.
            mOperation.requestFocus();
            //该定制版本禁用“昵称”输入框
            if (TvUtil.isXZTW()) {
                mFirstEdit.setFocusable(false);
                mFirstEdit.setFocusableInTouchMode(false);
            }
        }
    }

    @Override
    protected void initLabels() {
        EventBus.getDefault().register(this);
        // A private login reads password type slot 2; any other login reads slot 1.
        int pwType = LoginModule.getInstance().isPrivateLogin() ? 2 : 1;
        int pwLength = SPUtil.getInstance().getPasswordType(pwType);
        mIsFour = pwLength == 1;

        mTitle.setText(R.string.start_conference);
        mFirstLabel.setText(TvUtil.isXZTW() ? R.string.org_nickname : R.string.meeting_nickname);
        mFirstEdit.setHint(R.string.input_meeting_nick);
        mFirstEdit.setFilters(new InputFilter[] {new LengthFilter(16, R.string.meeting_nickname_long)});

        mSecondLabel.setText(R.string.join_conference_password);
        mSecondEdit.setHint(mIsFour ? R.string.set_4_password : R.string.set_4_6_password);
        mOperation.setText(R.string.start_conference);

        // When "autoFillPassword" was never stored, prefill defaults to on only where
        // TvUtil.isXZTW() is true.
        if ((boolean) SPUtil.getInstance().get("autoFillPassword", TvUtil.isXZTW())) {
            mSecondEdit.setText(NumberUtil.getRandomNumberStr(pwLength));
        }

        mSecondEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(mIsFour ? 4 : 6)};
        mSecondEdit.setFilters(filters);
        mSecondEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Moves the cursor to the end on focus, so typing appends to any prefilled digits.
                mSecondEdit.setSelection(mSecondEdit.length());
            }
        });
        // Called here without a callback. enterAfterPermission makes the same call with a callback
        // when the meeting id is still empty.
        LoginModule.getInstance().getMeetingUserInfo(null);

        mAdvancedFb.setOnClickListener(v -> showAdvanceDialog());
    }

    private void showAdvanceDialog() {
        // The dialog is created once and reused; refreshData runs after each show.
        if (mSettingDialog == null) {
            mSettingDialog = new AdvancedSettingDialog(this);
        }
        mSettingDialog.show();
        mSettingDialog.refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeetingDataApiEvent(MeetingDataApiEvent event) {
        // On event ErrInvalidToken the token is refreshed and this page closes.
        if (event.event == ConferenceEventId.ErrInvalidToken) {
            LoginModule.getInstance().refreshToken();
            finish();
        }
    }

    @Override
    protected void setupConfig() {
        mConfig.isCreate = true;
        mConfig.nickName = mFirstEdit.getText().toString();
        // The meeting id comes from stored preferences, not from the form. It may be empty here,
        // in which case enterAfterPermission fetches it.
        mConfig.conferenceId = SPUtil.getInstance().getMeetingId();
        CustomerInfo info = LoginModule.getInstance().getInfo();
        // Without login info the user id is an empty string; createMeeting sets it again from
        // fresh info.
        mConfig.userId = info == null ? "" : String.valueOf(info.customerId);
        mConfig.password = mSecondEdit.getText().toString();
    }

    @Override
    protected boolean checkDataValid() {
        String password = mConfig.password;
        // Only a password of 1 to 3 characters is rejected here; an empty one goes on to the base
        // check. For example, "12" shows a toast and returns false, while "1234" passes to super.
        if ((!TextUtils.isEmpty(password) && password.length() < 4) && password.length() > 0) {
            ToastUtil.showTV(getString(mIsFour ? R.string.password_length_error : R.string.set_4_6_password));
        } else {
            return super.checkDataValid();
        }
        return false;
    }

    @Override
    protected void enterAfterPermission(boolean allGranted) {
        setLoading(true);
        // With no stored meeting id, user info is fetched first. A null result ends loading with a
        // failure toast instead of creating the meeting.
        if (TextUtils.isEmpty(mConfig.conferenceId)) {
            LoginModule.getInstance().getMeetingUserInfo(result -> {
                if (result != null) {
                    mConfig.conferenceId = SPUtil.getInstance().getMeetingId();
                    createMeeting();
                } else {
                    setLoading(false);
                    ToastUtil.showTV(R.string.create_meeting_failed);
                }
            });
        } else {
            createMeeting();
        }

    }

    private void createMeeting() {
        CustomerInfo info = LoginModule.getInstance().getInfo();
        // Creating needs a token and a login status other than FAILED; otherwise loading stops and
        // an error toast shows.
        if (info == null || TextUtils.isEmpty(info.token) ||
                info.loginStatus == CustomerInfo.LoginStatus.FAILED) {
            setLoading(false);
            ToastUtil.showTV(R.string.error_33);
            return;
        }
        mConfig.userId = String.valueOf(info.customerId);
        MeetingRequestParam params = new MeetingRequestParam();
        params.userId = NumberUtil.str2Int(mConfig.userId);
        params.meetingId = mConfig.conferenceId;
        params.password = mConfig.password;
        params.nickName = mConfig.nickName;
        params.theme = mConfig.theme;
        // joinType 1 is a fresh create; backMeeting uses 2 to create again or 3 to join the
        // ongoing meeting.
        params.joinType = 1;

        TvUtil.addHiChatInfo(params);
        getConferenceManager().requestMeeting(this, params);
    }

    @Override
    public void onMeetingUnderway() {
        setLoading(false);
        Intent intent = getIntent();
        // A forceIn of -1 (the extra is absent) shows the dialog, 0 joins the ongoing meeting, and
        // any positive value creates again; for example, forceIn=1 calls backMeeting(true).
        int forceIn = intent.getIntExtra("forceIn", -1);
        if (forceIn >= 0) {
            backMeeting(forceIn > 0);
            return;
        }
        if (mMeetingUnderwayDialog == null) {
            mMeetingUnderwayDialog = new MeetingUnderwayDialog(this);
            mMeetingUnderwayDialog.setCallBack(integer -> {
                // Dialog choice 0 means create again; any other value joins the ongoing meeting.
                backMeeting(integer == 0);
            });
        }
        mMeetingUnderwayDialog.show();
    }

    private void backMeeting(boolean isCreate) {
        int joinType;
        if (isCreate) {
            mConfig.isCreate = true;
            mConfig.password = mSecondEdit.getText().toString();
            joinType = 2;
        } else {
            mConfig.isCreate = false;
            // Joining uses the ongoing meeting's id from meetingInfo and an empty password.
            mConfig.conferenceId = getConferenceManager().meetingInfo.ongoingMeetingId;
            mConfig.password = "";
            joinType = 3;
        }
        MeetingRequestParam params = new MeetingRequestParam();
        params.userId = NumberUtil.str2Int(mConfig.userId);
        params.joinType = joinType;
        params.meetingId = mConfig.conferenceId;
        params.password = mConfig.password;
        params.nickName = mConfig.nickName;
        // This request also carries openVideo, which createMeeting does not set.
        params.openVideo = mConfig.openCamera;

        TvUtil.addHiChatInfo(params);
        getConferenceManager().requestMeeting(this, params);
        setLoading(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initLabels.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
