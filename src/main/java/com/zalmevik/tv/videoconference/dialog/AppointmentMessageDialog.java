/*
 * Shows the details of one scheduled meeting in a TV dialog and lets the user start or join it.
 * onCreate picks a layout from the constructor flag. setData then fills in the title, member count
 * and time range, the settings rows (kept as Message codes in mDatas, and in mDatasRight for the
 * two-column layout) and a capped set of attendee avatars. A click on the join button asks the
 * activity for permissions, and a granted result calls joinMeeting. joinMeeting builds a
 * MeetingRequestParam from the appointment, stored preferences and any camera or mic overrides,
 * then sends it to the conference manager with this dialog as the callback. The callbacks launch
 * the meeting screen, ask for a password, offer the ongoing-meeting choice or show an error toast.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.model.MeetingRequestParam;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceError;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcErrorHandler;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.conference.util.SpTool;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.EnterActivity;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.HeadCircleView;
import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AppointmentMessageDialog extends BaseDialog implements
		BaseTvActivity.PermissionListener, ConferenceManager.ConferenceJoinCallback, View.OnClickListener {

	private static final String TAG = "AppointmentMessageDialog";

	private static final int MESSAGE_JOIN_SIZE = 5;

	private static final int MESSAGE_CREATE_SIZE = 7;

	/**
	 * Cap on attendee cells. setData resets it to 12 when the user owns the appointment and to 10
	 * otherwise. Because the field is static, the last value written is seen by every instance.
	 */
	private static int SHOW_ATTENDEE_MAX_SIZE = 10;

	/**
	 * Avatar tints, picked by list position modulo the array length of four.
	 */
	public static final int[] HEAD_COLORS = {
			R.color.color_76aaff, R.color.color_5fcb92, R.color.color_76aaff, R.color.color_7d63ee};

	private static final int TIME_IN = 15 * 60  * 1000;

	public static final String FORMAT_DATE = "yyyy/MM/dd HH:mm";

	TextView mTitleTv;

	TextView mAttendeeTv;

	TextView mTimeTv;

	RecyclerView mMessageRv;

	RecyclerView mMessageRv2;	//因为布局是两列

	RecyclerView mAttendeeRv;

	FocusButton mJoinFb;

	/**
	 * May be null. onClick and setData both return early in that case.
	 */
	private final Parameter.AppointmentAttend mAppointmentAttend;

	/**
	 * Chooses the layout and whether mMessageRv2 exists. Ownership is worked out separately from
	 * the customer id in setData and joinMeeting.
	 */
	private boolean mIsCreate;

	/**
	 * Set by setData when the member list was cut to the cap; AttendeeHolder then turns the last
	 * cell into a "more" cell.
	 */
	private boolean attendeesMoreThanMax;

	private List<Parameter.Attendee> mAttendeeList;

	private EnterActivity mActivity;

	/**
	 * Filled by joinMeeting, read again by the ongoing-meeting callback and handed to
	 * MeetingActivity.launch on success.
	 */
	private ConferenceConfig mConfig = new ConferenceConfig();

	/**
	 * Created lazily on the first password prompt and reused after that.
	 */
	private PasswordInputDialog mPasswordDialog;

	private MeetingUnderwayDialog mMeetingUnderwayDialog;

	/**
	 * Message codes for the left column, rebuilt by refreshData.
	 */
	private List<Integer> mDatas = new ArrayList<>();

	/**
	 * Message codes for the right column; only the owner path of refreshData adds to it.
	 */
	private List<Integer> mDatasRight = new ArrayList<>();

	/**
	 * Null means no override, so joinMeeting falls back to ownership and preferences.
	 */
	private Boolean mOpenCamera;

	private Boolean mOpenMic;

	public AppointmentMessageDialog(@NonNull EnterActivity activity, boolean isCreate,
									Parameter.AppointmentAttend appointment) {
		super(activity);
		this.mActivity = activity;
		this.mIsCreate = isCreate;
		this.mAppointmentAttend = appointment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mMessageRv2 is only looked up in the create layout and stays null otherwise, so each
		// later use is guarded by mIsCreate.
		setContentView(mIsCreate ? R.layout.dialog_appointment_create : R.layout.dialog_appointment_meeting);

		mMessageRv = findViewById(R.id.rv_appointment_message);
		if(mIsCreate)
			mMessageRv2 = findViewById(R.id.rv_appointment_message2);
		mAttendeeRv = findViewById(R.id.rv_attendee);
		mTitleTv = findViewById(R.id.tv_title);
		mAttendeeTv = findViewById(R.id.tv_attendee);
		mTimeTv = findViewById(R.id.tv_time);
		mJoinFb = findViewById(R.id.fb_join_meeting);
		mJoinFb.setOnClickListener(this);
		// initView sets the layout managers before setData attaches the adapters.
		initView();
		setData();
	}


	private void initView() {
		if (mIsCreate) {
			mAttendeeRv.setLayoutManager(new FocusLinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL, false));
			mMessageRv.setLayoutManager(new FocusLinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false));
			mMessageRv2.setLayoutManager(new FocusLinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false));
		} else {
			// Five columns, so for example 10 avatars fill two rows.
			mAttendeeRv.setLayoutManager(new GridLayoutManager(getContext(), 5));
			mMessageRv.setLayoutManager(new FocusLinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false));
		}
	}

	@Override
	public void onClick(View v) {
		if (mAppointmentAttend == null) {
			return;
		}
		// The result comes back through onCheckedPermission, because this dialog is passed as the
		// listener.
		mActivity.checkPermissionRemind(this, 0);
	}

	private void setData() {
		Parameter.AppointmentAttend appointment = mAppointmentAttend;
		LogUtil.i(TAG, "showAppointment:", JsonUtil.toJson(appointment));
		if (appointment == null || appointment.members == null) {
			return;
		}
		// Compares the logged-in customer id with the appointment's; the result picks the cap, the
		// button text and which settings rows appear.
		boolean isCreate = LoginModule.getInstance().getInfo().customerId == mAppointmentAttend.customerId;
		SHOW_ATTENDEE_MAX_SIZE = isCreate ? 12 : 10;
		mJoinFb.setText(isCreate ? R.string.start_conference2 : R.string.add_conference);
		// Runs before the adapters are created or notified, so their item counts already match the
		// new lists.
		refreshData(isCreate);

		mTitleTv.setText(mAppointmentAttend.theme);
		Context context = getContext();
		mAttendeeTv.setText(context.getString(R.string.participant_num_d, appointment.members.length));

		// When both ends fall on one day, the end is printed only in the R.string.time_format
		// pattern; otherwise the full FORMAT_DATE pattern is used for both.
		boolean isSameDay = TimeUtil.isSameDay(appointment.startTime, appointment.endTime);
		String start = TimeUtil.getSimpleDate(new Date(appointment.startTime), FORMAT_DATE);
		String endFormat = isSameDay ? getContext().getString(R.string.time_format) : FORMAT_DATE;
		String end = TimeUtil.getSimpleDate(new Date(appointment.endTime), endFormat);
		mTimeTv.setText(context.getString(R.string.string_separator, start, end));

		// The first call creates the adapters, and later calls only refresh them.
		if (mMessageRv.getAdapter() == null) {
			MessageAdapter messageAdapter = new MessageAdapter(false);
			mMessageRv.setAdapter(messageAdapter);
		}else {
			mMessageRv.getAdapter().notifyDataSetChanged();
		}
		if (mIsCreate) {
			if (mMessageRv2.getAdapter() == null) {
				MessageAdapter messageAdapter = new MessageAdapter(true);
				mMessageRv2.setAdapter(messageAdapter);
			}else {
				mMessageRv2.getAdapter().notifyDataSetChanged();
			}
			mMessageRv2.setFocusable(false);
		}
		// The lists are made non-focusable and focus is given to the join button at the end.
		mMessageRv.setFocusable(false);

		mAttendeeList = new ArrayList<>();
		// Example: 15 members with an owner cap of 12 keeps the first 12 and sets the flag, while
		// the count label above still reads 15.
		if (appointment.members.length > SHOW_ATTENDEE_MAX_SIZE) {
			mAttendeeList.addAll(Arrays.asList(Arrays.copyOfRange(appointment.members, 0, SHOW_ATTENDEE_MAX_SIZE)));
			attendeesMoreThanMax = true;
		}else {
			mAttendeeList.addAll(Arrays.asList(appointment.members));
			attendeesMoreThanMax = false;
		}

		if (mAttendeeRv.getAdapter() == null) {
			AttendeeAdapter attendeeAdapter = new AttendeeAdapter();
			mAttendeeRv.setAdapter(attendeeAdapter);
		}else {
			mAttendeeRv.getAdapter().notifyDataSetChanged();
		}
		mAttendeeRv.setFocusable(false);

		mJoinFb.requestFocus();
	}

	/**
	 * A non-owner sees only the code and password rows. The owner also gets the email row on a
	 * private engine or the SMS row otherwise, plus mute and camera on the left. On the right the
	 * owner gets join-in-advance (only when meetingIdType is 1), share permission, scope,
	 * watermark, and the record row when the engine is not private and the subtitle right is set.
	 */
	private void refreshData(boolean isCreate) {
		mDatas.clear();
		mDatas.add(Message.MEETING_CODE);
		mDatas.add(Message.MEETING_PASSWORD);
		if(isCreate) {
			if (RtcWrapper.rtcEngine().isPrivate()) {
				mDatas.add(Message.EMAIL_NOTE);
			} else {
				mDatas.add(Message.SHORT_NOTE);
			}
			mDatas.add(Message.MEETING_MUTE);
			mDatas.add(Message.CAMERA_STATUS);
			if (mAppointmentAttend.meetingIdType == 1) {
				mDatasRight.add(Message.JOIN_ADVANCE);
			}
			mDatasRight.add(Message.PERMISSION_SHARE);
			mDatasRight.add(Message.MEETING_SCOPE);
			mDatasRight.add(Message.WARER_MARK);
			if (!RtcWrapper.rtcEngine().isPrivate() && SPUtil.getInstance().getSubtitleRight()) {
				mDatasRight.add(Message.MEETING_RECORD);
			}
		}
	}

	@Override
	public void onCheckedPermission(boolean isGranted) {
		if (!isGranted) {
			return;
		}
		joinMeeting("");
	}

	/**
	 * An empty password means the appointment's stored password is sent. An override from
	 * setMicStatus or setCameraStatus wins. Without one, the owner opens both mic and camera. A
	 * non-owner opens the mic only if joinAudioMute is not 1 and the "switchMic" preference
	 * (default true) is set, and opens the camera only if "switchCamera" (default false) is set.
	 * Example: a non-owner with joinAudioMute 1 and no override joins with the mic closed.
	 */
	final void joinMeeting(String password) {
		int customerId = LoginModule.getInstance().getInfo().customerId;
		mConfig.isCreate = customerId == mAppointmentAttend.customerId;
		// The nickname is read from a preference keyed by "alias" plus the customer id, with a
		// default string when it is empty.
		mConfig.nickName = SpTool.getString("alias" + customerId, "");
		if (TextUtils.isEmpty(mConfig.nickName)) {
			mConfig.nickName = getContext().getString(R.string.meeting_screen_user);
		}
		mConfig.conferenceId = mAppointmentAttend.meetingId;
		mConfig.userId = String.valueOf(customerId);
		mConfig.password = TextUtils.isEmpty(password) ? mAppointmentAttend.meetingPassword : password;
		boolean openMic = mAppointmentAttend.joinAudioMute != 1 && SpTool.getBoolean("switchMic", true);
		mConfig.openMic = mOpenMic == null ? mConfig.isCreate || openMic : mOpenMic;
		boolean openCamera = SpTool.getBoolean("switchCamera", false);
		mConfig.openCamera = mOpenCamera == null ? mConfig.isCreate || openCamera : mOpenCamera;
		LogUtil.i(TAG, "joinMeeting:", mConfig.toString(), ", meetingId:", mAppointmentAttend.meetingId,
				", appointmentId:", mAppointmentAttend.appointmentId);
		MeetingRequestParam param = new MeetingRequestParam();
		param.userId = customerId;
		// 1 for the owner and 0 otherwise; onMeetingUnderway sends 2 and 3 instead.
		param.joinType = mConfig.isCreate ? 1 : 0;
		param.meetingId = mAppointmentAttend.meetingId;
		param.password = mConfig.password;
		param.nickName = mConfig.nickName;
		param.openVideo = mConfig.openCamera;
		param.openAudio = mConfig.openMic;
		param.joinAudioMute = mAppointmentAttend.joinAudioMute;
		param.shareWatermark = mAppointmentAttend.shareWatermark == 1;
		param.meetingScope = mAppointmentAttend.meetingScope;
		param.meetingMinutes = mAppointmentAttend.useMeetingMinutes == 1;
		param.allowAllShare = mAppointmentAttend.allCanShare == 1;
		// The stored value is shifted down by one: 2, which the camera row shows as "yes", is sent
		// as 1, and 1 is sent as 0.
		param.joinVideoMute = mAppointmentAttend.joinVideoMute - 1;
		param.theme = mAppointmentAttend.theme;

		TvUtil.addHiChatInfo(param);
		// This dialog is registered as the join callback, so the result arrives in
		// onMeetingSuccess or onMeetingFailed.
		mActivity.getConferenceManager().requestAppointmentMeeting(this, param, mAppointmentAttend.appointmentId);
	}

	/**
	 * Posts to the UI thread and creates the dialog only once. If it is already showing, the typed
	 * text is cleared for another attempt; otherwise it is shown. Confirming with an empty entry
	 * only shows a toast, while a non-empty entry runs joinMeeting again with it.
	 */
	public void onMeetingPasswordRequire() {
		if (null != mActivity) {
			mActivity.runOnUiThread(() -> {
				if (mPasswordDialog == null) {
					mPasswordDialog = new PasswordInputDialog(mContext, new PasswordInputDialog.ConfirmCallback() {
						@Override
						public void confirm(String password) {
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
				}else {
					mPasswordDialog.show();
				}
			});
		}
	}

	@Override
	public void onMeetingJoined() {
		LogUtil.i(TAG, "onMeetingJoined");
	}

	@Override
	public void onMeetingSuccess() {
		LogUtil.i(TAG, "onMeetingSuccess");
		// Launching the meeting screen and dismissing both dialogs go through the UI-thread
		// runner.
		TaskService.getInstance().runOnUiThread(()-> {
			MeetingActivity.launch(getContext(), mConfig);
			if (mPasswordDialog != null && mPasswordDialog.isShowing()) {
				mPasswordDialog.dismiss();
			}
			dismiss();
		});
		// The join callback is cleared so later results are not delivered to this closed dialog.
		mActivity.getConferenceManager().setJoinCallback(null);
	}

	@Override
	public void onMeetingFailed(ConferenceError errorEnum, int detail) {
		LogUtil.i(TAG, "****** onMeetingFailed:", errorEnum, "detail:", detail);
		if (100002 == detail || 100054 == detail) { // 会议中弹出提示框
			mActivity.runOnUiThread(this::onMeetingUnderway);
			return;
		} else if (detail == 100008) {  // 密码错误需要重新输入
			// The prompt is skipped only when the ongoing-meeting dialog exists and the password
			// dialog is already showing. The error toast below still follows in either case.
			if (mMeetingUnderwayDialog == null || mPasswordDialog == null || !mPasswordDialog.isShowing()) {
				onMeetingPasswordRequire();
			}
		} else if (detail == 100045) {  // 跨企业内部会议提示语
			onInternalJoinErrorRemind();
			return;
		} else if (detail == 100046) {
			LoginModule.getInstance().getMeetingUserInfo(null);
			ToastUtil.showTV(R.string.company_changed);
			return;
		}
		// A non-positive resource id means the code has no message, so nothing is shown.
		int dialogInfo = RtcErrorHandler.error2String(detail);
		if (dialogInfo <= 0) {
			return;
		}
		ToastUtil.showTV(dialogInfo);
	}

	/**
	 * The dialog and its callback are built once. BackMeeting rejoins the ongoing meeting id with
	 * joinType 3 as a non-creator. NewMeeting uses the appointment's id with joinType 2 as
	 * creator. Any other button sends joinType 0 and leaves isCreate as it was. The password,
	 * nickname, user id and media flags come from mConfig, so joinMeeting must have run before
	 * this.
	 */
	public void onMeetingUnderway() {
		if (mMeetingUnderwayDialog == null) {
			mMeetingUnderwayDialog = new MeetingUnderwayDialog(mActivity);
			mMeetingUnderwayDialog.setCallBack((type) -> {
				ConferenceManager conferenceManager = mActivity.getConferenceManager();
				String meetingId;
				int joinType;
				switch (type) {
					case MeetingUnderwayDialog.ButtonClick.BackMeeting:
						joinType = 3;
						meetingId = conferenceManager.meetingInfo.ongoingMeetingId;
						mConfig.isCreate = false;
						break;
					case MeetingUnderwayDialog.ButtonClick.NewMeeting:
						meetingId = mAppointmentAttend.meetingId;
						joinType = 2;
						mConfig.isCreate = true;
						break;
					default:
						joinType = 0;
						meetingId = mAppointmentAttend.meetingId;
						break;
				}
				MeetingRequestParam param = new MeetingRequestParam();
				// The user id is parsed back from the string that joinMeeting stored.
				param.userId = NumberUtil.str2Int(mConfig.userId);
				param.joinType = joinType;
				param.meetingId = meetingId;
				param.password = mConfig.password;
				param.nickName = mConfig.nickName;
				param.openVideo = mConfig.openCamera;
				param.openAudio = mConfig.openMic;
				param.joinAudioMute = mAppointmentAttend.joinAudioMute;
				param.shareWatermark = mAppointmentAttend.shareWatermark == 1;
				param.meetingScope = mAppointmentAttend.meetingScope;
				param.meetingMinutes = mAppointmentAttend.useMeetingMinutes == 1;
				param.allowAllShare = mAppointmentAttend.allCanShare == 1;
				param.joinVideoMute = mAppointmentAttend.joinVideoMute - 1;
				param.theme = mAppointmentAttend.theme;
				TvUtil.addHiChatInfo(param);
				conferenceManager.requestAppointmentMeeting(this, param, mAppointmentAttend.appointmentId);
			});
		}
		mMeetingUnderwayDialog.show();
	}

	/**
	 * The company name, fetched with the ellipse string as its argument, fills both placeholders
	 * of the message.
	 */
	public void onInternalJoinErrorRemind() {
		ConferenceManager conferenceManager = mActivity.getConferenceManager();
		String startEllipse = getContext().getString(R.string.ellipse);
		String finalUserCompany = conferenceManager.getCompanyName(startEllipse);
		mActivity.showPrivateRemindDialog(getContext()
				.getString(R.string.add_internal_conference, finalUserCompany, finalUserCompany),
				getContext().getString(R.string.know), null, true, null);
	}

	/**
	 * Takes effect on the next joinMeeting and overrides the ownership and preference rules there.
	 */
	public void setCameraStatus(boolean openCamera) {
		mOpenCamera = openCamera;
	}

	public void setMicStatus(boolean openMic) {
		mOpenMic = openMic;
	}

	/**
	 * One class serves both columns; mIsRight picks mDatasRight or mDatas for both the count and
	 * the binding.
	 */
	class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {

		private boolean mIsRight;

		public MessageAdapter(boolean isRight) {
			mIsRight = isRight;
		}

		@NonNull
		@Override
		public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.item_appointment_message, parent, false);
			return new MessageHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
			holder.onBind(position, mIsRight);
		}

		@Override
		public int getItemCount() {
			return (mIsRight ? mDatasRight : mDatas).size();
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

		void onBind(int position, boolean isRight) {
			// The position indexes the list for this column, and the code it finds selects the
			// title and value text set below.
			int data = isRight ? mDatasRight.get(position) : mDatas.get(position);
			switch (data) {
				case Message.START_TIME:
					mTitleTv.setText(R.string.start_time);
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
					mContentTv.setText(mAppointmentAttend.meetingType == MeetingType.video
							? R.string.meeting_type_video : R.string.meeting_type_audio);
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
						mContentTv.setText("无");
					}
					break;
				case Message.SHORT_NOTE:
					mTitleTv.setText(R.string.send_message_notification);
					mContentTv.setText(mAppointmentAttend.isSendSMS ? R.string.yes : R.string.no);
					break;
				case Message.EMAIL_NOTE:
					mTitleTv.setText(R.string.send_email_notification);
					mContentTv.setText(mAppointmentAttend.emailSwitch == 1 ? R.string.yes : R.string.no);
					break;
				case Message.MEETING_MUTE:
					mTitleTv.setText(R.string.participant_auto_mute);
					// 0, 1 and 2 map to their labels; any other value leaves the text empty.
					switch (mAppointmentAttend.joinAudioMute) {
						case 0:
							mContentTv.setText(R.string.not_mute);
							break;
						case 1:
							mContentTv.setText(R.string.mute_when_in);
							break;
						case 2:
							mContentTv.setText(R.string.more_than_mute);
							break;
						default:
							mContentTv.setText("");
							break;
					}
					break;
				case Message.CAMERA_STATUS:
					mTitleTv.setText(R.string.turn_off_camera_enter_meeting);
					// Only the value 2 counts as joining with the camera off.
					mContentTv.setText(mAppointmentAttend.joinVideoMute == 2 ? R.string.yes : R.string.no);
					break;
				case Message.WARER_MARK:
					mTitleTv.setText(R.string.watermark_on_in_share);
					mContentTv.setText(mAppointmentAttend.shareWatermark == 1 ? R.string.yes : R.string.no);
					break;
				case Message.PERMISSION_SHARE:
					mTitleTv.setText(R.string.share_rights);
					// 1 means everyone may share; any other value shows host and admin only.
					mContentTv.setText(mAppointmentAttend.allCanShare == 1 ? R.string.all_ch : R.string.host_and_admin);
					break;
				case Message.MEETING_SCOPE:
					mTitleTv.setText(R.string.participants_limits);
					// Here 0 means everyone may join; any other value limits it to organization
					// members.
					mContentTv.setText(mAppointmentAttend.meetingScope == 0 ? R.string.all_ch : R.string.organization_member);
					break;
				case Message.JOIN_ADVANCE:
					mTitleTv.setText(R.string.join_in_advance);
					mContentTv.setText(mAppointmentAttend.aheadSwitch == 1 ? R.string.yes : R.string.no);
					break;
				case Message.MEETING_RECORD:
					mTitleTv.setText(R.string.save_chat_meeting_record);
					mContentTv.setText(mAppointmentAttend.useMeetingMinutes == 1 ? R.string.yes : R.string.no);
					break;
			}
		}
	}

	class AttendeeAdapter extends RecyclerView.Adapter<AttendeeHolder> {

		@NonNull
		@Override
		public AttendeeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.item_attendees, parent, false);
			return new AttendeeHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull AttendeeHolder holder, int position) {
			holder.onBind(position);
		}

		@Override
		public int getItemCount() {
			return mAttendeeList == null ? 0 : mAttendeeList.size();
		}
	}

	class AttendeeHolder extends RecyclerView.ViewHolder {
		HeadCircleView mHeadHcv;

		TextView mNameTv;

		public AttendeeHolder(@NonNull View itemView) {
			super(itemView);
			mHeadHcv = itemView.findViewById(R.id.hcv_head);
			mNameTv = itemView.findViewById(R.id.tv_name);
		}

		void onBind(int position) {
			// Example: with a cap of 10 and 11 or more members, position 9 shows the "more" label
			// instead of that member's name.
			boolean isMore = position == SHOW_ATTENDEE_MAX_SIZE - 1 && attendeesMoreThanMax;	// > max
			Parameter.Attendee attendee = mAttendeeList.get(position);
			if (isMore) {
				mNameTv.setText("");
				mHeadHcv.setText(R.string.more);
			} else {
				ViewUtil.setEmojiCompatText(mNameTv, attendee.nickName);
				ViewUtil.setEmojiCompatText(mHeadHcv, CommonUtils.getNickNameInitial(attendee.nickName));
			}
			// The tint cycles by position; for example position 5 uses index 1.
			mHeadHcv.setCircleTint(getColor(HEAD_COLORS[position % 4]));
		}
	}

	@Override
	protected boolean showBack() {
		return true;
	}

	/**
	 * Lint restricts the row codes to these values; refreshData adds the entries, and
	 * MessageHolder.onBind maps each to its title and text.
	 */
	@IntDef({Message.START_TIME, Message.END_TIME, Message.MEETING_TYPE, Message.MEETING_CODE,
			Message.MEETING_PASSWORD, Message.SHORT_NOTE, Message.MEETING_MUTE, Message.CAMERA_STATUS,
			Message.WARER_MARK, Message.PERMISSION_SHARE, Message.MEETING_SCOPE, Message.JOIN_ADVANCE,
			Message.MEETING_RECORD, Message.EMAIL_NOTE})
	public @interface Message {
		int START_TIME = 0;

		int END_TIME = 1;

		int MEETING_TYPE = 2;

		int MEETING_CODE = 3;

		int MEETING_PASSWORD = 4;

		int SHORT_NOTE = 5;

		int MEETING_MUTE = 6;

		int CAMERA_STATUS = 7;

		int JOIN_ADVANCE = 8;

		int PERMISSION_SHARE = 9;

		int MEETING_SCOPE = 10;

		int WARER_MARK = 11;

		int MEETING_RECORD = 12;

		int EMAIL_NOTE = 13;
	}

	/**
	 * Compared with the appointment's meetingType in the meeting type row; 0 shows the video label
	 * and anything else the audio label.
	 */
	@IntDef({MeetingType.audio, MeetingType.video})
	public @interface MeetingType {
		int audio = 1;
		int video = 0;
	}
}
