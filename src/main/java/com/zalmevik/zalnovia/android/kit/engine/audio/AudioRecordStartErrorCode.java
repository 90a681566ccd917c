package com.zalmevik.zalnovia.android.kit.engine.audio;

/**
 * @brief AudioRecord 启动失败的错误码
 * @details 错误使用策略由使用方制定
 */
public enum AudioRecordStartErrorCode {
    /**
     * Delivered through onWebRtcAudioRecordStartError together with a message string.
     */
    AUDIO_RECORD_START_EXCEPTION,       // 启动时发生异常
    AUDIO_RECORD_START_STATE_MISMATCH   // 状态不匹配
}
