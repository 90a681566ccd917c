// Stand-in for WebRTC's Java API (org.webrtc), written for this build: reference counting of
// frame buffers.
package org.webrtc;

public interface RefCounted {
    void retain();

    void release();
}
