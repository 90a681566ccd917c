/*
 * Holds one captured chunk of PCM audio with its format, channel count, sample rate and bytes per
 * sample, all fixed at construction; each getter returns its value exactly as it was passed in.
 */
package com.zalmevik.zalnovia.android.kit.engine.audio;

import java.nio.ByteBuffer;

/**
 * @brief 一段采集到的PCM音频及其格式
 */
public class AudioSamples {
    private final int audioFormat;
    private final int channelCount;
    private final int sampleRate;
    private final ByteBuffer data;
    private final int bytesPerSample;

    /**
     * Stores every value as given, with no range or consistency checks between the buffer and the
     * format.
     */
    public AudioSamples(int audioFormat, int channelCount, int sampleRate, ByteBuffer data, int bytesPerSample) {
        this.audioFormat = audioFormat;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.data = data;
        this.bytesPerSample = bytesPerSample;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /** The buffer itself, not a copy; it is reused for the next samples. */
    public ByteBuffer getData() {
        return data;
    }

    public int bytesPerSample() {
        return bytesPerSample;
    }
}
