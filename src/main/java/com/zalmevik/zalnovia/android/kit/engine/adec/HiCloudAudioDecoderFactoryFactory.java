/*
 * Lets WebRTC obtain a custom native audio decoder factory: each call to
 * createNativeAudioDecoderFactory returns the long handle produced by a new JNI call, and no state
 * is kept in Java.
 */
package com.zalmevik.zalnovia.android.kit.engine.adec;

import org.webrtc.AudioDecoderFactoryFactory;

/**
 * @brief 创建定制的HiCloudAudioDecoderFactory
 */
public class HiCloudAudioDecoderFactoryFactory implements AudioDecoderFactoryFactory {
    private static native long nativeCreateHiCloudAudioDecoderFactory();
    public HiCloudAudioDecoderFactoryFactory() { }

    @Override
    public long createNativeAudioDecoderFactory() {
        return nativeCreateHiCloudAudioDecoderFactory();
    }
}
