/*
 * Counts down on a verification-code button, showing the remaining seconds on each tick. When the
 * count ends, it restores the button text, enables the button, makes it focusable again and
 * notifies the optional listener. mIsRunning is set in onTick rather than at start, so isRunning()
 * stays false until the first tick arrives and becomes false again in onFinish.
 */
package com.zalmevik.tv.videoconference.util;

import android.content.Context;
import android.os.CountDownTimer;

import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.FocusButton;

/**
 * 获取验证码时的倒计时
 */
public class TimeCount extends CountDownTimer {

    private boolean mIsRunning = false;
    private Context mContext;
    private OnFinishListener mListener;
    /**
     * The button whose text, enabled state and focusability this timer drives.
     */
    FocusButton mGetAuthCode;
    public TimeCount(long millisInFuture, long countDownInterval, Context context, FocusButton button) {
        super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        this.mContext = context;
        this.mGetAuthCode = button;
    }

    @Override
    public void onTick(long millisUntilFinished) { // 计时过程显示
        // Integer division truncates; for example, 59 999 ms left shows 59.
        int seconds = (int) (millisUntilFinished / 1000);
        mIsRunning = true;
        mGetAuthCode.setText(mContext.getString(R.string.remain_get_authcode, String.valueOf(seconds)));
    }


    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public void onFinish() { // 计时完毕时触发
        cancel();
        mGetAuthCode.setText(mContext.getString(R.string.get_verification_code));
        mGetAuthCode.setEnabled(true);
        mGetAuthCode.setFocusable(true);
        mIsRunning = false;
        // The listener is optional; it is notified only after the button has been restored.
        if (mListener != null) {
            mListener.onFinish();
        }
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mListener = listener;
    }

    public interface OnFinishListener {
        public void onFinish();
    }
}
