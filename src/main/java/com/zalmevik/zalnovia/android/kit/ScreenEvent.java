package com.zalmevik.zalnovia.android.kit;

/**
 * Events of a shared screen, carried in the "rtc" part of a stream's info. The id written by
 * makeStreamInfo is the position read back by parseStreamInfo, so ids follow declaration order.
 */
public enum ScreenEvent {
    START,
    PAUSE,
    RESUME,
    STOP;

    public int getId() {
        return ordinal();
    }
}
