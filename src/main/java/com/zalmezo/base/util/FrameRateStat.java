package com.zalmezo.base.util;

/**
 * Counts frames and measures their rate. calFrameRate is called once per frame; the rate over the
 * whole run is getFrameRate, the rate of the last second mRealFrameRate.
 */
public class FrameRateStat {
    public long mFrameCount;
    /** Seconds since the first frame. */
    public double mIntervalSecond;
    /** Frames per second over the last full second. */
    public double mRealFrameRate;
    private long mFirstFrameTime;
    private long mWindowStartTime;
    private long mWindowFrames;

    public void calFrameRate() {
        long now = System.currentTimeMillis();
        if (mFrameCount == 0) {
            mFirstFrameTime = now;
            mWindowStartTime = now;
        }
        mFrameCount++;
        mWindowFrames++;
        mIntervalSecond = (now - mFirstFrameTime) / 1000.0;
        if (now - mWindowStartTime >= 1000) {
            mRealFrameRate = mWindowFrames * 1000.0 / (now - mWindowStartTime);
            mWindowStartTime = now;
            mWindowFrames = 0;
        }
    }

    public double getFrameRate() {
        return mIntervalSecond > 0 ? (mFrameCount - 1) / mIntervalSecond : 0;
    }
}
