/*
 * Loads the screencapture_jni native library and wraps its screen capture calls. The capture
 * method asks native code for a pixel byte array and then for its width and height, both under one
 * lock so another capture cannot change the size between the two calls, and copies the bytes into
 * a new ARGB_8888 bitmap. The video-status method turns the native status into -3 when it is
 * non-zero and -2 otherwise.
 */
package com.zalmevik.common;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

public class ScreenCapture {
    private static final String TAG = ScreenCapture.class.getSimpleName();
    /**
     * Static, so every instance shares it and all native calls of this class run one at a time,
     * not just those of one object.
     */
    private static final Object mLock = new Object();

    static {
        System.loadLibrary("screencapture_jni");
    }

    /**
     * Returns null when the native capture returns null, no bytes or fewer than the bitmap needs.
     */
    public Bitmap hisenseGetScreenCapture(int targetWidth, int targetHeight, int degrees, int display_id, int capture_mode) {
        Log.d(TAG, "hisenseGetScreenCapture screen_capture_native begin");
        byte[] data;
        int[] width_height;
        synchronized (mLock) {
            data = screen_capture_native(targetWidth, targetHeight, degrees, display_id, capture_mode);
            width_height = screen_capture_get_width_height_native();
        }
        Log.d(TAG, "hisenseGetScreenCapture screen_capture_native end");
        if (data == null || data.length == 0) {
            return null;
        }
        Log.d(TAG, "screen_capture_get_width_height_native width=" + width_height[0] +
                ",height="+ width_height[1]);
        // ARGB_8888 takes four bytes per pixel, so a 1920x1080 result needs 8,294,400 bytes in
        // data, and copyPixelsFromBuffer throws if the buffer holds fewer.
        Bitmap bitmap = Bitmap.createBitmap(width_height[0], width_height[1], Bitmap.Config.ARGB_8888);
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        try {
            bitmap.copyPixelsFromBuffer(byteBuffer);
        } catch (RuntimeException e) {
            Log.e(TAG, "copy pixels from Buffer error due to Buffer not large enough");
            // Frees the unused bitmap's pixel memory before giving up.
            bitmap.recycle();
            return null;
        }
        return bitmap;
    }
    private native int screen_capture_get_video_status_native();
    public int hisenseGetScreenCaptureVideoStatus() {
        synchronized (mLock) {
            int ret = screen_capture_get_video_status_native();
            // Any non-zero native result gives -3; zero falls through to -2 once the lock is
            // released.
            if (ret != 0) {
                Log.d(TAG, "getScreenCaptureVideoStatus called failed!!");
                return -3;
            }
        }
        return -2;
    }
    private native byte[] screen_capture_native(int targetWidth, int targetHeight,
                                                int degrees, int display_id, int capture_mode);
    private native int[] screen_capture_get_width_height_native();
}
