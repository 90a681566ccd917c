package com.zalmevik.tv.videoconference.util;

import com.hitry.sdk.Hitry;
import com.hitry.sdk.model.CameraDeviceInfo;
import com.hitry.sdk.model.InputInterface;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.capture.AudioCapture;

import java.util.List;

/**
 * Dahua (Hitry) meeting boxes: their camera inputs, audio routing, and HDMI-in sound capture.
 */
public class DahuaUtil {
    public static final String PROP_AUDIO_IN = "persist.hitry.audio.in";
    public static final String PROP_AUDIO_OUT = "persist.hitry.audio.out";

    /**
     * The box's video input behind a camera id, or null when it has no such input.
     */
    public static CameraDeviceInfo getCameraInfo(int cameraId) {
        List<InputInterface> inputs = Hitry.getIVideoControl2().getInputInterface();
        if (inputs == null || cameraId < 0 || cameraId >= inputs.size()) {
            return null;
        }
        return new CameraDeviceInfo(String.valueOf(inputs.get(cameraId).getInputInterfaceId()));
    }

    /**
     * ConferenceManager.MicType: 1 USB, 2 line in, anything else the built-in mic.
     */
    public static void setMic(Integer mic) {
        String val = "mic";
        if (mic != null && mic == 1) {
            val = "usb";
        } else if (mic != null && mic == 2) {
            val = "line_in";
        }
        BaseUtil.setProp(PROP_AUDIO_IN, val);
    }

    /**
     * ConferenceManager.SpeakerType: 1 HDMI2, 2 USB, 3 line out, anything else HDMI1.
     */
    public static void setSpeaker(Integer speaker) {
        String val = "hdmi1";
        if (speaker != null && speaker == 1) {
            val = "hdmi2";
        } else if (speaker != null && speaker == 2) {
            val = "usb";
        } else if (speaker != null && speaker == 3) {
            val = "line_out";
        }
        BaseUtil.setProp(PROP_AUDIO_OUT, val);
    }

    /**
     * Captures the HDMI-in sound, hands each buffer to the callback (may be null) and, with play,
     * plays it on the TV as well.
     */
    public static void startRecord(boolean play, AudioCapture.AudioFramePlayback callback) {
        AudioCapture.startRecord(callback);
        if (!play) {
            AudioCapture.releaseAudioTrack();
        }
    }

    public static void stopRecord() {
        AudioCapture.stopRecord();
    }
}
