/*
 * Base for doodle items that can be selected, hit-tested and drawn with a selection overlay.
 * Subclasses supply unscaled bounds through resetBounds, and resetBoundsScaled scales them about
 * the item centre into mRect. The hit tests turn a touch point into item-local coordinates, undo
 * the item rotation about that centre, and compare the point with the padded bounds. The
 * temporaries mRect, mRectTemp, mRectTemp2 and mTemp are overwritten on every call, so a result
 * must be read before the next call.
 */
package com.prilalio.doodle.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prilalio.doodle.utils.DrawUtil;
import com.prilalio.doodle.view.core.IDoodle;
import com.prilalio.doodle.view.core.IDoodleSelectableItem;

/**
 * 可选中的图元的基类
 */
public abstract class DoodleSelectableItemBase extends DoodleItemBase implements IDoodleSelectableItem {

    /**
     * 可编辑范围: 0 自己与他人的图元, 1 仅自己的, 2 仅他人的, 3 都不可编辑
     */
    public static int EDIT_TYPE = 0;

    protected static final int COLOR_BORDER = 0xff76787b;

    protected Paint mBorderPaint = new Paint();
    protected Rect mRect = new Rect();
    protected Rect mRectTemp = new Rect();//文字 编辑的缓冲矩形
    protected Rect mRectTemp2 = new Rect();//文字 编辑的缓冲矩形
    protected PointF mTemp = new PointF();
    protected RectF mDrawingBoundRect;
    private boolean mIsSelected = false;
    protected boolean isText = false;
    float[] photoCornersSrc = new float[10];
    float[] photoCorners = new float[10];

    public DoodleSelectableItemBase(IDoodle doodle, int itemRotate, float x, float y) {
        super(doodle);
        setLocation(x, y);
        setItemRotate(itemRotate);
        // resetBoundsScaled scales about getCenterX/Y, which read the location, so it must run
        // after setLocation.
        resetBoundsScaled(mRect);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(COLOR_BORDER);
        // The border stroke is one unit size wide.
        mBorderPaint.setStrokeWidth(getDoodle().getUnitSize() * 1);
    }

    protected abstract void resetBounds(Rect rect);

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        // Scaling changes the bounds, so they are recomputed before the refresh.
        resetBoundsScaled(mRect);
        refresh();
    }

    public abstract void doDrawAtTheTop(Canvas canvas);

    @Override
    public Rect getBounds() {
        return mRect;
    }

    @Override
    public void setSize(float size) {
        super.setSize(size);
        resetBounds(getBounds());
        // Keeps the pivot at the centre of the resized bounds: pivot (200,100) with 80x40 bounds
        // gives location (160,80).
        setLocation(
                getPivotX() - getBounds().width() / 2.0f,
                getPivotY() - getBounds().height() / 2.0f, false);
        resetBoundsScaled(getBounds());
    }

    @Override
    public void containsLine(float x, float y) {
        resetBoundsScaled(mRect);
        PointF p = getLocation();
        x -= p.x;
        if (!isText) {
            y -= p.y;
        } else {
            // Text items measure y the other way: with location y 100, touch y 130 gives 30 for
            // other items but -30 for text.
            y = (p.y - y);
        }

        // Leaves the local point in mTemp and the padded bounds in mRectTemp, and returns nothing.
        mTemp = DrawUtil.rotatePoint(mTemp, (int) (-getItemRotate()), x, y, getCenterX(), getCenterY());
        mRectTemp.set(mRect);
        DrawUtil.transformPadding(mRectTemp, getDoodle().getUnitSize());
    }


    //返回旋转后的相对位置坐标点
    public PointF translatePoint(float touchX, float touchY) {

        resetBoundsScaled(mRect);
        PointF p = getLocation();
        float x, y;
        x = touchX - p.x;
        if (!isText) {
            y = touchY - p.y;
        } else {
            y = (p.y - touchY);
        }

        // Rotating by the negated item angle about the centre undoes the item rotation; the int
        // cast drops fractional degrees.
        mTemp = DrawUtil.rotatePoint(mTemp, (int) (-getItemRotate()), x, y, getCenterX(), getCenterY());

        // Copies mTemp so the caller keeps its value after later calls overwrite mTemp.
        PointF pointF = new PointF();
        pointF.x = mTemp.x;
        pointF.y = mTemp.y;
        return pointF;
    }


    //返回缩放后带内边距的矩形
    public RectF currentRect() {
        resetBoundsScaled(mRect);
        RectF rectF = new RectF();
        rectF.set(mRect);
        // Applies the same unit-size padding that the hit tests use.
        DrawUtil.transformPadding(rectF, getDoodle().getUnitSize());
        return rectF;
    }

    @Override
    public boolean contains(float x, float y) {
        resetBoundsScaled(mRect);
        PointF p = getLocation();
        x -= p.x;
        if (!isText) {
            y -= p.y;
        } else {
            y = (p.y - y);
        }

        mTemp = DrawUtil.rotatePoint(mTemp, (int) (-getItemRotate()), x, y, getCenterX(), getCenterY());
        // 包含判定比例.
        mRectTemp.set(mRect);

        if (mRectTemp.bottom < mRectTemp.top) {
            mRectTemp.bottom = mRectTemp.top - mRectTemp.bottom;
        }
        DrawUtil.transformPadding(mRectTemp, getDoodle().getUnitSize());

        // The point is truncated to ints before the test.
        return mRectTemp.contains((int) mTemp.x, (int) mTemp.y);
    }

    @Override
    public boolean contains(float x, float y, float x2, float y2) {
        resetBoundsScaled(mRect);
        PointF p = getLocation();
        x -= p.x;
        if (!isText) {
            y -= p.y;
        } else {
            y = (p.y - y);
        }
        mTemp = DrawUtil.rotatePoint(mTemp, (int) (-getItemRotate()), x, y, getCenterX(), getCenterY());

        // 包含判定比例.
        mRectTemp.set(mRect);
        if (mRectTemp.bottom < mRectTemp.top) {
            mRectTemp.bottom = mRectTemp.top - mRectTemp.bottom;
        }
        // 判断包含.
        /*
		 * mRectTemp.contains(arg0, arg1)
		 * 是用来判断点是不是被包含的，要求的参数也是一个点。这两个重载方法判断的是传递进来的参数
		 * 是不是代表矩形（不是点）是否被完全包含在当前矩形中
		 */
        mRectTemp2.set((int) mTemp.x, (int) mTemp.y, (int) mTemp.x + (int) (x2), (int) mTemp.y + (int) (y2));
        // True when the x2-by-y2 rectangle that starts at the local point lies inside or overlaps
        // the bounds; when it overlaps, Rect.intersect also shrinks mRectTemp to the overlap.
        return mRectTemp.contains(mRectTemp2) || mRectTemp.intersect(mRectTemp2);
    }

    @Override
    public void drawAtTheTop(Canvas canvas) {
        final float x = getCenterX();
        final float y = getCenterY();

        // The in-progress bound is drawn whether or not the item is selected.
        if (mDrawingBoundRect != null) {
            // 最顶层画正在绘制的保持其他项目不变
            int tempLayer = canvas.save();
            float previewScale = getDoodle().getDoodleScale();
            // The canvas shrinks by the doodle scale and the rect grows by it, so the padding and
            // stroke are not enlarged with the doodle.
            canvas.scale(1 / previewScale, 1 / previewScale, x, y);
            RectF rectF = new RectF(mDrawingBoundRect);
            DrawUtil.scaleRect(rectF, previewScale, x, y);
            DrawUtil.transformPadding(rectF, getDoodle().getUnitSize());
            canvas.drawRect(rectF, mBorderPaint);
            canvas.restoreToCount(tempLayer);
        }

        if (!isSelected()) {
            return;
        }
        int restoreCount = canvas.save();
        PointF p = getLocation();
        // Translate, then rotate about the centre: the inverse of what the hit tests undo.
        canvas.translate(p.x, p.y);
        canvas.rotate(getItemRotate(), x, y);
        doDrawAtTheTop(canvas);

        canvas.restoreToCount(restoreCount);
    }

    @Override
    public boolean isDoodleEditable() {
        return true;
    }

    @Override
    public boolean isSelected() {
        return mIsSelected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
        // Outside clipping is disabled while selected; any selection change forces a redraw.
        setNeedClipOutside(!isSelected);
        refresh();
    }

    /**
     * 重新计算缩放后的边界
     */
    protected void resetBoundsScaled(Rect bounds) {
        resetBounds(bounds);
        // Every hit test calls this first, so mRect follows the current size and scale.
        DrawUtil.scaleRect(bounds, getScale(), getCenterX(), getCenterY());
    }

    protected float getCenterX() {
        // Centre in item-local coordinates: pivot (200,100) with location (160,80) gives (40,20).
        return getPivotX() - getLocation().x;
    }

    protected float getCenterY() {
        return getPivotY() - getLocation().y;
    }
}
