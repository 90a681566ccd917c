/*
 * Reports the video encoders that the device's MediaCodec list offers, so WebRTC can negotiate
 * them. H264 is added when any encoder handles video/avc, then VP8 when one handles the VP8 type,
 * and each check is a fresh scan of the regular codec list. preferSwMode is kept only to be read
 * back through getPreferSwMode, which the simulcast factory uses to order these codecs.
 */
package com.zalmevik.zalnovia.android.kit.engine.vdec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.EglBase;
import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoEncoderFactory;

/**
 * The device's MediaCodec video encoders. preferSwMode tells the simulcast factory when a software
 * encoder is preferred over these.
 */
public class HardwareVideoEncoderFactory implements VideoEncoderFactory {
    private final EglBase.Context sharedContext;
    private final boolean enableIntelVp8Encoder;
    private final boolean enableH264HighProfile;
    private final int preferSwMode;

    public HardwareVideoEncoderFactory(EglBase.Context sharedContext, boolean enableIntelVp8Encoder,
            boolean enableH264HighProfile, int preferSwMode) {
        this.sharedContext = sharedContext;
        this.enableIntelVp8Encoder = enableIntelVp8Encoder;
        this.enableH264HighProfile = enableH264HighProfile;
        this.preferSwMode = preferSwMode;
    }

    public int getPreferSwMode() {
        return preferSwMode;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        List<VideoCodecInfo> codecs = new ArrayList<>();
        if (hasEncoder("video/avc")) {
            Map<String, String> params = new HashMap<>();
            // The H264 profile-level-id depends on enableH264HighProfile; the other two parameters
            // are the same either way.
            params.put("profile-level-id", enableH264HighProfile ? "640c1f" : "42e01f");
            params.put("level-asymmetry-allowed", "1");
            params.put("packetization-mode", "1");
            codecs.add(new VideoCodecInfo("H264", params));
        }
        if (hasEncoder("video/x-vnd.on2.vp8")) {
            codecs.add(new VideoCodecInfo("VP8", new HashMap<>()));
        }
        return codecs.toArray(new VideoCodecInfo[0]);
    }

    private boolean hasEncoder(String mime) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            // The Intel filter applies only to VP8 lookups. With the flag off, encoders named
            // OMX.Intel. are skipped, so a device whose only VP8 encoder is Intel's reports no
            // VP8.
            if (mime.equals("video/x-vnd.on2.vp8") && info.getName().startsWith("OMX.Intel.") && !enableIntelVp8Encoder) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    return true;
                }
            }
        }
        return false;
    }
}
