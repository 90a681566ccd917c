package com.zalmevik.tv.videoconference.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task at start and then every period ms, on a timer thread of its own, until stop.
 */
public class TimeTask {
    private final long mPeriod;
    private final TimerTask mTask;
    private Timer mTimer;

    public TimeTask(long period, TimerTask task) {
        mPeriod = period;
        mTask = task;
    }

    public synchronized void start() {
        if (mTimer != null) return;
        mTimer = new Timer("TimeTask", true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTask.run();
            }
        }, 0, mPeriod);
    }

    public synchronized void stop() {
        mTask.cancel();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
