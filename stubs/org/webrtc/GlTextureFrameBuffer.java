// Stand-in for WebRTC's Java API (org.webrtc): an offscreen texture; there is no GPU on this host,
// so it only keeps its size and ids.
package org.webrtc;

public class GlTextureFrameBuffer {
    private static int nextId = 1;
    private final int frameBufferId;
    private final int textureId;
    private int width;
    private int height;

    public GlTextureFrameBuffer(int pixelFormat) {
        synchronized (GlTextureFrameBuffer.class) {
            frameBufferId = nextId++;
            textureId = nextId++;
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getFrameBufferId() {
        return frameBufferId;
    }

    public int getTextureId() {
        return textureId;
    }

    public void release() {
        width = 0;
        height = 0;
    }
}
