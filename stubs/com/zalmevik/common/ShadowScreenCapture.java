// Stand-in for the screencapture_jni native library behind ScreenCapture: the host has no screen
// to read, so a capture is a frame of the asked size in one grey (RGBA bytes), and no video plays.
package com.zalmevik.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(ScreenCapture.class)
public class ShadowScreenCapture {
    private int mWidth;
    private int mHeight;

    @Implementation
    protected byte[] screen_capture_native(int targetWidth, int targetHeight, int degrees, int displayId, int captureMode) {
        if (targetWidth <= 0 || targetHeight <= 0) {
            return null;
        }
        boolean turned = degrees == 90 || degrees == 270;
        mWidth = turned ? targetHeight : targetWidth;
        mHeight = turned ? targetWidth : targetHeight;
        byte[] frame = new byte[mWidth * mHeight * 4];
        Arrays.fill(frame, (byte) 0x80);
        for (int i = 3; i < frame.length; i += 4) {
            frame[i] = (byte) 0xff;
        }
        return frame;
    }

    @Implementation
    protected int[] screen_capture_get_width_height_native() {
        return new int[]{mWidth, mHeight};
    }

    @Implementation
    protected int screen_capture_get_video_status_native() {
        return 0;
    }
}
