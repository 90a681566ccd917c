/*
 * Draws a speech-bubble label showing the nickname looked up for a vector id: a filled rounded
 * rectangle with a small tail at its lower left and the name in white text on top. setId resolves
 * and shortens the name once, storing the shortened text and an overflow flag that doDraw later
 * uses to append an ellipsis and to size the bubble. update only moves the pivot, the position and
 * the fill color; the name stays as setId left it. When the cut point lands inside an emoji, the
 * emoji lookup through EmojiParser keeps that emoji whole.
 */
package com.prilalio.doodle.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.prilalio.doodle.manager.BoardManager;
import com.prilalio.doodle.utils.BoardLog;
import com.prilalio.doodle.view.core.IDoodle;
import com.vdurmont.emoji.EmojiParser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  姓名或昵称
 */
public class DoodlePrompt extends DoodleRotatableItemBase {

    private static final String TAG = "DoodlePrompt";
    private static final int STROKE_WIDTH = 10;     // 线宽
    private static final int HEIGHT = 55;           // 矩形高度
    private static final int CONNER_RADIUS = 8;     // 圆弧半径
    private static final int MAX_LENGTH = 6;    //全名昵称最长长度
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String name = " ";
    /**
     * Set when setId cut the name; doDraw then appends "..." to both the measured text and the
     * drawn text.
     */
    private boolean isMore = false;
    private int chinaLength = 0;
    private String mColor;
    private float mX;
    private float mY;
    private String id;

    public DoodlePrompt(String id, IDoodle doodle, String color, float x, float y) {
        // The item starts with the negative of the board's current rotation, and both the pivot
        // and the stored position are the anchor point (x, y).
        super(doodle, -doodle.getDoodleRotation(), x, y);
        setPen(DoodlePen.DIALOG);
        setId(id);
        setPivotX(x);
        setPivotY(y);
        mX = x;
        mY = y;
        mColor = color;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
        // The name comes from BoardManager for this id. A name longer than MAX_LENGTH (6) keeps
        // indices 0..5, or more when an emoji straddles index 5.
        this.name = BoardManager.getInstance().nickForVectorID(this.id);
        if (this.name != null) {
            if (this.name.length() > MAX_LENGTH) {
                this.name = getEllipseStr(this.name, 5);
                isMore = true;
            } else {
                isMore = false;
            }
            // Counts the CJK ideographs in the possibly shortened name.
            this.chinaLength = getLength(this.name);
        } else {
            // A null nickname is replaced by a fixed default label.
            this.name = "操作者";
        }
    }

    /**
     * 截取含emoji等特殊字符的字符串：截取位置落在代理对上时，找到该位置所在的emoji，截取到该emoji之后，
     * 避免把emoji截断；否则截取到截取位置为止。
     */
    private String getEllipseStr(String str, int cutIndex) {
        // Precondition: str is longer than cutIndex, or charAt throws; setId only calls this for
        // names over six chars, so cutIndex 5 is always in range there.
        char c = str.charAt(cutIndex);
        BoardLog.d(TAG, "cutIndex:" + cutIndex + ",low:" + Character.isLowSurrogate(c) + ",high:" + Character.isHighSurrogate(c));
        // A surrogate at the cut index means a character spans two chars, so the cut must not land
        // between them.
        if (Character.isLowSurrogate(c) || Character.isHighSurrogate(c)) {
            String result = "";
            List<String> emojis = EmojiParser.extractEmojis(str);//提取所有的emoji表情符和emoji修饰序列
            // 用Pattern.compile把emoji当作正则，在字符串中查找它的位置
            if (!emojis.isEmpty()) {
                for (String emoji : emojis) {
                    boolean isHaveText = false;
                    Pattern pat = Pattern.compile(Pattern.quote(emoji));
                    Matcher mat = pat.matcher(str);
                    while (mat.find()) {
                        int index = mat.start();//得到此表情符的第一个字符在字符串中的位置
                        int endIndex = (emoji.length() + index) - 1;
                        BoardLog.d(TAG, "cutIndex:" + cutIndex + ",index:" + index + ",endIndex:" + endIndex + ",emojis size：" + emojis.size());
                        // Example: for "abcde😀x" with cutIndex 5, index 5 is the emoji's high
                        // surrogate and the match spans 5..6, so the result is "abcde😀" (seven
                        // chars) rather than a string ending in half a pair.
                        if (cutIndex >= index && cutIndex <= endIndex) {
                            //截取位置落在表情内，则截取到表情之后
                            isHaveText = true;
                            result = str.substring(0, endIndex + 1);
                            BoardLog.i(TAG, "originalStr:" + str);
                            break;
                        }
                    }
                    if (isHaveText) {
                        break;
                    }
                    // Reached only when no occurrence of this emoji covered cutIndex, so result
                    // falls back to the whole string and the next emoji is tried.
                    result = str;
                }
                // A result equal to str means no emoji covered the cut index, so the plain cut
                // through cutIndex is used.
                if (TextUtils.equals(str, result)) {
                    return str.substring(0, cutIndex + 1);
                }
            } else {
                return str.substring(0, cutIndex + 1);
            }
            return result;
        } else {
            return str.substring(0, cutIndex + 1);
        }
    }

    public void update(String color, float x, float y) {
        setPivotX(x);
        setPivotY(y);
        mX = x;
        mY = y;
        mColor = color;
    }

    @Override
    public void doDraw(Canvas canvas) {
        canvas.save();
        mPaint.setStyle(Paint.Style.FILL);
        // Null, empty and white colors all fall back to black, so the white text never sits on a
        // white fill.
        if (mColor != null && !mColor.equalsIgnoreCase("") && !mColor.equalsIgnoreCase("#ffffff") && !mColor.equalsIgnoreCase("#ffffffff")) {
            // Keeps only the first seven characters (a # plus six hex digits) and writes the
            // shortened value back to mColor.
            if (mColor.length() > 7) {
                mColor = mColor.substring(0, 7);
            }
            // A color that still fails to parse also falls back to black.
            try {
                mPaint.setColor(Color.parseColor(mColor));
            } catch (Exception e) {
                mPaint.setColor(Color.parseColor("#000000"));
            }
        } else {
            mPaint.setColor(Color.parseColor("#000000"));
        }
        mPaint.setStrokeWidth(STROKE_WIDTH);
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(STROKE_WIDTH);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(26);

        RectF mRectF;
        // The bubble spans y -65..-10 (HEIGHT 55) above the anchor. A one-char name gets a fixed
        // width of 48, while longer names get the text width plus 20, which is 10 on each side
        // because the text starts at x 10.
        if (name.length() < 2) {
            mRectF = new RectF(0, -65, 48, -10);
        } else {
            TextPaint pNew = new TextPaint(textPaint);
            float wordWidth = 20;
            if (isMore) {
                wordWidth += pNew.measureText(name + "...");
            } else {
                wordWidth += pNew.measureText(name);
            }
            mRectF = new RectF(0, -65, wordWidth, -10);
        }
        drawView(canvas, mRectF);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float distance = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        float baseline = mRectF.centerY() + distance;
        if (isMore) {
            // The baseline is fixed at y -27 relative to the anchor, near the vertical middle of
            // the bubble.
            canvas.drawText(name + "...", 10, -27, textPaint);
        } else {
            canvas.drawText(name, 10, -27, textPaint);
        }

        canvas.restore();
    }

    /**
     * Left empty, so this class does not recompute bounds here.
     */
    @Override
    protected void resetBounds(Rect initialBounds) {

    }

    /**
     * Always reports 0, and the setter below discards its argument, so this label has no
     * adjustable background color.
     */
    @Override
    public int getBackgroundColor() {
        return 0;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {

    }

    /**
     * 统计字符串中汉字的个数
     */
    public static int getLength(String str) {
        // Tests each UTF-16 char against the range U+4E00..U+9FA5 and counts the matches. An empty
        // string gives 0, and the ceil never changes the whole-number total.
        double valueLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
        for (int i = 0; i < str.length(); i++) {
            String temp = str.substring(i, i + 1);
            if (temp.matches(chinese)) {
                valueLength += 1;
            }
        }
        return (int) Math.ceil(valueLength);
    }

    private void drawView(Canvas canvas, RectF mRectF) {
        drawRound(canvas, mPaint, mRectF);
        drawTriangle(canvas, mPaint, mRectF);
    }

    private void drawRound(Canvas canvas, Paint mPaint, RectF mRectF) {
        canvas.drawRoundRect(mRectF, CONNER_RADIUS, CONNER_RADIUS, mPaint);
    }

    private void drawTriangle(Canvas canvas, Paint paint, RectF rectF) {
        // With the bubble's left at 0 and its bottom at -10, the tail runs from (0, -37.5),
        // halfway up the bubble, down to (0, 2) and back to (12, -10). This forms a wedge that
        // pokes 12 below the bubble at its left edge.
        float initLength = 12;
        Path path = new Path();
        float startX = rectF.left;
        float startY = rectF.bottom;

        path.moveTo(startX, startY - Math.abs(rectF.height() / 2));
        path.lineTo(startX, startY + initLength);
        path.lineTo(initLength, startY);
        path.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path, paint);
    }
}
