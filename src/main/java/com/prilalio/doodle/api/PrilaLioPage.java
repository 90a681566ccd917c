/*
 * Hosts one whiteboard page as a RelativeLayout around a single DoodleView, which it builds with a
 * touch gesture listener, pen settings and a background image. Vectors pushed in through
 * onRemoteVector are dispatched by type into paths, texts, cursors, images, magnifier zooms and
 * diagrams. Before each item is built, setColor stores a shared color in mVecColor. Local text is
 * drawn here and sent on through BoardManager. initDoodle must run before the setters, because
 * they dereference the view and both parameter objects. Image loads are tracked in mLoadingPics
 * and mImageCounter, and release drops the view so later remote vectors are ignored.
 */
package com.prilalio.doodle.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonArray;
import com.prilalio.doodle.bean.vector.BoardCursor;
import com.prilalio.doodle.bean.vector.BoardDiagram;
import com.prilalio.doodle.bean.vector.BoardDrawVector;
import com.prilalio.doodle.bean.vector.BoardImage;
import com.prilalio.doodle.bean.vector.BoardLine;
import com.prilalio.doodle.bean.vector.BoardMagnifier;
import com.prilalio.doodle.bean.vector.BoardText;
import com.prilalio.doodle.bean.vector.BoardVector;
import com.prilalio.doodle.manager.BoardManager;
import com.prilalio.doodle.utils.BoardLog;
import com.prilalio.doodle.utils.ColorUtil;
import com.prilalio.doodle.utils.TransUtil;
import com.prilalio.doodle.utils.Util;
import com.prilalio.doodle.utils.ViewUtils;
import com.prilalio.doodle.view.DoodleBitmap;
import com.prilalio.doodle.view.DoodleColor;
import com.prilalio.doodle.view.DoodleCursor;
import com.prilalio.doodle.view.DoodleOnTouchGestureListener;
import com.prilalio.doodle.view.DoodleParams;
import com.prilalio.doodle.view.DoodlePath;
import com.prilalio.doodle.view.DoodlePen;
import com.prilalio.doodle.view.DoodlePrompt;
import com.prilalio.doodle.view.DoodleSelectableItemBase;
import com.prilalio.doodle.view.DoodleShape;
import com.prilalio.doodle.view.DoodleText;
import com.prilalio.doodle.view.DoodleTouchDetector;
import com.prilalio.doodle.view.DoodleView;
import com.prilalio.doodle.view.IDoodleListener;
import com.prilalio.doodle.view.PaintParams;
import com.prilalio.doodle.view.core.IDoodle;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Most public setters read mDoodleView, mPaintParams or mDoodleParams without null checks, so they
 * need initDoodle to have run and release not to have run.
 */
public class PrilaLioPage extends RelativeLayout {
    /**
     * Fallback color: setColor uses it for null or malformed vector colors, getPaintColor uses it
     * when no paint params exist, and cursors use it when mVecColor is empty.
     */
    public static String DEFAULT_COLOR = "#303033";

    private static final String TAG = "PrilaLioPage";
    private String mPageIndex;
    /**
     * Written only by onRemoteLineVec: the last point of a line whose vector is not yet ended, or
     * 0,0 once the line ends.
     */
    float mMoveX = 0, mMoveY = 0;
    private DoodleView mDoodleView;
    private PaintParams mPaintParams;
    private DoodleParams mDoodleParams;
    private DoodleOnTouchGestureListener mTouchGestureListener;
    /**
     * The most recent path built by onRemoteLineVec or onRemoteDiagramVec; null if a diagram's
     * editFrom failed.
     */
    private DoodlePath mCurrDoodlePath;
    private OnEventListener mOnEventListener;
    /**
     * 当前vec颜色
     */
    private String mVecColor;
    /**
     * Set by the first remote vector handled; isEdited also counts items already on the view.
     */
    private boolean mEdited;
    private boolean mRefreshing;
    /**
     * Number of image loads in flight: incremented before loadBitmap, decremented in both the
     * success and the failure callback.
     */
    private AtomicInteger mImageCounter = new AtomicInteger();
    /**
     * Clears the view's drawing-remote flag; onRemoteVector posts it 100 ms after each vector.
     */
    private final Runnable mSetDrawingRemoteR = () -> {
        if (mDoodleView != null) {
            mDoodleView.setDrawingRemote(false);
        }
    };

    /**
     * 背景图刷新
     */
    private String mBgUrl;
    /**
     * The stored source size is only checked for being nonzero; the bitmap is requested at the
     * view's center size instead.
     */
    private float mBgWidth;
    private float mBgHeight;

    /**
     * This maps the id of each image being loaded to the newest vector received for it. An entry
     * exists only while its load is in flight.
     */
    private final Map<String, BoardImage> mLoadingPics = Collections.synchronizedMap(new ArrayMap<>());

    public PrilaLioPage(Context context) {
        this(context, null);
    }

    public PrilaLioPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrilaLioPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Same as the full overload with background color 0 and mode 0.
     */
    void initDoodle(PaintParams params, DoodleParams pp, float width, float height) {
        initDoodle(params, pp, width, height, 0, 0);
    }

    /**
     * Params are stored before the null check, so a repeat call on a built page only reapplies
     * them through refreshParam and returns without building a second view.
     */
    void initDoodle(PaintParams params, DoodleParams pp, float width, float height, int bgColor, int mode) {
        BoardLog.i(TAG, "initDoodle:" + width + "x" + height);
        setParam(params, pp);
        if (mDoodleView != null) {
            //已经初始化完成，重新设置画笔
            refreshParam();
            return;
        }
        setBackgroundColor(bgColor);

        IDoodleListener listener = new IDoodleListener() {

            @Override
            public void onReady(IDoodle doodle) {
                BoardLog.i(TAG, "onReady:" + mPageIndex);
                // A page that is not visible skips refreshParam here, and with it the vector load
                // that refreshParam triggers.
                if (getVisibility() == View.VISIBLE) {
                    refreshParam();
                }
            }

            @Override
            public void onScale(float scale, float transX, float transY) {
            }

            @Override
            public void onRefresh(IDoodle doodle) {
                // A refresh of the doodle view asks the manager to load the page's vectors again.
                BoardManager.getInstance().loadPageVectors();
            }

            @Override
            public void onSaved(IDoodle doodle, Bitmap bitmap, Runnable callback) {
            }
        };
        // Built once with the given logical size and mode; the listener above receives readiness
        // and refresh events.
        mDoodleView = new DoodleView(getContext(), null, mode, width, height, listener, null);
        mTouchGestureListener = new DoodleOnTouchGestureListener(getContext(), mDoodleView, false, new DoodleOnTouchGestureListener.ISelectionListener() {
            @Override
            public void onTap() {
            }

            @Override
            public void onScroll(boolean top) {

            }

            @Override
            public void onScrollEnd() {

            }

            @Override
            public void onSelectedItem(IDoodle doodle, DoodleSelectableItemBase item, boolean selected, float localX, float localY) {
                BoardLog.i(TAG, "onSelectedItem:" + item.getDesc() + ", select:" + item.isSelected() + " at:" + localX + "x" + localY);
                if (selected) {
                    // In eraser mode outside drag mode, selecting an item clears the selection,
                    // and brush strokes are removed here and cleared by id in the manager, as a
                    // delete does. The select message is still sent unless the move was cancelled.
                    if (mDoodleView.getPen() == DoodlePen.ERASER && !mDoodleView.isDragMode()) {
                        mTouchGestureListener.setSelectedItem(null, 0, 0);
                        if (item.getPen() != null && item.getPen() == DoodlePen.BRUSH) {
                            mDoodleView.removeItem(item);
                            BoardManager.getInstance().clearOneVector(item.getId());
                        }
                    }
                    if (!mDoodleView.isCancelMove()) {
                        BoardManager.getInstance().sendSelectVector(item.getId());
                    }

                }
            }

            @Override
            public void onEditItem(DoodleText item) {
                BoardLog.i(TAG, "onEditItem, text:" + item);
                if (mOnEventListener != null) {
                    mOnEventListener.onEditText(item);
                }
            }

            @Override
            public void onDeleteItem(DoodleSelectableItemBase item) {
                BoardLog.i(TAG, "onDeleteItem:" + item);
                // The selection is cleared first, then the item is removed from the view and the
                // manager clears the vector with the same id.
                mTouchGestureListener.setSelectedItem(null, 0, 0);
                mDoodleView.removeItem(item);
                BoardManager.getInstance().clearOneVector(item.getId());
            }

            /**
             * 在禁区内
             */
            @Override
            public void onInForbidArea() {
                // Forwarded only when an event listener has been set through setEventListener.
                if (mOnEventListener != null) {
                    mOnEventListener.onInForbidArea();
                }
            }

        });
        // The detector routes the view's touch events to the gesture listener above.
        DoodleTouchDetector detector = new DoodleTouchDetector(getContext(), mTouchGestureListener);
        mDoodleView.setDefaultTouchDetector(detector);
        mDoodleView.setIsDrawableOutside(false);

        // The doodle view fills the whole layout.
        addView(mDoodleView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Only stored and reported through refreshing(); nothing else in this class reads it.
     */
    public void setRefreshing(boolean refreshing) {
        BoardLog.d(TAG, "setRefreshing:" + getPageIndex() + " " + refreshing);
        mRefreshing = refreshing;
    }

    public boolean refreshing() {
        return mRefreshing;
    }

    public void showStaticBg(boolean show) {
        BoardLog.i(TAG, "showStaticBg:" + show);
        // The flag is inverted: showStaticBg(true) calls showBg(false).
        mDoodleView.showBg(!show);
    }

    /**
     * 保存背景图url
     */
    void initStaticBg(String url, float w, float h) {
        // Only stores the values; the bitmap is fetched by requestStaticBg on attach.
        BoardLog.i(TAG, "initStaticBg:" + url);
        mBgUrl = url;
        mBgWidth = w;
        mBgHeight = h;
    }

    /**
     * 请求画布的背景图
     */
    void requestStaticBg() {
        // A retry posted before release finds no view.
        if (mDoodleView == null) {
            return;
        }
        // Copied into locals so that the listener below logs the url this request used, even if
        // initStaticBg replaces the fields meanwhile.
        String url = mBgUrl;
        float width = mBgWidth;
        float height = mBgHeight;
        // Loads nothing unless a url exists and both source sizes are nonzero.
        if (!TextUtils.isEmpty(url) && width != 0 && height != 0) {
            int w = (int) mDoodleView.getCenterWidth();
            int h = (int) mDoodleView.getCenterHeight();
            // Before layout the center width is 0, so the call retries every 50 ms until it is
            // measured; only the width is tested.
            if (w == 0) {
                mDoodleView.postDelayed(this::requestStaticBg, 50);
                return;
            }
            BoardLog.i(TAG, "requestStaticBg:" + url + ", size:" + width + "x" + height + " -> " + w + "x" + h);
            // Glide decodes the image at the center size and caches the resized resource on disk.
            // submit starts the request without a view target, so the bitmap reaches the page only
            // through onResourceReady.
            Glide.with(getContext())
                    .load(Uri.parse(url))
                    .override(w, h)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            BoardLog.i(TAG, "initStaticBg error:" + url + ", e:" + e);
                            // Returning false lets Glide carry on with its usual failure handling
                            // after the log.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Bitmap bm = ((BitmapDrawable) resource).getBitmap();
                            BoardLog.i(TAG, "initStaticBg ready:" + getPageIndex() + ", " + dataSource + ", " + isFirstResource + " bm w:" + bm.getWidth());
                            // The decoded bitmap replaces the view's background bitmap; returning
                            // false lets Glide also deliver it to its target.
                            mDoodleView.replaceBgBitmap(bm);
                            return false;
                        }
                    }).submit(w, h);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BoardLog.i(TAG, "onAttachedToWindow:" + mPageIndex);
        // The background is released on detach, so each attach requests it again.
        if (!TextUtils.isEmpty(mBgUrl)) {
            requestStaticBg();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mDoodleView != null) {
            mDoodleView.releaseBgBitmap();
        }
    }

    public boolean isReady() {
        // False before initDoodle and after release, as well as while the view itself is not
        // ready.
        return mDoodleView != null && mDoodleView.isReady();
    }

    private void setParam(PaintParams params, DoodleParams pp) {
        BoardLog.i(TAG, "setParam");
        mPaintParams = params;
        mDoodleParams = pp;
    }


    /**
     * The fallback size is only applied when mPaintParams is null. It is the unit size times the
     * view's unit size, for example 2 × 3 = 6; otherwise the pixel size, otherwise the view's
     * current size.
     */
    private void refreshParam() {
        // 初始化画笔大小
        float size = 0;
        if (mDoodleParams.mPaintUnitSize > 0) {
            size = mDoodleParams.mPaintUnitSize * mDoodleView.getUnitSize();
        }
        if (size <= 0) {
            if (mDoodleParams.mPaintPixelSize > 0) {
                size = mDoodleParams.mPaintPixelSize;
            } else {
                size = mDoodleView.getSize();
            }
        }
        PaintParams params = mPaintParams;
        if (params != null) {
            // 恢复画笔颜色、大小等
            mDoodleView.setMarker(params.alpha != 0);
            mDoodleView.setAlpha(params.alpha);
            // This also writes the manager's current line width and overwrites both size fields of
            // mDoodleParams.
            setPaintSize(params.paintSize);
            mDoodleView.setPen(params.pen);
            mDoodleView.setShape(params.shape);
            mDoodleView.setColor(new DoodleColor(params.color));
        } else {
            // 使用自定义的画笔大小
            mDoodleView.setSize(size);
            mDoodleView.setPen(DoodlePen.BRUSH);
            mDoodleView.setShape(DoodleShape.HAND_WRITE);
            mDoodleView.setColor(new DoodleColor(mDoodleParams.mPaintColor));
        }
        mDoodleView.setZoomerScale(mDoodleParams.mZoomerScale);
        mTouchGestureListener.setSupportScaleItem(mDoodleParams.mSupportScaleItem);
        // Any earlier selection is dropped, then the manager reloads the page's vectors.
        mTouchGestureListener.setSelectedItem(null, 0, 0);
        BoardLog.i(TAG, "initDoodle, refreshParam:" + mPageIndex);
        BoardManager.getInstance().loadPageVectors();
    }

    /**
     * 设置手写禁区
     */
    public void setForbidHandWriteArea(Rect rect) {
        // Before initDoodle there is no gesture listener, so the area is only logged and otherwise
        // ignored.
        if (mTouchGestureListener != null) {
            mTouchGestureListener.setForbidHandWriteArea(rect);
            if (rect != null) {
                BoardLog.i(TAG, "setForbidArea :" + rect.toString() + " --" + getPageIndex());
            } else {
                BoardLog.i(TAG, "setForbidArea : null");
            }

        } else {
            BoardLog.i(TAG, "setForbidArea, mTouchGestureListener is empty");
        }

    }

    public void setTapInterceptListener(DoodleOnTouchGestureListener.TapInterceptListener listener) {
        // Dropped silently when the page has no gesture listener yet.
        if (mTouchGestureListener != null) {
            mTouchGestureListener.setTapListener(listener);
        }
    }

    public DoodleView getDoodleView() {
        return mDoodleView;
    }

    public String getPageIndex() {
        return mPageIndex;
    }

    void setPageNum(String index) {
        mPageIndex = index;
    }

    public boolean isEditMode() {
        return mDoodleView.isDragMode();
    }

    /**
     * Always turns select mode off and sets drag mode to the opposite of edit.
     */
    public void setEditMode(boolean edit) {
        BoardLog.i(TAG, "setEditMode:" + edit);
        mDoodleView.setSelectMode(false);
        mDoodleView.setDragMode(!edit);
    }

    /**
     * Switches to the brush pen, then turns on both select mode and drag mode.
     */
    public void setSelectMode() {
        getDoodleView().setPen(DoodlePen.BRUSH);
        setSelectMode(true);
    }

    private void setSelectMode(boolean selectable) {
        BoardLog.i(TAG, "setSelectMode:" + selectable);
        mDoodleView.setSelectMode(selectable);
        mDoodleView.setDragMode(true);
    }

    /**
     * The value is kept in the manager and in both parameter objects. Both size fields of
     * mDoodleParams get its dip-to-px value. The stroke is mDefaultWBWidth × size /
     * currentPixelSize; for example a default width of 2, size 4 and pixel size 8 give 1.
     */
    public void setPaintSize(int paintSize) {
        BoardLog.i(TAG, "setPaintSize:" + paintSize);
        BoardManager.getInstance().currentLineWidth = paintSize;
        mPaintParams.paintSize = paintSize;
        float size = paintSize;
        mDoodleParams.mPaintUnitSize = ViewUtils.dip2px(getContext(), size);
        mDoodleParams.mPaintPixelSize = ViewUtils.dip2px(getContext(), size);
        mDoodleView.setSize(mDoodleView.mDefaultWBWidth * size / BoardManager.getInstance().currentPixelSize);
    }

    public void setPaintAlpha(boolean marker) {
        // Only ALPHA_MARKER or 0 are stored; refreshParam treats 0 as non-marker.
        int alpha = marker ? PaintParams.ALPHA_MARKER : 0;
        BoardLog.i(TAG, "setPaintAlpha:" + alpha);
        mPaintParams.alpha = alpha;
        mDoodleView.setAlpha(alpha);
    }

    public void setPaintColor(int paintColor) {
        // %08x logs the full ARGB value, including alpha.
        BoardLog.i(TAG, String.format("setPaintColor:%08x", paintColor));
        mPaintParams.color = paintColor;
        mDoodleParams.mPaintColor = paintColor;
        getDoodleView().setColor(new DoodleColor(paintColor));
    }

    public int getPaintColor() {
        // Returns the default color while no paint params exist, that is before initDoodle or
        // after release.
        return mPaintParams == null ? Color.parseColor(DEFAULT_COLOR) : mPaintParams.color;
    }

    /**
     * setPen runs before setShape and, through setEditMode(true), also turns select and drag mode
     * off.
     */
    public void setBrushType(boolean marker) {
        BoardLog.i(TAG, "setBrushType:" + marker);
        getDoodleView().setMarker(marker);
        setPaintAlpha(marker);
        setPen(DoodlePen.BRUSH);
        getDoodleView().setShape(DoodleShape.HAND_WRITE);
    }

    /**
     * Shapes are never drawn as markers, so the alpha is reset to 0 as well.
     */
    public void setShapeType(DoodleShape shape) {
        BoardLog.i(TAG, "setShapeType:" + shape);
        getDoodleView().setMarker(false);
        setPaintAlpha(false);
        setPen(DoodlePen.SHAPE);
        getDoodleView().setShape(shape);
    }

    public void setPen(DoodlePen pen) {
        setPen(pen, true);
    }

    /**
     * The pen is stored in both parameter objects so that refreshParam restores it. Only the
     * public overload exists as a caller, and it always passes true.
     */
    private void setPen(DoodlePen pen, boolean useSelector) {
        mDoodleParams.mPen = pen;
        mPaintParams.pen = pen;
        getDoodleView().setPen(pen);
        if (useSelector) {
            setEditMode(true);
        }
    }

    public DoodlePath getCurrPath() {
        return mCurrDoodlePath;
    }

    /***********第一部分：******************第一部分：******************第一部分：******************第一部分：
     * 渲染远端推过来的vec数据
     ***************************************** 第一部分：*******************************************************/

    void onRemoteVector(BoardVector vec, boolean fromRemote) {
        // Vectors that arrive before initDoodle or after release are logged and dropped.
        if (vec == null || mDoodleView == null) {
            BoardLog.e(TAG, "onRemoteVector null:" + vec + ", doodle:" + mDoodleView);
            return;
        }
        BoardLog.i(TAG, "onRemoteVector:" + vec.getDesc() + ", fromTim:" + fromRemote);
        mEdited = true;
        //从远端添加或修改的vector
        mDoodleView.setDrawingRemote(true);
        if (vec instanceof BoardLine) {
            onRemoteLineVec((BoardLine) vec, fromRemote);
        } else if (vec instanceof BoardText) {
            onRemoteTextVec((BoardText) vec, fromRemote);
        } else if (vec instanceof BoardCursor) {
            onRemoteCursorVec((BoardCursor) vec);
        } else if (vec instanceof BoardImage) {
            onRemoteImageVec((BoardImage) vec, fromRemote);
        } else if (vec instanceof BoardMagnifier) {
            onRemoteMagnifierVec((BoardMagnifier) vec);
        } else if (vec instanceof BoardDiagram) {
            onRemoteDiagramVec((BoardDiagram) vec, fromRemote);
        }

        // Removing the pending clear first merges bursts: vectors at 0, 60 and 120 ms clear the
        // flag once, at 220 ms.
        mDoodleView.removeCallbacks(mSetDrawingRemoteR);
        mDoodleView.postDelayed(mSetDrawingRemoteR, 100);
    }

    /**
     * 渲染远端的手写线条vector
     */
    protected void onRemoteLineVec(BoardLine lineVec, boolean fromRemote) {

        // Each path entry is an [x, y] array in board units that shapePointX and shapePointY
        // convert to view pixels; a null or empty path draws nothing.
        int length = lineVec.getPath() != null ? lineVec.getPath().size() : 0;
        if (lineVec.getPath() != null && length != 0) {
            JsonArray array = lineVec.getPath().get(0);
            float x1 = shapePointX(array);
            float y1 = shapePointY(array);

            // The stroke scales the view's default width by pixel / ps; for example a default
            // width of 3 with pixel 4 and ps 2 gives 6.
            float paintWidth = mDoodleView.mDefaultWBWidth * lineVec.getPixel() / lineVec.getPs();
            // Must run before the DoodlePath is colored, because it sets the mVecColor read two
            // lines later.
            setColor(lineVec.getColor());
            Path path = new Path();
            path.moveTo(x1, y1);
            mDoodleView.setScrollingDoodle(true);
            BoardLog.i(TAG, "onRemoteLineVec, id:" + lineVec.getId() + ", size:" + length);
            // Each line vector makes a new path under its own id. The path is added to the view
            // before its points are appended and is updated again after the loop.
            mCurrDoodlePath = new DoodlePath(lineVec.getId(),
                    mDoodleView);
            mCurrDoodlePath.syncState(lineVec);
            mCurrDoodlePath.setPen(DoodlePen.BRUSH);
            mCurrDoodlePath.setShape(DoodleShape.HAND_WRITE);
            mCurrDoodlePath.setSize(paintWidth);
            mCurrDoodlePath.setColor(new DoodleColor(ColorUtil.hex2Int(mVecColor)));

            // Lines of type markerPen get alpha 76; every other type gets 0.
            if (lineVec.getType().equalsIgnoreCase("markerPen")) {
                mCurrDoodlePath.setAlphas(76);
            } else {
                mCurrDoodlePath.setAlphas(0);
            }
            mCurrDoodlePath.updatePath(path);

            mDoodleView.addItem(mCurrDoodlePath);

            // Smoothing uses each previous point as the control point and curves to the midpoint
            // with the next one. For points A, B, C the curve runs to mid(A,B), then to mid(B,C),
            // and C is left in x0,y0.
            float x0 = x1, y0 = y1;
            for (int i = 0; i < length; i++) {
                JsonArray array1 = lineVec.getPath().get(i);
                x1 = shapePointX(array1);
                y1 = shapePointY(array1);

                // x0,y0 start as the first point, so index 0 always matches here. With three or
                // more points it is skipped; with one or two points it adds a zero-length curve
                // instead.
                if (i == 0 && length > 2 && Util.floatEquals(x1, x0) && Util.floatEquals(y1, y0)) {
                    //如果是起点重复，则不处理
                    continue;
                }
                // A two-point line whose points coincide gets a 0.01 px horizontal segment, so the
                // path is not empty.
                if (i == 1 && length == 2 && Util.floatEquals(x1, x0) && Util.floatEquals(y1, y0)) {
                    //如果是两点重复
                    path.lineTo(x0 + 0.01f, y0);
                    break;
                }
                path.quadTo(x0, y0, (x1 + x0) / 2, (y1 + y0) / 2);
                mCurrDoodlePath.addPoint(x0, y0);
                x0 = x1;
                y0 = y1;
            }
            List<Float> offset = lineVec.getOffset();
            // The offset is used only when it has at least two values; it is converted to pixels,
            // x is added and y is subtracted.
            PointF offsetPointF = (offset != null && offset.size() > 1) ? TransUtil.offset2px(mDoodleView, offset.get(0), offset.get(1)) : null;
            if (fromRemote) {
                // Remote lines get a prompt unless sign mode is on and this device is not the sign
                // pad. The prompt sits at the first point shifted by the offset, or at the last
                // point when there is no offset.
                if (!(PrilaLioKit.get().inSignMod && !PrilaLioKit.get().isSignPad)) {
                    DoodlePrompt prompt = new DoodlePrompt(lineVec.getId(), mDoodleView, mVecColor, shapePointX(array), shapePointY(array));
                    mDoodleView.addCursorItem(prompt);
                    if (offsetPointF != null) {
                        prompt.setLocation(shapePointX(array) + offsetPointF.x, shapePointY(array) - offsetPointF.y);
                    } else {
                        prompt.setLocation(x0, y0);
                    }
                }
            }
            if (!lineVec.isEnd()) {
                mMoveX = x0;
                mMoveY = y0;
            } else {
                mMoveX = 0.0f;
                mMoveY = 0.0f;
            }
            // Updated again so that the curves appended in the loop appear on the already added
            // item.
            mCurrDoodlePath.updatePath(path);
            if (offsetPointF != null) {
                mCurrDoodlePath.setOffset(offsetPointF);
                mCurrDoodlePath.setLocation(mCurrDoodlePath.getLocation().x + offsetPointF.x, mCurrDoodlePath.getLocation().y - offsetPointF.y);
            }
        }
    }

    protected void onRemoteTextVec(BoardText textVec, boolean fromRemote) {
        // A background color takes precedence over the text color for mVecColor, which then colors
        // the prompt. Text prompts are suppressed in any sign mode, unlike line prompts.
        if (!TextUtils.isEmpty(textVec.getBgColor())) {
            setColor(textVec.getBgColor());
        } else {
            setColor(textVec.getColor());
        }
        // This changes the view's active pen as a side effect of rendering remote text.
        mDoodleView.setPen(DoodlePen.TEXT);
        if (fromRemote) {
            if (!PrilaLioKit.get().inSignMod) {
                createPrompt(textVec);
            }
        }

        BoardLog.i(TAG, "onRemoteTextVec, font size:" + textVec.realFontSize());
        DoodleText doodleText = new DoodleText(mDoodleView, textVec, fromRemote);
        doodleText.syncState(textVec);
        mDoodleView.addItem(doodleText);
    }

    protected void onRemoteCursorVec(BoardCursor cursorVec) {
        // Cursor vectors never call setColor, so the cursor takes whichever color the previous
        // vector left in mVecColor.
        DoodleCursor doodlePrompt = new DoodleCursor(cursorVec.getId(), mDoodleView,
                TransUtil.x2px(mDoodleView, cursorVec.getX()),
                TransUtil.y2px(mDoodleView, cursorVec.getY()));
        doodlePrompt.promptColor = TextUtils.isEmpty(mVecColor) ? DEFAULT_COLOR : mVecColor;
        mDoodleView.addCursorItem(doodlePrompt);
    }

    protected void onRemoteImageVec(BoardImage imageVec, boolean fromRemote) {
        setColor(imageVec.getColor());
        DoodleBitmap oldItem = mDoodleView != null ? (DoodleBitmap) mDoodleView.findItem(imageVec.getId()) : null;
        final String url = imageVec.getUrl();
        BoardLog.i(TAG, "onRemoteImageVec, old:" + oldItem + ", size:" + imageVec.getW() + "x" + imageVec.getH() + ", url:" + url);
        if (fromRemote) {
            if (!PrilaLioKit.get().inSignMod) {
                createPrompt(imageVec);
            }
        }

        // An image already on the view is edited in place, so no new download starts.
        if (oldItem != null) {
            oldItem.editFrom(mDoodleView, imageVec);
            oldItem.syncState(imageVec);
            mDoodleView.changeItem(oldItem);
        } else {
            //同一图片正在加载时不重复加载
            if (mLoadingPics.containsKey(imageVec.getId())) {
                BoardLog.i(TAG, "onRemoteImageVec, loading ignore");
                // 修改最后的状态
                mLoadingPics.put(imageVec.getId(), imageVec);
                return;
            }
            if (mDoodleView == null) {
                return;
            }
            // The counter and the map entry are both set before loading starts, and each callback
            // below undoes both.
            mImageCounter.incrementAndGet();
            mLoadingPics.put(imageVec.getId(), imageVec);
            DoodleBitmap.loadBitmap(imageVec.getUrl(), new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    BoardLog.i(TAG, "onRemoteImageVec, bm size:" + resource.getWidth() + "x" + resource.getHeight() + " " + resource.hashCode());
                    try {
                        // The url and the fallback come from the vector that started the load,
                        // while id and state come from the newest vector in mLoadingPics. For
                        // example, if v2 arrives for the same id while v1 is loading, the bitmap
                        // is built from v2.
                        BoardImage newestVec = mLoadingPics.get(imageVec.getId());
                        DoodleBitmap doodleBitmap = new DoodleBitmap(newestVec == null ? imageVec.getId() : newestVec.getId(),
                                mDoodleView,
                                imageVec.getUrl(),
                                resource, newestVec == null ? imageVec : newestVec);
                        doodleBitmap.syncState(newestVec == null ? imageVec : newestVec);
                        mDoodleView.addItem(doodleBitmap);
                    } catch (Throwable e) {
                        BoardLog.e(TAG, "onRemoteImageVec, err:", e);
                    }
                    mImageCounter.decrementAndGet();
                    mLoadingPics.remove(imageVec.getId());
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    mImageCounter.decrementAndGet();
                    mLoadingPics.remove(imageVec.getId());
                }
            });
        }
    }

    /**
     * Also true before any image has been requested.
     */
    public boolean isImageLoaded() {
        return mImageCounter.get() == 0;
    }

    /**
     * From the view size, the center size and the magnifier rectangle, this computes a zoom of at
     * least 1 and an offset. For example, a 1000x500 view with an equal center size, a magnifier
     * of 400x200 px and getW 0.5 takes the else branch: pageWidth 2000, pageHeight 1000, scale 2.
     */
    protected void onRemoteMagnifierVec(BoardMagnifier magnifierVec) {
        // 获取放大镜的中心点和分辨率
        float magnifierWidth = TransUtil.width2px(mDoodleView, magnifierVec.getW());
        float magnifierHeight = TransUtil.height2px(mDoodleView, magnifierVec.getH());
        float pageWidth = mDoodleView.getWidth();
        float pageHeight = mDoodleView.getHeight();
        float pageCenterWidth = mDoodleView.getCenterWidth();
        float pageCenterHeight = mDoodleView.getCenterHeight();
        float totalWidth = mDoodleView.getWidth();
        float totalHeight = mDoodleView.getHeight();

        // 对齐方式
        float totalWidth2 = mDoodleView.getCenterWidth() / mDoodleView.getCenterHeight();
        float pageWidth2 = pageWidth / pageHeight;
        float magnifierWidth2 = magnifierWidth / magnifierHeight;
        if (pageWidth2 > magnifierWidth2) {
            pageHeight = pageHeight / magnifierVec.getH();
            pageWidth = totalWidth2 * pageHeight;
        } else {
            pageWidth = pageWidth / magnifierVec.getW();
            pageHeight = pageWidth / totalWidth2;
        }
        // 页面等比例缩放的倍数，最小为1
        float scale;
        if (totalWidth / totalHeight > pageWidth / pageHeight) {
            scale = pageHeight / totalHeight;
        } else {
            scale = pageWidth / totalWidth;
        }
        if (scale < 1) {
            scale = 1;
        }
        float magnifierCenterX = TransUtil.x2px(mDoodleView, magnifierVec.getX());
        float magnifierCenterY = TransUtil.y2px(mDoodleView, magnifierVec.getY());
        // The scale is applied about the magnifier center first; setDoodleTranslation at the end
        // then sets the final offset.
        mDoodleView.setDoodleScale(scale, magnifierCenterX, magnifierCenterY, true);
        float translationX;
        float translationY;
        // 白板缩放后是否能覆盖全部白板
        if (scale * pageCenterWidth < totalWidth) {
            // 以中心点为基准缩放的情况下， 缩放后左右剩余的间距，计算出来是负数
            translationX = ((1 - scale) * pageCenterWidth / 2);
        } else {
            // 宽偏移距离为 -(magnifierCenterX - magnifierWidth / 2) * scale
            // 由于放大镜的中心点 x 不是以白板中心点为偏移值的，所以偏移值还要减去：(totalWidth - pageCenterWidth) / 2
            translationX = -(magnifierCenterX - magnifierWidth / 2) * scale
                    - (totalWidth - pageCenterWidth) / 2
                    + (totalWidth - magnifierWidth * scale) / 2;
        }
        // The vertical offset follows the same rule as the horizontal one. For example, with scale
        // 1, center and total width 1000, center x 500 and magnifier width 400, x gets −300 + 300
        // = 0.
        if (scale * pageCenterHeight < totalHeight) {
            translationY = (1 - scale) * pageCenterHeight / 2;
        } else {
            // 高偏移距离为 -(magnifierCenterY - magnifierHeight / 2) * scale
            // 由于放大镜的中心点 y 不是以白板中心点为偏移值的，所以偏移值还要减去：(totalHeight - pageCenterHeight) / 2
            translationY = -(magnifierCenterY - magnifierHeight / 2) * scale
                    - (totalHeight - pageCenterHeight) / 2
                    + (totalHeight - magnifierHeight * scale) / 2;
        }
        mDoodleView.setDoodleTranslation(translationX, translationY);
    }

    /**
     * Unlike lines, texts and images, a remote diagram always gets a prompt, even in sign mode.
     */
    protected void onRemoteDiagramVec(BoardDiagram diagramVec, boolean fromRemote) {
        setColor(diagramVec.getColor());
        if (fromRemote) {
            createPrompt(diagramVec);
        }
        mCurrDoodlePath = new DoodlePath(diagramVec.getId(),
                mDoodleView);

        mCurrDoodlePath.setPen(DoodlePen.SHAPE);
        mCurrDoodlePath.setColor(new DoodleColor(ColorUtil.hex2Int(mVecColor)));
        mCurrDoodlePath.syncState(diagramVec);
        // If editFrom fails, the path is discarded, nothing is added and mCurrDoodlePath stays
        // null.
        if (!mCurrDoodlePath.editFrom(mDoodleView, diagramVec)) {
            mCurrDoodlePath = null;
        }
        if (mCurrDoodlePath != null) {
            mCurrDoodlePath.updateBaseline(true);
            mDoodleView.addItem(mCurrDoodlePath);
        }
    }

    /***********第二部分：******************第二部分：******************第二部分：******************第二部分：
     * 工具方法
     ***************************************** 第二部分：*******************************************************/
    private float shapePointX(JsonArray array) {
        // Element 0 of a path point is x in board units, converted to view pixels.
        return TransUtil.x2px(mDoodleView, array.get(0).getAsFloat());
    }

    private float shapePointY(JsonArray array) {
        // Element 1 of a path point is y, converted the same way.
        return TransUtil.y2px(mDoodleView, array.get(1).getAsFloat());
    }

    /**
     * An eight-digit color loses its last two digits, for example "#11223344" becomes "#112233".
     * Six-digit colors are kept as they are, and null or any other format becomes DEFAULT_COLOR.
     */
    private void setColor(String vecColor) {
        if (vecColor != null) {
            if (vecColor.matches("#[0-9A-Fa-f]{8}")) {
                mVecColor = vecColor.substring(0, vecColor.length() - 2);
            } else if (vecColor.matches("#[0-9A-Fa-f]{6}")) {
                mVecColor = vecColor;
            } else {
                mVecColor = DEFAULT_COLOR;
            }
        } else {
            mVecColor = DEFAULT_COLOR;
        }
    }

    /**
     * The prompt is drawn at the vector's converted x,y in mVecColor, so setColor must have run
     * for this vector first.
     */
    private void createPrompt(BoardDrawVector vec) {
        DoodlePrompt doodlePrompt = new DoodlePrompt(vec.getId(), mDoodleView, mVecColor,
                TransUtil.x2px(mDoodleView, vec.getX()),
                TransUtil.y2px(mDoodleView, vec.getY()));
        mDoodleView.addCursorItem(doodlePrompt);
    }

    public boolean isEdited() {
        // True once a remote vector has been handled or while any item is on the view.
        return mEdited || mDoodleView.getAllItem().size() > 0;
    }

    public void drawText(String text, @ColorInt int textColor, int ps, boolean selectable) {
        // Places the text at half the view's center width and height.
        drawText(text, textColor, ps, mDoodleView.getCenterWidth() / 2, mDoodleView.getCenterHeight() / 2, selectable);
    }

    public void drawText(String text, @ColorInt int textColor, int ps, float x, float y, boolean selectable) {
        // New text gets a fresh id from the manager.
        drawText(text, textColor, selectable, BoardManager.getInstance().genSendId(), ps, x, y, null);
    }

    public void editText(DoodleText item) {
        // Keeps the item's id and font size and passes its bounds, so the private drawText sends
        // an update and does not build a second measuring item.
        BoardText vec = BoardManager.getInstance().textVectorByID(item.getId());
        vec.setText(item.getText());
        drawText(item.getText(), item.getColor().getColor(), false,
                item.getId(), (int) vec.getFontSize(), item.getLocation().x, item.getLocation().y, item.getBounds());
    }

    private void drawText(String text, @ColorInt int textColor, boolean selectable, String id, int ps,
                          float x, float y, Rect bounds) {
        BoardLog.i(TAG, "drawText:" + text + ", color:" + textColor + ", bg:" + selectable + ", id:" + id + ", size:" + ps + ", loc:" + x + "x" + y + ", edit:" + bounds);
        // Empty text is ignored, which leaves nothing on the view and sends nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // This size goes into the vector's ps field, which realFontSize uses together with the
        // font size.
        int size = (int) (BoardManager.getInstance().getWbWidthDp() * BoardManager.getInstance().getScale());
        if (bounds == null) {
            // With no bounds given, a local item is built and added first, and its bounds size the
            // sent vector. Selectable text is drawn red over the chosen color.
            DoodleColor color = new DoodleColor(selectable ? ColorUtil.hex2Int("#ff0000") : textColor);
            BoardText vec = new BoardText();
            vec.setPs(size);
            vec.setFontSize(ps);
            DoodleText localItem = new DoodleText(id, mDoodleView, mDoodleView.getDoodleScale(), text, (float) vec.realFontSize(), color, x, y, false, selectable ? textColor : 0);
            setSelectMode();
            mDoodleView.setPen(DoodlePen.TEXT);
            mDoodleView.setColor(new DoodleColor(textColor));
            mDoodleView.addItem(localItem);
            bounds = localItem.getBounds();
        }

        String color = selectable ? "#ff0000" : ColorUtil.int2HexFF(textColor);
        String bgColor = selectable ? ColorUtil.int2HexFF(textColor) : null;
        BoardText vec = BoardManager.getInstance()
                .sendTextVector(id,
                        text,
                        color,
                        "Arial",
                        ps,
                        size,
                        x,
                        y + bounds.height(),
                        bounds.width(),
                        bounds.height(),
                        bgColor,
                        true,
                        false);
        // When the manager returns a vector, one more DoodleText built from it is added and marked
        // as local.
        if (vec != null) {
            // 发送文字，标记为本地文字
            DoodleText item = new DoodleText(mDoodleView, vec, false);
            mDoodleView.addItem(item);
        }
    }

    void center(boolean refresh) {
        // Needs initDoodle: the gesture listener is dereferenced without a check.
        mTouchGestureListener.center(refresh);
    }

    void setTouchDownListener(DoodleView.TouchDownListener l) {
        if (mDoodleView != null) {
            mDoodleView.setTouchDownListener(l);
        }
    }

    void setEventListener(OnEventListener l) {
        mOnEventListener = l;
    }

    void cancelSelect() {
        // Does nothing before initDoodle or after release.
        if (mTouchGestureListener != null) {
            mTouchGestureListener.setSelectedItem(null, 0, 0);
        }

    }

    /**
     * Afterwards onRemoteVector and requestStaticBg return early, and a new initDoodle call would
     * build a fresh view.
     */
    void release() {
        mPaintParams = null;
        mDoodleParams = null;
        mTouchGestureListener = null;
        if (mDoodleView != null) {
            mDoodleView.release();
            mDoodleView = null;
        }
    }

    /**
     * Receives the text-edit taps and forbidden-area touches that the gesture listener forwards.
     */
    public interface OnEventListener {
        void onEditText(DoodleText item);

        void onInForbidArea();
    }
}
