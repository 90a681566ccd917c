// Stand-in for the USB display SDK's Java layer: a client's audio format.
package com.renraren.usbdisplay.sdk;

public class AudioInfo {
    public final int format;
    public final int sampleRate;
    public final int channelCount;

    public AudioInfo(int format, int sampleRate, int channelCount) {
        this.format = format;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }
}
