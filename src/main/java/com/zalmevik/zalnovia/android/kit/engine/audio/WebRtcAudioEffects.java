/*
 * Hardware echo cancellation and noise suppression for one capture session. setAEC and setNS
 * record what the next session should use, refusing an enable the device cannot support. enable
 * creates and switches on the wanted effects for a given audio session id, and release frees them.
 * The availability checks treat runtime or link failures as not supported.
 */
package com.zalmevik.zalnovia.android.kit.engine.audio;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

/**
 * @brief 硬件回声消除和降噪效果，挂在一次AudioRecord会话上
 */
class WebRtcAudioEffects {
    private static final String TAG = "WebRtcAudioEffects";

    private AcousticEchoCanceler aec;
    private NoiseSuppressor ns;
    private boolean shouldEnableAec;
    private boolean shouldEnableNs;

    static boolean isAcousticEchoCancelerSupported() {
        // An exception or a missing native library counts as unavailable rather than propagating.
        try {
            return AcousticEchoCanceler.isAvailable();
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            return false;
        }
    }

    static boolean isNoiseSuppressorSupported() {
        try {
            return NoiseSuppressor.isAvailable();
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            return false;
        }
    }

    /** Whether the effect will be on for the next session; false when the device has none. */
    boolean setAEC(boolean enable) {
        // Example: setAEC(true) on a device without the effect stores false and returns false,
        // while setAEC(false) stores false and returns true.
        if (enable && !isAcousticEchoCancelerSupported()) {
            shouldEnableAec = false;
            return false;
        }
        shouldEnableAec = enable;
        return true;
    }

    boolean setNS(boolean enable) {
        if (enable && !isNoiseSuppressorSupported()) {
            shouldEnableNs = false;
            return false;
        }
        shouldEnableNs = enable;
        return true;
    }

    void enable(int audioSession) {
        HiCloudLog.d(TAG, "enable(audioSession=" + audioSession + ")");
        // Support is checked again at enable time. create may return null, and that effect then
        // stays off for the session.
        if (shouldEnableAec && isAcousticEchoCancelerSupported()) {
            aec = AcousticEchoCanceler.create(audioSession);
            if (aec != null) {
                aec.setEnabled(true);
            }
        }
        if (shouldEnableNs && isNoiseSuppressorSupported()) {
            ns = NoiseSuppressor.create(audioSession);
            if (ns != null) {
                ns.setEnabled(true);
            }
        }
    }

    /**
     * The null checks make repeated calls, or a call before enable, do nothing.
     */
    void release() {
        if (aec != null) {
            aec.release();
            aec = null;
        }
        if (ns != null) {
            ns.release();
            ns = null;
        }
    }
}
