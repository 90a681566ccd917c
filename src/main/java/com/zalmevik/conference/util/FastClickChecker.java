package com.zalmevik.conference.util;

/**
 * Rejects a click within intervalMs of the last accepted one; rejected clicks leave the stored
 * time unchanged, so rapid taps never extend the window.
 */
public class FastClickChecker {
    private long mClickTs = 0;

    // 防快速点击
    public boolean isFastClick(long intervalMs) {
        long now = System.currentTimeMillis();
        boolean isFastClick = now - mClickTs < intervalMs;
        if (!isFastClick) {
            mClickTs = now;
        }
        return isFastClick;
    }
}
