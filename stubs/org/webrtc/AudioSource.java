// Stand-in for WebRTC's Java API (org.webrtc): an audio source with its processing constraints.
package org.webrtc;

public class AudioSource extends MediaSource {
    private final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }

    MediaConstraints constraints() {
        return constraints;
    }
}
