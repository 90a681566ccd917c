// Stand-in for the box's camera (android.hardware.Camera): Robolectric's camera, plus frames while
// previewing, at the preview frame rate, in the sizes an HD USB camera offers: into the preview texture (its frame-available signal, as
// the camera HAL gives it) or into the queued preview buffers (mid-grey NV21 of the preview size).
package com.zalmevik.zalnovia.standin;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@Implements(Camera.class)
public class ShadowStandInCamera extends ShadowCamera {
    private SurfaceTexture previewTexture;
    private ScheduledExecutorService ticker;

    /** An HD USB camera: it previews at 1080p, 720p or VGA, 15 to 30 frames a second. */
    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        parameters.set("preview-size-values", "1920x1080,1280x720,640x480");
        parameters.set("preview-fps-range-values", "(15000,30000)");
        return parameters;
    }

    @Implementation
    protected void setPreviewTexture(SurfaceTexture surfaceTexture) {
        previewTexture = surfaceTexture;
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        if (ticker == null) {
            int[] range = new int[2];
            getParameters().getPreviewFpsRange(range);
            int fps = Math.max(1, range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] / 1000);
            ticker = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "camera-standin"));
            ticker.scheduleAtFixedRate(this::frame, 0, 1000 / fps, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    @Implementation
    protected void stopPreview() {
        stopTicker();
        super.stopPreview();
    }

    @Override
    @Implementation
    protected void release() {
        stopTicker();
        super.release();
    }

    private synchronized void stopTicker() {
        if (ticker != null) {
            ticker.shutdownNow();
            ticker = null;
        }
    }

    private void frame() {
        if (!isPreviewing()) {
            return;
        }
        if (previewTexture != null) {
            try {
                Method post = SurfaceTexture.class.getDeclaredMethod("postEventFromNative", WeakReference.class);
                post.setAccessible(true);
                post.invoke(null, new WeakReference<>(previewTexture));
            } catch (ReflectiveOperationException ignored) {
            }
            return;
        }
        List<byte[]> buffers = getAddedCallbackBuffers();
        byte[] buffer;
        synchronized (buffers) {
            if (buffers.isEmpty()) {
                return;
            }
            buffer = buffers.remove(0);
        }
        Camera.Size size = getParameters().getPreviewSize();
        int luma = Math.min(buffer.length, size.width * size.height);
        Arrays.fill(buffer, 0, luma, (byte) 128);
        Arrays.fill(buffer, luma, buffer.length, (byte) 128);
        invokePreviewCallback(buffer);
    }
}
