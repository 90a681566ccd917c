/*
 * Mutable holder for one sample of send-side media statistics, with per-substream figures in a
 * list beside totals for bitrate, frames, packets, audio levels and round-trip times, all set and
 * read through public fields.
 */
package com.zalmevik.zalnovia.android.kit;

import java.util.List;

public class HiCloudStatisticsSendReport {
    /**
     * Stays null until assigned; no default list is created.
     */
    public List<StatisticsSendSubStream> subStreams;
    public long transmitBps;
    public long reTransmitBps;
    public long targetEncBps;
    public long actualEncBps;
    public long availableSendBandwidth;
    public long videoNackCount;
    public long videoFirCount;
    public long videoPliCount;
    public long sendRemb;
    public long captureFps;
    public double sendFps;
    public double timeStamp;
    public long width;
    public long height;
    public long videoBytesSent;
    public long audioBytesSent;
    public long videoPacketsSent;
    public long audioPacketsSent;
    public long framesSent;
    public double totalEncodeTime;
    public long videoPacketsLost;
    public long audioPacketsLost;
    public boolean videoMute;
    public boolean audioMute;
    public double residualEcho;
    public double residualEchoRecentMax;
    public double audioLevel;
    public double audioOutputNoise;
    public double audioInputNoise;
    public double videoRtt;
    public double audioRtt;
    public long audioSampleRate;
    public long audioSsrc;
    public long videoSsrc;
    /**
     * Codec names start as empty strings rather than null, while every numeric field starts at
     * zero.
     */
    public String videoCodec = "";
    public String audioCodec = "";
}
