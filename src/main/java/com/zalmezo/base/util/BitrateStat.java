package com.zalmezo.base.util;

/**
 * Measures the bitrate of a stream from the sizes of its packets, over windows of one second.
 */
public class BitrateStat {
    private long mWindowStart;
    private long mWindowBytes;
    private long mBitrate;
    private long mMaxBitrate;

    public void calBitrate(int bytes) {
        long now = System.currentTimeMillis();
        if (mWindowStart == 0) {
            mWindowStart = now;
        }
        mWindowBytes += bytes;
        if (now - mWindowStart >= 1000) {
            mBitrate = mWindowBytes * 8 * 1000 / (now - mWindowStart);
            mMaxBitrate = Math.max(mMaxBitrate, mBitrate);
            mWindowStart = now;
            mWindowBytes = 0;
        }
    }

    /** Bits per second over the last full second. */
    public long getBitrate() {
        return mBitrate;
    }

    public long getMaxBitrate() {
        return mMaxBitrate;
    }
}
