// Stand-in (compile only) for the VHD box's ALSA audio recorder; absent at run time.
package com.zalmezo.audiorecorder;

import com.zalmezo.base.audio.AudioData;

import java.util.concurrent.BlockingQueue;

public class VHDAudioRecorder {
    public VHDAudioRecorder(int cardId, int deviceId, int channel, int sampleRate, int samplePrecision,
            int bufferSize, BlockingQueue<AudioData> queue, int threadPriority, boolean dump, String dumpPath) {
        throw new UnsupportedOperationException("VHD audio library");
    }

    public int startThread() {
        return -1;
    }

    public void stopThread() {
    }
}
