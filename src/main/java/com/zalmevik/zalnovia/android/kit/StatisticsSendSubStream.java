package com.zalmevik.zalnovia.android.kit;

/**
 * One simulcast layer of a sent video stream, as the engine lists it under "subStreams".
 */
public class StatisticsSendSubStream {
    public long ssrc;
    public long width;
    public long height;
    public long framesEncoded;
    public long keyFramesEncoded;
    public long bytesSent;
    public long packetsSent;
    public long packetsLost;
    public long paddingBytes;
    public long sendDelayMs;
    public long firCount;
    public long pliCount;
    public long nackCount;
    public long totalBps;
    public long reTransmitBps;
    public long fractionLost;
    public long jitter;
    public long rtt;
}
