// Stand-in for WebRTC's Java API (org.webrtc, with the vendor fork's recorder and simple audio
// statistics): a peer connection. It writes a plan-B offer from its senders and the encoder
// factory's codecs, applies local and remote descriptions, gathers one host candidate, and is
// connected once the remote description brings a candidate. Tracks that the remote side sends are
// announced through onAddTrack; while connected the remote video tracks get frames of the size
// and rate that the remote description gives (a=imageattr, a=framerate), and every sender and
// receiver counts its packets for getStats. A remote audio track's level is the one its sender
// (the connection's sender of that ssrc, in this process) now sends.
package org.webrtc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { RSA, ECDSA }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onConnectionChange(PeerConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            List<String> urls = new ArrayList<>();
            urls.add(url);
            return new Builder(urls);
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "]";
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public boolean disableIpv6;
        public boolean disableIPv6OnWifi;
        public boolean pruneTurnPorts;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public Boolean enableDtlsSrtp;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public boolean enableCpuOveruseDetection = true;
        public int audioJitterBufferMaxPackets = 50;
        /** Vendor fork: which of the factory's audio device modules this connection uses. */
        public int audioDeviceModuleIndex;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final Pattern IMAGEATTR = Pattern.compile("a=imageattr:\\S+ send \\[x=(\\d+),y=(\\d+)\\]");
    private static final Pattern FRAMERATE = Pattern.compile("a=framerate:(\\d+)");
    private static final Pattern ICE_UFRAG = Pattern.compile("a=ice-ufrag:(\\S+)");
    /** The video size each remote end now sends, by the ICE ufrag of its transport. */
    private static final Map<String, int[]> REMOTE_VIDEO_SIZE = new java.util.concurrent.ConcurrentHashMap<>();
    /** Every open connection's senders, by their first ssrc: what the far end receives on it. */
    private static final Map<Long, RtpSender> SENDERS = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Pattern SSRC_MSID = Pattern.compile("a=ssrc:(\\d+) msid:(\\S+) (\\S+)");
    private static final Random RANDOM = new Random();
    private static final int MAX_SIMULCAST_LAYERS = 3;

    private final PeerConnectionFactory factory;
    private final RTCConfiguration config;
    private final Observer observer;
    private final List<RtpSender> senders = new ArrayList<>();
    private final List<RtpReceiver> receivers = new ArrayList<>();
    private final Map<RtpReceiver, int[]> remoteVideoFormat = new HashMap<>();
    private final String iceUfrag = randomToken(4);
    private final String icePwd = randomToken(24);
    private final int localPort = 50000 + RANDOM.nextInt(10000);
    private SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private PeerConnectionState connectionState = PeerConnectionState.NEW;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private int offerVersion = 1;
    private final long sessionId = Math.abs(RANDOM.nextLong() % 1000000000000L);
    private ScheduledExecutorService media;
    private boolean disposed;
    private File recordFile;
    private long connectedAtMs;

    /**
     * The network side: the remote end of this ICE ufrag switched what it sends to this size (an
     * SFU forwarding another simulcast layer, with no renegotiation).
     */
    public static void remoteVideoSize(String iceUfrag, int width, int height) {
        REMOTE_VIDEO_SIZE.put(iceUfrag, new int[] {width, height});
    }

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration config, Observer observer) {
        this.factory = factory;
        this.config = config;
        this.observer = observer;
    }

    private static String randomToken(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static long randomSsrc() {
        return 1 + (RANDOM.nextLong() & 0x7fffffffL);
    }

    public synchronized SignalingState signalingState() {
        return signalingState;
    }

    public IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    public synchronized PeerConnectionState connectionState() {
        return connectionState;
    }

    public synchronized SessionDescription getLocalDescription() {
        return localDescription;
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public RtpSender createSender(String kind, String streamId) {
        synchronized (this) {
            if (disposed) {
                return null;
            }
            int layers = MAX_SIMULCAST_LAYERS;
            long[] ssrcs = new long[layers];
            for (int i = 0; i < layers; i++) {
                ssrcs[i] = randomSsrc();
            }
            RtpSender sender = new RtpSender(kind + senders.size(), kind, streamId, ssrcs);
            senders.add(sender);
            SENDERS.put(ssrcs[0], sender);
            return sender;
        }
    }

    public synchronized List<RtpSender> getSenders() {
        return new ArrayList<>(senders);
    }

    public synchronized List<RtpReceiver> getReceivers() {
        return new ArrayList<>(receivers);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        factory.post(() -> {
            String sdp;
            synchronized (this) {
                if (disposed) {
                    sdpObserver.onCreateFailure("PeerConnection is closed");
                    return;
                }
                sdp = buildOffer(constraints);
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp));
        });
    }

    private String buildOffer(MediaConstraints constraints) {
        boolean receiveAudio = "true".equals(constraints.find("OfferToReceiveAudio"));
        boolean receiveVideo = "true".equals(constraints.find("OfferToReceiveVideo"));
        int layers = 1;
        String simulcast = constraints.find("googNumSimulcastLayers");
        if (simulcast != null) {
            layers = Math.max(1, Math.min(Integer.parseInt(simulcast), MAX_SIMULCAST_LAYERS));
        }
        RtpSender audioSender = null;
        RtpSender videoSender = null;
        for (RtpSender sender : senders) {
            if ("audio".equals(sender.kind()) && audioSender == null) audioSender = sender;
            if ("video".equals(sender.kind()) && videoSender == null) videoSender = sender;
        }
        List<String> mids = new ArrayList<>();
        if (audioSender != null || receiveAudio) mids.add("audio");
        if (videoSender != null || receiveVideo) mids.add("video");
        String streamId = videoSender != null ? videoSender.streamId()
                : audioSender != null ? audioSender.streamId() : "";

        // The offer takes this plan-B form (mids "audio" and "video", msid on a=ssrc lines) even
        // when config.sdpSemantics is UNIFIED_PLAN; there WebRTC writes one m-section per
        // transceiver.
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n");
        sb.append("o=- ").append(sessionId).append(' ').append(offerVersion++).append(" IN IP4 127.0.0.1\r\n");
        sb.append("s=-\r\n");
        sb.append("t=0 0\r\n");
        // This stub writes a BUNDLE group only under MAXBUNDLE; WebRTC offers a BUNDLE group under
        // every bundle policy.
        if (config.bundlePolicy == BundlePolicy.MAXBUNDLE && !mids.isEmpty()) {
            sb.append("a=group:BUNDLE ").append(String.join(" ", mids)).append("\r\n");
        }
        sb.append("a=msid-semantic: WMS").append(streamId.isEmpty() ? "" : " " + streamId).append("\r\n");
        if (mids.contains("audio")) {
            appendMedia(sb, "audio", audioSender, receiveAudio, 1,
                    new String[] {"111 opus/48000/2", "0 PCMU/8000", "8 PCMA/8000"});
        }
        if (mids.contains("video")) {
            appendMedia(sb, "video", videoSender, receiveVideo, layers, videoCodecs());
        }
        return sb.toString();
    }

    /** Payload types for the encoder factory's codecs, each with its rtx. */
    private String[] videoCodecs() {
        List<String> list = new ArrayList<>();
        int pt = 96;
        for (VideoCodecInfo info : factory.sendCodecs()) {
            list.add(pt + " " + info.name + "/90000");
            list.add((pt + 1) + " rtx/90000 apt=" + pt);
            pt += 2;
        }
        return list.toArray(new String[0]);
    }

    private void appendMedia(StringBuilder sb, String kind, RtpSender sender, boolean receive,
            int layers, String[] codecs) {
        boolean send = sender != null && sender.track() != null;
        String direction = send && receive ? "sendrecv" : send ? "sendonly" : receive ? "recvonly" : "inactive";
        StringBuilder pts = new StringBuilder();
        for (String codec : codecs) {
            pts.append(' ').append(codec.substring(0, codec.indexOf(' ')));
        }
        sb.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF").append(pts).append("\r\n");
        sb.append("c=IN IP4 0.0.0.0\r\n");
        sb.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
        sb.append("a=ice-ufrag:").append(iceUfrag).append("\r\n");
        sb.append("a=ice-pwd:").append(icePwd).append("\r\n");
        sb.append("a=ice-options:trickle\r\n");
        sb.append("a=setup:actpass\r\n");
        sb.append("a=mid:").append(kind).append("\r\n");
        sb.append("a=").append(direction).append("\r\n");
        sb.append("a=rtcp-mux\r\n");
        for (String codec : codecs) {
            String[] parts = codec.split(" ");
            sb.append("a=rtpmap:").append(parts[0]).append(' ').append(parts[1]).append("\r\n");
            if (parts.length > 2) {
                sb.append("a=fmtp:").append(parts[0]).append(' ').append(parts[2]).append("\r\n");
            }
        }
        if (sender != null) {
            MediaStreamTrack track = sender.track();
            String trackId = track != null ? track.id() : sender.streamId() + kind;
            String cname = iceUfrag + "cname";
            List<Long> ssrcs = new ArrayList<>();
            if ("video".equals(kind)) {
                StringBuilder sim = new StringBuilder("a=ssrc-group:SIM");
                for (int i = 0; i < layers; i++) {
                    sim.append(' ').append(sender.ssrcs[i]);
                }
                if (layers > 1) {
                    sb.append(sim).append("\r\n");
                }
                for (int i = 0; i < layers; i++) {
                    // Here the rtx ssrc is always the primary ssrc plus one; WebRTC draws rtx
                    // ssrcs at random.
                    long rtx = sender.ssrcs[i] + 1;
                    sb.append("a=ssrc-group:FID ").append(sender.ssrcs[i]).append(' ').append(rtx).append("\r\n");
                    ssrcs.add(sender.ssrcs[i]);
                    ssrcs.add(rtx);
                }
                if (sender.track() instanceof VideoTrack) {
                    VideoSource source = factory.sourceOf((VideoTrack) sender.track());
                    if (source != null && source.lastWidth() > 0) {
                        sb.append("a=imageattr:* send [x=").append(source.lastWidth())
                                .append(",y=").append(source.lastHeight()).append("]\r\n");
                    }
                }
            } else {
                ssrcs.add(sender.ssrcs[0]);
            }
            for (long ssrc : ssrcs) {
                sb.append("a=ssrc:").append(ssrc).append(" cname:").append(cname).append("\r\n");
                sb.append("a=ssrc:").append(ssrc).append(" msid:").append(sender.streamId()).append(' ').append(trackId).append("\r\n");
            }
        }
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        factory.post(() -> {
            synchronized (this) {
                if (disposed) {
                    sdpObserver.onSetFailure("PeerConnection is closed");
                    return;
                }
                localDescription = sdp;
                for (RtpSender sender : senders) {
                    int layers = 1;
                    if ("video".equals(sender.kind())) {
                        layers = countSimulcastLayers(sdp.description);
                    }
                    sender.negotiate(layers);
                }
            }
            // Every description that is not an offer leads to STABLE here; WebRTC moves to
            // HAVE_LOCAL_PRANSWER for a pranswer and reaches STABLE only from HAVE_REMOTE_OFFER.
            changeSignaling(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            gatherCandidates();
        });
    }

    private static int countSimulcastLayers(String sdp) {
        for (String line : sdp.split("\r\n")) {
            if (line.startsWith("a=ssrc-group:SIM ")) {
                return line.split(" ").length - 1;
            }
        }
        return 1;
    }

    private void gatherCandidates() {
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        // WebRTC gathers candidates from the host's interfaces and any ICE servers; this stub
        // reports a single loopback host candidate on a random local port, always tagged with mid
        // "audio" and index 0.
        IceCandidate candidate = new IceCandidate("audio", 0, "candidate:1 1 udp 2122260223 127.0.0.1 "
                + localPort + " typ host generation 0 ufrag " + iceUfrag);
        observer.onIceCandidate(candidate);
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        maybeConnect();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        factory.post(() -> {
            List<RtpReceiver> added = new ArrayList<>();
            Map<RtpReceiver, MediaStream> streams = new HashMap<>();
            synchronized (this) {
                if (disposed) {
                    sdpObserver.onSetFailure("PeerConnection is closed");
                    return;
                }
                // This stub only checks that the text starts with "v=0"; WebRTC parses the whole
                // SDP and rejects malformed lines.
                if (sdp == null || sdp.description == null || !sdp.description.startsWith("v=0")) {
                    sdpObserver.onSetFailure("Failed to parse SessionDescription.");
                    return;
                }
                remoteDescription = sdp;
                for (String section : sdp.description.split("(?=\r\nm=)")) {
                    RtpReceiver receiver = addRemoteTrack(section, streams);
                    if (receiver != null) {
                        added.add(receiver);
                    }
                }
            }
            // A remote offer leaves this stub in STABLE; WebRTC moves to HAVE_REMOTE_OFFER until a
            // local answer is set.
            changeSignaling(SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            for (RtpReceiver receiver : added) {
                observer.onAddTrack(receiver, new MediaStream[] {streams.get(receiver)});
            }
            maybeConnect();
        });
    }

    /** A remote m-section that sends media with an ssrc and msid becomes a remote track. */
    private RtpReceiver addRemoteTrack(String section, Map<RtpReceiver, MediaStream> streams) {
        String body = section.trim();
        if (!body.startsWith("m=")) {
            return null;
        }
        boolean video = body.startsWith("m=video");
        if (!body.contains("a=sendrecv") && !body.contains("a=sendonly")) {
            return null;
        }
        Matcher msid = SSRC_MSID.matcher(body);
        if (!msid.find()) {
            return null;
        }
        long ssrc = Long.parseLong(msid.group(1));
        for (RtpReceiver existing : receivers) {
            if (existing.ssrc == ssrc) {
                return null;
            }
        }
        MediaStream stream = new MediaStream(msid.group(2));
        MediaStreamTrack track;
        if (video) {
            VideoTrack videoTrack = new VideoTrack(msid.group(3), null);
            stream.addTrack(videoTrack);
            track = videoTrack;
        } else {
            AudioTrack audioTrack = new AudioTrack(msid.group(3), null);
            stream.addTrack(audioTrack);
            track = audioTrack;
        }
        RtpReceiver receiver = new RtpReceiver(track.kind() + receivers.size(), track, ssrc);
        receivers.add(receiver);
        streams.put(receiver, stream);
        if (video) {
            Matcher size = IMAGEATTR.matcher(body);
            Matcher rate = FRAMERATE.matcher(body);
            if (size.find()) {
                int fps = rate.find() ? Integer.parseInt(rate.group(1)) : 15;
                remoteVideoFormat.put(receiver, new int[] {Integer.parseInt(size.group(1)),
                        Integer.parseInt(size.group(2)), Math.max(1, fps)});
            }
        }
        return receiver;
    }

    private void changeSignaling(SignalingState state) {
        synchronized (this) {
            if (signalingState == state || disposed) {
                return;
            }
            signalingState = state;
        }
        observer.onSignalingChange(state);
    }

    /** Connected once both descriptions are applied and the remote one carries a candidate. */
    private void maybeConnect() {
        synchronized (this) {
            if (disposed || localDescription == null || remoteDescription == null
                    || iceConnectionState == IceConnectionState.CONNECTED
                    || iceConnectionState == IceConnectionState.CHECKING && !remoteDescription.description.contains("a=candidate:")) {
                return;
            }
        }
        setIceState(IceConnectionState.CHECKING);
        setConnectionState(PeerConnectionState.CONNECTING);
        synchronized (this) {
            // WebRTC reaches CONNECTED through ICE connectivity checks between candidate pairs;
            // this stub connects as soon as the remote SDP text contains "a=candidate:", and
            // otherwise stays in CHECKING.
            if (!remoteDescription.description.contains("a=candidate:")) {
                return;
            }
        }
        setIceState(IceConnectionState.CONNECTED);
        setConnectionState(PeerConnectionState.CONNECTED);
        startMedia();
    }

    private void setIceState(IceConnectionState state) {
        synchronized (this) {
            if (iceConnectionState == state) {
                return;
            }
            iceConnectionState = state;
        }
        observer.onIceConnectionChange(state);
        if (state == IceConnectionState.CONNECTED) {
            observer.onIceConnectionReceivingChange(true);
        }
    }

    private void setConnectionState(PeerConnectionState state) {
        synchronized (this) {
            if (connectionState == state) {
                return;
            }
            connectionState = state;
        }
        observer.onConnectionChange(state);
    }

    private synchronized void startMedia() {
        if (media != null || disposed) {
            return;
        }
        connectedAtMs = System.currentTimeMillis();
        for (RtpSender sender : senders) {
            sender.setSending(true);
            if ("audio".equals(sender.kind())) {
                factory.startRecording(config.audioDeviceModuleIndex);
            }
        }
        media = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "pc-media"));
        media.scheduleAtFixedRate(this::audioTick, 0, 20, TimeUnit.MILLISECONDS);
        for (Map.Entry<RtpReceiver, int[]> entry : remoteVideoFormat.entrySet()) {
            RtpReceiver receiver = entry.getKey();
            int[] format = entry.getValue();
            media.scheduleAtFixedRate(() -> videoTick(receiver, format[0], format[1]), 0,
                    1000 / format[2], TimeUnit.MILLISECONDS);
        }
        for (RtpReceiver receiver : receivers) {
            if (receiver.track() instanceof AudioTrack) {
                factory.startPlayout(config.audioDeviceModuleIndex);
            }
        }
    }

    private void audioTick() {
        List<RtpSender> sendersNow;
        List<RtpReceiver> receiversNow;
        synchronized (this) {
            sendersNow = new ArrayList<>(senders);
            receiversNow = new ArrayList<>(receivers);
        }
        double level = factory.recordedLevel(config.audioDeviceModuleIndex);
        for (RtpSender sender : sendersNow) {
            if ("audio".equals(sender.kind())) {
                sender.countAudioPacket(level);
            }
        }
        for (RtpReceiver receiver : receiversNow) {
            if (receiver.track() instanceof AudioTrack) {
                receiver.packetArrived(80);
            }
        }
    }

    /** One remote video frame: black, of the size the remote end sends now. */
    private void videoTick(RtpReceiver receiver, int width, int height) {
        VideoTrack track = (VideoTrack) receiver.track();
        Matcher ufrag = ICE_UFRAG.matcher(remoteDescription.description);
        int[] size = ufrag.find() ? REMOTE_VIDEO_SIZE.get(ufrag.group(1)) : null;
        if (size != null) {
            width = size[0];
            height = size[1];
        }
        // The remote frame is made up here: a black I420 picture with zero luma and chroma at 128,
        // not a frame decoded from the network as in WebRTC.
        JavaI420Buffer buffer = JavaI420Buffer.allocate(width, height);
        ByteBuffer u = buffer.getDataU();
        ByteBuffer v = buffer.getDataV();
        while (u.hasRemaining()) u.put((byte) 128);
        while (v.hasRemaining()) v.put((byte) 128);
        VideoFrame frame = new VideoFrame(buffer, 0, System.nanoTime());
        receiver.packetArrived(width * height / 50);
        synchronized (receiver) {
            receiver.framesReceived++;
            receiver.frameWidth = width;
            receiver.frameHeight = height;
        }
        writeRecord(width * height / 50);
        track.deliver(frame);
        frame.release();
    }

    /** Vendor fork: records the received media to a file; 0 on success. */
    public synchronized int startRecorder(String path, int quality) {
        if (disposed || path == null || recordFile != null) {
            return -1;
        }
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            new FileOutputStream(file).close();
        } catch (IOException e) {
            return -1;
        }
        recordFile = file;
        return 0;
    }

    public synchronized int stopRecorder() {
        if (recordFile == null) {
            return -1;
        }
        recordFile = null;
        return 0;
    }

    private void writeRecord(int bytes) {
        File file;
        synchronized (this) {
            file = recordFile;
        }
        if (file != null) {
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write(new byte[bytes]);
            } catch (IOException ignored) {
            }
        }
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        factory.post(() -> callback.onStatsDelivered(buildStats()));
    }

    /** Vendor fork: the audio levels alone. */
    public void getSimpleAudioStats(RTCStatsCollectorCallback callback) {
        factory.post(() -> {
            long now = System.currentTimeMillis() * 1000;
            Map<String, RTCStats> map = new HashMap<>();
            double level = factory.recordedLevel(config.audioDeviceModuleIndex);
            synchronized (this) {
                for (RtpSender sender : senders) {
                    if ("audio".equals(sender.kind()) && sender.track() != null) {
                        Map<String, Object> m = new HashMap<>();
                        m.put("kind", "audio");
                        m.put("audioLevel", level);
                        map.put("RTCAudioSource_" + sender.id(), new RTCStats(now, "media-source", "RTCAudioSource_" + sender.id(), m));
                    }
                }
                for (RtpReceiver receiver : receivers) {
                    if (receiver.track() instanceof AudioTrack) {
                        Map<String, Object> m = new HashMap<>();
                        m.put("kind", "audio");
                        m.put("audioLevel", receivedLevel(receiver));
                        map.put("RTCMediaStreamTrack_receiver_" + receiver.id(), new RTCStats(now, "track", "RTCMediaStreamTrack_receiver_" + receiver.id(), m));
                    }
                }
            }
            callback.onSimpleAudioStatsDelivered(new RTCStatsReport(now, map));
        });
    }

    /**
     * WebRTC fills these reports from the live transport; here they come from this stub's own
     * counters, with fixed values such as zero loss, jitter and FIR/PLI/NACK counts and a
     * round-trip time of 0.001.
     */
    private synchronized RTCStatsReport buildStats() {
        long now = System.currentTimeMillis() * 1000;
        double seconds = Math.max(0.001, (System.currentTimeMillis() - connectedAtMs) / 1000.0);
        Map<String, RTCStats> map = new HashMap<>();
        for (RtpSender sender : senders) {
            boolean video = "video".equals(sender.kind());
            String codecId = "RTCCodec_" + sender.id();
            Map<String, Object> codec = new HashMap<>();
            codec.put("mimeType", video ? "video/" + firstCodecName() : "audio/opus");
            codec.put("clockRate", video ? 90000L : 48000L);
            map.put(codecId, new RTCStats(now, "codec", codecId, codec));
            String trackId = "RTCMediaStreamTrack_sender_" + sender.id();
            String sourceId = "RTCMediaSource_" + sender.id();
            String outId = "RTCOutboundRTP" + (video ? "Video" : "Audio") + "Stream_" + sender.ssrcs[0];
            Map<String, Object> out = new HashMap<>();
            Map<String, Object> track = new HashMap<>();
            Map<String, Object> source = new HashMap<>();
            synchronized (sender) {
                out.put("ssrc", sender.ssrcs[0]);
                out.put("codecId", codecId);
                out.put("trackId", trackId);
                out.put("mediaSourceId", sourceId);
                out.put("mediaType", sender.kind());
                out.put("kind", sender.kind());
                out.put("bytesSent", BigInteger.valueOf(sender.bytesSent));
                out.put("packetsSent", sender.packetsSent);
                out.put("firstPktSentTime", BigInteger.valueOf(sender.firstPacketSentMs));
                track.put("kind", sender.kind());
                source.put("kind", sender.kind());
                if (video) {
                    out.put("totalEncodeTime", sender.framesSent * 0.005);
                    out.put("firCount", 0L);
                    out.put("pliCount", 0L);
                    out.put("nackCount", 0L);
                    track.put("framesSent", sender.framesSent);
                    track.put("frameWidth", (long) sender.lastFrameWidth);
                    track.put("frameHeight", (long) sender.lastFrameHeight);
                    track.put("framesPerSecond", sender.framesSent / seconds);
                    source.put("framesPerSecond", (long) (sender.framesSent / seconds));
                    out.put("subStreams", subStreams(sender, seconds));
                } else {
                    double level = factory.recordedLevel(config.audioDeviceModuleIndex);
                    source.put("audioLevel", level);
                    track.put("apm_input_noise", level);
                    track.put("apm_output_noise", level);
                    track.put("residual_echo_likelihood", 0.0);
                    track.put("residual_echo_likelihood_recent_max", 0.0);
                }
                if (video && sender.track() != null) {
                    long target = 0;
                    for (int i = 0; i < sender.activeLayers(); i++) {
                        Integer max = sender.getParameters().encodings.get(i).maxBitrateBps;
                        target += max == null ? 0 : max;
                    }
                    long actual = (long) (sender.bytesSent * 8 / seconds);
                    Map<String, Object> bandwidth = new HashMap<>();
                    bandwidth.put("availableSendBandwidth", target);
                    bandwidth.put("targetEncBitrate", target);
                    bandwidth.put("actualEncBitrate", actual);
                    bandwidth.put("transmitBitrate", actual);
                    bandwidth.put("retransmitBitrate", 0L);
                    bandwidth.put("sendRemb", BigInteger.valueOf(target));
                    map.put("bweforvideo", new RTCStats(now, "send-bandwidth", "bweforvideo", bandwidth));
                }
            }
            map.put(outId, new RTCStats(now, "outbound-rtp", outId, out));
            if (sender.track() != null) {
                map.put(trackId, new RTCStats(now, "track", trackId, track));
                map.put(sourceId, new RTCStats(now, "media-source", sourceId, source));
            }
            Map<String, Object> remote = new HashMap<>();
            remote.put("localId", outId);
            remote.put("packetsLost", 0);
            remote.put("roundTripTime", 0.001);
            remote.put("jitter", 0.0);
            remote.put("kind", sender.kind());
            String remoteId = "RTCRemoteInboundRtp" + sender.ssrcs[0];
            map.put(remoteId, new RTCStats(now, "remote-inbound-rtp", remoteId, remote));
        }
        for (RtpReceiver receiver : receivers) {
            boolean video = receiver.track() instanceof VideoTrack;
            String kind = video ? "video" : "audio";
            String codecId = "RTCCodec_" + receiver.id();
            Map<String, Object> codec = new HashMap<>();
            codec.put("mimeType", video ? "video/" + firstCodecName() : "audio/opus");
            codec.put("clockRate", video ? 90000L : 48000L);
            map.put(codecId, new RTCStats(now, "codec", codecId, codec));
            String trackId = "RTCMediaStreamTrack_receiver_" + receiver.id();
            String inId = "RTCInboundRTP" + (video ? "Video" : "Audio") + "Stream_" + receiver.ssrc;
            Map<String, Object> in = new HashMap<>();
            Map<String, Object> track = new HashMap<>();
            synchronized (receiver) {
                in.put("ssrc", receiver.ssrc);
                in.put("codecId", codecId);
                in.put("trackId", trackId);
                in.put("mediaType", kind);
                in.put("kind", kind);
                in.put("bytesReceived", BigInteger.valueOf(receiver.bytesReceived));
                in.put("packetsReceived", receiver.packetsReceived);
                in.put("packetsLost", 0);
                in.put("jitter", 0.0);
                track.put("kind", kind);
                if (video) {
                    long fps = (long) (receiver.framesReceived / seconds);
                    in.put("firCount", 0L);
                    in.put("pliCount", 0L);
                    in.put("nackCount", 0L);
                    in.put("decodeTimeMs", BigInteger.valueOf(receiver.framesReceived));
                    track.put("framesReceived", receiver.framesReceived);
                    track.put("frameWidth", (long) receiver.frameWidth);
                    track.put("frameHeight", (long) receiver.frameHeight);
                    track.put("receiveFps", fps);
                    track.put("decodingFps", fps);
                    track.put("renderFps", fps);
                    track.put("framesPerSecond", (double) fps);
                } else {
                    track.put("audioLevel", receivedLevel(receiver));
                    track.put("interruptionCount", 0L);
                    track.put("totalInterruptionDuration", 0.0);
                    track.put("totalSamplesDuration", receiver.packetsReceived * 0.02);
                }
                track.put("currentDelaySec", 0.0);
                track.put("jitterBufferSec", 0.0);
            }
            map.put(inId, new RTCStats(now, "inbound-rtp", inId, in));
            map.put(trackId, new RTCStats(now, "track", trackId, track));
        }
        return new RTCStatsReport(now, map);
    }

    /** The level of a remote audio track: what its sender sends, while this connection is up. */
    private double receivedLevel(RtpReceiver receiver) {
        RtpSender from = media == null ? null : SENDERS.get(receiver.ssrc);
        return from == null ? 0.0 : from.audioLevel();
    }

    /** Vendor fork: the simulcast layers of a video sender, as a JSON array. */
    private static String subStreams(RtpSender sender, double seconds) {
        StringBuilder sb = new StringBuilder("[");
        int layers = sender.getParameters().encodings.size();
        int active = sender.activeLayers();
        for (int i = 0; i < layers; i++) {
            RtpParameters.Encoding e = sender.getParameters().encodings.get(i);
            double scale = e.scaleResolutionDownBy == null ? 1.0 : e.scaleResolutionDownBy;
            boolean on = i < active && sender.framesSent > 0;
            long width = on ? (long) (sender.lastFrameWidth / scale) : 0;
            long height = on ? (long) (sender.lastFrameHeight / scale) : 0;
            long bytes = on ? sender.bytesSent / active : 0;
            long packets = on ? sender.packetsSent / active : 0;
            long frames = on ? sender.framesSent : 0;
            if (i > 0) {
                sb.append(',');
            }
            sb.append("{\"ssrc\":").append(e.ssrc).append(",\"width\":").append(width)
                    .append(",\"height\":").append(height).append(",\"frames\":").append(frames)
                    .append(",\"key_frames\":").append(frames > 0 ? 1 : 0).append(",\"bytes_sent\":").append(bytes)
                    .append(",\"packets_sent\":").append(packets).append(",\"packets_lost\":0,\"padding_bytes\":0")
                    .append(",\"send_delay_ms\":0,\"fir\":0,\"pli\":0,\"nack\":0,\"total_bps\":")
                    .append((long) (bytes * 8 / seconds)).append(",\"retransmit_bps\":0,\"fraction_lost\":0")
                    .append(",\"jitter\":0,\"rtt\":1}");
        }
        return sb.append(']').toString();
    }

    private String firstCodecName() {
        VideoCodecInfo[] codecs = factory.sendCodecs();
        return codecs.length > 0 ? codecs[0].name : "VP8";
    }

    public void dispose() {
        List<RtpSender> oldSenders;
        boolean hadAudioSender = false;
        boolean hadAudioReceiver = false;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            if (media != null) {
                media.shutdownNow();
                media = null;
                for (RtpSender sender : senders) {
                    hadAudioSender |= "audio".equals(sender.kind());
                }
                for (RtpReceiver receiver : receivers) {
                    hadAudioReceiver |= receiver.track() instanceof AudioTrack;
                }
            }
            oldSenders = new ArrayList<>(senders);
            senders.clear();
            for (RtpReceiver receiver : receivers) {
                receiver.track().dispose();
            }
            receivers.clear();
            signalingState = SignalingState.CLOSED;
            iceConnectionState = IceConnectionState.CLOSED;
            connectionState = PeerConnectionState.CLOSED;
            recordFile = null;
        }
        for (RtpSender sender : oldSenders) {
            SENDERS.remove(sender.ssrcs[0]);
            sender.dispose();
        }
        if (hadAudioSender) {
            factory.stopRecording(config.audioDeviceModuleIndex);
        }
        if (hadAudioReceiver) {
            factory.stopPlayout(config.audioDeviceModuleIndex);
        }
        factory.removeConnection(this);
    }
}
