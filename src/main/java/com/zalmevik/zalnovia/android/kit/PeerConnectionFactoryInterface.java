/*
 * Abstracts creation of WebRTC peer connections, media streams, and audio and video sources and
 * tracks; the isMain and screencast flags select which variant the implementation builds.
 */
package com.zalmevik.zalnovia.android.kit;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public interface PeerConnectionFactoryInterface {
    PeerConnection createPeerConnection(PeerConnection.Observer observer, boolean isMain);

    MediaStream createMediaStream(String streamId);

    AudioTrack createAudioTrack(String trackId, AudioSource source);

    AudioSource createAudioSource(boolean isMain);

    VideoTrack createVideoTrack(String trackId, VideoSource source);

    VideoSource createVideoSource(boolean screencast);
}
