/*
 * Generic callback taking an integer action code, such as the constants declared here, and a typed
 * argument.
 */
package com.zalmezo.media;

/**
 * VHD Callback
 *
 */
public interface VHDCallback<T> {
    int ACTION_VIDEO_CONFIG_CHANGED = 0x11;
    int ACTION_CODEC_ERROR = 0x3;
    int ACTION_VIDEO_FPS = 0x21;

    void call(int action, T arg);
}
