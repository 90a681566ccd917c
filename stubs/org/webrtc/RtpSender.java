// Stand-in for WebRTC's Java API (org.webrtc, with the vendor fork's encoder layer limit): a
// sender of one track kind on a peer connection. Its encodings exist once an offer has been
// applied; while the connection is up it counts what it sends for the statistics, and keeps the
// level of the audio it sends.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpSender {
    private final String id;
    private final String kind;
    private final String streamId;
    private MediaStreamTrack track;
    private RtpParameters parameters = new RtpParameters("", new ArrayList<>());
    private int maxEncoderLayer = -1;
    private volatile boolean sending;
    private volatile double audioLevel;
    final long[] ssrcs;

    // counters for statistics, guarded by this
    long packetsSent;
    long bytesSent;
    long framesSent;
    long firstPacketSentMs;
    int lastFrameWidth;
    int lastFrameHeight;
    private long lastFrameNs;

    private final VideoSink counter = frame -> countFrame(frame);

    RtpSender(String id, String kind, String streamId, long[] ssrcs) {
        this.id = id;
        this.kind = kind;
        this.streamId = streamId;
        this.ssrcs = ssrcs;
    }

    public String id() {
        return id;
    }

    String kind() {
        return kind;
    }

    String streamId() {
        return streamId;
    }

    public synchronized MediaStreamTrack track() {
        return track;
    }

    public boolean setTrack(MediaStreamTrack newTrack, boolean takeOwnership) {
        if (newTrack != null && !kind.equals(newTrack.kind())) {
            return false;
        }
        synchronized (this) {
            if (track instanceof VideoTrack) {
                ((VideoTrack) track).removeSink(counter);
            }
            track = newTrack;
            if (track instanceof VideoTrack) {
                ((VideoTrack) track).addSink(counter);
            }
        }
        return true;
    }

    public synchronized RtpParameters getParameters() {
        return parameters.copy();
    }

    /** Accepted when the encodings match the negotiated ones in number. */
    public synchronized boolean setParameters(RtpParameters newParameters) {
        if (newParameters == null || newParameters.encodings.size() != parameters.encodings.size()) {
            return false;
        }
        for (RtpParameters.Encoding e : newParameters.encodings) {
            if (e.scaleResolutionDownBy != null && e.scaleResolutionDownBy < 1.0) {
                return false;
            }
        }
        parameters = newParameters.copy();
        return true;
    }

    /** Vendor fork: the number of simulcast layers that are encoded, counted from the lowest. */
    public synchronized void setMaxEncoderLayer(int layer) {
        maxEncoderLayer = layer;
    }

    synchronized void negotiate(int layers) {
        List<RtpParameters.Encoding> encodings = new ArrayList<>();
        for (int i = 0; i < layers; i++) {
            RtpParameters.Encoding encoding = new RtpParameters.Encoding();
            encoding.ssrc = ssrcs[i];
            encoding.rid = String.valueOf(i);
            encodings.add(encoding);
        }
        parameters = new RtpParameters(Long.toHexString(System.nanoTime()), encodings);
    }

    synchronized int activeLayers() {
        int layers = parameters.encodings.size();
        return maxEncoderLayer > 0 ? Math.min(layers, maxEncoderLayer) : layers;
    }

    void setSending(boolean sending) {
        this.sending = sending;
    }

    /**
     * One video frame goes out on each active layer, at most at the layers' frame rate; its size
     * follows the layer's bitrate.
     */
    private void countFrame(VideoFrame frame) {
        if (!sending) {
            return;
        }
        synchronized (this) {
            int layers = activeLayers();
            if (layers == 0) {
                return;
            }
            Integer maxFps = parameters.encodings.get(0).maxFramerate;
            long now = System.nanoTime();
            if (maxFps != null && maxFps > 0 && now - lastFrameNs < 1_000_000_000L / maxFps) {
                return;
            }
            lastFrameNs = now;
            long bytes = 0;
            for (int i = 0; i < layers; i++) {
                RtpParameters.Encoding e = parameters.encodings.get(i);
                int bitrate = e.maxBitrateBps != null ? e.maxBitrateBps : 1000000;
                int fps = e.maxFramerate != null && e.maxFramerate > 0 ? e.maxFramerate : 15;
                bytes += bitrate / 8 / fps;
            }
            framesSent++;
            bytesSent += bytes;
            packetsSent += (bytes + 1199) / 1200;
            lastFrameWidth = frame.getRotatedWidth();
            lastFrameHeight = frame.getRotatedHeight();
            if (firstPacketSentMs == 0) {
                firstPacketSentMs = System.currentTimeMillis();
            }
        }
    }

    /** The level of the audio it now sends: its track's recorded samples, 0 while none go out. */
    double audioLevel() {
        return audioLevel;
    }

    /** Audio goes out in 20 ms packets, of the recorded level, while an enabled track is attached. */
    synchronized void countAudioPacket(double recordedLevel) {
        if (!sending || !(track instanceof AudioTrack) || !track.enabled()) {
            audioLevel = 0;
            return;
        }
        audioLevel = recordedLevel;
        int bitrate = parameters.encodings.isEmpty() || parameters.encodings.get(0).maxBitrateBps == null
                ? 32000 : parameters.encodings.get(0).maxBitrateBps;
        packetsSent++;
        bytesSent += bitrate / 8 / 50;
        if (firstPacketSentMs == 0) {
            firstPacketSentMs = System.currentTimeMillis();
        }
    }

    void dispose() {
        setTrack(null, false);
        sending = false;
        audioLevel = 0;
    }
}
