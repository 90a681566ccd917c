/*
 * Shows a code for projecting a screen into the conference. On show it registers for EventBus,
 * sends an applyChangeUserInfo request to the engine and starts a TimeTask whose task sends the
 * same request again. The code arrives as a sticky ApplyShareCodeEvent on the main thread and is
 * written into the text view. Dismiss stops the task, and onStop unregisters from EventBus.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.entity.ApplyShareCodeEvent;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.TimeTask;

import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProjectionScreenShareDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = BaseDialog.class.getSimpleName();
    TextView mCodeTv;
    FocusButton mExitFb;
    /**
     * Works out to 120000 and is passed as the first TimeTask argument in setTimer.
     */
    private static final int REFERSH_TIME = 2 * 60 * 1000;
    private TimeTask mTimeTask;

    public ProjectionScreenShareDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_screen_code_share);
        mExitFb = findViewById(R.id.fb_exit);
        mCodeTv = findViewById(R.id.tv_projection_screen);
        mExitFb.setOnClickListener(this);
        // Focus starts on the exit button, so the first select press closes the dialog.
        mExitFb.requestFocus();
    }

    private void setTimer() {
        mTimeTask = new TimeTask(REFERSH_TIME, new TimerTask() {
            @Override
            public void run() {
                RtcWrapper.rtcEngine().applyChangeUserInfo("030800", "");
            }
        });
        mTimeTask.start();
    }

    @Override
    public void show() {
        super.show();
        // Registration comes after super.show(), so the text view bound in onCreate already exists
        // when EventBus delivers a sticky event that was posted earlier.
        EventBus.getDefault().register(this);
        RtcWrapper.rtcEngine().applyChangeUserInfo("030800", "");
        setTimer();
        LogUtil.i(TAG, "show");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The null check lets dismiss run more than once. Clearing the field means the next show
        // builds a fresh task in setTimer.
        if (mTimeTask != null){
            mTimeTask.stop();
            mTimeTask = null;
        }
        LogUtil.i(TAG, "dismiss");
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void showScreenCode(ApplyShareCodeEvent event) {
        // An empty or null code leaves the text that is already shown.
        if (!TextUtils.isEmpty(event.code)) {
            mCodeTv.setText(getContext().getString(R.string.projection_screen_code, event.code));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
