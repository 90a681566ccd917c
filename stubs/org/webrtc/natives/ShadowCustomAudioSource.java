// Stand-in for the natives of the RTC engine library (hicloud_sdk_android) in CustomAudioSource: recorded
// buffers go to the native module (org.webrtc.audio.NativeAudioDevice).
package org.webrtc.natives;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.webrtc.audio.NativeAudioDevice;

@Implements(className = "com.zalmevik.zalnovia.android.kit.engine.audio.CustomAudioSource")
public class ShadowCustomAudioSource {
    @RealObject
    private Object realObject;

    @Implementation
    protected void nativeCacheDirectBufferAddress(long nativeObject, ByteBuffer byteBuffer) {
        NativeAudioDevice device = NativeAudioDevice.of(nativeObject);
        if (device != null) {
            device.cacheRecordBuffer(realObject, byteBuffer);
        }
    }

    @Implementation
    protected void nativeDataIsRecorded(long nativeObject, int bytes) {
        // The recorded bytes only update NativeAudioDevice's peak level and byte count; nothing is
        // passed on to be sent.
        NativeAudioDevice device = NativeAudioDevice.of(nativeObject);
        if (device != null) {
            device.dataRecorded(realObject, bytes);
        }
    }

    @Implementation
    protected int nativeGetMono16KHzData(long nativeObject, ByteBuffer outputBuffer) {
        NativeAudioDevice device = NativeAudioDevice.of(nativeObject);
        return device == null ? 0 : device.mono16k(realObject, outputBuffer);
    }
}
