package com.zalmezo.base.util;

/**
 * Times one step per frame (decode, encode): startTime before it, endTime after it; keeps the
 * average, longest and shortest time in milliseconds.
 */
public class FrameElapsedTimeStat {
    public long mStartTime;
    public long mEndTime;
    public long mElapsedTimeAverage;
    public long mElapsedTimeMax;
    public long mElapsedTimeMin = Long.MAX_VALUE;
    private long mCount;
    private long mTotal;

    public void startTime() {
        mStartTime = System.currentTimeMillis();
    }

    public void endTime() {
        mEndTime = System.currentTimeMillis();
        long elapsed = mEndTime - mStartTime;
        mCount++;
        mTotal += elapsed;
        mElapsedTimeAverage = mTotal / mCount;
        mElapsedTimeMax = Math.max(mElapsedTimeMax, elapsed);
        mElapsedTimeMin = Math.min(mElapsedTimeMin, elapsed);
    }
}
