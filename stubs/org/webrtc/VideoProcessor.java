// Stand-in for WebRTC's Java API (org.webrtc): a frame processor between capturer and source.
package org.webrtc;

public interface VideoProcessor extends CapturerObserver {
    void setSink(VideoSink sink);
}
