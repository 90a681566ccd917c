/*
 * Gathers the shared constants, enums and plain data holders of the RTC engine API: client type
 * codes, codec and resolution names, network, device, pixel-format and effect enums, frame and
 * audio structures, and callback interfaces for external camera input and external encoding. Most
 * types hold data only. AudioDeviceEx is the exception: it derives its identity string, equality
 * and hash from the device type and, for Bluetooth, the name and address. EffectProcessor consumes
 * VideoEffectType and VideoEffectStatus when it forwards beauty settings.
 */
package com.zalmevik.zalnovia.android.kit.engine;

import android.graphics.SurfaceTexture;
import android.text.TextUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.ByteBuffer;

public class HiCloudRTCBase {

    /**
     * internalized client type value is listed below.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER})
    public @interface ClientType {
        // SOURCE retention drops the annotation after compilation; callers pass plain ints and
        // nothing here checks the value.
        int AndroidTV = 0x1;
        int AndroidPhone = 0x2;
        int WindowPC = 0x3;
        int IPhone = 0x4;
        int Mac = 0x5;
        int IPAD = 0x6;
        int AndroidPAD = 0x7;
        int WindowTV = 0x8;
        int TinyApp = 0x9;
        int Web = 0xa;
        int WebAdmin = 0xb;
        int AndroidIntegrated = 0xc;
        int SIP = 0xd;

        // This group starts at 0x14 (20) and steps by 10 up to 0x32 (50), leaving 0xe through 0x13
        // unused between the two groups.
        int HC_ANDROID = 0x14;
        int HC_WINDOWS = 0x1e;
        int HC_IOS = 0x28;
        int HC_MAC = 0x32;
    }

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER})
    public @interface VideoTransmissionMode {
    }

    /**
     * Fields declared in an annotation type are implicitly public static final, so these read as
     * LeaveType.Close and LeaveType.RemoteLeave.
     */
    public @interface LeaveType {
        int Close = 0;
        int RemoteLeave = 1;
    }

    public interface VideoMode {
        int ClarityFirst = 0x1;
        int FluentFirst = 0x2;
    }

    /**
     * Sample rates in hertz.
     */
    public static final int AudioSampleRate_32000 = 32000;
    public static final int AudioSampleRate_44100 = 44100;
    public static final int AudioSampleRate_48000 = 48000;

    /**
     * log level is listed below.
     */
    public enum LogLevel {
        /**
         * close log,All information is not output
         */
        None,
        /**
         * lowest level, detail log
         */
        Verbose,
        /**
         * tune log
         */
        Debug,
        /**
         * information log recommended
         */
        Info,
        /**
         * warning log
         */
        Warn,
        /**
         * error log
         */
        Error,
        /**
         * critical log
         */
        Fatal,
    }

    /**
     * Codec type
     */
    public @interface CodecType {
        String OPUS = "opus";
        String ISAC = "ISAC";
        String H264 = "H264";
        String VP8 = "VP8";
        String VP9 = "VP9";

        /**
         * These strings carry the codec name and the profile together, separated by a space.
         */
        String H264_BASELINE = "H264 Baseline";
        String H264_HIGH = "H264 High";
        /**
         * A codec parameter key rather than a codec name.
         */
        String PARAM_START_BITRATE = "x-google-start-bitrate";
    }

    public enum NetworkType {
        UNKNOWN,
        DISCONNECTED,
        ETHERNET,
        WIFI,
        Cellular_2G,
        Cellular_3G,
        Cellular_4G,
        Cellular_5G,
        Cellular_UNSPECIFIED,
    }

    /**
     * Declaration order fixes the ordinals, Disconnect 0 through Excellent 6, so reordering
     * changes any ordinal-based mapping.
     */
    public enum NetworkQuality {
        Disconnect,
        Unknown,
        Vbad,
        Bad,
        Poor,
        Good,
        Excellent,
    }

    /**
     * Package-private, so it is usable only inside this package, as VideoEncodeParam does.
     */
    enum VideoResolutionMode {
        Landscape,
        Portrait
    }

    public @interface VideoResolution {
        // 16:9
        String RES_1920_1080 = "1920X1080";
        /**
         * Each value writes the width, an uppercase X, then the height, for example "1280X720".
         */
        String RES_1280_720 = "1280X720";
        String RES_960_540 = "960X540";
        String RES_640_360 = "640X360"; //SD
        String RES_480_270 = "480X270";
        String RES_320_180 = "320X180";
        String RES_256_144 = "256X144";     //LD
        String RES_160_90 = "160X90";

        // 4:3
        String RES_960_720 = "960X720";
        String RES_640_480 = "640X480";
        String RES_480_360 = "480X360";
        String RES_320_240 = "320X240";
        String RES_240_180 = "240X180";
        String RES_160_120 = "160X120";

        /**
         * This group mixes square sizes, 480X480, 270X270, 160X160 and 120X120, with the 4:3 sizes
         * 400X300 and 280X210.
         */
        String RES_480_480 = "480X480";
        String RES_400_300 = "400X300";
        String RES_280_210 = "280X210";
        String RES_270_270 = "270X270";
        String RES_160_160 = "160X160";
        String RES_120_120 = "120X120";
    }

    /**
     * Device type
     */
    public enum DeviceType {
        Unknown,
        Mic,
        Speaker,
        SpeakerMic,
        Camera,
        CameraMic,
    }

    public enum DeviceState {
        Add,
        Remove,
        Active,
        Disconnect,
        Close,
    }

    /**
     * Video pixel format
     */
    public enum VideoPixelFormat {
        Unknown,
        I420,
        NV12,
        NV21,
        ARGB32,
        Texture,
        AVC,
        ExternalOpaque
    }

    /**
     * A plain holder with no constructor, so every field starts as null or zero until the producer
     * sets it. It is a separate type from org.webrtc.VideoFrame.
     */
    public static class VideoFrame {
        public VideoPixelFormat videoFormat;
        public ByteBuffer data;
        public VideoRotation rotation;
        public long timestamp;
        public int width;
        public int height;
    }

    public enum VideoRotation {
        Rotation_0,
        Rotation_90,
        Rotation_180,
        Rotation_270
    }

    public static class AudioFrame {
        public AudioFrameFormat audioFormat;
        public byte[] data;
        public int sampleRate;
        public int channel;
        public int bitDepth;
        public long timestamp;

        /**
         * Keeps the caller's byte array itself, not a copy, so later writes to that array show
         * through this frame.
         */
        public AudioFrame(AudioFrameFormat audioFormat, byte[] data, int sampleRate, int channel, int bitDepth, long timestamp) {
            this.audioFormat = audioFormat;
            this.data = data;
            this.sampleRate = sampleRate;
            this.channel = channel;
            this.bitDepth = bitDepth;
            this.timestamp = timestamp;
        }
    }

    /**
     * audio format type
     */
    public enum AudioFrameFormat {
        None,
        PCM,
    }

    public static class AudioVolumeInfo {
        public String userId;
        public int volume;
    }

    public static class AudioInspireInfo {
        public boolean isExit;
        public String userId;
        public int audioContinueTime;
        public int audioMuteTime;
        public int unReportTimes;
        public boolean isInspired;
    }

    public static class LocalAudioInfo {
        public long audioMuteStartTime;

        public long audioSpeakStartTime;
        public long audioSpeakingTime;

        public long audioUpdateTime;
    }

    public enum AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE,
        BLUETOOTH,
        NONE;
    }

    /**
     * Identity comes from toString: the device type alone, or type, name and address for
     * Bluetooth.
     */
    public static class AudioDeviceEx {
        public AudioDevice deviceType;
        private String deviceName = null;
        private String deviceAddress = null;

        public AudioDeviceEx(AudioDevice device) {
            deviceType = device;
        }

        public void setDeviceName(String name) {
            deviceName = name;
        }

        public void setDeviceAddress(String address) {
            deviceAddress = address;
        }

        public final String getDeviceName() {
            return deviceName;
        }

        public final String getDeviceId() {
            return toString();
        }

        @Override
        public final String toString() {
            // Unset fields print as "null", so a Bluetooth device with no name or address gives
            // "BLUETOOTH-null-null". Two wired headsets with different names compare equal because
            // the name is ignored.
            if (deviceType == AudioDevice.BLUETOOTH) {
                return deviceType + "-" + deviceName + "-" + deviceAddress;
            } else {
                return String.valueOf(deviceType);
            }
        }

        @Override
        public final boolean equals(Object o) {
            // Equality compares the identity strings that hashCode also hashes, so equal devices
            // share a hash.
            if (o instanceof AudioDeviceEx) {
                return TextUtils.equals(toString(), o.toString());
            }
            return false;
        }

        @Override
        public int hashCode() {
            return getDeviceId().hashCode();
        }
    }

    public enum VideoFillMode {
        Fill,
        Fit
    }

    public enum HiCloudRTCStreamType {
        Video,
        Audio,
    }

    public enum VideoStreamType {
        Main,
        Sub,
    }

    /**
     * A non-static inner class, so creating one needs an enclosing HiCloudRTCBase instance; its
     * fields are package-private.
     */
    public class VideoEncodeParam {
        VideoResolutionMode resMode;
        VideoResolution resolution;
        int bitrate;
        int fps;
    }

    /**
     * Devices are addressed by index from 0 to getCount() minus 1; the defaults report no front
     * camera and ignore enableModule.
     */
    public interface IDeviceCollection {
        int getCount();

        String getDeviceID(int index);

        String getDeviceName(int index);

        default boolean isFront(int index) {
            return false;
        }

        default void enableModule(boolean enable) {
        }
    }

    /**
     * EffectProcessor turns these into integer codes with a switch that falls back to 0, so a new
     * value would reach the helper as 0.
     */
    public enum VideoEffectStatus {
        OPEN,
        CLOSE,
        UPDATE
    }

    /**
     * EffectProcessor sends type.name() to the effect helper, so renaming a constant changes the
     * string the helper receives.
     */
    public enum VideoEffectType {
        FACE_BEAUTY,
        FACE_BEAUTY_SMOOTH,
        FACE_BEAUTY_WHITEN,
        FACE_BEAUTY_SHARP,
        RESHAPE,
        RESHAPE_BIG_EYE,
        RESHAPE_THIN_FACE,
        RESHAPE_FOREHEAD,
        RESHAPE_THIN_CHIN,
        RESHAPE_THIN_NOSE,
        RESHAPE_MOUTH,
        RESHAPE_BRIGHTEN_EYE,
        RESHAPE_WHITEN_TEETH,
        FILTER,
        FILTER_LOLITA,
        FILTER_GENTLE,
        FILTER_SWEET_LOVE,
        FILTER_BUBBLE_TEA,
        FILTER_ADVANCED_GREY,
        FILTER_SODA,
        FILTER_WARM_YELLOW,
        FILTER_SAKURA,
        FILTER_HOKKAIDO,
        FILTER_EARLY_SUMMER
    }

    public enum WaterMarkSrcType {
        File,
        I420,
        NV12,
        BGRA32,
        RGBA32,
    }

    /**
     * 视频自定义输入接口，用于向rtc sdk提供视频帧
     */
    public interface ExternalCameraHandler {
        /**
         * 通知应用层开始向rtc sdk提供视频帧
         *
         * @return 自定义Camera是否启动成功
         */
        boolean onStarted(int width, int height, int frameRate, SurfaceTexture surfaceTexture);

        /**
         * 通知应用层已停止向rtc sdk提供视频帧
         */
        void onStopped();

        /**
         * 向rtc sdk提供视频帧
         */
        VideoFrame onFrame();

        /**
         * 通知应用层自定义Camera要释放了
         */
        void onReleased();

        /**
         * 是否使用包含Surface的方式启动自定义Camera
         */
        boolean onSurfaceMode();
    }

    /**
     * 视频自定义输出接口
     */
    public interface ExternalEncoderHandler {
        /**
         * Encoded output goes back through the receiver's onEncodedFrame instead of through
         * onEncoded, which returns only a boolean.
         */
        boolean onInitialized(String codecName, int width, int height, int maxFps, int targetKbps, ExternalEncoderReceiver receiver);

        /**
         * New target bitrate in kilobits per second and new maximum frame rate.
         */
        void onRateControl(int targetKbps, int maxFps);

        /**
         * forceKeyFrame asks for this frame to be encoded as a key frame.
         */
        boolean onEncoded(VideoFrame frame, boolean forceKeyFrame);

        void onReleased();
    }

    public interface ExternalEncoderReceiver {
        public void onEncodedFrame(VideoFrame encodedFrame);
    }
}
