// Stand-in for the natives of the RTC engine library (hicloud_sdk_android) in AudioInputProxy.
package org.webrtc.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.audio.NativeAudioDevice;

@Implements(className = "com.zalmevik.zalnovia.android.kit.engine.audio.AudioInputProxy")
public class ShadowAudioInputProxy {
    @Implementation
    protected void nativeSetCustomAudioSource(long nativeObject, boolean custom) {
        NativeAudioDevice device = NativeAudioDevice.of(nativeObject);
        if (device != null) {
            device.setCustomSource(custom);
        }
    }
}
