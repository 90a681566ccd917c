/*
 * Base for every drawable board item. It keeps position, pivot, scale and rotation, the pen,
 * shape, color and size taken from the IDoodle at creation, and the hidden state. draw applies the
 * transforms about the pivot, and the subclass paints in item-local coordinates through doDraw.
 * syncState copies the hidden state from a BoardDrawVector, together with its timestamp. Changes
 * to size, color, location, scale and rotation ask the doodle to redraw.
 */
package com.prilalio.doodle.view;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.prilalio.doodle.bean.vector.BoardDrawVector;
import com.prilalio.doodle.manager.BoardManager;
import com.prilalio.doodle.view.core.IDoodle;
import com.prilalio.doodle.view.core.IDoodleColor;
import com.prilalio.doodle.view.core.IDoodleItem;
import com.prilalio.doodle.view.core.IDoodlePen;
import com.prilalio.doodle.view.core.IDoodleShape;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 图元基类: 位置、旋转缩放中心、画笔属性, 以及删除/撤销/清屏标记(任一标记存在时不绘制)
 */
public abstract class DoodleItemBase implements IDoodleItem {
    private IDoodle mDoodle;
    private String mId;
    private IDoodlePen mPen;
    private IDoodleShape mShape;
    private IDoodleColor mColor;
    private float mSize;
    private int mAlpha;
    private final PointF mLocation = new PointF();
    private float mPivotX, mPivotY;
    private float mScale = 1;
    private float mItemRotate;
    private boolean mNeedClipOutside = true;

    private boolean mRemoved;
    private boolean mUndone;
    /**
     * A synchronized set, so single adds, removes and checks are atomic. Duplicate ids collapse
     * into one entry.
     */
    private final Set<String> mClears = Collections.synchronizedSet(new HashSet<>());
    // Server time of the item: when it was drawn here, or its vector's ts once synced
    private long mTs = BoardManager.getInstance().getServerTs();

    public DoodleItemBase(IDoodle doodle) {
        mDoodle = doodle;
        if (doodle != null) {
            mPen = doodle.getPen();
            mShape = doodle.getShape();
            // The color is copied because IDoodleColor values such as DoodleColor are mutable, so
            // later changes to the doodle's current color leave this item alone. A null doodle
            // leaves pen, shape and color null and size 0.
            mColor = doodle.getColor() == null ? null : doodle.getColor().copy();
            mSize = doodle.getSize();
        }
    }

    @Override
    public IDoodle getDoodle() {
        return mDoodle;
    }

    public void setDoodle(IDoodle doodle) {
        // Only swaps the reference and requests no redraw.
        mDoodle = doodle;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    @Override
    public IDoodlePen getPen() {
        return mPen;
    }

    /**
     * Unlike setSize or setColor, setPen, setShape, the pivot setters and setAlphas do not request
     * a redraw.
     */
    @Override
    public void setPen(IDoodlePen pen) {
        mPen = pen;
    }

    @Override
    public IDoodleShape getShape() {
        return mShape;
    }

    @Override
    public void setShape(IDoodleShape shape) {
        mShape = shape;
    }

    @Override
    public float getSize() {
        return mSize;
    }

    @Override
    public void setSize(float size) {
        mSize = size;
        refresh();
    }

    @Override
    public IDoodleColor getColor() {
        return mColor;
    }

    @Override
    public void setColor(IDoodleColor color) {
        mColor = color;
        refresh();
    }

    /**
     * 透明度, 0 表示不透明
     */
    public int getAlphas() {
        return mAlpha;
    }

    public void setAlphas(int alpha) {
        mAlpha = alpha;
    }

    /**
     * Stub with no background; subclasses may override both accessors.
     */
    public int getBackgroundColor() {
        return 0;
    }

    public void setBackgroundColor(int color) {
    }

    @Override
    public PointF getLocation() {
        return mLocation;
    }

    @Override
    public void setLocation(float x, float y) {
        setLocation(x, y, true);
    }

    /**
     * @param changePivot 旋转缩放中心是否随位置一起移动
     */
    public void setLocation(float x, float y, boolean changePivot) {
        // Example: with location (10, 10) and pivot (50, 50), moving to (20, 30) shifts the pivot
        // to (60, 70) when changePivot is true. Otherwise the pivot stays at (50, 50).
        float dx = x - mLocation.x;
        float dy = y - mLocation.y;
        mLocation.set(x, y);
        if (changePivot) {
            mPivotX += dx;
            mPivotY += dy;
        }
        refresh();
    }

    @Override
    public float getPivotX() {
        return mPivotX;
    }

    @Override
    public float getPivotY() {
        return mPivotY;
    }

    @Override
    public void setPivotX(float pivotX) {
        mPivotX = pivotX;
    }

    @Override
    public void setPivotY(float pivotY) {
        mPivotY = pivotY;
    }

    @Override
    public float getScale() {
        return mScale;
    }

    @Override
    public void setScale(float scale) {
        mScale = scale;
        refresh();
    }

    @Override
    public float getItemRotate() {
        return mItemRotate;
    }

    @Override
    public void setItemRotate(float degree) {
        mItemRotate = degree;
        refresh();
    }

    public boolean isNeedClipOutside() {
        return mNeedClipOutside;
    }

    public void setNeedClipOutside(boolean clip) {
        mNeedClipOutside = clip;
    }

    @Override
    public boolean isDoodleEditable() {
        // Items are not editable unless a subclass overrides this.
        return false;
    }

    @Override
    public void refresh() {
        // An item with no doodle skips the redraw request.
        if (mDoodle != null) {
            mDoodle.refresh();
        }
    }

    /**
     * 删除标记(远端删除或本地橡皮擦)
     */
    public void setRemoved(boolean removed) {
        mRemoved = removed;
    }

    public void setUndone(boolean undone) {
        mUndone = undone;
    }

    public void addClear(String clearId) {
        // Each clear id hides the item until that id is removed. With clears c1 and c2, removing
        // c1 still leaves the item hidden.
        mClears.add(clearId);
    }

    public void removeClear(String clearId) {
        mClears.remove(clearId);
    }

    public void clearClears() {
        mClears.clear();
    }

    public long getTs() {
        return mTs;
    }

    public boolean isHidden() {
        return mRemoved || mUndone || !mClears.isEmpty();
    }

    /**
     * 采用矢量的删除/撤销/清屏状态
     */
    public void syncState(BoardDrawVector vec) {
        if (vec == null) {
            return;
        }
        // All three hidden states and the timestamp are replaced by the vector's values, not
        // merged with them.
        mRemoved = vec.remove;
        mUndone = vec.undoCreate;
        mTs = vec.getTs();
        // Holds vec.clear's monitor while copying, so writers that lock the same object cannot
        // change it mid-copy.
        synchronized (vec.clear) {
            mClears.clear();
            mClears.addAll(vec.clear);
        }
    }

    public String getDesc() {
        return getClass().getSimpleName() + "{" + mId + ", pen:" + mPen + ", shape:" + mShape + "}";
    }

    @Override
    public void draw(Canvas canvas) {
        if (isHidden()) {
            return;
        }
        // Restoring to the saved count undoes every transform, even if doDraw leaves extra saves
        // behind.
        int count = canvas.save();
        canvas.translate(mLocation.x, mLocation.y);
        // The pivot is stored in view coordinates and converted to local ones: location (100, 100)
        // and pivot (150, 120) give (50, 20). Rotation and scale both turn about this point.
        float px = mPivotX - mLocation.x;
        float py = mPivotY - mLocation.y;
        canvas.rotate(mItemRotate, px, py);
        canvas.scale(mScale, mScale, px, py);
        doDraw(canvas);
        canvas.restoreToCount(count);
    }

    /**
     * No overlay is drawn by default.
     */
    @Override
    public void drawAtTheTop(Canvas canvas) {
    }

    /**
     * 在图元自身坐标中绘制
     */
    protected abstract void doDraw(Canvas canvas);

    @Override
    public String toString() {
        return getDesc();
    }
}
