// Stand-in for the natives of the RTC engine library (hicloud_sdk_android) behind the app's audio
// device module: the native module is an org.webrtc.audio.NativeAudioDevice.
package org.webrtc.natives;

import android.content.Context;
import android.media.AudioManager;

import com.zalmevik.zalnovia.android.kit.engine.audio.AudioInputProxy;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioOutputProxy;
import com.zalmevik.zalnovia.android.kit.engine.audio.HiCloudAudioDeviceModule;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.audio.NativeAudioDevice;

@Implements(HiCloudAudioDeviceModule.class)
public class ShadowHiCloudAudioDeviceModule {
    @Implementation
    protected static long nativeCreateAudioDeviceModule(Context context, AudioManager audioManager,
            AudioInputProxy audioInput, AudioOutputProxy audioOutput, int inputSampleRate, int outputSampleRate,
            boolean useStereoInput, boolean useStereoOutput) {
        // Context and AudioManager go unused here, and the handle returned is only a key that
        // NativeAudioDevice.of can look up.
        return NativeAudioDevice.create(audioInput, audioOutput, inputSampleRate, outputSampleRate,
                useStereoInput, useStereoOutput);
    }

    @Implementation
    protected static void nativeReleaseAudioDeviceModule(long nativeAudioDeviceModule) {
        NativeAudioDevice.release(nativeAudioDeviceModule);
    }
}
