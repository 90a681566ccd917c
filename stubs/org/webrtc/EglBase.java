// Stand-in for WebRTC's Java API (org.webrtc): the shared EGL context. There is no GPU on this
// host, so it only hands out a context object that renderers and helpers share.
package org.webrtc;

public class EglBase {
    public interface Context {
        long getNativeEglContext();
    }

    public static final int[] CONFIG_RGBA = {0x3024, 8, 0x3023, 8, 0x3022, 8, 0x3021, 8, 0x3038};

    private final Context context = () -> 0L;

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
