package com.zalmevik.zalnovia.android.kit.engine.audio;

/**
 * @brief AudioTrack 启动失败的错误码
 */
public enum AudioTrackStartErrorCode {
    AUDIO_TRACK_START_EXCEPTION,       // 启动时发生异常
    AUDIO_TRACK_START_STATE_MISMATCH   // 状态不匹配
}
