/*
 * Tip shown over the meeting screen to someone who joined on an invitation. The message combines
 * the inviter extra from the activity's intent with the meeting id and theme from the engine's
 * meetingInfo. A close button dismisses the tip, and it also closes itself 5 seconds after the
 * view is built.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.solnevia.doodleview.utils.TaskHelper;

public class BeCallJoinDialog extends BaseMeetingDialog {

    private TextView mMsgTv;
    private final MeetingActivity mActivity;

    public BeCallJoinDialog(@NonNull MeetingActivity context) {
        super(context, R.style.commonDialog);
        mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_be_call_join_tip);
        initView();
    }

    private void initView() {
        // The activity is the one passed to the constructor.
        MeetingActivity activity = mActivity;
        mMsgTv = findViewById(R.id.tv_invite_you);
        Intent intent = activity.getIntent();
        // If the intent has no inviter extra, null goes into the formatted string.
        String inviterName = intent.getStringExtra("inviter");
        String meetingId = RtcWrapper.rtcEngine().meetingInfo.meetingId;
        String meetingName = RtcWrapper.rtcEngine().meetingInfo.ongoingTheme;

        mMsgTv.setText(getContext().getString(R.string.inviter_inmeeting_tip, inviterName, meetingId, meetingName));
        findViewById(R.id.btn_close).setOnClickListener((v) -> dismiss());
        // The timed dismiss is posted to the main thread and still runs after a manual close, so
        // dismiss is called a second time in that case.
        TaskHelper.get().postTaskInMain(this::dismiss, 5000L);
    }
}
