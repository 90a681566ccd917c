/*
 * Draws multi-line text as a rotatable doodle item, with an optional filled background and a
 * delete marker shown while selected. resetBounds splits the text on newlines, lays each line out
 * with a StaticLayout that wraps at 0.948 of the doodle's center width (1820 if that is not
 * positive), and stores the widest line and the summed height. doDraw builds the same per-line
 * layouts and steps the canvas down line by line. Two hit tests split the marker area:
 * isInMarkRect sets type 2 and isInMark2Rect sets type 3.
 */
package com.solnevia.doodleview.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.solnevia.doodleview.utils.BoardLog;
import com.solnevia.doodleview.view.core.IDoodle;
import com.solnevia.doodleview.view.core.IDoodleColor;

public class DoodleText extends DoodleRotatableItemBase {
    /**
     * Holds the wbdid passed to the constructor.
     */
    private String id;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    private static final String TAG = "DoodleText";

    private Rect mRect = new Rect();

    private String mText;

    /**
     * Shared by measuring and drawing: resetBounds sets size, style and typeface, and doDraw
     * reconfigures it for the background and then the text colour, so its state changes between
     * calls.
     */
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private int bgcolor;

    private float mTextScale;

    /**
     * The constructor always sets isReceive; if isNewData is also set, doDraw schedules a delayed
     * clear of isReceive.
     */
    private boolean isReceive = false;
    private boolean isNewData = false;

    private Bitmap deleteMarkBM;
    /**
     * When true, the delete hit area in isInMarkRect is only the right half of the marker;
     * otherwise it is the full marker width.
     */
    private boolean canEdit = true;// 可编辑

    public DoodleText(Bitmap deleteMarkBM, String wbdid, IDoodle doodle, float w, String text, float size,
                      IDoodleColor color, float x, float y, boolean isNewText, int bgcolor, boolean canEdit) {
        super(deleteMarkBM, doodle, -doodle.getDoodleRotation(), x, y);
        this.deleteMarkBM = deleteMarkBM;
        BoardLog.i(TAG, "DoodleText x :" + x + " y :" + y);

        this.setPen(DoodlePen.TEXT);
        this.isText = true;
        this.mText = text;

        this.bgcolor = bgcolor;
        this.setBackgroundColor(bgcolor);

        // mText must be assigned before this call: setSize runs resetBounds, which returns early
        // on null or empty text and would leave the bounds unmeasured.
        this.setSize(size);
        this.setColor(color);
        this.setId(wbdid);

        this.mTextScale = w;
        this.isReceive = true;
        this.isNewData = isNewText;

        this.canEdit = canEdit;
    }

    public DoodleText(Bitmap deleteMarkBM, String wbdid, IDoodle doodle, float w, String text, float size,
                      IDoodleColor color, float x, float y, boolean isNewText, int bgcolor) {
        // Defaults canEdit to true.
        this(deleteMarkBM, wbdid, doodle, w, text, size, color, x, y, isNewText, bgcolor, true);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
        // Measuring into mRect also refreshes mTotalHeight and singleHeight, which doDraw and the
        // hit tests read; the pivot moves to the current location before the scaled bounds are
        // rebuilt.
        this.resetBounds(mRect);
        this.setPivotX(getLocation().x);
        this.setPivotY(getLocation().y);
        this.resetBoundsScaled(this.getBounds());
        this.refresh();
    }

    @Override
    public void setSize(float size) {
        super.setSize(size);
        this.resetBounds(getBounds());
        // resetBounds sets top 0 and bottom -mTotalHeight, so height() is negative: with
        // mTotalHeight 60, the location y becomes pivotY + 60.
        this.setLocation(getPivotX(), getPivotY() - getBounds().height(), false);
        this.resetBoundsScaled(this.getBounds());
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
    public void drawMarks(Canvas canvas, float[] mapped) {
        float offAdjustX = getAdaptAdjustX();
        float offAdjustY = getAdaptAdjustY();
        float curAdaptX = 0;
        float zoom = 1;
        float curAdaptY = 0;
        if (mdoodle != null) {
            zoom = mdoodle.getDoodleScale();
            float w = getBounds().width();
            // 依据图片位置调整删除标记的x位置,防止出界
            if ((getLocation().x + w) * zoom + markerDeleteRect.width() / 2 + offAdjustX > mdoodle.getCenterWidth()
                    * zoom) {
                curAdaptX = (getLocation().x + w - mdoodle.getCenterWidth()) * zoom + markerDeleteRect.width() / 2
                        + offAdjustX;
            }
        }

        float px = mapped[4] - markerDeleteRect.width() / 2 - curAdaptX + offAdjustX;

        // 依据图片位置调整删除标记的Y位置,防止出界
        curAdaptY = (getLocation().y - mTotalHeight) * zoom - markerDeleteRect.height() / 2 + offAdjustY < 0 ? (getLocation().y - mTotalHeight)
                * zoom - markerDeleteRect.height() / 2 + offAdjustY : 0;
        float py = mapped[5] - markerDeleteRect.height() / 2 - curAdaptY + offAdjustY;
        // Stores the drawn position in markerDeleteRect.
        markerDeleteRect.offsetTo(px, py);
        if (deleteMarkBM != null) {
            canvas.drawBitmap(deleteMarkBM, px, py, null);
        }
    }

    @Override
    public boolean isInMarkRect(float x, float y) {
        if (isSelected()) {
            PointF p = translatePoint(x, y);
            RectF r = currentRect();
            RectF hitRect = new RectF();
            float total = mTotalHeight;
            // 考虑到弹出边框对于屏幕的偏移量
            float offAdjustX = getAdaptAdjustX();
            float offAdjustY = getAdaptAdjustY();

            float curAdaptX = 0;
            float curAdatpY = 0;
            if (mdoodle != null) {
                float w = getBounds().width();
                // 当删除标记出界时,调整区域的偏移量
                if (getLocation().x + w + markerDeleteRect.width() / 2 + offAdjustX > mdoodle.getCenterWidth()) {
                    curAdaptX = offAdjustX + (getLocation().x + w - mdoodle.getCenterWidth() + markerDeleteRect.width() / 2);
                }
            }

            // 当删除标记出界时,调整区域的偏移量
            if (getLocation().y - mTotalHeight - markerDeleteRect.height() / 2 + offAdjustY < 0) {
                curAdatpY = getLocation().y - mTotalHeight - markerDeleteRect.height() / 2 + offAdjustY;
            }
            float dw = getDeleteMarkCenterX(r);
            float dh = getDeleteMarkCenterY(r);
            hitRect.left = dw - markerDeleteRect.width() / 2 - curAdaptX;
            hitRect.right = dw + markerDeleteRect.width() / 2 - curAdaptX;
            if (canEdit) {
                // 可编辑时只取右半边区域
                hitRect.left += (hitRect.right - hitRect.left) / 2;
            }
            // Moves the box down by mTotalHeight; curAdatpY is zero or negative, so it only shifts
            // the box up.
            hitRect.top = dh - +markerDeleteRect.height() / 2 + total + curAdatpY;
            hitRect.bottom = dh + markerDeleteRect.height() / 2 + total + curAdatpY;
            if (hitRect.contains(p.x, p.y)) {
                BoardLog.i(TAG, "click mark1");
                // Records which marker was hit: 2 here, 3 in isInMark2Rect.
                type = 2;
                return true;
            }
        }
        return false;
    }

    /**
     * 编辑 markrect
     */
    @Override
    public boolean isInMark2Rect(float x, float y) {
        if (isSelected()) {
            PointF p = translatePoint(x, y);
            RectF r = currentRect();
            RectF hitRect = new RectF();
            float total = mTotalHeight;
            // 考虑到弹出边框对于屏幕的偏移量
            float offAdjustX = getAdaptAdjustX();
            float offAdjustY = getAdaptAdjustY();

            float curAdaptX = 0;
            float curAdatpY = 0;
            if (mdoodle != null) {
                float w = getBounds().width();
                // 当删除标记出界时,调整区域的偏移量
                if (getLocation().x + w + markerDeleteRect.width() / 2 + offAdjustX > mdoodle.getCenterWidth()) {
                    curAdaptX = offAdjustX + (getLocation().x + w - mdoodle.getCenterWidth() + markerDeleteRect.width() / 2);
                }
            }

            // 当删除标记出界时,调整区域的偏移量
            if (getLocation().y - mTotalHeight - markerDeleteRect.height() / 2 + offAdjustY < 0) {
                curAdatpY = getLocation().y - mTotalHeight - markerDeleteRect.height() / 2 + offAdjustY;
            }
            float dw = getDeleteMarkCenterX(r);
            float dh = getDeleteMarkCenterY(r);
            hitRect.left = dw - markerDeleteRect.width() / 2 - curAdaptX;
            hitRect.right = dw + markerDeleteRect.width() / 2 - curAdaptX;

            hitRect.right -= (hitRect.right - hitRect.left) / 2;// 绘点范围为 弹出框向左的区域

            hitRect.top = dh - +markerDeleteRect.height() / 2 + total + curAdatpY;
            hitRect.bottom = dh + markerDeleteRect.height() / 2 + total + curAdatpY;

            if (hitRect.contains(p.x, p.y)) {
                BoardLog.i(TAG, "click mark2");
                type = 3;
                return true;
            }
        }
        return false;
    }

    /**
     * singleHeight is ascent plus descent for one line. mTotalHeight is the sum of the
     * StaticLayout heights from the last resetBounds. mPenddingHeight is reset to 0 there and
     * subtracted in doDraw.
     */
    protected int singleHeight = 0;// 单行 文字bounds高度
    protected int mTotalHeight = 0;
    protected float mPenddingHeight = 0;

    @Override
    public void resetBounds(Rect r) {
        if (TextUtils.isEmpty(mText)) {
            return;
        }
        mPaint.setTextSize(getSize());
        mPaint.setStyle(Paint.Style.FILL);
        Typeface typeface = Typeface.create("Arial", Typeface.NORMAL);
        mPaint.setTypeface(typeface);

        singleHeight = 0;
        int real_w = 0;
        int lineHeight = 0;

        // The -1 limit keeps trailing empty entries, so "hi\n" yields two lines and the trailing
        // newline adds a line of height.
        String[] lines = mText.split("\n", -1);// 换行处理
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        singleHeight = (int) (Math.abs(fm.ascent) + Math.abs(fm.descent));// 单行 高度

        int allLineHeight = 0;
        int textW = 0;
        int len = lines.length;
        String str = "";
        for (int i = 0; i < len; i++) {
            str = lines[i];
            if (str.length() == 0) {
                str = " ";// 空格 替代 空行，占据行数
            }
            // 当是空格或者制表符时候换成数字，不然无法检测出宽度，就获取不到长度
            if(str.charAt(0) == ' '){
                // Only the leading space is replaced; a regex on " " matches the first occurrence,
                // which is that character.
                str = str.replaceFirst(" ","1");
            }
            if(str.charAt(0) == '\t'){
                str = str.replaceFirst("\t","");
            }
            textW = (int) mPaint.measureText(str);
            // 初始化 行宽
            int BitmapCanvasWidth = (int) (0.948 * getDoodle().getCenterWidth());
            StaticLayout lineLayout = new StaticLayout(str, mPaint, BitmapCanvasWidth > 0 ? BitmapCanvasWidth : 1820,
                    Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
            // A line longer than the wrap width wraps inside the layout, so its width is capped at
            // the layout width while its height counts every wrapped row.
            if (lineLayout.getWidth() < textW) {
                textW = lineLayout.getWidth();// 最大 宽度
            }
            lineHeight = lineLayout.getHeight();

            allLineHeight += lineHeight;
            if (textW > real_w)
                real_w = textW;// 这里每行边缘由字体大小决定
        }
        mPenddingHeight = 0;
        // 初始化 整个文本的高度
        mTotalHeight = (allLineHeight);
        // 设置图画bounds 矩形框
        r.set(0, 0, real_w, -mTotalHeight);
    }

    @Override
    public void doDraw(Canvas canvas) {
        int count = canvas.save();
        int baseHeightPartNum = 4;
        // The int cast applies to getSize() before the division, so sizes below 18 give 0 and
        // remove the vertical inset.
        int singlePixel = (int) getSize() / 18;
        // 这里写获取到底部的高度，可以把整个输入框的高度获取到
        int pendingSize = (mTotalHeight / baseHeightPartNum) < 10 ? mTotalHeight / 10 : baseHeightPartNum;
        if (getBackgroundColor() != 0) {
            new DoodleColor(getBackgroundColor()).config(this, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            Rect r = getBounds();
            // The background extends pendingSize past each side and is inset vertically by
            // singlePixel * pendingSize / 2 at each edge.
            canvas.drawRect(new RectF(r.left - pendingSize, r.top + singlePixel * pendingSize / 2, r.right
                    + pendingSize, r.bottom - singlePixel * pendingSize / 2), mPaint);
        }
        getColor().config(this, mPaint);
        mPaint.setTextSize(this.getSize()); // 文本的大小
        // 先把画布在y方向平移整个文本的高度
        canvas.translate(0, this.getBounds().height() / this.getScale());

        // The first translate moves up by mPenddingHeight plus singlePixel * pendingSize. After
        // each line the step becomes that line's layout height, so the next line starts below it.
        int textHeightOffset = -(int) mPenddingHeight - singlePixel * pendingSize;
        String[] lines = mText.split("\n", -1);
        for (String str : lines) {
            int BitmapCanvasWidth = (int) (0.948 * getDoodle().getCenterWidth());
            StaticLayout lineLayout = new StaticLayout(str, mPaint, BitmapCanvasWidth > 0 ? BitmapCanvasWidth : 1820,
                    Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);

            canvas.translate(0f,textHeightOffset);
            lineLayout.draw(canvas);
            textHeightOffset = lineLayout.getHeight();
        }
        canvas.restore();
        canvas.restoreToCount(count);
        // Until the first posted runnable runs, every draw posts another one; each clears
        // isReceive after 1000 ms and calls refresh.
        if (isReceive) {
            if (isNewData) {
                mCursorHandle.postDelayed(() -> {
                    isReceive = false;
                    refresh();
                }, 1000);
            } else {
                return;
            }
        }
    }

    @Override
    public void setAlphas(int alpha) {
    }

    @Override
    protected float getDeleteMarkCenterY(RectF r) {
        return adaptEditLoc ? r.top + markerDeleteRect.height() / 2 : r.top;
    }

    /**
     * 新收到的文本 1 秒后清除接收状态并刷新
     */
    private Handler mCursorHandle = new Handler();

}
