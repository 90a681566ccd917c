package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zalmevik.tv.videoconference.R;

/**
 * Meeting management for the host and admins: the advanced options of the in-meeting settings
 * (muting, share rights, join range, reminders), opened from the "meeting_manage" menu button.
 */
public class MeetingManageDialog extends InnerSettingBaseDialog {

    public MeetingManageDialog(@NonNull Context context) {
        super(context);
        mShowAdvance = true;
        create(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_meeting_manage);
        initView();
    }
}
