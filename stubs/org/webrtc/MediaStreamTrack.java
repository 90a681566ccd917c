// Stand-in for WebRTC's Java API (org.webrtc): a media track.
package org.webrtc;

public class MediaStreamTrack {
    public enum MediaType { MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO }

    public static final String AUDIO_TRACK_KIND = "audio";
    public static final String VIDEO_TRACK_KIND = "video";

    private final String id;
    private final String kind;
    private volatile boolean enabled = true;
    private volatile boolean disposed;

    MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public String id() {
        return id;
    }

    public String kind() {
        return kind;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        // This stub reports success whatever happens; WebRTC returns what the native track
        // reports.
        return true;
    }

    boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
    }

    @Override
    public String toString() {
        return kind + "Track[" + id + "]";
    }
}
