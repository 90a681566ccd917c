/*
 * Repeating timer that calls a listener's onTimeTick at a fixed rate on one scheduler thread,
 * created lazily. startTimer builds the scheduler on first use, and each further call adds another
 * fixed-rate schedule to the same thread. stopTimer shuts the scheduler down and drops it, so the
 * next start creates a fresh one.
 */
package com.zalmevik.conference.task;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CustomTimer {
    private static final String TAG = CustomTimer.class.getSimpleName();
    private ScheduledExecutorService mScheduledExecutorService;

    public CustomTimer() {

    }


    /**
     * Overload whose initial delay and period are in seconds.
     */
    public void startTimer(int initialDelay, int delay, CountDownListener countDownListener)
    {
        startTimer(initialDelay, delay, TimeUnit.SECONDS, countDownListener);
    }

    public void startTimer(int initialDelay, int delay,  TimeUnit timeUnit, CountDownListener countDownListener)
    {
        if (mScheduledExecutorService == null)
        {
            mScheduledExecutorService = new ScheduledThreadPoolExecutor(1);
        }
        mScheduledExecutorService.scheduleAtFixedRate(() -> {
            if (countDownListener != null) {
                countDownListener.onTimeTick();
            }
        }, initialDelay, delay, timeUnit);
    }

    public void stopTimer()
    {
        LogUtil.d(TAG, "stopTimer callStack:" , BaseUtil.getCallStack());
        if (mScheduledExecutorService != null){
            // ScheduledThreadPoolExecutor cancels periodic tasks on shutdown by default, so ticks
            // stop once any tick already running has finished.
            mScheduledExecutorService.shutdown();
            mScheduledExecutorService = null;
        }
    }

    public interface CountDownListener {
        void onTimeTick();
    }
}
