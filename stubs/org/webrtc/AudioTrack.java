// Stand-in for WebRTC's Java API (org.webrtc): an audio track.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    private final AudioSource source;
    private volatile double volume = 1.0;

    AudioTrack(String id, AudioSource source) {
        super(id, AUDIO_TRACK_KIND);
        this.source = source;
    }

    AudioSource source() {
        return source;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }
}
