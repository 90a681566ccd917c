// Stand-in for the box's microphone behind android.media.AudioRecord: reads take as long as the
// audio they return (real time), and give a 440 Hz tone of the set level (0 is silence) in 16-bit
// PCM of the recorder's rate and channels. install() hands it to Robolectric's AudioRecord.
package com.zalmevik.zalnovia.standin;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StandInMicrophone implements ShadowAudioRecord.AudioRecordSource {
    private static volatile double level;

    private final int sampleRate;
    private final int channels;
    private long frames;
    private long nextReadNs;

    private StandInMicrophone(AudioRecord record) {
        this.sampleRate = record.getSampleRate();
        this.channels = record.getChannelCount();
    }

    /** Every AudioRecord from now on reads this microphone; level in [0, 1] of full scale. */
    public static void install(double toneLevel) {
        level = toneLevel;
        ShadowAudioRecord.setSourceProvider(StandInMicrophone::new);
    }

    @Override
    public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
        int frameCount = sizeInBytes / 2 / channels;
        waitRealTime(frameCount);
        ByteBuffer out = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frameCount; i++, frames++) {
            short sample = (short) (level * Short.MAX_VALUE * Math.sin(2 * Math.PI * 440 * frames / sampleRate));
            for (int ch = 0; ch < channels; ch++) {
                out.putShort((i * channels + ch) * 2, sample);
            }
        }
        return frameCount * 2 * channels;
    }

    @Override
    public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        ByteBuffer buffer = ByteBuffer.allocate(sizeInBytes);
        int read = readInDirectBuffer(buffer, sizeInBytes, isBlocking);
        buffer.get(audioData, offsetInBytes, read);
        return read;
    }

    private void waitRealTime(int frameCount) {
        long now = System.nanoTime();
        if (nextReadNs == 0) {
            nextReadNs = now;
        }
        nextReadNs += 1_000_000_000L * frameCount / sampleRate;
        long wait = nextReadNs - now;
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
