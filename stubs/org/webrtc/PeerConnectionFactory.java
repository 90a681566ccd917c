// Stand-in for WebRTC's Java API (org.webrtc, with the vendor fork's audio options and list of
// audio device modules): the factory of sources, tracks and peer connections. There is no native
// engine on this host; the factory runs the connections' callbacks on one signaling thread and
// drives the audio device modules (recording while a connection sends audio, playout while it
// receives audio) through their native side, audio.NativeAudioDevice.
package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.NativeAudioDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnectionFactory {
    private static volatile boolean initialized;
    private static volatile String fieldTrials = "";

    public static class InitializationOptions {
        final Context applicationContext;
        final String fieldTrials;
        final Loggable loggable;
        final Logging.Severity loggableSeverity;

        private InitializationOptions(Context context, String fieldTrials, Loggable loggable, Logging.Severity severity) {
            this.applicationContext = context;
            this.fieldTrials = fieldTrials;
            this.loggable = loggable;
            this.loggableSeverity = severity;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        public static class Builder {
            private final Context applicationContext;
            private String fieldTrials = "";
            private Loggable loggable;
            private Logging.Severity severity = Logging.Severity.LS_INFO;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public Builder setFieldTrials(String fieldTrials) {
                this.fieldTrials = fieldTrials;
                return this;
            }

            /**
             * The flag is ignored in this stub, unlike WebRTC, where the builder keeps it and
             * initialize starts the internal tracer when it is true.
             */
            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            /**
             * The name is ignored in this stub, unlike WebRTC, which loads the native library
             * under this name during initialize.
             */
            public Builder setNativeLibraryName(String name) {
                return this;
            }

            public Builder setInjectableLogger(Loggable loggable, Logging.Severity severity) {
                this.loggable = loggable;
                this.severity = severity;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(applicationContext, fieldTrials, loggable, severity);
            }
        }
    }

    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }

    public static class Builder {
        private Options options;
        private List<AudioDeviceModule> audioDeviceModules = new ArrayList<>();
        private VideoEncoderFactory encoderFactory;
        private VideoDecoderFactory decoderFactory;

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        /** Vendor fork: one module per index of RTCConfiguration.audioDeviceModuleIndex. */
        public Builder setAudioDeviceModule(List<? extends AudioDeviceModule> modules) {
            this.audioDeviceModules = new ArrayList<>(modules);
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
            this.encoderFactory = factory;
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
            this.decoderFactory = factory;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
            }
            // The Options passed to setOptions are dropped here, so networkIgnoreMask,
            // disableEncryption and disableNetworkMonitor have no effect in this stub, unlike
            // WebRTC, which hands them to the native factory.
            return new PeerConnectionFactory(audioDeviceModules, encoderFactory, decoderFactory);
        }
    }

    /**
     * In this stub, initialize only records the field trials and the injected logger and never
     * uses applicationContext, unlike WebRTC, which also stores the Android context and loads and
     * initializes the native library.
     */
    public static void initialize(InitializationOptions options) {
        fieldTrials = options.fieldTrials;
        if (options.loggable != null) {
            Logging.injectLoggable(options.loggable, options.loggableSeverity);
        }
        initialized = true;
    }

    /**
     * In this stub the string is only stored, unlike WebRTC, which passes it to the native field
     * trial registry.
     */
    public static void initializeFieldTrials(String trials) {
        fieldTrials = trials;
    }

    /**
     * This body is empty in this stub, as is shutdownInternalTracer below, unlike WebRTC, where
     * both stop or shut down the native internal tracer.
     */
    public static void stopInternalTracingCapture() {
    }

    public static void shutdownInternalTracer() {
    }

    public static Builder builder() {
        return new Builder();
    }

    private final List<AudioDeviceModule> audioDeviceModules;
    private final VideoEncoderFactory encoderFactory;
    private final VideoDecoderFactory decoderFactory;
    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "signaling_thread"));
    private final List<PeerConnection> connections = new ArrayList<>();
    private final Map<VideoTrack, VideoSource> trackSources = new WeakHashMap<>();
    private final int[] recordingUsers;
    private final int[] playoutUsers;
    private boolean musicMode;
    private final Map<Integer, Integer> audioOptions = new java.util.HashMap<>();
    private boolean efbControlDetected;
    private boolean disposed;

    private PeerConnectionFactory(List<AudioDeviceModule> modules, VideoEncoderFactory encoderFactory,
            VideoDecoderFactory decoderFactory) {
        this.audioDeviceModules = modules;
        this.encoderFactory = encoderFactory;
        this.decoderFactory = decoderFactory;
        this.recordingUsers = new int[modules.size()];
        this.playoutUsers = new int[modules.size()];
    }

    void post(Runnable task) {
        synchronized (this) {
            if (disposed) {
                return;
            }
            signalingThread.execute(task);
        }
    }

    VideoCodecInfo[] sendCodecs() {
        VideoCodecInfo[] codecs = encoderFactory != null ? encoderFactory.getSupportedCodecs() : null;
        if (codecs == null || codecs.length == 0) {
            codecs = new VideoCodecInfo[] {new VideoCodecInfo("VP8", new java.util.HashMap<>())};
        }
        return codecs;
    }

    synchronized VideoSource sourceOf(VideoTrack track) {
        return trackSources.get(track);
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        PeerConnection connection = new PeerConnection(this, rtcConfig, observer);
        synchronized (this) {
            connections.add(connection);
        }
        return connection;
    }

    synchronized void removeConnection(PeerConnection connection) {
        connections.remove(connection);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource(isScreencast);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id, source);
        synchronized (this) {
            trackSources.put(track, source);
        }
        return track;
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(constraints);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id, source);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    /** Vendor fork: music mode keeps the audio processing from treating music as noise. */
    public synchronized void musicModeEnable(boolean enable) {
        musicMode = enable;
    }

    /** Vendor fork: an audio processing option by id. */
    public synchronized void setRtcAudioOption(int option, int value) {
        audioOptions.put(option, value);
    }

    /** Vendor fork: whether the echo/feedback detector found acoustic feedback since the reset. */
    public synchronized boolean getEfbControlDetectResult() {
        return efbControlDetected;
    }

    public synchronized void resetEfbControlState() {
        efbControlDetected = false;
    }

    private NativeAudioDevice device(int index) {
        if (index < 0 || index >= audioDeviceModules.size()) {
            return null;
        }
        return NativeAudioDevice.of(audioDeviceModules.get(index).getNativeAudioDeviceModulePointer());
    }

    void startRecording(int index) {
        NativeAudioDevice device;
        synchronized (this) {
            device = index < recordingUsers.length && recordingUsers[index]++ == 0 ? device(index) : null;
        }
        if (device != null) {
            device.startRecording();
        }
    }

    void stopRecording(int index) {
        NativeAudioDevice device;
        synchronized (this) {
            device = index < recordingUsers.length && recordingUsers[index] > 0 && --recordingUsers[index] == 0 ? device(index) : null;
        }
        if (device != null) {
            device.stopRecording();
        }
    }

    void startPlayout(int index) {
        NativeAudioDevice device;
        synchronized (this) {
            device = index < playoutUsers.length && playoutUsers[index]++ == 0 ? device(index) : null;
        }
        if (device != null) {
            device.startPlayout();
        }
    }

    void stopPlayout(int index) {
        NativeAudioDevice device;
        synchronized (this) {
            device = index < playoutUsers.length && playoutUsers[index] > 0 && --playoutUsers[index] == 0 ? device(index) : null;
        }
        if (device != null) {
            device.stopPlayout();
        }
    }

    double recordedLevel(int index) {
        NativeAudioDevice device = device(index);
        return device == null ? 0.0 : device.recordedLevel();
    }

    public void dispose() {
        List<PeerConnection> open;
        synchronized (this) {
            open = new ArrayList<>(connections);
        }
        for (PeerConnection connection : open) {
            connection.dispose();
        }
        synchronized (this) {
            disposed = true;
            signalingThread.shutdown();
        }
    }
}
