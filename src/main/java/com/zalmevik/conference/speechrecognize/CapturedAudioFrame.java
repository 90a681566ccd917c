/*
 * Buffers locally captured audio frames from the RTC engine and serves them to the speech SDK
 * through its pull-stream read. onCapturedAudioFrame is the producer and fills a bounded queue;
 * read is the consumer and drains whole frames into the SDK's buffer. The startReadData flag gates
 * both sides: frames are dropped until the first read, and close clears the flag so that a waiting
 * read loop exits.
 */
package com.zalmevik.conference.speechrecognize;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;
import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CapturedAudioFrame extends PullAudioInputStreamCallback
        implements HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback {

    private static final String TAG = "CapturedAudioFrame";

    private final int BufferDelayMax = 1000; // 1s
    /**
     * Queue capacity is 1000 / 10 = 100 frames, which is the one second noted above when each
     * frame is 10 ms.
     */
    private final int BufferDelayFrames = BufferDelayMax / 10; // 缓存帧数
    private LinkedBlockingQueue<byte[]> mDataQueueBuffer;
    //是否开始读取数据
    private boolean startReadData;

    public CapturedAudioFrame() {
        //初始化数据的buffer队列
        mDataQueueBuffer = new LinkedBlockingQueue<>(BufferDelayFrames);
        startReadData = false;

    }

    /**
     * Copies whole frames only and stops when the next frame would not fit in the space that is
     * left. It returns 0 if a single frame is larger than the whole buffer, and that frame stays
     * queued. While the queue is empty it sleeps 100 ms per poll, until the buffer is full or
     * close runs. Example: a 3200-byte buffer with 640-byte frames takes five frames and returns
     * 3200.
     */
    @Override
    public int read(byte[] bytes) {
        int bufferLength = bytes.length;
        int totalLen = 0;

        LogUtil.li(TAG, "read, bufferLength:", bufferLength, ", queueSize:",mDataQueueBuffer.size());
        // The first read opens the gate and throws away anything that was queued before it.
        if (startReadData == false) {

            startReadData = true;
            mDataQueueBuffer.clear();
        }

        while (true) {
            if (totalLen >= bufferLength || startReadData == false) break;
            try {
                byte[] data = mDataQueueBuffer.peek();
                if (data == null) {
                    LogUtil.li(TAG, "read, no valid audio data");
                    Thread.sleep(100);
                }
                else {
                    int size = data.length;
                    if (bufferLength < size) {
                        LogUtil.d(TAG, "read, bufferLength < len:", size);
                        return 0;
                    }
                    if (totalLen <= bufferLength - size) {
                        System.arraycopy(data, 0, bytes, totalLen, size);
                        mDataQueueBuffer.take();
                        totalLen += size;
                    }
                    else {
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.d(TAG, "read error:", e.getMessage());
            }
        }
        LogUtil.li(TAG, "read finish, totalLen:", totalLen);
        return totalLen;
    }

    @Override
    public void close() {
        LogUtil.d(TAG, "close");
        startReadData = false;
        try {
            mDataQueueBuffer.clear();
        } catch (Exception e) {
            LogUtil.e(TAG, "close exception:", e.getMessage());
        }
    }

    /**
     * Frames that arrive before the first read, or after close, are discarded.
     */
    @Override
    public void onCapturedAudioFrame(final HiCloudRTCBase.AudioFrame data) {

        if (startReadData == false) {

            return ;
        }

        // queue full: drop the oldest half of the buffered frames
        if(mDataQueueBuffer.remainingCapacity() <= 0)
            for(int i= BufferDelayFrames/2; i >0 ; i--)
            {
                try {
                    mDataQueueBuffer.poll(0, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "onCapturedAudioFrame interrupted:", e);

                }
            }
        try {
            // put blocks only while the queue is full, and the trimming of 100 / 2 = 50 oldest
            // frames above makes room first, so this callback thread does not wait.
            mDataQueueBuffer.put(data.data);
        } catch(Exception e) {
            LogUtil.li(TAG, "onCapturedAudioFrame exception:", e.getMessage());
        }
    }

    /**
     * Remote playback frames and sub-stream frames are ignored; only the local capture reaches the
     * recognizer.
     */
    @Override
    public void onPlayRemoteAudioFrame(HiCloudRTCBase.AudioFrame hrtcAudioFrame, String id) {

    }

    @Override
    public void onSubCapturedAudioFrame(HiCloudRTCBase.AudioFrame hrtcAudioFrame) {

    }

}
