/*
 * Detects whether any audio recording is active on the device by asking AudioManager for its
 * active recording configurations, and reports a conflict when that list is non-empty. The
 * AudioManager is looked up once and cached in a static field. Below Android N, or when the lookup
 * throws, the list stays null, which counts as no conflict.
 */
package com.zalmevik.conference.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Build;

import com.zalmevik.conference.engine.utils.LogUtil;

import java.util.List;

public class DeviceStatusUtil {
    private static final String TAG = "DeviceStatusUtil";

    private static AudioManager sAudioManager;

    // 是否存在录音占用
    public static boolean checkRecordingConflict() {
        List<AudioRecordingConfiguration> configs = getActivateRecordConfigs();
        // Null and empty lists both mean no conflict; one or more entries logs an error and
        // returns true.
        boolean isConflict = configs != null && configs.size() > 0;
        if (isConflict) {
            LogUtil.e(TAG, "checkRecordingConflict, getMicAvailability, recording conflict");
        }
        return isConflict;
    }

    // 获取当前活动的录音配置
    private static List<AudioRecordingConfiguration> getActivateRecordConfigs() {
        List<AudioRecordingConfiguration> configs = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                if (sAudioManager == null) {
                    sAudioManager = (AudioManager) BaseUtil.sApp.getSystemService(Context.AUDIO_SERVICE);
                }
                configs = sAudioManager.getActiveRecordingConfigurations();
                LogUtil.i(TAG, "checkMic, active configs:", configs);
            } catch (Throwable e) {
                LogUtil.e(TAG, "checkMic, checkConfig err:", e.getMessage());
                e.printStackTrace();
            }
        }

        return configs;

    }

}
