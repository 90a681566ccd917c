/*
 * Builds a sine tone of the given frequency and length as single-channel 8 kHz 16-bit
 * little-endian PCM; generateTone(1000, 250) gives 2000 samples, 4000 bytes.
 */
package com.zalmezo.media.audio;

public class AudioTone {

    public static byte[] generateTone(int hz, int msec) {
        int audioSampleRateInHz = 8000;
        int sampleCount = audioSampleRateInHz * msec / 1000;
        double[] sample = new double[sampleCount];
        byte[] sampleBytes = new byte[sampleCount * 2];

        for (int i = 0; i < sampleCount; i++) {
            sample[i] = Math.sin(2 * hz * Math.PI * i / audioSampleRateInHz);
        }

        // convert to 16 bit pcm
        int idx = 0;
        for (final double dValue : sample) {
            // Scaling by 32767 keeps peaks of plus and minus 1.0 inside the short range.
            final short val = (short) (dValue * 32767);
            // Low byte first, then high byte.
            sampleBytes[idx++] = (byte) (val & 0x00ff);
            sampleBytes[idx++] = (byte) ((val & 0xff00) >>> 8);
        }

        return sampleBytes;
    }
}
