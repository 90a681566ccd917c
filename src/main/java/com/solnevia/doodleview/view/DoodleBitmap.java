/*
 * An image item that draws a bitmap into a width-by-height box in its own coordinates. The
 * constructor turns the given center into a top-left location and puts the rotation and scale
 * pivot at that center.
 */
package com.solnevia.doodleview.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片图元(v1): 以中心点与显示宽高定位
 */
public class DoodleBitmap extends DoodleRotatableItemBase {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mDst = new RectF();
    private Bitmap mBitmap;
    private float mWidth;
    private float mHeight;
    /**
     * Fixed at construction; it only records the flag passed in and is exposed through isRemote.
     */
    private final boolean mRemote;

    /**
     * @param deleteMark 选中时显示的删除按钮
     * @param centerX    中心点, 涂鸦坐标
     */
    public DoodleBitmap(Bitmap deleteMark, String id, DoodleView doodleView, float scale, Bitmap bitmap,
                        float width, float height, float centerX, float centerY, boolean remote) {
        // Location is the top-left corner. Example: width 200, height 100 and center (500,300)
        // give location (400,250).
        super(deleteMark, doodleView, 0, centerX - width / 2, centerY - height / 2);
        setId(id);
        setPen(DoodlePen.BITMAP);
        mBitmap = bitmap;
        mWidth = width;
        mHeight = height;
        mRemote = remote;
        // The pivot is set after super() so rotation and scaling turn around the image center.
        setPivotX(centerX);
        setPivotY(centerY);
        resetBoundsScaled(getBounds());
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public boolean isRemote() {
        return mRemote;
    }

    @Override
    protected void resetBounds(Rect rect) {
        // Bounds start at the local origin and are cut to whole pixels, so a width of 99.7 gives
        // 99.
        rect.set(0, 0, (int) mWidth, (int) mHeight);
    }

    @Override
    protected void doDraw(Canvas canvas) {
        // Skips drawing for a missing or recycled bitmap, because Canvas throws on a recycled one.
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        // Drawing into mDst with a null source rect stretches the whole bitmap to the stored width
        // and height.
        mDst.set(0, 0, mWidth, mHeight);
        canvas.drawBitmap(mBitmap, null, mDst, mPaint);
    }
}
