// Stand-in for the natives of the RTC engine library (hicloud_sdk_android) in AudioOutputProxy.
package org.webrtc.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.audio.NativeAudioDevice;

@Implements(className = "com.zalmevik.zalnovia.android.kit.engine.audio.AudioOutputProxy")
public class ShadowAudioOutputProxy {
    @Implementation
    protected void nativeSetCustomAudioTrack(long nativeObject, boolean custom) {
        NativeAudioDevice device = NativeAudioDevice.of(nativeObject);
        if (device != null) {
            device.setCustomTrack(custom);
        }
    }
}
