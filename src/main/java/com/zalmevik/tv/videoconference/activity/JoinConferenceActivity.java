/*
 * Lets a TV user join an existing conference by meeting number, nickname and camera/mic switches,
 * with a drop-down of earlier numeric meeting numbers. initData loads the history and the saved
 * switches and prefills the fields, and initLabels sets up the shared prepare-screen widgets and
 * the history list. When enterAfterPermission runs, it saves the switches and hands mConfig to
 * MeetingUtil.checkJoinEnv, whose callbacks either call signInAndJoin or reach joinConference,
 * which builds a MeetingRequestParam for the ConferenceManager. If the meeting asks for a
 * password, a PasswordInputDialog appears and its confirm retries joinConference with the typed
 * value. An EventBus login event restarts the join, but only after a join attempt has set
 * mCouldAutoJoin.
 */
package com.zalmevik.tv.videoconference.activity;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.model.MeetingRequestParam;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.record.MeetingRecord;
import com.zalmevik.conference.record.MeetingRecorder;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.conference.util.SpTool;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.AbsConferencePrepareActivity;
import com.zalmevik.tv.videoconference.dialog.PasswordInputDialog;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.util.LengthFilter;
import com.zalmevik.tv.videoconference.util.MeetingUtil;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own join callback, password-dialog callback and key listener for the camera, mic
 * and nickname views.
 */
public class JoinConferenceActivity extends AbsConferencePrepareActivity implements
        ConferenceManager.ConferenceJoinCallback,
        PasswordInputDialog.ConfirmCallback, View.OnKeyListener {
    private static final String TAG = "JoinConferenceActivity";
    private HistoryAdapter mHistoryAdapter;
    private PasswordInputDialog mPasswordDialog;
    /**
     * Picks which login's CustomerInfo joinConference reads; set by the checkJoinEnv join callback
     * or by onOALoginSuccess.
     */
    private boolean mIsPrivateLogin;
    /**
     * Backs HistoryAdapter directly; each showHistoryDrow call replaces it, and while the
     * drop-down is open its last entry is a synthetic clear-history record.
     */
    List<MeetingRecord> mRecords;
    /**
     * Whether the drop-down is currently open; drives the open/close animation choice and what the
     * back key does.
     */
    private boolean historyShow=false;
    /**
     * Last id picked from the history; the meeting-number watcher compares against it so filling
     * the field from a pick closes the list instead of reopening it.
     */
    private String mSelectMeetingId;
    /**
     * Stays false until the first enterAfterPermission call, so a login event that arrives before
     * any join attempt does not start a join.
     */
    private boolean mCouldAutoJoin = false;

    @Override
    protected void initData() {
        // Registered first so login events can reach onOALoginSuccess; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        mRecords = MeetingRecorder.get().getMeetingRecordsDistinct();
        // Saved switches go into mConfig before super.initData() is called; with nothing saved,
        // camera defaults to TvUtil.isXZTW() and mic to true.
        mConfig.openCamera = SpTool.getBoolean("switchCamera", TvUtil.isXZTW());
        mConfig.openMic=SpTool.getBoolean("switchMic",true);
        super.initData();

        // Prefill the meeting id passed in by the intent
        String meetingId = getIntent().getStringExtra("meetingId");
        if (!TextUtils.isEmpty(meetingId)) {
           mFirstEdit.setText(meetingId);
        }
        // On isXZTW devices a prefilled nickname is made unfocusable, so the remote cannot move
        // into it to edit it.
        if (!TextUtils.isEmpty(mConfig.nickName)) {
            mSecondEdit.setText(mConfig.nickName);
            if(TvUtil.isXZTW()){
                mSecondEdit.setFocusable(false);
                mSecondEdit.setFocusableInTouchMode(false);
            }
        }
    }

    @Override
    protected void initLabels() {
        mAdvancedFb.setVisibility(View.GONE);
        mTitle.setText(R.string.add_conference);
        mFirstLabel.setText(R.string.conference_num_no_colon);
        mFirstEdit.setHint(R.string.conferencenum_not_null);
        // Meeting numbers are limited to 12 characters typed on a numeric keyboard.
        mFirstEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        mFirstEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        mSecondLabel.setText(TvUtil.isXZTW()? R.string.org_nickname : R.string.meeting_nickname);
        mSecondEdit.setHint(R.string.input_meeting_nick);
        // Nickname capped at 16 through the project LengthFilter, which is given a message
        // resource for over-long input.
        mSecondEdit.setFilters(new InputFilter[]{new LengthFilter(16, R.string.meeting_nickname_long)});
        mSecondEdit.setOnFocusChangeListener((v, hasFocus) -> {
            // Move the cursor to the end when the nickname field gains focus
            if (hasFocus) {
                mSecondEdit.setSelection(mSecondEdit.length());
            }
        });


        mOperation.setText(R.string.add_conference);
        mThirdLabel.setText(R.string.join_conference_password);
        mThirdEdit.setHint(R.string.notice_host_password);
        mThirdEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The password field accepts at most 4 numeric characters.
        InputFilter[] filters={new InputFilter.LengthFilter(4)};
        mThirdEdit.setFilters(filters);


        mFirstEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // History drop-down list
        mHistoryIv.setVisibility(View.VISIBLE);
        mHistoryListRv.setLayoutManager(new FocusLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mHistoryListRv.setmCanFocusOutVerticalBottom(false);
        mHistoryAdapter = new HistoryAdapter();
        mHistoryListRv.setAdapter(mHistoryAdapter);
        // These three views route D-pad keys through onKey, which blocks moving past their edges.
        mCameraIcon.setOnKeyListener(this);
        mMicIcon.setOnKeyListener(this);
        mSecondEdit.setOnKeyListener(this);
        // The history button toggles the drop-down with the unfiltered list.
        mHistoryIv.setOnClickListener(v -> showHistoryDrow(!historyShow));

        // Filter the history list while the meeting id is typed
        mFirstEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String editTextStr=s.toString();
                // Non-empty text that differs from the picked id opens a filtered list; empty
                // text, or text equal to the id just picked, closes it. Typing "12" lists matching
                // records, while picking "123456" sets the field to a value equal to
                // mSelectMeetingId, so the list closes.
                if(!TextUtils.isEmpty(editTextStr)&&!editTextStr.equals(mSelectMeetingId)){
                    showHistoryDrow(true,editTextStr);
                }else{
                    showHistoryDrow(false);
                }
            }
        });
    }

    @Override
    protected void setupConfig() {
        // isCreate false marks a join rather than a create; the userId from SPUtil may later be
        // replaced by the customer id of the login used.
        mConfig.isCreate = false;
        mConfig.nickName = mSecondEdit.getText().toString();
        mConfig.conferenceId = mFirstEdit.getText().toString();
        mConfig.userId = SPUtil.getInstance().getCustomerId();
    }

    @Override
    protected boolean checkDataValid() {
        // An empty meeting number is rejected with a toast before the base-class checks run.
        if (TextUtils.isEmpty(mConfig.conferenceId)) {
            ToastUtil.showTV(getResources().getString(R.string.conferencenum_not_null));
            return false;
        }
        return super.checkDataValid();
    }

    @Override
    protected void enterAfterPermission(boolean result) {
        // Switches are saved only when result is true, but the join continues either way.
        if (result) {
            SpTool.putBoolean("switchCamera", mConfig.openCamera);
            SpTool.putBoolean("switchMic",mConfig.openMic);
        }
        // Set before the environment check so that a later login event can re-enter this method
        // through onOALoginSuccess.
        mCouldAutoJoin =true;
        MeetingUtil.checkJoinEnv(mConfig, new MeetingUtil.JoinEnvHandler() {
            @Override
            public void onLoading(boolean isShow) {
                setLoading(isShow);
            }

            @Override
            public void onOAAccountToPublic() {
                signInAndJoin(1);
            }

            @Override
            public void onJuAccountToPrivate() {
                signInAndJoin(2);
            }

            @Override
            public void join(boolean isPrivate, CustomerInfo customerInfo) {
                // The first attempt sends an empty password; a returned customer id overrides the
                // userId copied in setupConfig.
                mIsPrivateLogin = isPrivate;
                if (customerInfo != null) {
                    mConfig.userId = String.valueOf(customerInfo.customerId);
                }
                joinConference("");
            }
        });
    }

    protected void showHistoryDrow(boolean show) {
        showHistoryDrow(show, null);
    }

    /**
     * Each call reloads mRecords, taking the distinct list when searchString is empty or a
     * like-match otherwise, then removes every record whose id is not all digits.
     */
    protected void  showHistoryDrow(boolean show,String searchString){
        boolean emptyKeyString=TextUtils.isEmpty(searchString);
        if(TextUtils.isEmpty(searchString)){
            mRecords=MeetingRecorder.get().getMeetingRecordsDistinct();
        }else{
            mRecords =MeetingRecorder.get().selectLikeMeetingRecord(searchString);
        }
        // Keep only numeric meeting ids
        for(int i= mRecords.size()-1;i>=0;i--){
            if(!CommonUtils.isAllNumber( mRecords.get(i).getMeetingId())){
                mRecords.remove(i);
            }
        }
        mHistoryAdapter.notifyDataSetChanged();
        // With nothing to list, the toast appears only for the unfiltered request, so typing a
        // number with no match stays silent; an open drop-down is closed, and historyShow never
        // becomes true here.
        if(show&& mRecords.size()==0){

            if(emptyKeyString) {
                ToastUtil.showTV(getString(R.string.no_alternative_history_meeting));
            }
            if(historyShow) {
                historyShow = false;
                mHistoryLayoutRl.setVisibility(View.INVISIBLE);
                Animation out = AnimationUtils.loadAnimation(this, R.anim.dropdown_out);
                mHistoryLayoutRl.setAnimation(out);
            }
            return;
        }

        // The XOR animates only on a real change of state, so typing more digits while the list is
        // already open does not replay dropdown_in.
        if (historyShow ^  show) {
            mHistoryLayoutRl.setVisibility(show? View.VISIBLE: View.INVISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, show? R.anim.dropdown_in: R.anim.dropdown_out);
            mHistoryLayoutRl.setAnimation(anim);
        }

        historyShow =show;
        if(show){
            // Focus jumps into the list only for the unfiltered request; while filtering, it stays
            // in the meeting-number field so typing can continue.
            if(emptyKeyString){
                mHistoryListRv.requestFocus();
            }

            // Last entry acts as the "clear history" item
            MeetingRecord meetingRecordClear=new MeetingRecord();
            meetingRecordClear.setMeetingId(getString(R.string.clear_history_record));
            mRecords.add(meetingRecordClear);
            mHistoryAdapter.notifyDataSetChanged();
        }
    }


    private void joinConference(String password) {
        // Reads the CustomerInfo for the login chosen earlier; without a usable token the join
        // stops with an error toast and the loading state cleared.
        CustomerInfo customerInfo = LoginModule.getInstance().getInfo(mIsPrivateLogin);
        LogUtil.i(TAG, "****** joinConference Param_Print\u2014\u2014\u2014\u2014>", customerInfo);
        // Requires a valid token and a login status other than 1
        if (customerInfo != null && !TextUtils.isEmpty(customerInfo.token) && customerInfo.loginStatus != CustomerInfo.LoginStatus.FAILED) {
            mConfig.password = password;
            // Falls back to the login's customer id when no userId was set, then converts it with
            // NumberUtil.str2Int for the request.
            if (TextUtils.isEmpty(mConfig.userId)) {
                mConfig.userId = String.valueOf(customerInfo.customerId);
            }
            MeetingRequestParam param = new MeetingRequestParam();
            param.userId = NumberUtil.str2Int(mConfig.userId);
            param.meetingId = mConfig.conferenceId;
            param.password = mConfig.password;
            param.nickName = mConfig.nickName;
            param.openVideo = mConfig.openCamera;
            param.joinType = 0;
            param.theme = mConfig.theme;
            TvUtil.addHiChatInfo(param);
            // The outcome arrives through the ConferenceManager callbacks on this activity,
            // including onMeetingPasswordRequire.
            getConferenceManager().requestMeeting(this, param, customerInfo.token, String.valueOf(customerInfo.subscriberId));
        } else {
            ToastUtil.showTV(R.string.error_33);
            setLoading(false);
        }
    }

    @Override
    public void onMeetingPasswordRequire() {
        // Runs on the UI thread because the callback may arrive on another thread; the dialog is
        // built once, and if it is already open the previous entry is cleared for another try.
        runOnUiThread(() -> {
            setLoading(false);
            if (mPasswordDialog == null) {
                mPasswordDialog = new PasswordInputDialog(this, this);
            }
            if (mPasswordDialog.isShowing()) {
                mPasswordDialog.clearPassword();
            } else {
                mPasswordDialog.show();
            }
        });
    }

    @Override
    public void confirm(String password) {
        // An empty password is handled like cancel, leaving the meeting instead of retrying.
        if (TextUtils.isEmpty(password)) {
            getConferenceManager().leaveMeeting();
        } else {
            setLoading(true);
            joinConference(password);
        }
    }

    @Override
    public void cancel() {
        getConferenceManager().leaveMeeting();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOALoginSuccess(CustomerInfo customerInfo) {
        LogUtil.i(TAG, "****** method exe:onOALoginSuccess mCouldAutoJoin:", mCouldAutoJoin);
        // Acts only after a join attempt and with a meeting number set; it adopts the current
        // login's customer id and private flag and reruns enterAfterPermission(true), which also
        // saves the switches again.
        if (mCouldAutoJoin && !TextUtils.isEmpty(mConfig.conferenceId)) {
            CustomerInfo info = LoginModule.getInstance().getInfo();
            if (info == null) {
                LogUtil.i(TAG, "****** method exe:onOALoginSuccess  Error customerInfo is Empty", BaseUtil.getCallStack());
                return;
            }
            mConfig.userId = String.valueOf(info.customerId);
            mIsPrivateLogin = LoginModule.getInstance().isPrivateLogin();
            enterAfterPermission(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // An open password dialog is dismissed so it does not outlive the activity.
        if (mPasswordDialog != null && mPasswordDialog.isShowing()) {
            mPasswordDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The back key closes an open drop-down before it leaves the screen.
        if(historyShow){
            showHistoryDrow(false);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Left on the mic switch, right on the camera switch, and right with the cursor at the end
        // of the nickname shake the view and consume the key; every other key returns false and
        // keeps normal focus movement.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (v.getId() == R.id.rl_mic_switch) {
                        ViewUtil.shakeHorizontal(v);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (v.getId() == R.id.rl_camera_switch) {
                        ViewUtil.shakeHorizontal(v);
                        return true;
                    } else if (v.getId() == R.id.second_edit
                            && mSecondEdit.getSelectionEnd() == mSecondEdit.getText().length()) {
                        ViewUtil.shakeHorizontal(v);
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Counts and binds straight from mRecords, so any code that replaces or edits that list must
     * notify this adapter.
     */
    class HistoryAdapter extends RecyclerView.Adapter<HistoryHolder> {
        @NonNull
        @Override
        public HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(JoinConferenceActivity.this).
                    inflate(R.layout.item_history_meetingcode, parent, false);
            return new HistoryHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return mRecords.size();
        }
    }

    class HistoryHolder extends RecyclerView.ViewHolder {
        TextView mCodeTv;

        public HistoryHolder(@NonNull View itemView) {
            super(itemView);
            mCodeTv = itemView.findViewById(R.id.tv_history);
        }

        /**
         * Clicking a numeric id sets mSelectMeetingId before filling the field, so the text
         * watcher closes the list, and then moves focus on to the nickname.
         */
        void onBind(int position) {
            MeetingRecord meetingRecord=mRecords.get(position);
            mCodeTv.setText(String.valueOf(meetingRecord.getMeetingId()));
            mCodeTv.setOnClickListener(v -> {
                mSelectMeetingId=String.valueOf(meetingRecord.getMeetingId());
                if(CommonUtils.isAllNumber(mSelectMeetingId)) {
                    mFirstEdit.setText(mSelectMeetingId);
                    mSecondEdit.requestFocus();
                    showHistoryDrow(false);
                }else{
                    // Non-numeric entry is the "clear history" item
                    MeetingRecorder.get().deleteAllData();
                    showHistoryDrow(false);
                }
            });
        }
    }


}
