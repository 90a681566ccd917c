/*
 * Mutable holder for one sample of receive-side media statistics, filled through public fields by
 * whoever gathers them and read directly by consumers.
 */
package com.zalmevik.zalnovia.android.kit;

public class HiCloudStatisticsReceiveReport {
    public long receiveBandwidth;
    public long receiveFps;
    public long renderFps;
    public long frameDropped;
    public long fir;
    public long pli;
    public long nack;
    public long decode_ms;
    public long receiveRemb;
    public double timeStamp;
    public long width;
    public long height;
    public long videoBytesReceive;
    public long audioBytesReceive;
    public long videoPacketsReceive;
    public long audioPacketsReceive;
    public long audioPacketsLost;
    public long videoPacketsLost;
    public long framesReceived;
    public boolean videoMute;
    public boolean audioMute;
    public double audioLevel;
    public long audioInterruptionDuration;
    public long audioInterruptionCount;
    public long audioSampleRate;
    public long audioSsrc;
    public long videoSsrc;
    public double audioDuration;
    /**
     * Jitter and estimated delay default to -1 and codec names to an empty string until set, while
     * the other numeric fields default to zero and the booleans to false.
     */
    public double videoJitter = -1;
    public double videoEstimateDelay = -1;
    public String videoCodec = "";
    public double audioJitter = -1;
    public double audioEstimateDelay = -1;
    public String audioCodec = "";
}
