/*
 * Builds the simulcast sender's codec list in preference order, with one entry per codec name. A
 * hardware factory with preferSwMode 0 puts its codecs first, ahead of the software VP8 and the
 * x264 H264. Otherwise the software entries come first and hardware adds only names not yet
 * listed. External encoder handlers are kept per stream, main and sub, and every public method
 * synchronizes on the instance.
 */
package com.zalmevik.zalnovia.android.kit.engine.vdec;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoEncoderFactory;

/**
 * The encoders for simulcast sending: the software ones (VP8, and H264 when x264 is on), the
 * hardware factory's when one is set, and the app's external encoders for the main or sub stream.
 * A hardware factory that prefers software (preferSwMode != 0) lists its codecs after them.
 */
public class SimulcastVideoEncoderFactory implements VideoEncoderFactory {
    private HardwareVideoEncoderFactory hardwareEncoderFactory;
    private final List<HiCloudRTCBase.ExternalEncoderHandler> mainExternalEncoders = new ArrayList<>();
    private final List<HiCloudRTCBase.ExternalEncoderHandler> subExternalEncoders = new ArrayList<>();

    public synchronized void setHardwareEncoderFactory(HardwareVideoEncoderFactory factory) {
        hardwareEncoderFactory = factory;
    }

    /**
     * A null array changes nothing. Otherwise each chosen list is cleared and refilled in order,
     * so both flags true gives both streams the same handlers and both flags false does nothing.
     */
    public synchronized void addExternalEncoder(boolean isMain, boolean isSub,
            HiCloudRTCBase.ExternalEncoderHandler[] handlers) {
        if (handlers == null) {
            return;
        }
        if (isMain) {
            mainExternalEncoders.clear();
            mainExternalEncoders.addAll(Arrays.asList(handlers));
        }
        if (isSub) {
            subExternalEncoders.clear();
            subExternalEncoders.addAll(Arrays.asList(handlers));
        }
    }

    public synchronized void removeExternalEncoders(boolean isMain) {
        (isMain ? mainExternalEncoders : subExternalEncoders).clear();
    }

    public synchronized void removeExternalEncoders() {
        mainExternalEncoders.clear();
        subExternalEncoders.clear();
    }

    @Override
    public synchronized VideoCodecInfo[] getSupportedCodecs() {
        Map<String, VideoCodecInfo> codecs = new LinkedHashMap<>();
        // Example: hardware offers H264 and VP8, with x264 on. preferSwMode 0 gives hardware H264,
        // then hardware VP8. preferSwMode 1 gives software VP8, then x264 H264, and nothing more
        // from hardware.
        boolean hardwareFirst = hardwareEncoderFactory != null && hardwareEncoderFactory.getPreferSwMode() == 0;
        if (hardwareFirst) {
            for (VideoCodecInfo info : hardwareEncoderFactory.getSupportedCodecs()) {
                codecs.put(info.name, info);
            }
        }
        // putIfAbsent keeps VP8 in every result: the hardware entry if hardware was listed first,
        // else the software entry.
        codecs.putIfAbsent("VP8", new VideoCodecInfo("VP8", new HashMap<>()));
        if (H264Utils.isRtcUseX264()) {
            Map<String, String> params = new HashMap<>();
            params.put("profile-level-id", "42e01f");
            params.put("packetization-mode", "1");
            codecs.putIfAbsent("H264", new VideoCodecInfo("H264", params));
        }
        if (hardwareEncoderFactory != null && !hardwareFirst) {
            for (VideoCodecInfo info : hardwareEncoderFactory.getSupportedCodecs()) {
                codecs.putIfAbsent(info.name, info);
            }
        }
        return codecs.values().toArray(new VideoCodecInfo[0]);
    }
}
