/*
 * Chooses audio input and output routes, follows HDMI-in status, and drives a UVC camera's
 * pan-tilt and presets. On UT600 hardware the audio choices go to UT600Utils; elsewhere they are
 * written as system properties. HDMI tracking on UT600 is a two-step chain: addHdmiChangeCallback
 * registers a service listener, an event of type 0 makes it call addHdmiStatusCallback, and the
 * status reply updates a property, notifies ActionReceiver on a plug change and posts an
 * HdmiChangeEvent. Camera calls share one lazily opened Uvc handle, and the AudioManager is
 * likewise fetched once and cached.
 */
package com.zalmevik.tv.videoconference.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.HdmiUtil;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.tv.videoconference.business.ActionReceiver;
import com.mingri.util.UT600Utils;
import com.mingri.uvc.Uvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import vendor.minrray.hardware.mrservice.V1_0.EventMessage;
import vendor.minrray.hardware.mrservice.V1_0.HidlParcel;
import vendor.minrray.hardware.mrservice.V1_0.IMrService;
import vendor.minrray.hardware.mrservice.V1_0.IServiceCallBack;

public class MinrrayUtil {
    public static final String TAG = "MinrrayUtil";

    public static final String UT30_AUDIO_IN = "persist.minrray.audio.in";
    public static final String UT30_AUDIO_OUT = "persist.minrray.audio.out";
    public static final String UT30_HDMI_IN = "persist.mrservice.hdmi.camera";

    /**
     * Opened on first use by getUvcCamera and then kept; every camera method goes through that
     * getter.
     */
    private static Uvc sUvcCamera;

    /**
     * Reads the non-UT600 HDMI property, with false as the default when it is unset; the UT600
     * status callback writes a different property instead.
     */
    public static boolean isHdmiInPlug() {
        return TvUtil.getProp(UT30_HDMI_IN, false);
    }

    /**
     * UT600 units are routed through UT600Utils; otherwise any speaker type other than USB or LINE
     * falls back to HDMI. A null argument throws NullPointerException when the switch unboxes it.
     */
    public static void setSpeaker(@ConferenceManager.SpeakerType Integer speaker) {
        if (BaseUtil.isUT600()) {
            setUt600Speaker(speaker);
            return;
        }
        String val = AudioVal.HDMI;
        switch (speaker) {
            case ConferenceManager.SpeakerType.USB:
                val = AudioVal.USB;
                break;
            case ConferenceManager.SpeakerType.LINE:
                val = AudioVal.LINE;
                break;
        }
        BaseUtil.setProp(UT30_AUDIO_OUT, val);
    }

    /**
     * Mirrors setSpeaker for input: the default is MIC, and LINE maps to the LINE_IN value rather
     * than LINE, unlike the speaker mapping.
     */
    public static void setMic(@ConferenceManager.MicType Integer mic) {
        if (BaseUtil.isUT600()) {
            setUt600MicType(mic);
            return;
        }
        String val = AudioVal.MIC;
        switch (mic) {
            case ConferenceManager.MicType.USB:
                val = AudioVal.USB;
                break;
            case ConferenceManager.MicType.LINE:
                val = AudioVal.LINE_IN;
                break;
        }
        BaseUtil.setProp(UT30_AUDIO_IN, val);
    }

    /**
     * Message type sent by addHdmiStatusCallback to ask the service for the current HDMI state.
     */
    public static int UEVEBT_TYPE = 18;
    /**
     * Parameter key queried on AudioManager by getUt600MicType.
     */
    public static String MRAUDIO_STR_CAP_ROUTE = "cap_route";
    public static String AUDIO_OUTPUT_ROUTE = "audio_output_route";

    /**
     * Receives the reply to the status query; it stays null on non-UT600 units, and then
     * addHdmiStatusCallback sends nothing.
     */
    private static IMrService.invokeCallback sHdmiStatusCallback;

    /**
     * Listener registered by addHdmiChangeCallback; it is also null outside UT600.
     */
    private static IServiceCallBack.Stub sHdmiChageCallBack;

    static {
        if (BaseUtil.isUT600()) {
            //hdmi状态变化callback，插拔时启用，获取状态请调用addHdmiStatusCallback
            sHdmiChageCallBack = new IServiceCallBack.Stub() {
                @Override
                public void onEvent(EventMessage param) throws RemoteException {
                    LogUtil.i(TAG, "HdmiChageCallBack onEvent:", param.toString());
                    // Only event type 0 triggers a fresh status query; every other type is just
                    // logged.
                    if (param.eventType == 0) {
                        addHdmiStatusCallback();
                    }
                }

                @Override
                public void onProcess(EventMessage param) throws RemoteException {
                    LogUtil.i(TAG, "HdmiChageCallBack onProcess:", param.toString());
                }
            };
            sHdmiStatusCallback = new IMrService.invokeCallback() {
                @Override
                public void onValues(int result, HidlParcel hidlParcel) {
                    LogUtil.i(TAG, "result:", result, "hidlParcel:", hidlParcel);
                    ArrayList<Byte> hidlParcelbodyChar = hidlParcel.bodyChar;
                    // At least four entries are required even though only the first three are
                    // read. Entries are signed bytes, so a width or height above 127 becomes
                    // negative when widened to int.
                    if (hidlParcelbodyChar != null && hidlParcelbodyChar.size() > 3) {
                        int hdmiState = hidlParcelbodyChar.get(0);
                        int hdmiInWidth = hidlParcelbodyChar.get(1);
                        int hdmiInHeigth = hidlParcelbodyChar.get(2);
                        // The property receives the sum of height and width, not either alone:
                        // width 40 and height 30 store "70".
                        BaseUtil.setProp(HdmiUtil.UT600_HDMI_STATUS, String.valueOf(hdmiInHeigth + hdmiInWidth));
                        boolean hdmiOn = hdmiState == 1;
                        // Calls onHdmiConnect only when the reported state differs from
                        // TvConst.HDMI_IN_PLUGGED, so repeated reports of the same state do not
                        // call it again.
                        if (TvConst.HDMI_IN_PLUGGED != hdmiOn) {
                            ActionReceiver.onHdmiConnect(hdmiOn);
                        }
                    }
                    // Posted on every reply, including ones whose body is null or too short to
                    // parse.
                    EventBus.getDefault().post(new HdmiChangeEvent());
                }
            };
        }
    }

    /**
     * Looks up the service on each call and sends a parcel that carries only the message type; the
     * answer arrives asynchronously in sHdmiStatusCallback. Any exception is printed and
     * swallowed, so callers get no failure signal.
     */
    public static void addHdmiStatusCallback() {

        try {
            IMrService mrService = IMrService.getService();
            if (mrService == null) {
                LogUtil.i(TAG, "IMrService is null");
                return;
            }
            HidlParcel hidlParcel = new HidlParcel();
            hidlParcel.msgType = UEVEBT_TYPE;

            if (sHdmiStatusCallback != null) {
                mrService.invoke(hidlParcel, sHdmiStatusCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the change listener once per call; a missing service or a thrown exception is only
     * logged.
     */
    public static void addHdmiChangeCallback() {

        try {
            IMrService mrService = IMrService.getService();
            if (mrService == null) {
                LogUtil.i(TAG, "IMrService is null");
                return;
            }

            if (sHdmiChageCallBack != null) {
                mrService.registerCallBack(sHdmiChageCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG, "addIMrServiceCallback error:", e.getMessage());
        }
    }

    /**
     * 解析 key=value; 格式的字符串，返回 state 对应的值
     */
    private static int getHDMIStatus(String eventBody) {
        String[] eventBodyA = eventBody.split(";");
        Map<String, String> eventBodyMap = new HashMap<>();
        for (String eventBodyStr : eventBodyA) {
            if (TextUtils.isEmpty(eventBodyStr)) {
                continue;
            }
            // An entry with no '=' throws ArrayIndexOutOfBoundsException, a value that contains
            // '=' keeps only its first piece, and a repeated key keeps its last value;
            // "state=1;w=9;" yields 1.
            String[] eventMapStr = eventBodyStr.split("=");
            eventBodyMap.put(eventMapStr[0], eventMapStr[1]);
        }
        // A body without a state key passes null to NumberUtil.object2Int.
        String statusVal = eventBodyMap.get("state");
        return NumberUtil.object2Int(statusVal);
    }

    private static int getUt600MicType() {
        String audioDevice = getAudioManager().getParameters(MRAUDIO_STR_CAP_ROUTE);
        LogUtil.i(TAG, "getMicType", audioDevice);
        // 3 is returned when the parameter comes back null or empty; otherwise the piece after the
        // first '=' is converted, so "cap_route=2" gives 2, and a reply with no '=' throws
        // ArrayIndexOutOfBoundsException.
        int val = 3;
        if (audioDevice != null && !audioDevice.equals("")) {
            String audioDeviceA[] = audioDevice.split("=");
            String strVal = audioDeviceA[1];
            int iVal = NumberUtil.str2Int(strVal);
            val = iVal;
        }
        return val;
    }


    /**
     * USB,LINE,HDMI
     */
    public static void setUt600Speaker(@ConferenceManager.SpeakerType Integer speaker) {
        // Any speaker value other than USB or LINE selects HDMI, matching the fallback in
        // setSpeaker.
        String val;
        switch (speaker) {
            case ConferenceManager.SpeakerType.USB:
                val = AudioOutDevice.USB;
                break;
            case ConferenceManager.SpeakerType.LINE:
                val = AudioOutDevice.LINE;
                break;
            default:
                val = AudioOutDevice.HDMI;
                break;
        }
        LogUtil.i(TAG, "setSpeaker", val);
        UT600Utils.setSpeaker(BaseUtil.sApp, val);
    }

    /**
     * buildin,USB,XLR,LINE
     */
    public static void setUt600MicType(@ConferenceManager.MicType Integer mic) {
        // Values other than BUILT_IN and LINE end up as USB; BUILT_IN maps to the "buildin" device
        // name.
        String val = AudioDevice.USB;
        switch (mic) {
            case ConferenceManager.MicType.BUILT_IN:
                val = AudioDevice.MIC_IN;
                break;
            case ConferenceManager.MicType.USB:
                val = AudioDevice.USB;
                break;
            case ConferenceManager.MicType.LINE:
                val = AudioDevice.LINE;
                break;
        }
        UT600Utils.setMic(BaseUtil.sApp, val);
    }

    private static AudioManager sAudioManager;

    /**
     * Lazily caches the AudioManager. BaseUtil.sApp must be set before the first call, and the
     * check is unsynchronized, so concurrent first calls may each fetch it.
     */
    static AudioManager getAudioManager() {
        if (sAudioManager == null) {
            sAudioManager = (AudioManager) BaseUtil.sApp.getSystemService(Context.AUDIO_SERVICE);
        }
        return sAudioManager;
    }

    public static void startPTZ(KeyEvent event) {
        // Direction code 1 is used for DPAD_UP and for any other key; down, left and right map to
        // 2, 3 and 4, which go straight to Uvc.startPtz.
        byte direct = 1;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direct = 2;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direct = 3;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direct = 4;
                break;
        }
        Uvc cameraDevice = getUvcCamera();
        cameraDevice.startPtz(direct);
    }

    public static void stopPTZ() {
        Uvc cameraDevice = getUvcCamera();
        // Sends the same fixed argument whatever direction was started.
        cameraDevice.stopPtz((byte) 2);
    }

    public static void setPreset(int id) {
        Uvc cameraDevice = getUvcCamera();
        cameraDevice.setPreset(id);
    }

    public static void clearPreset(int id) {
        Uvc cameraDevice = getUvcCamera();
        cameraDevice.clearPreset(id);
    }

    public static boolean callPreset(int id) {
        Uvc cameraDevice = getUvcCamera();
        int res = cameraDevice.callPreset(id);
        // Only a return code of 0 counts as success.
        return res == 0;
    }

    private static Uvc getUvcCamera() {
        if (sUvcCamera == null) {
            // Opens camera index 0 once; the field is assigned only here, so a null result would
            // leave it null and the next call would try to open again.
            sUvcCamera = Uvc.open(0);
        }
        return sUvcCamera;
    }

    /**
     * linein,mic,usb
     */
    public @interface AudioVal {
        /**
         * Values written to the audio properties by setSpeaker and setMic on non-UT600 units.
         */
        String LINE_IN = "LINE_IN";
        String HDMI = "HDMI";
        String MIC = "MIC";
        String USB = "USB";
        String LINE = "LINE";
    }

    /**
     * Device names handed to UT600Utils.setMic by setUt600MicType.
     */
    public @interface AudioDevice {
        String LINE = "LINE";
        String MIC_IN = "buildin";
        String USB = "USB";
        String XLR = "XLR";
    }

    /**
     * Output names handed to UT600Utils.setSpeaker by setUt600Speaker.
     */
    public @interface AudioOutDevice {
        String HDMI = "HDMI";
        String USB = "USB";
        String LINE = "LINE";
    }
}
