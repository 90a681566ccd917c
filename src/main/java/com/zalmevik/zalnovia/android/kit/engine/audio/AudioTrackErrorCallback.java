/*
 * Receives playback failures at three stages: track setup, start (with an
 * AudioTrackStartErrorCode), and runtime writes.
 */
package com.zalmevik.zalnovia.android.kit.engine.audio;

/**
 * @brief AudioTrack 错误回调接口
 */
public interface AudioTrackErrorCallback {
    void onWebRtcAudioTrackInitError(String errorMessage);

    void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

    void onWebRtcAudioTrackError(String errorMessage);
}
