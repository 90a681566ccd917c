package com.zalmevik.hitv.hicloud.clock;

import android.content.Context;

/**
 * The cloud's clock for one device: the device clock moved by the offset learned from the cloud.
 * No cloud time source is known here (a cloud service, not rebuilt), so the offset stays 0 and
 * the time is the device's.
 */
public class SystemTime {
    private static SystemTime sInstance;

    private volatile long mOffset;

    public static synchronized SystemTime getInstance(Context context, String deviceId) {
        if (sInstance == null) {
            sInstance = new SystemTime();
        }
        return sInstance;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis() + mOffset;
    }

    /**
     * Forgets the learned offset, so the next time read is the device clock's.
     */
    public void resetCurrentTimeMillis() {
        mOffset = 0;
    }
}
