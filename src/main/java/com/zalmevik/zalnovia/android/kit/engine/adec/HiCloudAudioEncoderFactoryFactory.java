/*
 * Encoder counterpart of the decoder factory: createNativeAudioEncoderFactory hands WebRTC the
 * long handle returned by a native call, with no state kept in Java.
 */
package com.zalmevik.zalnovia.android.kit.engine.adec;

import org.webrtc.AudioEncoderFactoryFactory;

/**
 * @brief 创建定制的AudioEncoderFactory
 */
public class HiCloudAudioEncoderFactoryFactory implements AudioEncoderFactoryFactory {
    private static native long nativeCreateHiCloudAudioEncoderFactory();
    @Override
    public long createNativeAudioEncoderFactory() {
        return nativeCreateHiCloudAudioEncoderFactory();
    }
}
