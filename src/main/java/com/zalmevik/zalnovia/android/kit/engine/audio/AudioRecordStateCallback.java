package com.zalmevik.zalnovia.android.kit.engine.audio;

/**
 * @brief AudioRecord状态回调
 * @details 使用方设计空间
 */
public interface AudioRecordStateCallback {
    /**
     * @brief AudioRecord启动回调
     * @param isMainStream 是否为主流AudioRecord
     * @param samplerate audio采样率
     * @param channels 音频通道数
     */
    void onWebRtcAudioRecordStart(boolean isMainStream, int samplerate, int channels);

    /**
     * @brief AudioRecord停止回调
     * @param isMainStream 是否是主流音频数据
     */
    void onWebRtcAudioRecordStop(boolean isMainStream);
}
