package com.zalmevik.zalnovia.android.kit.engine.audio;

import android.media.AudioManager;

/**
 * @brief 设备的音频参数
 */
class WebRtcAudioManager {
    private static final int DEFAULT_SAMPLE_RATE_HZ = 16000;

    /**
     * The device's native output rate, or 16 kHz when the device does not tell.
     */
    static int getSampleRate(AudioManager audioManager) {
        String rate = audioManager == null ? null
                : audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        try {
            return rate == null ? DEFAULT_SAMPLE_RATE_HZ : Integer.parseInt(rate);
        } catch (NumberFormatException e) {
            return DEFAULT_SAMPLE_RATE_HZ;
        }
    }
}
