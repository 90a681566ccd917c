/*
 * Receives start and stop notices from the default playback track.
 */
package com.zalmevik.zalnovia.android.kit.engine.audio;

/**
 * @brief AudioTrack状态回调
 */
public interface AudioTrackStateCallback {
    void onWebRtcAudioTrackStart();

    void onWebRtcAudioTrackStop();
}
