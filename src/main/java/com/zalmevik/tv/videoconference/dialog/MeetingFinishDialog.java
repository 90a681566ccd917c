/*
 * Asks the user whether to end the meeting for everyone, leave it, or cancel. setRole switches
 * between the host layout with an end button and a simpler leave confirmation. Clicks go to an
 * OnButtonClickListener, which must be set through setButtonClickListener before any end or leave
 * click.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.layout.FocusButton;

public class MeetingFinishDialog extends BaseDialog implements View.OnClickListener {
    private FocusButton mFinishFb;
    private FocusButton mLeaveFb;
    private TextView mContentTv;
    private TextView mTitleTv;
    private MeetingActivity mActivity;
    private FocusButton mCancel;
    private OnButtonClickListener mListener;

    public MeetingFinishDialog(@NonNull MeetingActivity context) {
        super(context);
        this.mActivity = context;
        create(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_meeting_finish);

        mFinishFb = findViewById(R.id.fb_finish);
        mLeaveFb = findViewById(R.id.fb_leave);
        mContentTv = findViewById(R.id.tv_content);
        mTitleTv = findViewById(R.id.tv_title);
        mCancel = findViewById(R.id.fb_cancle);

        mFinishFb.setOnClickListener(this);
        mLeaveFb.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fb_finish) {
            // With 5 or more entries in the adder list, ending needs a second confirmation: 5
            // entries opens the reminder and returns without dismissing, while 4 ends at once and
            // dismisses.
            int num = RtcWrapper.rtcEngine().getModel().getAdderList().size();
            if (num >= 5) {
                mActivity.showPrivateRemindDialog(R.string.finish_meeting_will_be_remove_all_customer, R.string.cancel, R.string.finish_meeting, true, isCancel -> {
                    // isCancel false means the user chose the finish option in the reminder.
                    if (!isCancel) {
                        mListener.meetingFinish();
                    }
                });
                return;
            }

            mListener.meetingFinish();
        } else if (id == R.id.fb_leave) {
            mListener.meetingLeave();
        }

        // Reached by leave, cancel and an end below the threshold; the cancel button only closes.
        dismiss();
    }

    public void setRole(int role) {
        // The views exist only after onCreate, so calling this before the dialog is created has no
        // effect.
        if (null == mContentTv) {
            return;
        }
        // Role 1 shows the end button and explanatory text; any other role hides both and makes
        // the leave button a plain confirm.
        if (role == 1) {
            mContentTv.setVisibility(View.VISIBLE);
            mFinishFb.setVisibility(View.VISIBLE);
            mLeaveFb.setText(R.string.meeting_leave);
            mTitleTv.setText(R.string.btn_exit);
        } else {
            mContentTv.setVisibility(View.GONE);
            mFinishFb.setVisibility(View.GONE);
            mTitleTv.setText(R.string.make_sure_leave_to_the_meeting);
            mLeaveFb.setText(R.string.confirm);
        }
    }

    @Override
    public void show() {
        super.show();
        if (null != mCancel) {
            // Focus starts on cancel, so a stray OK press on the remote does not end or leave the
            // meeting.
            mCancel.requestFocus();
        }
    }

    public void setButtonClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    public interface OnButtonClickListener {
        void meetingFinish();

        void meetingLeave();
    }
}
