/*
 * Callback that native code invokes to report a total audio energy value.
 */
package org.webrtc;

public interface AudioLevelObserver {
    @CalledByNative
    void onAudioLevelReport(int totalAudioEnergy);
}
