// Stand-in for WebRTC's Java API (org.webrtc.audio): an audio device module handed to the
// factory; its native pointer identifies it to the engine.
package org.webrtc.audio;

public interface AudioDeviceModule {
    long getNativeAudioDeviceModulePointer();

    void release();

    void setSpeakerMute(boolean mute);

    void setMicrophoneMute(boolean mute);
}
