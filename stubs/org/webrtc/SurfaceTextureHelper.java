// Stand-in for WebRTC's Java API (org.webrtc): a SurfaceTexture with its own handler thread.
// Without a GPU the texture's content cannot be read, so listeners get a texture frame of the
// set size each time a producer updates the SurfaceTexture.
package org.webrtc;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

public class SurfaceTextureHelper {
    private final HandlerThread thread;
    private final Handler handler;
    private final SurfaceTexture surfaceTexture;
    private final YuvConverter yuvConverter = new YuvConverter();
    private VideoSink listener;
    private int textureWidth;
    private int textureHeight;
    private boolean disposed;

    private SurfaceTextureHelper(String threadName) {
        thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper());
        surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.setOnFrameAvailableListener(st -> deliverFrame(), handler);
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    public Handler getHandler() {
        return handler;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Sizes of zero or below are accepted and only stop delivery, whereas WebRTC's setTextureSize
     * throws on them.
     */
    public void setTextureSize(int width, int height) {
        handler.post(() -> {
            textureWidth = width;
            textureHeight = height;
            surfaceTexture.setDefaultBufferSize(width, height);
        });
    }

    /**
     * A second listener replaces the first without error, whereas WebRTC's startListening throws
     * if one is already set.
     */
    public void startListening(VideoSink listener) {
        handler.post(() -> this.listener = listener);
    }

    public void stopListening() {
        handler.post(() -> listener = null);
    }

    private void deliverFrame() {
        VideoSink sink = listener;
        if (sink == null || disposed || textureWidth <= 0 || textureHeight <= 0) {
            return;
        }
        VideoFrame.TextureBuffer buffer = new TextureBufferImpl(textureWidth, textureHeight,
                VideoFrame.TextureBuffer.Type.OES, 0, new Matrix(), handler, yuvConverter, null, false);
        VideoFrame frame = new VideoFrame(buffer, 0, System.nanoTime());
        sink.onFrame(frame);
        frame.release();
    }

    public void dispose() {
        handler.post(() -> {
            disposed = true;
            listener = null;
            surfaceTexture.release();
            thread.quitSafely();
        });
    }
}
