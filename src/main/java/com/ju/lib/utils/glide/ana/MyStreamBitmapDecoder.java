/*
 * Decodes an InputStream into a pooled Bitmap through a Downsampler and wraps the result in a
 * BitmapResource tied to the same pool. The default shared downsampler overrides the sample-size
 * step to log, for every image, whether the source fits inside the requested size. It also keeps
 * running counts of small and big images and, when GlideAna.sNeedDetectPicSize is on, logs the
 * current thread's url. Constructors that take a Context fetch the pool from Glide, and every
 * constructor chain ends in the three-argument one.
 */
package com.ju.lib.utils.glide.ana;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.ju.lib.utils.log.LogUtil;

import java.io.InputStream;

/**
 * Decodes streams into Bitmaps through the given downsampler, by default MY_DOWNSAMPLER, which
 * logs for each image whether the source is larger than the requested size.
 */
public class MyStreamBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {
    private static final String TAG = "MyStreamBitmapDecoder";
    private static final String ID = "StreamBitmapDecoder.com.bumptech.glide.load.resource.bitmap";

    /**
     * One static instance is shared by every decoder built without an explicit downsampler, so its
     * counters add up across all of them. getSampleSize is synchronized to keep those counts
     * consistent between decoding threads.
     */
    public static final Downsampler MY_DOWNSAMPLER = new Downsampler() {
        private int mSmallCount = 0;
        private int mBigCount = 0;

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected synchronized int getSampleSize(int inWidth, int inHeight, int expectedWidth,
                int expectedHeight) {
            String url;
            if (GlideAna.sNeedDetectPicSize) {
                // The url is found by thread name: each map entry is a ThreadLocal whose get
                // returns the value the current thread stored. The url falls back to "" only when
                // the map has no entry for this thread name.
                ThreadLocal<String> threadLocal = GlideAna.sThreadLocalMap.get(
                        Thread.currentThread().getName());
                if (threadLocal != null) {
                    url = threadLocal.get();
                } else {
                    url = "";
                }
            } else {
                url = "";
            }
            if (inWidth <= expectedWidth && inHeight <= expectedHeight) {
                mSmallCount++;
                LogUtil.i(TAG, "getSampleSize small:",
                        "iW=", inWidth, ",iH=", inHeight, ",oW=", expectedWidth, ",oH=",
                        expectedHeight, ",url=", url);
            } else {
                mBigCount++;
                LogUtil.i(TAG, "getSampleSize big:",
                        "iW=", inWidth, ",iH=", inHeight, ",oW=", expectedWidth, ",oH=",
                        expectedHeight, ",url=", url);
            }
            LogUtil.i(TAG, ",mBigCount=", mBigCount, ",mSmallCount=", mSmallCount);
            // Each side uses integer division and the smaller ratio wins. For example, a 1000x800
            // source asked for 300x300 gives min(800/300, 1000/300) = min(2, 3) = 2, while a
            // source smaller than the request gives 0.
            return Math.min(inHeight / expectedHeight, inWidth / expectedWidth);
        }

        @Override
        public String getId() {
            return "MY_DOWNSAMPLER.com.bumptech.glide.load.data.bitmap";
        }
    };
    private final Downsampler downsampler;

    private BitmapPool bitmapPool;

    private String id;
    private DecodeFormat decodeFormat;

    public MyStreamBitmapDecoder(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public MyStreamBitmapDecoder(BitmapPool bitmapPool) {
        this(bitmapPool, DecodeFormat.DEFAULT);
    }

    public MyStreamBitmapDecoder(Context context, DecodeFormat decodeFormat) {
        this(Glide.get(context).getBitmapPool(), decodeFormat);
    }

    public MyStreamBitmapDecoder(BitmapPool bitmapPool, DecodeFormat decodeFormat) {
        this(MY_DOWNSAMPLER, bitmapPool, decodeFormat);
    }

    public MyStreamBitmapDecoder(Downsampler downsampler, BitmapPool bitmapPool,
            DecodeFormat decodeFormat) {
        this.downsampler = downsampler;
        this.bitmapPool = bitmapPool;
        this.decodeFormat = decodeFormat;
        LogUtil.i(TAG, "DecodeFormat=", decodeFormat);
    }

    @Override
    public Resource<Bitmap> decode(InputStream source, int width,
            int height) {
        LogUtil.i(TAG, "MyStreamBitmapDecoder decode", ",thread:",
                Thread.currentThread().getName());
        return BitmapResource.obtain(
                downsampler.decode(source, bitmapPool, width, height, decodeFormat), bitmapPool);
    }

    @Override
    public String getId() {
        // The key is cached on first use and combines the fixed prefix, the downsampler's id and
        // the decode format name, so decoders that differ in either get distinct keys.
        if (id == null) {
            id = ID + downsampler.getId() + decodeFormat.name();
        }
        return id;
    }
}
