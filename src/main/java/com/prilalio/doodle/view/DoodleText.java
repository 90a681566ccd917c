/*
 * Draws an editable, rotatable block of multi-line text with an optional background fill on the
 * doodle canvas. resetBounds measures each newline-separated line with a StaticLayout wrapped at
 * 94.8% of the doodle's center width. It stores the summed height in mTotalHeight and sets bounds
 * with a negative bottom. doDraw, setSize and the mark hit test all read those results, so text or
 * size changes go through setText or setSize to re-measure. isInMark2Rect detects taps on the edit
 * and delete marks of a selected item, and items built from a BoardText convert its board
 * coordinates to pixels first.
 */
package com.prilalio.doodle.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.prilalio.doodle.bean.vector.BoardText;
import com.prilalio.doodle.content.Constant;
import com.prilalio.doodle.manager.BoardManager;
import com.prilalio.doodle.utils.BoardLog;
import com.prilalio.doodle.utils.ColorUtil;
import com.prilalio.doodle.utils.TaskHelper;
import com.prilalio.doodle.utils.TransUtil;
import com.prilalio.doodle.view.core.IDoodle;
import com.prilalio.doodle.view.core.IDoodleColor;

/**
 * 涂鸦文字
 */
public class DoodleText extends DoodleRotatableItemBase {
    private static final String TAG = "DoodleText";
    private String id;

    private String mText;
    private Rect mRect = new Rect();
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Zero means no background; doDraw skips the fill in that case.
     */
    private int bgcolor;

    private boolean isReceive = false;
    private boolean isNewData = false;

    private float mTextScale;

    //是否允许编辑
    private boolean canEdit = true;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public DoodleText(String id, IDoodle doodle, float textScale, String text, float size, IDoodleColor color, float x, float y, boolean isNewData, int bgcolor, boolean canEdit) {
        // The item starts at the negated current doodle rotation.
        super(doodle, -doodle.getDoodleRotation(), x, y);
        this.canEdit = canEdit;
        setPopMenu(BoardManager.getEditMark(canEdit));
        BoardLog.i(TAG, "DoodleText:" + text + ", " + x + "x" + y);
        setPen(DoodlePen.TEXT);
        isText = true;
        mText = text;
        this.bgcolor = bgcolor;
        // setSize re-measures through resetBounds, which reads mText, so the text must be assigned
        // before this call.
        setSize(size);
        setColor(color);
        setId(id);
        mTextScale = textScale;

        // Every construction path marks the item as received; doDraw clears this flag one second
        // after drawing when isNewData is also true.
        isReceive = true;
        this.isNewData = isNewData;
    }

    public DoodleText(String id, IDoodle doodle, float textScale, String text, float size, IDoodleColor color, float x, float y, boolean isNewData, int bgcolor) {
        this(id,doodle,textScale, text, size, color, x, y,isNewData, bgcolor, !Constant.FORBID_TEXT_EDIT);
    }

    public DoodleText(DoodleView doodleView, BoardText bt, boolean isReceive) {
        // The isReceive argument is passed into the isNewData slot. A null background string, or
        // one of six characters or fewer such as "112233", gives 0 and so no fill; longer strings
        // are parsed by ColorUtil.hex2Int.
        this(bt.getId(), doodleView, doodleView.getDoodleScale(), bt.getText(), (float) bt.realFontSize(), new DoodleColor(ColorUtil.hex2Int(bt.getColor())), TransUtil.x2px(doodleView, bt.getX()), TransUtil.y2px(doodleView, bt.getY())
                , isReceive, bt.getBgColor() == null || bt.getBgColor().length() <= 6 ? 0 : ColorUtil.hex2Int(bt.getBgColor()));
    }

    /**
     * Location is set before setText because setText moves the pivot to the current location; the
     * matrix is rebuilt as a pure translation to the new point.
     */
    public void editFrom(DoodleView doodleView, BoardText bt) {
        float x = TransUtil.x2px(doodleView, bt.getX());
        float y = TransUtil.y2px(doodleView, bt.getY());
        setLocation(x, y);
        matrix = new Matrix();
        matrix.postTranslate(x, y);
        setText(bt.getText());
        BoardLog.i(TAG, "editFrom:" + x + "x" + y);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
        // Measuring into mRect refreshes mTotalHeight and singleHeight before the pivot and the
        // scaled bounds are updated.
        resetBounds(mRect);
        setPivotX(getLocation().x);
        setPivotY(getLocation().y);
        resetBoundsScaled(getBounds());
        refresh();
    }

    @Override
    public void setSize(float size) {
        super.setSize(size);
        resetBounds(getBounds());
        // The bounds height is negative, so y lands below the pivot by the text height: pivotY 100
        // with layoutHeight 40 gives y 140.
        float y = getPivotY() - (getBounds().height());
        float x = getPivotX();
        setLocation(x, y, false);
        resetBoundsScaled(getBounds());
    }

    @Override
    public int getBackgroundColor() {
        return bgcolor;
    }

    @Override
    public void setBackgroundColor(int bgcolor) {
        this.bgcolor = bgcolor;
    }

    @Override
    public boolean isInMarkRect(float tx, float ty) {
        return isInMark2Rect(tx, ty, false);
    }

    @Override
    public boolean isInMark2Rect(float lx, float ty) {
        return isInMark2Rect(lx, ty, true);
    }

    /**
     * Only a selected item can hit a mark. The tap is mapped into item space and tested against a
     * rect mPopMarkRect.width() wide, centred on the delete-mark x. With width 80, center 200 and
     * no x padding it spans 160 to 240: the edit test keeps 160 to 200, and the delete test keeps
     * 200 to 240 when editing is allowed, otherwise the full width. A hit stores type 3 for edit
     * or 2 for delete.
     */
    private boolean isInMark2Rect(float tx, float ty, boolean isEditMark) {
        if (isSelected()) {
            PointF pf = translatePoint(tx, ty);
            RectF lastSelectRect = currentRect();
            RectF markRect = new RectF();
            float finalHeight = mTotalHeight;
            float densityRate = getMarkPaddingX(1);
            float densityRateY = getMarkPaddingY(1.f);
            float markRight = getDeleteMarkCenterX(lastSelectRect);
            float markTop = getDeleteMarkTopY(lastSelectRect);

            markRect.left = markRight - mPopMarkRect.width() / 2 - densityRate;
            markRect.right = markRight + mPopMarkRect.width() / 2 - densityRate;

            if (isEditMark) {// 编辑
                markRect.right = markRect.right - markRect.width() / 2;
            } else if (canEdit) {// 删除
                markRect.left = markRect.left + markRect.width() / 2;
            }
            // The mark top is mTotalHeight below markTop plus the Y padding, which getMarkPaddingY
            // keeps at zero or below.
            markRect.top = markTop + finalHeight + densityRateY;
            markRect.bottom = markTop + mPopMarkRect.height() + finalHeight + densityRateY;

            if (markRect.contains(pf.x, pf.y)) {
                BoardLog.i("DoodleText", "click mark " + (isEditMark ? "edit" : "delete"));
                // 3: 编辑标记, 2: 删除标记
                this.type = isEditMark ? 3 : 2;
                return true;
            }
        }
        return false;
    }

    @Override
    protected float getMarkPaddingY(float scale) {
        // Negative only when (location.y minus mTotalHeight) times scale is less than the mark
        // height: location.y 50, height 30, scale 1 and mark 40 give -20; location.y 100 gives 30,
        // which is returned as 0.
        float padding = ((getLocation().y - mTotalHeight) * scale - mPopMarkRect.height());
        return padding < 0 ? padding : 0;
    }

    /**
     * Height of one font line (ascent plus descent), set in resetBounds.
     */
    protected int singleHeight = 0;
    /**
     * Sum of wrapped line heights from the last measurement; doDraw and the mark placement read
     * it.
     */
    protected int mTotalHeight = 0;
    /**
     * Reset to zero on each measurement and subtracted from the first line's offset in doDraw.
     */
    protected float mPendingHeight = 0;

    @Override
    public void resetBounds(Rect bounds) {
        // Null or empty text leaves the bounds and heights as they were.
        if (TextUtils.isEmpty(mText)) {
            return;
        }
        mPaint.setTextSize(getSize());
        mPaint.setStyle(Paint.Style.FILL);
        Typeface typeface = Typeface.create("Arial", Typeface.NORMAL);
        mPaint.setTypeface(typeface);
        //手输入换行
        singleHeight = 0;
        // Limit -1 keeps trailing empty lines, so "a\n" counts as two lines.
        String[] lines = mText.split("\n", -1);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        singleHeight = (int) (Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent));
        int layoutHeight = 0;
        int maxLineWidth = 0;

        for (String s : lines) {
            // An empty line is measured as a space, so charAt(0) is valid and the line still adds
            // its height.
            if (s.length() == 0) {
                s = " ";
            }
            // For measuring only, a leading space is replaced by the character 1 and a leading tab
            // is dropped; doDraw draws the lines unchanged.
            if (s.charAt(0) == 32) {// 开头空格
                s = s.replaceFirst(" ", "1");
            }
            if (s.charAt(0) == '\t') {// 开头制表符
                s = s.replaceFirst("\t", "");
            }
            int lineWidth = (int) mPaint.measureText(s);
            //控制字符串换行宽度与画布宽度一致
            int width = (int) (getDoodle().getCenterWidth() * 0.948);//取画布宽度的94.8%
            if (width <= 0) {
                width = 1820;
            }
            StaticLayout staticLayout = new StaticLayout(s, mPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0, false);
            int wrapWidth = staticLayout.getWidth();
            // StaticLayout.getWidth returns the wrap width, so at that width a line measuring 1200
            // px counts as 948 px wide.
            if (wrapWidth < lineWidth) {
                lineWidth = wrapWidth;
            }

            // A line wrapped into several rows adds the height of all of them.
            layoutHeight += staticLayout.getHeight();
            if (lineWidth > maxLineWidth) {
                maxLineWidth = lineWidth;
            }
        }

        mPendingHeight = 0;
        mTotalHeight = layoutHeight;
        // Calculate the bounds by using font size and text length.
        // Bottom is negative, so height() of these bounds is -layoutHeight.
        bounds.set(0, 0, maxLineWidth, -layoutHeight);
    }

    @Override
    public void doDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // Integer size step: size 36 gives rate 2. The radius is mTotalHeight/10 while
        // mTotalHeight/4 is under 10 (30 gives 3), and 4 otherwise.
        int rate = (int) getSize() / 18;
        int radius;//背景左右留白
        if (mTotalHeight / 4 < 10) {
            radius = mTotalHeight / 10;
        } else {
            radius = 4;
        }
        // draw bg color
        if (getBackgroundColor() != 0) {
            DoodleColor bgColor = new DoodleColor(getBackgroundColor());
            bgColor.config(this, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            Rect r = getBounds();
            // The fill extends radius past each side and rate*radius/2 past each end: size 36 with
            // height 30 gives 3 on all four sides.
            int bgTopBottomInc = rate * radius / 2;
            canvas.drawRect(new RectF(r.left - radius, r.top + bgTopBottomInc, r.right + radius, r.bottom - bgTopBottomInc), mPaint);
        }
        // The text color is applied after the background color because both share mPaint.
        getColor().config(this, mPaint);
        mPaint.setTextSize(getSize());
        // The bounds height is negative, so this shifts the canvas up by the text height divided
        // by the item scale.
        canvas.translate(0, getBounds().height() / getScale());
        String[] lines = mText.split("\n", -1);
        // The first line is lifted by the pending height plus rate*radius; each later line moves
        // down by the previous layout's height.
        int translateY = - (int) mPendingHeight - rate * radius;
        for (String s : lines) {
            //控制字符串换行宽度与画布宽度一致
            int width = (int) (getDoodle().getCenterWidth() * 0.948);//取画布宽度的94.8%
            if (width <= 0) {
                width = 1820;
            }
            StaticLayout staticLayout = new StaticLayout(s, mPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
            canvas.translate(0, translateY);
            staticLayout.draw(canvas);
            translateY = staticLayout.getHeight();
        }
        canvas.restore();
        canvas.restoreToCount(saveCount);
        // Clearing isReceive after one second stops later draws from posting again, and refresh
        // redraws the item.
        if (isReceive && isNewData) {
            TaskHelper.get().getHandler().postDelayed(() -> {
                isReceive = false;
                refresh();
            }, 1000);
        }
    }

    /**
     * Alpha changes have no effect on this item.
     */
    @Override
    public void setAlphas(int alpha) {

    }
}
