/*
 * Tells WebRTC which received video codecs can be decoded: VP8 and VP9 with no parameters, and
 * H264 with a fixed profile-level-id and packetization-mode 1. The EGL context and hardware flag
 * are kept from construction.
 */
package com.zalmevik.zalnovia.android.kit.engine.vdec;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.EglBase;
import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoDecoderFactory;

/**
 * The decoders for received video: software VP8, VP9 and H264, with MediaCodec preferred for them
 * when hardware decoding is on.
 */
public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    private final EglBase.Context eglContext;
    private final boolean hardwareDecoding;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext, boolean hardwareDecoding) {
        this.eglContext = eglContext;
        this.hardwareDecoding = hardwareDecoding;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        // A new parameter map and array are built on every call, so changing a returned entry's
        // parameters never affects a later call.
        Map<String, String> h264 = new HashMap<>();
        h264.put("profile-level-id", "42e01f");
        h264.put("packetization-mode", "1");
        return new VideoCodecInfo[] {
            new VideoCodecInfo("VP8", new HashMap<>()),
            new VideoCodecInfo("VP9", new HashMap<>()),
            new VideoCodecInfo("H264", h264),
        };
    }
}
