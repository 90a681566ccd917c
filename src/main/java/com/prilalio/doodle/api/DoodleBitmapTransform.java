/*
 * Glide transformation that shrinks a large bitmap so its shorter side equals the configured
 * limit, keeping the aspect ratio. Bitmaps with either side already at or below the limit pass
 * through as they are, and the requested output size is not used.
 */
package com.prilalio.doodle.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.prilalio.doodle.utils.BoardLog;

import java.security.MessageDigest;

public class DoodleBitmapTransform extends BitmapTransformation {

    private static final String TAG = "DoodleBitmapTransform";
    public static final int PAINT_FLAGS = Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG;
    private static final Paint DEFAULT_PAINT = new Paint(PAINT_FLAGS);

    private final int mMax;

    public DoodleBitmapTransform(int mMax) {
        this.mMax = mMax;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        final int origWidth = toTransform.getWidth();
        final int origHeight = toTransform.getHeight();
        final int MAX = mMax;
        // Example with limit 1000: 4000x2000 gives scales 0.25 and 0.5, max picks 0.5, result
        // 2000x1000; a 4000x900 bitmap is returned unchanged.
        if (origWidth <= MAX || origHeight <= MAX) {
            return toTransform;
        }
        Matrix matrix = new Matrix();
        float scale = Math.max(MAX / (float) origWidth, MAX / (float) origHeight);
        matrix.postScale(scale, scale);

        // The target comes from Glide's pool at the scaled size, keeping the source config or
        // ARGB_8888 when it is null.
        Bitmap result = pool.get((int) (origWidth * scale), (int) (origHeight * scale),
                toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, matrix, DEFAULT_PAINT);
        // Detaches the canvas from the pooled bitmap once drawing is done.
        canvas.setBitmap(null);
        BoardLog.w(TAG, "transform rescale:" + result.getWidth() + "x" + result.getHeight());
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
