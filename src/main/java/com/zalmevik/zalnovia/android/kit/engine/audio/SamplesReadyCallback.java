package com.zalmevik.zalnovia.android.kit.engine.audio;

/**
 * @brief 上行音频数据回调
 */
public interface SamplesReadyCallback {
    /**
     * @brief 语音识别用的16KHz单通道数据
     * @param isSub 是否为辅流采集
     */
    void onWebRtcAudioRecordSamplesReady(AudioSamples audioSamples, boolean isSub);

    /**
     * @brief 麦克风打开时的每帧数据，用于音量检测
     * @param isSub 是否为辅流采集
     */
    void onNotifyLocalAudioVolume(AudioSamples audioSamples, boolean isSub);
}
