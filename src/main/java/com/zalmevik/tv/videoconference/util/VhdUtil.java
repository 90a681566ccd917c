/*
 * Routes audio output and input selection to one of two device families, and also drives the front
 * LED and HDMI-IN loopback. setSpeaker and setMic check BaseUtil.isVhdT before BaseUtil.isVhd. The
 * first family goes through VhdAudioConfig: every output or input is read as JSON, and each port
 * is muted or unmuted according to its id prefix. The second family gets system properties written
 * through BaseUtil.setProp. On a device matching neither check, both calls do nothing. HDMI-IN
 * mute state is shared: setVhdtMic mutes it whenever it is unmuted, so a later setMic undoes the
 * unmute made by setVhdtHdmiInLoopback(true).
 */
package com.zalmevik.tv.videoconference.util;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.HdmiUtil;
import com.zalmezo.library.audio.VhdAudioConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class VhdUtil {
    private static final String TAG = "VhdUtil";

    public static final String T_HDMI1_OUT = "vhd.hdmi1.pluged";
    public static final String T_HDMI2_OUT = "vhd.hdmi2.pluged";
    public static final String T_HDMI_IN = "vhd.hdmiin.pluged";
    public static final String T_LINE_IN = "vhd.linein.pluged";
    public static final String T_LINE_OUT = "vhd.lineout.pluged";
    public static final String C_HDMI_IN = "vhd.hdmin.connect";

    /**
     * Property keys written by the legacy path; the output keys take "1" or "0" as set in
     * setVhdLegacySpeaker.
     */
    public static final String AUDIO_HDMI1_MUTE = "vhd.hdmi1.audio.mute";
    public static final String AUDIO_HDMI2_MUTE = "vhd.hdmi2.audio.mute";
    public static final String AUDIO_MICIN_FORCE = "vhd.audio.micin.force";
    public static final String AUDIO_LINE_MUTE = "vhd.lineout.audio.mute";
    public static final String AUDIO_USB_MUTE = "vhd.usbout.audio.mute";

    /**
     * The VhdT check comes first, so a device for which both checks hold takes the VhdAudioConfig
     * path.
     */
    public static void setSpeaker(@ConferenceManager.SpeakerType Integer speaker) {
        if (BaseUtil.isVhdT()) {
            setVhdtSpeaker(speaker);
        } else if (BaseUtil.isVhd()) {
            setVhdLegacySpeaker(speaker);
        }
    }

    /**
     * Same order of checks as setSpeaker, so VhdT wins when both hold.
     */
    public static void setMic(@ConferenceManager.MicType Integer mic) {
        if (BaseUtil.isVhdT()) {
            setVhdtMic(mic);
        } else if (BaseUtil.isVhd()) {
            setVhdLegacyMic(mic);
        }
    }

    /**
     * 设置扬声器属性
     */
    private static void setVhdLegacySpeaker(@ConferenceManager.SpeakerType int speaker) {
        // All four outputs are set to "1" first, so only the one chosen below ends at "0". A
        // speaker value matching no branch leaves all four at "1". HDMI2 falls back to HDMI1 when
        // HdmiUtil.isVhdHdmi2Connect is false.
        LogUtil.i(TAG, "setVhdLegacySpeaker:", speaker);
        BaseUtil.setProp(AUDIO_HDMI1_MUTE, "1");
        BaseUtil.setProp(AUDIO_HDMI2_MUTE, "1");
        BaseUtil.setProp(AUDIO_USB_MUTE, "1");
        BaseUtil.setProp(AUDIO_LINE_MUTE, "1");

        if (speaker == ConferenceManager.SpeakerType.HDMI1) {
            BaseUtil.setProp(AUDIO_HDMI1_MUTE, "0");
        } else if (speaker == ConferenceManager.SpeakerType.HDMI2) {
            if (HdmiUtil.isVhdHdmi2Connect()) {
                BaseUtil.setProp(AUDIO_HDMI2_MUTE, "0");
            } else {
                BaseUtil.setProp(AUDIO_HDMI1_MUTE, "0");
            }
        } else if (speaker == ConferenceManager.SpeakerType.USB) {
            BaseUtil.setProp(AUDIO_USB_MUTE, "0");
        } else if (speaker == ConferenceManager.SpeakerType.LINE) {
            BaseUtil.setProp(AUDIO_LINE_MUTE, "0");
        }
    }

    /**
     * Only ports whose current state differs from the wanted one are written, and ports whose id
     * matches none of the three prefixes are left untouched. A missing "v" array or a bad entry
     * throws, and the catch below logs it and ends the loop, so later ports keep their state.
     */
    private static void setVhdtSpeaker(int speaker) {
        VhdAudioConfig vhdAudioConfig = VhdAudioConfig.getInstance(BaseUtil.sApp);

        JSONObject jo = vhdAudioConfig.getAllAudioOutParams();

        LogUtil.i(TAG, "setVhdtSpeaker:", speaker, ", all:", jo);

        try {
            JSONArray ja = jo.getJSONArray("v");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.getJSONObject(i);
                String id = j.optString("id");
                boolean mute = j.optBoolean("mute", false);
                // 仅切换与目标状态不一致的输出
                if (id.startsWith("HDMI-OUT")) {
                    // This reads as (speaker != 0) ^ mute: the left side is the wanted mute state.
                    // Only a mismatch is toggled. For example, with speaker HDMI1 and HDMI-OUT
                    // muted, the test holds and false (not muted) is passed on to unmute it.
                    if (speaker != ConferenceManager.SpeakerType.HDMI1 ^ mute) {
                        realSetVhdtSpeaker(vhdAudioConfig, id, !mute);
                    }
                } else if (id.startsWith("USB")) {
                    // USB stays unmuted only when speaker is USB. For example, speaker LINE with
                    // USB unmuted gives true ^ false, so mute true is passed.
                    if (speaker != ConferenceManager.SpeakerType.USB ^ mute) {
                        realSetVhdtSpeaker(vhdAudioConfig, id, !mute);
                    }
                } else if (id.startsWith("LINE-OUT")) {
                    if (speaker != ConferenceManager.SpeakerType.LINE ^ mute) {
                        realSetVhdtSpeaker(vhdAudioConfig, id, !mute);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "setVhdtSpeaker err:", e);
        }
    }

    /**
     * Writes the mic type shifted up by one, so a mic value of 0 is written as "1"; nothing else
     * is touched.
     */
    private static void setVhdLegacyMic(@ConferenceManager.MicType int mic) {
        LogUtil.i(TAG, "setVhdLegacyMic:", mic);
        BaseUtil.setProp(AUDIO_MICIN_FORCE, String.valueOf(mic + 1));
    }

    /**
     * Uses the same compare-and-toggle scheme as setVhdtSpeaker, but over the inputs.
     */
    private static void setVhdtMic(@ConferenceManager.MicType int mic) {
        VhdAudioConfig vhdAudioConfig = VhdAudioConfig.getInstance(BaseUtil.sApp);

        JSONObject jo = vhdAudioConfig.getAllAudioInParams();

        LogUtil.i(TAG, "setVhdtMic:", mic, ", all:", jo);
        try {
            JSONArray ja = jo.getJSONArray("v");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.getJSONObject(i);
                String id = j.optString("id");
                boolean mute = j.optBoolean("mute", false);
                // HDMI-IN 始终静音，其余仅切换与目标状态不一致的输入
                if (id.startsWith("HDMI-IN")) {
                    if (!mute) {
                        realSetVhdtMic(vhdAudioConfig, id, true);
                    }
                } else if (id.startsWith("USB")) {
                    if (mic != ConferenceManager.MicType.USB ^ mute) {
                        realSetVhdtMic(vhdAudioConfig, id, !mute);
                    }
                } else if (id.startsWith("LINE-IN")) {
                    if (mic != ConferenceManager.MicType.LINE ^ mute) {
                        realSetVhdtMic(vhdAudioConfig, id, !mute);
                    }
                } else if (j.optString("name").toLowerCase().contains("built")) {
                    if (mic != ConferenceManager.MicType.BUILT_IN ^ mute) {
                        realSetVhdtMic(vhdAudioConfig, id, !mute);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "setVhdtMic err:", e);
        }
    }

    /**
     * Every speaker write passes through here, so each single-port change is logged before it is
     * applied.
     */
    private static void realSetVhdtSpeaker(VhdAudioConfig audioConfig, String inId, boolean mute) {
        LogUtil.i(TAG, "realSetVhdtSpeaker:", inId, ", mute:", mute);
        audioConfig.setAudioOutMute(inId, mute);
    }

    private static void realSetVhdtMic(VhdAudioConfig audioConfig, String inId, boolean mute) {
        LogUtil.i(TAG, "realSetVhdtMic:", inId, ", mute:", mute);
        audioConfig.setAudioInMute(inId, mute);
    }

    /**
     * Only the VhdT family consults T_LINE_IN, and only the exact string "true" counts as present.
     * Every other device reports a line-in mic as present.
     */
    public static boolean hasVhdtLineInMic() {
        if (BaseUtil.isVhdT()) {
            String linein = BaseUtil.getProp(T_LINE_IN);
            LogUtil.i(TAG, "hasVhdtLineInMic:", linein);
            return "true".equals(linein);
        }

        return true;
    }

    /**
     * 设置vhd led
     *
     * @param red   红灯
     * @param flash 闪烁
     */
    public static void setVhdLed(boolean red, boolean flash) {
        if (!TvUtil.isVhd()) {
            return;
        }

        String prop;
        int st;
        // C4 and C4P use their own property and ignore flash: red writes 5, green writes 6.
        if (BaseUtil.isC4() || BaseUtil.isC4P()) {
            prop = "led.ctrl";
            if (red) {
                st = 5;
            } else {
                st = 6;
            }
        }
        else {
            // Elsewhere the value packs colour and flash as 2 * colour + flash, with red as 0 and
            // green as 1. For example, red flashing gives 1 and green steady gives 2.
            prop = "vhd.led.status";
            if (red) {
                st = 2 * 0 + (flash ? 1 : 0);
            } else {
                st = 2 * 1 + (flash ? 1 : 0);
            }
        }

        LogUtil.i(TAG, "setVhdLed:", red?"red":"green", ", prop:", prop, ", st:", st);
        TvUtil.setProp(prop, String.valueOf(st));
    }

    /**
     * 设置vhdt是否环回HDMI-IN
     *
     * @param loop 环回
     */
    public static void setVhdtHdmiInLoopback(boolean loop) {
        // Loop and mute are set together, so HDMI-IN is unmuted only while it is looped back.
        LogUtil.i(TAG, "setVhdtHdmiInLoopback:", loop);
        VhdAudioConfig.getInstance(BaseUtil.sApp).setAudioInLoop("HDMI-IN", loop);
        VhdAudioConfig.getInstance(BaseUtil.sApp).setAudioInMute("HDMI-IN",
                !loop);             // 不环回时静音HDMI-IN
    }
}
