/*
 * Decodes a compressed stream with MediaCodec onto a Surface using two threads. A decoder thread
 * creates and configures the codec and fills input buffers from DecoderCallback.onInputData. An
 * output thread releases decoded buffers to the Surface, optionally paced by their presentation
 * timestamps. Both loops run only while the volatile state is RUNNING, and stopDecoder sets
 * QUITTING and waits for the decoder thread. When input runs out, onDecodeDone chooses between
 * continuing and queuing end-of-stream, after which the decoder thread waits for the output to
 * drain. On exit the decoder thread stops the output thread, releases the codec and releases the
 * Surface it was given.
 */
package com.zalmevik.zalnovia.android.kit;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class HiCloudDecoder {
    /**
     * QUITTING is set only by stopDecoder; the start-up code checks for it so that RUNNING does
     * not overwrite a pending stop.
     */
    private enum STATE {
        UNINITIALIZED,
        QUITTING,
        RUNNING
    }

    public interface DecoderCallback {
        /**
         * 格式指示出去，可能要重建渲染的resFps
         * @param width     图像宽度
         * @param height    图像高度
         */
        void onFormatChanged(int width, int height);

        /**
         * 塞入编码数据，比如读文件
         * @param inputBuffer  输入数据buffer
         * @param bufferInfo   返回数据的长度等
         */
        void onInputData(ByteBuffer inputBuffer, MediaCodec.BufferInfo bufferInfo);

        /**
         * 输入完成，比如读完了文件
         * @return      返回是否继续解码，否则退出解码线程
         */
        boolean onDecodeDone();
    }

    private final String TAG = "HiCloudDecoder";
    // 解码器
    private MediaCodec mediaCodec = null;
    /**
     * When true, the output thread sleeps to match the stream's frame spacing; when false, frames
     * are rendered as fast as they are decoded.
     */
    private final boolean frameRateControl;
    private Thread mediaThread = null;
    /**
     * Written by both worker threads and by stopDecoder, and read in both loops, hence volatile.
     */
    private volatile STATE capture = STATE.UNINITIALIZED;

    public HiCloudDecoder(boolean needControl) {
        frameRateControl = needControl;
    }

    /**
     * Stays true after the decoder thread ends by itself, because only stopDecoder clears
     * mediaThread. A second startDecoder is therefore ignored until stopDecoder is called.
     */
    public boolean isStarted() {
        return mediaThread != null;
    }

    /**
     * Returns at once and does all codec work on a new thread. The Surface is released when that
     * thread exits, so the caller gives up the Surface to this decoder.
     */
    public void startDecoder(MediaFormat mediaFormat, Surface outputData, DecoderCallback callback) {
        if (isStarted()) {
            HiCloudLog.i(TAG, "capture thread started");
            return;
        }

        if (mediaFormat == null || callback == null) {
            HiCloudLog.i(TAG, "invalid parameters, format:" + mediaFormat + ",callback:" + callback);
            return;
        }

        mediaThread = new Thread(() -> {
            // 初始化解码器
            Thread outThread = null;
            try {
                final String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                // A format without a MIME string leaves the state UNINITIALIZED, so both loops are
                // skipped and the thread goes straight to cleanup.
                if (mime != null) {
                    mediaCodec = MediaCodec.createDecoderByType(mime);
                    // 配置解码器
                    mediaCodec.configure(mediaFormat, outputData, null, 0);
                    // 开始解码
                    mediaCodec.start();
                    // 已请求退出的就不会将状态置running
                    synchronized (this) {
                        // Inside the lambda, this is the HiCloudDecoder, so this lock pairs with
                        // the one in stopDecoder. A stop that arrives during codec setup keeps
                        // QUITTING, and neither loop starts.
                        if (capture != STATE.QUITTING) {
                            capture = STATE.RUNNING;
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                // Releases a partly created or configured codec and resets the state, so the loops
                // below do not run.
                HiCloudLog.e(TAG, "create decoder failed for:" + mediaFormat.getString(MediaFormat.KEY_MIME));
                releaseDecoder();
                capture = STATE.UNINITIALIZED;
            }

            if (capture == STATE.RUNNING) {
                // 输出线程：取出解码数据并渲染到surface
                outThread = new Thread(() -> {
                    // 根据帧时间戳控制渲染速度
                    long preSampleTimeUs = -1, preSampleLoopTimeMs = -1;
                    MediaCodec.BufferInfo outInfo = new MediaCodec.BufferInfo();
                    while (capture == STATE.RUNNING && mediaCodec != null) {
                        try {
                            // The 10 ms timeout makes the loop re-check the state regularly
                            // instead of blocking.
                            int outputIndex = mediaCodec.dequeueOutputBuffer(outInfo, 10000L);
                            if (outputIndex >= 0) {
                                if (frameRateControl) {
                                    if (preSampleTimeUs == -1) {
                                        preSampleTimeUs = outInfo.presentationTimeUs;
                                    } else {
                                        // 第一次时没有上一帧可比较，之后则看文件记录的帧间隔多久，跟上一次渲染后到现在的时间对比
                                        long sampleTgtMs = (outInfo.presentationTimeUs - preSampleTimeUs) / 1000;
                                        // Example: frames 40000 us apart give a target of 40 ms;
                                        // if 15 ms have passed since the last render, the thread
                                        // sleeps 25 ms. The elapsed time is measured from after
                                        // the last releaseOutputBuffer, so dequeue waits count
                                        // toward it. A timestamp that goes backwards gives a
                                        // negative target and no sleep.
                                        long renderCost = SystemClock.uptimeMillis() - preSampleLoopTimeMs;
                                        preSampleTimeUs = outInfo.presentationTimeUs;
                                        // 渲染花费的太快，sleep控制下
                                        if (renderCost < sampleTgtMs) {
                                            Thread.sleep(sampleTgtMs - renderCost);
                                        }
                                    }
                                }

                                // Passing true renders the buffer to the configured Surface.
                                mediaCodec.releaseOutputBuffer(outputIndex, true);
                                preSampleLoopTimeMs = SystemClock.uptimeMillis();
                                // Stopping at end-of-stream is what lets the join in the input
                                // loop return after end-of-stream has been queued.
                                if ((outInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    break;
                                }
                            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                // Only width and height reach the callback; the color format is
                                // just logged.
                                MediaFormat outputFormat = mediaCodec.getOutputFormat();
                                int outputWidth = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
                                int outputHeight = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                                int outputColorFormat = outputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                                callback.onFormatChanged(outputWidth, outputHeight);
                                HiCloudLog.i(TAG, "resolution:" + outputWidth + "x" + outputHeight + ",outputColor:" + outputColorFormat);
                            }
                        } catch (Exception e) {
                            // Any exception ends output. This includes the InterruptedException
                            // from sleep when the decoder thread interrupts this thread.
                            HiCloudLog.d(TAG, "output Exception:" + e);
                            break;
                        }
                    }
                });
                outThread.setName("HiCloudOutput");
                outThread.start();
            }

            HiCloudLog.i(TAG, "decoder thread started");
            MediaCodec.BufferInfo inInfo = new MediaCodec.BufferInfo();
            // onInputData is expected to fill the buffer and set size and presentationTimeUs in
            // inInfo. The same BufferInfo is reused, so the callback must set size on every call.
            while (capture == STATE.RUNNING) {
                try {
                    ByteBuffer[] inputBuffers  = mediaCodec.getInputBuffers();
                    int inputBufferId = mediaCodec.dequeueInputBuffer(10000L);
                    // No free input buffer within 10 ms; the loop retries while the state is still
                    // RUNNING.
                    if (inputBufferId < 0) {
                        continue;
                    }

                    // 填数据
                    callback.onInputData(inputBuffers[inputBufferId], inInfo);

                    // A size of zero or less is treated as end of input.
                    if (inInfo.size > 0) {
                        // 将缓冲区入队
                        mediaCodec.queueInputBuffer(inputBufferId, 0, inInfo.size, inInfo.presentationTimeUs, 0);
                    } else {
                        // If this returns true, an empty buffer is queued and feeding continues on
                        // the next pass, for example to loop a file.
                        boolean canContinue = callback.onDecodeDone();
                        if (canContinue) {
                            // 放一个空包，循环才能继续
                            mediaCodec.queueInputBuffer(inputBufferId, 0, 0, 0, 0);
                        } else {
                            // 放一个空包，读文件结束
                            mediaCodec.queueInputBuffer(inputBufferId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            // Wait until the output loop has rendered the remaining frames.
                            outThread.join();
                            // The output loop has already ended at end-of-stream, and this ends
                            // the input loop as well.
                            capture = STATE.UNINITIALIZED;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // An interrupt from stopDecoder during the join above lands here and also ends
                    // the loop.
                    HiCloudLog.w(TAG, "exception happened:" + e);
                    capture = STATE.UNINITIALIZED;
                    break;
                }
            }

            // 结束输出线程
            if (outThread != null && outThread.isAlive()) {
                try {
                    outThread.interrupt();
                    outThread.join();
                } catch (InterruptedException ignored) {}
            }
            releaseDecoder();
            // The Surface passed to startDecoder is released here, so the caller must not reuse it
            // after decoding ends.
            outputData.release();
            HiCloudLog.i(TAG, "capture thread quit");
        });
        mediaThread.setName("HiCloudDecoder");
        mediaThread.start();
    }

    /**
     * Blocks until the decoder thread exits, and that includes joining the output thread and
     * releasing the codec. The interrupt wakes a sleep or join, and the 10 ms dequeue timeouts
     * limit how long the loops take to see QUITTING. If the caller is interrupted while waiting,
     * the wait is abandoned, but the fields are still reset.
     */
    public void stopDecoder() {
        HiCloudLog.d(TAG, "stopDecoder:" + capture);
        // 就算没有放完也不处理了
        synchronized (this) {
            capture = STATE.QUITTING;
        }
        try {
            if (mediaThread != null && mediaThread.isAlive()) {
                mediaThread.interrupt();
                mediaThread.join();
            }
        } catch (InterruptedException ignored) {
        } finally {
            mediaThread = null;
            // With mediaThread null and the state UNINITIALIZED, startDecoder can be called again.
            capture = STATE.UNINITIALIZED;
        }

        HiCloudLog.d(TAG, "stopDecoder done");
    }

    /**
     * Called on the decoder thread both after a setup failure and at exit; the null check makes
     * the second call do nothing. Errors from stop or release are logged, and the reference is
     * cleared anyway.
     */
    private void releaseDecoder() {
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
                mediaCodec.release();
            } catch (Exception e) {
                HiCloudLog.w(TAG, "releaseDecoder exception:" + e);
            } finally {
                mediaCodec = null;
            }
        }
    }
}
