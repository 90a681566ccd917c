/*
 * Shows an appointment's details and up to eight attendees, and joins or starts that meeting.
 * setData stores the calling activity and the appointment and fills two RecyclerViews; it uses
 * views bound in onCreate, so it must run after the dialog is created. The join button requests
 * permissions through the activity. When they are granted, joinMeeting fills mConfig and asks the
 * conference manager to join, with this dialog as the join callback. The callbacks open
 * MeetingActivity on join, prompt for a password and retry, offer a choice when the meeting is
 * underway, or show an error toast. mConfig is kept across these retries, so values set by
 * joinMeeting are reused.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceError;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcErrorHandler;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.conference.util.SPUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.hitv.hicloud.util.DeviceConfig;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.EnterActivity;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.HeadCircleView;
import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AppointmentMeaasgeDialog extends BaseDialog implements BaseTvActivity.PermissionListener,
    ConferenceManager.ConferenceJoinCallback, View.OnClickListener {

    /**
     * MESSAGE_ALL.
     */
    public @interface Message {
        /**
         * Each constant is an adapter position handled by MessageHolder.onBind.
         */
        int START_TIME = 0;
        int END_TIME = 1;
        int MEETING_TYPE = 2;
        int MEETING_CODE = 3;
        int MEETING_PASSWORD = 4;
        int SHORT_NOTE = 5;
        int MEETING_MUTE = 6;
    }

    /**
     * MEETING_TYPE_LIST.
     */
    public @interface MeetingType {
        /**
         * MessageHolder shows any value other than video as the audio label.
         */
        int video = 0;
        int audio = 1;
    }

    private static final String TAG = "AppointmentMeaasgeDialog";
    /**
     * A count of 5 shows positions START_TIME to MEETING_PASSWORD; 7 adds SHORT_NOTE and
     * MEETING_MUTE, and is used only when the user created the appointment.
     */
    private static final int MESSAGE_JOIN_SIZE = 5;
    private static final int MESSAGE_CREATE_SIZE = 7;
    /**
     * Above this count, members are cut to 8 and position 7 shows a "more" cell instead of a name.
     */
    private static final int SHOW_ATTENDEE_MAX_SIZE = 8;
    /**
     * 15 minutes in ms (900000): non-creators are refused earlier than this before startTime.
     */
    private static final int TIME_IN = 15 * 60 * 1000;
    /**
     * Avatar tints, chosen by position modulo the array length.
     */
    public static final int[] HEAD_COLORS =
        {R.color.color_76aaff, R.color.color_5fcb92, R.color.color_76aaff, R.color.color_7d63ee};
    public static final String FORMAT_DATE = "yyyy.MM.dd HH:mm";

    private List<Parameter.Attendee> mAttendeeList;

    private Parameter.AppointmentAttend mAppointmentAttend;

    RecyclerView mAttendeeRv;
    RecyclerView mMessageRv;

    TextView mTitleTv;
    FocusButton mJoinFb;

    /**
     * Set by setData when members were truncated; read by AttendeeHolder to pick the "more" cell.
     */
    private boolean attendeesMoreThanMax;
    private PasswordInputDialog mPasswordDialog;
    private MeetingUnderwayDialog mMeetingUnderwayDialog;
    /**
     * Filled by joinMeeting, reused by the underway retry, and handed to MeetingActivity on join.
     */
    private ConferenceConfig mConfig = new ConferenceConfig();
    /**
     * Set by setData, even when the appointment it receives is null.
     */
    private EnterActivity mActivity;

    /**
     * 创建一个新的实例 AppointmentMeaasgeDialog.
     *
     * @param context the context
     */
    public AppointmentMeaasgeDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_appointment_meeting);
        mMessageRv = findViewById(R.id.rv_appointment_message);
        mAttendeeRv = findViewById(R.id.rv_attendee);
        mTitleTv = findViewById(R.id.tv_title);
        mJoinFb = findViewById(R.id.fb_join_meeting);
        mJoinFb.setOnClickListener(this);
        initView();

    }

    private void initView() {
        // The attendee grid has 4 columns, so the 8 shown attendees fill two rows.
        mMessageRv.setLayoutManager(new FocusLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mAttendeeRv.setLayoutManager(new GridLayoutManager(getContext(), 4));
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // A non-null appointment means setData has run and mActivity is set. The permission result
        // then arrives in onCheckedPermission.
        if (null == mAppointmentAttend) {
            return;
        }
        mActivity.checkPermission(this, 0);

    }

    /**
     * Method setData.
     * @param enterActivity EnterActivity
     * @param attend 预约会议数据.
     */
    public void setData(EnterActivity enterActivity, Parameter.AppointmentAttend attend) {
        mActivity = enterActivity;
        // On null input the previously shown appointment stays; only mActivity is replaced.
        if (attend == null || attend.members == null) {
            return;
        }
        mAppointmentAttend = attend;

        mTitleTv.setText(mAppointmentAttend.theme);
        // Adapters read mAppointmentAttend and mAttendeeList directly, so on later calls a notify
        // is enough to show the new data.
        if (mMessageRv.getAdapter() == null) {
            MessageAdapter messageAdapter = new MessageAdapter();
            mMessageRv.setAdapter(messageAdapter);
        } else {
            mMessageRv.getAdapter().notifyDataSetChanged();
        }
        mMessageRv.setFocusable(false);

        mAttendeeList = new ArrayList<>();
        if (attend.members.length > SHOW_ATTENDEE_MAX_SIZE) {
            // This replaces the members array on the passed object itself, so the caller also sees
            // the shortened array.
            attend.members = Arrays.copyOfRange(attend.members, 0, SHOW_ATTENDEE_MAX_SIZE);
            attendeesMoreThanMax = true;
        } else {
            attendeesMoreThanMax = false;
        }
        mAttendeeList.addAll(Arrays.asList(attend.members));

        if (mAttendeeRv.getAdapter() == null) {
            AttendeeAdapter attendeeAdapter = new AttendeeAdapter();
            mAttendeeRv.setAdapter(attendeeAdapter);
        } else {
            mAttendeeRv.getAdapter().notifyDataSetChanged();
        }
        mAttendeeRv.setFocusable(false);

        mJoinFb.requestFocus();
        int customerId = LoginModule.getInstance().getInfo().customerId;
        // The same creator test as joinMeeting picks between start and join labels.
        mJoinFb.setText(customerId == mAppointmentAttend.customerId ? R.string.start_conference : R.string.add_conference);
    }

    @Override
    public void onCheckedPermission(boolean hasAllGranted) {
        if (!hasAllGranted) {
            return;
        }
        // An empty password makes joinMeeting fall back to the appointment's stored password.
        joinMeeting("");
    }

    final void joinMeeting(String password) {
        int customerId = LoginModule.getInstance().getInfo().customerId;
        mConfig.isCreate = customerId == mAppointmentAttend.customerId;
        // startTime is treated as milliseconds, as the Date display also does. Example: a start 20
        // minutes away leaves 1200000 > 900000, so a non-creator gets a toast and nothing is sent.
        if (!mConfig.isCreate && (mAppointmentAttend.startTime - TimeUtil.getTimeStamp() > TIME_IN)) {
            LogUtil.i(TAG, "startTime > 15min");
            ToastUtil.showTV(R.string.Meeting_not_begin);
            return;
        }
        // The nickname comes from the "alias" preference, falling back to a default string when
        // empty.
        mConfig.nickName = SPUtil.getString(getContext(), "alias", "");
        if (TextUtils.isEmpty(mConfig.nickName)) {
            mConfig.nickName = getContext().getString(R.string.meeting_screen_user);
        }
        mConfig.conferenceId = mAppointmentAttend.meetingId;
        mConfig.userId = String.valueOf(customerId);

        if (!TextUtils.isEmpty(password)) {
            mConfig.password = password;
        } else {
            mConfig.password = mAppointmentAttend.meetingPassword;
        }
        // isMute 1 forces the mic off; otherwise the "switchMic" preference applies (default
        // true), and the camera follows "switchCamera" (default false). The creator override below
        // turns both on even when isMute is 1.
        if (mAppointmentAttend.isMute == 1) {
            mConfig.openMic = false;
        } else {
            mConfig.openMic = SPUtil.getBoolean(mContext, "switchMic", true);
        }
        mConfig.openCamera = SPUtil.getBoolean(getContext(), "switchCamera", false);
        // 创建者，入会默认开麦克风、摄像头
        if (mConfig.isCreate) {
            mConfig.openMic = true;
            mConfig.openCamera = true;
        }
        LogUtil.i(TAG, "joinMeeting, micStatus : ", mConfig.openMic, " , opencamera : ", mConfig.openCamera);
        LogUtil.i(TAG,
            "joinMeeting, create:",
            mConfig.isCreate ? 1 : 0,
            ", meetingId:",
            mAppointmentAttend.meetingId,
            ",appointmentId:",
            mAppointmentAttend.appointmentId);
        // Join type is 1 for creator and 0 otherwise; onMeetingUnderway sends 2 or 3. Results come
        // back through this dialog's callback methods.
        mActivity.getConferenceManager()
            .joinAppointmentMeeting(this, customerId, BaseUtil.getDeviceId(),
                mConfig.isCreate ? 1 : 0, mAppointmentAttend.appointmentId, mAppointmentAttend.meetingId,
                mConfig.password, mConfig.nickName, mAppointmentAttend.theme, mAppointmentAttend.isMute,
                mConfig.openCamera);

    }

    /* (non-Javadoc)
     * @see com.zalmevik.conference.rtc.ConferenceManager.ConferenceJoinCallback#onMeetingPasswordRequire()
     */
    @Override
    public String onMeetingPasswordRequire() {
        // Returns null at once. The password arrives later through confirm, which calls
        // joinMeeting again. The dialog is built once; if it is already showing, its input is
        // cleared for another try, and cancel does nothing.
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                if (mPasswordDialog == null) {
                    mPasswordDialog = new PasswordInputDialog(mContext, new PasswordInputDialog.ConfirmCallback() {

                        @Override
                        public void confirm(String password) {
                            // An empty entry only shows a hint toast; no retry is sent.
                            if (!TextUtils.isEmpty(password)) {
                                joinMeeting(password);
                            } else {
                                ToastUtil.showTV(R.string.appointment_pwd);
                            }
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }
                if (mPasswordDialog.isShowing()) {
                    mPasswordDialog.clearPassword();
                } else {
                    mPasswordDialog.show();
                }

            });
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.zalmevik.conference.rtc.ConferenceManager.ConferenceJoinCallback#onMeetingJoined()
     */
    @Override
    public void onMeetingJoined() {
        LogUtil.i(TAG, "onMeetingJoined");
        // MeetingActivity gets the mConfig used for the successful request before both dialogs
        // close.
        MeetingActivity.launch(getContext(), mConfig);
        if (mPasswordDialog != null && mPasswordDialog.isShowing()) {
            mPasswordDialog.dismiss();
        }
        dismiss();
    }

    /* (non-Javadoc)
     * @see com.zalmevik.conference.rtc.ConferenceManager.ConferenceJoinCallback#onMeetingSuccess()
     */
    @Override
    public void onMeetingSuccess() {
        // Clearing the callback stops further join events from reaching this dialog.
        mActivity.getConferenceManager().setJoinCallback(null);
    }

    /* (non-Javadoc)
     * @see com.zalmevik.conference.rtc.ConferenceManager.ConferenceJoinCallback#onMeetingFailed(com.zalmevik.conference.rtc.ConferenceError, int)
     */
    @Override
    public void onMeetingFailed(ConferenceError reason, int detail) {
        LogUtil.i(TAG, "****** onMeetingFailed:", reason, "detail:", detail);
        // 如果是会议进行中错误，进行用户选择操作
        if (detail == 2) {
            mActivity.runOnUiThread(this::onMeetingUnderway);
            return;
        }
        if (detail == 8) {
            // This is false only when the underway dialog exists and the password dialog is
            // already showing; in that case the prompt is not reopened.
            if (mMeetingUnderwayDialog == null || mPasswordDialog == null || !mPasswordDialog.isShowing()) {
                onMeetingPasswordRequire();
            }
        } else if (detail == 45) {
            onInternalJoinErrorRemind();
            return;
        }else if(detail == 46){
            LoginModule.getInstance().sdkGetUserInfo(null);
        }

        // The error code is mapped to a string resource; a non-positive id means no toast.
        int msgId = RtcErrorHandler.error2String(detail);
        if (msgId <= 0) {
            return;
        }
        ToastUtil.showTV(msgId);
    }

    /**
     * Method onMeetingUnderway.
     */
    public void onMeetingUnderway() {
        // Built once and reused. Choice 0 rejoins as creator with type 2, and 1 rejoins as
        // participant with type 3. Any other value keeps isCreate and sends type 0. The user id is
        // parsed back from mConfig.userId, and the device id comes from DeviceConfig.
        if (mMeetingUnderwayDialog == null) {
            mMeetingUnderwayDialog = new MeetingUnderwayDialog(getContext());
            mMeetingUnderwayDialog.setCallBack(integer -> {
                String deviceId = DeviceConfig.getDeviceId(getContext());
                int joinType = 0;
                switch (integer) {
                    case 0:
                        mConfig.isCreate = true;
                        joinType = 2;
                        break;
                    case 1:
                        mConfig.isCreate = false;
                        joinType = 3;
                        break;
                    default:
                }
                mActivity.getConferenceManager()
                    .joinAppointmentMeeting(this, NumberUtil.str2Int(mConfig.userId),
                        deviceId, joinType, mAppointmentAttend.appointmentId, mAppointmentAttend.meetingId,
                        mConfig.password, mConfig.nickName, mAppointmentAttend.theme, mAppointmentAttend.isMute,
                        mConfig.openCamera);

            });
        }
        mMeetingUnderwayDialog.show();
    }

    /**
     * onInternalJoinErrorRemind.
     */
    public void onInternalJoinErrorRemind() {
        // The company name, fetched with an ellipsis string as argument, fills both placeholders
        // of the reminder text.
        String companyName = mActivity.getConferenceManager().getCompanyName(getContext().getString(R.string.ellipse));
        mActivity.showPrivateRemindDialog(
                getContext().getString(R.string.add_internal_conference, companyName, companyName),
                getContext().getString(R.string.know), null, true, null);
    }

    /* (non-Javadoc)
     * @see com.zalmevik.tv.videoconference.dialog.BaseDialog#showBack()
     */
    @Override
    protected boolean showBack() {
        return true;
    }

    class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View messageView = LayoutInflater.from(getContext())
                .inflate(R.layout.item_appointment_message, parent, false);
            return new MessageHolder(messageView);
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            // This reads mAppointmentAttend, which setData assigns before attaching this adapter.
            return LoginModule.getInstance().getInfo().customerId == mAppointmentAttend.customerId ? MESSAGE_CREATE_SIZE
                : MESSAGE_JOIN_SIZE;
        }
    }

    class AttendeeAdapter extends RecyclerView.Adapter<AttendeeHolder> {

        @NonNull
        @Override
        public AttendeeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View holderView = LayoutInflater.from(getContext()).inflate(R.layout.item_attendees, parent, false);
            return new AttendeeHolder(holderView);
        }

        @Override
        public void onBindViewHolder(@NonNull AttendeeHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            // Returns 0 until setData builds the list.
            return mAttendeeList == null ? 0 : mAttendeeList.size();
        }
    }

    class AttendeeHolder extends RecyclerView.ViewHolder {

        TextView mNameTv;
        HeadCircleView mHeadHcv;

        public AttendeeHolder(@NonNull View itemView) {
            super(itemView);
            mHeadHcv = itemView.findViewById(R.id.hcv_head);
            mNameTv = itemView.findViewById(R.id.tv_name);
        }

        void onBind(int position) {
            boolean showMore = false;
            // Example: 12 members are cut to 8; positions 0 to 6 show names, and position 7 shows
            // "more" with a blank name.
            if (position == SHOW_ATTENDEE_MAX_SIZE - 1 && attendeesMoreThanMax) {
                showMore = true;
            }
            Parameter.Attendee attendee = mAttendeeList.get(position);

            if (showMore) {
                mNameTv.setText("");
                mHeadHcv.setText(R.string.more);
            } else {
                ViewUtil.setEmojiCompatText(mNameTv, attendee.nickName);
                ViewUtil.setEmojiCompatText(mHeadHcv, CommonUtils.getNickNameInitial(attendee.nickName));
            }

            // Example: position 5 gives 5 % 4 = 1, the second color.
            mHeadHcv.setCircleTint(getColor(HEAD_COLORS[position % HEAD_COLORS.length]));
        }
    }

    class MessageHolder extends RecyclerView.ViewHolder {
        TextView mContentTv;
        TextView mTitleTv;

        public MessageHolder(@NonNull View itemView) {
            super(itemView);
            mContentTv = itemView.findViewById(R.id.tv_content);
            mTitleTv = itemView.findViewById(R.id.tv_title);
        }

        void onBind(int position) {
            // Only positions below getItemCount are bound, so joiners never reach SHORT_NOTE or
            // MEETING_MUTE.
            switch (position) {
                case Message.START_TIME:
                    mTitleTv.setText(R.string.start_time);
                    // Both times are shown in FORMAT_DATE, yyyy.MM.dd HH:mm.
                    mContentTv.setText(TimeUtil.getSimpleDate(new Date(mAppointmentAttend.startTime),
                            FORMAT_DATE));
                    break;
                case Message.END_TIME:
                    mTitleTv.setText(R.string.end_time);
                    mContentTv.setText(TimeUtil.getSimpleDate(new Date(mAppointmentAttend.endTime),
                            FORMAT_DATE));
                    break;
                case Message.MEETING_TYPE:
                    mTitleTv.setText(R.string.meeting_type);
                    mContentTv.setText(mAppointmentAttend.meetingType == MeetingType.video ? R.string.meeting_type_video
                        : R.string.meeting_type_audio);
                    break;
                case Message.MEETING_CODE:
                    mTitleTv.setText(R.string.meeting_code_title);
                    mContentTv.setText(mAppointmentAttend.meetingId);
                    break;
                case Message.MEETING_PASSWORD:
                    mTitleTv.setText(R.string.join_conference_password);
                    if (!TextUtils.isEmpty(mAppointmentAttend.meetingPassword)) {
                        mContentTv.setText(mAppointmentAttend.meetingPassword);
                    } else {
                        // An empty password shows a fixed literal rather than a string resource.
                        mContentTv.setText("无");
                    }
                    break;
                case Message.SHORT_NOTE:
                    mTitleTv.setText(R.string.send_message_notification);
                    mContentTv.setText(mAppointmentAttend.isSendSMS ? R.string.yes : R.string.no);
                    break;
                case Message.MEETING_MUTE:
                    mTitleTv.setText(R.string.participant_auto_mute);
                    // Values 0 to 2 each have a label; any other value clears the text.
                    switch (mAppointmentAttend.isMute) {
                        case 0:
                            mContentTv.setText(R.string.not_mute);
                            break;
                        case 1:
                            mContentTv.setText(R.string.join_meeting_mute);
                            break;
                        case 2:
                            mContentTv.setText(R.string.more_than_mute);
                            break;
                        default:
                            mContentTv.setText("");
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
