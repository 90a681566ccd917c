// Stand-in for WebRTC's Java API (org.webrtc): a consumer of video frames.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
