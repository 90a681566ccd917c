// Stand-in for WebRTC's Java API (org.webrtc): the codecs a sender can encode with.
package org.webrtc;

public interface VideoEncoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
