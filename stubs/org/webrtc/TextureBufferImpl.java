// Stand-in for WebRTC's Java API (org.webrtc, with the vendor fork's matting flag): a GL texture
// frame buffer.
package org.webrtc;

import android.graphics.Matrix;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicInteger;

public class TextureBufferImpl implements VideoFrame.TextureBuffer {
    private final int width;
    private final int height;
    private final Type type;
    private final int id;
    private final Matrix transformMatrix;
    private final YuvConverter yuvConverter;
    private final Runnable releaseCallback;
    private final boolean isMatting;
    private final AtomicInteger refCount = new AtomicInteger(1);

    /**
     * toI420Handler is dropped, so toI420 runs on the caller's thread, whereas WebRTC converts on
     * that handler's thread.
     */
    public TextureBufferImpl(int width, int height, Type type, int id, Matrix transformMatrix,
            Handler toI420Handler, YuvConverter yuvConverter, Runnable releaseCallback, boolean isMatting) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.id = id;
        this.transformMatrix = transformMatrix;
        this.yuvConverter = yuvConverter;
        this.releaseCallback = releaseCallback;
        this.isMatting = isMatting;
    }

    public boolean isMatting() {
        return isMatting;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public int getTextureId() {
        return id;
    }

    @Override
    public Matrix getTransformMatrix() {
        return transformMatrix;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        return yuvConverter.convert(this);
    }

    /**
     * The count is not checked, whereas WebRTC throws when retain follows the last release or when
     * release drops the count below zero.
     */
    @Override
    public void retain() {
        refCount.incrementAndGet();
    }

    @Override
    public void release() {
        if (refCount.decrementAndGet() == 0 && releaseCallback != null) {
            releaseCallback.run();
        }
    }
}
