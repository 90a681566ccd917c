/*
 * Android CountDownTimer that ignores tick updates and, when the countdown ends, calls the
 * listener's onFinish if one was given.
 */
package com.zalmevik.conference.task;

import android.os.CountDownTimer;

public class CustomTimeCount extends CountDownTimer {

    private OnDoListener mOnDoListener;

    /**
     * Both times are in milliseconds, as CountDownTimer takes them.
     */
    public CustomTimeCount(long millisInFuture, long countDownInterval, OnDoListener onDoListener) {
        super(millisInFuture, countDownInterval);
        mOnDoListener = onDoListener;
    }
    @Override
    public void onFinish() {
        if (mOnDoListener != null) {
            mOnDoListener.onFinish();
        }
    }
    @Override
    public void onTick(long millisUntilFinished) {
    }

    public interface OnDoListener {
        void onFinish();
    }
}
