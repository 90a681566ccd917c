/*
 * An ImageView that draws its drawable clipped to a circle or a rounded rectangle. Every setImage
 * call funnels into setupBitmap, which turns the current drawable into a Bitmap and wraps it in a
 * clamped BitmapShader on an anti-aliased paint. onDraw skips ImageView's own drawable drawing. It
 * rebuilds the shader's local matrix only when the view size, the scale type or the bitmap has
 * changed, using updateMatrix to mimic ImageView's scale types. updateMatrix also fills mRectF
 * with the area the image covers, and drawBitmap then fills a circle or rounded rectangle inside
 * that area with the shader.
 */
package com.zalmevik.conference.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zalmevik.conferencebase.R;

/**
 * 可设置圆角或圆形的ImageView
 */
public class RadiusImageView extends ImageView {

    /**
     * Side length of the tiny bitmap a ColorDrawable is rendered into; a solid color needs no more
     * pixels.
     */
    private static final int COLOR_DRAWABLE_DIMEN = 2;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private Paint mBitmapPaint;
    private Bitmap mBitmap;
    private BitmapShader mBitmapShader;

    /**
     * Last view size the shader matrix was computed for; onDraw sets these fields, and
     * updateMatrix reads them.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Scale type the current shader matrix was built for, so a later setScaleType forces a
     * recompute.
     */
    private ScaleType mLastCalculateScaleType;

    private boolean mIsCircle = false;
    /**
     * Set when a new bitmap arrives, so the next onDraw rebuilds the matrix even if size and scale
     * type are unchanged.
     */
    private boolean mNeedResetShader = false;

    /**
     * Area covered by the image in view coordinates, written by updateMatrix and read by
     * drawBitmap.
     */
    private RectF mRectF = new RectF();
    private Matrix mMatrix = new Matrix();


    //圆角矩形圆角半径
    private int mCornerRadius;

    public RadiusImageView(Context context) {
        this(context, null, 0);
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadiusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // CENTER_CROP is the default scale type for this view.
        setScaleType(ScaleType.CENTER_CROP);

        //获取基本属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RadiusImageView, defStyleAttr, 0);
        mIsCircle = ta.getBoolean(R.styleable.RadiusImageView_is_circle, false);
        mCornerRadius = ta.getDimensionPixelSize(R.styleable.RadiusImageView_radius, 0);

        ta.recycle();
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Enabling adjustViewBounds is rejected outright; a false value is ignored and never
        // reaches ImageView.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("not support adjustViewBounds");
        }
    }

    /**
     * 设置外部圆角
     *
     * @param cornerRadius 圆角大小
     */
    public void setCornerRadius(int cornerRadius) {
        if (mCornerRadius != cornerRadius) {
            mCornerRadius = cornerRadius;
            // A circle ignores the corner radius, so a redraw is needed only in rounded-rectangle
            // mode.
            if (!mIsCircle) {
                invalidate();
            }
        }
    }

    /**
     * 设置是否显示为圆形
     *
     * @param isCircle 是否是圆形
     */
    public void setCircle(boolean isCircle) {
        if (mIsCircle != isCircle) {
            mIsCircle = isCircle;
            // Layout is requested as well because onMeasure sizes circles differently.
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Exact sizes on both axes are taken as given, even in circle mode, so a circle drawn into
        // a non-square view uses the shorter side.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize, heightSize);
            return;
        }

        if (mIsCircle) {

            if (widthMode == MeasureSpec.EXACTLY) {
                //父容器限定宽度，则调整高度
                setMeasuredDimension(widthSize, widthSize);
            } else if (heightMode == MeasureSpec.EXACTLY) {
                //父容器限定高度，则调整宽度
                setMeasuredDimension(heightSize, heightSize);
            } else if (mBitmap == null) {
                //没图片
                setMeasuredDimension(0, 0);
            } else {
                // The diameter is the smallest of the bitmap's sides and both spec sizes. E.g. a
                // 300x200 bitmap with spec sizes 250x400 gives min(300, 250) = 250, then min(250,
                // 200) = 200, then min(200, 400) = 200, so the view is 200x200. A spec size of 0
                // gives 0.
                int diameter = Math.min(mBitmap.getWidth(), widthSize);
                diameter = Math.min(diameter, mBitmap.getHeight());
                diameter = Math.min(diameter, heightSize);
                setMeasuredDimension(diameter, diameter);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setupBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setupBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        setupBitmap();
    }

    /**
     * 获取一个优化的bitmap
     */
    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            Bitmap bitmap = bd.getBitmap();
            if (bitmap == null) {
                return null;
            }
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            if (bitmapWidth == 0 || bitmapHeight == 0) {
                return null;
            }
            // Upscales the bitmap when it is smaller than the view's minimum size, using the
            // larger ratio on both axes. E.g. a 100x50 bitmap with minimum width 200 and minimum
            // height 0 gives scaleX 2 and scaleY 0, so the scale is 2 and the result is 200x100.
            float scaleX = getMinimumWidth() / bitmapWidth;
            float scaleY = getMinimumHeight() / bitmapHeight;
            if (scaleX > 1 || scaleY > 1) {
                //需要放大
                float scale = Math.max(scaleX, scaleY);
                Matrix m = new Matrix();
                m.postScale(scale, scale);
                return Bitmap.createBitmap(bitmap, 0, 0, (int) bitmapWidth, (int) bitmapHeight, m, false);
            }
            //无需放大，直接使用原图
            return bitmap;
        }

        Bitmap bitmap;
        try {
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(COLOR_DRAWABLE_DIMEN, COLOR_DRAWABLE_DIMEN, BITMAP_CONFIG);
            } else {
                // Other drawables are rasterized at their intrinsic size; a non-positive intrinsic
                // size makes createBitmap throw, and the catch turns that into a null bitmap.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (Exception e) {
            bitmap = null;
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 设置内容图片
     */
    public void setupBitmap() {
        Bitmap bitmap = getBitmap();

        // Re-setting a BitmapDrawable that holds the same Bitmap returns here and does no work.
        // Other drawable types are rasterized into a new bitmap on every call.
        if (bitmap == mBitmap) {
            return;
        }

        mBitmap = bitmap;

        if (mBitmap == null) {
            //无图
            mBitmapShader = null;
            invalidate();
        } else {
            //有图像
            mNeedResetShader = true;
            mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            if (mBitmapPaint == null) {
                mBitmapPaint = new Paint();
                mBitmapPaint.setAntiAlias(true);
            }
            mBitmapPaint.setShader(mBitmapShader);
            // Layout is requested because circle measurement depends on the bitmap's size.
            requestLayout();
            invalidate();
        }
    }

    /**
     * 调整图像位置使之和ImageView保持统一
     */
    private void updateBitmapShader() {

        // The matrix and flag are reset even when there is no bitmap, so a stale transform never
        // carries over.
        mMatrix.reset();
        mNeedResetShader = false;
        if (mBitmapShader == null || mBitmap == null) {
            return;
        }
        // Both mMatrix and mRectF are filled here; drawBitmap relies on the rect written in this
        // call.
        updateMatrix(mMatrix, mBitmap, mRectF);
        mBitmapShader.setLocalMatrix(mMatrix);
        mBitmapPaint.setShader(mBitmapShader);

    }

    /**
     * 根据ScaleType计算Matrix
     *
     * @param matrix 返回的Matrix
     * @param bitmap 图片位图
     * @param rect   RectF实例
     */
    private void updateMatrix(@NonNull Matrix matrix, @NonNull Bitmap bitmap, RectF rect) {

        // All scale-type math uses mWidth and mHeight, so this must run after onDraw has stored
        // the current view size.
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        ScaleType scaleType = getScaleType();

        if (scaleType == ScaleType.MATRIX) {

            updateScaleTypeMatrix(matrix, bitmap, rect);

        } else if (scaleType == ScaleType.CENTER) {

            // The bitmap is centered without scaling, and the rect is clipped to the view. E.g. a
            // 200-wide bitmap in a 100-wide view gives dx = -50, and the rect spans 0 to 100
            // horizontally.
            float dx = (mWidth - bitmapWidth) / 2f;
            float dy = (mHeight - bitmapHeight) / 2f;
            matrix.postTranslate(dx, dy);
            rect.set(Math.max(0, dx),
                    Math.max(0, dy),
                    Math.min(dx + bitmapWidth, mWidth),
                    Math.min(dy + bitmapHeight, mHeight));

        } else if (scaleType == ScaleType.CENTER_CROP) {

            // The larger ratio makes the image cover the whole view, and the overflow is split
            // evenly. E.g. a 200x100 bitmap in a 100x100 view gives scale max(0.5, 1) = 1 and a
            // translation of -50, 0.
            float scale = Math.max(mWidth / bitmapWidth, mHeight / bitmapHeight);
            matrix.setScale(scale, scale);
            matrix.postTranslate(-(scale * bitmapWidth - mWidth) / 2f, -(scale * bitmapHeight - mHeight) / 2f);
            rect.set(0, 0, mWidth, mHeight);

        } else if (scaleType == ScaleType.CENTER_INSIDE) {

            float scaleX = mWidth / bitmapWidth;
            float scaleY = mHeight / bitmapHeight;
            // A bitmap that already fits on both axes is only centered, never enlarged.
            if (scaleX >= 1 && scaleY >= 1) {

                float dx = (mWidth - bitmapWidth) / 2f;
                float dy = (mHeight - bitmapHeight) / 2f;
                matrix.postTranslate(dx, dy);
                rect.set(dx, dy, dx + bitmapWidth, dy + bitmapHeight);

            } else {

                float scale = Math.min(scaleX, scaleY);
                matrix.setScale(scale, scale);
                bitmapWidth *= scale;
                bitmapHeight *= scale;
                float dx = (mWidth - bitmapWidth) / 2f;
                float dy = (mHeight - bitmapHeight) / 2f;
                matrix.postTranslate(dx, dy);
                rect.set(dx, dy, dx + bitmapWidth, dy + bitmapHeight);

            }

        } else if (scaleType == ScaleType.FIT_XY) {

            // Each axis is stretched independently, so the aspect ratio is not kept.
            matrix.setScale(mWidth / bitmapWidth, mHeight / bitmapHeight);
            rect.set(0, 0, mWidth, mHeight);

        } else { //ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END

            // The smaller ratio makes the whole image fit inside the view. The three FIT variants
            // differ only in where the leftover space goes.
            float scale = Math.min(mWidth / bitmapWidth, mHeight / bitmapHeight);
            matrix.setScale(scale, scale);
            bitmapWidth *= scale;
            bitmapHeight *= scale;

            if (scaleType == ScaleType.FIT_START) {

                // FIT_START keeps the scaled image at the top-left, so no translation is added.
                rect.set(0, 0, bitmapWidth, bitmapHeight);

            } else if (scaleType == ScaleType.FIT_CENTER) {

                float dx = (mWidth - bitmapWidth) / 2f;
                float dy = (mHeight - bitmapHeight) / 2f;
                matrix.postTranslate(dx, dy);
                rect.set(dx, dy, dx + bitmapWidth, dy + bitmapHeight);

            } else { //ScaleType.FIT_END

                // FIT_END pushes the scaled image to the bottom-right corner.
                matrix.postTranslate(mWidth - bitmapWidth, mHeight - bitmapHeight);
                rect.set(mWidth - bitmapWidth, mHeight - bitmapHeight, mWidth, mHeight);

            }
        }
    }

    /**
     * 处理ScaleType为MATRIX时的Matrix和rect，子类可重写
     *
     * @param matrix 返回的Matrix
     * @param bitmap 当前图片
     * @param rect   当前更新的rect
     */
    protected void updateScaleTypeMatrix(@NonNull Matrix matrix, @NonNull Bitmap bitmap, RectF rect) {
        //默认使用ImageView的Matrix
        matrix.set(getImageMatrix());
        // The rect always covers the full view here, whatever the image matrix maps.
        rect.set(0, 0, mWidth, mHeight);
    }

    /**
     * 绘制图像（圆形或圆角）
     */
    private void drawBitmap(Canvas canvas) {
        if (mIsCircle) {
            // The circle is centered in the image rect, and its radius is half of the rect's
            // shorter side.
            canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), Math.min(mRectF.width() / 2, mRectF.height() / 2), mBitmapPaint);
        } else {
            canvas.drawRoundRect(mRectF, mCornerRadius, mCornerRadius, mBitmapPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        // With zero size or no bitmap, nothing is drawn, and ImageView's own drawable drawing is
        // never reached because super.onDraw is not called.
        if (w <= 0 || h <= 0 || mBitmap == null || mBitmapShader == null) {
            return;
        }

        // The matrix is recomputed lazily, only when one of its inputs changed since the last
        // draw.
        if (mWidth != w || mHeight != h || mLastCalculateScaleType != getScaleType() || mNeedResetShader) {
            mWidth = w;
            mHeight = h;
            mLastCalculateScaleType = getScaleType();
            updateBitmapShader();
        }

        drawBitmap(canvas);
    }
}
