/*
 * Owns the WebRTC PeerConnectionFactory, two audio device modules (index 0 for the main stream, 1
 * for the sub stream) and a registry of local and remote streams, and exposes stream, preview,
 * audio, effect and encoder operations on them. Most public methods post their work to
 * peerConnectionThread, where the target stream is looked up by id or by main/sub flag and the
 * call is forwarded; a lookup that finds nothing ends the call. setParameters stores capture,
 * encoding, codec and audio settings that are read later, when streams, audio modules and the
 * factory are lazily created on first use. The factory and the stream list are guarded by the
 * instance lock and the list's own lock, because some getters and the
 * PeerConnectionFactoryInterface methods run outside the worker thread. dispose tears everything
 * down on the worker thread and then quits it.
 */
package com.zalmevik.zalnovia.android.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.zalmevik.zalnovia.android.kit.effect.EffectCallback;
import com.zalmevik.zalnovia.android.kit.effect.EffectProcessor;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCParameters;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudVideoView;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioDeviceModuleBuilder;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioRecordErrorCallback;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioRecordStateCallback;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioSamples;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioTrackErrorCallback;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioTrackStateCallback;
import com.zalmevik.zalnovia.android.kit.engine.audio.HiCloudAudioDeviceModule;
import com.zalmevik.zalnovia.android.kit.engine.audio.SamplesReadyCallback;
import com.zalmevik.zalnovia.android.kit.engine.vdec.DefaultVideoDecoderFactory;
import com.zalmevik.zalnovia.android.kit.engine.vdec.H264Utils;
import com.zalmevik.zalnovia.android.kit.engine.vdec.HardwareVideoEncoderFactory;
import com.zalmevik.zalnovia.android.kit.engine.vdec.SimulcastVideoEncoderFactory;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;

/**
 * Streams call back into this class through PeerConnectionFactoryInterface to create peer
 * connections, sources and tracks, and the audio modules deliver captured samples to it through
 * SamplesReadyCallback.
 */
public class PeerConnectionManager implements PeerConnectionFactoryInterface, SamplesReadyCallback {
    private final String TAG = "PeerConnectionManager";
    /**
     * Number of audio device modules built by createAudioDeviceModule; index 0 serves the main
     * stream and 1 the sub stream, and the effect loops below iterate up to this count.
     */
    public static final int ADM_SUPPORT_MAX = 2;
    /**
     * Size of the watermark list built in the constructor; index 0 belongs to the main local
     * stream and 1 to the sub stream.
     */
    public static final int LOCAL_STREAM_SUPPORT_MAX = 2;
    public static final int SIMULCAST_LAYER_SUPPORT_MAX = 3;
    /**
     * Screen-share defaults, also used by getVideoEncodingLayerParameter as the reference point
     * when it scales default screen bitrates.
     */
    public static final int DEFAULT_SCREEN_WIDTH = 1920;
    public static final int DEFAULT_SCREEN_HEIGHT = 1080;
    public static final int DEFAULT_SCREEN_FRAME_RATE = 15;
    public static final int DEFAULT_SCREEN_MAX_BITRATE = 2000000;
    public static final int DEFAULT_SCREEN_MIN_BITRATE = 700000;
    /**
     * Camera capture defaults, also the reference resolution, frame rate and bitrates for scaling
     * the default main-stream layer.
     */
    public static final int DefaultVideoWIDTH = 1280;
    public static final int DefaultVideoHeight = 720;
    public static final int DefaultFrameRate = 15;
    public static final int DefaultMinBitRate = 500000;
    public static final int DefaultMaxBitRate = 1100000;
    /**
     * Field-trial entries concatenated by prepareTrials; each ends with '/', so they can be
     * appended back to back into one trials string.
     */
    private static final String VIDEO_FLEXFEC_FIELDTRIAL = "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
    private static final String ENABLEAEC2 = "WebRTC-ApmUseAec2/Enabled/";
    private static final String VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL = "WebRTC-IntelVP8/Enabled/";
    private static final String ENABLESPSPPSIDR = "WebRTC-SpsPpsIdrIsH264Keyframe/Enabled/";
    private static final String DISABLE_WEBRTC_AGC_FIELDTRIAL =
            "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
    /**
     * Constraint keys that createAudioSource puts into MediaConstraints.
     */
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    private static final String AUDIO_EFB_CONTROL_CONSTRAINT = "googEfbControl";
    private static final String AUDIO_ENHANCEMENT_LEVEL = "hiAudioEnhanceLevel";

    /**
     * Used for WebRTC initialization, the package-name check in prepareTrials, the effect
     * processors, local streams and audio modules.
     */
    @NonNull
    private final Context appContext;
    /**
     * Worker thread that runs posted stream and setting changes; it is also handed to every stream
     * created here.
     */
    @NonNull
    final HiCloudThreadHelper peerConnectionThread;
    /**
     * Shared EGL context created in the constructor, passed to previews and to hardware encoder
     * factories, and released in dispose after the factory.
     */
    @NonNull
    private final EglBase rootEglBase;
    /**
     * Created lazily by getPeerConnectionFactoryInternalLocked and nulled by
     * releasePeerConnectionFactory, both under the instance lock.
     */
    private PeerConnectionFactory factory;
    /**
     * Passed to each HardwareVideoEncoderFactory built in setParameters; that method reads this
     * key before the encoder keys so a mode sent in the same call is used.
     */
    private int preferSwEncoderMode = 0;

    /**
     * Handed to the PeerConnectionFactory at creation; setParameters swaps its hardware delegate
     * and the custom-encoder methods add or remove external encoders on this same instance.
     */
    final SimulcastVideoEncoderFactory encoderFactory = new SimulcastVideoEncoderFactory();

    /**
     * Read each time createPeerConnection builds an RTC configuration, so a new list affects
     * connections created after it is set.
     */
    private List<PeerConnection.IceServer> iceServers = new ArrayList<>();
    /**
     * Registry of every open stream, local and remote; each access is wrapped in synchronized
     * (mStreamList) because some lookups are made directly from the caller's thread.
     */
    @NonNull
    private final List<BaseStream> mStreamList = new ArrayList<>();
    /**
     * Two watermark processors created in the constructor, addressed by stream index.
     */
    @NonNull
    private final List<HiCloudWaterMarker> mWaterMarkerList = new ArrayList<>();
    /**
     * Effect processors addressed by stream index; the constructor creates ADM_SUPPORT_MAX - 1 of
     * them, that is one, so lookups at index 1 return null and the loops over both indices act on
     * the main-stream processor alone.
     */
    @NonNull
    private final List<EffectProcessor> mEffectRenderHelper = new ArrayList<>();

    /**
     * Audio source value passed to new audio modules; setParameters accepts 0 to 10 and also
     * pushes it to the main module if modules already exist.
     */
    private int audioSource = 7;
    /**
     * -1 until setParameters supplies a positive rate; read by createAudioDeviceModule alone, so
     * later changes to the rates and stereo flags do not reach modules that were already built.
     */
    private int audioInputSampleRate = -1;
    private int subAudioInputSampleRate = -1;
    private boolean audioInputStereo = false;
    private boolean subAudioInputStereo = false;
    /**
     * Returned by getVideoCaptureParameter and used to derive the default encoding layer when no
     * layers were configured.
     */
    private int videoCaptureWidth = DefaultVideoWIDTH;
    private int videoCaptureHeight = DefaultVideoHeight;
    private int videoCaptureFps = DefaultFrameRate;
    private int screenCaptureWidth = DEFAULT_SCREEN_WIDTH;
    private int screenCaptureHeight = DEFAULT_SCREEN_HEIGHT;
    private int screenCaptureFps = DEFAULT_SCREEN_FRAME_RATE;
    /**
     * Explicit encoding layers from setParameters; when a list is empty,
     * getVideoEncodingLayerParameter derives a single default layer from the capture settings
     * instead.
     */
    private List<VideoEncodingParameter> videoEncodingParameters = new ArrayList<>();
    private List<VideoEncodingParameter> screenEncodingParameters = new ArrayList<>();

    /**
     * Codec preferences handed to each stream at creation; null until setParameters supplies a
     * non-empty value.
     */
    private String preferredVideoCodec = null;
    private String preferredAudioCodec = null;
    /**
     * The decoder and x264 flags are read when the factory is built, so changing them has no
     * effect on a factory that already exists.
     */
    private boolean videoHwEncoderEnable = false;
    private boolean videoHwDecoderEnable = false;
    private boolean videoX264EncoderEnable = false;
    /**
     * flexFecEnable and agcEnable feed prepareTrials; the AEC, NS, AGC and EFB flags also choose
     * the constraints built in createAudioSource.
     */
    private boolean flexFecEnable = false;
    private boolean agcEnable = true;
    private boolean aecEnable = true;
    private boolean nsEnable = true;
    private boolean efbControlEnable = true;
    private boolean musicModeEnable = false;
    /**
     * Sent as an optional constraint value by createAudioSource whenever it is non-null.
     */
    private Integer audioEnhanceLevel = 2;
    /**
     * -1 means no level was set; the factory receives a level only once it is 0 or more.
     */
    private int aecLevel = -1;
    /**
     * Cached so setParameters sends the receive-AGC option to the factory only when the value
     * changes.
     */
    private boolean audioRecvStreamAgcEnable = false;

    /**
     * Receives copies of captured PCM frames in onAudioFrame; while it is non-null the main audio
     * module has speech data capture enabled.
     */
    public HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback audioFrameCallback = null;
    /**
     * Audio modules in index order (0 main, 1 sub), created together by createAudioDeviceModule
     * and passed as one list to the factory builder.
     */
    private final List<AudioDeviceModule> adms = new ArrayList<>();

    /**
     * Initializes WebRTC globally with the trials from prepareTrials, which reads the package
     * name, so appContext must be assigned before that call. At this point flexFecEnable is false
     * and agcEnable true, so the trials hold the VP8 and SPS/PPS entries plus AEC2 when the
     * package name contains ".tv.". The factory and audio modules are not created here; they are
     * built on first use.
     */
    PeerConnectionManager(final Context appContext, AudioRecordErrorCallback audioRecordErrorCallback,
                          AudioTrackErrorCallback audioTrackErrorCallback, AudioRecordStateCallback audioRecordStateCallback,
                          AudioTrackStateCallback audioTrackStateCallback) {
        this.appContext = appContext;
        String fieldTrails = prepareTrials();
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(appContext)
                .setFieldTrials(fieldTrails)
                .setEnableInternalTracer(true)
                .setNativeLibraryName("hicloud_sdk_android")
                .setInjectableLogger(HiCloudLog.sharedInstance(), Logging.Severity.LS_VERBOSE)
                .createInitializationOptions());
        // The EGL base is created once and shared by all previews and hardware encoders for the
        // life of this manager.
        rootEglBase = EglBase.create();
        this.audioRecordErrorCallback = audioRecordErrorCallback;
        this.audioRecordStateCallback = audioRecordStateCallback;
        this.audioTrackErrorCallback = audioTrackErrorCallback;
        this.audioTrackStateCallback = audioTrackStateCallback;
        peerConnectionThread = new HiCloudThreadHelper("PeerConnectionManager");
        // ADM_SUPPORT_MAX - 1 is 1, so this adds one processor, used by the main stream at index
        // 0.
        for (int i = 0; i < ADM_SUPPORT_MAX - 1; i++) {
            mEffectRenderHelper.add(new EffectProcessor(this.appContext));
        }
        // One watermarker per local stream slot, two in all.
        for (int i = 0; i < LOCAL_STREAM_SUPPORT_MAX; i++) {
            mWaterMarkerList.add(new HiCloudWaterMarker());
        }
    }

    /**
     * Posted, so the teardown runs after tasks already queued. Effect processors and watermarks go
     * first, then the audio modules, then all streams are closed before the factory is disposed,
     * and the EGL base is released after the factory; the callbacks are cleared and the thread is
     * quit as the final steps.
     */
    public void dispose() {
        peerConnectionThread.postRunnable(() -> {
            for (EffectProcessor effectProcessor : mEffectRenderHelper) {
                effectProcessor.release();
            }
            mEffectRenderHelper.clear();
            mWaterMarkerList.clear();
            for (AudioDeviceModule adm : adms) {
                adm.release();
            }
            adms.clear();
            closeInternal();
            releasePeerConnectionFactory();
            rootEglBase.release();
            audioRecordErrorCallback = null;
            audioRecordStateCallback = null;
            audioTrackErrorCallback = null;
            audioTrackStateCallback = null;
            audioVolumeCallback = null;
            peerConnectionThread.quitRunnableThread();
        });
    }

    /**
     * Runs under the instance lock so it cannot interleave with lazy creation in
     * getPeerConnectionFactoryInternalLocked; a second call finds factory null and does nothing.
     * The internal tracer enabled at initialization is stopped and shut down together with the
     * factory.
     */
    private void releasePeerConnectionFactory() {
        synchronized (this) {
            if (this.factory != null) {
                HiCloudLog.d(TAG, "PeerConnectionFactory dispose");
                this.factory.dispose();
                this.factory = null;
                HiCloudLog.d(TAG, "PeerConnectionFactory dispose done.");
                PeerConnectionFactory.stopInternalTracingCapture();
                PeerConnectionFactory.shutdownInternalTracer();
                HiCloudLog.d(TAG, "Close PeerConnectionFactory done.");
            }
        }
    }

    /**
     * Not posted: the list is stored immediately and read by the next createPeerConnection.
     */
    public void setIceServers(List<PeerConnection.IceServer> iceServers) {
        this.iceServers = iceServers;
    }

    /**
     * Hands the SDP to whichever stream, local or remote, holds this id; an unknown id is logged
     * as null and ignored.
     */
    public void setRemoteDescription(final String streamId, final String sdp) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream baseStream = findStreamByStreamId(streamId);
            HiCloudLog.d(TAG, "setRemoteDescription:stream:" + baseStream);
            if (baseStream != null) {
                baseStream.setRemoteDescription(sdp);
            }
        });
    }

    /**
     * Recording is forwarded to the stream with the id; nothing happens if no stream has it.
     */
    public void startRecorder(String streamId, String storagePath, int quality) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream baseStream = findStreamByStreamId(streamId);
            if (baseStream != null) {
                baseStream.startRecorder(storagePath, quality);
            }
        });
    }

    public void stopRecorder(String streamId) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream baseStream = findStreamByStreamId(streamId);
            if (baseStream != null) {
                baseStream.stopRecorder();
            }
        });
    }

    /**
     * Remote streams are closed and removed from the registry, while a closed local stream stays
     * registered, so later findOrCreateLocalStream calls return that same object rather than
     * building a new one.
     */
    public void closeStream(String streamId) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream baseStream = findStreamByStreamId(streamId);
            if (baseStream != null) {
                baseStream.close();
                if (!baseStream.isLocalStream()) {
                    synchronized (mStreamList) {
                        mStreamList.remove(baseStream);
                    }
                }
            }
        });

    }

    /**
     * Releases the stream's peer connection but keeps the stream object registered, unlike
     * closeStream.
     */
    public void closePeerConnection(String streamId) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream baseStream = findStreamByStreamId(streamId);
            if (baseStream != null) {
                baseStream.releasePeerConnection();
            }
        });
    }

    /**
     * Forwards the weak flag to the stream with the id.
     */
    public void setStreamWeak(String streamId, boolean isWeak) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream baseStream = findStreamByStreamId(streamId);
            if (baseStream != null) {
                baseStream.setStreamWeak(isWeak);
            }
        });
    }

    /**
     * Runs on the worker thread and applies each key only when present, keeping current values
     * otherwise; a null parameters object does nothing and the callback is not invoked here.
     * Sample rates, stereo flags, decoder and x264 flags take effect only when the audio modules
     * or the factory are created later, while audio source, music mode, AEC level, receive AGC and
     * encoder choices are also pushed to objects that already exist.
     */
    public void setParameters(final HiCloudRTCParameters parameters, final Callback callback) {
        peerConnectionThread.postRunnable(() -> {
            if (parameters == null) {
                return;
            }

            Integer inputSampleRate = parameters.getIntegerParamters().get(HiCloudRTCParameters.KEY_AUDIO_SAMPLE_RATE);
            if (inputSampleRate != null && inputSampleRate > 0) {
                audioInputSampleRate = inputSampleRate;
            }

            Boolean stereo = parameters.getBoolParamters().get(HiCloudRTCParameters.KEY_AUDIO_RECORD_STEREO);
            if (stereo != null) {
                audioInputStereo = stereo;
            }

            Integer subInputSampleRate = parameters.getIntegerParamters().get(HiCloudRTCParameters.KEY_SUB_AUDIO_SAMPLE_RATE);
            if (subInputSampleRate != null && subInputSampleRate > 0) {
                subAudioInputSampleRate = subInputSampleRate;
            }

            Boolean subStereo = parameters.getBoolParamters().get(HiCloudRTCParameters.KEY_SUB_AUDIO_RECORD_STEREO);
            if (subStereo != null) {
                subAudioInputStereo = subStereo;
            }

            Integer audioSource = parameters.getIntegerParamters().get(HiCloudRTCParameters.KEY_AUDIO_SOURCE);
            // Accepted range is 0 to 10; values outside it keep the previous source.
            if ((audioSource != null) && (audioSource >= 0) && (audioSource <= 10)) {
                this.audioSource = audioSource;
                // The size check keeps getDefaultAdm from creating the modules here; when none
                // exist yet, createAudioDeviceModule picks up the new source later.
                if (adms.size() > 0) {
                    HiCloudAudioDeviceModule adm = getDefaultAdm();
                    if (adm != null) {
                        adm.setAudioSource(this.audioSource);
                    }
                }
            }
            HiCloudLog.i(TAG, "set audio capture, main:" +
                    this.audioInputSampleRate + "_" + this.audioInputStereo + "_" + audioSource +
                    ", sub:" + this.subAudioInputSampleRate + "_" + this.subAudioInputStereo);

            // Format is WIDTHXHEIGHT with an upper-case X, so "1280X720" gives 1280 by 720. With
            // "1280x720", indexOf returns -1, substring(0, -1) throws IndexOutOfBoundsException
            // and the value is logged and ignored; a zero or negative side is also ignored.
            String captureResolution = parameters.getStringParamters().get(HiCloudRTCParameters.KEY_VIDEO_PREVIEW_RESOLUTION);
            if (captureResolution != null) {
                try {
                    int width = Integer.parseInt(captureResolution.substring(0, captureResolution.indexOf("X")));
                    int height = Integer.parseInt(captureResolution.substring(captureResolution.indexOf("X") + 1));
                    if ((width > 0) && (height > 0)) {
                        videoCaptureWidth = width;
                        videoCaptureHeight = height;
                    }
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    HiCloudLog.w(TAG, "wrong video capture resolution setting");
                }
            }

            String screenCaptureSetting = parameters.getStringParamters().get(HiCloudRTCParameters.KEY_SCREEN_CAPTURE_RESOLUTION);
            if (screenCaptureSetting != null) {
                HiCloudLog.d(TAG, "screen capture setting:" + screenCaptureSetting);
                try {
                    // The class [x|X] accepts 'x', 'X' or '|' between the sizes and find() allows
                    // text around the match, so "1280x720@15fps" sets 1280, 720 and 15. Numbers
                    // too large for int throw NumberFormatException and are ignored; non-positive
                    // values are logged but not stored.
                    Pattern pattern = Pattern.compile("(\\d+)[x|X](\\d+)@(\\d+)fps");
                    Matcher matcher = pattern.matcher(screenCaptureSetting);
                    if (matcher.find()) {
                        int width = Integer.parseInt(matcher.group(1));
                        int height = Integer.parseInt(matcher.group(2));
                        int fps = Integer.parseInt(matcher.group(3));
                        if ((width > 0) && (height > 0) && (fps > 0)) {
                            screenCaptureWidth = width;
                            screenCaptureHeight = height;
                            screenCaptureFps = fps;
                        }
                        HiCloudLog.d(TAG, "screen capture width:" + width + "x" + height + "@" + fps);
                    } else {
                        HiCloudLog.w(TAG, "wrong screen capture setting format, please use string like this: 1280x720@15fps");
                    }
                } catch (NumberFormatException e) {
                    HiCloudLog.w(TAG, "wrong screen capture resolution setting");
                }
            }

            // A frame rate of 0 or less is logged and the previous rate kept.
            if (parameters.getIntegerParamters().get(HiCloudRTCParameters.KEY_VIDEO_FRAME_RATE) != null) {
                int fps = parameters.getIntegerParamters().get(HiCloudRTCParameters.KEY_VIDEO_FRAME_RATE);
                if (fps > 0) {
                    videoCaptureFps = fps;
                } else {
                    HiCloudLog.d(TAG, "wrong video capture fps setting:" + fps);
                }
            }
            // Each list is replaced only when the array parsed into at least one valid layer, so
            // an empty or malformed array keeps the earlier layers.
            List<VideoEncodingParameter> captureParam = parseVideoEncodingLayerParameter(parameters, true);
            if (!captureParam.isEmpty()) {
                videoEncodingParameters.clear();
                videoEncodingParameters.addAll(captureParam);
            }
            captureParam = parseVideoEncodingLayerParameter(parameters, false);
            if (!captureParam.isEmpty()) {
                screenEncodingParameters.clear();
                screenEncodingParameters.addAll(captureParam);
            }

            // Empty strings are ignored, so a codec preference cannot be cleared back to null
            // through this method.
            String audioCodecSetting = parameters.getStringParamters().get(HiCloudRTCParameters.KEY_AUDIO_CODEC_TYPE);
            if (!TextUtils.isEmpty(audioCodecSetting)) {
                preferredAudioCodec = audioCodecSetting;
            }

            String videoCodecSetting = parameters.getStringParamters().get(HiCloudRTCParameters.KEY_VIDEO_CODEC_TYPE);
            if (!TextUtils.isEmpty(videoCodecSetting)) {
                preferredVideoCodec = videoCodecSetting;
            }

            // The FlexFEC and AGC keys alone set this flag; the trials are re-applied at the end
            // of this task.
            boolean areFieldTrailsChanged = false;
            Boolean flexFec = parameters.getBoolParamters().get(HiCloudRTCParameters.KEY_FLEXFEC_ENABLED);
            if (flexFec != null) {
                flexFecEnable = flexFec;
                areFieldTrailsChanged = true;
            }
            Boolean agcEnable = parameters.getBoolParamters().get(HiCloudRTCParameters.KEY_AUDIO_EFFECT_AUTOMATIC_GAIN_CONTROL);
            if (agcEnable != null) {
                this.agcEnable = agcEnable;
                areFieldTrailsChanged = true;
            }
            Boolean aecEnable = parameters.getBoolParamters().get(HiCloudRTCParameters.KEY_AUDIO_EFFECT_ACOUSTIC_ECHO_CANCELER);
            if (aecEnable != null) {
                this.aecEnable = aecEnable;
            }
            Boolean nsEnable = parameters.getBoolParamters().get(HiCloudRTCParameters.KEY_AUDIO_EFFECT_NOISE_SUPPRESSOR);
            if (nsEnable != null) {
                this.nsEnable = nsEnable;
            }

            Boolean efbCtlEnable = parameters.getBoolParamters().get(HiCloudRTCParameters.KEY_EFB_CONTROL);
            if (efbCtlEnable != null) {
                efbControlEnable = efbCtlEnable;
            }

            Integer newPreferSwEncoderMode = parameters.getIntegerParamters().get(HiCloudRTCParameters.KEY_PREFER_SW_ENCODER_MODE);
            if (newPreferSwEncoderMode != null) {
                HiCloudLog.d(TAG, "set sw encoder prefer mode: "
                        + preferSwEncoderMode + " -> " + newPreferSwEncoderMode);
                preferSwEncoderMode = newPreferSwEncoderMode;
            }

            // True installs a hardware encoder factory built on the shared EGL context and false
            // removes it; KEY_HW_ENCODER_MODE is handled later and overrides this when both keys
            // are given.
            Boolean hwEncoderEnable = parameters.getBoolParamters().get(HiCloudRTCParameters.KEY_HW_ENCODEC_ENABLED);
            if (hwEncoderEnable != null) {
                videoHwEncoderEnable = hwEncoderEnable;
                HiCloudLog.d(TAG, "videoHwEncoderEnable: " + hwEncoderEnable);
                if (videoHwEncoderEnable) {
                    encoderFactory.setHardwareEncoderFactory(new HardwareVideoEncoderFactory(
                            rootEglBase.getEglBaseContext(), true, true, preferSwEncoderMode));
                } else {
                    encoderFactory.setHardwareEncoderFactory(null);
                }
            }

            // Read when the decoder factory is built in getPeerConnectionFactoryInternalLocked.
            Boolean hwDecoderEnable = parameters.getBoolParamters().get(HiCloudRTCParameters.KEY_HW_DECODEC_ENABLED);
            if (hwDecoderEnable != null) {
                videoHwDecoderEnable = hwDecoderEnable;
            }

            Boolean x264EncoderEnable = parameters.getBoolParamters().get(HiCloudRTCParameters.KEY_ENCODEC_X264_ENABLED);
            if (x264EncoderEnable != null) {
                videoX264EncoderEnable = x264EncoderEnable;
                HiCloudLog.d(TAG, "videoX264EncoderEnable: " + videoX264EncoderEnable);
            }

            // Only logged; the value is not stored anywhere.
            Boolean enableBypass = parameters.getBoolParamters().get(HiCloudRTCParameters.KEY_SEND_VIDEO_BYPASS);
            if (enableBypass != null) {
                HiCloudLog.d(TAG, "setEnableSendBypass: " + enableBypass);
            }

            // Pushed to an existing factory now; otherwise getPeerConnectionFactoryInternalLocked
            // applies it when the factory is created.
            Boolean musicMode = parameters.getBoolParamters().get(HiCloudRTCParameters.KEY_MUSIC_MODE_ENABLE);
            if (musicMode != null) {
                HiCloudLog.d(TAG, "setMusicModeEnable: " + musicMode);
                musicModeEnable = musicMode;
                if (factory != null) {
                    factory.musicModeEnable(musicModeEnable);
                }
            }

            // Negative levels are logged and rejected; an accepted level is stored and, if the
            // factory exists, sent to it as kRtcAudioOptionAecLevel.
            if (parameters.getIntegerParamters().get(HiCloudRTCParameters.KEY_AUDIO_EFFECT_AEC_LEVEL) != null) {
                int aecLevel = parameters.getIntegerParamters().get(HiCloudRTCParameters.KEY_AUDIO_EFFECT_AEC_LEVEL);
                if (aecLevel >= 0) {
                    this.aecLevel = aecLevel;
                    HiCloudLog.d(TAG, "setAecLevel:" + this.aecLevel);
                    if (factory != null) {
                        factory.setRtcAudioOption(RtcAudioOption.kRtcAudioOptionAecLevel.getValue(), this.aecLevel);
                    }
                } else {
                    HiCloudLog.d(TAG, "wrong aecLevel setting:" + aecLevel);
                }
            }

            // The boolean is turned into 1 or 0 and sent to the factory only when it differs from
            // the cached flag, so sending true twice updates the factory once.
            if (parameters.getBoolParamters().get(HiCloudRTCParameters.KEY_AUDIO_EFFECT_RECV_STREAM_AGC) != null) {
                int enable = parameters.getBoolParamters().get(HiCloudRTCParameters.KEY_AUDIO_EFFECT_RECV_STREAM_AGC) ? 1 : 0;
                HiCloudLog.d(TAG, "audioRecvStreamAgcEnable:" + (enable != 0));
                if (enable != (this.audioRecvStreamAgcEnable ? 1 : 0)) {
                    this.audioRecvStreamAgcEnable = !(enable == 0);
                    if (factory != null) {
                        factory.setRtcAudioOption(RtcAudioOption.kRtcAudioOptionRecvAgcEnable.getValue(), enable);
                    }
                }
            }

            // Any integer is stored, including negative ones, and later sent as a constraint
            // string by createAudioSource.
            Integer newAudioEnhanceLevel = parameters.getIntegerParamters().get(HiCloudRTCParameters.KEY_AUDIO_ENHANCEMENT_LEVEL);
            if (newAudioEnhanceLevel != null) {
                HiCloudLog.d(TAG, "setEnhancementLevel: " + audioEnhanceLevel + " -> " + newAudioEnhanceLevel);
                this.audioEnhanceLevel = newAudioEnhanceLevel;
            }

            // 0 disables hardware encoding, 1 builds the hardware factory with the shared EGL
            // context, and any other non-zero value builds it with a null context.
            Integer encoderMode = parameters.getIntegerParamters().get(HiCloudRTCParameters.KEY_HW_ENCODER_MODE);
            if (encoderMode != null) {
                HiCloudLog.d(TAG, "set hardwareEncoderMode: " + encoderMode);
                videoHwEncoderEnable = encoderMode != 0;
                if (videoHwEncoderEnable) {
                    encoderFactory.setHardwareEncoderFactory(new HardwareVideoEncoderFactory(
                            encoderMode == 1 ? rootEglBase.getEglBaseContext() : null, true, true, preferSwEncoderMode));
                } else {
                    encoderFactory.setHardwareEncoderFactory(null);
                }
            }

            // Rebuilds the whole trials string from the current flags, so turning FlexFEC off
            // drops its entry as well.
            if (areFieldTrailsChanged) {
                PeerConnectionFactory.initializeFieldTrials(prepareTrials());
            }
        });
    }

    /**
     * Reads the flat int array for the main or screen stream as groups of five: width, height,
     * fps, min bitrate, max bitrate. A missing array or a length that is not a multiple of five
     * yields an empty list; a group holding any value of 0 or less is skipped while the others are
     * kept. For example {1280,720,15,500000,1100000, 640,0,15,300000,600000} gives one layer,
     * because the second group has height 0.
     */
    private List<VideoEncodingParameter> parseVideoEncodingLayerParameter(final HiCloudRTCParameters parameters
            , boolean isMain) {
        HiCloudLog.d(TAG, "VideoEncodingParameter for " + (isMain ? ("main stream") : ("sub stream")));
        List<VideoEncodingParameter> encodingParameters = new ArrayList<>();

        int[] encodings = parameters.getArrayParameters().get(isMain ? HiCloudRTCParameters.KEY_VIDEO_ENCODING_PARAMETER : HiCloudRTCParameters.KEY_SCREEN_ENCODING_PARAMETER);
        if (encodings != null && encodings.length % 5 == 0) {
            for (int i = 0; i < encodings.length; i += 5) {
                boolean valid = true;
                for (int k = 0; k < 5; k++) {
                    int index = i + k;
                    if (encodings[index] <= 0) {
                        HiCloudLog.d(TAG, "encoding para error:" + encodings[index]
                                + " index:" + index);
                        valid = false;
                        break;
                    }
                }
                if (!valid) {
                    continue;
                }
                VideoEncodingParameter videoEncodingParameter = VideoEncodingParameter.builder();
                videoEncodingParameter.videoParameter.width = encodings[i];
                videoEncodingParameter.videoParameter.height = encodings[i + 1];
                videoEncodingParameter.videoParameter.fps = encodings[i + 2];
                videoEncodingParameter.minBitrate = encodings[i + 3];
                videoEncodingParameter.maxBitrate = encodings[i + 4];
                HiCloudLog.d(TAG, "encoding para("
                        + isMain + ") " + videoEncodingParameter.videoParameter.width
                        + ":" + videoEncodingParameter.videoParameter.height
                        + ":" + videoEncodingParameter.videoParameter.fps
                        + ":" + videoEncodingParameter.minBitrate
                        + ":" + videoEncodingParameter.maxBitrate);
                encodingParameters.add(videoEncodingParameter);
            }
        }
        return encodingParameters;
    }

    /**
     * Closes every stream on the worker thread but keeps the factory, audio modules and thread for
     * further use.
     */
    public void close() {
        peerConnectionThread.postRunnable(this::closeInternal);
    }

    /**
     * Creates the local stream for the main or sub slot if needed, attaches that slot's effect and
     * watermark processors, then starts the preview on the shared EGL base. Slot 0 is main and 1
     * sub; the bind helpers act on main streams alone, so a sub stream gets no processor here.
     */
    public void startLocalPreview(final HiCloudCapture capturer, final HiCloudVideoView view,
                                  final BaseStreamEvents localStreamDisconnect, final String streamId,
                                  final boolean mainStream) {

        HiCloudLog.d(TAG, "startLocalPreview isMain:" + mainStream);
        peerConnectionThread.postRunnable(() -> {
            final LocalStream localStream = findOrCreateLocalStream(mainStream, streamId);
            if (localStream != null) {
                localStream.setEvents(localStreamDisconnect);
                EffectProcessor effectRenderHelper = findEffectRenderHelper(mainStream ? 0 : 1);
                // destroy is false here, so a disabled processor is simply left unattached rather
                // than removed.
                bindMattingProcessor(localStream, effectRenderHelper, false);
                HiCloudWaterMarker waterMarkHelper = findWaterMarkByIndex(mainStream ? 0 : 1);
                bindWaterMarker(localStream, waterMarkHelper, false);
                localStream.startLocalPreview(capturer, view, rootEglBase);
            }
        });
    }

    /**
     * Not posted; returns the capture size and rate currently stored for the main or screen
     * stream.
     */
    public VideoSpatialParameter getVideoCaptureParameter(boolean mainStream) {
        VideoSpatialParameter videoParameter = new VideoSpatialParameter();
        if (mainStream) {
            videoParameter.width = videoCaptureWidth;
            videoParameter.height = videoCaptureHeight;
            videoParameter.fps = videoCaptureFps;
        } else {
            videoParameter.width = screenCaptureWidth;
            videoParameter.height = screenCaptureHeight;
            videoParameter.fps = screenCaptureFps;
        }
        return videoParameter;
    }

    /**
     * Returns a new list on each call: the configured layers if there are any, otherwise one layer
     * at the capture size with bitrates scaled from the defaults. The list is new but configured
     * layers are the same objects as the stored ones, so editing a returned layer edits the stored
     * one.
     */
    public List<VideoEncodingParameter> getVideoEncodingLayerParameter(boolean isMain) {
        HiCloudLog.d(TAG, "getVideoEncodingLayerParameter:" + isMain);
        List<VideoEncodingParameter> encodingParameters = new ArrayList<>();

        if (!isMain) {
            if (screenEncodingParameters.isEmpty()) {
                VideoEncodingParameter config = VideoEncodingParameter.builder();
                config.videoParameter.width = screenCaptureWidth;
                config.videoParameter.height = screenCaptureHeight;
                config.videoParameter.fps = screenCaptureFps;

                // Scale the default bitrates by the pixel rate relative to the default resolution and frame rate.
                double bitrateCoefficient = (double) screenCaptureWidth * screenCaptureHeight * screenCaptureFps
                        / DEFAULT_SCREEN_WIDTH / DEFAULT_SCREEN_HEIGHT / DEFAULT_SCREEN_FRAME_RATE;
                // For a 1280x720@15 screen the coefficient is 921600*15/(1920*1080*15) = 0.444,
                // which after truncation to int gives min 311111 and max 888888.
                config.minBitrate = (int) (DEFAULT_SCREEN_MIN_BITRATE * bitrateCoefficient);
                config.maxBitrate = (int) (bitrateCoefficient * DEFAULT_SCREEN_MAX_BITRATE);
                encodingParameters.add(config);
            } else {
                encodingParameters.addAll(screenEncodingParameters);
            }
        } else {
            if (videoEncodingParameters.isEmpty()) {
                VideoEncodingParameter config = VideoEncodingParameter.builder();
                config.videoParameter.width = videoCaptureWidth;
                config.videoParameter.height = videoCaptureHeight;
                config.videoParameter.fps = videoCaptureFps;

                // Same scaling for the camera: the default 1280x720@15 gives coefficient 1 and
                // bitrates 500000 and 1100000, while 640x480@30 gives 9216000/13824000 = 0.667,
                // min 333333 and max 733333.
                double bitrateCoefficient = (double) videoCaptureWidth * videoCaptureHeight * videoCaptureFps
                        / DefaultVideoWIDTH / DefaultVideoHeight / DefaultFrameRate;
                config.minBitrate = (int) (DefaultMinBitRate * bitrateCoefficient);
                config.maxBitrate = (int) (bitrateCoefficient * DefaultMaxBitRate);
                encodingParameters.add(config);
            } else {
                encodingParameters.addAll(videoEncodingParameters);
            }
        }
        for (int i = 0; i < encodingParameters.size(); i++) {
            VideoEncodingParameter videoEncodingParameter = encodingParameters.get(i);
            HiCloudLog.d(TAG, "encoding para "
                    + videoEncodingParameter.videoParameter.width
                    + ":" + videoEncodingParameter.videoParameter.height
                    + ":" + videoEncodingParameter.videoParameter.fps
                    + ":" + videoEncodingParameter.minBitrate
                    + ":" + videoEncodingParameter.maxBitrate);
        }

        return encodingParameters;
    }

    /**
     * true selects the audio codec preference and false the video one; either may be null.
     */
    private String getCodecType(boolean isAudioType) {
        return (isAudioType ? preferredAudioCodec : preferredVideoCodec);
    }

    int getCaptureFps() {
        return videoCaptureFps;
    }

    /**
     * Acts on the first local stream whose main flag matches, not on a stream id.
     */
    public void setLocalViewMode(final boolean isMain, final HiCloudRTCBase.VideoFillMode fillMode) {
        peerConnectionThread.postRunnable(() -> {
            LocalStream localStream = findLocalStream(isMain);
            if (localStream != null) {
                localStream.setViewMode(fillMode);
            }
        });
    }

    /**
     * Applies to any stream with the id, local or remote.
     */
    public void setViewMode(String streamId, final HiCloudRTCBase.VideoFillMode fillMode) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream baseStream = findStreamByStreamId(streamId);
            if (baseStream != null) {
                baseStream.setViewMode(fillMode);
            }
        });
    }

    /**
     * Mirroring follows the same main-flag lookup as setLocalViewMode.
     */
    public void setLocalViewMirror(final boolean isMain, final boolean isMirror) {
        peerConnectionThread.postRunnable(() -> {
            LocalStream localStream = findLocalStream(isMain);
            if (localStream != null) {
                localStream.setViewMirror(isMirror);
            }
        });
    }

    public void setViewMirror(String streamId, final boolean isMirror) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream baseStream = findStreamByStreamId(streamId);
            if (baseStream != null) {
                baseStream.setViewMirror(isMirror);
            }
        });
    }

    /**
     * Stops the preview without removing the local stream; isClearView is passed through to the
     * stream.
     */
    public void stopLocalPreview(final boolean isMain, final boolean isClearView) {
        peerConnectionThread.postRunnable(() -> {
            LocalStream localStream = findLocalStream(isMain);
            if (localStream != null) {
                localStream.stopLocalPreview(isClearView);
            }
        });
    }

    /**
     * Creates and registers a remote stream for the id if none exists, so the chained bindView
     * always has a target; isMain is used only when creating.
     */
    public void startRemotePreview(final boolean isMain, String streamId, HiCloudVideoView view) {
        peerConnectionThread.postRunnable(() ->
                findOrCreateRemoteStream(isMain, streamId).bindView(view, rootEglBase)
        );
    }

    public void stopRemotePreview(String streamId) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream baseStream = findStreamByStreamId(streamId);
            if (baseStream != null) {
                baseStream.stopRemoteVideo();
            }
        });
    }

    /**
     * muteRemoteVideo and muteLocalVideo do the same thing: they set video enabled to !mute on
     * whatever stream holds the id.
     */
    public void muteRemoteVideo(String streamId, boolean mute) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream baseStream = findStreamByStreamId(streamId);
            if (baseStream != null) {
                baseStream.setVideoEnabled(!mute);
            }
        });
    }

    /**
     * Starting creates the local stream if needed, while stopping only looks it up, so stopping a
     * slot that was never started does nothing.
     */
    public void startLocalAudio(final boolean start, final HiCloudCapture capturerAudio,
                                final boolean isMain, String streamId) {
        peerConnectionThread.postRunnable(() -> {
            LocalStream localStream = start ? findOrCreateLocalStream(isMain, streamId) : findLocalStream(isMain);
            if (localStream != null) {
                if (start) {
                    localStream.startLocalAudio(capturerAudio, rootEglBase);
                } else {
                    localStream.stopLocalAudio();
                }
            }
        });
    }

    public void muteLocalVideo(String streamId, boolean mute) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream baseStream = findStreamByStreamId(streamId);
            if (baseStream != null) {
                baseStream.setVideoEnabled(!mute);
            }
        });
    }

    /**
     * Matches a local stream by id; remote streams with that id are not considered.
     */
    public void setMaxEncodedLayer(String streamId, int maxEncodedLayer) {
        peerConnectionThread.postRunnable(() -> {
            LocalStream localStream = findLocalStream(streamId);
            if (localStream == null) {
                HiCloudLog.d(TAG, "setMaxEncodedLayer not find stream");
                return;
            }
            localStream.setMaxEncodedLayer(maxEncodedLayer);
        });
    }

    /**
     * Same lookup as muteRemoteAudio: any stream with the id gets audio enabled set to !mute.
     */
    public void muteLocalAudio(String streamId, boolean mute) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream baseStream = findStreamByStreamId(streamId);
            if (baseStream != null) {
                baseStream.setAudioEnabled(!mute);
            }
        });
    }

    public void muteRemoteAudio(String streamId, boolean mute) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream baseStream = findStreamByStreamId(streamId);
            if (baseStream != null) {
                baseStream.setAudioEnabled(!mute);
            }
        });
    }

    /**
     * Attaches the processor to a main local stream when it is enabled. When the processor is null
     * or disabled it is removed only if destroy is true, which the effect setters pass so that
     * switching an effect off detaches it; null or non-main streams are left untouched.
     */
    private void bindMattingProcessor(LocalStream localStream, EffectProcessor effectRenderHelper, boolean destroy) {
        if (localStream != null && localStream.isMainStream()) {
            if (effectRenderHelper != null && effectRenderHelper.isEnabled()) {
                localStream.setWorkingProcessor(effectRenderHelper);
            } else if (destroy) {
                localStream.removeWorkingProcessor(effectRenderHelper);
            }
        }
    }

    /**
     * Same rule for watermarks: a marker holding a bitmap is attached, and one without is removed
     * when destroy is true.
     */
    private void bindWaterMarker(LocalStream localStream, HiCloudWaterMarker waterMarkHelper, boolean destroy) {
        if (localStream != null && localStream.isMainStream()) {
            if (waterMarkHelper != null && waterMarkHelper.getWaterMark() != null) {
                localStream.setWorkingProcessor(waterMarkHelper);
            } else if (destroy) {
                localStream.removeWorkingProcessor(waterMarkHelper);
            }
        }
    }

    /**
     * Loops over both slots, but slot 1 has no effect processor and its local stream is not main,
     * so only slot 0 changes. Re-binding after the update attaches or detaches the processor
     * according to its new enabled state.
     */
    public void setPortraitMattingEnable(final boolean on) {
        peerConnectionThread.postRunnable(() -> {
            for (int i = 0; i < ADM_SUPPORT_MAX; i++) {
                LocalStream localStream = findLocalStream(i == 0);
                EffectProcessor effectRenderHelper = findEffectRenderHelper(i);
                if (effectRenderHelper != null) {
                    effectRenderHelper.setPortraitMattingOn(on);
                }
                bindMattingProcessor(localStream, effectRenderHelper, true);
            }
        });
    }

    /**
     * Updates the processors without re-binding, so attachment changes wait for the next bind
     * call.
     */
    public void setFaceDetectEnable(final boolean on) {
        peerConnectionThread.postRunnable(() -> {
            for (int i = 0; i < ADM_SUPPORT_MAX; i++) {
                EffectProcessor effectRenderHelper = findEffectRenderHelper(i);
                if (effectRenderHelper != null) {
                    effectRenderHelper.setFaceDetectEnable(on);
                }
            }
        });
    }

    /**
     * Registers the face callback and its interval on the main-slot processor.
     */
    public void setPortraitFaceCallback(final HiCloudRTCEventHandler.IHiCloudRTCPortraitFaceCallback callback, int interval) {
        peerConnectionThread.postRunnable(() -> {
            EffectProcessor effectRenderHelper = findEffectRenderHelper(0);
            if (effectRenderHelper != null) {
                effectRenderHelper.setPortraitFaceCallback(callback, interval);
            }
        });
    }

    /**
     * Sets the background image on the main processor, then re-binds so the processor is attached
     * or detached according to its new enabled state.
     */
    public void setVirtualBackground(final Bitmap bitmap) {
        peerConnectionThread.postRunnable(() -> {
            EffectProcessor effectRenderHelper = findEffectRenderHelper(0);
            if (effectRenderHelper != null) {
                effectRenderHelper.setVirtualBackground(bitmap);
            }
            LocalStream localStream = findLocalStream(true);
            bindMattingProcessor(localStream, effectRenderHelper, true);
        });
    }

    /**
     * Applies the beauty setting to each slot's processor and re-binds it, as
     * setPortraitMattingEnable does.
     */
    public void setBeautyEffect(HiCloudRTCBase.VideoEffectType type, HiCloudRTCBase.VideoEffectStatus enable,
                                float level) {
        peerConnectionThread.postRunnable(() -> {
            for (int i = 0; i < ADM_SUPPORT_MAX; i++) {
                EffectProcessor effectRenderHelper = findEffectRenderHelper(i);
                if (effectRenderHelper != null) {
                    effectRenderHelper.setFaceBeauty(type, enable, level);
                }
                LocalStream localStream = findLocalStream(i == 0);
                bindMattingProcessor(localStream, effectRenderHelper, true);
            }
        });
    }

    /**
     * Registers the effect status callback on every existing processor.
     */
    public void setEffectModuleStatus(EffectCallback callback) {
        peerConnectionThread.postRunnable(() -> {
            for (int i = 0; i < ADM_SUPPORT_MAX; i++) {
                EffectProcessor effectRenderHelper = findEffectRenderHelper(i);
                if (effectRenderHelper != null) {
                    effectRenderHelper.setEffectCallback(callback);
                }
            }
        });
    }

    /**
     * streamIndex picks one of the two markers (0 main, 1 sub). After the image is set the marker
     * is re-bound, but for a sub stream bindWaterMarker does nothing, so through this path only
     * the main stream receives a watermark.
     */
    public void setWaterMark(final int streamIndex, Bitmap b, float scaleWidth, float scaleHeight,
                             float offsetX, float offsetY) {
        peerConnectionThread.postRunnable(() -> {
            HiCloudWaterMarker waterMarkHelper = findWaterMarkByIndex(streamIndex);
            waterMarkHelper.setWaterMark(b, scaleWidth, scaleHeight, offsetX, offsetY);
            LocalStream localStream = findLocalStream(streamIndex == 0);
            bindWaterMarker(localStream, waterMarkHelper, true);
        });
    }

    /**
     * Passes the license path to every existing effect processor.
     */
    public void setEffectLicensePath(final String licencePath) {
        peerConnectionThread.postRunnable(() -> {
            for (int i = 0; i < ADM_SUPPORT_MAX; i++) {
                EffectProcessor effectRenderHelper = findEffectRenderHelper(i);
                if (effectRenderHelper != null) {
                    effectRenderHelper.setLicensePath(licencePath);
                }
            }
        });
    }

    /**
     * Adds the handlers to the shared encoderFactory on the worker thread; the factory decides
     * which stream they serve from isMain and isSub.
     */
    public void enableCustomVideoEncoder(final boolean isMain, final boolean isSub,
                                         final HiCloudRTCBase.ExternalEncoderHandler[] externalEncoderHandlers) {
        peerConnectionThread.postRunnable(() -> encoderFactory.addExternalEncoder(isMain, isSub, externalEncoderHandlers));
    }

    public void disableCustomVideoEncoder(final boolean isMain) {
        peerConnectionThread.postRunnable(() -> encoderFactory.removeExternalEncoders(isMain));
    }

    /**
     * The no-argument overload calls removeExternalEncoders without a stream flag.
     */
    public void disableCustomVideoEncoder() {
        peerConnectionThread.postRunnable(encoderFactory::removeExternalEncoders);
    }

    /**
     * Selects the main module (index 0) or sub module (index 1), creating both modules first if
     * none exist yet.
     */
    public void enableCustomAudioCapture(final boolean enable, final boolean isSub) {
        peerConnectionThread.postRunnable(() -> {
            HiCloudLog.d(TAG, "enableCustomAudioCapture is sub:" + isSub);
            enableCustomAudioSource(getAdmByIndex(isSub ? 1 : 0), enable);
        });
    }

    /**
     * Hands the projection to the sub audio module at index 1, creating the modules if needed.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void enablePlaybackAudioCapture(final MediaProjection mediaProjection) {
        peerConnectionThread.postRunnable(() -> {
            HiCloudLog.d(TAG, "enablePlaybackAudioCapture");
            getAdmByIndex(1).setMediaProjection(mediaProjection);
        });
    }

    /**
     * Blocking query: posts a task that reads the flag on the worker thread and waits up to 500 ms
     * for it. If the wait times out or the thread is interrupted, the method returns whatever the
     * task had stored by then, which is false if it has not run.
     */
    public boolean isCustomizedAudioSource(boolean isMain) {
        HiCloudLog.d(TAG, "isCustomizedAudioSource:" + isMain);
        final CountDownLatch latch = new CountDownLatch(1);

        // A local class lets the result be read after the latch; countDown comes after the read,
        // so a wait that completes sees the stored value.
        class MyRunnable implements Runnable {
            boolean customized = false;

            public void run() {
                int index = isMain ? 0 : 1;
                HiCloudAudioDeviceModule adm = getAdmByIndex(index);
                if (adm != null) {
                    customized = adm.isCustomAudioInput();
                }
                latch.countDown();
            }

            public boolean isCustomized() {
                HiCloudLog.d(TAG, "customized audio source:" + customized);
                return customized;
            }
        }
        MyRunnable myRunnable = new MyRunnable();
        peerConnectionThread.postRunnable(myRunnable);

        try {
            latch.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }

        return myRunnable.isCustomized();
    }

    /**
     * Each frame is posted and routed to module 1 when isSub is true, module 0 otherwise.
     */
    public void sendCustomAudioData(final HiCloudRTCBase.AudioFrame audioFrame, boolean isSub) {
        peerConnectionThread.postRunnable(() -> sendCustomAudioData(getAdmByIndex(isSub ? 1 : 0), audioFrame));
    }

    /**
     * Both directions of native custom audio are configured on the chosen module in one posted
     * task.
     */
    public void enableCustomAudioNative(final boolean enableCapture, final boolean enablePlayback,
                                        final NativeHandlerListener nativeHandlerListener, boolean isSub) {
        peerConnectionThread.postRunnable(() -> enableCustomAudioNative(getAdmByIndex(isSub ? 1 : 0),
                enableCapture, enablePlayback, nativeHandlerListener));
    }

    /**
     * These four setters change only the flags read by later createAudioSource calls; unlike the
     * AGC key in setParameters, setEnableAudioAGC does not rebuild the field trials.
     */
    public void setEnableAudioAGC(boolean enable) {
        peerConnectionThread.postRunnable(() -> agcEnable = enable);
    }

    public void setEnableAudioAEC(boolean enable) {
        peerConnectionThread.postRunnable(() -> aecEnable = enable);
    }

    public void setEnableAudioNS(boolean enable) {
        peerConnectionThread.postRunnable(() -> nsEnable = enable);
    }

    public void setEnableAudioEFB(boolean enable) {
        peerConnectionThread.postRunnable(() -> efbControlEnable = enable);
    }

    /**
     * Reads the flag directly without posting.
     */
    public boolean isEnableAudioEFB() {
        return efbControlEnable;
    }

    /**
     * The stream writes its statistics into the given report on the worker thread; nothing is
     * written if the id is unknown.
     */
    public void getStats(String streamId, HiCloudRTCStatsReport statsReport) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream baseStream = findStreamByStreamId(streamId);
            if (baseStream != null) {
                baseStream.getStatistics(statsReport);
            }
        });
    }

    public void getSimpleAudioStats(String streamId, HiCloudRTCStatsReport statsReport) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream baseStream = findStreamByStreamId(streamId);
            if (baseStream != null) {
                baseStream.getSimpleAudioStats(statsReport);
            }
        });
    }

    /**
     * Matches local streams alone; the cast reaches the LocalStream-specific method.
     */
    public void setVideoEncodeParameters(String streamId) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream baseStream = findLocalStream(streamId);
            if (baseStream == null) {
                return;
            }
            ((LocalStream) baseStream).setVideoEncodeParameters();
        });
    }

    /**
     * Forwards the layer index and scale to the local stream with the id.
     */
    public void setVideoEncodingScale(String streamId, int layer, double scale) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream baseStream = findLocalStream(streamId);
            if (baseStream == null) {
                return;
            }
            ((LocalStream) baseStream).setVideoEncodingScale(layer, scale);
        });
    }

    /**
     * Closes every stream, local and remote, and empties the registry while holding its lock, so
     * no lookup sees a half-cleared list.
     */
    private void closeInternal() {
        HiCloudLog.d(TAG, "Closing all stream.");
        synchronized (mStreamList) {
            for (BaseStream baseStream : mStreamList) {
                baseStream.close();
            }
            mStreamList.clear();
        }
        HiCloudLog.d(TAG, "Close all stream done.");
    }

    /**
     * Returns the first local stream whose main flag matches, or null.
     */
    private LocalStream findLocalStream(boolean isMain) {
        synchronized (mStreamList) {
            for (BaseStream baseStream : mStreamList) {
                if (baseStream.isLocalStream() && baseStream.isMainStream() == isMain) {
                    return (LocalStream) baseStream;
                }
            }

            return null;
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null id matches a local stream whose id is
     * also null.
     */
    private LocalStream findLocalStream(String streamId) {
        synchronized (mStreamList) {
            for (BaseStream baseStream : mStreamList) {
                if (baseStream.isLocalStream() && TextUtils.equals(streamId, baseStream.getStreamId())) {
                    return (LocalStream) baseStream;
                }
            }

            return null;
        }
    }

    /**
     * Looks up by main flag alone: an existing local stream in that slot is returned even when its
     * id differs from streamId. A new stream receives the current capture parameters, encoding
     * layers and codec preferences at creation, so settings changed afterwards are not applied to
     * it by this method.
     */
    private LocalStream findOrCreateLocalStream(boolean isMain, String streamId) {
        synchronized (mStreamList) {
            LocalStream localStream = null;
            for (BaseStream baseStream : mStreamList) {
                if (baseStream.isLocalStream() && (baseStream.isMainStream() == isMain)) {
                    localStream = (LocalStream) baseStream;
                    break;
                }
            }

            if (localStream == null) {
                localStream = new LocalStream(appContext, peerConnectionThread, this, isMain, streamId);
                localStream.setVideoParameters(getVideoCaptureParameter(isMain), getVideoEncodingLayerParameter(isMain));
                localStream.setParameters(getCodecType(true), getCodecType(false));
                mStreamList.add(localStream);
                HiCloudLog.d(TAG, "create a new LocalStream");
            }
            return localStream;
        }
    }

    /**
     * Matches remote streams by id and creates one when none matches, so it never returns null;
     * isMain matters only for creation.
     */
    private RemoteStream findOrCreateRemoteStream(boolean isMain, String streamId) {
        synchronized (mStreamList) {
            RemoteStream remoteStream = null;
            for (BaseStream baseStream : mStreamList) {

                if (TextUtils.equals(baseStream.getStreamId(), streamId) && !baseStream.isLocalStream()) {
                    remoteStream = (RemoteStream) baseStream;
                    break;
                }
            }
            if (remoteStream == null) {
                remoteStream = new RemoteStream(peerConnectionThread, this, isMain, streamId);
                remoteStream.setParameters(getCodecType(true), getCodecType(false));
                mStreamList.add(remoteStream);
            }
            return remoteStream;
        }
    }

    /**
     * Returns the first registered stream with the id, local or remote, or null.
     */
    private BaseStream findStreamByStreamId(String streamId) {
        synchronized (mStreamList) {
            for (BaseStream baseStream : mStreamList) {
                if (TextUtils.equals(baseStream.getStreamId(), streamId)) {
                    return baseStream;
                }
            }
            return null;
        }
    }

    /**
     * Compares by reference and returns the id of this exact object if it is registered.
     */
    private String findStreamId(BaseStream stream) {
        synchronized (mStreamList) {
            for (BaseStream baseStream : mStreamList) {
                if (baseStream == stream) {
                    return baseStream.getStreamId();
                }
            }
            return null;
        }
    }

    /**
     * Indices at or above the list size give null.
     */
    private HiCloudWaterMarker findWaterMarkByIndex(int streamIndex) {
        return streamIndex < mWaterMarkerList.size() ? mWaterMarkerList.get(streamIndex) : null;
    }

    private EffectProcessor findEffectRenderHelper(final int streamIndex) {
        return streamIndex < mEffectRenderHelper.size() ? mEffectRenderHelper.get(streamIndex) : null;
    }

    /**
     * Builds the trials string from the current flags: the VP8 and SPS/PPS entries are always
     * present, FlexFEC is added when enabled, the DISABLE_WEBRTC_AGC_FIELDTRIAL entry when AGC is
     * off, and AEC2 when the package name contains ".tv.".
     */
    private String prepareTrials() {
        String fieldTrials = "";
        fieldTrials = fieldTrials + VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL;
        fieldTrials = fieldTrials + ENABLESPSPPSIDR;
        if (flexFecEnable) {
            fieldTrials = fieldTrials + VIDEO_FLEXFEC_FIELDTRIAL;
            HiCloudLog.d(TAG, "Enable FlexFEC field trial.");
        }
        if (!this.agcEnable) {
            fieldTrials = fieldTrials + DISABLE_WEBRTC_AGC_FIELDTRIAL;
            HiCloudLog.d(TAG, "Disable WebRTC AGC field trial.");
        }
        if (appContext.getPackageName().contains(".tv.")) {
            fieldTrials = fieldTrials + ENABLEAEC2;
        }

        return fieldTrials;
    }

    /**
     * Creates the factory on first use under the instance lock, so concurrent callers share one
     * instance. The audio modules must exist before the builder runs because it receives the whole
     * module list; decoder, x264, music mode, AEC level and receive-AGC settings are read at this
     * moment, and later changes reach the factory only where setParameters pushes them.
     */
    private synchronized PeerConnectionFactory getPeerConnectionFactoryInternalLocked() {

        if (this.factory == null) {
            DefaultVideoDecoderFactory defaultVideoDecoderFactory = new DefaultVideoDecoderFactory(null, videoHwDecoderEnable);
            H264Utils.enableRtcUseX264(videoX264EncoderEnable);
            if (adms.size() == 0) {
                createAudioDeviceModule();
            }
            PeerConnectionFactory.Options fo = new PeerConnectionFactory.Options();
            // A single-bit mask of network adapter types for the factory to ignore.
            fo.networkIgnoreMask = 1 << 4;
            fo.disableEncryption = false;
            this.factory = PeerConnectionFactory.builder()
                    .setOptions(fo)
                    .setAudioDeviceModule(adms)
                    .setVideoEncoderFactory(encoderFactory)
                    .setVideoDecoderFactory(defaultVideoDecoderFactory)
                    .createPeerConnectionFactory();
            factory.musicModeEnable(musicModeEnable);
            // The default of -1 skips this call, leaving the option unset here.
            if (aecLevel >= 0) {
                factory.setRtcAudioOption(RtcAudioOption.kRtcAudioOptionAecLevel.getValue(), aecLevel);
                HiCloudLog.d(TAG, "setRtcAudioOption aecLevel:" + aecLevel);
            }
            // Receive AGC is always sent, as 1 or 0, so the factory starts in step with the cached
            // flag.
            factory.setRtcAudioOption(RtcAudioOption.kRtcAudioOptionRecvAgcEnable.getValue(),
                    audioRecvStreamAgcEnable ? 1 : 0);
            HiCloudLog.d(TAG, "setRtcAudioOption audioRecvStreamAgcEnable:" + audioRecvStreamAgcEnable);
            HiCloudLog.d(TAG, "Peer connection factory created.");
        }
        return this.factory;
    }

    /**
     * Creates both modules on first use, then returns the module at index, or null when index is
     * at or above the list size; callers pass 0 for main and 1 for sub.
     */
    private HiCloudAudioDeviceModule getAdmByIndex(int index) {
        if (adms.size() == 0) {
            createAudioDeviceModule();
        }

        if (adms.size() > index) {
            return (HiCloudAudioDeviceModule)adms.get(index);
        }

        return null;
    }

    public HiCloudAudioDeviceModule getDefaultAdm() {
        return getAdmByIndex(0);
    }

    /**
     * Enabling turns on custom input with the argument false, whereas enableCustomAudioNative
     * passes true for native capture; disabling turns custom input off either way.
     */
    private void enableCustomAudioSource(HiCloudAudioDeviceModule adm, boolean enable) {

        HiCloudLog.d(TAG, "enableCustomAudioSource:" + adm + ",enable:" + enable);
        if (adm != null) {
            if (enable) {
                adm.enableCustomAudioInput(false);
            } else {
                adm.disableCustomAudioInput();
            }
        }
    }

    private void sendCustomAudioData(HiCloudAudioDeviceModule adm, HiCloudRTCBase.AudioFrame audioFrame) {
        if (adm != null) {
            adm.sendCustomAudioData(audioFrame);
        }

    }

    /**
     * Input and output are switched independently; the listener is set when either direction is
     * enabled and left as it was when both are disabled.
     */
    private void enableCustomAudioNative(HiCloudAudioDeviceModule adm,
                                         boolean enableCapture, boolean enablePlayback, NativeHandlerListener nativeHandlerListener) {

        HiCloudLog.d(TAG, "enableCustomAudioNative:" + adm + ",enableCapture:"
                + enableCapture + ",enablePlayback:" + enablePlayback);
        if (adm != null) {
            if (enableCapture) {
                adm.enableCustomAudioInput(true);
            } else {
                adm.disableCustomAudioInput();
            }
            if (enablePlayback) {
                adm.enableCustomAudioOutput(true);
            } else {
                adm.disableCustomAudioOutput();
            }
            if(enableCapture || enablePlayback){
                adm.setNativeHandlerListener(nativeHandlerListener);
            }
        }

    }

    /**
     * Builds ADM_SUPPORT_MAX modules in index order: index 0 takes the main sample rate and stereo
     * flag, index 1 the sub ones, and both share the audio source, this object as sample callback
     * and the four error and state callbacks. Hardware echo cancellation and noise suppression are
     * requested off. Synchronized because both factory creation and getAdmByIndex can trigger it.
     */
    private synchronized void createAudioDeviceModule() {
        HiCloudLog.d(TAG, "createAudioDeviceModule");
        HiCloudAudioDeviceModule adm;

        for (int idx = 0; idx < ADM_SUPPORT_MAX; idx++) {
            boolean isMain = (idx == 0);
            adm = AudioDeviceModuleBuilder.builder(appContext)
                    .setInputSampleRate(isMain ? audioInputSampleRate : subAudioInputSampleRate)
                    .setAudioSource(audioSource)
                    .setSamplesReadyCallback(this)
                    .setUseHardwareAcousticEchoCanceler(false)
                    .setUseHardwareNoiseSuppressor(false)
                    .setIsMainStream(isMain)
                    .setUseStereoInput(isMain ? audioInputStereo : subAudioInputStereo)
                    .setAudioRecordErrorCallback(audioRecordErrorCallback)
                    .setAudioRecordStateCallback(audioRecordStateCallback)
                    .setAudioTrackErrorCallback(audioTrackErrorCallback)
                    .setAudioTrackStateCallback(audioTrackStateCallback)
                    .createAudioDeviceModule();
            adms.add(adm);
            adm.releaseRef();
        }
        // Applies the current frame callback state now that the main module exists; the size check
        // in enableSpeechCapture is now satisfied, so it does not re-enter creation.
        enableSpeechCapture(audioFrameCallback != null);
    }

    /**
     * Called by the modules with captured samples; isSub tells which module delivered them.
     */
    @Override
    public void onWebRtcAudioRecordSamplesReady(AudioSamples audioSamples, boolean isSub) {
        onAudioFrame(audioSamples, isSub);
    }

    @Override
    public void onNotifyLocalAudioVolume(AudioSamples audioSamples, boolean isSub) {
        onNotifyAudioVolume(audioSamples, isSub);
    }

    /**
     * create selects a local stream, found by main flag, and otherwise a remote stream, found by
     * id; the stream gets the events, builds its peer connection and then creates an offer, in
     * that order.
     */
    public void createPeerConnection(String streamId, boolean isMain,
                                     boolean create, BaseStreamEvents events) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream baseStream = create ? findOrCreateLocalStream(isMain, streamId) :
                    findOrCreateRemoteStream(isMain, streamId);
            if (baseStream != null) {
                baseStream.setEvents(events);
                baseStream.createPeerConnection();
                baseStream.createOffer();
            }
        });
    }

    /**
     * Builds the RTC configuration from the current ICE servers and sets audioDeviceModuleIndex to
     * 0 or 1 by isMain, tying this connection to the main or sub audio module. The connection is
     * created through the lazily built factory under the instance lock.
     */
    @Override
    public PeerConnection createPeerConnection(PeerConnection.Observer observer,
                                               boolean isMain) {
        PeerConnection.RTCConfiguration rtcConfig =
                new PeerConnection.RTCConfiguration(iceServers);
        // IPv6 and TCP candidates are turned off, media is bundled with RTCP mux required, Plan B
        // SDP is used and candidate gathering keeps running.
        rtcConfig.disableIpv6 = true;
        rtcConfig.disableIPv6OnWifi = true;
        rtcConfig.pruneTurnPorts = true;
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        rtcConfig.enableDtlsSrtp = false;
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.PLAN_B;
        rtcConfig.enableCpuOveruseDetection = false;
        rtcConfig.audioJitterBufferMaxPackets = 200;
        rtcConfig.audioDeviceModuleIndex = isMain ? 0 : 1;

        synchronized (this) {
            return getPeerConnectionFactoryInternalLocked().createPeerConnection(rtcConfig, observer);
        }
    }

    @Override
    public VideoSource createVideoSource(boolean isScreencast) {
        synchronized (this) {
            return getPeerConnectionFactoryInternalLocked().createVideoSource(isScreencast);
        }
    }

    @Override
    public VideoTrack createVideoTrack(String id, VideoSource source) {
        synchronized (this) {
            return getPeerConnectionFactoryInternalLocked().createVideoTrack(id, source);
        }
    }

    /**
     * Builds mandatory and optional constraints from the current flags; echo cancellation and
     * noise suppression are set false when their flag is off or the module reports its hardware
     * version in use. For example aecEnable true with hardware AEC in use gives
     * googEchoCancellation false. The factory is fetched first, and with it the audio modules the
     * lookup below needs.
     */
    @Override
    public AudioSource createAudioSource(boolean isMain) {

        MediaConstraints audioConstraints = new MediaConstraints();
        PeerConnectionFactory tempFactory = getPeerConnectionFactoryInternalLocked();
        HiCloudAudioDeviceModule adm = getAdmByIndex(isMain ? 0 : 1);

        if (!aecEnable || (aecEnable && adm.isUseHardwareEchoCanceler())) {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "false"));
        } else {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "true"));
        }

        if (agcEnable) {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "true"));
        } else {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "false"));
        }

        if (!nsEnable || (nsEnable && adm.isUseHardwareNoiseSuppressor())) {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));
        } else {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "true"));
        }

        // High-pass filtering is always requested, as an optional constraint.
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "true"));

        if (efbControlEnable) {
            audioConstraints.optional.add(new MediaConstraints.KeyValuePair(AUDIO_EFB_CONTROL_CONSTRAINT, "true"));
        } else {
            audioConstraints.optional.add(new MediaConstraints.KeyValuePair(AUDIO_EFB_CONTROL_CONSTRAINT, "false"));
        }

        if (audioEnhanceLevel != null) {
            audioConstraints.optional.add(new MediaConstraints.KeyValuePair(AUDIO_ENHANCEMENT_LEVEL, String.valueOf(audioEnhanceLevel)));
        }

        synchronized (this) {
            return tempFactory.createAudioSource(audioConstraints);
        }
    }

    @Override
    public AudioTrack createAudioTrack(String id, AudioSource source) {
        synchronized (this) {
            return getPeerConnectionFactoryInternalLocked().createAudioTrack(id, source);
        }
    }

    @Override
    public MediaStream createMediaStream(String label) {
        synchronized (this) {
            return getPeerConnectionFactoryInternalLocked().createLocalMediaStream(label);
        }
    }

    /**
     * Posted so the field and the speech-capture switch on the main module change together; with
     * no modules yet, createAudioDeviceModule applies the state later.
     */
    public void setAudioFrameCallback(final HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback audioFrameCallback) {
        peerConnectionThread.postRunnable(() -> {
            PeerConnectionManager.this.audioFrameCallback = audioFrameCallback;
            enableSpeechCapture(audioFrameCallback != null);
        });
    }

    /**
     * The size check avoids creating modules; speech capture is toggled on the main module (index
     * 0) alone.
     */
    private void enableSpeechCapture(boolean enable) {
        if (adms.size() > 0) {
            HiCloudAudioDeviceModule adm = getDefaultAdm();
            if (adm != null) {
                adm.enableSpeechDataCapture(enable);
            }
        }
    }

    /**
     * Copies the sample buffer into a new byte array sized by its capacity, so a 1920-byte buffer
     * yields a 1920-byte PCM frame, then routes it to the sub or main callback. Reading moves the
     * shared buffer's position to the end of the copied bytes.
     */
    private void onAudioFrame(AudioSamples audioSamples, boolean isSub) {

        if (audioFrameCallback != null) {
            ByteBuffer buffer = audioSamples.getData();
            // Reading the whole capacity from position 0 makes the copy independent of where the
            // buffer's position was left.
            byte[] bytes = new byte[buffer.capacity()];
            ((Buffer) buffer).position(0);
            buffer.get(bytes);
            HiCloudRTCBase.AudioFrame audioFrame = new HiCloudRTCBase.AudioFrame(HiCloudRTCBase.AudioFrameFormat.PCM, bytes
                    , audioSamples.getSampleRate(),
                    audioSamples.getChannelCount(),
                    audioSamples.bytesPerSample(), 0);
            if (isSub) {
                audioFrameCallback.onSubCapturedAudioFrame(audioFrame);
            } else {
                audioFrameCallback.onCapturedAudioFrame(audioFrame);
            }
        }
    }

    /**
     * Status callback type accepted by setParameters.
     */
    public interface Callback {
        public void onStatus(int statusCode);
    }

    /**
     * Receives a PCM copy of local samples from onNotifyAudioVolume along with the sub flag.
     */
    public interface IHiCloudRTCAudioVolumeCallback {
        void onNotifyAudioVolume(HiCloudRTCBase.AudioFrame audioFrame, boolean isSub);
    }

    /**
     * Option ids passed to factory.setRtcAudioOption together with their value.
     */
    private enum RtcAudioOption {
        kRtcAudioOptionAecLevel(100),
        kRtcAudioOptionNsLevel(101),
        kRtcAudioOptionRecvAgcEnable(102);

        private final int value;

        RtcAudioOption(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Set directly rather than posted and read from the audio callbacks; dispose clears it.
     */
    private IHiCloudRTCAudioVolumeCallback audioVolumeCallback = null;

    public void setAudioVolumeCallback(IHiCloudRTCAudioVolumeCallback callback) {
        audioVolumeCallback = callback;
    }

    /**
     * Same copy as onAudioFrame, delivered to the volume callback with the sub flag.
     */
    private void onNotifyAudioVolume(AudioSamples audioSamples, boolean isSub) {

        if (audioVolumeCallback != null) {
            ByteBuffer buffer = audioSamples.getData();
            byte[] bytes = new byte[buffer.capacity()];
            ((Buffer) buffer).position(0);
            buffer.get(bytes);
            HiCloudRTCBase.AudioFrame audioFrame = new HiCloudRTCBase.AudioFrame(HiCloudRTCBase.AudioFrameFormat.PCM, bytes
                    , audioSamples.getSampleRate(),
                    audioSamples.getChannelCount(),
                    audioSamples.bytesPerSample(), 0);
            audioVolumeCallback.onNotifyAudioVolume(audioFrame, isSub);
        }
    }

    /**
     * Creates the factory if it does not exist yet before asking it for the detection result.
     */
    public boolean getEfbControlResult() {
        return getPeerConnectionFactoryInternalLocked().getEfbControlDetectResult();
    }

    /**
     * Like getEfbControlResult, this builds the factory if needed before resetting the state.
     */
    public void resetEfbControlState() {
        getPeerConnectionFactoryInternalLocked().resetEfbControlState();
    }

    /**
     * Set by the constructor, handed to each module built in createAudioDeviceModule, and cleared
     * in dispose.
     */
    private AudioRecordErrorCallback audioRecordErrorCallback;
    private AudioRecordStateCallback audioRecordStateCallback;
    private AudioTrackErrorCallback audioTrackErrorCallback;
    private AudioTrackStateCallback audioTrackStateCallback;

    /**
     * Not posted; an unknown id reports NEW rather than null.
     */
    public PeerConnection.PeerConnectionState PeerConnectionState(String streamId) {
        BaseStream baseStream = findStreamByStreamId(streamId);
        if (baseStream != null) {
            return baseStream.getPcState();
        } else {
            return PeerConnection.PeerConnectionState.NEW;
        }
    }

    /**
     * Not posted; checks the registry under its lock from the caller's thread.
     */
    public boolean streamExist(String streamId) {
        BaseStream baseStream = findStreamByStreamId(streamId);
        return (baseStream != null);
    }

    /**
     * Not posted; finds the stream by its current id and passes the new id to it, ignoring unknown
     * ids.
     */
    public void resetStreamId(String streamId, String newStreamId) {
        BaseStream baseStream = findStreamByStreamId(streamId);
        if (baseStream == null) {
            return;
        }
        baseStream.setPcStreamId(newStreamId);
    }

    /**
     * Mutes the microphone of the main module (isSub false) or the sub module, creating the
     * modules if none exist.
     */
    public void setMicMute(boolean mute, boolean isSub) {
        peerConnectionThread.postRunnable(() -> {
            HiCloudLog.d(TAG, "setMicMute:" + mute + ",is sub:" + isSub);
            HiCloudAudioDeviceModule adm = PeerConnectionManager.this.getAdmByIndex(isSub ? 1 : 0);
            if (adm != null) {
                adm.setMicrophoneMute(mute);
            }
        });
    }

    /**
     * Logs on the caller's thread and opens the chosen module's microphone on the worker thread.
     */
    public void openMicrophone(boolean isSub) {
        HiCloudLog.d(TAG, "openMicrophone sub:" + isSub);
        peerConnectionThread.postRunnable(() -> {
            HiCloudAudioDeviceModule adm = PeerConnectionManager.this.getAdmByIndex(isSub ? 1 : 0);
            if (adm != null) {
                adm.openMicrophone();
            }
        });
    }

    /**
     * Mirrors openMicrophone, closing the chosen module's microphone on the worker thread.
     */
    public void closeMicrophone(boolean isSub) {
        HiCloudLog.d(TAG, "closeMicrophone sub:" + isSub);
        peerConnectionThread.postRunnable(() -> {
            HiCloudAudioDeviceModule adm = PeerConnectionManager.this.getAdmByIndex(isSub ? 1 : 0);
            if (adm != null) {
                adm.closeMicrophone();
            }
        });
    }
}
