// Stand-in for WebRTC's Java API (org.webrtc): an NV21 camera buffer, converted to I420 in Java.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class NV21Buffer implements VideoFrame.Buffer {
    private final byte[] data;
    private final int width;
    private final int height;
    private final Runnable releaseCallback;
    private final AtomicInteger refCount = new AtomicInteger(1);

    public NV21Buffer(byte[] data, int width, int height, Runnable releaseCallback) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.releaseCallback = releaseCallback;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /** NV21 is the Y plane followed by interleaved V and U samples at half resolution. */
    @Override
    public VideoFrame.I420Buffer toI420() {
        JavaI420Buffer i420 = JavaI420Buffer.allocate(width, height);
        ByteBuffer y = i420.getDataY();
        ByteBuffer u = i420.getDataU();
        ByteBuffer v = i420.getDataV();
        for (int row = 0; row < height; row++) {
            y.position(row * i420.getStrideY());
            y.put(data, row * width, width);
        }
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        int vuStart = width * height;
        for (int row = 0; row < chromaHeight; row++) {
            for (int col = 0; col < chromaWidth; col++) {
                int src = vuStart + row * chromaWidth * 2 + col * 2;
                v.put(row * i420.getStrideV() + col, data[src]);
                u.put(row * i420.getStrideU() + col, data[src + 1]);
            }
        }
        return i420;
    }

    @Override
    public void retain() {
        // Unlike WebRTC, which throws when retaining a buffer whose count already reached zero,
        // this stub revives it silently.
        refCount.incrementAndGet();
    }

    @Override
    public void release() {
        // Extra releases drive the count below zero without the exception WebRTC throws.
        if (refCount.decrementAndGet() == 0 && releaseCallback != null) {
            releaseCallback.run();
        }
    }
}
