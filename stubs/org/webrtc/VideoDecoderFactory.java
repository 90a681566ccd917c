// Stand-in for WebRTC's Java API (org.webrtc): the codecs a receiver can decode.
package org.webrtc;

public interface VideoDecoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
