// Stand-in for the natives of the RTC engine library (hicloud_sdk_android) in WebRtcAudioTrack:
// playout buffers come from the native module (org.webrtc.audio.NativeAudioDevice).
package org.webrtc.natives;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.webrtc.audio.NativeAudioDevice;

@Implements(className = "com.zalmevik.zalnovia.android.kit.engine.audio.WebRtcAudioTrack")
public class ShadowWebRtcAudioTrack {
    @RealObject
    private Object realObject;

    @Implementation
    protected void nativeCacheDirectBufferAddress(long nativeObject, ByteBuffer byteBuffer) {
        NativeAudioDevice device = NativeAudioDevice.of(nativeObject);
        if (device != null) {
            device.cachePlayoutBuffer(realObject, byteBuffer);
        }
    }

    @Implementation
    protected void nativeGetPlayoutData(long nativeObject, int bytes) {
        // The cached buffer is filled only with zeros, after a wait that keeps the calls at
        // real-time pace.
        NativeAudioDevice device = NativeAudioDevice.of(nativeObject);
        if (device != null) {
            device.getPlayoutData(realObject, bytes);
        }
    }
}
