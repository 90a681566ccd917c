// Stand-in for WebRTC's Java API (org.webrtc): reads a texture back as I420. With no GPU on this
// host the pixels cannot be read, so the buffer has the texture's size and black content.
package org.webrtc;

public class YuvConverter {
    public VideoFrame.I420Buffer convert(VideoFrame.TextureBuffer textureBuffer) {
        JavaI420Buffer buffer = JavaI420Buffer.allocate(textureBuffer.getWidth(), textureBuffer.getHeight());
        java.nio.ByteBuffer u = buffer.getDataU();
        java.nio.ByteBuffer v = buffer.getDataV();
        while (u.hasRemaining()) u.put((byte) 128);
        while (v.hasRemaining()) v.put((byte) 128);
        return buffer;
    }

    public void release() {
    }
}
