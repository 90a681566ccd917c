/*
 * Grabs the TV screen as a bitmap on a dedicated thread, converts each frame from ARGB to a YUV
 * 4:2:0 byte layout and hands it to a FrameCallback. One shared instance comes from get(). Each
 * startCapture creates a new ScreenCapture and its own loop thread, and the static sCapture field
 * marks which run is current. Starting again therefore retires older threads, and stopCapture
 * stops only the run that was current when it was called. The ARGB and YUV buffers are allocated
 * from the first frame's size and reused, so the array handed to the listener is overwritten by
 * the next frame.
 */
package com.zalmevik.tv.videoconference.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.zalmevik.common.ScreenCapture;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class HisenseScreenCapture {
    private static final String TAG = "HisenseScreenCapture";
    private volatile static HisenseScreenCapture sInstance;

    private HisenseScreenCapture() {
    }

    public static HisenseScreenCapture get() {
        // Double-checked locking; the volatile field makes the second null check see an instance
        // fully built by another thread.
        if (sInstance == null) {
            synchronized (HisenseScreenCapture.class) {
                if (sInstance == null) {
                    sInstance = new HisenseScreenCapture();
                }
            }
        }
        return sInstance;
    }

    private static volatile boolean sCapturing;
    private static volatile ScreenCapture sCapture;
    private static FrameCallback callback;

    IntBuffer argbBuffer;
    ByteBuffer yuvBuffer;

    public void startCapture(FrameCallback listener) {
        LogUtil.d(TAG, "startCapture");
        final ScreenCapture capture = new ScreenCapture();
        sCapture = capture;
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) BaseUtil.sApp.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        sCapturing = true;

        new Thread() {
            public void run() {
                // The loop ends when stopCapture clears the flag or when a later startCapture
                // replaces sCapture with its own instance.
                while (sCapturing && sCapture == capture) {
                    try {
                        Bitmap bitmap = null;
                        if (listener != null) {
                            long current = System.currentTimeMillis();
                            bitmap = capture.hisenseGetScreenCapture(0, 0, 0, 1920, 1080);
                            if (bitmap != null) {
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                LogUtil.ld(TAG, "capture:", bitmap, ", ", width, "x", height, ", ", System.currentTimeMillis() - current);
                                if (argbBuffer == null) {
                                    argbBuffer = IntBuffer.allocate(width * height);
                                }
                                if (yuvBuffer == null) {
                                    yuvBuffer = ByteBuffer.allocate(width * height * 3 / 2);
                                }

                                argbBuffer.rewind();
                                bitmap.getPixels(argbBuffer.array(), 0, width, 0, 0, width, height);
                                yuvBuffer.rewind();
                                trans(argbBuffer.array(), yuvBuffer.array(), width, height);
                                listener.onVideoFrame(yuvBuffer.array(), width, height);
                            } else {
                                // No frame came back, so the thread waits 50 ms before trying
                                // again.
                                Thread.sleep(50);
                            }
                        }
                    } catch (Throwable e) {
                        // Any error, including one thrown by the listener, is logged and the loop
                        // retries after 50 ms instead of ending the thread.
                        Log.e(TAG, "capture failed", e);
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                // Buffers are dropped only if no newer run has taken over, since a newer run uses
                // these same fields.
                if (sCapture == capture) {
                    argbBuffer = null;
                    yuvBuffer = null;
                }
            }
        }.start();
    }

    public void stopCapture() {
        Log.d(TAG, "stopCapture");
        final ScreenCapture capture = sCapture;
        // The capture current at call time is kept, so if a newer startCapture runs before this
        // background task, the flag stays set and the newer run keeps going.
        TaskService.getInstance().doBackTask(() -> {
            if (sCapture == capture) {
                sCapturing = false;
            }
        });
    }

    // ARGB -> YUV420 (Y plane followed by interleaved V/U)
    private static void trans(int[] rgb_data, byte[] byte_data, int w, int h) {
        // Y bytes fill indices 0 to w*h-1 in pixel order through k; n starts at w*h and takes one
        // V then one U byte for each pixel on an even row and even column, one pair per 2x2 block.
        // For 1920x1080 that is 2,073,600 Y bytes plus 540*960 pairs = 1,036,800 bytes, exactly
        // the w*h*3/2 buffer.
        int u = 0;
        int v = 0;
        int y = 0;
        int r = 0;
        int g = 0;
        int b = 0;
        int k, n;
        k = 0;
        n = w * h;

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {

                r = (rgb_data[k] & 0x00FF0000) >> 16;
                g = (rgb_data[k] & 0x0000FF00) >> 8;
                b = rgb_data[k] & 0x000000FF;

                // Fixed-point form with coefficients scaled by 256, +128 to round and >>8 to
                // rescale. White (255,255,255) gives (220*255+128)>>8 = 219, +16 = 235; black
                // gives 16; any gray has U = V = 128 because the chroma coefficients sum to zero.
                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                byte_data[k++] = (byte) (y < 0 ? 0 : Math.min(y, 255));
                if (i % 2 == 0 && j % 2 == 0) {
                    // Guards the chroma writes so a V/U pair never runs past the end of the
                    // buffer.
                    if (n < byte_data.length - 1) {
                        byte_data[n++] = (byte) (v < 0 ? 0 : Math.min(v, 255));
                        byte_data[n++] = (byte) (u < 0 ? 0 : Math.min(u, 255));
                    }
                }

            }

        }
    }

    public interface FrameCallback {
        void onVideoFrame(byte[] data, int width, int height);
    }
}
