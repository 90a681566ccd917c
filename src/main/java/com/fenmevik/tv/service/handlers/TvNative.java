/*
 * Binds a native JNI library and exposes its TV functions as static methods, grouped by subsystem:
 * PVR recording and playback, configuration options, input source and picture-in-picture, digital
 * and analog tuning, picture, audio, system, factory, CAS, CI, accessory and wired audio. The
 * static initializer loads the library before any method can run, so a load failure makes the
 * whole class unusable. Nearly every method is a static synchronized native call that returns an
 * int, so all such calls are serialized on the one class lock across threads. Listeners are handed
 * to native code as JNIEvent objects. The one Java-side method gates repeat channel-select
 * listener registration through a shared static flag.
 */
package com.fenmevik.tv.service.handlers;

import com.fenmevik.tv.atv.AtvChannelInfo;
import com.fenmevik.tv.atv.AtvScanParameters;
import com.fenmevik.tv.cas.CasInfo;
import com.fenmevik.tv.common.ChannelCountInfo;
import com.fenmevik.tv.common.ConfigValue;
import com.fenmevik.tv.common.JNIEvent;
import com.fenmevik.tv.common.VideoInfo;
import com.fenmevik.tv.dtv.DtvAudioInfo;
import com.fenmevik.tv.dtv.DtvChannelInfo;
import com.fenmevik.tv.dtv.DtvChannelLogo;
import com.fenmevik.tv.dtv.DtvChannelsStats;
import com.fenmevik.tv.dtv.DtvScanParameters;
import com.fenmevik.tv.dtv.DtvSubtitleInfo;
import com.fenmevik.tv.dtv.EpgEventInfo;
import com.fenmevik.tv.dtv.FrequencyRange;
import com.fenmevik.tv.picture.ScreenShotInfo;
import com.fenmevik.tv.pvr.PvrAudioLang;
import com.fenmevik.tv.pvr.PvrBookingInfo;
import com.fenmevik.tv.pvr.PvrRecordInfo;

import java.util.List;

/**
 * Holds no instance state and is used only through its static members. Static synchronized methods
 * lock TvNative.class, so every synchronized call here contends for that one monitor, whatever
 * subsystem it belongs to.
 */
public class TvNative {
    /**
     * Defaults to false and is set to true once the library has loaded. After that, only
     * dtv_registerChannelSelectCallback changes it, and nothing in this class sets it back to
     * true. Every read and write happens during class initialization or under the class lock, so
     * access is always ordered.
     */
    private static boolean sAllowChannelSelectCallbackRegistrations;

    // -------------------------------------------------------------------------------------------
    // Static initializer (loads the native JNI library).
    // -------------------------------------------------------------------------------------------
    static {
        // Runs once during class initialization, before any static method can execute. If the
        // library cannot be found or linked, loadLibrary throws UnsatisfiedLinkError and
        // initialization fails. Later uses of the class then raise NoClassDefFoundError instead of
        // reaching a native method.
        System.loadLibrary("tvservicesframework_jni");

        // Set only after the load succeeds. Without this line the field would keep its default
        // false, and every channel-select registration would be refused from the start.
        sAllowChannelSelectCallbackRegistrations = true;
    }

    // -------------------------------------------------------------------------------------------
    // Common API
    // -------------------------------------------------------------------------------------------

    public static synchronized native int setCallback_native(JNIEvent listener);

    // -------------------------------------------------------------------------------------------
    // PVR API Interface
    // -------------------------------------------------------------------------------------------

    public static synchronized native int pvr_registerPvrCallback_native(JNIEvent[] observers);
    /**
     * Holds the class lock for the whole native call, so starting a recording blocks every other
     * TvNative call until the native side returns, including player control and scans.
     */
    public static synchronized native int pvr_startRecord_native(PvrBookingInfo param, Long reserved);
    public static synchronized native int pvr_stopRecord_native(long param);
    public static synchronized native int pvr_getCurrentRecordInfo_native(PvrRecordInfo pvr_record_info);
    /**
     * absolutePath is forwarded as given; the Java side makes no null or empty check on it.
     */
    public static synchronized native int pvr_startPvrPlayer_native(int mod, int playerMode, String absolutePath);
    public static synchronized native int pvr_stopPvrPlayer_native(int mod);
    /**
     * The rate, numerator and denominator are forwarded unchanged; the Java side neither reduces
     * the fraction nor rejects a zero denominator.
     */
    public static synchronized native int pvr_setPvrPlayerRate_native(int rate, int numerator, int denominator);
    /**
     * The position and flag are plain ints with no range check here. immediate is a primitive
     * boolean, so it cannot be null.
     */
    public static synchronized native int pvr_seektoPvrPlayer_native(int param, int flag, boolean immediate);
    public static synchronized native int pvr_pausePvrPlayer_native(int param);
    /**
     * Takes a boxed Long rather than a long, so null can be passed; the Java side does no handling
     * of that case. The same holds for the file-position call below.
     */
    public static synchronized native int pvr_getCurrentPlayFileTotalLength_native(Long reserved);
    public static synchronized native int pvr_getCurrentPlayFilePosition_native(Long reserved);
    public static synchronized native int pvr_selectPvrPlayerSubtitle_native(int indexSubt);
    /**
     * Like most getters in this class, it exchanges data through the int return and a ConfigValue
     * argument, with no null check on the argument in Java.
     */
    public static synchronized native int pvr_getPvrPlayerStatus_native(int reserved, ConfigValue configValue);
    public static synchronized native int pvr_createPvrPlayer_native(ConfigValue configValue);
    public static synchronized native int pvr_openPvrPlayerSubtitle_native();
    public static synchronized native int pvr_closePvrPlayerSubtitle_native();
    /**
     * The parameter is a primitive int despite its name. The same applies to
     * pvr_selectPvrPlayerAudio_native; only the matching getters take a ConfigValue.
     */
    public static synchronized native int pvr_setPvrCurrentAudioPath_native(int configValue);
    public static synchronized native int pvr_getPvrCurrentAudioPath_native(ConfigValue configValue);
    public static synchronized native int pvr_selectPvrPlayerAudio_native(int configValue);
    public static synchronized native int pvr_getPvrPlayerAudio_native(PvrAudioLang pvrAudioLang);
    public static synchronized native int pvr_getPvrPlayerCurAudioIndex_native(ConfigValue configValue);
    public static synchronized native int pvr_getCurrentPlayFileTotalTime_native(ConfigValue configValue);
    public static synchronized native int pvr_getCurrentAllSubtitle_native(ConfigValue configValue);
    public static synchronized native int pvr_getCurrentSubtitle_native(ConfigValue configValue);

    // -------------------------------------------------------------------------------------------
    // Config API
    // -------------------------------------------------------------------------------------------

    public static synchronized native int config_setOption_native(int scope, int key, ConfigValue value);
    /**
     * Shares the (scope, key, value) shape of config_setOption_native, so the same scope and key
     * pair can be set, read back and normalized with identical arguments.
     */
    public static synchronized native int config_getOption_native(int scope, int key, ConfigValue value);
    public static synchronized native int config_normalizeOption_native(int scope, int key, ConfigValue value);

    // -------------------------------------------------------------------------------------------
    // Source Selection API
    // -------------------------------------------------------------------------------------------

    public static synchronized native int source_setCallback_native(JNIEvent[] observers);
    public static synchronized native int source_setCurrentInputSource_native(int source);
    public static synchronized native int source_getCurrentInputSource_native(ConfigValue config);
    public static synchronized native int source_getCurrentHdmiMode_native(int index, ConfigValue config);
    public static synchronized native int source_setCurrentHdmiMode_native(int index, int mode);
    public static synchronized native int source_getCurrentVideoInfo_native(VideoInfo videoInfo);
    /**
     * The getter takes four boxed Integer objects while the setter below takes four primitive
     * ints, so only the getter accepts null for an edge.
     */
    public static synchronized native int source_getScreenOutputRect_native(Integer left, Integer top,
            Integer right, Integer bottom);
    public static synchronized native int source_setScreenOutputRect_native(int left, int top,
            int right, int bottom);
    /**
     * Takes no arguments. Because it holds the class lock, it cannot interleave with a concurrent
     * call to source_setScreenOutputRect_native from another thread.
     */
    public static synchronized native int source_setOutputFullscreen_native();
    public static synchronized native int source_stopOutput_native();
    public static synchronized native int source_getSignalQuality_native(int index, ConfigValue config);
    public static synchronized native int source_getSignalLevel_native(int index, ConfigValue config);
    public static synchronized native int source_getConectedSources_native(ConfigValue config);
    /**
     * Enabling PIP, choosing its source and setting its rectangle are separate locked calls.
     * Another thread may run between any two of them, since the lock covers only one call at a
     * time.
     */
    public static synchronized native int source_setPipStatus_native(boolean enabled);
    public static synchronized native int source_isPipEnabled_native(Boolean enabled);
    public static synchronized native int source_setPipSource_native(int source);
    public static synchronized native int source_getPipSource_native(Integer source);
    public static synchronized native int source_getPipSourceStatus_native(Integer source);
    public static synchronized native int source_getPipVideoInfo_native(VideoInfo videoInfo);
    public static synchronized native int source_setPipScreenOutputRect_native(int left, int top,
            int right, int bottom);
    /**
     * Mirrors source_getScreenOutputRect_native for the PIP window: boxed Integer edges here,
     * primitive ints in source_setPipScreenOutputRect_native.
     */
    public static synchronized native int source_getPipScreenOutputRect_native(Integer left, Integer top,
            Integer right, Integer bottom);
    public static synchronized native int source_getInputSourceStatus_native(int source, ConfigValue config);

    // -------------------------------------------------------------------------------------------
    // Digital TV API
    // -------------------------------------------------------------------------------------------

    public static synchronized native int dtv_registerScanCallbacks_native(JNIEvent actionStarted,
            JNIEvent progressUpdate, JNIEvent actionCompleted, JNIEvent channelReceived);
    /**
     * Each of these registration calls takes a single JNIEvent. Unlike the channel-select
     * registration, none of them is gated on the Java side, so they can be called any number of
     * times.
     */
    public static synchronized native int dtv_registerEventInfoUpdateCallbacks_native(JNIEvent pfUpdate);
    public static synchronized native int dtv_registerLinkServiceCallbacks_native(JNIEvent linkUpdate);
    public static synchronized native int dtv_registerFreRepackInfoCallbacks_native(JNIEvent freRepackInfoUpdate);

    /**
     * Private and not synchronized. Its only caller in this class is
     * dtv_registerChannelSelectCallback, which is static synchronized, so the call still runs
     * under the class lock and only after the registration flag has been checked.
     */
    private static native int dtv_registerChannelSelectCallback_native(JNIEvent channelSelected);

    public static synchronized native int dtv_registerEventRelayCallbacks_native(JNIEvent eventRelay);
    public static synchronized native int dtv_registerDtvStandardSelectCallback_native(JNIEvent onSelected);

    /**
     * Because every call holds the class lock, dtv_cancelScan_native on another thread waits until
     * this call has returned to Java before it can run.
     */
    public static synchronized native int dtv_startScan_native(DtvScanParameters parameters);
    public static synchronized native int dtv_cancelScan_native();
    public static synchronized native int dtv_selectDefaultChannel_native(int param);
    public static synchronized native int dtv_getChannelCountWithIds_native(ChannelCountInfo countInfo);
    /**
     * Reads one channel by int index. The indices come from the native side, for example through
     * the count filled by dtv_getChannelCountWithIds_native; the Java side does no bounds check.
     */
    public static synchronized native int dtv_getChannel_native(int index, DtvChannelInfo channel);
    public static synchronized native int dtv_getCurrentAudioInfo_native(DtvAudioInfo audioInfo);
    /**
     * Setting, creating, updating and deleting a channel all take the same DtvChannelInfo type, so
     * one object can be passed through the whole sequence.
     */
    public static synchronized native int dtv_setCurrentChannel_native(DtvChannelInfo channel);
    public static synchronized native int dtv_createChannel_native(DtvChannelInfo channel);
    public static synchronized native int dtv_updateChannel_native(DtvChannelInfo channel);
    public static synchronized native int dtv_deleteChannel_native(DtvChannelInfo channel);
    public static synchronized native int dtv_cleanChannelStorage_native();

    // Registering with registerOnce set refuses any further registration.
    public static synchronized int dtv_registerChannelSelectCallback(JNIEvent event, boolean registerOnce) {
        // The test and the update below run under the class lock, so two threads racing to
        // register cannot both pass this check once one of them has passed registerOnce as true.
        if (sAllowChannelSelectCallbackRegistrations) {
            // Cleared before the native call rather than after it, so a registerOnce request
            // closes registration even if the native side reports failure. Trace: starting from
            // true, (e, false) leaves the flag true and registers e; then (e2, true) sets it false
            // and registers e2; any later call returns -1.
            sAllowChannelSelectCallbackRegistrations = !registerOnce;
            // The native status is returned unchanged; the wrapper adds no mapping of its own.
            return dtv_registerChannelSelectCallback_native(event);
        } else {
            // Produced by the wrapper alone. No native call happens, and the event argument, even
            // null, is ignored.
            return -1;
        }
    }

    /**
     * Takes the same DtvChannelInfo type as dtv_setCurrentChannel_native, but it is a separate
     * native entry point with no ordering between the two enforced here.
     */
    public static synchronized native int dtv_selectChannel_native(DtvChannelInfo channel);
    public static synchronized native int dtv_getCurrentSubtitleInfo_native(DtvSubtitleInfo info);

    public static synchronized native int dtv_setCurrentAudioPath_native(int audioPath);
    public static synchronized native int dtv_getCurrentAudioPath_native(ConfigValue audioPath);

    public static synchronized native int dtv_setCurrentSubtitleLang_native(int lang);
    public static synchronized native int dtv_setDtvAudioLangByIndex_native(int index);
    public static synchronized native int dtv_getCurrentAudioStreamType_native(ConfigValue lang);
    public static synchronized native int dtv_getCurrentVideoStreamType_native(ConfigValue type);

    public static synchronized native int dtv_getDtvStandardType_native(ConfigValue type);
    public static synchronized native int dtv_setDtvStandardType_native(int type);
    public static synchronized native int dtv_getDtvChannelLogo_native(DtvChannelLogo logo);
    public static synchronized native int dtv_getChannelCountByDtvType_native(int dtvType, ConfigValue count);
    public static synchronized native int dtv_setPFEpgChannel_native(DtvChannelInfo channel);
    public static synchronized native int dtv_setParentalRating_native(int rating);
    public static synchronized native int dtv_getParentalRating_native(ConfigValue rating);
    /**
     * The postal code String is forwarded without any format, length or null check in Java.
     */
    public static synchronized native int dtv_setIsdbPostalCode_native(String code);
    public static synchronized native int dtv_getIsdbPostalCode_native(ConfigValue code);
    public static synchronized native int dtv_registerEwsEvenCallbacks_native(JNIEvent onEwsEvent);
    public static synchronized native int dtv_registerAdmCallbacks_native(JNIEvent onAdmEvent);
    public static synchronized native int dtv_registerSmartCardEvenCallbacks_native(JNIEvent onSmartCardEvent);
    public static synchronized native int dtv_registerBroadcastMailEvenCallbacks_native(JNIEvent onBroadcastMailEvent);
    public static synchronized native int dtv_setIsdbRegionID_native(int regionId);
    public static synchronized native int dtv_getIsdbRegionID_native(ConfigValue regionId);
    public static synchronized native int dtv_setSignalAttenuatorSwitch_native(boolean enabled);
    public static synchronized native int dtv_getSignalAttenuatorSwitch_native(ConfigValue enabled);
    /**
     * The channel list and the long time are handed over as the caller built them. Java makes no
     * copy, null check or empty check of the list.
     */
    public static synchronized native int dtv_setEpgActiveWindow_native(List<DtvChannelInfo> channels, long time);
    public static synchronized native int dtv_presetFactoryChannels_native(int region, int listCode);
    public static synchronized native int dtv_getDtvCurrentTime_native(Long time);
    /**
     * Only the array is passed, not a count, so its extent comes from the array itself; datatype
     * is forwarded without a range check.
     */
    public static synchronized native int dtv_setDvbcExchangeData_native(int datatype, int[] data);
    /**
     * Passes a caller-supplied List<EpgEventInfo>, and dtv_getEventInfo_native below does the same
     * with an extra time and param. The lists go through unchanged, with no null check in Java.
     */
    public static synchronized native int dtv_getPFEvents_native(DtvChannelInfo channel, List<EpgEventInfo> events);
    public static synchronized native int dtv_getEventInfo_native(DtvChannelInfo channel,
            long time, int param, List<EpgEventInfo> events);
    public static synchronized native int dtv_getFrequencyRange_native(String region,
            FrequencyRange range);
    /**
     * Lock and unlock take the same tuner int. Nothing on the Java side tracks which tuners are
     * locked, so pairing each lock with an unlock is left to the caller.
     */
    public static synchronized native int dtv_lockDigitalTuner_native(int tuner);
    public static synchronized native int dtv_unlockDigitalTuner_native(int tuner);
    public static synchronized native int dtv_getChannelStats_native(DtvChannelsStats stats);
    public static synchronized native int dtv_unlockService_native();

    // -------------------------------------------------------------------------------------------
    // Analog TV API
    // -------------------------------------------------------------------------------------------

    public static synchronized native int atv_startScan_native(AtvScanParameters parameters);
    public static synchronized native int atv_cancelScan_native();
    /**
     * Continues a manual scan with one int argument. The listener for resume requests is the fifth
     * one passed to atv_registerScanCallbacks_native, a callback the digital scan registration
     * does not have.
     */
    public static synchronized native int atv_manualScanContinue_native(int param);
    public static synchronized native int atv_registerScanCallbacks_native(JNIEvent onScanStarted,
            JNIEvent onScanProgress, JNIEvent onScanCompleted, JNIEvent onChannelReceived,
            JNIEvent onScanResumeRequested);
    public static synchronized native int atv_createChannel_native(AtvChannelInfo parameters);
    public static synchronized native int atv_updateChannel_native(AtvChannelInfo parameters);
    public static synchronized native int atv_deleteChannel_native(AtvChannelInfo parameters);
    public static synchronized native int atv_cleanChannelStorage_native();
    /**
     * Analog channel reads take only an AtvChannelInfo, with no separate index argument as
     * dtv_getChannel_native has.
     */
    public static synchronized native int atv_getChannelCountWithIds_native(ChannelCountInfo parameters);
    public static synchronized native int atv_getChannel_native(AtvChannelInfo parameters);
    /**
     * Fine tuning and saving the tuned result are two separate locked calls taking the same
     * AtvChannelInfo type.
     */
    public static synchronized native int atv_fineTune_native(AtvChannelInfo parameters);
    public static synchronized native int atv_fineTuneSave_native(AtvChannelInfo parameters);
    public static synchronized native int atv_setCurrentChannel_native(AtvChannelInfo parameters);
    public static synchronized native int atv_presetFactoryChannels_native(int region, int listCode);
    public static synchronized native int atv_setAtvNoneStandType_native(int type, int value);
    /**
     * The setter takes a primitive int value while this getter takes a boxed Integer, so only the
     * getter accepts null.
     */
    public static synchronized native int atv_getAtvNoneStandType_native(int type, Integer value);
    /**
     * Unlike the digital version, analog channel-select registration is public and goes straight
     * to native code, with no flag or registerOnce gate in front of it.
     */
    public static synchronized native int atv_registerChannelSelectCallback_native(JNIEvent parameters);

    public static synchronized native int atv_selectChannel_native(AtvChannelInfo parameters);

    // -------------------------------------------------------------------------------------------
    // Picture API
    // -------------------------------------------------------------------------------------------

    public static synchronized native int picture_getOttDimming_native(int cmd, ConfigValue value);
    public static synchronized native int picture_setOttDimming_native(int cmd, int value);
    /**
     * The completion listener is passed with the request itself rather than registered beforehand,
     * as most other listeners in this class are. path is forwarded without a null check.
     */
    public static synchronized native int picture_takeScreenShot_native(String path,
            ScreenShotInfo screenShotInfo, JNIEvent onScreenShotComplete);
    public static synchronized native int picture_setVcomCardParam_native(String param, int value);
    public static synchronized native int picture_autoAdjustVga_native();
    public static synchronized native int picture_getScreenPartition_native(ConfigValue partition);
    public static synchronized native int picture_setDemoMode_native(int value);
    public static synchronized native int picture_getDemoMode_native(ConfigValue value);
    public static synchronized native int picture_getMicroDimmingWH_native(ConfigValue value);
    /**
     * The mode, cmd and index ints are forwarded without range checks on the Java side.
     */
    public static synchronized native int picture_setGammaPatternMode_native(int mode, int cmd,
            int index);
    /**
     * Freeze is set with a primitive boolean, while its state is queried through a ConfigValue
     * argument below.
     */
    public static synchronized native int picture_setImageFreeze_native(boolean value);
    public static synchronized native int picture_isImageFreezeEnabled_native(ConfigValue freezeEnabled);

    // -------------------------------------------------------------------------------------------
    // Audio API
    // -------------------------------------------------------------------------------------------

    public static synchronized native int audio_setMuteFlag_native(boolean enabled);
    /**
     * Like the two audio getters that follow, it takes a boxed Boolean rather than a ConfigValue,
     * so null is accepted as an argument.
     */
    public static synchronized native int audio_getMuteFlag_native(Boolean enabled);
    public static synchronized native int audio_getSpdfStatus_native(Boolean isEnabled);
    public static synchronized native int audio_getHpStatus_native(Boolean plugin);
    /**
     * Pairs a type int with a primitive boolean, so one call toggles a single mute type.
     */
    public static synchronized native int audio_setAudioMuteType_native(int type, boolean enabled);
    public static synchronized native int audio_setAudioFacParam_native(int cmd, int value);
    public static synchronized native int audio_getAudioFacParam_native(int cmd, ConfigValue value);
    public static synchronized native int audio_getCurrentStreamType_native(ConfigValue type);
    public static synchronized native int audio_getAudioInitStatus_native(Boolean initialized);
    /**
     * PIP audio is controlled apart from source_setPipStatus_native; the two states are not linked
     * on the Java side.
     */
    public static synchronized native int audio_setPipAudioOutput_native(boolean enabled);
    public static synchronized native int audio_isPipAudioOutputEnabled_native(Boolean enabled);

    // -------------------------------------------------------------------------------------------
    // System API
    // -------------------------------------------------------------------------------------------

    public static synchronized native int system_updateBacklightDriver_native();
    public static synchronized native int system_updateFrc_native();
    public static synchronized native int system_getExternalControlStatus_native(ConfigValue configValue);
    public static synchronized native int system_initExternalCommandControl_native(int cmd);
    /**
     * The byte array and the two lengths are passed separately. Neither cmdLen nor msgLen is
     * checked against msg.length in Java.
     */
    public static synchronized native int system_writeToExternalControl_native(int cmd, byte[] msg,
            int cmdLen, int msgLen);
    public static synchronized native int system_turnOffExternalControl_native();
    public static synchronized native int system_registerHdrStatusCallbacks_native(JNIEvent onHdrStatusUpdated);
    public static synchronized native int system_setLaserEnable_native();
    public static synchronized native int system_powerOffLaser_native();
    public static synchronized native int system_getMicroDimming_native(ConfigValue value);
    public static synchronized native int system_registerReadExternelControlCallbacks_native(JNIEvent observer);
    /**
     * Set takes cmd, point and value, and the getter below takes cmd, param2 and a ConfigValue. No
     * range checks are made on the Java side.
     */
    public static synchronized native int system_setEightPointsGeometricCorrection_native(int cmd,
            int point, int value);
    public static synchronized native int system_getEightPointsGeometricCorrection_native(int cmd,
            int param2, ConfigValue configValue);
    public static synchronized native int system_register3DGlassStatusCallbacks_native(JNIEvent observer);
    /**
     * The String and the String array are forwarded as given, with no null or empty check on
     * either in Java.
     */
    public static synchronized native int system_oemCommandInterface_native(String param, String[] argv);
    public static synchronized native int system_setVideoMuteBlue_native(boolean mute);
    public static synchronized native int system_getPeripheralDeviceVersion_native(int type,
            ConfigValue configValue);
    /**
     * absolutePath and extra are forwarded without checks, and the call holds the class lock for
     * as long as the native side takes.
     */
    public static synchronized native int system_upgradePeripheralDevice_native(String absolutePath,
            int hApiGroup, String extra);
    public static synchronized native int system_registerHilinkStatusCallbacks_native(JNIEvent observer);
    public static synchronized native int system_getTVID_native(int cmd, int param, ConfigValue configValue);
    /**
     * keyCode, keyCount and duration are forwarded as plain ints, with no range or sign checks in
     * Java.
     */
    public static synchronized native int system_mhlTransmitKeyValue_native(int keyCode,
            int keyCount, int duration);
    public static synchronized native int system_setSTRAction_native(int cmd);
    public static synchronized native int system_registerSensorErrorStatusCallbacks_native(JNIEvent param);
    public static synchronized native int system_getCropScreenValue_native(int type, int flag,
            ConfigValue configValue);
    public static synchronized native int system_cropScreen_native(int type, int cmd, int param);
    /**
     * Two primitive booleans and a delay int are forwarded together in one locked call, so the
     * screen and sound states are passed at the same moment.
     */
    public static synchronized native int system_setScreenShutdownState_native(boolean screenOn,
            boolean soundOn, int delayTime);
    public static synchronized native int system_registerDolbyVisionStatusCallbacks_native(JNIEvent observer);
    public static synchronized native int system_getSystemParam_native(int cmd, int param2,
            int pram3, ConfigValue configValue);
    /**
     * The int array is passed alongside separate data and length ints. length is not checked
     * against param.length in Java.
     */
    public static synchronized native int system_setSystemParam_native(int cmd, int data,
            int length, int[] param);

    // -------------------------------------------------------------------------------------------
    // Factory API
    // -------------------------------------------------------------------------------------------

    public static synchronized native int factory_getLvdsData_native(int hApiType, Integer value);
    /**
     * The LVDS, DDR and bypass setters take a primitive int value, while their getters take a
     * boxed Integer.
     */
    public static synchronized native int factory_setLvdsData_native(int hApiType, int value);
    public static synchronized native int factory_getDdrData_native(int hApiType, Integer value);
    public static synchronized native int factory_setDdrData_native(int hApiType, int value);
    public static synchronized native int factory_resetConfig_native(int type);
    public static synchronized native int factory_showSnowAsNoSignal_native(int value, boolean enabled);
    public static synchronized native int factory_getBypass_native(int hApiType, Integer value);
    public static synchronized native int factory_setBypass_native(int hApiType, int value);
    public static synchronized native int factory_setBlueMute_native(int value, boolean enabled);
    public static synchronized native int factory_getAutoVolumeControl_native(int param, ConfigValue configValue);
    public static synchronized native int factory_setAutoVolumeControl_native(int param, int value);
    public static synchronized native int factory_getKey_native(int type, ConfigValue configValue);
    /**
     * offset and length are forwarded without bounds checks in Java; the same holds for
     * factory_readDatafromEEprom_native below.
     */
    public static synchronized native int factory_writeDatatoEEprom_native(int param,
            int offset, int length, ConfigValue configValue);
    public static synchronized native int factory_readDatafromEEprom_native(int param, int offset,
            int length, ConfigValue configValue);
    /**
     * The key String is forwarded as given, with no format or null check on the Java side.
     */
    public static synchronized native int factory_writeKey_native(int cmd, String key);
    public static synchronized native int factory_getAmpGain_native(int param, int offset,
            ConfigValue configValue);
    /**
     * Takes param and offset ints plus an int array, with no length argument and no Java-side size
     * check.
     */
    public static synchronized native int factory_setAmpGain_native(int param, int offset, int[] reg);
    /**
     * The caller supplies the int array; no size is enforced on the Java side.
     */
    public static synchronized native int factory_autoAdc_native(int[] result);

    // -------------------------------------------------------------------------------------------
    // CAS API
    // -------------------------------------------------------------------------------------------

    public static synchronized native int cas_setCallback_native(JNIEvent onDtvCasEvent);
    /**
     * Reading the smartcard info and status, setting mail status and reading mail info all take
     * the same CasInfo type, for settings as well as results.
     */
    public static synchronized native int cas_getSmartcardInfo_native(CasInfo result);
    public static synchronized native int cas_getSmartcardStatus_native(CasInfo result);
    public static synchronized native int cas_setMailStatus_native(CasInfo settings);
    public static synchronized native int cas_getMailInfo_native(CasInfo result);

    // -------------------------------------------------------------------------------------------
    // CI API
    // -------------------------------------------------------------------------------------------

    public static synchronized native int ci_setCallback_native(JNIEvent onDtvCiEvent);
    /**
     * outMsg is a StringBuffer, which is mutable and internally synchronized; the msg String goes
     * through without a null check.
     */
    public static synchronized native int ci_command_native(String msg, StringBuffer outMsg);

    // -------------------------------------------------------------------------------------------
    // Accessory API
    // -------------------------------------------------------------------------------------------

    public static synchronized native int accessory_detectSoundbox_native(ConfigValue value);

    // -------------------------------------------------------------------------------------------
    // Wired Audio Board API
    // -------------------------------------------------------------------------------------------

    public static synchronized native int wiredAudio_switchEventCallbacks_native(JNIEvent[] parameters);
}
