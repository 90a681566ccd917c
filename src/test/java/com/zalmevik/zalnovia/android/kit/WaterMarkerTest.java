/*
 * Blends a white 8 by 8 mark into a black 64 by 64 I420 frame. It checks that the result is a new
 * frame, checks its luma inside and outside the mark, and checks that the input frame is
 * unchanged.
 */
package com.zalmevik.zalnovia.android.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterMarkerTest {
    @Test
    public void watermarkIsBlendedIntoACopyAtItsPlace() {
        Bitmap mark = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.WHITE);
        HiCloudWaterMarker marker = new HiCloudWaterMarker();
        // a quarter of the frame wide and high, its corner at the middle
        marker.setWaterMark(mark, 0.25f, 0.25f, 0.5f, 0.5f);
        VideoFrame in = new VideoFrame(JavaI420Buffer.allocate(64, 64), 0, 1);

        VideoFrame out = marker.processFrame(in);

        assertNotSame(in, out);
        VideoFrame.I420Buffer buffer = out.getBuffer().toI420();
        // 235 is the luma that white maps to in limited-range video.
        assertEquals(235, buffer.getDataY().get(40 * buffer.getStrideY() + 40) & 0xff);
        assertEquals(0, buffer.getDataY().get(10 * buffer.getStrideY() + 10) & 0xff);
        // The input is indexed with 64, the width it was allocated with.
        assertEquals(0, in.getBuffer().toI420().getDataY().get(40 * 64 + 40) & 0xff);
    }
}
