/*
 * Hosts a single DoodleView, created the first time initDoodle runs, and turns incoming whiteboard
 * vector beans (strokes, text, cursors, images, magnifier zooms, shapes and selection locks) into
 * doodle items on it. Static state is shared by every board: the color palette, the pen and font
 * size tables, the TV flag and the cached mark bitmaps. Remote data enters through initData. Local
 * text goes through drawText, which saves the vector with BoardManagerControl and then draws the
 * saved copy. Image loads are counted so that hasImageBeanReady can report when none are still
 * pending.
 */
package com.zalmevik.miaboard.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.zalmevik.miaboard.BoardMain;
import com.zalmevik.miaboard.R;
import com.zalmevik.miaboard.event.MBToastEvent;
import com.zalmevik.videoconference.libdelegate.Delegate;
import com.zalmevik.videoconference.libdelegate.GlideDelegate;
import com.solnevia.doodleview.bean.BoardCursorBean;
import com.solnevia.doodleview.bean.BoardDiagramBean;
import com.solnevia.doodleview.bean.BoardImageBean;
import com.solnevia.doodleview.bean.BoardLineBean;
import com.solnevia.doodleview.bean.BoardMagnifierBean;
import com.solnevia.doodleview.bean.BoardSelBean;
import com.solnevia.doodleview.bean.BoardTextBean;
import com.solnevia.doodleview.bean.BoardVectorBean;
import com.solnevia.doodleview.bean.BoardVideoBean;
import com.solnevia.doodleview.manager.BoardManagerControl;
import com.solnevia.doodleview.net.JsonUtil;
import com.solnevia.doodleview.utils.BoardLog;
import com.solnevia.doodleview.utils.ColorUtil;
import com.solnevia.doodleview.utils.TransUtil;
import com.solnevia.doodleview.utils.Util;
import com.solnevia.doodleview.utils.ViewUtils;
import com.solnevia.doodleview.view.DoodleBitmap;
import com.solnevia.doodleview.view.DoodleColor;
import com.solnevia.doodleview.view.DoodleConfigParams;
import com.solnevia.doodleview.view.DoodleCursor;
import com.solnevia.doodleview.view.DoodleOnTouchGestureListener;
import com.solnevia.doodleview.view.DoodleParams;
import com.solnevia.doodleview.view.DoodlePath;
import com.solnevia.doodleview.view.DoodlePen;
import com.solnevia.doodleview.view.DoodlePrompt;
import com.solnevia.doodleview.view.DoodleShape;
import com.solnevia.doodleview.view.DoodleText;
import com.solnevia.doodleview.view.DoodleTouchDetector;
import com.solnevia.doodleview.view.DoodleView;
import com.solnevia.doodleview.view.IDoodleListener;
import com.solnevia.doodleview.view.core.IDoodle;
import com.solnevia.doodleview.view.core.IDoodleItem;
import com.solnevia.doodleview.view.core.IDoodleSelectableItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

/**
 * Most instance methods dereference mDoodleView or mTouchGestureListener without a check, so
 * initDoodle has to run before them; setTouchDownListener and cancelSelect are the guarded
 * exceptions.
 */
public class WhiteBoard extends RelativeLayout {
    private static final String TAG = "WhiteBoard";
    /**
     * Mutable palette shared by all boards and by the static getters; setCommentColor and
     * setBoardColor replace its contents, and entry 0 is the fallback color used by setColor,
     * getColorIndex and remote cursors.
     */
    public static ArrayList<String> colorStrings = new ArrayList<>();
    /**
     * Pencil widths indexed by the pen-size index; changePenSize and getPenSize read it, and the
     * array is not final, so its reference can be swapped from outside.
     */
    public static int[] pencilSize = {1, 2, 3, 4, 5};
    /**
     * Widths used instead of pencilSize while the view is in marker mode.
     */
    public static final int[] markerPenSize = {8, 15, 22, 29, 36};
    /**
     * Font sizes for text; entry 1 (17) is the default for new text and for edited text with no
     * stored vector.
     */
    public static final int[] fontSize = {12, 17, 30, 50, 80};

    /**
     * Lazily decoded mark bitmaps shared by all boards; resetEditMark clears them so the next
     * getEditMark decodes again, for example after the TV flag changes.
     */
    private static Bitmap editMarkBM;
    private static Bitmap deleteMarkBM;
    /**
     * Copied from BoardMain.sTv in initDoodle; the static mark helpers read it, so a bitmap
     * decoded before any initDoodle uses the default false.
     */
    private static boolean sIsTv;

    DoodleView mDoodleView;
    /**
     * Color last chosen by setColor; lines, shapes, prompts and cursors built later in initData
     * read it, so setColor has to run before they are created.
     */
    private String mVecColor;
    /**
     * Becomes true on the first non-null item passed to initData and is never reset in this class.
     */
    private boolean mEdited;

    /**
     * Last point of a remote line that has not ended yet; both coordinates are set back to 0 once
     * a line arrives marked as ended.
     */
    float mMoveX = 0.f;
    float mMoveY = 0.f;

    /**
     * Path most recently built by initData for a line or a diagram; each new item of those kinds
     * replaces it.
     */
    private DoodlePath mCurrDoodlePath;
    /**
     * Number of image loads started but not yet finished, successfully or not.
     */
    private AtomicInteger mAtomicInteger = new AtomicInteger(0);

    /**
     * Created in initDoodle and null until then, which is why cancelSelect checks it.
     */
    public DoodleOnTouchGestureListener mTouchGestureListener;

    static {
        colorStrings.add("#FF3467");
        colorStrings.add("#21A7FF");
        colorStrings.add("#FFA400");
        colorStrings.add("#00CDB1");
        colorStrings.add("#9763FF");
        colorStrings.add("#303033");
        colorStrings.add("#ffffff");
    }

    /**
     * Replaces the shared palette with the seven comment colors; this affects every board, but
     * items already drawn keep their colors.
     */
    public static void setCommentColor(){
        colorStrings.clear();
        colorStrings.add("#000000");
        colorStrings.add("#A5A6A9");
        colorStrings.add("#FF3C37");
        colorStrings.add("#F7B501");
        colorStrings.add("#00BF50");
        colorStrings.add("#0578FF");
        colorStrings.add("#782DFA");
    }

    public WhiteBoard(Context context) {
        this(context, null);
    }

    public WhiteBoard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds no doodle view; the board stays empty until initDoodle.
     */
    public WhiteBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Restores the seven board colors that the static initializer sets up.
     */
    public static void setBoardColor(){
        colorStrings.clear();
        colorStrings.add("#FF3467");
        colorStrings.add("#21A7FF");
        colorStrings.add("#FFA400");
        colorStrings.add("#00CDB1");
        colorStrings.add("#9763FF");
        colorStrings.add("#303033");
        colorStrings.add("#ffffff");
    }

    /**
     * Last valid pencil index chosen by changePenSize; it starts at 1 and is not updated in marker
     * mode.
     */
    private int curPencilIndex = 1;
    private OnEditListener mOnEditListener;

    /**
     * The first call builds the view, the touch handling and the listeners; any later call only
     * reapplies the parameters through refreshParam. With ignoreSaveBitmap true the background
     * color stays 0 (fully transparent) and the TV gray layout background is skipped.
     */
    public void initDoodle(final DoodleConfigParams param,
                           final DoodleParams doodleParam,
                           final float width,
                           final float height,
                           boolean ignoreSaveBitmap) {
        BoardLog.i(TAG, "initDoodle, param:" + JsonUtil.toJson(param)
                + ", doodleParam:" + JsonUtil.toJson(doodleParam) + ", size:" + width + "x" + height
                + ", annotate:" + ignoreSaveBitmap);
        // Set before the early return so that the static mark helpers always see the current TV
        // flag.
        sIsTv = BoardMain.sTv;
        if (mDoodleView != null) {
            refreshParam(param, doodleParam, width, height);
            return;
        }
        int backgroundColor = 0;
        if (!ignoreSaveBitmap) {
            if (sIsTv) {
                setBackgroundColor(getContext().getResources().getColor(R.color.color_d8d8d8));
            }
            backgroundColor = Color.parseColor(BoardMain.sTv ? "#eff0f5" : "#ffffff");
        }
        // onReady reapplies the parameters once the view is ready, and onRefresh asks the manager
        // to reload the vectors; saving a bitmap is ignored.
        mDoodleView = new DoodleView(getContext(), null, backgroundColor, width, height, new IDoodleListener() {
            @Override
            public void onReady(IDoodle doodle) {
                BoardLog.i(TAG, "onReady:" + mPage);
                // A board that is hidden when it becomes ready skips this step; a later
                // refreshParam or initDoodle call applies the parameters instead.
                if (getVisibility() == View.VISIBLE) {
                    refreshParam(param, doodleParam, width, height);
                }
            }

            @Override
            public void onSaved(IDoodle doodle, Bitmap bitmap, Runnable callback) {
            }

            @Override
            public void onRefresh(IDoodle doodle) {
                BoardManagerControl.getInstance().loadVectors();
            }
        }, null);
        mDoodleView.setDrawingRemote(BoardMain.sJlClass);
        mTouchGestureListener = new DoodleOnTouchGestureListener(getContext(), mDoodleView, sIsTv, new DoodleOnTouchGestureListener.ISelectionListener() {
            @Override
            public void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected, float x, float y) {
                BoardLog.i(TAG, "onSelectedItem, pen:" + selectableItem.getPen() + ", item: " + selectableItem.isSelected() +
                        " at:" + x + "x" + y + ",cancelMove:" + mDoodleView.isCancelMove());
                // In eraser mode outside drag mode, selecting an item clears the selection at
                // once, and a brush stroke is also removed from the view and from the manager;
                // items drawn with other pens are only deselected.
                if (selected) {
                    if (mDoodleView.getPen() == DoodlePen.ERASER && !mDoodleView.isDragMode()) {
                        mTouchGestureListener.setSelectedItem(null, 0 ,0);
                        if (selectableItem.getPen()!= null && selectableItem.getPen() == DoodlePen.BRUSH) {
                            mDoodleView.removeItem(selectableItem);
                            BoardManagerControl.getInstance().clearOneVector(selectableItem.getId());
                        }
                    }
                }
                // The selection is reported to the manager unless the view's cancel-move flag is
                // set, which initData sets when another participant already holds the item.
                if(selectableItem instanceof IDoodleSelectableItem && !mDoodleView.isCancelMove()){
                    BoardManagerControl.getInstance().saveVectorSel("sel", selectableItem.getId());
                }
            }

            @Override
            public void onEditItem(DoodleText item) {
                BoardLog.i(TAG, "onEditItem, text:" + item);
                // Text editing is forwarded only when an OnEditListener has been registered
                // through setEditListener.
                if (mOnEditListener != null) {
                    mOnEditListener.onEditText(item);
                }
            }

            @Override
            public void onDeleteItem(IDoodleSelectableItem selectableItem) {
                BoardLog.i(TAG, "onDeleteItem:" + selectableItem);
                // The selection is cleared before removal so the gesture listener does not keep
                // the deleted item; the vector is then cleared in the manager by the same id.
                mTouchGestureListener.setSelectedItem(null, 0 ,0);
                mDoodleView.removeItem(selectableItem);
                BoardManagerControl.getInstance().clearOneVector(selectableItem.getId());
            }

            @Override
            public void onTap() {
            }

            @Override
            public void onScroll(boolean doodleChanged) {
            }

            @Override
            public void onScrollEnd() {
            }
        });
        // Connects the gesture callbacks above to the view's touch input; without this detector
        // the callbacks are never invoked.
        DoodleTouchDetector mDefaultTouchDetector = new DoodleTouchDetector(getContext(), mTouchGestureListener);
        mDoodleView.setDefaultTouchDetector(mDefaultTouchDetector);
        mDoodleView.setIsDrawableOutside(false);
        // The doodle view fills the whole board.
        addView(mDoodleView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showBg(boolean showBg) {
        mDoodleView.showBg(showBg);
    }

    /**
     * Picks a fallback stroke size in this order: unit size times the view's unit size, then the
     * pixel size, then the current size. For example, unit size 2 with a view unit size of 3 gives
     * 6. This fallback is used only when param is null; otherwise the size comes from
     * param.mPaintSize converted from dp to px.
     */
    public void refreshParam(DoodleConfigParams param, DoodleParams doodleParam, float width, float height) {
        float paintSize = 0;
        if (doodleParam.mPaintUnitSize > 0) {
            paintSize = doodleParam.mPaintUnitSize * mDoodleView.getUnitSize();
        }
        if (paintSize <= 0) {
            if (doodleParam.mPaintPixelSize > 0) {
                paintSize = doodleParam.mPaintPixelSize;
            } else {
                paintSize = mDoodleView.getSize();
            }
        }
        if (param != null) {
            // Marker mode follows the alpha: changePenSize stores 92 for markers and 0 for
            // pencils, so a pencil alpha of 0 turns marker mode off here.
            mDoodleView.setMarker(param.mAlpha != 0);
            mDoodleView.setAlpha(param.mAlpha);
            mDoodleView.setSize(ViewUtils.dip2px(mDoodleView.getContext(), param.mPaintSize));
            mDoodleView.setPen(param.mPen);
            mDoodleView.setShape(param.mShape);
            mDoodleView.setColor(new DoodleColor(param.mColor));
        } else {
            mDoodleView.setSize(paintSize);
            mDoodleView.setPen(DoodlePen.BRUSH);
            mDoodleView.setShape(DoodleShape.HAND_WRITE);
            mDoodleView.setColor(new DoodleColor(doodleParam.mPaintColor));
        }
        mDoodleView.setZoomerScale(doodleParam.mZoomerScale);
        mTouchGestureListener.setSupportScaleItem(doodleParam.mSupportScaleItem);
        // Any item selected under the old parameters is dropped before the manager reloads the
        // vectors.
        mTouchGestureListener.setSelectedItem(null, 0 ,0);
        String imageUrl = null;
        BoardLog.i(TAG, "initDoodle, refreshParam:" + mPage + ", imageUrl:" + imageUrl);
        BoardManagerControl.getInstance().loadVectors();
    }

    public DoodleView getDoodleView() {
        return mDoodleView;
    }

    private int mPage;

    public int getPage() {
        return mPage;
    }

    public void setPage(int page) {
        mPage = page;
    }

    /**
     * 设置是否编辑模式
     * @param editMode 编辑模式
     */
    public void setEditMode(boolean editMode) {
        BoardLog.i(TAG, "setEditMode:" + editMode);
        mDoodleView.setSelectMode(false);
        mDoodleView.setDragMode(!editMode);
        cancelSelect();
    }

    /**
     * 设置是否选择模式
     * @param selectMode 选择模式
     */
    public void setSelectMode(boolean selectMode) {
        BoardLog.i(TAG, "setSelectMode:" + selectMode);
        mDoodleView.setSelectMode(selectMode);
        mDoodleView.setDragMode(true);
        if (!selectMode) {
            cancelSelect();
        }
    }

    /**
     * The table is chosen by the view's current marker state, not by the parameters. Only an index
     * at or above the table length is replaced: marker indices fall back to entry 1 (15), and
     * pencil indices fall back to index 1 (2), which is also recorded in curPencilIndex.
     */
    public void changePenSize(DoodleConfigParams param, DoodleParams doodleParam, int size) {
        int penSize = 0;
        int alpha = 0;
        if (mDoodleView.isMarker()) {
            alpha = 92;
            if (size < markerPenSize.length) {
                penSize = markerPenSize[size];
            } else {
                penSize = markerPenSize[1];
            }
        } else {
            alpha = 0;
            if (size < pencilSize.length) {
                penSize = pencilSize[size];
            } else {
                size = 1;
                penSize = pencilSize[size];
            }
            curPencilIndex = size;
        }
        BoardLog.i(TAG, "changePenSize:" + size + " -> " + penSize + ", alpha:" + alpha);
        // The raw table width goes to the manager and to param, while both doodleParam sizes
        // receive it converted from dp to px.
        BoardManagerControl.getInstance().currentLineWidth = penSize;
        param.mPaintSize = penSize;
        doodleParam.mPaintUnitSize = ViewUtils.dip2px(getContext(), penSize);
        doodleParam.mPaintPixelSize = ViewUtils.dip2px(getContext(), penSize);
        // The view's stroke scales the width by the default whiteboard width over the manager's
        // pixel size; for example, a width of 1000, pen size 2 and pixel size 500 give 4.
        mDoodleView.setSize(mDoodleView.mDefaultWBWidth * penSize /
                BoardManagerControl.getInstance().currentPixelSize);
        // The alpha is stored in param as well, so a later refreshParam keeps the same marker
        // state.
        param.mAlpha = alpha;
        mDoodleView.setAlpha(alpha);
    }

    /**
     * An index outside the palette, negative included, returns entry 0; for example, index 9 with
     * seven colors returns the first color.
     */
    public static String getColorIndex(int index) {
        BoardLog.i(TAG, "getColorIndex:" + index);
        if (index < 0 || index >= colorStrings.size()) {
            index = 0;
        }
        return colorStrings.get(index);
    }

    /**
     * Out-of-range indices fall back to entry 0 (width 1) here, whereas changePenSize falls back
     * to entry 1.
     */
    public static int getPenSize(int index) {
        BoardLog.i(TAG, "getPenSize:" + index);
        if (index < 0 || index >= pencilSize.length) {
            index = 0;
        }
        return pencilSize[index];
    }

    /**
     * Dispatches on the bean's subtype. For text, image and diagram beans, remote true also adds a
     * prompt marker in the item's color; for lines, the prompt is placed from the line's own
     * points. A null item is ignored before any state changes.
     */
    public void initData(BoardVectorBean item, boolean remote) {
        if (item == null) return;
        BoardLog.i(TAG, "initData:" + item.getClass().getSimpleName() + ", isNew:" + remote);
        mEdited = true;
        DoodlePrompt doodlePrompt = null;
        Context context = getContext();
        float lineX = 0;
        float lineY = 0;
        if (item instanceof BoardSelBean) {
            //选中,暂锁定
            IDoodleSelectableItem sel = getSelectedItem(item, true);
            // Only an item that is currently selected here is affected: it is deselected, the
            // cancel-move flag stops the selection callback from reporting it, and an EventBus
            // toast tells the user that someone else is editing.
            if (sel != null) {
                sel.setSelected(false);
                mDoodleView.setCancelMove(true);
                BoardLog.i(TAG, "initData: select item canceled");
                EventBus.getDefault().post(new MBToastEvent(getContext().getString(R.string.others_editing)));
            }
        } else if (item instanceof BoardVideoBean) {
            //屏共
        } else if (item instanceof BoardLineBean) {
            BoardLineBean ms = (BoardLineBean) item;
            // A line with no points is dropped, although mEdited has already been set.
            if (ms.getPath() == null || ms.getPath().size() == 0) {
                return;
            }
            JsonArray ms_data = ms.getPath().get(0);
            lineX = shapePointX(ms_data);
            lineY = shapePointY(ms_data);
            // Stroke width is the default board width times the bean's pixel over its ps; for
            // example, 1200 * 3 / 600 = 6.
            float size = mDoodleView.mDefaultWBWidth * ms.getPixel() / ms.getPs();
            setColor(item.getColor());
            Path path = new Path();
            path.moveTo(lineX, lineY);
            mDoodleView.setShape(DoodleShape.HAND_WRITE);
            mDoodleView.setScrollingDoodle(true);
            BoardLog.i(TAG, "remote line, id:" + item.getID() + ", size:" + ms.getPath().size());
            mCurrDoodlePath = new DoodlePath(item.getID(), mDoodleView);
            mCurrDoodlePath.setPen(DoodlePen.BRUSH);
            mCurrDoodlePath.setShape(DoodleShape.HAND_WRITE);
            mCurrDoodlePath.setSize(size);
            mCurrDoodlePath.setColor(new DoodleColor(ColorUtil.hex2Int(mVecColor)));
            if (item.getType().equalsIgnoreCase("markerPen")) {
                mCurrDoodlePath.setAlphas(76);
            } else {
                mCurrDoodlePath.setAlphas(0);
            }
            // The path is set before the item is added and set again after the loop, so the view
            // ends up holding the finished curve.
            mCurrDoodlePath.updatePath(path);
            mDoodleView.addItem(mCurrDoodlePath);
            int count = ms.getPath().size();
            // Each point becomes a quadratic control point that ends halfway to the next point.
            // Trace (0,0),(10,0),(20,10): pass 0 is skipped as a duplicate of the start; pass 1
            // curves to (5,0); pass 2 curves to (15,5). The last point only updates lineX and
            // lineY, which the prompt and mMoveX then use.
            for (int i = 0; i < count; i++) {
                JsonArray array = ms.getPath().get(i);
                float nextLineX = shapePointX(array);
                float nextLineY = shapePointY(array);
                // The duplicate first point is skipped only when there are more than two points;
                // with one or two points, the first pass curves from the start to itself.
                if (i == 0 && count > 2 && Util.floatEquals(nextLineX, lineX) && Util.floatEquals(nextLineY, lineY)) {
                    continue;
                }
                path.quadTo(lineX, lineY, (nextLineX + lineX) / 2, (nextLineY + lineY) / 2);
                mCurrDoodlePath.addPoint(lineX, lineY);
                lineX = nextLineX;
                lineY = nextLineY;
            }
            //edit
            List<Float> offset = ms.getOffset();
            PointF offPoint = null;
            // The offset needs at least two values; its y part is subtracted in both the prompt
            // position and the path location.
            if (offset != null && offset.size() > 1) {
                offPoint = TransUtil.offset2px(mDoodleView, offset.get(0), offset.get(1));
            }
            if (remote) {
                // A remote prompt sits at the start point shifted by the offset, or at the last
                // processed point when there is no offset.
                doodlePrompt = new DoodlePrompt(item.getID(), mDoodleView, mVecColor, shapePointX(ms_data), shapePointY(ms_data));
                mDoodleView.addCursorItem(doodlePrompt);
                if (offPoint != null) {
                    doodlePrompt.setLocation(shapePointX(ms_data) + offPoint.x, shapePointY(ms_data) - offPoint.y);
                } else {
                    doodlePrompt.setLocation(lineX, lineY);
                }
            }
            //结束线段增加交互逻辑
            if (!ms.isEnd()) {
                mMoveX = lineX;
                mMoveY = lineY;
            } else {
                mMoveX = 0;
                mMoveY = 0;
            }
            mCurrDoodlePath.updatePath(path);
            if (offPoint != null) {
                mCurrDoodlePath.setOffset(offPoint);
                mCurrDoodlePath.setLocation(
                        mCurrDoodlePath.getLocation().x + offPoint.x,
                        mCurrDoodlePath.getLocation().y - offPoint.y);
            }
        } else if (item instanceof BoardTextBean) {
            BoardTextBean text = (BoardTextBean) item;
            // A background color, when present, becomes mVecColor ahead of the text color, so the
            // prompt uses it.
            if (!TextUtils.isEmpty(text.getBgColor())) {
                setColor(text.getBgColor());
            } else {
                setColor(item.getColor());
            }
            mDoodleView.setPen(DoodlePen.TEXT);
            if (remote) {
                createPrompt(item);
            }
            BoardLog.i(TAG, "remote text, size:" + text.realFontSize());
            String bgColorHex = text.getBgColor();
            int bgColor = 0;
            // The background is used only for hex strings longer than six characters other than
            // "#00000000"; in every other case bgColor stays 0.
            if (bgColorHex != null && bgColorHex.length() > 6 && !bgColorHex.equalsIgnoreCase("#00000000")) {
                bgColor = ColorUtil.hex2Int(bgColorHex);
            }
            // Non-TV boards get the edit mark and TV boards get the delete mark.
            DoodleText textItem = new DoodleText(getEditMark(!sIsTv), item.getID(), mDoodleView, mDoodleView.getDoodleScale(), text.getText(),
                    (float) text.realFontSize(), new DoodleColor(ColorUtil.hex2Int(item.getColor())),
                    TransUtil.x2px(mDoodleView, text.getX()), TransUtil.y2px(mDoodleView, text.getY()), remote, bgColor, !sIsTv);
            mDoodleView.addItem(textItem);
        } else if (item instanceof BoardCursorBean) {
            BoardCursorBean cursor = (BoardCursorBean) item;
            DoodleCursor doodleCursor = new DoodleCursor(item.getID(), mDoodleView, TransUtil.x2px(mDoodleView, cursor.getX()), TransUtil.y2px(mDoodleView, cursor.getY()));
            // Falls back to palette entry 0 while no vector color has been set yet.
            doodleCursor.promptColor = TextUtils.isEmpty(mVecColor) ? colorStrings.get(0) : mVecColor;
            mDoodleView.addCursorItem(doodleCursor);
        } else if (item instanceof BoardImageBean) {
            if(mDoodleView == null) {
                return;
            }
            setColor(item.getColor());
            BoardImageBean image = (BoardImageBean) item;
            DoodleBitmap localImgPath = null;
            boolean hasThisImage = false;
            if (mDoodleView != null) {
                // Looks for an existing item with the same id, ignoring case; the last match wins,
                // and it is cast to DoodleBitmap, so an item with that id must be a bitmap.
                for (IDoodleItem doodleItem : mDoodleView.getAllItem()) {
                    if (image.getID().equalsIgnoreCase(doodleItem.getId())) {
                        localImgPath = (DoodleBitmap) doodleItem;
                        hasThisImage = true;
                    }
                }
            }
            BoardLog.i(TAG, "remote image, found:" + hasThisImage + ", url:" + image.getResizeUrl());
            if (remote) {
                createPrompt(item);
            }
            if (hasThisImage) {
                // Reuses the loaded bitmap with the new size and position. The center is x + w/2
                // and y - h/2, so for x=100 and w=40 the center x is 120.
                DoodleBitmap newBm = new DoodleBitmap(getEditMark(false), item.getID(), mDoodleView, mDoodleView.getDoodleScale(), localImgPath.getBitmap(),
                        TransUtil.width2px(mDoodleView, image.getW()), TransUtil.height2px(mDoodleView, image.getH()),
                        TransUtil.x2px(mDoodleView, image.getX() + image.getW() / 2), TransUtil.y2px(mDoodleView, image.getY() - image.getH() / 2)
                        , remote);
                mDoodleView.removeItem(localImgPath.getId());
                mDoodleView.addItem(newBm);
            } else {
                // Counted before the load is posted, and decremented on both success and failure,
                // so hasImageBeanReady turns true again once every load has finished.
                incrementAndDecrement(true);
                post(() -> {
                    Delegate.getGlide().loadBitmap(BoardMain.sApp, image.getResizeUrl(), new GlideDelegate.Handler() {
                        @Override
                        public void onLoadSuccess(@NonNull Bitmap bitmap) {
                            BoardLog.i(TAG, "Glide onResourceReady");
                            incrementAndDecrement(false);
                            DoodleBitmap newBm = new DoodleBitmap(getEditMark(false), item.getID(), mDoodleView,
                                    mDoodleView.getDoodleScale(), bitmap,
                                    TransUtil.width2px(mDoodleView, image.getW()), TransUtil.height2px(mDoodleView, image.getH()),
                                    TransUtil.x2px(mDoodleView, image.getX() + image.getW() / 2), TransUtil.y2px(mDoodleView, image.getY() - image.getH() / 2)
                                    , remote);
                            mDoodleView.addItem(newBm);
                        }

                        @Override
                        public void onLoadFailed() {
                            BoardLog.i(TAG, "Glide onLoadFailed");
                            incrementAndDecrement(false);
                        }
                    });
                });
            }
        } else if (item instanceof BoardMagnifierBean) {
            setColor(item.getColor());
            BoardMagnifierBean magnifier = (BoardMagnifierBean) item;
            // The zoom is derived from the region's size against the view's size and the center
            // area's aspect ratio; a center area wider than 16:9 is handled separately in each
            // branch.
            float width = TransUtil.width2px(mDoodleView, magnifier.getW()), height = TransUtil.height2px(mDoodleView, magnifier.getH());
            float vw = mDoodleView.getWidth(), vh = mDoodleView.getHeight();
            float ww = mDoodleView.getWidth(), wh = mDoodleView.getHeight();
            float scaleW;
            float scaleH;
            if (vw / vh > width / height) {
                scaleH = vh / magnifier.getH();
                if (mDoodleView.getCenterWidth() / mDoodleView.getCenterHeight() > 16f / 9f) {
                    scaleW = scaleH * 16 / 9;
                    scaleH = mDoodleView.getCenterHeight() * scaleW / mDoodleView.getCenterWidth();
                } else {
                    scaleW = mDoodleView.getCenterWidth() * scaleH / mDoodleView.getCenterHeight();
                }
            } else {
                scaleW = vw / magnifier.getW();
                if (mDoodleView.getCenterWidth() / mDoodleView.getCenterHeight() > 16f / 9f) {
                    scaleH = mDoodleView.getCenterHeight() * scaleW / mDoodleView.getCenterWidth();
                } else {
                    scaleH = scaleW * 9 / 16;
                    scaleW = mDoodleView.getCenterWidth() * scaleH / mDoodleView.getCenterHeight();
                }
            }
            float scale;
            // The computed scale pair is divided by the view size along the axis where the view is
            // relatively narrower.
            if (ww / wh > scaleW / scaleH) {
                scale = scaleH / wh;
            } else {
                scale = scaleW / ww;
            }
            // Clamped so that a magnifier bean never zooms out below the normal scale.
            if (scale < 1.0f) {
                scale = 1.0f;
            }
            float targetX = TransUtil.x2px(mDoodleView, magnifier.getX());
            float targetY = TransUtil.y2px(mDoodleView, magnifier.getY());
            mDoodleView.setDoodleScale(scale, targetX, targetY, true);
            float x = 0;
            float y = 0;
            // 放大后内容小于视图时居中，否则平移到目标区域
            if (mDoodleView.getCenterWidth() * scale < mDoodleView.getWidth()) {
                x = mDoodleView.getCenterWidth() * (1 - scale) / 2;
            } else {
                // Shifts the scaled region's left edge out of view, removes the gap between the
                // view and the center width, then adds half of the leftover view width so the
                // region is centered.
                x = -(targetX - width / 2) * scale - (mDoodleView.getWidth() - mDoodleView.getCenterWidth()) / 2 + (ww - width * scale) / 2;
            }
            if (mDoodleView.getCenterHeight() * scale < mDoodleView.getHeight()) {
                y = mDoodleView.getCenterHeight() * (1 - scale) / 2;
            } else {
                // Same centering as x, applied to the vertical axis.
                y = -(targetY - height / 2) * scale - (mDoodleView.getHeight() - mDoodleView.getCenterHeight()) / 2 + (wh - height * scale) / 2;
            }
            mDoodleView.setDoodleTranslation(x, y);

        } else if (item instanceof BoardDiagramBean) {
            setColor(item.getColor());
            BoardDiagramBean gs = (BoardDiagramBean) item;
            // Converts the default width to dp, scales it by pixel over ps, then converts back to
            // px; for example, 1200px at density 2 is 600dp, times 3/600 gives 3dp, which is 6px.
            float size = ViewUtils.px2dip(context, mDoodleView.mDefaultWBWidth) * gs.getPixel() / gs.getPs();
            float padSize = ViewUtils.dip2px(context, size);
            List<JsonArray> lines = gs.getPoints();

            //设置镂空图形对应的Path
            if (remote) {
                createPrompt(item);
            }
            mCurrDoodlePath = new DoodlePath(gs.getID(),mDoodleView);
            mCurrDoodlePath.setId(gs.getID());
            mCurrDoodlePath.setPen(DoodlePen.SHAPE);
            mCurrDoodlePath.setSize(padSize);
            // Uses mVecColor set just above from the bean's color.
            mCurrDoodlePath.setColor(new DoodleColor(ColorUtil.hex2Int(mVecColor)));
            String shapeType = gs.getKind();
            if ("rectangle".equalsIgnoreCase(shapeType)) {
                //矩形
                mCurrDoodlePath.updateXY(DoodleShape.HOLLOW_RECT,
                        TransUtil.x2px(mDoodleView, gs.getX()),
                        TransUtil.y2px(mDoodleView, gs.getY()),
                        TransUtil.x2px(mDoodleView, gs.getX()+ gs.getW()),
                        TransUtil.y2px(mDoodleView, gs.getY() - gs.getH()));
            } else if ("circle".equalsIgnoreCase(shapeType)) {
                //圆形
                mCurrDoodlePath.setShape(DoodleShape.HOLLOW_CIRCLE);
                // The center is the first point, and the radii are converted separately for width
                // and height.
                mCurrDoodlePath.updateCirclePathTo(shapePointX(lines.get(0)),shapePointY(lines.get(0)),
                        TransUtil.width2px(mDoodleView, gs.radiusX),
                        TransUtil.height2px(mDoodleView, gs.radiusY));
            } else if ("ellipse".equalsIgnoreCase(shapeType)) {
                //椭圆
                mCurrDoodlePath.updateXY(DoodleShape.ELLIPSE,
                        TransUtil.x2px(mDoodleView, gs.getX()),
                        TransUtil.y2px(mDoodleView, gs.getY()),
                        TransUtil.x2px(mDoodleView, gs.getX() + gs.getW()),
                        TransUtil.y2px(mDoodleView, gs.getY() - gs.getH()));
            } else if ("triangle".equalsIgnoreCase(shapeType)) {
                //三角形 targetX1,targetY1 ,targetX2,targetY2, targetX3,targetY3
                if (lines == null || lines.size() != 3) {
                    mCurrDoodlePath = null;
                } else {
                    mCurrDoodlePath.setShape(DoodleShape.TRIANGLE);
                    mCurrDoodlePath.updateTriangleRectPath(
                            shapePointX(lines.get(0)), shapePointY(lines.get(0)),
                            shapePointX(lines.get(1)), shapePointY(lines.get(1)),
                            shapePointX(lines.get(2)), shapePointY(lines.get(2)) );
                }
            } else if ("rhombus".equalsIgnoreCase(shapeType)) {
                //菱形 targetX1,targetY1 ,targetX2,targetY2, targetX3,targetY3, targetX4,targetY4
                if (lines == null || lines.size() != 4) {
                    mCurrDoodlePath = null;
                } else {
                    mCurrDoodlePath.setShape(DoodleShape.RHOMBUS);
                    mCurrDoodlePath.updateRhombusPath(
                            shapePointX(lines.get(0)), shapePointY(lines.get(0)),
                            shapePointX(lines.get(1)), shapePointY(lines.get(1)),
                            shapePointX(lines.get(2)), shapePointY(lines.get(2)),
                            shapePointX(lines.get(3)), shapePointY(lines.get(3)) );
                }
            } else if ("line".equalsIgnoreCase(shapeType) ||
                    "arrowLine".equalsIgnoreCase(shapeType)) {
                //直线 箭头线
                final DoodleShape shape = "line".equalsIgnoreCase(shapeType) ? DoodleShape.LINE : DoodleShape.ARROW;
                // Line and arrow geometry is updated only when exactly two points are given.
                if (lines != null && lines.size() == 2) {
                    mCurrDoodlePath.updateXY(shape,
                            shapePointX(lines.get(0)), shapePointY(lines.get(0)),
                            shapePointX(lines.get(1)), shapePointY(lines.get(1)));
                }
            }
            // The baseline is updated before the path is added to the view.
            if (mCurrDoodlePath != null) {
                mCurrDoodlePath.updateBaseline(true);
                mDoodleView.addItem(mCurrDoodlePath);
            }
        }
    }

    /**
     * Pairs with initData's image loads: true before a load starts, false when it succeeds or
     * fails.
     */
    final void incrementAndDecrement(boolean isAdd) {
        if (mAtomicInteger != null) {
            if (isAdd) {
                mAtomicInteger.getAndIncrement();
            } else {
                mAtomicInteger.getAndDecrement();
            }
            BoardLog.i(TAG, "doAtomicInteger reminder:" + mAtomicInteger.get());
        }
    }

    /**
     * True when no image load is pending, which also holds before any load has started.
     */
    public boolean hasImageBeanReady() {
        boolean ready = (mAtomicInteger != null && mAtomicInteger.get() == 0);
        BoardLog.i(TAG, "hasImageBeanReady hasImageBeanReady:" + ready + "mPage:" + mPage);
        return ready;
    }

    /**
     * A point array holds x at index 0 and y at index 1 in bean units, and each is converted to
     * view pixels.
     */
    private float shapePointX(JsonArray array) {
        return TransUtil.x2px(mDoodleView, array.get(0).getAsFloat());
    }

    private float shapePointY(JsonArray array) {
        return TransUtil.y2px(mDoodleView, array.get(1).getAsFloat());
    }

    /**
     * Strings longer than seven characters lose their last two characters, so "#FF3467FF" becomes
     * "#FF3467"; null falls back to palette entry 0.
     */
    private void setColor(String color) {
        if (color != null) {
            if (color.length() > 7) {
                mVecColor = color.substring(0, color.length() - 2);
            } else {
                mVecColor = color;
            }
        } else {
            mVecColor = colorStrings.get(0);
        }
    }

    /**
     * Placed at the bean's converted x and y in the current mVecColor, which is why callers run
     * setColor first.
     */
    private void createPrompt(BoardVectorBean item) {
        DoodlePrompt doodlePrompt;
        float x = TransUtil.x2px(mDoodleView, item.getX());
        float y = TransUtil.y2px(mDoodleView, item.getY());
        doodlePrompt = new DoodlePrompt(item.getID(), mDoodleView, mVecColor, x, y);
        mDoodleView.addCursorItem(doodlePrompt);
    }

    public boolean isEdited() {
        return mEdited;
    }

    /**
     * Uses a new id from the manager and font size 17, and places the text at the middle of the
     * center area.
     */
    public void drawText(String text, int textColor, boolean marker) {
        String textID = BoardManagerControl.getInstance().genSendId();
        int size = fontSize[1];
        float x = mDoodleView.getCenterWidth() / 2;
        float y = mDoodleView.getCenterHeight() / 2;
        drawText(text, textColor, marker, textID, size, x, y, null);
    }

    /**
     * Re-saves an edited text item with its color, location and bounds; the font size comes from
     * the stored vector when there is one, otherwise 17. Size adjustment is turned off.
     */
    public void drawText(DoodleText text) {
        int textColor = ((DoodleColor)text.getColor()).getColor();
        BoardTextBean vector = BoardManagerControl.getInstance().textVectorByID(text.getId());
        int size = vector == null ? fontSize[1] : (int)vector.getFontSize();
        drawText(text.getText(), textColor, false, text.getId(),
                size, text.getLocation().x, text.getLocation().y, text.getBounds(), false);
    }

    /**
     * Defaults to treating x and y as the center of the text.
     */
    public void drawText(String text, int textColor, boolean marker, String textID, int fontSize, float x, float y, Rect editBounds) {
        drawText(text, textColor, marker, textID, fontSize, x, y, editBounds, true);
    }

    /**
     * Empty text is ignored. When no edit bounds are given, a text item is created first so its
     * bounds can be measured, and the board switches to select mode with the text pen. In marker
     * mode the text is red and the chosen color becomes the background.
     */
    public void drawText(String text, int textColor, boolean marker, String textID, int fontSize, float x, float y, Rect editBounds, boolean adjustSize) {
        BoardLog.i(TAG, "drawText:" + text + ", color:" + textColor + ", bg:" + marker +
                 ", id:" + textID + ", size:" + fontSize + ", loc:" + x + "x" + y + ", edit:" + editBounds);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The board width times the scale is stored as the bean's ps, and realFontSize derives the
        // drawn size from it.
        int size = (int) (BoardManagerControl.getInstance().getWBWidth() * BoardManagerControl.getInstance().getScale());
        Rect bounds = editBounds;
        if (editBounds == null) {
            DoodleColor color = new DoodleColor(marker ? ColorUtil.hex2Int("#ff0000") : textColor);
            BoardTextBean oldText = new BoardTextBean();
            oldText.setPs(size);
            oldText.setFontSize(fontSize);
            DoodleText newText = new DoodleText(getEditMark(!sIsTv), textID, mDoodleView, mDoodleView.getDoodleScale(), text, (float) oldText.realFontSize(),
                    color, x, y, false, marker ? textColor : 0, !sIsTv);
            setSelectMode(true);
            mDoodleView.setPen(DoodlePen.TEXT);
            mDoodleView.setColor(new DoodleColor(textColor));
            mDoodleView.addItem(newText);
            bounds = newText.getBounds();
        }

        // Hex colors get an "FF" alpha suffix, which setColor strips again when remote beans are
        // read.
        String colorLabelText = marker ? "#ff0000" : ColorUtil.int2Hex(textColor) + "FF";
        String bgColorLabelText = marker ? ColorUtil.int2Hex(textColor) + "FF" : null;
        if (adjustSize) {
            // Turns the center point into the top-left corner, keeping y at 0 or more; for
            // example, (500,300) with bounds of 200x40 gives (400,280).
            x -= Math.abs(bounds.width()) / 2f;
            y -= Math.abs(bounds.height()) / 2f;
            if (y <= 0) {
                y = 0;
            }
        } else {
            // Without adjustment, y is moved down by the text height.
            y += bounds.height();
        }
        // If the manager returns a saved bean, another item built from that bean's converted
        // coordinates is added.
        BoardTextBean textBean = BoardManagerControl.getInstance().saveTextVector(textID, text, colorLabelText,
                "Arial", fontSize, size,
                x, y, bounds.height(), bounds.width(), bgColorLabelText);
        BoardLog.i(TAG, "drawText bounds:" + bounds + ", loc:" + x + "x" + y + ",textBean:" + (textBean != null ? textBean.getText() : null));
        if (textBean != null) {
            DoodleText textItem = new DoodleText(getEditMark(!sIsTv), textBean.getID(), mDoodleView, mDoodleView.getDoodleScale(), textBean.getText(), (float) textBean.realFontSize(),
                    new DoodleColor(marker ? ColorUtil.hex2Int("#ff0000") : ColorUtil.hex2Int(textBean.getColor())),
                    TransUtil.x2px(mDoodleView, textBean.getX()), TransUtil.y2px(mDoodleView, textBean.getY()), false,
                    marker ? textColor : 0, !sIsTv);
            mDoodleView.addItem(textItem);
        }
    }

    /**
     * Does nothing before initDoodle.
     */
    public void setTouchDownListener(DoodleView.TouchDownListener listener) {
        if (mDoodleView != null) {
            mDoodleView.setTouchDownListener(listener);
        }
    }

    public static void resetEditMark() {
        editMarkBM = null;
        deleteMarkBM = null;
    }

    /**
     * Each bitmap is decoded on first request and then reused; the TV flag chooses between the TV
     * icon and the bubble icon.
     */
    public static Bitmap getEditMark(boolean edit) {
        if (edit) {
            if (editMarkBM == null) {
                editMarkBM = getMarkDrawable(sIsTv ? R.drawable.icon_edit_tv : R.drawable.wb_edit_bubble_full);
            }
            return editMarkBM;
        }
        if (deleteMarkBM == null) {
            deleteMarkBM = getMarkDrawable(sIsTv ? R.drawable.icon_delect_tv : R.drawable.wb_edit_bubble_delete);
        }
        return deleteMarkBM;
    }

    /**
     * On non-TV boards the bitmap is scaled by 1.5, so 40x40 becomes 60x60; on TV it is returned
     * as decoded.
     */
    public static Bitmap getMarkDrawable(int drawable) {
        Bitmap bmp = BitmapFactory.decodeResource(BoardMain.sApp.getResources(), drawable);
        if (!sIsTv) {
            Matrix matrix = new Matrix();
            matrix.postScale(1.5f, 1.5f); //长和宽放大缩小的比例
            return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        }
        return bmp;
    }

    public interface OnEditListener {
        void onEditText(DoodleText textItem);
    }

    public void setEditListener(OnEditListener listener) {
        mOnEditListener = listener;
    }

    /**
     * Only selection beans are matched, by id and ignoring case; the first match wins. With
     * needSelected true, the match must be currently selected, and null is returned otherwise.
     */
    public IDoodleSelectableItem getSelectedItem(BoardVectorBean item, boolean needSelected) {
        List<IDoodleItem> array = mDoodleView.getAllItem();
        if (item instanceof BoardSelBean) {
            BoardSelBean itemBean = (BoardSelBean)item;
            for (IDoodleItem doodleItem : array) {
                if (doodleItem instanceof IDoodleSelectableItem) {
                    IDoodleSelectableItem selectableItem = (IDoodleSelectableItem)doodleItem;
                    if (selectableItem.getId().equalsIgnoreCase(itemBean.getID())) {
                        if (selectableItem.isSelected() || !needSelected) {
                            return selectableItem;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Does nothing before initDoodle, because the gesture listener does not exist yet.
     */
    public void cancelSelect() {
        if (mTouchGestureListener != null) {
            mTouchGestureListener.setSelectedItem(null, 0, 0);
        }
    }
}
