/*
 * Turns touch and pinch gestures on a DoodleView into board edits. Each edit is also sent through
 * BoardManagerControl, using ids from genSendId. onDown records the start point in doodle
 * coordinates and decides whether the gesture is ignored. The scroll callbacks create, grow and
 * finish a stroke, shape or laser cursor, or erase items along the way. In drag mode they move the
 * selected item or pan the board instead. Taps select, edit or delete items, or draw a dot. Pinch
 * scales either the selected item or the whole board. State kept across one gesture includes the
 * start and last points, mCurPath, mCursor, mMovingItem, mPanning and mIgnoreTouch.
 */
package com.solnevia.doodleview.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.solnevia.doodleview.manager.BoardManagerControl;
import com.solnevia.doodleview.utils.BoardLog;
import com.solnevia.doodleview.utils.ColorUtil;
import com.solnevia.doodleview.utils.TouchGestureDetector;
import com.solnevia.doodleview.view.core.IDoodle;
import com.solnevia.doodleview.view.core.IDoodleItem;
import com.solnevia.doodleview.view.core.IDoodleSelectableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 白板的触摸处理: 画笔与马克笔画线、图形、激光笔、橡皮擦、选择移动图元、双指缩放,
 * 本地绘制的同时把矢量交给 BoardManagerControl 发送。
 */
public class DoodleOnTouchGestureListener implements TouchGestureDetector.IOnTouchGestureListener {
    private static final String TAG = "DoodleTouchListener";

    public interface ISelectionListener {
        void onTap();

        void onScroll(boolean top);

        void onScrollEnd();

        void onSelectedItem(IDoodle doodle, IDoodleSelectableItem item, boolean selected, float localX, float localY);

        void onEditItem(DoodleText item);

        void onDeleteItem(IDoodleSelectableItem item);
    }

    @FunctionalInterface
    public interface TapInterceptListener {
        /**
         * @return true 时本次触摸不交给白板
         */
        boolean intercept();
    }

    /**
     * The view being edited; all points below are in its doodle coordinates unless noted
     * otherwise.
     */
    private final DoodleView mDoodle;
    /**
     * Only stored; none of the handlers here read it.
     */
    private final boolean mIsTv;
    private final ISelectionListener mSelectionListener;
    private TapInterceptListener mTapListener;
    /**
     * The listener's own record of the selection; setSelectedItem keeps the items' selected flags
     * matched with it.
     */
    private DoodleSelectableItemBase mSelectedItem;
    private boolean mSupportScaleItem = true;
    /**
     * Uses raw screen coordinates, unlike the doodle points stored elsewhere.
     */
    private Rect mForbidArea;

    /**
     * Set in onDown and cleared only in onUpOrCancel. While it is true, every scroll, tap and
     * scale handler returns early.
     */
    private boolean mIgnoreTouch;
    private boolean mMovingItem;
    private boolean mPanning;
    /**
     * The start point is fixed at onDown. The last point moves along the gesture; handwriting uses
     * it as the curve control point.
     */
    private float mStartX, mStartY, mLastX, mLastY;
    /**
     * Snapshot taken when a move starts. Later positions come from it plus the total finger
     * movement.
     */
    private PointF mItemStartLocation;
    /**
     * Copy of a path's points when the move starts, or null for other item types. sendItemMoved
     * shifts these points for shapes.
     */
    private List<PointF> mItemStartPoints;

    /**
     * Non-null only between onScrollBegin and onScrollEnd of a brush or shape gesture.
     */
    private DoodlePath mCurPath;
    /**
     * The smoothed outline for handwriting; shapes are rebuilt from scratch each time instead.
     */
    private Path mPath;
    private String mCursorId;
    private DoodleCursor mCursor;
    /**
     * 0 means no baseline span yet; onScale then stores the current span and skips one step.
     */
    private float mLastScaleSpan;

    public DoodleOnTouchGestureListener(Context context, DoodleView doodle, boolean isTv, ISelectionListener listener) {
        mDoodle = doodle;
        mIsTv = isTv;
        mSelectionListener = listener;
    }

    public void setTapListener(TapInterceptListener listener) {
        mTapListener = listener;
    }

    public void setSupportScaleItem(boolean support) {
        mSupportScaleItem = support;
    }

    /**
     * 屏幕坐标中禁止书写的区域, null 为不限制
     */
    public void setForbidHandWriteArea(Rect rect) {
        mForbidArea = rect;
    }

    public DoodleSelectableItemBase getSelectedItem() {
        return mSelectedItem;
    }

    public void setSelectedItem(DoodleSelectableItemBase item, float x, float y) {
        // Only the old item is deselected, and only if it differs from the new one. Reselecting
        // the same item keeps it selected. The x and y arguments are not read.
        DoodleSelectableItemBase old = mSelectedItem;
        mSelectedItem = item;
        if (old != null && old != item) {
            old.setSelected(false);
        }
        if (item != null) {
            item.setSelected(true);
        }
        mDoodle.refresh();
    }

    /**
     * 恢复原始大小并居中
     */
    public void center(boolean refresh) {
        // Scale 1 with translation (0,0) puts the board back in its starting view.
        mDoodle.setDoodleScale(1, 0, 0, false);
        mDoodle.setDoodleTranslation(0, 0);
        if (refresh) {
            mDoodle.refresh();
        }
    }

    // ---------------------------------------------------------------- helpers

    private static boolean canEdit(DoodleItemBase item) {
        // Items without an id cannot be sent to the server, so erase, select and move all skip
        // them.
        return item.getId() != null;
    }

    private boolean isMarker() {
        // A null marker state counts as false.
        return Boolean.TRUE.equals(mDoodle.isMarker());
    }

    private String colorHex() {
        // Casts the current color to DoodleColor. In bitmap mode this returns the color value
        // stored in that DoodleColor.
        return ColorUtil.int2Hex(((DoodleColor) mDoodle.getColor()).getColor());
    }

    /**
     * 涂鸦坐标 (x, y) 处最上层的可见图元
     */
    private DoodleSelectableItemBase findItemAt(float x, float y, boolean pathPrecise) {
        List<IDoodleItem> items = mDoodle.getAllItem();
        // The hit radius for path-precise tests is six units, the same as the laser circle in
        // CopyLocation.
        float radius = mDoodle.getUnitSize() * 6;
        // Goes from the last item to the first, so the most recently added item on top wins.
        for (int i = items.size() - 1; i >= 0; i--) {
            IDoodleItem item = items.get(i);
            if (!(item instanceof DoodleSelectableItemBase)) {
                continue;
            }
            boolean hit;
            // Exact path hits are used for erasing. Selection uses contains(), which also accepts
            // points inside the item's box.
            if (pathPrecise && item instanceof DoodlePath) {
                hit = ((DoodlePath) item).hitPath(x, y, radius);
            } else {
                hit = ((DoodleSelectableItemBase) item).contains(x, y);
            }
            if (hit) {
                return (DoodleSelectableItemBase) item;
            }
        }
        return null;
    }

    private void erase(float x, float y) {
        DoodleSelectableItemBase item = findItemAt(x, y, true);
        if (item == null || !canEdit(item)) {
            return;
        }
        BoardLog.i(TAG, "erase:" + item.getDesc());
        // Clears the selection first so the listener does not keep holding an item that is being
        // removed.
        if (item == mSelectedItem) {
            setSelectedItem(null, 0, 0);
        }
        // Flags the item as removed on this board, then sends the removal under a new send id that
        // names the target id.
        mDoodle.flagRemoveItem(item.getId(), true);
        BoardManagerControl bmc = BoardManagerControl.getInstance();
        bmc.onRemoveVectorById(bmc.genSendId(), item.getId());
    }

    private boolean inForbidArea(MotionEvent e) {
        // Coordinates are cut to int before the Rect test, so a point on the right or bottom edge
        // counts as outside.
        return mForbidArea != null && mForbidArea.contains((int) e.getRawX(), (int) e.getRawY());
    }

    // ---------------------------------------------------------------- gestures

    @Override
    public boolean onDown(MotionEvent e) {
        // The intercept listener is asked once per gesture, at touch-down.
        mIgnoreTouch = mTapListener != null && mTapListener.intercept();
        mMovingItem = false;
        mPanning = false;
        mStartX = mLastX = mDoodle.toX(e.getX());
        mStartY = mLastY = mDoodle.toY(e.getY());
        // The no-writing area applies only outside drag mode, so the user can still select and pan
        // there.
        if (!mIgnoreTouch && !mDoodle.isDragMode() && inForbidArea(e)) {
            mIgnoreTouch = true;
        }
        // Returns true so the detector keeps sending the rest of the gesture.
        return true;
    }

    @Override
    public void onScrollBegin(MotionEvent e) {
        if (mIgnoreTouch) {
            return;
        }
        float x = mDoodle.toX(e.getX());
        float y = mDoodle.toY(e.getY());
        if (mDoodle.isDragMode()) {
            if (mDoodle.isSelectMode()) {
                // An already selected item under the start point wins over whatever is on top, so
                // the user can drag it even when it is covered.
                DoodleSelectableItemBase item = mSelectedItem != null && mSelectedItem.contains(mStartX, mStartY)
                        ? mSelectedItem : findItemAt(mStartX, mStartY, false);
                if (item != null && canEdit(item)) {
                    if (item != mSelectedItem) {
                        setSelectedItem(item, mStartX, mStartY);
                        mSelectionListener.onSelectedItem(mDoodle, item, true, mStartX, mStartY);
                    }
                    mMovingItem = true;
                    mItemStartLocation = new PointF(item.getLocation().x, item.getLocation().y);
                    // Only paths need their points copied, since sendItemMoved sends shifted
                    // vertices for shapes.
                    mItemStartPoints = item instanceof DoodlePath ? copyPoints(((DoodlePath) item).getPoint()) : null;
                    return;
                }
            }
            // Panning is allowed only when zoomed in; at scale 1 or below the board does not pan.
            mPanning = mDoodle.getDoodleScale() > 1;
            return;
        }
        DoodlePen pen = (DoodlePen) mDoodle.getPen();
        // One id per gesture ties the local item to every message sent for it.
        String id = BoardManagerControl.getInstance().genSendId();
        switch (pen) {
            case BRUSH:
                mPath = new Path();
                mPath.moveTo(mStartX, mStartY);
                mCurPath = newPath(id, (DoodleShape) mDoodle.getShape());
                mCurPath.addPoint(mStartX, mStartY);
                mCurPath.updatePath(mPath);
                mDoodle.addItem(mCurPath);
                // Only handwriting sends its first point here. Other brush shapes are sent whole
                // at onScrollEnd.
                if (mDoodle.getShape() == DoodleShape.HAND_WRITE) {
                    BoardManagerControl.getInstance().saveVectorLine(id, colorHex(), isMarker(), mStartX, mStartY, false);
                }
                break;
            case SHAPE:
                // The shape item starts empty; updateShape gives it an outline on each scroll.
                mCurPath = newPath(id, (DoodleShape) mDoodle.getShape());
                mDoodle.addItem(mCurPath);
                break;
            case CURSOR:
                mCursorId = id;
                mCursor = new DoodleCursor(id, mDoodle, mStartX, mStartY);
                mDoodle.addCursorItem(mCursor);
                BoardManagerControl.getInstance().saveVectorCursor(id, mStartX, mStartY, false);
                break;
            case ERASER:
                erase(mStartX, mStartY);
                break;
            default:
                break;
        }
        // The last point takes this event's position, not the onDown point, so the first curve
        // segment starts where scrolling began.
        mLastX = x;
        mLastY = y;
    }

    private DoodlePath newPath(String id, DoodleShape shape) {
        DoodlePath path = new DoodlePath(id, mDoodle);
        // Handwriting gets the BRUSH pen and every other shape gets SHAPE, whichever pen the board
        // currently has.
        DoodlePen pen = shape == DoodleShape.HAND_WRITE ? DoodlePen.BRUSH : DoodlePen.SHAPE;
        path.setPen(pen);
        path.setShape(shape);
        path.setColor(mDoodle.getColor().copy());
        path.setSize(mDoodle.getSize());
        // Only brush strokes take the board's alpha; shapes use 0.
        path.setAlphas(pen == DoodlePen.BRUSH ? mDoodle.getAlphas() : 0);
        return path;
    }

    private static List<PointF> copyPoints(List<PointF> points) {
        List<PointF> copy = new ArrayList<>();
        for (PointF p : points) {
            copy.add(new PointF(p.x, p.y));
        }
        return copy;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mIgnoreTouch) {
            return true;
        }
        float x = mDoodle.toX(e2.getX());
        float y = mDoodle.toY(e2.getY());
        if (mDoodle.isDragMode()) {
            if (mMovingItem && mSelectedItem != null && !mDoodle.isCancelMove()) {
                // The item is placed at its start location plus the total finger movement since
                // onDown. Adding step deltas instead would build up rounding drift.
                mSelectedItem.setLocation(mItemStartLocation.x + x - mStartX, mItemStartLocation.y + y - mStartY);
            } else if (mPanning) {
                // The distance is the previous position minus the current one, so subtracting it
                // makes the board follow the finger.
                mDoodle.setDoodleTranslation(mDoodle.getDoodleTranslationX() - distanceX, mDoodle.getDoodleTranslationY() - distanceY);
            }
            // True when distanceY is positive, which means the finger moved up the screen.
            mSelectionListener.onScroll(distanceY > 0);
            return true;
        }
        DoodlePen pen = (DoodlePen) mDoodle.getPen();
        if (pen == DoodlePen.BRUSH && mCurPath != null) {
            if (mDoodle.getShape() == DoodleShape.HAND_WRITE) {
                // Uses the last point as control and the midpoint as end to smooth the line.
                // Example: last (0,0) and current (10,4) give a curve ending at (5,2).
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                mCurPath.addPoint(x, y);
                mCurPath.updatePath(mPath);
                BoardManagerControl.getInstance().saveVectorLine(mCurPath.getId(), colorHex(), isMarker(), x, y, false);
            } else {
                updateShape(x, y);
            }
        } else if (pen == DoodlePen.SHAPE && mCurPath != null) {
            updateShape(x, y);
        } else if (pen == DoodlePen.CURSOR && mCursor != null) {
            mCursor.setLocation(x, y);
            // Added again on every move so the board sees the cursor's new position.
            mDoodle.addCursorItem(mCursor);
            BoardManagerControl.getInstance().saveVectorCursor(mCursorId, x, y, false);
        } else if (pen == DoodlePen.ERASER) {
            erase(x, y);
        }
        mLastX = x;
        mLastY = y;
        return true;
    }

    /**
     * The vertices from the latest updateShape; onScrollEnd sends them as the shape's points.
     */
    private List<PointF> mShapePoints = new ArrayList<>();

    private void updateShape(float x, float y) {
        DoodleShape shape = (DoodleShape) mCurPath.getShape();
        // Rebuilt from the start point to the current point each time, not added to, so every
        // scroll replaces the previous outline.
        mShapePoints = shapePoints(shape, mStartX, mStartY, x, y);
        Path path = DoodlePath.shapePath(shape, mStartX, mStartY, x, y, mShapePoints);
        // A null path leaves the previous outline in place.
        if (path != null) {
            mCurPath.updatePath(path);
        }
    }

    private static List<PointF> shapePoints(DoodleShape shape, float x0, float y0, float x1, float y1) {
        // Lines and arrows keep their drag direction as two endpoints. Other shapes use a box
        // sorted into min and max corners.
        if (shape == DoodleShape.LINE || shape == DoodleShape.ARROW) {
            List<PointF> list = new ArrayList<>();
            list.add(new PointF(x0, y0));
            list.add(new PointF(x1, y1));
            return list;
        }
        RectF r = new RectF(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1));
        if (shape == DoodleShape.HOLLOW_CIRCLE) {
            // A hollow circle is squared to the shorter side around the box center. Example: box
            // (0,0)-(100,60) becomes (20,0)-(80,60).
            float side = Math.min(r.width(), r.height());
            r.set(r.centerX() - side / 2, r.centerY() - side / 2, r.centerX() + side / 2, r.centerY() + side / 2);
        }
        return DoodlePath.vertices(shape, r);
    }

    @Override
    public void onScrollEnd(MotionEvent e) {
        if (mIgnoreTouch) {
            return;
        }
        float x = mDoodle.toX(e.getX());
        float y = mDoodle.toY(e.getY());
        BoardManagerControl bm = BoardManagerControl.getInstance();
        if (mDoodle.isDragMode()) {
            // A move is sent only if it was not cancelled. A cancelled move leaves the item where
            // the last onScroll put it and sends nothing.
            if (mMovingItem && mSelectedItem != null && !mDoodle.isCancelMove()) {
                sendItemMoved(mSelectedItem);
            }
            mMovingItem = false;
            mPanning = false;
            mSelectionListener.onScrollEnd();
            return;
        }
        DoodlePen pen = (DoodlePen) mDoodle.getPen();
        if (mCurPath != null && (pen == DoodlePen.BRUSH || pen == DoodlePen.SHAPE)) {
            DoodleShape shape = (DoodleShape) mCurPath.getShape();
            if (shape == DoodleShape.HAND_WRITE) {
                // The final lineTo closes the smoothed curve exactly at the lift point. The true
                // flag marks the end of the stroke.
                mPath.lineTo(x, y);
                mCurPath.addPoint(x, y);
                mCurPath.updatePath(mPath);
                bm.saveVectorLine(mCurPath.getId(), colorHex(), isMarker(), x, y, true);
            } else {
                updateShape(x, y);
                // Sends the min/max box of the start and end points together with the vertices
                // from the final updateShape.
                bm.saveVectorShape(mCurPath.getId(), shape, colorHex(), Math.min(mStartX, x), Math.min(mStartY, y),
                        Math.max(mStartX, x), Math.max(mStartY, y), mShapePoints);
            }
            // Clearing it ends the gesture, so later scroll events without a new start are
            // ignored.
            mCurPath = null;
        } else if (pen == DoodlePen.CURSOR && mCursor != null) {
            bm.saveVectorCursor(mCursorId, x, y, true);
            mCursor = null;
        }
    }

    /**
     * 把移动后的图元发送出去: 笔迹发偏移(y向上), 图形发新位置与顶点, 图片与文字发新位置
     */
    private void sendItemMoved(DoodleSelectableItemBase item) {
        BoardManagerControl bm = BoardManagerControl.getInstance();
        PointF loc = item.getLocation();
        if (item instanceof DoodlePath && item.getShape() == DoodleShape.HAND_WRITE) {
            // Sends the item's location as its offset, with y negated.
            bm.saveVectorMoveLine(item.getId(), loc.x, -loc.y);
        } else if (item instanceof DoodlePath) {
            // Shifts the start vertices by the location change. Example: a move from (0,0) to
            // (15,-5) adds (15,-5) to each vertex.
            float dx = loc.x - mItemStartLocation.x;
            float dy = loc.y - mItemStartLocation.y;
            List<PointF> moved = new ArrayList<>();
            for (PointF p : mItemStartPoints) {
                moved.add(new PointF(p.x + dx, p.y + dy));
            }
            RectF bounds = new RectF();
            ((DoodlePath) item).getPath().computeBounds(bounds, true);
            // The path bounds are local, so adding the location gives the top-left corner in
            // doodle coordinates.
            bm.saveVectorMoveShape(item.getId(), bounds.left + loc.x, bounds.top + loc.y, moved, 1);
        } else if (item instanceof DoodleBitmap) {
            // The bounds height is passed before the width, matching this parameter order of
            // saveVectorImage.
            bm.saveVectorImage(item.getId(), loc.x, loc.y, item.getBounds().height(), item.getBounds().width());
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mIgnoreTouch) {
            return true;
        }
        float x = mDoodle.toX(e.getX());
        float y = mDoodle.toY(e.getY());
        mSelectionListener.onTap();
        if (mDoodle.isDragMode()) {
            if (!mDoodle.isSelectMode()) {
                return true;
            }
            DoodleSelectableItemBase selected = mSelectedItem;
            // Order matters. The text edit mark is checked before the delete mark, and both are
            // checked before hit-testing, so taps on a mark never reselect another item.
            if (selected instanceof DoodleText && ((DoodleText) selected).isInMark2Rect(x, y)) {
                mSelectionListener.onEditItem((DoodleText) selected);
                return true;
            }
            if (selected instanceof DoodleRotatableItemBase && ((DoodleRotatableItemBase) selected).isInMarkRect(x, y)) {
                // The removal is sent first, then the listener is told so it can remove the item
                // locally.
                BoardManagerControl.getInstance().onRemoveVectorById(BoardManagerControl.getInstance().genSendId(), selected.getId());
                mSelectionListener.onDeleteItem(selected);
                return true;
            }
            DoodleSelectableItemBase item = findItemAt(x, y, false);
            if (item != null && canEdit(item)) {
                setSelectedItem(item, x, y);
                mSelectionListener.onSelectedItem(mDoodle, item, true, x, y);
            } else if (selected != null) {
                setSelectedItem(null, x, y);
                mSelectionListener.onSelectedItem(mDoodle, selected, false, x, y);
            }
            return true;
        }
        DoodlePen pen = (DoodlePen) mDoodle.getPen();
        if (pen == DoodlePen.BRUSH && mDoodle.getShape() == DoodleShape.HAND_WRITE) {
            // 单击画点: 两个相同的点
            String id = BoardManagerControl.getInstance().genSendId();
            DoodlePath dot = newPath(id, DoodleShape.HAND_WRITE);
            Path path = new Path();
            path.moveTo(x, y);
            // A 0.01 step keeps the dot's path from being zero length, so it still draws.
            path.lineTo(x + 0.01f, y);
            dot.addPoint(x, y);
            dot.updatePath(path);
            mDoodle.addItem(dot);
            // A tap is sent as a one-point stroke: a start message and an end message at the same
            // point.
            BoardManagerControl.getInstance().saveVectorLine(id, colorHex(), isMarker(), x, y, false);
            BoardManagerControl.getInstance().saveVectorLine(id, colorHex(), isMarker(), x, y, true);
        } else if (pen == DoodlePen.ERASER) {
            erase(x, y);
        }
        return true;
    }

    @Override
    public void onUpOrCancel(MotionEvent e) {
        // Resets the ignore flag for the next gesture.
        mIgnoreTouch = false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    // ---------------------------------------------------------------- scale

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mLastScaleSpan = detector.getCurrentSpan();
        // Returning false turns down the pinch when scaling is off or the gesture was intercepted.
        return mDoodle.isAllowScale() && !mIgnoreTouch;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float span = detector.getCurrentSpan();
        if (mLastScaleSpan <= 0) {
            mLastScaleSpan = span;
            return true;
        }
        // The factor is the ratio to the previous span, so each call scales by the change since
        // the last call. Example: span 200 to 220 gives 1.1.
        float factor = span / mLastScaleSpan;
        mLastScaleSpan = span;
        // In select mode with a selection, the pinch scales the item instead of the board.
        if (mSupportScaleItem && mDoodle.isSelectMode() && mSelectedItem != null) {
            mSelectedItem.setScale(mSelectedItem.getScale() * factor);
            return true;
        }
        // The focus point is turned into doodle coordinates so the board scales around the point
        // between the fingers.
        float px = mDoodle.toX(detector.getFocusX());
        float py = mDoodle.toY(detector.getFocusY());
        mDoodle.setDoodleScale(mDoodle.getDoodleScale() * factor, px, py, true);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Resetting to 0 makes the next pinch set a new baseline instead of reusing this one.
        mLastScaleSpan = 0;
        // Only bitmap items send their state after an item pinch.
        if (mSupportScaleItem && mDoodle.isSelectMode() && mSelectedItem instanceof DoodleBitmap) {
            sendItemMoved(mSelectedItem);
        }
    }
}
