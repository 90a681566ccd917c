/*
 * Copies an InputStream to an OutputStream chunk by chunk through a buffer borrowed from Glide's
 * shared ByteArrayPool, and returns true only when the whole stream was copied. Each copy is
 * logged and, while GlideAna.sEnableTrace is set, traced.
 */
package com.ju.lib.utils.glide.ana;

import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.os.TraceCompat;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.util.ByteArrayPool;
import com.ju.lib.utils.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyStreamEncoder implements Encoder<InputStream> {

    private static final String TAG = "MyStreamEncoder";

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean encode(InputStream data, OutputStream os) {
        LogUtil.i(TAG, "encode1 begin:", Thread.currentThread().getName());

        if (GlideAna.sEnableTrace) {
            TraceCompat.beginSection("encode1");
        }

        byte[] buffer = ByteArrayPool.get().getBytes();
        boolean success = false;
        try {
            int read;
            while ((read = data.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            success = true;
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            // Releasing the buffer in finally puts it back into the pool on both success and
            // failure.
            ByteArrayPool.get().releaseBytes(buffer);
            LogUtil.i(TAG, "encode1 end");
            if (GlideAna.sEnableTrace) {
                TraceCompat.endSection();
            }
        }
        return success;
    }

    @Override
    public String getId() {
        return "";
    }
}
