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
     * isRemoteFrame tells whether the size change is for the received stream or the local one.
     * Rotation is reported separately from width and height.
     */
    void onFrameResolutionChanged(String peer, boolean isRemoteFrame, boolean checkSize, int videoWidth,
                                  int videoHeight, int rotation);

    /**
     * isRemote has the same meaning here as isRemoteFrame in onFrameResolutionChanged.
     */
    void onFirstRenderedVideoFrame(String peer, boolean isRemote, boolean check, int rotation);

    void onReceiveFirstAudioPacket(String peer, long timeSpent);

    void onReceiveFirstVideoPacket(String peer, long timeSpent);

    void onRecorderStarted(String peer, boolean isRemoteRecorder);

    void onRecorderStopped(String peer, boolean isRemoteRecorder);
}
