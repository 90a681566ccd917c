// Stand-in for the natives of the RTC engine library (hicloud_sdk_android) behind the app's audio
// device module: the native module is an org.webrtc.audio.NativeAudioDevice.
package org.webrtc.natives;

import android.content.Context;
import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.audio.NativeAudioDevice;

@Implements(className = "com.zalmevik.zalnovia.android.kit.engine.audio.HiCloudAudioDeviceModule")
public class ShadowHiCloudAudioDeviceModule {
    @Implementation
    protected static long nativeCreateAudioDeviceModule(Context context, AudioManager audioManager,
            Object audioInput, Object audioOutput, int inputSampleRate, int outputSampleRate,
            boolean useStereoInput, boolean useStereoOutput) {
        return NativeAudioDevice.create(audioInput, audioOutput, inputSampleRate, outputSampleRate,
                useStereoInput, useStereoOutput);
    }

    @Implementation
    protected static void nativeReleaseAudioDeviceModule(long nativeAudioDeviceModule) {
        NativeAudioDevice.release(nativeAudioDeviceModule);
    }
}
