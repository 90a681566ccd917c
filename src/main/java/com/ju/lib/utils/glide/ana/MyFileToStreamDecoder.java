/*
 * Decodes a cached image file by opening it as a FileInputStream and handing the stream to a
 * wrapped stream decoder, closing the stream afterwards. The decode window is reported to
 * GlideAna.updateRequestDecode under a key taken from the file name without its extension, even
 * when decoding throws. Tracing around the decode is controlled by GlideAna.sEnableTrace.
 */
package com.ju.lib.utils.glide.ana;

import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.os.TraceCompat;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.ju.lib.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件到文件流转码，并记录解码耗时
 */
public class MyFileToStreamDecoder<T> implements ResourceDecoder<File, T> {

    private static final String TAG = "MyFileToStreamDecoder";
    private ResourceDecoder<InputStream, T> streamDecoder;
    /**
     * Replaceable through the package-private constructor; the public one uses a FileOpener that
     * returns a plain FileInputStream.
     */
    private final FileOpener fileOpener;
    private static final FileOpener DEFAULT_FILE_OPENER = new FileOpener();

    public MyFileToStreamDecoder(ResourceDecoder<InputStream, T> streamDecoder) {
        this(streamDecoder, DEFAULT_FILE_OPENER);
    }

    MyFileToStreamDecoder(ResourceDecoder<InputStream, T> streamDecoder, FileOpener fileOpener) {
        this.streamDecoder = streamDecoder;
        this.fileOpener = fileOpener;
    }


    @Override
    public String getId() {
        return "";
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public Resource<T> decode(File source, int width, int height) throws IOException {

        String source_path = source.getAbsolutePath();
        // The cache file name without its extension is the request key
        String key = source_path.substring(source_path.lastIndexOf("/") + 1);
        // Example: "/data/cache/ab12.0" gives "ab12"; a name without a dot is used whole.
        key = key.lastIndexOf(".") == -1 ? key : key.substring(0, key.lastIndexOf("."));
        LogUtil.i(TAG, "decode " + source_path + ",key:" + key, ",thread:", Thread.currentThread().getName());
        // Start of the window passed to updateRequestDecode; it covers opening the file as well as
        // the delegate decode.
        long timeNetBegin = System.currentTimeMillis();

        if (GlideAna.sEnableTrace) {
            TraceCompat.beginSection("decode");
        }
        InputStream is = null;
        try {
            /**
             * 这步非常关键，读取本地图片文件成为一个文件输入流
             */
            is = fileOpener.open(source);

            return streamDecoder.decode(is, width, height);
        } finally {
            // Close errors are swallowed so they cannot replace the decode result or the decode
            // exception.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            // Matches the KITKAT requirement declared on this method; on older releases no time is
            // reported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                GlideAna.getInstance().updateRequestDecode(key, timeNetBegin, System.currentTimeMillis());
            }
            if (GlideAna.sEnableTrace) {
                TraceCompat.endSection();
            }
        }
    }

    static class FileOpener {
        public InputStream open(File file) throws FileNotFoundException {
            return new FileInputStream(file);
        }
    }
}
