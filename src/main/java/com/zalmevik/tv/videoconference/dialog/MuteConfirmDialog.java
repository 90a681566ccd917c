/*
 * Asks the user to confirm muting or unmuting participants and passes the result to onAction. With
 * isMute true it shows the allow-open-mic switch, seeded from the constructor value and kept
 * current by AllowOpenMicEvent from EventBus while shown. With isMute false it changes the title,
 * tip and action text to the unmute form and hides the switch. show() registers with EventBus and
 * dismiss() unregisters, so events reach the switch only while the dialog is up.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.entity.AllowOpenMicEvent;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.widget.SwitchView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MuteConfirmDialog extends BaseDialog implements View.OnClickListener {
    private TextView mTitleTv, mTipBigTv, mTipSmallTv;
    private TextView mActionBt, mCancelBt;
    private RelativeLayout mSwitchRl;
    private SwitchView mSwitchSv;
    private static final String TAG = "MuteConfirmDialog";
    private boolean mIsMute;
    /**
     * Last known permission, set by the constructor and replaced by each AllowOpenMicEvent.
     */
    private boolean mAllowOpenMic;

    public MuteConfirmDialog(@NonNull Context context, boolean isMute, boolean allowOpenMic) {
        super(context);
        mIsMute = isMute;
        mAllowOpenMic = allowOpenMic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mute_confirm);
        mTitleTv = findViewById(R.id.tv_title);
        mTipBigTv = findViewById(R.id.tv_mute_tip1);
        mTipSmallTv = findViewById(R.id.tv_mute_tip2);
        mSwitchRl = findViewById(R.id.rl_switch);
        mActionBt = findViewById(R.id.fb_action);
        mCancelBt = findViewById(R.id.fb_cancel);
        mSwitchSv = findViewById(R.id.sv_switch);
        mActionBt.setOnClickListener(this);
        mCancelBt.setOnClickListener(this);
        mSwitchRl.setOnClickListener(this);
        initView();
    }

    private void initView() {
        if (!mIsMute) {
            mSwitchRl.setVisibility(View.GONE);
            mTipSmallTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(R.string.participant_relieve_mute);
            mTipBigTv.setText(R.string.dialog_unmute_all_ask);
            mActionBt.setText(R.string.mute_remove);
        }else{               
            mSwitchSv.select(mAllowOpenMic);
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the switch row only flips the switch; the action button reports and closes,
        // and any other click, such as cancel, just closes.
        if (v.getId() == R.id.rl_switch) {
            mSwitchSv.select(null);
        } else {
            if (v.getId() == R.id.fb_action) {
                onAction(mSwitchSv.ismSelected(), mIsMute);
            }
            dismiss();
        }
    }

    /**
     * Receives the switch state and the mute flag; it does nothing in this class, and since it is
     * public and non-final a caller can override it to act on confirm.
     */
    public void onAction(boolean isOpenMic, final boolean isWarn){

    }

    /**
     * Delivered on the main thread so the switch view can be touched; it only runs between show()
     * and dismiss().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AllowOpenMic(AllowOpenMicEvent event){
        LogUtil.i(TAG, "AllowOpenMic:", event.allow);
        mAllowOpenMic = event.allow;
        mSwitchSv.select(mAllowOpenMic);
    }

    @Override
    public void show() {
        super.show();
        // super.show() runs onCreate on first show, so mActionBt exists before focus is requested;
        // focus starts on the action button for D-pad navigation.
        mActionBt.requestFocus();
        EventBus.getDefault().register(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }
}
