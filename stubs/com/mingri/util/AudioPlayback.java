// Stand-in for the Minrray (UT30) HDMI-in audio SDK: setup starts taking the HDMI-in sound, played
// on the box (null callback) or handed to the callback as PCM; stop ends it. There is no HDMI-in
// source here, so no sound ever arrives.
package com.mingri.util;

public final class AudioPlayback {

    private static final AudioPlayback INSTANCE = new AudioPlayback();

    public static AudioPlayback get() {
        return INSTANCE;
    }

    public void setup(AudioCallback callback) {
    }

    public void stop() {
    }

    public interface AudioCallback {
        void onAudio(byte[] sound, int samprate, int number, int bits);
    }
}
