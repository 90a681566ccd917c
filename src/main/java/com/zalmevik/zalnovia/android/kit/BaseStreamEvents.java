package com.zalmevik.zalnovia.android.kit;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Per-peer stream callbacks. Most methods take the peer id first, but onIceCandidate takes it
 * second, so check argument order when implementing.
 */
@SuppressWarnings("all")
public interface BaseStreamEvents
{
    // Callback on LocalSdp created or peer remote sdp created
    void onLocalDescription(final String peer, final SessionDescription sdp,
                            final boolean isRemoteOffer);

    // Callback on ice candidate.
    void onIceCandidate(final IceCandidate candidate, String peer);

    // Callback on ice candiates removed
    void onIceCandidatesRemoved(String peer, final IceCandidate[] candidates);

    // Callback on PeerConnectionClient closed
    void onPeerConnectionClosed(String peer);

    void onIceConnected(String peer);

    void onIceDisconnected(String peer);

    void onConnected(String peer);

    void onDisconnected(String peer);

    void onPeerConnectionError(String peer);

    void onIceTimeout(String peer);

    /**
     * isLocalStream tells whether the size change is for the local stream or a received one, and
     * isMainStream whether it is for the main or the sub stream. Rotation is reported separately
     * from width and height.
     */
    void onFrameResolutionChanged(String peer, boolean isLocalStream, boolean isMainStream, int videoWidth,
                                  int videoHeight, int rotation);

    /**
     * isLocalStream and isMainStream have the same meaning here as in onFrameResolutionChanged.
     */
    void onFirstRenderedVideoFrame(String peer, boolean isLocalStream, boolean isMainStream, int elapsed);

    void onReceiveFirstAudioPacket(String peer, long timeSpent);

    void onReceiveFirstVideoPacket(String peer, long timeSpent);

    void onRecorderStarted(String peer, boolean success);

    void onRecorderStopped(String peer, boolean success);
}
