/*
 * Wraps a native ALSA capture interface with static methods, loading tinyalsa and then
 * tinyalsa-jni when the class initializes. openCard records the requested sample rate before
 * opening the card, so getSampleRate reports the last requested rate, or 0 before any open.
 */
package com.zalmevik.tv.jni;

public class TinyAlsaJni {

    private static int SAMPLE_RATE;
    private static int CHANNELS;
    private final String TAG = getClass().getSimpleName();

    public static final int K3G_BUILT_IN = 2;
    // 3588 hdmi in
    public static final int RK3588_HDMI_IN = 5;

    static {
        System.loadLibrary("tinyalsa");
        System.loadLibrary("tinyalsa-jni");
    }

    /**
     * The rate and channel count are stored before native open runs, so they are kept even when
     * open returns false.
     */
    public static boolean openCard(int card, int sampleRate, int channels) {
        SAMPLE_RATE = sampleRate;
        CHANNELS = channels;
        return open(card, sampleRate, channels);
    }

    private static native boolean open(int card, int sampleRate, int channels);

    public static native int readRaw(byte[] data);

    public static native int read(byte[] data);

    public static native int close();

    public static int getSampleRate() {
        return SAMPLE_RATE;
    }

    public static native void setHandler(long handler);

    public static native int tc(Object monitor);
}
