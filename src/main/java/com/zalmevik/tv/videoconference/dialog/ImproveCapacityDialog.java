/*
 * Shows a tip message chosen by mode and login type. The tip is first read from SPUtil. If that is
 * empty, a callback is registered on the RTC engine and the system config is requested; the
 * callback re-reads the tip and posts it to the text view. onStop clears the callback.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.service.LoginModule;

public class ImproveCapacityDialog extends BaseDialog implements View.OnClickListener {
    private int mShowMode;//0：服务提示，其他：云录制提示
    TextView mMessageTv;
    FocusButton mConfirm;
    public ImproveCapacityDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_improve_capacity);
        mMessageTv = findViewById(R.id.tv_manager_message);
        mConfirm = findViewById(R.id.fb_confirm);
        mConfirm.setOnClickListener(this);
    }

    /**
     * Must be called after onCreate, because mMessageTv is only found there. If no cached tip
     * exists, the text stays unchanged until the engine callback fills it.
     */
    public void refreshData(int showMode) {
        mShowMode = showMode;
        String requestMessage = getTips();
        if (!TextUtils.isEmpty(requestMessage)) {
            mMessageTv.setText(requestMessage);
        } else {
            getTipsAskService();
        }
    }

    private String getTips() {
        // errorType is 2 for a private login and 1 otherwise. Example: a private login with mode 0
        // reads getTipsAskService(2).
        int errorType = LoginModule.getInstance().isPrivateLogin() ? 2 : 1;
        boolean autoPatrol = mShowMode == 0;
        return autoPatrol ? SPUtil.getInstance().getTipsAskService(errorType) : SPUtil.getInstance().getTipsAskCloudRecord(errorType);
    }
    private void getTipsAskService() {
        ConferenceManager rtcEngine = RtcWrapper.rtcEngine();
        // The callback's arguments are ignored; it only signals that the tip can be read again. If
        // the tip is still empty, the text is left unchanged.
        rtcEngine.setConferenceInvitationCallBack((title, message, type) -> {
            String requestMessage = getTips();
            if (!TextUtils.isEmpty(requestMessage)) {
                mMessageTv.post(() -> mMessageTv.setText(requestMessage));
            }
        });
        rtcEngine.getSysConfig(0L);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the callback so the engine no longer calls back into this dialog after it stops.
        RtcWrapper.rtcEngine().setConferenceInvitationCallBack(null);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
