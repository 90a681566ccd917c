// Stand-in for WebRTC's Java API (org.webrtc): a receiver of one remote track.
package org.webrtc;

/**
 * WebRTC's RtpReceiver also has getParameters and dispose, and neither exists in this stub.
 */
public class RtpReceiver {
    public interface Observer {
        void onFirstPacketReceived(MediaStreamTrack.MediaType mediaType);
    }

    private final String id;
    private final MediaStreamTrack track;
    private Observer observer;
    private boolean firstPacketReported;

    // counters for statistics, guarded by this
    long packetsReceived;
    long bytesReceived;
    long framesReceived;
    int frameWidth;
    int frameHeight;
    final long ssrc;

    RtpReceiver(String id, MediaStreamTrack track, long ssrc) {
        this.id = id;
        this.track = track;
        this.ssrc = ssrc;
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public synchronized void SetObserver(Observer observer) {
        this.observer = observer;
    }

    void packetArrived(int bytes) {
        Observer target = null;
        synchronized (this) {
            packetsReceived++;
            bytesReceived += bytes;
            if (!firstPacketReported && observer != null) {
                firstPacketReported = true;
                target = observer;
            }
        }
        if (target != null) {
            target.onFirstPacketReceived(track instanceof VideoTrack
                    ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO);
        }
    }
}
