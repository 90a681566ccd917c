package com.zalmezo.base.util;

import android.graphics.ImageFormat;
import android.media.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Dump files for media data. Failures are logged and give null or do nothing, so a dump never
 * stops the media path.
 */
public class FileWriter {
    private static final String TAG = "FileWriter";

    /** Opens (creating its folder) a file for writing; null on failure. */
    public static OutputStream openFile(String fileName) {
        try {
            File file = new File(fileName);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            return new FileOutputStream(file);
        } catch (IOException e) {
            LogUtil.e(TAG, "openFile failed:", fileName, " ", e);
            return null;
        }
    }

    public static void writeBytes(OutputStream stream, byte[] data) {
        if (stream == null || data == null) {
            return;
        }
        try {
            stream.write(data);
        } catch (IOException e) {
            LogUtil.e(TAG, "writeBytes failed:", e);
        }
    }

    /** Writes a YUV image's planes one after another, row by row without padding. */
    public static void writeImage(OutputStream stream, Image image) {
        if (stream == null || image == null || image.getFormat() != ImageFormat.YUV_420_888) {
            return;
        }
        Image.Plane[] planes = image.getPlanes();
        for (int i = 0; i < planes.length; i++) {
            int width = i == 0 ? image.getWidth() : image.getWidth() / 2;
            int height = i == 0 ? image.getHeight() : image.getHeight() / 2;
            ByteBuffer buffer = planes[i].getBuffer();
            byte[] row = new byte[width];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int index = y * planes[i].getRowStride() + x * planes[i].getPixelStride();
                    row[x] = index < buffer.limit() ? buffer.get(index) : 0;
                }
                writeBytes(stream, row);
            }
        }
    }

    public static void closeFile(OutputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            LogUtil.e(TAG, "closeFile failed:", e);
        }
    }
}
