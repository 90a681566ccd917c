// Stand-in for WebRTC's Java API (org.webrtc, with the vendor fork's simple audio statistics).
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);

    void onSimpleAudioStatsDelivered(RTCStatsReport report);
}
