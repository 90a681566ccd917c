package com.zalmevik.zalnovia.android.kit.engine.audio;

/**
 * @brief AudioRecord 错误回调接口
 * @details 使用方设计空间
 */
public interface AudioRecordErrorCallback {
    /**
     * @brief AudioRecordInit的错误回调
     * @param errorMessage 错误信息
     */
    void onWebRtcAudioRecordInitError(String errorMessage);

    /**
     * @brief AudioRecord启动的错误回调
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    void onWebRtcAudioRecordStartError(
            AudioRecordStartErrorCode errorCode, String errorMessage);

    /**
     * @brief 进行过程中的错误回调
     * @param errorMessage 错误信息
     */
    void onWebRtcAudioRecordError(String errorMessage);
}
