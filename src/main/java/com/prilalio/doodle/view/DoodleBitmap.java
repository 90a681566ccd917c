/*
 * Image item of the board. It is built from a BoardImage vector, whose normalized position and
 * size it converts to pixels with TransUtil. The bitmap is drawn stretched into that box, with the
 * pivot at the box center. editFrom can be called again to apply a new vector to the same item.
 * loadBitmap fetches images asynchronously through Glide.
 */
package com.prilalio.doodle.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.prilalio.doodle.bean.vector.BoardImage;
import com.prilalio.doodle.manager.BoardManager;
import com.prilalio.doodle.utils.ConfigUtils;
import com.prilalio.doodle.utils.TransUtil;
import com.prilalio.doodle.utils.Util;
import com.prilalio.doodle.view.core.IDoodle;

/**
 * 图片图元: 位置为左上角, 宽高为显示尺寸
 */
public class DoodleBitmap extends DoodleRotatableItemBase {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mDst = new RectF();
    private final String mUrl;
    private Bitmap mBitmap;
    private float mWidth;
    private float mHeight;

    public DoodleBitmap(String id, DoodleView doodleView, String url, Bitmap bitmap, BoardImage vec) {
        // The position passed here is overwritten right away by editFrom.
        super(doodleView, 0, TransUtil.x2px(doodleView, vec.getX()), TransUtil.y2px(doodleView, vec.getY()));
        setId(id);
        setPen(DoodlePen.BITMAP);
        mUrl = url;
        mBitmap = bitmap;
        setPopMenu(BoardManager.getEditMark(false));
        editFrom(doodleView, vec);
    }

    /**
     * 异步加载图片
     */
    public static void loadBitmap(String url, SimpleTarget<Bitmap> target) {
        // Uses the application context, so the load is not tied to any screen's lifecycle. The URL
        // goes through ConfigUtils.mapUrl first.
        Glide.with(Util.getApp()).asBitmap().load(ConfigUtils.getInstance().mapUrl(url)).into(target);
    }

    public void editFrom(DoodleView doodleView, BoardImage vec) {
        mWidth = TransUtil.width2px(doodleView, vec.getW());
        mHeight = TransUtil.height2px(doodleView, vec.getH());
        float x = TransUtil.x2px(doodleView, vec.getX());
        float y = TransUtil.y2px(doodleView, vec.getY());
        // The pivot is placed explicitly below, so it is not moved along with the location. It
        // sits at the box center: x 100 and width 480 give pivot x 340.
        setLocation(x, y, false);
        setPivotX(x + mWidth / 2);
        setPivotY(y + mHeight / 2);
        setItemRotate(vec.getRotation());
        resetBoundsScaled(getBounds());
        refresh();
    }

    public String getUrl() {
        return mUrl;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    protected void resetBounds(Rect rect) {
        // Bounds start at (0, 0) in item coordinates and are truncated to whole pixels.
        rect.set(0, 0, (int) mWidth, (int) mHeight);
    }

    @Override
    protected void doDraw(Canvas canvas) {
        // A missing or recycled bitmap draws nothing instead of being passed to Canvas.
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        mDst.set(0, 0, mWidth, mHeight);
        canvas.drawBitmap(mBitmap, null, mDst, mPaint);
    }
}
