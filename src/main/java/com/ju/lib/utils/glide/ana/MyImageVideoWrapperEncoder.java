/*
 * Wraps two Glide encoders and writes each wrapped image or video source through the stream
 * encoder when a stream is present, and otherwise through the file-descriptor encoder. Each call
 * is logged with its thread and elapsed milliseconds, and is bracketed by a trace section while
 * GlideAna.sEnableTrace is set.
 */
package com.ju.lib.utils.glide.ana;

import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.annotation.RequiresApi;
import androidx.core.os.TraceCompat;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.ju.lib.utils.log.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;

public class MyImageVideoWrapperEncoder implements Encoder<ImageVideoWrapper> {

    private static final String TAG = "MyImageVideoWrapperEncoder";
    private final Encoder<InputStream> streamEncoder;
    private final Encoder<ParcelFileDescriptor> fileDescriptorEncoder;
    private String id;

    public MyImageVideoWrapperEncoder(Encoder<InputStream> streamEncoder,
            Encoder<ParcelFileDescriptor> fileDescriptorEncoder) {
        this.streamEncoder = streamEncoder;
        this.fileDescriptorEncoder = fileDescriptorEncoder;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean encode(ImageVideoWrapper data, OutputStream os) {
        long startTimeMillis = System.currentTimeMillis();
        try {
            LogUtil.i(TAG, "encode begin", ",thread:", Thread.currentThread().getName());

            // The section opened here is closed in the finally block, so it stays balanced even
            // when the chosen encoder throws.
            if (GlideAna.sEnableTrace) {
                TraceCompat.beginSection("encode");
            }

            boolean result;
            // A non-null stream takes priority, and the file descriptor is only tried when
            // getStream returns null.
            if (data.getStream() != null) {
                result = streamEncoder.encode(data.getStream(), os);
            } else {
                result = fileDescriptorEncoder.encode(data.getFileDescriptor(), os);
            }

            return result;
        } finally {
            long endTimeMillis = System.currentTimeMillis();
            LogUtil.i(TAG, "encode end ", endTimeMillis - startTimeMillis);

            if (GlideAna.sEnableTrace) {
                TraceCompat.endSection();
            }
        }
    }

    @Override
    public String getId() {
        // The key is built once and cached, and it joins both encoders' ids so it depends on each
        // of them.
        if (id == null) {
            id = streamEncoder.getId() + fileDescriptorEncoder.getId();
        }
        return id;
    }
}
