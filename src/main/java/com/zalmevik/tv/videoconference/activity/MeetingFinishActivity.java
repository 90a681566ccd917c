/*
 * Offers a choice to end or leave the current meeting and passes the choice to the running
 * MeetingActivity, which onCreate finds through AppExitManager. The finish button asks for
 * confirmation first when the participant list holds five or more entries. Every other button
 * press closes this screen at once.
 */
package com.zalmevik.tv.videoconference.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.dialog.MeetingFinishDialog;
import com.zalmevik.tv.videoconference.layout.FocusButton;

public class MeetingFinishActivity extends BaseTvActivity implements View.OnClickListener {

    private static final String KEY_IS_CS = "isCustomerService";

    private FocusButton mFinishFb;

    private FocusButton mLeaveFb;

    private TextView mContentTv;

    private TextView mTitleTv;

    private FocusButton mCancel;

    private MeetingFinishDialog.OnButtonClickListener mListener;

    /**
     * A context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK is
     * added. The boolean extra switches the title and the leave-button text for customer-service
     * calls.
     */
    public static void show(Context context, boolean isCustomerService) {
        Intent intent = new Intent(context, MeetingFinishActivity.class)
                .putExtra(KEY_IS_CS, isCustomerService);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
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

        // When no MeetingActivity is found, mListener stays null and every button only closes this
        // screen.
        MeetingActivity act = AppExitManager.getInstance().find(MeetingActivity.class);
        if (act != null){
            setButtonClickListener(new MeetingFinishDialog.OnButtonClickListener() {
                @Override
                public void meetingFinish() {
                    act.exit(true);
                }

                @Override
                public void meetingLeave() {
                    act.exit(false);
                }
            });
        }

        boolean isCustomerService = getIntent().getBooleanExtra(KEY_IS_CS, false);
        if (isCustomerService) {
            mTitleTv.setText(R.string.meeting_leave_cservice);
            mLeaveFb.setText(R.string.confirm);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.fb_finish) {
            // With five or more entries in the adder list, a reminder dialog appears, and the
            // meeting ends only when its callback reports false. The early return keeps this
            // screen open while the dialog decides.
            if (RtcWrapper.rtcEngine().getModel().getAdderList().size() >= 5) {
                showPrivateRemindDialog(R.string.finish_meeting_will_be_remove_all_customer,
                        R.string.cancel, R.string.finish_meeting, true,
                        doConfirmed -> {
                            if (!doConfirmed) {
                                if (mListener != null) {
                                    mListener.meetingFinish();
                                }
                            }
                        }
                );
                return;
            }
            if (mListener != null) {
                mListener.meetingFinish();
            }
        } else if (id == R.id.fb_leave) {
            if (mListener != null) {
                mListener.meetingLeave();
            }
        }

        // Reached by finish with fewer than five entries, by leave, and by cancel alike.
        finish();
    }

    public void setButtonClickListener(MeetingFinishDialog.OnButtonClickListener listener) {
        mListener = listener;
    }

}
