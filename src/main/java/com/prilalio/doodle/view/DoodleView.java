/*
 * Shows a whiteboard page fitted to the view at the page's aspect ratio and keeps its items in
 * doodle coordinates, whose origin is the page's top-left corner. onSizeChanged computes the page
 * rect and offsets, marks the view ready and notifies the listener; nothing draws until then.
 * toX/toY turn screen points into doodle coordinates by undoing the same translate-then-scale that
 * onDraw applies. Items sit in a locked list whose order is the drawing order, with a redo stack
 * beside it and a separate short-lived cursor list. Clear, remove and undo vectors from the
 * protocol only flag items, so those items stay in the list.
 */
package com.prilalio.doodle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.prilalio.doodle.bean.vector.BoardClear;
import com.prilalio.doodle.bean.vector.BoardDiagram;
import com.prilalio.doodle.bean.vector.BoardDrawVector;
import com.prilalio.doodle.bean.vector.BoardImage;
import com.prilalio.doodle.bean.vector.BoardLine;
import com.prilalio.doodle.bean.vector.BoardText;
import com.prilalio.doodle.manager.BoardManager;
import com.prilalio.doodle.utils.BoardLog;
import com.prilalio.doodle.utils.TransUtil;
import com.prilalio.doodle.view.core.IDoodle;
import com.prilalio.doodle.view.core.IDoodleColor;
import com.prilalio.doodle.view.core.IDoodlePen;
import com.prilalio.doodle.view.core.IDoodleShape;
import com.prilalio.doodle.view.core.IDoodleTouchDetector;
import com.zalmevik.meetingboard.JniLib;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦视图: 白板页按页面宽高比居中显示在视图中(中心区域), 图元以中心区域左上角为原点的涂鸦坐标保存,
 * 绘制时再叠加用户的缩放与平移。
 */
public class DoodleView extends View implements IDoodle {
    private static final String TAG = "DoodleView";
    /**
     * Each added cursor or prompt item is removed this many milliseconds after it was added.
     */
    private static final long CURSOR_KEEP_MS = 3000;

    public interface TouchDownListener {
        void onTouchDown();
    }

    /** 白板宽高(像素), 即协议坐标 1.0 对应的长度 */
    public float mDefaultWBWidth;
    public float mDefaultWBHeight;

    /**
     * Only the ratio of these two is used; non-positive inputs fall back to 16:9.
     */
    private final float mPageWidth;
    private final float mPageHeight;
    private final IDoodleListener mListener;
    /**
     * Guarded by synchronizing on itself; mRedoItems is also only changed under this lock, and
     * list order is drawing order with the last item on top.
     */
    private final List<DoodleItemBase> mItems = new ArrayList<>();
    /**
     * Undo appends here and redo takes from the end, so items come back in their original order.
     */
    private final List<DoodleItemBase> mRedoItems = new ArrayList<>();
    /**
     * Guarded by its own lock, apart from mItems.
     */
    private final List<DoodleItemBase> mCursorItems = new ArrayList<>();
    private final Paint mPaperPaint = new Paint();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF mPaperRect = new RectF();

    private IDoodleTouchDetector mDetector;
    private TouchDownListener mTouchDownListener;
    private Bitmap mBgBitmap;
    private boolean mShowBg = true;
    private int mDoodleColor;

    /**
     * Page size inside the view, and the offsets that centre it.
     */
    private float mCenterWidth, mCenterHeight;
    private float mCentreTranX, mCentreTranY;
    /**
     * User zoom and pan: the translation is in screen pixels, and scale multiplies doodle
     * coordinates.
     */
    private float mScale = 1, mTransX, mTransY;
    private float mMaxScale = 5, mMinScale = 1;
    private int mRotate;
    private float mZoomerScale = 2.5f;

    private IDoodlePen mPen = DoodlePen.BRUSH;
    private IDoodleShape mShape = DoodleShape.HAND_WRITE;
    private IDoodleColor mColor = new DoodleColor(Color.RED);
    private float mSize = 4;
    private int mAlpha;
    private Boolean mMarker = false;

    private boolean mReady;
    private boolean mDrawableOutside;
    private boolean mShowOriginal;
    private boolean mSelectMode;
    private boolean mDragMode;
    private boolean mCancelMove;
    private boolean mDrawingRemote;
    private boolean mScrollingDoodle;
    private boolean mShowPrompt = true;
    private boolean mShowCursor = true;
    private boolean mAllowScale = true;

    /**
     * @param bitmap      底图, 可为空
     * @param doodleColor 白板纸面颜色
     * @param width       页面宽
     * @param height      页面高
     */
    public DoodleView(Context context, Bitmap bitmap, int doodleColor, float width, float height,
                      IDoodleListener listener, IDoodleTouchDetector detector) {
        super(context);
        mBgBitmap = bitmap;
        mDoodleColor = doodleColor;
        mPageWidth = width > 0 ? width : 16;
        mPageHeight = height > 0 ? height : 9;
        mListener = listener;
        mDetector = detector;
        mPaperPaint.setStyle(Paint.Style.FILL);
    }

    // ---------------------------------------------------------------- layout

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // Example: a 1920x1200 view with a 16:9 page has w/h 1.6 below 1.78, so the page is
        // 1920x1080 with mCentreTranY 60 and mCentreTranX 0.
        float ratio = mPageWidth / mPageHeight;
        if ((float) w / h > ratio) {
            mCenterHeight = h;
            mCenterWidth = h * ratio;
        } else {
            mCenterWidth = w;
            mCenterHeight = w / ratio;
        }
        mCentreTranX = (w - mCenterWidth) / 2;
        mCentreTranY = (h - mCenterHeight) / 2;
        mDefaultWBWidth = mCenterWidth;
        mDefaultWBHeight = mCenterHeight;
        BoardLog.i(TAG, "onSizeChanged:" + w + "x" + h + ", center:" + mCenterWidth + "x" + mCenterHeight);
        // Zero sizes returned early, so onReady fires once, on the first real size, and later size
        // changes fire onRefresh instead.
        if (!mReady) {
            mReady = true;
            if (mListener != null) {
                mListener.onReady(this);
            }
        } else if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    public boolean isReady() {
        return mReady;
    }

    @Override
    public float getCenterWidth() {
        return mCenterWidth;
    }

    @Override
    public float getCenterHeight() {
        return mCenterHeight;
    }

    @Override
    public float getUnitSize() {
        // One unit per 960 px of page width, never below 1: a 1920 px page gives 2, a 720 px page
        // gives 1.
        return Math.max(1f, mDefaultWBWidth / 960f);
    }

    @Override
    public boolean pointInRect(float x, float y) {
        // Expects doodle coordinates, i.e. values already passed through toX/toY.
        return x >= 0 && y >= 0 && x <= mCenterWidth && y <= mCenterHeight;
    }

    // ---------------------------------------------------------------- transform

    @Override
    public float toX(float screenX) {
        // Inverse of onDraw, where screen = centre offset + translation + doodle × scale; with
        // mCentreTranY 60, mTransY 0 and mScale 2, screenY 260 maps to 100.
        return (screenX - mCentreTranX - mTransX) / mScale;
    }

    @Override
    public float toY(float screenY) {
        return (screenY - mCentreTranY - mTransY) / mScale;
    }

    @Override
    public void setDoodleMaxScale(float scale) {
        mMaxScale = scale;
    }

    @Override
    public void setDoodleMinScale(float scale) {
        mMinScale = scale;
    }

    @Override
    public float getDoodleMaxScale() {
        return mMaxScale;
    }

    @Override
    public float getDoodleMinScale() {
        return mMinScale;
    }

    @Override
    public float getDoodleScale() {
        return mScale;
    }

    /**
     * 缩放, (pivotX, pivotY) 为涂鸦坐标中位置保持不变的点
     */
    @Override
    public void setDoodleScale(float scale, float pivotX, float pivotY, boolean refresh) {
        // The scale is clamped first; the pivot is a doodle point, and shifting the translation by
        // pivot × (old − new) keeps it at the same screen spot, so going from 1 to 2 about pivot
        // 100 moves the translation by −100.
        scale = Math.max(mMinScale, Math.min(mMaxScale, scale));
        mTransX += pivotX * (mScale - scale);
        mTransY += pivotY * (mScale - scale);
        mScale = scale;
        if (mListener != null) {
            // The listener gets the clamped scale even when refresh is false.
            mListener.onScale(scale, pivotX, pivotY);
        }
        if (refresh) {
            refresh();
        }
    }

    public void setAllowScale(boolean allowScale) {
        mAllowScale = allowScale;
    }

    public boolean isAllowScale() {
        return mAllowScale;
    }

    @Override
    public float getDoodleTranslationX() {
        return mTransX;
    }

    @Override
    public float getDoodleTranslationY() {
        return mTransY;
    }

    @Override
    public void setDoodleTranslationX(float translationX) {
        mTransX = translationX;
        refresh();
    }

    @Override
    public void setDoodleTranslationY(float translationY) {
        mTransY = translationY;
        refresh();
    }

    @Override
    public void setDoodleTranslation(float translationX, float translationY) {
        mTransX = translationX;
        mTransY = translationY;
        refresh();
    }

    @Override
    public void setDoodleRotation(int rotate) {
        mRotate = rotate;
        refresh();
    }

    @Override
    public int getDoodleRotation() {
        return mRotate;
    }

    @Override
    public float getZoomerScale() {
        return mZoomerScale;
    }

    @Override
    public void setZoomerScale(float toScale) {
        mZoomerScale = toScale;
    }

    // ---------------------------------------------------------------- paint

    @Override
    public IDoodlePen getPen() {
        return mPen;
    }

    @Override
    public void setPen(IDoodlePen pen) {
        // A null pen, shape or color is ignored and the previous one stays.
        if (pen != null) {
            mPen = pen;
        }
    }

    @Override
    public IDoodleShape getShape() {
        return mShape;
    }

    @Override
    public void setShape(IDoodleShape shape) {
        if (shape != null) {
            mShape = shape;
        }
    }

    @Override
    public IDoodleColor getColor() {
        return mColor;
    }

    @Override
    public void setColor(IDoodleColor color) {
        if (color != null) {
            mColor = color;
        }
    }

    @Override
    public float getSize() {
        return mSize;
    }

    @Override
    public void setSize(float size) {
        mSize = size;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    @Override
    public int getAlphas() {
        return mAlpha;
    }

    @Override
    public Boolean isMarker() {
        return mMarker;
    }

    @Override
    public void setMarker(Boolean marker) {
        mMarker = marker;
    }

    @Override
    public boolean isDrawableOutside() {
        return mDrawableOutside;
    }

    @Override
    public void setIsDrawableOutside(boolean flag) {
        mDrawableOutside = flag;
    }

    @Override
    public boolean isShowOriginal() {
        return mShowOriginal;
    }

    @Override
    public void setShowOriginal(boolean showOriginal) {
        mShowOriginal = showOriginal;
        refresh();
    }

    // ---------------------------------------------------------------- modes

    public void setSelectMode(boolean selectMode) {
        mSelectMode = selectMode;
    }

    public boolean isSelectMode() {
        return mSelectMode;
    }

    /**
     * 拖动模式下触摸不画线, 只选择移动图元或平移画面
     */
    public void setDragMode(boolean dragMode) {
        mDragMode = dragMode;
    }

    public boolean isDragMode() {
        return mDragMode;
    }

    public void setCancelMove(boolean cancelMove) {
        mCancelMove = cancelMove;
    }

    public boolean isCancelMove() {
        return mCancelMove;
    }

    public void setDrawingRemote(boolean drawingRemote) {
        mDrawingRemote = drawingRemote;
    }

    public boolean isDrawingRemote() {
        return mDrawingRemote;
    }

    public void setScrollingDoodle(boolean scrolling) {
        mScrollingDoodle = scrolling;
    }

    public boolean isScrollingDoodle() {
        return mScrollingDoodle;
    }

    public void setShowPrompt(boolean show) {
        mShowPrompt = show;
        refresh();
    }

    public void setShowCursor(boolean show) {
        mShowCursor = show;
        refresh();
    }

    // ---------------------------------------------------------------- touch

    public void setDefaultTouchDetector(IDoodleTouchDetector detector) {
        mDetector = detector;
    }

    public void setTouchDownListener(TouchDownListener listener) {
        mTouchDownListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_DOWN the cancel-move flag resets and the listener runs before the detector
        // sees the event; without a detector the event falls back to View handling.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mCancelMove = false;
            if (mTouchDownListener != null) {
                mTouchDownListener.onTouchDown();
            }
        }
        if (mDetector != null) {
            return mDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    // ---------------------------------------------------------------- items

    /**
     * 添加图元; 同一 id 的图元被替换(远端笔迹每次带来完整路径)
     */
    @Override
    public void addItem(DoodleItemBase item) {
        if (item == null) {
            return;
        }
        synchronized (mItems) {
            // An item with the same id replaces the old one at the same index, keeping its
            // stacking order; if the old one was selected, the selection moves to the new object.
            int index = indexOf(mItems, item.getId());
            if (index >= 0) {
                DoodleItemBase old = mItems.get(index);
                if (old != item && old instanceof DoodleSelectableItemBase && ((DoodleSelectableItemBase) old).isSelected()
                        && item instanceof DoodleSelectableItemBase) {
                    ((DoodleSelectableItemBase) item).setSelected(true);
                }
                mItems.set(index, item);
            } else {
                // Items with a null id never match in indexOf and are always appended.
                mItems.add(item);
            }
            // Any add discards the redo stack.
            mRedoItems.clear();
        }
        refresh();
    }

    private static int indexOf(List<DoodleItemBase> list, String id) {
        if (id == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The item is changed in place by the caller, so only a redraw is needed.
     */
    public void changeItem(DoodleItemBase item) {
        refresh();
    }

    @Override
    public void removeItem(DoodleItemBase item) {
        synchronized (mItems) {
            mItems.remove(item);
        }
        refresh();
    }

    public DoodleItemBase findItem(String id) {
        synchronized (mItems) {
            int index = indexOf(mItems, id);
            return index >= 0 ? mItems.get(index) : null;
        }
    }

    @Override
    public int getItemCount() {
        synchronized (mItems) {
            return mItems.size();
        }
    }

    /**
     * 可见的图元(未被删除、撤销或清屏)
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public List getAllItem() {
        // Returns a copy of the non-hidden items, so callers can iterate without holding the lock.
        List<DoodleItemBase> list = new ArrayList<>();
        synchronized (mItems) {
            for (DoodleItemBase item : mItems) {
                if (!item.isHidden()) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    @Override
    public void topItem(DoodleItemBase item) {
        synchronized (mItems) {
            // Re-added only if it was present; the end of the list is drawn last, so the item ends
            // up on top.
            if (mItems.remove(item)) {
                mItems.add(item);
            }
        }
        refresh();
    }

    @Override
    public void bottomItem(DoodleItemBase item) {
        synchronized (mItems) {
            if (mItems.remove(item)) {
                // Index 0 is drawn first, so the item ends up beneath all others.
                mItems.add(0, item);
            }
        }
        refresh();
    }

    @Override
    public void addCursorItem(DoodleItemBase item) {
        if (item == null) {
            return;
        }
        synchronized (mCursorItems) {
            // The same replace-by-id rule as addItem applies, without the selection carry-over or
            // redo clearing.
            int index = indexOf(mCursorItems, item.getId());
            if (index >= 0) {
                mCursorItems.set(index, item);
            } else {
                mCursorItems.add(item);
            }
        }
        // 提示与光标短暂显示
        postDelayed(() -> removeCursorItem(item), CURSOR_KEEP_MS);
        refresh();
    }

    @Override
    public void removeCursorItem(DoodleItemBase item) {
        synchronized (mCursorItems) {
            mCursorItems.remove(item);
        }
        refresh();
    }

    @Override
    public void clear() {
        // Empties the items, the redo stack and the cursors, but leaves scale and translation as
        // they are.
        synchronized (mItems) {
            mItems.clear();
            mRedoItems.clear();
        }
        synchronized (mCursorItems) {
            mCursorItems.clear();
        }
        refresh();
    }

    @Override
    public boolean undo() {
        return undo(1);
    }

    @Override
    public boolean undo(int count) {
        synchronized (mItems) {
            // Returns false only when the list is empty at the start; a count above the size
            // undoes everything, and a count of zero changes nothing but still returns true.
            if (mItems.isEmpty()) {
                return false;
            }
            for (int i = 0; i < count && !mItems.isEmpty(); i++) {
                // Example: with items A, B, C, undo(3) builds the redo stack [C, B, A], and redo
                // then restores A, B, C in that order.
                mRedoItems.add(mItems.remove(mItems.size() - 1));
            }
        }
        refresh();
        return true;
    }

    @Override
    public boolean redo() {
        synchronized (mItems) {
            if (mRedoItems.isEmpty()) {
                return false;
            }
            mItems.add(mRedoItems.remove(mRedoItems.size() - 1));
        }
        refresh();
        return true;
    }

    // ---------------------------------------------------------------- vector flags

    public void flagRemoveItem(String id, boolean removed) {
        // The item stays in mItems and only its flag changes; getAllItem filters hidden items, and
        // onDraw skips drawAtTheTop for them.
        DoodleItemBase item = findItem(id);
        if (item != null) {
            item.setRemoved(removed);
            // A removed item is deselected so that no selection frame is left on it.
            if (removed && item instanceof DoodleSelectableItemBase) {
                ((DoodleSelectableItemBase) item).setSelected(false);
            }
        }
        refresh();
    }

    public void flagUndoItem(String id, boolean undone) {
        DoodleItemBase item = findItem(id);
        if (item != null) {
            item.setUndone(undone);
        }
        refresh();
    }

    /**
     * 去掉图元上所有清屏标记
     */
    public void flagClearClear(String id) {
        DoodleItemBase item = findItem(id);
        if (item != null) {
            item.clearClears();
        }
        refresh();
    }

    /**
     * 按清屏类型给图元加上或去掉 clearId 的清屏标记
     *
     * @param ts 清屏时间, 之后产生的图元不受影响
     */
    public void flagClearItem(String clearId, int clearType, long ts, boolean clear, boolean refresh) {
        // The owner guid is taken from the clear id, and the items are copied so they can be
        // flagged without holding the list lock.
        String owner = BoardManager.getGuid(clearId);
        List<DoodleItemBase> items;
        synchronized (mItems) {
            items = new ArrayList<>(mItems);
        }
        for (DoodleItemBase item : items) {
            // Undo removes the mark from every item, as marks were added before an item's ts moved on
            if (item.getId() == null || (clear && item.getTs() > ts) || !BoardClear.affect(clearType, owner, item.getId())) {
                continue;
            }
            // Marks are keyed by clear id, so several clears can hide one item and removing one
            // mark leaves the others.
            if (clear) {
                item.addClear(clearId);
            } else {
                item.removeClear(clearId);
            }
        }
        if (refresh) {
            refresh();
        }
    }

    public void flagClearItem(BoardClear clear, String clearId, boolean flag, boolean refresh) {
        if (clear == null) {
            return;
        }
        // A null clear is ignored; otherwise this delegates with the clear's type and timestamp.
        flagClearItem(clearId, clear.clearType, clear.getTs(), flag, refresh);
    }

    /**
     * 执行清屏矢量
     */
    public void vectorClear(BoardClear clear, boolean remote) {
        if (clear == null) {
            return;
        }
        BoardLog.i(TAG, "vectorClear:" + clear + ", remote:" + remote);
        // Local and remote clears take the same path; remote only affects the log line.
        flagClearItem(clear.getId(), clear.clearType, clear.getTs(), true, true);
    }

    /**
     * 按矢量恢复图元的状态(撤销/重做编辑)
     */
    public void editFrom(BoardDrawVector vector) {
        // The vector is matched to an item by id; an unknown id returns with no redraw.
        DoodleItemBase item = findItem(vector.getId());
        if (item == null) {
            return;
        }
        if (vector instanceof BoardLine && item instanceof DoodlePath) {
            List<Float> offset = ((BoardLine) vector).getOffset();
            // At least x and y are needed; the y offset is negated after conversion before it
            // becomes the item's location.
            if (offset != null && offset.size() > 1) {
                item.setLocation(TransUtil.width2px(this, offset.get(0)), -TransUtil.height2px(this, offset.get(1)));
            }
        } else if (vector instanceof BoardDiagram && item instanceof DoodlePath) {
            ((DoodlePath) item).editFrom(this, (BoardDiagram) vector);
        } else if (vector instanceof BoardImage && item instanceof DoodleBitmap) {
            ((DoodleBitmap) item).editFrom(this, (BoardImage) vector);
        } else if (vector instanceof BoardText && item instanceof DoodleText) {
            ((DoodleText) item).editFrom(this, (BoardText) vector);
        }
        refresh();
    }

    // ---------------------------------------------------------------- background

    public void showBg(boolean show) {
        mShowBg = show;
        refresh();
    }

    public void replaceBgBitmap(Bitmap bitmap) {
        mBgBitmap = bitmap;
        refresh();
    }

    public void releaseBgBitmap() {
        mBgBitmap = null;
        refresh();
    }

    @Override
    public Bitmap getDoodleBitmap() {
        return mBgBitmap;
    }

    @Override
    public int getBackgroundColor() {
        return mDoodleColor;
    }

    /**
     * 白板纸面颜色
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        mDoodleColor = backgroundColor;
        refresh();
    }

    /**
     * 把可框出的帧缓冲偏移同步给 JniLib
     */
    public void updateFbOffset() {
        // Passes the screen position of the page's top-left corner, which is the view's location
        // plus the centre offset truncated to int; user pan and zoom are not included.
        if (JniLib.isValid()) {
            int[] loc = new int[2];
            getLocationOnScreen(loc);
            JniLib.setOffset(loc[0] + (int) mCentreTranX, loc[1] + (int) mCentreTranY);
        }
    }

    // ---------------------------------------------------------------- drawing

    @Override
    public void refresh() {
        // postInvalidate lets refresh be called from non-UI threads such as remote vector
        // handling.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first layout the page size is unknown, so nothing is drawn.
        if (!mReady) {
            return;
        }
        int count = canvas.save();
        // Translate first, then scale, matching toX/toY, so item coordinates are doodle
        // coordinates.
        canvas.translate(mCentreTranX + mTransX, mCentreTranY + mTransY);
        canvas.scale(mScale, mScale);
        mPaperRect.set(0, 0, mCenterWidth, mCenterHeight);
        // A color value of 0 (fully transparent) skips the paper fill.
        if (mDoodleColor != 0) {
            mPaperPaint.setColor(mDoodleColor);
            canvas.drawRect(mPaperRect, mPaperPaint);
        }
        if (mShowBg && mBgBitmap != null && !mBgBitmap.isRecycled()) {
            // The whole bitmap is stretched into the page rect; a recycled bitmap is skipped
            // instead of being drawn.
            canvas.drawBitmap(mBgBitmap, null, mPaperRect, mBitmapPaint);
        }
        if (!mDrawableOutside) {
            // Clipping comes after paper and background, so it limits only the items, pen helpers
            // and cursors to the page.
            canvas.clipRect(mPaperRect);
        }
        // Show-original leaves only the paper and background visible.
        if (!mShowOriginal) {
            List<DoodleItemBase> items;
            synchronized (mItems) {
                // Drawing a snapshot keeps the lock short, so other threads can add items during a
                // frame.
                items = new ArrayList<>(mItems);
            }
            for (DoodleItemBase item : items) {
                item.draw(canvas);
            }
            // A second pass draws visible items' overlays, such as selection frames, above every
            // item.
            for (DoodleItemBase item : items) {
                if (!item.isHidden()) {
                    item.drawAtTheTop(canvas);
                }
            }
            if (mPen != null) {
                mPen.drawHelpers(canvas, this, mScale);
            }
            List<DoodleItemBase> cursors;
            synchronized (mCursorItems) {
                cursors = new ArrayList<>(mCursorItems);
            }
            for (DoodleItemBase item : cursors) {
                // Cursor-pen items follow mShowCursor, and all other transient items follow
                // mShowPrompt.
                boolean cursor = item.getPen() == DoodlePen.CURSOR;
                if (cursor ? mShowCursor : mShowPrompt) {
                    item.draw(canvas);
                }
            }
        }
        canvas.restoreToCount(count);
    }

    @Override
    public Bitmap getBitmap(String tag) {
        // Sizes are kept at least 1x1 so createBitmap gets valid dimensions before layout; draw()
        // renders the whole view, including the background.
        int w = Math.max(1, getWidth());
        int h = Math.max(1, getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public void save() {
        Bitmap bitmap = getBitmap("save");
        if (mListener != null) {
            // The completion callback only logs.
            mListener.onSaved(this, bitmap, () -> BoardLog.i(TAG, "saved"));
        }
    }

    /**
     * 释放图元与底图
     */
    public void release() {
        // The listener is final and stays set; removals already posted still run later against the
        // emptied cursor list.
        clear();
        mBgBitmap = null;
        mDetector = null;
        mTouchDownListener = null;
    }

    @Override
    public String toString() {
        // The size is read without the lock, so it is only a snapshot for logging.
        return TAG + "@" + Integer.toHexString(hashCode()) + " items:" + mItems.size();
    }
}
