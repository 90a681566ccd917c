/*
 * Shows a dialog with the ongoing meeting's id and theme, read from the RTC engine's meeting info,
 * and three buttons: start a new meeting, go back to the ongoing one, or cancel. The caller sets a
 * Callback that receives a ButtonClick value. A new meeting is reported only after the activity's
 * reminder dialog is confirmed. show() puts the initial focus on the back button.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.layout.FocusButton;

public class MeetingUnderwayDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Values passed to the callback: NewMeeting is 0, BackMeeting is 1. Cancel passes no value.
     */
    public @interface ButtonClick {
        int NewMeeting = 0;
        int BackMeeting = 1;
    }

    private Callback<Integer> mListener;
    private final BaseTvActivity mActivity;
    private TextView mMeetingIdTv;
    private TextView mThemeTv;

    public MeetingUnderwayDialog(@NonNull Context context) {
        super(context);
        // The context must be a BaseTvActivity, since its reminder dialog is used; any other
        // context makes this cast throw a ClassCastException.
        mActivity = (BaseTvActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_meeting_underway);

        mMeetingIdTv = findViewById(R.id.tv_meeting_id);
        mThemeTv = findViewById(R.id.tv_theme);
        findViewById(R.id.fb_new_meeting).setOnClickListener(this);
        findViewById(R.id.fb_back_meeting).setOnClickListener(this);
        findViewById(R.id.fb_cancle).setOnClickListener(this);

        Parameter.MeetingInfo meetingInfo = RtcWrapper.rtcEngine().meetingInfo;
        // Without meeting info, both text views keep the text set in the layout.
        if (meetingInfo != null) {
            Context context = getContext();
            mMeetingIdTv.setText(context.getString(R.string.conference_num_format, meetingInfo.ongoingMeetingId));
            mThemeTv.setText(context.getString(R.string.meeting_theme_colon_format, meetingInfo.ongoingTheme));
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every button just dismisses. With a listener, the new-meeting
        // button keeps this dialog open while the reminder is shown, and dismisses it only after
        // confirmation. Back reports BackMeeting and then dismisses; cancel only dismisses.
        if (mListener != null) {
            int id = v.getId();
            if (id == R.id.fb_new_meeting) {
                mActivity.showRemindDialog(mActivity.getString(R.string.continuing_to_initiate_meeting_remind)
                        , true, true, sureOrNot -> {
                            if (sureOrNot) {
                                mListener.callback(ButtonClick.NewMeeting);
                                dismiss();
                            }
                        });
                return;
            } else if (id == R.id.fb_back_meeting) {
                mListener.callback(ButtonClick.BackMeeting);
            }
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // The lookup follows super.show(), so the layout from onCreate already exists when the
        // back button takes focus.
        FocusButton button = findViewById(R.id.fb_back_meeting);
        if (button != null) {
            button.requestFocus();
        }
    }

    public void setCallBack(Callback<Integer> listener) {
        mListener = listener;
    }
}
