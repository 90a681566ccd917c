/*
 * Checks that the Glide delegate decodes an image file into a Bitmap and reports failure for a
 * file that does not exist. The test writes a 32 by 24 PNG into the cache directory, loads it
 * through Delegate.getGlide() and then loads a missing file. One handler serves both loads: it
 * stores either the bitmap or the marker "failed" in a shared reference, which the test polls and
 * resets between the loads.
 */
package com.zalmevik.videoconference.libdelegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Uses a plain Application and native graphics, so Bitmap.compress writes a real PNG and the
 * loaded bitmap has real dimensions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideDelegateTest {
    @Test
    public void imageFileLoadsAsABitmapAndAMissingOneFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "avatar.png");
        // The width of 32 given here is the value checked on the loaded bitmap.
        Bitmap source = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AtomicReference<Object> result = new AtomicReference<>();
        GlideDelegate.Handler handler = new GlideDelegate.Handler() {
            @Override
            public void onLoadFailed() {
                result.set("failed");
            }

            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                result.set(bitmap);
            }
        };

        Delegate.getGlide().loadBitmap(app, file, handler);
        waitFor(result);
        assertTrue(result.get() instanceof Bitmap);
        assertEquals(32, ((Bitmap) result.get()).getWidth());

        // Cleared so that waitFor waits for the second load's result and not the first.
        result.set(null);
        Delegate.getGlide().loadBitmap(app, new File(app.getCacheDir(), "missing.png"), handler);
        waitFor(result);
        assertEquals("failed", result.get());
    }

    /**
     * Polls for up to 20 seconds, idling the main looper every 20 ms so that posted callbacks run;
     * on timeout it returns quietly and the next assertion fails.
     */
    private static void waitFor(AtomicReference<Object> result) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (result.get() == null && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
